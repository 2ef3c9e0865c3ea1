/*
 * Collects a feedback submission made of a text body counted against 200 characters, an 11-digit
 * phone number and a type picked from a radio group, then hands it to the view model as a
 * FeedbackRequest. initContent wires every listener. The radio listener keeps feedbackType in step
 * with the checked button. submitFeedback validates the input and calls viewModel.submit, and the
 * observer set in observeViewModel shows the returned string and closes the page. The contact
 * dialog is created on first use, reused afterwards, and lets the user copy a fixed number to the
 * clipboard.
 */
package com.allevan.jterejsjs.document

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer

import com.allevan.jterejsjs.oieuhejj.BaseActivity2
import com.jj.scan.farahead.R
import com.app.model.FeedbackRequest
import com.app.ui.FeedbackViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel

import common.check.support.PhoneChecker
import common.util.support.AppInfo
import common.util.support.DeviceUtils
import app.util.common.GuideHelper as FitsUtil
import base.util.common.AgreementStore as PrefsStore
import common.util.support.StringChecks
import common.util.support.ToastHelper

/**
 * 意见反馈Activity
 *
 * 该Activity负责处理应用的意见反馈功能：
 * - 用户可以提交意见反馈，包含反馈类型、内容、手机号码
 * - 支持四种反馈类型
 * - 提供复制客服联系方式的功能
 * - 提供返回功能
 * - 支持输入内容字数统计、超长提示和手机号码格式验证
 *
 */
class FeedbackActivity : BaseActivity2<FeedbackViewModel>() {
    /**
     * 联系方式对话框
     */
    private var dialog: Dialog? = null
    /**
     * Defaults to 1, the value the rb_jy branch sets, so a user who never touches the radio group
     * submits type 1; the only other values assigned are 2, 3 and 99.
     */
    private var feedbackType: Int = 1

    public override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    /**
     * 初始化ViewModel
     *
     * @return FeedbackViewModel 反馈ViewModel实例
     */
    override fun createViewModel(): FeedbackViewModel {
        // Koin's getViewModel resolves the instance from the Koin container, scoped to this
        // activity.
        return getViewModel(FeedbackViewModel::class)
    }

    /**
     * 观察ViewModel数据变化
     *
     * 设置反馈提交结果的观察者，收到结果后提示并关闭页面
     */
    override fun observeViewModel() {
        // The observer is bound to this activity's lifecycle. Every emitted result, including
        // null, goes straight to handleSubmitResult, so any reply ends the page after a toast.
        viewModel.getSubmitResult().observe(this, Observer{ result ->
            handleSubmitResult(
                result
            )
        })
    }

    /**
     * 处理提交结果
     * @param result 提交结果
     */
    private fun handleSubmitResult(result: String?) {
        ToastHelper.show(result)
        finish()
    }

    /**
     * 初始化视图控件
     *
     * 设置意见反馈界面的所有控件，包括状态栏、标题、反馈内容输入框、手机号码输入框、
     * 反馈类型选择器、提交按钮、联系客服按钮和字数统计功能
     */
    override fun initContent(savedInstanceState: Bundle?) {
        // Writes true under both keys each time the page is created, so repeat visits leave the
        // same stored values.
        PrefsStore.put("isFirst", true)
        PrefsStore.put("isFirst1", true)
        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        FitsUtil.bind(this, rl_top)
        FitsUtil.setStatusBarMode(this, false)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { this.onBackClick(it) }
        findViewById<TextView>(R.id.tv_title).setText("意见反馈")
        // A non-empty "feedbackTitle" extra replaces the default title. A missing or empty extra
        // keeps the text already set on the line before, so "" still shows the default.
        val tvTitle = intent?.getStringExtra("feedbackTitle")
        if (tvTitle == null || tvTitle.isEmpty()) {
            findViewById<TextView>(R.id.tv_title).setText("意见反馈")
        } else {
            findViewById<TextView>(R.id.tv_title).setText(getIntent()?.getStringExtra("feedbackTitle"))
        }
        // 添加TextWatcher来监听输入
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // 当输入内容达到限制时，显示提示
                if (findViewById<EditText>(R.id.et_idea).getText().length >= 200) {
                    ToastHelper.show("已达到最大输入限制")
                }
                // The counter uses the trimmed length while the limit check above uses the raw
                // length. For example, "  ab " shows 2/200, but the limit check sees 5.
                val s =
                    findViewById<EditText>(R.id.et_idea).getText().toString().trim()
                if (s.length != 0) {
                    findViewById<TextView>(R.id.tv_number).setText(
                        "" + findViewById<EditText>(R.id.et_idea).getText().toString()
                            .trim().length + "/" + "200"
                    )
                } else {
                    // Text that is empty or only whitespace after trimming resets the counter to
                    // 0/200.
                    findViewById<TextView>(R.id.tv_number).setText("0/200")
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // Only the checked id is used. onFeedbackTypeChanged maps it to feedbackType and recolours
        // the buttons.
        findViewById<RadioGroup>(R.id.rg_feedback)
            .setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
                this.onFeedbackTypeChanged(
                    group,
                    checkedId
                )
            }
        // This replaces the listener set on iv_back earlier in this method, because a view holds
        // one click listener. onCloseClick is therefore the handler that runs; both handlers call
        // finish().
        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener { view: View -> onCloseClick(view) }
        findViewById<TextView>(R.id.tv_commit)
            .setOnClickListener { view: View -> submitFeedback(view) }
        // The tv_lxkf tap only opens the contact dialog; it does not copy anything by itself.
        findViewById<TextView>(R.id.tv_lxkf)
            .setOnClickListener{view: View? -> this.onContactClick(view)}
    }

    /**
     * 初始化数据
     *
     * 该方法当前实现为空
     */
    override fun initData() {
    }

    /**
     * 显示联系方式对话框
     *
     * 创建并显示一个自定义对话框，包含客服联系方式信息和操作按钮
     * 点击对话框外部可关闭对话框
     */
    fun showContactDialog() {
        // The Dialog is built once and kept in the field. Later calls reuse it but set its content
        // view and both button listeners again before each show.
        if (dialog == null) {
            dialog = Dialog(this, R.style.ContactDialog)
        }

        dialog!!.setContentView(R.layout.dialog_contact)
        dialog!!.findViewById<View>(R.id.iv_close).setOnClickListener { view: View? ->
            this.closeDialog(
                view
            )
        }
        dialog!!.findViewById<View>(R.id.tv_copy_number).setOnClickListener { view: View? ->
            this.copyContactNumber(
                view
            )
        }
        // Besides the close icon, tapping outside the dialog dismisses it.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }


    /**
     * 处理反馈类型变更事件
     *
     * 当用户选择不同的反馈类型时，更新反馈类型标识和各选项的文字颜色
     * 选中项使用高亮颜色，其余选项使用默认颜色
     *
     * @param group 单选按钮组
     * @param checkedId 选中的单选按钮ID
     */
    private fun onFeedbackTypeChanged(group: RadioGroup?, checkedId: Int) {
        // Each branch sets feedbackType and repaints all four buttons. The checked button gets one
        // colour id and the other three get a second. An id matching no branch changes neither the
        // type nor the colours.
        when (checkedId) {
            R.id.rb_jy -> {
                this.feedbackType = 1
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                    this.getResources().getColor(2131034170)
                )
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                    this.getResources().getColor(2131034178)
                )
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                    this.getResources().getColor(2131034178)
                )
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                    this.getResources().getColor(2131034178)
                )
            }

            R.id.rb_ts -> {
                this.feedbackType = 2
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                    this.getResources().getColor(2131034178)
                )
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                    this.getResources().getColor(2131034170)
                )
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                    this.getResources().getColor(2131034178)
                )
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                    this.getResources().getColor(2131034178)
                )
            }

            R.id.rb_gz -> {
                this.feedbackType = 3
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                    this.getResources().getColor(2131034178)
                )
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                    this.getResources().getColor(2131034178)
                )
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                    this.getResources().getColor(2131034170)
                )
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                    this.getResources().getColor(2131034178)
                )
            }

            R.id.rb_qt -> {
                // rb_qt maps to 99 rather than continuing the 1 to 3 sequence, and this value is
                // sent as is in the request.
                this.feedbackType = 99
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                    this.getResources().getColor(2131034178)
                )
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                    this.getResources().getColor(2131034178)
                )
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                    this.getResources().getColor(2131034178)
                )
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                    this.getResources().getColor(2131034170)
                )
            }
        }
    }

    /**
     * 处理返回按钮点击事件
     *
     * 关闭当前反馈界面并返回上一页
     *
     * @param v 被点击的返回按钮View
     */
    fun onCloseClick(v: View?) {
        finish()
    }

    /**
     * 处理返回按钮点击事件
     *
     * 关闭当前反馈界面并返回上一页
     *
     * @param v 被点击的返回按钮View
     */
    fun onBackClick(v: View?) {
        finish()
    }

    /**
     * Opens the contact dialog. Repeated taps reuse the same Dialog instance.
     */
    fun onContactClick(v: View?) {
        showContactDialog()
    }

    /**
     * 提交反馈
     *
     * 验证用户输入的反馈内容和手机号码，通过验证后提交反馈数据
     * 验证内容包括：反馈内容非空、手机号格式正确、手机号非空等
     *
     * @param v 被点击的提交按钮View
     */
    fun submitFeedback(v: View?) {
        // The phone is checked first, on its untrimmed text. For example, a 10-digit number or "
        // 13800138000" (12 characters) gets the wrong-number toast without the content being
        // examined. Only an 11-character value that PhoneChecker accepts goes on to the content
        // check.
        if (findViewById<EditText>(R.id.et_phone).getText().toString().length == 11 && PhoneChecker.isMobileNumber(
                findViewById<EditText>(R.id.et_phone).getText().toString()
            )
        ) {
            // trim { it <= ' ' } drops spaces and control characters from both ends. Content made
            // only of whitespace therefore counts as empty and leads to the empty-field toast
            // below.
            if (!StringChecks.isEmpty(
                    findViewById<EditText>(R.id.et_idea).getText().toString()
                        .trim { it <= ' ' }
                )
                && !StringChecks.isEmpty(
                    findViewById<EditText>(R.id.et_phone).getText().toString()
                        .trim { it <= ' ' }
                )
            ) {
                if (findViewById<EditText>(R.id.et_phone).getText().toString().length == 11) {
                    // The request carries the fixed app source string, the version name, the
                    // device id, the trimmed content and phone, and the feedbackType that is
                    // current at submit time.
                    val feedbackRequest = FeedbackRequest()
                    feedbackRequest.setAppSource("yxsm")
                    feedbackRequest.setAppVersion(AppInfo.getVersionName())
                    feedbackRequest.setDeviceId(
                        DeviceUtils.getDeviceId()
                    )
                    feedbackRequest.setContent(
                        findViewById<EditText>(R.id.et_idea).getText().toString()
                            .trim { it <= ' ' })
                    feedbackRequest.setContactInformation(
                        findViewById<EditText>(R.id.et_phone).getText().toString()
                            .trim { it <= ' ' })
                    feedbackRequest.setFeedbackType(feedbackType)
                    // The early return skips both error toasts. The outcome arrives later through
                    // the observer set in observeViewModel.
                    viewModel.submit(feedbackRequest)
                    return
                }
            }
            // Reached when the phone is valid but the trimmed content is empty.
            ToastHelper.show("反馈内容或者联系人不能为空")
            return
        }
        ToastHelper.show("请输入正确的手机号码")
    }

    /**
     * 复制联系方式到剪贴板
     *
     * 将客服联系方式复制到系统剪贴板，并显示复制成功提示
     *
     * @param v 被点击的复制按钮View
     */
    fun copyContactNumber(v: View?) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The clip holds the fixed literal under the label "Label", replacing whatever was on the
        // clipboard.
        val clip = ClipData.newPlainText("Label", "100200300")
        clipboard.setPrimaryClip(clip)
        // The toast uses the application context, and the dialog stays open after copying.
        Toast.makeText(getApplication(), "复制成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * 关闭联系方式对话框
     * @param v 关闭按钮
     */
    private fun closeDialog(v: View?) {
        // dialog is non-null here because this method is only reached from a listener that
        // showContactDialog attaches after assigning the field.
        dialog!!.dismiss()
    }
}
