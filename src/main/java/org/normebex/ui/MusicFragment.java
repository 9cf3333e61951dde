/*
 * Shows a music picker with two tabs: tab 0 lists music messages loaded from the server through
 * SharedMediaType, and tab 1 lists local audio files delivered after MediaController.loadMusic.
 * Requests are tagged with classGuid, and their replies come back through NotificationCenter into
 * didReceivedNotification, which fills mediaLoader or localFiles and pushes the list of the
 * visible tab into the shared FileListAdapter. Scrolling near the end of tab 0 requests further
 * pages of 50, first from the dialog and, once a reply has set sendFlags[0], from the migrated
 * chat. Checked items collect in selectedItems, which the adapter also reads, and the selection
 * bar's send button hands them to the ConfirmCallback. setDialogId and setChatInfo must be called
 * before onFragmentCreate, which reads their values.
 */
package org.normebex.ui;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLoader;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Adapters.FileListAdapter;
import org.normebex.ui.Cells.SharedDocumentCell;
import org.normebex.ui.components.FragmentContextView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SelectionBar;
import org.normebex.ui.myviews.EmptyView;
import org.normebex.ui.myviews.SlidingTabStrip;

import x260ky.m720gs.a2m0t.wz00h.R;

public class MusicFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Dialog whose music is paged while scrolling; its low 32 bits also pick the starting boundary
     * id in onFragmentCreate.
     */
    private long dialogId;
    /**
     * Negated id of the chat this one was migrated from, or 0 when there is none; set only by
     * setChatInfo.
     */
    private long migratedChatId;
    private SlidingTabStrip tabs;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EmptyView emptyView;
    private LinearLayout scanLayout;
    /**
     * Holds the server music list of tab 0 and its paging state: boundaryIds and sendFlags per
     * source (index 0 the dialog, index 1 the migrated chat), and endReached, which blocks new
     * page requests while one is outstanding.
     */
    private DialogMessages mediaLoader = new DialogMessages(getUserConfig().getClientUserId());
    private TLRPC.ChatFull chatInfo;
    private FileListAdapter adapter;
    private SelectionBar selectionBar;
    /**
     * The same list instance is handed to the adapter, so toggles made here are what the adapter
     * sees as checked.
     */
    private List<Object> selectedItems = new ArrayList<>();
    private ConfirmCallback delegate;
    /**
     * 0 is the server music tab, 1 the local files tab.
     */
    private int currentTab = 0;
    /**
     * Non-null only while a scan animation runs; ScanAnimatorListener clears it at the end, which
     * lets startScan run again.
     */
    ValueAnimator scanAnimator;
    /**
     * Refilled in place on each audioLoaded notification, so the adapter can keep holding this
     * instance.
     */
    public ArrayList<MediaController.LocalMediaItem> localFiles = new ArrayList<>();
    /**
     * Non-null while registered; ScanReceiver clears it after unregistering itself.
     */
    BroadcastReceiver scanReceiver = null;
    /**
     * Set once at the end of createView and never reset, so from then on selectTab always
     * reapplies the chosen tab.
     */
    private boolean viewCreated;

    /**
     * Runs on every layout change of the list; shows the empty view when there is no adapter or it
     * has no items, and hides it otherwise.
     */
    private void updateEmptyView(@NonNull View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the animator's current value as a percentage, e.g. an animated value of 42 fills the
     * Scanning format with 42 and appends "%".
     */
    private static void updateScanText(TextView txt, ValueAnimator animation) {
        txt.setText(LocaleController.formatString("Scanning", R.string.Scanning, (Integer) animation.getAnimatedValue()) + "%");
    }

    private void startScan(TextView txt, ImageView imgView, View view) {
        // Only one scan runs at a time; a second tap during the animation does nothing.
        if (scanAnimator != null) return;

        final IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Scanner broadcasts carry a file: data URI, so without this scheme the filter would not
        // match them.
        filter.addDataScheme("file");
        scanReceiver = new ScanReceiver(this);
        // On Android 13 and later the overload taking an export flag is used, marking the receiver
        // exported so broadcasts from outside the app can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParentActivity().registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getParentActivity().registerReceiver(scanReceiver, filter);
        }
        // Asks the media scanner to scan the external storage root, given as a file URI.
        getParentActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + Environment.getExternalStorageDirectory()))
        );

        // Progress runs from 0 to 100 over a fixed 2000 ms and is not driven by the scanner
        // broadcasts.
        scanAnimator = ValueAnimator.ofInt(0, 100).setDuration(2000);
        scanAnimator.addUpdateListener(animation -> updateScanText(txt, animation));
        scanAnimator.addListener(new ScanAnimatorListener(this, imgView, txt));
        scanAnimator.start();
    }

    private void selectTab(int tab) {
        // currentTab is updated even for indices other than 0 and 1, which change nothing else.
        if (currentTab != tab || viewCreated) {
            currentTab = tab;
            if (tab == 0) {
                // The scan button is hidden on the server tab and shown on the local tab, where a
                // scan can add files.
                scanLayout.setVisibility(View.INVISIBLE);
                adapter.setFiles(mediaLoader.messages);
            } else if (tab == 1) {
                scanLayout.setVisibility(View.VISIBLE);
                // Lays the empty view out again after the scan button inside it becomes visible.
                emptyView.requestLayout();
                adapter.setFiles(localFiles);
            }
        }
    }

    private void confirmSelection(View view) {
        // The fragment closes only when a delegate is set and returns true; the delegate receives
        // the live selectedItems list, not a copy.
        if (null != delegate && delegate.onConfirm(selectedItems)) {
            finishFragment();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // Each observer registered here must be removed in onFragmentDestroy with the same id.
        getNotificationCenter().addObserver(this, NotificationCenter.audioLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.mediaDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.messagesDeleted);
        getNotificationCenter().addObserver(this, NotificationCenter.didReceiveNewMessages);
        getNotificationCenter().addObserver(this, NotificationCenter.messageReceivedByServer);
        // Starting boundary for the dialog source: Integer.MIN_VALUE when the low 32 bits of
        // dialogId are 0, otherwise Integer.MAX_VALUE.
        mediaLoader.boundaryIds[0] = (int) dialogId == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        // Paging of the migrated chat starts at the old chat's last message id; this needs
        // setChatInfo to have run before this call.
        if (migratedChatId != 0 && chatInfo != null) {
            mediaLoader.boundaryIds[1] = chatInfo.migrated_from_max_id;
            mediaLoader.sendFlags[1] = false;
        }
        // localFiles is filled later by the audioLoaded notification, not by anything this call
        // returns.
        MediaController.loadMusic();
        // Blocks scroll paging until the first mediaDidLoad reply clears it.
        mediaLoader.endReached = true;
        // Requests the first page of 50 for the client user's dialog from offset 0; classGuid lets
        // didReceivedNotification recognise the reply as this fragment's.
        SharedMediaType.getInstance(currentAccount).loadMedia(getUserConfig().getClientUserId(),
                50,
                0,
                SharedMediaType.MEDIA_MUSIC,
                true,
                classGuid
        );
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.audioLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.mediaDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.didReceiveNewMessages);
        getNotificationCenter().removeObserver(this, NotificationCenter.messagesDeleted);
        getNotificationCenter().removeObserver(this, NotificationCenter.messageReceivedByServer);
        // Skipped when ScanReceiver has already unregistered itself and cleared the field, since
        // unregistering a receiver twice throws IllegalArgumentException.
        if (scanReceiver != null && getParentActivity() != null) {
            getParentActivity().unregisterReceiver(scanReceiver);
        }
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Music", R.string.Music));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // The root frame holds a vertical column of tabs (44 dp), the list (taking the remaining
        // height) and the selection bar, with the empty view layered over it.
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        android.widget.LinearLayout linearLayout = new android.widget.LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        tabs = new SlidingTabStrip(context, true);
        linearLayout.addView(tabs, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 44));
        tabs.setTabTextSize(12.0f);
        tabs.setUnderlineHeight(AndroidUtilities.dp(0.25f));
        tabs.setBackgroundColor(0);
        tabs.setTextColors(Theme.getColor("key_share_media_tab_color_1"), Theme.getColor("key_share_media_tab_color_2"));
        tabs.setTabBackgroundColors(Theme.getColor("key_share_media_tab_color_2"), Theme.getColor("key_share_media_tab_color_1"));
        tabs.setIndicatorColor(Theme.getColor("key_global_light_color"));
        tabs.setPadding(AndroidUtilities.dp(19), AndroidUtilities.dp(5), AndroidUtilities.dp(19), AndroidUtilities.dp(5));
        tabs.addTab(LocaleController.getString("PotatoMusic", R.string.PotatoMusic));
        tabs.addTab(LocaleController.getString("LocalMusic", R.string.LocalMusic));

        MusicFragment fragment = this;
        this.recyclerView = new RecyclerView(context);
        recyclerView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> fragment.updateEmptyView(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Counts the rows between the first and last visible positions, or 0 when nothing
                // is laid out; e.g. positions 10 to 19 give 10.
                int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                int totalItemCount = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;

                // request the next page once the end of the list comes into view
                if (visibleItemCount != 0 && firstVisibleItem + visibleItemCount > totalItemCount - 2 && !mediaLoader.endReached) {
                    // The check fires once one of the last two rows is visible: with 21 items and
                    // rows 10 to 19 shown, 10 + 10 = 20 > 19. The dialog is paged while
                    // sendFlags[0] is false; after a reply sets it, paging moves to the migrated
                    // chat.
                    if (!mediaLoader.sendFlags[0]) {
                        // Set before the request so further scroll events send no duplicates; the
                        // mediaDidLoad reply clears it again.
                        mediaLoader.endReached = true;
                        SharedMediaType.getInstance(currentAccount).loadMedia(dialogId,
                                50,
                                mediaLoader.boundaryIds[0],
                                SharedMediaType.MEDIA_MUSIC,
                                true,
                                classGuid
                        );
                    } else if (migratedChatId != 0 && !mediaLoader.sendFlags[1]) {
                        // Same guard for the migrated chat, which pages from boundaryIds[1].
                        mediaLoader.endReached = true;
                        SharedMediaType.getInstance(currentAccount).loadMedia(migratedChatId,
                                50,
                                mediaLoader.boundaryIds[1],
                                SharedMediaType.MEDIA_MUSIC,
                                true,
                                classGuid
                        );
                    }
                }
            }
        });
        linearLayout.addView(recyclerView, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 0, 1.0f));
        emptyView = new EmptyView(context);
        emptyView.setMessage(LocaleController.getString("NoMusicYet2", R.string.NoMusicYet2));
        // The top margin of 44 matches the tab strip height, so the tabs stay visible above the
        // empty view.
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP, 0, 44, 0, 0));
        scanLayout = new LinearLayout(context);
        scanLayout.setVisibility(View.INVISIBLE);
        scanLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView scanIcon = new ImageView(context);
        scanIcon.setImageResource(R.drawable.icon_music_scan);
        scanIcon.setColorFilter(Theme.getColor("key_global_light_color"));
        scanLayout.addView(scanIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        TextView scanText = new TextView(context);
        scanText.setMaxLines(1);
        scanText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        scanText.setEllipsize(TextUtils.TruncateAt.END);
        scanText.setText(LocaleController.getString("ScanMusic", R.string.ScanMusic));
        scanText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        scanText.setTextColor(Theme.getColor("key_global_light_color"));
        scanLayout.addView(scanText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 5, 0, 0, 0));
        // The scan button is hosted inside the empty view, and selectTab shows it only on tab 1.
        emptyView.addToContainer(scanLayout, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16.0f, 12.0f, 16.0f, 0.0f));
        // The label and icon are passed on so the animation and its listener can update them.
        scanLayout.setOnClickListener(view -> fragment.startScan(scanText, scanIcon, view));
        selectionBar = new SelectionBar(context, 0);
        linearLayout.addView(selectionBar, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        if (!AndroidUtilities.isTablet()) {
            frameLayout.addView(new FragmentContextView(context, this, false), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 39.0f, Gravity.TOP | Gravity.START, 0.0f, -36.0f, 0.0f, 0.0f));
        }
        adapter = new FileListAdapter() {
            @Override
            public void onToggleSelection(SharedDocumentCell cell, Object obj) {
                // Flips the membership of obj: the cell's check mark animates to the new state,
                // the shared list is updated and the new count goes to the selection bar.
                boolean selected = selectedItems.contains(obj);
                cell.setChecked(!selected, true);
                if (selected) {
                    selectedItems.remove(obj);
                } else {
                    selectedItems.add(obj);
                }
                selectionBar.setSelectedCount(selectedItems.size());
            }

            @Override
            public void onItemClick(SharedDocumentCell cell, Object obj) {
                if (cell != null) {
                    if (obj instanceof MessageObject) {
                        MessageObject messageObject = (MessageObject) obj;
                        // A downloaded music message plays with all of tab 0's messages as the
                        // play list; other downloaded documents are opened by their mime type.
                        if (cell.isFileDownloaded()) {
                            if (messageObject.isMusic()) {
                                MediaController.getInstance().playMessage(mediaLoader.messages, messageObject);
                            } else {
                                File file = FileLoader.getPathToAttach(messageObject.messageOwner);
                                MediaController.openFile(MusicFragment.this, messageObject.getDocument().mime_type, file, file.getName());
                            }
                        } else if (!cell.isDownloading()) {
                            // Not downloaded and not in progress: start loading. A tap while the
                            // download is running cancels it instead.
                            getFileLoader().loadFile(cell.getMessageObject().getDocument(), true, 0);
                            cell.startDownload();
                            cell.updateStatus();
                        } else {
                            getFileLoader().cancelLoadFile(cell.getMessageObject().getDocument());
                            cell.updateStatus();
                        }
                    } else if (obj instanceof MediaController.LocalMediaItem) {
                        // Local items open straight from their path, using the mime type of the
                        // document attached to their message object.
                        File file = new File(((MediaController.LocalMediaItem) obj).path);
                        MediaController.openFile(MusicFragment.this, ((MediaController.LocalMediaItem) obj).messageObject.messageOwner.media.document.mime_type, file, file.getName());
                    }
                }
            }
        };
        adapter.setFileType(1);
        adapter.setSelectable(true);
        adapter.setSelectedItems(selectedItems);
        recyclerView.setAdapter(adapter);

        // Listeners are set and viewCreated is raised before setCurrentTab, so selecting the
        // initial tab passes selectTab's guard even when currentTab already equals it, and the
        // list gets filled.
        tabs.setOnTabSelectedListener((position) -> fragment.selectTab(position));
        selectionBar.setOnSendClickListener((view) -> fragment.confirmSelection(view));
        viewCreated = true;
        tabs.setCurrentTab(currentTab);
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Replaces the local list with args[0] and shows it only if tab 1 is current.
        if (id == NotificationCenter.audioLoaded) {
            localFiles.clear();
            localFiles.addAll((ArrayList) args[0]);
            if (tabs.getCurrentTab() == 1 && adapter != null) {
                adapter.setFiles(localFiles);
            }
        } else if (id == NotificationCenter.mediaDidLoad) {
            // Reply layout: 0 dialog id, 1 total count, 2 loaded messages, 3 request guid, 4 media
            // type, 5 the value stored in sendFlags for that source.
            long uid = (Long) args[0];
            int requestIndex = (Integer) args[3];
            Integer mask = (Integer) args[4];
            // Only replies to this fragment's own music requests for the client user's dialog, the
            // set dialog or the migrated chat are accepted.
            if (requestIndex == classGuid && mask == SharedMediaType.MEDIA_MUSIC && (uid == getUserConfig().getClientUserId() || uid == dialogId || (migratedChatId != 0 && uid == migratedChatId))) {
                // Index 1 when the reply is for the migrated chat and 0 otherwise, choosing which
                // sendFlags slot is updated.
                int loadIndex = migratedChatId != 0 && uid == migratedChatId ? 1 : 0;
                // Re-enables scroll paging now that the outstanding request has been answered.
                mediaLoader.endReached = false;
                mediaLoader.messageCount = (Integer) args[1];
                ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[2];
                for (int i = 0; i < arr.size(); i++) {
                    MessageObject obj = arr.get(i);
                    mediaLoader.addMessage(obj, false, false);
                }
                mediaLoader.sendFlags[loadIndex] = (Boolean) args[5];
                if (tabs.getCurrentTab() == 0 && adapter != null) {
                    adapter.setFiles(mediaLoader.messages);
                }
            }
        } else if (id == NotificationCenter.messagesDeleted) {
            // Only deletions with channel id 0 are applied; any other value is ignored.
            int channelId = (Integer) args[1];
            if (channelId != 0) {
                return;
            }
            ArrayList<Integer> markAsDeletedMessages = (ArrayList<Integer>) args[0];
            boolean changed = false;
            for (Integer obj : markAsDeletedMessages) {
                // The list is refreshed only if at least one id was found and removed, and only on
                // tab 0.
                if (mediaLoader.removeMessage(obj, 0)) {
                    changed = true;
                }
            }
            if (changed && tabs.getCurrentTab() == 0) {
                adapter.setFiles(mediaLoader.messages);
            }
        } else if (id == NotificationCenter.didReceiveNewMessages) {
            long did = (Long) args[0];
            // Only new messages in the client user's own dialog are considered, and only those
            // with media outside secret chats.
            if (did == getUserConfig().getClientUserId()) {
                ArrayList<MessageObject> messages = (ArrayList<MessageObject>) args[1];
                boolean changed = false;
                for (int i = 0; i < messages.size(); i++) {
                    MessageObject msgObj = messages.get(i);
                    if (msgObj.messageOwner.media != null && !msgObj.isSecretChat()) {
                        if (SharedMediaType.getMediaType(msgObj.messageOwner) == -1) {
                            return;
                        }
                        // The list is refreshed only when addMessage accepted at least one
                        // message.
                        if (mediaLoader.addMessage(msgObj, true, false)) {
                            changed = true;
                        }
                    }
                }
                if (changed && tabs.getCurrentTab() == 0) {
                    adapter.setFiles(mediaLoader.messages);
                }
            }
        } else if (id == NotificationCenter.messageReceivedByServer) {
            Integer oldMid = (Integer) args[0];
            Integer newMid = (Integer) args[1];
            // Replaces the temporary id oldMid with newMid in mediaLoader, so later id-based
            // deletions can match the message.
            mediaLoader.updateMessageId(oldMid, newMid);
        }
    }

    public void setChatInfo(TLRPC.ChatFull chatInfo) {
        this.chatInfo = chatInfo;
        // Stores the negated old chat id, e.g. migrated_from_chat_id 1234 gives -1234; without a
        // migration, migratedChatId keeps its earlier value.
        if (chatInfo != null && chatInfo.migrated_from_chat_id != 0) {
            migratedChatId = -chatInfo.migrated_from_chat_id;
        }
    }

    /**
     * Returning true from onConfirm closes the fragment; false keeps it open with the selection
     * intact.
     */
    public interface ConfirmCallback {
        boolean onConfirm(List items);
    }

    public void setDelegate(ConfirmCallback cb) {
        delegate = cb;
    }

    /**
     * Must be set before onFragmentCreate, which derives the first boundary id from it.
     */
    public void setDialogId(long dialogId) {
        this.dialogId = dialogId;
    }

}
