/*
 * Both lists come from the person data call. One is shown with its first row marked for the
 * default focus, and each delete asks the server again instead of editing the list locally.
 */
package presenter

import android.widget.Toast
import com.selrito.androidtv.App
import com.selrito.androidtv.mvp.data.Favorite
import com.selrito.androidtv.mvp.data.Play
import helper.StringResolver
import kotlinx.coroutines.launch
import net.Api

/** The user's whole favourites (favorites true) or play history; a deleted row leaves the server's list. */
class CollectionPresenter(private val favorites: Boolean) : BasePresenter() {

    /**
     * The callback runs after the load ends, whether the load showed rows, was refused or failed.
     */
    fun loadData(callback: (() -> Unit)?) {
        scope.launch {
            try {
                val data = Api.getPersonData().await()
                if (data.return_code == "0") {
                    // the first row takes the focus
                    view?.showData(if (favorites) data.favorite_list.orEmpty().mapIndexed { i, favorite -> favorite.copy(isDefaultFocus = i == 0) }
                    else data.play_list.orEmpty().mapIndexed { i, play -> play.copy(isDefaultFocus = i == 0) })
                }
            } catch (e: Exception) {
                Api.handleError(e)
            }
            callback?.invoke()
        }
    }

    /** Deletes the row's program on the server, then shows the list as it stands; the person tab reloads. */
    fun delete(item: Any?) {
        // Only a Favorite or a Play row with an id is deleted; anything else does nothing.
        val id = (item as? Favorite)?.id ?: (item as? Play)?.id ?: return
        scope.launch {
            try {
                val answer = (if (favorites) Api.deleteFavorite(id) else Api.deletePlay(id)).await()
                // A refusal shows the server's message, yet the flag and the reload below still
                // run.
                if (answer.return_code != "0") Toast.makeText(App.getInstance(), answer.return_msg, Toast.LENGTH_SHORT).show()
                StringResolver.refreshUser = true
                // Reloads the whole list from the server, launched on the same scope.
                loadData(null)
            } catch (e: Exception) {
                Api.handleError(e)
            }
        }
    }
}
