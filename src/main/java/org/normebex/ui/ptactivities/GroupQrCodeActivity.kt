/*
 * Shows a scannable QR code for either a group or the signed-in user; the server returns the link
 * and the code is drawn on the device in one of several visual styles. onCreateView inflates the
 * layout, binds the name and avatar according to the "type" argument, builds the menu and then
 * posts fetchGroupQrCode. The server reply sets styleId and the link, and renderQrByStyle encodes
 * the link with ZXing and passes the module grid to a style-specific renderer, which paints a
 * bitmap inside an Rx Observable and puts it into qrCodeView. The peer, chosen during layout, goes
 * into every request; pendingRequest, disposable and loadingDialog together let a slow request
 * show a loading dialog after 300 ms and let dismissing that dialog cancel the request. Save and
 * share draw the whole container view to a PNG on a "write" task queue, then copy that file to a
 * pictures folder or send it as media to each chosen dialog.
 */
package org.normebex.ui.ptactivities

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import x260ky.m720gs.a2m0t.wz00h.R

import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.decoder.Version
import com.google.zxing.qrcode.encoder.ByteMatrix
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Hashtable
import java.util.Random
import java.util.concurrent.TimeUnit

import kotlin.math.pow

import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.AvatarMerger
import org.normebex.messenger.LocaleController
import org.normebex.messenger.SendMessagesHelper
import org.normebex.messenger.TaskQueue
import org.normebex.messenger.qrcode.util.DrawableUtils
import org.normebex.tgnet.PTRPC2
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.components.qrCode.QrCodeUtils
import org.normebex.ui.ShareFragment
import org.normebex.ui.moment.messenger.MomentMediaHelper
import org.normebex.ui.moment.util.RxTransformers

/**
 * Displays the qr code of a group or of the current user
 */
@SuppressLint("CheckResult")
class GroupQrCodeActivity : BaseFragment() {
    private var qrBitmap: Bitmap? = null
    /**
     * Compared with the self-info type in setupPersonalIcon: 0 (blueType) selects the blue tint
     * key, 1 (redType) the red tint key, and any other value falls back to the gray key.
     */
    private var blueType = 0
    private val redType = 1
    /**
     * Set only for TYPE_GROUP, from the chat_id argument. The group setup paths dereference it
     * with !!, so the chat must already be known to the messages controller when the layout is
     * inflated.
     */
    private var chat: TLRPC.Chat? = null
    /**
     * Holds the 300 ms timer that opens the loading dialog. Reply handlers dispose it on the UI
     * thread, so a reply that arrives before the timer fires never shows the dialog.
     */
    var disposable: Disposable? = null
    /**
     * Chosen once during layout (channel peer, chat peer or SelfPeer) and copied into every fetch,
     * style-change and reset request.
     */
    private var peer: TLRPC.InputChannel? = null

    /**
     * Assigned in inflateLayout. Anything that reads these views, including the renderers and
     * showError, must run after onCreateView has called it.
     */
    private lateinit var qrCodeView: ImageView
    private lateinit var avatarView: BackupImageView
    private lateinit var hintView: TextView
    private lateinit var container: ConstraintLayout

    private var loadingDialog: LoadingDialog? = null

    /**
     * Filled by setInfo with the chat or the user. It is shown whenever no photo is available, and
     * it is drawn into the center of the QR code whenever the avatar view has no loaded bitmap.
     */
    private var avatarDrawable: AvatarDrawable = AvatarDrawable()

    //1 for group 2 for self
    private val TYPE_GROUP = 1
    private val TYPE_SELF = 2
    /**
     * Holds TYPE_GROUP only until inflateLayout overwrites it from the arguments.
     */
    private var type = TYPE_GROUP

    /**
     * Selects the renderer in renderQrByStyle. Group setup sets it to -1, a successful fetch
     * overwrites it with the server's style id, and changeStyleOrReset cycles it.
     */
    private var styleId = 1
    /**
     * Submenu ids dispatched by the click listener in setupActionBar. They must stay distinct from
     * each other and from -1, which that listener handles as the back button.
     */
    private val MENU_SAVE = 1
    private val MENU_SHARE = 2
    private val MENU_STYLE = 3
    private val MENU_RESET = 4
    private val MENU_SCAN = 5
    /**
     * Cleared just before the scanner opens, so the onPause that follows leaves the system bars
     * hidden. onResume sets it back to true.
     */
    private var restoreBarsOnPause = true
    /**
     * Used by renderStyle1 as the side, in modules, of each square corner pattern; a QR finder
     * pattern is 7 modules wide.
     */
    private val STYLE_COUNT = 7

    /**
     * Module offset of the corner-pattern areas in renderStyle1. With 0 they start at the matrix
     * edge, which matches the zero quiet zone that encodeQrMatrix requests.
     */
    private var quietScale = 0

    /**
     * Id of the request in flight, or -1 when there is none. The dismiss listener of the loading
     * dialog cancels only while this is not -1, so the reply callbacks reset it before they
     * dismiss the dialog.
     */
    var pendingRequest = -1

    // only connection states 3 and 5 count as online
    private fun isOnline(): Boolean = getConnectionsManager().getConnectionState() == 3
            || getConnectionsManager().getConnectionState() == 5

    /**
     * Binds the views and reads the "type" argument, which defaults to TYPE_SELF when missing; any
     * value other than 1 or 2 throws. The group or self branch then fills in the name, avatar,
     * title and peer, so setupActionBar must run after this method to see the final type.
     */
    private fun inflateLayout(context: Context) {
        fragmentView = View.inflate(context, R.layout.activity_group_qrcode, null)
        // Setting a click listener makes the root clickable, so taps are consumed here instead of
        // reaching whatever lies behind the fragment.
        fragmentView.setOnClickListener { }
        fragmentView.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"))
        // The second call replaces the first color, so the background_global key is the one that
        // shows.
        fragmentView.setBackgroundColor(Theme.getColor("background_global"))
        hintView = fragmentView.findViewById(R.id.hint)
        qrCodeView = fragmentView.findViewById(R.id.qrCode)
        container = fragmentView.findViewById(R.id.qrContainer)
        val name = fragmentView.findViewById<TextView>(R.id.name)

        type = arguments.getInt("type", TYPE_SELF)
        hintView.text = LocaleController.getString("loading", R.string.groupQrCodeLoading)
        avatarView = fragmentView.findViewById(R.id.avatar)
        avatarView.setRoundRadius(AndroidUtilities.dp(50f))
        if (type == TYPE_GROUP) {
            setupGroupChat(name)
        } else if (type == TYPE_SELF) {
            setupSelfQr(name, context)
        } else throw IllegalArgumentException("type can only be 1 or 2")
    }

    /**
     * Reads chat_id, looks up the cached chat and binds its avatar. A megagroup is addressed as a
     * channel peer with id and access hash; any other group is addressed as a plain chat peer
     * carrying only the id.
     */
    private fun setupGroupChat(name: TextView) {
        setupGroupTitle(name)
        val chatId = arguments.getInt("chat_id")
        chat = getMessagesController().getChat(chatId)
        //bind avatar
        loadAvatarPhoto()
        peer = if (chat!!.megagroup) buildChannelPeer() else buildChatInputPeer()
    }

    /**
     * Also sets styleId to -1, so a group code renders with the plain style until the server reply
     * supplies its own style id. The name may wrap onto two lines and is ellipsized at the end
     * after that.
     */
    private fun setupGroupTitle(name: TextView) {
        name.text = arguments.getString("name")
        name.setSingleLine(false)
        name.maxLines = 2
        name.ellipsize = TextUtils.TruncateAt.END
        styleId = -1
        actionBar
            .setTitle(LocaleController.getString("groupQRCode", R.string.groupQRCode))
    }

    /**
     * setInfo runs before the branch, so avatarDrawable is ready both as the default image here
     * and as the fallback that the renderers later draw into the code.
     */
    private fun loadAvatarPhoto() {
        avatarDrawable.setInfo(chat)
        if (chat!!.photo != null) {
            loadChatPhoto()
        } else {
            setDefaultAvatar()
        }
    }

    /**
     * Prefers photo_small, then photo_big. If neither file location exists but the photo carries a
     * users list, it shows an avatar merged from those users at 59 dp square; only otherwise does
     * it fall back to avatarDrawable.
     */
    private fun loadChatPhoto() {
        var photoSmall = chat!!.photo.photo_small
        if (photoSmall == null) {
            photoSmall = chat!!.photo.photo_big
        }
        if (photoSmall != null) {
            avatarView.setImage(
                photoSmall,
                "50_50",
                null,
                null
            )
        } else {
            if (chat != null && chat!!.photo != null && chat!!.photo.users != null) {
                val bitmap = AvatarMerger.loadMergedAvatar(
                    chat!!.photo.users, AndroidUtilities.dp(59f)
                    , AndroidUtilities.dp(59f)
                )
                avatarView.setImageBitmap(bitmap)
                // Returns early so that setDefaultAvatar below does not replace the merged bitmap.
                return
            }
            setDefaultAvatar()
        }
    }

    /**
     * Used for megagroups: puts the chat id into channel_id and adds the chat's access hash.
     */
    private fun buildChannelPeer(): TLRPC.InputChannelPeer {
        val it = TLRPC.InputChannelPeer()
        it.channel_id = chat!!.id
        it.access_hash = chat!!.access_hash
        return it
    }

    /**
     * Used for groups that are not megagroups; only the chat id is sent.
     */
    private fun buildChatInputPeer(): TLRPC.InputChatPeer {
        val input = TLRPC.InputChatPeer()
        input.chat_id = chat!!.id
        return input
    }

    /**
     * Binds the signed-in user. It sets the title, then the avatar (small photo, else big photo,
     * else avatarDrawable), a SelfPeer so the requests refer to the user's own code, the first and
     * last name joined by a space, and the tinted person icon.
     */
    private fun setupSelfQr(name: TextView, context: Context) {
        actionBar
            .setTitle(LocaleController.getString("QRCode", R.string.MyQrCode))
        val user = getUserConfig().getCurrentUser()
        avatarDrawable.setInfo(user)
        if (user.photo == null) {
            setDefaultAvatar()
        } else if (user.photo.photo_small != null) {
            avatarView.setImage(
                user.photo.photo_small,
                "50_50",
                null,
                null
            )
        } else if (user.photo.photo_big != null) {
            avatarView.setImage(
                user.photo.photo_big,
                "50_50",
                null,
                null
            )
        } else {
            setDefaultAvatar()
        }
        peer = TLRPC.SelfPeer()
        name.text = "${user.first_name} ${user.last_name}"
        setupPersonalIcon(context, name)
    }

    /**
     * Tints the person icon by the self-info type. Gray is used when self info is not loaded or
     * when the type matches neither blueType nor redType; MULTIPLY keeps the icon's shape and
     * multiplies its colors with the theme color.
     */
    private fun setupPersonalIcon(context: Context, name: TextView) {
        val icon = ContextCompat.getDrawable(
            context, R.drawable
                .icon_personallist_man
        )!!
        if (getMessagesController().getSelfInfo() == null) {
            icon.setColorFilter(
                Theme.getColor("key_personalinfo_icon_glay_color"),
                PorterDuff.Mode.MULTIPLY
            )
        } else {
            val type = getMessagesController().getSelfInfo()!!.userDetailInfo.getType()
            if (type == blueType) {
                icon.setColorFilter(
                    Theme.getColor("key_personalinfo_icon_blue_color"),
                    PorterDuff.Mode.MULTIPLY
                )
            } else if (type == redType) {
                icon.setColorFilter(
                    Theme.getColor("key_personalinfo_icon_red_color"),
                    PorterDuff.Mode.MULTIPLY
                )
            } else {
                icon.setColorFilter(
                    Theme.getColor("key_personalinfo_icon_glay_color"),
                    PorterDuff.Mode.MULTIPLY
                )
            }
        }
        // setCompoundDrawables draws the drawable with the bounds it already has, so setBounds to
        // 15×18 dp must come before it.
        icon.setBounds(0, 0,
            AndroidUtilities.dp(15f),
            AndroidUtilities.dp(18f))
        name.setCompoundDrawables(null, null, icon, null)
        // The value 8 is in raw pixels, not dp.
        name.compoundDrawablePadding = 8
    }

    private fun setDefaultAvatar() {
        avatarView.setImageDrawable(avatarDrawable)
    }


    /**
     * Requests the current code for peer; when offline it only shows the no-network error. Online,
     * the reply callback clears pendingRequest and then, on the UI thread, disposes the timer,
     * stores the returned style id, writes the hint and renders the link.
     */
    private fun fetchGroupQrCode() {
        lateinit var link: String
        val it = PTRPC2.QrCodeRequest()
        it.peer = peer
        if (!isOnline()) {
            showError(LocaleController.getString("NoNetwork", R.string.noNetwork))
            return
        }
        pendingRequest = getConnectionsManager().sendRequest(it
        ) { response, error ->
            pendingRequest = -1
            AndroidUtilities.runOnUIThread {
                // Stops the 300 ms timer. If the timer has already fired, dismissCurrentDialog
                // further down closes the loading dialog it opened.
                disposable?.dispose()
                try {
                    if (error == null) {
                        val qrCodeData = response as PTRPC2.GroupQrCode
                        link = qrCodeData.link
                        // Replaces the -1 set for groups, so the render below and later style
                        // changes start from the server's style.
                        styleId = qrCodeData.styleId
                        if (type == TYPE_GROUP) {
                            // When isUserName is set, the hint is a fixed localized text without a
                            // date. Otherwise the reply's date is formatted by LocaleController
                            // and inserted into the localized template.
                            if (qrCodeData.isUserName) {
                                hintView.text = LocaleController
                                    .getString("groupQrCodePublic", R.string.groupQrCodePublic)
                            } else {
                                hintView.text = String.format(
                                    LocaleController
                                        .getString("groupQrCode", R.string.groupQrCodeDate),
                                    LocaleController.formatDate(qrCodeData.date.toLong())
                                )
                            }
                        } else {
                            if (qrCodeData.isUserName) {
                                hintView.text = LocaleController
                                    .getString("scanSelfQrCode", R.string.ScanSelfQRCode)
                            } else {
                                hintView.text = String.format(
                                    LocaleController
                                        .getString("selfQrCodeDate", R.string.selfQrCodeDate),
                                    LocaleController.formatDate(qrCodeData.date.toLong())
                                )
                            }
                        }
                        // Renders with the style id just stored. renderQrByStyle sizes everything
                        // from the measured width of qrCodeView, which is why the fetch is started
                        // through qrCodeView.post.
                        renderQrByStyle(link)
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
        }
    }

    /**
     * Shows the loading dialog on the UI thread, then runs the capture and the file work on the
     * "write" task queue. saveQrToGallery dismisses the dialog when it finishes.
     */
    private fun onSaveClick() {
        showLoading()
        TaskQueue("write")
            .postRunnable(Runnable { this.saveQrToGallery() })
    }

    /**
     * Draws the container to a temporary PNG in app-specific storage, copies it to a public
     * pictures folder and asks the media scanner to index the copy so galleries can list it.
     * Errors are shown in a dialog, and the loading dialog is dismissed on the UI thread once the
     * copy has succeeded or failed.
     */
    private fun saveQrToGallery() {
        val pair = captureContainer()
        val bitmap = pair.first
        val file = pair.second
        val tmpOutput = createOutputFile(file)
        try {
            MomentMediaHelper.getInstance().copyFile(file, tmpOutput)
            MediaScannerConnection.scanFile(
                ApplicationLoader.Companion.getAppContext(),
                arrayOf(tmpOutput.absolutePath),
                arrayOf("image/*", "video/*")
            ) { _, _ -> }
            //release bitmap
            bitmap.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
            AndroidUtilities.runOnUIThread { showError(e.message ?: "Unknown Error") }
        }
        AndroidUtilities.runOnUIThread { loadingDialog?.safeDismiss() }
    }

    /**
     * Draws the container view, as currently laid out, into an ARGB bitmap of the same size and
     * writes it as a PNG to a timestamped file in the app's "qrCode" external files directory. The
     * bitmap is returned with the file so the caller can recycle it. A container with zero width
     * or height makes createBitmap throw.
     */
    private fun captureContainer(): Pair<Bitmap, File> {
        val selfQrWidth = container.getWidth()
        val selfQrHeight = container.getHeight()
        val bitmap = Bitmap.createBitmap(
            selfQrWidth,
            selfQrHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        container.draw(canvas)
        val outputFile = File(
            ApplicationLoader.Companion.getAppContext().getExternalFilesDir("qrCode"),
            "tmpQrCode-" + System.currentTimeMillis() + ".png"
        )
        val os = ByteArrayOutputStream()
        // PNG is lossless, so the encoder ignores the quality argument 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
        val fos = FileOutputStream(outputFile)
        // use closes the file stream even when writeTo throws.
        fos.use { os.writeTo(it) }
        os.flush()
        os.close()
        return Pair(bitmap, outputFile)
    }

    /**
     * Builds a new name from the current time plus the temp file's extension, taken from after the
     * first dot. For "tmpQrCode-12345.png" the extension is "png", which gives a name like
     * "67890.png" in the pictures subfolder; the folder is created first if it is missing.
     */
    private fun createOutputFile(qrCodeFile: File): File {
        val dirRoot = Environment.getExternalStorageDirectory().toString()
        val myDir = File("$dirRoot/Pictures/Potato")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        val name = qrCodeFile.getName()
        val timestamp = System.currentTimeMillis()
        val extension = name.substring(name.indexOf(".") + 1)
        val fileName = "$timestamp.$extension"
        return File(myDir, fileName)
    }

    /**
     * Builds a ChangeReq for peer; when offline, nothing changes and only the error is shown. A
     * style change first advances styleId and wraps after 5 (-1 → 0, 0 → 1, …, 5 → 0), so from any
     * stored value between -1 and 5 the request carries an id from 0 to 5. A reset keeps the
     * current styleId and waits for confirmation, while a style change is sent at once.
     */
    private fun changeStyleOrReset(isReset: Boolean) {
        if (!isOnline()) {
            showError(LocaleController.getString("NoNetwork", R.string.noNetwork))
            return
        }
        if (!isReset) {
            if (styleId >= 5) {
                styleId = 0
            } else {
                styleId++
            }
        }
        val request = PTRPC2.ChangeReq()
        request.isReset = isReset
        request.peer = peer
        request.style_id = styleId
        if (isReset) {
            confirmReset(request)
        } else {
            startQrCodeRequest(request)
        }
    }

    /**
     * Sends a style change or a reset behind the same delayed loading dialog used by the first
     * fetch. On success the hint becomes the dated group text or, for the self code, the scan hint
     * whatever isUserName says. The returned link is then rendered with the styleId already stored
     * locally, because the reply's styleId is not read here.
     */
    private fun startQrCodeRequest(request: PTRPC2.ChangeReq) {
        // show the loading dialog only if the request takes longer than 300 ms
        disposable = Observable.timer(
            300,
            TimeUnit.MILLISECONDS
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { aLong: Long -> showLoading() },
                { throwable: Throwable -> }
            )

        pendingRequest =
            getConnectionsManager().sendRequest(request) { response, error ->
                pendingRequest = -1
                try {
                    if (error == null) {
                        AndroidUtilities.runOnUIThread {
                            disposable?.dispose()
                            val response2 = response as PTRPC2.GroupQrCode
                            if (type == TYPE_GROUP) {
                                hintView.text = String.format(
                                    LocaleController
                                        .getString("groupQrCode", R.string.groupQrCodeDate),
                                    LocaleController.formatDate(response2.date.toLong())
                                )
                            } else {
                                hintView.text = LocaleController
                                    .getString(
                                        "scanSelfQrCode",
                                        R.string.ScanSelfQRCode
                                    )
                            }
                            renderQrByStyle(response2.link)
                            dismissCurrentDialog()
                        }
                    } else {
                        // Logs the raw server text before showError turns it into a localized
                        // message.
                        Log.e("qrCode", error.text)
                        AndroidUtilities.runOnUIThread {
                            disposable?.dispose()
                            dismissCurrentDialog()
                            showError(error.text)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    dismissCurrentDialog()
                    showError(e.message ?: "Unknown Error")
                }
            }
    }

    /**
     * Asks before a reset. Only the positive button sends the prepared request; Cancel closes the
     * dialog and nothing is sent.
     */
    private fun confirmReset(request: PTRPC2.ChangeReq) {
        val alert = AlertDialog2.AlertDialogBuilder(getParentActivity())
        alert.setTitle(LocaleController.getString("ResetConfirm", R.string.resetQrCodeConfirm))
        alert.setMessage(LocaleController.getString("ResetHint", R.string.resetQrCodeHint))
        alert.setPositiveButton(
            LocaleController.getString("OK", R.string.OK)
        ) { dialogInterface: DialogInterface?, i: Int -> resetConfirmed(request) }
        alert.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        showDialog(alert.create())
    }

    /**
     * Closes the confirmation dialog, then sends the reset through the same path as a style
     * change.
     */
    private fun resetConfirmed(request: PTRPC2.ChangeReq) {
        dismissCurrentDialog()
        startQrCodeRequest(request)
    }

    /**
     * Encodes info as UTF-8, then uses styleId to pick an error correction level, a target size
     * for the module grid and a renderer. Styles 0/-1 and 1 fill the full measured width of
     * qrCodeView; 2, 3 and 5 use half of it because those renderers place the code on a background
     * image of full width; style 4 uses the side of a square whose diagonal is 91/125 of the
     * width. Unknown ids fall back to the plain style.
     */
    private fun renderQrByStyle(info: String) {
        val hints = Hashtable<EncodeHintType, Any>()
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        val selfQrWidth = qrCodeView.getMeasuredWidth()
        val qrWidth = qrCodeView.getMeasuredWidth() / 2
        when (styleId) {
            0, -1 -> {
                // Level H lets a QR code be read with about 30% of its codewords damaged, the most
                // of any level. This style draws the avatar over the center of the code.
                val (matrix, version) = encodeQrMatrix(
                    ErrorCorrectionLevel.H, info,
                    hints, selfQrWidth
                )
                renderSimpleQr(matrix, version)
            }
            1 -> {
                val (matrix, version) = encodeQrMatrix(
                    ErrorCorrectionLevel.H, info, hints,
                    selfQrWidth
                )
                renderStyle1(matrix, version)
            }
            2 -> {
                val (matrix, version) = encodeQrMatrix(
                    ErrorCorrectionLevel.Q, info, hints,
                    qrWidth
                )
                renderStyle2(matrix, version)
            }
            3 -> {
                val (matrix, version) = encodeQrMatrix(
                    ErrorCorrectionLevel.Q, info, hints,
                    qrWidth
                )
                renderStyle3(matrix, version)
            }
            4 -> {
                // Example: a measured width of 1000 gives maxSize 728 and diagonal ≈ 514, the side
                // of a square whose diagonal is 728.
                val maxSize = qrCodeView.getMeasuredWidth() / 125.0 * 91.0
                val diagonal = Math.sqrt(maxSize.pow(2.0) / 2).toInt()
                val (matrix, version) = encodeQrMatrix(
                    ErrorCorrectionLevel.M, info, hints,
                    diagonal
                )
                renderStyle4(matrix, version)
            }
            5 -> {
                val (matrix, version) = encodeQrMatrix(
                    ErrorCorrectionLevel.H, info, hints,
                    qrWidth
                )
                renderStyle5(matrix, version)
            }
            else -> {
                val (matrix, version) = encodeQrMatrix(
                    ErrorCorrectionLevel.H, info, hints,
                    selfQrWidth
                )
                renderSimpleQr(matrix, version)
            }
        }
    }

    /**
     * Gives the whole-number factor by which a grid of qrCodeSize modules can be enlarged to fit
     * into expectSize, or 0 when the grid already reaches or exceeds it. Example: 29 modules into
     * 600 px gives 20; 29 modules into 20 px gives 0.
     */
    private fun calcScale(qrCodeSize: Int, expectSize: Int): Int {
        return if (qrCodeSize >= expectSize) {
            0
        } else expectSize / qrCodeSize
    }

    /**
     * Turns the encoder's module grid into a pixel BitMatrix in which each module is a square of
     * multiple × multiple pixels, centered on a canvas at least as large as the grid. When the
     * grid fits into the requested size, that size is first shrunk to a whole multiple of the
     * grid, so no margin is left over. Returns the BitMatrix and the QR version in a map under the
     * keys "BitMatrix" and "Version".
     */
    private fun buildMatrixMap(
        code: QRCode,
        width0: Int,
        height0: Int,
        quietZone: Int
    ): Map<String, Any> {
        var width = width0
        var height = height0
        val input: ByteMatrix = code.getMatrix() ?: throw IllegalStateException()
        val inputWidth = input.getWidth()
        val inputHeight = input.getHeight()
        val qrWidth =
            inputWidth + (quietZone shl 1)
        val qrHeight =
            inputHeight + (quietZone shl 1)
        var paddingLeft: Int
        var paddingTop: Int
        val scale: Int = calcScale(qrWidth, Math.min(width, height))
        if (scale > 0) {
            Log.d(
                "renderResult",
                "qrCode scale enable! scale: $scale, qrSize:$qrWidth, expectSize:${width}x$height"
            )
            // Example with quietZone 0, a 29-module grid and 600×600 requested: scale is 20 and
            // newQrSize 580, the padding term is 0, and width and height both become 580.
            val newQrSize = qrWidth * scale
            paddingLeft = (Math.min(width, height) - newQrSize) / 4 * quietZone
            paddingTop = paddingLeft
            //scale qr code size
            paddingTop += newQrSize
            paddingLeft = paddingTop
            // For a non-square request the longer side keeps its proportion. With 600×300 and a
            // 29-module grid, scale is 10 and newQrSize 290, so width becomes 580 and height 290.
            if (width == height) {
                width = paddingLeft
                height = width
            } else if (width > height) {
                width = paddingLeft * width / height
                height = paddingLeft
            } else {
                height = paddingLeft * height / width
                width = paddingLeft
            }
        }
        // From here on, paddingLeft and paddingTop hold the output canvas size, which is never
        // smaller than the grid. In the 580 example multiple is 580/29 = 20 and both offsets are
        // (580 − 29·20)/2 = 0; if the request was smaller than the grid, the canvas is the grid
        // itself and multiple is 1.
        paddingLeft = Math.max(width, qrWidth)
        paddingTop = Math.max(height, qrHeight)
        val multiple = Math.min(paddingLeft / qrWidth, paddingTop / qrHeight)
        var leftPadding = (paddingLeft - inputWidth * multiple) / 2
        var topPadding = (paddingTop - inputHeight * multiple) / 2
        val newOutput = BitMatrix(paddingLeft, paddingTop)
        var inputY = 0
        var outputY = topPadding
        // Copies each dark module (value 1 in the ByteMatrix) as a filled region of multiple ×
        // multiple pixels; light modules stay unset.
        while (inputY < inputHeight) {
            // Write the contents of this row of the barcode
            var inputX = 0
            var outputX = leftPadding
            while (inputX < inputWidth) {
                if (input.get(inputX, inputY).toInt() == 1) {
                    newOutput.setRegion(outputX, outputY, multiple, multiple)
                }
                inputX += 1
                outputX += multiple
            }
            inputY += 1
            outputY += multiple
        }
        return mapOf<String, Any>(
            "BitMatrix" to newOutput,
            "Version" to code.getVersion()
        )
    }

    /**
     * Encodes with ZXing at the given error correction level and scales the result to a square of
     * about qrWidth pixels with no quiet zone; styles 2, 3 and 5 add a one-module border
     * themselves. Encoder.encode throws WriterException when the text fits no QR version at that
     * level, and the callers' catch blocks turn that into an error dialog.
     */
    private fun encodeQrMatrix(
        errorCorrectionLevel: ErrorCorrectionLevel,
        info: String, hints: Hashtable<EncodeHintType, Any>, qrWidth: Int
    ): Pair<BitMatrix, Version> {
        val code = Encoder.encode(
            info,
            errorCorrectionLevel, hints
        )
        val map = buildMatrixMap(code, qrWidth, qrWidth, 0)
        return Pair(
            map["BitMatrix"] as BitMatrix,
            map["Version"] as Version
        )
    }

    /**
     * Paints each dark module as a black square, then overlays the center avatar. blockSize is the
     * matrix width divided by the version's module count (21 for version 1, plus 4 per later
     * version): a 580 px matrix of version 3 (29 modules) gives 20 px blocks.
     */
    private fun renderSimpleQr(matrix: BitMatrix, version: Version) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val qrSize = 4 * (version.getVersionNumber() - 1) + 21
        val blockSize: Int = matrix.getWidth() / qrSize
        paint.setColor(Color.parseColor("#000000"))
        Observable.create<Bitmap> { emitter ->
            val qrBitmap = Bitmap.createBitmap(
                matrix.getWidth(), matrix
                    .getHeight(), Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(qrBitmap!!)
            for (y in 0 until matrix.getHeight() step blockSize) {
                for (x in 0 until matrix.getWidth() step blockSize) {
                    val rect = RectF(
                        x.toFloat(), y.toFloat(),
                        x + blockSize.toFloat(),
                        y + blockSize.toFloat()
                    )
                    // Reading one pixel per block is enough because buildMatrixMap fills whole
                    // blocks and, with the zero quiet zone, blocks start at offset 0.
                    if (matrix.get(x, y)) {
                        canvas.drawRect(rect, paint)
                    }
                }
            }
            //draw center logo
            drawCenterAvatar(matrix, canvas)
            emitter.onNext(qrBitmap!!)
            emitter.onComplete()
        }.compose(RxTransformers.ioMainTransformer()).subscribeOn(Schedulers.io()).subscribe { bitmap -> qrCodeView.setImageBitmap(bitmap) }
    }

    /**
     * Draws the two top corner patterns as squares in their own colors and every other module as a
     * dot; dark dots get one of the two colors at random and light dots are white. The bottom-left
     * corner pattern is drawn last as a ring and a center square. With quietScale 0 the top-left
     * area is x and y in [0, 7·b), the top-right area is x in [(n−7)·b, width) with y in [0, 7·b),
     * and dots cover everything outside the bottom-left 7×7 area; for n = 29 and b = 20 both the
     * top-right area and the bottom-left area start at 440.
     */
    private fun renderStyle1(matrix: BitMatrix, version: Version) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val qrSize = 4 * (version.getVersionNumber() - 1) + 21
        val width = matrix.getWidth()
        val blockSize: Int = width / qrSize
        val leftRed = STYLE_COUNT * blockSize
        val leftTopRed = quietScale * blockSize
        val rightTopRed = quietScale * blockSize
        val leftRedBottom = STYLE_COUNT * blockSize
        val rightGray = (qrSize - STYLE_COUNT) * blockSize
        val bottomRedTop = width - quietScale * blockSize
        val bottomBlueTop =
            width - STYLE_COUNT * blockSize
        val bottomRightRed =
            width - quietScale * blockSize
        Observable.create<Bitmap> { emitter ->
            val qrBitmap = Bitmap.createBitmap(
                matrix.getWidth(), matrix
                    .getHeight(), Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(qrBitmap!!)
            for (y in 0 until matrix.getHeight() step blockSize) {
                for (x in 0 until matrix.getWidth() step blockSize) {
                    val rect = RectF(
                        x.toFloat(), y.toFloat(),
                        x + blockSize.toFloat(),
                        y + blockSize.toFloat()
                    )
                    if (leftTopRed <= x && x < leftRed
                        && y >= rightTopRed && y < leftRedBottom
                    ) {
                        // top left finder pattern in blue
                        paint.setColor(Color.parseColor("#0D5181"))
                        if (matrix.get(x, y)) {
                            canvas.drawRect(rect, paint)
                        }
                    } else if (rightGray <= x && x < bottomRedTop
                        && y >= rightTopRed && y < leftRedBottom
                    ) {
                        // top right finder pattern in red
                        paint.setColor(Color.parseColor("#FD4A52"))
                        if (matrix.get(x, y)) {
                            canvas.drawRect(rect, paint)
                        }
                    } else if (!(leftTopRed <= x && x < leftRed)
                        || y < bottomBlueTop || y >= bottomRightRed
                    ) {
                        // other modules as random blue and red dots, the bottom left finder is drawn below
                        paint.setColor(
                            if (matrix.get(x, y)) run {
                                // nextInt can return a negative value, but % 2 == 0 still matches
                                // only even values, so each dark dot gets one of the two colors by
                                // chance and the pattern changes on every render.
                                if (Random().nextInt() % 2 == 0) Color.parseColor("#0D5181") else Color.parseColor("#FD4A52")
                            } else Color.WHITE
                        )
                        canvas.drawCircle(
                            rect.left + blockSize / 2, rect.top + blockSize / 2,
                            blockSize / 2.toFloat(), paint
                        )
                    }
                }
            }
            val circlePaint = Paint()
            circlePaint.setAntiAlias(true)
            circlePaint.setStyle(Paint.Style.STROKE)
            circlePaint.setStrokeWidth(blockSize.toFloat())
            circlePaint.setColor(Color.parseColor("#0D5181"))
            // A stroke of width b centered on the rectangle from 0.5·b to 6.5·b covers 0 to 7·b,
            // which gives the 7-module outer ring; the filled square from 2·b to 5·b below is its
            // 3-module center. The y coordinates are based on width, which holds because
            // buildMatrixMap returns a square for the square size encodeQrMatrix requests.
            canvas.drawRect(
                RectF(
                    0.5f * blockSize,
                    width - 6.5f * blockSize,
                    6.5f * blockSize,
                    width - 0.5f * blockSize
                ), circlePaint
            )
            circlePaint.setColor(Color.parseColor("#FD4A52"))
            circlePaint.setStyle(Paint.Style.FILL)
            canvas.drawRect(
                RectF(
                    2f * blockSize,
                    width - 5f * blockSize,
                    5f * blockSize,
                    width - 2f * blockSize
                ), circlePaint
            )
            //draw center logo finally
            drawCenterAvatar(matrix, canvas)
            emitter.onNext(qrBitmap!!)
            emitter.onComplete()
        }.compose(RxTransformers.ioMainTransformer())
            .subscribe { bitmap -> qrCodeView.setImageBitmap(bitmap) }
    }

    /**
     * Draws the dark modules in one color on a bitmap of the matrix size and overlays the avatar
     * at width/3.5. It then composes that bitmap onto a full-width square output over the
     * style2_bg resource scaled to the view width, with a one-module border in borderColor behind
     * the code. The code is centered in the band from a quarter to three quarters of the width and
     * starts 7/20 of the width from the top.
     */
    private fun renderStyle2(matrix: BitMatrix, version: Version) {
        val selfQrWidth = qrCodeView.getMeasuredWidth()
        val outPutBitmap = Bitmap.createBitmap(selfQrWidth
            , selfQrWidth, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val qrSize = 4 * (version.getVersionNumber() - 1) + 21
        val blockSize: Int = matrix.getWidth() / qrSize
        Observable.create<Bitmap> { emitter ->
            val qrBitmap = Bitmap.createBitmap(
                matrix.getWidth(), matrix
                    .getHeight(), Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(qrBitmap!!)
            val borderColor = Color.parseColor("#FFCAC2")
            paint.setColor(Color.parseColor("#FE6850"))
            for (y in 0 until matrix.getHeight() step blockSize) {
                for (x in 0 until matrix.getWidth() step blockSize) {
                    if (matrix.get(x, y)) {
                        val rect = RectF(
                            x.toFloat(), y.toFloat(),
                            x + blockSize.toFloat(),
                            y + blockSize.toFloat()
                        )
                        canvas.drawRect(rect, paint)
                    }
                }
            }
            drawAvatarOverlay(
                (matrix.getWidth() / 3.5f).toInt(),
                (matrix.getWidth() / 3.5f).toInt(), canvas, matrix
            )
            val canvasO = Canvas(outPutBitmap)
            val bitmap =
                BitmapFactory.decodeResource(getParentActivity()!!.getResources(), R.drawable.style2_bg)
            val matrx = Matrix()
            // Scaling by the width ratio on both axes keeps the background's aspect ratio; its
            // scaled height is whatever that ratio gives inside the square output.
            val widthRatio = selfQrWidth.toFloat() / bitmap.getWidth()
            matrx.postScale(widthRatio, widthRatio)
            val resizeBmp = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(),
                matrx, false
            )
            canvasO.drawBitmap(resizeBmp, 0f, 0f, null)
            val halfWidth = selfQrWidth / 2
            // Example: W = 1000 and a 493 px matrix give left = 250 + (500 − 493)/2 = 253, using
            // integer halving, and top = 350 + 3 = 353.
            val left = selfQrWidth / 4f + (halfWidth - matrix.getWidth()) / 2
            val top = selfQrWidth / 20f * 7f + (halfWidth - matrix.getWidth()) / 2
            val border = blockSize * 1f
            val borderRect = RectF(
                left - border, top - border,
                qrBitmap!!.getWidth() + left + border,
                qrBitmap!!.getHeight() + top + border
            )
            val paint1 = Paint()
            paint1.setColor(borderColor)
            paint1.setAntiAlias(true)
            paint1.setStyle(Paint.Style.FILL)
            canvasO.drawRect(borderRect, paint1)
            canvasO.drawBitmap(qrBitmap!!, left, top, null)
            // The intermediate bitmaps are recycled once drawn onto the output; only outPutBitmap
            // reaches qrCodeView.
            qrBitmap!!.recycle()
            resizeBmp.recycle()
            emitter.onNext(outPutBitmap)
            emitter.onComplete()
        }.compose(RxTransformers.ioMainTransformer())
            .subscribe { bitmap -> qrCodeView.setImageBitmap(bitmap) }
    }

    /**
     * Uses the same composition as renderStyle2, with black modules, a white border and the
     * style3_bg background. The code starts 9/20 of the width from the top: with W = 1000 and a
     * 493 px matrix it sits at (253, 453).
     */
    private fun renderStyle3(matrix: BitMatrix, version: Version) {
        val selfQrWidth = qrCodeView.getMeasuredWidth()
        val outPutBitmap = Bitmap.createBitmap(selfQrWidth
            , selfQrWidth, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val qrSize = 4 * (version.getVersionNumber() - 1) + 21
        val blockSize: Int = matrix.getWidth() / qrSize
        Observable.create<Bitmap> { emitter ->
            val qrBitmap = Bitmap.createBitmap(
                matrix.getWidth(), matrix
                    .getHeight(), Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(qrBitmap!!)
            val moduleColor = Color.parseColor("#000000")
            val borderColor = Color.parseColor("#FFFFFF")
            paint.setColor(moduleColor)
            for (y in 0 until matrix.getHeight() step blockSize) {
                for (x in 0 until matrix.getWidth() step blockSize) {
                    if (matrix.get(x, y)) {
                        val rect = RectF(
                            x.toFloat(), y.toFloat(),
                            x + blockSize.toFloat(),
                            y + blockSize.toFloat()
                        )
                        canvas.drawRect(rect, paint)
                    }
                }
            }
            drawAvatarOverlay(
                (matrix.getWidth() / 3.5f).toInt(),
                (matrix.getWidth() / 3.5f).toInt(), canvas, matrix
            )
            val canvasO = Canvas(outPutBitmap)
            val bitmap =
                BitmapFactory.decodeResource(getParentActivity()!!.getResources(), R.drawable.style3_bg)
            val matrx = Matrix()
            val widthRatio = selfQrWidth.toFloat() / bitmap.getWidth()
            matrx.postScale(widthRatio, widthRatio)
            val resizeBmp = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(),
                matrx, false
            )
            canvasO.drawBitmap(resizeBmp, 0f, 0f, null)
            val halfWidth = selfQrWidth / 2
            val left = selfQrWidth / 4f + (halfWidth - matrix.getWidth()) / 2
            val top = selfQrWidth / 20f * 9f + (halfWidth - matrix.getWidth()) / 2
            val border = blockSize * 1f
            val borderRect = RectF(
                left - border, top - border,
                qrBitmap!!.getWidth() + left + border,
                qrBitmap!!.getHeight() + top + border
            )
            val paint1 = Paint()
            paint1.setColor(borderColor)
            paint1.setAntiAlias(true)
            paint1.setStyle(Paint.Style.FILL)
            canvasO.drawRect(borderRect, paint1)
            canvasO.drawBitmap(qrBitmap!!, left, top, null)
            qrBitmap!!.recycle()
            resizeBmp.recycle()
            emitter.onNext(outPutBitmap)
            emitter.onComplete()
        }.compose(RxTransformers.ioMainTransformer())
            .subscribe { bitmap -> qrCodeView.setImageBitmap(bitmap) }
    }

    /**
     * Uses the same composition as renderStyle3 (white border, code starting 9/20 of the width
     * from the top), with a different module color and the style5_bg background. Its matrix is
     * encoded at level H at half the view width.
     */
    private fun renderStyle5(matrix: BitMatrix, version: Version) {
        val selfQrWidth = qrCodeView.getMeasuredWidth()
        val outPutBitmap = Bitmap.createBitmap(selfQrWidth
            , selfQrWidth, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val qrSize = 4 * (version.getVersionNumber() - 1) + 21
        val blockSize: Int = matrix.getWidth() / qrSize
        Observable.create<Bitmap> { emitter ->
            val qrBitmap = Bitmap.createBitmap(
                matrix.getWidth(), matrix
                    .getHeight(), Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(qrBitmap!!)
            paint.setColor(Color.parseColor("#640F14"))
            for (y in 0 until matrix.getHeight() step blockSize) {
                for (x in 0 until matrix.getWidth() step blockSize) {
                    if (matrix.get(x, y)) {
                        val rect = RectF(
                            x.toFloat(), y.toFloat(),
                            x + blockSize.toFloat(),
                            y + blockSize.toFloat()
                        )
                        canvas.drawRect(rect, paint)
                    }
                }
            }
            drawAvatarOverlay(
                (matrix.getWidth() / 3.5f).toInt(),
                (matrix.getWidth() / 3.5f).toInt(), canvas, matrix
            )
            val canvasO = Canvas(outPutBitmap)
            val bitmap =
                BitmapFactory.decodeResource(getParentActivity()!!.getResources(), R.drawable.style5_bg)
            val matrx = Matrix()
            val widthRatio = selfQrWidth.toFloat() / bitmap.getWidth()
            matrx.postScale(widthRatio, widthRatio)
            val resizeBmp = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(),
                matrx, false
            )
            canvasO.drawBitmap(resizeBmp, 0f, 0f, null)
            val halfWidth = selfQrWidth / 2
            val left = selfQrWidth / 4f + (halfWidth - matrix.getWidth()) / 2
            val top = selfQrWidth / 20f * 9f + (halfWidth - matrix.getWidth()) / 2
            val border = blockSize * 1f
            val borderRect = RectF(
                left - border, top - border,
                qrBitmap!!.getWidth() + left + border,
                qrBitmap!!.getHeight() + top + border
            )
            val paint1 = Paint()
            paint1.setColor(Color.parseColor("#FFFFFF"))
            paint1.setAntiAlias(true)
            paint1.setStyle(Paint.Style.FILL)
            canvasO.drawRect(borderRect, paint1)
            canvasO.drawBitmap(qrBitmap!!, left, top, null)
            qrBitmap!!.recycle()
            resizeBmp.recycle()
            emitter.onNext(outPutBitmap)
            emitter.onComplete()
        }.compose(RxTransformers.ioMainTransformer())
            .subscribe { bitmap -> qrCodeView.setImageBitmap(bitmap) }
    }

    /**
     * Renders the avatar into a width × height bitmap, rounds it, passes it through
     * QrCodeUtils.modifyLogo, rounds it again and centers the result on the matrix-sized canvas. A
     * loaded photo is scaled by the width ratio only, so a non-square photo keeps its aspect
     * ratio; without a photo, avatarDrawable fills the square. Styles 2, 3 and 5 pass width/3.5,
     * for example 140 px for a 493 px matrix.
     */
    private fun drawAvatarOverlay(
        width: Int, height: Int, canvas: Canvas,
        matrix: BitMatrix
    ) {
        val avatarBitmap = Bitmap.createBitmap(
            width,
            height,
            if (avatarDrawable.getOpacity() != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val avatarCanvas = Canvas(avatarBitmap)

        if (avatarView.getImageReceiver().getBitmap() == null) {
            avatarDrawable.setBounds(0, 0, width, height)
            avatarDrawable.draw(avatarCanvas)
        } else {
            val avatarMatrx: Matrix = Matrix()
            val widthRatio = width.toFloat() / avatarView.getImageReceiver().getBitmap()
                .getWidth()
            avatarMatrx.postScale(widthRatio, widthRatio)
            avatarCanvas.drawBitmap(avatarView.getImageReceiver().getBitmap(), avatarMatrx, null)
        }

        // 347120 rounds all corners
        val sourceBitmap = DrawableUtils.fillet(347120, avatarBitmap, 150)

        val clippedBitmap: Bitmap = QrCodeUtils.modifyLogo(sourceBitmap)

        val circleBitmap = DrawableUtils.fillet(347120, clippedBitmap, 150)
        canvas.drawBitmap(
            circleBitmap, (matrix.getWidth() - circleBitmap.getWidth()) / 2f,
            (matrix.getHeight() - circleBitmap.getHeight()) / 2f, null
        )
        // Recycling right after drawBitmap works because the pixels have already been drawn into
        // the canvas's own bitmap.
        circleBitmap.recycle()
    }

    /**
     * Used by renderSimpleQr and renderStyle1. A loaded photo is used at its own pixel size
     * without scaling; otherwise avatarDrawable is drawn into a square one fifth of the matrix
     * width (116 px for a 580 px matrix). The avatar is then rounded, passed through modifyLogo,
     * rounded again and centered on the canvas.
     */
    private fun drawCenterAvatar(matrix: BitMatrix, canvas: Canvas) {
        var avatarBitmap = avatarView.getImageReceiver().getBitmap()
        if (avatarBitmap == null) {
            // fall back to the drawn avatar at a fifth of the qr code size
            val width = (matrix.getWidth() * 1.0f / 5).toInt()
            val height = (matrix.getWidth() * 1.0f / 5).toInt()
            avatarBitmap = Bitmap.createBitmap(
                width,
                height,
                if (avatarDrawable.getOpacity() != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            )
            val avatarCanvas = Canvas(avatarBitmap!!)
            avatarDrawable.setBounds(0, 0, width, height)
            avatarDrawable.draw(avatarCanvas)
        }
        val logoBitmap = DrawableUtils.fillet(
            347120,
            QrCodeUtils.modifyLogo(DrawableUtils.fillet(347120, avatarBitmap, 150)), 150
        )!!
        canvas.drawBitmap(
            logoBitmap, (matrix.getWidth() - logoBitmap.getWidth()) / 2f,
            (matrix.getHeight() - logoBitmap.getHeight()) / 2f, null
        )
        canvas.save()
        canvas.restore()
    }

    /**
     * Draws the dark modules in one color, with no avatar overlay. It places the style4_bg
     * background inside the square output, then skews and rotates the code before drawing it over
     * the background.
     */
    private fun renderStyle4(matrix: BitMatrix, version: Version) {
        val selfQrWidth = qrCodeView.getMeasuredWidth()
        val outPutBitmap = Bitmap.createBitmap(selfQrWidth
            , selfQrWidth, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val qrSize = 4 * (version.getVersionNumber() - 1) + 21
        val blockSize: Int = matrix.getWidth() / qrSize
        Observable.create<Bitmap> { emitter ->
            val qrBitmap = Bitmap.createBitmap(
                matrix.getWidth(), matrix
                    .getHeight(), Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(qrBitmap!!)
            val moduleColor = Color.parseColor("#30D083")
            for (y in 0 until matrix.getHeight() step blockSize) {
                for (x in 0 until matrix.getWidth() step blockSize) {
                    if (matrix.get(x, y)) {
                        val rect = RectF(
                            x.toFloat(), y.toFloat(),
                            x + blockSize.toFloat(),
                            y + blockSize.toFloat()
                        )
                        paint.setColor(moduleColor)
                        canvas.drawRect(rect, paint)
                    }
                }
            }
            val canvasO = Canvas(outPutBitmap)
            val bitmap =
                BitmapFactory.decodeResource(getParentActivity()!!.getResources(), R.drawable.style4_bg)
            val matrx = Matrix()
            // Taking the smaller of the two ratios fits the whole background inside the square,
            // and the x offset (W − bgWidth·ratio)/2 centers it horizontally at the top.
            val ratio = Math.min(
                selfQrWidth
                        .toFloat() / bitmap.getWidth(), selfQrWidth
                    .toFloat() / bitmap.getHeight()
            )
            matrx.postScale(ratio, ratio)
            val resizeBmp = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(),
                matrx, false
            )
            canvasO.drawBitmap(
                resizeBmp,
                (selfQrWidth - bitmap.getWidth() * ratio) / 2, 0f, null
            )
            //draw qrCode
            //rotate qrCode 45 degrees
            val matrixRotate = Matrix()
            val diagonal = Math.sqrt(
                matrix.getWidth().toDouble().pow(2.0)
                        + matrix.getWidth().toDouble().pow(2.0)
            ).toFloat()
            val offset = matrix.getWidth() / 362f * 62f
            // setPolyToPoly keeps the corners (0,0) and (w,w) and pulls (w,0) and (0,w) inward by
            // offset on each axis, which turns the square into a rhombus. Rotating by −45° then
            // lays the kept diagonal horizontally, so the result is about w·√2 wide and flatter
            // than it is wide. Example: w = 514 gives offset ≈ 88 and diagonal ≈ 727.
            matrixRotate.setPolyToPoly(
                floatArrayOf(
                    0f, 0f, matrix.getWidth() + 0f, 0f,
                    matrix.getWidth() + 0f, matrix.getWidth() + 0f,
                    0f, matrix.getWidth() + 0f
                ),
                0,
                floatArrayOf(
                    0f, 0f,
                    matrix.getWidth() - offset,
                    offset, matrix.getWidth().toFloat(),
                    matrix.getWidth().toFloat(), offset,
                    matrix.getWidth() - offset
                ),
                0,
                4
            )
            matrixRotate.postRotate(-45f)
            // createBitmap with a matrix returns a new bitmap sized to the transformed bounds,
            // which is why the x offset below uses diagonal rather than the matrix width.
            val bitmapRotate = Bitmap.createBitmap(
                qrBitmap!!, 0, 0,
                matrix.getWidth(),
                matrix.getHeight(), matrixRotate, false
            )
            // x = (W − diagonal)/2 centers the rhombus horizontally; y = 5·W/125 is a fixed top
            // offset, 40 px for W = 1000.
            canvasO.drawBitmap(
                bitmapRotate, (selfQrWidth - diagonal) / 2,
                5f * (selfQrWidth / 125f), null
            )
            qrBitmap!!.recycle()
            emitter.onNext(outPutBitmap)
            emitter.onComplete()
        }.compose(RxTransformers.ioMainTransformer()).subscribe { bitmap -> qrCodeView.setImageBitmap(bitmap) }
    }

    /**
     * Registers one listener for every menu id and builds the overflow submenu according to type.
     * Groups get save and share; the self code gets save, reset, change style and scan. All icons
     * are tinted with the same light color key.
     */
    private fun setupActionBar(context: Context) {
        val menu = actionBar.createMenu()
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == MENU_SAVE) {
                    onSaveClick()
                } else if (id == MENU_SHARE) {
                    openGroupSelector()
                } else if (id == MENU_RESET) {
                    changeStyleOrReset(true)
                } else if (id == MENU_STYLE) {
                    changeStyleOrReset(false)
                } else if (id == MENU_SCAN) {
                    // Without camera permission it requests it with code 20, and
                    // onRequestPermissionsResultFragment opens the scanner if the permission is
                    // granted; with permission, the scanner opens directly.
                    if (getParentActivity().checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                        getParentActivity().requestPermissions(arrayOf("android.permission.CAMERA"), 20)
                    } else {
                        restoreBarsOnPause = false
                        //开始扫码
                        j2QrScan()
                    }
                } else if (id == -1) {
                    // Id -1 is handled as the back button and closes the fragment.
                    finishFragment()
                }
            }

            override fun canOpenMenu(): Boolean {
                return true
            }
        })
        val it = menu.addItem(0, R.drawable.ic_ab_other)
        //menu item save to album
        var drawable = context.getResources().getDrawable(R.drawable.icon_a_save)
        tintDrawable(drawable)
        it.addSubItem(MENU_SAVE, drawable, LocaleController.getString("saveToAlbum", R.string.saveQrCode))
        if (type == TYPE_GROUP) {
            //menu item share
            drawable = context.getResources().getDrawable(R.drawable.icon_a_share)
            tintDrawable(drawable)
            it.addSubItem(
                MENU_SHARE,
                drawable,
                LocaleController.getString("shareQrCode", R.string.shareQrCode)
            )
        } else {
            drawable = context.getResources().getDrawable(R.drawable.icon_a_reset)
            tintDrawable(drawable)
            it.addSubItem(MENU_RESET, drawable, LocaleController.getString("resetQrCode", R.string.resetQrCode))
            //menu item change style
            drawable = context.getResources().getDrawable(R.drawable.icon_a_style)
            tintDrawable(drawable)
            it.addSubItem(MENU_STYLE, drawable, LocaleController.getString("changeStyle", R.string.changeStyle))
            //menu scan qrCode
            drawable = context.getResources().getDrawable(R.drawable.icon_a_scan)
            tintDrawable(drawable)
            it.addSubItem(MENU_SCAN, drawable, LocaleController.getString("scan", R.string.Scan))
        }
    }

    /**
     * Opens the scanner and makes the system bars transparent. The menu handler clears
     * restoreBarsOnPause before calling this, so the onPause that follows does not restore the
     * bars.
     */
    private fun j2QrScan() {
        presentFragment(QrScanActivity())
        makeSystemBarsTransparent()
    }

    private fun tintDrawable(drawable: Drawable) {
        drawable.setColorFilter(Theme.getColor("key_global_light_color"),
            PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Opens ShareFragment with IsMoments set. Its selection callback receives the chosen dialog
     * ids, shows the loading dialog and hands the capture and sending to the "write" task queue.
     */
    private fun openGroupSelector() {
        val fragment = ShareFragment()
        val bundle = Bundle()
        bundle.putBoolean("IsMoments", true)
        fragment.setArguments(bundle)
        fragment.setSelectionCallback { dids: ArrayList<Long> ->
            showLoading()
            TaskQueue("write").postRunnable(
                Runnable { doSendFile(dids) }
            )
        }
        presentFragment(fragment)
    }

    /**
     * Draws the container once and sends the same file to each chosen dialog id as a one-item
     * media list. With an empty id list nothing is sent, but the capture still happens. Errors in
     * the try block are only printed, and the loading dialog is dismissed on the UI thread
     * afterwards.
     */
    private fun doSendFile(dids: ArrayList<Long>) {
        val pair = captureContainer()
        val bitmap = pair.first
        val outputFile = pair.second
        try {
            val arrayList: ArrayList<SendMessagesHelper.SendingMediaInfo> = java.util.ArrayList()
            val info: SendMessagesHelper.SendingMediaInfo = SendMessagesHelper.SendingMediaInfo()
            info.path = outputFile.path
            arrayList.add(info)
            for (did in dids) {
                SendMessagesHelper.getInstance(currentAccount)
                    .sendMedia(arrayList, did, null, null, false, false)
            }
            //release bitmap
            bitmap.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AndroidUtilities.runOnUIThread { loadingDialog?.safeDismiss() }
    }


    /**
     * translate error message to human readable message
     *
     * @param error error code or message
     */
    private fun showError(error: String) {
        // Known server error codes become localized texts; any other string, including exception
        // messages, is shown unchanged. The text goes both into the hint line and into an alert
        // titled with the app name.
        var errorMsg = error
        when (errorMsg) {
            "QR_CODE_OVERDUE" -> errorMsg = LocaleController
                .getString("QR_CODE_OVERDUE", R.string.qrCodeOverdue)
            "QR_CODE_NOT_FIND" -> errorMsg = LocaleController
                .getString("QR_CODE_NOT_FIND", R.string.qrCodeNotFound)
            "INTERNAL_SERVER_ERROR" -> errorMsg = LocaleController
                .getString("INTERNAL_SERVER_ERROR", R.string.qrCodeError)
            "ADMIN_NO_RIGHTS" -> errorMsg = LocaleController
                .getString("ADMIN_NO_RIGHTS", R.string.qrCodeNoRights)
        }
        hintView.text = errorMsg
        val alert = AlertDialog2.AlertDialogBuilder(getParentActivity())
        alert.setTitle(getParentActivity()!!.getString(R.string.AppName))
        alert.setMessage(errorMsg)
        alert.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        showDialog(alert.create())
    }

    /**
     * Starts the delayed loading dialog only when online; offline, fetchGroupQrCode shows the
     * no-network error instead. The generic title set here is replaced by setupGroupTitle or
     * setupSelfQr during inflateLayout, and inflateLayout must run before setupActionBar, which
     * reads type.
     */
    override fun onCreateView(context: Context): View? {
        if (isOnline()) {
            disposable = Observable.timer(
                300,
                TimeUnit.MILLISECONDS
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { aLong: Long -> showLoading() },
                    { throwable: Throwable -> }
                )
        }

        actionBar.setBackButtonDrawable(Theme.actionBarBackDrawable)
        actionBar.setOccupyStatusBar(false)
        actionBar.setAllowOverlayTitle(true)
        actionBar
            .setTitle(LocaleController.getString("groupQRCode", R.string.groupQRCode))
        //display menu
        actionBar.showMenu()
        inflateLayout(context)
        setupActionBar(context)
        // post defers the request until qrCodeView is attached, so the later render reads a
        // measured width instead of 0.
        qrCodeView.post { fetchGroupQrCode() }
        return fragmentView
    }

    /**
     * Creates and shows a new LoadingDialog on each call. Dismissing it while a request is pending
     * cancels that request and shows the canceled hint; after a normal reply pendingRequest is
     * already -1, so the dismiss changes nothing.
     */
    private fun showLoading() {
        loadingDialog = LoadingDialog(getParentActivity()!!)
        showDialog(loadingDialog)
        loadingDialog?.setOnDismissListener(DialogInterface.OnDismissListener { di: DialogInterface ->
            //如果异步请求没有完成，则取消请求
            //if the asynchronous request is not completed, cancel the request
            if (pendingRequest != -1) {
                getConnectionsManager().cancelRequest(pendingRequest, true)
                hintView.text = LocaleController.getString("canceled", R.string.qrCodeLoadCanceled)
            }
        })
    }

    /**
     * Resets restoreBarsOnPause after a return from the scanner, hides the system bars and, while
     * an activity is attached, locks the orientation to portrait.
     */
    override fun onResume() {
        restoreBarsOnPause = true
        AndroidUtilities.hideSystemBars(getParentActivity())
        val activity = getParentActivity()
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
    }

    /**
     * Brings the system bars back on leaving, except when leaving for the scanner through
     * j2QrScan.
     */
    override fun onPause() {
        if (restoreBarsOnPause) {
            AndroidUtilities.restoreSystemBars(getParentActivity())
        }
    }


    /**
     * Handles only request code 20 from the scan menu item, and only when the first result is
     * granted; a denial does nothing. The scanner is then presented in portrait.
     */
    override fun onRequestPermissionsResultFragment(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        if (requestCode == 20 && grantResults != null && grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getParentActivity()!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            //通过权限验证，开始扫码
            //permission is granted, then scan qrCode immediately
            presentFragment(QrScanActivity())
        }
    }
}
