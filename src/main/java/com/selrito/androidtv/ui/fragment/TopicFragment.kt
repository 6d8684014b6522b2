/*
 * Shows a topic. TopicPresenter loads it by the topic_id argument; the VideoData item becomes a
 * VideoCardPresenter on the page's one VideoPlayer, and each ThemeDetailObject tile reports its
 * clicks here. onEvent turns a tile into a Video built from the tile's item_ext and name and has
 * the presenter play it on that player. onDestroyView releases the player.
 */
package com.selrito.androidtv.ui.fragment

import android.content.Context
import app.ui.holder.ThemeDetailPresenter
import app.ui.holder.VideoCardPresenter
import androidx.leanback.widget.Presenter
import com.selrito.androidtv.mvp.data.ThemeDetailObject
import com.selrito.androidtv.mvp.data.Video
import com.syvivel.sports.R
import model.VideoData
import player.VideoPlayer
import presenter.BasePresenter
import presenter.TopicPresenter

/** A topic page (arg topic_id): the player card, then tiles that play a small video or open their item. */
class TopicFragment : BaseFragment() {
    private val player = VideoPlayer()

    override fun getTitle(): String = getString(R.string.topic)

    override fun initView(context: Context) {}

    override fun loadData(is_network: Boolean, callback: (() -> Unit)?) {
        (getPresenter() as? TopicPresenter)?.loadTopic(arguments?.getString(TOPIC_ID), callback)
    }

    override fun createPresenter(): BasePresenter = TopicPresenter()

    override fun createItemPresenter(item: Any?): Presenter? = when (item) {
        is VideoData -> VideoCardPresenter(player)
        is ThemeDetailObject -> ThemeDetailPresenter(getItemHost()).setClickListener(this)
        else -> null
    }

    /** A small video's tile: its program's video plays on the card. */
    override fun onEvent(event: Any?) {
        super.onEvent(event)
        if (event is ThemeDetailObject) {
            (getPresenter() as? TopicPresenter)?.play(event.item_content, null, Video(event.item_ext, event.name), player)
        }
    }

    override fun onDestroyView() {
        player.release()
        super.onDestroyView()
    }

    companion object {
        const val TOPIC_ID = "topic_id"
    }
}
