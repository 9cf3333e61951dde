/*
 * Runs a screen where the user types a password to claim a red packet, starts sending one of two
 * packet kinds, and browses received and sent packets on two tabs. onCreateView builds the views,
 * then calls initPages, bindStrings and initEvents, in that order. On each onResume, loadPackets
 * fetches the config through pwdRpController, while a RED_PACKET_UPDATED notification refills the
 * lists from the controller's cached config; both paths go through updateButtonVisibility and
 * fillPacketLists. The confirm button sends the typed password to checkPassword and then either
 * opens a detail screen directly or shows a PwdRpDialog, whose claim calls receiveRedPacket.
 */
package org.normebex.ui.pwdRp

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.PwdRedPacketBinding
import java.util.regex.Pattern
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserObject
import org.normebex.messenger.pwdRp.PwdRpInfo
import org.normebex.messenger.pwdRp.RedPacketConfig
import org.normebex.messenger.pwdRp.RedPacketDetail
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.PwdRpHistoryFragment
import org.normebex.ui.ShareFragment
import org.normebex.ui.Stories.ScrollSlidingTextTabStrip
import org.normebex.ui.Stories.chatlayout.EmptyTextProgressView2
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.wallet.WalletBaseFragment
import org.normebex.ui.wallet.view.RedPacketItemView
import org.normebex.ui.walletactivities.WalletPasswordActivity

/**
 * Registers as a notification observer in onFragmentCreate and removes itself in
 * onFragmentDestroy, so didReceivedNotification only fires between those two calls.
 */
class PwdRpActivity : WalletBaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Assigned in onCreateView before initPages, bindStrings and initEvents run; any access before
     * onCreateView throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: PwdRedPacketBinding

    private var tabStrip: ScrollSlidingTextTabStrip? = null

    /**
     * Direction of the last tab selection as reported by onPageSelected; true means forward, so
     * the outgoing page slides left and the incoming one enters from the right.
     */
    private var pageScrolled = false
    private var tabSelected = false

    /**
     * Holds the last claim dialog that was shown; it is set in the confirm flow and is never
     * cleared in this class, and isInputValid reads it.
     */
    private var dialog: PwdRpDialog? = null
    /**
     * Blocks a second checkPassword request while one is pending; it is set before the request and
     * cleared in both the success and the error callback.
     */
    private var submitting = false
    /**
     * Slot 0 holds the page on screen and slot 1 the page coming in during a tab switch;
     * onPageScrolled swaps them at the end, so a slot does not fix which list it shows.
     */
    private val pageViews = arrayOfNulls<PacketPageView>(2)

    /**
     * Filled by isInputValid from the edit text and then passed to checkPassword.
     */
    private var password: String = ""
    /**
     * Replaced in bindStrings by the drawable set as the confirm button background; the text
     * watcher recolors whichever instance is assigned when it fires.
     */
    private var confirmBackground = GradientDrawable()

    /**
     * Makes the action bar transparent with a white back icon (-0x1 is 0xFFFFFFFF); only menu id
     * -1 is handled, and it closes the fragment.
     */
    private fun initActionBar() {
        actionBar.apply { 
            setBackgroundColor(0)
            setAnimationsEnabled(false)
            setBackIconResource(R.drawable.ic_ab_back)
            setBackIconTint(-0x1)
            setMenuListener(object : ActionBarView.ActionBarMenuListener() {
                override fun onMenuItemClick(id: Int) {
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }

    private fun isInputValid(): Boolean {
        // The field is updated here, and checkPassword reads it after this check.
        password = binding.pwdEditView.text.toString()

        return when {
            // While a dialog exists, only a showing dialog enforces the length check
            dialog != null -> {
                when {
                    dialog?.isShowing != true -> true
                    password.isEmpty() -> false
                    password.length > 8 -> false
                    else -> true
                }
            }

            // With no dialog, the password passes when it has 1 to 8 characters: "" fails, "ab12"
            // passes.
            password.isEmpty() -> false
            password.length > 8 -> false
            else -> true
        }
    }

    /**
     * Wires the share, confirm and send buttons and the password field; it relies on binding and
     * confirmBackground being set up before it runs.
     */
    private fun initEvents() {
        // 分享
        binding.shareTextView.setOnClickListener {
            val shareFragment = ShareFragment()
            // The share screen hands back the chosen dialog ids, and these are marked through the
            // controller.
            shareFragment.setSelectionCallback { dids ->
                pwdRpController.markDidsRead(dids)
            }
            presentFragment(shareFragment)
        }

        binding.confirmButton.setOnClickListener {
            if (isInputValid() && !submitting) {
                submitting = true
                binding.loadingView.showOnUiThread()
                // The success callback may receive null; then it only hides the loading view and
                // clears the field and hint.
                pwdRpController.checkPassword(password, { dp ->
                    submitting = false
                    binding.loadingView.hideOnUiThread()
                    // Clearing the field triggers afterTextChanged with length 0, which disables
                    // the confirm button again.
                    binding.pwdEditView.setText(null)
                    binding.receivedHintText.visibility = View.GONE

                    dp?.let {
                        // && binds tighter than ||, so the detail screen opens when robed is 1, or
                        // when the current user sent the packet and rpmType is 2. Example: robed
                        // 0, own fromuid, rpmType 3 takes the dialog path.
                        if (it.robed == 1 || it.fromuid == userConfig.clientUserId  && it.rpmType == 2) {
                            openPacketDetail(it.rpmId)
                        } else {
                            // A user missing from the cache is replaced by a stub named with the
                            // packet's fromname, so the dialog still has a name to bind.
                            var user = messagesController.getUser(it.fromuid)
                            if (user == null) {
                                user = TLRPC.TLUserStub()
                                user.first_name = it.fromname
                            }

                            val pwdRpDialog = PwdRpDialog(parentActivity)
                            pwdRpDialog.bind(user, it.message)
                            pwdRpDialog.listener = object: PwdRpDialog.ClaimListener {
                                override fun onClaim() {
                                    binding.loadingView.showOnUiThread()
                                    // Here `it` is the packet returned by checkPassword, not the
                                    // claim result `data`.
                                    pwdRpController.receiveRedPacket(it.rpmId, { data ->
                                        binding.loadingView.hideOnUiThread()
                                        // The claim dialog is dismissed before the detail screen
                                        // opens with the claim result attached.
                                        pwdRpDialog.dismiss()
                                        openPacketDetail(it.rpmId, data)
                                    }, { error, str ->
                                        binding.loadingView.hideOnUiThread()
                                        pwdRpDialog.dismiss()
                                        // The error text stays visible until the next successful
                                        // checkPassword hides receivedHintText.
                                        binding.receivedHintText.visibility = View.VISIBLE
                                        binding.receivedHintText.text = str
                                    })
                                }
                            }
                            // Kept so that isInputValid can check whether the dialog is showing.
                            dialog = pwdRpDialog
                            pwdRpDialog.show()
                        }
                    }
                }, { error, str ->
                    submitting = false
                    binding.loadingView.hideOnUiThread()
                    binding.receivedHintText.visibility = View.VISIBLE
                    binding.receivedHintText.text = str
                })
            }
        }

        // rpType 2 matches the grpmTypes value that makes this container visible in
        // updateButtonVisibility; checkPayPassword decides whether the send screen opens.
        binding.sendNormalContainer.setOnClickListener {
            if (checkPayPassword())
                presentFragment(PwdRpSendActivity(bundleOf("rpType" to 2)))
        }

        // rpType 3 matches the grpmTypes value that shows this container.
        binding.sendLuckContainer.setOnClickListener {
            if (checkPayPassword())
                presentFragment(PwdRpSendActivity(bundleOf("rpType" to 3)))
        }

        val editText = binding.pwdEditView
        // The first filter drops the whole inserted chunk if any character falls outside ASCII
        // letters, digits and U+4E00–U+9FA5: returning "" discards the chunk and null keeps it.
        // Pasting "ab-1" inserts nothing. The second filter caps the text at 8 characters.
        editText.filters = arrayOf(
            InputFilter { source, _, _, _, _, _ ->
                val p = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5]")
                val m = p.matcher(source)
                if (m.find()) "" else null
            },
            InputFilter.LengthFilter(8)
        )
        editText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The button is enabled only at exactly 8 characters, even though isInputValid
                // accepts 1 to 8. With 7 characters the button stays disabled.
                if (editText.length() == 8) {
                    confirmBackground.setColor(Theme.getColor(Theme.KEY_BUTTON_ENABLED))
                    binding.confirmButton.isEnabled = true
                } else {
                    confirmBackground.setColor(Theme.getColor(Theme.KEY_BUTTON_DISABLED))
                    binding.confirmButton.isEnabled = false
                }
            }
        })
    }

    /**
     * Builds two list pages stacked in one FrameLayout: page 0 uses adapter type 0 (received) and
     * page 1 type 1 (sent). Only page 0 starts visible, and the tab strip's listener moves the
     * pages by translationX.
     */
    private fun initPages() {
        val viewPager = FrameLayout(parentActivity)

        for (i in 0 until 2) {
            val pageView = PacketPageView(parentActivity).apply {
                val emptyView = EmptyTextProgressView2(parentActivity, null, null).apply {
                    setTextSize(13)
                    setIcon(R.drawable.icon_default_redpacket, AndroidUtilities.dp(10f))
                    setText(if (i == 0) LocaleController.getString(R.string.PwdRpReceivedEmpty) else LocaleController.getString(
                        R.string.PwdRpSentEmpty))
                    // The empty view starts in its progress state until the adapter has data.
                    showProgress()
                }
                listView = RecyclerListView(context, null, null)
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                listView?.layoutManager = layoutManager
                adapter = PacketListAdapter(context, i)
                listView?.adapter = adapter
                listView?.setEmptyView(emptyView)
                // The click handler is given the page and its adapter type i, which
                // onPacketItemClick passes to the history screen.
                listView?.setOnItemClickListener { view, position ->
                    onPacketItemClick(this@apply, i, view, position)
                }

                addView(
                    listView, 
                    LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
                addView(
                    emptyView,
                    LayoutHelper.createFrame(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 
                        Gravity.CENTER_HORIZONTAL, 0f, 40f, 0f, 0f)
                )

                if (i != 0) {
                    visibility = View.GONE
                }
            }
            pageViews[i] = pageView
            viewPager.addView(
                pageView,
                LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }

        tabStrip = ScrollSlidingTextTabStrip(parentActivity, null).apply {
            setColors(Theme.KEY_TAB_TEXT, Theme.KEY_TAB_TEXT, Theme.KEY_TAB_ACTIVE, Theme.KEY_TAB_INDICATOR)
            setFillWidth(true)
            setOnPageChangeListener(object : ScrollSlidingTextTabStrip.OnPageChangeListener {
                override fun onPageSelected(page: Int, forward: Boolean) {
                    // Both pages start with index 0, so selecting the tab already on screen
                    // returns early.
                    if (pageViews[0]?.index == page) return
                    tabSelected = tabStrip != null && page == tabStrip?.selectedIndex
                    // The incoming page takes the new index and becomes visible before the scroll
                    // callbacks move it.
                    pageViews[1]?.index = page
                    pageViews[1]?.visibility = View.VISIBLE
                    pageScrolled = forward
                }

                override fun onPageScrolled(progress: Float) {
                    // Skips a final progress event that arrives after the swap has already hidden
                    // the incoming slot.
                    if (progress == 1f && pageViews[1]!!.visibility != View.VISIBLE) {
                        return
                    }

                    // Example with width 1000 and progress 0.25: forward puts slot 0 at -250 and
                    // slot 1 at 750, while backward puts slot 0 at 250 and slot 1 at -750. Both
                    // slots use slot 0's measured width.
                    if (pageScrolled) {
                        pageViews[0]?.translationX = -progress * pageViews[0]?.measuredWidth!!
                        pageViews[1]?.translationX = pageViews[0]?.measuredWidth!! - progress * pageViews[0]?.measuredWidth!!
                    } else {
                        pageViews[0]?.translationX = progress * pageViews[0]?.measuredWidth!!
                        pageViews[1]?.translationX = progress * pageViews[0]?.measuredWidth!! - pageViews[0]?.measuredWidth!!
                    }

                    // At full progress the slots swap, so the new page becomes slot 0 and the old
                    // one is hidden.
                    if (progress == 1f) {
                        val temp = pageViews[0]
                        pageViews[0] = pageViews[1]
                        pageViews[1] = temp
                        pageViews[1]?.visibility = View.GONE
                    }
                }
            })
        }.also {
            // Tab ids 0 and 1 match the adapter types of the received and sent pages.
            it.addTab(0, LocaleController.getString("ReceivedRedpacket", R.string.ReceivedRedpacket))
            it.addTab(1, LocaleController.getString("SentRedpacket", R.string.SentRedpacket))
            it.refresh()
        }

        binding.historyContainer.apply { 
            addView(tabStrip, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 48))
            addView(viewPager, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * The show-more row is an EmptyTextProgressView2, so clicking it opens the full history for
     * the page's type. Any other row opens the detail screen for its rpId; this still runs when
     * getRpId returns "", and is skipped only when the page has no adapter.
     */
    private fun onPacketItemClick(page: PacketPageView, index: Int, view: View, position: Int) {
        if (view is EmptyTextProgressView2) {
            presentFragment(PwdRpHistoryFragment(bundleOf("type" to index)))
        } else {
            page.adapter?.getRpId(position)?.let {
                presentFragment(PwdRpDetailActivity(bundleOf("rpId" to it)))
            }
        }
    }

    /**
     * Sets the avatar, texts and rounded backgrounds. It creates the confirmBackground used by the
     * text watcher and leaves the button disabled until 8 characters are typed.
     */
    private fun bindStrings() {
        val user = userConfig.currentUser
        binding.avatarImageView.apply {
            setRoundRadius(AndroidUtilities.dp(30f))
            setImage(UserObject.getPhotoLocation(user, false), "100_100", AvatarDrawable().apply { setInfo(user) })
        }

        binding.nameTextView.text = UserObject.getDisplayName(user, true)
        binding.shareTextView.text = LocaleController.getString("ShareToFriend", R.string.ShareToFriend)

        binding.mainContainer.background = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dpf(14f)
            setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        }

        binding.historyContainer.background = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dpf(14f)
            setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        }

        binding.pwdEditView.hint = LocaleController.getString("PwdRPHint", R.string.PwdRPHint)
        binding.pwdEditView.setHintTextColor(Theme.getColor("key_day92989c_night777777"))
        binding.pwdEditView.setTextColor(Theme.getColor(Theme.KEY_PWD_TEXT))
        binding.pwdEditView.background = GradientDrawable().apply {
            setColor(Theme.getColor("key_dayf4f5f5_night010101"))
            cornerRadius = AndroidUtilities.dpf(6f)
        }

        binding.confirmButton.text = LocaleController.getString("PwdRPConfirm", R.string.PwdRPConfirm)
        confirmBackground = GradientDrawable().apply {
            setColor(Theme.getColor(Theme.KEY_BUTTON_DISABLED))
            cornerRadius = AndroidUtilities.dpf(6f)
        }
        binding.confirmButton.background = confirmBackground
        binding.confirmButton.isEnabled = false
        binding.confirmButton.setTextColor(Theme.getColor(Theme.KEY_BUTTON_TEXT))
        binding.receivedHintText.setTextColor(Theme.getColor(Theme.KEY_TAB_TEXT))

        binding.sendNormalContainer.background = GradientDrawable().apply {
            setColor(Theme.getColor("key_day_nightf9decd"))
            cornerRadius = AndroidUtilities.dpf(6f)
        }
        binding.sendLuckContainer.background = GradientDrawable().apply {
            setColor(Theme.getColor("key_day_nightfcedcf"))
            cornerRadius = AndroidUtilities.dpf(6f)
        }

        binding.normalText1.text = LocaleController.getString("PwdNormalText1", R.string.PwdNormalText1)
        binding.normalText2.text = LocaleController.getString("PwdNormalText2", R.string.PwdNormalText2)
        binding.luckText1.text = LocaleController.getString("PwdLuckyText1", R.string.PwdLuckyText1)
        binding.luckText2.text = LocaleController.getString("PwdLuckyText2", R.string.PwdLuckyText2)
    }

    /**
     * Fetches the config from the controller and ignores a null result. On error it shows an alert
     * whose callback finishes the fragment.
     */
    private fun loadPackets() {
        pwdRpController.loadConfigRequest({ config ->
            config?.let {
                updateButtonVisibility()
                fillPacketLists(it.sent, it.recv)
            }
        }, { error, str ->
            showErrorAlert("$error $str") {
                finishFragment()
            }
        })
    }

    /**
     * When isPwdRequired is false, it offers to open WalletPasswordActivity with type 0 and
     * isfromsend true, and returns false so the caller does not open the send screen.
     */
    private fun checkPayPassword(): Boolean {
        if (!pwdRpController.isPwdRequired) {
            showConfirmDialog(
                LocaleController.getString(R.string.PwdRpNoPayPwd), 
                LocaleController.getString("Set", R.string.Set),
                { _, _ ->
                    presentFragment(WalletPasswordActivity(Bundle().apply {
                        putInt("type", 0)
                        putBoolean("isfromsend", true)
                    }))
                },
                LocaleController.getString(R.string.cancel),
                { dialog, _ -> dialog.dismiss() }
            )
            return false
        }
        return true
    }

    private fun openPacketDetailIfResult(rpId: String, info: PwdRpInfo? = null) {
        info?.let {
            val fragment = PwdRpDetailActivity(bundleOf("rpId" to rpId))
            fragment.setRpInfo(it)
            presentFragment(fragment)
        }
    }

    /**
     * Without info the detail screen gets only the rpId; with info it also receives the claim
     * result through setRpInfo.
     */
    private fun openPacketDetail(rpId: String, info: PwdRpInfo? = null) {
        val fragment = PwdRpDetailActivity(bundleOf("rpId" to rpId))
        info?.let {
            fragment.setRpInfo(it)
        }
        presentFragment(fragment)
    }

    /**
     * By default it uses the controller's cached config, so a notification refreshes the lists
     * without a new request.
     */
    private fun reloadPackets(config: RedPacketConfig? = pwdRpController.config) {
        config?.let {
            updateButtonVisibility()
            fillPacketLists(it.sent, it.recv)
        }
    }

    /**
     * Matches on the adapter type rather than the slot index because the tab switch swaps the
     * slots: type 0 gets recv and type 1 gets sent.
     */
    private fun fillPacketLists(sent: ArrayList<RedPacketDetail>, recv: ArrayList<RedPacketDetail>) {
        for (page in pageViews) when (page?.adapter?.type) {
            0 -> { 
                page?.adapter?.setPackets(recv) 
            }
            1 -> { 
                page?.adapter?.setPackets(sent) 
            }
            else -> {  }
        }
    }

    /**
     * A send container is shown only when its type is in grpmTypes: 3 for the luck container and 2
     * for the normal one.
     */
    private fun updateButtonVisibility() {
        val grpmTypes = pwdRpController.grpmTypes
        binding.sendLuckContainer.visibility = if (grpmTypes.contains(3)) View.VISIBLE else View.GONE
        binding.sendNormalContainer.visibility = if (grpmTypes.contains(2)) View.VISIBLE else View.GONE
    }

    // 继承方法
    override fun onFragmentCreate(): Boolean {
        // Paired with removeObserver in onFragmentDestroy.
        notificationCenter.addObserver(this, NotificationCenter.RED_PACKET_UPDATED)
        return true
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.RED_PACKET_UPDATED)
        super.onFragmentDestroy()
    }

    override fun onCreateView(context: Context?): View {
        initActionBar()

        binding = PwdRedPacketBinding.inflate(LayoutInflater.from(context))

        val frameLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_wallet_redpacket)

            // The action bar sits above the inflated layout in a vertical LinearLayout.
            addView(actionBar)
            addView(binding.root)
        }
        
        // initPages fills historyContainer, and bindStrings must create confirmBackground before
        // initEvents attaches the watcher that recolors it.
        initPages()
        bindStrings()
        initEvents()
        return frameLayout.also {
            fragmentView = it
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.RED_PACKET_UPDATED) {
            reloadPackets()
        }
    }

    /**
     * Reloads the config on every resume, so returning from the send or detail screens refreshes
     * both lists.
     */
    override fun onResume() {
        super.onResume()
        loadPackets()
    }

    /**
     * Holds one tab page's list, adapter and layout manager; index is the tab index that
     * onPageSelected compares against.
     */
    private class PacketPageView(context: Context?) : FrameLayout(context!!) {
        var listView: RecyclerListView? = null
        var adapter: PacketListAdapter? = null
        var layoutManager: LinearLayoutManager? = null
        var index = 0
    }

    /**
     * type 0 lists received packets and 1 sent packets, and it is passed through to
     * RedPacketItemView.bindRedPacket.
     */
    private class PacketListAdapter(val context: Context, val type: Int) : RecyclerListView.SelectionAdapter() {
        private var packets = ArrayList<RedPacketDetail>()

        private fun createShowMoreView(): EmptyTextProgressView2 {
            return EmptyTextProgressView2(context, null, null).apply {
                setText(LocaleController.getString(R.string.PwdRpShowMore))
                setTextSize(14)
                setPadding(AndroidUtilities.dp(14f), AndroidUtilities.dp(1.5f))
                setTextColor(Theme.getColor(Theme.KEY_ACCENT))
                setTrailingIcon(R.drawable.icon_arrow_down, AndroidUtilities.dp(4f))
            }
        }

        fun appendPackets(data: ArrayList<RedPacketDetail>) {
            packets.addAll(data)
            notifyDataSetChanged()
        }

        fun getRpId(position: Int): String {
            // Returns "" for a position past the list, such as the show-more row.
            return if (position < packets.size) packets[position].rpmid else ""
        }

        fun setPackets(data: ArrayList<RedPacketDetail>) {
            packets = data
            notifyDataSetChanged()
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        /**
         * Shows at most 6 packets plus a show-more row when there are more than 6. Example: 10
         * packets give 7 rows with the show-more row at position 6, and exactly 6 packets give 6
         * rows and no show-more.
         */
        override fun getItemCount(): Int {
            return if (packets.isEmpty()) 0
            else if (packets.size > 6) 7
            else packets.size
        }

        override fun getItemViewType(position: Int): Int {
            // Position 6 exists only when there are more than 6 packets, and there it is the
            // show-more view type.
            return if (position == 6) 1 else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder.itemViewType == 0) {
                (holder.itemView as RedPacketItemView).bindRedPacket(packets[position], type)
            } else if (holder.itemViewType == 1) {
                (holder.itemView as EmptyTextProgressView2).showProgress()
            }
        }

        /**
         * View type 0 builds a packet row and any other type builds the show-more view, each
         * wrapped in a ListViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = when (viewType) {
                0 -> RedPacketItemView(context).apply {
                    layoutParams = LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 52)
                }
                else -> createShowMoreView().apply {
                    layoutParams = LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 40)
                }
            }
            return RecyclerListView.ListViewHolder(view)
        }
    }
}
