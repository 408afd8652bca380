/*
 * Application entry point that sets up app-wide services in onCreate. It prepares the utility
 * library, the activity list, the EasyHttp client with a test or release server chosen by
 * AppConfig.isDebug, ARouter, and the default refresh header and footer of SmartRefreshLayout. The
 * companion object holds one lazily made video cache proxy and an exit helper that finishes every
 * tracked activity.
 */
package com.galrilia.dzxc

import android.app.Application
import android.content.Context
import android.widget.ProgressBar
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.cyvetra.baselibrary.utils.ActivityStackManager
import com.danikula.videocache.HttpProxyCacheServer
import com.galrilia.dzxc.other.AppConfig
import com.galrilia.dzxc.service.ReleaseServer
import com.galrilia.dzxc.service.RequestHandler
import com.galrilia.dzxc.service.TestServer
import com.hjq.http.EasyConfig
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper
import okhttp3.OkHttpClient

/**
 *    desc   : 应用入口：初始化工具类、网络请求、路由和 Activity 栈
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        // Registered here, before any activity starts, so the list that exitApp relies on sees
        // every activity.
        ActivityStackManager.init(this)
        // The token is read from SharedPreferences at this point and passed as a fixed string
        // value for the header.
        EasyConfig.with(OkHttpClient())
            .setServer(if (AppConfig.isDebug) TestServer() else ReleaseServer())
            .setHandler(RequestHandler(this))
            .addHeader("token", SPUtils.getInstance().getString(Constants.TOKEN))
            .into()
        if (AppConfig.isDebug) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        // Logging and debug mode are switched on before init so that they apply to it.
        ARouter.init(this)
        // 刷新头和加载尾：没有它们 SmartRefreshLayout 既不刷新也不加载更多
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { c, _ -> RefreshHeaderWrapper(ProgressBar(c)) }
        // Each creator wraps a plain ProgressBar, so pull-to-refresh and load-more both show a
        // spinner.
        SmartRefreshLayout.setDefaultRefreshFooterCreator { c, _ -> RefreshFooterWrapper(ProgressBar(c)) }
    }

    companion object {
        private var proxy: HttpProxyCacheServer? = null

        /** 视频缓存代理，全局一个 */
        @JvmStatic
        fun getProxy(context: Context): HttpProxyCacheServer? {
            // Created on the first call with the application context, so it holds no activity;
            // later calls return the same instance.
            return proxy ?: HttpProxyCacheServer(context.applicationContext).also { proxy = it }
        }

        /** 关闭所有页面 */
        @JvmStatic
        fun exitApp() {
            // No classes are passed, so nothing is kept and every tracked activity is finished.
            ActivityStackManager.finishAllActivities()
        }
    }
}
