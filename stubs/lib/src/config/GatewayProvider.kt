package config

import com.selrito.androidtv.utils.DefaultPay
import pay.PayHandler

/**
 * Stand-in for the operator's pay gateway (its SDK can't be had): it pays as the app's QR payment
 * stand-in does, so an order stays unpaid unless a test's own call marks it paid.
 */
object GatewayProvider {
    fun create(): PayHandler = DefaultPay()
}
