/*
 * Shows a gender picker and, when the user taps next, sends a profile update carrying the chosen
 * gender along with the cached birth date, contact source, country code, name and about text. The
 * detail fields travel as a JSON object inside a CaptchaAnswer's data. On success, the cached self
 * user info is rebuilt from the same map and persisted, two notifications are posted, and the
 * screen is replaced by NearbyPeopleActivity. Without a network connection nothing is sent, and a
 * server error is only logged.
 */
package org.normebex.ui.nearby.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.google.gson.Gson
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.config.AppConfigs2
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.tgnet.TLRPC2.UserDetailInfo
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.moment.messenger.MomentMediaHelper
import org.normebex.ui.moment.util.NetworkUtils
import org.normebex.ui.nearby.view.GenderSelectView
import org.normebex.ui.NearbyPeopleActivity
import x260ky.m720gs.a2m0t.wz00h.R

class SetGenderFragment : BaseFragment() {

    override fun onCreateView(context: Context): View {
        actionBar.setAllowTitleUpdates(true)
        actionBar.setAnimationsEnabled(false)
        // The action bar is transparent and is added over the picker further down, so only its
        // back icon shows.
        actionBar.background.alpha = 0
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setIconColor(Theme.getColor("key_greeter_setsex_sexbg"), false)
        actionBar.setActionBarMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                }
            }
        })

        val frameLayout = FrameLayout(context)
        fragmentView = frameLayout

        // 创建 GenderSelectView 并添加到 FrameLayout
        val sexSelectView = GenderSelectView(context)
        sexSelectView.listener = object : GenderSelectView.SexSelectListener {
            // A selection alone saves nothing; only the next action triggers a request.
            override fun onSexSelected(sex: Int) {

            }

            override fun onNextClicked(sex: Int) {
                // 点击下一步时保存所选性别
                saveGender(sex)
            }
        }

        // 使用 LayoutHelper 设置 GenderSelectView 的布局
        frameLayout.addView(sexSelectView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        // Added after the picker so it draws on top of it and stays tappable.
        frameLayout.addView(actionBar)
        return fragmentView
    }

    private fun saveGender(gender: Int) {
        if (!NetworkUtils.isConnected(ApplicationLoader.applicationContext)) {
            MomentMediaHelper.getInstance().showToast(LocaleController.getString("networkUnavailable", R.string.networkUnavailable))
            return
        }

        // If there is no cached detail info, the birth date, source and country entries hold null.
        val userFull = messagesController.selfUserFull
        val userDetailDict = HashMap<String, Any?>()
        userDetailDict["birth_date"] = userFull?.userDetailInfo?.birthDate
        userDetailDict["contact_source"] = userFull?.userDetailInfo?.source
        userDetailDict["gender"] = gender
        userDetailDict["country_short2"] = userFull?.userDetailInfo?.countryCode
        val userInfo = TLRPC.CaptchaAnswer()
        // Gson leaves null map values out of the JSON by default, so missing cached fields are
        // simply not sent.
        userInfo.data = Gson().toJson(userDetailDict)

        val req = TLRPC2.ProfileUpdateRequest()
        // An empty string is sent when no about text is cached.
        if (userFull?.user_full?.about != null) {
            req.about = userFull.user_full.about
        } else {
            req.about = ""
        }
        val userBE = userFull.user_full.user
        req.first_name = userBE.first_name
        req.last_name = userBE.last_name
        req.data = userInfo
        connectionsManager.sendRequest(req) { response: TLObject?, error: TLRPC.RpcError? ->
            AndroidUtilities.runOnUIThread {
                if (error == null) {
                    val userFullBE = messagesController.selfUserFull
                    var detailInfo = userFullBE.userDetailInfo
                    // Rebuild the cached detail info with the values that were sent
                    detailInfo = detailInfo?.let {
                        UserDetailInfo(
                            if (userDetailDict.containsKey("birth_date")) {
                                userDetailDict["birth_date"] as Long
                            } else {
                                0
                            },
                            if (userDetailDict.containsKey("contact_source")) {
                                userDetailDict["contact_source"] as Int
                            } else {
                                0
                            },
                            if (userDetailDict.containsKey("gender")) {
                                userDetailDict["gender"] as Int
                            } else {
                                2
                            },
                            userDetailDict["country_short2"].toString(),
                        )
                    }
                    userFullBE.userDetailInfo = detailInfo

                    if (detailInfo != null) {
                        // Stores the whole self user record as JSON under selfUserInfo for this
                        // account.
                        val editor = AppConfigs2.getInstance(currentAccount).userPtConfig.edit()
                        editor.putString("selfUserInfo", AndroidUtilities.toJson(userFullBE))
                        editor.apply()
                    }

                    notificationCenter.postNotificationName(NotificationCenter.USER_INFO_UPDATED)
                    notificationCenter.postNotificationName(NotificationCenter.MAIN_REFRESH, 1)
                    // The true flag removes this fragment from the stack, so back does not return
                    // to the picker.
                    presentFragment(NearbyPeopleActivity(), true)
                } else {
                    // The error code and text are only logged. The user gets no message and stays
                    // on this screen.
                    org.normebex.messenger.FileLog.d(StringBuilder("TL_account_updateProfilePt ").append(error.code).append(error.text).toString())
                }
            }
        }
    }
}
