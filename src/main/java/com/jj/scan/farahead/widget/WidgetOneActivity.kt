/*
 * Writes "isCreateWg" as true when the first widget instance is placed (onEnabled) and again on
 * every update. The flag is therefore set by each update as well.
 */
package com.jj.scan.farahead.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import base.util.common.AgreementStore

/**
 * 桌面小组件(内存、存储): 放到桌面后记下 "isCreateWg", 内容由 MainActivity.updateWidget 填写
 */
class WidgetOneActivity : AppWidgetProvider() {

    override fun onEnabled(context: Context) {
        AgreementStore.put("isCreateWg", true)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        AgreementStore.put("isCreateWg", true)
    }
}
