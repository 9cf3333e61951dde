/*
 * Builds a profile page for a nearby user as one RecyclerView whose rows sit at fixed indices:
 * user info, a row of recent messages, album thumbnails, the about text, a report row and an
 * action row, with shadow separators filling the gaps between them. initPositions must run before
 * the adapter is used, because item counts, view types and click routing all compare against the
 * same position fields. Taps on list rows go to the static onCellClick, which opens the album, the
 * report screen or a greeting screen, or sends a contact request. Replies typed in the reply
 * dialog go out as a DialogInfo through the nearby controller. Results come back asynchronously as
 * NotificationCenter events, which append to dialogList and refresh the chat row, or open the
 * user's profile.
 */
package org.normebex.ui.nearby.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import x260ky.m720gs.a2m0t.wz00h.R
import java.io.File
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BitmapDecoder
import org.normebex.messenger.ChatInviteRequest
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.LocationInfo
import org.normebex.messenger.MessageObject
import org.normebex.messenger.MomentsProtoController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.ShadowCell
import org.normebex.ui.PhotoViewer
import org.normebex.ui.chat.UserProfileActivity
import org.normebex.ui.components.AlertsCreator
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.Switch
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.moment.cells.DividerCell
import org.normebex.ui.moment.db.dbmodel.AlbumInfo
import org.normebex.ui.moment.messenger.MomentMediaHelper
import org.normebex.ui.moment.ui.MomentAlbumActivity
import org.normebex.ui.nearby.ContactTextHelper

/**
 * The type argument takes one of the companion MODE_ values and decides which rows exist and what
 * the action row does. A confirmState of 2 removes the action row. distance and location feed the
 * user-info row. dialogId is needed for a reply to be sent, and the read request passes it along.
 */
class GreeterInfoFragment(var type:Int, var dialogId : String?, var distance:Double?, var location:LocationInfo?, var userFull : TLRPC.TLUserFull?, var confirmState:Int) : BaseFragment(),
    NotificationCenter.NotificationCenterDelegate {
    /**
     * Holds the index of the last row, not the number of rows; getItemCount adds one to it.
     */
    var itemCount = 0
    /**
     * A position of -1 marks a row that is absent. Every real adapter position is zero or more, so
     * a -1 field never matches a position or a view type.
     */
    var userinfoPosition = -1
    var chatPosition = -1
    var albumPosition = -1
    var moodPosition = -1
    /**
     * initPositions never assigns this field, so it keeps whatever value it was last given, -1 by
     * default.
     */
    var switchPosition = -1
    var reportPosition = -1
    var actionPosition = -1
    /**
     * Starts false and becomes true after the first album bind, so only the first loadAlbum call
     * receives false as its reload argument.
     */
    var albumLoaded = false
    /**
     * Replaced with a fresh dialog on each buildReplyDialog call. It is also dismissed when a
     * contact-accepted event arrives.
     */
    var bottomSheet : AlertDialog? = null
    /**
     * The reply layout is built once and kept here, so later dialogs reuse the same views and the
     * same input field.
     */
    var container : LinearLayout?=null
    /**
     * Shared by the reply dialog, onReplySend and the dialog-updated handler, which clears it
     * after a successful send.
     */
    var input : EditText? = null
    /**
     * Called after a successful contact request, once the profile screen has been presented.
     */
    var callback:OnFinishedListener? = null
    /**
     * Assigned only when a PrivacySwitchCell is constructed. Until then it is null, and the accept
     * action skips sendStrangerRequest.
     */
    var privacySwitch:Switch? = null
    /**
     * Created lazily and reused on later accept taps.
     */
    var loadingDialog:AlertDialog? =null
    var recyclerView: RecyclerListView? = null
    var layoutManager: LinearLayoutManager? = null
    var adapter: ListAdapter? = null
    /**
     * Set in createView. The reply dialog, the loading dialog and the shadow cells are built with
     * it, so they need createView to have run first.
     */
    var activityContext:Context? = null
    /**
     * Grows with each page-loaded event and each successful send, and is never trimmed; ChatCell
     * shows only its last three entries.
     */
    var dialogList:ArrayList<TLRPC2.DialogInfo> = ArrayList()
    /**
     * Implemented in createView and handed to the adapter, so cells can reach fragment behaviour
     * without holding the fragment.
     */
    interface CellListener {
        fun onAvatarClick()
        fun onReplyClick(view:View)
    }
    // positions that are skipped here are shown as shadow separators
    private fun initPositions() {
        // Worked layout for a manage-mode page with confirmState other than 2: userinfo 0, chat 1,
        // shadow 2, album 3, shadow 4, mood 5, report 6, shadow 7, action 8, and itemCount ends at
        // 8, giving 9 rows.
        itemCount = 0
        chatPosition = -1
        albumPosition = -1
        moodPosition = -1
        reportPosition = -1
        actionPosition = -1
        userinfoPosition = 0
        // Chat mode has no chat row, so every later row moves up by one: album at 2, mood at 4,
        // report at 5.
        if(type != MODE_CHAT) {
            itemCount++
            chatPosition = itemCount
        }
        // Each +1 +1 leaves one index free before the row; getItemViewType maps that free index to
        // a shadow separator.
        albumPosition = itemCount + 1  + 1
        moodPosition = albumPosition + 1  + 1
        // Report sits right after mood with no separator between them, because itemCount jumps
        // straight to moodPosition + 1.
        itemCount = moodPosition + 1
        reportPosition = itemCount
        // Profile mode and confirmState 2 end the list at the report row. Otherwise one shadow
        // index is skipped and the action row takes the next index, for example 6 to 7 for the
        // shadow and 8 for the action row.
        if(type != MODE_PROFILE && confirmState != 2 ) {
            itemCount++
            actionPosition = ++itemCount
        }
    }
    /**
     * Positions are computed before the observers are added, so any event handler that refreshes
     * chatPosition sees its final value.
     */
    override fun onFragmentCreate(): Boolean {
        initPositions()
        getNotificationCenter().addObserver(this, NotificationCenter.nearbyPageLoaded)
        getNotificationCenter().addObserver(this, NotificationCenter.nearbyDialogUpdated)
        getNotificationCenter().addObserver(this, NotificationCenter.nearbyContactAccepted)
        return true
    }

    /**
     * Removes the same three observers that onFragmentCreate added, so no events are delivered to
     * a destroyed fragment.
     */
    override fun onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.nearbyPageLoaded)
        getNotificationCenter().removeObserver(this, NotificationCenter.nearbyDialogUpdated)
        getNotificationCenter().removeObserver(this, NotificationCenter.nearbyContactAccepted)
        super.onFragmentDestroy()
    }

    companion object {
        /**
         * Mode values compared against type throughout the fragment and adapter.
         */
        val MODE_MANAGE = 0
        val MODE_CHAT = 1
        val MODE_PROFILE = 2
        /**
         * Called for every row tap and compares the position against the fragment's position
         * fields. Only rows that isEnabled accepts should reach it, and the mood branch does
         * nothing.
         */
        private fun onCellClick(fr:GreeterInfoFragment, view: View?, position: Int) {
            if(position == fr.albumPosition) {
                fr.userFull?.user?.let {
                    val albumActivity = MomentAlbumActivity(it)
                    fr.presentFragment(albumActivity)
                }
            } else if(position == fr.moodPosition) {

            } else if(position == fr.actionPosition) {
                // Manage mode sends a contact request. Chat mode opens the greeting screen.
                // Profile mode has no action row, so nothing happens for it.
                if(fr.type == MODE_MANAGE) {
                    fr.userFull?.let { user->
                        user.user?.let {
                            // Unchecked sends 1 and checked sends 0. The switch starts unchecked
                            // when its cell is built.
                            if (fr.privacySwitch != null) {
                                ContactTextHelper.sendStrangerRequest(it.id, if(fr.privacySwitch!!.isChecked ) 0 else 1)
                            }
                            // The loading dialog is created on the first tap. On later taps a copy
                            // that is still showing is dismissed before showDialog is called
                            // again.
                            if (fr.loadingDialog == null) {
                                fr.loadingDialog = AlertsCreator.createLoadingDialog(fr.activityContext,LocaleController.getString("Loading",R.string.Loading),false,true)
                            } else {
                                if (fr.loadingDialog?.isShowing == true) {
                                    fr.loadingDialog?.dismiss()
                                }
                            }
                            fr.showDialog(fr.loadingDialog)
                            // The response callback receives the user object captured here.
                            // onMutualContactResult then reads the user again from the fragment.
                            fr.getNearbyController().requestContactApply(
                                it
                            ) { response -> onMutualContactResult(fr, response) }
                        }
                    }
                } else if(fr.type == MODE_CHAT) {
                    // Passes the stored distance along with the user, both of which may be null.
                    val streetGreetingActivity = GreetingActivity(fr.userFull?.user, fr.distance)
                    fr.presentFragment(streetGreetingActivity)
                }
            } else if(position == fr.switchPosition) {
                fr.privacySwitch?.let {
                    it.isChecked
                }
                fr.privacySwitch?.let {
                    it.setChecked(!it.isChecked,false)
                }
            } else if(position == fr.reportPosition) {
                // Uses the user's numeric id as the request's hash string, or "0" when no user is
                // loaded, with 6 and 0 passed as given.
                val inviteHash = fr.userFull?.user?.id ?:0
                fr.presentFragment(AndroidUtilities.createReportFragment(ChatInviteRequest(inviteHash.toString(), 6, 0)))
            }
        }
        /**
         * Runs when the contact request answers. It closes the loading dialog, marks the cached
         * user as a mutual contact, presents that user's profile with true as the second argument,
         * then tells other screens that contacts changed and finally notifies the callback. The
         * response contents are not examined.
         */
        private fun onMutualContactResult(fr:GreeterInfoFragment, response: Array<out Any?>) {
            fr.dismissCurrentDialog()
            fr.userFull?.user?.mutual_contact = true
            fr.userFull?.user?.let {
                val bundle = android.os.Bundle()
                bundle.putInt("user_id", it.id)
                fr.presentFragment(UserProfileActivity(bundle).markForRefresh(), true) }
            fr.getNotificationCenter().postNotificationName(NotificationCenter.nearbyContactsUpdated)
            fr.callback?.onFinished()
        }
        /**
         * Clearing the input here stops the next dialog from showing stale text, since the input
         * view is shared between dialogs.
         */
        private fun onReplyCancel(fr:GreeterInfoFragment, view: View?) {
            fr.bottomSheet?.dismiss()
            fr.input?.setText("")
        }
        private fun onReplySend(fr:GreeterInfoFragment, view: View?) {
            // Blank or whitespace-only text leaves the dialog open and sends nothing.
            val txt = fr.input?.text?.toString()?.trim()
            if(txt.isNullOrEmpty()) {
                return
            }
            fr.bottomSheet?.dismiss()
            // Without a dialogId the dialog still closes, but no request is made and the text
            // stays in the input.
            if(fr.dialogId != null) {
                val request = TLRPC2.DialogInfo()
                request.target_name = UserObject.getUserName(fr.userFull?.user)
                request.caller_name = UserObject.getDisplayName(fr.getUserConfig().currentUser, true)
                // The content is the raw input text, not the trimmed txt, so leading and trailing
                // spaces are kept.
                request.content = fr.input?.text.toString()
                request.uid = fr.getUserConfig().clientUserId
                // The !! operator throws if userFull or its user is null, so a reply needs a
                // loaded user.
                request.to_uid = fr.userFull?.user?.id!!
                request.dialog_id = fr.dialogId
                // The input is not cleared here. The nearbyDialogUpdated handler clears it once
                // the server reports flag 1.
                fr.getNearbyController().requestDialogUpdate(request, 2, fr.distance)
            }
        }
        private fun showInputKeyboard(fr:GreeterInfoFragment) {
            AndroidUtilities.showKeyboard(fr.input)
        }
    }
    /**
     * Shows the reply dialog. The layout is built only on the first call and reused afterwards,
     * and the keyboard is requested after a delay.
     */
    private fun buildReplyDialog() {
        val builder = AlertDialog.Builder(activityContext)
        bottomSheet = builder.create()
        // Everything inside this block runs once per fragment, because container stays set after
        // the first build.
        if(container == null) {
            container = LinearLayout(activityContext)
            container?.orientation = LinearLayout.VERTICAL
            val bgDrawable = GradientDrawable()
            bgDrawable.cornerRadius = AndroidUtilities.dp(10F).toFloat()
            bgDrawable.setColor(Theme.getColor("key_greeter_userinfo_chatbg"))
            container?.background = bgDrawable
            val reply = TextView(activityContext)
            reply.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16F)
            reply.setTextColor(Theme.getColor("key_greeter_userinfo_name"))
            reply.text = LocaleController.getString("greeter_userinfo_reply",R.string.greeter_userinfo_reply)
            reply.gravity = Gravity.CENTER_HORIZONTAL
            container?.addView(reply,LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0F,20F,0F,0F))
            // Asking for focus on attach means the field has focus each time the dialog window
            // attaches it, before the delayed keyboard request.
            input = object : EditText(activityContext) {
                override fun onAttachedToWindow() {
                    super.onAttachedToWindow()
                    input?.isFocusable = true
                    input?.isFocusableInTouchMode = true
                    input?.requestFocus()
                }
            }
            input?.setTextColor(Theme.getColor("moment_sendTextColor"))
            // Limits replies to 60 characters, counting any characters the watcher later strips.
            input?.filters = arrayOf(InputFilter.LengthFilter(60))
            input?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Removes all newlines whenever the text ends in one. For example "hi\n" becomes
                // "hi" and the cursor moves to 2. The setText call fires the watcher again, but
                // the new text no longer ends in a newline, so the loop stops. A newline inside
                // the text that is not last is kept.
                override fun afterTextChanged(s: Editable?) {
                    if (s == null) return
                    if (s.isEmpty()) return
                    val lastChar = s[s.length - 1]
                    if (lastChar == '\n') {
                        val cleanedStr = s.toString().replace("\n", "")
                        input?.setText(cleanedStr)
                        input?.setSelection(cleanedStr.length)
                    }
                }
            })
            val bgInput = GradientDrawable()
            bgInput.cornerRadius = AndroidUtilities.dp(10F).toFloat()
            bgInput.setColor(Theme.getColor("key_greeter_userinfo_chatcontentbg"))
            input?.background = bgInput
            container?.addView(input,LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,20F,20F,20F,0F))
            val divider = DividerCell(activityContext)
            divider.setPaintColor(Theme.getColor("divider"))
            container?.addView(divider,LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,1,0F,20F,0F,0F))
            val bottom = LinearLayout(activityContext)
            bottom.orientation = LinearLayout.HORIZONTAL
            val cancelPad = TextView(activityContext)
            cancelPad.gravity = Gravity.CENTER
            cancelPad.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16F)
            cancelPad.setTextColor(Theme.getColor("key_greeter_userinfo_reply"))
            cancelPad.text = LocaleController.getString("Cancel",R.string.Cancel)
            bottom.addView(cancelPad,LayoutHelper.createLinear(0,44, 1F))
            cancelPad.setOnClickListener { onReplyCancel(this, it) }
            val separate = View(activityContext)
            separate.setBackgroundColor(Theme.getColor("divider"))
            bottom.addView(separate,LayoutHelper.createLinear(1, ViewGroup.LayoutParams.MATCH_PARENT))
            val sendPad = TextView(activityContext)
            sendPad.gravity = Gravity.CENTER
            sendPad.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16F)
            sendPad.setTextColor(Theme.getColor("key_greeter_userinfo_reply"))
            sendPad.text = LocaleController.getString("Send",R.string.Send)
            sendPad.setOnClickListener { onReplySend(this, it) }
            bottom.addView(sendPad,LayoutHelper.createLinear(0,44, 1F))
            container?.addView(bottom,LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,44,0F,0F,0F,0F))
        }
        // The dialog cannot be cancelled, so only the Cancel and Send pads, or a contact-accepted
        // event, close it.
        builder.setView(container)
        builder.setCancelable(false)
        bottomSheet?.show()
        // The 300 ms delay gives the dialog time to show and the field time to take focus before
        // the keyboard is requested.
        AndroidUtilities.runOnUIThread({ showInputKeyboard(this) }, 300L)

    }
    override fun createView(context: Context): View {
        // Stored for later views and dialogs, which are created outside this method.
        activityContext = context
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("personalInfo",R.string.personalInfo))
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // An id of -1 is the back button set just above.
                if (id == -1) {
                    this@GreeterInfoFragment.finishFragment()
                }
            }
        })

        recyclerView = RecyclerListView(context, null, null)
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager
        adapter = ListAdapter()
        recyclerView?.adapter = adapter
        adapter?.listener = object :CellListener {
            override fun onAvatarClick() {
                // The viewer opens only when the user has a non-zero id and a big photo exists.
                // Otherwise the tap does nothing.
                var hasAvatar: Boolean = false

                userFull?.user?.let {
                     hasAvatar =  it.id != 0
                }
                if (hasAvatar) {
                    val photoBig = userFull?.user?.photo?.photo_big
                    if(photoBig != null) {
                        // photoProvider gives the viewer the avatar's on-screen place for the open
                        // animation and resets the avatar when the viewer closes.
                        PhotoViewer.getInstance().setParentActivity(getParentActivity())
                        PhotoViewer.getInstance().openPhoto(photoBig, photoProvider)
                    }
                }
            }
            override fun onReplyClick(view: View) {
                buildReplyDialog()
            }

        }
        fragmentView = FrameLayout(context)
        val frame = fragmentView as FrameLayout
        frame.setBackgroundColor(Theme.getColor("key_greeter_userinfo_bg"))
        frame.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        // All row taps go to the companion handler, which reads the fragment's position fields to
        // decide what to do.
        recyclerView?.setOnItemClickListener(RecyclerListView.OnItemClickListener { view: View, position: Int ->
           GreeterInfoFragment.onCellClick(this, view, position)
        })
        // Outside chat mode, opening the page marks the dialog with this user as read, even when
        // dialogId is null.
        if(type != MODE_CHAT) {
            FileLog.d("nearby_chat_list " + "loading")
            getNearbyController().requestSetDialogRead(dialogId,  userFull?.user?.id)
        }
        return fragmentView
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.nearbyPageLoaded) {
            // A safe cast is used, so a missing or unexpected payload is ignored and only the
            // second log line is written.
            val data = args[0] as? TLRPC2.NearbyPageResult
            data?.let {
                dialogList.addAll(it.dialogs)
                // Only the chat row is refreshed, because it is the only row built from
                // dialogList.
                adapter?.notifyItemChanged(chatPosition)
                FileLog.d("nearby_chat_list ${it.dialogs.size}")
            }
            FileLog.d("nearby_chat_list ")
        } else if (id == NotificationCenter.nearbyDialogUpdated) {
            val response = args[0] as? TLRPC2.NearResponse
            // Chat mode ignores these results, since it has no chat row to update.
            if(response != null && type != MODE_CHAT) {
                if(response.flag == 1) {
                    MomentMediaHelper.getInstance()
                        .showToast(LocaleController.getString("SmsSendSuccess",R.string.SmsSendSuccess))
                    // This cast is unchecked and throws if the second argument is missing or of
                    // another type. The new entry is appended, so it shows as the last line in
                    // ChatCell.
                    val in2 = args[1] as TLRPC2.DialogInfo
                    dialogList.add(in2)
                    adapter?.notifyItemChanged(chatPosition)
                    input?.setText("")
                } else if(response.err.equals("the called person does not exist")) {
                    MomentMediaHelper.getInstance().showToast(
                        LocaleController.getString(
                            "locationHasCleared",
                            R.string.locationHasCleared
                        )
                    )
                }
            }
        } else if(id == NotificationCenter.nearbyContactAccepted) {
            // The reply sheet is closed for any accepted uid, but only a match with the shown user
            // opens the profile.
            val uid = args[0] as Int
            if(bottomSheet != null) {
                if(bottomSheet?.isShowing == true) {
                    bottomSheet?.dismiss()
                }
            }
            // Opens the accepted user's profile and notifies other contact lists, as
            // onMutualContactResult does.
            if(uid == userFull?.user?.id) {
                val bundle = android.os.Bundle()
                bundle.putInt("user_id", uid)
                presentFragment(UserProfileActivity(bundle).markForRefresh(), true)
                getNotificationCenter().postNotificationName(NotificationCenter.nearbyContactsUpdated)
            }
        }

    }

    /**
     * Each content row uses its own position as its view type and every gap uses -2. A cell type
     * is therefore only ever recycled into the row it was built for, and onBindViewHolder can
     * switch on the view type alone.
     */
    inner class ListAdapter : RecyclerListView.SelectionAdapter() {
        public var listener:CellListener? = null
        /**
         * Only album, action, switch and report rows respond to taps, so user info, chat, mood and
         * shadow rows never reach onCellClick.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return when (holder?.adapterPosition) {
                albumPosition,actionPosition,switchPosition,reportPosition -> {
                    true
                }
                else -> {
                    false
                }
            }
        }
        /**
         * itemCount holds the last index, so one is added. A manage-mode page with an action row
         * ends at index 8 and has 9 rows.
         */
        override fun getItemCount(): Int {
            return this@GreeterInfoFragment.itemCount + 1
        }

        /**
         * Switches on the view type. Since content types equal positions, the order of the
         * branches matters only if two position fields hold the same value.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View? = null
            when (viewType) {
                switchPosition -> {
                    view = PrivacySwitchCell(parent.context)
                    view.setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT))
                }
                userinfoPosition -> {
                    view = UserinfoCell(parent.context)
                    view.setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(90F)))
                }
                chatPosition -> {
                    view = ChatCell(parent.context)
                    view.setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT))
                }
                albumPosition -> {
                    view = AlbumCell(parent.context)
                    view.setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(80F)))
                }
                moodPosition -> {
                    view = MoodCell(parent.context)
                    view.setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT))
                }
                reportPosition -> {
                    view = ReportCell(parent.context)
                    view.setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44F)))
                }
                actionPosition -> {
                    view = ActionCell(parent.context)
                    view.setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44F)))
                }
                -2 -> {
                    view = ShadowCell(activityContext)
                    view.setHeight(AndroidUtilities.dp(15F))
                }
            }
            return RecyclerListView.ListViewHolder(view)
        }

        /**
         * Shadow rows and the switch row need nothing bound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                switchPosition -> {
                }
                userinfoPosition -> {
                    val cell = holder.itemView as UserinfoCell
                    cell.bindUser(userFull?.user, distance, location?.gender, location?.country_short2)
                }
                chatPosition -> {
                    val cell = holder.itemView as ChatCell
                    cell.bindDialogs(dialogList)
                }
                albumPosition -> {
                    val cell = holder.itemView as AlbumCell
                    // The flag passed is whether an earlier bind already ran, so rebinding the row
                    // passes true.
                    cell.loadAlbum(userFull?.user?.id ,albumLoaded)
                    albumLoaded = true
                }
                moodPosition -> {
                    val cell = holder.itemView as MoodCell
                    cell.setAbout(userFull?.about)
                }
                actionPosition -> {
                    val cell = holder.itemView as ActionCell
                    // Profile mode has no action row, so only these two labels are needed.
                    if (type == MODE_MANAGE) {
                        val txt = LocaleController.getString("Accept", R.string.Accept)
                        cell.setContent(txt)
                    } else if (type == MODE_CHAT) {
                        val txt = LocaleController.getString("Greeting", R.string.Greeting)
                        cell.setContent(txt)
                    }
                }
                reportPosition -> {
                    val cell = holder.itemView as ReportCell
                    val txt = LocaleController.getString("Report", R.string.Report)
                    // Replaces the ReportCell's default label and shows its arrow.
                    cell.bindReport(txt,true)
                }
            }
        }
        /**
         * Content rows return their own index. Every other index returns -2, the shadow separator
         * type.
         */
        override fun getItemViewType(position: Int): Int {
            return when(position) {
            userinfoPosition, switchPosition, chatPosition, albumPosition, moodPosition,
                actionPosition, reportPosition -> position
            else -> -2
            }
        }
        /**
         * A 90 dp row with a round avatar on the left and, to its right, the name above a line
         * with a gender mark, nation and distance.
         */
        inner class UserinfoCell(context: Context) : FrameLayout(context) {
            var avatar: BackupImageView? = null
            var nameView: TextView? = null
            var genderView:ImageView? = null
            var distanceView:TextView? = null
            /**
             * Builds the nation span from the country code. In chat mode the distance is appended
             * after a space, for example "<nation> <distance>". In other modes the line shows the
             * nation only.
             */
            fun bindCountry(countryCode: String?, dis:Double?) {
                val span = ContactTextHelper.nationNameSpannable(countryCode, distanceView?.paint?.fontMetricsInt)
                if (type == MODE_CHAT) {
                    val distanceTxt = ContactTextHelper.distanceText(dis)
                    span.append(" $distanceTxt")
                }
                distanceView?.text = span
            }
            /**
             * 0 and 1 choose the male and female marks with fixed tints. Any other value,
             * including 2, shows the male mark in the theme's gray icon colour.
             */
            fun bindGender(sex: Int?) {
                when(sex) {
                    0 -> {
                        genderView?.setImageDrawable(Theme.getTintedDrawable(context,R.drawable.icon_people_nearby_male_mark,-12014081))
                    }
                    1 -> {
                        genderView?.setImageDrawable(Theme.getTintedDrawable(context,R.drawable.icon_people_nearby_female_mark,-32928))
                    }
                    else -> {
                        genderView?.setImageDrawable(Theme.getTintedDrawable(context,R.drawable.icon_people_nearby_male_mark,Theme.getColor("key_personalinfo_icon_glay_color")))
                    }
                }
            }
            /**
             * The distance text set here is replaced at once by bindCountry, so the final line
             * comes from bindCountry. The !! on dis throws when the fragment was given no
             * distance.
             */
            fun bindUser(user: TLRPC.User?, dis:Double?, sex: Int?,countryCode:String?) {
                nameView?.text = UserObject.getUserName(user)
                distanceView?.let {
                    it.text = ContactTextHelper.distanceText(dis!!)
                }
                val param = AvatarDrawable()
                val photo = user?.photo?.photo_small
                param.setInfo(user)
                avatar?.setImage(photo,"59_59",param)
                // A missing gender is mapped to 2, which takes the gray fallback branch.
                bindGender(sex?:2)
                bindCountry(countryCode,dis)
            }
            init {
                setBackgroundColor(Theme.getColor("key_greeter_userinfo_chatbg"))
                avatar = BackupImageView(context)
                // A radius of half the 60 dp size makes the avatar a circle.
                avatar?.setRoundRadius(AndroidUtilities.dp(30F))
                avatar?.setOnClickListener { view -> listener?.onAvatarClick() }
                addView(avatar, LayoutHelper.createFrame(60, 60F, Gravity.LEFT or Gravity.CENTER_VERTICAL, 20F, 0F, 0F, 0F))
                nameView = TextView(context)
                nameView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F)
                nameView?.setTextColor(Theme.getColor("key_greeter_userinfo_name"))
                nameView?.maxEms = 10
                nameView?.maxLines = 1
                nameView?.ellipsize = TextUtils.TruncateAt.END
                // The 92 dp left margin is the avatar's 20 dp offset plus its 60 dp width plus a
                // 12 dp gap.
                addView(nameView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.LEFT, 92F,21F,0F, 0F))
                val container = LinearLayout(context)
                container.orientation = LinearLayout.HORIZONTAL
                genderView = ImageView(context)
                container.addView(genderView,LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER_VERTICAL))
                distanceView = TextView(context)
                distanceView!!.setTextColor(Theme.getColor("key_greeter_userinfo_dis"))
                distanceView!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12F)
                container.addView(distanceView,LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER_VERTICAL,5,0,0,0))
                addView(container,LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.LEFT, 92F, 50F,0F, 0F))
            }
        }
        /**
         * Shows recent exchanged messages in a rounded box, with a reply prompt that opens the
         * reply dialog through the listener.
         */
        inner class ChatCell(context: Context) : FrameLayout(context) {
            var messageView:TextView? = null
            var hintView:TextView? = null
            /**
             * A null or empty list returns early and leaves any earlier text in place.
             */
            fun bindDialogs(list:ArrayList<TLRPC2.DialogInfo>? ) {
                if(list.isNullOrEmpty()) return
                val sb = StringBuilder()
                var from = 0
                // Only the last three entries are shown. For five entries from is 2, so indices 2,
                // 3 and 4 print, oldest first.
                if(list.size > 3) {
                    from =  list.size - 3
                }
                for(i in from..list.size - 1) {
                    val info = list[i]
                    // Each line reads caller name, colon, content, and lines are joined by
                    // newlines with none after the last.
                    sb.append("${info.caller_name}:${info.content}")
                    if(i != list.size - 1) {
                        sb.append("\n")
                    }
                }
                messageView?.text = sb
            }
            init {
                setBackgroundColor(Theme.getColor("key_greeter_userinfo_chatbg"))
                setPadding(AndroidUtilities.dp(15F), AndroidUtilities.dp(15F), AndroidUtilities.dp(15F), AndroidUtilities.dp(15F))
                val container = LinearLayout(context)
                container.orientation = LinearLayout.VERTICAL
                container.setPadding(AndroidUtilities.dp(10F), AndroidUtilities.dp(10F), AndroidUtilities.dp(10F), 0)
                val bg = GradientDrawable()
                bg.cornerRadius = AndroidUtilities.dp(10F).toFloat()
                bg.setColor(Theme.getColor("key_greeter_userinfo_chatcontentbg"))
                container.background = bg
                messageView = TextView(context)
                messageView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12F)
                messageView?.setTextColor(Theme.getColor("key_greeter_userinfo_chattext"))
                messageView?.minHeight = AndroidUtilities.dp(20F)
                container.addView(messageView,LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
                hintView = TextView(context)
                hintView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12F)
                hintView?.setTextColor(Theme.getColor("key_greeter_userinfo_reply"))
                hintView?.text = LocaleController.getString("greeter_userinfo_reply",R.string.greeter_userinfo_reply)
                hintView?.setPadding(0,0,0,AndroidUtilities.dp(10F))
                container.addView(hintView,LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT))
                hintView!!.setOnClickListener { listener?.onReplyClick(it) }
                addView(container,LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        /**
         * Shows up to four album thumbnails in fixed 44 dp slots, each with a play badge that is
         * shown only for video items.
         */
        inner class AlbumCell(context: Context) : FrameLayout(context) {
            var avatars:Array<BackupImageView>? = null
            var badges:Array<ImageView>? = null
            /**
             * Clears one slot's image and hides its badge. An exception, such as a missing slot,
             * is printed and ignored.
             */
            private fun resetSlot(index:Int) {
                try {
                    val avatarView = avatars?.get(index)
                    avatarView?.setImageDrawable(null)
                    badges?.get(index)?.visibility = GONE
                } catch ( ignore:Exception) {
                    ignore.printStackTrace()
                }
            }
            /**
             * A null uid loads nothing and leaves the slots as they are. The list callback fills
             * the slots and errors are ignored.
             */
            fun loadAlbum(uid: Int?, reload:Boolean) {
                uid ?: return
                MomentsProtoController.getInstance(currentAccount).loadAlbumList(reload,uid,object :MomentsProtoController.AlbumListCallback {
                    override fun onAlbumsLoaded(albumImages: MutableList<AlbumInfo>) {

                            // All four slots are cleared first, so slots beyond the new list's
                            // size do not keep older images.
                            for(i in 0..3) {
                                resetSlot(i)
                            }
                            // Loads at most as many items as there are slots. Seven albums fill
                            // four slots, and two albums fill two and leave two blank.
                            for(i in 0 until minOf(albumImages.size, avatars?.size ?: 0)) {
                            val album = albumImages[i]
                            // Each download callback captures its own loop index, so each file
                            // lands in the slot of its list position whatever order the downloads
                            // finish in.
                            MomentsProtoController.getInstance(currentAccount).downloadAlbumFile(album,object :MomentsProtoController.FileCallback{
                                override fun onFileReady(file: File, fid: String, video: Boolean) {
                                    // Files are decoded to the slot's 44 dp size. A decode that
                                    // returns null keeps the slot blank, but the badge is still
                                    // set.
                                    val drawable = BitmapDecoder.decodeDrawable(file,AndroidUtilities.dp(44F),AndroidUtilities.dp(44F))
                                    if(drawable != null) {
                                        avatars?.get(i)?.setImageDrawable(drawable)
                                    }
                                    badges?.get(i)?.visibility = if (video) View.VISIBLE else View.GONE
                                }

                            }, object : MomentsProtoController.ErrorCallback {
                                override fun onError(t: Throwable) {

                                }

                            })

                            }
                    }

                },object :MomentsProtoController.ErrorCallback {
                    override fun onError(t: Throwable){}
                })
            }

            /**
             * The title sits 55 dp in after the 20 dp arrow icon. Slots start at 106 dp and step
             * by 59 dp, which is the 44 dp slot plus a 15 dp gap.
             */
            init {
                setBackgroundColor(Theme.getColor("key_greeter_userinfo_chatbg"))
                val albumView = TextView(context)
                albumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15F)
                albumView.setTextColor(Theme.getColor("key_greeter_userinfo_name"))
                albumView.text = LocaleController.getString("Album",R.string.Album)
                addView(albumView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(),Gravity.CENTER_VERTICAL,55F,0F,0F,0F))
                val arrow = ImageView(context)
                arrow.setImageDrawable(Theme.albumArrowDrawable)
                addView(arrow, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(),Gravity.CENTER_VERTICAL,20F,0F,0F,0F))
                val frame1 = FrameLayout(context)
                val frame2 = FrameLayout(context)
                val frame3 = FrameLayout(context)
                val frame4 = FrameLayout(context)
                val avatar1 = BackupImageView(context)
                val avatar2 = BackupImageView(context)
                val avatar3 = BackupImageView(context)
                val avatar4 = BackupImageView(context)
                avatars = arrayOf(avatar1,avatar2,avatar3,avatar4)
                val badge1 = ImageView(context)
                badge1.setImageResource(R.drawable.btn_play)
                badge1.visibility = GONE
                val badge2 = ImageView(context)
                badge2.setImageResource(R.drawable.btn_play)
                badge2.visibility = GONE
                val badge3 = ImageView(context)
                badge3.setImageResource(R.drawable.btn_play)
                badge3.visibility = GONE
                val badge4 = ImageView(context)
                badge4.setImageResource(R.drawable.btn_play)
                badge4.visibility = GONE
                badges = arrayOf(badge1,badge2,badge3,badge4)
                frame1.addView(avatar1, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
                frame1.addView(badge1, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER))
                frame2.addView(avatar2, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
                frame2.addView(badge2, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER))
                frame3.addView(avatar3, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
                frame3.addView(badge3, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER))
                frame4.addView(avatar4, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
                frame4.addView(badge4, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER))
                addView(frame1, LayoutHelper.createFrame(44,44F,Gravity.CENTER_VERTICAL,106F,0F,0F,0F))
                addView(frame2, LayoutHelper.createFrame(44,44F,Gravity.CENTER_VERTICAL,165F,0F,0F,0F))
                addView(frame3, LayoutHelper.createFrame(44,44F,Gravity.CENTER_VERTICAL,224F,0F,0F,0F))
                addView(frame4, LayoutHelper.createFrame(44,44F,Gravity.CENTER_VERTICAL,283F,0F,0F,0F))
                val rt = ImageView(context)
                rt.setImageResource(R.drawable.icon_arrow_right)
                addView(rt, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(),Gravity.CENTER_VERTICAL or Gravity.RIGHT,0F,0F,15F,0F))
        }
        }

        /**
         * Shows the "ProfileSign" label on the left and the user's about text on the right, with a
         * divider along the bottom.
         */
        inner class MoodCell(context: Context) : FrameLayout(context) {
            var aboutView:TextView? = null
            var divider:View? = null
            init {
                setBackgroundColor(Theme.getColor("key_greeter_userinfo_chatbg"))
                val nameView = TextView(context)
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                nameView.setTextColor(Theme.getColor("key_greeter_userinfo_name"))
                nameView.text = LocaleController.getString("ProfileSign",R.string.ProfileSign)
                addView(nameView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.LEFT, 20F,10F,0F, 10F))
                aboutView = TextView(context)
                aboutView?.setTextColor(Theme.getColor("key_greeter_userinfo_dis"))
                aboutView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15F)
                // The 60 dp left margin keeps long about text from running over the label.
                addView(aboutView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.RIGHT, 60F,10F,20F, 10F))
                val dividerView = View(context)
                dividerView.setBackgroundColor(Theme.getColor("divider_global"))
                addView(dividerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 1F, Gravity.BOTTOM, 20F,0F,0F, 0F))
            }
            fun setAbout(content: String?) {
                aboutView?.text = content
            }
        }
        /**
         * Building this cell publishes its Switch through the fragment's privacySwitch field,
         * which the accept action reads. A rebuilt cell replaces the field with a fresh, unchecked
         * switch.
         */
        inner class PrivacySwitchCell(context: Context) : FrameLayout(context) {
            init {
                setBackgroundColor(Theme.getColor("key_greeter_userinfo_chatbg"))
                    val textView = TextView(context)
                    textView.setTextColor(Theme.getColor("moment_sendTextColor"))
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15F)
                    textView.text = LocaleController.getString("cantSeeMoment",R.string.cantSeeMoment)
                    addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,20F,15F, 0f, 15f))
                privacySwitch = Switch(context)

                    privacySwitch?.setChecked(false, false)
                addView(privacySwitch, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.CENTER_VERTICAL or Gravity.RIGHT, 0f, 0f, 10f, 0f))
            }
        }
        /**
         * The label's default text is replaced by bindReport, and the arrow is shown or hidden to
         * match canEdit.
         */
        inner class ReportCell(context: Context) : FrameLayout(context) {
            var titleView:TextView? = null
            var arrowView:ImageView? = null

            init {
                setBackgroundColor(Theme.getColor("key_greeter_userinfo_chatbg"))
                titleView = TextView(context)
                titleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14F)
                titleView?.setTextColor(Theme.getColor("key_greeter_userinfo_name"))
                titleView?.text = LocaleController.getString("Accept",R.string.Accept)
                addView(titleView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.START or Gravity.CENTER_VERTICAL, 20F,0F,20F, 0F))
                arrowView = ImageView(context)
                arrowView?.setImageResource(R.drawable.icon_arrow_right)
                addView(arrowView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.CENTER_VERTICAL or Gravity.RIGHT, 15F,0F,15F, 0F))
            }
            fun bindReport(txt: String, canEdit:Boolean) {
                titleView?.text = txt
                arrowView?.visibility = if(canEdit) View.VISIBLE else View.GONE
            }

        }
        /**
         * A centered label whose text onBindViewHolder sets per mode.
         */
        inner class ActionCell(context: Context) : FrameLayout(context) {
            var label:TextView? = null
            init {
                setBackgroundColor(Theme.getColor("key_greeter_userinfo_chatbg"))
                label = TextView(context)
                label?.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14F)
                label?.setTextColor(Theme.getColor("key_greeter_userinfo_reply"))
                label?.text = LocaleController.getString("Accept",R.string.Accept)
                addView(label, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER))
            }
            fun setContent(txt:String) {
                label?.text = txt
            }
        }

    }
    /**
     * Passed to PhotoViewer when the avatar is tapped, and finds the on-screen avatar to animate
     * the photo from and back to.
     */
    val photoProvider: PhotoViewer.PhotoViewerAdapter = object : PhotoViewer.PhotoViewerAdapter() {
        override fun getPlaceForPhoto(messageObject: MessageObject?,  fileLocation: TLRPC.FileLocation?, index: Int): PhotoViewer.PhotoPlaceholder? {
            if(fileLocation == null) {
                FileLog.d("fileLocation is null")
                return null
            }
            val photoBig = if(userFull?.user?.photo?.photo_big != null) userFull?.user?.photo?.photo_big else null
            // A placeholder is returned only when the requested file matches the user's big photo
            // on local id, volume id and data centre id. Anything else returns null.
            if (photoBig != null && photoBig.local_id == fileLocation.local_id && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                val coords = IntArray(2)
             // Finds the user-info row at position 0 through the layout manager. The unchecked
             // cast needs that row to be laid out at the time.
             val cell = layoutManager?.findViewByPosition(userinfoPosition) as  ListAdapter.UserinfoCell
                cell.avatar?.getLocationInWindow(coords)
                val `object` = PhotoViewer.PhotoPlaceholder()
                `object`.viewX = coords[0]
                `object`.viewY = coords[1] - 0
                `object`.parentView = cell.avatar
                `object`.imageReceiver = cell.avatar?.imageReceiver
                `object`.dialogId = userFull?.user?.id!!.toLong()
                // The avatar's current bitmap is used as the thumbnail while the full photo loads.
                `object`.thumb = `object`.imageReceiver.bitmap
                FileLog.d("object.thumb:" + `object`.thumb)
                `object`.size = -1
                `object`.orientation = cell.avatar?.imageReceiver?.orientation!!
                `object`.scale = cell.avatar?.scaleX!!
                return `object`
            }
            FileLog.d("photoBig is null")
            return null
        }

        override fun willHidePhotoViewer() {
            // Resets the avatar's image animation when the viewer closes. It uses the same
            // unchecked lookup of row 0 as getPlaceForPhoto.
            val cell = layoutManager?.findViewByPosition(userinfoPosition) as  ListAdapter.UserinfoCell
            cell.avatar?.imageReceiver?.resetAnimation(true,true)
        }

    }
    /**
     * Used by the callback field, which onMutualContactResult calls after the profile screen has
     * been presented.
     */
    interface OnFinishedListener {
        fun onFinished()
    }
}
