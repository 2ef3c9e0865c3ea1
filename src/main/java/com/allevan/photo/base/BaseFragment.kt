/*
 * Inflates the layout without attaching it to the container, as fragments require. Once the view
 * exists, initView runs before setupClickListeners, so listeners can be set on views that initView
 * has prepared. setupClickListeners does nothing unless overridden.
 */
package com.allevan.photo.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId(); once the view exists runs initView, then setupClickListeners.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun setupClickListeners() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setupClickListeners()
    }
}
