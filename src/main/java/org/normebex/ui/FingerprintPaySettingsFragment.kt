/*
 * Shows a one-row settings list whose switch turns fingerprint payment on or off for the current
 * account. Turning it on runs a chain: pay-password entry, a new keystore key pair under the
 * user's alias, an EC public key exchange with the wallet server, then a header 23 request
 * carrying the password hash and the keystore public key, both AES-encrypted with the derived
 * shared key. Turning it off sends a header 23 request with empty fields after a confirm dialog.
 * fingerprintEnabled is the shared state: the click handler, both response handlers and the
 * adapter all read or write it, and network results are posted to the UI thread before they touch
 * it.
 */
package org.normebex.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.FileLog
import org.normebex.messenger.KeyStoreHelper
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.Utilities
import org.normebex.messenger.support.fingerprint.FingerprintSupport
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.ShadowCell
import org.normebex.ui.Cells.TextCheckCell
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.wallet.model.CaptchaRequest
import org.normebex.ui.wallet.model.CaptchaRequest2
import org.normebex.ui.wallet.model.OperRequest3
import org.normebex.ui.wallet.model.WalletPaySetRes
import org.normebex.ui.wallet.model.getPaySettings
import org.normebex.ui.walletactivities.PayPasswordVerifyFragment
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Limited to API 23 and above, where the platform fingerprint APIs first appear; the switch is
 * further gated by isFingerprintAvailable in onFragmentCreate and onItemClick.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
class FingerprintPaySettingsFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Adapter position of the switch row; resetFingerprintRow sets it to 0, so it is the first and
     * only row.
     */
    private var fingerprintRow = 0
    /**
     * List size read by getItemCount; 1 after resetFingerprintRow.
     */
    private var rowCount = 0
    private var recyclerView: RecyclerListView? = null
    private var adapter: SettingsAdapter? = null
    /**
     * Stored by createView so SettingsAdapter can build cells; null until createView runs.
     */
    private var context: Context? = null
    /**
     * Set to false as soon as a close is confirmed, and put back to true by onPaySetResponse if
     * that request fails with an error.
     */
    private var fingerprintEnabled = false //指纹支付是否开启

    override fun onFragmentCreate(): Boolean {
        getNotificationCenter().addObserver(
            this,
            NotificationCenter.FINGERPAY_STATE_CHANGED
        ) //监听功能开启、关闭通知
        if (isFingerprintAvailable()) { //判断指纹识别功能可用
            // True only when all three hold: the sensor is usable, the stored status has fingerpay
            // equal to 1, and the keystore holds a key under this user's alias; otherwise it stays
            // false.
            fingerprintEnabled = getPaySettings(accountId).result.status.fingerpay == 1 //判断本地设置功能开启
                    && KeyStoreHelper.getInstance().hasAlias(KeyStoreHelper.getAlias(getUserConfig().getClientUserId())) //判断本地是否存在密钥对信息
        }
        // Row indices must exist before createView builds the adapter, because getItemCount
        // returns rowCount.
        resetFingerprintRow()
        return true
    }


    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        getNotificationCenter().removeObserver(
            this,
            NotificationCenter.FINGERPAY_STATE_CHANGED
        ) //移除通知监听
    }

    override fun createView(context: Context?): View {
        // Kept for SettingsAdapter.onCreateViewHolder, which creates its cells with this context.
        this.context = context
        setupActionBar() //设置ActionBar布局参数
        val frameLayout = FrameLayout(context!!) //创建FrameLayout布局容器
        frameLayout.setBackgroundColor(Theme.getColor("key_walletBg")) //设置FrameLayout布局容器背景
        fragmentView = frameLayout
        setupRecyclerView(frameLayout) //设置RecyclerView布局参数
        return fragmentView
    }

    private fun isFingerprintAvailable(): Boolean {
        try {
            val fingerprintSupport = FingerprintSupport.from(ApplicationLoader.getAppContext())
            if (fingerprintSupport.isHardwareDetected() && fingerprintSupport.hasEnrolledFingerprints()) { //判断系统有指纹硬件，并且用户录入了指纹数据
                FileLog.d("checkFingerprintState--true")
                return true
            }
            FileLog.d("checkFingerprintState--false")
            return false
        } catch (e: Throwable) {
            FileLog.e(e)
        }
        return false
    }

    //发起公钥交换请求
    private fun requestPubkeyExchange(pwd: String) {
        // Ephemeral key pair whose private half is later combined with the server's public key to
        // derive the shared key; a null result returns before any keystore key is created.
        var rsa: KeyPair? = null
        try {
            rsa =
                Utilities.generateKeyPair()
            if (rsa == null) { //判断密钥对生成失败
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The keystore key is created before the exchange so its PEM public key can be sent; every
        // failure path below deletes it again.
        KeyStoreHelper.getInstance().generateKey(KeyStoreHelper.getAlias(getUserConfig().getClientUserId())) //生成keystore密钥对
        val rsaPubkey = KeyStoreHelper.getInstance().getPublicKeyPem( //获取keystore公钥
            KeyStoreHelper.getAlias(getUserConfig().getClientUserId())
        )
        // The ephemeral public key is sent as hex of its compressed EC point encoding.
        val rsaPublicKey = rsa?.public as BCECPublicKey
        val publickey = Utilities.bytesToHex(rsaPublicKey.q.getEncoded(true))
        val client = getWalletRequestManager()
        client.requestPublicKey(publickey, object : ResultCallback {
            override fun onResult(vararg args: Any?) {
                // Result handling is posted to the UI thread because it touches dialogs, toasts
                // and the keystore state.
                AndroidUtilities.runOnUIThread(Runnable {
                    if (args.isNotEmpty()) {
                        val pubExchResponse =
                            args[0] as ExchgPubKey
                        if (pubExchResponse.errno == "ERR_OK") { //判断公钥交换错误码，ERR_OK为成功
                            val shareKey = Utilities.generateShareKey(
                                rsa!!.private,
                                pubExchResponse.data.publickey
                            ) //生成共享密钥
                            val pubkeyid = pubExchResponse.data.pubkeyid
                            // At least 16 bytes are required so the 16-byte IV and key copies in
                            // both encrypt helpers stay in range.
                            if (shareKey != null && shareKey.size >= 16) {
                                val pwdHash = hashPwdWithShareKey(pwd, shareKey)
                                val pubKeyCiphertext =
                                    encryptPubkeyWithShareKey(rsaPubkey, shareKey)
                                sendPaySetRequest(pubkeyid, pwdHash, pubKeyCiphertext, false) //发送Header23请求
                                return@Runnable
                            }
                        }
                    }
                    // Reached when args are empty, errno is not ERR_OK or the shared key is too
                    // short: the loading dialog closes, the new keystore key is dropped and a
                    // failure toast is shown.
                    dismissCurrentDialog()
                    KeyStoreHelper.getInstance().deleteKey(KeyStoreHelper.getAlias(getUserConfig().getClientUserId()))
                    AndroidUtilities.showToast(
                        LocaleController.getString("openFingerprintPayFailed", R.string.openFingerprintPayFailed)
                    )
                })
            }
        })
    }

    /**
     * Encrypts the UTF-8 PEM with AES, taking the IV from the first 16 bytes of shareKey and the
     * key from the last 16, and returns hex. For a 32-byte shareKey that is bytes 0..15 and
     * 16..31; for a 16-byte one both get the same bytes.
     */
    private fun encryptPubkeyWithShareKey(rsaPubkey: String, shareKey: ByteArray?): String {
        val iv = ByteArray(16)
        val key = ByteArray(16)
        if (shareKey != null) {
            System.arraycopy(shareKey, 0, iv, 0, 16)
            System.arraycopy(shareKey, shareKey.size - 16, key, 0, 16)
        }
        var ciphertext =
            rsaPubkey.toByteArray(Charsets.UTF_8)
        ciphertext =
            Utilities.aesEncrypt(ciphertext, iv, key)
        return Utilities.bytesToHex(ciphertext)
    }

    private fun hashPwdWithShareKey(pwd: String, shareKey: ByteArray?): String {
        // Password digest: computeHash of the UTF-8 password, then SHA-256 over that hash followed
        // by the bytes of PCPAY; if SHA-256 is unavailable, the first hash is used as is.
        var pwdHash = Utilities.computeHash(pwd.toByteArray(Charsets.UTF_8))
        try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(pwdHash)
            pwdHash = messageDigest.digest("PCPAY".toByteArray(Charsets.UTF_8))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // IV and key are split from shareKey the same way as in encryptPubkeyWithShareKey, so one
        // shared key serves both fields.
        val iv = ByteArray(16)
        val key = ByteArray(16)
        if (shareKey != null) {
            System.arraycopy(shareKey, 0, iv, 0, 16)
            System.arraycopy(shareKey, shareKey.size - 16, key, 0, 16)
        }
        val ciphertext = Utilities.aesEncrypt(pwdHash, iv, key)
        return Utilities.bytesToHex(ciphertext)
    }

    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("biologicalPayment", R.string.biologicalPayment)) //设置标题
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg")) //设置ActionBar背景色
        actionBar.setBackIconResource(R.drawable.ic_ab_back) //设置返回键
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() { //设置menu监听器
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    finishFragment() //返回到上一页面
                }
            }
        })
    }

    private fun setupRecyclerView(frameLayout: FrameLayout) {
        recyclerView = RecyclerListView(frameLayout.context, null, null)
        val layoutManager = LinearLayoutManager(frameLayout.context, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager
        adapter = SettingsAdapter()
        recyclerView?.adapter = adapter
        recyclerView?.setOnItemClickListener(
            RecyclerListView.OnItemClickListener { view, position ->
                onItemClick(view, position)
            })
        frameLayout.addView(
            recyclerView,
            LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    /**
     * Handles taps only on the switch row: an enabled switch asks for confirmation before closing,
     * a disabled one starts the password and key exchange flow.
     */
    private fun onItemClick(view: View, position: Int) {
        if (position == fingerprintRow) { //判断当前点击的指纹行
            if (fingerprintEnabled) { //判断”指纹支付”开启
                val alertDialog = AlertDialog(getParentActivity())
                alertDialog.setDialogBackgroundColor(Theme.getColor("key_fingerprint_alert_bg"))
                alertDialog.setButtonTextColor(Theme.getColor("mainColor"))
                alertDialog.setMessageTextColor(Theme.getColor("key_dialog_message_text_without_dark"))
                alertDialog.setDividerColor(Theme.getColor("key_fingerprint_alert_divider"))
                alertDialog.setMessage(LocaleController.getString("closeFingerprintPay", R.string.closeFingerprintPay))
                alertDialog.setNegativeText(LocaleController.getString("cancel", R.string.cancel))
                alertDialog.setPositiveText(LocaleController.getString("OK", R.string.OK))
                alertDialog.listener = object : AlertDialog.ButtonListener {
                    override fun onPositiveClick() {
                        sendPaySetRequest(0, "", "", true) //发送header23请求来关闭支付
                        alertDialog.dismiss()
                        // Set before the reply arrives; onPaySetResponse restores true if the
                        // request returns an error.
                        fingerprintEnabled = false
                    }

                    override fun onNegativeClick() {
                        alertDialog.dismiss()
                    }
                }
                alertDialog.show()
            } else { //判断”指纹支付”关闭
                // Checked again at tap time rather than reusing the onFragmentCreate result, so
                // changes to the sensor or enrolled fingerprints since then are seen.
                if (isFingerprintAvailable()) { //判断指纹识别功能可用
                    val bundle = Bundle()
                    bundle.putInt("type", 0)
                    //填写支付密码
                    val activity = PayPasswordVerifyFragment()
                    activity.setArguments(bundle)
                    activity.setDelegate(object :
                        PayPasswordVerifyFragment.PasswordCallback {
                        override fun onPasswordComplete(pwd: String) {   //密码输入完成后的回调
                            // This loading dialog is dismissed either by the exchange failure path
                            // or by the pay-set response handlers.
                            showDialog(LoadingDialog(getParentActivity()))
                            requestPubkeyExchange(pwd) //公钥交换请求
                        }
                    })
                    presentFragment(activity)
                } else {
                    showFingerprintFailedDialog() //展示指纹支付开启失败弹窗
                }
            }
        }
    }

    /**
     * 处理支付设置请求的响应
     */
    private fun onPaySetResponse(isClose: Boolean, response: TLObject?, error: TLRPC.RpcError?) {
        // Posted to the UI thread before touching dialogs, fingerprintEnabled or the adapter.
        AndroidUtilities.runOnUIThread(Runnable {
            // On an RPC error a close attempt puts the switch back to on, while an open attempt
            // drops the freshly created keystore key and shows a failure toast; either way the
            // list is redrawn.
            if (error != null) {
                dismissCurrentDialog()
                if (isClose) {
                    fingerprintEnabled = true
                } else {
                    KeyStoreHelper.getInstance().deleteKey(KeyStoreHelper.getAlias(getUserConfig().getClientUserId()))
                    AndroidUtilities.showToast(
                        LocaleController.getString("openFingerprintPayFailed", R.string.openFingerprintPayFailed)
                    )
                }
                adapter?.notifyDataSetChanged()
                return@Runnable
            }
            handlePaySetResult(response, isClose)
        })
    }

    private fun handlePaySetResult(response: TLObject?, isClose: Boolean) {
        // Only a CaptchaAnswer reply is processed; its data string is parsed as JSON into
        // WalletPaySetRes.
        if (response is TLRPC.CaptchaAnswer) {
            dismissCurrentDialog()
            FileLog.d("header id = 23  " + (response as TLRPC.CaptchaAnswer).data)
            val res = Gson().fromJson((response as TLRPC.CaptchaAnswer).data, WalletPaySetRes::class.java)
            // Success needs both e and result.operResult to be 0. The switch then follows the
            // server's returned fingerpay status, not the kind of request: for example, fingerpay
            // 1 turns it on and shows the open toast.
            if (res.e == 0 && res.result.operResult == 0) {
                updateFingerpayStatus(res)
                if (res.result.status.fingerpay == 1) {
                    fingerprintEnabled = true
                    AndroidUtilities.showToast(
                        LocaleController.getString(
                            "openFingerprintPaySuccess",
                            R.string.openFingerprintPaySuccess
                        )
                    )
                } else {
                    fingerprintEnabled = false
                    AndroidUtilities.showToast(
                        LocaleController.getString(
                            "closeFingerprintPaySuccess",
                            R.string.closeFingerprintPaySuccess
                        )
                    )
                }
                //删除keystore密钥对
                if (isClose) {
                    // Only a successful close removes the key; after a successful open it stays
                    // under the user's alias, which onFragmentCreate checks.
                    KeyStoreHelper.getInstance().deleteKey(KeyStoreHelper.getAlias(getUserConfig().getClientUserId()))
                }
                KeyStoreHelper.getInstance().logAliases()
                getNotificationCenter().postNotificationName(NotificationCenter.PAY_SETTINGS_UPDATED)
                adapter?.notifyDataSetChanged()
                // Cleared after every success, so the next open request is built as a
                // CaptchaRequest.
                useFingerpayToken = false
            } else {
                //删除keystore密钥对
                KeyStoreHelper.getInstance().deleteKey(
                    KeyStoreHelper.getAlias(
                        getUserConfig().getClientUserId()
                    )
                )
                // On a server rejection the key is dropped for both open and close, the parsed
                // result is sent with PAY_SETTINGS_FAILED, and fingerprintEnabled is left
                // unchanged.
                getNotificationCenter().postNotificationName(NotificationCenter.PAY_SETTINGS_FAILED, res)
            }
        }
    }

    /**
     * 展示指纹支付开启失败弹窗
     */
    private fun showFingerprintFailedDialog() {
        val alertDialog = AlertDialog(getParentActivity())
        alertDialog.setDialogBackgroundColor(Theme.getColor("key_walletBg"))
        alertDialog.setTitleText(
            LocaleController.getString(
                "openFingerprintPayFailed",
                R.string.openFingerprintPayFailed
            )
        )
        alertDialog.setMessage(
            LocaleController.getString(
                "openFingerprintPayFailedHint",
                R.string.openFingerprintPayFailedHint
            )
        )
        alertDialog.setPositiveText(LocaleController.getString("fingerOk", R.string.fingerOk))
        alertDialog.setNegativeText(LocaleController.getString("fingerToSet", R.string.fingerToSet))
        alertDialog.setMessageTextColor(Theme.getColor("key_dialog_message_text_without_dark"))
        alertDialog.setDialogBackgroundColor(Theme.getColor("key_fingerprint_alert_bg"))
        alertDialog.setButtonTextColor(Theme.getColor("mainColor"))
        alertDialog.setDividerColor(Theme.getColor("key_fingerprint_alert_divider"))
        alertDialog.listener = object : AlertDialog.ButtonListener {
            override fun onPositiveClick() {
                alertDialog.dismiss()
            }

            override fun onNegativeClick() {
                // The negative button opens the general system Settings screen and then closes the
                // dialog.
                val intent = Intent(Settings.ACTION_SETTINGS)
                getParentActivity().startActivity(intent)
                alertDialog.dismiss()
            }
        }
        alertDialog.show()
    }

    private fun updateFingerpayStatus(res: WalletPaySetRes) {
        // Copies the server's fingerpay flag into the settings object that getPaySettings returns
        // for this account, which onFragmentCreate reads on the next visit.
        getPaySettings(accountId).result.status.fingerpay = res.result.status.fingerpay
    }


    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        // Only the row indices are rebuilt and the list redrawn; fingerprintEnabled is not
        // recomputed here.
        if (id == NotificationCenter.FINGERPAY_STATE_CHANGED) {
            resetFingerprintRow()
            adapter?.notifyDataSetChanged()
        }
    }

    private fun resetFingerprintRow() {
        // Always yields one row: fingerprintRow becomes 0 and rowCount becomes 1.
        rowCount = 0
        fingerprintRow = rowCount++
    }

    /**
     * Chooses the body of an open request; when true, OperRequest3 also carries the stored
     * fingerpay token from the pay settings.
     */
    private var useFingerpayToken = false
    fun sendPaySetRequest(
        pubKeyId: Int,
        pwd: String,
        pubkey: String,
        isClose: Boolean
    ) {
        // Close requests use CaptchaRequest2; the close dialog passes 0 and empty strings into it.
        val dataSend = TLRPC2.ConnectionRequest()
        dataSend.header = 23
        if (isClose) {
            dataSend.data = CaptchaRequest2(
                pubKeyId,
                pwd,
                pubkey
            ).toJson()
        } else {
            dataSend.data = if (useFingerpayToken) OperRequest3(
                pubKeyId,
                pwd,
                pubkey,
                getPaySettings(
                    accountId
                ).result.tokens.fingerpay
            ).toJson() else CaptchaRequest(
                pubKeyId,
                pwd,
                pubkey
            ).toJson()
        }
        // 请求数据含密码密文及令牌，不写入日志
        FileLog.d("header id = 23")
        // The reply or error goes to onPaySetResponse together with isClose, which decides what to
        // roll back or delete.
        getConnectionsManager().sendRequest(dataSend) { response, error ->
            onPaySetResponse(isClose, response, error) //处理指纹支付功能开启、关闭的响应
        }
    }

    inner class SettingsAdapter :
        RecyclerListView.SelectionAdapter() {
        /**
         * Only the switch row is clickable; a null holder gives a null position and so false.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            val position = holder?.adapterPosition
            return position == fingerprintRow
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View?
            when (viewType) {
                // Type 1 is the switch cell, 59dp tall; type 0 is a 15dp shadow spacer.
                1 -> {
                    val cell = TextCheckCell(context)
                    cell.setBackgroundColor(Theme.getColor("key_paymentSettingItem"))
                    cell.setLayoutParams(
                        RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            AndroidUtilities.dp(59f)
                        )
                    )
                    view = cell
                }
                0 -> {
                    val cell2 = ShadowCell(context)
                    cell2.setHeight(AndroidUtilities.dp(15f))
                    view = cell2
                }
                else -> view = null
            }
            return RecyclerListView.ListViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Binds the label, the subtitle and fingerprintEnabled as the check state, so
            // notifyDataSetChanged is enough to reflect a state change.
            if (holder.itemViewType == 1) {
                val textCell = holder.itemView as TextCheckCell
                if (position == fingerprintRow) {
                    textCell.setTextAndValueAndCheck(
                        LocaleController.getString(
                            "fingerprintPay",
                            R.string.fingerprintPay
                        ),
                        LocaleController.getString(
                            "verifyFingerToPay",
                            R.string.verifyFingerToPay
                        ), fingerprintEnabled, true, false
                    )
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // With a single row only type 1 occurs; 0 would apply to any other position.
            return if (position == fingerprintRow) { //指纹支付行
                1 //返回TextCheckCell布局类型
            } else {
                0 //返回普通布局类型
            }
        }

        override fun getItemCount(): Int {
            return rowCount
        }

    }
}
