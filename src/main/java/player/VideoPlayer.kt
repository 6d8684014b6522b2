/*
 * Wraps one MediaPlayer, created on init and recreated by play after release, and turns its
 * prepared, info and completion events into the listener lambdas set here. A clip goes through
 * setDataSource and then start, which prepares asynchronously and starts once ready; play does the
 * same after resetting the clip before. A context from init or bindSurface must exist before play
 * or setDataSource.
 */
package player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.SurfaceHolder
import android.view.SurfaceView

/** Plays one clip with android.media.MediaPlayer on a SurfaceView. */
class VideoPlayer {
    /**
     * Opens the clip's URI; bindSurface fills it only while it is still null.
     */
    private var context: Context? = null
    private var mediaPlayer: MediaPlayer? = null
    private var onRenderStart: (() -> Unit)? = null
    private var onBuffering: ((Long, Boolean) -> Unit)? = null
    private var onCompletion: (() -> Unit)? = null
    private var onPlaybackStart: ((MediaSource) -> Unit)? = null
    private var onPlaybackPause: (() -> Unit)? = null
    private var onPlaybackStop: (() -> Unit)? = null
    private var onPlaybackResume: (() -> Unit)? = null
    /**
     * The live surface is kept so that a player created after the surface appeared can still be
     * attached to it.
     */
    private var surface: SurfaceHolder? = null

    /** The list card's view that bindSurface gave last: the card that shows the playback. */
    var boundSurface: SurfaceView? = null
        private set

    /** The clip set last (the one playing, or prepared to play). */
    var source: MediaSource? = null
        private set

    fun init(context: Context) {
        this.context = context
        mediaPlayer = MediaPlayer().apply {
            // Ready means playback starts at once, and the start listener gets the clip set last.
            setOnPreparedListener {
                it.start()
                source?.let { playing -> onPlaybackStart?.invoke(playing) }
            }
            surface?.let { setDisplay(it) }
            // Buffering reports the position in milliseconds, with true at its start and false at
            // its end. Other info codes are ignored, and returning false leaves the info
            // unhandled.
            setOnInfoListener { mp, what, _ ->
                when (what) {
                    MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> onRenderStart?.invoke()
                    MediaPlayer.MEDIA_INFO_BUFFERING_START -> onBuffering?.invoke(mp.currentPosition.toLong(), true)
                    MediaPlayer.MEDIA_INFO_BUFFERING_END -> onBuffering?.invoke(mp.currentPosition.toLong(), false)
                }
                false
            }
            // The end of a clip reports completion first and then stop.
            setOnCompletionListener {
                onCompletion?.invoke()
                onPlaybackStop?.invoke()
            }
        }
    }

    /**
     * Adds a new holder callback on each call, and callbacks added earlier stay registered on
     * their holders.
     */
    fun setSurfaceView(surfaceView: SurfaceView) {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surface = holder
                mediaPlayer?.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surface = null
                // Detaching the display when the surface dies keeps the player from drawing on a
                // destroyed surface.
                mediaPlayer?.setDisplay(null)
            }
        })
    }

    fun setDataSource(source: MediaSource) {
        this.source = source
        // Without a player (before init or after release) only the clip is stored; the context
        // must be set, or this throws.
        mediaPlayer?.setDataSource(context!!, Uri.parse(source.url))
    }

    /** Prepares the clip and plays it once it is ready. */
    fun start() {
        // prepareAsync needs a data source set first, and playback starts in the prepared
        // listener, not here.
        mediaPlayer?.prepareAsync()
    }

    /** Shows the playback on that view (a list card's surface); the player takes the view's context. */
    fun bindSurface(surfaceView: SurfaceView) {
        // The application context outlives the card's activity, and a context set earlier is kept.
        if (context == null) context = surfaceView.context.applicationContext
        boundSurface = surfaceView
        setSurfaceView(surfaceView)
    }

    /** Plays that clip instead of the one before, after a release too. */
    fun play(source: MediaSource) {
        // After release, or before init, a new player is made with the stored context, which must
        // exist.
        if (mediaPlayer == null) {
            init(context!!)
        } else {
            // reset returns the player to idle, the only state where a new data source may be set,
            // and the clip before is then reported as stopped.
            mediaPlayer?.reset()
            onPlaybackStop?.invoke()
        }
        setDataSource(source)
        start()
    }

    fun release() {
        mediaPlayer?.release()
        // Nulling the player lets play create a new one; the listeners and the stored surface are
        // kept for it.
        mediaPlayer = null
    }

    /**
     * Each setter replaces the listener before it, and listeners may be set before or after init,
     * since events read these fields when they fire.
     */
    fun setOnRenderStartListener(listener: () -> Unit) {
        onRenderStart = listener
    }

    fun setOnBufferingListener(listener: (Long, Boolean) -> Unit) {
        onBuffering = listener
    }

    fun setOnCompletionListener(listener: () -> Unit) {
        onCompletion = listener
    }

    fun setOnPlaybackStart(listener: (MediaSource) -> Unit) {
        onPlaybackStart = listener
    }

    fun setOnPlaybackPause(listener: () -> Unit) {
        onPlaybackPause = listener
    }

    fun setOnPlaybackStop(listener: () -> Unit) {
        onPlaybackStop = listener
    }

    fun setOnPlaybackResume(listener: () -> Unit) {
        onPlaybackResume = listener
    }
}
