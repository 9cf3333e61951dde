/*
 * Draws a full-screen sex picker: two round radio buttons in a horizontal RadioGroup, a title and
 * a round next button sit over a colored wave along the top and a peaked shape with a circle along
 * the bottom, all painted with one shared Paint. Checking a radio calls selectSex, which recolors
 * the paint, the next button ripple, the title and the icon, then notifies the listener. The next
 * button reports the stored selection. Attaching to a window starts an endless redraw ticker plus
 * a one-off entry animation. Detaching cancels the ticker, and configuration changes recompute the
 * size-dependent values.
 */
package org.normebex.ui.nearby.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.browser.DrawableUtils
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper

import x260ky.m720gs.a2m0t.wz00h.R

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

class GenderSelectView(context: Context) : FrameLayout(context) {

    /**
     * Callbacks receive the companion values, 0 for male and 1 for female. onSexSelected fires on
     * each check change and onNextClicked on each click of the next button.
     */
    interface SexSelectListener {
        fun onSexSelected(sex: Int)
        fun onNextClicked(sex: Int)
    }

    var listener: SexSelectListener? = null

    var maleRadio: GenderRadioButton? = null
    var femaleRadio: GenderRadioButton? = null
    var sexGroup: RadioGroup? = null
    var nextButton: LinearLayout? = null
    var nextIcon: ImageView? = null
    var titleText: TextView? = null

    /**
     * One paint is shared by the top wave, the bottom shape and the circle, so recoloring it in
     * selectSex changes all three at the next draw.
     */
    val wavePaint = Paint()
    /**
     * Both paths are reused and reset at the start of every onDraw instead of being allocated per
     * frame.
     */
    val wavePath = Path()
    val fillPath = Path()

    /**
     * Maximum swing of the wave in px, so each wave point stays within waveBaseY plus or minus
     * this value before the offset is applied.
     */
    val waveAmplitude = AndroidUtilities.dp(15f).toFloat()
    /**
     * Shifts the top wave up and the bottom shape down in onDraw. It starts equal to waveBaseY and
     * the entry animation brings it to 0, e.g. on a 2000 px tall display it runs from 600 to 0,
     * sliding both shapes in from off screen.
     */
    var animatedOffset = AndroidUtilities.displayMetrics.heightPixels * 0.3f
    /**
     * Advanced by 0.015 on every onDraw, so the wave moves per drawn frame rather than per unit of
     * time.
     */
    var wavePhase = 0f
    /**
     * Center line of the wave in px, 30% of display height; the radio group's top margin is
     * derived from it too.
     */
    var waveBaseY = AndroidUtilities.displayMetrics.heightPixels * 0.3f
    /**
     * Radian value fed to tan and cos in onDraw to set the bottom peak height and circle size,
     * with one value for tablets and another for phones. It is reassigned in
     * onConfigurationChanged.
     */
    var angle: Double? = if (AndroidUtilities.isTablet()) 0.3490658503988659 else 0.5235987755982988
    /**
     * Repeats forever in 2000 ms cycles; onAnimationTick ignores its int values and only uses each
     * tick to request a redraw.
     */
    var waveAnimator: ValueAnimator? = null

    // Цвета
    var maleColor = "#FF48ADFF"
    var femaleColor = "#FFFA5F4B"
    /**
     * Defaults to 0 (male), matching the male radio being checked at creation, so the next button
     * reports male if the radios are never touched.
     */
    var selectedSex = 0

    init {
        // FrameLayout skips its own onDraw by default; without this the wave, bottom shape and
        // circle would not be painted.
        setWillNotDraw(false)

        wavePaint.style = Paint.Style.FILL
        wavePaint.color = Theme.getColor("key_greeter_setsex_malecolor")
        wavePaint.isAntiAlias = true

        // Only built here; its update listener is attached in startAnimations, so it ticks only
        // while the view is attached.
        waveAnimator = ValueAnimator.ofInt(0, 100, 0).apply {
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            duration = 2000
        }

        // The create methods set male colors on the title, icon and ripple directly, because the
        // checked-change listener is registered after the radios exist and the male radio's
        // initial check never reaches selectSex.
        setupViews()
    }

    private fun setupViews() {
        // The group must exist before the radios are added to it; male is added first so it sits
        // on the left of the horizontal group.
        createSexGroup()
        createMaleRadio()
        createFemaleRadio()
        createTitle()
        createNextButton()

        // Ids matching neither radio, such as -1 when the group is cleared, fall through and leave
        // the selection unchanged.
        sexGroup?.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.male_rb -> selectSex(getMaleSex())
                R.id.female_rb -> selectSex(getFemaleSex())
            }
        }
    }

    private fun createSexGroup() {
        sexGroup = RadioGroup(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        // Top margin is the wave center minus 55 dp, half the 110 dp radio height, converted to dp
        // because createFrame takes dp; the radios' vertical center therefore lands on the wave
        // center line.
        addView(
            sexGroup,
            LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(),
                Gravity.CENTER_HORIZONTAL,
                0f, AndroidUtilities.pxToDp(waveBaseY - AndroidUtilities.dp(55f)).toFloat(), 0f, 0f
            )
        )
    }

    /**
     * For a value matching neither constant the paint keeps its color, while the ripple, title and
     * icon take the female colors because they test only for male.
     */
    private fun selectSex(sex: Int) {
        selectedSex = sex
        wavePaint.color = when (sex) {
            getMaleSex() -> Theme.getColor("key_greeter_setsex_malecolor")
            getFemaleSex() -> Theme.getColor("key_greeter_setsex_femalecolor")
            else -> wavePaint.color
        }

        // Обновляем кнопку
        (nextButton?.background as RippleDrawable).apply {
            val colorKey = if (sex == getMaleSex()) "key_greeter_setsex_malecolor" else "key_greeter_setsex_femalecolor"
            setColor(ColorStateList.valueOf(Theme.getColor(colorKey)))
        }

        // Обновляем текст
        if (!Theme.isDarkTheme()) {
            titleText?.setTextColor(
                Theme.getColor(
                    if (sex == getMaleSex()) "key_greeter_setsex_malecolor" else "key_greeter_setsex_femalecolor"
                )
            )
        } else {
            titleText?.setTextColor(Color.WHITE)
        }

        // Обновляем иконку
        nextIcon?.background = Theme.createTintedDrawable(
            context,
            R.drawable.btn_next,
            Color.parseColor(
                if (sex == getMaleSex()) maleColor else femaleColor
            )
        )

        // The listener is called after all visuals are updated; with no listener set the change is
        // only visual.
        listener?.onSexSelected(sex)
    }

    /**
     * The RadioButton's checked state picks the colored background, icon and text, while the
     * unchecked state falls back to the default color key.
     */
    private fun styleRadioButton(radioButton: GenderRadioButton?, sex: Int) {
        // Создаем фон кнопки
        val savedSexBg = createBackgroundDrawable(sex)

        // Создаем иконку кнопки
        val savedState = createIconDrawable(sex)

        // Назначаем иконку
        radioButton?.setCompoundDrawables(
            null,
            savedState,
            null,
            null
        )

        // Настраиваем паддинг
        radioButton?.compoundDrawablePadding = 10

        // Цвета текста
        radioButton?.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ), intArrayOf(
                    Color.parseColor(
                        if (sex == getMaleSex()) maleColor
                        else femaleColor
                    ),
                    Theme.getColor("key_greeter_seticon_defaultcolor")
                )
            )
        )

        // Создаем ripple эффект
        val rippleDrawable = RippleDrawable(
            ColorStateList.valueOf(
                Theme.getColor(
                    if (sex == getMaleSex()) "key_greeter_setsex_malecolor"
                    else "key_greeter_setsex_femalecolor"
                )
            ),
            savedSexBg,
            createOvalDrawable()
        )
        // The oval from createOvalDrawable is the ripple mask, so the touch ripple stays inside an
        // oval instead of filling the whole 110 dp square.
        radioButton?.background = rippleDrawable
    }

    /**
     * The animated value is ignored; the visible wave motion comes from wavePhase advancing inside
     * onDraw.
     */
    private fun onAnimationTick(animation: ValueAnimator) {
        invalidate()
    }

    private fun onOffsetUpdate(animation: ValueAnimator) {
        // Stores the value only; the repaint that shows it comes from the invalidate in
        // onAnimationTick.
        animatedOffset = animation.animatedValue as Float
    }

    private fun createNextButton() {
        nextButton = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            isClickable = true
        }

        nextIcon = ImageView(context).apply {
            background = Theme.createTintedDrawable(
                context,
                R.drawable.btn_next,
                Color.parseColor(maleColor)
            )
        }
        nextButton?.addView(
            nextIcon,
            LayoutHelper.createLinear(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        // Фон для кнопки
        val bgDrawable = GradientDrawable().apply {
            // A 25 dp radius on the 50 dp button makes the background a circle.
            cornerRadius = AndroidUtilities.dp(25f).toFloat()
            setColor(Theme.getColor("key_greeter_setsex_sexbg"))
        }

        // With a null mask the ripple is bounded by the circular bgDrawable. Its color starts as
        // male and selectSex replaces it on each selection.
        nextButton?.background = RippleDrawable(
            ColorStateList.valueOf(
                Theme.getColor(
                    "key_greeter_setsex_malecolor"
                )
            ), bgDrawable, null
        )
        // Bottom margin is one ninth of the screen width on phones and one tenth on tablets. For
        // example, a 1080 px wide phone gives 120 px, which is converted to dp for createFrame.
        addView(
            nextButton,
            LayoutHelper.createFrame(
                50,
                50f,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                0f,
                0f,
                0f,
                AndroidUtilities.pxToDp(
                    AndroidUtilities.displayMetrics.widthPixels.toFloat() / (if (AndroidUtilities.isTablet()) 10 else 9)
                ).toFloat()
            )
        )

        nextButton?.setOnClickListener { onNextClick(it) }
    }

    private fun onNextClick(view: View) {
        // Sends the stored selectedSex rather than reading the radios.
        listener?.onNextClicked(selectedSex)
    }

    private fun createFemaleRadio() {
        femaleRadio = GenderRadioButton(context).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setButtonDrawable(null)
            id = R.id.female_rb
            text = LocaleController.getString(
                "ProfileWomen",
                R.string.ProfileWomen
            )

        }
        sexGroup?.addView(
            femaleRadio,
            RadioGroup.LayoutParams(
                AndroidUtilities.dp(110f), AndroidUtilities.dp(110f)
            ).apply {
                // Spaces the female radio away from the male radio, which was added to the
                // horizontal group earlier.
                leftMargin = AndroidUtilities.dp(60f)
            }
        )
        styleRadioButton(femaleRadio, getFemaleSex())
    }

    private fun createMaleRadio() {
        maleRadio = GenderRadioButton(context).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setButtonDrawable(null)
            id = R.id.male_rb
            // Checked before being added to the group and before the group's listener exists, so
            // this initial state triggers no selectSex call.
            isChecked = true
            text = LocaleController.getString(
                "ProfileMan",
                R.string.ProfileMan
            )
        }
        sexGroup?.addView(
            maleRadio,
            RadioGroup.LayoutParams(
                AndroidUtilities.dp(110f),
                AndroidUtilities.dp(110f)
            )
        )
        styleRadioButton(maleRadio, getMaleSex())
    }

    private fun createTitle() {
        titleText = TextView(context).apply {
            // Same rule as in selectSex: themed color in light themes and white in dark ones.
            if (!Theme.isDarkTheme()) {
                setTextColor(Theme.getColor("key_greeter_setsex_malecolor"))
            } else {
                setTextColor(Color.WHITE)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            text = LocaleController.getString(
                "selectSex",
                R.string.selectSex
            )
        }
        addView(
            titleText,
            LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(),
                Gravity.CENTER
            )
        )
    }

    /**
     * Both states are rounded shapes with a 55 dp radius, which makes a circle on the 110 dp
     * radio. The stroke width comes from applyColorAndGetRadius, which also receives the drawable
     * being built.
     */
    private fun createBackgroundDrawable(sex: Int): StateListDrawable {
        return StateListDrawable().apply {
            // Создаем обычный фон
            val defaultBg = GradientDrawable().apply {
                setStroke(
                    DrawableUtils.applyColorAndGetRadius(
                        "key_greeter_setsex_sexbg",
                        this, 1f
                    ).toInt(),
                    Theme.getColor("key_greeter_seticon_defaultcolor")
                )
                cornerRadius = AndroidUtilities.dp(55f).toFloat()
            }

            // Создаем фон для выбранной кнопки
            val savedSexBg = GradientDrawable().apply {
                setStroke(
                    DrawableUtils.applyColorAndGetRadius(
                        "key_greeter_setsex_sexbg",
                        this, 1f
                    ).toInt(),
                    Color.parseColor(if (sex == getMaleSex()) maleColor else femaleColor)
                )
                cornerRadius = AndroidUtilities.dp(55f).toFloat()
            }

            // Назначаем фоны в StateListDrawable
            addState(intArrayOf(android.R.attr.state_checked), savedSexBg)  // когда кнопка выбрана
            // StateListDrawable uses the first entry that matches, and the empty set matches every
            // state, so the checked entry has to be added first.
            addState(intArrayOf(), defaultBg)             // когда кнопка не выбрана
        }
    }

    /**
     * Checked state uses the colored icon for the given sex, while any other state uses the
     * default-colored variant.
     */
    private fun createIconDrawable(sex: Int): StateListDrawable {
        return StateListDrawable().apply {
            // Создаем иконку для выбранного состояния
            val savedState = Theme.createTintedDrawable(
                context,
                if (sex == getMaleSex()) {
                    R.drawable.icon_moments_people_nearby_male
                } else {
                    R.drawable.icon_moments_people_nearby_female
                },
                Color.parseColor(
                    if (sex == getMaleSex()) maleColor
                    else femaleColor
                )
            )

            // Создаем обычную иконку
            val defaultState = Theme.createTintedDrawable(
                context,
                if (sex == getMaleSex()) {
                    R.drawable.icon_people_nearby_male_default
                } else {
                    R.drawable.icon_people_nearby_female_default
                },
                Theme.getColor("key_greeter_seticon_defaultcolor")
            )

            addState(intArrayOf(android.R.attr.state_checked), savedState)
            addState(intArrayOf(), defaultState)
            // Bounds must be set here because styleRadioButton uses setCompoundDrawables, which
            // draws with existing bounds rather than the intrinsic size.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    private fun createOvalDrawable() = ShapeDrawable(CircleShape())

    /**
     * The running check keeps a second update listener from being added while the ticker runs.
     * stopAnimations removes all listeners, so each new attach adds exactly one.
     */
    fun startAnimations() {
        if (waveAnimator?.isRunning != true) {
            waveAnimator?.apply {
                addUpdateListener { onAnimationTick(it) }
                start()
            }
        }

        // Over 800 ms, animatedOffset goes from waveBaseY to 0 while the radios and button scale
        // up from 0 and the title fades in.
        AnimatorSet().apply {
            duration = 800
            playTogether(
                ValueAnimator.ofFloat(waveBaseY, 0f).apply {
                    addUpdateListener { onOffsetUpdate(it) }
                },
                ObjectAnimator.ofFloat(maleRadio, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(maleRadio, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(femaleRadio, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(femaleRadio, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(nextButton, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(nextButton, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(titleText, "alpha", 0f, 1f)
            )
        }.start()
    }

    fun stopAnimations() {
        // Cancel stops the endless redraws, and removing listeners undoes the one added in
        // startAnimations.
        waveAnimator?.cancel()
        waveAnimator?.removeAllUpdateListeners()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Display size may change with the configuration, so the wave line, margins and angle are
        // all recomputed from it.
        waveBaseY = AndroidUtilities.displayMetrics.heightPixels * 0.3f
        updateLayoutMargins()
        angle = if (AndroidUtilities.isTablet()) 0.3490658503988659 else 0.5235987755982988
    }

    /**
     * Sets the margins in px directly. These are the same positions that createSexGroup and
     * createNextButton computed through dp conversion.
     */
    fun updateLayoutMargins() {
        sexGroup?.let {
            (it.layoutParams as FrameLayout.LayoutParams).topMargin =
                waveBaseY.toInt() - AndroidUtilities.dp(55f)
        }
        nextButton?.let {
            (it.layoutParams as FrameLayout.LayoutParams).bottomMargin =
                (AndroidUtilities.displayMetrics.widthPixels.toFloat() / (if (AndroidUtilities.isTablet()) 10 else 9)).toInt()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimations()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimations()
    }

    /**
     * Each frame advances the phase, then draws the top wave, the bottom peaked shape and the
     * circle with the shared paint.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        wavePath.reset()
        fillPath.reset()

        wavePhase += 0.015f

        // Волна сверху, смещается вверх на animatedOffset
        val baseY = (waveBaseY - sin(wavePhase.toDouble()) * waveAmplitude).toFloat()

        // The wave starts at baseY, which equals the loop's value at x = 0 since both use
        // sin(wavePhase) there.
        wavePath.moveTo(0f, baseY - animatedOffset)
        // Samples every 10 px; a later lineTo at width finishes the right edge when width is not a
        // multiple of 10.
        for (x in 0..width step 10) {
            val relX = x.toDouble()
            // Each y stays within waveBaseY ± waveAmplitude, then is lifted by animatedOffset.
            val y = (waveBaseY - sin(relX * 0.00471238898038469 + wavePhase) * waveAmplitude).toFloat()
            wavePath.lineTo(x.toFloat(), y - animatedOffset)
        }
        // Closes the region upward to y = 0, so everything above the wave line is filled.
        wavePath.lineTo(width.toFloat(), 0f - animatedOffset)
        wavePath.lineTo(0f, 0f - animatedOffset)
        wavePath.lineTo(0f, baseY - animatedOffset)
        wavePath.close()
        canvas.drawPath(wavePath, wavePaint)

        // Нижняя фигура с выступом под кнопку, смещается вниз на animatedOffset
        fillPath.moveTo(0f, height + animatedOffset)
        // The bottom band is 20 px tall at the edges, and the two middle points form a flat-topped
        // peak 140 px wide around the horizontal center.
        fillPath.lineTo(0f, height - 20f + animatedOffset)
        // The peak top is height − (width/2 − 70)·tan(angle) − 20. With width 1080, that puts it
        // 470·tan(angle) px above the band. Both middle points use the same term, so the top is
        // flat.
        fillPath.lineTo(width / 2 - 70f, height - (width / 2 - 70f) * tan(angle!!).toFloat() - 20f + animatedOffset)
        fillPath.lineTo(width / 2 + 70f, height - (width / 2 - 70f) * tan(angle!!).toFloat() - 20f + animatedOffset)
        fillPath.lineTo(width.toFloat(), height - 20f + animatedOffset)
        fillPath.lineTo(width.toFloat(), height + animatedOffset)
        fillPath.lineTo(0f, height + animatedOffset)
        fillPath.close()
        canvas.drawPath(fillPath, wavePaint)

        // The center sits 70 / tan(angle) below the peak top, and the radius 70 / cos(π/2 − angle)
        // equals 70 / sin(angle), which rounds off the peak around the button.
        canvas.drawCircle(
            width / 2f,
            height - ((width / 2 - 70f) * tan(angle!!).toFloat() - 70f / tan(angle!!).toFloat()) - 20f + animatedOffset,
            70f / cos(PI / 2 - angle!!).toFloat(),
            wavePaint
        )
    }

    /**
     * Plain OvalShape used only as the radio ripple mask.
     */
    private class CircleShape : OvalShape()

    /**
     * RadioButton that recenters its top icon and text vertically on every draw.
     */
    inner class GenderRadioButton(context: Context?) : RadioButton(context) {
        // Центрирует иконку и текст по вертикали
        private fun updatePadding() {
            // Prefers the top compound drawable and falls back to the bottom one; styleRadioButton
            // sets only the top.
            val drawable = compoundDrawables.let { it[1] ?: it[3] }
            val totalHeight = paint.textSize + drawable.intrinsicHeight + compoundDrawablePadding
            // For example, height 300 with text size 40, icon height 100 and padding 10 leaves
            // 150, giving a top padding of 75.
            val padding = (height - totalHeight)
            setPadding(0, (padding / 2).toInt(), 0, 0)
        }

        override fun onDraw(canvas: Canvas) {
            // Padding is recomputed before drawing because the final height is only known after
            // layout.
            updatePadding()
            super.onDraw(canvas)
        }
    }

    companion object {
        /**
         * These values are stored in selectedSex and passed to both listener callbacks.
         */
        private const val SEX_MALE = 0
        private const val SEX_FEMALE = 1

        fun getFemaleSex() = SEX_FEMALE
        fun getMaleSex() = SEX_MALE
    }
}
