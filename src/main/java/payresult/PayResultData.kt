package payresult

/** The server's state of an order. */
data class PayResultData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val order_id: String? = null,
    val is_paid: Boolean = false
)

/** What a third-party gateway gives back for a payment, checked with the server. */
data class ThirdPartyResult(val outTradeNo: String?, val tradeNo: String?)
