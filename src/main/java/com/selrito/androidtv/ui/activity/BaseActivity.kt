package com.selrito.androidtv.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity

/** Base of the new family's screens: sets the layout of getLayoutId(), then lets initView find its views. */
abstract class BaseActivity : FragmentActivity() {
    private var loading: ProgressBar? = null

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
        val spinner = loading ?: ProgressBar(this).also {
            findViewById<ViewGroup>(android.R.id.content).addView(
                it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            )
            loading = it
        }
        spinner.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loading?.visibility = View.GONE
    }
}
