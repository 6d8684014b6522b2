package com.selrito.androidtv.utils

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import coil.load
import com.selrito.androidtv.mvp.data.OrderSign
import com.syvivel.sports.R
import config.AppConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.Api
import pay.PayHandler
import pay.PayResultListener

/**
 * Billing stand-in for the QR payment service (Alipay / WeChat can't be had). pay() shows the order's
 * QR code, a placeholder image of the stub server, and asks the server every 3 s whether the order is
 * paid. No payment arrives by itself: the order stays unpaid unless a test's own call marks it paid
 * in the stub; then the listener hears of it. Closing the QR code cancels. A price without a server
 * order (PayMethod.COMMON) can't be paid here and is cancelled at once.
 */
class DefaultPay : PayHandler {
    private var qrDialog: Dialog? = null
    private var polling: Job? = null

    override fun init(context: Context) {}

    override fun pay(context: Context, data: Any?, resultListener: PayResultListener) {
        release(context)
        val sign = data as? OrderSign
        if (sign == null) {
            resultListener.onPayCancel(CANCELLED, null)
            return
        }
        val qrCode = ImageView(context).apply { load(sign.qr_code) }
        qrDialog = Dialog(context).apply {
            setTitle(context.getString(R.string.order_scan_pay, sign.price))
            val size = context.resources.getDimensionPixelSize(R.dimen.dim_300)
            setContentView(qrCode, ViewGroup.LayoutParams(size, size))
            setOnCancelListener {
                polling?.cancel()
                resultListener.onPayCancel(CANCELLED, null)
            }
            show()
        }
        polling = MainScope().launch {
            while (true) {
                delay(3000)
                val answer = try {
                    Api.payResult(AppConfig.config.payMethod.code, sign.order_id, null).await()
                } catch (e: Exception) {
                    Api.handleError(e)
                    continue
                }
                if (answer.is_paid) {
                    qrDialog?.dismiss()
                    resultListener.onPayResult(PAID, answer)
                    break
                }
            }
        }
    }

    override fun release(context: Context) {
        polling?.cancel()
        polling = null
        qrDialog?.dismiss()
        qrDialog = null
    }

    companion object {
        const val PAID = 0
        const val CANCELLED = 1
    }
}
