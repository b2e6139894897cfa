/*
 * Holds at most one pending login callback and one pending bind listener. Each notify call invokes
 * the stored callback, if one is set, and then clears it, so a callback runs at most once and must
 * be set again before the next attempt.
 */
package com.galbelix.account

import com.galbelix.account.mvp.LoginPresenter

object LoginCallbacks {

    /**
     * Setting a new listener replaces any earlier one that was never notified.
     */
    private var bindListener: BindListener? = null
    private var loginCallback: LoginPresenter.LoginCallback? = null

    fun setLoginCallback(loginCallback: LoginPresenter.LoginCallback) {
        this.loginCallback = loginCallback
    }

    fun setBindListener(bindListener: BindListener) {
        this.bindListener = bindListener
    }

    fun notifyLoginSuccess() {
        loginCallback?.onSuccess()
        loginCallback = null
    }

    fun notifyLoginFailure() {
        loginCallback?.onFailure()
        loginCallback = null
    }

    fun notifyBindSuccess() {
        bindListener?.onBindSuccess()
        bindListener = null
    }

    fun notifyBindFailure() {
        bindListener?.onBindFailure()
        bindListener = null
    }
}
