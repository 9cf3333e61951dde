/*
 * Shows three equal columns side by side: yesterday's message count, a sex ratio and an average
 * age. Each column has a title above a ring-shaped CircleProgressView. The setters replace each
 * ring's text, and setSexRate also sets how much of its ring is coloured. Each ring draws a full
 * background circle and then a coloured arc over it, starting at the top.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

class UserStatsCell(context: Context) : LinearLayout(context) {

    /**
     * These are assigned in init and are non-null once construction ends. They are public vars, so
     * callers can replace them.
     */
    var yesterdayView: CircleProgressView? = null
    var sexRateView: CircleProgressView? = null
    var averageAgeView: CircleProgressView? = null

    init {
        setOrientation(HORIZONTAL)
        setPadding(0, AndroidUtilities.dp(15f), 0, AndroidUtilities.dp(15f))
        setBackgroundColor(Theme.getColor("discoveryItemBackground"))

        // 첫 번째 뷰 그룹
        val messageCountGroup = LinearLayout(context).apply {
            orientation = VERTICAL
            val textView = TextView(context).apply {
                text = LocaleController.getString("yesterdayMessageCount", R.string.yesterdayMessageCount)
                isSingleLine = true
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.MARQUEE
                // A MARQUEE ellipsize scrolls only while the view is selected, so isSelected =
                // true starts long titles scrolling.
                isSelected = true
                setPadding(AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f), 0)
                setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(28).toFloat())
            }
            addView(textView, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL,
                0, 0, 0, 0))

            yesterdayView = CircleProgressView(ContextCompat.getColor(context, R.color.color007ee5), context).apply {
                // "20" is placeholder text until a setter runs. sweepAngle starts at 360, so the
                // ring begins fully coloured.
                text = "20"
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(32).toFloat())
                gravity = Gravity.CENTER
                setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
            }
            addView(yesterdayView, LayoutHelper.createLinear(
                65,
                65,
                Gravity.CENTER_HORIZONTAL,
                0, 10, 0, 0))
        }
        // Width 0 with weight 1 on each of the three columns splits the row's width equally.
        addView(messageCountGroup, LayoutHelper.createLinearWeighted(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        // 두 번째 뷰 그룹
        val sexRateGroup = LinearLayout(context).apply {
            orientation = VERTICAL
            val textView = TextView(context).apply {
                isSingleLine = true
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.MARQUEE
                isSelected = true
                setPadding(AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f), 0)
                text = LocaleController.getString("sexRate", R.string.sexRate)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(28).toFloat())
                setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
            }
            addView(textView, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL,
                0, 0, 0, 0))

            sexRateView = CircleProgressView(ContextCompat.getColor(context, R.color.colorff8500), context).apply {
                text = "20"
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(32).toFloat())
                gravity = Gravity.CENTER
                setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
            }
            addView(sexRateView, LayoutHelper.createLinear(
                65,
                65,
                Gravity.CENTER_HORIZONTAL,
                0, 10, 0, 0))
        }
        addView(sexRateGroup, LayoutHelper.createLinearWeighted(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        // 세 번째 뷰 그룹
        val averageAgeGroup = LinearLayout(context).apply {
            orientation = VERTICAL
            val textView = TextView(context).apply {
                isSingleLine = true
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.MARQUEE
                isSelected = true
                setPadding(AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f), 0)
                text = LocaleController.getString("averageAge", R.string.averageAge)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(28).toFloat())
                setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
            }
            addView(textView, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL,
                0, 0, 0, 0))

            averageAgeView = CircleProgressView(ContextCompat.getColor(context, R.color.color83d679), context).apply {
                text = "20"
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(32).toFloat())
                gravity = Gravity.CENTER
                setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
            }
            addView(averageAgeView, LayoutHelper.createLinear(
                65,
                65,
                Gravity.CENTER_HORIZONTAL,
                0, 10, 0, 0))
        }
        addView(averageAgeGroup, LayoutHelper.createLinearWeighted(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }

    /**
     * The input is split on ":" and spaces are removed. For example, "3 : 1" gives males 3 and
     * females 1, so sweepAngle is 1/4 × 360 = 90. Segments after the second are ignored. A missing
     * ":" or a non-number throws, the exception is caught, and the previous sweepAngle stays.
     */
    fun setSexRate(sexRate: String) {
        try {
            // ":"로 분리하고 모든 공백을 제거한 후 숫자로 변환
            val split = sexRate.split(":")
            val males = split[0].replace(" ", "").toInt()
            val females = split[1].replace(" ", "").toInt()
            
            sexRateView?.apply {
                // 전체 합계에서 두 번째 값의 비율만큼 호를 그림
                sweepAngle = (females.toFloat() / (males + females).toFloat()) * 360f
            }
        } catch (e: Exception) {
        }
        // This sits outside the try, so the raw string is shown even when parsing fails.
        sexRateView?.text = sexRate  // 원본 문자열 표시
    }

    fun setYesterdayCount(messageCount: Int) {
        yesterdayView?.text = "$messageCount"
    }

    fun setAverageAgeCount(averageAge: Int) {
        averageAgeView?.text = "$averageAge"
    }

    /**
     * color can be changed at any time and is used on the next draw. This is an inner class, so
     * each instance holds its UserStatsCell.
     */
    inner class CircleProgressView(var color: Int, context: Context) : TextView(context) {
        private val paint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = AndroidUtilities.dp(3f).toFloat()
            isAntiAlias = true
        }

        /**
         * The value is in degrees, measured clockwise from the top; 360 colours the whole ring.
         */
        var sweepAngle = 360f

        /**
         * Both the circle and the arc take their inset from paint.strokeWidth, so changing the
         * stroke on this paint moves both.
         */
        fun getCirclePaint(): Paint = paint

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // The paint colour is set twice on every draw: the theme colour for the background
            // ring, then color for the arc drawn on top.
            paint.color = Theme.getColor("key_contacts_fragment_section_bg")
            // The radius uses integer halving: width 100 and stroke 6 give 50 − 6 = 44. The arc's
            // bounds, 6 to 94, give the same radius of 44.
            canvas.drawCircle(
                width / 2f,
                height / 2f,
                (width / 2 - paint.strokeWidth).toFloat(),
                paint
            )
            paint.color = color
            // The arc starts at -90, the top, and runs clockwise for sweepAngle. Because useCenter
            // is false, only the arc line is drawn, with no wedge to the centre.
            canvas.drawArc(
                paint.strokeWidth, paint.strokeWidth,
                width - paint.strokeWidth,
                height - paint.strokeWidth,
                -90f,
                sweepAngle,
                false,
                paint
            )
        }
    }
}
