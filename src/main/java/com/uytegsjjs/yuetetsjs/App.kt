package com.uytegsjjs.yuetetsjs

import android.app.Application
import android.content.Context
import app.di.modules.ModuleInit
import app.di.modules.ServicesModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        CONTEXT = this
        startKoin {
            androidContext(this@App)
            modules(listOf(module(moduleDeclaration = ModuleInit), module(moduleDeclaration = ServicesModule)))
        }
    }

    // 用户同意隐私政策后调用: 记录已同意, 第三方 SDK 在此之后才可启动
    fun initSdk() {
        getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("sdk_initialized", true).apply()
    }

    companion object {
        lateinit var CONTEXT: Context
        lateinit var instance: App
    }
}
