package com.galbelix.account.export.services

import android.content.Context
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.model.User
import io.reactivex.functions.Consumer

/**
 * Callers reach this through AccountServiceLocator. Results arrive through callbacks of type Consumer,
 * not return values. The suspend calls must run in a coroutine and still report a Boolean and
 * String pair.
 */
interface AccountService {

    /**
     * 请求手机验证码
     */
    suspend fun requestPhoneCode(
        context: Context,
        phone: String,
        isVoice: Boolean,
        callback: Consumer<in Pair<Boolean, String>>?
    )

    /**
     * 绑定手机号码
     */
    suspend fun bindPhone(
        context: Context, phone: String, code: String, type: Int,
        callback: Consumer<in Pair<Boolean, String>>?
    )

    /**
     * Takes the same LoginConfig as login and reports its Boolean outcome through the callback.
     */
    fun checkLogin(context: Context, loginConfig: LoginConfig, callback: Consumer<Boolean>?)

    /**
     * 检查登录及手机号
     */
    fun checkLoginAndPhone(
        context: Context,
        loginConfig: LoginConfig,
        callback: Consumer<Boolean>?
    )

    /**
     * 判断登录与否
     */
    fun isLogin(): Boolean

    /**
     * 用户是否正在登录中
     */
    fun isLogining(): Boolean

    /**
     * 登录
     */
    fun login(context: Context, loginConfig: LoginConfig, callback: Consumer<Boolean>?)

    /**
     * 登出
     */
    fun logout()

    /**
     * 获取当前User
     */
    fun getUser(): User

    /**
     * 注册登录变化的监听
     */
    fun registerLoginConsumer(callback: Consumer<Boolean>)

    /**
     * 取消登录变化的监听
     */
    fun unregisterLoginConsumer(callback: Consumer<Boolean>)

    /**
     * 持久化user信息
     */
    fun persistUser(user: User)


    /**
     * 展现欢迎弹框
     */
    fun showWelcomeDialog(context: Context, callback: (() -> Unit)?)
}
