/*
 * Welcome view shown after login, inflated into this frame. showUser fills the greeting and tip
 * and shows or hides the welcome line according to the user's name and isSetPassword. The start
 * button reports through onStartClick at most once per view.
 */
package org.normebex.ui.tatologin

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BaseFrameLayout

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * 登录成功后的欢迎视图。
 * 使用布局文件布局，仅处理业务逻辑。
 */
class TatoSuccessView(context: Context) : BaseFrameLayout(context) {

    private val greetingView: TextView
    private val welcomeView: TextView
    private val tipView: TextView
    private val startButton: TextView

    /**
     * Called at most once, because the first tap disables the button.
     */
    var onStartClick: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.view_tato_success, this)

        greetingView = findViewById(R.id.tv_hi)
        welcomeView = findViewById(R.id.tv_welcome)
        tipView = findViewById(R.id.tv_tip)
        startButton = findViewById(R.id.btn_start)

        val bg = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dp(8f).toFloat()
            setColor(Theme.getColor("mainColor"))
        }
        startButton.background = bg

        startButton.text = LocaleController.getString("BotStart", R.string.BotStart)
        welcomeView.text = LocaleController.getString("WelcomeToDalbeRia", R.string.WelcomeToDalbeRia)

        startButton.setOnClickListener { onStartClicked(it) }
    }

    private fun onStartClicked(view: View) {
        // Clickable is cleared before the callback and nothing in this view sets it again, so
        // repeated taps cannot fire onStartClick twice.
        if (!startButton.isClickable) {
            return
        }
        startButton.isClickable = false
        onStartClick?.invoke()
    }

    /**
     * 更新用户信息显示。
     * @param user 用户信息
     * @param isSetPassword true=显示“您好+用户名”及欢迎语；false=显示“欢迎回来”
     */
    fun showUser(user: TLRPC.User?, isSetPassword: Boolean = true) {
        val name = if (user != null) {
            // Non-blank name parts joined by a space come first, then the username, then "". For
            // example, first "Ann" with a blank last name gives "Ann"; both blank with no username
            // gives "".
            listOf(user.first_name, user.last_name).filterNot { it.isNullOrBlank() }.joinToString(" ").takeIf { it.isNotEmpty() }
                ?: user.username
                ?: ""
        } else ""

        // True shows the greeting, named when a name exists, and the welcome line. False shows the
        // welcome-back text and hides the welcome line.
        if (isSetPassword) {
            val greeting = if (name.isNotEmpty()) {
                LocaleController.formatString("TatoHiName", R.string.TatoHiName, name)
            } else {
                LocaleController.getString("TatoHi", R.string.TatoHi)
            }
            greetingView.text = greeting
            welcomeView.visibility = View.VISIBLE
            tipView.text = LocaleController.getString("welcomeBackTip", R.string.welcomeBackTip)
        } else {
            greetingView.text = LocaleController.getString("welcomeBack", R.string.welcomeBack)
            // GONE rather than INVISIBLE, so the hidden line takes no space in the layout.
            welcomeView.visibility = View.GONE
            tipView.text = LocaleController.getString("startUsingDalbeRia", R.string.startUsingDalbeRia)
        }
    }
}
