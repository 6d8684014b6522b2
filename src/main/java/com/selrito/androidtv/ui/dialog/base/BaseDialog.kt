/*
 * Base for dialog fragments that inflate layoutId, set up their views in initViews and take data
 * through bindData. setData called before the view exists parks the data in pendingData, and
 * onViewCreated binds it right after initViews. request awaits a Deferred in the dialog's
 * lifecycleScope and passes the answer or the exception to a ResultObserver.
 */
package com.selrito.androidtv.ui.dialog.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import presenter.ResultObserver

/** Base of the new family's dialogs: the layout of layoutId, then initViews; setData reaches bindData once the views exist. */
abstract class BaseDialog : DialogFragment() {
    /**
     * Only the last data set before the view exists is kept; a pending null is never bound.
     */
    private var pendingData: Any? = null

    abstract val layoutId: Int

    abstract fun initViews()

    open fun bindData(data: Any?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Runs after initViews so that bindData can use the views.
        pendingData?.let { bindData(it) }
        pendingData = null
    }

    fun setData(data: Any?) {
        // A non-null view means onCreateView has returned, so the data is bound at once.
        if (view != null) bindData(data) else pendingData = data
    }

    /** Awaits the call while the dialog lives; its answer or failure goes to the observer on the main thread. */
    fun <T> request(source: Deferred<T>, observer: ResultObserver<T>) {
        // lifecycleScope belongs to the dialog, so the wait is cancelled when the dialog is
        // destroyed and the observer is not called after that.
        lifecycleScope.launch {
            val answer = try {
                source.await()
            } catch (e: Exception) {
                // A failure goes to onError and returns, so onSuccess is not called for it.
                observer.onError(e)
                return@launch
            }
            observer.onSuccess(answer)
        }
    }
}
