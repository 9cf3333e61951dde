/*
 * A fixed 205×50 dp audio bar that draws a rounded background, a play/pause button, a time label
 * and a waveform whose bars left of a thumb position use the played paint. The AudioPlayView2
 * callbacks drive it: start, resume, pause and stop map onto setState, which swaps the button
 * icon, and updateProgress moves the thumb through setProgressTime. handleTouch takes an action
 * and coordinates from its host, lets the user drag the thumb, and reports the released position
 * to SeekListener as a fraction from 0 to 1. onMeasure fills waveformBounds, which every thumb
 * position and bar position is computed from.
 */
package org.normebex.ui.moment.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.SizeUtils
import org.normebex.ui.components.ChatActivityConstants
import org.normebex.ui.moment.AudioPlayView2

class MomentAudioView : View, AudioPlayView2{
    companion object {
        const val STATE_PLAYING = 1
        const val STATE_PAUSED = 2
        const val STATE_STOPPED = 3
    }
    /**
     * waveformRect covers the whole view for the rounded background; waveformBounds holds the
     * waveform and progress line, and every thumb clamp uses its left and right edges.
     */
    private val waveformRect = RectF()
    private val waveformBounds = Rect()
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val unplayedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundColor = Color.parseColor("#4a4a6a")
    private val textColor = Color.parseColor("#babae2")
    private val unplayedColor = Color.parseColor("#343452")
    private val playedColor = Color.parseColor("#babae2")
    private val normalIconColor = Color.parseColor("#707094") // 일시 정지 버튼이나 일시 정지 아이콘은 기본 상태에서 연한 회색임
    private val pressedIconColor = Color.parseColor("#babae2") // 일시 정지 버튼이나 일시 정지 아이콘은 눌려졌을 때는 연한 하늘색임
    private val playIcon: Drawable
    private val pauseIcon: Drawable

    /**
     * Holds one of the three STATE_ constants; starting as paused means the play icon is shown.
     */
    private var state = STATE_PAUSED
    /**
     * Packed samples of 5 bits each; while null, no waveform bars are drawn.
     */
    private var waveform: ByteArray? = null
    private var timeLayout: StaticLayout? = null
    private var seekListener: SeekListener? = null
    private var parentView: View? = null
    /**
     * Length in seconds; setDuration stores 0 as 1.
     */
    private var duration: Int = 0
    /**
     * Pixel x of the playback position, kept between waveformBounds.left and waveformBounds.right.
     */
    private var thumbX: Int = 0
    private val playerButton: ChatActivityConstants
    private var progress: Float = 0.toFloat()
    /**
     * Distance from the finger to the thumb at ACTION_DOWN, so dragging moves the thumb by the
     * finger's travel instead of snapping it under the finger.
     */
    private var touchOffset: Int = 0
    /**
     * Holds the down x until the finger travels 0.2 cm horizontally, then becomes -1 to mark the
     * horizontal drag as recognised.
     */
    private var touchStartX: Float = 0.toFloat()
    private var horizontalDrag: Boolean = false
    private var touching: Boolean = false

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * Runs with each secondary constructor after super; tints both icons with separate normal and
     * pressed colours and creates the button bound to this view, showing the play icon.
     */
    init {
        playIcon = Theme.playPauseDrawables[0][0]
        pauseIcon = Theme.playPauseDrawables[1][0]
        backgroundPaint.color = backgroundColor
        unplayedPaint.color = unplayedColor
        playedPaint.color = playedColor
        iconPaint.color= textColor
        textPaint.color = textColor
        Theme.setSelectorDrawableColor(playIcon, normalIconColor, false);
        Theme.setSelectorDrawableColor(playIcon, pressedIconColor, true);
        Theme.setSelectorDrawableColor(pauseIcon, normalIconColor, false);
        Theme.setSelectorDrawableColor(pauseIcon, pressedIconColor, true);
        playerButton = ChatActivityConstants(this)
        playerButton.setStyle(ChatActivityConstants.STYLE_DEFAULT)
        playerButton.setIcon(playIcon, false, false)
        textPaint.textSize = AndroidUtilities.dp(10f).toFloat()
    }

    override fun startAudioPlay() {
        Log.i("knock","startAudioPlay")
        setState(STATE_PLAYING)
    }

    /**
     * Returns the last fraction given to setProgressTime; reset does not clear it.
     */
    override fun getPauseProgress(): Float? {
        Log.i("knock","getPauseProgeress")
        return progress
    }

    override fun restorePlayingStatus() {
        Log.i("knock","restorePlayingStatus")

    }

    override fun stopAudioPlay() {
        setState(STATE_STOPPED)
        Log.i("knock","stopAudioPlay")
    }

    override fun resumeAudioPlay() {
        Log.i("knock","resumeAudioPlay")
        setState(STATE_PLAYING)
    }

    override fun restorePauseStatus(i: Int, f: Float) {
        Log.i("knock","restorePauseStatus " + i + " " + f)

    }

    override fun pauseAudioPlay() {
        setState(STATE_PAUSED)
        Log.i("knock","pauseAudioPlay")

    }

    override fun setAudioDuration(i: Int) {
        Log.i("knock","setAudioDurition " + i)
    }
    /**
     * The label shows duration minus i; e.g. duration 90 with i 30 formats as 1:00 / 1:30, while f
     * places the thumb.
     */
    override fun updateProgress(i: Int, f: Float ) {
        setProgressTime(f, duration.toLong()-i)
    }

    /**
     * Returns true only while it owns the gesture, that is, from a down inside the waveform's span
     * through the matching up or cancel; anything else returns false so the host can handle it.
     */
    fun handleTouch(action: Int, x: Float, y: Float): Boolean {
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                if (touching) {
                    if (horizontalDrag) {
                        thumbX = (x - touchOffset).toInt()

                        if (thumbX < waveformBounds.left) {
                            thumbX = waveformBounds.left
                        } else if (thumbX > waveformBounds.right) {
                            thumbX = waveformBounds.right
                        }
                    }

                    // After 0.2 cm of horizontal travel, stops the container above parentView from
                    // intercepting the gesture; this happens once per touch, and the thumb only
                    // starts following on the move after the one that crosses the threshold.
                    if (touchStartX != -1f) {
                        val dx = Math.abs(x - touchStartX)

                        if (dx > AndroidUtilities.getPixelsInCM(0.2f, true)) {
                            parentView?.parent?.requestDisallowInterceptTouchEvent(true)
                            horizontalDrag = true
                            touchStartX = -1f
                        }
                    }
                    return true
                }
            }

            // Up and cancel both end the touch, but only up seeks; a tap with no drag seeks to the
            // unchanged thumb position.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (touching) {
                if (action == MotionEvent.ACTION_UP) {
                    // Seek fraction is the thumb's offset from the waveform's left edge over the
                    // waveform width, e.g. 150 of 300 gives 0.5.
                    seekListener?.onSeek((thumbX - waveformBounds.left).toFloat() / waveformBounds.width())
                }

                touching = false
                return true
            }

            // The x range is the waveform's, but y is checked against the whole view height, so
            // any point in that vertical strip starts a touch.
            MotionEvent.ACTION_DOWN -> if (waveformBounds.left <= x && x <= waveformBounds.right && y >= 0 && y <= height) {
                touchStartX = x
                touching = true
                touchOffset = (x - thumbX).toInt()
                horizontalDrag = false
                return true
            }
        }

        return false
    }

    fun setSeekListener(listener: SeekListener) {
        seekListener = listener
    }


    /**
     * Label is mm:ss of the total, e.g. 125 gives 02:05, laid out 100 dp wide.
     */
    fun setDuration(seconds: Int) {
        duration = if (seconds == 0) 1 else seconds
        val s = String.format("%02d:%02d", duration / 60, duration % 60)
        timeLayout = StaticLayout(s, textPaint, AndroidUtilities.dp(100f), Layout.Alignment.ALIGN_NORMAL, 0f, 0f, false)
    }

    fun setParentView(view: View) {
        parentView = view
    }

    /**
     * Thumb is left plus the ceiling of width times progress, clamped; e.g. left 100, width 300
     * and progress 0.5 give 250. The label reads m:ss / m:ss, and exactly 1.0 calls reset, so a
     * finished clip is shown unplayed.
     */
    fun setProgressTime(progress: Float, time: Long) {
        this.progress = progress
        thumbX = waveformBounds.left + Math.ceil((waveformBounds.width()*progress).toDouble()).toInt()
        if (thumbX < waveformBounds.left) {
            thumbX = waveformBounds.left
        } else if (thumbX > waveformBounds.right) {
            thumbX = waveformBounds.right
        }

        val s = String.format("%d:%02d / %d:%02d", time / 60,
                time % 60, duration / 60, duration % 60)
        timeLayout = StaticLayout(s, textPaint, AndroidUtilities.dp(150f), Layout.Alignment.ALIGN_NORMAL, 0f, 0f, false)

        if (progress == 1.0f) {
            reset()
        }

        invalidate()
    }

    /**
     * width counts 2 dp bar slots and byteCount counts 5-bit samples; e.g. 100 bytes give 160
     * samples, and with 80 slots bytesPerPixel is 2, so samples 0, 2, 4 and so on each draw one
     * bar. Below 1, one sample repeats; at 0.5 each sample draws two bars.
     */
    private fun drawWaveform(canvas: Canvas) {
        val wf = waveform!!

        val width = (waveformBounds.width() / AndroidUtilities.dp(2f)).toFloat()

        if (width <= 0.1f) {
            return
        }

        val byteCount = wf.size * 8 / 5

        val bytesPerPixel = byteCount / width
        var barPosition = 0f
        var index = 0
        var barCounter = 0

        for (a in 0 until byteCount) {
            if (a != index) {
                continue
            }

            var count = 0
            var barNum = index

            // advance to the next sample that starts a new bar, counting the bars this sample covers
            while (index == barNum) {
                barPosition += bytesPerPixel
                barNum = barPosition.toInt()
                count++
            }

            // each sample is a 5-bit value that may span two bytes
            val bitOffset = a * 5
            var byteNum = bitOffset / 8
            val bitNum = bitOffset - byteNum * 8
            val bitsLeft = 8 - bitNum
            var byteRest = 5 - bitsLeft
            val bitsMask = (2 shl (Math.min(5, bitsLeft) - 1)) - 1
            var byteValue = (bitsMask and (wf[byteNum].toInt() shr bitNum)).toByte()
            if (byteRest > 0) {
                val shiftedValue = (byteValue.toInt() shl byteRest).toByte()
                byteNum++
                val nextByte = wf[byteNum]
                byteRest--
                byteValue = (shiftedValue.toInt() or (nextByte.toInt() and ((2 shl byteRest) - 1).toByte().toInt())).toByte()
            }

            for (k in 0 until count) {
                val posX = SizeUtils.computeScaledDimension(2f, barCounter, waveformBounds.left)
                // A sample from 0 to 31 maps to a height from 1 to 14 dp; each bar is 1 dp wide
                // and ends 4 dp above the bounds' bottom edge.
                val h = Math.max(1.0f, byteValue * 14.0f / 31.0f)

                // A bar is drawn as played only when its whole 2 dp slot lies left of the thumb.
                if (posX < thumbX && AndroidUtilities.dp(2f) + posX < thumbX) {
                    canvas.drawRect(posX.toFloat(), (AndroidUtilities.dp(14 - h) + waveformBounds.top).toFloat(),
                            (AndroidUtilities.dp(1f) + posX).toFloat(),
                            (waveformBounds.bottom - AndroidUtilities.dp(4f)).toFloat(),
                            playedPaint
                    )
                } else {
                    canvas.drawRect(posX.toFloat(), (AndroidUtilities.dp(14 - h) + waveformBounds.top).toFloat(),
                            (AndroidUtilities.dp(1f) + posX).toFloat(),
                            (waveformBounds.bottom - AndroidUtilities.dp(4f)).toFloat(), unplayedPaint)
                }

                barCounter++
            }

            index = barNum
        }
    }

    /**
     * Draws the background, then a 1 dp progress line along the bounds' bottom edge split at
     * thumbX, then the button, then the label translated below the bounds, and finally the
     * waveform on top.
     */
    protected override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(waveformRect, AndroidUtilities.dp(6f).toFloat(), AndroidUtilities.dp(6f).toFloat(), backgroundPaint)
        canvas.drawRect(waveformBounds.left.toFloat(),
                waveformBounds.bottom.toFloat() - AndroidUtilities.dp(1f), thumbX.toFloat(),
                waveformBounds.bottom.toFloat(), playedPaint)
        canvas.drawRect(thumbX.toFloat(), waveformBounds.bottom.toFloat() - AndroidUtilities.dp(1f),
                waveformBounds.right.toFloat(), waveformBounds.bottom.toFloat(), unplayedPaint)
        playerButton.draw(canvas)
        canvas.save()
        canvas.translate(waveformBounds.left.toFloat(), waveformBounds.bottom.toFloat())
        if (timeLayout != null) {
            timeLayout!!.draw(canvas)
        }
        canvas.restore()

        if (waveform != null && width != 0) {
            drawWaveform(canvas)
        }
    }

    /**
     * Ignores the measure specs in favour of fixed dp sizes; the button gets the left 50 dp
     * square, and the thumb resets to the left edge until the next setProgressTime.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val w = AndroidUtilities.dp(205f)
        val h = AndroidUtilities.dp(50f)
        setMeasuredDimension(w, h)
        // Kotlin's indexed-set syntax calls set(left, top, right, bottom), with the value after =
        // as the bottom.
        waveformRect[0f, 0f, w.toFloat()] = h.toFloat()
        waveformBounds[AndroidUtilities.dp(46f), AndroidUtilities.dp(10f), w - AndroidUtilities.dp(10f)] = AndroidUtilities.dp(28f)
        playerButton.setProgressRect(AndroidUtilities.dp(0f), AndroidUtilities.dp(0f), AndroidUtilities.dp(50f), AndroidUtilities.dp(50f))

        thumbX = waveformBounds.left
    }

    /**
     * Stopped also calls reset; paused and any unknown value show the play icon, and playing shows
     * the pause icon.
     */
    fun setState(state: Int) {
        this.state = state
        var drawable: Drawable? = null

        when (this.state) {
            STATE_PAUSED -> drawable = playIcon
            STATE_PLAYING -> drawable = pauseIcon
            STATE_STOPPED -> {
                reset()
                drawable = playIcon
            }
            else -> drawable = playIcon
        }

        playerButton.setIcon(drawable, false, false)

        invalidate()
    }

    /**
     * Stores the samples without requesting a redraw, so they appear on the next draw.
     */
    fun setWaveform(waveform: ByteArray?) {
        this.waveform = waveform
    }

    /**
     * Moves the thumb to the left edge, restores the total-duration label and the play icon; state
     * and progress are left unchanged.
     */
    override fun reset() {
        thumbX = waveformBounds.left
        val s = String.format("%02d:%02d", duration / 60, duration % 60)
        timeLayout = StaticLayout(s, textPaint, AndroidUtilities.dp(100f), Layout.Alignment.ALIGN_NORMAL, 0f, 0f, false)
        playerButton.setIcon(playIcon, false, false)
    }

    interface SeekListener {
        fun onSeek(progress: Float)
    }
}
