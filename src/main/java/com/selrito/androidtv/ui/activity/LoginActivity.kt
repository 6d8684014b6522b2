/*
 * Signs the user in, or creates an account when opened with IS_LOGIN false, and answers the caller
 * with the person data. initView picks the mode and title, and the submit button passes the
 * trimmed account and the raw password to login. login runs in lifecycleScope: Api.login, then on
 * return_code "0" the session keeps the token and user info, Api.getPersonData loads the data, and
 * the page finishes with RESULT_OK and that data as JSON under PERSON_DATA, which
 * BaseActivity.onActivityResult parses.
 */
package com.selrito.androidtv.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.selrito.androidtv.mvp.data.PersonData
import com.syvivel.sports.R
import kotlinx.coroutines.launch
import net.Api
import session.UserSession

/**
 * The login page that BaseActivity.requestLogin opens: account and password against the server (or a
 * new account when it opens for registration). A login keeps the session and answers the person data.
 */
class LoginActivity : BaseActivity() {
    /**
     * True in registration mode; it picks the title and is also sent to Api.login.
     */
    private var register = false

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView(savedInstanceState: Bundle?) {
        // Without the extra the page opens as a login.
        register = !intent.getBooleanExtra(IS_LOGIN, true)
        val account = findViewById<EditText>(R.id.login_account)
        val password = findViewById<EditText>(R.id.login_password)
        val submit = findViewById<Button>(R.id.login_submit)
        val title = if (register) R.string.login_register else R.string.login_title
        findViewById<TextView>(R.id.login_page_title).setText(title)
        submit.setText(title)
        // Only the account is trimmed; spaces in the password stay part of it.
        submit.setOnClickListener { login(account.text.toString().trim(), password.text.toString()) }
    }

    private fun login(account: String, password: String) {
        // Empty fields are refused before any network call.
        if (account.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.login_empty))
            return
        }
        lifecycleScope.launch {
            try {
                val answer = Api.login(account, password, register).await()
                // Any code other than "0" shows the server's message and keeps the page open.
                if (answer.return_code != "0") {
                    showMessage(answer.return_msg)
                    return@launch
                }
                // If getPersonData then fails, the session stays signed in while the page stays
                // open with the failure message.
                UserSession.getInstance(this@LoginActivity).signIn(answer.token, answer.user_info)
                val data = Api.getPersonData().await()
                setResult(Activity.RESULT_OK, Intent().putExtra(PERSON_DATA, Gson().toJson(data)))
                finish()
            } catch (e: Exception) {
                // Any exception from either call lands here, and the user sees only the generic
                // failure text.
                Api.handleError(e)
                showMessage(getString(R.string.login_failed))
            }
        }
    }

    private fun showMessage(message: String?) {
        // The message goes both to the page's message line and to a toast.
        findViewById<TextView>(R.id.login_message).text = message
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Extra keys that BaseActivity uses too, for the mode and for the answer.
         */
        const val IS_LOGIN = "is_login"
        const val PERSON_DATA = "person_data"
    }
}
