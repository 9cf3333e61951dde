/*
 * Builds a rounded card in code: a title with a refresh icon, a share link, and a 180dp square
 * that shows either the QR image or a permission notice. The host calls fetchQrInfo, which reads
 * canShowQrCode and swaps the two views. Unless a code is already stored and refresh is false, it
 * asks MessagesController for the self peer's code; showQrCode then stores it in qrInfo and has
 * QrCodeUtils render it into the image. Confirming a reset sets resetting, sends a ChangeReq with
 * the stored style, and redraws from the code in the reply. Share, reset and redraw all depend on
 * qrInfo, and the listener hears clicks and the start and end of longer work.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.drawable.toBitmap

import org.normebex.messenger.AccountController
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileSharer
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.UserConfig
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.PTRPC2
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.qrCode.QrCodeUtils

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Card that shows the account's QR code, with share and reset actions. The code is only shown when
 * the account may show its QR code (canShowQrCode); otherwise a permission notice takes its place.
 */
class QrCodeView(context: Context) : FrameLayout(context) {

    /**
     * onResetStarted and onLoadFinished bracket both the reset request and the image save in
     * shareQrCode. getQrBitmap is asked for a bitmap only when drawing the code returned by a
     * reset.
     */
    interface QrCodeListener {
        fun onQrClicked()
        fun onResetStarted()
        fun onLoadFinished()
        fun getQrBitmap(): Bitmap?
    }

    private val titleView: TextView
    private val shareView: TextView
    private val qrImageView: ImageView
    private val permissionDeniedView: TextView
    private val qrDrawable: AvatarDrawable

    /**
     * Null until the first non-null code reaches showQrCode, which is the only place this is
     * assigned.
     */
    private var qrInfo: PTRPC2.GroupQrCode? = null
    /**
     * True from the confirmed reset until its reply arrives or the request is abandoned; while it
     * is true, refresh taps open no dialog.
     */
    private var resetting = false
    /**
     * Refreshed from canShowQrCode on every fetchQrInfo call. Reset is only offered while it is
     * true.
     */
    private var qrAvailable = true

    var listener: QrCodeListener? = null

    init {

        titleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTextColor(Theme.getColor("key_global_general_text_color"))
            gravity = Gravity.CENTER_VERTICAL
            text = LocaleController.getString("QrCode", R.string.QrCode)
        }


        shareView = TextView(context).apply {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTextColor(Theme.getColor("key_global_light_color"))
            gravity = Gravity.CENTER_VERTICAL
            text = LocaleController.getString("share", R.string.share)
            setOnClickListener { view -> shareQrCode(context, view) }
        }

        qrImageView = ImageView(context).apply {
            if (Theme.isDarkTheme()) {
                setPadding(AndroidUtilities.dp(7f), AndroidUtilities.dp(7f), AndroidUtilities.dp(7f), AndroidUtilities.dp(7f))
            }
            setBackgroundColor(-1)
            setOnClickListener { view -> onQrImageClick(view) }
        }

        permissionDeniedView = TextView(context).apply {
            text = LocaleController.getString("qr_code_permission_denied", R.string.qr_code_permission_denied)
            setTextColor(Color.parseColor("#777777"))
            // The textSize setter takes scaled pixels, so the pixel value of 6dp is passed as sp.
            // At density 3 that is 18, shown as 18sp.
            textSize = AndroidUtilities.dp(6f).toFloat()
            setPadding(AndroidUtilities.dp(7f), AndroidUtilities.dp(7f), AndroidUtilities.dp(7f), AndroidUtilities.dp(7f))
            if (Theme.isDarkTheme()) {
                setBackgroundColor(Color.parseColor("#010101"))
            } else {
                setBackgroundColor(-1)
            }
            setOnClickListener { view -> onPermissionClick(view) }
        }

        qrDrawable = AvatarDrawable()

        setBackground(
            Theme.createRoundRectDrawable(
                AndroidUtilities.dp(10f),
                Theme.getColor("windowBackgroundWhite")
            )
        )

        addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(titleView)
            addView(
                ImageView(context).apply {
                    setImageDrawable(
                        Theme.getTintedDrawable(
                            Theme.getColor(
                                "key_dayb2b2b2_nightffffff"
                            ), R.drawable.icon_mine_refresh
                        )
                    )
                    setOnClickListener { view -> onRefreshClick(view) }
                },
                LayoutHelper.createLinear(
                    20,
                    20,
                    7f,
                    0f,
                    0f,
                    0f
                )
            )
        }, LayoutHelper.createFrame(
            LayoutHelper.WRAP_CONTENT,
            -2f,
            Gravity.LEFT,
            16f,
            11f,
            0f,
            0f
        ))

        addView(
            shareView,
            LayoutHelper.createFrame(
                LayoutHelper.WRAP_CONTENT,
                -2f,
                Gravity.RIGHT,
                0f,
                11f,
                16f,
                0f
            )
        )

        // Both views share the same 180dp box, 50dp from the top. Both start visible, and only
        // after a fetchQrInfo call is exactly one of them shown.
        addView(qrImageView, LayoutHelper.createFrame(180, 180.toFloat(), Gravity.CENTER_HORIZONTAL, 0f, 50f, 0f, 20f))
        addView(permissionDeniedView, LayoutHelper.createFrame(180, 180.toFloat(), Gravity.CENTER_HORIZONTAL, 0f, 50f, 0f, 20f))
    }

    /**
     * A null code returns early and leaves the previous code and image in place. The target size
     * is the image view's measured width, which is 0 until the view has been measured.
     */
    private fun showQrCode(
        qrCode: PTRPC2.GroupQrCode?,
        bitmap: Bitmap?
    ) {
        if (qrCode == null) {
            return
        }
        qrInfo = qrCode

        qrDrawable.setInfo(
            UserConfig.getInstance(
                UserConfig.selectedAccount
            ).getCurrentUser()
        )
        QrCodeUtils.generateQrCode(
            context,
            qrCode.link,
            qrCode.styleId,
            qrImageView.measuredWidth,
            qrDrawable,
            bitmap
        ) { qrBitmap ->  applyQrBitmap(qrBitmap)}
    }

    private fun applyQrBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            qrImageView.setImageBitmap(bitmap)
        }
    }

    private fun onQrImageClick(view: View) {
        listener?.onQrClicked()
    }

    private fun onRefreshClick(view: View) {
        tryShowResetDialog()
    }

    /**
     * The dialog opens only when no reset is running and the last fetchQrInfo found the QR code
     * allowed.
     */
    private fun tryShowResetDialog() {
        if (this.resetting) return
        if (this.qrAvailable) {
            showResetConfirmDialog()
        }
    }


    /**
     * Without a stored code, this clears the flag and reports the finish, so the listener's
     * earlier onResetStarted is balanced.
     */
    private fun sendResetRequest() {
        val qrInfo = qrInfo ?: run {
            resetting = false
            listener?.onLoadFinished()
            return
        }
        val request = PTRPC2.ChangeReq().apply {
            isReset = true
            peer = TLRPC.SelfPeer()
            style_id = qrInfo.styleId
        }
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(
            request
        ) { response, error->  onResetResponse(response, error)}
    }

    /**
     * The flag is cleared and the finish reported for any reply. Only a GroupQrCode response
     * replaces the image; an error or any other type leaves the current one.
     */
    private fun onResetResponse(
        response: TLObject?,
        error: TLRPC.RpcError?
    ) {
        resetting = false
        listener?.onLoadFinished()
        if (response is PTRPC2.GroupQrCode) {
            showQrCode(
                response,
                listener?.getQrBitmap()
            )
        }
    }

    private fun showResetConfirmDialog() {
        AlertDialog2.Builder(context)
            .setTitle(LocaleController.getString("ResetConfirm", R.string.resetQrCodeConfirm))
            .setMessage(LocaleController.getString("ResetHint", R.string.resetQrCodeHint))
            .setPositiveButton(LocaleController.getString("OK", R.string.OK)) { di, i -> onResetConfirmed(di, i) }
            .setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
            .show()
    }

    /**
     * The flag is set before the request is sent, so refresh taps made while the request is
     * pending are ignored.
     */
    private fun onResetConfirmed(
        di: DialogInterface,
        i: Int
    ) {
        resetting = true
        listener?.onResetStarted()
        sendResetRequest()
    }

    private fun onPermissionClick(view: View) {
        listener?.onQrClicked()
    }

    /**
     * Shares whatever drawable is currently displayed, saved together with the stored code's date.
     * Nothing happens without a stored code or a drawable. The save runs between the start and
     * finish callbacks, before the share sheet opens.
     */
    private fun shareQrCode(context: Context, view: View) {
        val qrInfo = qrInfo ?: return
        val drawable = qrImageView.drawable
        if (drawable != null) {
            val bitmap = drawable.toBitmap()
            if (bitmap != null) {
                listener?.onResetStarted()
                val file = QrCodeUtils.saveQrCodeImage(
                    context,
                    null,
                    UserConfig.getInstance(
                        UserConfig.selectedAccount
                    ).getCurrentUser(),
                    qrInfo.date,
                    bitmap
                )
                listener?.onLoadFinished()
                FileSharer.shareImageFile(
                    context,
                    file
                )
            }
        }
    }

    /**
     * Passes refresh as false, so a stored code also skips the network fetch here.
     */
    fun refreshQrCode(bitmap: Bitmap?) {
        fetchQrInfo(bitmap)
    }

    /**
     * The permission is checked again on every call. A true refresh forces a new request even when
     * a code is stored; otherwise a stored code returns right after the views are swapped.
     */
    fun fetchQrInfo(bitmap: Bitmap?, refresh: Boolean = false) {
        qrAvailable = AccountController.getInstance(UserConfig.selectedAccount).canShowQrCode
        if (!qrAvailable) {
            qrImageView.setVisibility(GONE)
            permissionDeniedView.setVisibility(VISIBLE)
            return
        }
        qrImageView.setVisibility(VISIBLE)
        permissionDeniedView.setVisibility(GONE)
        if (qrInfo != null && !refresh) {
            return
        }
        MessagesController.getInstance(
            UserConfig.selectedAccount
        ).getQrCodeInfo(TLRPC.SelfPeer()) { qrCode -> onQrInfoLoaded(bitmap, qrCode)}
    }

    private fun onQrInfoLoaded(
        bitmap: Bitmap?,
        qrCode: PTRPC2.GroupQrCode?
    ) {
        showQrCode(qrCode, bitmap)
    }

    /**
     * Re-renders the stored code with the given bitmap and the current user's avatar data, without
     * contacting the server. Before the first load it does nothing.
     */
    fun redrawQrCode(bitmap: Bitmap?) {
        val qrInfo = qrInfo ?: return
        qrDrawable.setInfo(
            UserConfig.getInstance(
                UserConfig.selectedAccount
            ).getCurrentUser()
        )
        QrCodeUtils.generateQrCode(
            context,
            qrInfo.link,
            qrInfo.styleId,
            qrImageView.measuredWidth,
            qrDrawable,
            bitmap
        ) { qrBitmap -> applyQrBitmapLater(qrBitmap) }
    }

    /**
     * A null result leaves the image currently shown.
     */
    private fun applyQrBitmapLater(bitmap: Bitmap?) {
        if (bitmap != null) {
            qrImageView.setImageBitmap(bitmap)
        }
    }
}
