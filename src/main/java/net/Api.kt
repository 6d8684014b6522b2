package net

import com.google.gson.Gson
import com.selrito.androidtv.mvp.data.CardListData
import com.selrito.androidtv.mvp.data.EnterAppData
import com.selrito.androidtv.mvp.data.FindData
import com.selrito.androidtv.mvp.data.PlazaData
import com.selrito.androidtv.mvp.data.PersonData
import com.selrito.androidtv.mvp.data.ProgramDetailData
import com.selrito.androidtv.mvp.data.ProgramListData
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

/** The new family's calls to the content server (paths under api/ of HttpURL.SERVER_URL). */
object Api {
    private val gson = Gson()

    private fun <T> call(path: String, params: Map<String, String?>, type: Class<T>): Deferred<T> =
        @Suppress("OPT_IN_USAGE")
        GlobalScope.async(Dispatchers.IO) {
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

    fun bindNickname(nickName: String): Deferred<PersonData> = person("bind_nickname", "nick_name" to nickName)

    fun bindPhone(phone: String): Deferred<PersonData> = person("bind_phone", "phone" to phone)

    /** Picks portrait 1 to 6; the answer holds its address. */
    fun changeHead(index: Int): Deferred<PersonData> = person("change_head", "header_index" to index.toString())

    fun logout(token: String?): Deferred<PersonData> = call("logout", mapOf("token" to token), PersonData::class.java)

    /** The newest version (its info_version). */
    fun getLastVersion(): Deferred<EnterAppData> = call("last_version", emptyMap(), EnterAppData::class.java)

    /** A program's detail page: its videos, teacher and related programs. */
    fun getProgramDetail(columnId: String?, programId: String?): Deferred<ProgramDetailData> =
        call("program_detail", mapOf("token" to Tokens.getToken(), "column_id" to columnId, "program_id" to programId), ProgramDetailData::class.java)

    /** A video's address; refused ("3") while the video is not bought. */
    fun playVideo(programId: String?, videoId: String?): Deferred<ProgramDetailData> =
        call("play_video", mapOf("token" to Tokens.getToken(), "program_id" to programId, "video_id" to videoId), ProgramDetailData::class.java)

    fun deleteFavorite(programId: String?): Deferred<PersonData> = person("delete_favorite", "program_id" to programId)

    fun deletePlay(programId: String?): Deferred<PersonData> = person("delete_play", "program_id" to programId)

    fun getTeacherDetail(teacherId: String?): Deferred<TeacherDetailData> =
        call("teacher_detail", mapOf("token" to Tokens.getToken(), "teacher_id" to teacherId), TeacherDetailData::class.java)

    /** Follows the teacher, or (follow false) no longer. */
    fun followTeacher(teacherId: String?, follow: Boolean): Deferred<PersonData> =
        person("follow_teacher", "teacher_id" to teacherId, "follow" to if (follow) "1" else "0")

    fun getCards(): Deferred<CardListData> = cards("card_list")

    fun redeemCard(code: String?): Deferred<CardListData> = cards("redeem_card", "code" to code)

    fun useCard(number: String?): Deferred<CardListData> = cards("use_card", "number" to number)

    fun getTopic(topicId: String?): Deferred<TopicData> = call("topic_detail", mapOf("topic_id" to topicId), TopicData::class.java)

    /** The themes (app skins) to pick from. */
    fun getThemes(): Deferred<ThemeListData> = call("theme_list", emptyMap(), ThemeListData::class.java)

    private fun cards(path: String, vararg params: Pair<String, String?>): Deferred<CardListData> =
        call(path, mapOf("token" to Tokens.getToken(), *params), CardListData::class.java)

    private fun person(path: String, vararg params: Pair<String, String?>): Deferred<PersonData> =
        call(path, mapOf("token" to Tokens.getToken(), *params), PersonData::class.java)

    fun handleError(e: Exception) {
        Logger.error("Api", e.toString())
    }
}
