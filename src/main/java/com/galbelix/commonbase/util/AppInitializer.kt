/*
 * Runs application start-up in two stages. init runs on every start: it records the first launch
 * time once, then calls onApplicationInit on each ApplicationInitListener service. Only when
 * AppPrefs.isShowProtocolDialog() returns true does it go on to initCore. initCore runs once per
 * process: it starts the patch, config and whitelist fetches, then dispatchInit. dispatchInit
 * checks the same preference again and either notifies listeners with
 * onApplicationInitAfterPrivacyAgree or hands itself to DeferredRunner to retry.
 */
package com.galbelix.commonbase.util

import android.app.Application
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.account.DeepLinkManager
import com.galbelix.commonbase.account.WebWhiteListManager
import com.galbelix.commonbase.activity.ConfigManager
import com.galbelix.commonbase.activity.DeferredRunner
import com.galbelix.commonbase.patch.PatchLoader
import com.galbelix.commonbase.router.ApplicationInitListener
import com.sankuai.waimai.router.Router
import io.reactivex.functions.Action

/**
 * Application 组件的初始化，主要功能包括
 *
 * 1. 隐私协议未同意时，使用 DeferredRunner 延迟分发初始化
 * 2. 基于 Router 分发初始化流程
 */
object AppInitializer {

    /**
     * Set by initCore before any fetch starts, so any later call to initCore returns at once.
     */
    private var initialized = false

    /**
     * 记录首次启动时间；隐私协议已同意时初始化核心代码。
     */
    fun init(application: Application) {
        // A stored 0 means no launch has been recorded yet, so later starts keep the first
        // timestamp.
        if (AppPrefs.getFirstLaunchAppTime() == 0L) {
            AppPrefs.setFirstLaunchAppTime(System.currentTimeMillis())
        }

        // Set-up that needs no agreement (the player) runs on every start.
        Router.getAllServices(ApplicationInitListener::class.java).forEach { it.onApplicationInit(application) }
        if (!AppPrefs.isShowProtocolDialog()) {
            return
        }
        // 如果隐私协议已经同意，则立刻回调到 BaseApplication 中相关调用接口中
        initCore(application)
    }

    /**
     * Reached from init or called directly; only the first call in the process does the work
     * below.
     */
    fun initCore(application: Application) {
        if (this.initialized) {
            return
        }
        this.initialized = true

        // 优先初始化补丁
        PatchLoader.init()
        // 获取线上配置
        ConfigManager.fetchConfig()
        // 刷新 DeepLink 白名单
        DeepLinkManager.refreshWhiteListAsync()
        // 更新webView跳转白名单
        WebWhiteListManager.fetchWhiteList()

        this.dispatchInit(application)

    }

    /**
     * 开始分发初始化调用
     */
    private fun dispatchInit(application: Application) {
        // 从来没有同意过隐私协议时，分发往后延的特殊流程
        if (!AppPrefs.isShowProtocolDialog()) {
            // When DeferredRunner runs the action, it calls dispatchInit again, which re-reads the
            // preference before notifying listeners.
            DeferredRunner.instance.whenReady(PrivacyInitRunnable(application))
            return
        }
        notifyInitListeners(application)
    }

    private fun notifyInitListeners(application: Application) {
        val listeners: List<ApplicationInitListener> = Router.getAllServices(ApplicationInitListener::class.java)
        if (!BaseTypeUtils.isEmpty(listeners)) {
            listeners.forEach {
                it.onApplicationInitAfterPrivacyAgree(application)
            }
        }
    }

    private class PrivacyInitRunnable(private val application: Application) : Action {
        override fun run() {
            AppInitializer.dispatchInit(application)
        }

    }
}
