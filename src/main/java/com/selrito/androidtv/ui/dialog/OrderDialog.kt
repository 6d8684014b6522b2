/*
 * Shows a purchase dialog that fetches up to two products, renders each product's price options as
 * focusable tiles, and runs a payment when a tile is clicked. Data flows from showOrder through
 * setData and bindData into loadOrderProducts, whose response fills g_productDetails, and then
 * refreshProductList builds tiles with createProductItem. A tile click calls startPay, which hands
 * an order sign to g_payHandler; every outcome comes back through g_PayCallback, and success ends
 * in onPaySuccess. The methods share state: g_startExecuteTime blocks repeated payments,
 * g_autoRenew filters the one-month prices, and g_firstProductView is the tile that receives
 * focus. initViews looks up the views that refreshProductList fills and creates the pay handler
 * that startPay uses.
 */
package com.selrito.androidtv.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope

import coil.load

import com.google.gson.Gson
import com.selrito.androidtv.mvp.data.OrderProductData
import com.selrito.androidtv.mvp.data.PersonData
import com.selrito.androidtv.mvp.data.Price
import com.selrito.androidtv.mvp.data.ProductDetail
import com.selrito.androidtv.ui.activity.BaseActivity
import com.selrito.androidtv.ui.dialog.base.BaseDialog
import com.selrito.androidtv.utils.DefaultPay
import com.selrito.androidtv.utils.colorOf
import com.selrito.androidtv.utils.gone
import com.selrito.androidtv.utils.hide
import com.selrito.androidtv.utils.setupFocusScale
import com.selrito.androidtv.utils.show
import com.syvivel.sports.R

import span.SpanBuilder

import helper.PayStats
import helper.AccountMasker
import helper.StringResolver

import config.AppConfig
import config.GatewayProvider
import config.PayEvents
import config.PayMethod

import payresult.PayResultData
import payresult.ThirdPartyResult

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import pay.PayHandler
import pay.PayResultListener

import presenter.ResultObserver

import net.Api as ApiService

import common.Logger
import session.UserSession

import account.AccountStore

class OrderDialog : BaseDialog() {
    private var g_loginGroup: LinearLayoutCompat? = null
    private var g_loginText: TextView? = null
    private var g_userGroup: LinearLayoutCompat? = null
    private var g_packageContainer: FrameLayout? = null
    private var g_autoRenewButton: ImageView? = null
    private var g_autoRenewGroup: LinearLayoutCompat? = null

    private var g_phoneText: TextView? = null

    private var g_productImage1: ImageView? = null
    private var g_productName1: TextView? = null
    private var g_productDesc1: TextView? = null
    private var g_productsContainer1: LinearLayoutCompat? = null

    private var g_productImage2: ImageView? = null
    private var g_productName2: TextView? = null
    private var g_productDesc2: TextView? = null
    private var g_productsContainer2: LinearLayoutCompat? = null

    /**
     * Tile that gets focus on resume and after a load; refreshProductList sets it, and so does a
     * tile click.
     */
    private var g_firstProductView: View? = null

    /**
     * Chooses which one-month prices are listed; initViews resets it according to whether the pay
     * method supports auto-renew.
     */
    private var g_autoRenew: Boolean = true

    private var g_payHandler: PayHandler? = null
    /**
     * Time in milliseconds when the last payment started; while it is within 10 s, startPay
     * returns early. Zero means nothing is pending, and every pay callback, a failed order,
     * initViews and bindData reset it to zero.
     */
    private var g_startExecuteTime: Long = 0L // 避免重复加载

    /**
     * Only onPaySuccess calls this, always with true.
     */
    private var g_resultListener: ((Boolean) -> Unit)? = null

//订单回调

    private val g_productDetails: ArrayList<ProductDetail> = arrayListOf()

    private var g_userAccount: String = ""

    //初始化控件
    override fun initViews() {
        // Clears the pending-payment timestamp so a freshly built view accepts a click at once.
        g_startExecuteTime = 0L
        g_userAccount = UserSession.account
        g_loginText = view?.findViewById(R.id.dialog_order_login)
        g_autoRenewButton = view?.findViewById(R.id.auto_renew_btn)
        g_autoRenewGroup = view?.findViewById(R.id.dialog_order_auto_group)
        g_loginGroup = view?.findViewById(R.id.dialog_order_login_group)
        g_userGroup = view?.findViewById(R.id.dialog_order_user_group)
        g_phoneText = view?.findViewById(R.id.dialog_order_phone_number)
        g_packageContainer = view?.findViewById(R.id.dialog_order_package_2)
        g_productImage1 = view?.findViewById(R.id.dialog_order_img_1)
        g_productName1 = view?.findViewById(R.id.dialog_order_name_1)
        g_productDesc1 = view?.findViewById(R.id.dialog_order_desc_1)
        g_productsContainer1 = view?.findViewById(R.id.dialog_order_products_1)
        g_productImage2 = view?.findViewById(R.id.dialog_order_img_2)
        g_productName2 = view?.findViewById(R.id.dialog_order_name_2)
        g_productDesc2 = view?.findViewById(R.id.dialog_order_desc_2)
        g_productsContainer2 = view?.findViewById(R.id.dialog_order_products_2)

        // Uses the gateway handler only if the session enables the gateway and the method is not
        // COMMON. startPay branches on the pay method alone, so a non-COMMON method with the
        // gateway off sends a server-created order sign to DefaultPay.
        g_payHandler = if (UserSession.isGatewayEnabled && AppConfig.config.payMethod != PayMethod.COMMON) {
            // 网关模式
            GatewayProvider.create()
        } else {
            DefaultPay()
        }
        // The handler is set up here and released in onDismiss.
        g_payHandler?.init(requireContext())

        updateLoginState(StringResolver.isLoggedIn())

        // Login works only when the host is a BaseActivity; after a successful login the dialog
        // closes instead of refreshing.
        g_loginText?.setOnClickListener {
            if (requireActivity() is BaseActivity) {
                (requireActivity() as BaseActivity).requestLogin(true, object : ResultObserver<PersonData> {
                    override fun onSuccess(t: PersonData) {
                        dismissAllowingStateLoss()
                    }
                })
            }
        }
        g_loginText.setupFocusScale()
        // Focused login text turns black1 and unfocused text turns white, so it stays readable on
        // the focus background.
        g_loginText?.setOnFocusChangeListener { view, hasFocus ->
            val textView = g_loginText ?: return@setOnFocusChangeListener
            textView.setTextColor(if (hasFocus) view.context.colorOf(R.color.black1) else view.context.colorOf(R.color.white))
        }
        // Auto-renew starts on when the pay method supports it. If not, the group is hidden and
        // the flag stays false, so only non-renewing one-month prices are shown.
        g_autoRenew = if (AppConfig.config.payMethod.supportsAutoRenew()) {
            g_autoRenewGroup?.show()
            true
        } else {
            g_autoRenewGroup?.hide()
            false
        }
        g_autoRenewButton?.setOnFocusChangeListener { v, b -> StringResolver.applyFocusStyle(v, b, 1f) }
        g_autoRenewButton?.setOnClickListener {
            // Flips the flag, swaps the checkbox icon and rebuilds the tiles with requestFocus
            // false, so focus stays on the toggle.
            g_autoRenew = !g_autoRenew
            g_autoRenewButton?.setImageResource(if (g_autoRenew) R.drawable.ic_ck_white_s else R.drawable.ic_ck_white_n)
            refreshProductList(false)
        }
        g_autoRenewButton.setupFocusScale()
        // A click on the group is forwarded to the button, so both targets toggle the same way.
        g_autoRenewGroup?.setOnClickListener { g_autoRenewButton?.callOnClick() }
        g_autoRenewGroup.setupFocusScale()
    }

    fun setResultListener(listener: (success: Boolean) -> Unit) {
        g_resultListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        g_payHandler?.release(requireContext())
    }

    // 设置所有产品信息
    override fun bindData(data: Any?) {
        // A new product query starts with no pending payment.
        g_startExecuteTime = 0L
        if (data is ProductInfo) {
            loadOrderProducts(
                productID = data.productID,
                columnID = data.columnID,
                programID = data.programID,
                productIDs = data.productIDs
            )
        }
    }


    fun loadOrderProducts(productID: String?, columnID: String?, programID: String?, productIDs: String?) {
        request(
            ApiService.orderProducts(productID, columnID, programID, productIDs),
            object : ResultObserver<OrderProductData> {
                override fun onSuccess(t: OrderProductData) {
                    val products = t.product_detail_list
                    // A null or empty list leaves the tiles already shown untouched.
                    if (products.isNullOrEmpty()) return

                    g_productDetails.clear()
                    // For example, three products keep the first two and show the second
                    // container, while one product hides that container.
                    if (products.size < 2) {
                        // 只有一个产品 → 隐藏容器，只用第一个
                        g_packageContainer?.hide()
                        g_productDetails.add(products.first())
                    } else {
                        // 有两个产品 → 显示容器，取前两个
                        g_packageContainer?.show()
                        g_productDetails.addAll(products.subList(0, 2))
                    }
                    refreshProductList(true)
                }
            })
    }


    override fun onResume() {
        super.onResume()
        // Puts focus back on the remembered tile when the dialog resumes.
        g_firstProductView?.requestFocus()
    }

    private fun refreshProductList(requestFocus: Boolean) {
        // Index 0 fills the first slot and any other index fills the second; loadOrderProducts
        // keeps at most two entries.
        g_productDetails.forEachIndexed { index, detail ->
            if (index == 0) {
                g_productsContainer1?.removeAllViews()
                g_productImage1?.load(detail.circle_image)
                g_productName1?.text = detail.name
                g_productDesc1?.text = detail.description

                // One-month prices are kept only if is_renew matches g_autoRenew, and longer plans
                // are always kept. With auto-renew on, [1 month renew, 1 month not renew, 3
                // months] becomes [1 month renew, 3 months].
                val priceList = detail.price_list.filter {
                    (it.month == 1 && g_autoRenew == it.is_renew) || it.month != 1
                }
                priceList.forEachIndexed { position, product ->
                    val itemView = createProductItem(
                        id = detail.id,
                        product = product,
                        isFirst = position == 0,
                    )
                    g_productsContainer1?.addView(itemView)
                    if (position == 0 && g_productDetails.size < 2) {
                        g_firstProductView = itemView
                    }
                }
            } else {
                g_productsContainer2?.removeAllViews()
                g_productImage2?.load(detail.circle_image)
                g_productName2?.text = detail.name
                g_productDesc2?.text = detail.description
                val priceList = detail.price_list.filter {
                    (it.month == 1 && g_autoRenew == it.is_renew) || it.month != 1
                }
                priceList.forEachIndexed { position, product ->
                    val itemView = createProductItem(
                        id = detail.id,
                        product = product,
                        isFirst = position == 0,
                    )
                    g_productsContainer2?.addView(itemView)
                    if (position == 0) {
                        g_firstProductView = itemView
                    }
                }
            }
        }
        if (requestFocus) {
            // Waits 100 ms after the tiles are added, then focuses. The coroutine runs in
            // lifecycleScope, so it ends with the fragment's lifecycle.
            lifecycleScope.launch {
                delay(100)
                g_firstProductView?.requestFocus()
            }
        }

    }

    private fun createProductItem(
        id: String,
        product: Price,
        isFirst: Boolean,
    ): View {
        val itemView = ProductItemView(requireContext())
        // Every tile has a fixed width of dim_300 and fills the container's height; tiles after
        // the first get a dim_24 left margin.
        val itemWidth = resources.getDimensionPixelSize(R.dimen.dim_300)
        val params = LinearLayoutCompat.LayoutParams(
            itemWidth,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        if (!isFirst) {
            params.setMargins(resources.getDimensionPixelSize(R.dimen.dim_24), 0, 0, 0)
        }
        itemView.layoutParams = params

        itemView.setContent(product)
        // Starts payment for this product and price, and remembers the tile so onResume returns
        // focus to it.
        itemView.setOnClickListener {
            startPay(id, product)
            g_firstProductView = itemView
        }
        itemView.setupFocusScale()

        return itemView
    }

    /**
     * Carries the four optional ids that loadOrderProducts passes to the product query.
     */
    data class ProductInfo(
        val productID: String? = null,
        val columnID: String? = null,
        val programID: String? = null,
        val productIDs: String? = null
    ) {
        override fun toString(): String {
            return "ProductInfo(productID=$productID, columnID=$columnID, programID=$programID, productIDs=$productIDs)"
        }
    }

    /**
     * All ids default to null; the ProductInfo reaches loadOrderProducts through bindData.
     */
    fun showOrder(
        productID: String? = null,
        columnID: String? = null,
        programID: String? = null,
        productIDs: String? = null
    ) {
        setData(ProductInfo(productID, columnID, programID, productIDs))
    }

    /**
     * 开始支付
     */
    private fun startPay(id: String, price: Price) {
        // Blocks repeats for 10 s. If the last start was at 50 000 ms, a click at 55 000 gives 45
        // 000 < 50 000 and returns, while a click at 61 000 gives 51 000 and goes ahead.
        if (System.currentTimeMillis() - 10_000 < g_startExecuteTime) {
            //重复加载
            Logger.info("AbstractDialog", "delay startPay ,g_startExecuteTime=$g_startExecuteTime")
            return
        }
        g_startExecuteTime =System.currentTimeMillis()
        if (AppConfig.config.payMethod == PayMethod.COMMON) {
            // For COMMON, the price object serialized to JSON is the pay data, and no server order
            // is created.
            val orderSign = Gson().toJson(price).toString()
            g_payHandler?.pay(
                context = requireContext(),
                data = orderSign,
                resultListener = g_PayCallback
            )
        } else {
            // For other methods, the channel is logged and a server order is created with the
            // method code, the product id as columnID, price.time as month and is_renew as 1 or 0;
            // the awaited result becomes the order sign.
            PayStats.log(AppConfig.config.payMethod.channel)
            lifecycleScope.launch {
                try {
                    val orderSign = ApiService.createOrder(
                        payType = AppConfig.config.payMethod.code,
                        columnID = id,
                        month = price.time.toString(),
                        isRenew = if (price.is_renew) 1 else 0
                    ).await()
                    g_payHandler?.pay(
                        context = requireContext(),
                        data = orderSign,
                        resultListener = g_PayCallback
                    )
                    // Listeners learn of the order only after pay has been called with it.
                    PayEvents.listener?.onOrderCreated(orderSign)
                } catch (e: Exception) {
                    ApiService.handleError(e)
                    // A failed order clears the timestamp and goes through onPayError, which
                    // closes the dialog and shows the failure message.
                    g_startExecuteTime = 0
                    g_PayCallback.onPayError(-1, "订单创建失败")
                    Logger.debug("OrderPay", e.toString())
                }
            }
        }
    }

    /**
     * 支付回调
     */
    private val g_PayCallback = object : PayResultListener {
        // Every callback clears the timestamp, so the user can retry at once.
        override fun onPayResult(code: Int, data: Any?) {
            g_startExecuteTime = 0L
            // A ThirdPartyResult counts as success only after the server confirms it through
            // payResult using both trade numbers; any other data is treated as success directly.
            if (data is ThirdPartyResult) {
                Logger.info("OrderDialog", "第三方支付成功回调${code}")
                val payType = AppConfig.config.payMethod.code
                request(ApiService.payResult(payType, data.outTradeNo, data.tradeNo),
                    object : ResultObserver<PayResultData> {
                        override fun onSuccess(t: PayResultData) {
                            PayEvents.listener?.onResult(true, data)
                            onPaySuccess()
                            Logger.info("OrderDialog", "第三方支付成功完成")
                        }
                    })
            } else {
                onPaySuccess()
                Logger.info("OrderDialog", "扫码支付成功完成")
            }

        }

        // Cancelling keeps the dialog open, shows a toast and reports false to PayEvents.
        override fun onPayCancel(code: Int, msg: String?) {
            g_startExecuteTime = 0L
            StringResolver.runOnUi {
                Toast.makeText(requireContext(), "用户已取消支付", Toast.LENGTH_LONG).show()
            }
            PayEvents.listener?.onResult(false, null)
        }

        // An error closes the dialog and shows msg, which may be the fixed text from startPay.
        override fun onPayError(code: Int, msg: String?) {
            g_startExecuteTime = 0L
            Logger.debug("PayError", "code:$code msg:$msg")
            StringResolver.runOnUi {
                dismissAllowingStateLoss()
                Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
            }
            PayEvents.listener?.onResult(false, null)
        }

    }

    private fun onPaySuccess() {
        // Runs on the UI thread: a toast, then the result listener with true, then dismissal.
        StringResolver.runOnUi {
            Toast.makeText(requireContext(), "支付成功", Toast.LENGTH_LONG).show()
            g_resultListener?.invoke(true)
            dismissAllowingStateLoss()
        }
    }


    /**
     * 更新登录状态
     */
    fun updateLoginState(isLogin: Boolean) {
        // hidePerson hides both the login and the user groups, whatever the login state.
        if (AppConfig.config.hidePerson) {
            g_loginGroup?.gone()
            g_userGroup?.gone()
        } else {
            if (isLogin) {
                g_loginGroup?.gone()
                g_userGroup?.show()
                // The phone number shown comes from the stored account, masked by AccountMasker.
                val account = AccountStore.get(requireContext())
                g_phoneText?.text = AccountMasker.mask(account.phone)
            } else {
                g_loginGroup?.show()
                g_userGroup?.gone()
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.dialog_order

    inner class ProductItemView(
        context: Context
    ) : FrameLayout(context) {
        var root: FrameLayout?
        var tv: TextView?

        init {
            LayoutInflater.from(context).inflate(R.layout.widget_product_item, this)
            setBackgroundResource(R.drawable.selector_bg_focus_gradient_square)
            // 设置焦点属性
            isFocusable = true
            isFocusableInTouchMode = true
            isClickable = true
            // FOCUS_BLOCK_DESCENDANTS keeps focus on the tile itself, so D-pad moves go between
            // tiles rather than into the inflated children.
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

            root = findViewById<FrameLayout>(R.id.widget_product_root)
            tv = findViewById<TextView>(R.id.widget_product_name)

            // 设置焦点变化监听
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    tv?.setTextColor(context.colorOf(R.color.black))
                } else {
                    // An unfocused tile shows its label in a fixed literal color; a focused tile
                    // shows it in black.
                    tv?.setTextColor(Color.parseColor("#a9a9a9"))
                }
            }
        }

        fun setContent(price: Price) {
            // Builds "¥ ", the price and " 元/N个月" into tv, with a dim_48 size set through the
            // builder before endStyle. The label uses price.month, while createOrder sends
            // price.time.
            SpanBuilder.with(tv)
                .append("¥ ")
                .append(price.price)
                .size(resources.getDimensionPixelSize(R.dimen.dim_48))
                .endStyle()
                .append(" 元/${price.month}个月")
                .build()
        }
    }
}
