/*
 * Shows a screen with a QR code for the download link from MomentManager, plus actions to save the
 * QR card as an image, copy the link, or close. onFragmentCreate builds the QR bitmap on an IO
 * coroutine while onCreateView builds the views, and whichever finishes last puts the bitmap into
 * qrCodeImage. Saving draws qrcodeLayout into a bitmap and writes it as a temporary PNG in app
 * storage. On API 29+ that path goes to the gallery helper; on older versions the file is copied
 * into a public Pictures folder and scanned. A success toast is then shown on the main thread.
 */
package org.normebex.ui.settings

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.FileLog
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.ToastHelper
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.moment.messenger.MomentMediaHelper
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.ui.components.qrCode.QrCodeUtils

class DownloadQrCodeFragment : BaseFragment() {

    private var inflatedLayout: View? = null

    /**
     * View that handleSaveClick snapshots; while it is null, a save click does nothing.
     */
    private var qrcodeLayout: View? = null
    private var qrCodeImage: ImageView? = null
    /**
     * Stays null until the IO coroutine in onFragmentCreate finishes.
     */
    private var qrCodeBitmap: Bitmap? = null
    private val gradientBackground = GradientDrawable().apply {
        colors = intArrayOf(-8415323, -2243686, -3435185)
    }

    /**
     * Keeps the text after the last dot of the source name as the extension and uses the current
     * millis as the base name, so tmpQrCode-123.png becomes <millis>.png. A name with no dot has
     * lastIndexOf -1, so the whole name becomes the extension.
     */
    private fun createPicturesFile(qrCodeFile: File): File {
        val picturePath = "${Environment.getExternalStorageDirectory()}/Pictures/Potato"
        val pictureStorageDir = File(picturePath)
        if (!pictureStorageDir.exists()) {
            pictureStorageDir.mkdirs()
        }
        return File(
            pictureStorageDir,
            "${System.currentTimeMillis()}.${qrCodeFile.name.substring(qrCodeFile.name.lastIndexOf(".") + 1)}"
        )
    }

    /**
     * Must run before createContentView, which adds actionBar as the container's first child.
     */
    private fun initActionBar(context: Context) {
        actionBar = createActionBar(context)
        actionBar.background = null
        actionBar.setAnimationsEnabled(false)
        actionBar.setTitleColor(Theme.getColor(Theme.key_actionBarTitle))
        actionBar.setIconColor(Theme.getColor(Theme.key_actionBarIcon), false)
        actionBar.showBackButton()
        actionBar.setTitle(LocaleController.getString("DownloadLink", R.string.DownloadLink))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only menu id -1 closes the fragment; other ids are ignored.
                if (id == -1) finishFragment()
            }
        })
    }

    /**
     * Needs fragmentView, so onCreateView calls this after createContentView. Each method
     * reference fits OnClickListener because it takes a single View.
     */
    private fun bindClickListeners() {
        fragmentView.findViewById<View>(R.id.ivSaveAsImage).setOnClickListener(::handleSaveClick)
        fragmentView.findViewById<View>(R.id.ivCopyLink).setOnClickListener(::handleCopyLinkClick)
        fragmentView.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener(::handleCancelClick)
    }

    private fun handleSaveClick(view: View) {
        if (!AndroidUtilities.checkStoragePermission(parentActivity)) return
        // Capture and file work run on the IO dispatcher; the toast is posted back to Main at the
        // end.
        CoroutineScope(Dispatchers.IO).launch {
            qrcodeLayout?.let {
                val success = try {
                    // This local qrCodeBitmap shadows the field, so the recycle below frees only
                    // the captured snapshot, not the bitmap shown in qrCodeImage.
                    val (qrCodeBitmap, qrCodeFile) = captureViewToFile(it)
                    if (Build.VERSION.SDK_INT >= 29) {
                        // Android 10+：直接保存到相册
                        AndroidUtilities.saveImageToGallery(qrCodeFile.absolutePath)
                    } else {
                        // Android 9-及以下：保存到相册
                        val picturesFile = createPicturesFile(qrCodeFile)
                        // check throws IllegalStateException when copyFile returns false; the
                        // catch turns that into success = false, so no toast appears.
                        check(MomentMediaHelper.getInstance().copyFile(qrCodeFile, picturesFile))
                        // The scan adds the copied file to the media store so gallery apps list
                        // it; the completion callback ignores its arguments.
                        MediaScannerConnection.scanFile(
                            ApplicationLoader.getAppContext(),
                            arrayOf(picturesFile.absolutePath),
                            arrayOf("image/*", "video/*")
                        ) { _, _ -> }
                    }
                    qrCodeBitmap.recycle()
                    true
                } catch (e: Exception) {
                    FileLog.e(e)
                    false
                }

                withContext(Dispatchers.Main) {
                    if (success) {
                        ToastHelper.show(
                            LocaleController.getString("SaveQrcodeSucessed", R.string.SaveQrcodeSucessed),
                            17,
                            Theme.createToastBackground(AndroidUtilities.dpf(4.0f)),
                            -1,
                            AndroidUtilities.dp(16.0f),
                            AndroidUtilities.dp(7.0f)
                        )
                    }
                }
            }
        }
    }

    /**
     * Copies the same link that the QR code encodes; the toast is shown regardless of the
     * clipboard result.
     */
    private fun handleCopyLinkClick(view: View) {
        AndroidUtilities.addToClipboard(MomentManager.getInstance().getDownloadLink())
        ToastHelper.show(
            LocaleController.getString("DownlaodLinkCopySuccessed", R.string.DownlaodLinkCopySuccessed),
            17,
            Theme.createToastBackground(AndroidUtilities.dpf(4.0f)),
            -1,
            AndroidUtilities.dp(16.0f),
            AndroidUtilities.dp(7.0f)
        )
    }

    private fun handleCancelClick(view: View) {
        finishFragment()
    }

    private fun createContentView(context: Context): View {
        // Vertical container with two children: the action bar, sized to its height plus the
        // status bar height in dp, and the inflated layout, which fills the rest.
        val container = LinearLayout(context).apply {
            background = Theme.getBackgroundDrawable()
            isClickable = true
            orientation = LinearLayout.VERTICAL
            addView(
                actionBar,
                LayoutHelper.createLinear(
                    LayoutHelper.MATCH_PARENT,
                    ActionBarView.getActionBarHeightDp() + AndroidUtilities.pxToDp(AndroidUtilities.statusBarHeight)
                )
            )
            // Inflating with a null root drops the XML root's layout params, so the params passed
            // to addView below are the ones used.
            inflatedLayout = LayoutInflater.from(context)
                .inflate(R.layout.activity_download_qrcode, null)
            addView(inflatedLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
            // These lookups search the container's subtree, so they only work after the inflated
            // layout has been added.
            qrcodeLayout = findViewById(R.id.qrcodeLayout)
            findViewById<TextView>(R.id.tvName).text =
                LocaleController.getString("PotatoChatDownload", R.string.PotatoChatDownload)
            findViewById<TextView>(R.id.tvHintLabel).text =
                LocaleController.getString("DownloadQrCodeHint", R.string.DownloadQrCodeHint)
            findViewById<TextView>(R.id.tvShareLabel).apply {
                text = LocaleController.getString("ShareTo2", R.string.Share)
                setTextColor(
                    Theme.getColor("key_010101_ffffff")
                )
            }
            findViewById<TextView>(R.id.ivSaveAsImage).apply {
                text = LocaleController.getString("SaveImage", R.string.SaveImage)
                setTextColor(context.resources.getColor(R.color.colorffffff))
                background = Theme.createRoundRectDrawable(
                    AndroidUtilities.dp(8.0f), context.resources.getColor(
                        R.color.color007ee5
                    )
                )
            }
            findViewById<TextView>(R.id.ivCopyLink).text =
                LocaleController.getString("CopyUrl", R.string.CopyUrl)
            qrCodeImage = findViewById(R.id.ivQrCode)

            findViewById<RelativeLayout>(R.id.rlBottomLayout).background = Theme.createSelectorDrawable(
                AndroidUtilities.dp(10f).toFloat(), Color.TRANSPARENT,
                Theme.getColor("key_ccf3f3f3_ff1B1D1C")
            )
            findViewById<ImageView>(R.id.iv_cancel).colorFilter =
                PorterDuffColorFilter(Theme.getColor("key_93979B"), PorterDuff.Mode.SRC_IN)
        }
        return container
    }

    private fun captureViewToFile(view: View): Pair<Bitmap, File> {
        // The bitmap takes the view's current laid-out size; a view not yet measured has width 0,
        // and createBitmap then throws, which handleSaveClick catches.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Saved as tmpQrCode-<millis>.png in the "qrCode" folder of app external files;
        // handleSaveClick passes it to the gallery helper or copies it.
        val qrCodeFile = File(
            ApplicationLoader.getAppContext().getExternalFilesDir("qrCode"),
            "tmpQrCode-${System.currentTimeMillis()}${".png"}"
        )
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect; the data is encoded in memory
        // first and then written to the file in one call.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        // use closes the file stream; the byte stream needs no close, so the two lines after this
        // one have no effect on the file.
        qrCodeFile.outputStream().use { baos.writeTo(it) }
        baos.flush()
        baos.close()
        return Pair(bitmap, qrCodeFile)
    }

    override fun onFragmentCreate(): Boolean {
        // Returning true lets the fragment proceed to onCreateView.
        fragmentCreated = true
        // The QR code is generated off the main thread and shown once the image view exists
        CoroutineScope(Dispatchers.IO).launch {
            // The bitmap side is dp(200) in pixels, so it scales with screen density.
            qrCodeBitmap = QrCodeUtils.createQrCodeBitmap(
                MomentManager.getInstance().getDownloadLink(),
                AndroidUtilities.dp(200f)
            )
            withContext(Dispatchers.Main) {
                // qrCodeImage is still null if the view has not been built yet; onCreateView then
                // sets the bitmap instead.
                qrCodeImage?.setImageBitmap(qrCodeBitmap)
            }
        }
        return true
    }

    override fun onCreateView(context: Context): View {
        // Views are built in a fixed order: the action bar, then the content tree that holds it,
        // then the click listeners that look up views inside that tree.
        parentLayout.isClickable = true
        initActionBar(context)
        fragmentView = createContentView(context)
        bindClickListeners()
        // This covers the case where generation has already finished. If it has not, the bitmap is
        // still null and onFragmentCreate sets it later on the main thread.
        qrCodeImage?.setImageBitmap(qrCodeBitmap)
        return fragmentView
    }
}
