/*
 * Shows statistics for one group chat as a read-only list. onFragmentCreate reads chat_id,
 * registers for groupDataLoaded, fixes the row positions and asks the messages controller to load
 * the data; createView then builds the action bar and a RecyclerListView backed by
 * GroupInfoAdapter. When the notification arrives, didReceivedNotification stores the
 * TLRPCChatFull in chatInfo and rebinds every row, so until then each value cell shows an empty
 * string. The adapter maps positions to view types and texts through the row index fields, and
 * draws each group of value rows as one card by rounding the corners of its first and last rows.
 */
package org.normebex.ui.chat

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.NotificationCenter.NotificationCenterDelegate
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.TextSettingsCell
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.ListViewHelper

import x260ky.m720gs.a2m0t.wz00h.R

class GroupInfoFragment(args: Bundle): BaseFragment(args), NotificationCenterDelegate {
    var chatId = 0
    var listView: RecyclerListView? = null
    /**
     * Serves both as the running counter in assignRowIndices and as the adapter's item count.
     */
    var itemCount = 0
    /**
     * The row position fields stay 0 until assignRowIndices runs; the adapter matches positions
     * against them in when branches.
     */
    var memberCountRow = 0
    var adminsCountRow = 0
    var sexRateRow = 0
    var femaleCountRow = 0
    var averageAgeRow = 0
    var headerRow = 0
    var messageCountRow = 0
    var sendUserCountRow = 0
    var spacerRow = 0
    /**
     * Null until groupDataLoaded delivers it; binding falls back to empty values meanwhile.
     */
    var chatInfo: TLRPC2.TLRPCChatFull? = null

    private fun setupActionBar() {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setBackgroundColor(Theme.getColor("fragmentBackground"))
        actionBar.setTitle(LocaleController.getString("groupData", R.string.groupData))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only id -1 closes the fragment; any other menu id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    private fun setupListView(context: Context) {
        val rootLayout = FrameLayout(context)
        rootLayout.setBackgroundColor(Theme.getColor("discoveryBackground"))
        // fragmentView must be set here because createView returns it right after this method.
        fragmentView = rootLayout

        listView = RecyclerListView(context, null, null)
        ListViewHelper.setLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false, listView)
        listView?.setAdapter(GroupInfoAdapter())

        rootLayout.addView(
            listView,
            LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                -1f,
                Gravity.TOP,
                16f,
                24f,
                16f,
                0f
            )
        )
    }

    private fun assignRowIndices() {
        // Numbering continues from the current itemCount; starting from 0 it gives members 0,
        // admins 1, sex rate 2, female count 3, average age 4, spacer 5, header 6, message count
        // 7, send user count 8, and leaves itemCount at 9.
        var idx = itemCount

        memberCountRow = idx++
        adminsCountRow = idx++
        sexRateRow = idx++
        femaleCountRow = idx++
        averageAgeRow = idx++

        spacerRow = idx++

        headerRow = idx++
        messageCountRow = idx++
        sendUserCountRow = idx++

        itemCount = idx
    }

    override fun onFragmentCreate(): Boolean {
        // A missing chat_id argument yields 0, which is still passed to loadGroupData.
        chatId = arguments.getInt("chat_id", 0)
        // Registered before the load is requested so a groupDataLoaded notification sent in reply
        // can reach this fragment.
        getNotificationCenter().addObserver(this, NotificationCenter.groupDataLoaded)
        // Row indices are fixed before any view exists, since the adapter reads itemCount and the
        // row fields.
        assignRowIndices()
        getMessagesController().loadGroupData(chatId)
        return true
    }

    override fun onFragmentDestroy() {
        // Pairs with the addObserver call in onFragmentCreate so the fragment gets no further
        // notifications once destroyed.
        getNotificationCenter().removeObserver(this, NotificationCenter.groupDataLoaded)
        super.onFragmentDestroy()
    }

    override fun createView(context: Context?): View {
        setupActionBar()
        // context!! throws if the framework passes null.
        setupListView(context!!)
        return fragmentView
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.groupDataLoaded) {
            // Only the first argument is read, and it is cast without a check, so a payload of
            // another type throws ClassCastException.
            chatInfo = args[0] as TLRPC2.TLRPCChatFull
            // Rebinds all rows so every value cell picks up the new chatInfo.
            listView?.adapter?.notifyDataSetChanged()
        }
    }

    inner class GroupInfoAdapter : RecyclerListView.SelectionAdapter() {
        // Rows only display data and are never selectable.
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return false
        }

        override fun getItemCount(): Int {
            return this@GroupInfoFragment.itemCount
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Type 0 is the section header text, type 1 a label and value cell, and any other type
            // a blank spacer at least 34dp tall.
            val view = when (viewType) {
                0 -> TextView(parent.context).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                    val p = AndroidUtilities.dp(20f)
                    setPadding(p, 0, p, AndroidUtilities.dp(5f))
                    gravity = Gravity.CENTER_VERTICAL
                }
                1 -> TextSettingsCell(parent.context).apply {
                    setLeftPadding(AndroidUtilities.dpToPx(30))
                    setRightPadding(AndroidUtilities.dpToPx(30))
                    setShowArrow(true)
                    setCellHeight(AndroidUtilities.dp(49f))
                }
                else -> View(parent.context).apply {
                    minimumHeight = AndroidUtilities.dp(34f)
                }
            }
            return RecyclerListView.ListViewHolder(view)
        }

        override fun getItemViewType(position: Int): Int {
            // Everything except the header and spacer is a value row, so with the default
            // numbering positions 0 to 4 and 7 to 8 get type 1, position 5 gets 2 and position 6
            // gets 0.
            return when (position) {
                headerRow -> 0
                spacerRow -> 2
                else -> 1
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            when (holder.itemViewType) {
                0 -> {
                    val textCell = holder.itemView as TextView
                    // The header row is the only type 0 position, so any other text cell would
                    // stay blank.
                    if (i == headerRow) {
                        textCell.text = LocaleController.getString("activtData", R.string.activtData)
                    }
                }
                1 -> {
                    val textCell = holder.itemView as TextSettingsCell
                    // Binding turns off the arrow enabled in onCreateViewHolder, so value rows
                    // show none.
                    textCell.setShowArrow(false)
                    // A new background is built on each bind because the corner shape depends on
                    // where the row sits within its group.
                    textCell.setBackground(createRowBackground(i))
                    when (i) {
                        memberCountRow -> {
                            textCell.setTextAndValue(
                                LocaleController.getString("groupMemberCount", R.string.groupMemberCount),
                                chatInfo?.participants_count?.toString() ?: "",
                                true
                            )
                        }
                        adminsCountRow -> {
                            textCell.setTextAndValue(
                                LocaleController.getString("groupAdminsCount", R.string.groupAdminsCount),
                                chatInfo?.admins_count?.toString() ?: "",
                                true
                            )
                        }
                        sexRateRow -> {
                            textCell.setTextAndValue(
                                LocaleController.getString("sexRate", R.string.sexRate),
                                if (chatInfo != null) chatInfo!!.male_female_ratio else "",
                                true
                            )
                        }
                        femaleCountRow -> {
                            textCell.setTextAndValue(
                                LocaleController.getString("femaleCount", R.string.femaleCount),
                                chatInfo?.female_count?.toString() ?: "",
                                true
                            )
                        }
                        // The final argument is false only here and for sendUserCountRow, the last
                        // row of each group.
                        averageAgeRow -> {
                            textCell.setTextAndValue(
                                LocaleController.getString("averageAge", R.string.averageAge),
                                chatInfo?.average_age?.toString() ?: "",
                                false
                            )
                        }
                        messageCountRow -> {
                            textCell.setTextAndValue(
                                LocaleController.getString("yesterdayMessageCount", R.string.yesterdayMessageCount),
                                chatInfo?.message_count?.toString() ?: "",
                                true
                            )
                        }
                        sendUserCountRow -> {
                            textCell.setTextAndValue(
                                LocaleController.getString("yesterdaySendMessageUserCount", R.string.yesterdaySendMessageUserCount),
                                chatInfo?.user_count?.toString() ?: "",
                                false
                            )
                        }
                    }
                }
            }
        }

        fun createRowBackground(position: Int): Drawable {
            // cornerRadii takes four x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left.
            return GradientDrawable().apply {
                setColor(Theme.getColor("windowBackgroundWhite"))
                when (position) {
                    // The first row of each group gets 16dp rounding on its top corners only.
                    memberCountRow, messageCountRow -> {
                        cornerRadii = floatArrayOf(
                            AndroidUtilities.dp(16f).toFloat(),
                            AndroidUtilities.dp(16f).toFloat(),
                            AndroidUtilities.dp(16f).toFloat(),
                            AndroidUtilities.dp(16f).toFloat(),
                            0f, 0f, 0f, 0f
                        )
                    }
                    // The last row of each group gets its bottom corners rounded; rows in between
                    // keep square corners, so each group stacks into one rounded card.
                    averageAgeRow, sendUserCountRow -> {
                        cornerRadii = floatArrayOf(
                            0f, 0f, 0f, 0f,
                            AndroidUtilities.dp(16f).toFloat(),
                            AndroidUtilities.dp(16f).toFloat(),
                            AndroidUtilities.dp(16f).toFloat(),
                            AndroidUtilities.dp(16f).toFloat()
                        )
                    }
                }
            }
        }
    }
}
