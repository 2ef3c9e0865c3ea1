/*
 * A home-screen fragment that inflates R.layout.fragment_home and, in setupClickListeners, binds
 * each tile to a screen launch through ClickUtils.onSingleClick. Camera tiles call
 * openContentType, which sends an integer as the "contentType" extra to CameraActivity inside
 * ActionHelper.check. Display tiles call openDisplay, which forwards to openDisplayType and sends
 * the integer as "displayType" to FunctionalDisplayActivity. onResume reads and clears the
 * "isFirst1" flag in PreferenceUtils so the guide appears once. Every view lookup uses
 * requireView(), so these methods throw if called while the fragment has no view.
 */
package com.allevan.photo.detail

import android.content.Intent
import com.allevan.photo.base.BaseFragment
import com.allevan.camera.CameraActivity
import com.allevan.jterejsjs.kxhehsd.functionaldisplay.FunctionalDisplayActivity
import com.allevan.jterejsjs.document.FeedbackActivity
import com.allevan.jterejsjs.document.SettingActivity
import com.jj.scan.farahead.R
import com.tools.utils.AdHelper
import corelib.guard.core.ActionGuard as ActionHelper
import common.utils.kit.ClickUtils
import base.util.common.AgreementStore as PreferenceUtils
import app.util.common.GuideHelper as StatusBarUtils
import common.web.kit.utils.WebLauncher

class HomeFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView(){
    }

    override fun onResume() {
        super.onResume()
            // Only on the first resume after install
            if (PreferenceUtils.getBoolean("isFirst1")) {
                // The flag is written false before the guide is shown, so any later resume skips
                // this branch.
                PreferenceUtils.put("isFirst1", false)
                // The guide is attached to the fl_a_c view of the current layout, which must
                // already be inflated at resume time.
                AdHelper.showGuide(
                    requireActivity(),
                    requireView().findViewById(R.id.fl_a_c)
                )
            }
    }
    override fun setupClickListeners() {
        StatusBarUtils.bind(
            requireActivity(),
            requireView().findViewById(R.id.ll_home_top)
        )
        // This is the only tile whose action is not passed to ActionHelper.check, either directly
        // or through openContentType, so it opens the web page straight away.
        ClickUtils.onSingleClick(requireView().findViewById(R.id.ll_beian)) {
            WebLauncher.open(
                requireActivity(),
                "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                "备案",
                1
            )
        }
        ClickUtils.onSingleClick(requireView().findViewById(R.id.tv_setting)) {
            ActionHelper.check(
                activity = requireActivity()
            ) { startActivity(Intent(requireActivity(), SettingActivity::class.java)) }
        }
        // FeedbackActivity is reused here, and the "feedbackTitle" extra is what sets this entry
        // apart from other ways of opening it.
        ClickUtils.onSingleClick(requireView().findViewById(R.id.ly_report)) {
            ActionHelper.check(
                activity = requireActivity()
            ) {
                val intent = Intent(requireActivity(), FeedbackActivity::class.java)
                intent.putExtra("feedbackTitle", "投诉举报")
                startActivity(intent)
            }
        }
        // Camera tiles differ only in the integer they pass. For example, iv_yyzz sends
        // contentType 11 and iv_ptsz sends 2.
        ClickUtils.onSingleClick(requireView().findViewById(R.id.iv_wjsm)) {
            openContentType(
                0
            )
        }
        ClickUtils.onSingleClick(requireView().findViewById(R.id.iv_yyzz)) {
            openContentType(11)
        }
        ClickUtils.onSingleClick(requireView().findViewById(R.id.iv_hjsb)) {
            openContentType(3)
        }
        ClickUtils.onSingleClick(requireView().findViewById(R.id.iv_dbsb)) {
            openContentType(8)
        }
        ClickUtils.onSingleClick(requireView().findViewById(R.id.iv_ptsz)) {
            openContentType(2)
        }
        ClickUtils.onSingleClick(requireView().findViewById(R.id.iv_yxsb)) {
            openContentType(
                10
            )
        }
        ClickUtils.onSingleClick(requireView().findViewById(R.id.iv_cxsb)) {
            openContentType(
                9
            )
        }
        ClickUtils.onSingleClick(requireView().findViewById(R.id.iv_clhgz)) {
            openContentType(
                7
            )
        }
        // The 11 here goes into the "displayType" extra. It is separate from the contentType 11
        // that iv_yyzz sends to CameraActivity.
        ClickUtils.onSingleClick(requireView().findViewById(R.id.iv_lshf)) {
            ActionHelper.check(
                requireActivity()
            ) {
                openDisplay(
                    11
                )
            }
        }
        ClickUtils.onSingleClick(requireView().findViewById(R.id.iv_rxkt)) {
            ActionHelper.check(
                requireActivity()
            ) {
                openDisplay(
                    6
                )
            }
        }
        ClickUtils.onSingleClick(requireView().findViewById(R.id.iv_tjsy)) {
            openContentType(
                12
            )
        }
        ClickUtils.onSingleClick(requireView().findViewById(R.id.iv_mhl)) {
            ActionHelper.check(
                requireActivity()
            ) { openDisplay(1) }
        }
    }

    /**
     * The Intent is built only inside the block, so nothing starts unless ActionHelper.check runs
     * it.
     */
    fun openContentType(type:Int) {
        ActionHelper.check(
            requireActivity()
        ) {
            val intent = Intent(requireContext(), CameraActivity::class.java)
            intent.putExtra("contentType", type)
            startActivity(intent)
        }
    }

    /**
     * Unlike openContentType, this starts the activity with no ActionHelper wrapper. The callers
     * above wrap it in ActionHelper.check themselves, so a new caller must do the same.
     */
    fun openDisplay(type:Int) {
        openDisplayType(type,false)
    }

    /**
     * Each call starts a new FunctionalDisplayActivity, which receives the type only through the
     * "displayType" extra. For example, the iv_rxkt tile calls openDisplay(6), which arrives here
     * and sends displayType 6.
     */
    fun openDisplayType(type:Int,isShow:Boolean) {
        val intent = Intent(requireActivity(), FunctionalDisplayActivity::class.java)
        intent.putExtra("displayType",type)
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
