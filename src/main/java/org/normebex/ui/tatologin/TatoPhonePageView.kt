/*
 * Builds the phone-number login tab: a dial-code field, a phone field, an agreement checkbox and a
 * next button, with country data loaded from the countries.json asset into three maps keyed by
 * dial code. Typing a code looks up the country name, flag and spacing pattern, and moves extra
 * digits into the phone field. Phone input is reduced to digits and re-spaced by that pattern. The
 * updatingCode, updatingPhone and restoringState flags stop the watchers from re-entering
 * themselves when they call setText, and stop onChanged from firing during restoreState.
 * Submission goes out through onSubmit, and country picking and agreement links go out through
 * their callbacks.
 */
package org.normebex.ui.tatologin

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import org.json.JSONObject
import org.normebex.PhoneFormat.PhoneFormatter
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.DeleteKeyEditText
import org.normebex.ui.components.EditTextBoldCursor
import org.normebex.ui.moment.MomentManager
import x260ky.m720gs.a2m0t.wz00h.R

class TatoPhonePageView(context: Context) : LoginTab {

    /**
     * Receives the phone as digits only and the dial code without its plus sign, and only once
     * both the non-empty check and the agreement check in the next button's click handler pass.
     */
    var onSubmit: ((fullPhone: String, countryCode: String) -> Unit)? = null
    var onCountryClick: (() -> Unit)? = null
    var onUrlClick: ((String) -> Unit)? = null
    /**
     * Fired through refreshNextButton after code, phone, country or checkbox changes, but never
     * while restoreState runs.
     */
    var onChanged: (() -> Unit)? = null

    private val rootView =
        LayoutInflater.from(context).inflate(R.layout.view_tato_content_phone, null)

    override val iconRes: Int = R.drawable.selector_login_tab_phone

    private val countrySelector: LinearLayout = rootView.findViewById(R.id.ll_country_selector)
    private val countryFlag: TextView = rootView.findViewById(R.id.tv_country_flag)
    private val countryName: TextView = rootView.findViewById(R.id.tv_country_name)
    val countryCodeInput: EditText = rootView.findViewById(R.id.tv_country_code)
    private val phoneInput: EditTextBoldCursor = rootView.findViewById(R.id.et_phone)
    private val agreeCheckBox: CheckBox = rootView.findViewById(R.id.cb_agree_phone)
    private val agreementText: TextView = rootView.findViewById(R.id.tv_agree_phone)
    private val nextButton: TextView = rootView.findViewById(R.id.btn_get_phone_code)

    /**
     * Maps a dial code to the fourth ';' field of its row in the "en" array, and the phone watcher
     * reads that value as a spacing pattern through selectedIso.
     */
    private val dialCodeToIso = HashMap<String, String>()
    /**
     * Maps a dial code to the third field of its row in the locale array picked by pickLocaleKey;
     * its keys also decide which prefixes count as known codes.
     */
    private val localCountryNames = HashMap<String, String>()
    /**
     * Maps a dial code to the second field of its "en" row, which is turned into a flag only when
     * it has exactly two letters.
     */
    private val enCountryNames = HashMap<String, String>()
    /**
     * Null when the current code has no entry, which turns phone spacing off.
     */
    private var selectedIso: String? = null
    private var updatingPhone = false
    private var updatingCode = false
    private var restoringState = false

    init {
        // A parse failure is only logged, so the maps stay empty or partly filled and the rest of
        // init still builds the UI.
        try {
            val inputReader = BufferedReader(InputStreamReader(context.resources.assets.open("countries.json")))
            val lb = StringBuilder()
            var line: String?
            while (inputReader.readLine().also { line = it } != null) {
                lb.append(line)
            }
            inputReader.close()
            val jsonObj = JSONObject(lb.toString())
            val localKey = pickLocaleKey(jsonObj)
            val localArr = jsonObj.getJSONArray(localKey)
            val enArr = jsonObj.getJSONArray("en")
            for (i in 0 until enArr.length()) {
                val row = enArr.getString(i)
                val keys = row.split(";")
                if (keys.size > 3) dialCodeToIso[keys[0]] = keys[3]
                if (keys.size > 1) enCountryNames[keys[0]] = keys[1]
            }
            for (i in 0 until localArr.length()) {
                val row = localArr.getString(i)
                val keys = row.split(";")
                if (keys.size > 2) localCountryNames[keys[0]] = keys[2]
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }

        phoneInput.hint = LocaleController.getString("PhoneInputHint", R.string.PhoneInputHint)
        countryFlag.text = LocaleController.getString("PhoneSelectRegion", R.string.PhoneSelectRegion)

        val buttonBg = GradientDrawable()
        buttonBg.cornerRadius = AndroidUtilities.dp(12f).toFloat()
        buttonBg.setColor(Theme.getColor("mainColor"))
        nextButton.background = buttonBg
        nextButton.text = LocaleController.getString("PhoneNextStep", R.string.PhoneNextStep)
        // The button starts out styled as disabled and is only passed true once the phone field
        // holds a digit.
        applyEnabledStyle(nextButton, false)

        countryCodeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // setText below triggers this watcher again, so the flag makes the nested call
                // return at once.
                if (updatingCode) return
                updatingCode = true
                val codeNum = s.toString().filter { it.isDigit() }
                var code = codeNum
                var remainingPhone: String? = null
                // Too many digits for a dial code: keep the longest known prefix, move the rest to the phone field
                if (code.length > 4) {
                    var found = false
                    for (x in 4 downTo 1) {
                        val sub = code.substring(0, x)
                        if (localCountryNames.containsKey(sub)) {
                            remainingPhone = code.substring(x) + phoneInput.text
                            code = sub
                            found = true
                            break
                        }
                    }
                    if (!found) {
                        remainingPhone = code.substring(1) + phoneInput.text
                        code = code.substring(0, 1)
                    }
                }
                countryCodeInput.setText("+$code")
                countryCodeInput.setSelection(countryCodeInput.length())
                val local = localCountryNames[code]
                val en = enCountryNames[code]
                if (local != null && en != null) {
                    countryName.text = local
                    countryFlag.text = if (en.length == 2) buildFlagEmoji(en) else ""
                    selectedIso = dialCodeToIso[code]
                } else {
                    countryName.text = ""
                    countryFlag.text = if (code.isEmpty())
                        LocaleController.getString("PhoneSelectRegion", R.string.PhoneSelectRegion)
                    else
                        LocaleController.getString("PhoneInvalidRegionCode", R.string.PhoneInvalidRegionCode)
                    selectedIso = null
                }
                // Cleared before the phone field is set, so the phone watcher and onChanged run
                // normally for the moved digits.
                updatingCode = false
                refreshNextButton()
                if (remainingPhone != null) {
                    phoneInput.requestFocus()
                    phoneInput.setText(remainingPhone)
                    phoneInput.setSelection(phoneInput.length())
                }
            }
        })

        phoneInput.addTextChangedListener(object : TextWatcher {
            // 1 = single char inserted, 2 = single char deleted, 3 = a separator space deleted, -1 = other
            private var changeType = -1
            private var deletePos = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Sees the text before the edit, so it is the only place that can tell whether the
                // deleted character was a space.
                changeType = if (count == 0 && after == 1) 1
                    else if (count == 1 && after == 0) {
                        if (s.length > start && s[start] == ' ' && start > 0) {
                            deletePos = start - 1; 3
                        } else 2
                    } else -1
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (updatingPhone) return
                var position = phoneInput.selectionStart
                val text = phoneInput.text.toString()
                // Deleting a separator space also removes the digit before it
                val srcText = if (changeType == 3) {
                    // The space is already gone here, so removing the character at deletePos drops
                    // the digit that stood before it, and the cursor steps back by one.
                    if (deletePos >= 0 && deletePos + 1 <= text.length) {
                        position--
                        text.substring(0, deletePos) + text.substring(deletePos + 1)
                    } else text
                } else text
                val formatted = StringBuilder()
                for (d in srcText) {
                    if ("0123456789".contains(d)) formatted.append(d)
                }
                updatingPhone = true
                val local = selectedIso
                // Insert spaces where the country's pattern has them
                if (local != null) {
                    var i = 0
                    while (i < formatted.length) {
                        if (i < local.length) {
                            if (local[i] == ' ') {
                                formatted.insert(i, ' ')
                                // Skips the inserted space so that the next pattern index lines up
                                // with the next digit.
                                i++
                                if (position == i && changeType != 2 && changeType != 3) position++
                            }
                        } else {
                            formatted.insert(i, ' ')
                            if (position == i + 1 && changeType != 2 && changeType != 3) position++
                            break
                        }
                        i++
                    }
                }
                // Runs while updatingPhone is true, so this watcher does not format its own output
                // again.
                phoneInput.setText(formatted)
                if (position >= 0) {
                    // Clamped because spaces and removed characters can leave the computed cursor
                    // past the end of the new text.
                    phoneInput.setSelection(if (position > phoneInput.length()) phoneInput.length() else position)
                }
                updatingPhone = false
                applyEnabledStyle(
                    nextButton,
                    PhoneFormatter.stripExceptNumbers(phoneInput.text.toString()).isNotEmpty()
                )
                refreshNextButton()
            }
        })

        phoneInput.setOnDeleteKeyListener(object : DeleteKeyEditText.OnDeleteKeyListener {
            override fun onDeleteKey(event: KeyEvent) {
                // Reacts only on key release, and only when the phone field is already empty,
                // which lets backspace move on into the dial-code field.
                if (event.keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_UP) {
                    if (phoneInput.text.isEmpty()) {
                        countryCodeInput.requestFocus()
                        countryCodeInput.setSelection(countryCodeInput.length())
                    }
                }
            }
        })

        setupAgreementText(context, agreementText, agreeCheckBox)
        agreeCheckBox.setOnCheckedChangeListener { _, _ -> refreshNextButton() }

        countrySelector.setOnClickListener { onCountryClick?.invoke() }
        nextButton.setOnClickListener {
            // Spaces are stripped here, so onSubmit gets digits only, while getState keeps the
            // formatted text.
            val phone = PhoneFormatter.stripExceptNumbers(phoneInput.text.toString())
            if (phone.isEmpty()) { AndroidUtilities.shakeView(phoneInput, 2f, 0); return@setOnClickListener }
            if (!agreeCheckBox.isChecked) { AndroidUtilities.shakeView(agreementText, 2f, 0); return@setOnClickListener }
            val code = countryCodeInput.text.toString().replace("+", "")
            onSubmit?.invoke(phone, code)
        }
    }

    override val view: View get() = rootView

    override fun onShown() {
        phoneInput.requestFocus()
        AndroidUtilities.showKeyboard(phoneInput)
    }

    override val title: String get() = LocaleController.getString("PhoneOtpLogin", R.string.PhoneOtpLogin)

    override val tip: String get() = LocaleController.getString("PhoneOtpLoginTip", R.string.PhoneOtpLoginTip)

    data class FormState(val countryCode: String, val phoneText: String, val agreed: Boolean)

    /**
     * The phone text is kept with its spaces, and restoreState puts it back through the watcher,
     * which formats it again.
     */
    fun getState(): FormState = FormState(
        countryCodeInput.text.toString().replace("+", ""),
        phoneInput.text.toString(),
        agreeCheckBox.isChecked
    )

    /**
     * Order matters: setCountryByCode clears the phone field, so the phone text has to be set
     * after it, and it is then re-spaced with the restored country's pattern.
     */
    fun restoreState(state: FormState) {
        restoringState = true
        setCountryByCode(state.countryCode)
        phoneInput.setText(state.phoneText)
        phoneInput.setSelection(phoneInput.length())
        agreeCheckBox.isChecked = state.agreed
        applyEnabledStyle(
            nextButton,
            PhoneFormatter.stripExceptNumbers(phoneInput.text.toString()).isNotEmpty()
        )
        restoringState = false
    }

    /**
     * updatingCode stops the code watcher from doing its own lookup, so the given name and
     * shortName are used as passed, while selectedIso still comes from dialCodeToIso. Clearing the
     * phone text runs the phone watcher on an empty string.
     */
    fun setCountry(code: String, name: String, shortName: String) {
        updatingCode = true
        countryCodeInput.setText("+$code")
        countryCodeInput.setSelection(countryCodeInput.length())
        updatingCode = false
        countryName.text = name
        countryFlag.text = if (shortName.length == 2) buildFlagEmoji(shortName)
            else if (code.isEmpty()) LocaleController.getString("PhoneSelectRegion", R.string.PhoneSelectRegion)
            else LocaleController.getString("PhoneInvalidRegionCode", R.string.PhoneInvalidRegionCode)
        selectedIso = dialCodeToIso[code]
        phoneInput.text.clear()
        refreshNextButton()
    }

    fun setCountryByCode(code: String) {
        // Passes the "en" entry as shortName, so a flag shows only when that entry is exactly two
        // letters, and unknown codes get empty names.
        setCountry(code, localCountryNames[code] ?: "", enCountryNames[code] ?: "")
    }

    private fun refreshNextButton() {
        // Despite the name, this only forwards to onChanged and does not touch the button itself.
        if (!restoringState) onChanged?.invoke()
    }

    /**
     * Tries keys from most to least specific and takes the first one the JSON has, with "en" as
     * the last fallback. Example: "pt_BR" tries "pt_BR", then "pt", then "en". Traditional-Chinese
     * region tags try "zh_tw" and then "zh_cn" before "en".
     */
    private fun pickLocaleKey(jsonObj: JSONObject): String {
        val langCode = LocaleController.getInstance().getCurrentLocaleInfo()?.langCode
            ?: Locale.getDefault().language
        val candidates = when {
            langCode.startsWith("zh_TW") || langCode.startsWith("zh_HK") ->
                listOf("zh_tw", "zh_cn", "en")
            langCode.startsWith("zh_CN") || langCode == "zh" ->
                listOf("zh_cn", "en")
            else ->
                listOf(langCode, langCode.substringBefore("_"), "en")
        }
        for (key in candidates) {
            if (jsonObj.has(key)) return key
        }
        return "en"
    }

    private fun setupAgreementText(context: Context, view: TextView, checkbox: CheckBox) {
        val agreementLeft = LocaleController.getString("TatoAgreementLeft", R.string.TatoAgreementLeft)
        val agreementName = LocaleController.getString("TatoAgreementName", R.string.TatoAgreementName)
        val langCode = LocaleController.getInstance().getCurrentLocaleInfo()?.langCode
        val isChinese = langCode != null && langCode.startsWith("zh")
        // No space between the two parts for Chinese locales and a single space for all others.
        val space = if (isChinese) "" else " "
        val fullText = "$agreementLeft$space$agreementName"
        val spannable = SpannableString(fullText)
        // Only the link part of the text gets the clickable span, and its position is found by
        // searching the combined string.
        val start = fullText.indexOf(agreementName)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = MomentManager.getInstance().url
                // Does nothing when the url is null or empty.
                if (!url.isNullOrEmpty()) onUrlClick?.invoke(url)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Theme.getColor("mainColor")
                ds.isUnderlineText = false
            }
        }, start, start + agreementName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = spannable
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setTextColor(Color.parseColor("#787878"))
    }

    // Maps each letter of a two-letter region code to its regional indicator symbol
    private fun buildFlagEmoji(shortName: String): String {
        val newText = StringBuilder()
        for (char in shortName.uppercase()) {
            // Shifts each letter from 'A' to the matching regional indicator, so 'A' gives U+1F1E6
            // and 'B' gives U+1F1E7. A pair of these shows as a flag.
            newText.append(Character.toChars(0x1F1E6 - 'A'.code + char.code))
        }
        return newText.toString()
    }
}
