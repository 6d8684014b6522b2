/*
 * Wraps each content-server endpoint as a Deferred: call builds the URL from the path, runs
 * Http.get on the IO dispatcher and parses the JSON body with Gson into the given class. Most
 * calls add the stored token, and person and cards put it before their own parameters. Callers
 * await on their own scope, where any network, HTTP or parse failure comes back as the exception
 * thrown by await, which they pass to handleError.
 */
package net

import com.google.gson.Gson
import com.selrito.androidtv.mvp.data.CardListData
import com.selrito.androidtv.mvp.data.EnterAppData
import com.selrito.androidtv.mvp.data.FindData
import com.selrito.androidtv.mvp.data.OrderProductData
import com.selrito.androidtv.mvp.data.OrderSign
import com.selrito.androidtv.mvp.data.GoldBeanData
import com.selrito.androidtv.mvp.data.OrderData
import com.selrito.androidtv.mvp.data.PlazaData
import com.selrito.androidtv.mvp.data.PersonData
import com.selrito.androidtv.mvp.data.ProductData
import com.selrito.androidtv.mvp.data.ProgramDetailData
import com.selrito.androidtv.mvp.data.ProgramListData
import com.selrito.androidtv.mvp.data.ServiceData
import com.selrito.androidtv.mvp.data.TeacherDetailData
import com.selrito.androidtv.mvp.data.ThemeListData
import com.selrito.androidtv.mvp.data.TopicData
import com.selrito.androidtv.util.HttpURL
import common.Logger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import manager.Tokens
import payresult.PayResultData
import multiscreen.ScreenData

/** The new family's calls to the content server (paths under api/ of HttpURL.SERVER_URL). */
object Api {
    /**
     * One Gson serves every parse; Gson instances are thread-safe, so concurrent IO calls can
     * share it.
     */
    private val gson = Gson()

    /**
     * Runs in GlobalScope, so cancelling the awaiting coroutine (for example, a presenter's scope
     * on detach) ends only the wait, while the request itself runs on to its end.
     */
    private fun <T> call(path: String, params: Map<String, String?>, type: Class<T>): Deferred<T> =
        @Suppress("OPT_IN_USAGE")
        GlobalScope.async(Dispatchers.IO) {
            // A null parameter value is sent as an empty one, so a missing token gives token= in
            // the query.
            gson.fromJson(Http.get(HttpURL.SERVER_URL + "api/" + path, params), type)
        }

    /** Start-up data; the server checks the stored token. */
    fun getEnterAppData(): Deferred<EnterAppData> =
        call("enter_app_data", mapOf("token" to Tokens.getToken()), EnterAppData::class.java)

    /** A column's child labels and the programs of its child column. */
    fun getProgramList(columnId: String?, childColumnId: String?): Deferred<ProgramListData> =
        call("program_list", mapOf("column_id" to columnId, "child_column_id" to childColumnId), ProgramListData::class.java)

    /** The plaza's head tiles and recommended programs. */
    fun getPlazaData(): Deferred<PlazaData> = call("plaza_list", emptyMap(), PlazaData::class.java)

    /** The find page's classmates. */
    fun getFindData(): Deferred<FindData> = call("find_list", emptyMap(), FindData::class.java)
    /** Login with account and password, or registering a new account; the answer holds the token. */
    fun login(account: String, password: String, register: Boolean): Deferred<PersonData> =
        call(if (register) "register" else "login", mapOf("account" to account, "password" to password), PersonData::class.java)

    /** The person page's data of the signed-in user. */
    fun getPersonData(): Deferred<PersonData> = person("person_data")

    /** Today's sign-in: the points it earned and the new total. */
    fun signIn(): Deferred<PersonData> = person("sign_in")

    /**
     * Sets the signed-in user's nickname; the answer parses as the person data.
     */
    fun bindNickname(nickName: String): Deferred<PersonData> = person("bind_nickname", "nick_name" to nickName)

    /**
     * Binds a phone number to the signed-in user; the answer parses as the person data.
     */
    fun bindPhone(phone: String): Deferred<PersonData> = person("bind_phone", "phone" to phone)

    /** Picks portrait 1 to 6; the answer holds its address. */
    fun changeHead(index: Int): Deferred<PersonData> = person("change_head", "header_index" to index.toString())

    /**
     * Sends the token it is given, not the stored one, and no other parameter.
     */
    fun logout(token: String?): Deferred<PersonData> = call("logout", mapOf("token" to token), PersonData::class.java)

    /** The newest version (its info_version). */
    fun getLastVersion(): Deferred<EnterAppData> = call("last_version", emptyMap(), EnterAppData::class.java)

    /** The order dialog's products: those of productIDs (comma-separated) or productID, else the column's, the program's and the whole site's. */
    fun orderProducts(productID: String?, columnID: String?, programID: String?, productIDs: String?): Deferred<OrderProductData> =
        call("order_products", mapOf("token" to Tokens.getToken(), "product_id" to productID, "column_id" to columnID,
            "program_id" to programID, "product_ids" to productIDs), OrderProductData::class.java)

    /** Creates the signed-in user's order of a product's price (columnID: the product, month: the price's time); a refusal throws. */
    fun createOrder(payType: Int, columnID: String, month: String, isRenew: Int): Deferred<OrderSign> =
        @Suppress("OPT_IN_USAGE")
        GlobalScope.async(Dispatchers.IO) {
            // Awaits the plain call inside its own IO coroutine, so the return code is checked
            // before the caller sees the result.
            val sign = call("create_order", mapOf("token" to Tokens.getToken(), "pay_type" to payType.toString(),
                "column_id" to columnID, "month" to month, "is_renew" to isRenew.toString()), OrderSign::class.java).await()
            // Any code other than "0", null included, becomes an IOException carrying the server's
            // message, which the caller's await rethrows.
            if (sign.return_code != "0") throw java.io.IOException(sign.return_msg)
            sign
        }

    /** Whether the order (outTradeNo) is paid. */
    fun payResult(payType: Int, outTradeNo: String?, tradeNo: String?): Deferred<PayResultData> =
        call("pay_result", mapOf("token" to Tokens.getToken(), "pay_type" to payType.toString(), "out_trade_no" to outTradeNo,
            "trade_no" to tradeNo), PayResultData::class.java)

    /** The gold-bean page of the signed-in user, with that page of the bean history. */
    fun getGoldBean(page: Int): Deferred<GoldBeanData> =
        call("gold_bean", mapOf("token" to Tokens.getToken(), "page" to page.toString()), GoldBeanData::class.java)

    /** A page of the products to order, or (exchange) to take for beans. */
    fun getProducts(exchange: Boolean, page: Int): Deferred<ProductData> =
        call("product_list", mapOf("token" to Tokens.getToken(), "exchange" to if (exchange) "1" else "0", "page" to page.toString()), ProductData::class.java)

    /** Takes a product for the user's beans; the answer holds the beans left. */
    fun exchangeProduct(productId: String?): Deferred<PersonData> = person("point_exchange", "product_id" to productId)

    /** A page of the signed-in user's orders. */
    fun getOrders(page: Int): Deferred<OrderData> =
        call("my_order_list", mapOf("token" to Tokens.getToken(), "page" to page.toString()), OrderData::class.java)

    /**
     * The service centre's questions and answers and contact cards; no token is sent.
     */
    fun getServiceCenter(): Deferred<ServiceData> = call("service_center", emptyMap(), ServiceData::class.java)

    /**
     * The multi-screen page's screens; no token is sent.
     */
    fun getScreens(): Deferred<ScreenData> = call("multi_screen", emptyMap(), ScreenData::class.java)

    /** A program's detail page: its videos, teacher and related programs. */
    fun getProgramDetail(columnId: String?, programId: String?): Deferred<ProgramDetailData> =
        call("program_detail", mapOf("token" to Tokens.getToken(), "column_id" to columnId, "program_id" to programId), ProgramDetailData::class.java)

    /** A video's address; refused ("3") while the video is not bought. */
    fun playVideo(programId: String?, videoId: String?): Deferred<ProgramDetailData> =
        call("play_video", mapOf("token" to Tokens.getToken(), "program_id" to programId, "video_id" to videoId), ProgramDetailData::class.java)

    /**
     * Removes the program from the user's favourites; the answer parses as the person data.
     */
    fun deleteFavorite(programId: String?): Deferred<PersonData> = person("delete_favorite", "program_id" to programId)

    /**
     * Removes the program from the user's play history; the answer parses as the person data.
     */
    fun deletePlay(programId: String?): Deferred<PersonData> = person("delete_play", "program_id" to programId)

    /**
     * A teacher's detail page, asked with the stored token.
     */
    fun getTeacherDetail(teacherId: String?): Deferred<TeacherDetailData> =
        call("teacher_detail", mapOf("token" to Tokens.getToken(), "teacher_id" to teacherId), TeacherDetailData::class.java)

    /** Follows the teacher, or (follow false) no longer. */
    fun followTeacher(teacherId: String?, follow: Boolean): Deferred<PersonData> =
        person("follow_teacher", "teacher_id" to teacherId, "follow" to if (follow) "1" else "0")

    /**
     * The signed-in user's cards.
     */
    fun getCards(): Deferred<CardListData> = cards("card_list")

    /**
     * Redeems a card code; the answer parses as the card list.
     */
    fun redeemCard(code: String?): Deferred<CardListData> = cards("redeem_card", "code" to code)

    /**
     * Uses the card with that number; the answer parses as the card list.
     */
    fun useCard(number: String?): Deferred<CardListData> = cards("use_card", "number" to number)

    /**
     * A topic page by its id; no token is sent.
     */
    fun getTopic(topicId: String?): Deferred<TopicData> = call("topic_detail", mapOf("topic_id" to topicId), TopicData::class.java)

    /** The themes (app skins) to pick from. */
    fun getThemes(): Deferred<ThemeListData> = call("theme_list", emptyMap(), ThemeListData::class.java)

    /**
     * Works like person, but the answer parses as the card list.
     */
    private fun cards(path: String, vararg params: Pair<String, String?>): Deferred<CardListData> =
        call(path, mapOf("token" to Tokens.getToken(), *params), CardListData::class.java)

    /**
     * Puts the token first and then the given pairs in their order into one map, and the query
     * keeps that order: person("bind_phone", "phone" to p) sends token=…&phone=….
     */
    private fun person(path: String, vararg params: Pair<String, String?>): Deferred<PersonData> =
        call(path, mapOf("token" to Tokens.getToken(), *params), PersonData::class.java)

    /**
     * Only logs the exception's text; nothing is shown to the user and nothing is rethrown.
     */
    fun handleError(e: Exception) {
        Logger.error("Api", e.toString())
    }
}
