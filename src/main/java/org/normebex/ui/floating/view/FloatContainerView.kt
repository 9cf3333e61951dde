/*
 * Manages three overlay windows for the floating-item UI: a translucent background, a full-screen
 * container whose root layout holds item views, and a delete area that slides in from below.
 * showBackground attaches the background hidden; showContainer makes it visible, attaches the
 * delete area hidden, and then adds the container. hideContainer detaches only the container,
 * while hideAll detaches every window. While the container is up, setDeleteAreaActive asks for the
 * drag state through NotificationCenter and reveals the delete area 100 ms later unless dragging
 * was reported; deleteScheduled prevents the reveal from being scheduled twice.
 */
package org.normebex.ui.floating.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.floating.FloatWindowManager
import x260ky.m720gs.a2m0t.wz00h.R

class FloatContainerView(context: Context?) : RelativeLayout(context), NotificationCenter.NotificationCenterDelegate {
    /**
     * Last drag state reported through floatingDragState; the delayed delete-area reveal is
     * skipped while it is true.
     */
    private var dragging = false
    private var windowManager: WindowManager? = null
    /**
     * Set once a reveal is scheduled so repeated activation calls do not post the runnable again;
     * cleared on deactivation and in both hide methods.
     */
    private var deleteScheduled = false

    private val showDeleteRunnable = Runnable {
        if (!dragging) {
            deleteAreaView.setVisibility(View.VISIBLE)
            animateDeleteArea(true)
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.floatingDragState && args.size > 0) {
            // The first argument must be a Boolean; any other type makes this cast throw.
            dragging = args[0] as Boolean
        }
    }

    private fun addObserver() {
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.floatingDragState)
    }

    private fun removeObserver() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.floatingDragState)
    }

    private lateinit var bgLayout: View
    private lateinit var container: View

    private lateinit var deleteAreaView: View
    private lateinit var tvDelete: TextView
    private lateinit var layoutRoot: RelativeLayout
    private lateinit var layoutDeleteButtonArea: RelativeLayout
    private val tagName: String = "FloatContainer"

    init {
        initViews()
    }

    private fun initViews() {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // These three roots are later added to WindowManager directly, each as its own window, so
        // they get no parent here.
        bgLayout = View.inflate(context, R.layout.float_window_bg_in_pt, null)
        container = View.inflate(context, R.layout.float_window_subview_layout, null)
        deleteAreaView = View.inflate(context, R.layout.float_window_delete_area, null)
        tvDelete = deleteAreaView.findViewById(R.id.tvDelete)
        layoutDeleteButtonArea = deleteAreaView.findViewById<RelativeLayout>(R.id.layoutDeleteArea)

        layoutRoot = container.findViewById<RelativeLayout>(R.id.layout)
        // Clicks on the item root go to whatever ResultCallback setCallback stored; before that
        // call they do nothing.
        layoutRoot.setOnClickListener {
            callback?.onResult()
        }
    }

    /**
     * Slides the delete area by buttonSize and then moves its window to match. With buttonSize
     * 100, showing animates translationY from 100 to 0 and ends with window y set to 100. Hiding
     * animates from 0 to 100, then resets y to 0 and sets the view GONE.
     */
    private fun animateDeleteArea(show: Boolean) {
        val animators = ArrayList<Animator>()
        animators.add(
                ObjectAnimator.ofFloat(deleteAreaView, "translationY",
                        if (show) FloatWindowManager.buttonSize.toFloat() else 0f,
                        if (show) 0f else FloatWindowManager.buttonSize.toFloat()
                )
        )
        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The cast holds only while the view is attached as a window root, whose params
                // are WindowManager.LayoutParams.
                val p: WindowManager.LayoutParams = deleteAreaView.getLayoutParams() as WindowManager.LayoutParams
                if (!show) {
                    p.y = 0
                    deleteAreaView.setLayoutParams(p)
                    deleteAreaView.setVisibility(View.GONE)
                } else {
                    p.y = FloatWindowManager.buttonSize
                    deleteAreaView.setLayoutParams(p)
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
        }
        )
        animatorSet.playTogether(animators)
        animatorSet.duration = 200L
        animatorSet.start()
    }

    /**
     * Overrides the index-taking addView: the Int is used as a left margin instead, and the child
     * goes into layoutRoot rather than into this view.
     */
    override fun addView(view: View?, leftMargin: Int) {
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.apply {
            this.leftMargin = leftMargin
            topMargin = 0
        }
        view?.layoutParams = layoutParams
        layoutRoot.addView(view)
    }

    private var callback: ResultCallback? = null
    /**
     * Attaches the full-screen background window hidden; showContainer later makes it visible.
     */
    fun showBackground() {
        val bgParams = WindowManager.LayoutParams()
        bgParams.format = PixelFormat.TRANSLUCENT
        bgParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_FULLSCREEN or
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        bgParams.windowAnimations = 0
        bgParams.x = 0
        bgParams.y = 0
        bgParams.width = WindowManager.LayoutParams.MATCH_PARENT
        bgParams.height = WindowManager.LayoutParams.MATCH_PARENT
        bgParams.gravity = Gravity.NO_GRAVITY
        bgParams.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Value 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, letting the background
                // extend into the cutout area.
                layoutInDisplayCutoutMode = 1
            }
        }
        try {
            bgLayout.setVisibility(View.GONE)
            // Guards against adding the same view twice, which WindowManager rejects with an
            // exception.
            if (!bgLayout.isAttachedToWindow ) {
                windowManager?.addView(bgLayout, bgParams)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showContainer() {
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.format = PixelFormat.TRANSLUCENT
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_FULLSCREEN or
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        layoutParams.windowAnimations = 0
        layoutParams.x = 0
        layoutParams.y = 0
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.NO_GRAVITY
        layoutParams.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        try {
            bgLayout.setVisibility(View.VISIBLE)
            // Attaches the delete area before the container; it stays hidden until
            // setDeleteAreaActive reveals it.
            showDeleteAreaWindow()
            // The container has no attached check, so calling this while it is shown makes addView
            // throw. The exception is only printed, after the background has already been made
            // visible.
            windowManager?.addView(container, layoutParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun hideAll() {
        // Removes the container and background only if they are attached, so this can be called
        // when nothing is shown.
        if (windowManager != null && container.isAttachedToWindow) {
            windowManager?.removeViewImmediate(container)
        }
        if (windowManager != null && bgLayout.isAttachedToWindow) {
            windowManager?.removeViewImmediate(bgLayout)
        }
        // Cancels any pending reveal and stops drag-state listening so a late runnable cannot show
        // the delete area after teardown.
        deleteAreaView.removeCallbacks(showDeleteRunnable)
        removeObserver()
        removeDeleteAreaWindow()
        deleteScheduled = false
    }

    fun showDeleteAreaWindow() {
        // Reset to GONE on every call, even when the window is already attached.
        deleteAreaView.setVisibility(View.GONE)
        if (!deleteAreaView.isAttachedToWindow) {
            val wmParams = WindowManager.LayoutParams()
            wmParams.format = PixelFormat.RGBA_8888
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            wmParams.windowAnimations = 0
            wmParams.x = 0
            wmParams.y = 0
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT
            wmParams.height = WindowManager.LayoutParams.MATCH_PARENT
            wmParams.gravity = Gravity.NO_GRAVITY
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE
            }
            try {
                windowManager?.addView(deleteAreaView, wmParams)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Places a view at absolute margins inside the item root: x becomes the left margin and id the
     * top margin, both truncated to Int.
     */
    fun addViewAt(view: View?, x: Float, id: Float) {
        view?.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            leftMargin = x.toInt()
            topMargin = id.toInt()
        }
        layoutRoot.addView(view)
    }

    fun getTagName(): String {
        return tagName
    }

    /**
     * Unlike hideAll, keeps the background and delete-area windows attached and only hides the
     * background, so showContainer can reuse them.
     */
    fun hideContainer() {
        if (windowManager != null && container.isAttachedToWindow) {
            windowManager?.removeViewImmediate(container)
        }
        bgLayout.setVisibility(View.GONE)
        deleteAreaView.removeCallbacks(showDeleteRunnable)
        removeObserver()
        deleteScheduled = false
    }

    // Asks for the current drag state, then shows the delete area after 100 ms unless dragging was reported
    fun setDeleteAreaActive(isActive: Boolean) {
        // Does nothing unless the delete-area window is attached, as it is after showContainer.
        if (deleteAreaView.isAttachedToWindow) {
            if (isActive) {
                if (deleteScheduled) return
                addObserver()
                // Registering the observer first lets a reply to this request update dragging
                // before the delayed runnable checks it.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.requestFloatingDragState)
                deleteAreaView.postDelayed(showDeleteRunnable, 100)
                deleteScheduled = true
            } else {
                deleteAreaView.removeCallbacks(showDeleteRunnable)
                removeObserver()
                deleteScheduled = false
                // Deactivation always animates the area out, even if it was never revealed.
                animateDeleteArea(false)
            }
        }
    }

    fun removeDeleteAreaWindow() {
        if (windowManager != null && deleteAreaView.isAttachedToWindow) {
            windowManager?.removeViewImmediate(deleteAreaView)
        }
    }

    fun setDeleteHighlighted(isHighlighted: Boolean) {
        // Switches both the background color and the prompt text between the highlighted and
        // normal states.
        layoutDeleteButtonArea.setBackgroundColor(if (isHighlighted) Color.parseColor("#FF3B30") else Color.parseColor("#FA5F4B"))
        tvDelete.text = LocaleController.getString(
                if (isHighlighted) "ReleaseToRemove" else "DragHereToRemove",
                if (isHighlighted) R.string.ReleaseToRemove else R.string.DragHereToRemove
        )
    }

    fun clearViews() {
        // Removes item views only; the windows stay attached.
        layoutRoot.removeAllViews()
    }

    fun setCallback(callback: ResultCallback) {
        this.callback = callback
    }
}
