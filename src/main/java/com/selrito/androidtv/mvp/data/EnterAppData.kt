/*
 * Data holders for the answer the app gets on entry. The main class carries the return code and
 * message as strings, a debug flag, the background image, the entry and exit intercept pages, the
 * notices, the newest version and the login state. Every field has a default, so each class can be
 * built with no arguments, and any field left out reads null or false.
 */
package com.selrito.androidtv.mvp.data

/** The server's answer on entering the app. */
data class EnterAppData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val is_debug: Boolean = false,
    val background_image: String? = null,
    val enter_intercept_list: List<EnterIntercept>? = null,
    val exit_intercept_list: List<ExitIntercept>? = null,
    val notice_list: List<Notice>? = null,
    val info_version: InfoVersion? = null,
    val login_info: LoginInfo? = null
)

/** A page shown on entering the app; item_type "50" is the one kept. */
data class EnterIntercept(val item_type: String? = null, val item_content: String? = null)

/** A page opened instead of leaving the app; item_type "50" is the one kept. */
data class ExitIntercept(val item_type: String? = null, val item_content: String? = null)

data class Notice(val title: String? = null, val content: String? = null)

/** The newest version on the server. */
data class InfoVersion(val version_number: String? = null, val version_name: String? = null, val content: String? = null)

/** Whether the stored token is still valid, and the token to use. */
data class LoginInfo(val is_login_succ: Boolean = false, val token: String? = null)
