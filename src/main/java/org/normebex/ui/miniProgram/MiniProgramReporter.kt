/*
 * Sends the mini program requests to the backend and hands the replies to the rest of the app.
 * Most functions build a JSON body, post it to a URL from MomentManager, and receive the parsed
 * reply in a JsonCallback. Results reach callers through a ResultCallback, a NotificationCenter
 * post, MiniProgramUtils state, or nowhere when the reply is ignored. The one piece of shared
 * state is discoveryAd: getMiniProgramAd sets it and markEntered reads it, so markEntered does
 * nothing until an ad with a non-empty app_id has arrived. loadMiniProgramIcon feeds cacheIcon,
 * which stores the downloaded bitmap through MiniProgramUtils.
 */
package org.normebex.ui.miniProgram

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import x260ky.m720gs.a2m0t.wz00h.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import okhttp3.Call
import org.json.JSONObject
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.ToastUtils2
import org.normebex.messenger.UserConfig
import org.normebex.messenger.UserObject
import org.normebex.messenger.okhttp.builder.GetRequestBuilder
import org.normebex.messenger.okhttp.builder.PostRequestBuilder
import org.normebex.messenger.okhttp.callback.JsonCallback
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.moment.MomentManager

/**
 * 小程序 前后端请求
 */
object MiniProgramReporter {

    private const val TAG = "MiniProgramNetwork"

    const val APPLET_PATH = "/console/applet" // 接口公共路径
    const val PROGRAM_PATH = "/console/program" // 接口公共路径
    const val SHARE_INFO_PATH = "/shareinfo"
    const val SAVE_SHARE_INFO_PATH = "/saveShareInfo"
    const val FINE_USED_LIST_PATH = "/fineUsedList" // 查询最新最近
    const val USED_PATH = "/used"// 记录用户最新使用
    const val DEL_MRU_PATH = "/delmru" // 从最近使用中清除
    const val GET_BY_NAME_PATH = "/getByName" // 获取单个详情
    const val FIND_APPLET_RECOMMEND_LIST_PATH = "/findAppletRecommendList" // 查询推荐列表
    const val GET_APPLET_LOGO_BY_NAME_PATH = "/getAppletLogoByName"

    const val FIND_APP_AD_LIST_PATH = "/findAppAdList"

    const val SAVE_PROGRAM_USER_STATISTIC_APP_PATH = "/saveProgramUserStatisticApp" // 记录用户使用频率
    const val SAVE_USER_CLOSED_APP_PATH = "/saveUserClosedApp" // 记录用户关闭
    const val GET_APPLET_DISCOVERY_PATH = "/getAppletDiscovery"
    const val SAVE_APPLET_DISCOVERY_PATH = "/saveAppletDiscovery"

    /**
     * 辅助点记录调用
     * app_id:点击小程序的id
     * from_type:点击小程序的入口, -1 时不上报
     */
    @JvmStatic
    fun reportAppOpen(appId: String, fromType: Int) {
        // A fromType of -1 means the caller does not want this open reported, so no request is
        // sent at all.
        if (fromType == -1) return

        PostRequestBuilder().url(MomentManager.getInstance().appOpenReportUrl()).apply {
            content(JSONObject().apply {
                // The client user id is put here without toString(), unlike most other requests in
                // this object, which send it as a string.
                put("uid", UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId())
                put("app_id", appId)
                // device_type is always 0 from this object, here and in reportAppUsed and
                // saveAppletDiscovery.
                put("device_type", 0)
                put("from_type", fromType)
            }.toString())
        }.build().execute(object : JsonCallback<AdResponse?>() {
            // Fire-and-forget: the reply and any error are dropped and the caller is never told.
            override fun onResponse(response: AdResponse?, id: Int) {
            }

            override fun onError(call: Call, exception: Exception, id: Int) {
            }
        })
    }


    /**
     * 查询是否已经收藏
     */
    @JvmStatic
    fun checkAppCollected(uid: Int, appId: String, callback: ResultCallback?) {
        PostRequestBuilder().url(MomentManager.getInstance().appCollectedUrl()).apply {
            content(JSONObject().apply {
                put("uid", uid)
                put("app_id", appId)
            }.toString())
        }.build().execute(object : JsonCallback<AdResponse?>() {
            // Any non-null parsed reply counts as collected; its fields are not inspected. A null
            // reply calls nothing, so the callback may never fire.
            override fun onResponse(response: AdResponse?, id: Int) {
                if (response != null) {
                    callback?.onResult(true)
                }
            }

            override fun onError(call: Call, exception: Exception, id: Int) {
                // A failed request is reported as false, the same as not collected.
                callback?.onResult(false)
            }
        })
    }

    /**
     * 小程序图标通过glide缓存
     */
    @JvmStatic
    fun cacheIcon(context: Context, appId: String, url: String) {
        // submit() starts the load without a view, so the listener below is the only consumer of
        // the bitmap.
        Glide.with(context).asBitmap().listener(object : RequestListener<Bitmap> {
            override fun onResourceReady(
                resource: Bitmap, model: Any, target: Target<Bitmap>?,
                dataSource: DataSource, isFirstResource: Boolean
            ): Boolean {
                MiniProgramUtils.saveAppIcon(appId, resource)
                // Returning true tells Glide the listener consumed the resource, so the target is
                // not notified as well.
                return true
            }

            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                FileLog.w("downloadIconAndCache error:$e")
                // Returning false lets Glide carry on with its usual failure handling after the
                // warning is logged.
                return false
            }
        }).load(url).submit()
    }

    /**
     * 获取小程序图标
     */
    @JvmStatic
    fun loadMiniProgramIcon(context: Context, appId: String) {
        // Looks up the applet for the selected account, then keeps only its logo URL for
        // cacheIcon.
        PostRequestBuilder().url(MomentManager.getInstance().appletInfoUrl()).apply {
            content(JSONObject().apply {
                put("app_id", appId)
                put("uid", UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId().toString())
            }.toString())
        }.build().execute(object : JsonCallback<AppletInfoResponse?>() {
            override fun onResponse(response: AppletInfoResponse?, id: Int) {
                // Nothing is cached when the reply or its data is null; the context is handed on
                // to Glide once the reply arrives.
                response?.data?.let { cacheIcon(context, appId, it.logo) }
            }

            override fun onError(call: Call, exception: Exception, id: Int) {
                FileLog.w("getMiniProgramIcon error:$exception")
            }
        })

    }

    /**
     * 获取最新最近列表
     */
    @JvmStatic
    fun fetchRecentApps(callback: ResultCallback) {

        // The only GET request here: it carries no body and no uid.
        GetRequestBuilder().url(MomentManager.getInstance().recentAppsUrl()).build().execute(
            object : JsonCallback<MiniProgramListAdResponse?>() {
                // Errors do not invoke the callback, so the caller only hears back on a response.
                override fun onError(call: Call?, exception: java.lang.Exception?, id: Int) {
                }

                override fun onResponse(response: MiniProgramListAdResponse?, id: Int) {

                    // The callback gets the app list, or null when the reply or its data is
                    // missing.
                    callback.onResult(response?.data?.apps)
                }
            })


    }

    /**
     * 获取 小程序 设置
     */
    @JvmStatic
    fun fetchUserSettings(callback: ResultCallback?) {
        PostRequestBuilder().url(MomentManager.getInstance().userSettingsUrl()).apply {
            content(JSONObject().apply {
                put("uid", UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId().toString())
            }.toString())
        }.build().execute(object : JsonCallback<ShareInfoResponse?>() {
            override fun onResponse(response: ShareInfoResponse?, id: Int) {
                // The callback runs only when data is non-null, so a null result reaches the
                // caller only from onError.
                response?.data?.apply {
                    callback?.onResult(this)
                }
            }

            override fun onError(call: Call, exception: Exception, id: Int) {
                callback?.onResult(null)
            }
        })

    }

    /**
     * 获取app信息
     */
    @JvmStatic
    fun fetchAppInfo(uid: Int, appId: String, callback: ResultCallback) {
        // Offline, a long toast is shown and the method returns without calling the callback.
        if (!AndroidUtilities.isNetworkAvailable(ApplicationLoader.Companion.getAppContext())) {
            ToastUtils2.showToast(
                "InternetError", R.string.InternetError, ApplicationLoader.Companion.getAppContext(), Toast.LENGTH_LONG
            )
            return
        }
        PostRequestBuilder().url(MomentManager.getInstance().appletInfoUrl()).apply {
            content(JSONObject().apply {
                put("app_id", appId)
                // The uid parameter selects the UserConfig account; the id sent is that account's
                // client user id, not uid itself.
                put("uid", UserConfig.getInstance(uid).getClientUserId().toString())
            }.toString())
        }.build().execute(object : JsonCallback<AppletInfoResponse?>() {
            override fun onResponse(response: AppletInfoResponse?, id: Int) {
                // A reply without data still calls back, passing null.
                response?.apply {
                    callback.onResult(this.data)
                }
            }

            override fun onError(call: Call, exception: Exception, id: Int) {
                // On error only a toast is shown; the callback is not called.
                AndroidUtilities.showToast(LocaleController.getString("InternetError", R.string.InternetError));

            }
        })

    }

    /**
     * 获取 最近列表
     */
    @JvmStatic
    fun fetchRecentUseList(uid: Int, callback: ResultCallback) {
        // Unlike fetchAppInfo, uid is sent as given rather than used to pick an account.
        PostRequestBuilder().url(MomentManager.getInstance().recentUseListUrl()).apply {
            content(JSONObject().apply {
                put("uid", uid)
            }.toString())
        }.build().execute(object : JsonCallback<RecentUseData?>() {
            override fun onResponse(response: RecentUseData?, id: Int) {
                response?.apply {
                    // appStarted follows the list size: 3 entries give true, an empty list gives
                    // false.
                    MiniProgramUtils.appStarted = this.data.size > 0
                    callback.onResult(this.data)
                }
            }

            override fun onError(call: Call, exception: Exception, id: Int) {
                // A failed request clears appStarted but does not call the callback.
                MiniProgramUtils.appStarted = false
            }
        })

    }


    /**
     * 查询为你推荐
     */
    @JvmStatic
    fun fetchRecommendList(page: Int, callback: ResultCallback?) {
        PostRequestBuilder().url(MomentManager.getInstance().recommendListUrl()).apply {
            content(JSONObject().apply {
                put("current_page", page)
                // Pages hold a fixed 10 entries; page is passed through unchanged.
                put("page_size", 10)
                put("app_type", "")
            }.toString())
        }.build().execute(object : JsonCallback<RecommendResponse?>() {
            override fun onResponse(response: RecommendResponse?, id: Int) {
                // The callback runs only when apps is non-null; onError passes null instead.
                response?.data?.apps?.also {
                    callback?.onResult(it)
                }

            }

            override fun onError(call: Call, exception: Exception, id: Int) {
                callback?.onResult(null)
            }
        })


    }

    /**
     * 上报应用使用计数
     */
    @JvmStatic
    fun reportAppUsed(appId: String) {
        // Same body as reportAppOpen without from_type, but with the uid as a string and no -1
        // gate.
        PostRequestBuilder().url(MomentManager.getInstance().appUsedUrl()).apply {
            content(JSONObject().apply {
                put("uid", UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId().toString())
                put("app_id", appId)
                put("device_type", 0)
            }.toString())
        }.build().execute(object : JsonCallback<AdResponse?>() {
            override fun onResponse(response: AdResponse?, id: Int) {
            }

            override fun onError(call: Call, exception: Exception, id: Int) {
            }
        })
    }

    @JvmStatic
    fun fetchDiscoveryFlags() {
        // Hits the same URL as getMiniProgramAd but drops the reply, so discoveryAd is left
        // unchanged.
        PostRequestBuilder().url(MomentManager.getInstance().discoveryFlagsUrl()).apply {
            content(JSONObject().apply {
                put("uid", UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId().toString())
            }.toString())
        }.build().execute(object : JsonCallback<AdResponse?>() {
            override fun onResponse(response: AdResponse?, id: Int) {
            }

            override fun onError(call: Call, exception: Exception, id: Int) {
            }
        })

    }

    /**
     * 保存小程序设置信息
     */
    @JvmStatic
    fun saveShareInfo(uid: Int, appId: String, shareInfo: String?) {
        PostRequestBuilder().url(MomentManager.getInstance().saveShareInfoUrl()).apply {
            content(JSONObject().apply {
                // With org.json, putting a null value removes the key, so a null shareInfo leaves
                // share_info out of the body.
                put("share_info", shareInfo)
                put("app_id", appId)
                // uid picks the account whose client user id is sent, as in fetchAppInfo.
                put("uid", UserConfig.getInstance(uid).getClientUserId().toString())
            }.toString())
        }.build().execute(object : JsonCallback<AdResponse?>() {
            override fun onResponse(response: AdResponse?, id: Int) {
            }

            override fun onError(call: Call, exception: Exception, id: Int) {

            }
        })
    }

    /**
     * 从后端查询小程序列表
     */
    @JvmStatic
    fun searchApplets(uid: Int, page: Int, title: String, callback: ResultCallback?) {
        PostRequestBuilder().url(MomentManager.getInstance().searchAppletsUrl()).apply {
            content(JSONObject().apply {
                // uid is sent directly as a string, not looked up through UserConfig.
                put("uid", uid.toString())
                put("current_page", page)
                // Search pages hold 20 entries, twice the recommend page size.
                put("page_size", 20)
                put("title", title);//搜索标题
            }.toString())
        }.build().execute(object : JsonCallback<AdListResponse?>() {
            override fun onResponse(response: AdListResponse?, id: Int) {
                // The whole response object is passed on, not just its data, so callers read
                // paging fields from it.
                response?.apply {
                    callback?.onResult(this)
                }
            }

            override fun onError(call: Call, exception: Exception, id: Int) {
                // On error an error toast is shown and the callback is not called.
                AndroidUtilities.showErrorToast(LocaleController.getString("ServerInternal",R.string.ServerInternal))
            }
        })
    }

    /**
     * 获取小程序信息后发送通知
     * @param uid 用户账号id
     * @param appId 小程序id
     */
    @JvmStatic
    fun downloadApplet(uid: Int, appId: String, isUpdate: Boolean, isSilent: Boolean) {
        // The offline toast is shown even when isSilent is true; isSilent only travels with the
        // notification.
        if (!AndroidUtilities.isNetworkAvailable(ApplicationLoader.Companion.getAppContext())) {
            ToastUtils2.showToast(
                "InternetError",
                R.string.InternetError,
                ApplicationLoader.Companion.getAppContext(),
                Toast.LENGTH_LONG
            )
            return
        }
        PostRequestBuilder().url(MomentManager.getInstance().appletInfoUrl()).apply {
            content(JSONObject().apply {
                put("app_id", appId)
                put("uid", UserConfig.getInstance(uid).getClientUserId().toString())
            }.toString())
        }.build().execute(object : JsonCallback<AppletInfoResponse?>() {
            override fun onResponse(response: AppletInfoResponse?, id: Int) {
                if (response != null) {
                    // Gson writes the data object as a JSON string; a null data serializes to the
                    // text null.
                    val s = Gson().toJson(response.data)
                    // Listeners read the arguments by position (json, appId, isUpdate, isSilent),
                    // so this order must stay as is.
                    NotificationCenter.getInstance(uid)
                        .postNotification(NotificationCenter.miniProgramDownload, s, appId, isUpdate, isSilent)
                }
            }

            override fun onError(call: Call, exception: Exception, id: Int) {
                // The request error uses the same toast as the offline check, also regardless of
                // isSilent.
                ToastUtils2.showToast(
                    "InternetError",
                    R.string.InternetError,
                    ApplicationLoader.Companion.getAppContext(),
                    Toast.LENGTH_LONG
                )
            }
        })
    }

    @JvmStatic
    fun saveAppletDiscovery(uid: Int, appId: String) {
        PostRequestBuilder().url(MomentManager.getInstance().appletDiscoveryUrl()).apply {
            // Phone and country code are looked up on the uid account and sent as empty strings
            // when it has no valid user.
            val hasPhone = UserObject.isValid(UserConfig.getInstance(uid).getCurrentUser())
            val phone = if (hasPhone) UserConfig.getInstance(uid).getCurrentUser().phone else ""
            val phoneInfoArray = AndroidUtilities.parsePhoneNumber(phone)
            // The country code is the first element of parsePhoneNumber's result, or empty when
            // that result is null or empty.
            val countryCode = if (phoneInfoArray == null ||
                phoneInfoArray.isEmpty()
            ) "" else phoneInfoArray[0]
            content(JSONObject().apply {
                // The uid sent comes from selectedAccount, not the uid parameter, so it matches
                // the phone only when the caller passes selectedAccount, as markEntered does.
                put("uid", UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId().toString())
                put("country_code", countryCode)
                put("phone", phone)
                put("app_id", appId)
                put("device_type", 0)
            }.toString())
        }.build().execute(object : JsonCallback<AdResponse?>() {

            override fun onResponse(response: AdResponse?, id: Int) {
            }

            override fun onError(call: Call, exception: Exception, id: Int) {

            }
        })

    }
    /** The mini program the discover tab promotes, last fetched. */
    private var discoveryAd: MiniProgramAdData? = null

    /**
     * Fetches the mini program the discover tab promotes (its id, logo and promo text); the
     * callback gets it, or no argument when the request fails.
     */
    @JvmStatic
    fun getMiniProgramAd(callback: ResultCallback) {
        PostRequestBuilder().url(MomentManager.getInstance().discoveryFlagsUrl()).apply {
            content(JSONObject().apply {
                put("uid", UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId().toString())
            }.toString())
        }.build().execute(object : JsonCallback<MiniProgramAdResponse?>() {
            override fun onResponse(response: MiniProgramAdResponse?, id: Int) {
                // A reply without data overwrites any earlier ad with null; the error path leaves
                // discoveryAd as it was.
                discoveryAd = response?.data
                callback.onResult(response?.data)
            }

            override fun onError(call: Call, exception: Exception, id: Int) {
                callback.onResult()
            }
        })
    }

    /** The user entered the mini programs from the discover tab: the promoted one counts as seen. */
    @JvmStatic
    fun markEntered() {
        // Reads whatever getMiniProgramAd last stored, so calling this before that reply arrives
        // sends nothing.
        val appId = discoveryAd?.app_id
        if (!appId.isNullOrEmpty()) {
            // Passing selectedAccount keeps the phone lookup and the uid sent in
            // saveAppletDiscovery on the same account.
            saveAppletDiscovery(UserConfig.selectedAccount, appId)
        }
    }
}
