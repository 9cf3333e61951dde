/*
 * Shows a slider captcha and sends the dragged puzzle position through one of several request
 * paths, then reacts to the server's answer. onFragmentCreate reads the challenge token, type and
 * slider data from the arguments. createView builds a SliderView that loads a background image and
 * then a piece image, and the track's release callback turns the piece offset into image
 * coordinates and sends it. Answers come back either by callback (sendRegisterVerify,
 * sendSliderPosition) or through the captchaVerifyResult notification. Handlers then reload a new
 * challenge in place, reset and resubmit, show a message, or close the screen and tell
 * verifyListener; captchaToken, captchaType, sliderData and sliderX are the shared state they
 * overwrite and later requests read.
 */
package org.normebex.ui.registeverify

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextPaint
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.jalvivo.mh.webapp_extensions.fragments.JsonUtils
import com.google.gson.Gson

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.CaptchaSliderData
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.exoplayer2.util.ColorParser
import org.normebex.tgnet.TlRpcApi
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.ChatErrorHelper
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.registeverify.RegisterVerifyManager.ImageLoadCallback
import org.normebex.ui.registeverify.RegisterVerifyManager.RegisterVerifyListener
import org.normebex.ui.registeverify.RegisterVerifyManager.UpSliderData

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Registers as a NotificationCenter delegate so didReceivedNotification gets captchaVerifyResult
 * while the screen lives; results routed to verifyListener are dropped when nobody has set it,
 * since every call uses ?.
 */
class RegisterVerifyFragment(bundle: Bundle) : BaseFragment(bundle), NotificationCenter.NotificationCenterDelegate {

    /**
     * Built only in createView and only for captcha type 1; every handler reaches it through ?.,
     * so a result arriving without a view changes no UI.
     */
    var sliderView: SliderView? = null

    /**
     * Starts from the arguments and is replaced by storeCaptchaData or the flood branch of
     * sendRegisterVerify, so each later request carries the newest token. sendPhoneCodeWithCaptcha
     * and notifyCodeSent read it with !!, so it must be non-null on those paths.
     */
    var captchaToken: String? = null
    var captchaType: Int = 0
    /**
     * Chooses the request path when thirdPartSignUp is false: -1 phone code, -2 email code,
     * anything else performLogin. openNextScreen also passes the account only when it is 1.
     */
    var loginType: Int = 0
    /**
     * When true it overrides loginType: both the refresh button and a slider release go through
     * checkCaptcha with thirdPartSignUpType.
     */
    var thirdPartSignUp: Boolean = false
    var thirdPartSignUpType: Int = 0
    var verifyListener: RegisterVerifyListener? = null
    var account: String? = null
    var loginPassword: String? = null
    var verifyCode: String? = null

    /**
     * Last released position in the 960-wide image space, set by onSliderReleased. It is resent by
     * the refresh path for third-party sign-up and email, and forwarded by notifyCodeSent.
     */
    var sliderX = 0f
    /**
     * Holds the background url (bg), the piece url (fg) and the piece's y in the 540-high image
     * space.
     */
    var sliderData: CaptchaSliderData? = null


    override fun onFragmentCreate(): Boolean {
        captchaToken = this.arguments.getString("captcha_token")
        captchaType = arguments.getInt("captcha_type")
        loginType = arguments.getInt("login_type")
        thirdPartSignUpType = arguments.getInt("forThirdPartSignUpType")
        loginPassword = arguments.getString("login_pwd",null)
        // If the "data" argument does not parse, sliderData stays null. createView then never
        // loads images, the SliderView state stays loading, and the track never accepts a drag.
        sliderData = JsonUtils.fromJson(
            arguments.getString("data"),
            CaptchaSliderData::class.java
        )
        account = arguments.getString("account")
        thirdPartSignUp = arguments.getBoolean("forThirdPartSignUp", false)
        // Creation is accepted only for slider captcha, which is type 1. The observer is
        // registered only then and removed in onFragmentDestroy.
        if (captchaType != 1) return false
        notificationCenter.addObserver(this, NotificationCenter.captchaVerifyResult)
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Mirrors the addObserver in onFragmentCreate. The orientation is released because
        // createView locks it to portrait.
        notificationCenter.removeObserver(this, NotificationCenter.captchaVerifyResult)
        parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun createView(context: Context?): View {
        // Portrait stays forced for the whole life of the screen; onFragmentDestroy sets it back
        // to unspecified.
        parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("verifyactivity", R.string.verifyactivity))
        val menu = actionBar.createMenu()
        val refreshDrawable = ContextCompat.getDrawable(context!!, R.drawable.btn_verification_refresh)
        Theme.setDrawableColor(refreshDrawable, Theme.getColor("key_greeter_userinfo_reply"))
        // Item id 1 is the refresh button, and onItemClick maps it to submitVerification, so
        // refresh resubmits instead of reloading images; -1 is the back button.
        menu.addItem(1, refreshDrawable)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                when (id) {
                    1 -> submitVerification()
                    -1 -> finishFragment()
                }
            }
        })
        val parent = TouchParentFrameLayout(context).apply {
            setBackgroundColor(Theme.getColor("actionBarDefault"))
        }
        fragmentView = parent
        if (captchaType == 1) {
            sliderView = SliderView(context).apply {
                sliderData?.let { loadSliderData(it) }
            }
            // The 300 dp width matches the inner layout: 14 dp margin, the 272 dp image and track,
            // and 14 dp margin.
            parent.addView(sliderView, LayoutHelper.createFrame(300,294f, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0f, 50f, 0f, 0f))
        }
        return parent
    }

    /**
     * A null sliderView gives a null state, which passes the check, so a submit still goes out
     * without UI. For logins other than third-party, -1 and -2, the value sent is 0f rather than
     * sliderX, and the phone path uses sendPhoneCode without any captcha data.
     */
    private fun submitVerification() {
        val s = sliderView?.state
        val sliderView = sliderView
        // Ignore the request while a previous one is still loading
        if (s != LoadingTextView.getStateLoading()) {
            // showLoading sets the state to loading, which blocks further submits and drags until
            // a handler clears the text.
            sliderView?.showLoading()
            if (thirdPartSignUp) {
              sendRegisterVerify(sliderX)
            }else {
                if (loginType == -1) {
                    RegisterVerifyManager.getInstance().sendPhoneCode(currentAccount, account!!)
                }else if (loginType == -2) {
                    RegisterVerifyManager.getInstance().sendEmailCode(currentAccount, account ?: "", captchaToken ?: "", Gson().toJson(UpSliderData(sliderX)))
                }else {
                    sendSliderPosition(0f)
                }
            }
        }
    }

    /**
     * onSliderMoved receives the thumb's fraction of its travel, from 0 up to just under 1.
     */
    interface SliderCallback {
        fun onSliderMoved(progress: Float)
        fun onSliderReleased(value: Float)
    }

    /**
     * Stacks, from bottom to top, a title at (20, 20), the 272x153 image area at (14, 64), the
     * piece image at the same origin, a loading overlay covering the image, and the 272x50 track
     * at y 234. Because the overlay is added after both images, its message pill draws over them.
     */
    inner class SliderView(context: Context) : FrameLayout(context) {
        /**
         * Starting in loading rather than empty means the track refuses drags until
         * clearLoadingText runs after both images load.
         */
        var state = LoadingTextView.getStateLoading()
        var backgroundImage: ImageView? = null
        var thumbImage: ImageView? = null
        var sliderTrack: SliderTrackView? = null
        var loadingView: LoadingTextView? = null
        var thumbPadding = AndroidUtilities.dp(14f).toFloat()

        init {
            background = createSliderBackground()
            setWillNotDraw(false)
            val title = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                text = LocaleController.getString("SliderVerifyTitle", R.string.SliderVerifyTitle)
                setTextColor(Theme.getColor("key_register_verify_sliderTitle"))
            }
            this.addView(title, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,-2f,Gravity.LEFT or Gravity.TOP, 20f, 20f, 0f, 0f))

            // Background image clipped to rounded corners
            backgroundImage = object : ImageView(context) {
                val clipPath = Path()

                override fun onDraw(canvas: Canvas) {
                    val cornerRadius = 20f
                    clipPath.addRoundRect(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), cornerRadius, cornerRadius, Path.Direction.CW)
                    // Clipping before super.onDraw keeps the bitmap, stretched by FIT_XY to
                    // 272x153, inside a rounded rectangle with a 20 px radius.
                    canvas.clipPath(clipPath)
                    super.onDraw(canvas)
                }
            }.apply {
                // FIT_XY makes the drawn image exactly the view size, which the scaleX and scaleY
                // computed in loadSliderData rely on.
                scaleType = ImageView.ScaleType.FIT_XY
            }
            this.addView(backgroundImage, LayoutHelper.createFrame(272,153f, Gravity.LEFT, 14f, 64f, 14f, 0f))

            thumbImage = ImageView(context)
            // Sharing the left margin of 14 dp with the background puts the piece's x at dp(14)
            // when translationX is 0; computeSliderValue subtracts exactly that.
            addView(thumbImage, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,-2f, Gravity.LEFT, 14f, 64f, 0f, 0f))

            loadingView = LoadingTextView(context)
            this.addView(loadingView, LayoutHelper.createFrame(272,153f, Gravity.LEFT, 14f, 64f, 14f, 0f))

            sliderTrack = SliderTrackView(context)
            // Top 234 is 64 + 153 plus a 17 dp gap below the image.
            this.addView(sliderTrack, LayoutHelper.createFrame(272,50f, Gravity.LEFT, 14f, 234f, 14f, 0f))
            sliderTrack?.listener = object : SliderCallback {
                override fun onSliderReleased(value: Float) {
                    // The position sent comes from the piece image's x, not from the value
                    // argument.
                    sliderView?.showLoading()
                    sliderX = computeSliderValue()
                    if (thirdPartSignUp) {
                        sendRegisterVerify(sliderX)
                    } else if (loginType == -1) {
                        // Both account and captchaToken are read with !! here, so this path throws
                        // if either is null.
                        RegisterVerifyManager.getInstance().sendPhoneCodeWithCaptcha(currentAccount, account!!, captchaToken!!, Gson().toJson(UpSliderData(sliderX)))
                    } else if (loginType == -2) {
                        RegisterVerifyManager.getInstance().sendEmailCode(currentAccount, account ?: "", captchaToken ?: "", Gson().toJson(UpSliderData(sliderX)))
                    } else {
                        sendSliderPosition(sliderX)
                    }
                }

                override fun onSliderMoved(progress: Float) {
                    // The piece travels the image width minus its own width. At density 3 with a
                    // 150 px piece, dp(272) is 816, and progress 0.5 gives (816 - 150) * 0.5 = 333
                    // px.
                    thumbImage?.translationX = (AndroidUtilities.dp(272f) - (thumbImage!!.measuredWidth)) * progress
                }
            }
        }

        // Maps the thumb offset to the 960-wide coordinate space of the captcha image
        private fun computeSliderValue(): Float {
            // View.x includes translationX. Continuing the example: x = 42 + 333, minus dp(14) =
            // 42 gives 333, and 333 / 816 * 960 ≈ 391.8.
            return (thumbImage!!.x - AndroidUtilities.dp(14f)) / backgroundImage!!.measuredWidth * 960
        }

        /**
         * The background loads first; only on its success does the piece load, using scale factors
         * from displayed size over bitmap size. A 960x540 bitmap at density 3 gives scaleX = 816 /
         * 960 = 0.85 and scaleY = 459 / 540 = 0.85. Either failure shows the retry text.
         */
        fun loadSliderData(sliderData: CaptchaSliderData) {
            showLoading()
            RegisterVerifyManager.getInstance().loadVerifyImage(sliderData.bg, object : ImageLoadCallback {
                override fun onSuccess(bitmap: Bitmap) {
                    backgroundImage?.setImageBitmap(bitmap)
                    val scaleX = AndroidUtilities.dp(272f).toFloat() / bitmap.width
                    val scaleY = AndroidUtilities.dp(153f).toFloat() / bitmap.height
                    loadSliderImage(scaleX, scaleY, sliderData.y, sliderData.fg)
                }

                override fun onFailure() {
                    showRetryError()
                }
            })
        }

        fun resetTrack() {
            // resetDrag also calls onSliderMoved(0f), which moves the piece image back to
            // translationX 0.
            sliderTrack?.resetDrag()
        }

        fun showRetryError() {
            // The error state lets the refresh button call submitVerification again, but dragging
            // still needs the empty state.
            state = LoadingTextView.getStateError()
            loadingView?.updateText(LocaleController.getString("reTryLater", R.string.reTryLater))
        }

        fun clearLoadingText() {
            // This is the only place the state becomes empty, and that is what allows a drag to
            // start.
            state = LoadingTextView.getStateEmpty()
            loadingView?.updateText("")
        }

        /**
         * Even error texts set the state to loading, so the track and refresh stay locked until
         * clearLoadingText runs, for example through scheduleCaptchaRetry.
         */
        fun showMessage(error: String) {
            state = LoadingTextView.getStateLoading()
            loadingView?.updateText(error)
        }

        fun showLoading() {
            state = LoadingTextView.getStateLoading()
            loadingView?.updateText(LocaleController.getString("loadding", R.string.loadding))
        }

        private fun loadSliderImage(scaleX: Float, scaleY: Float, y: Float, url: String?) {
            RegisterVerifyManager.getInstance().loadVerifyImage(url, object : ImageLoadCallback {
                override fun onSuccess(bitmap: Bitmap) {
                    // The piece is sized and placed before its bitmap is set, and clearLoadingText
                    // then unlocks the track.
                    layoutSliderImage(scaleX, scaleY, y, bitmap)
                    clearLoadingText()
                    thumbImage?.setImageBitmap(bitmap)
                }

                override fun onFailure() {
                    showRetryError()
                }
            })
        }

        // y is given in the 540-high coordinate space of the captcha image
        private fun layoutSliderImage(scaleX: Float, scaleY: Float, y: Float, bitmap: Bitmap) {
            val params = thumbImage?.layoutParams as FrameLayout.LayoutParams
            // The piece uses the same scale as the background, so a 100x100 piece at 0.85 becomes
            // 85x85 px.
            params.width = (bitmap.width * scaleX).toInt()
            params.height = (bitmap.height * scaleY).toInt()
            // With y = 270 and dp(153) = 459, the piece is shifted down 270 / 540 * 459 = 229.5
            // px.
            val translationY = y / 540 * AndroidUtilities.dp(153f)
            thumbImage?.translationY = translationY
        }

        /**
         * Draws a pill-shaped track with a centred hint and a thumb drawable shifted by dragX. It
         * reports the thumb's fraction of travel while moving and again on release.
         */
        inner class SliderTrackView(context: Context) : View(context) {
            var textPaint: TextPaint = TextPaint()
            var labelPaint: Paint = Paint()
            var hintText = LocaleController.getString("dragTheSlider", R.string.dragTheSlider)
            var textBounds = Rect()
            private val fillPaint: Paint by lazy {
                Paint()
            }
            var thumbDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.btn_verification_slider)
            var dragging = false
            var dragX = 0f
            var listener: SliderCallback? = null
            var touchOffset = 0f

            init {
                labelPaint.setTextSize(AndroidUtilities.dp(13f).toFloat())
                labelPaint.setStyle(Paint.Style.FILL)
                labelPaint.setAntiAlias(true)
                labelPaint.setColor(Theme.getColor("key_register_verify_seekbartext"))
                labelPaint.getTextBounds(hintText, 0, hintText.length, textBounds)
                // The bounds stay at the origin; onDraw moves the drawable by translating the
                // canvas by dragX.
                thumbDrawable?.setBounds(0, 0, thumbDrawable!!.intrinsicWidth, thumbDrawable!!.intrinsicHeight)
                fillPaint.style = Paint.Style.FILL
                fillPaint.setColor(Theme.getColor("key_register_verify_seekbarbg"))
            }

            @RequiresApi(21)
            override fun onDraw(canvas: Canvas) {
                super.onDraw(canvas)
                val trackHeight = AndroidUtilities.dp(4f).toFloat()
                val top = trackHeight
                // With a 50 dp height at density 3, the pill runs from 12 to 150 - 24 = 126 px, so
                // the radius is 57 px and the ends are fully round.
                val bottom = measuredHeight - AndroidUtilities.dp(8f)
                val radius = (bottom - top) / 2
                canvas.drawRoundRect(0f, top, measuredWidth.toFloat(), bottom.toFloat(), radius, radius, fillPaint)
                // The hint is centred horizontally and vertically inside the pill, using the
                // bounds measured once in init.
                canvas.drawText(hintText, (measuredWidth - textBounds.width()) / 2f, (bottom + top + textBounds.height()) / 2f, labelPaint)
                canvas.save()
                canvas.translate(dragX, 0f)
                thumbDrawable?.draw(canvas)
                canvas.restore()
            }

            /**
             * Returning true on every event, including an ACTION_DOWN that starts no drag, keeps
             * the whole gesture in this view.
             */
            override fun onTouchEvent(event: MotionEvent?): Boolean {
                if (event == null) {
                    return true
                }
                val x = event.x
                val y = event.y
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Later positions are measured from this down point, so the thumb moves by
                        // the finger's displacement starting from the track's left end.
                        touchOffset = x
                        // Dragging may only start on the thumb once the images are loaded
                        if (touchOffset < thumbDrawable!!.intrinsicWidth && sliderView!!.state == LoadingTextView.getStateEmpty()) {
                            dragging = true
                        }
                    }
                    MotionEvent.ACTION_MOVE -> if (dragging) {
                        val newX = x - touchOffset
                        // Positions outside [0, width - thumb width) are ignored and the last
                        // valid dragX stays. With 816 and 150 px, the limit is below 666.
                        if (newX >= 0 && newX < measuredWidth - thumbDrawable!!.intrinsicWidth) {
                            dragX = newX
                        }
                        invalidate()
                        // The fraction is dragX / 666 in that example, so it stays under 1.
                        listener?.onSliderMoved(dragX / (measuredWidth - thumbDrawable!!.intrinsicWidth))
                    }
                    MotionEvent.ACTION_UP -> if (dragging) {
                        // Clearing the flag first means another drag needs a fresh ACTION_DOWN on
                        // the thumb.
                        dragging = false
                        listener?.onSliderReleased((x - touchOffset) / (measuredWidth - thumbDrawable!!.intrinsicWidth))
                    }
                }
                return true
            }

            fun resetDrag() {
                dragX = 0f
                invalidate()
                listener?.onSliderMoved(0f)
            }

        }
    }


    /**
     * Overlay that draws a rounded pill with centred white text only while its text is non-empty.
     * The companion's constants are the state values SliderView compares with ==.
     */
    class LoadingTextView(context: Context) : View(context) {
        val fillPaint = Paint()
        val textPaint = Paint()
        val textBounds = Rect()
        var text: String = ""

        init {
            fillPaint.setStyle(Paint.Style.FILL)
            fillPaint.isAntiAlias= true
            fillPaint.setColor(Theme.getColor("key_register_verify_loaddingbg"))
            textPaint.textSize = AndroidUtilities.dp(11f).toFloat()
            textPaint.isAntiAlias = true
            textPaint.setColor(ColorParser.parseCssColor("#FFFFFFFF"))
        }

        @RequiresApi(21)
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (text.isNotEmpty()) {
                // The pill extends 30 px beyond the text on each side, 10 px above and 15 px below
                // it, and its corner radius is half its height.
                val top = (measuredHeight - textBounds.height()) / 2f - 10
                val left = (measuredWidth - textBounds.width()) / 2f
                val right = (measuredWidth + textBounds.width()) / 2f + 30
                val bottom = (measuredHeight + textBounds.height()) / 2f + 15
                canvas.drawRoundRect(left - 30, top, right, bottom, (bottom - top) / 2, (bottom - top) / 2, fillPaint)
                // The baseline sits half the text height below the view's centre, so the glyph
                // bounds are centred vertically.
                canvas.drawText(text, left, (measuredHeight + textBounds.height()) / 2f, textPaint)
            }
        }

        fun updateText(content: String) {
            text = content
            // Bounds are measured here so onDraw can centre the text; an empty string makes onDraw
            // draw nothing.
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            invalidate()
        }

        companion object {
            private val STATE_EMPTY = 0
            private val STATE_LOADING = 1
            private val STATE_ERROR = 2

            fun getStateEmpty(): Int {
                return STATE_EMPTY
            }

            fun getStateLoading(): Int {
                return STATE_LOADING
            }

            fun getStateError(): Int {
                return STATE_ERROR
            }
        }
    }

    // Keeps parent views from intercepting the slider's touch events
    private class TouchParentFrameLayout(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
            // Sent on every event, because ViewGroup clears the disallow flag when a new
            // ACTION_DOWN starts a gesture.
            getParent().requestDisallowInterceptTouchEvent(true)
            return super.dispatchTouchEvent(ev)
        }
    }

    /**
     * Lays out a text-entry captcha on the same rounded background: a title, a 133 dp input at x
     * 30, a 103 dp image at x 168 and a 240 dp button at y 120.
     */
    inner class ImageVerifyView(context: Context) : FrameLayout(context) {
        var imageView: ImageView? = null
        var editText: EditText? = null

        init {
            this.setBackground(createSliderBackground())
            val textView = TextView(context)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            textView.text = LocaleController.getString("ImageVerifyTitle", R.string.ImageVerifyTitle)
            this.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,-2f, Gravity.LEFT or Gravity.TOP, 20f, 20f, 0f, 0f))

            editText = EditText(context)
            this.addView(editText, LayoutHelper.createFrame(133,44f, Gravity.LEFT, 30f, 56f, 0f, 0f))

            imageView = ImageView(context)
            this.addView(imageView, LayoutHelper.createFrame(103,44f, Gravity.LEFT, 168f, 56f, 0f, 0f))

            val button = Button(context)
            this.addView(button, LayoutHelper.createFrame(240,42f, Gravity.LEFT, 30f, 120f, 0f, 0f))
        }
    }

    private fun sendRegisterVerify(x: Float) {
        val s = RegisterVerifyManager.getInstance()
        val currentAccount = currentAccount
        val captchaContainer = Gson().toJson(UpSliderData(x))
        // A null token is sent as an empty string. Handling is posted to the UI thread because
        // every branch touches views or the fragment stack.
        s.checkCaptcha(currentAccount, captchaToken ?: "", thirdPartSignUpType, captchaContainer) { res, error ->
            AndroidUtilities.runOnUIThread {
                    // A flood response with captcha type 1 replaces the challenge in place: new
                    // token, reset track, reload images. Any other captcha type is handed to the
                    // listener and this screen removes itself. An error goes to onVerifyError;
                    // any other response counts as success.
                    if (res is TlRpcApi.PT_auth_sentCodeCaptcha && res.flood) {
                        if (res.captcha_type == 1) {
                            captchaToken = res.captcha_token
                            captchaType = res.captcha_type
                            // loadSliderData then shows loading until both new images arrive.
                            sliderData = Gson().fromJson(res.captcha_para.data, CaptchaSliderData::class.java)
                            sliderView?.clearLoadingText()
                            sliderView?.resetTrack()
                            sliderData?.let { sliderView?.loadSliderData(it) }
                        } else {
                            verifyListener?.onCaptchaRequired(res)
                            removeSelfFromStack()
                        }
                    } else if (error is TLRPC.RpcError) {
                        onVerifyError(error)
                    } else {
                        // The screen closes first and then onStart is signalled.
                        finishFragment()
                        verifyListener?.onStart()
                    }
            }
        }
    }

    /**
     * Handles errors from checkCaptcha and from the notification. FLOOD_WAIT is matched by prefix
     * and the captcha codes by equality. Wrong-answer and expired errors show a message and
     * resubmit after 100 ms; a bad token closes the screen after 500 ms. Any other error shows a
     * message and leaves the track locked.
     */
    private fun onVerifyError(res: TLRPC.RpcError){
        val message = res.text
        if (message.startsWith("FLOOD_WAIT")) {
            sliderView?.showMessage(LocaleController.getString("FloodWait", R.string.FloodWait))
        } else if (res.text == "CAPTCHA_ERR_ANSWER") {
            sliderView?.showMessage(LocaleController.getString("verifyErrorAndRetry", R.string.verifyErrorAndRetry))
            scheduleCaptchaRetry()
        } else if (res.text == "CAPTCHA_ERR_EXPIRED") {
            sliderView?.showMessage(LocaleController.getString("verifyCodeExpired", R.string.verifyCodeExpired))
            scheduleCaptchaRetry()
        } else if (res.text == "CAPTCHA_ERR_BAD_TOKEN") {
            sliderView?.showMessage(LocaleController.getString("reTryLater", R.string.reTryLater))
            AndroidUtilities.runOnUIThread({ finishLoading() }, 500)
        } else {
            if (message.startsWith("PHONE_NUMBER_REPEATED_REG_LIMIT")) {
                sliderView?.showMessage(LocaleController.getString("PhoneNumberRepeatedRegLimit", R.string.PhoneNumberRepeatedRegLimit))
            } else if (res.text == "PHONE_NUMBER_RESTRICTED") {
                sliderView?.showMessage(LocaleController.getString("PhoneNumberBanned", R.string.PhoneNumberBanned))
            }else sliderView?.showMessage(message)
        }

    }


    /**
     * Sends the login with the position serialised as UpSliderData JSON, and routes the result to
     * onSubmitResponse.
     */
    private fun sendSliderPosition(pos: Float) {
        val uploadData = UpSliderData(pos)
        messagesController.performLogin(
            account,
            loginType,
            loginPassword,
            captchaToken,
            Gson().toJson(uploadData)
        ) { args -> this.onSubmitResponse(args) }
    }

    private fun onSubmitResponse(args: Array<Any?>?) {
        // A null or empty result closes the screen and opens the next one after 300 ms. An
        // authorization closes the screen and delivers it after 300 ms. A captcha answer goes to
        // onCaptchaRequired. Everything else is treated as an error.
        if (args != null && args.size != 0) {
            val response = args[0]
            if (response is TLRPC.TL_auth_authorization) {
                finishFragment(false)
                AndroidUtilities.runOnUIThread({ this.deliverAuthorization(args) }, 300L)
            } else if (response is TlRpcApi.PT_auth_sentCodeCaptcha) {
                onCaptchaRequired(response)
            } else {
                // Matching here uses contains. A response that is not an RpcError yields a null
                // msg, fails every branch, and reaches onError(null).
                val error = response as? TLRPC.RpcError
                val msg = error?.text
                when {
                    msg?.contains("FLOOD_WAIT") == true -> sliderView?.showMessage(LocaleController.getString("FloodWait", R.string.FloodWait))
                    msg?.contains("CAPTCHA_ERR_ANSWER") == true -> {
                        sliderView?.showMessage(LocaleController.getString("verifyErrorAndRetry", R.string.verifyErrorAndRetry))
                        scheduleCaptchaRetry()
                    }
                    msg?.contains("CAPTCHA_ERR_EXPIRED") == true -> {
                        sliderView?.showMessage(LocaleController.getString("verifyCodeExpired", R.string.verifyCodeExpired))
                        scheduleCaptchaRetry()
                    }
                    msg?.contains("CAPTCHA_ERR_BAD_TOKEN") == true -> {
                        sliderView?.showMessage(LocaleController.getString("reTryLater", R.string.reTryLater))
                        AndroidUtilities.runOnUIThread({ this.resetLoading() }, 500L)
                    }
                    else -> {
                        finishFragment(false)
                        verifyListener?.onError(error)
                    }
                }
            }
        } else {
            finishFragment(false)
            AndroidUtilities.runOnUIThread({ this.openNextScreen() }, 300L)
        }
    }

    private fun openNextScreen() {
        // The account is passed only when loginType is 1; otherwise an empty string goes to
        // showError.
        val account = if (loginType == 1) account else ""
        ChatErrorHelper.showError(classGuid, this, account, null)
    }

    private fun deliverAuthorization(args: Array<Any?>) {
        verifyListener?.onAuthorized(args[0] as TLRPC.TL_auth_authorization)
    }

    private fun resetLoading() {
        finishFragment(false)
    }

    private fun scheduleCaptchaRetry() {
        // After 100 ms, resetAndRetry clears the message, which sets the state to empty, and
        // resets the track. It then calls submitVerification, which passes the loading check and
        // sets loading again.
        AndroidUtilities.runOnUIThread({ this.resetAndRetry() }, 100L)
    }

    private fun resetAndRetry() {
        sliderView?.clearLoadingText()
        sliderView?.resetTrack()
        submitVerification()
    }

    @RequiresApi(21)
    private fun createSliderBackground(): GradientDrawable {
        val bg = GradientDrawable()
        bg.cornerRadius = AndroidUtilities.dp(10f).toFloat()
        bg.setColor(Theme.getColor("key_register_verify_sliderViewBg"))
        return bg
    }

    /**
     * The new challenge is stored first. Type 1 reloads the images in place; any other type goes
     * to onCodeSent on the listener, and this screen removes itself.
     */
    private fun onCaptchaRequired(response: TlRpcApi.PT_auth_sentCodeCaptcha) {
        storeCaptchaData(response)
        if (response.captcha_type == 1) {
            sliderData?.let { sliderView?.loadSliderData(it) }
        } else {
            verifyListener?.onCodeSent(response)
            removeSelfFromStack()
        }
    }

    private fun onCodeSent(response: TLRPC.TL_auth_sentCode) {
        sliderView?.showMessage(LocaleController.getString("verifySuccess", R.string.verifySuccess))
        // The success text stays visible for 500 ms before notifyCodeSent closes the screen.
        AndroidUtilities.runOnUIThread({ this.notifyCodeSent(response) }, 500)
    }

    private fun notifyCodeSent(response: TLRPC.TL_auth_sentCode) {
        finishFragment()
        // Forwards the account and token with !!, together with sliderX serialised as UpSliderData
        // JSON.
        verifyListener?.onCodeSentWithCaptcha(response, account!!, captchaToken!!,Gson().toJson(UpSliderData(sliderX)))
    }

    private fun finishLoading() {
        finishFragment()
    }

    private fun storeCaptchaData(response: TlRpcApi.PT_auth_sentCodeCaptcha) {
        captchaToken = response.captcha_token
        captchaType = response.captcha_type
        sliderData = Gson().fromJson(response.captcha_para.data, CaptchaSliderData::class.java)
        // Clearing the text sets the state to empty, so the track is briefly draggable until a
        // following loadSliderData sets loading again.
        sliderView?.clearLoadingText()
        sliderView?.resetTrack()
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.captchaVerifyResult) {
            // Only the first argument is read; a response of any other type is ignored.
            val response = args[0]
            when (response) {
                is TLRPC.TL_auth_sentCode -> onCodeSent(response)
                is TlRpcApi.PT_auth_sentCodeCaptcha -> onCaptchaRequired(response)
                is TLRPC.RpcError -> onVerifyError(response)
            }
        }
    }

}
