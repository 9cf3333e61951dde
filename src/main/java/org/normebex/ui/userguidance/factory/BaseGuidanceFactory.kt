package org.normebex.ui.userguidance.factory

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.UserConfig
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.ResultCallback

/**
 * The parts a guidance screen is made of: a vertical root the steps add their rows to, white
 * texts, a button, pointer and arrow images, and a frame that lifts the highlighted view above
 * the dim. A factory overrides the builders its steps use; the others give the root as it is.
 */
abstract class BaseGuidanceFactory : GuidanceFactory {

    protected var currentAccount: Int = UserConfig.selectedAccount
    private var root: LinearLayout? = null

    protected fun rootLayout(): LinearLayout? {
        if (root == null) {
            root = LinearLayout(ApplicationLoader.getAppContext()).apply { orientation = LinearLayout.VERTICAL }
        }
        return root
    }

    protected fun addToRoot(view: View, params: LinearLayout.LayoutParams) {
        rootLayout()?.addView(view, params)
    }

    protected fun buildTextView(text: CharSequence): TextView = TextView(ApplicationLoader.getAppContext()).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        this.text = text
    }

    protected fun buildButton(text: String, background: Int, callback: ResultCallback?): View = TextView(ApplicationLoader.getAppContext()).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        setBackgroundResource(background)
        this.text = text
        setOnClickListener { callback?.onResult() }
    }

    /** A row of two images, the second gap dp to the right of the first; 0 leaves an image out. */
    protected fun buildPointerView(first: Int, gap: Int, second: Int): View = LinearLayout(ApplicationLoader.getAppContext()).apply {
        orientation = LinearLayout.HORIZONTAL
        if (first != 0) {
            addView(ImageView(context).apply { setImageResource(first) }, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        if (second != 0) {
            addView(ImageView(context).apply { setImageResource(second) }, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP, gap.toFloat(), 0f, 0f, 0f))
        }
    }

    /** The arrow (none for -1) over the pointer, each indented by its own dp. */
    protected fun buildArrowView(arrow: Int, arrowIndent: Int, pointer: Int, pointerIndent: Int): View = LinearLayout(ApplicationLoader.getAppContext()).apply {
        orientation = LinearLayout.VERTICAL
        if (arrow != -1) {
            addView(ImageView(context).apply { setImageResource(arrow) }, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, arrowIndent.toFloat(), 0f, 0f, 0f))
        }
        addView(ImageView(context).apply { setImageResource(pointer) }, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, pointerIndent.toFloat(), 0f, 0f, 0f))
    }

    /**
     * A frame showing the highlighted view: the view itself when it has no parent yet, else a
     * picture of it. A tap on the frame runs the callback. The style is kept for the frame's tag.
     */
    protected fun buildHighlightView(style: Int, view: View?, callback: ResultCallback?): FrameLayout = FrameLayout(ApplicationLoader.getAppContext()).apply {
        tag = style
        if (view != null) {
            if (view.parent == null) {
                addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            } else if (view.width > 0 && view.height > 0) {
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                addView(ImageView(context).apply { setImageBitmap(bitmap) }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        setOnClickListener { callback?.onResult() }
    }

    override fun buildAnimatedGuide(heightLightView: View?, heightLightClickCallback: ResultCallback?, btnClickCallback: ResultCallback?): View = rootLayout() as View

    override fun buildTextGuide(btnClickCallback: ResultCallback?): View = rootLayout() as View

    override fun buildGuide(btnClickCallback: ResultCallback?): View = rootLayout() as View

    override fun buildSimpleGuide(btnClickCallback: ResultCallback?): View = rootLayout() as View

    override fun buildHighlightStep(heightLightView: View?, heightLightClickCallback: ResultCallback?, btnClickCallback: ResultCallback?): View = rootLayout() as View

    override fun buildHighlightGuide(heightLightView: View?, heightLightClickCallback: ResultCallback?, btnClickCallback: ResultCallback?): View = rootLayout() as View

    /** Drops the root, so the next guide starts on an empty one. */
    override fun reset() {
        root = null
    }
}
