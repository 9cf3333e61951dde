/*
 * Draws an animated door centered on the display with a slogan below it, plays door sounds through
 * a SoundPool, and turns double taps on the door into knock callbacks. The host drives a state
 * sequence held in doorState: startIntro traces the outline (state 0), the end of that animation
 * sets state 3 and fades in the fill, startPulse loops a scale-and-ripple pulse while the state is
 * 1, and openDoor (state 2) swings the door open and zooms it until it covers the display, after
 * which a knockDoorOpened notification is posted. Animators drive the view through @Keep setters,
 * each of which stores a value and invalidates so that onDraw reads the new value. The animating
 * flag, set and cleared by animator listeners, blocks new intro, pulse and knock handling while an
 * animation runs.
 */
package org.normebex.ui.knockknock.view

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Shader
import android.media.AudioManager
import android.media.SoundPool
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.Keep
import x260ky.m720gs.a2m0t.wz00h.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.moment.util.RxTransformers

/**
 * Geometry comes from AndroidUtilities.getDisplaySize() rather than the view's measured size, so
 * the door, knob, slogan and scale pivots are all positioned relative to the display center.
 */
class MatchDoorView : View {
    /**
     * Theme colors are read once when the view is constructed, so a later theme change does not
     * recolor an existing instance.
     */
    private val doorColorKey = Theme.getColor("key_knockDoor")
    private val doorStrokeKey = Theme.getColor("key_knockDoorStroke")
    private val lightColorKey = Theme.getColor("key_knockDoorLight")
    private val doorOpenKey = Theme.getColor("key_knockDoorOpen")

    private var doorWidth = AndroidUtilities.dp(200f)

    private var doorHeight = AndroidUtilities.dp(320f)
    private var doorRect = RectF()
    private var hitRect = RectF()

    /**
     * -1 until startIntro or reset runs; 0 while tracing the outline, 3 after the outline is done,
     * 1 while pulsing, 2 once opened. onDraw draws the light and rotation only for 2, and the
     * shared listener posts the notification only for 2.
     */
    var doorState = -1

    private var doorPath = Path()
    private var knobPath = Path()
    private var argbEvaluator = ArgbEvaluator()

    private val sloganPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)


    private val doorStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val knobStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val radialPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val doorFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val lightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var doorScale: Float = 1f

    @Keep
    fun setDoorScale(value: Float) {
        doorScale = value
        invalidate()
    }

    private var radialScale: Float = 1f

    @Keep
    fun setRadialScale(value: Float) {
        radialScale = value
        invalidate()
    }

    /**
     * Reused on every frame to build the Y-axis rotation matrix that swings the door open.
     */
    private val camera = Camera()
    private lateinit var soundPool: SoundPool
    private var openSoundId: Int = 0
    private var knockSoundId: Int = 0
    /**
     * Stream ids returned by play() are kept so openDoor and reset can stop the matching sounds.
     */
    private var palseSoundId: Int = 0
    private var palseStreamId: Int = 0
    private var knockStreamId: Int = 0
    private var openStreamId: Int = 0

    lateinit var slogan: String

    var sloganWidth = 0

    private var sloganLayout: StaticLayout? = null

    /**
     * Handles for the two 2-second windows in the double-tap logic; only the first one is disposed
     * when a new window starts.
     */
    private var firstKnockDisposable: Disposable? = null
    private var secondKnockDisposable: Disposable? = null

    /**
     * knockLocked blocks knocks for 2 s after one fires; awaitingSecondKnock is true between the
     * first tap and either the second tap or the end of the window.
     */
    private var knockLocked = false
    private var awaitingSecondKnock = false

    /**
     * 敲门回调
     */
    private lateinit var onKnock: () -> Unit

    private var downX = 0f
    private var downY = 0f

    private lateinit var tapRipples: ArrayList<TapCoordinateWrapper>

    @SuppressLint("DrawAllocation")
    val tapIconSize = AndroidUtilities.dp(40f)

    private var palseStarted = false

    private lateinit var animatorListener: Animator.AnimatorListener

    /**
     * Set in onAnimationStart and cleared in onAnimationEnd by the listeners below, and cleared by
     * reset; it is not cleared on cancel.
     */
    var animating = false

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        // At most 10 streams can play at once; the sounds are loaded immediately from assets.
        soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 0)
        loadSounds()
        sloganPaint.color = Color.parseColor("#babae2")
        doorFillPaint.color = Color.TRANSPARENT
        doorStrokePaint.color = doorStrokeKey
        doorStrokePaint.style = Paint.Style.STROKE
        doorStrokePaint.strokeWidth = AndroidUtilities.dp(1f).toFloat()
        knobStrokePaint.color = doorStrokeKey
        knobStrokePaint.style = Paint.Style.STROKE
        lightPaint.color = doorStrokeKey
        knobStrokePaint.strokeWidth = AndroidUtilities.dp(1f).toFloat()
        radialPaint.color = doorStrokeKey
        radialPaint.style = Paint.Style.STROKE
        radialPaint.strokeWidth = AndroidUtilities.dp(1f).toFloat()
        radialPaint.alpha = 0
        gradientPaint.style = Paint.Style.FILL
        sloganPaint.textSize = AndroidUtilities.dp(14f).toFloat()
        slogan = LocaleController.getString("knockknock_slogan", R.string.knockknock_slogan)
        // The wrap width is the measured text width, reduced by 300 px when the current language
        // code is "en"; the centered StaticLayout then wraps to it, and onDraw centers the block
        // using the same sloganWidth.
        sloganWidth =
            sloganPaint.measureText(slogan).toInt() -
                    if ("en".equals(LocaleController.getInstance().getCurrentLocaleInfo().languageCode)) 300 else 0
        sloganLayout = StaticLayout(
            slogan, sloganPaint, sloganWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false
        )
        addLayoutListener()
        // The StaticLayout already holds its own reference to the text, so clearing this field
        // does not change the slogan that gets drawn.
        slogan = ""
        onKnock = {

        }
        tapRipples = arrayListOf()
        // Shared by fadeInDoor and animateOpen. Because of the state check, the fade in (state 3)
        // only clears the flag, while the end of the open animation (state 2) also broadcasts
        // knockDoorOpened to the selected account.
        animatorListener = object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
                if (doorState == 2) {
                    NotificationCenter.getInstance(UserConfig.selectedAccount)
                        .postNotificationName(NotificationCenter.knockDoorOpened)
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
                animating = true
            }
        }
    }

    fun setOnKnockListener(listener: () -> Unit) {
        onKnock = listener
    }

    /**
     * Forces one extra invalidate and relayout on the first global layout pass, then unregisters
     * itself.
     */
    fun addLayoutListener() {
        val obs = viewTreeObserver
        obs.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                invalidate()
                requestLayout()
                // the observer taken before attaching is merged into the window's and dies, so
                // the listener is removed from the one the view has now
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }

        })
    }

    @Keep
    fun setDoorAlpha(value: Float) {
        // Blends each ARGB channel from fully transparent to the door color; a value of 0.5 gives
        // half the door color's channel values and half its alpha.
        doorFillPaint.color = argbEvaluator.evaluate(
            value,
            Color.TRANSPARENT, doorColorKey
        ) as Int
        invalidate()
    }

    @Keep
    fun setPhase(phase: Float) {
        // The dash interval and gap both equal the path length, so a phase offset of length minus
        // phase times length reveals exactly that fraction of the path from its starting point.
        // Example: a 200 by 320 px outline has length 1040; at phase 0.25 the offset is 780, which
        // leaves 260 px of dash drawn before the gap.
        val pathMeasure = PathMeasure(doorPath, false)
        val doorPathEffect = DashPathEffect(
            floatArrayOf(pathMeasure.length, pathMeasure.length),
            pathMeasure.length - phase * pathMeasure.length
        )
        val knobPathMeasure = PathMeasure(knobPath, false)
        val knobPathEffect = DashPathEffect(
            floatArrayOf(knobPathMeasure.length, knobPathMeasure.length),
            knobPathMeasure.length - phase * knobPathMeasure.length
        )
        doorStrokePaint.pathEffect = doorPathEffect
        knobStrokePaint.pathEffect = knobPathEffect
        invalidate()

    }

    @Keep
    fun setRadialAlpha(value: Int) {
        radialPaint.alpha = value
        invalidate()
    }

    private fun animateDoorOutline() {
        // Drives setPhase from 0 to 1 over one second, tracing the door outline and knob circle
        // from empty to complete.
        val animator = ObjectAnimator.ofFloat(this, "phase", 0f, 1f)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
                // Marks the outline as finished before starting the fill fade, which uses the
                // shared listener and so sets animating again.
                doorState = 3
                fadeInDoor()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                animating = true
            }

        })
        animator.duration = 1000
        animator.start()
    }

    private fun layoutDoor() {
        // Centers the door on the display. Example: a 1080 by 1920 display at density 3 gives a
        // 600 by 960 door, so left is 240 and top is 480.
        doorRect.left = (AndroidUtilities.getDisplaySize().x - doorWidth) / 2f
        doorRect.top = (AndroidUtilities.getDisplaySize().y - doorHeight) / 2f
        doorRect.right = doorRect.left + doorWidth
        doorRect.bottom = doorRect.top + doorHeight
        val knobRadius = AndroidUtilities.dp(10f).toFloat()
        val knobX = doorRect.right - AndroidUtilities.dp(28f)
        // Evaluates to half the display height plus one knob radius, so the knob sits one radius
        // below the vertical center, 28 dp in from the right edge.
        val knobY = (2 * knobRadius + AndroidUtilities.getDisplaySize().y) / 2f
        // The outline starts at the top-left corner and runs along the top edge first, which is
        // where the setPhase reveal begins.
        doorPath = Path().apply {
            moveTo(doorRect.left, doorRect.top)
            lineTo(doorRect.right, doorRect.top)
            lineTo(doorRect.right, doorRect.bottom)
            lineTo(doorRect.left, doorRect.bottom)
            close()
        }
        knobPath = Path().apply {
            addCircle(knobX, knobY, knobRadius, Path.Direction.CCW)

        }

    }

    private var doorDegree = 0f

    @Keep
    fun setDoorDegree(value: Float) {
        doorDegree = value
        invalidate()
    }

    var doorScaleAnimator = ObjectAnimator()
    var pulseSet = AnimatorSet()
    /**
     * Each pulse fades the radial outline from alpha 255 to 0 while it grows from 1.015 to 1.4
     * times the door size over 300 ms, and bumps the door scale to 1.03 and back (150 ms each way,
     * 300 ms total).
     */
    private fun startPulseAnimation() {
        val value = ObjectAnimator.ofInt(this, "radialAlpha", 255, 0)
        pulseSet = AnimatorSet()
        doorScaleAnimator = ObjectAnimator.ofFloat(this, "doorScale", 1f, 1.03f)
        val scaleAnimator2 = ObjectAnimator.ofFloat(this, "radialScale", 1.015f, 1.4f)
        val animatorListener = object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Any state other than 1 stops the loop here and releases the animating flag.
                if (doorState != 1) {
                    animating = false
                    return
                }
                // The restart is delayed 1.3 s and checks the state again, because openDoor or
                // reset may change it during the wait. The looping pulse sound (loop -1) starts
                // only on the first repeat and keeps playing until openDoor or reset stops it.
                AndroidUtilities.runOnUIThread({
                    if (doorState == 1) {
                        doorScaleAnimator.start()
                        pulseSet.start()
                        if (!palseStarted) {
                            palseStarted = true
                            palseStreamId = soundPool.play(
                                palseSoundId, 10.0f, 10.0f, 1, -1, 1.0f
                            )
                        }
                    }
                }, 1300L)

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
                animating = true
            }

        }
        pulseSet.apply {
            duration = 300
            playTogether(scaleAnimator2, value)
            start()
        }

        // The door scale animation carries the listener, so its end schedules the next pulse
        // cycle.
        doorScaleAnimator.apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = 1
            duration = 150
            addListener(animatorListener)
            start()
        }
        pulseSet.start()
    }

    private var lightRadius = 0f

    @Keep
    fun setLightRadius(value: Float) {
        lightRadius = value
        invalidate()
    }

    private var lightAlpha = 0

    @Keep
    fun setLightAlpha(value: Int) {
        lightAlpha = value
        gradientPaint.alpha = value
        invalidate()
    }

    private fun animateOpen() {
        // Stops the pulse chain so its end callback sees state 2 and does not schedule another
        // cycle.
        doorScaleAnimator.cancel()
        val animatorSet = AnimatorSet()
        val degreeAnim = ObjectAnimator.ofFloat(this, "doorDegree", 0f, 90f)
        val lightAnim = ObjectAnimator.ofFloat(this, "lightRadius", 0f, 20f)
        val lightAlphaAnim = ObjectAnimator.ofInt(this, "lightAlpha", 0, 255)
        // Scales from the current door scale up to the larger of the height and width ratios of
        // display to door, so the door covers the screen. Example: 1920/960 = 2 and 1080/600 =
        // 1.8, so the target scale is 2.
        val doorScaleAnim = ObjectAnimator.ofFloat(
            this, "doorScale", doorScale, Math.max(
                AndroidUtilities.getDisplaySize().y / doorRect.height(),
                AndroidUtilities.getDisplaySize().x / doorRect.width()
            )
        )
        // Rotation to 90 degrees, glow radius up to 20 dp, glow alpha up to 255 and zoom all run
        // together for 800 ms.
        animatorSet.duration = 800
        animatorSet.addListener(animatorListener)
        animatorSet.playTogether(
            degreeAnim, lightAnim, lightAlphaAnim,
            doorScaleAnim
        )
        animatorSet.start()

    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        //绘制文字
        canvas.save()
        // Places the slogan block 20 dp below the door and centers it horizontally using
        // sloganWidth.
        canvas.translate(
            (AndroidUtilities.getDisplaySize().x - sloganWidth) / 2f,
            doorRect.bottom + AndroidUtilities.dp(20f)
        )
        // doorRect has zero height until layoutDoor runs, so nothing is drawn before the intro or
        // a reset.
        if (doorRect.height() != 0f) sloganLayout?.draw(canvas)
        canvas.restore()


        var matrix = Matrix()
        camera.save()
        camera.rotateY(doorDegree)
        camera.getMatrix(matrix)
        camera.restore()
        // The pre and post translations move the rotation pivot to x = half the door width minus
        // 1.5 dp and y = half the display height.
        matrix.preTranslate(-(doorRect.width() / 2f - AndroidUtilities.dp(1.5f)), -AndroidUtilities.getDisplaySize().y / 2f)
        matrix.postTranslate(doorRect.width() / 2f - AndroidUtilities.dp(1.5f), AndroidUtilities.getDisplaySize().y / 2f)
        canvas.save()
        // Zooms everything up to the final restore around the display center, so the pulse bump
        // and the open zoom share one pivot.
        canvas.scale(doorScale, doorScale, AndroidUtilities.getDisplaySize().x / 2f, AndroidUtilities.getDisplaySize().y / 2f)
        canvas.save()
        // Only the open state draws the glowing rectangle and the floor gradient, and only it
        // applies the rotation to the fill and knob.
        if (doorState == 2) {
            canvas.save()

            if (doorState == 2) {
                // The shadow blur follows lightRadius in dp, so the glow widens as the open
                // animation runs.
                lightPaint.setShadowLayer(
                    AndroidUtilities.dp(lightRadius).toFloat(), 0f,
                    0f, Color.WHITE
                )

            } else
                lightPaint.clearShadowLayer()
            canvas.drawRect(
                doorRect.left,
                doorRect.top,
                doorRect.right, doorRect.bottom,
                lightPaint
            )

            // The floor shape is a trapezoid that starts at the door's bottom edge and widens by
            // 40 dp on each side over 90 dp, filled with a vertical gradient whose alpha follows
            // lightAlpha.
            val left = doorRect.left - AndroidUtilities.dp(40f)
            val right = doorRect.right + AndroidUtilities.dp(40f)
            val rg = doorRect.bottom + AndroidUtilities.dp(90f)
            val rectPath = Path()
            rectPath.moveTo(doorRect.left, doorRect.bottom)
            rectPath.lineTo(doorRect.right, doorRect.bottom)
            rectPath.lineTo(right, rg)
            rectPath.lineTo(left, rg)
            rectPath.close()
            val linearGradient = LinearGradient(
                0f, doorRect.bottom, 0f, rg,
                intArrayOf(Color.parseColor("#ff373747"), Color.parseColor("#00ffffff")),
                null, Shader.TileMode.CLAMP
            )
            gradientPaint.shader = linearGradient
            canvas.drawPath(rectPath, gradientPaint)
            canvas.restore()
            // Applied after the inner restore, so the rotation reaches only the fill and knob
            // drawn next and not the glow or the floor.
            canvas.concat(matrix)
        }

        // The fill color comes from setDoorAlpha, and the knob's dash reveal comes from setPhase.
        canvas.drawRect(doorRect.left, doorRect.top, doorRect.right, doorRect.bottom, doorFillPaint)
        canvas.drawPath(knobPath, knobStrokePaint)
        canvas.restore()
        // Drawn after the rotation is restored, so the outline stays flat and keeps only the
        // doorScale zoom.
        canvas.drawPath(doorPath, doorStrokePaint)
        canvas.restore()

        canvas.save()
        // The pulse ripple rectangle is scaled separately from the door, and it is invisible until
        // startPulseAnimation raises radialPaint's alpha.
        canvas.scale(radialScale, radialScale, AndroidUtilities.getDisplaySize().x / 2f, AndroidUtilities.getDisplaySize().y / 2f)
        canvas.drawRect(doorRect, radialPaint)
        canvas.restore()
        // Each live tap draws a tapIconSize square icon centered on the touch point, tinted with
        // the slogan color, at the alpha its fade animator last set.
        for (tap in tapRipples) {
            val drawable = context.resources.getDrawable(R.drawable.icon_knocktalk_door)
            drawable.setBounds(
                (tap.x - tapIconSize / 2).toInt(),
                (tap.y - tapIconSize / 2).toInt(),
                (tap.x + tapIconSize / 2).toInt(),
                (tap.y + tapIconSize / 2).toInt()
            )
            drawable.alpha = tap.currentAlpha
            drawable.colorFilter = PorterDuffColorFilter(
                Color.parseColor("#babae2"), PorterDuff.Mode.SRC_IN
            )
            drawable.draw(canvas)
        }

    }

    /**
     * Always returns true, so the view receives the full gesture. Only an up event inside doorRect
     * shows a ripple or counts as a knock tap.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (doorRect.contains(event.x, event.y)) {
                    downX = event.x
                    downY = event.y
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                if (doorRect.contains(event.x, event.y)) {
                    val tap = TapCoordinateWrapper(event.x, event.y, 255)
                    tapRipples += tap
                    // The ripple fades over 500 ms and removes itself from the list when its alpha
                    // reaches 0; each update also redraws.
                    val tapInvalidateAnimator = ValueAnimator.ofInt(255, 0)
                    tapInvalidateAnimator.addUpdateListener {
                        tap.currentAlpha = it.animatedValue as Int
                        if (tap.currentAlpha == 0)
                            tapRipples -= tap
                        invalidate()
                    }
                    tapInvalidateAnimator.duration = 500L
                    tapInvalidateAnimator.start()

                    // 2 秒内连续点两次才算一次敲门，敲门后 2 秒内不再响应
                    if (!animating) {
                        // Taps during any animation or during the 2 s lock still show ripples but
                        // never knock. Example: a tap at 0 s opens the window, a tap at 1.2 s
                        // fires onKnock and the knock sound and locks until 3.2 s.
                        if (!knockLocked) {
                            if (awaitingSecondKnock) {
                                onKnock.invoke()
                                awaitingSecondKnock = false
                                knockLocked = true
                                secondKnockDisposable =
                                    Observable.timer(2, TimeUnit.SECONDS)
                                        .compose(RxTransformers.ioMainTransformer())
                                        .subscribe { knockLocked = false }
                                knockStreamId = soundPool.play(
                                    knockSoundId, 10.0f, 10.0f, 1, 0, 1.0f
                                )
                            } else {
                                awaitingSecondKnock = true
                                // Each new first tap cancels the previous window's timer so that
                                // the 2 s window restarts from this tap.
                                firstKnockDisposable?.dispose()
                                firstKnockDisposable = Observable.timer(2, TimeUnit.SECONDS)
                                    .compose(RxTransformers.ioMainTransformer())
                                    .subscribe { awaitingSecondKnock = false }
                            }
                        }
                    }

                }
            }
            else -> {

            }
        }
        return true
    }

    /**
     * Each asset file descriptor is closed by use once SoundPool.load has taken it; the returned
     * ids are used later by play().
     */
    private fun loadSounds() {
        openSoundId = ApplicationLoader.Companion.getAppContext().assets.openFd("sound/open.mp3").use {
            soundPool.load(it, 1)
        }
        knockSoundId = ApplicationLoader.Companion.getAppContext().assets.openFd("sound/knock.mp3").use {
            soundPool.load(it, 1)
        }
        palseSoundId = ApplicationLoader.Companion.getAppContext().assets.openFd("sound/palse.mp3").use {
            soundPool.load(it, 1)
        }
    }


	/**
	 * Does nothing when the door is already open. Clearing palseStarted lets the next pulse
	 * restart its looping sound after a reset.
	 */
	fun openDoor() {
      if (doorState == 2)
        return
		soundPool.stop(knockStreamId)
        soundPool.stop(palseStreamId)
		openStreamId = soundPool.play(
			openSoundId, 10.0f, 10.0f, 1, 0, 1.0f
		)
        palseStarted = false
		doorState = 2
		animateOpen()
	}

	/**
	 * Plays the knock sound once at normal rate without touching the door state.
	 */
	fun playKnockSound() {
        soundPool?.let {
	        knockStreamId = it.play(knockSoundId, 10.0f, 10.0f, 1, 0, 1.0f)
        }
    }

    /**
     * Stops all three sounds, puts the door back in state 0 at scale 1 and rotation 0, and
     * rebuilds the door and knob paths.
     */
    fun reset() {
        soundPool.stop(knockStreamId)
        soundPool.stop(palseStreamId)
        soundPool.stop(openStreamId)
        palseStarted = false
        doorState = 0
        animating = false
        doorScaleAnimator.cancel()
        doorScale = 1f
        radialScale = 1f
        doorDegree = 0f
        lightRadius = 0f
        lightAlpha = 0
        layoutDoor()
        invalidate()
    }

    /**
     * Uses the shared listener, so animating stays true until the fill has fully appeared.
     */
    fun fadeInDoor() {
        val value = ObjectAnimator.ofFloat(this, "doorAlpha", 0f, 1f)
        value.duration = 300
        value.addListener(animatorListener)
        value.start()
    }

    fun startIntro() {
        // The pulse scale animator is cancelled before the animating check, so calling this during
        // a pulse stops further pulse scheduling.
        doorScaleAnimator.cancel()
        if (animating)
            return
        doorState = 0
        layoutDoor()
        animateDoorOutline()
    }

    /**
     * Ignored while any animation runs; otherwise sets state 1, which the pulse loop checks before
     * each repeat.
     */
    fun startPulse() {
	    if (animating)
	        return
        doorState = 1
        startPulseAnimation()
    }


    /**
     * Frees the SoundPool; the view's sound methods should not be called afterwards.
     */
    fun release() {
        soundPool.release()
    }

    /**
     * Mutable so the fade animator can update the alpha of the same instance that is stored in
     * tapRipples.
     */
    private data class TapCoordinateWrapper(
        var x: Float = 0f,
        var y: Float = 0f,
        var currentAlpha: Int = 255
    )
}
