/*
 * Lets the signed-in user edit their first and last name and submit the change to the server. When
 * the view is created, the action bar is set up, the two input rows are built, and they are filled
 * with the names captured when the fragment was constructed. Each edit goes through a TextWatcher
 * that strips text, refreshes the remaining-characters counter and enables or disables the Done
 * text. Done calls saveName. On success, saveName updates the cached user and the stored profile
 * JSON, posts notifications and closes the screen. On failure it shows a localized alert.
 */
package org.normebex.ui

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.config.AppConfigs2
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView.ActionBarMenuListener
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AlertsCreator
import org.normebex.ui.components.EditTextBoldCursor
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.dialog.LoadingDialog

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The view fields stay null until onCreateView runs createNameView, so every access goes through a
 * safe call.
 */
class EditNameFragment : BaseFragment() {
    private var firstNameField: EditTextBoldCursor? = null
    private var firstNameCounter: TextView? = null
    private var lastNameField: EditTextBoldCursor? = null
    private var lastNameCounter: TextView? = null
    private var doneItem: TextView? = null
    /**
     * Read once when the fragment is constructed and fall back to an empty string when there is no
     * current user. updateDoneState compares against these snapshots, so a name changed elsewhere
     * afterwards is not seen here.
     */
    private val initialFirstName = getUserConfig().getCurrentUser()?.first_name ?: ""
    private val initialLastName = getUserConfig().getCurrentUser()?.last_name ?: ""
    private var progressDialog: LoadingDialog? = null

    /**
     * Menu id 1 is Done and id -1 is the back arrow. The listener routes them to saveName and
     * finishFragment.
     */
    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("MyName", R.string.MyName))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setBackgroundColor(Theme.getColor("windowBackgroundGray1"))

        val menu = actionBar.getRightMenu()
        val doneMenuItem = menu.addItem(1, LocaleController.getString("Completed", R.string.Completed))
        // The item's text is the Done button: its clickable state alone lets a tap through.
        doneItem = doneMenuItem.getTextView()
        // A tap on the label is forwarded as menu item 1.
        doneItem?.setOnClickListener { menu.onItemClick(1) }
        // Both the menu item and its label start out disabled and grey. Afterwards only the
        // label's clickable flag is switched, by updateDoneState.
        doneMenuItem.setClickable(false)
        doneItem?.setClickable(false)
        doneItem?.setTextColor(Theme.getColor("key_profile_detail_content"))

        actionBar.setMenuListener(object : ActionBarMenuListener() {

            override fun onMenuItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    1 -> saveName()
                }
            }
        })
    }

    /**
     * Must run after createNameView; otherwise every safe call here does nothing. setText fires
     * each field's TextWatcher, so updateDoneState also runs. With the initial names it leaves
     * Done disabled.
     */
    private fun fillNameFields() {
        firstNameField?.setText(initialFirstName)
        lastNameField?.setText(initialLastName)
        updateCounter(true)
        updateCounter(false)
    }

    /**
     * Builds a rounded card holding two 44dp rows, first name at top offset 0 and last name at
     * offset 45, separated by a 1dp divider at 44. Each row has a 23dp-wide counter on the right.
     * The fields keep a 35dp right margin so their text does not run under the counter. This
     * method also creates the loading dialog that saveName shows.
     */
    private fun createNameView(context: Context): View {
        progressDialog = LoadingDialog(context)

        val cell = FrameLayout(context)
        val fields = FrameLayout(context)
        fields.setBackground(
            Theme.createRoundRectDrawable(
                AndroidUtilities.dp(10f),
                Theme.getColor("key_dayffffff_night1C1C1E")
            )
        )
        cell.addView(
            fields,
            LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.TOP, 16f, 10f, 16f, 0f)
        )

        firstNameField = EditTextBoldCursor(context)
        firstNameField?.setGravity(Gravity.CENTER_VERTICAL)
        firstNameField?.setBackground(null)
        firstNameField?.setTextColor(Theme.getColor("key_global_general_text_color"))
        firstNameField?.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        firstNameField?.setCursorSize(AndroidUtilities.dp(20f))
        firstNameField?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        firstNameField?.setCursorWidth(1.5f)
        firstNameField?.setMaxLines(1)
        firstNameField?.setSingleLine(true)
        firstNameField?.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        firstNameField?.setHint(LocaleController.getString("FirstName", R.string.FirstName))
        firstNameField?.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NEXT)
        // On the keyboard's Next action, focus moves to the last-name field. Returning false still
        // lets the default editor-action handling run.
        firstNameField?.setOnEditorActionListener(
            object : OnEditorActionListener {
                override fun onEditorAction(
                    v: TextView?,
                    actionId: Int,
                    event: KeyEvent?
                ): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        lastNameField?.requestFocus()
                    }
                    return false
                }
            })
        // The length filter caps typed and set text at MAX_FIRST_NAME_LENGTH, which is what
        // updateCounter counts down from.
        firstNameField?.setFilters(
            arrayOf<InputFilter>(
                LengthFilter(
                    AndroidUtilities.MAX_FIRST_NAME_LENGTH
                )
            )
        )
        firstNameField?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                // Drops leading characters while the text still contains a space
                if (s.toString().contains(" ")) {
                    // The loop is bounded by the starting length. Example: "Ann Lee" loses "A",
                    // "n", "n" and " ", leaving "Lee". Once no space remains, the loop stops.
                    var i = 0
                    val length = s.length
                    while (i < length && s.toString().contains(" ")) {
                        s.delete(0, 1)
                        i++
                    }
                    // Calling setText re-enters this watcher with text that has no space left, so
                    // the nested call only refreshes state. This call then refreshes it again.
                    firstNameField?.setText(s)
                }
                updateDoneState()

                updateCounter(true)
            }
        })
        fields.addView(
            firstNameField,
            LayoutHelper.createFrame(
                -1,
                44f,
                Gravity.TOP or Gravity.LEFT,
                16f,
                0f,
                35f,
                0f
            )
        )

        firstNameCounter = TextView(context)
        firstNameCounter?.setGravity(Gravity.CENTER)
        firstNameCounter?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        firstNameCounter?.setSingleLine(true)
        firstNameCounter?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        fields.addView(
            firstNameCounter,
            LayoutHelper.createFrame(
                23,
                44f,
                Gravity.TOP or Gravity.RIGHT,
                0f,
                0f,
                16f,
                0f
            )
        )

        val firstNameDividerView = View(context)
        firstNameDividerView.setBackgroundColor(Theme.getColor(Theme.key_divider))
        fields.addView(
            firstNameDividerView,
            LayoutHelper.createFrame(
                -1,
                1f,
                Gravity.TOP or Gravity.LEFT,
                16f,
                44f,
                0f,
                0f
            )
        )

        lastNameField = EditTextBoldCursor(context)
        lastNameField?.setGravity(Gravity.CENTER_VERTICAL)
        lastNameField?.setBackground(null)
        lastNameField?.setTextColor(Theme.getColor("key_global_general_text_color"))
        lastNameField?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        lastNameField?.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        lastNameField?.setCursorSize(AndroidUtilities.dp(20f))
        lastNameField?.setCursorWidth(1.5f)
        lastNameField?.setMaxLines(1)
        lastNameField?.setSingleLine(true)
        // The last-name field asks for the Next action too, but it has no editor-action listener.
        lastNameField?.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NEXT)
        lastNameField?.setFilters(
            arrayOf<InputFilter>(
                LengthFilter(
                    AndroidUtilities.MAX_LAST_NAME_LENGTH
                )
            )
        )
        lastNameField?.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        lastNameField?.setHint(LocaleController.getString("LastName", R.string.LastName))
        lastNameField?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Same space-stripping rule as the first-name field. Unlike that watcher, a null
                // Editable still reaches the counter and Done updates below.
                if (s != null && s.toString().contains(" ")) {
                    var i = 0
                    val length = s.length
                    while (i < length && s.toString().contains(" ")) {
                        s.delete(0, 1)
                        i++
                    }
                    lastNameField?.setText(s)
                }
                updateCounter(false)
                updateDoneState()
            }
        })
        fields.addView(
            lastNameField,
            LayoutHelper.createFrame(
                -1,
                44f,
                Gravity.TOP or Gravity.LEFT,
                16f,
                45f,
                35f,
                0f
            )
        )

        lastNameCounter = TextView(context)
        lastNameCounter?.setGravity(Gravity.CENTER)
        lastNameCounter?.setSingleLine(true)
        lastNameCounter?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        lastNameCounter?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        fields.addView(
            lastNameCounter,
            LayoutHelper.createFrame(
                23,
                44f,
                Gravity.TOP or Gravity.RIGHT,
                0f,
                45f,
                16f,
                0f
            )
        )
        return cell
    }

    /**
     * Sends whatever the fields hold, with an empty string for a missing field. The reply is
     * handled on the UI thread, and the loading dialog is dismissed there whatever the outcome.
     */
    private fun saveName() {
        progressDialog?.show()
        val req = TLRPC.UpdateProfileRequest()
        req.first_name = firstNameField?.getText()?.toString() ?: ""
        req.last_name = lastNameField?.getText()?.toString() ?: ""
        getRequestApi().updateProfile(
            req
        ) { response, error ->
            AndroidUtilities.runOnUIThread {
                progressDialog?.restartAnimation()
                progressDialog?.dismiss()
                // Only a TLRPC.User reply counts as success. A reply that is neither a User nor an
                // error just dismisses the dialog and leaves the screen open.
                if (response is TLRPC.User) {
                    val user = response
                    val userFull = getMessagesController().getSelfUserFull()
                    // The same user object is written into the self full-user record, the user
                    // config and the messages controller, so all three hold the new name.
                    userFull?.user_full?.user = user
                    getUserConfig().setCurrentUser(user)
                    getMessagesController().putUser(user, false)

                    // The full-user record is stored as JSON under "selfUserInfo". If the editor
                    // is null, nothing is stored, but the notifications and closing below still
                    // happen.
                    val editor = AppConfigs2.getInstance(currentAccount).userPtConfig.edit()
                    if (editor != null) {
                        editor.putString("selfUserInfo", AndroidUtilities.toJson(userFull))
                        editor.apply()
                    }
                    // USER_INFO_UPDATED carries 1. USER_FULL_UPDATED carries the user id and the
                    // record that was just updated.
                    getNotificationCenter().postNotificationName(
                        NotificationCenter.USER_INFO_UPDATED, 1
                    )
                    getNotificationCenter().postNotificationName(
                        NotificationCenter.USER_FULL_UPDATED, user.id, userFull
                    )
                    finishFragment()
                } else if (error != null) {
                    // The error text is matched in order: the first two codes as prefixes, the
                    // next as a prefix, then the last two as substrings. FIRSTNAME_LASTNAME_EMPTY
                    // is shown with the EmptyLastName string. Any other error shows its raw text.
                    AlertsCreator.showSimpleAlert(
                        accountId, this,
                        if (error.text.startsWith("FIRSTNAME_INVALID")) {
                            LocaleController.getString("InvalidFirstName", R.string.InvalidFirstName)
                        } else if (error.text.startsWith("LASTNAME_INVALID")) {
                            LocaleController.getString("InvalidLastName", R.string.InvalidLastName)
                        } else if (error.text.startsWith("FIRSTNAME_LASTNAME_EMPTY")) {
                            LocaleController.getString("EmptyLastName", R.string.EmptyLastName)
                        } else if (error.text.contains("CONTAINS_SENSITIVE_WORDS")) {
                            LocaleController.getString("SensitiveWords", R.string.SensitiveWords)
                        } else if (error.text.contains("FLOOD_WAIT")) {
                            LocaleController.getString("FloodWait", R.string.FloodWait)
                        } else {
                            error.text
                        }
                    )
                }
            }
        }
    }

    /**
     * Shows how many characters are left for the chosen field. Example: with a maximum of 20 and 7
     * characters typed, the counter reads "13". The result is clamped at 0 so it never goes
     * negative. A missing field counts as length 0.
     */
    private fun updateCounter(first: Boolean) {
        val max = if (first) AndroidUtilities.MAX_FIRST_NAME_LENGTH else AndroidUtilities.MAX_LAST_NAME_LENGTH
        val field = if (first) firstNameField else lastNameField
        val cunter = if (first) firstNameCounter else lastNameCounter

        val l = field?.getText()?.length ?: 0
        cunter?.setText(Math.max(max - l, 0).toString())
    }

    /**
     * Done is enabled only when the first name is non-empty and at least one name differs from the
     * construction-time values. An empty last name is allowed. Because this runs after stripping,
     * it compares the text as it ends up in the field.
     */
    private fun updateDoneState() {
        val firstName = firstNameField?.getText()?.toString() ?: ""
        val lastName = lastNameField?.getText()?.toString() ?: ""
        if (firstName.isEmpty()) {
            doneItem?.setClickable(false)
            doneItem?.setTextColor(Theme.getColor("key_profile_detail_content"))
        } else if (firstName == initialFirstName && lastName == initialLastName) {
            doneItem?.setClickable(false)
            doneItem?.setTextColor(Theme.getColor("key_profile_detail_content"))
        } else {
            doneItem?.setClickable(true)
            doneItem?.setTextColor(Theme.getColor("actionBarDefaultIcon"))
        }
    }

    /**
     * setupActionBar runs first so doneItem exists before fillNameFields triggers updateDoneState.
     * The views are built with parentActivity rather than the context parameter.
     */
    override fun onCreateView(context: Context): View {
        setupActionBar()

        val cell = createNameView(parentActivity)
        cell.setBackgroundColor(Theme.getColor("windowBackgroundGray1"))

        // fragmentView is assigned before the fields are filled, and the same cell is returned as
        // the fragment's root.
        fragmentView = cell
        fillNameFields()
        return cell
    }

}
