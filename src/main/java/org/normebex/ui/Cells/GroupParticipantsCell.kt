/*
 * Shows a group's members as a horizontal strip of avatar-and-name tiles under a section title,
 * with a share tile fixed at the end of the row. The outer cell stacks the title and a horizontal
 * row; in that row the list takes weight 4 and the share tile weight 1. Callers push data through
 * updateParticipants or updateUsers, and the adapter binds each tile from whichever list holds
 * entries. The same ParticipantCell type serves as both the recycled list tile and the share tile
 * by switching between its avatar and icon views.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ChatObject
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.UserConfig
import org.normebex.messenger.UserObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView

import x260ky.m720gs.a2m0t.wz00h.R

class GroupParticipantsCell(context: Context) : LinearLayout(context) {
    /**
     * Passed with UserConfig.selectedAccount to the custom-name lookup in bindUser, so it should
     * be set before any tiles are bound.
     */
    var currentAccount = 0

    var titleView: TextView? = null
    private var listView: RecyclerListView? = null
    var adapter: ParticipantsAdapter? = null
    private val cells = arrayListOf<ParticipantCell>()

    private var shareCell: ParticipantCell? = null
    /**
     * The setter uses GONE rather than INVISIBLE, so a hidden share tile takes no space and the
     * weighted list can fill the whole row.
     */
    var shareVisible = true
        set(value) {
            field = value
            shareCell?.visibility = if (value) VISIBLE else GONE
        }

    /**
     * Each update method clears both lists before filling one, so after any update at most one of
     * these holds entries.
     */
    var participants = arrayListOf<TLRPC.ChatParticipant>()
    var users = arrayListOf<TLRPC.User>()

    /**
     * Click events from the share tile go here; with no listener set, a click does nothing.
     */
    var listener: ShareListener? = null

    /**
     * this listener is responsible for share button
     * */
    interface ShareListener {
        fun onShare()
    }

    init {
        orientation = VERTICAL
        setPadding(0, AndroidUtilities.dp(12f), 0, AndroidUtilities.dp(12f))

        titleView = TextView(context)
        titleView?.setTextColor(Theme.getColor(Theme.key_sectionHeaderText))
        titleView?.setTextSize(12f)
        titleView?.maxLines = 1
        titleView?.text = LocaleController.getString("GroupMember", R.string.GroupMember)
        titleView?.setPadding(
            AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0
        )
        addView(titleView)

        val recyclerLayout = LinearLayout(getContext())
        recyclerLayout.orientation = HORIZONTAL

        listView = RecyclerListView(recyclerLayout.context, null, null)
        // Width 0 lets the weights split the row, so the list gets four fifths of the width and
        // the share tile one fifth.
        recyclerLayout.addView(listView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 4f))
        val layoutManager = LinearLayoutManager(recyclerLayout.context, RecyclerView.HORIZONTAL, false)
        listView?.layoutManager = layoutManager
        adapter = ParticipantsAdapter()
        listView?.adapter = adapter

        // share cell
        shareCell = ParticipantCell(context)
        // A selector drawable gives the share tile a visible pressed state.
        shareCell?.background = Theme.createSelectorDrawable(Theme.getColor("discoveryItemBackground"))
        cells.add(shareCell!!)

        // showing info and setting image
        shareCell!!.setShareItem(
            R.drawable.icon_info_share,
            LocaleController.getString("share", R.string.share)
        )

        // click listener
        shareCell!!.setOnClickListener {
            listener?.onShare()
        }

        recyclerLayout.addView(shareCell, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f))
        // The row sits 8dp below the title.
        addView(recyclerLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START, 0, 8, 0, 0))
    }

    /**
     * Clearing users too matters because the adapter prefers users; otherwise stale users would
     * hide the new participants. A null list leaves both lists empty and the strip shows no tiles.
     */
    fun updateParticipants(list: ArrayList<TLRPC.ChatParticipant>?) {
        participants.clear()
        users.clear()
        if (list != null) {
            participants.addAll(list)
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Mirrors updateParticipants: only the users list holds entries afterwards, or neither if the
     * list is null.
     */
    fun updateUsers(list: ArrayList<TLRPC.User>?) {
        participants.clear()
        users.clear()
        if (list != null) {
            users.addAll(list)
        }
        adapter?.notifyDataSetChanged()
    }

    inner class ParticipantsAdapter : RecyclerListView.SelectionAdapter() {
        /**
         * Returning false makes no tile selectable through the list's selection handling.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return false
        }

        override fun getItemCount(): Int {
            // Users win when both lists hold entries: with 3 users and 5 participants the count is
            // 3.
            return if (users.isNotEmpty()) users.size else {
                if (participants.isNotEmpty()) participants.size else 0
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder.itemView as ParticipantCell

            // Uses the same precedence as getItemCount, so position always falls inside the list
            // being read.
            if (users.size > 0) {
                val user = users[position]
                cell.bindUser(user)
            } else if (participants.size > 0) {
                val participant = participants[position]
                // A participant carries only user_id, so the user is looked up; if the lookup
                // returns null the cell is hidden.
                val user = MessagesController.getInstance().getUser(participant.user_id)
                if (user != null) {
                    cell.bindUser(user)
                } else {
                    // The hidden cell keeps its 72dp width, so an unknown user leaves a blank gap
                    // in the strip. Recycled cells become visible again through bindUser.
                    cell.hide()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = this@GroupParticipantsCell.context
            val cell = ParticipantCell(context)
            // Each member tile is 72dp wide at any name length; its height follows the row.
            val sizeBigDip = AndroidUtilities.dp(72f)
            cell.layoutParams = RecyclerView.LayoutParams(sizeBigDip, RecyclerView.LayoutParams.MATCH_PARENT)
            return RecyclerListView.ListViewHolder(cell)
        }
    }

    inner class ParticipantCell(context: Context) : FrameLayout(context) {
        private var avatarView: BackupImageView? = null
        private var nameView: TextView? = null
        private var paint: Paint? = null

        private var iconView: ImageFilterView? = null

        init {
            avatarView = BackupImageView(context)
            // A radius of 18.5dp is half the 37dp avatar size, so the avatar is drawn as a circle.
            avatarView?.setRoundRadius(AndroidUtilities.dp(18.5f))
            addView(
                avatarView,
                LayoutHelper.createFrame(
                    37,
                    37f,
                    Gravity.CENTER_HORIZONTAL,
                    0f,
                    10f,
                    0f,
                    0f
                )
            )

            // Stays hidden unless setShareItem runs, and that is called only on the share tile, so
            // list tiles never show it.
            iconView = ImageFilterView(context)
            iconView?.visibility = GONE
            // roundPercent 1 clips the gray square into a circle that matches the avatar's size
            // and position.
            iconView?.roundPercent = 1f
            iconView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            iconView?.setBackgroundColor(Color.parseColor("#bbbbbb"))
            addView(
                iconView,
                LayoutHelper.createFrame(
                    37,
                    37f,
                    Gravity.CENTER_HORIZONTAL,
                    0f,
                    10f,
                    0f,
                    0f
                )
            )


            nameView = TextView(context)
            nameView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(24).toFloat())
            nameView?.setTextColor(Theme.getColor(Theme.key_participantNameText))
            nameView?.maxLines = 1
            // Together with one line and end ellipsis, long names are cut at 50dp so they stay
            // inside the 72dp tile.
            nameView?.maxWidth = AndroidUtilities.dp(50f)
            nameView?.ellipsize = TextUtils.TruncateAt.END
            addView(
                nameView,
                LayoutHelper.createFrame(
                    LayoutHelper.WRAP_CONTENT,
                    -2f,
                    Gravity.CENTER_HORIZONTAL,
                    0f,
                    52f,
                    0f,
                    0f
                )
            )
        }

        private fun initPaint() {
            paint = Paint()
            paint?.isAntiAlias = true
            paint?.style = Paint.Style.FILL
            paint?.color = Theme.getColor("discoveryBackground")
        }

        fun hide() {
            avatarView?.visibility = GONE
            iconView?.visibility = GONE
            nameView?.visibility = GONE
        }

        /**
         * Swaps the avatar for the icon and shows the label, turning the tile into an action tile.
         */
        fun setShareItem(iconResId: Int, text: String) {
            avatarView?.visibility = GONE

            iconView?.visibility = VISIBLE
            nameView?.visibility = VISIBLE

            iconView?.setImageResource(iconResId)
            nameView?.text = text
        }

        fun bindUser(user: TLRPC.User) {
            // Null when the user has no photo; the AvatarDrawable below is then what the avatar
            // shows.
            val path = user.photo?.photo_small

            val avatarDrawable = AvatarDrawable()
            avatarDrawable.setInfo(user)

            // Restoring visibility is needed because a recycled cell may have been hidden by hide
            // for an unknown user.
            avatarView?.visibility = VISIBLE
            nameView?.visibility = VISIBLE

            avatarView?.setImage(path, "37_37", avatarDrawable)

            // a non-empty custom name replaces the user's own name
            var name = UserObject.getUserName(user)
            // The lookup depends on both the selected account and currentAccount; an empty or null
            // result keeps the name from UserObject.
            if (!TextUtils.isEmpty(
                    ChatObject.getCustomUserName(
                        UserConfig.selectedAccount, currentAccount,
                        user.id, true
                    )
                )
            ) {
                name = ChatObject.getCustomUserName(
                    UserConfig.selectedAccount, currentAccount,
                    user.id, true
                )
            }

            nameView?.text = name
        }
    }

}
