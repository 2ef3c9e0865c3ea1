/*
 * Extends the base fragment's onViewCreated. After the parent's initView and setupClickListeners,
 * observeData registers observers, and only then does onLoadFragment start the first load, so its
 * results reach observers already in place. viewModel is created lazily on first access.
 */
package com.allevan.jterejsjs.oieuhejj

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel

/**
 * The base fragment with a view model: after initView it runs observeData, then onLoadFragment
 * (the first load). viewModel is made by createViewModel() on first use.
 */
abstract class BaseFragment<VM : ViewModel> : com.allevan.photo.base.BaseFragment() {

    val viewModel: VM by lazy { createViewModel() }

    abstract fun createViewModel(): VM

    abstract fun observeData()

    abstract fun onLoadFragment()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
        onLoadFragment()
    }
}
