/*
 * Shows a bottom sheet with a QR code for a chat or user, with a photo or avatar drawn into its
 * centre, and buttons to save, share, scan, restyle, reset, copy a link or send to chats. The
 * nested Builder copies its settings onto the QrCodeDialogDelegate presenter, inflates and binds
 * the views, then runs the chat or user setup. The presenter holds the state and performs the
 * actions, and this dialog binds views and routes clicks to it. The presenter calls back through a
 * QrHost object to draw the centre logo and to dismiss the sheet. On creation the sheet copies the
 * host window's navigation bar look and asks the presenter to fetch the code; on dismissal it
 * cancels pending presenter work and notifies the dismiss listener.
 */
package org.normebex.ui.components.dialog.qrcodeDialog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.google.zxing.common.BitMatrix
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.qrcode.util.DrawableUtils
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.qrCode.QrCodeUtils
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The fragment's parentActivity is passed to BottomSheet and is later used for toasts, permission
 * checks and navigation bar syncing.
 */
class QRCodeBottomDialog(
    val baseFragment: BaseFragment
) : BottomSheet(baseFragment.parentActivity, false) {

    companion object {
        const val TAG = "QrCodeDialog"

        /**
         * These values are compared with presenter.layoutMode to pick the bottom button's label
         * and click action; SAVE_MODE also hides the separate save icon.
         */
        const val SAVE_MODE = 0
        const val SCAN_MODE = 1
        const val COPY_LINK_MODE = 2
        
        const val SCAN_BUTTON_MODE = 1
        const val COPY_BUTTON_MODE = 2

        /**
         * The requestCode is passed straight through; the save icon passes presenter.stateReady as
         * that code and saves only when this returns true.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        private fun checkPermissionApi23(activity: Activity, requestCode: Int): Boolean =
            AndroidUtilities.checkStoragePermission(activity, requestCode)
    }

    /**
     * The presenter calls back through this object, so logo drawing and dismissal go through this
     * dialog.
     */
    private val callback = object : QrCodeDialogDelegate.QrHost {
        override fun logoDivisor() = 5

        override fun drawLogo(width: Int, height: Int, canvas: Canvas, bitMatrix: BitMatrix) {
            drawQrCodeToCanvas(width, height, canvas, bitMatrix)
        }

        override fun dismissDialog() {
            dismiss()
        }
    }

    /**
     * The Builder sets the presenter's fields before inflateViews runs, because bindViews reads
     * layoutMode, qrType and needsRefresh.
     */
    val presenter = QrCodeDialogDelegate(baseFragment, callback)

    /**
     * The listener is stored on the presenter, not on the dialog; the dismiss handler installed in
     * onCreate calls it last.
     */
    var listener: QrCodeDialogDelegate.DismissListener?
        get() = presenter.dismissListener
        set(v) {
            presenter.dismissListener = v
        }

    /**
     * All lateinit views are assigned only through inflateViews, which only Builder.build calls;
     * reading any of them on a dialog that was not built throws.
     */
    private lateinit var mainView: View

    /**
     * This second layout is never set as the sheet's content; it is only handed to
     * presenter.bindDrawViews.
     */
    private lateinit var mainViewForDraw: View

    private lateinit var layoutThreeButton: LinearLayout
    private lateinit var ivSaveQrCode: ImageView
    private lateinit var ivShareQrCode: ImageView
    private lateinit var ivScan: ImageView
    private lateinit var ivChangeQrCodeStyle: ImageView
    private lateinit var ivResetQrCode: ImageView
    private lateinit var tvSendToChat: TextView
    private lateinit var tvBottomButton: TextView

    private lateinit var layoutMain: RelativeLayout
    private lateinit var layoutRoot: RelativeLayout

    private lateinit var ivProfilePhotoBg: FrameLayout

    // Renders the avatar, rounds it and draws it into the centre of the QR code
    private fun drawQrCodeToCanvas(width: Int, height: Int, canvas: Canvas, matrix: BitMatrix) {
        // An avatar opacity of -1 (PixelFormat.OPAQUE) needs no alpha channel, so RGB_565 is used;
        // any other opacity gets ARGB_8888 to keep transparency.
        val bitmap = Bitmap.createBitmap(
            width, height,
            if (presenter.getAvatarDrawable().opacity != -1)
                Bitmap.Config.ARGB_8888
            else Bitmap.Config.RGB_565
        )
        val logoCanvas = Canvas(bitmap)
        if (presenter.getMainPhotoBitmap() == null) {
            presenter.getAvatarDrawable().setBounds(0, 0, width, height)
            presenter.getAvatarDrawable().draw(logoCanvas)
        } else {
            // The !! relies on the getter still returning the non-null bitmap that was checked on
            // the line above.
            val mainPhoto = presenter.getMainPhotoBitmap()!!
            // One factor scales both axes, so the photo keeps its aspect ratio and only its width
            // is matched to width. For example, width = 120 and a 480-wide photo give f = 0.25.
            val f = width.toFloat() / mainPhoto.width
            val scaleMatrix = Matrix()
            scaleMatrix.postScale(f, f)
            logoCanvas.drawBitmap(mainPhoto, scaleMatrix, null)
        }

        // The corners are rounded with radius 150 both before and after modifyLogo, because
        // modifyLogo returns a new bitmap (modifiedLogo) that is rounded again.
        var roundedLogo = DrawableUtils.fillet(DrawableUtils.CORNER_ALL, bitmap, 150)
        val modifiedLogo = QrCodeUtils.modifyLogo(roundedLogo)
        roundedLogo = DrawableUtils.fillet(DrawableUtils.CORNER_ALL, modifiedLogo, 150)
        // The logo is centred on the BitMatrix size, not on width or height; for example, a
        // 400-wide matrix and a 100-wide logo give a left offset of 150.
        canvas.drawBitmap(
            roundedLogo,
            (matrix.width - roundedLogo.width) / 2.0f,
            (matrix.height - roundedLogo.height) / 2.0f,
            null as Paint?
        )
        // Only the final roundedLogo is recycled here, so it must not be used after this call.
        roundedLogo.recycle()
    }

    /**
     * This method binds every view in the sheet layout, applies theme colours, wires each click to
     * the presenter, and finally hands the QR-related views to the presenter.
     */
    private fun bindViews(view: View) {
        ivProfilePhotoBg = view.findViewById<FrameLayout>(R.id.ivProfilePhotoBg)
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setShape(GradientDrawable.OVAL)
        gradientDrawable.setColor(
            if (Theme.isDarkTheme())
                ContextCompat.getColor(context, R.color.color1c1c1e)
            else
                ContextCompat.getColor(context, R.color.colorffffff)
        )
        ivProfilePhotoBg.background = gradientDrawable

        // A tap anywhere on the root layout dismisses the sheet.
        layoutRoot = view.findViewById(R.id.layoutRoot) as RelativeLayout
        layoutRoot.setOnClickListener { dismiss() }
        layoutMain = view.findViewById(R.id.layoutMain) as RelativeLayout
        layoutMain.background =
            if (Theme.isDarkTheme())
                ContextCompat.getDrawable(context, R.drawable.shape_group_qrcode_bg_dark)
            else
                ContextCompat.getDrawable(context, R.drawable.shape_group_qrcode_bg)

        val close = view.findViewById(R.id.close) as ImageView
        close.setBackground(
            Theme.createSelectorDrawable(
                AndroidUtilities.dp(24.0f),
                479236247
            )
        )
        close.setOnClickListener { dismiss() }

        tvSendToChat = view.findViewById(R.id.tvSendToChat) as TextView
        tvSendToChat.setText(LocaleController.getString("sendToChat", R.string.sendToChat))
        tvSendToChat.setOnClickListener { presenter.pickChatsToSend() }

        tvBottomButton = view.findViewById(R.id.tvBottomButton) as TextView
        tvBottomButton.setBackground(null)
        tvBottomButton.setTextColor(Theme.getColor(Theme.key_bottomButtonText))
        // Any layoutMode other than SAVE_MODE or SCAN_MODE shows the CopyLink label.
        tvBottomButton.setText(
            when (presenter.layoutMode) {
                SAVE_MODE -> LocaleController.getString("Save", R.string.Save)
                SCAN_MODE -> LocaleController.getString("Scan", R.string.Scan)
                else -> LocaleController.getString("CopyLink", R.string.CopyLink)
            }
        )
        tvBottomButton.setOnClickListener {
            when (presenter.layoutMode) {
                SAVE_MODE -> presenter.saveQrImage(false)
                SCAN_MODE -> presenter.openQrScanner()
                // An empty link shows a loading toast and keeps the sheet open; a successful copy
                // dismisses and then toasts, and a failed copy does nothing.
                COPY_LINK_MODE ->
                    if (presenter.link.isEmpty())
                        AndroidUtilities.showToast(
                            LocaleController.getString("loading", R.string.groupQrCodeLoading),
                            baseFragment.parentActivity
                        )
                    else if (AndroidUtilities.copyToClipboard(presenter.link))
                    {
                        dismiss()
                        AndroidUtilities.showToast(
                            LocaleController.getString("", R.string.copysuccess),
                            baseFragment.parentActivity
                        )
                    }
            }
        }

        val ivProfilePhoto = view.findViewById(R.id.ivProfilePhoto) as BackupImageView
        ivProfilePhoto.setRoundRadius(AndroidUtilities.dp(50.0f))
        val tvName = view.findViewById(R.id.tvName) as TextView
        tvName.setTextColor(
            if (Theme.isDarkTheme())
                ContextCompat.getColor(tvName.context, R.color.colorffffff)
            else
                ContextCompat.getColor(tvName.context, R.color.color323232)
        )
        val tvUserId = view.findViewById(R.id.tvUserId) as TextView
        tvUserId.setTextColor(
            if (Theme.isDarkTheme())
                ContextCompat.getColor(tvUserId.context, R.color.colorb2b2b2)
            else
                ContextCompat.getColor(tvUserId.context, R.color.color979799)
        )
        // A qrType of 1 hides the user id row; every other type keeps it visible with its text
        // cleared here.
        if (presenter.qrType == 1)
            tvUserId.visibility = View.GONE
        else
            tvUserId.setText("")


        val tvHint = view.findViewById(R.id.tvHint) as TextView
        tvHint.setTextColor(
            if (Theme.isDarkTheme())
                ContextCompat.getColor(tvHint.context, R.color.colorb2b2b2)
            else
                ContextCompat.getColor(tvHint.context, R.color.color979799)
        )

        val ivQrCode = view.findViewById(R.id.ivQrCode) as ImageView

        // The presenter receives these views here, and build runs the chat or user setup only
        // after this assignment.
        presenter.mainViews = QrCodeDialogDelegate.MainViews(ivQrCode, ivProfilePhoto, tvHint, tvName, tvUserId)

        layoutThreeButton = view.findViewById(R.id.layoutThreeButton) as LinearLayout
        // The scan, restyle and reset row appears only when the Builder's hasCallback was true.
        layoutThreeButton.visibility =
            if (presenter.needsRefresh)
                View.VISIBLE
            else View.GONE

        ivScan = view.findViewById(R.id.ivScan) as ImageView
        ivScan.setOnClickListener { presenter.openQrScanner() }
        ivChangeQrCodeStyle = view.findViewById(R.id.ivChangeQrCodeStyle) as ImageView
        ivChangeQrCodeStyle.setOnClickListener { presenter.refreshQrCode(false) }
        ivResetQrCode = view.findViewById(R.id.ivResetQrCode) as ImageView
        // ivChangeQrCodeStyle passes false and ivResetQrCode passes true to the same refreshQrCode
        // call.
        ivResetQrCode.setOnClickListener { presenter.refreshQrCode(true) }

        // The same theme colour is multiplied into all three icon drawables; a view with no
        // drawable is skipped by the safe call.
        val u0 = Theme.getColor("key_qrcode_dialog_button_color2")
        ivScan.drawable?.setColorFilter(u0, PorterDuff.Mode.MULTIPLY)
        ivChangeQrCodeStyle.drawable?.setColorFilter(u0, PorterDuff.Mode.MULTIPLY)
        ivResetQrCode.drawable?.setColorFilter(u0, PorterDuff.Mode.MULTIPLY)

        ivSaveQrCode = view.findViewById(R.id.ivSaveQrCode) as ImageView
        // In SAVE_MODE the bottom button already saves, so the separate save icon is hidden.
        if (presenter.layoutMode == SAVE_MODE)
            ivSaveQrCode.visibility = View.GONE
        ivSaveQrCode.setOnClickListener {
            // The image is saved only if the permission check reports it is already granted;
            // otherwise nothing is saved by this click.
            if (checkPermissionApi23(baseFragment.parentActivity, presenter.stateReady))
                presenter.saveQrImage(false)
        }
        ivShareQrCode = view.findViewById(R.id.ivShareQrCode) as ImageView
        ivShareQrCode.setOnClickListener { presenter.shareQrImage() }
    }

    /**
     * bindViews must run before setCustomView, so the content is fully bound and themed before the
     * sheet shows it.
     */
    private fun inflateViews() {
        mainView = View.inflate(context, R.layout.dialog_qrcode_info_bottom, null)
        mainViewForDraw = View.inflate(getContext(), R.layout.dialog_qrcode_todraw_layout, null)

        bindViews(mainView)
        presenter.bindDrawViews(mainViewForDraw)

        setCustomView(mainView)

        // These sheet settings enable swipe to dismiss and a dimmed background, and turn off the
        // sheet's own top and bottom padding.
        drawNavigationBar = true
        setCanDismissWithSwipe(true)
        setDimBehind(true)
        setApplyTopPadding(false)
        setApplyBottomPadding(false)
    }

    /**
     * The method copies the host window's navigation bar look onto the dialog window, and returns
     * early if there is no activity or window.
     */
    private fun syncNavigationBarColor() {
        val parentActivity = baseFragment.parentActivity
        if (parentActivity == null) {
            return
        }
        val parentWindow = parentActivity.window ?: return
        val dialogWindow = getWindow() ?: return
        val sdk = Build.VERSION.SDK_INT
        dialogWindow.navigationBarColor = parentWindow.navigationBarColor
        // The light-bar flag is copied only on Android O and later, the divider colour on P and
        // later, and contrast enforcement on Q and later, matching the API levels of those
        // properties.
        if (sdk >= Build.VERSION_CODES.O) {
            AndroidUtilities.setLightNavigationBar(dialogWindow, AndroidUtilities.isLightNavigationBar(parentWindow))
        }
        if (sdk >= Build.VERSION_CODES.P) {
            dialogWindow.navigationBarDividerColor = parentWindow.navigationBarDividerColor
        }
        if (sdk >= Build.VERSION_CODES.Q) {
            dialogWindow.isNavigationBarContrastEnforced = parentWindow.isNavigationBarContrastEnforced
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // This call is paired with onBottomSheetDismissed in the dismiss handler below.
        AndroidUtilities.onBottomSheetShown(baseFragment.parentActivity)
        syncNavigationBarColor()
        // This handler replaces any OnDismissListener set before onCreate; outside code should use
        // the listener property, because calling setOnDismissListener later would drop this
        // cleanup.
        setOnDismissListener {
            AndroidUtilities.onBottomSheetDismissed(baseFragment.parentActivity)
            presenter.cancelPending()
            presenter.dismissListener?.onDismiss()
        }
        // The fetch starts last, after the views were bound by build and the dismiss cleanup was
        // registered.
        presenter.fetchQrCodeNow()
    }

    /**
     * The defaults are mode 1 (chat setup), style SCAN_MODE, no refresh row, scanValue -1, and
     * empty title and subtitle.
     */
    class Builder {
        private var title = ""
        private var subtitle = ""
        private var mode = 1
        private var hasCallback = false
        private var baseFragment: BaseFragment? = null
        private var style = SCAN_MODE
        private var media: TLRPC.User? = null
        private var scanValue = -1

        fun setBaseFragment(v: BaseFragment) = apply { baseFragment = v }

        fun setStyle(v: Int) = apply { style = v }

        fun build(): QRCodeBottomDialog {
            // build throws if setBaseFragment was never called.
            val dialog = QRCodeBottomDialog(baseFragment!!)
            dialog.presenter.description = title
            dialog.presenter.qrType = mode
            dialog.presenter.layoutMode = style
            dialog.presenter.needsRefresh = hasCallback
            dialog.presenter.link = subtitle
            // The presenter fields are set first because inflateViews reads them while binding.
            dialog.inflateViews()
            // Only modes 1 and 2 trigger a setup; mode 2 falls back to the fragment's current user
            // when no media was given, and that fallback throws if the current user is null.
            when (mode)
            {
                1 ->
                    dialog.presenter.setupForChat(scanValue)

                2 ->
                    dialog.presenter.setupForUser(media ?: baseFragment?.userConfig?.currentUser!!)
            }
            return dialog
        }

        fun setScanValue(v: Int) = apply { scanValue = v }

        fun setSubtitle(v: String) = apply { subtitle = v }

        fun setTitle(v: String) = apply { title = v }

        fun setMode(v: Int) = apply { mode = v }

        fun setHasCallback(v: Boolean) = apply { hasCallback = v }

        fun setMedia(v: TLRPC.User) = apply { media = v }
    }
}
