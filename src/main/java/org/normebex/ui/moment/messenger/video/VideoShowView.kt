/*
 * A TextureView that turns touches into a tap, a long press, or a swipe down to dismiss, and
 * copies every translation and scale it applies onto an optional SmoothImageView so the two move
 * as one. On ACTION_DOWN, onTouchEvent records the raw down point and the starting translation,
 * then arms a 500 ms Rx timer for the long press. ACTION_MOVE starts or continues a drag once the
 * finger moves mostly downward, shrinking both views as it goes. ACTION_UP reports a tap through
 * performClick and onDismiss(false), or ends a drag by dismissing or animating back. The
 * touchActive, longPressFired and dragging flags carry state between these events and decide which
 * outcome fires.
 */
package org.normebex.ui.moment.messenger.video

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.TextureView
import android.view.ViewConfiguration
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.normebex.messenger.FileLog
import org.normebex.ui.moment.ui.SmoothImageView
import org.normebex.ui.moment.util.RxTransformers
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class VideoShowView(context: Context, attributeSet: AttributeSet) :
    TextureView(context, attributeSet) {
    /**
     * Raw screen coordinates of the last ACTION_DOWN, so move distances stay correct while the
     * view itself is being translated under the finger.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Translation captured at ACTION_DOWN, so drag offsets are added to where the view already was
     * rather than to zero.
     */
    private var startTranslationY = 0F
    private var startTranslationX = 0F
    /**
     * Set once a move qualifies as a downward drag; while set, every later move follows the finger
     * whatever its direction, until release or a move above the down point clears it.
     */
    private var dragging = false
    private var callback: GestureCallback? = null
    private var stateListener: StateListener? = null
    private var imageView: SmoothImageView? = null
    private var touchActive = false      // 현재 터치 중
    private var longPressFired = false   // long click이 이미 수행되었는지 여부
    /**
     * Pending long-press timer, disposed on each new ACTION_DOWN; its callback also checks
     * touchActive, so a timer that outlives its touch does nothing.
     */
    private var longPressDisposable: Disposable? = null
    interface StateListener {
        fun onStateChanged()
    }
    fun setStateListener(listener: StateListener) {
        this.stateListener = listener
    }
    fun setImageView(imgView: SmoothImageView) {
        this.imageView = imgView
    }
    fun setCallback(listener: GestureCallback) {
        this.callback = listener
    }
    interface GestureCallback {
        fun onDrag()
        fun onReturnStart()

        /**
         * 옵션 이미지뷰를 클릭한 경우나 드래그로 닫기를 실행한 경우에 onDismiss를 호출한다
         *
         * @param dragged true : 드래그로 닫기를 실행한 경우
         */
        fun onDismiss(dragged: Boolean)
    }
    /**
     * Animates translation back to 0 and scale back to 1 over 250 ms, starting from the current
     * values, after notifying onReturnStart; one animator runs all four holders so they share
     * timing.
     */
    private fun startReturnAnimation() {
        callback?.onReturnStart()

        // 이동 및 확대축소를 원점으로 되돌림
        val holderTranslationX = PropertyValuesHolder.ofFloat("translationX", translationX, 0f)
        val holderTranslationY = PropertyValuesHolder.ofFloat("translationY", translationY, 0f)
        val holderX = PropertyValuesHolder.ofFloat("scaleX", scaleX, 1f)
        val holderY = PropertyValuesHolder.ofFloat("scaleY", scaleY, 1f)
        ValueAnimator().apply {
            setValues(holderTranslationX, holderTranslationY, holderX, holderY)
            duration = 250
            addUpdateListener {
                // Both axes of both views take the animated scaleX, keeping the uniform scale that
                // the drag applies.
                val scaleX = it.getAnimatedValue("scaleX") as Float
                this@VideoShowView.translationX = it.getAnimatedValue("translationX") as Float
                this@VideoShowView.translationY = it.getAnimatedValue("translationY") as Float
                this@VideoShowView.scaleX = scaleX
                this@VideoShowView.scaleY = scaleX
                imageView?.translationX = it.getAnimatedValue("translationX") as Float
                imageView?.translationY = it.getAnimatedValue("translationY") as Float
                imageView?.scaleX = scaleX
                imageView?.scaleY = scaleX
            }
            start()
        }
    }
    /**
     * Returning true for every event keeps the whole gesture coming to this view; MOVE and UP
     * depend on the state that DOWN sets.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                startTranslationY = translationY
                startTranslationX = translationX

                longPressDisposable?.dispose()
                touchActive = true
                longPressFired = false


                // If the finger is still down and no drag has begun (starting a drag clears
                // touchActive), the long click fires and is marked so the release does not also
                // count as a tap.
                longPressDisposable = Observable
                    .timer(500, TimeUnit.MILLISECONDS)
                    .compose(RxTransformers.ioMainTransformer())
                    .subscribe({
                        // 여전히 이 View가 눌린 상태라면 longClick 실행
                        if (touchActive) {
                            performLongClick()
                            longPressFired = true
                        }
                    }, {
                        FileLog.e(it)
                    })

            }
            MotionEvent.ACTION_MOVE -> {
                val xDis = event.rawX - downX
                val yDis = event.rawY - downY
                // Because && binds tighter than ||, this reads (down beyond twice the touch slop
                // and horizontal travel under half the vertical) or already dragging; e.g. with
                // slop 8 px, yDis must exceed 16, and at yDis 40, xDis must stay under 20.
                if (yDis > 0 && abs(yDis) > ViewConfiguration.get(context).scaledTouchSlop * 2 && abs(
                        xDis) < abs(yDis) / 2 || dragging) {
                    // Clearing touchActive here cancels the pending long press for this touch.
                    touchActive = false

                    dragging = true
                    translationY = startTranslationY + yDis
                    translationX = startTranslationX + xDis

                    // 이미지뷰의 이동도 덩달아 수행함
                    imageView?.translationY = startTranslationY + yDis
                    imageView?.translationX = startTranslationX + xDis
                    callback?.onDrag()

                    // 움직인 정도에 따라 이미지뷰의 크기를 줄임
                    var scaleX2 = 1 - yDis / height
                    if (scaleX2 < 0.3) {
                        scaleX2 = 0.3f
                    }
                    scaleX = scaleX2
                    scaleY = scaleX2

                    imageView?.scaleX = scaleX2
                    imageView?.scaleY = scaleX2
                }
                // A move above the down point during a drag ends the drag and starts one return
                // animation.
                if (yDis < 0 && dragging) {
                    dragging = false
                    startReturnAnimation()
                }
            }
            MotionEvent.ACTION_UP -> {
                // 이동이 거의 없을 때 ⇒ click / long-click 판단
                if (abs(event.rawX - downX) < 30 && abs(event.rawY - downY) < 30) {
                    if (!longPressFired) {
                        performClick()
                        callback?.onDismiss(false)
                    }
                }

                // Clearing this makes a still-pending long-press timer a no-op after release.
                touchActive = false



                if (dragging) {
                    dragging = false

                    // 이동 거리가 높이의 1/3을 넘으면 닫기, 아니면 원점복구
                    if (translationY > height / 3) {
                        callback?.onDismiss(true)
                    } else {
                        startReturnAnimation()
                    }
                }
            }
        }
        return true
    }

}
