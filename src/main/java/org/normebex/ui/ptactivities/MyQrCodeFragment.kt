/*
 * Shows the current user's QR code card. createView binds the card views and the user's name,
 * avatar and username, then posts a request for a QR link. When the reply arrives,
 * handleQrResponse sets the hint and encodes the link into a BitMatrix sized to the image view's
 * measured width. renderQrCode then draws the modules and the centred avatar into a bitmap and
 * sets it on the image view. A failed connection check, a server error or any exception ends in
 * showError, which maps known codes to localized text.
 */
package org.normebex.ui.ptactivities

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import x260ky.m720gs.a2m0t.wz00h.R
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.decoder.Version
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.Hashtable
import kotlin.jvm.internal.Ref
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UserObject
import org.normebex.messenger.qrcode.util.DrawableUtils
import org.normebex.tgnet.PTRPC2
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.TextAppender
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.qrCode.QrCodeUtils
import org.normebex.ui.moment.util.RxTransformers

class MyQrCodeFragment : BaseFragment() {
    /**
     * requestQrCode sends this as the request's peer; createView sets it to a SelfPeer before the
     * posted request runs.
     */
    private var peer: TLRPC.InputChannel? = null
    private lateinit var ivQrCodeForDraw: ImageView
    private var expectedSize = 0
    private val sizeFactor = 7
    private var context : Context? = null
    private var qrBitmap: Bitmap? = null
    private lateinit var tvUserIdForDraw: TextView
    private lateinit var tvNameForDraw: TextView
    private lateinit var tvHintForDraw: TextView
    /**
     * Used by the avatar view. bindUser sets its info before any QR drawing happens.
     */
    private val placeholderDrawable = AvatarDrawable()
    /**
     * Used only for the QR centre fallback, off the main thread. bindUser sets its info too.
     */
    private val qrPlaceholderDrawable = AvatarDrawable()
    private lateinit var layoutForDraw: RelativeLayout
    private lateinit var ivProfilePhotoForDraw: BackupImageView
    /**
     * Takes the avatar already loaded into ivProfilePhotoForDraw or builds a placeholder one, and
     * paints it centred over the modules already drawn on canvas.
     */
    private fun drawProfilePhoto(matrix: BitMatrix, canvas: Canvas) {
        // ✅ 获取 BackupImageView 加载后的 Bitmap 图像
        var photoBitmap: Bitmap? = ivProfilePhotoForDraw.getImageReceiver().getBitmap()

        // ✅ 如果没有图像则使用 qrPlaceholderDrawable 转为 Bitmap
        if (photoBitmap == null) {
            // Integer truncation: a 294 px matrix gives a 58 px square placeholder.
            val size = (matrix.width * 1f / 5).toInt()
            photoBitmap = Bitmap.createBitmap(
                size, size,
                if (qrPlaceholderDrawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            )
            val drawCanvas = Canvas(photoBitmap)
            qrPlaceholderDrawable.setBounds(0, 0, size, size)
            qrPlaceholderDrawable.draw(drawCanvas)
        }

        val bitmap = DrawableUtils.processBitmap(347120, photoBitmap, 150)
        val c = DrawableUtils.processBitmap(347120, QrCodeUtils.decorateLogo(bitmap), 150)


        // ✅ 将 Bitmap 绘制到二维码中心
        canvas.drawBitmap(
            c!!, (matrix.width - c.width) / 2f,
            (matrix.height - c.height) / 2f, null
        )
        canvas.save()

        canvas.restore()
    }


    /**
     * Encodes content and scales it with buildBitMatrix to a size by size square with margin 0.
     * The keys read here must match the ones buildBitMatrix writes, or the casts throw; a
     * WriterException from Encoder.encode goes to the caller.
     */
    @Throws(WriterException::class)
    private fun encodeQrMatrix(
        level: ErrorCorrectionLevel,
        content: String,
        hints: Hashtable<EncodeHintType, Any>,
        size: Int
    ): Pair<BitMatrix, Version> {

        val qrCode = Encoder.encode(content, level, hints)

        val result = buildBitMatrix(qrCode, size, size, 0)

        val bitMatrix = result["BitMatrix"] as BitMatrix
        val version = result["Version"] as Version

        return bitMatrix to version
    }



    /**
     * Gives how many whole times width fits into maxWidth, or 0 once width reaches maxWidth; for
     * example 21 and 300 give 14.
     */
    private fun getScale(width: Int, maxWidth: Int): Int {
        return if (width >= maxWidth) {
            0
        } else {
            maxWidth / width
        }
    }

    /**
     * Draws the matrix into a new ARGB bitmap inside an Observable subscribed on Schedulers.io(),
     * then sets the emitted bitmap on ivQrCodeForDraw in the subscriber.
     */
    private fun renderQrCode(bitMatrix: BitMatrix, version:Version) {
        val qrCodePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#000000")
        }

        // pixels per module; a QR code of this version is (version - 1) * 4 + 21 modules wide
        val scaleX = bitMatrix.width / ((version.versionNumber - 1) * 4 + 5 + 16)

        Observable.create<Bitmap> {
            qrBitmap = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(qrBitmap!!)

            // This reads one pixel per scaleX block. For example, a version 1 code scaled to 294
            // px gives scaleX 14, so x and y take 0, 14 and so on up to 280, and each set pixel
            // fills a 14 px square.
            for (y in 0 until bitMatrix.height step scaleX) {
                for (x in 0 until bitMatrix.width step scaleX) {
                    val px = x.toFloat()
                    val py = y.toFloat()
                    val rect = RectF(px, py, px + scaleX, py + scaleX)
                    if (bitMatrix[x, y]) canvas.drawRect(rect, qrCodePaint)
                }
            }
            // The avatar is drawn last so it covers the centre modules; level H, set in
            // generateQrCode, is the highest error correction level.
            drawProfilePhoto(bitMatrix, canvas)
            it.onNext(qrBitmap!!)
            it.onComplete()
        }
            .compose(RxTransformers.ioMainTransformer())
            .subscribeOn(Schedulers.io())
            .subscribe {
                ivQrCodeForDraw.setImageBitmap(it as Bitmap)
            }
    }

    /**
     * Uses level H and a UTF-8 character set hint, sized to ivQrCodeForDraw's measured width. A
     * width of 0 makes buildBitMatrix fall back to one pixel per module.
     */
    @Throws(WriterException::class)
    private fun generateQrCode(link: String) {
        val hints = Hashtable<EncodeHintType, Any>()
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8")
        val size = ivQrCodeForDraw.measuredWidth
        val (bitMatrix, version) = encodeQrMatrix(
            level = ErrorCorrectionLevel.H,
            content = link,
            hints = hints,
            size = size
        )
        renderQrCode(bitMatrix, version = version)
    }

    /**
     * Must run before bindUser, generateQrCode and showError, which use the lateinit views set
     * here. Colours and background are chosen by Theme.isCurrentThemeDark, and the card gets a
     * fixed dp size only when it already has layout params.
     */
    private  fun bindViews(rootView: View, context: Context) {
        layoutForDraw = rootView.findViewById(R.id.layoutForDraw)
        if (layoutForDraw.layoutParams != null) {
            val layoutParams = layoutForDraw.layoutParams as RelativeLayout.LayoutParams
            layoutParams.width = AndroidUtilities.dp(335f)
            layoutParams.height = AndroidUtilities.dp(425f)
            layoutParams.topMargin = AndroidUtilities.dp(20f)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        }
        @Suppress("DEPRECATION")
        layoutForDraw.background =
            if (Theme.isCurrentThemeDark()) context.resources.getDrawable(R.drawable.shape_group_qrcode_bg_dark)
            else context.resources.getDrawable(R.drawable.shape_group_qrcode_bg)

        tvNameForDraw = rootView.findViewById(R.id.tvName2)
        tvNameForDraw.setTextColor(if (Theme.isCurrentThemeDark()) context.resources.getColor(R.color.colorffffff) else context.resources.getColor(R.color.color323232))
        tvUserIdForDraw = rootView.findViewById(R.id.tvUserId2)
        tvUserIdForDraw.setTextColor(if (Theme.isCurrentThemeDark()) context.resources.getColor(R.color.colorb2b2b2) else context.resources.getColor(R.color.color979799))
        tvHintForDraw = rootView.findViewById(R.id.tvHintForDraw)
        tvHintForDraw.setTextColor(if (Theme.isCurrentThemeDark()) context.resources.getColor(R.color.colorb2b2b2) else context.resources.getColor(R.color.color979799))
        ivProfilePhotoForDraw = rootView.findViewById(R.id.ivProfilePhotoForDraw)
        ivProfilePhotoForDraw.setRoundRadius(AndroidUtilities.dp(50f))
        ivQrCodeForDraw = rootView.findViewById(R.id.ivQrCodeForDraw)
    }

    private fun showDefaultPhoto() {
        // show the placeholder avatar
        ivProfilePhotoForDraw.setImageDrawable(placeholderDrawable)
    }
    /**
     * Both avatar drawables get the user's info, so the visible placeholder and the QR centre
     * fallback match. photo_small is preferred over photo_big, and the placeholder is shown when
     * the user has neither.
     */
    private fun bindUser(user: TLRPC.User) {
        placeholderDrawable.setInfo(user)
        qrPlaceholderDrawable.setInfo(user)
        val photo = user.photo
        if (photo != null) {
            val location = photo.photo_small ?: photo.photo_big
            if (location != null) {
                ivProfilePhotoForDraw.setImage(location, "50_50", null, null)
                ivProfilePhotoForDraw.setImage(location, "50_50", null, null)
            } else {
                showDefaultPhoto()
            }
        } else {
            showDefaultPhoto()
        }
        bindDisplayName(user, tvNameForDraw)
        bindUsername(user, tvUserIdForDraw)
    }

    /**
     * A null username hides the view; otherwise TextAppender gets a builder seeded with "@" plus
     * the username.
     */
    private fun bindUsername(user: TLRPC.User, view: TextView) {
        if (user.username == null) {
            view.visibility = View.GONE
        } else {
            TextAppender.append(StringBuilder("@"), user.username, view)
        }
    }


    private fun bindDisplayName(user: TLRPC.User, view: TextView) {
        view.text = UserObject.getUserName(user)
    }
    /**
     * requestQrCode checks this before sending; in any other state it shows the noNetwork message
     * and sends nothing.
     */
    private fun isGroupType(): Boolean {
        // connection states 3 and 5 count as online
        return getConnectionsManager().getConnectionState() == 3 ||
                getConnectionsManager().getConnectionState() == 5
    }

    /**
     * Scales the module matrix into whole-pixel blocks near width by height. scale counts how many
     * times the matrix plus margins fits the shorter side, and the target shrinks to that multiple
     * so no pixels are left over, keeping the ratio for non-square requests. Each dark module
     * fills a multiple by multiple block, centred by the padding. It returns the matrix and the
     * version under "BitMatrix" and "Version".
     */
    private fun buildBitMatrix(
        qr: QRCode,
        width: Int,
        height: Int,
        margin: Int
    ): Map<String, Any> {
        val matrix = qr.matrix ?: throw IllegalStateException()
        val matrixWidth = matrix.width
        val matrixHeight = matrix.height
        val qrWidth = matrixWidth + margin * 2
        val qrHeight = margin * 2 + matrixHeight
        var targetWidth = width
        var targetHeight = height
        val minSize = Math.min(width, height)
        // Example with margin 0 and a 300 px square: 25 modules give scale 12, fittedSize 300,
        // multiple 12 and padding 0; 21 modules give scale 14 and a 294 px output.
        val scale = if (qrWidth >= minSize) 0 else minSize / qrWidth
        // fit the requested size to a whole multiple of the QR size
        if (scale > 0) {
            val scaledSize = scale * qrWidth
            val fittedSize = (minSize - scaledSize) / 4 * margin + scaledSize
            if (targetWidth == targetHeight) {
                targetWidth = fittedSize
                targetHeight = targetWidth
            } else if (targetWidth > targetHeight) {
                targetWidth = targetWidth * fittedSize / targetHeight
                targetHeight = fittedSize
            } else {
                targetHeight = targetHeight * fittedSize / targetWidth
                targetWidth = fittedSize
            }
        }
        // A request smaller than the code grows to the code's size with multiple 1; for example,
        // 10 px for 21 modules gives 21 px.
        val outputWidth = Math.max(targetWidth, qrWidth)
        val outputHeight = Math.max(targetHeight, qrHeight)
        val multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight)
        val leftPadding = (outputWidth - matrixWidth * multiple) / 2
        val topPadding = (outputHeight - matrixHeight * multiple) / 2
        val result = BitMatrix(outputWidth, outputHeight)
        var y = 0
        var yOutput = topPadding
        while (y < matrixHeight) {
            var x = 0
            var xOutput = leftPadding
            while (x < matrixWidth) {
                if (matrix[x, y].toInt() == 1) {
                    result.setRegion(xOutput, yOutput, multiple, multiple)
                }
                x++
                xOutput += multiple
            }
            y++
            yOutput += multiple
        }
        val returnMap: MutableMap<String, Any> = HashMap()
        returnMap["BitMatrix"] = result
        returnMap["Version"] = qr.version
        return returnMap
    }

    /**
     * link is a holder handed through the callback; handleQrResponse stores the returned link in
     * it before encoding.
     */
    private fun requestQrCode() {
        val link = Ref.ObjectRef<String>()

        val req = PTRPC2.QrCodeRequest()
        req.peer = peer

        if (!isGroupType()) {
            showError(LocaleController.getString("NoNetwork", R.string.noNetwork))
            return
        }
        // onQrCodeResponse reposts the reply with runOnUIThread, because handleQrResponse updates
        // views.
        getConnectionsManager()?.sendRequest(req) { response, error ->
            onQrCodeResponse(
                link,
                response,
                error
            )
        }
    }

    private fun onQrCodeResponse(
        linkRef: Ref.ObjectRef<String>,
        response: TLObject?,
        error: TLRPC.RpcError?
    ) {
        AndroidUtilities.runOnUIThread { handleQrResponse(error, response, linkRef) }
    }

    /**
     * On success the response is cast to GroupQrCode. The hint is the scan-self text when
     * isUserName is set; otherwise it is the selfQrCodeDate text filled with result.date. A failed
     * cast or a WriterException from encoding falls into the catch, which dismisses the dialog and
     * shows the message or "Unknown Error".
     */
    private fun handleQrResponse(
        error: TLRPC.RpcError?,
        response: TLObject?,
        linkRef: Ref.ObjectRef<String>
    ) {
        try {
            if (error == null) {
                val result = response as PTRPC2.GroupQrCode

                linkRef.element = result.link

                val hint =
                    if (result.isUserName)
                        LocaleController.getString("scanSelfQrCode", R.string.ScanSelfQRCode)
                    else
                        String.format(
                            LocaleController.getString("selfQrCodeDate", R.string.selfQrCodeDate),
                            LocaleController.formatDate(result.date.toLong())
                        )

                tvHintForDraw.text = hint

                generateQrCode(linkRef.element)

                // This runs after generateQrCode returns: the encoding has finished, but the
                // Observable drawing may still be running.
                dismissCurrentDialog()

            } else {
                dismissCurrentDialog()
                showError(error.text)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dismissCurrentDialog()
            showError(e.message ?: "Unknown Error")
        }
    }


    /**
     * Maps the four known server codes to localized strings and keeps any other text as it is. It
     * then writes the text to the hint line and shows it in an alert titled with the app name;
     * getParentActivity() is asserted non-null for that title.
     */
    private fun showError(message:String){
        var text = message
        when (text) {
            "QR_CODE_OVERDUE" ->text=LocaleController.getString("QR_CODE_OVERDUE", R.string.qrCodeOverdue)
            "QR_CODE_NOT_FIND" ->text=LocaleController.getString("QR_CODE_NOT_FIND", R.string.qrCodeNotFound)
            "INTERNAL_SERVER_ERROR" ->text=LocaleController.getString("INTERNAL_SERVER_ERROR", R.string.qrCodeError)
            "ADMIN_NO_RIGHTS" ->text=LocaleController.getString("ADMIN_NO_RIGHTS", R.string.qrCodeNoRights)
        }
        tvHintForDraw.text=text
        val builder = AlertDialog2.Builder(getParentActivity())
        builder.setTitle(getParentActivity()!!.getString(R.string.AppName))
        builder.setMessage(text)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        showDialog(builder.create())
    }

    /**
     * onPause restores the activity settings, and onDestroy applies them and then sets portrait
     * orientation.
     */
    override fun onPause() {
        AndroidUtilities.restoreActivitySettings(getParentActivity())
    }

    /**
     * Order matters here: bindViews fills the lateinit views that bindUser needs, and peer is set
     * before the posted requestQrCode reads it. Posting to ivQrCodeForDraw defers the request
     * until after this returns, so the view can have a measured width by then.
     */
    override fun createView(context: Context?): View {
        this.context=context
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setTitle(LocaleController.getString("MyQRCode", R.string.MyQRCode))
        actionBar.updateTitleStyle()
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(item: Int) {
                when (item) {
                    -1 -> {
                        finishFragment()
                    }
                }
            }
        })
        fragmentView = View.inflate(context, R.layout.dialog_qrcode_todraw_layout, null)
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundGray1"))
        bindViews(fragmentView, context!!)
        if (getUserConfig()?.getCurrentUser() != null) bindUser(getUserConfig()?.getCurrentUser()!!)

        peer= TLRPC.SelfPeer()
        ivQrCodeForDraw.post { requestQrCode() }
        return fragmentView
    }

    override fun onDestroy() {
        AndroidUtilities.applyActivitySettings(getParentActivity())

        val activity = getParentActivity()
        if (activity != null) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
