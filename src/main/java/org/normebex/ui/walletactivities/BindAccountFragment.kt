/*
 * Walks the user through binding an ali account (type -1, four steps) or a bank card (type -2,
 * five steps), one field at a time in a single reused input, then submits the answers as one
 * request. The "type" argument picks the flow. step indexes both the steps table of titles and
 * hints and the answers map; Next and back move it, and updateStep redraws the field for the new
 * index. A text watcher groups card numbers in fours and keeps the bank-name field matched to the
 * picked bank, and an input filter caps password length. On the last step submitBinding makes an
 * EC key pair, exchanges public keys with the server, derives aesKey from the password and sends a
 * BindAccountRequest as JSON; NotificationCenter events then clear the loading state and close the
 * screen, show a dialog or toast, or fill in the picked bank.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Selection
import android.text.Spanned
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson

import java.security.KeyPair

import x260ky.m720gs.a2m0t.wz00h.R
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BankListData
import org.normebex.messenger.BindAccountRequest
import org.normebex.messenger.BindCount
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.Utilities
import org.normebex.messenger.wallet.RequestKeys
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.NoOpClickListener
import org.normebex.ui.components.EditTextBoldCursor
import org.normebex.networkHealth.ui.BulletinHelper

class BindAccountFragment(args: Bundle) : BaseFragment(args),
    NotificationCenter.NotificationCenterDelegate {
    /**
     * Title and hint of one step: updateStep puts title into numberTitleView and des into the
     * field's hint.
     */
    data class DescriptionInfo(val title: String, val des: String)

    private fun ignoreCursor(editText: EditTextBoldCursor?) {}

    companion object {
        @JvmStatic
        private fun ignoreView(view: View?) {}

        @JvmStatic
        fun noOpView(view: View?) {}
    }

    private lateinit var descriptionView: TextView
    private lateinit var numberTitleView: TextView
    private lateinit var numberView: EditTextBoldCursor
    private lateinit var nextView: TextView
    private lateinit var loadingView: ProgressBar
    private var inputType: Int = 0
    private var bankListLoaded = false
    /**
     * Bank picked in BankListFragment, delivered by bankListReceived. It is cleared when the typed
     * bank name stops matching it, and the bank flow will not submit while it is null, because its
     * bank code goes into the request.
     */
    private var bankInfo: BankListData? = null

    // -1 ali, -2 bank
    private var type: Int

    /**
     * One description text covers a whole flow: updateStep shows this one for type -1 and
     * bankBindHint for type -2, whatever the step.
     */
    private var aliBindHint: String = LocaleController.getString("AliBindHint", R.string.AliBindHint)
    private var bankBindHint: String =
        LocaleController.getString("BankBindHint", R.string.BankBindHint)
    /**
     * Step indices: the ali flow uses 0 to 3 and the bank flow 4 to 8, each one more than the
     * last. They line up with the nine entries of steps and never share a key in answers.
     */
    private val aliAccount = -1 + 1
    private val aliName = aliAccount + 1
    private val aliNumber = aliName + 1
    private val aliPassword = aliNumber + 1

    private val bankCardNumber = aliPassword + 1
    private val bankName = bankCardNumber + 1
    private val bankHolderName = bankName + 1
    private val bankNumber = bankHolderName + 1
    /**
     * Last bank step: Next here stores the password and submits instead of advancing.
     */
    private val bankPasswordStep = bankNumber + 1

    /**
     * Current position in the flow. createView sets it to the flow's first index, Next increments
     * it and back decrements it, and updateStep runs after each change.
     */
    private var step: Int
    /**
     * Stays true until the bank list has been opened once. After that, the watcher clears any
     * bank-name text that does not match bankInfo.
     */
    private var allowEmptyInput = true;

    /**
     * Indexed by step, so the entries must stay in the order of the index values above. The bank
     * flow reuses the ali name, number and password texts at 6, 7 and 8.
     */
    val steps: Array<DescriptionInfo> = arrayOf(
        // 0 ali
        DescriptionInfo(
            LocaleController.getString(
                "AliAccount",
                R.string.AliAccount
            ),
            LocaleController.getString(
                "AliBind1",
                R.string.AliBind1
            )
        ),
        DescriptionInfo(
            LocaleController.getString(
                "AliBindName",
                R.string.AliBindName
            ),
            LocaleController.getString(
                "AliBindName1",
                R.string.AliBindName1
            )
        ),
        DescriptionInfo(
            LocaleController.getString(
                "BindNumber",
                R.string.BindNumber
            ),
            LocaleController.getString(
                "BindNumber1",
                R.string.BindNumber1
            )
        ),
        DescriptionInfo(
            LocaleController.getString(
                "PayPassword",
                R.string.PayPassword
            ),
            LocaleController.getString(
                "PayPassword1",
                R.string.PayPassword1
            )
        ),
        // bank
        DescriptionInfo(
            LocaleController.getString(
                "CardNumber",
                R.string.CardNumber
            ),
            LocaleController.getString(
                "CardNumber1",
                R.string.CardNumber1
            )
        ),
        DescriptionInfo(
            LocaleController.getString(
                "Bank1",
                R.string.Bank1
            ),
            LocaleController.getString(
                "Bank2",
                R.string.Bank2
            )
        ),
        DescriptionInfo(
            LocaleController.getString(
                "AliBindName",
                R.string.AliBindName
            ),
            LocaleController.getString(
                "AliBindName1",
                R.string.AliBindName1
            )
        ),
        DescriptionInfo(
            LocaleController.getString(
                "BindNumber",
                R.string.BindNumber
            ),
            LocaleController.getString(
                "BindNumber1",
                R.string.BindNumber1
            )
        ),
        DescriptionInfo(
            LocaleController.getString(
                "PayPassword",
                R.string.PayPassword
            ),
            LocaleController.getString(
                "PayPassword1",
                R.string.PayPassword1
            )
        ),

        )

    /**
     * Saved text of each finished step, keyed by step index and stripped of spaces. Back restores
     * from it and submitBinding reads it; entries are kept when moving back, so a revisited step
     * shows its last value.
     */
    private var answers: MutableMap<Int, String> = mutableMapOf()

    /**
     * Starts on the ali flow; createView reads the real type from the arguments and resets step.
     */
    init {
        type = -1
        step = aliAccount
    }

    /**
     * Subscribes to six wallet and bind events; onFragmentDestroy removes the same six, so every
     * subscription made here is undone.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.walletInfoUpdated)
        notificationCenter.addObserver(this, NotificationCenter.walletCoinUpdated)
        notificationCenter.addObserver(this, NotificationCenter.bindError)
        notificationCenter.addObserver(this, NotificationCenter.bankListReceived)
        notificationCenter.addObserver(this, NotificationCenter.bindSucceeded)
        notificationCenter.addObserver(this, NotificationCenter.bindResponse)
        return true
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.walletInfoUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.walletCoinUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.bindError)
        notificationCenter.removeObserver(this, NotificationCenter.bankListReceived)
        notificationCenter.removeObserver(this, NotificationCenter.bindSucceeded)
        notificationCenter.removeObserver(this, NotificationCenter.bindResponse)
    }

    override fun createView(context: Context?): View {

        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        // Read before the flow is chosen below: -1 selects the ali steps and -2 the bank steps.
        type = arguments.getInt("type")
        actionBar.setAllowTitleUpdates(true)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Id -1 is handled as back. While a submit is in flight (spinner shown) it does
                // nothing. On a flow's first step, or with nothing saved, it closes the screen.
                // Otherwise it saves the current text and moves one step back.
                if (id == -1) {
                    if (loadingView.getVisibility() == View.VISIBLE) return;
                    // && binds tighter than ||, so this reads: first ali step, or first bank step,
                    // or nothing saved yet.
                    if (step <= aliAccount && type == -1 || step <= bankCardNumber && type == -2 || answers.size == 0) {
                        finishFragment()
                        return
                    } else if (type == -1) {
                        if (step <= aliPassword) {
                            // Saving before stepping back keeps what was typed here, so going
                            // forward again shows it through updateStep.
                            answers[step] = stripSpaces(numberView.text.toString())
                            step--
                            updateStep()
                        }
                        if (step == aliAccount) {
                            actionBar.setCenterTitle(LocaleController.getString("Back", R.string.Back));
                        }
                    } else if (type == -2) {
                        if (step in bankCardNumber..bankPasswordStep) {
                            answers[step] = stripSpaces(numberView.text.toString())
                            step--
                            numberView.setFocusableInTouchMode(step != bankName)
                            if (step == bankName) {
                                numberView.clearFocus()
                                AndroidUtilities.hideKeyboard(numberView)
                            }
                            updateStep()
                        }

                        if (step == bankCardNumber) {
                            actionBar.setCenterTitle(LocaleController.getString("Back", R.string.Back));
                        }
                    } else {
                        // Any other type has no steps, so back just closes the fragment and drops
                        // it from the stack.
                        finishFragment()
                        removeSelfFromStack()
                        return
                    }
                    // The step moved back to was saved when Next left it, so its answer is there.
                    // For example, going back from step 2 to 1 with answers[1] = "abc" shows "abc"
                    // with the cursor at 3.
                    var previousStep = answers[step]
                    numberView.setText(previousStep)
                    numberView.setSelection(previousStep!!.length)
                }
            }
        })
        fragmentView = View.inflate(context, R.layout.activity_bind_bag, null)
        // Must run before updateStep, since it assigns the lateinit views that updateStep writes
        // to.
        initViews()
        if (type == -1) {
            actionBar.setTitle(LocaleController.getString("Ali", R.string.Ali))
            step = aliAccount
            updateStep()
        } else if (type == -2) {
            actionBar.setTitle(LocaleController.getString("Bank", R.string.Bank))
            step = bankCardNumber
            updateStep()
        }
        inputType = numberView.inputType
        return fragmentView
    }

    /**
     * Redraws the shared field for the current step: centre title, description, tap action, title,
     * hint, keyboard type, then any saved answer. It never clears the field itself.
     */
    private fun updateStep() {
        if (step != aliAccount && step != bankCardNumber) {
            actionBar.setCenterTitle(LocaleController.getString("Pre", R.string.Pre));
        }
        val stepInfo = steps[step]
        if (type == -1) {
            descriptionView.text = aliBindHint
        } else if (type == -2) {
            descriptionView.text = bankBindHint
        }
        // Only the bank-name step opens the bank picker on tap. Every other step sets a no-op
        // listener, so the picker listener from an earlier visit does not linger.
        if (step == bankName) {
            numberView.setOnClickListener {
                presentFragment(BankListFragment())
            }
        } else {
            numberView.setOnClickListener(NoOpClickListener())
        }
        numberTitleView.text = stepInfo.title
        numberView.hint = stepInfo.des
        var previousStep = answers[step]
        when (step) {
            // Password steps get a numeric password keyboard that hides the digits; the input
            // filter separately stops them at six characters.
            aliPassword, bankPasswordStep -> {
                numberView.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            }
            aliNumber, bankNumber, bankCardNumber -> {
                numberView.inputType = InputType.TYPE_CLASS_NUMBER
            }
            else -> {
                numberView.inputType = InputType.TYPE_CLASS_TEXT
            }
        }
        if (previousStep != null) {
            numberView.setText(previousStep)
        }
        // With no saved answer the cursor goes to 0.
        numberView.setSelection(previousStep?.length ?: 0)
    }

    /**
     * 绑定进行提交
     */
    private fun submitBinding() {
        // A negative server time offset stops the submit before anything is sent. The offset also
        // becomes the request's time value below.
        if (accountAccessor.getServerTimeOffset() < 0) {
            BulletinHelper.showTip(
                "InternetError",
                R.string.InternetError,
                parentActivity,
                Toast.LENGTH_LONG
            )
            return
        }
        // The bank request needs bankInfo's bank code, so the bank flow stops here until a bank
        // has been picked from the list.
        if (bankInfo == null && type == -2) {
            Toast.makeText(parentActivity, "请选择合法银行", Toast.LENGTH_LONG).show()
            return;
        }
        AndroidUtilities.hideKeyboard(numberView)
        var keyPair: KeyPair? = null
        var pubKeyId: Int = 0
        var pubKey: String = ""
        var password: String = ""
        var aesKey = ""

        //生成私钥与公钥
        try {
            keyPair = Utilities.generateKeyPair()
            if (keyPair == null) {
                FileLog.w("Wallet-> generate pubkey error 01")
                return
            }
        } catch (e: Exception) {
            FileLog.w("Wallet-> generate pubkey error 02$e")
            e.printStackTrace()
            return
        }
        //在该固定方法，将公钥处理成十六进制的String
        val publicKey = keyPair?.public as BCECPublicKey
        // getEncoded(true) gives the compressed EC point, which is sent to the server as hex.
        pubKey = Utilities.bytesToHex(publicKey.q.getEncoded(true))


        // The reply touches views and shows toasts, so it is handled on the UI thread. Only the
        // first response is read.
        walletRequestManager.requestPublicKey(pubKey) { responses ->
            AndroidUtilities.runOnUiThread {
                var pubKeyResponse = responses[0] as ExchgPubKey
                // Any other errno is shown, sends nothing and leaves the screen as it is.
                if (pubKeyResponse.errno == "ERR_OK") {
                    // From here pubKey holds the server's key, not ours. getAesPwdKey combines the
                    // password, that key and our key pair into the string sent as aesKey, and
                    // pubKeyId goes into the request with it.
                    pubKeyId = pubKeyResponse.data.pubkeyid
                    pubKey = pubKeyResponse.data.publickey
                    val requestType = RequestKeys.requestType(974328517L)
                    var request: String = "";
                    when (type) {
                        -1 -> { // ali
                            val aliPayAccount = answers[aliAccount];
                            val aliPayName = answers[aliName];
                            val aliPayUserPhone = answers[aliNumber];
                            val aliPayPwd = answers.get(aliPassword).toString()
                            password = aliPayPwd;
                            aesKey = Utilities.getAesPwdKey(password, pubKey, keyPair);
                            if (aesKey == "") {
                                Toast.makeText(
                                    parentActivity,
                                    "aesCbcEncryptFailed",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@runOnUiThread;
                            }
                            // The time offset is widened to Long before multiplying by 1000, so
                            // 3,000,000 gives 3,000,000,000 instead of overflowing Int. Kind 1 is
                            // the ali request; the two empty strings fill the slots that carry the
                            // bank code and bank name in the bank request.
                            request = Gson().toJson(
                                BindAccountRequest(
                                    accountAccessor.getUserId(),
                                    accountAccessor.getServerTimeOffset()
                                        .toLong() * 1000, aesKey,
                                    1,
                                    aliPayName!!, aliPayAccount!!, aliPayUserPhone!!, "", "", pubKeyId
                                )
                            );
                        }
                        -2 -> { // bank
                            val bankNum = answers[bankNumber];
                            val bankCnName = answers[bankName];

                            val bankCardNum = answers[bankCardNumber];
                            val bankAccountName = answers[bankHolderName];
                            password = answers[bankPasswordStep].toString();
                            aesKey = Utilities.getAesPwdKey(password, pubKey, keyPair);
                            if (aesKey == "") {
                                Toast.makeText(
                                    parentActivity,
                                    "aesCbcEncryptFailed",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@runOnUiThread;
                            }
                            // Same layout with kind 2: holder name, card number, the bound number,
                            // then the picked bank's code and the name shown for it.
                            request = Gson().toJson(
                                BindAccountRequest(
                                    accountAccessor.getUserId(),
                                    accountAccessor.getServerTimeOffset()
                                        .toLong() * 1000, aesKey, 2,
                                    bankAccountName!!,
                                    bankCardNum!!,
                                    bankNum!!,
                                    bankInfo!!.getBankCode(),
                                    bankCnName!!, pubKeyId
                                )
                            );
                        }
                    }
                    // The button stays disabled and the spinner visible until bindSucceeded,
                    // bindResponse or bindError arrives; back ignores taps meanwhile.
                    nextView.isEnabled = false;
                    loadingView.visibility = View.VISIBLE;
                    walletRequestManager.sendRequest(requestType, request);
                } else {
                    Toast.makeText(parentActivity, pubKeyResponse.errno, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Removes every ASCII space, so "6222 0212 3456" becomes "622202123456". Null and empty both
     * give "", so answers never holds null text.
     */
    private fun stripSpaces(source: String?): String {
        return if (source == null || "" == source) {
            ""
        } else source.replace(" ", "")
    }

    private fun initViews() {
        descriptionView = fragmentView.findViewById(R.id.descriptionView)
        numberTitleView = fragmentView.findViewById(R.id.numberTitleView)
        numberView = fragmentView.findViewById(R.id.numberView)
        nextView = fragmentView.findViewById(R.id.nextView)
        loadingView = fragmentView.findViewById(R.id.loadingView)
        descriptionView.setTypeface(AndroidUtilities.getTypeface("fonts/PingFangMedium.ttf"))
        numberTitleView.setTypeface(AndroidUtilities.getTypeface("fonts/PingFangMedium.ttf"))
        numberView.setTypeface(AndroidUtilities.getTypeface("fonts/PingFangMedium.ttf"))
        numberView.setHintTextColor(
            AndroidUtilities.getColor(
                R.color.key_actionBarDefaultSubtitle
            )
        )
        numberView.setCursorColor(AndroidUtilities.getColor(R.color.BaseColorGreenTheme))
        nextView.setBackgroundResource(R.drawable.wallet_page_recharge_btn_bg)
        nextView.setTypeface(AndroidUtilities.getTypeface("fonts/PingFangBold.ttf"))
        // Formats the card number in groups of four and keeps the bank-name field matched to the
        // picked bank. beforeTextChanged records the old length and space count, onTextChanged
        // decides whether to format, and afterTextChanged rewrites the text.
        numberView.addTextChangedListener(object : TextWatcher {
            var previousLength = 0
            var currentLength = 0
            // Also guards against re-entry: the setText in afterTextChanged fires this watcher
            // again while needsFormat is still true, and onTextChanged then only resets it.
            var needsFormat = false
            var cursorPos = 0
            private var chars: CharArray? = null
            var spaceCount = 0
            private val buffer: StringBuffer = StringBuffer()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (step != bankCardNumber) return
                previousLength = s!!.length
                // Emptying buffer here means the append in onTextChanged leaves exactly the new
                // text in it.
                if (buffer.isNotEmpty()) buffer.delete(0, buffer.length)
                spaceCount = 0
                // Counts spaces in the old text; afterTextChanged compares this with the spaces it
                // inserts and moves the cursor past the new ones.
                for (i in 0 until s.length) {
                    if (s[i] == ' ') spaceCount++
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Gray button while the field is empty, normal style otherwise, on every step.
                if (numberView.text == null || numberView.text.isEmpty()) {
                    nextView.setBackgroundResource(R.drawable.shape_gray_button)
                } else {
                    nextView.setBackgroundResource(R.drawable.wallet_page_recharge_btn_bg)
                }
                if (step == bankCardNumber) {
                    currentLength = s!!.length
                    buffer.append(s.toString())
                    // Only a change in length is formatted. The card step returns early here and
                    // below, so it skips the button-text update that follows.
                    if (currentLength == previousLength) {
                        needsFormat = false
                        return
                    }
                    // Three or fewer characters need no space yet.
                    if (currentLength <= 3 || needsFormat) {
                        needsFormat = false
                        return
                    } else {
                        needsFormat = true
                    }
                }
                // An empty bank-name field turns the button text into the choose-bank prompt; Next
                // then opens the list instead of advancing.
                if (step == bankName && s != null && s.length == 0) {
                    nextView.setText(LocaleController.getString("Bank2", R.string.Bank2))
                    nextView.setBackgroundResource(R.drawable.wallet_page_recharge_btn_bg)
                } else {
                    nextView.setText(LocaleController.getString("Next", R.string.Next))
                }
                // a typed name that differs from the chosen bank is cleared
                if (step == bankName) {
                    if (!numberView.text.toString()
                            .equals(bankInfo?.getName(), true) && !allowEmptyInput
                    ) {
                        // The non-empty check also ends the recursion: setText("") re-enters this
                        // method with an empty field, which is left alone. Dropping bankInfo makes
                        // submitBinding ask for a new pick.
                        if (numberView.text.toString().isNotEmpty()) {
                            val toast = Toast.makeText(
                                parentActivity,
                                LocaleController.getString("Bank2", R.string.Bank2),
                                Toast.LENGTH_SHORT
                            )
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                            numberView.setText("")
                            bankInfo = null
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

                // Example: typing the fifth digit gives buffer "12345", previousLength 4 and
                // spaceCount 0. One space makes "1234 5", and since newSpaces 1 exceeds spaceCount
                // 0, the cursor moves from 5 to 6.
                if (step == bankCardNumber && needsFormat) {
                    cursorPos = numberView.selectionEnd

                    // strip the existing spaces
                    var i = 0
                    while (i < buffer.length) {
                        if (buffer[i] == ' ') {
                            buffer.deleteCharAt(i)
                        } else {
                            i++
                        }
                    }
                    var newSpaces = 0
                    i = 0
                    while (i < buffer.length) {
                        // insert a space at positions 4, 9, 14, 19 and 24
                        if (i == 4 || i == 9 || i == 14 || i == 19 || i == 24) {
                            // After an insert, i++ steps over the new space, so each group holds
                            // four digits. With spaces at 4, 9, 14, 19 and 24, every digit after
                            // the twentieth stays in one run.
                            buffer.insert(i, ' ')
                            newSpaces++
                        }
                        i++
                    }
                    if (newSpaces > spaceCount) cursorPos = cursorPos + (newSpaces - spaceCount)
                    chars = CharArray(buffer.length)
                    buffer.getChars(0, buffer.length, chars!!, 0)
                    val str: String = buffer.toString()
                    // Keeps the cursor in range after deletions. Backspacing "1234 5" leaves "1234
                    // " with the cursor at 5; formatting gives "1234", and the cursor is pulled
                    // back to 4.
                    if (cursorPos > str.length) {
                        cursorPos = str.length
                    } else if (cursorPos < 0) {
                        cursorPos = 0
                    }
                    // This setText re-enters the watcher. needsFormat is reset only after it
                    // returns, which lets onTextChanged skip the nested pass.
                    numberView.setText(str)
                    Selection.setSelection(numberView.getText(), cursorPos)
                    needsFormat = false
                }
            }
        })
        val filter = object : InputFilter {
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence {
                // dend is where the edit ends in the current text. Once "123456" is in place, a
                // seventh digit arrives with dend 6 and is dropped. Deletions there also get "",
                // which still removes the range.
                if ((step == aliPassword || step == bankPasswordStep) && dend >= 6) {
                    return ""
                }
                return if (step == aliAccount && source == " ") {
                    //不允许空格输入
                    ""
                } else {
                    return source ?: ""
                }
            }
        }
        numberView.filters = arrayOf(filter)
        // Next: an empty field only opens the bank list, and only on the bank-name step. Otherwise
        // it stores the space-stripped text for the step and advances, or submits on the flow's
        // password step.
        nextView.setOnClickListener {
            val numberSize = numberView.text.toString().trim().length
            if (numberSize == 0) {
                if (step == bankName) {
                    allowEmptyInput = false
                    presentFragment(BankListFragment())
                }
                return@setOnClickListener
            }
            when (type) {
                -1 -> {
                    if (step != aliAccount) {
                        actionBar.setCenterTitle(LocaleController.getString("Pre", R.string.Pre));
                    }
                    if (step < aliPassword) {
                        /**
                         * step 没到支付密码时提交数据
                         */
                        answers[step] = stripSpaces(numberView.text.toString())
                        step++
                        numberView.setText("")
                        updateStep()
                    } else if (step == aliPassword) {
                        answers[step] = stripSpaces(numberView.text.toString())
                        //最后的提交逻辑
                        submitBinding()
                    }
                }
                -2 -> {
                    if (step != bankCardNumber) {
                        actionBar.setCenterTitle(LocaleController.getString("Pre", R.string.Pre));
                    } else {
                        actionBar.setCenterTitle(LocaleController.getString("Back", R.string.Back));
                    }
                    if (step in bankCardNumber..bankPasswordStep - 1) {
                        answers[step] = stripSpaces(numberView.text.toString())
                        step++
                        numberView.setFocusableInTouchMode(step != bankName)
                        numberView.setText("")
                        updateStep()
                        // Arriving at the bank-name step with nothing saved opens the picker at
                        // once. From then on, any text that does not match the picked bank is
                        // cleared.
                        if (step == bankName) {
                            val inputName = numberView.text.toString()
                            if (inputName.isEmpty()) {
                                allowEmptyInput = false
                                presentFragment(BankListFragment())
                            }
                        }
                    } else if (step == bankPasswordStep) {
                        answers[step] = stripSpaces(numberView.text.toString())
                        submitBinding()
                    }
                }
            }
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // A notification handled here carries 0 at args[1] (bankListReceived too); one without it
        // (walletInfoUpdated brings only the wallet's JSON) is ignored.
        if ((args.getOrNull(1) as? Int) != 0) return;
        // Each of the three result events first re-enables Next and hides the spinner, undoing
        // what submitBinding set before sending.
        if (id == NotificationCenter.bindSucceeded) {
            nextView.isEnabled = true;
            loadingView.visibility = View.GONE;
            Toast.makeText(
                parentActivity,
                LocaleController.getString("LinkedSuccess", R.string.LinkedSuccess),
                Toast.LENGTH_LONG
            ).show();
            // On success the auth key is requested again and the screen closes.
            walletRequestManager.requestAuthKey();
            finishFragment()
        } else if (id == NotificationCenter.bindResponse) {
            nextView.isEnabled = true;
            loadingView.visibility = View.GONE;
            var w = args[0] as BindCount
            // Code 17 shows a dialog with the response's error count only when the freeze time is
            // 0; with any other freeze time nothing is shown. Its ForgotPassword button opens
            // PaymentCodeVerifyFragment.
            if (w.getCode() == 17) {
                if (w.getData().getFreezeTime() == 0) {
                    var string = LocaleController.getString("WrongPwd", R.string.WrongPwd)
                    showConfirmDialog(String.format(
                        string,
                        w.getData().getErrortimes()
                    ), LocaleController.getString("RetryLater", R.string.RetryLater),
                        { dialog: DialogInterface?, which: Int ->
                            visibleDialog.dismiss()
                        },
                        LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                        { dialog: DialogInterface?, which: Int ->
                            presentFragment(
                                PaymentCodeVerifyFragment(),
                                true
                            )
                        })

                }
            } else if (w.getCode() == 27) {
                // Code 27 puts both the error count and the freeze time into the hint. Every other
                // code goes through the WalletErrors message lookup.
                var string =
                    LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint)
                showConfirmDialog(String.format(
                    string,
                    w.getData().getErrortimes(),
                    w.getData().getFreezeTime()
                ), LocaleController.getString("RetryLater", R.string.RetryLater),
                    { dialog: DialogInterface?, which: Int ->
                        visibleDialog.dismiss()
                    },
                    LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                    { dialog: DialogInterface?, which: Int ->
                        presentFragment(
                            PaymentCodeVerifyFragment(),
                            true
                        )
                    })
            } else {
                showErrorMessage(WalletErrors.getErrorMessage(w.getCode()))
            }
        } else if (id == NotificationCenter.bindError) {
            nextView.isEnabled = true;
            loadingView.visibility = View.GONE;
            // If args[2] is missing or not an Int, nothing is shown, but the button and spinner
            // have already been reset.
            val error = args[2] as? Int
            if (error != null) {
                Toast.makeText(
                    parentActivity,
                    WalletErrors.getErrorMessage(error),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else if (id == NotificationCenter.bankListReceived) {
            // bankInfo is set before setText because the watcher compares the new text with
            // bankInfo's name. In this order the picked name matches and is not cleared as a
            // mismatch.
            bankInfo = args[0] as BankListData
            numberView.setText(bankInfo?.getName())
            numberView.setSelection(bankInfo?.getName()?.length ?: 0)
            bankListLoaded = true
        }
    }
}
