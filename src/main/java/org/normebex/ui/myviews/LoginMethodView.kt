/*
 * Shows a login-method chooser and reports the user's pick to the callback as one of the integer
 * ACTION constants. The init block inflates the layout, gives the buttons a rounded stroked
 * background and builds icon-prefixed labels and a partly clickable terms line from spans. It also
 * wires each button to its constant. The "other methods" button does not report a choice; it flips
 * isExpanded and runs one shared ValueAnimator that slides and fades the collapsed and expanded
 * panels past each other. isActive reads isMultipleAccounts and that flag.
 */
package org.normebex.ui.myviews

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View

import io.dalberia.app.databinding.LoginMethodViewBinding

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BaseFrameLayout
import org.normebex.ui.components.ResultCallback

import x260ky.m720gs.a2m0t.wz00h.R

class LoginMethodView(
    val account: Int,
    context: Context,
    val isMultipleAccounts: Boolean = false,
    val callback: ResultCallback
) : BaseFrameLayout(context) {

    /**
     * Assigned once in init from the inflated layout; every view lookup below goes through it.
     */
    private var binding: LoginMethodViewBinding;

    /**
     * Changed only by expand and collapse, and read by the animator listeners when the animation
     * starts and ends to decide which panel to show or hide.
     */
    var isExpanded = false
        private set

    /**
     * One animator is reused for every expand and collapse; its values and listeners are reset on
     * each run rather than creating a new animator.
     */
    private val animator = ValueAnimator();

    init {
        binding = LoginMethodViewBinding.bind(
            inflate(
                context,
                R.layout.login_method_view,
                this
            )
        )

        // The Google and username labels set here are overwritten further down by the
        // icon-prefixed spanned versions.
        binding.usernameLogin.text = LocaleController.getString("Login", R.string.Login)
        binding.walletLogin.text = LocaleController.getString("loginWallet", R.string.loginWallet)
        binding.googleLogin.text = LocaleController.getString("useGoogleAccount", R.string.useGoogleAccount)
        binding.appleLogin.text = LocaleController.getString("useAppleAccount", R.string.useAccount)
        binding.otherMethods.text = LocaleController.getString("otherLoginMethods", R.string.otherLoginMethods)

        // 创建一个 GradientDrawable 实例
        val drawable = GradientDrawable()
        // One GradientDrawable instance with a 0.5dp stroke is assigned as the background of all
        // four buttons below.
        drawable.setStroke(AndroidUtilities.dp(0.5f), Theme.getColor(Theme.COLOR_STROKE))
        // 设置圆角
        drawable.cornerRadius = AndroidUtilities.dpSize(22f)

        // 设置背景颜色
        drawable.setColor(Theme.getColor("key_dayffffff_night1C1C1E"))

        // 将这个 drawable 作为按钮的背景
        binding.usernameLogin.background = drawable
        binding.googleLogin.background = drawable
        binding.otherMethods.background = drawable
        binding.mobileLogin.background = drawable

        // The day or night background is chosen once at construction, so a later theme switch does
        // not update it.
        binding.rootLayout.setBackgroundResource(if (Theme.isDarkTheme()) R.drawable.bg_login_night else R.drawable.bg_login_day)

        val shape = GradientDrawable()
        shape.setColor(Theme.getColor(Theme.COLOR_ACCENT))

        binding.signUp.background = shape;
        binding.signUp.setTextColor(Theme.getColor(Theme.COLOR_ON_ACCENT))

        val text = LocaleController.getString("createOne", R.string.createOne)
        val string = SpannableString(text)
        val span = object : ClickableSpan() {
            override fun onClick(widget: View) {
                callback.onResult(ACTION_SIGN_UP)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // After super applies the link drawing state, only the underline is turned off;
                // the accent ForegroundColorSpan added next sets the colour.
                ds.setUnderlineText(false)
            }
        }
        // The clickable span runs from the first tab to the end of the text; for "Read\tHere" it
        // covers indices 4 to 9, tab included, and a click sends ACTION_SIGN_UP, the same as the
        // signUp button.
        string.setSpan(span, string.indexOf("\t"), string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val color = Theme.getColor(Theme.COLOR_ACCENT)
        string.setSpan(ForegroundColorSpan(color), string.indexOf("\t"), string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without a movement method on the TextView, taps are not routed to the ClickableSpan.
        binding.termsText.movementMethod = AndroidUtilities.LinkMovement()
        binding.termsText.setText(string)
        binding.termsText.setTextColor(Theme.getColor("key_day323232_night979799"))

        // ImageSpan draws the drawable at its bounds, so each icon gets explicit 18dp by 18dp
        // bounds before it is wrapped.
        val iconSize = AndroidUtilities.dp(18f)

// Google Login
        val googleIcon = context.getDrawable(R.drawable.icon_login_google)
        // The first of the three tabs is replaced on screen by the icon via the ImageSpan on index
        // 0 to 1, and the other two act as the gap before the label; the colour span starts at 1
        // so it skips the icon.
        val googleText = SpannableStringBuilder("\t\t\t")
        googleText.append(LocaleController.getString("useGoogleAccount", R.string.useGoogleAccount))
        googleIcon?.setBounds(0, 0, iconSize, iconSize)
        // The !! throws if the drawable cannot be loaded, which would fail construction of the
        // whole view.
        googleText.setSpan(ImageSpan(googleIcon!!), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val googleTextColor = Theme.getColor("key_day323232_nightffffff")
        googleText.setSpan(ForegroundColorSpan(googleTextColor), 1, googleText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.googleLogin.text = googleText

// Mobile Login
        val phoneIcon = context.getDrawable(R.drawable.icon_login_mobile_b)
        val phoneText = SpannableStringBuilder("\t\t\t")
        phoneText.append(LocaleController.getString("MobileNumberLogin", R.string.MobileNumberLogin))
        phoneIcon?.setBounds(0, 0, iconSize, iconSize)
        phoneText.setSpan(ImageSpan(phoneIcon!!), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val phoneTextColor = Theme.getColor("key_day323232_nightffffff")
        phoneText.setSpan(ForegroundColorSpan(phoneTextColor), 1, phoneText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.mobileLogin.text = phoneText

// Username Login
        val usernameIcon = context.getDrawable(R.drawable.icon_login_username_b)
        usernameIcon?.setBounds(0, 0, iconSize, iconSize)
        val usernameText = SpannableStringBuilder("\t\t\t")
        usernameText.append(LocaleController.getString("useAccount", R.string.useAccount))
        usernameText.setSpan(ImageSpan(usernameIcon!!), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val accountTextColor = Theme.getColor("key_day323232_nightffffff")
        usernameText.setSpan(ForegroundColorSpan(accountTextColor), 1, usernameText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.usernameLogin.text = usernameText
        binding.signUp.setText(LocaleController.getString("SignUpOrSignIn", R.string.SignUpOrSignIn))

        binding.mobileLogin.setOnClickListener {
            callback.onResult(ACTION_MOBILE_LOGIN)
        }

        binding.usernameLogin.setOnClickListener {
            callback.onResult(ACTION_ACCOUNT_LOGIN)
        }

        binding.googleLogin.setOnClickListener {
            callback.onResult(ACTION_GOOGLE_LOGIN)
        }

        binding.signUp.setOnClickListener {
            callback.onResult(ACTION_SIGN_UP)
        }

        // Unlike the other buttons this one sends nothing directly; expand reports ACTION_NONE
        // through runExpandAnimation.
        binding.otherMethods.setOnClickListener {
            expand()
        }
    }

    /**
     * 当前页面是活动界面
     */
    override fun isActive(): Boolean {
        // True whenever multiple accounts are in use, regardless of the panel state; otherwise
        // true only while expanded.
        return isMultipleAccounts || isExpanded;
    }

    /**
     * Public counterpart of the private expand, letting the owner return to the collapsed panel.
     */
    fun collapse() {
        isExpanded = false
        runExpandAnimation()
    }

    private fun expand() {
        isExpanded = true;
        runExpandAnimation()
    }

    /**
     * Animates from 0 to 1 when expanding and from 1 to 0 when collapsing, so
     * applyAnimationFrame's formulas serve both directions.
     */
    private fun runExpandAnimation() {
        // 创建一个自定义的动画效果
        if (isExpanded) {
            animator.setFloatValues(0f, 1f);
        } else {
            animator.setFloatValues(1f, 0f);
        }

        // Clearing listeners first keeps repeated runs from stacking duplicate frame and start/end
        // handlers on the shared animator.
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.addUpdateListener { applyAnimationFrame(it as ValueAnimator) };

        // The start handler makes the target panel visible so both panels are on screen during the
        // slide, and the end handler hides the one that has moved out.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // 根据展开状态设置初始可见性
                if (isExpanded) {
                    // 当前是收起状态，正在展开，需要显示展开内容作为动画目标
                    binding.expandedContent.visibility = View.VISIBLE;
                } else {
                    // 当前是展开状态，正在收起，需要显示收起内容作为动画目标
                    binding.collapsedContent.visibility = View.VISIBLE;
                }
            }
            override fun onAnimationEnd(animation: Animator) {
                // 根据展开状态设置最终可见性
                if (isExpanded) {
                    binding.collapsedContent.visibility = View.GONE
                } else {
                    binding.expandedContent.visibility = View.GONE;
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        animator.start();
        // ACTION_NONE is sent right after start, before the animation finishes, so the callback
        // sees the new isExpanded value immediately.
        callback.onResult(ACTION_NONE)
    }


    /**
     * With value 0.25 and width 400px, the collapsed panel sits at translationX -100 with alpha
     * 0.75 and the expanded one at 300 with alpha 0.25; at 1 the collapsed panel is a full width
     * to the left and invisible.
     */
    private fun applyAnimationFrame(animator: ValueAnimator) {
        // 从动画获取0.0到1.0之间的值
        val rawValue = animator.animatedValue as Float;
        val value = rawValue;

        // 将动画值应用到收起内容上
        // 有向外滑动和渐变消失的效果
        binding.collapsedContent.apply {
            // 向外滑出屏幕 - 根据进度向外偏移
            translationX = -value * measuredWidth;
            // 同时应用透明度渐变
            alpha = 1 - value;
        }

        // 将动画值应用到展开内容上
        // 有从内而外滑出和渐变出现的效果
        binding.expandedContent.apply {
            // 从内而外滑出 - 根据反向进度偏移
            translationX = (1 - value) * measuredWidth;
            // 同时应用透明度渐变
            alpha = value;
        }
    }

    /**
     * Integer codes passed to callback.onResult; ACTION_NONE is -1.
     */
    companion object {
        const val ACTION_SIGN_UP = 1; // Action of sign up
        const val ACTION_MOBILE_LOGIN = 2; // Action of login with mobile
        const val ACTION_GOOGLE_LOGIN = 3; // Action of login with google account
        const val ACTION_ACCOUNT_LOGIN = 4; // Action of login with account
        const val ACTION_OTHER = 5; // Action of other login methods
        const val ACTION_NONE = -1; // Action of no action
    }
}
