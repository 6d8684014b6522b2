package player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.SurfaceHolder
import android.view.SurfaceView

/** Plays one clip with android.media.MediaPlayer on a SurfaceView. */
class VideoPlayer {
    private var context: Context? = null
    private var mediaPlayer: MediaPlayer? = null
    private var onRenderStart: (() -> Unit)? = null
    private var onBuffering: ((Long, Boolean) -> Unit)? = null
    private var onCompletion: (() -> Unit)? = null

    fun init(context: Context) {
        this.context = context
        mediaPlayer = MediaPlayer().apply {
            setOnPreparedListener { it.start() }
            setOnInfoListener { mp, what, _ ->
                when (what) {
                    MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> onRenderStart?.invoke()
                    MediaPlayer.MEDIA_INFO_BUFFERING_START -> onBuffering?.invoke(mp.currentPosition.toLong(), true)
                    MediaPlayer.MEDIA_INFO_BUFFERING_END -> onBuffering?.invoke(mp.currentPosition.toLong(), false)
                }
                false
            }
            setOnCompletionListener { onCompletion?.invoke() }
        }
    }

    fun setSurfaceView(surfaceView: SurfaceView) {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                mediaPlayer?.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                mediaPlayer?.setDisplay(null)
            }
        })
    }

    fun setDataSource(source: MediaSource) {
        mediaPlayer?.setDataSource(context!!, Uri.parse(source.url))
    }

    /** Prepares the clip and plays it once it is ready. */
    fun start() {
        mediaPlayer?.prepareAsync()
    }

    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun setOnRenderStartListener(listener: () -> Unit) {
        onRenderStart = listener
    }

    fun setOnBufferingListener(listener: (Long, Boolean) -> Unit) {
        onBuffering = listener
    }

    fun setOnCompletionListener(listener: () -> Unit) {
        onCompletion = listener
    }
}
