package com.selrito.androidtv.mvp.data

/** The order dialog's products (at most two are shown). */
data class OrderProductData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val product_detail_list: List<ProductDetail>? = null
)

/** A product with its prices. */
data class ProductDetail(
    val id: String = "",
    val name: String? = null,
    val description: String? = null,
    val circle_image: String? = null,
    val price_list: List<Price> = emptyList()
)

/** A price of a product: yuan for a number of months; time is the period the order names. */
data class Price(
    val month: Int = 0,
    val is_renew: Boolean = false,
    val time: Any = "",
    val price: String = ""
)

/** An order the server created: its id, amount and the QR code to pay it with. */
data class OrderSign(
    val return_code: String? = null,
    val return_msg: String? = null,
    val order_id: String? = null,
    val price: String? = null,
    val qr_code: String? = null
)
