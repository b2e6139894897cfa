package com.galbelix.commonbase.base

import android.app.Application
import com.galbelix.commonbase.analytics.AopManager
import com.galbelix.commonbase.core.XCrashHelper
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.log.LoganLogger
import com.galbelix.commonbase.router.IslandRouter
import com.galbelix.commonbase.router.RouteFactory
import com.galbelix.commonbase.storage.MmkvStore
import com.galbelix.commonbase.util.AppInitializer
import com.sankuai.waimai.router.Router
import com.sankuai.waimai.router.generated.ServiceLoaderInit
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.logger.DefaultLogConfig
import com.xiaomi.bn.utils.logger.Logger

/**
 * The app's process start: the core utilities' context and activity tracking, storage, the log
 * file, crash capture, the click and network tracking, the image loader and the router with its
 * interceptors and generated tables, then the app initialiser; initComponents() is the hook
 * subclasses extend.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        MmkvStore.init(this)
        Logger.setPrinter(LoganLogger(), DefaultLogConfig.sLogConfig.logDir())
        initComponents()
    }

    open fun initComponents() {
        XCrashHelper.init(this)
        AopManager.init()
        AopManager.reloadConfig()
        ImageLoader.init(this)
        val rootHandler = RouteFactory(this)
        Router.init(rootHandler)
        IslandRouter.registerInterceptor(rootHandler.uriAnnotationHandler)
        ServiceLoaderInit.init()
        AppInitializer.init(this)
    }
}
