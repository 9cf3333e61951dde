package org.normebex.ui.components

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

/** A Lottie animation that can also be put back to its first frame. */
class ResettableLottieView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LottieAnimationView(context, attrs) {

    fun resetAnimation() {
        cancelAnimation()
        progress = 0f
    }
}
