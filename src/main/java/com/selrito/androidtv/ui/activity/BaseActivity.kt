/*
 * Gives the new family's activities a shared setup, a loading spinner that is added on demand, and
 * a login round trip. onCreate sets the subclass's layout before initView, so findViewById works
 * inside initView. requestLogin keeps one observer and starts LoginActivity with REQUEST_LOGIN;
 * onActivityResult takes that observer out and, only on RESULT_OK, parses the JSON extra under
 * LoginActivity.PERSON_DATA with Gson and hands the result to it.
 */
package com.selrito.androidtv.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.selrito.androidtv.mvp.data.PersonData
import presenter.ResultObserver

/** Base of the new family's screens: sets the layout of getLayoutId(), then lets initView find its views. */
abstract class BaseActivity : FragmentActivity() {
    /**
     * Created by the first showLoading and reused after that.
     */
    private var loading: ProgressBar? = null
    /**
     * Only one login can wait at a time; a second requestLogin replaces the earlier observer.
     */
    private var loginObserver: ResultObserver<PersonData>? = null

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
    }

    /** The screen's layout. */
    fun rootView(): View = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /** Shows a spinner over the screen until hideLoading(). */
    fun showLoading() {
        // The first call adds a ProgressBar centred over the content view; later calls only make
        // the same one visible, so repeated calls never stack spinners.
        val spinner = loading ?: ProgressBar(this).also {
            findViewById<ViewGroup>(android.R.id.content).addView(
                it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            )
            loading = it
        }
        spinner.visibility = View.VISIBLE
    }

    fun hideLoading() {
        // Does nothing if showLoading was never called.
        loading?.visibility = View.GONE
    }

    /** Opens the login page (isLogin false: registration); a login hands its person data to the observer. */
    fun requestLogin(isLogin: Boolean, observer: ResultObserver<PersonData>?) {
        loginObserver = observer
        @Suppress("DEPRECATION")
        startActivityForResult(Intent(this, LoginActivity::class.java).putExtra(LoginActivity.IS_LOGIN, isLogin), REQUEST_LOGIN)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Results of other requests only reach the super call.
        if (requestCode != REQUEST_LOGIN) return
        val observer = loginObserver
        // Cleared before the result check, so a cancelled login drops the observer and a later
        // result cannot reach it.
        loginObserver = null
        if (resultCode == Activity.RESULT_OK) {
            observer?.onSuccess(Gson().fromJson(data?.getStringExtra(LoginActivity.PERSON_DATA), PersonData::class.java))
        }
    }

    companion object {
        /**
         * Request code that ties a login result to requestLogin.
         */
        private const val REQUEST_LOGIN = 1001
    }
}
