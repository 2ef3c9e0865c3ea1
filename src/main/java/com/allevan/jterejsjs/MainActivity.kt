/*
 * Hosts two tab fragments in one container and switches between them when the two tab bars are
 * tapped, and refreshes a home-screen widget on start. initContent first reattaches any fragments
 * the FragmentManager restored, then initDefaultTab shows tab one, wires the tab clicks and, if a
 * stored flag is set, pushes memory and storage figures to the widget. Each tab handler hides both
 * fragments, then adds or shows its own fragment in one transaction. The isSelected state of each
 * tab bar is the shared marker for which tab is current. Back needs two presses within two seconds
 * to finish the activity.
 */
package com.allevan.jterejsjs

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.allevan.photo.detail.HomeFragment
import com.allevan.jterejsjs.nxnxhhgess.SplashActivity
import com.allevan.jterejsjs.oieuhejj.BaseActivity
import com.allevan.jterejsjs.document.DocumentListFragment
import com.baidu.ocr.ui.R as OcrR
import com.gyf.immersionbar.ImmersionBar
import com.jj.scan.farahead.R
import com.jj.scan.farahead.widget.WidgetOneActivity
import com.uytegsjjs.yuetetsjs.App

import common.base.utils.NumberUtils
import base.util.common.AgreementStore as SpUtils
import common.device.utils.DevicesUtils

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * oneFragment is non-null once initContent has run; twoFragment stays null until it is
     * restored or its tab is first tapped.
     */
    private var oneFragment: HomeFragment? = null
    private var twoFragment: DocumentListFragment? = null
    private val mHander = Handler()

    /**
     * Kept across recreation through the "last_position" key in the saved instance state.
     */
    private var lastPosition: Int = 0
    /**
     * Starts at 0, so the first back press always lands in the toast branch.
     */
    private var lastBackPressTime: Long = 0
    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("last_position", lastPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is absent, which matches the field's initial value.
        lastPosition = savedInstanceState.getInt("last_position")
    }

    override fun initData() {
    }

    override fun initContent(savedInstanceState: Bundle?) {

        val time = System.currentTimeMillis()


        // After a recreation the restored tabs are taken up again, not added a second time.
        oneFragment = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
        twoFragment = supportFragmentManager.fragments.filterIsInstance<DocumentListFragment>().firstOrNull()
        // Tab one gets a fragment up front because initDefaultTab dereferences it with !!, while
        // tab two's fragment is created lazily in onTwoTabClick.
        if (oneFragment == null) {
            oneFragment = HomeFragment()
        }
        // Must run after both lookups, so a restored tab two is hidden rather than left visible
        // under tab one.
        initDefaultTab()

        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener { view ->
            onOneTabClick(
                this, view
            )
        }
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener { view ->
            onTwoTabClick(this, view)
        }
        updateWidget()
    }

    /**
     * 更新widget
     */
    private fun updateWidget() {
        // Runs only when the stored "isCreateWg" flag is true; otherwise the widget is left
        // untouched.
        if (SpUtils.getBoolean("isCreateWg")) {
            val appWidgetManager = AppWidgetManager.getInstance(App.CONTEXT)
            val componentName = ComponentName(App.CONTEXT, WidgetOneActivity::class.java)
            val remoteViews = RemoteViews(App.CONTEXT.packageName, R.layout.widget_one)
            // Tapping the widget root opens SplashActivity; FLAG_UPDATE_CURRENT reuses a matching
            // pending intent with request code 0 and updates its extras.
            val pendingIntent = PendingIntent.getActivity(
                App.CONTEXT,
                0,
                Intent(App.CONTEXT, SplashActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.rl_root, pendingIntent)

            //内存显示
            val memory = DevicesUtils.getMemoryUse()
            val fl = memory?.replace("GB", "")!!.toDouble() -
                DevicesUtils.divide(DevicesUtils.getMemoryTotalM(this), 1024f)
            val fl2 = NumberUtils.div(fl, memory?.replace("GB", "")!!.toDouble(), 2)

            remoteViews.setTextViewText(R.id.tvMemory, memory)
            // The bar has a maximum of 100, so fl2 is scaled to a percentage before toInt
            // truncates it.
            remoteViews.setProgressBar(
                R.id.pb_memory, 100,
                (NumberUtils.getFloatToFloat(100.0, fl2 * 100).toInt()), false
            )

            //存储显示
            val memory2 = DevicesUtils.getStorage()
            val fl3 = memory2?.replace("GB", "")!!.toDouble() -
                DevicesUtils.divide(DevicesUtils.getStorageSpace(), 1024f)
            val fl4 = NumberUtils.div(fl3, memory2?.replace("GB", "")!!.toDouble(), 2)

            remoteViews.setTextViewText(R.id.tvStorage, memory2)
            // toInt truncates rather than rounds: an fl4 of 0.756 gives 75.6, which becomes 75.
            remoteViews.setProgressBar(
                R.id.pb_storage, 100,
                (fl4 * 100).toInt(), false
            )
            // Replaces the widget's views for the WidgetOneActivity provider component.
            appWidgetManager.updateAppWidget(componentName, remoteViews)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    private fun initDefaultTab() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // Tab one starts selected, so its first tap returns early instead of adding the fragment a
        // second time. A restored tab one is shown again and a restored tab two hidden.
        twoFragment?.let { transaction.hide(it) }
        // The !! relies on initContent having assigned oneFragment before this call.
        if (oneFragment!!.isAdded) transaction.show(oneFragment!!) else transaction.add(R.id.frame_layout, oneFragment!!)
        transaction.commit()
        // Highlights tab one to match the fragment shown, and the selected flag set below is what
        // the click handlers check.
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(OcrR.color.colorAccent))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_tab_home_selected)
        findViewById<LinearLayout>(R.id.ll_one).setSelected(true)
    }


    private fun onOneTabClick(mainActivity: MainActivity, view: View) {
        val ll_one = mainActivity.findViewById<LinearLayout>(R.id.ll_one)
        // A tap on the current tab returns here, so it neither commits an empty transaction nor
        // adds the fragment twice.
        if (ll_one.isSelected) {
            return
        }
        val fm: FragmentManager = mainActivity.supportFragmentManager
        val transaction: FragmentTransaction = fm.beginTransaction()
        mainActivity.resetTabStyles()
        // Both fragments are hidden first so that only the one shown or added below is visible
        // when the transaction commits.
        mainActivity.hideFragments(transaction)
        if (mainActivity.oneFragment == null) {
            mainActivity.oneFragment = HomeFragment()
            mainActivity.oneFragment?.let { transaction.add(R.id.frame_layout, it) }
        } else {
            mainActivity.oneFragment?.let { transaction.show(it) }
        }
        mainActivity.findViewById<TextView>(R.id.tv_one)
            .setTextColor(mainActivity.resources.getColor(OcrR.color.colorAccent))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_tab_home_selected)
        ll_one.isSelected = true
        transaction.commit()
    }

    private fun onTwoTabClick(mainActivity: MainActivity, view: View) {
        val viewById = mainActivity.findViewById<LinearLayout>(R.id.ll_two)
        if (viewById.isSelected) {
            return
        }
        val fm: FragmentManager = mainActivity.supportFragmentManager
        val transaction: FragmentTransaction = fm.beginTransaction()
        mainActivity.resetTabStyles()
        mainActivity.hideFragments(transaction)
        // The first tap creates and adds the list fragment, and later taps only show it again.
        if (mainActivity.twoFragment == null) {
            mainActivity.twoFragment = DocumentListFragment()
            mainActivity.twoFragment?.let { transaction.add(R.id.frame_layout, it) }
        } else {
            mainActivity.twoFragment?.let { transaction.show(it) }
        }
        mainActivity.findViewById<TextView>(R.id.tv_two)
            .setTextColor(mainActivity.resources.getColor(OcrR.color.colorAccent))
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.ic_tab_document_selected)
        viewById.isSelected = true
        transaction.commit()
    }


    /**
     * Hides only fragments that exist; a null fragment is skipped.
     */
    private fun hideFragments(fragmentTransaction: FragmentTransaction) {
        oneFragment?.let { fragmentTransaction.hide(it) }
        twoFragment?.let { fragmentTransaction.hide(it) }
    }

    /**
     * Puts both tabs back to the unselected colour, icon and flag; the click handler then
     * highlights the chosen tab.
     */
    private fun resetTabStyles() {
        findViewById<LinearLayout>(R.id.ll_one).setSelected(false)
        findViewById<LinearLayout>(R.id.ll_two).setSelected(false)
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.main_tab_normal_text))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.main_tab_normal_text))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_tab_home_normal)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.ic_tab_document_normal)
    }


    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()//当前系统时间
        // Example: presses at t and t+1500 ms finish the activity, while presses at t and t+2500
        // ms show the toast again and restart the window.
        if ((currentTime - lastBackPressTime) > 2000) {//如果时间间隔大于2秒, 不退出
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }
}
