/*
 * Displays a screen built from two bundle arguments, the string rpPwd and an expiry time in
 * seconds. It shows a QR code made from rpPwd, with one button to copy it as text and one to save
 * the QR image to the photo album. readArguments fills the two fields, then createView runs
 * setupToolbar, setupViews and setupListeners in that order, so the QR code and expiry tip use the
 * stored values. The one LoadingDialog made in setupViews is reused by the save handler on every
 * tap.
 */
package org.normebex.ui.pwdRp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.blankj.utilcode.util.ImageUtils
import io.dalberia.app.databinding.PwdRpFragmentBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.moment.messenger.MomentMediaHelper
import x260ky.m720gs.a2m0t.wz00h.R

class PwdRpFragment (bundle: Bundle) : BaseFragment(bundle) {

    /**
     * Inflated on first use with the parent activity's inflater. The first access is in
     * setupViews, so getParentActivity must be non-null when createView runs.
     */
    private val binding by lazy { PwdRpFragmentBinding.inflate(LayoutInflater.from(getParentActivity())) }
    /**
     * Stays empty if readArguments finds no rpPwd key; both the QR code and the copied text are
     * built from it.
     */
    private var rpPwd = ""
    private var expireTime = 0L
    /**
     * Null until setupViews creates it, which is why the save handler reaches it through ?. calls.
     */
    private var dialog : LoadingDialog? = null

    private fun setupToolbar() {
        // 设置原始工具栏
        actionBar.setTitle(LocaleController.getString(R.string.PwdRpSend))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setBackIconTint(Theme.getColor(Theme.key_onAccentText))
        actionBar.setTitleColor(Theme.getColor(Theme.key_onAccentText))
        actionBar.setAnimationsEnabled(false)
        // Color 0 is fully transparent, so only what lies behind the bar shows as its background.
        actionBar.setBackgroundColor(0)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only id -1 is handled, and it closes this fragment; any other id does nothing.
                when (id) {
                    -1 -> {
                        finishFragment()
                    }
                }
            }

        })
    }

    private fun setupViews() {
        dialog = LoadingDialog(getParentActivity())
        // 添加原始工具栏
        binding.container.addView(actionBar)

        // 设置带渐变的背景
        val colors = intArrayOf(Color.parseColor("#FF6C55"), Color.parseColor("#FF3E3E"))
        val gradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
        binding.gradientView.background = gradient
        
        // 设置图标的padding
        binding.successView.compoundDrawablePadding = AndroidUtilities.dp(4f)
        binding.successView.setTextColor(Theme.getColor(Theme.key_onAccentText))
        binding.successView.text = LocaleController.getString(R.string.PwdRpSuccess)

        binding.shareView.setTextColor(Theme.getColor(Theme.key_onAccentText))
        binding.shareView.text = LocaleController.getString(R.string.PwdRpShare)
        
        // 设置描述文字
        binding.descView.setTextColor(Theme.getColor(Theme.key_descriptionText))
        binding.descView.text = LocaleController.getString(R.string.PwdRpText)
        binding.expireView.setTextColor(Theme.getColor(Theme.key_tipText))
        // expireTime is multiplied by 1000 because it is held in seconds and formatted as
        // milliseconds; for example, 90 becomes 90000.
        binding.expireView.text = LocaleController.formatString(R.string.PwdRpExpireTip,AndroidUtilities.formatDate(expireTime * 1000,
            LocaleController.getString(R.string.PwdRpTimeFormat)))

        // 设置复制按钮样式
        val copyBg = GradientDrawable()
        copyBg.setColor(Theme.getColor(Theme.key_accent))
        copyBg.cornerRadius = AndroidUtilities.dpf(32f)
        binding.copyButton.background = copyBg
        binding.copyButton.setTextColor(Theme.getColor(Theme.key_onAccentText))
        binding.copyButton.text = LocaleController.getString(R.string.PwdRpCopyPwd)

        // 设置保存按钮样式
        val saveBg = GradientDrawable()
        // Only a 1.5dp stroke is set, with no fill, so this button is outlined while the copy
        // button is filled.
        saveBg.setStroke(AndroidUtilities.dp(1.5f), Theme.getColor(Theme.key_accent))  // 描边颜色
        saveBg.cornerRadius = AndroidUtilities.dpf(32f)
        binding.saveButton.background = saveBg
        binding.saveButton.setTextColor(Theme.getColor(Theme.key_accent))
        binding.saveButton.text = LocaleController.getString(R.string.PwdRpSavePic)
        // Needs rpPwd, which readArguments sets.
        binding.qrView.setCode(rpPwd)
    }

    private fun setupListeners() {
        binding.copyButton.setOnClickListener {
            // Copies the formatted PwdRpCopyText string with rpPwd filled in, not rpPwd on its
            // own.
            MomentMediaHelper.getInstance().copyToClipboard(
                LocaleController.formatString(R.string.PwdRpCopyText, rpPwd)
            )
        }

        binding.saveButton.setOnClickListener {
            // The dialog is shown first, and the capture and save then run right after it in the
            // same click handler.
            showDialog(dialog)
            val bitmap = ImageUtils.view2Bitmap(binding.qrImage)
            val filePath = ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.PNG)
            // A null result or a file that does not exist dismisses the dialog; otherwise the
            // dialog stays up and restarts its animation.
            if (filePath != null && filePath.exists()){
                dialog?.restartAnimation()
            }else{
                dialog?.dismiss()
            }
        }
    }

    override fun readArguments(): Boolean {
        // Absent keys fall back to an empty string and 0, and the method returns true in either
        // case.
        rpPwd = arguments.getString("rpPwd","")
        expireTime = arguments.getLong("expireTime",0L)
        return true
    }

    override fun createView(context: Context?): View {
        setupToolbar()
        setupViews()
        setupListeners()
        fragmentView = binding.root
        return fragmentView
    }
}
