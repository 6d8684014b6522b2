/*
 * Shows the code input row followed by the user's cards, redeems a typed code and uses a card.
 * Loading and redeeming share request, and both answer with the full card list; a redeem adds a
 * success toast before the list is redrawn. Using a card does not reload the list but posts a
 * CardEvent carrying the server's updated card.
 */
package presenter

import com.selrito.androidtv.mvp.data.CardListData
import com.selrito.androidtv.mvp.data.UserCard
import com.selrito.androidtv.mvp.data.UserCardInputData
import com.syvivel.sports.R
import common.RxBus
import helper.StringResolver
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import model.CardEvent
import net.Api

/** The card page: the code input and the user's cards; a code is redeemed, a card is used. */
class UserCardPresenter : BasePresenter() {
    /**
     * One input row object is reused in every list, so the view gets the same instance each time.
     */
    private val input = UserCardInputData()

    fun loadData(callback: (() -> Unit)?) = request(Api.getCards(), null, callback)

    /** The server turns the typed code into a card; a refused code shows why. */
    fun redeem(code: String?) = request(Api.redeemCard(code), StringResolver.getString(R.string.card_redeemed), null)

    /** The server uses the card; its row shows it used. */
    fun use(card: UserCard) {
        scope.launch {
            try {
                val answer = Api.useCard(card.number).await()
                // A success with no card in the answer posts nothing and shows nothing.
                if (answer.return_code == "0") answer.card?.let { RxBus.getInstance().post(CardEvent(it)) }
                else StringResolver.showToast(answer.return_msg)
            } catch (e: Exception) {
                Api.handleError(e)
            }
        }
    }

    /** The input, then the cards, or the empty row when there are none. */
    private fun request(call: Deferred<CardListData>, success: String?, callback: (() -> Unit)?) {
        scope.launch {
            try {
                val answer = call.await()
                if (answer.return_code == "0") {
                    success?.let { StringResolver.showToast(it) }
                    val cards = answer.card_list.orEmpty()
                    // With no cards, the row after the input is the card_list_empty text, so the
                    // list always has at least two rows.
                    view?.showData(listOf(input) + cards.ifEmpty { listOf(StringResolver.getString(R.string.card_list_empty)) })
                } else {
                    StringResolver.showToast(answer.return_msg)
                }
            } catch (e: Exception) {
                Api.handleError(e)
            }
            callback?.invoke()
        }
    }
}
