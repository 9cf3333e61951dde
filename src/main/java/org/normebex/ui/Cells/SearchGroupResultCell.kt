/*
 * Renders one group in a search result list, in one of three layouts. A username match shows a
 * highlighted "@username" and member count, a nearby group shows distance and members, and a
 * tagged group shows member count and tag chips. bindKeyedData and bindData dispatch on the data's
 * type to a binder. The binder picks the layout, resolves the group id from the peer, looks the
 * chat up in MessagesController and fills the views, or clears them when the chat is unknown or
 * the type is unhandled. onClick reads the bound chat field, so the abstract callbacks run only
 * while a chat is bound.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import io.dalberia.app.databinding.SearchGroupResultCellBinding

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.AvatarMerger
import org.normebex.messenger.ChatObject
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.RoundedBackgroundSpan
import org.normebex.messenger.browser.DrawableUtils
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.nearby.ContactTextHelper

import x260ky.m720gs.a2m0t.wz00h.R

abstract class SearchGroupResultCell(context: Context) : FrameLayout(context), View.OnClickListener {

    private val avatarDrawable = AvatarDrawable()
    private val binding: SearchGroupResultCellBinding = SearchGroupResultCellBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Null when nothing is bound; clearViews resets it, so later clicks are ignored.
     */
    private var chat: TLRPC.Chat? = null

    init {
        setBackgroundColor(Theme.getColor("key_global_item_bg"))
        setOnClickListener(this)
        binding.avatar.imageReceiver.setRoundRadius(AndroidUtilities.dp(24f))
        binding.container.background = Theme.getSelectorDrawable(false)
        binding.name.setTextColor(Theme.getColor("key_global_general_text_color"))
        binding.brief.setTextColor(Theme.getColor("key_search_group_item_brief_text_color"))
        binding.locationInfo.setTextColor(Theme.getColor("key_search_group_item_info_text_color"))

        val drawable = resources.getDrawable(R.drawable.ic_positioning).mutate().apply {
            colorFilter = PorterDuffColorFilter(
                Theme.getColor("key_search_group_item_info_text_color"),
                PorterDuff.Mode.SRC_IN
            )
        }
        binding.locationInfo.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        // The status button's enabled state stands for joinability: enabled shows the "unadd"
        // background and disabled shows the "added" one.
        val statusBackground = StateListDrawable()
        val unEnable = GradientDrawable().apply {
            cornerRadius = DrawableUtils.applyColorAndGetRadius("key_search_group_item_unadd_btn_bg_color", this, 12f)
        }
        statusBackground.addState(intArrayOf(android.R.attr.state_enabled), unEnable)
        val enable = GradientDrawable().apply {
            cornerRadius = DrawableUtils.applyColorAndGetRadius("key_search_group_item_added_btn_bg_color", this, 12f)
        }
        statusBackground.addState(intArrayOf(-android.R.attr.state_enabled), enable)
        binding.statusBtn.background = statusBackground
        // Text colors follow the same enabled and disabled mapping as the background.
        val color = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
            intArrayOf(
                Theme.getColor("key_search_group_item_unadd_btn_text_color"),
                Theme.getColor("key_search_group_item_added_btn_text_color")
            )
        )
        binding.statusBtn.setTextColor(color)
        binding.divider.setBackgroundColor(Theme.getColor("key_search_group_item_divider_color"))
        // The cell and its button share this listener, and onClick tells them apart by the view
        // passed in.
        binding.statusBtn.setOnClickListener(this)
    }

    private fun buildSubtitle(key: String): CharSequence {
        var subtitle: CharSequence = ""
        if (chat != null) {
            subtitle = SpannableStringBuilder("@" + chat!!.username)
            // Example: username "FooBar" with key "bar" gives index 3, so the span covers 4..7 of
            // "@FooBar", which is "Bar".
            val highlightStart = chat!!.username!!.lowercase().indexOf(key.lowercase())
            if (highlightStart >= 0) {
                // the match index is shifted by one for the leading "@"
                subtitle.setSpan(
                    ForegroundColorSpan(Theme.getColor("key_global_theme_color")),
                    highlightStart + 1, highlightStart + key.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            subtitle.append(LocaleController.getString("Comma", R.string.Comma)).append(
                LocaleController.getFormatString("MembersCounts", R.string.MembersCounts, AndroidUtilities.formatCount(chat!!.participants_count))
            )
        }
        return subtitle
    }

    /**
     * Resets texts, avatar and chat, but leaves section visibility as the last show*Layout call
     * set it.
     */
    private fun clearViews() {
        binding.avatar.setImageDrawable(null)
        binding.name.text = ""
        binding.number.text = ""
        binding.labels.text = ""
        binding.brief.text = ""
        binding.locationInfo.text = ""
        binding.statusBtn.text = ""
        chat = null
    }

    /**
     * With no small avatar location but a non-empty users list on the chat photo, the users go to
     * AvatarMerger.loadMergedAvatar at 52dp square and the returned bitmap is shown. Otherwise the
     * location loads with the "50_50" filter and a new AvatarDrawable for the chat.
     */
    private fun loadAvatar() {
        val smallLocation = ChatObject.getAvatarLocation(chat, true)
        if (smallLocation == null && !chat?.photo?.users.isNullOrEmpty()) {
            val map = AvatarMerger.loadMergedAvatar(chat!!.photo.users, AndroidUtilities.dp(52f), AndroidUtilities.dp(52f))
            binding.avatar.setImageBitmap(map)
        } else {
            avatarDrawable.setInfo(chat)
            binding.avatar.setImage(smallLocation, "50_50", AvatarDrawable(chat, false))
        }
    }

    private fun bindUsernameResult(key: String, peer: TLRPC.Peer) {
        showBriefLayout()
        // A zero channel_id falls back to chat_id. For example, channel_id 0 with chat_id 42 looks
        // up 42, while any nonzero channel_id wins.
        val chatId = if (peer.channel_id == 0) peer.chat_id else peer.channel_id
        chat = MessagesController.getInstance().getChat(chatId)
        if (chat != null) {
            loadAvatar()
            binding.name.text = chat!!.title
            binding.brief.text = buildSubtitle(key)
            // canJoinChat sets the enabled state, which picks both the "Join" or "AddedGroup"
            // label and the colors from init. A disabled button delivers no clicks, so onJoinClick
            // fires only for groups joinable at bind time.
            binding.statusBtn.isEnabled = ChatObject.canJoinChat(chat!!)
            binding.statusBtn.text = if (binding.statusBtn.isEnabled) LocaleController.getString("Join", R.string.Join) else LocaleController.getString("AddedGroup", R.string.AddedGroup)
        } else {
            // A chat not found by MessagesController empties the cell but keeps the brief layout
            // chosen above.
            clearViews()
        }
    }

    /**
     * Nearby layout: the info line combines the reported distance with the member count.
     */
    private fun bindLocatedResult(data: TLRPC2.PeerLocatedUpdate) {
        showInfoLayout()
        val chatId = if (data.peer.channel_id == 0) data.peer.chat_id else data.peer.channel_id
        chat = MessagesController.getInstance().getChat(chatId)
        if (chat != null) {
            loadAvatar()
            binding.name.text = chat!!.title
            binding.locationInfo.text = ContactTextHelper.distanceWithMembers(data.distance, chat!!.participants_count)
            binding.statusBtn.isEnabled = ChatObject.canJoinChat(chat!!)
            binding.statusBtn.text = if (binding.statusBtn.isEnabled) LocaleController.getString("Join", R.string.Join) else LocaleController.getString("AddedGroup", R.string.AddedGroup)
        } else {
            clearViews()
        }
    }

    private fun bindTaggedResult(data: TLRPC2.PeerTagsUpdate) {
        showTagsLayout()
        val chatId = if (data.peer.channel_id == 0) data.peer.chat_id else data.peer.channel_id
        chat = MessagesController.getInstance().getChat(chatId)
        if (chat != null) {
            loadAvatar()
            binding.name.text = chat!!.title
            binding.number.text = AndroidUtilities.formatCount(chat!!.participants_count)
            // A null from resolveTags becomes an empty list, which leaves the labels blank.
            val tags = MessagesController.getInstance().resolveTags(data.tags) ?: ArrayList()
            val spotBuilder = SpannableStringBuilder()
            for (tag in tags) {
                // Each tag is padded as " tag " under a rounded background span covering exactly
                // those characters. An unstyled space follows so chips stay apart.
                val tagStart = spotBuilder.length
                spotBuilder.append(" $tag ")
                val span = RoundedBackgroundSpan(AndroidUtilities.dpf2(2f), -0x4a7f02)
                spotBuilder.setSpan(span, tagStart, spotBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spotBuilder.append(" ")
            }
            if (spotBuilder.isNotEmpty()) {
                spotBuilder.delete(spotBuilder.length - 2, spotBuilder.length - 1)
            }
            binding.labels.text = spotBuilder
            binding.statusBtn.isEnabled = ChatObject.canJoinChat(chat!!)
            binding.statusBtn.text = if (binding.statusBtn.isEnabled) LocaleController.getString("Join", R.string.Join) else LocaleController.getString("AddedGroup", R.string.AddedGroup)
        } else {
            clearViews()
        }
    }

    /**
     * Each of these three leaves exactly one of groupInfo, brief and locationInfo visible. Binders
     * call one first, so the choice holds even when clearViews follows.
     */
    private fun showInfoLayout() {
        binding.groupInfo.visibility = GONE
        binding.brief.visibility = GONE
        binding.locationInfo.visibility = VISIBLE
    }

    private fun showTagsLayout() {
        binding.groupInfo.visibility = VISIBLE
        binding.brief.visibility = GONE
        binding.locationInfo.visibility = GONE
    }

    private fun showBriefLayout() {
        binding.groupInfo.visibility = GONE
        binding.brief.visibility = VISIBLE
        binding.locationInfo.visibility = GONE
    }

    /**
     * Implemented by subclasses; onClick calls these only while a chat is bound.
     */
    abstract fun onJoinClick(res: TLRPC.Chat)
    abstract fun onChatClick(chatId: Int)

    /**
     * A click on the cell reports the chat id, and a click on the status button reports the chat
     * itself.
     */
    override fun onClick(view: View?) {
        if (view == this) {
            chat?.let { onChatClick(chat!!.id) }
        } else if (view == binding.statusBtn) {
            chat?.let { onJoinClick(chat!!) }
        }
    }

    /**
     * Handles nearby and tagged results; any other type clears the cell.
     */
    fun bindData(data: Any) {
        if (data is TLRPC2.PeerLocatedUpdate) {
            bindLocatedResult(data)
        } else if (data is TLRPC2.PeerTagsUpdate) {
            bindTaggedResult(data)
        } else {
            clearViews()
        }
    }

    /**
     * Only a Peer is bound, with key used to highlight the username; anything else clears the
     * cell.
     */
    fun bindKeyedData(key: String, data: Any) {
        when (data) {
            is TLRPC.Peer -> {
                bindUsernameResult(key, data)
            }
            else -> {
                clearViews()
            }
        }
    }
}
