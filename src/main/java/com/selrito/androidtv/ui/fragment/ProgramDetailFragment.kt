/*
 * Shows a program's detail page. ProgramDetailPresenter loads it by the column_id and program_id
 * arguments, and its transform decides the items, which createItemPresenter maps to a presenter by
 * item type. The page owns one VideoPlayer, shared by the player card and every
 * ProgramDetailPresenter.play call, and releases it when the view goes. Clicks from the video card
 * and the video list come back through onEvent.
 */
package com.selrito.androidtv.ui.fragment

import android.content.Context
import app.ui.holder.CourseCollectionPresenter
import app.ui.holder.TeacherInfoPresenter
import app.ui.holder.VideoCardPresenter
import app.ui.holder.VideoListPresenter
import androidx.leanback.widget.Presenter
import com.selrito.androidtv.mvp.data.RelatedProgram
import com.selrito.androidtv.mvp.data.TeacherInfo
import com.selrito.androidtv.mvp.data.Video
import com.syvivel.sports.R
import model.VideoData
import player.VideoPlayer
import presenter.BasePresenter
import presenter.ProgramDetailPresenter

/**
 * A program's detail page (args column_id, program_id): the player card, the videos (OK plays one),
 * the teacher and the related programs (OK opens one).
 */
class ProgramDetailFragment : BaseFragment() {
    /**
     * One player per page, handed both to the card presenter and to every play call, so the chosen
     * video shows on that card.
     */
    private val player = VideoPlayer()

    override fun getTitle(): String = getString(R.string.program_detail)

    override fun initView(context: Context) {}

    /**
     * Either id is null when the arguments lack it.
     */
    override fun loadData(is_network: Boolean, callback: (() -> Unit)?) {
        (getPresenter() as? ProgramDetailPresenter)?.loadData(arguments?.getString("column_id"), arguments?.getString("program_id"), callback)
    }

    override fun createPresenter(): BasePresenter = ProgramDetailPresenter()

    /**
     * Only the video card and the video list report clicks to this page; the teacher and
     * related-program tiles get no click listener here.
     */
    override fun createItemPresenter(item: Any?): Presenter? = when (item) {
        is VideoData -> VideoCardPresenter(player).setClickListener(this)
        is Video -> VideoListPresenter().setClickListener(this)
        is TeacherInfo -> TeacherInfoPresenter()
        is RelatedProgram -> CourseCollectionPresenter()
        else -> null
    }

    override fun transformData(data: Any?): Any? = (getPresenter() as? ProgramDetailPresenter)?.transform(data)

    override fun onEvent(event: Any?) {
        super.onEvent(event)
        val presenter = getPresenter() as? ProgramDetailPresenter ?: return
        // Before any detail has loaded the list is empty, so a click on the card then plays
        // nothing.
        val videos = presenter.detail?.video_list.orEmpty()
        when (event) {
            is Video -> presenter.play(event, player)
            // OK on the player card plays the chosen video, or the first
            is VideoData -> (videos.find { it.isSelect } ?: videos.firstOrNull())?.let { presenter.play(it, player) }
        }
    }

    override fun onDestroyView() {
        player.release()
        super.onDestroyView()
    }
}
