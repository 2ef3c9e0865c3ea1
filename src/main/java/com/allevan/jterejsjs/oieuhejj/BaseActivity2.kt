/*
 * Adds a lazily built view model to BaseActivity. Because super.onCreate has already run
 * initContent and initData, observeViewModel registers observers only after both have finished.
 */
package com.allevan.jterejsjs.oieuhejj

import android.os.Bundle
import androidx.lifecycle.ViewModel

/**
 * BaseActivity with a view model. viewModel is made by createViewModel() on first use, so it is
 * ready inside initContent; observeViewModel runs after initContent and initData.
 */
abstract class BaseActivity2<VM : ViewModel> : BaseActivity() {

    val viewModel: VM by lazy { createViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
    }

    abstract fun createViewModel(): VM

    abstract fun observeViewModel()
}
