/*
 * Draws the scan window from one rectangle, which QrCodeUtils.getScanArea works out once from the
 * display size. The same rectangle places the text views and bounds the dimmed bands in onDraw, so
 * they stay lined up. onDraw paints four dim bands around the window and then an L-shaped bracket
 * at each corner. The tip has no text and stays hidden until setTips gives it text and showTips
 * makes it visible. These two calls can come in either order, and nothing here hides the tip
 * again.
 */
package org.normebex.ui.components.qrCode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * What lies over the scanner's camera: the screen dimmed outside the scan window, the window's
 * corners, a tip under it (hidden until asked for) and the "My QR code" link.
 */
class QrScanOverlayView(context: Context) : FrameLayout(context) {

    /**
     * Taken from the display metrics at construction, not from this view's measured size, and
     * never updated afterwards.
     */
    private val scanArea: Rect = QrCodeUtils.getScanArea(context)
    private val dimPaint = Paint().apply { color = 0x99000000.toInt() }
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xff2f9bff.toInt()
        style = Paint.Style.STROKE
        strokeWidth = AndroidUtilities.dp(3f).toFloat()
    }
    private val cornerPath = Path()
    private val tipsView: TextView
    private val myQrCodeView: TextView

    init {
        setWillNotDraw(false)
        val density = resources.displayMetrics.density
        tipsView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        // scanArea is in pixels but the margins are in dp, so the bottom is divided by density.
        // For example, a bottom of 1400 px at density 3 is about 466.7 dp, so the tip's top sits
        // at about 482.7 dp.
        addView(tipsView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.TOP, 24f, scanArea.bottom / density + 16f, 24f, 0f))
        myQrCodeView = TextView(context).apply {
            setTextColor(0xff2f9bff.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            gravity = Gravity.CENTER
            text = LocaleController.getString("MyQRCode", R.string.MyQRCode)
        }
        // Placed 48 dp below the window, which is 32 dp lower than the tip's top edge.
        addView(myQrCodeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0f, scanArea.bottom / density + 48f, 0f, 0f))
    }

    /** The bottom of the scan window, in dp from the top. */
    fun getScanFrameBottom(): Float = scanArea.bottom / resources.displayMetrics.density

    /**
     * A later call replaces the earlier listener.
     */
    fun setOnMyQrCodeClick(listener: () -> Unit) {
        myQrCodeView.setOnClickListener { listener() }
    }

    fun setTips(tips: String?) {
        tipsView.text = tips
    }

    fun showTips() {
        tipsView.visibility = View.VISIBLE
    }

    /**
     * The top and bottom bands span the full width, but the side bands only cover the window's
     * height. This way no pixel is dimmed twice, which would leave darker patches at the corners.
     */
    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawRect(0f, 0f, w, scanArea.top.toFloat(), dimPaint)
        canvas.drawRect(0f, scanArea.bottom.toFloat(), w, h, dimPaint)
        canvas.drawRect(0f, scanArea.top.toFloat(), scanArea.left.toFloat(), scanArea.bottom.toFloat(), dimPaint)
        canvas.drawRect(scanArea.right.toFloat(), scanArea.top.toFloat(), w, scanArea.bottom.toFloat(), dimPaint)
        val len = AndroidUtilities.dp(20f).toFloat()
        val l = scanArea.left.toFloat()
        val t = scanArea.top.toFloat()
        val r = scanArea.right.toFloat()
        val b = scanArea.bottom.toFloat()
        // The one Path is reset and reused on each draw, so onDraw allocates nothing.
        cornerPath.reset()
        // Each corner starts a new subpath at the end of one arm, goes to the window's corner, and
        // then runs along the other arm. The stroke style draws these as open lines.
        cornerPath.moveTo(l, t + len); cornerPath.lineTo(l, t); cornerPath.lineTo(l + len, t)
        cornerPath.moveTo(r - len, t); cornerPath.lineTo(r, t); cornerPath.lineTo(r, t + len)
        cornerPath.moveTo(r, b - len); cornerPath.lineTo(r, b); cornerPath.lineTo(r - len, b)
        cornerPath.moveTo(l + len, b); cornerPath.lineTo(l, b); cornerPath.lineTo(l, b - len)
        canvas.drawPath(cornerPath, cornerPaint)
    }
}
