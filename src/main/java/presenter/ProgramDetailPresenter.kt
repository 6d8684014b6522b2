/*
 * Loads a program's detail, stores it in detail and turns it into the page's rows, while play asks
 * the server for a video's address. The one-argument play takes the program and column ids from
 * the stored detail, so it does nothing until loadData has succeeded. On return code "0" the video
 * plays and SelectEvent and VideoNameEvent go out on the RxBus. On "3" the message shows and the
 * order page opens for that column and program. TopicPresenter extends this class.
 */
package presenter

import android.widget.Toast
import com.selrito.androidtv.App
import com.selrito.androidtv.mvp.data.ProgramDetailData
import com.selrito.androidtv.mvp.data.Video
import common.RxBus
import event.SelectEvent
import helper.Navigator
import kotlinx.coroutines.launch
import model.VideoData
import model.VideoNameEvent
import net.Api
import player.MediaSource
import player.VideoPlayer

/**
 * A program's detail page: the player card, the videos, the teacher and the related programs. A
 * picked video plays on the page's player; one that is not bought asks for the purchase.
 */
open class ProgramDetailPresenter : BasePresenter() {
    var detail: ProgramDetailData? = null
        private set

    fun loadData(columnId: String?, programId: String?, callback: (() -> Unit)?) {
        scope.launch {
            try {
                val data = Api.getProgramDetail(columnId, programId).await()
                if (data.return_code == "0") {
                    // detail is set only on success, so a refused or failed reload keeps the
                    // previous program.
                    detail = data
                    view?.showTitle(data.program_name.orEmpty())
                    view?.showData(data)
                } else {
                    toast(data.return_msg)
                }
            } catch (e: Exception) {
                Api.handleError(e)
            }
            // Called after a refused or failed load too, so the caller hears the end of every
            // attempt that completes.
            callback?.invoke()
        }
    }

    /** The page's rows: the player card, the videos, the teacher, the related programs. */
    fun transform(obj: Any?): Any? {
        val data = obj as? ProgramDetailData ?: return null
        // The player card comes first, built from image_hori; a missing teacher adds no row, and
        // missing lists add nothing.
        return listOf(VideoData(data.image_hori)) + data.video_list.orEmpty() + listOfNotNull(data.teacher_info) + data.related_list.orEmpty()
    }

    fun play(video: Video, player: VideoPlayer) {
        // Before loadData has stored a detail, nothing happens.
        val program = detail ?: return
        play(program.program_id, program.from_column_id, video, player)
    }

    /** Asks the server for the video's address and plays it; a video not bought goes to the purchase. */
    fun play(programId: String?, columnId: String?, video: Video, player: VideoPlayer) {
        scope.launch {
            try {
                val answer = Api.playVideo(programId, video.id).await()
                when (answer.return_code) {
                    "0" -> {
                        player.play(MediaSource(answer.url.orEmpty(), video.name.orEmpty()))
                        // Both events are posted only after the player has been given the source.
                        RxBus.getInstance().post(SelectEvent(video.rxTag))
                        RxBus.getInstance().post(VideoNameEvent(video.name))
                    }
                    "3" -> {
                        toast(answer.return_msg)
                        // The order page needs a context, so with no view or no context only the
                        // message shows.
                        view?.context?.let { Navigator.openOrder(it, columnId, programId) }
                    }
                    else -> toast(answer.return_msg)
                }
            } catch (e: Exception) {
                Api.handleError(e)
            }
        }
    }

    private fun toast(message: String?) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show()
    }
}
