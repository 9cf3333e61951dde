/*
 * Builds the editable settings screen for one group chat. onFragmentCreate loads the chat,
 * blocking on the storage queue if it is not cached, starts the server loads and registers
 * NotificationCenter observers. updateRows turns currentChat, chatInfo and channelExpansion into
 * list positions held in the *Row fields, and GroupInfoAdapter reads those fields to choose and
 * bind cells. Taps go through onItemClick to editor fragments or the system ringtone picker, whose
 * callbacks send changes through MessagesController; incoming notifications update the fields,
 * recompute rows and refresh the adapter. updateRows must run before any notifyDataSetChanged,
 * because getItemCount and getItemViewType read the row fields directly.
 */
package org.normebex.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.concurrent.Semaphore
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ChatObject
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessageObject
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.config.AppConfigs2
import org.normebex.tgnet.TLRPC2
import org.normebex.tgnet.PTRPC2
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.ActionRowCell
import org.normebex.ui.Cells.GroupLabelCell
import org.normebex.ui.Cells.ShadowSectionCell
import org.normebex.ui.Cells.TextCheckCell
import org.normebex.ui.Cells.UserStatsCell
import org.normebex.ui.Cells.TextSettingsCell_New
import org.normebex.ui.GameTypeSelectFragment
import org.normebex.ui.PhotoViewer
import org.normebex.ui.chat.profile.ExpandableBioView
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.ImageUpdater
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.moment.messenger.TextLinkifier
import org.normebex.ui.moment.ui.MomentLocationActivity
import org.normebex.ui.nearby.ui.GreetingActivity
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Acts as a NotificationCenter observer for chat updates and as an ImageUpdaterDelegate through
 * didUploadPhoto. The ImageUpdater built in onFragmentCreate gets its own anonymous delegate,
 * which calls changeChatAvatar with the uploaded file, so the two upload paths run separately.
 */
class GroupInfoEditActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate, ImageUpdater.ImageUpdaterDelegate {
    private var hasPeerSettings = false
    /**
     * The game tag shown in gameRow; null is rendered as the localized "Unbound" label. It is set
     * by the GameTypeSelectFragment callback, by chatInfoDidLoad when tag codes exist, by
     * CHAT_TAG_UPDATED type 1, and by applyChatInfo.
     */
    private var gameTag: TLRPC2.GameTagField? = null
    /**
     * Total number of list positions, including spacer positions that no row field points to;
     * getItemCount returns it, and updateRows rebuilds it from zero.
     */
    private var rowCount = 0
    private var listView: RecyclerListView? = null
    private var listAdapter: RecyclerListView.SelectionAdapter? = null
    /**
     * Image view of the most recently bound AvatarCell; the photo viewer placeholder, avatar
     * deletion and didUploadPhoto all act on it, so it stays null until the avatar row has been
     * bound.
     */
    private var avatarImage: BackupImageView? = null
    private var avatarFile: TLRPC.InputFile? = null
    /**
     * Small photo location recorded while binding the avatar row; showAvatarOptions offers open
     * and delete only when this and the chat's big photo are both non-null.
     */
    private var avatar: TLRPC.FileLocation? = null
    /**
     * Group statistics, which onFragmentCreate requests only for members without creator or admin
     * rights; once it is set, updateRows adds groupDataRow.
     */
    private var channelExpansion: TLRPC2.TLRPCChatFull? = null
    /**
     * Read from the "chat_id" argument; 0 makes onFragmentCreate return false. Its negation is
     * used as the dialog id for notification settings and the photo viewer.
     */
    private var chatId = 0
    private var currentChat: TLRPC.Chat? = null
    private var imageUpdater: ImageUpdater? = null
    /**
     * Peer built with only the id, a channel peer for supergroups and a basic chat peer otherwise.
     * It is passed to loadPeerSettings.
     */
    private var inputPeer: TLRPC.InputPeer? = null
    /**
     * Full chat info, which stays null until chatInfoDidLoad arrives or a setter provides it; the
     * about, nickname, tag and game cells fall back to empty or default values while it is null.
     */
    private var chatInfo: TLRPC.ChatFull? = null
    private var avatarDrawable: AvatarDrawable? = null
    private var cameraDrawable: Drawable? = null
    /**
     * Each row field holds a list position, or -1 when the row is hidden. Positions start at 0, so
     * a hidden row never equals a real position in onItemClick or in the adapter's comparisons.
     */
    private var avatarRow = -1
    private var nameRow = -1
    private var nickNameRow = -1
    private var aboutRow = -1
    private var aboutTextRow = -1
    private var tagsRow = -1
    private var gameRow = -1
    private var locationRow = -1
    private var notificationsRow = -1
    private var soundRow = -1
    private var groupDataRow = -1
    private var membersRow = -1
    private var adminsRow = -1
    private var linkRow = -1
    private var usernameRow = -1
    private var infoSectionRow = -1
    private var settingsSectionRow = -1
    private var leaveRow = -1

    /**
     * Returns false, so the fragment is not opened, when chat_id is 0 or the chat can be found
     * neither in memory nor in storage. Otherwise it starts the full chat, peer settings and (for
     * plain members) statistics loads, subscribes to notifications and computes the first row
     * layout.
     */
    override fun onFragmentCreate(): Boolean {
        chatId = arguments.getInt("chat_id", 0)
        if (this.chatId != 0) {

            currentChat = getMessagesController().getChat(chatId)

            if (this.currentChat == null) {
                // A zero-permit semaphore makes this thread wait until the storage-queue runnable
                // has read the chat. release() comes after the assignment, so the check below sees
                // the loaded value. If acquire is interrupted, the exception is only logged, and
                // the check runs on whatever currentChat holds at that moment.
                val semaphore = Semaphore(0)
                getMessagesStorage().getStorageQueue().postRunnable {
                    this@GroupInfoEditActivity.currentChat = this@GroupInfoEditActivity.getMessagesStorage().getChatSync(this.chatId)
                    semaphore.release()
                }

                try {
                    semaphore.acquire()
                } catch (e: Exception) {
                    FileLog.e(e)
                }

                if (this.currentChat == null) {
                    return false
                }
                // Puts the chat loaded from storage into the controller's cache, so later
                // getChat(chatId) calls in updateInterfaces, showAvatarOptions and the photo
                // viewer can find it.
                getMessagesController().putChat(this.currentChat, true)
            }

            getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad)
            imageUpdater = ImageUpdater()
            // Fires when ImageUpdater finishes an upload and applies the uploaded file as the chat
            // avatar; nothing happens if chatId has since been set to 0.
            imageUpdater!!.delegate = object : ImageUpdater.ImageUpdaterDelegate {
                override fun didUploadPhoto(file: TLRPC.InputFile?, bigSize: TLRPC.PhotoSize?, smallSize: TLRPC.PhotoSize?) {
                    if (getChatId() != 0) {
                        getMessagesController().changeChatAvatar(getChatId(), file)
                    }
                }
            }
            imageUpdater?.parentFragment = this
            // The loaded full chat comes back as chatInfoDidLoad, and didReceivedNotification
            // stores it in chatInfo and recomputes rows.
            getMessagesController().loadFullChat(chatId, classGuid, true)
            // Supergroups are addressed as channels and ordinary groups as basic chats; in both
            // cases only the id is filled in.
            if (ChatObject.isSupergroup(currentChat)) {
                inputPeer = TLRPC.InputPeerChannel()
                (inputPeer as TLRPC.InputPeerChannel).channel_id = this.chatId
            } else {
                inputPeer = TLRPC.InputPeerChat()
                (inputPeer as TLRPC.InputPeerChat).chat_id = this.chatId
            }
            hasPeerSettings = getMessagesController().loadPeerSettings(this.inputPeer, null)
            // Statistics are requested only when the user is neither the creator nor an admin,
            // which matches the check in updateRows that decides whether groupDataRow exists.
            if (!ChatObject.isCreator(currentChat) && !ChatObject.hasAdminRights(currentChat)) {
                getMessagesController().loadChannelExpansion(this.chatId)
            }
            getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces)
            getNotificationCenter().addObserver(this, NotificationCenter.chatInfoCantLoad)
            getNotificationCenter().addObserver(this, NotificationCenter.fileUploaded)
            getNotificationCenter().addObserver(this, NotificationCenter.fileUploadFailed)
            getNotificationCenter().addObserver(this, NotificationCenter.CHAT_TAG_UPDATED)
            getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad)
            getNotificationCenter().addObserver(this, NotificationCenter.groupNickNameChanged)
            getNotificationCenter().addObserver(this, NotificationCenter.channelExpansionLoaded)
            // The first layout may be computed before chatInfo is known, so rows that depend on it
            // (the game row, the about text) can appear only after chatInfoDidLoad runs updateRows
            // again.
            updateRows()
            return true
        }
        return false
    }

    /**
     * The action bar is transparent and not added to the fragment's container; createView adds it
     * on top of the list by hand. Only item id -1 is handled, and it closes the fragment.
     */
    private fun setupActionBar() {
        actionBar.initBackButton()
        actionBar.setBackgroundColor(0)
        actionBar.setAddToContainer(false)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    /**
     * getParentActivity() must be non-null here. cameraDrawable is the placeholder the avatar cell
     * shows when the chat has no photo, while an upload loads, and after the photo is deleted.
     */
    private fun initAvatar() {
        avatarDrawable = AvatarDrawable()
        avatarDrawable!!.setSmall(true)
        avatarDrawable?.setInfo(currentChat)
        cameraDrawable = ContextCompat.getDrawable(getParentActivity(), R.drawable.icon_mine_head_camera)
    }

    /**
     * The list wraps its content height (-2), has 16dp side margins and sits one action-bar height
     * down, with status-bar top padding, so it starts below the overlaid bar. Taps are forwarded
     * to onItemClick with their adapter position.
     */
    private fun createListView(context: Context, frameLayout: FrameLayout) {

        listView = RecyclerListView(context, null, null)

        listView!!.setEdgeGlowEnabled(false)
        listView?.setPadding(0, AndroidUtilities.statusBarHeight, 0, 0)
        listView?.setLayoutManager(LinearLayoutManager(context))
        listAdapter =
            GroupInfoAdapter(
                context,
                this@GroupInfoEditActivity
            )
        listView?.setAdapter(listAdapter)
        listView?.setOnItemClickListener { view: View?, position: Int ->
            this@GroupInfoEditActivity.onItemClick(
                position,
                view
            )
        }
        frameLayout.addView(
            listView, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                -2.0f,
                Gravity.TOP,
                16.0f,
                ActionBarView.getCurrentActionBarHeight().toFloat(),
                16.0f,
                0.0f
            )
        )
    }

    /**
     * Dispatches a tap by comparing the position with each row field. Spacer positions and hidden
     * rows (-1) match no branch, so tapping them does nothing.
     */
    private fun onItemClick(position: Int, view: View?) {
        if (position == avatarRow) {
            showAvatarOptions()
        } else if (position == nameRow) {
            openNameEditor()
        } else if (position == notificationsRow) {
            toggleNotifications(view)
        } else if (position == tagsRow) {
            // Tags cannot be edited in game groups; the tag cell is also bound as non-editable in
            // that case.
            if (!ChatObject.isGameGroup(chatInfo)) {
                openTagsEditor()
            }
        } else if (position == soundRow) {
            openSoundPicker()
        } else if (position == locationRow) {
            // Only the creator may change the location; for anyone else the tap is ignored.
            if (!ChatObject.isCreator(currentChat)) {
                return
            }
            val connectionState = getConnectionsManager().getConnectionState()
            // The geo limit check runs only when the connection state equals 3; in any other state
            // the user gets the InternetError toast and no request is sent.
            if (connectionState == 3) {
                val req: TLRPC.InputPeer

                if (ChatObject.isChannel(currentChat)) {
                    req = TLRPC.InputPeerChannel()
                    req.channel_id = currentChat!!.id
                    req.access_hash = currentChat!!.access_hash
                } else
                {
                    req = TLRPC.InputPeerChat()
                    req.chat_id = currentChat!!.id
                    req.access_hash = currentChat!!.access_hash
                }

                // A LoginSuccessResponse as the first callback argument allows the change and
                // opens the location picker; any other result shows the GeoGroupCountLimit toast.
                getMessagesController().checkGeoGroupLimit(req) { args ->
                    if (args[0] is TLRPC.LoginSuccessResponse) {
                        openLocationPicker()
                    } else {
                        AndroidUtilities.showToast(
                            LocaleController.getString(
                                "GeoGroupCountLimit",
                                R.string.GeoGroupCountLimit
                            )
                        )
                    }
                }
            } else {
                showToast(LocaleController.getString("InternetError", R.string.InternetError))
            }
        } else if (position == nickNameRow) {
            openNickNameEditor()
        } else if (position == aboutRow) {
            openAboutEditor()
        } else if (position == gameRow && ChatObject.isCreator(currentChat)) {
            if (ChatObject.canChangeGame(chatInfo)) {
                val bundle = Bundle()
                bundle.putBoolean("editGroupFlag", true)
                val gameTypeSelectFragment = GameTypeSelectFragment(bundle)
                // The local gameTag changes right away and gameRow is redrawn on the UI thread,
                // before the server call. chatInfo.tagCodes itself is replaced only when a
                // CHAT_TAG_UPDATED notification of type 1 arrives.
                gameTypeSelectFragment.setSelectionCallback { selectedTag ->
                    this@GroupInfoEditActivity.gameTag = selectedTag
                    AndroidUtilities.runOnUIThread { this@GroupInfoEditActivity.listAdapter?.notifyItemChanged(gameRow) }
                    val inputChannel = TLRPC.InputChannel()
                    inputChannel.channel_id = currentChat!!.id
                    inputChannel.access_hash = currentChat!!.access_hash

                    // The request carries a one-element list holding only the chosen game tag's
                    // code.
                    val id = ArrayList<Int>()
                    id.add(selectedTag.code)
                    getMessagesController().setChatTags(inputChannel, id)
                }
                presentFragment(gameTypeSelectFragment)
            }
        }
    }

    /**
     * Resets every row field to -1 and rowCount to 0, then hands out consecutive positions. A bare
     * rowCount++ reserves a spacer position that getItemViewType maps to -1 (a ShadowSectionCell).
     * For example, for a plain member with statistics: spacer 0, nickNameRow 1, spacer 2,
     * notificationsRow 3, soundRow 4, spacers 5 and 6, groupDataRow 7, so rowCount is 8.
     */
    private fun updateRows() {
        // Chained assignments: each pair of fields ends up -1.
        nameRow = -1
        avatarRow = nameRow
        aboutRow = -1
        nickNameRow = aboutRow
        tagsRow = -1
        aboutTextRow = tagsRow
        locationRow = -1
        gameRow = locationRow
        infoSectionRow = -1
        notificationsRow = infoSectionRow
        soundRow = -1
        usernameRow = -1
        settingsSectionRow = -1
        adminsRow = -1
        membersRow = -1
        linkRow = -1
        leaveRow = -1
        groupDataRow = leaveRow
        rowCount = 0
        // No chat, no cached chat, or the user is not in the chat: the list stays empty with
        // rowCount 0.
        if (chatId <= 0) {
            return
        }
        if (currentChat == null || ChatObject.isNotInChat(currentChat)) {
            return
        }
        // Avatar and name rows exist only for users with admin rights and take positions 0 and 1.
        if (ChatObject.hasAdminRights(currentChat)) {
            avatarRow = rowCount
            rowCount++
            nameRow = rowCount
            rowCount++
        }
        // Spacer before the nickname row, present for every member.
        rowCount++
        nickNameRow = rowCount
        rowCount++
        rowCount++

        if (ChatObject.isSupergroup(currentChat) && ChatObject.isSupergroup(currentChat)) {
            if (!currentChat?.username.isNullOrEmpty()) {
                usernameRow = rowCount
                rowCount++
            }
        }

        // Admin-only card. Game groups show gameRow only when canBindGame allows it; other groups
        // get locationRow unless they are privacy groups. For example, an admin of a channel with
        // a non-empty about gets tagsRow 6, locationRow 7, aboutRow 8, aboutTextRow 9 and spacer
        // 10, provided the chat has no username.
        if (ChatObject.hasAdminRights(currentChat)) {
            tagsRow = rowCount
            rowCount++
            if (ChatObject.isGameGroup(chatInfo)) {
                if (ChatObject.canBindGame(currentChat, chatInfo)) {
                    gameRow = rowCount
                    rowCount++
                }
            } else if (!ChatObject.isPrivacyGroup(currentChat)) {
                locationRow = rowCount
                rowCount++
            }

            // The about editor appears only for channels, and the about text row only when
            // chatInfo.about is non-empty, so editing the about text can add or remove a position.
            if (ChatObject.isChannel(currentChat)) {
                aboutRow = rowCount
                rowCount++
                if (!chatInfo?.about.isNullOrEmpty()) {
                    aboutTextRow = rowCount
                    rowCount++
                }
            }

            // Spacer that closes the admin card.
            rowCount++
        }

        // The notifications and sound rows are present for every member and are followed by two
        // spacer positions.
        notificationsRow = rowCount
        rowCount++
        soundRow = rowCount
        rowCount++
        rowCount++
        rowCount++

        if (currentChat != null && !ChatObject.isCreator(currentChat) && !ChatObject.hasAdminRights(currentChat)) {
            if (channelExpansion != null) {
                groupDataRow = rowCount
                rowCount++
            }
        }
    }

    /**
     * Group dialogs use the negated chat id (for example chatId 1234 gives -1234), the same id the
     * adapter passes to isNotificationsEnabled. The toggled state returned by the controller
     * updates the switch directly, without rebinding the row.
     */
    private fun toggleNotifications(view: View?) {
        if (view is TextCheckCell) {
            val id = -chatId.toLong()
            val enabled = getNotificationsController().toggleNotifications(id)
            view.setChecked(enabled)
        }
    }

    /**
     * Order matters: initAvatar needs the parent activity and must run before binding, and the
     * action bar is added last so it draws above the list. The -2f height is WRAP_CONTENT.
     */
    override fun createView(context: Context?): View {
        val frameLayout = FrameLayout(context!!)
        fragmentView = frameLayout
        setupActionBar()
        initAvatar()
        createListView(context, frameLayout)
        frameLayout.addView(actionBar, LayoutHelper.createFrameSize(LayoutHelper.MATCH_PARENT, -2f))
        return fragmentView
    }


    /**
     * openSoundPicker uses soundRow as its request code, so a matching requestCode means a
     * ringtone result. The name is the localized "SoundDefault" for the system default URI,
     * otherwise the ringtone's title; the Ringtone object is stopped once its title has been read.
     */
    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == soundRow) {
                var name: String? = null
                val tone: Uri? = intent?.getParcelableExtra<Uri>("android.intent.extra.ringtone.PICKED_URI")
                if (tone != null) {
                    val ringtone: Ringtone? = RingtoneManager.getRingtone(getParentActivity(), tone)
                    if (ringtone != null) {
                        if (tone == Settings.System.DEFAULT_NOTIFICATION_URI) {
                            name = LocaleController.getString("SoundDefault", R.string.SoundDefault)
                        } else {
                            name = ringtone.getTitle(getParentActivity())
                        }
                        ringtone.stop()
                    }
                }
                // The choice is written to global keys in notificationsConfig, not per chat. A
                // silent pick, or a URI that RingtoneManager cannot resolve, stores "NoSound" in
                // both keys; openSoundPicker and the sound cell both recognise that marker.
                val preferences: SharedPreferences = AppConfigs2.getInstance(currentAccount).notificationsConfig
                val editor : SharedPreferences.Editor = preferences.edit()

                if (requestCode == soundRow) {
                    if (name == null || tone == null) {
                        editor.putString("GlobalSound", "NoSound")
                        editor.putString("GlobalSoundPath", "NoSound")
                    }
                    else {
                        editor.putString("GlobalSound", name)
                        editor.putString("GlobalSoundPath", tone.toString())
                    }
                    editor.apply()
                    // requestCode equals soundRow here, so only the sound cell is redrawn.
                    listAdapter?.notifyItemChanged(requestCode)
                }
            }
            else if (requestCode == 13 || requestCode == 14) {
                // The photo picker's camera (13) and gallery (14) results.
                imageUpdater?.onActivityResult(requestCode, resultCode, intent)
            }
        }
    }

    /**
     * Handles notifications on the fields the list is built from. Anything that can add or remove
     * rows calls updateRows before notifyDataSetChanged; changes to a single cell only use
     * notifyItemChanged on that row.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.chatInfoDidLoad) {
            // Payload layout: args[0] is the ChatFull, and args[2] is a Boolean. Events for other
            // chats are ignored.
            val chatFull = args[0] as TLRPC.ChatFull
            if (chatFull.id == chatId) {
                val byChannelUsers = args[2] as Boolean

                val oldInfo = chatInfo
                // When the newly loaded channel info comes without participants, the participants
                // from the previous TL_channelFull are carried over.
                if (oldInfo is TLRPC.TL_channelFull && chatFull.participants == null && oldInfo != null) {
                    chatFull.participants = oldInfo.participants
                }
                chatInfo = chatFull
                // gameTag is recomputed only when the new info carries tag codes; an empty list
                // leaves the previous gameTag in place.
                if (chatFull.tagCodes.size > 0) {
                    gameTag = ChatObject.getGameTag(currentAccount, chatInfo)
                }
                // currentChat is refreshed from the controller cache, and the old object is kept
                // if the chat is no longer cached.
                val chat = getMessagesController().getChat(chatId)
                if (chat != null) {
                    currentChat = chat
                }
                updateRows()
                // The refresh is posted to the list's message queue rather than run inline.
                listView?.post { listAdapter?.notifyDataSetChanged() }
            }
        } else if (id == NotificationCenter.updateInterfaces) {
            // args[0] is a bit mask. The 16*1024 bit triggers a new full-chat load (guid 0), and
            // the 8*1024 bit rebuilds rows and refreshes all cells. Without the 8*1024 bit, any of
            // bits 4, 8, 16 or 32 redraws only the avatar and name cells.
            val mask = args[0] as Int
            if (chatId != 0) {
                currentChat = getMessagesController().getChat(chatId)
                if ((mask and 16 * 1024) != 0) {
                    getMessagesController().loadFullChat(chatId, 0, true)
                }
                if ((mask and 8 * 1024) != 0) {
                    updateRows()
                    listView?.post { listAdapter?.notifyDataSetChanged() }
                } else if ((mask and 8 * 1024) != 0 || (mask and 8) != 0 || (mask and 16) != 0 || (mask and 32) != 0 || (mask and 4) != 0) {
                    listAdapter?.notifyItemChanged(avatarRow)
                    listAdapter?.notifyItemChanged(nameRow)
                }
            }
        } else if (id == NotificationCenter.CHAT_TAG_UPDATED) {
            // Ignored until chatInfo exists, because both update types below write into it.
            if (chatInfo == null) {
                return
            }

            // Expected payload: args[0] an InputPeer, args[1] a type code, args[2] the new value.
            // For channels the peer's channel_id must match, and for chats that are not
            // supergroups its chat_id; a mismatch drops the event.
            if (args.size > 2) {

                val input = args[0]
                if (input is TLRPC.InputPeer) {
                    if (ChatObject.isChannel(currentChat)) {
                        if (input.channel_id != currentChat!!.id) {
                            return
                        }
                    }
                    else if (!ChatObject.isSupergroup(currentChat)) {
                        if (input.chat_id != currentChat!!.id) {
                            return
                        }
                    }

                    val type = args[1] as Int
                    // Type 1 replaces the tag code list, saves it to storage, recomputes gameTag
                    // and redraws the tags and game cells. Type 2 replaces the geo point, saves it
                    // and redraws the location cell. Other types are ignored.
                    if (type == 1) {
                        chatInfo!!.tagCodes = args[2] as ArrayList<Int>
                        getMessagesStorage().updateChatFullInStorage(chatInfo, false)
                        gameTag = ChatObject.getGameTag(currentAccount, chatInfo)
                        listAdapter?.notifyItemChanged(tagsRow)
                        listAdapter?.notifyItemChanged(gameRow)
                    }
                    else if (type == 2) {
                        chatInfo!!.geoPoint = args[2] as TLRPC.InputGeoPoint
                        getMessagesStorage().updateChatFullInStorage(chatInfo, false)
                        listAdapter?.notifyItemChanged(locationRow)
                    }
                }
            }
        } else if (id == NotificationCenter.groupNickNameChanged) {
            // The nickname is kept only on TL_channelFull; for other info types the event is
            // dropped. args[0] is the new nickname.
            if (chatInfo is TLRPC.TL_channelFull) {
                (chatInfo as TLRPC.TL_channelFull).nick_name = args[0] as String
                listAdapter?.notifyItemChanged(nickNameRow)
            }
        } else if (id == NotificationCenter.channelExpansionLoaded) {
            // The statistics arrive here; rebuilding rows adds groupDataRow, and the full refresh
            // runs inline, not posted.
            this.channelExpansion = args[0] as TLRPC2.TLRPCChatFull
            updateRows()
            listAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * GreetingActivity is set up through bundle keys: title, a 32-character limit, the menu button
     * text and the current title as prefill. The callback only sends changeChatTitle; the name
     * cell is redrawn by later notifications, not here.
     */
    private fun openNameEditor() {
        // group name
        val args = Bundle()
        args.putString("title", LocaleController.getString("GroupsName", R.string.GroupsName))
        args.putInt("maxLength", 32)
        args.putString("menuItemText", LocaleController.getString("Done", R.string.Done))
        args.putString("defaultText", currentChat?.title)

        val greetingActivity = GreetingActivity()
        greetingActivity.callback = (object: GreetingActivity.GreetingCallback {
            override fun onGreet(text: String) {
                getMessagesController().changeChatTitle(getChatId(), text)
            }
        })
        greetingActivity.setArguments(args)

        presentFragment(greetingActivity)
    }

    /**
     * Requires canChangeInfo; otherwise the tap does nothing. The picker opens in FOR_EDIT mode
     * with the current tag codes preselected when chatInfo is loaded, and the result goes to
     * GroupTagsListener.
     */
    private fun openTagsEditor() {
        if (ChatObject.canChangeInfo(currentChat)) {
            val fragment = ContactsSelectActivity()
            fragment.setListener(GroupTagsListener(fragment, this))
            fragment.setMode(ContactsSelectActivity.ContactsSelectMode.FOR_EDIT)
            if (chatInfo != null) {
                fragment.setSelectedTags(chatInfo!!.tagCodes)
            }
            presentFragment(fragment)
        }
    }

    /**
     * The limit is 20 characters. canEmpty is false in anonymous chats, so an anonymous member
     * must enter a nickname, and the prefill is the current nickname when chatInfo is a
     * TL_channelFull.
     */
    private fun openNickNameEditor() {
        val args2 = Bundle()
        args2.putString("title", LocaleController.getString("myNickInGroup", R.string.myNickInGroup))
        args2.putInt("maxLength", 20)
        args2.putString("menuItemText", LocaleController.getString("Done", R.string.Done))
        args2.putBoolean("canEmpty", currentChat == null || !currentChat!!.anonymous)

        if (chatInfo is TLRPC.TL_channelFull) {
            args2.putString("defaultText", (chatInfo as TLRPC.TL_channelFull).nick_name)
        }

        val greeting = GreetingActivity()
        greeting.callback = (object: GreetingActivity.GreetingCallback {
            override fun onGreet(text: String) {
                val chat = getCurrentChat()

                // In anonymous chats the nickname is first sent as SetAnonymousNickName. Only a
                // LoginSuccessResponse leads on to setGroupNickName with the anonymous flag set;
                // any other reply shows GroupNickNameNotAvailable, posted to the UI thread. The
                // local call receives the text trimmed, while the request carries it as typed.
                if (chat!!.anonymous) {
                    val mgr = getConnectionsManager()
                    val req = PTRPC2.SetAnonymousNickName()
                    req.channel = getMessagesController().getInputChannel(getCurrentChat())
                    req.nickName = text
                    mgr.sendRequest(req) { res, _ ->
                        if (res is TLRPC.LoginSuccessResponse) {
                            getMessagesController().setGroupNickName(getChatId(), getUserConfig().getClientUserId(), text.trim(), true, greeting)
                        } else {
                            AndroidUtilities.runOnUIThread {
                                this@GroupInfoEditActivity.showToast(LocaleController.getString("GroupNickNameNotAvailable", R.string.GroupNickNameNotAvailable))
                            }
                        }
                    }
                } else {
                    getMessagesController().setGroupNickName(getChatId(), getUserConfig().getClientUserId(), text.trim(), false, greeting)
                }
            }
        })
        greeting.setArguments(args2)
        presentFragment(greeting)
    }

    /**
     * The limit is 255 characters, line breaks are allowed and empty text is accepted, so the
     * about text can be cleared. The prefill and hint are set only when chatInfo is a
     * TL_channelFull.
     */
    private fun openAboutEditor() {
        val args2 = Bundle()
        args2.putString("title", LocaleController.getString("groupAbout1", R.string.groupAbout1))
        args2.putInt("maxLength", 255)
        args2.putString("menuItemText", LocaleController.getString("Done", R.string.Done))
        args2.putBoolean("breakLine", true)
        args2.putBoolean("canEmpty", true)

        if (chatInfo is TLRPC.TL_channelFull) {
            args2.putString("defaultText", (chatInfo as TLRPC.TL_channelFull).about)
            args2.putString(
                "defaultHintText",
                LocaleController.getString("group_about_hint", R.string.group_about_hint)
            )
        }

        val fragment = GreetingActivity()
        fragment.callback = (object : GreetingActivity.GreetingCallback {
            override fun onGreet(desc: String) {
                // An unchanged text sends nothing. A changed text is written into chatInfo first,
                // so updateRows can add or drop aboutTextRow before the refresh, and then
                // updateChatAbout is sent. With a null chatInfo the comparison is null != desc, so
                // the request is still sent, with a null info object.
                if (getChatInfo()?.about != desc) {
                    getChatInfo()?.about = desc
                    updateRows()
                    listAdapter?.notifyDataSetChanged()
                    getMessagesController().updateChatAbout(getChatId(), desc, getChatInfo())
                }
            }
        })
        fragment.setArguments(args2)
        presentFragment(fragment)
    }

    /**
     * Requires canChangeInfo. finishAfterSelect is false, so the listener closes the picker
     * itself. A null selection sends an InputGeoPointInfo with no fields set. chatInfo.geoPoint
     * changes only when CHAT_TAG_UPDATED type 2 arrives.
     */
    private fun openLocationPicker() {
        if (!ChatObject.canChangeInfo(currentChat)) {
            return
        }
        val activity = MomentLocationActivity(null)
        val args2 = Bundle()
        args2.putBoolean("finishAfterSelect", false)
        activity.setArguments(args2)
        activity.onLocationSelected = MomentLocationActivity.LocationSelectListener selected@{ info ->
            activity.finishFragment()
            if (currentChat == null) {
                return@selected
            }
            val geoPoint = PTRPC2.InputGeoPointInfo()
            if (info != null) {
                geoPoint.name = info.name
                geoPoint.address = info.address
                geoPoint.lat = info.lat
                geoPoint._long = info.lng
            }
            val peer: TLRPC.InputPeer
            if (ChatObject.isChannel(currentChat)) {
                peer = TLRPC.InputPeerChannel()
                peer.channel_id = currentChat!!.id
                peer.access_hash = currentChat!!.access_hash
            } else {
                peer = TLRPC.InputPeerChat()
                peer.chat_id = currentChat!!.id
                peer.access_hash = currentChat!!.access_hash
            }
            getMessagesController().setChatLocation(peer, geoPoint)
        }
        presentFragment(activity)
    }

    /**
     * The ringtone TYPE 2 is RingtoneManager.TYPE_NOTIFICATION. EXISTING_URI preselects the
     * current choice. An empty stored path falls back to the default URI's path, which equals
     * defPath, so the default URI stays preselected. "NoSound" gives null, so the picker
     * preselects silence. Any other stored string, such as the URI text saved by
     * onActivityResultFragment, is parsed back into a Uri.
     */
    private fun openSoundPicker() {
        val intent = Intent("android.intent.action.RINGTONE_PICKER")
        intent.putExtra("android.intent.extra.ringtone.TYPE", 2)
        intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true)
        intent.putExtra(
            "android.intent.extra.ringtone.DEFAULT_URI",
            RingtoneManager.getDefaultUri(2)
        )

        var defForType: Uri? =
            Settings.System.DEFAULT_NOTIFICATION_URI
        val defPath = defForType?.path
        var currentPath =
            getNotificationsController().getGlobalSoundPath()
        if (currentPath.isNullOrEmpty()) {
            currentPath = defPath
        }

        if (currentPath != null && currentPath != "NoSound") {
            if (currentPath != defPath) {
                defForType = Uri.parse(currentPath)
            }
        } else {
            defForType = null
        }

        intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", defForType)
        // soundRow doubles as the request code and is compared again in onActivityResultFragment.
        startActivityForResult(intent, soundRow)
    }

    /**
     * Builds parallel lists so the tapped index maps to an action code. With a photo the list is
     * [OpenPic→1, SelectPic→2, DeleteHead→3]; without one it is only [SelectPic→2], so which=0
     * opens the gallery. hasPhoto needs both the chat's big photo and the avatar recorded during
     * binding.
     */
    private fun showAvatarOptions() {
        val chat = getMessagesController().getChat(chatId)
        val photoBig = chat?.photo?.photo_big
        val hasPhoto = photoBig != null && avatar != null
        val builder = AlertDialog2.AlertDialogBuilder(getParentActivity())
        val items = ArrayList<CharSequence>()
        val actions = ArrayList<Int>()
        if (hasPhoto) {
            items.add(LocaleController.getString("OpenPic", R.string.OpenPic))
            actions.add(1)
        }
        items.add(LocaleController.getString("SelectPic", R.string.SelectPic))
        actions.add(2)
        if (hasPhoto) {
            items.add(LocaleController.getString("DeleteHead", R.string.DeleteHead))
            actions.add(3)
        }
        builder.setItems(items.toTypedArray()) { _, which ->
            when (actions[which]) {
                0 -> imageUpdater?.openCamera()
                1 -> if (hasPhoto) {
                    PhotoViewer.getInstance().setParentActivity(getParentActivity())
                    PhotoViewer.getInstance().openPhoto(chat!!.photo.photo_big, photoViewerProvider)
                }
                2 -> imageUpdater?.openGallery()
                // Clears the local avatar fields, shows the camera placeholder and sends
                // changeChatAvatar with a null file.
                3 -> {
                    avatar = null
                    avatarFile = null
                    avatarImage?.reset(cameraDrawable)
                    getMessagesController().changeChatAvatar(chatId, null)
                }
            }
        }
        val dialog = builder.create()
        showDialog(dialog)
        dialog.applyItemStyle()
    }


    /**
     * Closes the tag picker, then sends the full selected tag list for the host's current chat.
     * The peer includes the access hash. Nothing is sent if the chat has become null.
     */
    private inner class GroupTagsListener(
        private val fragment: ContactsSelectActivity,
        private val host: GroupInfoEditActivity
    ) : ContactsSelectActivity.Listener {

        override fun onTagsSelected(tags: ArrayList<Int>) {
            fragment.finishFragment()
            if (host.getCurrentChat() == null) {
                return
            }

            val req: TLRPC.InputPeer

            if (ChatObject.isChannel(host.getCurrentChat())) {
                req = TLRPC.InputPeerChannel()
                req.channel_id = host.getCurrentChat()!!.id
                req.access_hash = host.getCurrentChat()!!.access_hash
            } else {
                req = TLRPC.InputPeerChat()
                req.chat_id = host.getCurrentChat()!!.id
                req.access_hash = host.getCurrentChat()!!.access_hash
            }
            host.getMessagesController().setChatTags(req, tags)
        }
    }

    /**
     * These accessors let the adapter, the listener and the callbacks read the fragment's state
     * through the host reference.
     */
    fun getCameraDrawable(): Drawable? {
        return this.cameraDrawable
    }

    fun getAvatarDrawable(): AvatarDrawable? {
        return this.avatarDrawable
    }

    fun getImageUpdater(): ImageUpdater? {
        return this.imageUpdater
    }

    fun getChatId(): Int {
        return this.chatId
    }

    fun getCurrentChat(): TLRPC.Chat? {
        return this.currentChat
    }

    fun getChatInfo(): TLRPC.ChatFull? {
        return this.chatInfo
    }

    fun getInputPeer(): TLRPC.InputPeer? {
        return this.inputPeer
    }

    /**
     * A 102dp image with a 51dp round radius (half its size, so a circle) above a "set avatar"
     * label, stacked vertically and centred. onBindViewHolder copies its image view into
     * host.avatarImage.
     */
    inner class AvatarCell(context: Context) : LinearLayout(context) {
        private var imageView: BackupImageView? = null

        init {
            orientation = VERTICAL
            setGravity(Gravity.CENTER_HORIZONTAL)
            imageView = BackupImageView(context).apply {
                setRoundRadius(AndroidUtilities.dp(51.0f))
            }
            addView(imageView, LayoutHelper.createLinear(102, 102))
            val setAvatar = TextView(context)
            setAvatar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            setAvatar.setTextColor(Theme.getColor("mainColor"))
            setAvatar.text = LocaleController.getString("set_avatar", R.string.set_avatar)
            addView(setAvatar, LayoutHelper.createLinearMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0f, 4f, 0f, 10f))
        }

        fun getImageView(): BackupImageView? {
            return imageView
        }

        /**
         * Replaces only the stored reference; the view added in init stays in the layout.
         */
        fun setImageView(backupImageView: BackupImageView?) {
            imageView = backupImageView
        }
    }

    /**
     * Keeps no state of its own. Every call reads the host's row fields and data, so the host must
     * run updateRows before it notifies this adapter. View types 0 to 6 are real rows, and -1 is a
     * spacer.
     */
    private inner class GroupInfoAdapter(private val context: Context, private val host: GroupInfoEditActivity) : RecyclerListView.SelectionAdapter() {

        // Rounds the corners of the first and last cells of each card group.
        fun applyBackground(i: Int, view: View) {
            // The first two radii go to tagsRow and notificationsRow, which open cards, and the
            // last two to soundRow and aboutTextRow, which close them. aboutRow is rounded at the
            // bottom only when no about text row follows it. The name and nickname rows are
            // rounded on all four corners as cards of their own.
            val backgroundWhiteColor = Theme.getColor("windowBackgroundWhite")
            if (i == host.tagsRow || i == host.notificationsRow) {
                AndroidUtilities.setRoundedBackground(view, AndroidUtilities.dp(16.0f).toFloat(), AndroidUtilities.dp(16.0f).toFloat(), 0.0f, 0.0f, backgroundWhiteColor)
            } else if (i == host.soundRow || i == host.aboutTextRow) {
                AndroidUtilities.setRoundedBackground(view, 0.0f, 0f, AndroidUtilities.dp(16.0f).toFloat(), AndroidUtilities.dp(16.0f).toFloat(), backgroundWhiteColor)
            } else if (i == host.aboutRow) {
                val chatFull = host.getChatInfo()
                if (chatFull?.about.isNullOrEmpty()) {
                    AndroidUtilities.setRoundedBackground(view, 0.0f, 0f, AndroidUtilities.dp(16.0f).toFloat(), AndroidUtilities.dp(16.0f).toFloat(), backgroundWhiteColor)
                } else {
                    AndroidUtilities.setRoundedBackground(view, 0.0f, 0f, 0f, 0.0f, backgroundWhiteColor)
                }
            } else if (i == host.nameRow || i == host.nickNameRow) {
                AndroidUtilities.setRoundedBackground(view, AndroidUtilities.dp(16.0f).toFloat(), AndroidUtilities.dp(16.0f).toFloat(), AndroidUtilities.dp(16.0f).toFloat(), AndroidUtilities.dp(16.0f).toFloat(), backgroundWhiteColor)
            } else {
                AndroidUtilities.setRoundedBackground(view, 0.0f, 0f, 0f, 0.0f, backgroundWhiteColor)
            }
        }

        /**
         * Spacer rows (type -1) and the about text and group data rows are not clickable.
         */
        override fun isEnabled(viewHolder: RecyclerView.ViewHolder?): Boolean {
            val layoutPosition = viewHolder?.adapterPosition
            if (viewHolder != null && viewHolder.itemViewType == -1) {
                return false
            }
            return layoutPosition != host.aboutTextRow && layoutPosition != host.groupDataRow
        }

        /**
         * Binds by view type and then by position. Any exception is printed and swallowed, so one
         * bad row leaves its cell unbound instead of crashing the list.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            try {
                val it = viewHolder.itemView
                when (viewHolder.itemViewType) {
                    0 -> {
                        val labelCell = it as ActionRowCell
                        applyBackground(i, labelCell)
                        labelCell.setTextSizeSp(AndroidUtilities.scaledTextSize(30))
                        // With no gameTag the cell shows "Unbound" and gets the unbound flag.
                        if (i == host.gameRow) {
                            val isUnbound = host.gameTag == null
                            val newText = host.gameTag?.name ?: LocaleController.getString("Unbound", R.string.Unbound)
                            labelCell.setTextWithRight(true, isUnbound, newText)
                        } else if (i == host.locationRow) {
                            // The location cell gets the chat's location, an editable flag for the
                            // creator, and whether geo features are enabled in the controller.
                            labelCell.setLocation(ChatObject.getLocation(host.getChatInfo()), true, false, ChatObject.isCreator(host.getCurrentChat()), host.getMessagesController().isGeoEnabled())
                        }
                    }
                    1 -> {
                        val settingsCell = it as TextSettingsCell_New
                        applyBackground(i, settingsCell)
                        if (i == host.nameRow) {
                            // An empty or missing title leaves the cell's current text unchanged.
                            if (!host.getCurrentChat()?.title.isNullOrEmpty()) {
                                settingsCell.setText(host.getCurrentChat()!!.title, false)
                            }
                        } else if (i == host.nickNameRow) {
                            val chatFull3 = host.getChatInfo()
                            if (chatFull3 is TLRPC.TL_channelFull) {
                                settingsCell.setTextAndValueAndIcon(LocaleController.getString("myNickInGroup", R.string.myNickInGroup), chatFull3.nick_name, R.drawable.btn_menulist_arrow_r, false)
                            } else {
                                settingsCell.setTextAndValueAndIcon(LocaleController.getString("myNickInGroup", R.string.myNickInGroup), "", R.drawable.btn_menulist_arrow_r, false)
                            }
                        } else if (i == host.soundRow) {
                            var sound = host.getNotificationsController().getGlobalSoundName()

                            // The stored "NoSound" marker is replaced by its localized label; any
                            // other name is shown as stored.
                            if (sound == "NoSound") {
                                sound = LocaleController.getString("NoSound", R.string.NoSound)
                            }
                            settingsCell.setTextAndValueAndIcon(LocaleController.getString("Sound", R.string.Sound), sound, R.drawable.btn_menulist_arrow_r, false)

                        } else if (i == host.aboutRow) {
                            settingsCell.setTextAndIcon(LocaleController.getString("groupAbout1", R.string.groupAbout1), R.drawable.btn_menulist_arrow_r, false)
                        }
                    }
                    2 -> {
                        val groupInfoLabelCell = it as GroupLabelCell
                        applyBackground(i, groupInfoLabelCell)
                        if (i == host.tagsRow) {
                            // Tags are editable only with canChangeInfo and outside game groups,
                            // the same condition onItemClick applies before opening the editor.
                            groupInfoLabelCell.setGroupLabel(ChatObject.getTags(host.getChatInfo()), ChatObject.canChangeInfo(host.getCurrentChat()) && !ChatObject.isGameGroup(host.getChatInfo()))
                        }
                    }
                    3 -> {
                        val groupAboutCell = it as ExpandableBioView
                        applyBackground(i, groupAboutCell)
                        var about = ""
                        if (host.getChatInfo() != null) {
                            about = host.getChatInfo()!!.about
                        }
                        // Collapses runs of three or more newlines into two. For example,
                        // "a\n\n\n\nb" becomes "a\n\n\nb" after one pass and "a\n\nb" after the
                        // second.
                        while (about.contains("\n\n\n")) {
                            about = about.replace("\n\n\n", "\n\n")
                        }
                        // valueOf(...).toString() hands TextLinkifier a plain String, and the host
                        // fragment is passed along with it.
                        groupAboutCell.setText(TextLinkifier.linkify(SpannableString.valueOf(about).toString(), host))
                    }
                    4 -> {
                        val textCheckCell = it as TextCheckCell
                        applyBackground(i, textCheckCell)
                        if (i == host.notificationsRow) {
                            // The switch state comes from the same negated chat id that
                            // toggleNotifications flips.
                            textCheckCell.setTextAndCheck(LocaleController.getString("ProfileMessageNotifications", R.string.ProfileMessageNotifications), host.getNotificationsController().isNotificationsEnabled(-host.getChatId().toLong()), true)
                        }
                    }
                    5 -> {
                        val groupDataCell = it as UserStatsCell
                        // The statistics cell is filled only when channelExpansion is set, which
                        // is also the condition for groupDataRow to exist.
                        val expansion = host.channelExpansion
                        if (expansion != null) {
                            groupDataCell.setYesterdayCount(expansion.message_count)
                            groupDataCell.setSexRate(expansion.male_female_ratio)
                            groupDataCell.setAverageAgeCount(expansion.average_age)
                        }
                    }
                    6 -> {
                        val avatarCell = it as AvatarCell
                        // Every bind of an avatar cell updates host.avatarImage. The photo is
                        // loaded with the "100_100" filter and the camera drawable as placeholder,
                        // and the camera drawable alone is shown when the chat has no photo.
                        host.avatarImage = avatarCell.getImageView()
                        if (i == host.avatarRow) {
                            host.avatarImage?.visibility = View.VISIBLE
                            if (host.getCurrentChat()?.photo != null) {
                                host.avatar = host.getCurrentChat()?.photo?.photo_small
                                host.avatarImage?.setImage(host.avatar, "100_100", host.getCameraDrawable())
                            } else {
                                host.avatarImage?.setImageDrawable(host.getCameraDrawable())
                            }
                        }
                    }
                }
            }
            catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return host.rowCount
        }

        /**
         * Types 0 to 4 are 49dp full-width rows with the discoveryItemBackground colour. Type 5 is
         * a card with 10dp rounded corners, and type 6 is the avatar header. Any other type
         * becomes a 24dp ShadowSectionCell spacer. If creation throws, an empty View is returned
         * so the list can still lay out.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val viewType = i
            try {
                val it: View
                when (viewType) {
                    0 -> {
                        val labelCell = ActionRowCell(context)
                        it = labelCell
                        labelCell.setTextSizeSp(AndroidUtilities.scaledTextSize(30))
                        it.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                        it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49.0f))
                    }
                    1 -> {
                        val settingsCell = TextSettingsCell_New(context)
                        it = settingsCell
                        settingsCell.setHeight(AndroidUtilities.dp(49.0f))
                        settingsCell.setTextSize(AndroidUtilities.scaledTextSize(30))
                        settingsCell.setValueTextSize(AndroidUtilities.scaledTextSize(30))
                        it.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                        it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49.0f))
                    }
                    2 -> {
                        val groupInfoLabelCell = GroupLabelCell(context)
                        it = groupInfoLabelCell
                        groupInfoLabelCell.setTitleTextSize(AndroidUtilities.scaledTextSize(30))
                        it.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                        it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49.0f))
                    }
                    3 -> {
                        val groupAboutCell = ExpandableBioView(context)
                        it = groupAboutCell
                        groupAboutCell.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(30).toFloat())
                        it.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                        it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                    4 -> {
                        val textCheckCell = TextCheckCell(context)
                        it = textCheckCell
                        textCheckCell.setHeight(AndroidUtilities.dp(49.0f))
                        textCheckCell.setTextSize(AndroidUtilities.scaledTextSize(30))
                        it.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                        it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49.0f))
                    }
                    5 -> {
                        it = UserStatsCell(context)
                        it.background = Theme.createRoundRectDrawable(
                            AndroidUtilities.dp(10.0f),
                            Theme.getColor("discoveryItemBackground")
                        )
                        it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                    6 -> {
                        it = AvatarCell(context)
                        it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                    else -> {
                        val shadowSectionCell = ShadowSectionCell(context)
                        it = shadowSectionCell
                        shadowSectionCell.setSize(AndroidUtilities.dp(24.0f))
                        it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                }
                return RecyclerListView.ListViewHolder(it)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return RecyclerListView.ListViewHolder(View(context))
            }
        }

        /**
         * Checks the row fields in order; a position matching none of them, such as a spacer, gets
         * -1 and is bound as a ShadowSectionCell.
         */
        override fun getItemViewType(i:Int): Int {
            if (i == host.locationRow || i == host.gameRow) {
                return 0
            }
            if (i == host.nameRow || i == host.nickNameRow || i == host.soundRow || i == host.soundRow || i == host.aboutRow) {
                return 1
            }
            if (i == host.tagsRow) {
                return 2
            }
            if (i == host.aboutTextRow) {
                return 3
            }
            if (i == host.notificationsRow) {
                return 4
            }
            if (i == host.groupDataRow) {
                return 5
            }
            return if (i == host.avatarRow) {
                6
            } else -1
        }
    }

    /**
     * Setters for configuring the fragment from outside. None of them calls updateRows or notifies
     * the adapter, so the list changes only on the next rebuild. applyChatInfo also recomputes
     * gameTag; setChatInfo does not.
     */
    fun setChatId(chatId:Int) {
        this.chatId = chatId
    }
    fun applyChatInfo(chatInfo:TLRPC.ChatFull?) {
        this.chatInfo = chatInfo
        gameTag = ChatObject.getGameTag(currentAccount, chatInfo)
    }
    fun setChatInfo(chatFull:TLRPC.ChatFull?) {
        this.chatInfo = chatFull
    }
    fun setCurrentChat(c:TLRPC.Chat?) {
        currentChat = c
    }
    fun setInputPeer(peer:TLRPC.InputPeer?) {
        this.inputPeer = peer
    }

    fun setCameraDrawable(drawable:Drawable?) {
        cameraDrawable = drawable
    }
    fun setAvatarDrawable(drawable:AvatarDrawable?) {
        avatarDrawable = drawable
    }
    fun setImageUpdater(updater:ImageUpdater?) {
        imageUpdater = updater
    }


    /**
     * Gives PhotoViewer the on-screen start point for opening the chat photo. A placeholder is
     * returned only when the requested file matches the chat's current big photo on local_id,
     * volume_id and dc_id and an avatar view has been bound; otherwise it returns null.
     */
    private val photoViewerProvider = object : PhotoViewer.PhotoViewerAdapter() {
        override fun getPlaceForPhoto(
            messageObject: MessageObject?,
            fileLocation: TLRPC.FileLocation?,
            index: Int
        ): PhotoViewer.PhotoPlaceholder? {
            if (fileLocation == null) {
                FileLog.d("fileLocation is null")
                return null
            }
            val photoBig: TLRPC.FileLocation? = if (getChatId() != 0) {
                getMessagesController().getChat(getChatId())?.photo?.photo_big
            } else {
                null
            }
            if (photoBig != null && photoBig.local_id == fileLocation.local_id && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                val avatarImageView = avatarImage

                if (avatarImageView != null) {
                    // Window coordinates of the avatar view; the y value is used unchanged.
                    val coordinates = IntArray(2)
                    avatarImageView.getLocationInWindow(coordinates)
                    val placeholder = PhotoViewer.PhotoPlaceholder()
                    placeholder.viewX = coordinates[0]
                    placeholder.viewY = coordinates[1] - 0
                    placeholder.parentView = avatarImageView
                    placeholder.imageReceiver = avatarImageView.getImageReceiver()
                    if (getChatId() != 0) {
                        // As elsewhere, the dialog id is the negated chat id.
                        placeholder.dialogId = -getChatId().toLong()
                    }
                    placeholder.thumb = placeholder.imageReceiver.getBitmapSafe()
                    FileLog.d("object.thumb:" + placeholder.thumb)
                    // The placeholder takes its radius from the image receiver and its scale from
                    // the view's scaleX.
                    placeholder.size = -1
                    placeholder.radius = avatarImageView.getImageReceiver().getRoundRadius()
                    placeholder.scale = avatarImageView.scaleX
                    return placeholder
                }

            }
            FileLog.d("photoBig is null")
            return null
        }

        // Makes the avatar's image receiver visible again as the viewer closes.
        override fun willHidePhotoViewer() {
            val avatarImageView = avatarImage
            if (avatarImageView != null) {
                val imageReceiver = avatarImageView.getImageReceiver()
                imageReceiver?.setVisible(true, true)
            }
        }
    }

    /**
     * Removes each observer that onFragmentCreate registered.
     */
    override fun onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces)
        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoCantLoad)
        getNotificationCenter().removeObserver(this, NotificationCenter.fileUploaded)
        getNotificationCenter().removeObserver(this, NotificationCenter.fileUploadFailed)
        getNotificationCenter().removeObserver(this, NotificationCenter.CHAT_TAG_UPDATED)
        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad)
        getNotificationCenter().removeObserver(this, NotificationCenter.groupNickNameChanged)
        getNotificationCenter().removeObserver(this, NotificationCenter.channelExpansionLoaded)
    }

    /**
     * Runs on the UI thread. After uploadChatAvatar reports back, it records the file and the
     * big-size location, shows that location in the avatar view with the "30_30" filter over the
     * camera placeholder, and then calls changeChatAvatar with a null file.
     */
    override fun didUploadPhoto(file: TLRPC.InputFile?, bigSize: TLRPC.PhotoSize?, smallSize: TLRPC.PhotoSize?) {
        AndroidUtilities.runOnUIThread {
            getMessagesController().uploadChatAvatar(file) { _ ->
                avatarFile = file
                val location = bigSize?.location
                avatar = location
                avatarImage?.setImage(location, "30_30", cameraDrawable)
                getMessagesController().changeChatAvatar(chatId, null)
            }
        }
    }
}
