/*
 * Shows a two-option toggle between the potato and web3 buttons. An option may stay checked only
 * when MessagesController reports that feature enabled for the selected account. checkedId
 * remembers the last accepted option, and the group listener compares each event against it, so a
 * repeated event for the same id does nothing. Picking a disabled option re-checks the other
 * button while ignoreChange is raised, which makes the listener skip its own rollback, and then
 * shows a toast. setPayType checks a button in code and, by default, uses the same flag to
 * suppress the listener.
 */
package org.normebex.ui.wallet.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import io.dalberia.app.databinding.PayTypeSwitchBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.UserConfig
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

class PayTypeSwitchView(context: Context) : FrameLayout(context) {

    /**
     * Called only after a switch is accepted. Neither method runs for a rollback, for a repeated
     * id, or while ignoreChange is set.
     */
    interface PayTypeSwitchListener {
        fun onPotatoSelected()
        fun onWeb3Selected()
    }

    private val binding: PayTypeSwitchBinding =
        PayTypeSwitchBinding.inflate(LayoutInflater.from(context))

    /**
     * While true, the group listener returns at once. Each place that raises it lowers it again
     * right after its programmatic check.
     */
    private var ignoreChange = false

    /**
     * Starts as btnPotato, so a group event for that id before any other change is treated as a
     * repeat and ignored.
     */
    private var checkedId = R.id.btnPotato

    var listener: PayTypeSwitchListener? = null

    init {
        addView(
            binding.root,
            LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )

        binding.group.setOnCheckedChangeListener { group, id ->
            if (ignoreChange) {
                return@setOnCheckedChangeListener
            }

            if (checkedId == id) {
                return@setOnCheckedChangeListener
            }

            // The keyboard is hidden on every real change, whether or not the chosen option turns
            // out to be enabled.
            AndroidUtilities.hideKeyboard(this)

            when (id) {
                R.id.btnPotato -> {
                    if (MessagesController.getInstance(UserConfig.selectedAccount).isWalletEnabled) {
                        checkedId = id
                        listener?.onPotatoSelected()
                    } else {
                        // Disabled: switch back to the other option without notifying
                        ignoreChange = true
                        // checkedId stays unchanged here. Because the event id differed from it,
                        // it already names the web3 button that is being re-checked.
                        binding.web3Button.isChecked = true
                        ignoreChange = false
                        AndroidUtilities.showToast(
                            LocaleController.getString(
                                "FunctionDisable",
                                R.string.FunctionDisable
                            )
                        )
                    }
                }

                R.id.btnWeb3 -> {
                    if (MessagesController.getInstance(UserConfig.selectedAccount).isWeb3Enabled) {
                        checkedId = id
                        listener?.onWeb3Selected()
                    } else {
                        // Disabled: switch back to the other option without notifying
                        ignoreChange = true
                        // As in the potato branch, checkedId already names the potato button, so
                        // only the visible check is restored.
                        binding.potatoButton.isChecked = true
                        ignoreChange = false
                        AndroidUtilities.showToast(
                            LocaleController.getString(
                                "FunctionDisable",
                                R.string.FunctionDisable
                            )
                        )
                    }
                }
            }
        }

        binding.potatoButton.apply {
            // The text is dark on the white checked pill and white on the transparent unchecked
            // background.
            setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked)
                    ),
                    intArrayOf(
                        0xFF323232.toInt(),
                        Color.WHITE
                    )
                )
            )
            // A checked button shows a white shape with 9dp corners. An unchecked one is
            // transparent, so the container shows through.
            background = StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_checked),
                    GradientDrawable().apply {
                        cornerRadius = AndroidUtilities.dp(9f).toFloat()
                        setColor(Color.WHITE)
                    }
                )
                addState(
                    intArrayOf(-android.R.attr.state_checked),
                    ColorDrawable(Color.TRANSPARENT)
                )
            }
        }

        // Styled exactly like potatoButton, so the two options look the same apart from which one
        // is checked.
        binding.web3Button.apply {
            setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked)
                    ),
                    intArrayOf(
                        0xFF323232.toInt(),
                        Color.WHITE
                    )
                )
            )
            background = StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_checked),
                    GradientDrawable().apply {
                        cornerRadius = AndroidUtilities.dp(9f).toFloat()
                        setColor(Color.WHITE)
                    }
                )
                addState(
                    intArrayOf(-android.R.attr.state_checked),
                    ColorDrawable(Color.TRANSPARENT)
                )
            }
        }

        binding.root.apply {
            background = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dp(10f).toFloat()
                // Alpha 51 out of 255 gives roughly 20% opaque white as the track behind both
                // buttons.
                alpha = 51
                setColor(Color.WHITE)
            }
        }
    }

    /**
     * A type of 0 selects potato and any other value selects web3. With ignoreCallback true, the
     * listener returns early, so no availability check or callback runs. If the button is already
     * checked, no change event fires at all.
     */
    fun setPayType(type: Int, ignoreCallback: Boolean = true) {
        if (type == 0) {
            ignoreChange = ignoreCallback
            binding.potatoButton.isChecked = true
            // The button state is read back because, when ignoreCallback is false, the listener
            // may have rolled the check over to the other button. For example, if potato is
            // disabled, web3 ends up checked and checkedId becomes btnWeb3.
            checkedId = if (binding.potatoButton.isChecked) R.id.btnPotato else R.id.btnWeb3
            ignoreChange = false
        } else {
            ignoreChange = ignoreCallback
            binding.web3Button.isChecked = true
            checkedId = if (binding.web3Button.isChecked) R.id.btnWeb3 else R.id.btnPotato
            ignoreChange = false
        }
    }

    /**
     * Reads the live button state, which matches checkedId except while a programmatic change is
     * in progress.
     */
    fun isWeb3Checked(): Boolean {
        return binding.web3Button.isChecked
    }
}
