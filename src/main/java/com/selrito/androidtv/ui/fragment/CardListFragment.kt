/*
 * Shows the card exchange page through UserCardPresenter, with a code input item and the user's
 * cards as rows. Item presenters are chosen by item type, and clicks come back through onEvent:
 * the input item redeems the code typed into it, and a card item is used.
 */
package com.selrito.androidtv.ui.fragment

import android.content.Context
import app.ui.holder.CardListPresenter
import app.ui.holder.EmptyFactory
import app.ui.holder.InputCardPresenter
import androidx.leanback.widget.Presenter
import com.selrito.androidtv.mvp.data.UserCard
import com.selrito.androidtv.mvp.data.UserCardInputData
import com.syvivel.sports.R
import presenter.BasePresenter
import presenter.UserCardPresenter

/** The card (coupon) exchange: a code input that redeems a card, then the user's cards. */
class CardListFragment : BaseFragment() {

    override fun getTitle(): String = getString(R.string.card_exchange)

    override fun initView(context: Context) {
        // The page sets its own title, so PageActivity does not overwrite it.
        showTitle(getTitle())
    }

    /**
     * is_network and the presenter type are not checked here; with any other presenter nothing
     * loads.
     */
    override fun loadData(is_network: Boolean, callback: (() -> Unit)?) {
        (getPresenter() as? UserCardPresenter)?.loadData(callback)
    }

    override fun createPresenter(): BasePresenter = UserCardPresenter()

    /**
     * Items of any other type get EmptyFactory, not null.
     */
    override fun createItemPresenter(item: Any?): Presenter? = when (item) {
        is UserCardInputData -> InputCardPresenter(getItemHost()).setClickListener(this)
        is UserCard -> CardListPresenter().setClickListener(this)
        else -> EmptyFactory()
    }

    override fun onEvent(event: Any?) {
        super.onEvent(event)
        // Without a presenter, before the view exists or after it is gone, a click is ignored.
        val presenter = getPresenter() as? UserCardPresenter ?: return
        when (event) {
            is UserCardInputData -> presenter.redeem(event.input_content)
            is UserCard -> presenter.use(event)
        }
    }
}
