/*
 * Shows a document's title and its pages. The Photo parcel under "photos" supplies the title and
 * the list of paths given to PhotoAdapter. BaseActivity calls initContent first, so all wiring
 * happens there and initData stays empty.
 */
package com.allevan.jterejsjs.document

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.common.GuideHelper
import com.allevan.jterejsjs.oieuhejj.BaseActivity
import com.jj.scan.farahead.R
import com.photo.adapter.PhotoAdapter
import com.vsarqrqw.yetelkskhd.Photo

/**
 * 识别结果类文档(红酒、二维码、翻译、车辆、地标…)的查看页: 标题和各页图片。
 */
class PhotoViewActivity : BaseActivity() {

    private val photoAdapter by lazy { PhotoAdapter(this) }

    override fun getLayoutId(): Int = R.layout.activity_photo_view

    override fun initContent(savedInstanceState: Bundle?) {
        GuideHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The adapter is attached before the extra is read. With no "photos" extra, the list stays
        // empty and the title keeps its layout text.
        findViewById<RecyclerView>(R.id.ry_photo).adapter = photoAdapter
        val photo = intent.getParcelableExtra<Photo>("photos") ?: return
        findViewById<TextView>(R.id.tv_title).text = photo.title
        photoAdapter.setNewInstance(photo.paths)
    }

    override fun initData() {
    }
}
