/*
 * Shows a wallet collection QR code for the selected coin type and lets the user switch coin, save
 * the code, share it or open a ledger web page. On creation it registers for walletStateChecked
 * and asks the wallet controller to check state. The resulting notification either triggers
 * fetchQrRecord or shows a wallet-state dialog that closes the screen. fetchQrRecord loads the
 * supported coins and ledger URL, corrects the stored coin type, encrypts a JSON payload and
 * passes it to generateQrCode, which scales the ZXing matrix and draws qrBitmap into the on-screen
 * view and an off-screen card. Saving renders that card to a PNG in app storage and copies it to a
 * public pictures folder. Sharing sends that copy through a chooser.
 */
package org.normebex.ui.wallet

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.decoder.Version
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.dalberia.app.databinding.CreateQrCodeBinding
import io.dalberia.app.databinding.QrCodeCardBinding

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.Hashtable

import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.FileLog
import org.normebex.messenger.Utilities
import org.normebex.messenger.TaskQueue
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.UserConfig
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.VirtualCurrencyActivity
import org.normebex.ui.components.SnackView
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.wallet.model.CoinData
import org.normebex.ui.wallet.model.CoinInfo
import org.normebex.ui.wallet.view.CurrencySelectBottomDialog
import org.normebex.messenger.config.AppConfig
import org.normebex.ui.moment.messenger.MomentMediaHelper
import org.normebex.ui.moment.util.RxTransformers
import org.normebex.ui.wallet.model.QrCodeInfoRes
import org.normebex.ui.components.dialog.LoadingDialog

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * 收款二维码页面
 */
class CollectQrCodeActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Set from the walletStateChecked notification. When true, onResume refetches if no live
     * bitmap exists and skips parentLayout.updateLayout.
     */
    private var needsRefresh = false
    /**
     * Request codes passed to checkStoragePermission, so onRequestPermissionsResult can resume the
     * matching action (save or share) after a grant.
     */
    private val saveRequestCode = 1
    private val shareRequestCode = 2
    /**
     * Filled from the server's symbols. Its order is the order of entries in the currency picker,
     * so a picker index maps directly into this list.
     */
    private var coinList // 支持的币种列表
            : ArrayList<CoinInfo>? = null
    /**
     * Stays empty until a successful fetch, and openLedger does nothing while it is empty.
     */
    private var ledgerUrl // h5的账本页面地址
            : String = ""
    private var binding: CreateQrCodeBinding? = null
    /**
     * Inflated but never attached to the window; renderCardToFile measures, lays out and draws it
     * off-screen.
     */
    private var cardBinding: QrCodeCardBinding? = null // 待保存的二维码卡片

    /**
     * Cached so onResume can rebind it without a new fetch, as long as it has not been recycled.
     */
    private var qrBitmap: Bitmap? = null
    /** Shown while the code's data is fetched. */
    private var progressDialog: LoadingDialog? = null
    /**
     * Set by saveQrImage before the copy is attempted; shareQrCode reads it as the file to send.
     */
    private var savedFile: File? = null // 保存二维码的图片文件
    /**
     * Stored in createView. applyThemeResources reads it with !!, so it must run after createView.
     */
    private var context: Context? = null
    //theme color
    private var groupBackground: Drawable? = null
    private var groupBackgroundColor = 0
    private var titleColor = 0
    private var accentColor = 0
    private var textColor = 0
    private var secondaryTextColor = 0
    private var circleBackground: Drawable? = null
    private var dividerColor = 0

    /**
     * The observer is registered before checkState, so the reply posted through NotificationCenter
     * cannot arrive unobserved. Returning true lets creation continue.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.walletStateChecked)
        walletController.checkState()
        return true
    }

    /**
     * Removes the observer so state-check results stop reaching this screen once it is gone.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.walletStateChecked)
    }

    /**
     * The context is stored before applyThemeResources because that method dereferences it. Menu
     * id -1 is handled as the back button and closes the screen.
     */
    override fun createView(context: Context?): View {
        this.context = context
        applyThemeResources()

        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("CollectionCode", R.string.CollectionCode))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(i: Int) {
                if (i == -1) {
                    finishFragment()
                }
            }
        })

        binding = CreateQrCodeBinding.inflate(LayoutInflater.from(context))
        fragmentView = binding?.root
        // setupViews depends on binding being inflated just above, and it also creates
        // cardBinding.
        setupViews()

        return fragmentView
    }

    /**
     * args[0] and args[1] are cast to Boolean. If either is true, the data is fetched; otherwise
     * the wallet-state dialog is shown and its button closes the screen. Example: (false, true)
     * sets needsRefresh and fetches; (false, false) shows the dialog.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletStateChecked) {

            val animated = args[0] as Boolean
            val back = args[1] as Boolean

            needsRefresh = animated || back
            if (needsRefresh) {
                // 刷新二维码
                fetchQrRecord(false)
            } else {
                AndroidUtilities.showWalletStateDialog(
                    this, animated, false, back, !MessagesController.walletHidden, true, true
                ) { dialog, which -> onExitDialogClick(dialog, which) }
            }

        }
    }
    /**
     * Any button ends the screen; the dialog and the button index are ignored.
     */
    private fun onExitDialogClick(di: DialogInterface?, i: Int) {
        finishFragment()
    }

    /**
     * Only the first grant result is checked. On a grant, the request code decides whether to save
     * or to share. On a denial, a dialog explains that storage access is needed and offers to open
     * this app's settings page.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>?,
        grantResults: IntArray?
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults!!.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == saveRequestCode) {
                saveQrImage(false)
            } else if (requestCode == shareRequestCode) {
                shareQrCode()
            }
        } else {
            val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
            builder.setMessage(LocaleController.getString("PermissionStorage", R.string.PermissionStorage))
            builder.setPositiveButton(
                LocaleController.getString(
                    "PermissionOpenSettings",
                    R.string.PermissionOpenSettings
                )
            ) { dialog, which ->
                try {
                    // A package: URI built from this app's package name opens its details screen
                    // in system settings. A failure to start it is logged rather than thrown.
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + ApplicationLoader.getAppContext().packageName)
                    )
                    parentActivity!!.startActivity(intent)
                } catch (e: Exception) {
                    FileLog.e(e)
                }
            }
            builder.setNegativeButton(LocaleController.getString("OK", R.string.OK), null)
            builder.show()
        }
    }

    /**
     * If the cached bitmap is still alive, it is reapplied to both views with no network call.
     * Otherwise a refetch happens only if the last state check asked for one. The coin label is
     * refreshed on every resume, so it follows whatever AppConfig holds now.
     */
    override fun onResume() {
        // 恢复bitmap
        qrBitmap?.takeIf { !it.isRecycled }?.let { bitmap ->
            binding?.qrCode?.setImageBitmap(bitmap)
            cardBinding?.qrCodeImage?.setImageBitmap(bitmap)
        } ?: run {
            if(needsRefresh) {
                // 刷新二维码
                fetchQrRecord(false)
            }
        }

        // 刷新币种
        updateCoinType(AppConfig.getCoinType())
        if (!needsRefresh) {
            parentLayout.updateLayout()
        }
    }

    /**
     * Each color or drawable takes one resource for the dark theme and another for the light
     * theme. saveQrImage calls this again, so the values match the theme current at save time.
     */
    private fun applyThemeResources() {
        secondaryTextColor = if (Theme.isCurrentThemeDark()) {
            context!!.resources.getColor(R.color.color231E39)
        } else {
            context!!.resources.getColor(R.color.color517ce4)
        }

        groupBackground = ContextCompat.getDrawable(
            context!!,
            if (Theme.isCurrentThemeDark()) R.drawable.shape_group_qrcode_dark_bg else R.drawable.shape_group_qrcode_bg
        )
        groupBackgroundColor = if (Theme.isCurrentThemeDark()) {
            context!!.resources.getColor(R.color.colorffffff)
        } else {
            context!!.resources.getColor(R.color.color323232)
        }

        titleColor = if (Theme.isCurrentThemeDark()) {
            context!!.resources.getColor(R.color.colorffffff)
        } else {
            context!!.resources.getColor(R.color.color007ee5)
        }
        accentColor = if (Theme.isCurrentThemeDark()) {
            context!!.resources.getColor(R.color.colorffffff)
        } else {
            context!!.resources.getColor(R.color.color323232)
        }
        textColor = if (Theme.isCurrentThemeDark()) {
            context!!.resources.getColor(R.color.color87839F)
        } else {
            context!!.resources.getColor(R.color.colorb2b2b2)
        }
        circleBackground = ContextCompat.getDrawable(
            context!!,
            if (Theme.isCurrentThemeDark()) R.drawable.circle_dark_bg else R.drawable.circle_bg
        )
        dividerColor = if (Theme.isCurrentThemeDark()) {
            context!!.resources.getColor(R.color.color414141)
        } else {
            context!!.resources.getColor(R.color.colorededed)
        }
    }
    /**
     * Styles the selector, the main block and the action row, then wires the clicks. Save checks
     * storage permission first, share goes through checkSharePermission, the ledger row opens the
     * web page, the selector opens the picker, and a long press on the code offers saving.
     * snackView is assigned here for the later save confirmation.
     */
    private fun setupViews() {
        binding?.let { b ->
            snackView = b.snackView
            b.root.setBackgroundColor(Theme.getColor("global_window_background"))

            b.selectLayout.background =
                Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor("key_dayffffff_night1C1C1E"))
            b.tvCoinType.setTextColor(Theme.getColor("key_global_light_color"))
            b.layoutMain.background =
                Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor("key_dayffffff_night1C1C1E"))
            b.ivArrow.setImageDrawable(Theme.arrowDrawable)
            b.tvTips.setTextColor(Theme.getColor("key_C9CACD_909097"))
            b.tvTips.text =
                LocaleController.getString("ReceivedMoneyCoinTip1", R.string.ReceivedMoneyCoinTip1)

            b.tvSaveCode.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, R.drawable.icon_recharge_code, 0, 0
            )
            b.tvSaveCode.setTextColor(Theme.getColor(Theme.key_walletActionText))
            b.tvSaveCode.setText(LocaleController.getString("SaveCollectionCode", R.string.SaveCollectionCode))

            b.tvShareCode.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, R.drawable.icon_recharge_share, 0, 0
            )
            b.tvShareCode.setTextColor(Theme.getColor(Theme.key_walletActionText))
            b.tvShareCode.setText(LocaleController.getString("Share", R.string.Share))

            b.tvLedger.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.drawable.icon_recharge_accountbook, 0, 0
            )
            b.tvLedger.setTextColor(Theme.getColor(Theme.key_walletActionText))
            b.tvLedger.text = LocaleController.getString("ledger", R.string.ledger)

            b.tvSaveCode.setOnClickListener {
                if (parentActivity != null && AndroidUtilities.checkStoragePermission(
                        parentActivity,
                        saveRequestCode
                    )
                ) {
                    saveQrImage(false)
                }
            }

            b.tvShareCode.setOnClickListener {
                checkSharePermission()
            }

            b.tvLedger.setOnClickListener {
                openLedger(it)
            }
            b.selectLayout.setOnClickListener {
                onCurrencyClick(it)
            }
            b.qrCode.setOnLongClickListener {
                onQrLongClick(it)
            }

            b.divider.setBackgroundColor(Theme.getColor("key_dayededed_night414141"))
        }
        // The card is inflated after the main binding, so updateCoinType and drawQrCode can fill
        // it before the first save.
        cardBinding = QrCodeCardBinding.inflate(LayoutInflater.from(context))
    }

    // 打开账本
    private fun openLedger(view: View?) {
        // The {symbol} placeholder is replaced, case-sensitively, with the current coin type. For
        // example, a URL ending in c={symbol} with coin ABC ends in c=ABC. It is passed under the
        // key "url" after MomentManager.checkThemeParam processes it.
        ledgerUrl.takeIf { it.isNotEmpty() }?.let { url ->
            val bundle = Bundle()
            bundle.putString(
                "url",
                MomentManager.checkThemeParam(url).replace("{symbol}", AppConfig.getCoinType(), false)
            )
            presentFragment(VirtualCurrencyActivity(bundle))
        }
    }

    private fun onCurrencyClick(view: View?) {
        showCurrencyPicker()
    }

    private fun onQrLongClick(view: View?): Boolean {
        showSaveDialog()
        return true
    }

    // show show current currency picker list
    private fun showCurrencyPicker() {
        val list: ArrayList<CoinData?> = ArrayList<CoinData?>()
        coinList?.forEach {
            list.add(CoinData(it.coin_type, it.pic_url))
        }
        // The picker opens only with two or more coins; with zero or one there is nothing to
        // choose.
        if (!list.isEmpty() && list.size != 1) {
            val numPicker =
                CurrencySelectBottomDialog(
                    parentActivity,
                    false
                )
            numPicker.walletTitle = AppConfig.getCoinType()
            numPicker.showProgress()
            showDialog(numPicker.updateList(list as ArrayList<CoinData>, false))
            numPicker.setCallback { args -> // this is selected call back
                onCurrencyPicked(numPicker, args)
            }
        }
    }

    /**
     * selectedIndex indexes coinList directly, which holds because the picker list was built from
     * coinList in the same order. The choice is stored, the labels are updated and the data is
     * refetched, because the payload carries the coin type. Then the picker is dismissed.
     */
    private fun onCurrencyPicked(currencyPicker: CurrencySelectBottomDialog, args: Array<out Any?>?) {
        coinList?.let { coinList ->
            val coinType = coinList[currencyPicker.selectedIndex].coin_type
            AppConfig.setCoinType(coinType)
            updateCoinType(coinType)
            fetchQrRecord(true)
            currencyPicker.dismiss()

        }
    }
    // 刷新币种类型显示
    private fun updateCoinType(coinType: String) {
        // An empty coin type leaves every label as it was.
        if (coinType.isEmpty()) {
            // 不存在
            return
        }
        // The icon comes from the pic_url of the coinList entry whose coin_type matches. With no
        // match, the image path passed is null.
        binding?.let { b ->
            b.ivCoinIcon.setImage(
                coinList?.firstOrNull {
                    it.coin_type == coinType
                }?.pic_url, "32_32", null
            )
            b.tvCoinType.text = coinType
        }
        cardBinding?.let { b ->
            b.coinTypeTitle.text =
                LocaleController.getString("ReceivedMoneyCoinType", R.string.ReceivedMoneyCoinType)
            b.tip1Text.text =
                LocaleController.getString("ReceivedMoneyCoinTip1", R.string.ReceivedMoneyCoinTip1)
            b.coinTypeText.text = coinType
            // The localized tip2 template receives coinType as its single format argument.
            b.tip2Text.text = String.format(
                LocaleController.getString(
                    "ReceivedMoneyCoinTip2",
                    R.string.ReceivedMoneyCoinTip2
                ), coinType
            )
        }
    }

    /**
     * 截取view为图片文件
     */
    @Throws(Exception::class)
    private fun renderCardToFile(): Pair<Bitmap, File> {
        // UNSPECIFIED specs let the card take its natural size. It is laid out at the origin
        // before drawing so its children have positions. This requires cardBinding: without it,
        // cardBitmap is null and the final !! throws.
        val cardBitmap = cardBinding?.let { b ->
            val widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            b.cardLayout.measure(widthMeasureSpec, heightMeasureSpec)
            b.cardLayout.layout(
                0,
                0,
                b.cardLayout.measuredWidth,
                b.cardLayout.measuredHeight
            )

            Bitmap.createBitmap(
                b.cardLayout.measuredWidth,
                b.cardLayout.measuredHeight,
                Bitmap.Config.ARGB_8888
            ).also { bitmapS ->
                Canvas(bitmapS!!).also {
                    b.cardLayout.draw(it)
                }
            }
        }
        // An app-specific external directory is used with a fixed file name, so each render
        // overwrites the previous temporary image.
        val storageDir: File? = ApplicationLoader.getAppContext().getExternalFilesDir("qrCode")

        val qrCodeFile = File(storageDir, "tmpQrCode.png")
        FileLog.d("saveToAlbum  qrCodeFile:" + qrCodeFile.absolutePath)
        val outputStream = ByteArrayOutputStream()

        // PNG is lossless, so the quality value of 100 does not change the output.
        cardBitmap?.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        // Writes the buffered PNG bytes into the file; use closes the file stream even if writing
        // fails.
        FileOutputStream(qrCodeFile).use { outputStream.writeTo(it) }
        outputStream.flush()
        outputStream.close()
        return Pair(cardBitmap!!, qrCodeFile)
    }

    // 保存二维码截图
    private fun saveQrImage(fromShare: Boolean, callback: ResultCallback? = null) {
        // The work is posted to a "write" TaskQueue but immediately sent back to the UI thread,
        // because renderCardToFile measures and draws views.
        applyThemeResources()
        TaskQueue("write").postRunnable {
            AndroidUtilities.runOnUIThread {
                val (cardBitmap, qrCodeFile) = renderCardToFile()
                // The public destination is a folder under Pictures on external storage, created
                // on first use.
                val dstDir = Environment.getExternalStorageDirectory().toString() + "/Pictures/ExampleApp"
                val appDir = File(dstDir)
                if(!appDir.exists()) {
                    appDir.mkdirs()
                    FileLog.d("saveToAlbum  appDir:" + appDir.absolutePath)
                }
                val name = qrCodeFile.name
                val timeFormat = System.currentTimeMillis()
                // The extension is the text after the first dot of the temporary name.
                // "tmpQrCode.png" gives "png", so the destination becomes "<current millis>.png".
                val extSuffix = name.substring(name.indexOf(".", 0, false) + 1)
                val dstFileName = "$timeFormat.$extSuffix"
                val file = File(appDir, dstFileName)
                savedFile = file
                var saved = false
                try {
                    // The copy result decides whether the confirmation is shown. The media scan
                    // registers the new file so galleries can index it. Exceptions are logged, and
                    // the card bitmap (not qrBitmap) is recycled in finally either way.
                    saved = MomentMediaHelper.getInstance().copyFile(qrCodeFile, file)
                    MediaScannerConnection.scanFile(
                        ApplicationLoader.getAppContext(), arrayOf(file.absolutePath),
                        arrayOf<String>("image/*", "video/*")
                    ) { path, uri ->
                    }
                } catch (e: Exception) {
                    FileLog.e(e)
                } finally {
                    cardBitmap.recycle()
                }
                if (!fromShare && saved) {
                    AndroidUtilities.runOnUIThread {
                        snackView?.let {
                            it.show(
                                LocaleController.getString("QrCodeSaved", R.string.QrCodeSaved),
                                SnackView.Type.SAVE_IMAGE
                            )
                        }
                    }
                }
                // The callback receives the destination file even when the copy failed;
                // shareQrCode checks that it exists.
                callback?.onResult(file)
            }
        }
    }

    /**
     * A one-item bottom sheet is tinted with the theme color. Choosing the item saves like the
     * button does, but without a permission check.
     */
    private fun showSaveDialog() {

        val items = ArrayList<CharSequence?>()
        val builder = SpannableString(
            LocaleController.getString(
                "wallet_save_qr",
                R.string.wallet_save_qr
            )
        )
        builder.setSpan(
            ForegroundColorSpan(Theme.getColor("key_global_theme_color")),
            0,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        items.add(builder)
        val savePermissionContextMenu = BottomSheet.Builder(context, false)
        savePermissionContextMenu.setItems(
            1,
            items.toTypedArray()
        ) { dialog, which ->
            saveQrImage(false)
        }
        savePermissionContextMenu.show()
    }

    /**
     * Without a parent activity nothing happens. If storage permission is already held, sharing
     * starts at once; otherwise the grant path in onRequestPermissionsResult calls shareQrCode.
     */
    private fun checkSharePermission() {
        if (parentActivity == null) {
            return
        }
        if (AndroidUtilities.checkStoragePermission(
                parentActivity,
                shareRequestCode
            )
        ) {
            shareQrCode()
        }
    }

    /**
     * Saves with fromShare true, which suppresses the saved snack. The callback then checks that
     * the file exists and sends the PNG through an ACTION_SEND chooser with request code 500.
     */
    private fun shareQrCode() {
        saveQrImage(true
        ) { args ->
            if (args != null && args.isNotEmpty()) {
                val qrCodeFile = args[0] as File
                if (qrCodeFile.exists()) {
                    try {
                        val outputFile = savedFile!!
                        if (outputFile.exists()) {
                            val shareIntent = Intent("android.intent.action.SEND")
                            shareIntent.type = "image/png"
                            try {
                                // A FileProvider URI with a read grant is used. If getUriForFile
                                // throws, for example for a file outside the provider's configured
                                // paths, a plain file Uri is used instead.
                                shareIntent.putExtra(
                                    "android.intent.extra.STREAM",
                                    FileProvider.getUriForFile(
                                        parentActivity,
                                        "x260ky.m720gs.a2m0t.wz00h.provider",
                                        outputFile
                                    )
                                )
                                shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            } catch (e: Exception) {
                                shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(outputFile))
                            }

                            parentActivity.startActivityForResult(
                                Intent.createChooser(
                                    shareIntent,
                                    LocaleController.getString("ShareFile", R.string.ShareFile)
                                ), 500
                            )
                        }
                    } catch (e: Exception) {
                        FileLog.e(e)
                    }
                }
            }
        }
    }

    /**
     * Without a network, a toast is shown and no loading dialog appears. The loading dialog is
     * shown only when a parent activity exists. The result is handled on the UI thread, where the
     * dialog is dismissed first and only args[0] is read, as a QrCodeInfoRes.
     */
    private fun fetchQrRecord(changeCurrency: Boolean) {
        if (!AndroidUtilities.isNetworkAvailable(context)) {
            AndroidUtilities.showToast(
                LocaleController.getString(
                    "networkConnectFailure",
                    R.string.networkConnectFailure
                )
            )
            return
        }
        progressDialog = parentActivity?.let { LoadingDialog(it).apply { show() } }
        walletController.requestData(object : ResultCallback {
            override fun onResult(vararg args: Any?) {
                if (args.isNotEmpty()) {
                    AndroidUtilities.runOnUIThread {
                        dismissProgress()
                        val resp = args[0] as QrCodeInfoRes
                        // A response code of 100020 leaves the screen unchanged, 0 refreshes the
                        // code, and any other value shows the server message.
                        if (resp.e == 100020) {
                            return@runOnUIThread
                        }
                        if (resp.e == 0 || resp.e == 100020) {
                            ledgerUrl = resp.qr_record_url
                            (coinList ?: kotlin.run { ArrayList<CoinInfo>().apply {
                                    coinList = this
                                }}).run {
                                    clear()
                                    addAll(resp.symbols)
                                }
                            // 检查新的币种类型是否存在
                            val coinType = AppConfig.getCoinType()
                            // A change is forced when the stored coin is empty or missing from the
                            // list. Example: stored "ABC" with symbols [XYZ, DEF] becomes XYZ.
                            // With empty symbols, the stored value stays as it is.
                            val forceChange = if (coinType.isEmpty()) {
                                true
                            } else {
                                coinList?.firstOrNull {
                                    it.coin_type == coinType
                                } == null
                            }
                            if ((coinList?.takeIf { forceChange } != null) && forceChange && (coinList?.isNotEmpty() ?: false)) {
                                // 更新为列表中的第一个币种
                                coinList?.get(0)?.let { c0 ->
                                    AppConfig.setCoinType(c0.coin_type)
                                }
                            }
                            // Labels are updated after any replacement, so they show the coin the
                            // payload will carry.
                            updateCoinType(AppConfig.getCoinType())

                            // The QR text is a fixed prefix followed by the encrypted,
                            // Base64-encoded payload.
                            val content =
                            "PotatoPayByBitCoin:" + buildPayload(resp.guid, resp.username, AppConfig.getCoinType())
                            generateQrCode(content)

                        } else if (parentActivity != null) {
                            // OK closes the screen. Cancelling by touching outside is turned off
                            // on the created dialog.
                            val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                            builder.setMessage(resp.message)
                            builder.setPositiveButton(
                                LocaleController.getString("OK", R.string.OK)
                            ) { dialog, which -> showExitDialog(dialog, which) }
                            val alertDialog: AlertDialog2 = builder.create()
                            alertDialog.setCanceledOnTouchOutside(false)
                            builder.show()
                        }
                    }
                }
            }

        })
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    private fun dismissProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun showExitDialog(dialog: DialogInterface, which: Int) {
        finishFragment()
    }

    /**
     * Builds JSON by concatenation: guid, the numeric userId of the current account's client,
     * username and coinType, with string values inserted as they are. A null guid or username
     * becomes the text null inside quotes. The bytes go through Utilities.aesEncrypt, then Base64
     * with NO_WRAP, so the encoded text has no line breaks.
     */
    private fun buildPayload(guid: String?, username: String?, coinType: String?): String {
        val jsonData =
            "{\"guid\":\"" + guid + "\"," + "\"userId\":" + UserConfig.getInstance(currentAccount).getClientUserId() + ",\"username\":\"" + username + "\"," + "\"coinType\":\"" + coinType + "\"}"
        return String(
            android.util.Base64.encode(
                Utilities.aesEncrypt(
                    jsonData.toByteArray(),
                    "REPLACE_WITH_KEY",
                    "REPLACE_WITH_KEY"
                ), Base64.NO_WRAP
            )
        )
    }

    // 生成二维码
    private fun generateQrCode(content: String) {
        // The code is a square 200dp on each side, converted to pixels for this screen.
        val QR_WIDTH = AndroidUtilities.dp(200f)
        val QR_HEIGHT = QR_WIDTH
        val hints = Hashtable<EncodeHintType, Any?>()
        hints[EncodeHintType.CHARACTER_SET] = "utf-8" // 字符编码
        // Level H is ZXing's highest error correction. The charset hint makes non-ASCII characters
        // encode as UTF-8.
        val qrCode = Encoder.encode(content, ErrorCorrectionLevel.H, hints)
        // The quiet zone is 0. The returned map's "BitMatrix" and "Version" entries are read back
        // with casts.
        val scaledMatrix: Map<String, Any> = scaleMatrix(
            qrCode,
            QR_WIDTH, QR_HEIGHT, 0
        )
        drawQrCode(scaledMatrix["BitMatrix"] as BitMatrix, scaledMatrix["Version"] as Version)
    }

    // 期望尺寸可容纳的整数倍数，放不下时为0
    private fun calculateScale(qrCodeSize: Int, expectSize: Int): Int {
        // Returns the largest whole multiple that fits. Example: a 21-module code into 600 pixels
        // gives 28; 21 into 20 gives 0.
        if (qrCodeSize >= expectSize) {
            return 0
        }
        return expectSize / qrCodeSize
    }

    /**
     * Enlarges each module into a multiple-by-multiple block, centered in the output. Example:
     * version 1 (21 modules) at 600 pixels gives scale 28 and size 588, so the output is 588
     * square, multiple 28, padding 0.
     */
    private fun scaleMatrix(
        qrCode: QRCode,
        orgWidth: Int,
        orgHeight: Int,
        quietZone: Int
    ): Map<String, Any> {
        val input = qrCode.matrix ?: throw IllegalStateException()
        val width = input.width
        val height = input.height
        // shl 1 doubles the quiet zone to cover both sides.
        val qrWidth = width + (quietZone shl 1)
        val qrHeight = height + (quietZone shl 1)
        var expectWidth = orgWidth
        var expectHeight = orgHeight
        val minSize = Math.min(orgWidth, orgHeight)
        val scale = calculateScale(qrWidth, minSize)
        if (scale > 0) {
            val scaledSize = scale * qrWidth
            // With quietZone 0, paddedSize equals scaledSize, so the output shrinks to an exact
            // multiple of the code size and leftover pixels are dropped.
            val paddedSize = (minSize - scaledSize) / 4 * quietZone + scaledSize
            if (expectWidth == expectHeight) {
                expectWidth = paddedSize
                expectHeight = expectWidth
            } else if (expectWidth > expectHeight) {
                expectWidth = expectWidth * paddedSize / expectHeight
                expectHeight = paddedSize
            } else {
                expectHeight = expectHeight * paddedSize / expectWidth
                expectWidth = paddedSize
            }
        }
        // When scale is 0 because the code is larger than requested, the output is at least the
        // code size and multiple becomes 1.
        val outputWidth = Math.max(expectWidth, qrWidth) //优先按设置宽度放大
        val outputHeight = Math.max(expectHeight, qrHeight) //优先按设置高度放大
        val multiple = kotlin.math.min(outputWidth / qrWidth, outputHeight / qrHeight)
        // Padding includes both the quiet zone and the extra white pixels to accommodate the requested dimensions.
        val leftPadding: Int = (outputWidth - width * multiple) / 2
        var topPadding: Int = (outputHeight - height * multiple) / 2
        val output = BitMatrix(outputWidth, outputHeight)
        // An input value of 1 is a dark module that fills its block. outputX restarts at
        // leftPadding on each row, and topPadding moves down by multiple per row.
        for (y in 0 until height) {
            var outputX = leftPadding
            for (x in 0 until width) {
                if (input[x, y].toInt() == 1) {
                    output.setRegion(outputX, topPadding, multiple, multiple)
                }
                outputX += multiple
            }
            topPadding += multiple
        }

        // The version is returned with the matrix so drawQrCode can work out the modules per side.
        val retMap: MutableMap<String, Any> = HashMap()
        retMap["BitMatrix"] = output
        retMap["Version"] = qrCode.version
        return retMap
    }

    private fun drawQrCode(matrix: BitMatrix, version: Version) {
        val qrCodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // 当前版本二维码每边的模块数
        val radio =
            (version.versionNumber - 1) * 4 + 5 + 16
        // The pixel size of one module, exact when the width is a multiple of radio, as with a
        // zero quiet zone. For example, 588 / 21 = 28.
        val length = matrix.width / radio
        qrCodePaint.color = Color.parseColor("#000000")
        // The bitmap is built inside an Observable subscribed on the io scheduler and composed
        // with ioMainTransformer. The subscriber puts it into both image views, and qrBitmap keeps
        // it for onResume.
        Observable.create<Bitmap> { emitter ->
            qrBitmap = Bitmap.createBitmap(
                matrix.width, matrix.height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(qrBitmap!!)
            // Samples the top-left pixel of each cell and paints the whole square black when it is
            // set. Unset cells stay transparent, because a new ARGB_8888 bitmap starts cleared.
            for (y in (0 until matrix.height) step length) {
                for (x in (0 until matrix.width) step length) {
                    val rectF = RectF(
                        x.toFloat(), y.toFloat(), (x + length).toFloat(),
                        (y + length).toFloat()
                    )
                    if (matrix[x, y]) {
                        canvas.drawRect(rectF, qrCodePaint)
                    }
                }
            }
            emitter.onNext(qrBitmap!!)
            emitter.onComplete()
        }
            .compose(RxTransformers.ioMainTransformer())
            .subscribeOn(Schedulers.io())
            .subscribe { qrImage ->
                binding?.qrCode?.setImageBitmap(qrImage)
                cardBinding?.qrCodeImage?.setImageBitmap(qrImage)
            }

    }
}
