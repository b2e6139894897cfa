/*
 * Stores the signed-in account's user JSON, user id, business token and login cookies in one
 * key-value store opened as "account_pref". Each accessor is static so Java callers can use it.
 */
package com.galbelix.commonbase.account

import com.galbelix.commonbase.storage.MmkvStore
import kotlin.jvm.JvmStatic

object AccountPrefs {
    private val store = MmkvStore.openStore("account_pref")

    @JvmStatic
    fun setUserJson(json: String?) {
        store.encode("user_json", json)
    }

    @JvmStatic
    fun getUserJson(): String {
        // Returns an empty string, never null, when nothing has been stored under this key.
        return store.decodeString("user_json", "")
    }

    @JvmStatic
    fun getUserId(): String {
        return store.decodeString("user_id", "")
    }

    @JvmStatic
    fun setUserId(uid: String?) {
        store.encode("user_id", uid)
    }

    @JvmStatic
    fun setBusinessToken(token: String?) {
        store.encode("business_token", token)
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        // Login state comes only from a non-empty stored user id; the token and cookies are not
        // checked.
        return getUserId().isNotEmpty()
    }

    @JvmStatic
    fun setLoginCookies(cookiesString: String?) {
        store.encode("login_cookies", cookiesString)
    }

    @JvmStatic
    fun getLoginCookies(): String {
        return store.decodeString("login_cookies", "")
    }

    @JvmStatic
    fun clearAll() {
        // Wipes every key in this store at once, including the token and cookies.
        store.clearAll()
    }
}
