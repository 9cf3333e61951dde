/*
 * Shows a QR-code dialog on top of a BaseFragment's activity. The view wiring lives here, and the
 * QR state and actions go to a QrCodeDialogDelegate. Builder.build pushes the description, type,
 * layout mode, refresh flag and link into the delegate, inflates the views, then sets the delegate
 * up for a chat or a user. bindViews styles the layout, hands the main views to the delegate and
 * routes each button to a delegate call, while the delegate calls back through QrHost to draw the
 * logo and dismiss. onCreate sets the content, holds portrait while shown and starts the fetch;
 * dismissal unlocks orientation, cancels pending work and notifies the listener.
 */
package org.normebex.ui.components.dialog.qrcodeDialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.zxing.common.BitMatrix

import androidx.annotation.RequiresApi

import kotlin.math.min

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.qrCode.QrCodeUtils

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Uses the fragment's parentActivity as the dialog context with the QrCodeDialog style; the same
 * fragment is passed to the delegate and used again for orientation locking and the copy toast.
 */
class QrCodeDialog(val fragment: BaseFragment) :
    Dialog(fragment.parentActivity, R.style.QrCodeDialog) {

    /**
     * Must stay declared above presenter: Kotlin runs property initializers in order, so moving it
     * below would hand the delegate a null host.
     */
    private val callback = object : QrCodeDialogDelegate.QrHost {
        // Always 4; the delegate reads it through QrHost.
        override fun logoDivisor(): Int = 4
        override fun drawLogo(width: Int, height: Int, canvas: Canvas, matrix: BitMatrix) {
            this@QrCodeDialog.drawLogo(width, height, canvas, matrix)
        }

        // Goes through Dialog.dismiss, so onDismissHandler still runs: orientation is unlocked,
        // pending work cancelled and the dismiss listener told.
        override fun dismissDialog() {
            dismiss()
        }
    }

    /**
     * Holds the type, layout mode, link and dismiss listener that this class reads back in
     * bindViews and the click handlers.
     */
    val presenter: QrCodeDialogDelegate = QrCodeDialogDelegate(fragment, callback)

    private lateinit var mainView: View
    /**
     * Inflated from a separate layout and handed only to the delegate via bindDrawViews; it is
     * never set as the dialog's content.
     */
    private lateinit var mainViewForDraw: View

    private lateinit var layoutTop: RelativeLayout
    private lateinit var ivShareQrCode: ImageView
    private lateinit var ivScan: ImageView
    private lateinit var ivChangeQrCodeStyle: ImageView
    private lateinit var ivResetQrCode: ImageView

    private lateinit var tvSendToChat: TextView
    private lateinit var tvBottomButton: TextView

    private lateinit var layoutMain: RelativeLayout
    private lateinit var layoutRoot: RelativeLayout

    private lateinit var ivProfilePhotoBg: FrameLayout
    private lateinit var layoutButton: RelativeLayout
    private lateinit var tvShareLabel: TextView
    private lateinit var iv_cancel: ImageView

    /**
     * Collects options and applies them in build; every setter returns the same Builder for
     * chaining. setFragment must be called, since build dereferences the fragment with !!.
     */
    class Builder {

        private var fragment: BaseFragment? = null
        private var showFlag = false
        private var inputPeer: TLRPC.User? = null
        private var type = TYPE_DEFAULT
        /**
         * Read only when type is TYPE_DEFAULT, where build passes it to setupForChat; it stays -1
         * if setMode was never called.
         */
        private var mode = -1
        private var content = ""
        /**
         * Defaults to MODE_SCAN, so a Builder without setStyle gets the Scan bottom button.
         */
        private var style = MODE_SCAN
        private var label = ""

        fun setFragment(fragment: BaseFragment): Builder {
            this.fragment = fragment
            return this
        }

        fun setStyle(style: Int): Builder {
            this.style = style
            return this
        }

        /**
         * The presenter setters must run before inflateViews, because bindViews reads
         * getLayoutMode and getQrType to choose the button text and which views to hide; reversing
         * the order would bind views against values not yet set.
         */
        fun build(): QrCodeDialog {
            val dialog = QrCodeDialog(fragment!!)
            // content goes to setDescription and label to setLink; the link is what the copy-link
            // button later validates and copies.
            dialog.presenter.setDescription(content)
            dialog.presenter.setQrType(type)
            dialog.presenter.setLayoutMode(style)
            dialog.presenter.setNeedsRefresh(showFlag)
            dialog.presenter.setLink(label)
            // Inflating here makes onCreate skip its own inflation, since mainView is then
            // initialised.
            dialog.inflateViews()
            // A type other than TYPE_DEFAULT, TYPE_PROFILE or TYPE_GROUP matches no branch, so
            // neither setup method is called.
            when (type) {
                TYPE_DEFAULT -> {
                    dialog.presenter.setupForChat(mode)
                }
                TYPE_PROFILE, TYPE_GROUP -> {
                    // Profile and group both set up from a user: the given inputPeer, else the
                    // fragment's current user; build throws a NullPointerException if neither is
                    // available.
                    var user = inputPeer
                    if (user == null) {
                        user = fragment?.userConfig?.currentUser!!
                    }
                    dialog.presenter.setupForUser(user)
                }
            }
            return dialog
        }

        fun setMode(mode: Int): Builder {
            this.mode = mode
            return this
        }

        fun setLabel(description: String): Builder {
            this.label = description
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setType(type: Int): Builder {
            this.type = type
            return this
        }

        fun setShowFlag(showFlag: Boolean): Builder {
            this.showFlag = showFlag
            return this
        }

        fun setInputPeer(inputPeer: TLRPC.User): Builder {
            this.inputPeer = inputPeer
            return this
        }
    }

    /**
     * Stored in the delegate rather than here, so it can be set after build and is still read by
     * onDismissHandler when the dialog closes.
     */
    var dismissListener: QrCodeDialogDelegate.DismissListener?
        get() = presenter.getDismissListener()
        set(value) {
            presenter.setDismissListener(value)
        }

    // Draws the logo, clipped to a circle on a white disc, in the centre of the QR code
    private fun drawLogo(width: Int, height: Int, canvas: Canvas, matrix: BitMatrix) {
        // Density-scaled: at density 2.0 this is 8 px. With width 100 the background is then 116
        // px square and the white circle has radius 58, filling it edge to edge.
        val padding = (4 * context.resources.displayMetrics.density).toInt() // 增加白色背景内边距
        val size = width + padding * 2
        val centerX = size / 2f
        val circleBgBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val bgCanvas = Canvas(circleBgBitmap)
        // Clears the new bitmap to fully transparent, so only the white circle is opaque and the
        // square's corners let the canvas beneath show.
        bgCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }
        bgCanvas.drawCircle(centerX, centerX, centerX, paint)
        val logo: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_download_logo)
        // With no drawable, the background bitmap is recycled and nothing is drawn on the QR
        // canvas.
        if (logo == null) {
            circleBgBitmap.recycle()
            return
        }
        val scaledLogoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val logoCanvas = Canvas(scaledLogoBitmap)
        logo.setBounds(0, 0, width, height)
        logo.draw(logoCanvas)
        // Masking with SRC_IN: the circle is drawn first as the destination, then the logo is kept
        // only where that circle has pixels, so the logo's corners turn transparent. The circle's
        // diameter is the smaller of width and height.
        val circledLogoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val circledCanvas = Canvas(circledLogoBitmap)
        val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        circledCanvas.drawCircle(
            width / 2f,
            height / 2f,
            min(width, height) / 2f,
            maskPaint
        )
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        circledCanvas.drawBitmap(scaledLogoBitmap, 0f, 0f, maskPaint)
        maskPaint.xfermode = null
        scaledLogoBitmap.recycle()
        // Offset by padding so the width-wide logo sits centred in the size-wide disc: with width
        // 100 and padding 8 it covers 8 to 108 of 116.
        val logoOffset = padding.toFloat()
        bgCanvas.drawBitmap(circledLogoBitmap, logoOffset, logoOffset, null)
        circledLogoBitmap.recycle()
        val result = QrCodeUtils.makeRounded(circleBgBitmap, true)
        circleBgBitmap.recycle()
        // Centres the finished badge on the matrix dimensions, e.g. a 300-wide matrix and a
        // 116-wide result give x = 92.
        canvas.drawBitmap(result,
            (matrix.width - result.width) / 2f,
            (matrix.height - result.height) / 2f,
            null
        )
        result.recycle()

    }


    /**
     * Must run after inflation and after the delegate has its layout mode and type, since both are
     * read below; it also hands the QR image, photo, name, id and hint views to the delegate.
     */
    private fun bindViews(view: View) {
        ivProfilePhotoBg = view.findViewById(R.id.ivProfilePhotoBg)
        ivProfilePhotoBg.background = GradientDrawable().apply {
            this.shape = GradientDrawable.OVAL
            this.setColor(
                if (Theme.isDarkTheme()) ContextCompat.getColor(context, R.color.color1c1c1e) else ContextCompat.getColor(
                    context, R.color.colorffffff
                )
            )
        }
        layoutRoot = view.findViewById(R.id.layoutRoot)
        layoutRoot.background = Theme.getRootBackgroundDrawable()
        layoutMain = view.findViewById(R.id.layoutMain)
        layoutMain.background = Theme.createRoundDrawable(
            AndroidUtilities.dp(
                44.0f
            ), -0x1
        )
        layoutButton = view.findViewById(R.id.layoutButton)
        layoutButton.background = Theme.createRoundSelectorDrawable(
            AndroidUtilities.dp(10.0f),
            0, Theme.getThemeColor("key_ccf3f3f3_ff1B1D1C")
        )
        tvSendToChat = view.findViewById(R.id.tvSendToChat)
        tvSendToChat.background = Theme.createRoundDrawable(
            AndroidUtilities.dp(
                8.0f
            ), ContextCompat.getColor(context, R.color.color007ee5)
        )
        tvSendToChat.setTextColor(ContextCompat.getColor(context, R.color.colorffffff))
        tvSendToChat.text = LocaleController.getString("sendToChat", R.string.sendToChat)
        tvSendToChat.setOnClickListener {
            onSendClick(
                it
            )
        }
        tvBottomButton = view.findViewById(R.id.tvBottomButton)
        tvShareLabel = view.findViewById<TextView>(R.id.tvShareLabel).also {
            it.text = LocaleController.getString("QrCode", R.string.QrCode)
            it.setTextColor(Theme.getThemeColor("key_010101_ffffff"))
        }

        iv_cancel = view.findViewById(R.id.iv_cancel)
        iv_cancel.colorFilter = PorterDuffColorFilter(
            Theme.getThemeColor("key_93979B"),
            PorterDuff.Mode.SRC_IN
        )
        iv_cancel.setOnClickListener { onCancelClick(it) }

        // MODE_SAVE and MODE_SCAN get their own text; every other value, MODE_COPY_LINK included,
        // shows CopyLink.
        val layoutMode = presenter.getLayoutMode()
        tvBottomButton.text = when (layoutMode) {
            MODE_SAVE -> LocaleController.getString("Save", R.string.Save)
            MODE_SCAN -> LocaleController.getString("Scan", R.string.Scan)
            else -> LocaleController.getString("CopyLink", R.string.CopyLink)
        }
        tvBottomButton.setOnClickListener { onBottomButtonClick(it) }
        val ivProfilePhoto = view.findViewById<BackupImageView>(R.id.ivProfilePhoto)
        ivProfilePhoto.setRoundRadius(AndroidUtilities.dp(50f))
        val tvName = view.findViewById<TextView>(R.id.tvName)
        tvName.setTextColor(
            if (Theme.isDarkTheme()) ContextCompat.getColor(tvName.context, R.color.colorffffff) else ContextCompat.getColor(
                tvName.context, R.color.color323232
            )
        )
        val tvUserId = view.findViewById<TextView>(R.id.tvUserId)
        tvUserId.setTextColor(
            if (Theme.isDarkTheme()) ContextCompat.getColor(tvUserId.context, R.color.colorb2b2b2) else ContextCompat.getColor(
                tvUserId.context, R.color.color979799
            )
        )
        // Chat QR codes show no user id line.
        if (presenter.getQrType() == TYPE_DEFAULT) {
            tvUserId.visibility = View.GONE
        }
        val tvHint = view.findViewById<TextView>(R.id.tvHint)
        // Hidden here regardless of type; it is still passed to the delegate in MainViews.
        tvHint.visibility = View.GONE
        tvHint.setTextColor(
            if (Theme.isDarkTheme()) ContextCompat.getColor(tvHint.context, R.color.colorb2b2b2) else ContextCompat.getColor(
                tvHint.context, R.color.color979799
            )
        )

        val ivQrCode = view.findViewById<ImageView>(R.id.ivQrCode)
        // The delegate receives these views; this class keeps no field for any of them.
        presenter.setMainViews(
            QrCodeDialogDelegate.MainViews(
                ivQrCode = ivQrCode,
                ivProfilePhoto = ivProfilePhoto,
                tvHint = tvHint,
                tvName = tvName,
                tvUserId = tvUserId
            )
        )
        // Pushes the top bar below the action bar by setting its top margin to the current action
        // bar height; the cast requires margin layout params from the parent.
        layoutTop = view.findViewById(R.id.layoutTop)
        val lpTop = layoutTop.layoutParams as ViewGroup.MarginLayoutParams
        lpTop.topMargin = ActionBarView.getCurrentActionBarHeight()
        layoutTop.layoutParams = lpTop

        ivScan = view.findViewById(R.id.ivScan)
        ivScan.setOnClickListener { onScanClick(it) }

        ivChangeQrCodeStyle = view.findViewById(R.id.ivChangeQrCodeStyle)
        ivChangeQrCodeStyle.setOnClickListener { onChangeStyleClick(it) }

        ivResetQrCode = view.findViewById(R.id.ivResetQrCode)
        ivResetQrCode.setOnClickListener { onResetClick(it) }

        val colorIcon = Theme.getThemeColor(Theme.key_ICON_TINT)
        ivScan.drawable?.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)
        ivChangeQrCodeStyle.drawable?.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)
        ivResetQrCode.drawable?.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)

        ivShareQrCode = view.findViewById(R.id.ivShareQrCode)
        ivShareQrCode.drawable?.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)
        ivShareQrCode.setOnClickListener { onShareClick(it) }

        // Group QR codes cannot be restyled or reset from this dialog, so both buttons are hidden.
        if (presenter.getQrType() == TYPE_GROUP) {
            ivResetQrCode.visibility = View.GONE
            ivChangeQrCodeStyle.visibility = View.GONE
        }

    }

    private fun onScanClick(view: View) {
        presenter.openQrScanner()
    }

    /**
     * Change style and reset share refreshQrCode and differ only in the flag: false here, true for
     * reset.
     */
    private fun onChangeStyleClick(view: View) {
        presenter.refreshQrCode(false)
    }

    private fun onResetClick(view: View) {
        presenter.refreshQrCode(true)
    }

    private fun onShareClick(view: View) {
        presenter.shareQrImage()
    }

    private fun onSendClick(view: View) {
        presenter.pickChatsToSend()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onBottomButtonClick(view: View) {
        // Only the three MODE values act; any other layout mode shows CopyLink but the tap matches
        // no branch and does nothing.
        when (presenter.getLayoutMode()) {
            MODE_SAVE -> {
                presenter.saveQrImage(false)
            }

            MODE_SCAN -> {
                presenter.openQrScanner()
            }

            MODE_COPY_LINK -> {
                // An invalid link leaves the dialog open with no toast. A valid link is copied, then
                // the dialog is dismissed and the success toast shown.
                if (AndroidUtilities.isValidLink(presenter.getLink())) {
                    AndroidUtilities.copyToClipboard(presenter.getLink())
                    dismiss()
                    AndroidUtilities.showToast(
                        LocaleController.getString("", R.string.copysuccess),
                        fragment.parentActivity
                    )
                }
            }
        }
    }

    /**
     * Runs once the dialog is shown: orientation is locked, then forced to portrait; if
     * parentActivity is null the safe call skips the assignment.
     */
    private fun onShowHandler(dialogInterface: DialogInterface) {
        AndroidUtilities.lockOrientation(fragment.parentActivity)
        fragment.parentActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * The orientation lock is released and pending delegate work cancelled before the dismiss
     * listener is told.
     */
    private fun onDismissHandler(dialogInterface: DialogInterface) {
        AndroidUtilities.unlockOrientation(fragment.parentActivity)
        presenter.cancelPending()
        presenter.getDismissListener()?.onDismiss()
    }

    //==========================onCreate =======================//
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Builder.build already inflates; this branch only inflates when the dialog was
        // constructed directly and then shown.
        if (!::mainView.isInitialized) {
            inflateViews()
        }
        setContentView(mainView)
        // Back still cancels the dialog, but touches outside it do not.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        // Attached in onCreate, which Dialog runs during the first show before dispatching the
        // show listener, so onShowHandler still fires for that first show.
        setOnShowListener { onShowHandler(it) }
        setOnDismissListener { onDismissHandler(it) }
        // Starts fetching only after the content view is set, so the views bound in inflateViews
        // are already the dialog's content.
        presenter.fetchQrCodeNow()
    }

    /**
     * Public so build can inflate before setupForChat or setupForUser; calling it again replaces
     * both views and rebinds everything.
     */
    fun inflateViews() {
        mainView = View.inflate(context, R.layout.dialog_qrcode_info, null)
        mainViewForDraw = View.inflate(context, R.layout.dialog_qrcode_todraw_layout, null)
        bindViews(mainView)
        presenter.bindDrawViews(mainViewForDraw)
    }

    companion object {
        const val TAG = "QrCodeDialog"
        /**
         * Values for setType and getQrType; TYPE_DEFAULT is also the Builder default.
         */
        const val TYPE_DEFAULT = 1
        const val TYPE_PROFILE = 2
        const val TYPE_GROUP = 3

        /**
         * Layout modes for setStyle, read back through getLayoutMode to pick the bottom button's
         * text and action.
         */
        const val MODE_SAVE = 0
        const val MODE_SCAN = 1
        const val MODE_COPY_LINK = 2

        /**
         * Reports AndroidUtilities.hasPermission for the given request code; marked for API 23 and
         * above.
         */
        @RequiresApi(23)
        private fun isPermissionGranted(activity: Activity?, requestCode: Int): Boolean {
            return AndroidUtilities.hasPermission(activity, requestCode)
        }
    }
}
