package org.normebex.ui.components.dialog

import android.annotation.SuppressLint
import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * An 80dp spinner that loops frames 118 to 236 until restartAnimation plays frames 236 to 400
 * once. When that pass ends, onEndAction runs and the dialog dismisses.
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.loadingDialog) {
    private var dismissible = true
    private lateinit var animView: LottieAnimationView
    private var startTime = System.currentTimeMillis()
    private var onEndAction: () -> Unit = {}

    /**
     * Back press is ignored while dismissible is false; it is true by default.
     */
    override fun onBackPressed() {
        if (dismissible) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View.inflate(context, R.layout.dialog_loading, null)
        animView = view.findViewById(R.id.animationView)
        setContentView(view)
        val window = window!!
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.CENTER
        layoutParams.height = AndroidUtilities.dp(80f)
        layoutParams.width = AndroidUtilities.dp(80f)
        window.attributes = layoutParams
        startTime = System.currentTimeMillis()
        // A null composition throws at !! and is caught here, so the dialog still shows, only
        // without the animation.
        try {
            val composition = LottieCompositionFactory.fromAssetSync(
                context,
                "json/anim/loading.json"
            ).value!!
            animView.setComposition(composition)
        } catch (e: Exception) {
            FileLog.w("Animation load failed")
        }
        animView.speed = 2.5f
        animView.setMinAndMaxFrame(118, 236)
        animView.repeatMode = Animation.RESTART
        // With infinite repeats the loading loop never ends, so the end listener below stays idle
        // until playLoadingAnimation sets repeatCount to 0.
        animView.repeatCount = LottieDrawable.INFINITE
        animView.playAnimation()
        animView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {}
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                // An end reached while playing in reverse does not run the action or dismiss.
                if (isReverse) return
                onEndAction.invoke()
                dismiss()
            }

            override fun onAnimationEnd(animation: Animator) {
                onEndAction.invoke()
                dismiss()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    private fun playLoadingAnimation() {
        try {
            // Any running loop is stopped before the composition and frame range are swapped.
            if (animView.isAnimating) {
                animView.cancelAnimation()
            }
            try {
                val composition = LottieCompositionFactory.fromAssetSync(
                    context,
                    "json/anim/loading.json"
                ).value!!
                animView.setComposition(composition)
            } catch (e: java.lang.Exception) {
                FileLog.w("Animation load failed")
            }
            // A single pass with no repeat, so this pass ends and fires the end listener.
            animView.setMinAndMaxFrame(236, 400)
            animView.repeatCount = 0
            animView.playAnimation()
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    fun isDismissible(): Boolean = dismissible
    /**
     * Sets a no-op action so a later end only dismisses.
     */
    fun resetOnEndAction() {
        onEndAction = {}
    }


    fun setDismissible(d: Boolean) {
        dismissible = d
    }

    fun setOnEndAction(onAnimEndListener: () -> Unit) {
        this.onEndAction = onAnimEndListener
    }


    @SuppressLint("CheckResult")
    fun restartAnimation() {
        playLoadingAnimation()
    }

    /** Starts the spinner's loop again; the dialog must be showing. */
    fun startLoading() {
        if (!::animView.isInitialized) {
            return
        }
        animView.setMinAndMaxFrame(118, 236)
        animView.repeatCount = LottieDrawable.INFINITE
        animView.playAnimation()
    }
}
