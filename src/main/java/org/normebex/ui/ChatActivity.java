/*
 * Shows one dialog and sends into it, from text, pickers, the camera and red packet and transfer
 * screens. onFragmentCreate turns the "user_id" or "chat_id" argument into dialogId, subscribes to
 * five NotificationCenter events, asks for the dialog's messages and installs the account's
 * voice-to-text listener; onFragmentDestroy undoes the subscriptions and the listener. The
 * messages list is replaced by messagesDidLoad, extended by didReceiveNewMessages and drawn by
 * MessagesAdapter in three cell kinds. Attach panel taps arrive as attachMenuItemClicked and are
 * routed to open* methods, whose sheets or screens send what is picked back to dialogId through
 * SendMessagesHelper. Taps on files go through playOrOpen, which fetches a missing file and
 * resumes in the FILE_DID_LOAD branch through pendingFile.
 */
package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.messenger.VoiceToTextController;
import org.normebex.messenger.VoiceToTextListener;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.ChatMessageCell;
import org.normebex.ui.components.ChatActivityEnterView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SizeNotifierFrameLayout;
import org.normebex.ui.ptactivities.RpmDetailFragment;
import org.normebex.ui.redpacket.RedpacketDialog;
import org.normebex.ui.redpacket.jsondata.RedpacketDetailRequest;
import org.normebex.ui.redpacket.jsondata.RedpacketInfo;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The chat screen: the dialog's messages, oldest first, a text field and a send button. Opened with
 * "user_id" for a private chat or "chat_id" for a group or channel.
 */
public class ChatActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private TLRPC.User currentUser;
    private TLRPC.Chat currentChat;
    /**
     * A positive user id for a private chat or the negated chat id for a group or channel, so chat
     * 42 gives -42; openTrading and openTransfer use its sign to tell a private chat.
     */
    private long dialogId;

    /**
     * Shared with the adapter, which draws it directly; it also serves as the play queue in
     * playOrOpen and as the pool openPhoto scans for photos.
     */
    private final ArrayList<MessageObject> messages = new ArrayList<>();
    /**
     * listView and adapter stay null until createView, while notifications can arrive earlier, so
     * their handlers check the adapter first.
     */
    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    private MessagesAdapter adapter;
    /**
     * Created in createView; setInputEnabled and onBackPressed check it for null because they may
     * run before that.
     */
    private ChatActivityEnterView chatActivityEnterView;
    /** The popup of a message's reactions, while it shows. */
    private ActionBarPopupWindow reactionsPopup;

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // When both ids are given, user_id wins and chat_id is ignored.
        int userId = arguments.getInt("user_id", 0);
        int chatId = arguments.getInt("chat_id", 0);
        if (userId != 0) {
            currentUser = MessagesController.getInstance(currentAccount).getUser(userId);
            dialogId = userId;
        } else if (chatId != 0) {
            currentChat = MessagesController.getInstance(currentAccount).getChat(chatId);
            dialogId = -chatId;
        } else {
            // With neither id the fragment refuses to be created, before any observer is
            // registered or any load is asked for.
            return false;
        }
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.messagesDidLoad);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didReceiveNewMessages);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.RED_PACKET_UPDATED);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.attachMenuItemClicked);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.FILE_DID_LOAD);
        // Tagged with classGuid so that the messagesDidLoad handler can ignore loads made by other
        // screens of the same dialog.
        MessagesController.getInstance(currentAccount).loadMessages(dialogId, 50, 0, classGuid);
        // The listener is kept per account, so the last opened chat owns it until
        // onFragmentDestroy clears it; only refreshCell and showFailed act, refreshCell redrawing
        // the whole list.
        VoiceToTextController.Factory.getInstance(currentAccount).setListener(new VoiceToTextListener() {
            @Override
            public void onConvertClick() {
            }

            @Override
            public void refreshCell() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void setConverting(boolean converting) {
            }

            @Override
            public void showFailed() {
                AndroidUtilities.showToast(LocaleController.getString("noNetwork", R.string.noNetwork));
            }
        });
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        // Each observer added in onFragmentCreate is removed here, so the notification center
        // stops calling a destroyed screen.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.messagesDidLoad);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didReceiveNewMessages);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.RED_PACKET_UPDATED);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.attachMenuItemClicked);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.FILE_DID_LOAD);
        VoiceToTextController.Factory.getInstance(currentAccount).setListener(null);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        // The chat's own title row stands where the bar would.
        actionBar.setAddToContainer(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("chat_wallpaper"));

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        titleView.setBackgroundColor(Theme.getColor("actionBarDefault"));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(getTitle());
        // The title opens the profile of the user or the group the chat is with.
        titleView.setOnClickListener(v -> presentFragment(org.normebex.ui.chat.UserProfileActivity.createProfileFragment(dialogId)));
        layout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));

        listView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps a short list at the bottom next to the input row, with the
        // newest message last.
        layoutManager.setStackFromEnd(true);
        listView.setLayoutManager(layoutManager);
        adapter = new MessagesAdapter();
        listView.setAdapter(adapter);
        // Zero height with weight 1 lets the list take whatever height the title row and input row
        // leave.
        layout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));

        // The input row (attach, field, emoji, send); the panel it opens takes the keyboard's place under it.
        SizeNotifierFrameLayout root = new SizeNotifierFrameLayout(context) {
            // The content's bottom margin is set to the input row's panel height before each
            // measure, so the list and input row sit above the panel; chatActivityEnterView is
            // assigned before root is first measured.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                ((FrameLayout.LayoutParams) layout.getLayoutParams()).bottomMargin = chatActivityEnterView.getEmojiPadding();
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                notifyHeightChanged();
            }
        };
        chatActivityEnterView = new ChatActivityEnterView(getParentActivity(), root, this, currentChat != null, false);
        chatActivityEnterView.applyDefaults();
        // Text is sent to this dialog and the field is cleared only after the send call returns.
        chatActivityEnterView.setDelegate(message -> {
            SendMessagesHelper.getInstance(currentAccount).sendMessage(message.toString(), dialogId, null, null, false, null, null, null);
            chatActivityEnterView.clearInput();
        });
        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setBackgroundColor(Theme.getColor("chat_messagePanelBackground"));
        // Zero width with weight 1 lets the input row fill whatever the red packet button leaves.
        bottomLayout.addView(chatActivityEnterView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));
        // && binds tighter than ||: the button shows in any group or channel, and in a private
        // chat only when the user is neither the current user nor a bot.
        if (currentChat != null || currentUser != null && !currentUser.self && !currentUser.bot) {
            // A red packet to the group, or to the user of the chat: the attach panel offers none in a basic group.
            TextView redpacketButton = new TextView(context);
            redpacketButton.setText(LocaleController.getString("AttachRedpacket", R.string.AttachRedpacket));
            redpacketButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            redpacketButton.setTextColor(Theme.getColor("chat_messagePanelSend"));
            redpacketButton.setGravity(Gravity.CENTER);
            redpacketButton.setPadding(AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4), 0);
            redpacketButton.setOnClickListener(v -> openRedpacketSend());
            bottomLayout.addView(redpacketButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 48, Gravity.CENTER_VERTICAL));
        }
        layout.addView(bottomLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        root.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        fragmentView = root;
        return fragmentView;
    }

    /**
     * A group's title; otherwise the user's names joined by a space and trimmed, so "Ann" with no
     * last name gives "Ann", not "Ann ". An unknown user gives an empty title.
     */
    private CharSequence getTitle() {
        if (currentChat != null) {
            return currentChat.title;
        }
        if (currentUser == null) {
            return "";
        }
        if (currentUser.self) {
            return LocaleController.getString("SavedMessages", R.string.SavedMessages);
        }
        return (currentUser.first_name + " " + (currentUser.last_name == null ? "" : currentUser.last_name)).trim();
    }

    /** Lets the input row's text field take input, or not while a sheet covers it. */
    public void setInputEnabled(boolean enabled) {
        // Before createView there is no field and the call does nothing.
        if (chatActivityEnterView != null) {
            chatActivityEnterView.getEditField().setEnabled(enabled);
        }
    }

    /**
     * The reference is cleared after dismissing so a second call does nothing.
     */
    public void dismissReactionsPopup() {
        if (reactionsPopup != null) {
            reactionsPopup.dismiss();
            reactionsPopup = null;
        }
    }

    /** The back button closes the input row's open panel before the chat. */
    @Override
    public boolean onBackPressed() {
        // Returning false keeps the chat open after closing the panel; true lets the back press
        // leave the chat.
        if (chatActivityEnterView != null && chatActivityEnterView.isPopupShowing()) {
            chatActivityEnterView.hidePopup(true);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so messages that arrived while another screen
        // covered the chat are marked read.
        MessagesController.getInstance(currentAccount).markDialogAsRead(dialogId, 0, 0, 0, true, false, 0, true);
        // Set by openTransfer and used once: the reload replaces the list through messagesDidLoad
        // so the transfer's message shows.
        if (reloadOnResume) {
            reloadOnResume = false;
            MessagesController.getInstance(currentAccount).loadMessages(dialogId, 50, 0, classGuid);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.messagesDidLoad) {
            // args[0] is the dialog id and args[2] the tag of the screen that asked; both must
            // match, or the load belongs to another screen.
            if ((Long) args[0] != dialogId || (Integer) args[2] != classGuid) {
                return;
            }
            // A load replaces the list instead of merging into it.
            messages.clear();
            messages.addAll((ArrayList<MessageObject>) args[1]);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // Scrolls to the newest message; Math.max keeps position 0 for an empty list,
                // where size - 1 would be -1.
                listView.scrollToPosition(Math.max(0, messages.size() - 1));
            }
        } else if (id == NotificationCenter.attachMenuItemClicked) {
            // An item of the attach panel, while this chat is the top screen: the panel closes, the item's screen opens.
            if (parentLayout != null && parentLayout.getLastFragment() == this && chatActivityEnterView != null) {
                chatActivityEnterView.hidePopup(false);
            }
            // args[0] is the item's id, matched against the ATTACH_ constants; an unmatched id
            // only closes the panel.
            if ((Integer) args[0] == ATTACH_CLOUD_DISK && parentLayout != null && parentLayout.getLastFragment() == this) {
                openCloudDisk();
            } else if ((Integer) args[0] == ATTACH_GALLERY && parentLayout != null && parentLayout.getLastFragment() == this) {
                openGallery();
            } else if ((Integer) args[0] == ATTACH_REDPACKET && parentLayout != null && parentLayout.getLastFragment() == this) {
                openRedpacketSend();
            } else if ((Integer) args[0] == ATTACH_MUSIC && parentLayout != null && parentLayout.getLastFragment() == this) {
                openMusic();
            } else if ((Integer) args[0] == ATTACH_TRADING && parentLayout != null && parentLayout.getLastFragment() == this) {
                openTrading();
            } else if ((Integer) args[0] == ATTACH_TRANSFER && parentLayout != null && parentLayout.getLastFragment() == this) {
                openTransfer();
            }
        } else if (id == NotificationCenter.FILE_DID_LOAD) {
            // The file a tap asked for is here: it plays or opens now.
            MessageObject message = pendingFile;
            if (message != null && org.normebex.messenger.MessageObject.getDocumentKey(message.getDocument()).equals(args[0])) {
                // Cleared before playOrOpen, which sets it again and re-requests the load if the
                // file is still missing.
                pendingFile = null;
                playOrOpen(message);
            }
        } else if (id == NotificationCenter.RED_PACKET_UPDATED) {
            if (adapter != null) {
                // Any red packet bubble may be affected, so the whole list is redrawn.
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.didReceiveNewMessages) {
            if ((Long) args[0] != dialogId) {
                return;
            }
            // New messages go after the current ones, keeping the list oldest first.
            messages.addAll((ArrayList<MessageObject>) args[1]);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                listView.scrollToPosition(Math.max(0, messages.size() - 1));
            }
        }
    }

    /**
     * Item ids as carried in args[0] of attachMenuItemClicked.
     */
    private static final int ATTACH_CLOUD_DISK = 11;
    private static final int ATTACH_GALLERY = 3;

    /** The attach panel's gallery: the device's photos in a sheet over the chat; what is picked is sent here. */
    private void openGallery() {
        PhotoPickerSheet2 sheet = new PhotoPickerSheet2(this);
        // Only the send callbacks act; both close the sheet with hide2 once the send is handed
        // over.
        sheet.setDelegate(new PhotoPickerSheet2.PickerDelegate() {
            @Override
            public void hide() {
            }

            @Override
            public void onClosing() {
            }

            @Override
            public void show() {
            }

            @Override
            public void onSend(ArrayList<SendMessagesHelper.SendingMediaInfo> media, boolean grouped, boolean sendOriginal) {
                // The sheet's grouped flag is passed through, and items go as media, not as files.
                SendMessagesHelper.getInstance(currentAccount).sendMedia(media, dialogId, null, null, false, grouped);
                sheet.hide2();
            }

            @Override
            public void onSendFiles(ArrayList<String> files) {
                // Files picked in the sheet are sent as documents.
                sendFiles(files, true);
                sheet.hide2();
            }
        });
        sheet.show3();
    }

    private static final int ATTACH_MUSIC = 10;

    /** The attach panel's music item: songs of the user's own chat and of the device; those picked are sent here as files. */
    private void openMusic() {
        MusicFragment fragment = new MusicFragment();
        fragment.setDialogId(dialogId);
        // Each item is either a device song, whose path is used as is, or a message, whose
        // attachment path on the device is looked up; items with no file there are dropped.
        fragment.setDelegate(items -> {
            ArrayList<String> paths = new ArrayList<>();
            for (Object item : items) {
                java.io.File file = item instanceof MediaController.LocalMediaItem ? new java.io.File(((MediaController.LocalMediaItem) item).path)
                        : org.normebex.messenger.FileLoader.getPathToAttach(((MessageObject) item).messageOwner);
                if (file.exists()) {
                    paths.add(file.getPath());
                }
            }
            sendFiles(paths, true);
            return true;
        });
        presentFragment(fragment);
    }

    /** The attach panel's guaranteed trade item: a trade offered to the user of this chat. */
    private static final int ATTACH_TRADING = 14;

    private void openTrading() {
        // Only a private chat has a positive dialogId; in a group or channel nothing opens. The
        // int cast is lossless because dialogId came from an int user id.
        if (dialogId <= 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("user_id", (int) dialogId);
        org.normebex.ui.transaction.DealActivity fragment = new org.normebex.ui.transaction.DealActivity();
        fragment.setArguments(args);
        presentFragment(fragment);
    }

    /** The attach panel's transfer item: a transfer to the user of this chat, whose message the chat shows on its return. */
    private static final int ATTACH_TRANSFER = 5;
    /**
     * Read and cleared by onResume, which reloads the dialog's messages once.
     */
    private boolean reloadOnResume;

    private void openTransfer() {
        if (dialogId <= 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("user_id", (int) dialogId);
        org.normebex.ui.transfer.ChatTransferFragment fragment = new org.normebex.ui.transfer.ChatTransferFragment();
        fragment.setArguments(args);
        // Takes presentFragment's result, so the reload is only set up when the transfer screen
        // actually opened.
        reloadOnResume = presentFragment(fragment);
    }

    /** The attach panel's red packet item. */
    private static final int ATTACH_REDPACKET = 4;

    /**
     * Opens the cloud disk picker (the device's files and what the user keeps in the chat with
     * themselves): the messages picked are sent here again, text as text and photos as photos; the
     * files picked are sent as files.
     */
    private void openCloudDisk() {
        SharedMediaFragment fragment = new SharedMediaFragment();
        Bundle args = new Bundle();
        // True only in a private chat.
        args.putBoolean("isPrivateChat", currentUser != null);
        fragment.setArguments(args);
        fragment.setParentChat(this);
        fragment.setDelegate(new SharedMediaFragment.SharedMediaDelegate() {
            @Override
            public void onMessagesPicked(ArrayList<MessageObject> picked) {
                for (MessageObject message : picked) {
                    // A photo message goes out as a photo from its file; otherwise a non-empty
                    // text is sent again as text; any other message is skipped.
                    java.io.File photo = savedPhoto(message);
                    if (photo != null) {
                        sendFiles(java.util.Collections.singletonList(photo.getPath()), false);
                    } else if (!TextUtils.isEmpty(message.messageOwner.message)) {
                        SendMessagesHelper.getInstance(currentAccount).sendMessage(message.messageOwner.message, dialogId, null, null, false, null, null, null);
                    }
                }
            }

            @Override
            public void onFilesPicked(ArrayList<String> files) {
                // Files picked from the device are sent as documents.
                sendFiles(files, true);
            }

            @Override
            public boolean isPickMode() {
                return true;
            }
        });
        presentFragment(fragment);
    }

    /** The file of a photo message, written from the photo's bytes when it isn't on the device yet; null for other messages. */
    private static java.io.File savedPhoto(MessageObject message) {
        // Null for a message that is not a photo, or whose photo is missing.
        if (!(message.messageOwner.media instanceof TLRPC.TL_messageMediaPhoto) || ((TLRPC.TL_messageMediaPhoto) message.messageOwner.media).photo == null) {
            return null;
        }
        java.io.File file = org.normebex.messenger.FileLoader.getPathToMessage(message.messageOwner, true);
        // The first size carrying inline bytes is written while no file exists, and later sizes
        // are skipped once it does: for sizes [no bytes, A, B] the file holds A. A write error
        // returns null.
        for (TLRPC.PhotoSize size : ((TLRPC.TL_messageMediaPhoto) message.messageOwner.media).photo.sizes) {
            if (!file.exists() && size.bytes != null) {
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                    out.write(size.bytes);
                } catch (java.io.IOException e) {
                    return null;
                }
            }
        }
        // Null when no size had bytes and no file was there before.
        return file.exists() ? file : null;
    }

    /**
     * One entry per path with only the path set; asFiles true sends documents, false lets each go
     * as its media type, and the items are not grouped.
     */
    private void sendFiles(java.util.List<String> paths, boolean asFiles) {
        ArrayList<SendMessagesHelper.SendingMediaInfo> media = new ArrayList<>();
        for (String path : paths) {
            SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
            info.path = path;
            media.add(info);
        }
        SendMessagesHelper.getInstance(currentAccount).sendMedia(media, dialogId, null, null, asFiles, false);
    }

    public long getDialogId() {
        return dialogId;
    }

    public TLRPC.User getCurrentUser() {
        return currentUser;
    }

    public TLRPC.Chat getCurrentChat() {
        return currentChat;
    }

    /** The red packet send screen for this chat: chat type 1 a user, 2 a group, 3 a channel. */
    private void openRedpacketSend() {
        Bundle args = new Bundle();
        args.putBoolean("isChat", currentChat != null);
        // For a private chat this reads currentUser, so it relies on the user having been found.
        args.putInt("id", currentChat != null ? currentChat.id : currentUser.id);
        // A user chat gives 1, a channel 3 and any other group 2.
        args.putInt("chatType", currentChat == null ? 1 : org.normebex.messenger.ChatObject.isChannel(currentChat) ? 3 : 2);
        // The group's member count, 0 in a private chat.
        args.putInt("count", currentChat != null ? currentChat.participants_count : 0);
        org.normebex.ui.ptactivities.RedPacketSendFragment fragment = new org.normebex.ui.ptactivities.RedPacketSendFragment();
        fragment.setArguments(args);
        presentFragment(fragment);
    }

    /** The group's full info, once loaded; null in a private chat. */
    public TLRPC.ChatFull getCurrentChatFull() {
        return currentChat == null ? null : getMessagesController().getChatFull(currentChat.id);
    }

    public boolean isChannelChat() {
        return org.normebex.messenger.ChatObject.isChannel(currentChat);
    }

    /** Whether the user may send no media here: banned from it, by his own rights or the group's defaults. */
    public boolean isChatRestricted() {
        // Admins are never restricted; others are when either their own bans or the group's
        // default bans forbid sending media.
        return currentChat != null && !org.normebex.messenger.ChatObject.hasAdminRights(currentChat)
                && (currentChat.banned_rights != null && currentChat.banned_rights.send_media
                || currentChat.default_banned_rights != null && currentChat.default_banned_rights.send_media);
    }

    /**
     * Created on the first openCamera and reused afterwards, with the same delegate sending into
     * dialogId.
     */
    private org.normebex.ui.components.ChatAttachView.CameraAttachPopup cameraPopup;

    /** The attach panel's camera: the camera sheet over the chat; what it takes is sent here. */
    public void openCamera() {
        // Without an attached activity the sheet cannot be built, so nothing opens.
        if (getParentActivity() == null) {
            return;
        }
        if (cameraPopup == null) {
            cameraPopup = new org.normebex.ui.components.ChatAttachView.CameraAttachPopup(getParentActivity(), this);
            cameraPopup.setDelegate(new org.normebex.ui.components.ChatAttachView.CameraAttachPopup.CameraAttachDelegate() {
                @Override
                public void onCameraOpened() {
                    cameraPopup.initCamera(false);
                }

                @Override
                public void onMediaSelected(MediaController.MediaEntry entry, org.normebex.messenger.VideoEditedInfo editedInfo) {
                    SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
                    info.path = entry.path;
                    info.isVideo = entry.isVideo;
                    info.videoEditedInfo = editedInfo;
                    ArrayList<SendMessagesHelper.SendingMediaInfo> media = new ArrayList<>();
                    media.add(info);
                    // Each captured item is sent on its own, ungrouped, with its video flag and
                    // edit info carried over.
                    SendMessagesHelper.getInstance(currentAccount).sendMedia(media, dialogId, null, null, false, false);
                }

                @Override
                public void onCameraDismissed() {
                }
            });
        }
        // The sheet is shown before the camera starts, and the preview is asked for only after
        // both.
        cameraPopup.show();
        cameraPopup.initCamera(true);
        cameraPopup.showCameraIfReady();
    }

    /** Cells have no action menu on this screen. */
    public void showCellMenu(View cell, float x, float y) {
    }

    /** Cells can't be selected on this screen. */
    public void selectCell(View cell, boolean select) {
    }

    /** The message whose file is being fetched to play or open it. */
    private MessageObject pendingFile;

    /** Shows the photo of the message full screen; the viewer moves on through the chat's other photos. */
    private void openPhoto(MessageObject message) {
        // Photos are gathered in chat order and the tapped one's index in that list is passed, so
        // the viewer starts on it and can move to its neighbours.
        ArrayList<MessageObject> photos = new ArrayList<>();
        for (MessageObject m : messages) {
            if (m.messageOwner.media instanceof TLRPC.TL_messageMediaPhoto) {
                photos.add(m);
            }
        }
        PhotoViewer.getInstance().setParentActivity(getParentActivity());
        PhotoViewer.getInstance().openPhoto(photos, photos.indexOf(message), 0, dialogId, 0, new PhotoViewer.PhotoViewerAdapter());
    }

    /** Plays a song or a voice message, or opens another file, once its file is fetched. */
    private void playOrOpen(MessageObject message) {
        // A missing file is remembered and its download requested; the FILE_DID_LOAD branch calls
        // this again once it arrives. A second tap before then replaces the pending message.
        java.io.File file = org.normebex.messenger.FileLoader.getPathToAttach(message.messageOwner);
        if (file == null || !file.exists()) {
            pendingFile = message;
            getFileLoader().loadFile(message.getDocument(), false, 0);
            return;
        }
        // Songs and voice messages play with the whole chat list as queue; when playMessage
        // refuses, the file is opened like any other.
        if ((message.isMusic() || message.isVoice()) && MediaController.getInstance().playMessage(messages, message)) {
            return;
        }
        MediaController.openFile(this, message.getDocument().mime_type, file, org.normebex.messenger.FileLoader.getDocumentFileName(message.getDocument()));
    }

    /** The photo's picture, at most 200dp wide. */
    private static android.graphics.drawable.Drawable photoDrawable(MessageObject message) {
        TLRPC.Photo photo = ((TLRPC.TL_messageMediaPhoto) message.messageOwner.media).photo;
        // The last size's inline bytes are decoded; with no sizes, no bytes or an undecodable
        // image there is no picture.
        byte[] bytes = photo == null || photo.sizes.isEmpty() ? null : photo.sizes.get(photo.sizes.size() - 1).bytes;
        android.graphics.Bitmap bitmap = bytes == null ? null : android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return null;
        }
        // Only the drawable's bounds are scaled, with width capped at 200dp and height kept in
        // ratio: an 800×600 image with dp(200) = 400px gets 400×300.
        int width = Math.min(bitmap.getWidth(), AndroidUtilities.dp(200));
        android.graphics.drawable.BitmapDrawable drawable = new android.graphics.drawable.BitmapDrawable(ApplicationLoader.applicationContext.getResources(), bitmap);
        // Math.max guards against dividing by a zero width and against a zero height.
        drawable.setBounds(0, 0, width, Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth())));
        return drawable;
    }

    /**
     * A red packet message: asks the packet's state, then shows its envelope to open, or its detail
     * once the user holds a share of it.
     */
    private void openRedpacket(MessageObject message) {
        // Only called for bubbles whose media is a red packet, so the cast holds; a packet without
        // data does nothing.
        TLRPC2.RedpacketMessage media = (TLRPC2.RedpacketMessage) message.messageOwner.media;
        if (media.rpmData == null) {
            return;
        }
        String rpmId = media.rpmData.getRpmId();
        RedpacketDetailRequest request = new RedpacketDetailRequest();
        request.setDataId(rpmId);
        getRedpacketService().sendRequest(request, result -> AndroidUtilities.runOnUIThread(() -> {
            // The first element of the result is the reply; anything but packet info is shown as
            // an alert, its text if present, else an internal error message.
            Object reply = result != null && result.length > 0 ? result[0] : null;
            if (!(reply instanceof RedpacketInfo)) {
                showAlert(reply != null ? reply.toString() : LocaleController.getString("InternalError", R.string.InternalError));
                return;
            }
            RedpacketInfo info = (RedpacketInfo) reply;
            if (info.isReceived()) {
                Bundle args = new Bundle();
                args.putString("data", rpmId);
                args.putSerializable("detailData", info);
                BaseFragment detail = new RpmDetailFragment();
                detail.setArguments(args);
                presentFragment(detail);
                return;
            }
            // A group passes its input channel, and a private chat passes null.
            RedpacketDialog.getInstance().show(currentAccount, getParentActivity()).setParentFragment(this)
                    .bindData(info, media, currentChat != null ? getMessagesController().getInputChannel(currentChat) : null, rpmId, message.messageOwner)
                    .showAnimated();
        }));
    }

    /**
     * Draws the messages list in place, and every change calls notifyDataSetChanged.
     */
    private class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return messages.size();
        }

        /** 2: a guaranteed trade, drawn by GuaranteedTradeCell; 1: a voice message or a story reply, drawn by ChatMessageCell; 0: a text bubble. */
        @Override
        public int getItemViewType(int position) {
            MessageObject message = messages.get(position);
            // Checked before the voice test, so a transfer always gets the trade cell.
            if (message.messageOwner.media instanceof TLRPC2.MessageMediaTransfer) {
                return 2;
            }
            return message.isVoice() || message.messageOwner.media instanceof TLRPC.TL_messageMediaFromUser ? 1 : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 2) {
                org.normebex.ui.Cells.GuaranteedTradeCell cell = new org.normebex.ui.Cells.GuaranteedTradeCell(ChatActivity.this);
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Plain anonymous holders, since ViewHolder is abstract and the cell itself holds
                // all state.
                return new RecyclerView.ViewHolder(cell) {
                };
            }
            if (viewType == 1) {
                ChatMessageCell cell = new ChatMessageCell(parent.getContext());
                // The account is set before the delegate so that voice-to-text and playback act
                // for this screen's account.
                cell.currentAccount = currentAccount;
                cell.setDelegate(new ChatMessageCell.Delegate() {
                    @Override
                    public void didPressVoiceToText(MessageObject messageObject) {
                        // The result comes back through the listener installed in
                        // onFragmentCreate, whose refreshCell redraws the list.
                        VoiceToTextController.Factory.getInstance(currentAccount).startConversion(messageObject, cell);
                    }

                    @Override
                    public boolean needPlayMessage(MessageObject messageObject) {
                        playOrOpen(messageObject);
                        return true;
                    }
                });
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(cell) {
                };
            }
            // A frame holding one TextView at index 0, which onBindViewHolder fetches with
            // getChildAt(0); the bubble's side is set on each bind.
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView bubble = new TextView(parent.getContext());
            // The font size is read when the row is built, so a recycled row keeps it.
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MessagesController.fontSize);
            bubble.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(6), AndroidUtilities.dp(10), AndroidUtilities.dp(6));
            row.addView(bubble, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 8, 4, 8, 4));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MessageObject message = messages.get(position);
            // Binding dispatches on the cell's class, which matches the type getItemViewType
            // chose.
            if (holder.itemView instanceof ChatMessageCell) {
                ((ChatMessageCell) holder.itemView).setMessageObject(message, null, false, false);
                return;
            }
            if (holder.itemView instanceof org.normebex.ui.Cells.GuaranteedTradeCell) {
                ((org.normebex.ui.Cells.GuaranteedTradeCell) holder.itemView).setMessageObject(message);
                return;
            }
            TextView bubble = (TextView) ((FrameLayout) holder.itemView).getChildAt(0);
            boolean out = message.messageOwner.out;
            if (message.messageOwner.media instanceof TLRPC2.RedpacketMessage) {
                TLRPC2.RedpacketMessage media = (TLRPC2.RedpacketMessage) message.messageOwner.media;
                bubble.setText(LocaleController.getString("AttachRedpacket", R.string.AttachRedpacket) + ": "
                        + (media.rpmData != null && media.rpmData.getWishMessage() != null ? media.rpmData.getWishMessage() : ""));
                // Each branch sets its own click listener, and plain text clears it, so a recycled
                // row never keeps the previous message's action.
                bubble.setOnClickListener(v -> openRedpacket(message));
            } else if (message.messageOwner.media instanceof TLRPC.TL_messageMediaPhoto) {
                bubble.setText(message.messageOwner.message);
                // The picture goes above the text; an undecodable photo gives no picture.
                bubble.setCompoundDrawables(null, photoDrawable(message), null, null);
                bubble.setOnClickListener(v -> openPhoto(message));
            } else if (message.getDocument() != null) {
                bubble.setText(org.normebex.messenger.FileLoader.getDocumentFileName(message.getDocument()));
                bubble.setOnClickListener(v -> playOrOpen(message));
            } else {
                bubble.setText(message.messageOwner.message);
                bubble.setOnClickListener(null);
            }
            // A recycled row may still carry a picture from a photo, so any other message clears
            // it.
            if (!(message.messageOwner.media instanceof TLRPC.TL_messageMediaPhoto)) {
                bubble.setCompoundDrawables(null, null, null, null);
            }
            bubble.setTextColor(Theme.getColor(out ? "chat_messageTextOut" : "chat_messageTextIn"));
            bubble.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(12), Theme.getColor(out ? "chat_outBubble" : "chat_inBubble")));
            // The frame's params are reused: sent messages go right and received ones go left.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bubble.getLayoutParams();
            params.gravity = out ? Gravity.RIGHT : Gravity.LEFT;
            bubble.setLayoutParams(params);
        }
    }

    /** The secret chat this screen was opened on (args "enc_id"), or null for a plain chat. */
    public TLRPC.EncryptedChat getCurrentEncryptedChat() {
        // Missing arguments or an "enc_id" of 0 both give null.
        int encId = getArguments() != null ? getArguments().getInt("enc_id", 0) : 0;
        return encId == 0 ? null : MessagesController.getInstance(currentAccount).getEncryptedChat(encId);
    }

    /** Whether a sticker sets sheet shows over the chat (the sheet clears it when dismissed). */
    private boolean stickerSheetShowing;

    public void setStickerSheetShowing(boolean showing) {
        stickerSheetShowing = showing;
    }
}
