/*
 * Shows a splash screen that first loads agreement links into AgreementStore, then waits for
 * privacy consent. If consent was given before, the splash flow starts at once. Otherwise a
 * privacy dialog either records consent, initializes the SDK and starts the flow, or closes the
 * activity. The flow requests account values into AgreementStore and schedules MainActivity to
 * open four seconds later. onDestroy cancels that pending task so a closed splash cannot launch
 * it.
 */
package com.allevan.jterejsjs.nxnxhhgess

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.velvatra.folderpicker.FolderSelectDialog as LoadingDialog
import network.client.ApiClient
import base.privacy.common.PrivacyState
import base.ui.common.dialog.PrivacyDialog
import base.util.common.AgreementStore
import base.util.common.getChannel
import base.util.common.track
import com.allevan.jterejsjs.MainActivity
import com.allevan.jterejsjs.R
import com.allevan.jterejsjs.oieuhejj.BaseActivity
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.uytegsjjs.yuetetsjs.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {


    private val handler = Handler()
    /**
     * Held in a field so this exact Runnable can be removed again in onDestroy.
     */
    private val goMainTask = Runnable {
        track("splash", "goMain")
        startMainActivity()
    }
    private var loadingDialog: LoadingDialog? = null


    override fun initContent(savedInstanceState: Bundle?) {

        setupAgreements()

        // When consent was stored on an earlier launch, no dialog is shown.
        if (PrivacyState.agreed) {
            startSplash()
        } else {
            PrivacyDialog.show(this, object : PrivacyDialog.Listener {
                override fun onAgree() {
                    // Consent is stored and the SDK initialized before startSplash, so later steps
                    // run in the same state as on launches where agreed is already true.
                    PrivacyState.agreed = true
                    App.instance.initSdk()
                    startSplash()
                }

                override fun onDisagree() {
                    finish()
                }
            })
        }
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    @SuppressLint("CheckResult")
    fun startSplash() {

        scheduleGoMain()
    }

    private fun setupAgreements() {
        val ch = getChannel(this)
        // Channels whose name contains "baidu" get fixed links and return early, so no network
        // request is made for them.
        if (ch.contains("baidu")){
            AgreementStore.put(
                "privacy_agreement",
                "https://h5.protocols.example/protocol-config/yxsm/bdf683a71f7345dc9e2f01bf928c2a6a.html"
            )
            AgreementStore.put(
                "user_agreement",
                "https://h5.protocols.example/protocol-config/yxsm/1551bcda42e641088f0aa86201b0ac4d.html"
            )
            AgreementStore.put(
                "sdk_list_agreement",
                "https://h5.protocols.example/protocol-config/yxsm/422d7ea39afe448898c771c2d5652ef5.html"
            )
            AgreementStore.put(
                "detailed_list_agreement",
                "https://h5.protocols.example/protocol-config/yxsm/30e43258fc7541edb9b37721a28d9364.html"
            )
            return
        }
        // Other channels fetch the links on the main dispatcher. The scope is not tied to this
        // activity, and any exception is swallowed, so a failed request stores nothing.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = ApiClient(1).service().fetch()
                // Only a code of 200 with non-null data is read. Each item's protocolType picks
                // the key; for example, type 7 stores its protocolUrl under "sdk_list_agreement".
                // Null items and other types are skipped.
                if (response.code == 200 && response.data != null) {
                    for (item in response.data!!) {
                        if (item != null && item.protocolType == 1) {
                            AgreementStore.put("privacy_agreement", item.protocolUrl)
                        }
                        if (item != null && item.protocolType == 2) {
                            AgreementStore.put("user_agreement", item.protocolUrl)
                        }
                        if (item != null && item.protocolType == 7) {
                            AgreementStore.put("sdk_list_agreement", item.protocolUrl)
                        }
                        if (item != null && item.protocolType == 8) {
                            AgreementStore.put("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) { }
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    private fun loadAccountInfo() {

        val callback = object : AccountCallBack() {
            override fun baiduInfro(ak: String?, sk: String?) {
                AgreementStore.put("baidu_ak", ak)
                AgreementStore.put("baidu_sk", sk)

            }

            override fun zijieInfro(ak: String?, sk: String?) {
                AgreementStore.put("huoshan_ak", ak)
                AgreementStore.put("huoshan_sk", sk)
            }
        }


        // Whichever callback methods this call invokes decide which value pairs end up in
        // AgreementStore.
        KeyInfro.getAcccount("yxsm", false , "lxjjkj" , callback)
    }


    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // finish() below removes the splash from the back stack, so Back from MainActivity does
        // not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("tag", "splash")
        startActivity(intent)
        finish()
    }

    private fun scheduleGoMain() {

        loadAccountInfo()

        // 4 秒后触发 goMain
        if (loadingDialog != null) loadingDialog?.dismiss()
        // Nothing waits for the account callback, so MainActivity opens after 4000 ms whether or
        // not the values have arrived.
        handler.postDelayed(goMainTask, 4000)
    }


    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        // Without this removal, the delayed task could still start MainActivity after the splash
        // is gone.
        handler.removeCallbacks(goMainTask)
    }


    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        // Returning true consumes Back, so the user cannot leave during the splash. Other keys get
        // the default handling.
        if (event!!.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


}
