package pay

import android.content.Context

/** A way to pay an order: set up once a dialog, asked to pay, released when the dialog goes. */
interface PayHandler {
    fun init(context: Context)

    fun pay(context: Context, data: Any?, resultListener: PayResultListener)

    fun release(context: Context)
}

/** The outcome of one payment. */
interface PayResultListener {
    fun onPayResult(code: Int, data: Any?)

    fun onPayCancel(code: Int, msg: String?)

    fun onPayError(code: Int, msg: String?)
}
