/*
 * Startup hooks for the Application, with a second hook that does nothing unless overridden.
 */
package com.galbelix.commonbase.router

import android.app.Application

interface ApplicationInitListener {
    fun onApplicationInit(application: Application)

    /**
     * 有些初始化需要用户授权隐私协议后才能操作
     */
    fun onApplicationInitAfterPrivacyAgree(application: Application) {

    }
}
