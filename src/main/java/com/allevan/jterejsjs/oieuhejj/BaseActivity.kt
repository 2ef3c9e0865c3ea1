/*
 * Fixes the start-up order for activities. setContentView runs before initContent, so findViewById
 * works there, and initData runs last, still inside onCreate.
 */
package com.allevan.jterejsjs.oieuhejj

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Sets getLayoutId() as the content view, then runs initContent (views, listeners) and initData.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initContent(savedInstanceState)
        initData()
    }

    abstract fun getLayoutId(): Int

    abstract fun initContent(savedInstanceState: Bundle?)

    abstract fun initData()
}
