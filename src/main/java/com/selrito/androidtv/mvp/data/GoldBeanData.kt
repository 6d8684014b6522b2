/*
 * Data holders for the gold-bean, product, order and service screens. The answer classes share
 * string return_code and return_msg fields. The paged ones (GoldBeanData, ProductData and
 * OrderData) carry page and total_page, both 1 by default, so an answer without them reads as a
 * single page. Every class except PointObject, ClickEventData and CurrentDevice gives each field a
 * default and can be built with no arguments. Only isHead, dataIndex and isDefaultFocus are var,
 * so they are the only values that can change after a row is built.
 */
package com.selrito.androidtv.mvp.data

/** The gold-bean page: the user's beans and level, the bean tasks and one page of the bean history. */
data class GoldBeanData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val point: Int = 0,
    val level: String? = null,
    val task_list: List<PointTaskData>? = null,
    val point_list: List<PointListItem>? = null,
    val page: Int = 1,
    val total_page: Int = 1
)

/** The beans and level tile of the gold-bean page. */
data class PointObject(val point: Int, val level: String?)

/** A bean task; its type tells what it does (0 sign-in, 1 order, 2 watch, 3 share, 4 personal info, 5 register). */
data class PointTaskData(val type: Int = 0, val title: String? = null, val point: Int = 0)

/** A row of the bean history; give_point is signed ("-30" for an exchange). */
data class PointListItem(
    val comment: String? = null,
    val give_point: String = "0",
    val last_time: String? = null,
    val type: String = "",
    var isHead: Boolean = false,
    var dataIndex: Int = 0
)

/** A tile that asks the page for something; flag 1 refreshes the tasks and the history's next page. */
data class ClickEventData(val flag: Int)

/** A page of products to order or to exchange for beans; points are the user's beans. */
data class ProductData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val product_list: List<Product>? = null,
    val points: Int = 0,
    val page: Int = 1,
    val total_page: Int = 1
)

/** A product; da_bao products are the large package cards, point is its price in beans. */
data class Product(
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    val image: String? = null,
    val point: Int = 0,
    val da_bao: Boolean = false,
    val flag_hot: String? = null
)

/** A page of the user's orders. */
data class OrderData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val order_list: List<Order>? = null,
    val page: Int = 1,
    val total_page: Int = 1
)

/** An order of the user. */
data class Order(
    val order_id: String? = null,
    val product_id: String? = null,
    val image: String? = null,
    val time_add: String? = null,
    val pay_type_desc: String? = null,
    val time_finish: String? = null,
    val channel_desc: String? = null,
    var isDefaultFocus: Boolean = false
)

/** The service centre: its questions and answers and its contact cards. */
data class ServiceData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val qa_list: List<ServiceQA>? = null,
    val connect_list: List<ServiceConnect>? = null
)

/**
 * Element of ServiceData's qa_list; both fields default to null.
 */
data class ServiceQA(val q: String? = null, val a: String? = null)

/** A contact card: qrType 1 the feedback card, 2 the user agreement. */
data class ServiceConnect(val qrType: Int = 0)

/** A row of this device: the app's version or the device's model. */
data class CurrentDevice(val bg_img: String?, val title: String?, val description: String?)
