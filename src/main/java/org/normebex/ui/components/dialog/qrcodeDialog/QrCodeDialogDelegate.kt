/*
 * Builds, restyles and exports a QR code card for a user or a chat. A host dialog supplies two
 * view sets through setMainViews and bindDrawViews, then calls setupForUser or setupForChat to
 * fill the name, avatar and peer, and then fetchQrCodeNow or refreshQrCode to ask the server for a
 * link. Each reply updates the hint texts on both view sets and feeds drawQrCode, which encodes
 * the link with ZXing, renders it off the main thread in the style chosen by styleId, and shows
 * it. renderQrToFile later rasterises the hidden draw layout on a write queue for saving, sharing
 * or sending to chats, while requestId and loadSubscription tie requests, the progress dialog and
 * cancellation together.
 */
package org.normebex.ui.components.dialog.qrcodeDialog

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.decoder.Version
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.Random
import java.util.concurrent.TimeUnit

import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.AvatarMerger
import org.normebex.messenger.DispatchQueue
import org.normebex.messenger.DialogTextHelper
import org.normebex.messenger.FileLog
import org.normebex.messenger.SendMessagesHelper
import org.normebex.messenger.UserObject
import org.normebex.messenger.LocaleController
import org.normebex.messenger.Utilities
import org.normebex.tgnet.PTRPC2
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.ShareFragment
import org.normebex.ui.moment.messenger.MomentMediaHelper
import org.normebex.ui.moment.util.RxTransformers
import org.normebex.ui.ptactivities.QrScanActivity

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Holds all state for one QR dialog. The view sets must be supplied before any method reads the
 * main* or draw* properties, because those read lateinit fields.
 */
@Suppress("DEPRECATION")
class QrCodeDialogDelegate(
    private val baseFragment: BaseFragment,
    private val host: QrHost
) {
    /**
     * Fallback avatar built from the user or chat info, used whenever no photo can be loaded; its
     * text size is fixed at 30dp.
     */
    private val avatar = AvatarDrawable().apply { setTextSize(AndroidUtilities.dp(30f)) }
    /**
     * Selects the texts used for replies: 1 shows group hints (public or dated), and any other
     * value shows the self-scan hint plus an optional expiry line.
     */
    internal var qrType = 1

    /**
     * Only stored and returned here; no shown method reads it to change rendering.
     */
    internal var layoutMode = MODE_ONE

    /**
     * Set by setupForChat. Its photo, megagroup flag, id and access hash feed the avatar and the
     * request peer, and the code dereferences it with !! there.
     */
    private var chat: TLRPC.Chat? = null
    /**
     * Chooses the renderer in renderQrBitmap (1 dot, 2/3/5 framed on a background, 4 rotated,
     * anything else plain) and is sent as style_id. A reply in fetchQrCodeNow overwrites it.
     */
    private var styleId = VARIANT_ONE
    /**
     * Latest loading dialog. Each showProgressDialog call replaces it, so later callbacks restart
     * or dismiss only the newest one.
     */
    private var progressDialog: LoadingDialog? = null
    /**
     * Peer sent with every QR request; it stays null until one of the setup methods runs.
     */
    private var peer: TLRPC.InputChannel? = null
    /**
     * Pending 300 ms timer that would show the progress dialog. Replies dispose it, so a fast
     * reply never shows the dialog.
     */
    private var loadSubscription: Disposable? = null
    /**
     * Last rendered QR bitmap, shown in both image views; drawQrCode recycles the previous one
     * before replacing it.
     */
    private var cachedBitmap: Bitmap? = null
    internal var dismissListener: DismissListener? = null
    internal lateinit var mainViews: MainViews
    /**
     * Hidden copy of the card, built by bindDrawViews and rasterised by renderQrToFile. Text
     * changes on the main views are mirrored here so the exported image matches.
     */
    private lateinit var drawViews: DrawViews
    /**
     * setupForChat shows this as the chat name, so setDescription must be called before it.
     */
    internal var description: String = ""
    /**
     * Id of the in-flight change request, or -1 when there is none. The progress dialog's dismiss
     * listener cancels the request only while this is not -1.
     */
    private var requestId = -1
    /**
     * fetchQrCodeNow sets it only while it is empty, so the first fetched link is kept even after
     * later fetches.
     */
    internal var link: String = ""
    internal var needsRefresh = false
    private val compositeDisposable = CompositeDisposable()
    /**
     * Queue to which save, share and send post their card rendering and file work; results return
     * to the UI thread through runOnUIThread.
     */
    private val writeQueue = DispatchQueue("qrcode_write")
    /**
     * Exposed only through getStateReady, as stateLoading is through getStateLoading.
     */
    internal val stateReady = 1
    private val stateLoading = 2
    private var savedFile: File? = null
    /**
     * A finder pattern is 7 modules wide in every QR version; drawDotQrBitmap multiplies this by
     * the cell size to find the three corner regions.
     */
    private val finderSize: Int = 7
    /**
     * Zero margin before the finder regions, matching the zero quiet zone that encodeToBitMatrix
     * passes to buildBitMatrixMap.
     */
    private val finderOffset: Int = 0

    /**
     * Style and mode constants. VARIANT_ONE is the initial styleId, and VARIANT_ZERO is where
     * refreshQrCode wraps after style 5.
     */
    companion object {
        const val VARIANT_ZERO = 0
        const val VARIANT_ONE = 1
        const val VARIANT_TWO = 2
        const val VARIANT_THREE = 3
        const val MODE_ONE = 1
        const val MODE_TWO = 2

    }

    /**
     * Implemented by the owning dialog. dismissDialog runs before the scanner or chat picker opens
     * and after a share chooser starts; drawLogo paints the centre logo onto the dot, plain and
     * framed renders.
     */
    interface QrHost {
        fun dismissDialog()
        fun drawLogo(logoWidth: Int, logoHeight: Int, canvas: Canvas, parentBitMatrix: BitMatrix)
        /**
         * Divides the matrix width to size the logo in the dot and plain styles; framed styles use
         * a fixed 3.5 instead. For example, width 290 with divisor 5 gives a 58 px logo.
         */
        fun logoDivisor(): Int
    }

    interface DismissListener {
        fun onDismiss()
    }

    /**
     * Views of the visible card; most updates write the same text into DrawViews as well.
     */
    data class MainViews(
        val ivQrCode: ImageView,
        val ivProfilePhoto: BackupImageView,
        val tvHint: TextView,
        val tvName: TextView,
        val tvUserId: TextView
    )

    /**
     * Views of the hidden card that renderQrToFile draws to a bitmap; layoutForDraw is its root.
     */
    data class DrawViews(
        val ivQrCodeForDraw: ImageView,
        val ivProfilePhotoForDraw: BackupImageView,
        val tvHintForDraw: TextView,
        val tvNameForDraw: TextView,
        val tvUserIdForDraw: TextView,
        val layoutForDraw: RelativeLayout
    )

    fun setLayoutMode(mode: Int) {
        layoutMode = mode
    }

    fun setMainViews(views: MainViews) {
        mainViews = views
    }

    /**
     * Looks up the hidden card inside view and, when it has layout params, fixes its size at
     * 335×425 dp centred in its parent. It then colours the background and the three texts for the
     * dark or light theme.
     */
    fun bindDrawViews(view: View) {
        val layoutForDraw = view.findViewById<RelativeLayout>(R.id.layoutForDraw)
        val layoutParams = layoutForDraw.layoutParams
        if (layoutParams != null) {
            val layoutParams1 = layoutParams as RelativeLayout.LayoutParams
            layoutParams1.width = AndroidUtilities.dp(335f)
            layoutParams1.height = AndroidUtilities.dp(425f)
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT)
        }

        if (Theme.isDark()) {
            layoutForDraw.setBackgroundColor(ContextCompat.getColor(baseFragment.parentActivity, R.color.color1c1c1e))
        } else {
            layoutForDraw.setBackgroundColor(ContextCompat.getColor(baseFragment.parentActivity, R.color.colorffffff))
        }

        val nameView = view.findViewById<TextView>(R.id.tvName2)
        if (Theme.isDark()) {
            nameView.setTextColor(ContextCompat.getColor(baseFragment.parentActivity, R.color.colorffffff))
        } else {
            nameView.setTextColor(ContextCompat.getColor(baseFragment.parentActivity, R.color.color323232))
        }

        val userIdView = view.findViewById<TextView>(R.id.tvUserId2)
        if (Theme.isDark()) {
            userIdView.setTextColor(ContextCompat.getColor(baseFragment.parentActivity, R.color.colorb2b2b2))
        } else {
            userIdView.setTextColor(ContextCompat.getColor(baseFragment.parentActivity, R.color.color979799))
        }

        val hintView = view.findViewById<TextView>(R.id.tvHintForDraw)
        if (Theme.isDark()) {
            hintView.setTextColor(ContextCompat.getColor(baseFragment.parentActivity, R.color.colorb2b2b2))
        } else {
            hintView.setTextColor(ContextCompat.getColor(baseFragment.parentActivity, R.color.color979799))
        }

        view.findViewById<RelativeLayout>(R.id.layoutQrCode).setBackgroundColor(Color.WHITE)

        val ivProfilePhotoForDraw = view.findViewById<BackupImageView>(R.id.ivProfilePhotoForDraw)
        // A 50dp radius rounds the hidden avatar, which the setup methods later fill with a 50_50
        // image.
        ivProfilePhotoForDraw.setRoundRadius(AndroidUtilities.dp(50f))

        val ivQrCodeForDraw = view.findViewById<ImageView>(R.id.ivQrCodeForDraw)

        // Must run before any call that reads a draw* property, because drawViews is lateinit.
        drawViews = DrawViews(ivQrCodeForDraw, ivProfilePhotoForDraw, hintView, nameView, userIdView, layoutForDraw)
    }

    // ── Accessors ───────────────────────────────────────────────────────────────

    fun getMainPhotoBitmap(): Bitmap? =
        if (this::mainViews.isInitialized) mainViews.ivProfilePhoto.imageReceiver.bitmap else null

    // ── Entry points ─────────────────────────────────────────────────────────────

    fun showDefaultAvatar() {
        // Both avatars share this one drawable instance.
        mainPhotoView.setImageDrawable(avatar)
        drawPhotoView.setImageDrawable(avatar)
    }

    /**
     * Prepares the views for the given user's own QR code.
     */
    fun setupForUser(user: TLRPC.User) {
        // Gives the fallback drawable this user's data before it may be shown.
        avatar.setInfo(user)
        val photo = user.photo
        // The small photo is preferred, and the big one is used only when the small one is null.
        // Users with neither get the fallback avatar.
        if (photo != null && (photo.photo_small != null || photo.photo_big != null)) {
            val thumb = photo.photo_small ?: photo.photo_big
            mainPhotoView.setImage(thumb, "50_50", null, null)
            drawPhotoView.setImage(thumb, "50_50", null, null)
        } else {
            showDefaultAvatar()
        }
        mainNameView.text = UserObject.getUserName(user)
        // The hint shows the loading text until a reply or an error replaces it.
        showLoadingText()
        // The user's own card is requested with a self peer rather than a chat peer.
        peer = TLRPC.SelfPeer()
    }

    /**
     * Prepares the views for the QR code of the chat with [chatId].
     */
    fun setupForChat(chatId: Int) {
        // The description set before this call becomes the name, wrapping to at most two lines and
        // ending in an ellipsis.
        description.let { mainNameView.text = it }
        mainNameView.isSingleLine = false
        mainNameView.maxLines = 2
        mainNameView.ellipsize = TextUtils.TruncateAt.END

        // -1 makes the first non-reset refreshQrCode step to style 0.
        styleId = -1

        // Precondition: chatId must resolve to a chat in the messages controller, because the
        // lines below dereference chat with !!.
        chat = baseFragment.messagesController?.getChat(chatId)
        showChatAvatar()
        showLoadingText()
        // Megagroups are addressed as a channel with id and access hash; other chats are addressed
        // as a plain chat peer with id only.
        peer = if (chat!!.megagroup) createChannelInput() else createChatInput()
    }

    /**
     * Without a connection, only an error is shown and styleId is left unchanged.
     */
    fun refreshQrCode(isReset: Boolean) {
        if (!isNetworkAvailable()) {
            showError(LocaleController.getString("NoNetwork", R.string.noNetwork))
            return
        }
        if (!isReset) {
            // A non-reset refresh steps through styles 0 to 5 and wraps: 3 becomes 4, 5 becomes 0,
            // and the -1 from setupForChat becomes 0.
            styleId = if (styleId < 5) styleId + 1 else VARIANT_ZERO
        }
        val changeReq = PTRPC2.ChangeReq().also { r ->
            r.isReset = isReset
            r.peer = peer
            r.style_id = styleId
        }
        // A reset first asks for confirmation, and the same request object, carrying the unchanged
        // styleId, is sent only from the positive button.
        if (isReset) {
            showResetConfirmDialog(changeReq)
        } else {
            sendQrRequest(changeReq)
        }
    }

    /**
     * Stops the delayed progress dialog and any render still running in drawQrCode; a network
     * request already sent is not cancelled here.
     */
    fun cancelPending() {
        loadSubscription?.dispose()
        compositeDisposable.clear()
    }

    /**
     * Fetches the current QR code for peer without changing its style, then fills both cards from
     * the reply.
     */
    fun fetchQrCodeNow() {
        showLoadingText()
        val groupRequest = PTRPC2.QrCodeRequest().also { it.peer = peer }
        if (isNetworkAvailable()) {
            val connManager = baseFragment.connectionsManager
            connManager?.sendRequest(groupRequest) { c, qf ->
                requestId = -1
                AndroidUtilities.runOnUIThread {
                    // Stops the delayed progress dialog from appearing if the timer is still
                    // pending.
                    loadSubscription?.dispose()
                    try {
                        if (qf == null) {
                            val info = c as PTRPC2.GroupQrCode
                            val qrLink = info.link
                            // Only the first fetched link is kept; later fetches still draw their
                            // own link but leave the stored one alone.
                            if (link.isEmpty()) link = qrLink

                            // The server's style replaces the local one, so the next refreshQrCode
                            // steps from it.
                            styleId = info.styleId

                            if (qrType == 1) {
                                // Groups flagged isUserName get a fixed hint; the others show
                                // info.date formatted by LocaleController.formatDate.
                                mainHintView.text = if (info.isUserName) {
                                    LocaleController.getString("groupQrCodePublic", R.string.groupQrCodePublic)
                                } else {
                                    val fmt = LocaleController.getString("groupQrCode", R.string.groupQrCodeDate)
                                    String.format(fmt, LocaleController.formatDate(info.date.toLong()))
                                }
                            } else {
                                mainHintView.text = LocaleController.getString("scanSelfQrCode", R.string.ScanSelfQRCode)
                                // A positive date shows an expiry line. Zero or less hides the
                                // line but keeps its space, because it is set INVISIBLE rather
                                // than GONE.
                                if (info.date > 0) {
                                    mainUserIdView.visibility = View.VISIBLE
                                    val hint = LocaleController.getString("qrCodeExpiredHint", R.string.qrCodeExpiredHint)
                                    mainUserIdView.text = String.format(hint, LocaleController.formatDate(info.date.toLong()))
                                } else {
                                    mainUserIdView.visibility = View.INVISIBLE
                                    mainUserIdView.text = ""
                                }
                            }

                            drawHintView.text = mainHintView.text
                            drawQrCode(qrLink)
                            // The current dialog is closed only after drawQrCode has started its
                            // render.
                            baseFragment.dismissCurrentDialog()
                        } else {
                            baseFragment.dismissCurrentDialog()
                            showError(qf.text)
                        }
                        // Copied after both branches, so the hidden card matches the visible one
                        // even after an error.
                        drawNameView.text = mainNameView.text
                        drawUserIdView.text = mainUserIdView.text
                        drawUserIdView.visibility = mainUserIdView.visibility
                    } catch (e: Exception) {
                        // A failed cast or formatting error is shown through showError, the same
                        // way as a server error.
                        e.printStackTrace()
                        baseFragment.dismissCurrentDialog()
                        showError(e.message ?: "Unknown Error")
                    }
                }
            }
        } else {
            showError(LocaleController.getString("NoNetwork", R.string.noNetwork))
        }
    }

    /**
     * Renders the hidden card, publishes it, and reports success to callback on the UI thread. On
     * Android 10 and later, the render in app storage goes to scanMediaFile and is then deleted on
     * the thread pool, or deleted at once in share mode. Earlier versions copy it into a public
     * Pictures subfolder under a timestamp name.
     */
    fun saveQrImage(shareMode: Boolean, callback: ResultCallback? = null) {
        showProgressDialog()
        writeQueue.postRunnable {
            // Rendering happens before the try, so saved becomes false only when the copying or
            // scanning steps fail.
            val pair = renderQrToFile("tmpQrCode-${System.currentTimeMillis()}.png")
            val qrCodeBitmap = pair.first
            val qrCodeFile = pair.second
            var saved = true
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later, savedFile is the render file itself.
                    savedFile = qrCodeFile
                    if (!shareMode) {
                        AndroidUtilities.scanMediaFile(qrCodeFile.absolutePath)
                        Utilities.threadPool.postRunnable { qrCodeFile.delete() }
                    } else {
                        qrCodeFile.delete()
                    }
                } else {
                    val publicFile =
                        File("${Environment.getExternalStorageDirectory()}/Pictures/SampleMessenger").also { if (!it.exists()) it.mkdirs() }
                    // Keeps the source extension: tmpQrCode-17.png yields png, so the copy is
                    // named <millis>.png.
                    val suffix = qrCodeFile.name.substring(qrCodeFile.name.lastIndexOf('.') + 1)
                    savedFile = File(publicFile, "${System.currentTimeMillis()}.$suffix")
                    savedFile?.let { dst ->
                        MomentMediaHelper.getInstance().copyFile(qrCodeFile, dst)
                        MediaScannerConnection.scanFile(
                            ApplicationLoader.applicationContext,
                            arrayOf(dst.absolutePath),
                            arrayOf("image/*", "video/*")
                        ) { _, _ -> }
                        // In share mode, the public copy is removed once scanning has been
                        // requested.
                        if (shareMode) dst.delete()
                    }
                }
                // The PNG now holds the image, so the bitmap's memory is released.
                qrCodeBitmap.recycle()
            } catch (e: Exception) {
                FileLog.e(e)
                saved = false
            }
            // This runs whether or not the write succeeded, and callbacks receive whether it did.
            AndroidUtilities.runOnUIThread {
                progressDialog?.restartAnimation()
                callback?.onResult(saved)
            }
        }
    }

    /**
     * Renders the QR code bitmap and shares it via an Android chooser.
     */
    fun shareQrImage() {
        showProgressDialog()
        writeQueue.postRunnable {
            var shareFile: File? = null
            try {
                // The fixed name means each share overwrites the previous file.
                val pair = renderQrToFile("qr_share.png")
                val qrCodeBitmap = pair.first
                shareFile = pair.second
                qrCodeBitmap.recycle()
            } catch (e: Exception) {
                FileLog.e(e)
                shareFile = null
            }
            val resultFile = shareFile
            AndroidUtilities.runOnUIThread {
                progressDialog?.dismiss()
                // If rendering failed, the progress dialog closes and nothing else happens.
                if (resultFile == null) return@runOnUIThread
                try {
                    // The authority must match the FileProvider declared for the app, and the file
                    // must lie in a path that provider exposes.
                    val fileUri = FileProvider.getUriForFile(
                        baseFragment.parentActivity,
                        "x260ky.m720gs.a2m0t.wz00h.provider",
                        resultFile
                    )
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "image/png"
                        putExtra(Intent.EXTRA_STREAM, fileUri)
                        // Lets the receiving app read the content URI for the duration of the
                        // share.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    baseFragment.parentActivity?.startActivity(
                        Intent.createChooser(shareIntent, LocaleController.getString("ShareFile", R.string.ShareFile))
                    )
                    // The QR dialog closes only after the chooser has started; an exception here
                    // is logged and leaves it open.
                    host.dismissDialog()
                } catch (e: Exception) {
                    FileLog.e(e)
                }
            }
        }
    }

    /**
     * Draws the QR code for [link] on a background thread.
     */
    fun drawQrCode(link: String) {
        // Disposing earlier renders keeps a slower render of an older link from overwriting this
        // one.
        compositeDisposable.clear()

        val encodeHints = mapOf<EncodeHintType, Any>(EncodeHintType.CHARACTER_SET to "utf-8")
        // The style is captured now, so a later styleId change does not affect this render.
        val style = styleId
        // Read on the calling thread, so the view must already be measured; its width sets every
        // size below.
        val bitmapWidth = mainQrImage.measuredWidth

        // Sets the matrix target size: full width for dot and plain, half for styles 2, 3 and 5.
        // For style 4 at width 250: 250/125*91 = 182, 182²/2 = 16562, and its square root is about
        // 128, so the side times √2 is about 181.
        val qrWidth = when (style) {
            1 -> bitmapWidth
            4 -> Math.sqrt(Math.pow(bitmapWidth / 125.0 * 91.0, 2.0) / 2).toInt()
            2, 3, 5 -> bitmapWidth / 2
            else -> bitmapWidth
        }

        // Framed styles use level Q and the rotated style uses M; all others use H, the highest
        // ZXing level.
        val ecLevel = when (style) {
            2, 3 -> ErrorCorrectionLevel.Q
            4 -> ErrorCorrectionLevel.M
            else -> ErrorCorrectionLevel.H
        }

        compositeDisposable.add(
            Observable
                .fromCallable { renderQrBitmap(ecLevel, link, encodeHints, qrWidth, style, bitmapWidth) }
                .compose(RxTransformers.ioMainTransformer())
                .subscribe(
                    { bmp: Bitmap ->
                        cachedBitmap?.let { if (!it.isRecycled) it.recycle() }
                        // The previous bitmap is recycled only once the new one exists, and both
                        // image views then share the new bitmap.
                        cachedBitmap = bmp
                        mainQrImage.setImageBitmap(bmp)
                        drawQrImage.setImageBitmap(bmp)
                    },
                    { error -> FileLog.e(error) }
                )
        )
    }

    /**
     * Opens the QR scanner, asking for the camera permission first if needed.
     */
    fun openQrScanner() {
        // The host dialog closes first in both branches.
        host.dismissDialog()
        val activity = baseFragment.parentActivity
        // If the camera permission is granted, the scanner opens at once. Otherwise only the
        // permission is requested, with code 20, and the scanner is not opened here.
        if (activity != null && activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            baseFragment.presentFragment(QrScanActivity())
        } else {
            baseFragment.parentActivity?.requestPermissions(arrayOf(Manifest.permission.CAMERA), 20)
        }
    }

    /**
     * Opens the chat picker so a QR card can be forwarded to a chat.
     */
    fun pickChatsToSend() {
        host.dismissDialog()
        // The picker is opened with IsMoments false, and its callback delivers the chosen chat
        // ids.
        val db = ShareFragment()
        db.arguments = Bundle().apply { putBoolean("IsMoments", false) }
        db.setSelectionCallback { people -> prepareSendToChats(people) }
        baseFragment.presentFragment(db)
    }

    private fun prepareSendToChats(people: ArrayList<Long>) {
        showProgressDialog()
        writeQueue.postRunnable {
            // Renders once to a fixed file name and reuses that file for every recipient.
            val pair = renderQrToFile("qr_send.png")
            val qrCodeBitmap = pair.first
            val qrCodeFile = pair.second
            try {
                val infos = ArrayList<SendMessagesHelper.SendingMediaInfo>()
                val info = SendMessagesHelper.SendingMediaInfo()
                info.path = qrCodeFile.path
                infos.add(info)
                // One sendMedia call per chosen id, each with the same single-item list; an empty
                // selection sends nothing.
                for (id in people) {
                    SendMessagesHelper.getInstance(baseFragment.currentAccount).sendMedia(infos, id, null, null, false, false)
                }
                qrCodeBitmap.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs even after a failure, which is only printed.
            AndroidUtilities.runOnUIThread { progressDialog?.restartAnimation() }
        }
    }

    /**
     * Each call creates and shows a new loading dialog. Dismissing it cancels the pending change
     * request and shows a cancelled hint, but only while requestId is not -1. handleQrResponse
     * resets requestId before closing dialogs, so a normal close does not count as a cancel.
     */
    fun showProgressDialog() {
        val dialog = LoadingDialog(baseFragment.parentActivity)
        progressDialog = dialog
        baseFragment.showDialog(dialog)
        progressDialog?.setOnDismissListener {
            if (requestId != -1) {
                baseFragment.connectionsManager?.cancelRequest(requestId, true)
                mainHintView.text = LocaleController.getString("canceled", R.string.qrCodeLoadCanceled)
                drawHintView.text = LocaleController.getString("canceled", R.string.qrCodeLoadCanceled)
            }
        }
    }

    // ── Setters ──────────────────────────────────────────────────────────────────

    fun setProgressDialog(dialog: LoadingDialog?)            { progressDialog = dialog }
    fun setLoadSubscription(disposable: Disposable?)         { loadSubscription = disposable }
    fun setDismissListener(listener: DismissListener?)       { dismissListener = listener }
    fun setLink(value: String)                               { link = value }
    fun setStyleId(value: Int)                               { styleId = value }
    fun setDescription(value: String)                        { description = value }
    fun setChat(value: TLRPC.Chat?)                          { chat = value }
    fun setQrType(value: Int)                                { qrType = value }
    fun setRequestId(value: Int)                             { requestId = value }
    fun setNeedsRefresh(value: Boolean)                      { needsRefresh = value }
    fun setSavedFile(value: File?)                           { savedFile = value }
    fun setPeer(value: TLRPC.InputChannel?)                   { peer = value }
    fun setCachedBitmap(bitmap: Bitmap?)                     { cachedBitmap = bitmap }

    // ── Getters ──────────────────────────────────────────────────────────────────

    fun getBaseFragment(): BaseFragment              = baseFragment
    fun getAvatarDrawable(): AvatarDrawable          = avatar
    fun getLayoutMode(): Int                         = layoutMode
    fun getStyleId(): Int                            = styleId
    fun getChat(): TLRPC.Chat?                       = chat
    fun getLink(): String                            = link
    fun getDescription(): String                     = description
    fun getProgressDialog(): LoadingDialog?          = progressDialog
    fun getPeer(): TLRPC.InputChannel?                  = peer
    fun getLoadSubscription(): Disposable?           = loadSubscription
    fun getCachedBitmap(): Bitmap?                   = cachedBitmap
    fun getDismissListener(): DismissListener?       = dismissListener
    fun getQrType(): Int                             = qrType
    fun getSavedFile(): File?                        = savedFile
    fun isNeedsRefresh(): Boolean                    = needsRefresh
    fun getStateReady(): Int                         = stateReady
    fun getStateLoading(): Int                       = stateLoading
    fun getRequestId(): Int                          = requestId

    // ── Helpers ──────────────────────────────────────────────────────────────────

    fun isNetworkAvailable(): Boolean {
        // A null connection manager counts as offline, and only connection states 3 and 5 count as
        // online.
        val network = baseFragment.connectionsManager
        return network != null && (network.connectionState == 3
                || network.connectionState == 5)
    }

    fun showError(text: String) {
        // Known server error codes map to localized text, while any other text, including
        // exception messages, is shown as is. The result goes to both hint views and to an alert
        // titled with the app name.
        val localized = when (text) {
            "QR_CODE_OVERDUE"        -> LocaleController.getString("QR_CODE_OVERDUE",       R.string.qrCodeOverdue)
            "QR_CODE_NOT_FIND"       -> LocaleController.getString("QR_CODE_NOT_FIND",      R.string.qrCodeNotFound)
            "INTERNAL_SERVER_ERROR"  -> LocaleController.getString("INTERNAL_SERVER_ERROR", R.string.qrCodeError)
            "ADMIN_NO_RIGHTS"        -> LocaleController.getString("ADMIN_NO_RIGHTS",       R.string.qrCodeNoRights)
            else                     -> text
        }
        mainHintView.text = localized
        drawHintView.text = localized

        val builder = AlertDialog2.Builder(baseFragment.parentActivity)
        builder.setTitle(baseFragment.parentActivity.getString(R.string.AppName))
        builder.setMessage(localized)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        baseFragment.showDialog(builder.create())
    }

    private fun showLoadingText() {
        // Puts the same loading text on both cards.
        val loading = LocaleController.getString("loading", R.string.groupQrCodeLoading)
        mainHintView.text = loading
        drawHintView.text = loading
    }

    /**
     * Encodes once, then dispatches on style. Styles 2, 3 and 5 differ only in module colour,
     * background, frame colour, and vertical position (0.35 or 0.45 of the width).
     */
    private fun renderQrBitmap(
        ecLevel: ErrorCorrectionLevel,
        link: String,
        hints: Map<EncodeHintType, Any>,
        qrWidth: Int,
        style: Int,
        bitmapWidth: Int
    ): Bitmap {
        val (bitMatrix, curVersion) = encodeToBitMatrix(ecLevel, link, hints, qrWidth)
        return when (style) {
            1 -> drawDotQrBitmap(bitMatrix, curVersion)
            2 -> drawStyledQrBitmap(bitMatrix, curVersion, Color.parseColor("#FE6850"), R.drawable.style2_bg, Color.parseColor("#FFCAC2"), 0.35f, bitmapWidth)
            3 -> drawStyledQrBitmap(bitMatrix, curVersion, Color.BLACK, R.drawable.style3_bg, Color.WHITE, 0.45f, bitmapWidth)
            4 -> drawRotatedQrBitmap(bitMatrix, curVersion, bitmapWidth)
            5 -> drawStyledQrBitmap(bitMatrix, curVersion, Color.parseColor("#640F14"), R.drawable.style5_bg, Color.WHITE, 0.45f, bitmapWidth)
            else -> drawPlainQrBitmap(bitMatrix, curVersion)
        }
    }

    /**
     * Sends the change request; the timer shows the progress dialog only if no reply has disposed
     * it within 300 ms.
     */
    private fun sendQrRequest(changeReq: PTRPC2.ChangeReq) {
        // show the progress dialog only if the request takes longer than 300 ms
        loadSubscription = Observable.timer(300L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showProgressDialog() }, { error -> error.printStackTrace() })
        val connManager = baseFragment.connectionsManager
        // The returned id lets the progress dialog cancel the request. Without a connection
        // manager, nothing is sent and the id stays -1.
        requestId = if (connManager != null) {
            connManager.sendRequest(changeReq) { c, qf ->
                handleQrResponse(c, qf)
            }
        } else {
            -1
        }
    }

    private fun showResetConfirmDialog(changeReq: PTRPC2.ChangeReq) {
        // The confirm text and hint come from DialogTextHelper, which also receives the builder;
        // the negative button only closes the dialog.
        val builder = AlertDialog2.Builder(baseFragment.parentActivity)
        builder.setPositiveButton(
            DialogTextHelper.resolveText(
                "ResetConfirm", R.string.resetQrCodeConfirm,
                builder, "ResetHint", R.string.resetQrCodeHint, "OK", R.string.OK
            )
        ) { _, _ ->
            baseFragment.dismissCurrentDialog()
            sendQrRequest(changeReq)
        }
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        baseFragment.showDialog(builder.create())
    }

    /**
     * Handles change-request replies. It clears requestId on the network thread before posting, so
     * the dismiss listener no longer cancels. Unlike fetchQrCodeNow, group cards always show the
     * dated hint, and link is not stored.
     */
    private fun handleQrResponse(c: TLObject?, qf: TLRPC.RpcError?) {
        requestId = -1
        AndroidUtilities.runOnUIThread {
            loadSubscription?.dispose()
            try {
                if (qf == null) {
                    val info = c as PTRPC2.GroupQrCode
                    if (qrType == 1) {
                        val fmt = LocaleController.getString("groupQrCode", R.string.groupQrCodeDate)
                        mainHintView.text = String.format(fmt, LocaleController.formatDate(info.date.toLong()))
                        drawHintView.text = mainHintView.text
                    } else {
                        mainHintView.text = LocaleController.getString("scanSelfQrCode", R.string.ScanSelfQRCode)
                        drawHintView.text = mainHintView.text
                        if (info.date > 0) {
                            mainUserIdView.visibility = View.VISIBLE
                            drawUserIdView.visibility = View.VISIBLE
                            val hint = LocaleController.getString("qrCodeExpiredHint", R.string.qrCodeExpiredHint)
                            val expiredText = String.format(hint, LocaleController.formatDate(info.date.toLong()))
                            mainUserIdView.text = expiredText
                            drawUserIdView.text = expiredText
                        } else {
                            mainUserIdView.visibility = View.INVISIBLE
                            mainUserIdView.text = ""
                            drawUserIdView.visibility = View.INVISIBLE
                            drawUserIdView.text = ""
                        }
                    }
                    drawNameView.text = mainNameView.text
                    // Mirrors the name and expiry text so the exported card matches the visible
                    // one.
                    drawUserIdView.text = mainUserIdView.text
                    drawQrCode(info.link)
                    baseFragment.dismissCurrentDialog()
                } else {
                    baseFragment.dismissCurrentDialog()
                    showError(qf.text)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                baseFragment.dismissCurrentDialog()
                showError(e.message ?: "Unknown Error")
            }
        }
    }

    /**
     * A chat without a photo object gets the fallback; otherwise loadChatPhoto picks the image.
     */
    private fun showChatAvatar() {
        avatar.setInfo(chat)
        if (chat!!.photo != null) {
            loadChatPhoto()
        } else {
            showDefaultAvatar()
        }
    }

    private fun loadChatPhoto() {
        // The small photo is preferred over the big one. When both are null, the photo's users are
        // merged into one 59dp bitmap, and with no users the fallback is used.
        val profilePhoto = chat!!.photo.photo_small ?: chat!!.photo.photo_big
        if (profilePhoto != null) {
            mainPhotoView.setImage(profilePhoto, "50_50", null, null)
            drawPhotoView.setImage(profilePhoto, "50_50", null, null)
            return
        }

        val photoUsers = chat?.photo?.users
        if (photoUsers != null) {
            val merged = AvatarMerger.loadMergedAvatar(
                chat!!.photo.users,
                AndroidUtilities.dp(59f),
                AndroidUtilities.dp(59f)
            )
            mainPhotoView.setImageBitmap(merged)
            drawPhotoView.setImageBitmap(merged)
        } else {
            showDefaultAvatar()
        }
    }

    /**
     * Encoder.encode picks the smallest QR version that holds link at ecLevel. The module grid is
     * then scaled toward qrWidth with no quiet zone, and the version is returned for cell-size
     * maths.
     */
    private fun encodeToBitMatrix(
        ecLevel: ErrorCorrectionLevel,
        link: String,
        hints: Map<EncodeHintType, Any>,
        qrWidth: Int
    ): Pair<BitMatrix, Version> {
        val code     = Encoder.encode(link, ecLevel, hints)
        val result   = buildBitMatrixMap(code, qrWidth, qrWidth, 0)
        // These keys must match those written by buildBitMatrixMap, because the casts rely on
        // them.
        val bitMatrix = result["BitMatrix"] as BitMatrix
        val curVersion = result["Version"] as Version
        return Pair(bitMatrix, curVersion)
    }

    /**
     * Writes the current contents of [drawLayout] to a PNG file in the app's
     * external `qrCode/` directory and returns both the bitmap and the file.
     */
    fun renderQrToFile(name: String = "tmpQrCode-${System.currentTimeMillis()}.png"): Pair<Bitmap, File> {
        // Reads drawViews, so bindDrawViews must have run first. The layout is measured with no
        // size limit, laid out at the origin, and drawn into an ARGB bitmap of its measured size.
        val layout = drawLayout
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)

        val bitmap = Bitmap.createBitmap(layout.measuredWidth, layout.measuredHeight, Bitmap.Config.ARGB_8888)
        layout.draw(Canvas(bitmap))

        // Writes to the app's external qrCode directory, overwriting any file with the same name.
        // The caller owns the returned bitmap and recycles it.
        val dir = ApplicationLoader.applicationContext.getExternalFilesDir("qrCode")
        val file = File(dir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Pair(bitmap, file)
    }

    /**
     * Scales each module to a whole number of pixels. For example, 25 modules at width 200 give
     * multiple 8, an output of 200×200, scale 8 and padding 0. With quietZone 0 and the square
     * sizes passed here, the side is a whole multiple of the module count, so computeCellSize
     * recovers the scale exactly. If the code is wider than requested, multiple is 0 and each
     * module is one pixel.
     */
    private fun buildBitMatrixMap(
        qrCode: QRCode,
        width: Int,
        height: Int,
        quietZone: Int
    ): Map<String, Any> {
        // A code without a matrix throws here.
        val input      = qrCode.matrix ?: throw IllegalStateException()
        val inputWidth = input.width
        val inputHeight = input.height

        val qrWidth  = inputWidth  + (quietZone shl 1)
        val qrHeight = inputHeight + (quietZone shl 1)
        val minSize  = width.coerceAtMost(height)

        val multiple    = if (qrWidth >= minSize) 0 else minSize / qrWidth
        var targetWidth  = width
        var targetHeight = height
        if (multiple > 0) {
            val scaledSize = multiple * qrWidth
            val paddedSize = (minSize - scaledSize) / 4 * quietZone + scaledSize
            if (targetWidth == targetHeight) {
                targetWidth = paddedSize
                targetHeight = targetWidth
            } else if (targetWidth > targetHeight) {
                targetWidth = targetWidth * paddedSize / targetHeight
                targetHeight = paddedSize
            } else {
                targetHeight = targetHeight * paddedSize / targetWidth
                targetWidth = paddedSize
            }
        }
        val outputWidth  = targetWidth.coerceAtLeast(qrWidth)
        val outputHeight = targetHeight.coerceAtLeast(qrHeight)

        // One whole-pixel scale is shared by both axes, and leftover pixels become equal padding
        // on each side.
        val qrScale  = minOf(outputWidth / qrWidth, outputHeight / qrHeight)
        // centre the scaled code inside the output matrix
        val leftPadding = (outputWidth - inputWidth * qrScale) / 2
        val topPadding  = (outputHeight - inputHeight * qrScale) / 2

        val result = BitMatrix(outputWidth, outputHeight)
        var outputY = topPadding
        for (inputY in 0 until inputHeight) {
            var outputX = leftPadding
            for (inputX in 0 until inputWidth) {
                // Each set module fills a qrScale × qrScale block.
                if (input.get(inputX, inputY).toInt() == 1) {
                    result.setRegion(outputX, outputY, qrScale, qrScale)
                }
                outputX += qrScale
            }
            outputY += qrScale
        }

        return mapOf(
            "BitMatrix" to result,
            "Version"   to qrCode.version
        )
    }

    /**
     * The module count is 4·version + 17 (21 for version 1, 29 for version 3), the standard QR
     * side without quiet zone. For example, width 290 at version 3 gives 10 px cells.
     */
    private fun computeCellSize(bitMatrix: BitMatrix, version: Version): Int {
        val totalQuants = (version.versionNumber - 1) * 4 + 5 + 16
        return bitMatrix.width / totalQuants
    }

    private fun createChannelInput(): TLRPC.TL_inputChannel {
        return TLRPC.TL_inputChannel().also {
            it.channel_id  = chat!!.id
            it.access_hash = chat!!.access_hash
        }
    }

    private fun createChatInput(): TLRPC.TL_inputPeerChat {
        return TLRPC.TL_inputPeerChat().also {
            it.chat_id = chat!!.id
        }
    }

    private val mainPhotoView   : BackupImageView  get() = mainViews.ivProfilePhoto
    private val mainQrImage     : ImageView        get() = mainViews.ivQrCode
    private val mainHintView    : TextView         get() = mainViews.tvHint
    private val mainNameView    : TextView         get() = mainViews.tvName
    private val mainUserIdView  : TextView         get() = mainViews.tvUserId

    private val drawPhotoView   : BackupImageView  get() = drawViews.ivProfilePhotoForDraw
    private val drawQrImage     : ImageView        get() = drawViews.ivQrCodeForDraw
    private val drawHintView    : TextView         get() = drawViews.tvHintForDraw
    private val drawNameView    : TextView         get() = drawViews.tvNameForDraw
    private val drawUserIdView  : TextView         get() = drawViews.tvUserIdForDraw
    private val drawLayout      : RelativeLayout   get() = drawViews.layoutForDraw

    // ── QR matrix → Bitmap renderers ─────────────────────────────────────────────

    /**
     * Dot style: finder patterns are drawn as squares, data modules as circles
     * randomly coloured dark navy (#0D5181) or crimson (#FD4A52).
     */
    private fun drawDotQrBitmap(bitMatrix: BitMatrix, version: Version): Bitmap {
        val bitmapWidth   = bitMatrix.width
        val versionSize   = (version.versionNumber - 1) * 4 + 5 + 16
        val cellSize      = computeCellSize(bitMatrix, version)
        val finderEndX    = cellSize * finderSize
        val finderStartX  = cellSize * finderOffset
        val finderStartY  = cellSize * finderOffset
        val finderEndY    = cellSize * finderSize
        // Because width is versionSize × cellSize, this equals width minus 7 cells, the left edge
        // of the top-right finder; it is compared against x below. At version 3 with 10 px cells
        // it is 220.
        val bottomLeftStartY  = (versionSize - finderSize) * cellSize
        val topRightStartX    = bitmapWidth - cellSize * finderOffset
        val bottomLeftEndX    = bitmapWidth - finderSize * cellSize
        val bottomLeftEndY    = bitmapWidth - finderOffset * cellSize

        val qrBitmap  = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
        val canvas    = Canvas(qrBitmap)
        val paint     = Paint(Paint.ANTI_ALIAS_FLAG)
        val rnd       = Random()

        // Visits the top-left pixel of each module, and since the width is an exact multiple of
        // cellSize, each module is sampled once.
        for (y in 0 until bitMatrix.height step cellSize) {
            for (x in 0 until bitMatrix.width step cellSize) {
                val rect = RectF(x.toFloat(), y.toFloat(), (x + cellSize).toFloat(), (y + cellSize).toFloat())
                when {
                    // Top-left finder modules become solid squares in the first colour and
                    // top-right ones in the second. Set modules in the bottom-left finder are
                    // skipped, and the marker below replaces them.
                    finderStartX <= x && x < finderEndX && finderStartY <= y && y < finderEndY -> {
                        paint.color = Color.parseColor("#0D5181")
                        if (bitMatrix.get(x, y)) canvas.drawRect(rect, paint)
                    }
                    bottomLeftStartY <= x && x < topRightStartX && finderStartY <= y && y < finderEndY -> {
                        paint.color = Color.parseColor("#FD4A52")
                        if (bitMatrix.get(x, y)) canvas.drawRect(rect, paint)
                    }
                    finderStartX <= x && x < finderEndX && bottomLeftEndX <= y && y < bottomLeftEndY -> {
                        // bottom-left finder is drawn separately below
                    }
                    else -> {
                        // Every other module is drawn as a circle. Set modules pick one of two
                        // colours at random: even nextInt values, including 0, give the first, and
                        // negative odd values give the second. Unset modules get a white circle.
                        paint.color = if (bitMatrix.get(x, y)) {
                            if (rnd.nextInt() % 2 == 0) Color.parseColor("#0D5181") else Color.parseColor("#FD4A52")
                        } else Color.WHITE
                        val halfCell = (cellSize / 2).toFloat()
                        canvas.drawCircle(rect.left + halfCell, rect.top + halfCell, cellSize / 2f, paint)
                    }
                }
            }
        }

        // Bottom-left marker square
        val markerStroke = cellSize.toFloat()
        // With a stroke one cell wide centred from 0.5 to 6.5 cells, the outline covers the 7×7
        // ring, and the filled square from 2 to 5 cells is the 3×3 centre.
        val markerPaint  = Paint().apply {
            isAntiAlias = true
            style       = Paint.Style.STROKE
            strokeWidth = markerStroke
            color       = Color.parseColor("#0D5181")
        }
        canvas.drawRect(
            RectF(
                markerStroke * 0.5f,
                bitMatrix.width - markerStroke * 6.5f,
                markerStroke * 6.5f,
                bitMatrix.width - markerStroke * 0.5f
            ),
            markerPaint
        )
        markerPaint.color = Color.parseColor("#FD4A52")
        markerPaint.style = Paint.Style.FILL
        canvas.drawRect(
            RectF(
                markerStroke * 2f,
                bitMatrix.width - markerStroke * 5f,
                markerStroke * 5f,
                bitMatrix.width - markerStroke * 2f
            ),
            markerPaint
        )

        // Centre logo drawn by the host
        val logoSize = (bitMatrix.width.toFloat() / host.logoDivisor()).toInt()
        // The logo is drawn last, on top of the modules.
        host.drawLogo(logoSize, logoSize, canvas, bitMatrix)

        return qrBitmap
    }

    /**
     * Plain black-on-transparent QR — the simplest / fallback style.
     */
    private fun drawPlainQrBitmap(bitMatrix: BitMatrix, version: Version): Bitmap {
        // Uses a transparent background, draws only set modules as black squares, and then adds
        // the host logo.
        val cellSize  = computeCellSize(bitMatrix, version)
        val qrBitmap  = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
        val canvas    = Canvas(qrBitmap)
        val paint     = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = Color.BLACK }
        for (y in 0 until bitMatrix.height step cellSize)
            for (x in 0 until bitMatrix.width step cellSize)
                if (bitMatrix.get(x, y))
                    canvas.drawRect(RectF(x.toFloat(), y.toFloat(), (x + cellSize).toFloat(), (y + cellSize).toFloat()), paint)

        val logoSize = (bitMatrix.width.toFloat() / host.logoDivisor()).toInt()
        host.drawLogo(logoSize, logoSize, canvas, bitMatrix)

        return qrBitmap
    }

    /**
     * Styled QR placed on a full-size background image inside a solid-colour border.
     * Used for styles 2, 3 and 5 which differ only by colour / background asset / vertical offset.
     *
     * @param bgRes        Drawable resource used as the background.
     * @param fgColor      Colour for every "on" module in the BitMatrix.
     * @param borderColor  Colour of the frame drawn around the QR code.
     * @param topFraction  Vertical position of the QR code as a fraction of [outputWidth] (0 = top).
     * @param outputWidth  Intended square bitmap side (may differ from [bitMatrix].width).
     */
    private fun drawStyledQrBitmap(
        bitMatrix: BitMatrix,
        version: Version,
        fgColor: Int,
        bgRes: Int,
        borderColor: Int,
        topFraction: Float,
        outputWidth: Int
    ): Bitmap {
        // The result is a square of outputWidth, independent of the matrix size.
        val resultBitmap = Bitmap.createBitmap(outputWidth, outputWidth, Bitmap.Config.ARGB_8888)

        val cellSize    = computeCellSize(bitMatrix, version)
        val qrBitmap    = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
        val qrCanvas    = Canvas(qrBitmap)
        val qrPaint     = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = fgColor }

        for (y in 0 until bitMatrix.height step cellSize)
            for (x in 0 until bitMatrix.width step cellSize)
                if (bitMatrix.get(x, y))
                    qrCanvas.drawRect(RectF(x.toFloat(), y.toFloat(), (x + cellSize).toFloat(), (y + cellSize).toFloat()), qrPaint)

        // Centre logo drawn by the host
        val logoSize  = (bitMatrix.width / 3.5f).toInt()
        // The logo is a fixed 1/3.5 of the matrix width, so 290 gives 82 px, and it is painted
        // into the QR bitmap before framing.
        host.drawLogo(logoSize, logoSize, qrCanvas, bitMatrix)

        val canvas  = Canvas(resultBitmap)
        // The background is scaled so its width equals outputWidth, and its height scales by the
        // same factor.
        val bgBmp   = BitmapFactory.decodeResource(baseFragment.parentActivity?.resources, bgRes)
        val scale   = outputWidth.toFloat() / bgBmp.width
        val scaledBg = Bitmap.createBitmap(bgBmp, 0, 0, bgBmp.width, bgBmp.height, Matrix().apply { postScale(scale, scale) }, false)
        canvas.drawBitmap(scaledBg, 0f, 0f, null)

        // Centres the matrix within the middle half horizontally. With outputWidth 600 and a 290
        // px matrix, endX is 150 + 5 = 155, and endY at 0.35 is 210 + 5 = 215. The frame extends
        // one cell past each side.
        val endX = outputWidth / 4f + (outputWidth / 2 - bitMatrix.width) / 2
        val endY = outputWidth * topFraction + (outputWidth / 2 - bitMatrix.width) / 2
        canvas.drawRect(
            RectF(endX - cellSize, endY - cellSize, endX + qrBitmap.width + cellSize, endY + qrBitmap.height + cellSize),
            Paint().apply { color = borderColor; isAntiAlias = true; style = Paint.Style.FILL }
        )
        canvas.drawBitmap(qrBitmap, endX, endY, null)

        // Only the intermediate bitmaps are recycled; the result belongs to the caller.
        qrBitmap.recycle()
        scaledBg.recycle()
        return resultBitmap
    }

    /**
     * Draws green modules, skews and rotates them by -45°, and places them over a background; no
     * logo is drawn in this style.
     */
    private fun drawRotatedQrBitmap(bitMatrix: BitMatrix, version: Version, outputWidth: Int): Bitmap {
        val output   = Bitmap.createBitmap(outputWidth, outputWidth, Bitmap.Config.ARGB_8888)
        val cellSize = computeCellSize(bitMatrix, version)

        val qrBitmap  = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
        val canvas    = Canvas(qrBitmap)
        val paint     = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = Color.parseColor("#30D083") }
        for (y in 0 until bitMatrix.height step cellSize)
            for (x in 0 until bitMatrix.width step cellSize)
                if (bitMatrix.get(x, y))
                    canvas.drawRect(RectF(x.toFloat(), y.toFloat(), (x + cellSize).toFloat(), (y + cellSize).toFloat()), paint)

        val resultCanvas = Canvas(output)
        val bgBmp        = BitmapFactory.decodeResource(baseFragment.parentActivity?.resources, R.drawable.style4_bg)
        // Scales by the longer background side so the image fits outputWidth, then centres it
        // horizontally at the top.
        val scale        = outputWidth.toFloat() / bgBmp.width.coerceAtLeast(bgBmp.height)
        val scaledBg     = Bitmap.createBitmap(bgBmp, 0, 0, bgBmp.width, bgBmp.height, Matrix().apply { postScale(scale, scale) }, false)
        resultCanvas.drawBitmap(scaledBg, (outputWidth - bgBmp.width * scale) / 2f, 0f, null)

        // This is the matrix diagonal, its width after a 45° turn; topLeft centres that diagonal
        // horizontally.
        val rotatedSize = (bitMatrix.width * Math.sqrt(2.0)).toFloat()
        val indent      = bitMatrix.width.toFloat() / 362f * 62f
        val topLeft     = (outputWidth - rotatedSize) / 2f
        // For example, outputWidth 250 gives a top offset of 10.
        val qrTop       = (outputWidth / 125f) * 5f

        // The top-left and bottom-right corners stay put. The top-right corner moves in by indent
        // on both axes, and so does the bottom-left, skewing the square before the rotation. A 362
        // px matrix gives an indent of 62.
        val src    = floatArrayOf(0f, 0f, bitMatrix.width.toFloat(), 0f, bitMatrix.width.toFloat(), bitMatrix.width.toFloat(), 0f, bitMatrix.width.toFloat())
        val target = floatArrayOf(0f, 0f, bitMatrix.width - indent, indent, bitMatrix.width.toFloat(), bitMatrix.width.toFloat(), indent, bitMatrix.width - indent)
        val matrix = Matrix().also {
            it.setPolyToPoly(src, 0, target, 0, 4)
            it.postRotate(-45f)
        }

        // createBitmap applies the matrix and returns a bitmap sized to the transformed bounds,
        // which is then drawn at topLeft, qrTop.
        resultCanvas.drawBitmap(Bitmap.createBitmap(qrBitmap, 0, 0, bitMatrix.width, bitMatrix.height, matrix, false), topLeft, qrTop, null)
        qrBitmap.recycle()
        return output
    }
}
