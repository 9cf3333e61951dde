/*
 * Runs a full-screen QR scanner in which decoded text comes either from a camera view in QR mode,
 * through onQrCodeScanned, or from a gallery image that is decoded off the main thread. Either way
 * the text passes through handleScanText and then handleScanResult. Those route it by prefix or
 * content to a user lookup, a payment page, a login page, a fans page or the browser, or hand it
 * back to a caller through notifications. scanResult remembers the last handled text so that the
 * same code is not handled twice until it is cleared. Pause and resume are paired: pause releases
 * the camera and removes observers, and resume re-adds them and re-initialises the camera.
 */
package org.normebex.ui.ptactivities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import x260ky.m720gs.a2m0t.wz00h.R
import com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.FloatWindowUtils_in_sdk
import com.google.gson.Gson
import io.reactivex.Observable
import qrdecoder.DecodeHintsHolder
import org.normebex.messenger.AccountController
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.BtcScanConfig
import org.normebex.messenger.DialogTextHelper
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MediaController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.Utilities
import org.normebex.messenger.camera.CameraController
import org.normebex.messenger.camera.CameraView
import org.normebex.messenger.browser.BrowserLauncher
import org.normebex.messenger.openFansPage
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.VirtualCurrencyActivity
import org.normebex.ui.PcLoginFragment
import org.normebex.ui.chat.ChatLauncher
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.components.dialog.qrcodeDialog.QrCodeDialog
import org.normebex.ui.components.qrCode.QrScanCallback
import org.normebex.ui.components.qrCode.QrScanOverlayView
import org.normebex.ui.components.qrCode.QrScanResult
import org.normebex.ui.fans.FansLinkHelper
import org.normebex.ui.miniProgram.MiniProgramUtils
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.moment.ui.PhotoAlbumPicker
import org.normebex.ui.moment.util.RxTransformers

class QrScanActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate, QrScanCallback {


    /**
     * Assigned at the start of createView; as a lateinit field it throws if read before the view
     * is built.
     */
    private lateinit var context: Context

    /**
     * Found in the inflated layout in createView, so it is null before that; every use goes
     * through a safe call.
     */
    private var cameraView: CameraView? = null


    /**
     * Holds the flash icon and its hint text, and tapping it toggles the torch;
     * updateFlashVisibility shows or hides it.
     */
    private lateinit var flashContainer: LinearLayout
    /**
     * Changed only by setCameraFlash, and only when the camera lists a matching mode, so it
     * follows the mode actually applied.
     */
    private var flashOn = false
    private var overlayView: QrScanOverlayView? = null

    /**
     * Set from CameraViewDelegate.onCameraStarted; while it is null, toggleFlash does nothing.
     */
    private var camera: Camera? = null

    /**
     * Set true when CameraController reports the camera initialised, either in createView or on
     * the cameraInitialized notification.
     */
    private var flashAvailable = false
    /**
     * Result of the last initCamera call; it stays false while the permission request is still
     * pending.
     */
    private var cameraAvailable = false

    private lateinit var flashLightIcon: ImageView
    private lateinit var flashLightHintText: TextView

    /**
     * Created in createView; shown while a picked image is decoded and while a scanned user id is
     * looked up.
     */
    private var progressDialog: LoadingDialog? = null

    //是否来自web3前端
    private var fromWeb3 = false
    //是否来自小程序扫描
    private var isFromMiniProgram = false

    //是否为比特币钱包
    private var isBtc = false

    /**
     * Read from the arguments in createView; used by the back menu item when isFromMiniProgram is
     * set.
     */
    private var miniProgramAppId = ""

    /**
     * JSON that is parsed into BtcScanConfig only when isBtc is set, to supply overlay tips.
     */
    private var scanJson = ""

    /**
     * Defaults to true; when it is true, onFragmentPause calls AndroidUtilities.resumeSensor.
     */
    private var resumeSensor = true

    /**
     * Read from the IS_SDK argument; when set, a back press posts sdkScanCancelled.
     */
    private var isSdk = false

    /**
     * Set by onFragmentPause, so only a resume that follows a pause re-registers observers and
     * re-initialises the camera.
     */
    private var cameraPaused = false

    /**
     * handleScanResult ignores text equal to this value, so a code held in front of the camera is
     * handled once. Error dialog dismissal, clearScanResult and the resetQrScanResult notification
     * empty it again.
     */
    var scanResult = ""

    /**
     * Asks for torch with a fallback to on, or for off, among the camera's listed flash modes. If
     * none matches, flashOn and the icons stay as they are, but the parameters are still written
     * back. Camera exceptions are logged and not rethrown.
     */
    private fun setCameraFlash(camera: Camera, flashOn: Boolean) {
        try {
            val params = camera.parameters
            val flashMode: String?
            if (flashOn) {
                flashMode = findSupportedValue(
                    params.supportedFlashModes,
                    Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_ON
                )
            } else {
                flashMode = findSupportedValue(
                    params.supportedFlashModes,
                    Camera.Parameters.FLASH_MODE_OFF
                )
            }
            if (flashMode != null) {
                params.flashMode = flashMode
                this.flashOn = flashOn
                updateFlashUi(flashOn)
            }
            camera.parameters = params
        } catch (e: Exception) {
            FileLog.logException(e)
        }
    }

    /**
     * Returns the first desired value that availableValues contains, in the order passed. For
     * example, supported [off, torch] with desired (torch, on) gives torch. A null list or no
     * match gives null.
     */
    private fun findSupportedValue(
        availableValues: Collection<String>?,
        vararg desiredValues: String
    ): String? {
        if (availableValues != null) {
            for (desiredValue in desiredValues) {
                if (availableValues.contains(desiredValue)) {
                    return desiredValue
                }
            }
        }
        return null
    }


    /**
     * searchUserById may call back off the main thread, and the handler works with dialogs and
     * fragments, so it is posted to the UI thread.
     */
    private fun onUsersResult(result: Array<Any?>) {
        AndroidUtilities.runOnUIThread(Runnable {
            handleUsersResult(result)
        })
    }

    /**
     * Expects result[0] to be a list of users. It first dismisses the progress dialog shown by
     * handleScanResult. A null first element, an empty list or any exception inside the block all
     * end in the same no-result dialog.
     */
    private fun handleUsersResult(result: Array<Any?>) {
        dismissCurrentDialog()
        val user = result[0]
        if (user != null) {
            try {
                val users = result[0] as ArrayList<TLRPC.User>
                if (users.isNotEmpty()) {
                    getMessagesController().putUser(users[0], false)
                    val bundle = Bundle()
                    bundle.putInt("user_id", users[0].id)
                    // One's own code opens one's profile; another user's opens the chat with them.
                    if (users[0].id == getUserConfig().getClientUserId()) {
                        // When the profile opens, the scanner stays in the stack beneath it,
                        // unlike the chat case below.
                        if (ChatLauncher.openProfile(getParentLayout(), bundle, true, users[0])) {
                            return
                        }
                    } else if (ChatLauncher.openChat(getParentLayout(), bundle)) {
                        // Taking the scanner off the stack after the chat opens means that going
                        // back from the chat skips the scanner.
                        removeSelfFromStack()
                    }
                } else {
                    val title = LocaleController.getString("AppName", R.string.AppName)
                    showErrorDialog(title, LocaleController.getString("NoResultOfPersion", R.string.NoResultOfPersion))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val title = LocaleController.getString("AppName", R.string.AppName)
                showErrorDialog(title, LocaleController.getString("NoResultOfPersion", R.string.NoResultOfPersion))
            }
        } else {
            val title = LocaleController.getString("AppName", R.string.AppName)
            showErrorDialog(title, LocaleController.getString("NoResultOfPersion", R.string.NoResultOfPersion))
        }
    }

    /**
     * Closes the scanner first and then posts the raw text as web3ScanResult for whoever requested
     * the scan.
     */
    private fun postScanResult(result: String) {
        finishFragment()
        getNotificationCenter().postNotificationName(NotificationCenter.web3ScanResult, result)
    }

    /**
     * Shows nothing when the message is null or there is no parent activity. In that case the
     * dismiss handler that restarts scanning does not run either.
     */
    private fun showErrorDialog(errorTitle: String, errorMsg: String?) {
        if (errorMsg != null && getParentActivity() != null) {
            val builder = AlertDialog2.Builder(getParentActivity())
            builder.setTitle(errorTitle)
            builder.setMessage(errorMsg)
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
            showDialog(builder.create()) { this@QrScanActivity.onErrorDialogDismissed(it) }
        }
    }

    /**
     * Emptying scanResult before restarting the scan lets the same code be handled again after it
     * failed.
     */
    private fun onErrorDialogDismissed(dialog: DialogInterface) {
        scanResult = ""
        cameraView?.startQrScan()
    }

    /**
     * A missing flash hides the switch only while the torch is off, so a lit torch keeps its off
     * switch visible.
     */
    private fun updateFlashVisibility(hasFlash: Boolean) {
        if (hasFlash) {
            flashContainer.visibility = View.VISIBLE
        } else {
            if (!flashOn) {
                flashContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Opens the system app-details page for this package through a package: URI; it is reached
     * from the camera-permission-denied dialog.
     */
    private fun openAppSettings(dialog: DialogInterface, which: Int) {
        try {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = Uri.parse("package:" + ApplicationLoader.getAppContext().packageName)
            getParentActivity().startActivity(intent)
        } catch (e: Exception) {
            FileLog.logException(e)
        }
    }


    private fun clearScanResult() {
        scanResult = ""
    }


    /**
     * Returns silently when the storage permission check fails. Closing the in-app album picker
     * without a choice falls back to the system ACTION_GET_CONTENT picker with request code 21,
     * which onActivityResult handles. When photos are chosen, only the first one is scanned.
     */
    private fun showImagePicker() {
        if (!AndroidUtilities.checkStoragePermission(getParentActivity())) {
            return
        }
        val photoAlbumPickerActivity = PhotoAlbumPicker(true, false, false, null)
        photoAlbumPickerActivity.setDelegate(object : PhotoAlbumPicker.PhotoAlbumPickerListener {

            override fun onPickerClosed() {
                try {
                    val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
                    photoPickerIntent.type = "image/*"
                    startActivityForResult(photoPickerIntent, 21)
                } catch (e: Exception) {
                    FileLog.logException(e)
                }
            }

            override fun onPhotosSelected(
                photos: ArrayList<String>?,
                captions: ArrayList<String>?,
                orientations: ArrayList<Int>?,
                videos: ArrayList<MediaController.MediaEntry>?,
                entities: ArrayList<ArrayList<TLRPC.MessageEntity>>?,
                photoEntries: ArrayList<MediaController.PhotoEntry>?,
                selectedPhotos: HashMap<Int, MediaController.MediaEntry>?
            ) {
                val imgPath = photos?.firstOrNull()
                if (imgPath != null) {
                    scanImagePath(imgPath)
                }
            }
        })
        presentFragment(photoAlbumPickerActivity)
    }

    /**
     * The icon and hint describe the next action: with the torch off the hint invites turning it
     * on, and with it on the hint invites turning it off.
     */
    private fun updateFlashUi(requestOn: Boolean) {
        if (!requestOn) {
            flashLightIcon.setImageResource(R.drawable.flash_off)
            flashLightHintText.text = LocaleController.getString("TouchLightUp", R.string.TouchLightUp)
        } else {
            flashLightIcon.setImageResource(R.drawable.flash_on)
            flashLightHintText.text = LocaleController.getString("TouchOff", R.string.TouchOff)
        }
    }

    /**
     * Set as the click listener of the root view; the click itself does nothing.
     */
    fun onEmptyClick(view: View) {
    }


    private fun onDismissed(dialog: DialogInterface) {
        finishFragment()
    }

    /**
     * Builds a listener that finishes this fragment when a dialog closes.
     */
    private fun createDismissListener(): DialogInterface.OnDismissListener {
        return DialogInterface.OnDismissListener { this@QrScanActivity.onDismissed(it) }
    }

    /**
     * Reached from the overlay's my-QR-code link. The type 3 QR dialog is shown only when the
     * account allows it; otherwise a toast explains the refusal.
     */
    private fun showQrCodeDialog() {
        val userConfig = AccountController.getInstance(getCurrentAccount())
        if (userConfig.canShowQrCode) {
            QrCodeDialog.Builder()
                .setFragment(this)
                .setType(3)
                .build()
                .show()
        } else {
            AndroidUtilities.showToast(LocaleController.getString("qr_code_permission_denied", R.string.qr_code_permission_denied))
        }
    }

    /**
     * Stops the preview, reconnects and restarts it before switching the flash. Failures in these
     * steps are logged separately, so setCameraFlash still runs and flips the current flashOn
     * state.
     */
    private fun toggleFlash(view: View) {
        val camera = camera
        if (camera != null) {
            try {
                camera.stopPreview()
            } catch (e: Exception) {
                FileLog.logException(e)
            }
            try {
                camera.reconnect()
                camera.startPreview()
            } catch (e: Exception) {
                FileLog.logException(e)
            }
            setCameraFlash(camera, !flashOn)
        }
    }

    /**
     * Decodes the file on the threads that ioMainTransformer assigns. Any failure becomes an empty
     * string, so the subscriber always receives exactly one value.
     */
    private fun scanImagePath(imgPath: String) {
        Observable.create<String> {
            var result: String
            try {
                result = scanFilePath(imgPath)
            } catch (e: Exception) {
                e.printStackTrace()
                result = ""
            }
            it.onNext(result)
            it.onComplete()
        }
            .compose(RxTransformers.ioMainTransformer())
            .doOnSubscribe {
                AndroidUtilities.runOnUIThread(Runnable {
                    progressDialog?.show()}
                )
            }
            .subscribe { result ->
                AndroidUtilities.runOnUIThreadDelayed(
                    Runnable {
                        // The result is acted on 1000 ms later on the UI thread, after the
                        // progress dialog closes. Empty text shows the no-QR-code dialog, and
                        // dismissing that dialog restarts camera scanning.
                        progressDialog?.dismiss()
                        if (result.isNotEmpty()) {
                            handleScanResult(result)
                        } else {
                            val title = getParentActivity().getString(R.string.AppName)
                            showErrorDialog(title, LocaleController.getString("NoQrCode", R.string.noQrCode))
                        }
                    },
                    1000
                )
            }
    }

    /**
     * Same flow as scanImagePath, but decodes a content URI through the parent activity; it is
     * used when the URI does not resolve to a file path.
     */
    private fun scanImageUri(originalUri: Uri) {
        Observable.create<String> {
            var result: String
            try {
                result = QrScanResult(DecodeHintsHolder.decodeUri(originalUri, getParentActivity())).result
            } catch (e: Exception) {
                e.printStackTrace()
                result = ""
            }
            it.onNext(result)
            it.onComplete()
        }
            .compose(RxTransformers.ioMainTransformer())
            .doOnSubscribe {
                AndroidUtilities.runOnUIThread(Runnable {
                    progressDialog?.show()
                })
            }
            .subscribe { result ->
                AndroidUtilities.runOnUIThreadDelayed(
                    Runnable {
                        progressDialog?.dismiss()
                        if (result.isNotEmpty()) {
                            handleScanResult(result)
                        } else {
                            val title = getParentActivity().getString(R.string.AppName)
                            showErrorDialog(title, LocaleController.getString("NoQrCode", R.string.noQrCode))
                        }
                    },
                    1000
                )
            }
    }

    fun handleScanResult(tmpRes: String?): BaseFragment? {
        if (tmpRes != null && scanResult != tmpRes) {
            scanResult = tmpRes
            // In BTC mode any text, including an ordinary URL, is posted back as btcScanResult and
            // the scanner closes.
            if (isBtc) {
                getNotificationCenter().postNotificationName(NotificationCenter.btcScanResult, tmpRes)
                finishFragment()
                return null
            }
            // Both host checks ignore case.
            if (tmpRes.contains("u.chat-one.example", true) || tmpRes.contains("u.chat-two.example", true)) {
                // After the link prefix comes Base64 text whose part before "-" is the user id
                val decode: ByteArray
                try {
                    // Drops the first 19 characters of the text and decodes the rest. Text shorter
                    // than that, or invalid Base64, lands in the catch and shows the no-result
                    // dialog.
                    val subString = scanResult.substring(19)
                    decode = Base64.decode(subString, Base64.DEFAULT)
                } catch (e: Exception) {
                    FileLog.logException(e)
                    val title = LocaleController.getString("AppName", R.string.AppName)
                    showErrorDialog(title, LocaleController.getString("NoResultOfPersion", R.string.NoResultOfPersion))
                    return null
                }
                // For example, decoded text "12345-abc" splits into ["12345", "abc"], giving
                // userId "12345". Text with no dash yields the whole string, because split always
                // returns at least one element.
                val splitStr = String(decode, Charsets.UTF_8).split("-")
                val userId = if (splitStr.isNotEmpty()) splitStr[0] else ""

                // This dialog is dismissed again in handleUsersResult once the lookup answers.
                showDialog(progressDialog)
                getContactsController().searchUserById(userId) { onUsersResult(it) }
            } else if (!TextUtils.isEmpty(tmpRes) && tmpRes.startsWith("pcpay://")) {
                val newText = tmpRes.substring(8, tmpRes.length)
                FileLog.logDebug("newText:$newText")
                val args = Bundle()
                args.putString(
                    "url",
                    MomentManager.getInstance().getBaseUrl() + "/render?content=" + newText + "&type=qr"
                )
                val activity = VirtualCurrencyActivity(args)
                presentFragment(
                    activity
                )
                // The scanner leaves the stack, so going back from the opened page skips it.
                removeSelfFromStack()
                return activity
            } else if (!TextUtils.isEmpty(tmpRes) && (tmpRes.startsWith("PotatoPay:") || tmpRes.startsWith(
                    "PotatoPayByBitCoin:"
                ))
            ) {
                val walletController = getWalletController()
                // The callback decides the page: true opens the wallet password page, and false
                // passes the scanned text to WalletErrors.handlePayQrCode.
                walletController.checkPayPassword { isSetPwd ->
                    if (isSetPwd) {
                        presentFragment(getWalletController().createPasswordPage())
                    } else {
                        WalletErrors.handlePayQrCode(this@QrScanActivity, tmpRes, true)
                    }
                }
            } else if (!TextUtils.isEmpty(tmpRes) && (tmpRes.contains("pt://login") || tmpRes.contains("tt://login"))) {
                // The token is everything after the first "token=" up to the end of the text.
                val token =
                    tmpRes.substring(tmpRes.indexOf("token=") + 6, tmpRes.length)
                val args = android.os.Bundle().apply { putString("token", token) }
                val fragment = PcLoginFragment()
                fragment.setArguments(args)
                presentFragment(fragment, true)
            } else if (!TextUtils.isEmpty(tmpRes) && tmpRes.contains(
                    FansLinkHelper.getShortLinkPrefix(),
                    false
                )
            ) {
                // For example, ".../shortLink/abc/space" gives "abc"; without "/space" the slice
                // runs to the end of the text.
                val result =
                    tmpRes.substring(tmpRes.indexOf("shortLink/") + 10, tmpRes.indexOf("/space").let { if (it < 0) tmpRes.length else it })
                val arguments = Bundle()
                arguments.putString("link", FansLinkHelper.buildLink("user", result))
                // The !! makes this throw if the fragment has no parent layout.
                openFansPage(parentLayout!!, arguments, true)

            } else {
                // Outside web3 mode, any text that matched no rule above is opened by
                // BrowserLauncher as a URL.
                if (!fromWeb3) {
                    val args = Bundle()
                    args.putString("url", tmpRes)
                    args.putInt("source", 3)
                    BrowserLauncher.openUrl(getParentActivity(), tmpRes, true)
                    return null
                } else {
                    // In web3 mode the text goes back to the caller through postScanResult, which
                    // also closes the scanner.
                    AndroidUtilities.runOnUIThread(Runnable { postScanResult(tmpRes) })
                }
            }
        }

        return null
    }

    fun handleScanText(text: String): BaseFragment? {
        // Text with this 13-character prefix is stripped, Base64-decoded without line wrapping and
        // AES-decrypted. A null decryption result only logs and returns null, and the camera,
        // already stopped, is not restarted here. All other text goes on to handleScanResult.
        if (!TextUtils.isEmpty(text) && text.startsWith("PotatoWebSDK:")) {
            val newText = text.substring(13, text.length)
            val result = Utilities.aesDecrypt(
                Base64.decode(newText, Base64.NO_WRAP),
                "QR_AES_KEY_PLACEHOLDER",
                "QR_AES_KEY_PLACEHOLDER"
            )
            if (result == null) {
                FileLog.logDebug("scan qrCode result is null")
                return null
            }
            val resultText = String(result, Charsets.UTF_8)
            FileLog.logDebug("result decrypted")
            // The decrypted text is passed as the "text" argument of QrLoginFragment, which is
            // returned to the caller.
            val fragment = QrLoginFragment()
            val args = Bundle()
            args.putString("text", resultText)
            fragment.setArguments(args)
            presentFragment(fragment)
            return fragment
        }
        return handleScanResult(text)
    }

    /**
     * @param oBmp buffered图片
     * @return 二维码信息
     */
    fun scanBitmap(oBmp: Bitmap): String {
        try {
            // Any decoder exception is printed and turned into an empty string, the same "no code"
            // value that the image flows check for.
            val result1 = QrScanResult(DecodeHintsHolder.decodeQRCode(oBmp))
            return result1.result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * @param imgFilePath 包含完整路径的文件名
     * @return 二维码信息
     */
    fun scanFilePath(imgFilePath: String): String {
        try {
            // Called from scanImagePath on a background thread; a decoding failure returns an
            // empty string instead of throwing.
            val result = QrScanResult(DecodeHintsHolder.decodeFile(imgFilePath))
            return result.result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 21, the system image picker fallback, is handled. A result that
        // resolves to a file path is scanned as a file, and anything else is scanned as a URI.
        if (requestCode == 21 && data != null && data.data != null) {
            val originalUri = data.data!!
            val imgPath = AndroidUtilities.getPath(originalUri)
            if (imgPath != null) {
                scanImagePath(imgPath)
            } else {
                scanImageUri(originalUri)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // isSdk takes precedence over isBtc. In BTC mode the caller receives an empty
        // btcScanResult, so it is notified even when nothing was scanned.
        if (isSdk) {
            getNotificationCenter().postNotificationName(NotificationCenter.sdkScanCancelled)
        } else if (isBtc) {
            getNotificationCenter().postNotificationName(NotificationCenter.btcScanResult, "")
        }

        return super.onBackPressed()
    }

    /**
     * Reads the web3 and SDK flags and starts listening globally for cameraInitialized. Returning
     * false during a video call reports that the fragment could not be created, after a toast.
     */
    override fun onFragmentCreate(): Boolean {
        fromWeb3 = arguments?.getBoolean("fromWeb3", false) ?: false
        isSdk = arguments?.getBoolean("IS_SDK", false) ?: false
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.cameraInitialized)

        // A visible floating window is hidden so it does not cover the scanner.
        if (FloatWindowUtils_in_sdk.isShowing()) {
            getNotificationCenter().postNotificationName(NotificationCenter.hideFloatWindow)
        }

        if (AndroidUtilities.isInVideoCall()) {
            AndroidUtilities.showLongToast(LocaleController.getString("onVideoCall", R.string.VoIPOnVideoCall))
            return false
        }
        return true
    }


    /**
     * Argument keys that createView reads to know whether the scan came from a mini program and
     * which app to bring back.
     */
    companion object {
        const val MINI_PROGRAM_APP_ID_KEY = "miniProgramAppId"
        const val IS_FROM_MINI_PROGRAM_KEY = "isFromMiniProgram"
    }

    /**
     * Clearing the arguments means any later createView reads default flags. The camera is
     * released and the observers are removed here, and onFragmentResume re-adds them when
     * cameraPaused is set.
     */
    override fun onFragmentPause() {
        super.onFragmentPause()

        if (resumeSensor) {
            AndroidUtilities.resumeSensor(getParentActivity())
        }
        arguments?.clear()
        cameraView?.setVisibility(View.GONE)
        cameraView?.release(true, null)
        cameraPaused = true
        getNotificationCenter().removeObserver(this, NotificationCenter.closeQrScanner)
        getNotificationCenter().removeObserver(this, NotificationCenter.resetQrScanResult)
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.cameraInitialized)
    }

    /**
     * Called through QrScanCallback, possibly off the main thread, so the flash UI update is
     * posted to the UI thread.
     */
    override fun onDarkChanged(isCameraAvailable: Boolean) {
        AndroidUtilities.runOnUIThread(Runnable {
            updateFlashVisibility(isCameraAvailable)
        })
    }

    /**
     * Reads the mode flags from the arguments, then stacks the children in order: camera layout,
     * overlay, action bar, flash switch, so later children draw on top. Ends by starting the
     * camera, asking for permission if needed.
     */
    @SuppressLint("InflateParams")
    override fun createView(context: Context): View? {
        this.context = context
        hasOwnBackground = true
        val activity = getParentActivity()
        // Keeps the screen awake while scanning; onFragmentDestroy clears the flag.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        isBtc = arguments?.getBoolean("isBtc", false) ?: false

        isFromMiniProgram = arguments?.getBoolean(IS_FROM_MINI_PROGRAM_KEY, false) ?: false
        miniProgramAppId = arguments?.getString(MINI_PROGRAM_APP_ID_KEY, "") ?: ""
        scanJson = arguments?.getString("scanJson", "") ?: ""
        resumeSensor = arguments?.getBoolean("resumeSensor", true) ?: true


        val frameLayout = FrameLayout(context)
        fragmentView = frameLayout
        actionBar.setOccupyStatusBar(true)
        actionBar.setCastShadows(false)
        // A fully transparent action bar lets the camera preview show through.
        actionBar.setBackgroundColor(Color.parseColor("#00FFFFFF"))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setItemsColor(Theme.getColor(Theme.key_actionBarIcon), false)
        // Add menu items
        actionBar.createMenu().addItem(1, LocaleController.getString("Gallery", R.string.Gallery), Theme.getColor(Theme.key_actionBarIcon))
        // Add menu click listener
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // -1 is the back button; leaving a mini-program scan also brings that mini
                // program's app to the front. Item 1 is Gallery.
                if (id == -1) {
                    finishFragment()
                    if (isFromMiniProgram) {
                        MiniProgramUtils.bringToFront(getParentActivity(), miniProgramAppId)
                    }
                } else if (id == 1) {
                    showImagePicker()
                }
            }
        })
        val inflater = getParentActivity().layoutInflater
        val cn = inflater.inflate(R.layout.module_qr_scan_layout_portrait, null)

        frameLayout.addView(cn, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f))
        cameraView = cn.findViewById<CameraView>(R.id.camera)
        cameraView?.enableQrMode()
        cameraView?.setQrCallback(this)
        cameraView?.setDelegate(object : CameraView.CameraViewDelegate {
            override fun onCameraInit() {
            }

            override fun onFocusStateChanged(focused: Boolean) {

            }

            override fun onCameraStarted(camera: Camera?) {
                this@QrScanActivity.camera = camera
            }

        })
        overlayView = QrScanOverlayView(context)
        overlayView!!.setOnMyQrCodeClick {
            showQrCodeDialog()
        }
        flashContainer = LinearLayout(context)
        flashContainer.orientation = LinearLayout.VERTICAL
        // The top margin is the overlay's scan-frame bottom minus 60, which ties the switch
        // position to the overlay.
        val layoutParams = LayoutHelper.createFrameWithMargins(
            LayoutHelper.WRAP_CONTENT,
            50f,
            Gravity.CENTER_HORIZONTAL,
            0f,
            overlayView!!.getScanFrameBottom() - 60f,
            0f,
            0f
        )


        flashLightIcon = ImageView(context)
        flashLightIcon.background = null
        flashLightIcon.scaleType = ImageView.ScaleType.FIT_CENTER
        flashLightIcon.setImageResource(R.drawable.flash_off)
        flashContainer.addView(flashLightIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 3f, Gravity.CENTER_HORIZONTAL))
        flashLightHintText = TextView(context)
        flashLightHintText.setTextColor(Color.WHITE)
        flashLightHintText.text = LocaleController.getString("TouchLightUp", R.string.TouchLightUp)
        flashContainer.addView(flashLightHintText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_HORIZONTAL))
        flashContainer.setOnClickListener { v: View? -> toggleFlash(v!!) }
        // If the camera is already initialised it is shown now; otherwise the cameraInitialized
        // notification shows it later.
        if (CameraController.getInstance().isCameraInitialized()) {
            cameraView?.setVisibility(View.VISIBLE)
            flashAvailable = true
        }
        frameLayout.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        if (isBtc) {
            try {
                // A parse failure is only logged; the scanner still works without tips.
                val btcScan = Gson().fromJson(scanJson, BtcScanConfig::class.java)
                overlayView?.setTips(btcScan.getTips())
                overlayView?.showTips()
            } catch (e: Exception) {
                FileLog.logException(e)
            }
        }

        frameLayout.addView(actionBar)

        frameLayout.addView(flashContainer, layoutParams)

        // Removed again in onFragmentPause and re-added in onFragmentResume after a pause.
        getNotificationCenter().addObserver(this, NotificationCenter.closeQrScanner)
        getNotificationCenter().addObserver(this, NotificationCenter.resetQrScanResult)

        fragmentView.setOnClickListener(::onEmptyClick)
        progressDialog = LoadingDialog(getParentActivity())
        initCamera(true)

        return fragmentView
    }

    /**
     * With needRequest set and the permission missing, it requests the permission with code 17 and
     * leaves cameraAvailable false; the grant result then calls initCamera(false).
     * cameraView.initCamera(false) runs in every case, even while the request is pending.
     */
    private fun initCamera(needRequest: Boolean) {
        cameraAvailable = if (needRequest) {
            if (getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                getParentActivity().requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    17
                )
                false
            } else {
                CameraController.getInstance().initCamera()
                CameraController.getInstance().isCameraInitialized()
            }
        } else {
            CameraController.getInstance().initCamera()
            CameraController.getInstance().isCameraInitialized()
        }
        cameraView?.initCamera(false)
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // The first resume after createView skips this block, since createView has already
        // registered observers and started the camera.
        if (cameraPaused) {
            cameraPaused = false
            getNotificationCenter().addObserver(this, NotificationCenter.closeQrScanner)
            getNotificationCenter().addObserver(this, NotificationCenter.resetQrScanResult)
            getGlobalNotificationCenter().addObserver(this, NotificationCenter.cameraInitialized)
            if (getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                if (CameraController.getInstance().isCameraInitialized()) {
                    cameraView?.setVisibility(View.VISIBLE)
                }
                initCamera(false)
            }
        }
        // Restarts decoding on every resume, including after returning from a page that a scan
        // opened.
        cameraView?.startQrScan()
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // When the scanner is on top it finishes normally; otherwise it is removed from the stack
        // so the fragment above it stays open.
        if (id == NotificationCenter.closeQrScanner) {
            var top: BaseFragment? = null
            val list = parentLayout?.fragmentsStack

            if (parentLayout != null && list != null) {
                top = list.last()
            }
            if (top == this) {
                finishFragment()
            } else {
                removeSelfFromStack()
            }
        } else if (id == NotificationCenter.resetQrScanResult) {
            // Lets the caller re-arm the scanner after handling a result, allowing the same code
            // to be scanned again.
            scanResult = ""
            cameraView?.startQrScan()
            FileLog.logInfo("reset scan qrcode result")
        } else if (id == NotificationCenter.cameraInitialized) {
            cameraView?.setVisibility(View.VISIBLE)
            flashAvailable = true
            cameraAvailable = true
        }
    }

    override fun onRequestPermissionsResultFragment(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray
    ) {
        // Every entry must be granted. An empty grant array counts as granted and initialises the
        // camera.
        var allGranted = true
        for (a in grantResults.indices) {
            if (grantResults[a] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false
            }
        }
        if (!allGranted) {
            val builder = AlertDialog2.Builder(getParentActivity())
            // The value returned by applyTitleAndMessage labels the negative button, which opens
            // the app settings.
            builder.setNegativeButton(
                DialogTextHelper.applyTitleAndMessage(
                    "AppName",
                    R.string.AppName,
                    builder,
                    "PermissionNoCamera",
                    R.string.PermissionNoCamera,
                    "PermissionOpenSettings",
                    R.string.PermissionOpenSettings
                ),
                DialogInterface.OnClickListener { dialog, which -> openAppSettings(dialog, which) })
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
            builder.show()
        } else {
            initCamera(false)
        }
    }

    override fun onCameraReady() {

    }

    /**
     * Stops scanning, releases the camera, pauses the sensor and removes the keep-screen-on flag
     * added in createView, before the base class destroys the fragment.
     */
    override fun onFragmentDestroy() {
        cameraView?.enableQrMode()
        cameraView?.stopQrScan()
        cameraView?.setQrCallback(this)
        cameraView?.release(true, null)
        AndroidUtilities.pauseSensor(getParentActivity())
        getParentActivity()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onFragmentDestroy()
    }

    override fun onQrCodeScanned(s: String?) {
        FileLog.logInfo("QrScan result received")
        if (s != null) {
            // Scanning stops before the text is handled so that frames do not keep arriving. It
            // restarts through error-dialog dismissal, resetQrScanResult or the next resume.
            cameraView?.stopQrScan()
            handleScanText(s)
        }
    }
}
