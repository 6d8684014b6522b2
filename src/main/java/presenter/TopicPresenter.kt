/*
 * Loads a topic into the same page shape as a program: a title, then a VideoData card built from
 * the cover, followed by the topic's items. loadTopic does not fill the inherited detail, so the
 * two-argument play stays idle unless loadData also ran.
 */
package presenter

import helper.StringResolver
import kotlinx.coroutines.launch
import model.VideoData
import net.Api

/** A topic page: the card that plays its small videos, then its tiles. */
class TopicPresenter : ProgramDetailPresenter() {

    fun loadTopic(topicId: String?, callback: (() -> Unit)?) {
        scope.launch {
            try {
                val data = Api.getTopic(topicId).await()
                if (data.return_code == "0") {
                    view?.showTitle(data.topic_name.orEmpty())
                    view?.showData(listOf(VideoData(data.cover)) + data.item_list.orEmpty())
                } else {
                    StringResolver.showToast(data.return_msg)
                }
            } catch (e: Exception) {
                Api.handleError(e)
            }
            callback?.invoke()
        }
    }
}
