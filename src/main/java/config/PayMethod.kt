/*
 * Each method carries a channel name and a numeric code; only SCAN reports support for
 * auto-renewal.
 */
package config

/** How orders are paid: COMMON pays the price without a server order; SCAN pays a server order by QR code. */
enum class PayMethod(val channel: String, val code: Int, private val autoRenew: Boolean) {
    COMMON("common", 0, false),
    SCAN("scan", 1, true);

    fun supportsAutoRenew(): Boolean = autoRenew
}
