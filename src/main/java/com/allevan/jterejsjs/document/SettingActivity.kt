/*
 * Settings screen. Back closes it, and four rows open agreement pages in WebLauncher, using the
 * row's own text as the page title. The feedback row opens FeedbackActivity.
 */
package com.allevan.jterejsjs.document

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import base.util.common.AgreementStore
import com.allevan.jterejsjs.oieuhejj.BaseActivity
import com.jj.scan.farahead.R
import common.web.kit.utils.WebLauncher

/**
 * 设置: 四份协议(地址由启动页存入)和意见反馈
 */
class SettingActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initContent(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        openAgreement(R.id.tv_user_agreement, "user_agreement")
        openAgreement(R.id.tv_privacy_agreement, "privacy_agreement")
        openAgreement(R.id.tv_sdk_list, "sdk_list_agreement")
        openAgreement(R.id.tv_detailed_list, "detailed_list_agreement")
        findViewById<TextView>(R.id.tv_feedback).setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
    }

    override fun initData() {
    }

    /**
     * Each row's URL is looked up in AgreementStore at click time, not when the listener is set. A
     * URL stored after the screen opened is therefore still used.
     */
    private fun openAgreement(id: Int, key: String) {
        val item = findViewById<TextView>(id)
        item.setOnClickListener {
            // 地址还没取到时不打开
            val url = AgreementStore.get(key)
            if (!url.isNullOrEmpty()) {
                WebLauncher.open(this, url, item.text.toString(), 1)
            }
        }
    }
}
