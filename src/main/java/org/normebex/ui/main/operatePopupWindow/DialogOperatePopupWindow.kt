/*
 * Bottom sheet showing a header with one dialog's avatar and name, followed by a list of actions
 * for that dialog. A caller sets baseFragment and then calls bindDialog, which resolves the user
 * or chat, fills the header views and asks PopupItemsFactory for the action rows. show adds the
 * notification observers and dismiss removes them. While the sheet is shown, a chatInfoDidLoad for
 * the bound chat rebuilds the rows with the loaded info, and a dismissDialogPopup, posted by the
 * row click handlers, closes the sheet.
 */
package org.normebex.ui.main.operatePopupWindow

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ChatObject
import org.normebex.messenger.ContactsController
import org.normebex.messenger.DialogUtils
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.messenger.UserObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.ActionBar.BottomSheet.BottomSheetCell
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import x260ky.m720gs.a2m0t.wz00h.R

class DialogOperatePopupWindow(context: Context) : BottomSheet(context, false),
    NotificationCenter.NotificationCenterDelegate {

    private val context: Context
    private val recyclerView: RecyclerListView
    private val adapter: PopupAdapter
    val logTag = "DialogOperatePopupWindow"
    private val avatarView: BackupImageView
    private val avatarPlaceholder: ImageView
    private val avatarDrawable: AvatarDrawable = AvatarDrawable()
    private val titleView: TextView
    private val divider: View
    /**
     * Each bindDialog resets user, chat and full info to null before resolving them, so values
     * never carry over from an earlier dialog. At most one of currentUser and currentChat ends up
     * set.
     */
    private var dialog: TLRPC.Dialog2? = null
    private var currentUser: TLRPC.User? = null
    private var currentChat: TLRPC.Chat? = null
    private var chatInfo: TLRPC.ChatFull? = null
    private var needsRefresh = false
    /**
     * Must be set before bindDialog, otherwise the rows are never built and the list stays empty.
     * The chatInfoDidLoad handler also requires it to be non-null.
     */
    var baseFragment: BaseFragment? = null;
    /**
     * Rows read directly by the adapter. Index 0 is a header placeholder and the rest are label,
     * icon and listener triples. The field is null until the first build, which gives an item
     * count of zero.
     */
    private var popupItems: ArrayList<Triple<String, Drawable?, View.OnClickListener?>>? = null

    /**
     * Rebuilds the rows from the given state and refreshes the whole list. For example, a provider
     * returning one action yields two rows: position 0 drawn as the header and position 1 as the
     * action cell.
     */
    private fun updateItems(
        baseFragment: BaseFragment,
        dialog: TLRPC.Dialog2?,
        currentUser: TLRPC.User?,
        currentChat: TLRPC.Chat?,
        chatInfo: TLRPC.ChatFull?
    ) {
        val itemsFactory = PopupItemsFactory()
        popupItems = itemsFactory.buildItems(baseFragment, dialog, currentUser, currentChat, chatInfo)
        // The placeholder shifts the provider's items so they start at position 1, matching
        // getItemViewType, which treats only position 0 as the header. The placeholder's text,
        // icon and listener are never bound.
        popupItems?.add(0, Triple("", Theme.transparent, null))
        adapter?.notifyDataSetChanged()
    }

    /**
     * Called from show, so the sheet reacts to notifications only between show and dismiss. A
     * chatInfoDidLoad arriving before show is not received.
     */
    fun subscribeNotifications() {
        baseFragment?.getNotificationCenter()?.addObserver(this, NotificationCenter.dismissDialogPopup)
        baseFragment?.getNotificationCenter()?.addObserver(this, NotificationCenter.chatInfoDidLoad)
    }

    fun unsubscribeNotifications() {
        baseFragment?.getNotificationCenter()?.removeObserver(this, NotificationCenter.dismissDialogPopup)
        baseFragment?.getNotificationCenter()?.removeObserver(this, NotificationCenter.chatInfoDidLoad)
    }

    /**
     * Requires a non-null dialog. Resolves the peer from the dialog id, sets the header title and
     * avatar, then rebuilds the rows if baseFragment is set.
     */
    fun bindDialog(dialog: TLRPC.Dialog2?) {
        val currentAccount = UserConfig.selectedAccount
        currentChat = null
        currentUser = null
        chatInfo = null
        this.dialog = dialog;
        // For encrypted dialogs, the upper 32 bits of the dialog id give the encrypted chat id,
        // and the header shows that chat's user. If either lookup misses, no user or chat is set.
        if (DialogUtils.isEncryptedDialog(dialog!!.id)) {
            val encryptedChat =
                MessagesController.getInstance(currentAccount).getEncryptedChat((dialog.id shr 32).toInt())
            if (encryptedChat != null) {
                currentUser =
                    MessagesController.getInstance(currentAccount).getUser(encryptedChat.user_id)
            }
        } else {
            // Otherwise the lower 32 bits decide: a positive value is a user id and a negative
            // value is a negated chat id. For example, id -123 gives lowerId -123 and looks up
            // chat 123.
            val lowerId = dialog.id.toInt();
            if (lowerId > 0) {
                currentUser = MessagesController.getInstance(currentAccount).getUser(lowerId)
            } else {
                currentChat = MessagesController.getInstance(currentAccount).getChat(-lowerId)
                if (currentChat != null) {
                    // Requests the full chat so its info can arrive later through chatInfoDidLoad
                    // and rebuild the rows. Until then chatInfo stays null.
                    baseFragment?.getMessagesController()?.loadFullChat(currentChat!!.id, 0, true)
                }
            }
        }
        // The title falls back from the chat title to the user's name, with newlines turned into
        // spaces for the single-line view. Deleted users show the hidden-name string and service
        // users show the app name.
        var title = currentChat?.title?.replace("\n", " ")
        if (title == null) {
            if (currentUser != null) {
                title = if (UserObject.isDeleted(currentUser)) {
                    LocaleController.getString("HiddenName", R.string.HiddenName)
                } else if (UserObject.isServiceUser(currentUser)) {
                    LocaleController.getString("AppName", R.string.AppName)
                } else {
                    val name = ContactsController.formatName(currentUser?.first_name, currentUser?.last_name)
                    name.replace("\n", " ");
                }
            } else {
                title = "";
            }
        }
        titleView.text = title;
        avatarDrawable.clear()

        // Header entries replace the resolved title with the archived-chats label and show the
        // avatar drawable with no photo.
        if (dialog is TLRPC.TgDialogHeader){
            avatarPlaceholder.visibility = View.GONE
            titleView.text = LocaleController.getString("ArchivedChats", R.string.ArchivedChats);
            avatarDrawable.setAvatarType(0)
            avatarDrawable.setAvatarStyle(2)
            avatarView.setImage(null, "50_50", avatarDrawable, 0);
        }else{
            avatarDrawable.setAvatarStyle(0);

            if (currentUser != null) {
                avatarPlaceholder.visibility = View.GONE
                avatarDrawable.setInfo(currentUser);
                avatarView.setImage(
                    UserObject.getPhotoLocation(currentUser, false), "60_60",
                    avatarDrawable
                );
                if (UserObject.isUserSelf(currentUser)) {
                    avatarDrawable.setAvatarType(1);
                } else if (!UserObject.isServiceUser(currentUser)) {
                    UserObject.getPhotoLocation(currentUser, false);
                }
            } else if (currentChat != null) {
                // Chats show the placeholder badge over the avatar. The icon is the channel icon
                // for broadcasts; otherwise anonymous, then megagroup, then plain group, in that
                // order of precedence.
                avatarPlaceholder.visibility = View.VISIBLE
                avatarPlaceholder.elevation =
                    getContext().resources.getDimension(R.dimen.groupIconElevation);
                avatarPlaceholder.translationZ =
                    getContext().resources.getDimension(R.dimen.groupIconZ);
                avatarPlaceholder.background =
                    getContext().resources.getDrawable(R.drawable.dialog_list_group_circle_bg);
                if (ChatObject.isBroadcast(currentChat)) {
                    avatarPlaceholder.setImageDrawable(Theme.channelIconDrawable);
                } else {
                    val drawable =
                        if (currentChat!!.anonymous) Theme.anonymousGroupIconDrawable else if (currentChat!!.megagroup) Theme.megaGroupIconDrawable else Theme.groupIconDrawable
                    avatarPlaceholder.setImageDrawable(drawable);
                }
                // When the chat has no photo, null is passed so that only the avatar drawable is
                // drawn.
                val photo =
                    if (currentChat!!.photo != null) currentChat!!.photo.photo_small else null;
                avatarDrawable.setInfo(currentChat);
                avatarView.setImage(photo, "60_60", avatarDrawable);
            }
        }
        val host = baseFragment;
        if (host != null) {
            updateItems(host, dialog, currentUser, currentChat, chatInfo)
        }
    }

    /**
     * Observers are removed on every dismiss, including the one triggered by dismissDialogPopup.
     */
    override fun dismiss() {
        super.dismiss()
        unsubscribeNotifications()
    }

    override fun show() {
        super.show()
        subscribeNotifications()
    }

    /**
     * The header views are created once here and added to the header row by the adapter, so
     * bindDialog updates them in place and onBindViewHolder has nothing to bind for the header.
     */
    init {
        this.context = context

        avatarView = BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(50f));

        avatarPlaceholder = ImageView(context);
        val padding = AndroidUtilities.dp(6f);
        avatarPlaceholder.setPadding(padding, padding, padding, padding);

        titleView = TextView(context);
        titleView.setSingleLine()
        titleView.gravity = Gravity.CENTER
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        titleView.setTextColor(Theme.getColor("key_day252525_nightffffff"))
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END

        divider = View(context);
        divider.setBackgroundColor(Color.parseColor(if (Theme.isCurrentThemeDark()) "#414141" else "#dddddd"));

        fullWidth = true

        recyclerView = RecyclerListView(context)
        recyclerView.setTag(14)
        // Orientation 1 is vertical, not reversed.
        recyclerView.setLayoutManager(LinearLayoutManager(recyclerView.context, 1, false))
        adapter = PopupAdapter(context)
        recyclerView.setAdapter(adapter)
        recyclerView.setVerticalScrollBarEnabled(false)
        recyclerView.setClipToPadding(false)
        recyclerView.setGlowColor(Theme.getColor("dialogScrollGlow"))
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        // Leaves 40dp below the last row. Because clipToPadding is off, rows still draw into that
        // space while scrolling.
        recyclerView.setPadding(
            0,
            0,
            0,
            AndroidUtilities.dp(40f)
        )
        setCustomView(recyclerView)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.dismissDialogPopup) {
            dismiss()
        } else if (id == NotificationCenter.chatInfoDidLoad) {
            // Accepts only the ChatFull of the currently bound chat. Loads for other chats are
            // ignored, and nothing is rebuilt for user dialogs because currentChat is null.
            val chatFull = args[0] as TLRPC.ChatFull
            if (currentChat != null && chatFull.id == currentChat!!.id) {
                chatInfo = chatFull
                updateItems(baseFragment!!, dialog, currentUser, currentChat, chatInfo)
            }
        }
    }

    /**
     * Renders popupItems: view type 0 is the header built from the shared views, and type 1 is an
     * action cell.
     */
    private inner class PopupAdapter(private val context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Action cells are BottomSheetCell rows with a visible icon, left-aligned content and
            // a selector background. Their 64dp height is applied when they are bound.
            if (viewType == 1) {
                val dividerView = BottomSheetCell(context, 2);
                dividerView.setIconVisible(true);
                dividerView.setTextGravity(Gravity.CENTER)
                dividerView.setBackground(Theme.getSelectorDrawable());
                dividerView.setContentGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT);
                return CellHolder(dividerView);
            } else {
                // The header FrameLayout stacks the divider bar near the top, a 100 by 100 avatar
                // 25dp down, the title 130 down, a spacer as wide as the real screen, and a 32 by
                // 32 chat badge 93dp down with a 34dp left margin.
                val layout = FrameLayout(context);
                layout.setPadding(
                    AndroidUtilities.dp(16f),
                    0, AndroidUtilities.dp(16f),
                    AndroidUtilities.dp(4f)
                )
                layout.setBackground(null)

                //avatar and title
                layout.addView(
                    divider,
                    LayoutHelper.createFrame(
                        60f, 3f, Gravity.CENTER_HORIZONTAL, 0f, 5f,
                        0f, 0f
                    )
                )
                val iconParams =
                    LayoutHelper.createFrame(100, 100);
                iconParams.gravity = Gravity.CENTER_HORIZONTAL;
                iconParams.topMargin = (AndroidUtilities.dp(25f));
                layout.addView(avatarView, iconParams);
                layout.addView(
                    titleView,
                    LayoutHelper.createFrame(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(),
                        Gravity.TOP or Gravity.CENTER_HORIZONTAL,
                        0f,
                        130f,
                        0f,
                        0f
                    )
                );
                val fill = View(context);
                layout.addView(
                    fill,
                    LayoutHelper.createFrame(
                        AndroidUtilities.getRealScreenSize().x,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )

                val avatarParams =
                    LayoutHelper.createFrame(32, 32);
                avatarParams.gravity = Gravity.CENTER_HORIZONTAL;
                avatarParams.topMargin = (AndroidUtilities.dp(93f));
                avatarParams.leftMargin = (AndroidUtilities.dp(34f));
                layout.addView(avatarPlaceholder, avatarParams);
                return LayoutHolder(layout);
            }
        }

        override fun onBindViewHolder(cellHolder: RecyclerView.ViewHolder, position: Int) {
            if (cellHolder.itemViewType == 1) {
                val dialogCell = cellHolder.itemView as BottomSheetCell
                dialogCell.setLayoutParams(
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        AndroidUtilities.dp(64f)
                    )
                )

                val item = getItem(position)
                if (item != null) {
                    dialogCell.setTextAndIcon(item.first, item.second)
                    dialogCell.setTextColor(Theme.getColor(Theme.key_dialogTextBlack))
                    dialogCell.setOnClickListener(item.third);
                    // Icons are tinted red only when the cell's displayed text equals the
                    // localized Delete label; all other rows get the theme color. A row is
                    // therefore recognised by its label, not its position.
                    dialogCell.setIconColorFilter(
                        PorterDuffColorFilter(
                            if (dialogCell.getText() == LocaleController.getString(
                                    "Delete",
                                    R.string.Delete
                                )
                            ) Color.parseColor("#ea4e3d") else Theme.getColor("key_010101_ffffff"),
                            PorterDuff.Mode.SRC_IN
                        )
                    );
                }
            } else if (cellHolder.itemViewType == 0) {
                val layout = cellHolder.itemView as FrameLayout;
            }
        }

        override fun getItemCount(): Int {
            return if (popupItems != null) popupItems!!.size else 0
        }

        /**
         * Position 0 is always the header, matching the placeholder that updateItems inserts.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                1
            }
        }

        fun getItem(position: Int): Triple<String, Drawable?, View.OnClickListener?>? {
            return if (popupItems != null) {
                popupItems!!.get(position)
            } else {
                null
            }
        }

        private inner class LayoutHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

        private inner class CellHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    }
}
