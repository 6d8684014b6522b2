/*
 * Shows a text-input dialog that binds a nickname or a phone number on the server, and the title
 * resource decides which API is called. A success is stored in the local session or account store
 * and announced with a RefreshEvent so that pages reload. A refusal or an error leaves the dialog
 * open for another try.
 */
package helper

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import account.AccountStore
import com.syvivel.sports.R
import common.RxBus
import event.RefreshEvent
import kotlinx.coroutines.launch
import net.Api
import session.UserSession

/** The personal info page's binding dialogs: a field for the nickname (d_bind_nickname) or the phone (d_bind_phone). */
object DialogHelper {
    @JvmOverloads
    fun showDialog(context: Context, inputType: Int = InputType.TYPE_CLASS_TEXT, @StringRes title: Int) {
        val input = EditText(context).apply {
            this.inputType = inputType
            id = R.id.dialog_input
        }
        // The positive button gets no listener from the builder and receives one after show(),
        // because a builder listener always dismisses the dialog and getButton returns the button
        // only once the dialog is shown.
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(input)
            .setPositiveButton(R.string.dialog_menu_confirm, null)
            .show()
        // the dialog stays until the server took the value
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val value = input.text.toString().trim()
            if (value.isEmpty()) {
                Toast.makeText(context, R.string.input_empty, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            (context as LifecycleOwner).lifecycleScope.launch {
                try {
                    // Any title other than d_bind_nickname binds a phone number.
                    val isNickname = title == R.string.d_bind_nickname
                    val answer = (if (isNickname) Api.bindNickname(value) else Api.bindPhone(value)).await()
                    // The server answers "0" for success; any other code shows its message and
                    // keeps the dialog open.
                    if (answer.return_code != "0") {
                        Toast.makeText(context, answer.return_msg, Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                    if (isNickname) UserSession.getInstance(context).setNickName(value) else AccountStore.get(context).phone = value
                    Toast.makeText(context, R.string.bind_success, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                    RxBus.getInstance().post(RefreshEvent())
                } catch (e: Exception) {
                    Api.handleError(e)
                }
            }
        }
    }
}
