/*
 * Builds a screen that previews chat bubbles at the current message font size, over a header bar
 * with a done item and above a white strip at the bottom. createView lays out the views, hands the
 * list an inner MessagePreviewAdapter and, as its last step, records fontSize in originalSize,
 * which both exit paths read later. The adapter builds its four sample rows once. It reads
 * currentAccount and userConfig from the enclosing fragment, so it is only created from
 * createView. Each resume rebinds every row.
 */
package org.normebex.ui.ptactivities

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.style.CharacterStyle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessageObject
import org.normebex.messenger.MessagesController
import org.normebex.messenger.config.AppConfig
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.BaseCell
import org.normebex.ui.Cells.ChatMessageCell
import org.normebex.ui.Cells.MessageRowCell
import org.normebex.ui.components.ContainerLayout
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Live preview of the message font size. Changes to MessagesController.fontSize apply at
 * once. Only DONE persists them through AppConfig, and both back paths put originalSize back.
 */
class MessageSizeFragment : BaseFragment() {
    private var doneItem: View? = null
    private var recyclerView: RecyclerListView? = null
    private var previewAdapter: MessagePreviewAdapter? = null
    private var container: ContainerLayout? = null

    /**
     * Holds fontSize as read at the end of createView. It stays 0 if createView never ran, and
     * onBackPressed would then write 0 into fontSize.
     */
    private var originalSize = 0


    init {
        hasOwnBackground = false
    }


    /**
     * Restores fontSize before rebuildAllFragmentViews runs, so the rebuilt views see the restored
     * value rather than the previewed one. Unlike the menu path with id -1, this path also reloads
     * theme resources and rebuilds the views.
     */
    override fun onBackPressed(): Boolean {
        Theme.reloadAllResources()
        MessagesController.fontSize = originalSize
        parentLayout.rebuildAllFragmentViews(false, false)
        return super.onBackPressed()
    }


    /**
     * Back is allowed in every state, so onBackPressed always gets its turn to restore the size.
     */
    override fun allowBackPress(): Boolean {
        return true
    }


    override fun onFragmentClosed() {
        super.onFragmentClosed()
    }


    override fun createView(context: Context): View? {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(false)
        actionBar.setTitle("Change Message Size")
        // Adds the done item, 56dp wide, under DONE_ID; onMenuItemClick below matches on that id.
        doneItem = actionBar.getRightMenu().addItemWithWidth(
            DONE_ID,
            R.drawable.ic_done,
            AndroidUtilities.dp(56f)
        )
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Id -1 discards the preview: it puts originalSize back and finishes without
                // reloading resources or rebuilding other views.
                if (id == -1) {
                    MessagesController.fontSize = originalSize
                    finishFragment()
                } else if (id == DONE_ID) {
                    // Saves the size that is active now and leaves it applied; originalSize is not
                    // touched on this path.
                    AppConfig.setMessageSize(MessagesController.fontSize)
                    finishFragment()
                }
            }
        })


        container = object : ContainerLayout(context) {
            override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
                val result = super.drawChild(canvas, child, drawingTime)
                // The action bar is added as the first child, so this overlay draws after the bar
                // but before the list. It is given the bar's height while the bar is visible and 0
                // while it is hidden.
                if (child === actionBar && parentLayout != null) {
                    parentLayout.drawFragmentOverlay(
                        canvas,
                        if (actionBar.visibility == VISIBLE) actionBar.measuredHeight else 0
                    )
                }
                return result
            }

            // Only the action bar and the list are measured here. The list gets the exact full
            // width and the height left below the bar; for example, 1920 px with a 168 px bar
            // leaves 1752 px.
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val width = View.MeasureSpec.getSize(widthMeasureSpec)
                val height = View.MeasureSpec.getSize(heightMeasureSpec)
                setMeasuredDimension(width, height)
                measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0)
                val actionBarHeight = actionBar.measuredHeight
                val viewHeight =
                    if (actionBar.visibility == VISIBLE) height - actionBarHeight else height
                // recyclerView is assigned further down in createView, before the container is
                // attached, so it is set by the time measuring happens.
                val layoutParams =
                    recyclerView!!.layoutParams as FrameLayout.LayoutParams
                layoutParams.topMargin = actionBarHeight
                recyclerView!!.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        width,
                        View.MeasureSpec.EXACTLY
                    ), View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
                )
            }
        }
        container!!.background = Theme.createWallpaperDrawable(false)
        container!!.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f))
        recyclerView = RecyclerListView(context, null, null)
        recyclerView!!.setVerticalScrollBarEnabled(true)
        // With no item animator, the full rebind in onFragmentResume swaps content without change
        // animations.
        recyclerView!!.setItemAnimator(null)
        recyclerView!!.setLayoutAnimation(null)
        // Adds 4dp of padding above and below the rows. With clipToPadding off, rows still draw
        // while they scroll through that padding.
        recyclerView!!.setPadding(0, AndroidUtilities.dp(4f), 0, AndroidUtilities.dp(4f))
        recyclerView!!.setClipToPadding(false)
        // The layout is reversed, so position 0 sits at the bottom. The last list entry, the date
        // row, therefore shows at the top, and the messages read upward from index 0.
        recyclerView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        // The scrollbar moves to the left edge for right-to-left locales.
        recyclerView!!.setVerticalScrollbarPosition(if (LocaleController.isRTL) View.SCROLLBAR_POSITION_LEFT else View.SCROLLBAR_POSITION_RIGHT)
        container!!.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP or Gravity.LEFT))
        recyclerView!!.setAdapter(MessagePreviewAdapter(context).also { previewAdapter = it })

        // The root stacks the container, a shadow and a bottom strip. The container's bottom
        // margin of 60 leaves room for the 60-high strip, and the 3-high shadow sits just above
        // it.
        fragmentView = FrameLayout(context)
        (fragmentView as FrameLayout).addView(
            container,
            LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                -1f,
                Gravity.TOP or Gravity.LEFT,
                0f,
                0f,
                0f,
                60f
            )
        )
        val shadow = View(context)
        shadow.setBackgroundResource(R.drawable.header_shadow_reverse)
        (fragmentView as FrameLayout).addView(
            shadow,
            LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3f, Gravity.BOTTOM or Gravity.LEFT, 0f, 0f, 0f, 60f)
        )

        val bottomLayout = FrameLayout(context)
        bottomLayout.setBackgroundColor(Color.WHITE)
        (fragmentView as FrameLayout).addView(
            bottomLayout,
            LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                60,
                Gravity.BOTTOM or Gravity.LEFT
            )
        )

        // Read after the views are built; any change made to fontSize before this line counts as
        // the original value.
        originalSize = MessagesController.fontSize

        return fragmentView
    }

    /**
     * Rebinds every preview row on each resume. previewAdapter is still null if createView has not
     * run yet.
     */
    override fun onFragmentResume() {
        super.onFragmentResume()
        if (previewAdapter != null) {
            previewAdapter!!.notifyDataSetChanged()
        }
    }




    /**
     * Inner class, because the sample messages need currentAccount and userConfig from the
     * fragment.
     */
    inner class MessagePreviewAdapter(private val context: Context) :
        RecyclerListView.SelectionAdapter() {
        private val messages: ArrayList<MessageObject>

        /**
         * No row is selectable, so the preview does not react as a list item.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            return false
        }

        override fun getItemCount(): Int {
            return messages.size
        }

        /**
         * Positions outside the list report 4. This lets onBindViewHolder query position - 1 and
         * position + 1 at both ends without a bounds check; no cell is built for type 4.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position >= 0 && position < messages.size) {
                messages[position].type
            } else {
                4
            }
        }

        /**
         * The list must hold only view types 0 and 1. Any other type leaves view null, and view!!
         * below then throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: BaseCell?
            when (viewType) {
                0 -> {
                    view = ChatMessageCell(context)
                    // Every callback is a no-op or returns false, so taps, long presses and
                    // playback in the preview do nothing.
                    view.setDelegate(object : ChatMessageCell.Delegate{
                        override fun didPressVoteButton(cell: ChatMessageCell?, answer: TLRPC2.PollAnswer?) {

                        }

                        override fun didPressMessage(cell: ChatMessageCell?, message: TLRPC.Message?) {

                        }

                        override fun canPerformActions(): Boolean {
                            return false
                        }

                        override fun didUpdateUser(changed: Boolean, user: TLRPC.User?) {

                        }

                        override fun didPressImage(
                            cell: ChatMessageCell,
                            x: Float,
                            y: Float
                        ) {
                        }

                        override fun didPressBotButton(cell: ChatMessageCell, button: TLRPC.KeyboardButton) {

                        }

                        override fun didPressUrl(
                            messageObject: MessageObject,
                            url: CharacterStyle,
                            longPress: Boolean
                        ) {
                        }

                        override fun didPressInstantButton(
                            cell: ChatMessageCell,
                            type: Int
                        ) {
                        }

                        override fun videoTimerReached() {

                        }

                        override fun didLongPress(
                            cell: ChatMessageCell,
                            x: Float,
                            y: Float
                        ) {
                        }

                        override fun didPressChannelAvatar(
                            cell: ChatMessageCell,
                            chat: TLRPC.Chat,
                            postId: Int
                        ) {

                        }

                        override fun didPressUserAvatar(cell: ChatMessageCell, user: TLRPC.User) {

                        }

                        override fun didPressCancelSendButton(cell: ChatMessageCell) {

                        }

                        override fun needOpenWebView(
                            url: String,
                            title: String,
                            description: String,
                            originalUrl: String,
                            width: Int,
                            height: Int
                        ) {
                        }

                        override fun needPlayMessage(messageObject: MessageObject): Boolean {
                            return false
                        }

                        override fun didSelectMessage(id: Int) {
                        }

                        override fun didPressOther(
                            cell: ChatMessageCell,
                            x: Float,
                            y: Float
                        ) {
                        }

                        override fun didPressReplyMessage(cell: ChatMessageCell, id: Int) {
                        }

                        override fun didPressShare(cell: ChatMessageCell) {

                        }

                        override fun isChatAdminCell(uid: Int): Boolean {
                            return false
                        }

                        override fun didPressViaBot(
                            cell: ChatMessageCell,
                            username: String
                        ) {
                        }
                    })

                }
                1 -> {
                    // The row cell is built with the fragment's currentAccount; only the date
                    // sample is given type 1 and lands here.
                    view = MessageRowCell(currentAccount, context)
                    (view as MessageRowCell).setDelegate(object : MessageRowCell.Delegate {
                        override fun didClickImage(cell: MessageRowCell) {
                        }

                        override fun didLongPress(cell: MessageRowCell, x: Float, y: Float) {
                        }

                        override fun didPressBotButton(messageObject: MessageObject, button: TLRPC.KeyboardButton) {
                        }

                        override fun needOpenUserProfile(uid: Int) {
                        }

                        override fun didPressReplyMessage(cell: MessageRowCell, position: Int) {
                        }
                    })
                }
                else -> {
                    view = null
                }
            }
            view!!.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return RecyclerListView.ListViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val messageObject = messages[position]
            val itemView = viewHolder.itemView
            if (itemView is ChatMessageCell) {
                // Cleared on every bind, because a recycled cell may carry state from an earlier
                // bind.
                itemView.isChat = false
                // messages[position - 1] and messages[position + 1] are read only when the neighbour's type
                // equals this holder's type. An out-of-range index reports 4 and never matches
                // these cells.
                val prevType = getItemViewType(position - 1)
                val nextType = getItemViewType(position + 1)
                // The time gap to neighbouring messages is computed but not used
                if (messageObject.messageOwner.reply_markup !is TLRPC.TL_replyInlineMarkup && prevType == viewHolder.itemViewType) {
                    val prevMessage = messages[position - 1]
                    if (prevMessage.getFromId() == messageObject.getFromId()) {
                        Math.abs(prevMessage.messageOwner.date - messageObject.messageOwner.date)
                    }
                }
                if (nextType == viewHolder.itemViewType) {
                    val nextMessage = messages[position + 1]
                    if (nextMessage.messageOwner.reply_markup !is TLRPC.TL_replyInlineMarkup && nextMessage.getFromId() == messageObject.getFromId()) {
                        Math.abs(nextMessage.messageOwner.date - messageObject.messageOwner.date)
                    }
                }
                itemView.setFullyDraw(
                    true
                )
                itemView.setMessageObject(messageObject, null, false, false)
            } else if (itemView is MessageRowCell) {
                // Alpha is set back to fully opaque on every bind.
                itemView.setMessageObject(messageObject)
                itemView.setAlpha(1.0f)
            }
        }

        /**
         * Fills the list in the order index 0 "current project", index 1 the incoming reply, index
         * 2 the first outgoing message, index 3 the date row. Because the layout is reversed, the
         * screen shows them in the opposite order, with the date row on top.
         */
        init {
            messages = ArrayList()
            // Works in seconds, one hour before now. For example, with now at 10,000,000 s, time
            // is 9,996,400: the date row uses 9,996,400, two messages use 9,996,460 and one uses
            // 9,997,360.
            val time = (System.currentTimeMillis() / 1000).toInt() - 3600
            var message: TLRPC.Message =
                TLRPC.TL_message()
            message.message = "Deliver messages with illustration always challenging \uD83C\uDFB6."
            message.date = time + 60
            message.dialog_id = 1
            message.flags = 259
            message.from_id = TLRPC.TL_peerUser().also { it.user_id = userConfig.clientUserId }
            message.id = 1
            message.media = TLRPC.TL_messageMediaEmpty()
            message.out = true
            message.to_id = TLRPC.TL_peerUser()
            message.to_id.user_id = 0
            // Built first but added only after the reply. It is also used as that reply's target
            // object.
            val messageObject = MessageObject(currentAccount, message, null, true)
            message =
                TLRPC.TL_message()
            message.message = "This is my current project."
            message.date = time + 960
            message.dialog_id = 1
            message.flags = 259
            message.from_id = TLRPC.TL_peerUser().also { it.user_id = userConfig.clientUserId }
            // Every sample shares id 1; nothing in this adapter looks rows up by id.
            message.id = 1
            message.media = TLRPC.TL_messageMediaEmpty()
            message.out = true
            message.to_id = TLRPC.TL_peerUser()
            message.to_id.user_id = 0
            messages.add(MessageObject(currentAccount, message, null, true))
            message =
                TLRPC.TL_message()
            message.message =
                "We excuse our sloth under the pretext of difficulty"
            message.date = time + 60
            message.dialog_id = 1
            message.flags = 265
            message.from_id = null
            message.id = 1
            message.reply_to_msg_id = 5
            message.media = TLRPC.TL_messageMediaEmpty()
            message.out = false
            message.to_id = TLRPC.TL_peerUser()
            message.to_id.user_id = userConfig.clientUserId
            val messageObject2 = MessageObject(currentAccount, message, null, true)
            messageObject2.customReplyName = "Michelle"
            // The reply target is attached directly as the first outgoing sample, together with a
            // custom sender name.
            messageObject2.replyMessageObject = messageObject
            messages.add(messageObject2)
            messages.add(messageObject)
            message =
                TLRPC.TL_message()
            // The text of the date row is formatDateChat applied to time, which is in seconds.
            message.message = LocaleController.formatDateChat(time.toLong())
            message.id = 0
            message.date = time
            val messageObject3 = MessageObject(currentAccount, message, null, false)
            messageObject3.contentType = 10
            // Type 1 sends this row to MessageRowCell in onCreateViewHolder; the others keep the
            // type MessageObject gave them.
            messageObject3.type = 1
            messageObject3.isDateObject = true
            messages.add(messageObject3)
        }
    }

    companion object {
        /**
         * Id of the done item; onMenuItemClick compares against it to tell saving apart from the
         * -1 discard path.
         */
        private const val DONE_ID = 1
    }
}
