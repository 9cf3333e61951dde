/*
 * Runs a random-match chat screen on top of the SessionManager singleton. Knocking on the door
 * view joins the match queue, and NotificationCenter events then drive the screen: the door opens,
 * the chat list and input fade in, messages arrive, and a rematch or add-friend panel appears when
 * the chat ends. KnockSizeLayout is the root view. It stacks the action bar, the inflated door
 * layout, the chat list, the input field, its emoji popup, the add-friend panel and a loading
 * badge. ViewAnimator onStop callbacks chain the fades between the door state and the chat state.
 * Observers are added in createView and removed in onFragmentDestroy.
 */
package org.normebex.ui.knockknock

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Vibrator
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.github.florent37.viewanimator.ViewAnimator
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.MatchBinding
import pelrovik.Knockmessage
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MediaController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.SendMessagesHelper
import org.normebex.messenger.UserConfig
import org.normebex.messenger.VideoEditedInfo
import org.normebex.messenger.hide
import org.normebex.messenger.show
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.messenger.ToastUtils2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.CheckBoxCell
import org.normebex.ui.PhotoPickerSheet
import org.normebex.ui.components.ChatActivityEnterView
import org.normebex.ui.components.ChatAttachView.CameraAttachPopup
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.SizeNotifierFrameLayout
import org.normebex.ui.components.dialog.KnockTipDialog
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.knockknock.adapter.KnockChatAdapter
import org.normebex.ui.moment.util.NetworkUtils
import org.normebex.ui.userguidance.GuidanceHelper

/**
 * The fragment is the NotificationCenter delegate for the knock events and attachActionSelected,
 * and didReceivedNotification turns each id into UI changes or SessionManager calls.
 */
class MatchActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Holds a shared DrawableHolder and the preference key for the exit tip, both exposed through
     * read-only getters.
     */
    companion object {
        private val DRAWABLES = DrawableHolder()
        /**
         * Boolean key in messagesController.mainSettings; once it is stored as true, a back press
         * skips the exit confirmation dialog and acts at once.
         */
        private val EXIT_TIPS_KEY = "never_show_exit_tips"

        val exitTipKey: String
            get() = EXIT_TIPS_KEY

        val sharedDrawableHolder: DrawableHolder
            get() = DRAWABLES
    }

    /**
     * Bound in createView from the inflated activity_match layout; any access before createView
     * runs throws because it is lateinit.
     */
    private lateinit var binding: MatchBinding

    /**
     * Filled with a new per-fragment DrawableHolder in createView, separate from the companion's
     * shared instance.
     */
    private var drawableHolder: DrawableHolder? = null
    private lateinit var adapter: KnockChatAdapter
    /**
     * Blocks repeated taps on menu item 2: it is set when the FAQ request starts and cleared by a
     * UI-thread post 2000 ms later, whether or not the request has finished.
     */
    private var fqaShowing = false
    /**
     * Action id compared in onChatActionSelected: id 0 opens the photo picker and attachActionId
     * (1) opens the camera popup.
     */
    private var mediaActionId: Int = 0
    /**
     * Created lazily on the first media action and reused for every later one.
     */
    private var mediaPicker: PhotoPickerSheet? = null
    /**
     * Built by prepareAttachView; set back to null after a camera permission denial or on destroy,
     * so the next attach builds a fresh popup.
     */
    private var attachView: CameraAttachPopup? = null
    /**
     * Toggled by knockSendLimited and knockSendUnlimited; while true, onMessageSend shows a toast
     * and leaves the typed text in place.
     */
    private var sendLimited = false
    /**
     * Set to true on the first onBecomeFullyVisible call.
     */
    private var fullyVisible = false
    private val attachActionId = 1

    /**
     * Created in createView and kept hidden until showChatList; its adapter is attached only at
     * that point.
     */
    private lateinit var chatList: RecyclerView
    private lateinit var enterView: ChatActivityEnterView
    private lateinit var addFriendContainer: LinearLayout
    /**
     * Horizontal badge holding loadingView and loadingText; knockConnecting and knockReceiving
     * show it, and knockLoadingFinished hides it.
     */
    private lateinit var loadingContainer: LinearLayout
    private lateinit var loadingView: LottieAnimationView
    private lateinit var loadingText: TextView

    /**
     * Last step of a rematch: it hides the panel and resets the door, then returnToDoor fades the
     * chat out. The chain continues through onChatHidden to onChatSessionHidden, which clears the
     * messages and asks for a new match.
     */
    private fun onAddFriendHidden() {
        addFriendContainer.hide()
        binding.doorView.reset()
        returnToDoor()
    }

    /**
     * Fades the add-friend panel from alpha 1 to 0 over 200 ms, and only when the fade stops does
     * the rematch sequence begin.
     */
    private fun onReMatchClicked(view: View) {
        ViewAnimator.animate(addFriendContainer).alpha(1.0f, 0.0f).duration(200L)
            .onStop { onAddFriendHidden() }.start()
    }

    /**
     * Asks SessionManager to add the current partner; unlike menu item 1, it makes no network
     * check first.
     */
    private fun onAddFriendClicked(view: View) {
        SessionManager.getInstance().addContact()
    }

    /**
     * Dismissing the invalid-chat alert closes the fragment.
     */
    private fun onInvalidChatDismissed() {
        finishFragment()
    }

    /**
     * Dismissing the kicked alert closes the fragment.
     */
    private fun onKickedDismissed() {
        finishFragment()
    }

    /**
     * Declining the kick request closes the fragment rather than staying on the door.
     */
    private fun onKickCancelled() {
        finishFragment()
    }

    /**
     * Accepting the kick request rebuilds the session with the true flag; the bare buildSession()
     * call in createView does not pass that flag.
     */
    private fun onKickConfirmed() {
        SessionManager.getInstance().buildSession(true)
    }

    /**
     * Points the SessionManager singleton at the selected account, so later session calls from
     * this fragment act on that account.
     */
    override fun onFragmentCreate(): Boolean {
        SessionManager.getInstance().setCurrentAccount(UserConfig.selectedAccount)
        return true
    }

    /**
     * Every path of onBackPressedInternal returns false. Closing therefore happens only through
     * its explicit finishFragment or endChatSession calls.
     */
    override fun onBackPressed(): Boolean {
        return onBackPressedInternal()
    }

    /**
     * Checks run in a fixed order. A running door animation blocks back unless doorState is 1. An
     * open photo picker is dismissed, then an open emoji popup is closed. A stored exit preference
     * acts at once, and outside the queue a hidden chat list simply closes. Only the remaining
     * cases reach the dialog.
     */
    private fun onBackPressedInternal(): Boolean {
        if (binding.doorView.animating && binding.doorView.doorState != 1) {
            return false
        }
        // Copied to a local so the null check and the isShowing call read the same instance.
        val mediaPicker = mediaPicker
        if (mediaPicker != null && mediaPicker.isShowing()) {
            this.mediaPicker?.dismiss()
            enterView.hidePopup(true)
            return false
        }
        if (enterView.isPopupShowing()) {
            enterView.hidePopup(true)
            return false
        }
        // Var captured by the checkbox listener and the OK button. It is always false by the time
        // the dialog is built, because a stored true returns just below, so the box starts
        // unchecked.
        var checked: Boolean = messagesController.mainSettings.getBoolean(EXIT_TIPS_KEY, false)
        if (checked) {
            // Outside the match queue the fragment closes. Inside it, endChatSession leaves the
            // chat and fades back to the door without closing.
            if (!SessionManager.getInstance().isInMatchQueue()) {
                finishFragment()
            } else {
                endChatSession()
            }
            return false
        }
        // Outside the queue with the chat list not visible, back closes with no dialog. Outside
        // the queue with the list visible, the code falls through to the dialog.
        if (!SessionManager.getInstance().isInMatchQueue()) {
            if (chatList.visibility != View.VISIBLE) {
                finishFragment()
                return false
            }
        }
        // Cancel only dismisses. OK stores the checkbox state and ends the chat session; it
        // returns to the door rather than closing the fragment.
        val builder = AlertDialog.Builder(parentActivity)
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
        builder.setMessage(LocaleController.getString("exitTip", R.string.knock_exit_tip))
        builder.setTopPadding(AndroidUtilities.dp(16.0f))
        val frameLayout = FrameLayout(parentActivity!!)
        val checkBoxCell = CheckBoxCell(parentActivity, true)
        checkBoxCell.setBackgroundDrawable(Theme.getSelectorDrawable(false))
        checkBoxCell.setText(
            LocaleController.getString("knockIgnore", R.string.knock_ignore_tip),
            "",
            false,
            false
        )
        // Start and end paddings swap under RTL, so the wider 16 dp gap always sits at the text's
        // trailing side.
        checkBoxCell.setPadding(
            if (LocaleController.isRTL) AndroidUtilities.dp(16.0f) else AndroidUtilities.dp(8.0f),
            0,
            if (LocaleController.isRTL) AndroidUtilities.dp(8.0f) else AndroidUtilities.dp(16.0f),
            0
        )
        // Gravity 51 is Gravity.TOP or'ed with Gravity.LEFT; the cell is 48 dp tall with an 8 dp
        // left margin.
        frameLayout.addView(
            checkBoxCell,
            LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48.0f, 51, 8.0f, 0.0f, 0.0f, 0.0f)
        )
        // The view is set to the negated value before the var flips, so the checkbox and the
        // captured flag stay in step. For example, a first tap shows a check and sets checked to
        // true.
        checkBoxCell.setOnClickListener { v ->
            (v as CheckBoxCell).setChecked(!checked, true)
            checked = !checked
        }
        builder.setView(frameLayout)

        builder.setNegativeButton(LocaleController.getString("cancel", R.string.Cancel)) { dialog, _ ->
            dialog.dismiss()
        }

        // The checkbox value is written even when it is false, which overwrites the stored
        // preference with false.
        builder.setPositiveButton(LocaleController.getString("ok", R.string.versionchecklib_confirm)) { _, _ ->
            messagesController.mainSettings.edit().putBoolean(EXIT_TIPS_KEY, checked).apply()
            endChatSession()
        }
        showDialog(builder.create())
        return false
    }

    /**
     * Root layout of the fragment. It measures the action bar and the input field first, then fits
     * the chat list between them and places the emoji popup next to the input.
     */
    private class KnockSizeLayout(
        context: Context?,
        private val matchActivity: MatchActivity
    ) : SizeNotifierFrameLayout(context) {

        /**
         * Input field height cached during onMeasure and used to size the popup in multi-window
         * mode.
         */
        var enterViewHeight = 0

        /**
         * Asks ancestors not to intercept on every event, so parent containers cannot take over
         * gestures that start inside this screen.
         */
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            parent.requestDisallowInterceptTouchEvent(true)
            return super.dispatchTouchEvent(ev)
        }

        // Places the chat list between the action bar and the input field, and popups next to the input field.
        @SuppressLint("RtlHardcoded")
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            val childCount = childCount
            // A keyboard height of at most 20 dp counts as closed. In that case, outside
            // multi-window mode, the emoji panel's height is reserved at the bottom as
            // paddingBottom.
            val keyboardHeight = measureKeyboardHeight()
            var paddingBottom = 0
            if (keyboardHeight <= AndroidUtilities.dp(20.0f) && !AndroidUtilities.isInMultiwindow) {
                paddingBottom = matchActivity.enterView.emojiPadding
            }
            setBottomClip(paddingBottom)
            for (i in 0 until childCount) {
                val childAt = getChildAt(i)
                val layoutParams = childAt.layoutParams as FrameLayout.LayoutParams
                val measuredWidth = childAt.measuredWidth
                var measuredHeight = childAt.measuredHeight
                var gravity = layoutParams.gravity
                // -1 means no gravity was set, and it defaults to 51 (Gravity.TOP or
                // Gravity.LEFT), the same as FrameLayout's default.
                if (gravity == -1) {
                    gravity = 51
                }
                // 0x70 is Gravity.VERTICAL_GRAVITY_MASK, and 7 masks the horizontal part (1
                // centre, 3 left, 5 right). For example, the input field added with gravity 83
                // gives vertical 80 and horizontal 3. Its left edge is leftMargin, and its top is
                // bottom minus paddingBottom, top, its height and bottomMargin.
                val verticalGravity = gravity and 0x70
                val childLeft = when ((gravity and 7) and 7) {
                    1 -> (((right - left - measuredWidth) / 2) + layoutParams.leftMargin) - layoutParams.rightMargin
                    3 -> layoutParams.leftMargin
                    5 -> (right - measuredWidth) - layoutParams.rightMargin
                    else -> layoutParams.leftMargin
                }
                var childTop = when (verticalGravity) {
                    // Case 16 is centre-vertical, and cases 48 and 80 are top and bottom; all
                    // three use the height above the reserved emoji padding.
                    16 -> ((((bottom - paddingBottom) - top - measuredHeight) / 2) + layoutParams.topMargin) - layoutParams.bottomMargin
                    48 -> layoutParams.topMargin + paddingTop
                    80 -> ((bottom - paddingBottom) - top - measuredHeight) - layoutParams.bottomMargin
                    else -> layoutParams.topMargin
                }
                // The emoji popup goes directly under the input field. In multi-window mode it
                // instead sits above the field, overlapping it by 1 dp.
                if (matchActivity.enterView.isPopupView(childAt)) {
                    childTop =
                        if (AndroidUtilities.isInMultiwindow) (matchActivity.enterView.top - childAt.measuredHeight) + AndroidUtilities.dp(
                            1.0f
                        ) else matchActivity.enterView.bottom
                } else if (childAt === matchActivity.actionBar) {
                    // Cancels the paddingTop added in the 48 case, so the action bar starts at the
                    // very top.
                    childTop -= paddingTop
                } else if (childAt === matchActivity.chatList) {
                    // The chat list starts below the action bar and loses the bar's and the
                    // input's heights, plus the popup padding and the add-friend panel with a 20
                    // dp gap when those show. For example, a 2000 px list with a 150 px bar and a
                    // 140 px input becomes 1710 px. With a 180 px panel and 20 dp = 60 px at
                    // density 3, it becomes 1470 px.
                    childTop += matchActivity.actionBar.measuredHeight
                    measuredHeight -= matchActivity.actionBar.measuredHeight + matchActivity.enterView.measuredHeight
                    if (matchActivity.enterView.isPopupShowing()) {
                        measuredHeight -= matchActivity.enterView.emojiPadding
                    }
                    if (matchActivity.addFriendContainer.visibility == View.VISIBLE) {
                        measuredHeight -= AndroidUtilities.dp(20.0f) + matchActivity.addFriendContainer.measuredHeight
                    }
                }
                childAt.layout(
                    childLeft,
                    childTop,
                    measuredWidth + childLeft,
                    measuredHeight + childTop
                )
            }
            // Reports the new layout to SizeNotifierFrameLayout listeners after every child is
            // placed.
            notifyHeightChanged()
        }

        /**
         * Takes the full size offered. The local childCount holds the height left for content: the
         * total minus paddingTop, minus the action bar when visible, minus the emoji padding when
         * the keyboard counts as closed.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val args = View.MeasureSpec.getSize(widthMeasureSpec)
            val args1 = View.MeasureSpec.getSize(heightMeasureSpec)
            setMeasuredDimension(args, args1)
            var childCount = (args1 - paddingTop)
            // The action bar and the input field are measured before the loop, so their heights
            // are known for the popup calculation; the loop then skips both.
            measureChildWithMargins(matchActivity.actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val measuredHeight = matchActivity.actionBar.measuredHeight
            if (matchActivity.actionBar.visibility == VISIBLE) {
                childCount -= measuredHeight
            }
            if (measureKeyboardHeight() <= AndroidUtilities.dp(20.0f) && !AndroidUtilities.isInMultiwindow) {
                childCount -= matchActivity.enterView.emojiPadding
            }
            val childCount2 = getChildCount()
            measureChildWithMargins(matchActivity.enterView, widthMeasureSpec, 0, heightMeasureSpec, 0)
            enterViewHeight = matchActivity.enterView.measuredHeight
            for (i in 0 until childCount2) {
                val childAt = getChildAt(i)
                if (childAt != null && childAt.visibility != View.GONE) {
                    if (childAt !== matchActivity.enterView && childAt !== matchActivity.actionBar) {
                        if (matchActivity.enterView.isPopupView(childAt)) {
                            val makeMeasureSpec = MeasureSpec.makeMeasureSpec(
                                args,
                                MeasureSpec.EXACTLY
                            )
                            // In multi-window mode the popup spans from the status bar's bottom
                            // edge down to the input field: paddingTop plus the available height
                            // plus the bar height, minus the input height and the status bar.
                            // Tablets cap this at 320 dp. Otherwise the popup takes exactly its
                            // layoutParams.height.
                            if (AndroidUtilities.isInMultiwindow) {
                                if (AndroidUtilities.isTablet()) {
                                    childAt.measure(makeMeasureSpec, MeasureSpec.makeMeasureSpec(Math.min(AndroidUtilities.dp(320.0f), paddingTop + ((childCount - enterViewHeight) + measuredHeight) - AndroidUtilities.statusBarHeight), MeasureSpec.EXACTLY))
                                } else {
                                    childAt.measure(makeMeasureSpec, MeasureSpec.makeMeasureSpec(paddingTop + ((childCount - enterViewHeight) + measuredHeight) - AndroidUtilities.statusBarHeight, MeasureSpec.EXACTLY))
                                }
                            } else {
                                childAt.measure(makeMeasureSpec, MeasureSpec.makeMeasureSpec(childAt.layoutParams.height, MeasureSpec.EXACTLY))
                            }
                        } else {
                            // Other children, including the chat list, get the full parent spec
                            // here; onLayout then trims the chat list's height.
                            measureChildWithMargins(childAt, widthMeasureSpec, 0, heightMeasureSpec, 0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call loads the drawable anew and mutates it, so its colour filter does not tint other
     * users of the same resource. SRC_IN replaces the bubble's colour while keeping its shape.
     */
    open class DrawableHolder {
        fun incomingBubble(): Drawable {
            val drawable = ApplicationLoader.applicationContext.resources
                .getDrawable(R.drawable.msg_in).mutate()
            drawable.colorFilter = PorterDuffColorFilter(Color.parseColor("#4a4a6a"), PorterDuff.Mode.SRC_IN)
            return drawable
        }

        fun outgoingBubble(): Drawable {
            val drawable = ApplicationLoader.applicationContext.resources
                .getDrawable(R.drawable.msg_out).mutate()
            drawable.colorFilter = PorterDuffColorFilter(Color.parseColor("#4a4a6a"), PorterDuff.Mode.SRC_IN)
            return drawable
        }
    }

    /**
     * Closing the multi-window warning closes the fragment.
     */
    private fun onMultiWindowDismissed() {
        finishFragment()
    }

    /**
     * Runs after returnToDoor has faded the chat out. It hides the chat views, shows the door and
     * fades it in over 500 ms, then hands off to onChatSessionHidden.
     */
    private fun onChatHidden() {
        enterView.hide()
        chatList.hide()
        binding.doorView.show()
        ViewAnimator.animate(binding.doorView).alpha(
            0.0f,
            1.0f
        ).duration(500L).onStop { onChatSessionHidden() }.start()
    }

    /**
     * Empties the adapter and its message map before the next match. When offline, it shows a
     * network tip and only resets the match state; otherwise it pulses the door and asks
     * SessionManager for a fresh match.
     */
    private fun onChatSessionHidden() {
        adapter.data.clear()
        adapter.clearMessageMap()
        adapter.notifyDataSetChanged()
        if (!NetworkUtils.isNetworkAvailable(parentActivity)) {
            WalletErrors.showTip(parentActivity, "Lumo", LocaleController.getString("networkError", R.string.WalletNetError))
            SessionManager.getInstance().resetMatchState()
        } else {
            binding.doorView.startPulse()
            SessionManager.getInstance().resetAndRefreshMatch()
        }
    }

    /**
     * Handles the action id sent with attachActionSelected and does nothing without a host
     * activity.
     */
    private fun onChatActionSelected(action: Int) {
        if (parentActivity == null) {
            return
        }
        if (action == mediaActionId) {
            // Without storage permission it returns, and the picker is not built or shown.
            if (!AndroidUtilities.checkStoragePermission(parentActivity)) {
                return
            }
            // The picker delegate hides the input field while the sheet shows and restores it when
            // dismissal starts.
            if (mediaPicker == null) {
                mediaPicker = PhotoPickerSheet(this, true)
                mediaPicker!!.setDelegate(object : PhotoPickerSheet.PickerDelegate {
                    override fun onDismissStart() {
                        enterView.visibility = View.VISIBLE
                    }

                    // A single pick is sent straight away by file path; the local list is built
                    // but only the path reaches SessionManager.
                    override fun onSingleSelected(media: SendMessagesHelper.SendingMediaInfo) {
                        Log.i("knock", "onSend2")
                        val arrayList = ArrayList<SendMessagesHelper.SendingMediaInfo>()
                        arrayList.add(media)
                        SessionManager.getInstance().sendImageMessage(media.path)
                    }

                    // A multi-select send closes the emoji popup and the picker, then sends each
                    // path in list order.
                    override fun onSend(
                        arrayList: ArrayList<SendMessagesHelper.SendingMediaInfo>,
                        notify: Boolean,
                        scheduled: Boolean
                    ) {
                        Log.i("knock", "onSend1")
                        enterView.hidePopup(true)
                        mediaPicker?.dismiss()
                        for (photoEntry in arrayList) {
                            SessionManager.getInstance().sendImageMessage(photoEntry.path)
                        }
                    }

                    // The sheet anchors to the chat list's bottom-right corner.
                    override fun getAnchorPoint(): Point {
                        return Point(chatList.getRight(), chatList.getBottom())
                    }

                    override fun hide() {
                    }

                    override fun show() {
                        enterView.closeKeyboard()
                        enterView.visibility = View.INVISIBLE
                    }

                })
            }
            mediaPicker?.show2()
        } else if (action == attachActionId) {
            // During a call no camera popup opens. One toast shows for each call type that is
            // active.
            if (AndroidUtilities.isInVideoCall() || AndroidUtilities.isInVoiceCall()) {
                if (AndroidUtilities.isInVideoCall()) {
                    AndroidUtilities.showToast(
                        LocaleController.getString(
                            "VoIPOnVideoCall",
                            R.string.VoIPOnVideoCall
                        )
                    )
                }
                if (AndroidUtilities.isInVoiceCall()) {
                    AndroidUtilities.showToast(
                        LocaleController.getString(
                            "VoIPOnVoiceCall",
                            R.string.VoIPOnVoiceCall
                        )
                    )
                }
            } else {
                showAttachMenu()
            }

        }
    }

    /**
     * Runs on knockDoorOpened: the door fades from 1 to 0 over 300 ms, then showChatList brings
     * the chat in.
     */
    private fun fadeDoorOut() {
        ViewAnimator.animate(binding.doorView).alpha(
            1.0f,
            0.0f
        ).duration(300L).onStop { onDoorFadedOut() }.start()

    }


    private fun onDoorFadedOut() {
        showChatList()
    }

    /**
     * The input field is bound to the root container for keyboard and emoji sizing and set to
     * simple mode with attach options off. It must be created before createView adds it and before
     * KnockSizeLayout measures.
     */
    private fun setupEnterView(
        contArg: SizeNotifierFrameLayout
    ) {
        enterView = ChatActivityEnterView(parentActivity, contArg, null, true, true)

        enterView.applyDefaults()
        enterView.setAttachOptions(false, false)
        enterView.setSimpleMode(true)
        enterView.setDelegate(object : ChatActivityEnterView.ChatActivityEnterViewDelegate {

            // Remembers the last reported height, so repeated size events with an unchanged height
            // do not trigger a scroll.
            private var lastHeight = 0
            override fun onSizeChanged(height: Int) {
                if (height != lastHeight) {
                    lastHeight = height
                    scrollToLatest()
                }
            }

            override fun onEditModeChanged(editing: Boolean) {
            }

            override fun onRecordStateChanged(state: Int) {
            }

            override fun onAttachButtonHidden() {
            }

            override fun onInputFocused() {
                scrollToLatest()
                actionBar.closeSearchField()
            }

            override fun onTextChanged(text: CharSequence, bigChange: Boolean) {
            }

            override fun onVideoPreviewChanged(state: Int, progress: Float) {
            }

            override fun onSwitchRecordMode(video: Boolean) {
            }

            override fun onAttachButtonPressed() {
            }

            override fun onStickersExpanded(expanded: Boolean) {
            }

            override fun onPopupOpened() {
                scrollToLatest()
                actionBar.closeSearchField()
            }

            override fun onPreRecord() {
            }

            override fun onRecordCanceled() {
            }

            // Typed text goes to SessionManager, and the input is cleared. The message joins the
            // list only when knockMessageSent delivers its wrapper.
            override fun onMessageSend(message: CharSequence?) {
                if (sendLimited) {
                    ToastUtils2.showToast("limit", R.string.knock_send_limit, parentActivity, 0)
                } else if (message != null) {
                    SessionManager.getInstance().sendTextMessage(message.toString())
                    enterView.clearInput()
                }

            }

            override fun onPanelStateChanged(state: Int) {
            }
        })
    }

    /**
     * Must produce a SizeNotifierFrameLayout, since createView casts fragmentView to that type.
     */
    private fun createChatLayout(context: Context?) {
        fragmentView = KnockSizeLayout(context, this)
    }

    /**
     * Called from the back flow and on a kick. It leaves the chat and swaps menu items 1 and 2,
     * the reverse of the swap done on knockMatched. It resets the door and fades the chat, the
     * input and the panel out. The chain then ends in resetMatchSession, which clears state
     * without joining a new match.
     */
    fun endChatSession() {
        enterView.clearInput()
        enterView.hidePopup(false)
        addFriendContainer.hide()
        SessionManager.getInstance().leaveChat()
        // Item ids 1 and 2 are the add-friend and FAQ items added in createView.
        val item = actionBar.createMenu().getItem(1)
        item.hide()
        val item2 = actionBar.createMenu().getItem(2)
        item2.show()
        binding.doorView.reset()
        ViewAnimator.animate(chatList, enterView, addFriendContainer).alpha(
            1.0f,
            0.0f
        ).duration(300L).onStop { resetChatSession() }.start()

    }

    /**
     * Does the same input and menu cleanup as endChatSession but does not call leaveChat or reset
     * the door; onAddFriendHidden resets the door first. Its chain ends in onChatSessionHidden,
     * which requests a new match.
     */
    private fun returnToDoor() {
        enterView.clearInput()
        enterView.hidePopup(false)
        val item = actionBar.createMenu().getItem(1)
        item.hide()
        val item2 = actionBar.createMenu().getItem(2)
        item2.show()
        addFriendContainer.hide()
        ViewAnimator.animate(chatList, enterView).alpha(
            1.0f,
            0.0f
        ).duration(300L).onStop { onChatHidden() }.start()

    }

    /**
     * Swaps the door for the chat and attaches the adapter. After the 500 ms fade it requests a
     * layout, so KnockSizeLayout recomputes the chat list height with the now visible views.
     */
    private fun showChatList() {
        binding.doorView.hide()
        enterView.show()
        chatList.show()
        chatList.adapter = adapter
        ViewAnimator.animate(enterView, chatList).alpha(
            0.0f,
            1.0f
        ).duration(500L).onStop { fragmentView.requestLayout() }.start()
    }

    /**
     * Mirrors onChatHidden, but the fade ends in resetMatchSession, which starts no new match.
     */
    private fun resetChatSession() {
        enterView.hide()
        chatList.hide()
        binding.doorView.show()
        ViewAnimator.animate(binding.doorView).alpha(
            0.0f,
            1.0f
        ).duration(500L).onStop { resetMatchSession() }.start()

    }

    /**
     * Clears the adapter's list and message map and resets the match state; unlike
     * onChatSessionHidden, it never checks the network or pulses the door.
     */
    private fun resetMatchSession() {
        adapter.data.clear()
        adapter.clearMessageMap()
        adapter.notifyDataSetChanged()
        SessionManager.getInstance().resetMatchState()
    }

    /**
     * Skipped on an empty list, where the last index would be -1.
     */
    private fun scrollToLatest() {
        if (adapter.itemCount > 0) {
            chatList.scrollToPosition(adapter.itemCount - 1)
        }
    }

    private fun reportScreenShown() {
        GuidanceHelper.showGuide(binding.doorView, ApplicationLoader.applicationContext, null, null, 5, 1)
    }

    /**
     * Opens the system app-details screen for this package. Any exception, such as no activity
     * handling the intent, is only logged.
     */
    private fun openAppSettings() {
        try {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = Uri.parse("package:" + ApplicationLoader.applicationContext.packageName)
            parentActivity!!.startActivity(intent)
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    /**
     * In multi-window mode a dialog is shown whose dismissal closes the fragment. Adjust-resize is
     * requested so the keyboard resizes the layout, and the orientation is locked to portrait;
     * onFragmentDestroy undoes the resize request and the window flags.
     */
    override fun onResume() {
        super.onResume()
        if (parentActivity.isInMultiWindowMode) {
            showMessageDialog("You cannot run knockknock on multi window mode.") {
                onMultiWindowDismissed()
            }
        }
        FileLog.d("knock, onResume, inSafeHouse:" + SessionManager.getInstance().isInMatchQueue())
        AndroidUtilities.requestAdjustResize(parentActivity, classGuid)
        AndroidUtilities.applyWindowFlags(parentActivity)
        parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    /**
     * Results always go to the input field first. Request 17 then matters only while a camera
     * popup exists. Any denied permission tears the popup down and offers the settings screen; all
     * granted starts the camera. An empty grantResults array leaves allGranted true.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?
    ) {
        enterView.onRequestPermissionsResultFragment(requestCode, permissions, grantResults)
        if (requestCode == 17 && attachView != null) {
            var allGranted = true
            for (grantResult in grantResults!!) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }
            if (!allGranted) {
                attachView?.hideCamera(false)
                attachView?.dismiss()
                attachView?.releaseCamera()
                // Cleared so that the next prepareAttachView builds a new popup.
                attachView = null
                val builder = AlertDialog.Builder(parentActivity)
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
                builder.setMessage(LocaleController.getString("PermissionNoCamera", R.string.PermissionNoCamera))
                builder.setNegativeButton(
                    LocaleController.getString("PermissionOpenSettings", R.string.PermissionOpenSettings)
                ) { _, _ ->
                    openAppSettings()
                }
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
                builder.show()
            } else {
                attachView?.initCamera(false)
            }
        }
    }

    /**
     * Vibrates for the given number of milliseconds; a match timeout uses 300 ms.
     */
    fun vibrate(duration: Long) {
        val vibrator =
            parentActivity!!.getSystemService(Context.VIBRATOR_SERVICE)
                    as Vibrator
        vibrator.vibrate(duration)
    }

    /**
     * Prepares the camera popup at once and shows it 300 ms later on the application handler.
     */
    fun showAttachMenu() {
        if (parentActivity == null) {
            return
        }
        prepareAttachView()
        ApplicationLoader.applicationHandler.postDelayed({ showAttachDelayed() }, 300L)

    }

    /**
     * Rechecks attachView, because it can be cleared during the 300 ms delay by a permission
     * denial or by destroy.
     */
    private fun showAttachDelayed() {
        if (attachView != null) {
            attachView?.show()
            attachView?.showCameraIfReady()
        }
    }

    /**
     * Starts the door intro and shows the guidance overlay anchored on the door view.
     */
    override fun onBecomeFullyVisible() {
        FileLog.d("knock, onBecomeFullyVisible")
        binding.doorView.startIntro()
        fullyVisible = true
        reportScreenShown()
    }

    /**
     * The popup and its delegate are built once, but initCamera(true) runs on every call. Media
     * picked in the popup is sent by path, and opening the camera hides the input and starts the
     * preview.
     */
    private fun prepareAttachView() {
        if (parentActivity == null) {
            return
        }
        if (attachView == null) {
            attachView = CameraAttachPopup(parentActivity, this)
            attachView?.setDelegate(object : CameraAttachPopup.CameraAttachDelegate {
                override fun onMediaSelected(photoEntry: MediaController.MediaEntry, info: VideoEditedInfo?) {
                    SessionManager.getInstance().sendImageMessage(photoEntry.path)
                }

                override fun onCameraDismissed() {}
                override fun onCameraOpened() {
                    enterView.hideInput()
                    attachView?.initCamera(true)
                    attachView?.showCameraIfReady()
                }

            })
        }
        attachView?.initCamera(true)
    }

    /**
     * Releases the door view and the camera popup and undoes onResume's window changes. It then
     * leaves and destroys the session, removes the same 17 observer ids that createView added, and
     * posts knockChatVisible false to match the true posted there.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        binding.doorView.release()
        attachView?.hideCamera(false)
        attachView?.dismiss()
        attachView?.releaseCamera()
        attachView = null
        AndroidUtilities.clearWindowFlags(parentActivity)
        AndroidUtilities.removeAdjustResize(parentActivity, classGuid)
        leaveSession()
        val nc = notificationCenter
        nc.removeObserver(this, NotificationCenter.knockConnecting)
        nc.removeObserver(this, NotificationCenter.knockReceiving)
        nc.removeObserver(this, NotificationCenter.knockLoadingFinished)
        nc.removeObserver(this, NotificationCenter.knockMatched)
        nc.removeObserver(this, NotificationCenter.knockChatEnded)
        nc.removeObserver(this, NotificationCenter.knockSendUnlimited)
        nc.removeObserver(this, NotificationCenter.knockSendLimited)
        nc.removeObserver(this, NotificationCenter.knockMessageFailed)
        nc.removeObserver(this, NotificationCenter.knockKicked)
        nc.removeObserver(this, NotificationCenter.knockChatInvalid)
        nc.removeObserver(this, NotificationCenter.knockKickRequest)
        nc.removeObserver(this, NotificationCenter.knockMatchTimeout)
        nc.removeObserver(this, NotificationCenter.knockVoiceRecorded)
        nc.removeObserver(this, NotificationCenter.knockDoorOpened)
        nc.removeObserver(this, NotificationCenter.knockMessageReceived)
        nc.removeObserver(this, NotificationCenter.knockMessageSent)
        nc.removeObserver(this, NotificationCenter.attachActionSelected)
        nc.postNotificationName(NotificationCenter.knockChatVisible, false)
    }

    /**
     * Leaves the current chat before destroying the session.
     */
    private fun leaveSession() {
        SessionManager.getInstance().leaveChat()
        SessionManager.getInstance().destroySession()
    }

    /**
     * Registers the 17 observers and announces visibility before building views. The door layout
     * is added first and the loading badge last, so later children draw above the door. The first
     * session build runs only after the knock listener is attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun createView(context: Context?): View {
        val nc = notificationCenter
        nc.addObserver(this, NotificationCenter.knockMatched)
        nc.addObserver(this, NotificationCenter.knockConnecting)
        nc.addObserver(this, NotificationCenter.knockReceiving)
        nc.addObserver(this, NotificationCenter.knockLoadingFinished)
        nc.addObserver(this, NotificationCenter.knockChatEnded)
        nc.addObserver(this, NotificationCenter.knockSendUnlimited)
        nc.addObserver(this, NotificationCenter.knockSendLimited)
        nc.addObserver(this, NotificationCenter.knockMessageFailed)
        nc.addObserver(this, NotificationCenter.knockKicked)
        nc.addObserver(this, NotificationCenter.knockChatInvalid)
        nc.addObserver(this, NotificationCenter.knockMatchTimeout)
        nc.addObserver(this, NotificationCenter.knockKickRequest)
        nc.addObserver(this, NotificationCenter.knockVoiceRecorded)
        nc.addObserver(this, NotificationCenter.knockDoorOpened)
        nc.addObserver(this, NotificationCenter.knockMessageReceived)
        nc.addObserver(this, NotificationCenter.knockMessageSent)
        nc.addObserver(this, NotificationCenter.attachActionSelected)
        swipeBackEnabled = false
        nc.postNotificationName(NotificationCenter.knockChatVisible, true)
        val arrayList = ArrayList<KnockChatAdapter.MessageWrapper>()
        adapter = KnockChatAdapter(parentActivity, arrayList)
        actionBar.setAddToContainer(false)
        actionBar.setOccupyStatusBar(false)
        actionBar.setTitleColor(-1)
        actionBar.setBackgroundColor(0)
        actionBar.setItemsColor(Theme.getColor(Theme.key_actionBarDefaultIcon), false)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuOnItemClick() {

            override fun onItemClick(id: Int) {
                // Id -1 goes through the same back handling as a hardware back press.
                if (id == -1) {
                    onBackPressedInternal()
                } else if (id == 1) {
                    // Adding a friend from the menu requires a network connection; otherwise only
                    // a tip is shown.
                    if (!NetworkUtils.isNetworkAvailable(parentActivity)) {
                        WalletErrors.showTip(
                            parentActivity,
                            "Lumo",
                            LocaleController.getString("NetworkError", R.string.WalletNetError)
                        )
                        return
                    }
                    SessionManager.getInstance().addContact()
                } else if (id == 2 && !fqaShowing) {
                    fqaShowing = true
                    val loadingDialog = LoadingDialog(parentActivity)
                    loadingDialog.show()
                    // The loading dialog closes on either callback. On success each FAQ entry
                    // becomes its seq, a dot and its answer, followed by a blank line; for
                    // example, seq 1 and answer A give "1.A" and two line breaks.
                    SessionManager.getInstance().checkFaq({ res ->
                        loadingDialog.dismiss()
                        val buffer = StringBuffer()
                        res.textsList.forEach { text ->
                            buffer.append("${text.seq}.${text.answer}\n\n")
                        }
                        KnockTipDialog(parentActivity, buffer.toString()).show()
                    }, {
                        loadingDialog.dismiss()
                    })
                    AndroidUtilities.runOnUIThread({ fqaShowing = false }, 2000L)
                }
            }
        })
        val menu = actionBar.createMenu()
        menu.addItem(1, R.drawable.btn_knocktalk_addfriend)
        menu.addItem(2, R.drawable.btn_knocktalk_fqa)
        val addFriend = menu.getItem(1)
        // The add-friend item stays hidden until knockMatched shows it.
        addFriend.hide()
        createChatLayout(context)
        val contLayout = fragmentView as SizeNotifierFrameLayout
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val bindingR = inflater.inflate(R.layout.activity_match, null)
        // Added to the root before the chat list, the input and the overlays, so the door draws
        // beneath them.
        contLayout.addView(bindingR)
        binding = DataBindingUtil.bind<MatchBinding>(bindingR)!!
        drawableHolder = DrawableHolder()
        setupEnterView(contLayout)

        contLayout.addView(actionBar)
        chatList = RecyclerView(parentActivity)
        chatList.setLayoutManager(LinearLayoutManager(parentActivity))
        chatList.hide()
        // Touching the list hides the keyboard and the emoji popup. Returning false lets the list
        // still scroll.
        chatList.setOnTouchListener { _, _ ->
            AndroidUtilities.hideKeyboard(enterView)
            enterView.hidePopup(false)
            false
        }
        contLayout.addView(chatList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        // Gravity 83 is Gravity.BOTTOM or'ed with Gravity.LEFT, which pins the input field to the
        // bottom edge.
        contLayout.addView(enterView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 83))
        addFriendContainer =
            LayoutInflater.from(parentActivity).inflate(R.layout.knock_add_friend, null, false) as LinearLayout
        (addFriendContainer.findViewById<View>(R.id.addFriend) as TextView).text =
            LocaleController.getString("add", R.string.knock_add)
        (addFriendContainer.findViewById<View>(R.id.reMatch) as TextView).text =
            LocaleController.getString("rematch", R.string.knock_change)
        // The 70 dp bottom margin lifts the panel above the input field; onLayout shrinks the chat
        // list by the panel's height plus 20 dp while it shows.
        contLayout.addView(
            addFriendContainer,
            LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 60.0f, Gravity.BOTTOM, 0.0f, 0.0f, 0.0f, 70.0f)
        )
        loadingView = LottieAnimationView(context)
        // A repeat count of -1 is Lottie's infinite repeat.
        loadingView.setRepeatCount(-1)
        // The animation is loaded synchronously from assets, and the non-null assertion throws if
        // loading failed.
        val composition = LottieCompositionFactory.fromAssetSync(
            context,
            "json/anim/knock_loading.json"
        ).value!!
        loadingView.setComposition(composition)
        loadingView.playAnimation()
        loadingText = TextView(context)
        loadingText.setTextSize(14.0f)
        loadingText.setTextColor(-0x1)
        loadingText.setText(LocaleController.getString("connecting", R.string.connecting))
        loadingContainer = LinearLayout(context)
        loadingContainer.orientation = LinearLayout.HORIZONTAL
        loadingContainer.addView(loadingView, LayoutHelper.createLinear(15, 15, Gravity.CENTER))
        loadingContainer.addView(loadingText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 5, 0, 0, 0))
        // Gravity 49 is Gravity.TOP or'ed with Gravity.CENTER_HORIZONTAL; the top margin is the
        // status bar height in dp plus 15.
        contLayout.addView(
            loadingContainer,
            LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 45.0f, 49, 0.0f, AndroidUtilities.pxToDp(AndroidUtilities.statusBarHeight) + 15.0f, 0.0f, 0.0f)
        )
        loadingContainer.hide()
        // A knock is ignored while already queued, and without network only a tip shows. A
        // connection error shows a dialog whose Cancel closes the fragment, and the method then
        // carries on. An unbuilt session is built first and the join runs on success; otherwise
        // the join runs directly. The join's callbacks pulse the door or show a network tip.
        binding.doorView.setOnKnockListener {
            val sessionManager = SessionManager.getInstance()
            if (sessionManager.isInMatchQueue()) {
                return@setOnKnockListener
            }
            if (!NetworkUtils.isNetworkAvailable(parentActivity)) {
                WalletErrors.showTip(
                    parentActivity,
                    "Lumo",
                    LocaleController.getString("NetworkError", R.string.WalletNetError)
                )
                return@setOnKnockListener
            }
            if (sessionManager.hasConnectionError()) {
                showConfirmDialog(
                    LocaleController.getString("NetworkError", R.string.WalletNetError),
                    LocaleController.getString("OK", R.string.OK),
                    { dialog, _ -> dialog.dismiss() },
                    LocaleController.getString("cancel", R.string.Cancel),
                    { _, _ -> finishFragment() })
            }
            if (sessionManager.isSessionNotBuilt()) {
                sessionManager.buildSession(onSuccess = {
                    SessionManager.getInstance().joinMatchOrBuildSession({ retryDoorReset() }, { retryNetworkError() })
                })
            } else {
                sessionManager.joinMatchOrBuildSession({ retryDoorReset() }, { retryNetworkError() })
            }
        }

        // Builds the session once the view exists, so the first knock usually finds it ready.
        SessionManager.getInstance().buildSession()
        return fragmentView
    }

    /**
     * Callback passed to joinMatchOrBuildSession; it restarts the door pulse.
     */
    private fun retryDoorReset() {
        binding.doorView.startPulse()
    }

    /**
     * Network-failure callback passed to joinMatchOrBuildSession; it only shows a tip.
     */
    private fun retryNetworkError() {
        WalletErrors.showTip(parentActivity, "Lumo", LocaleController.getString("networkError", R.string.WalletNetError))
    }

    /**
     * Runs for each registered id; the args layout differs per id and is cast without checks, so a
     * sender must pass the types read here.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.knockConnecting) {
            loadingText.text = LocaleController.getString("connecting", R.string.connecting)
            loadingContainer.show()
        } else if (id == NotificationCenter.knockReceiving) {
            loadingText.text = LocaleController.getString("receiving", R.string.receiving)
            loadingContainer.show()
        } else if (id == NotificationCenter.knockLoadingFinished) {
            loadingContainer.hide()
        } else if (id == NotificationCenter.knockSendLimited) {
            sendLimited = true
        } else if (id == NotificationCenter.knockSendUnlimited) {
            sendLimited = false
        } else if (id == NotificationCenter.knockMatchTimeout) {
            // A timeout resets the door, vibrates for 300 ms and shows a tip; the user must knock
            // again.
            binding.doorView.reset()
            vibrate(300L)
            WalletErrors.showTip(
                parentActivity,
                "Lumo",
                LocaleController.getString("timeout", R.string.knock_match_timeout)
            )
        } else if (id == NotificationCenter.knockMatched) {
            // Shows the add-friend item and hides the FAQ item, the reverse of endChatSession. It
            // also adds a locally built record with code -1 and a random id, passing the same true
            // flag as the code -2 record, whereas received messages pass false.
            binding.doorView.openDoor()
            val item = actionBar.createMenu().getItem(1)
            item.show()
            val item2 = actionBar.createMenu().getItem(2)
            item2.hide()
            val UUID = java.util.UUID.randomUUID().toString()
            val result = Knockmessage.MessageRecvRes.newBuilder().setCode(-1).build() as Knockmessage.MessageRecvRes
            adapter.addMessage(KnockChatAdapter.MessageWrapper(UUID, true, result))
        } else if (id == NotificationCenter.knockChatEnded) {
            // Acts only while SessionManager reports being in the match queue. The add-friend
            // button shows only when the partner is not yet a friend. Click listeners are set
            // again on each call, replacing the previous ones.
            if (!SessionManager.getInstance().isInMatchQueue()) {
                return
            }
            if (SessionManager.getInstance().isFriend()) {
                addFriendContainer.findViewById<View>(R.id.addFriend).hide()
            } else {
                addFriendContainer.findViewById<View>(R.id.addFriend).show()
            }
            addFriendContainer.show()
            ViewAnimator.animate(addFriendContainer).alpha(
                0.0f,
                1.0f
            ).duration(200L).start()
            addFriendContainer.findViewById<View>(R.id.addFriend)
                .setOnClickListener {
                    onAddFriendClicked(it)
                }
            addFriendContainer.findViewById<View>(R.id.reMatch)
                .setOnClickListener {
                    onReMatchClicked(it)
                }
            // A code -2 record is added only when the partner sent at least one message and is not
            // a friend.
            if (adapter.hasIncomingMessages() && !SessionManager.getInstance().isFriend()) {
                val UUID2 = java.util.UUID.randomUUID().toString()
                val systemMessage =
                    Knockmessage.MessageRecvRes.newBuilder().setCode(-2).build() as Knockmessage.MessageRecvRes
                adapter.addMessage(KnockChatAdapter.MessageWrapper(UUID2, true, systemMessage))
            }
        } else if (id == NotificationCenter.attachActionSelected) {
            // args[0] must be an Int; it is compared against mediaActionId and attachActionId.
            onChatActionSelected(args[0] as Int)
        } else if (id == NotificationCenter.knockDoorOpened) {
            fadeDoorOut()
        } else if (id == NotificationCenter.knockVoiceRecorded) {
            // Args are the duration in ms as a Long, the audio bytes and a String. Recordings
            // under 1000 ms are dropped; for example, 850 sends nothing and 1200 sends with
            // duration 1200.
            val duration = (args[0] as Long).toInt()
            if (duration < 1000) {
                return
            }
            SessionManager.getInstance().sendAudioMessage(
                args[2] as String,
                args[1] as ByteArray,
                duration
            )
        } else if (id == NotificationCenter.knockKickRequest) {
            // OK rebuilds the session with the true flag, and Cancel closes the fragment.
            showConfirmDialog(
                LocaleController.getString("kickTips", R.string.knock_kick_tip),
                LocaleController.getString("OK", R.string.OK),
                { _, _ -> onKickConfirmed() },
                LocaleController.getString("cancel", R.string.Cancel),
                { _, _ -> onKickCancelled() })

        } else if (id == NotificationCenter.knockKicked) {
            // Leaves and destroys the session, then runs endChatSession, which calls leaveChat
            // again, fades back to the door, and ends in resetMatchState. The alert's dismissal
            // closes the fragment.
            leaveSession()
            endChatSession()
            showAlertDialog(
                LocaleController.getString("kicked", R.string.knock_been_kicked),
                LocaleController.getString("OK", R.string.OK)
            ) { onKickedDismissed() }

        } else if (id == NotificationCenter.knockChatInvalid) {
            // Leaves and destroys the session without fading to the door, and the alert's
            // dismissal closes the fragment.
            leaveSession()
            showAlertDialog(
                LocaleController.getString("exit", R.string.knock_current_chat_invalid),
                LocaleController.getString("OK", R.string.OK)
            ) { onInvalidChatDismissed() }

        } else if (id == NotificationCenter.knockMessageReceived) {
            // Received messages are wrapped with a fresh random id and the false flag, then the
            // list smooth-scrolls to the new last item.
            val res = args[0] as Knockmessage.MessageRecvRes
            val UUID3 = java.util.UUID.randomUUID().toString()
            adapter.addMessage(KnockChatAdapter.MessageWrapper(UUID3, false, res))
            chatList.smoothScrollToPosition(adapter.itemCount - 1)
        } else if (id == NotificationCenter.knockMessageFailed) {
            // args[0] is the id string of the failed message, and the adapter marks that message
            // unsuccessful.
            adapter.updateMessageSuccess(args[0] as String, false)
        } else if (id == NotificationCenter.knockMessageSent) {
            // The sender supplies the finished wrapper, so its id is the one a later
            // knockMessageFailed refers to.
            adapter.addMessage(args[0] as KnockChatAdapter.MessageWrapper)
            chatList.smoothScrollToPosition(adapter.itemCount - 1)
        }
    }

}
