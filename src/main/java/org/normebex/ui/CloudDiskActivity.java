/*
 * Lists the messages of one dialog as tappable rows, from which they can be opened, fetched or
 * deleted. onFragmentCreate registers for messagesDidLoad and requests a batch of messages.
 * didReceivedNotification rebuilds the whole list from each batch meant for this screen, wiring
 * photo rows to the photo viewer, file rows to openFile and every row's long press to
 * confirmDelete. A confirmed delete sends the request and, on success, requests the messages
 * again, so the list is rebuilt through the same notification.
 */
package org.normebex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.FileProvider;

import org.normebex.messenger.FileLoader;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.components.LayoutHelper;

import java.io.File;
import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The cloud disk: what the user ("user_id") keeps in the chat with themselves (texts, photos and
 * files), newest first, loaded from the server. A photo opens in the photo viewer and a file in
 * the app for its type; a long press deletes an item.
 */
public class CloudDiskActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Rebuilt from scratch on each batch; null until createView.
     */
    private LinearLayout list;
    private EmptyStateView emptyView;

    public CloudDiskActivity(Bundle args) {
        super(args);
    }

    private long getDialogId() {
        // With no arguments the dialog is 0. The id is read as an int and widened to long.
        return getArguments() == null ? 0 : getArguments().getInt("user_id");
    }

    @Override
    public boolean onFragmentCreate() {
        // Registered before the load so the batch's notification is received.
        getNotificationCenter().addObserver(this, NotificationCenter.messagesDidLoad);
        // The classGuid passed here is matched against args[2] in didReceivedNotification, which
        // picks out this screen's batch.
        getMessagesController().loadMessages(getDialogId(), 100, 0, classGuid);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.messagesDidLoad);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("CloudDisk", R.string.CloudDisk));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        emptyView = new EmptyStateView(context);
        emptyView.setText(LocaleController.getString("CloudDiskEmpty", R.string.CloudDiskEmpty));
        // The empty state shows until the first accepted batch sets its visibility.
        emptyView.showEmpty();
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // The frame's padding, which the action bar's layout gives it, puts the list under the bar.
        frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentView = frameLayout;
        return fragmentView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Batches for another dialog or another guid, or batches that arrive before createView
        // built the list, are ignored. The args hold the dialog id, the messages and the guid in
        // slots 0, 1 and 2.
        if (id != NotificationCenter.messagesDidLoad || (Long) args[0] != getDialogId() || (Integer) args[2] != classGuid || list == null) {
            return;
        }
        ArrayList<MessageObject> messages = (ArrayList<MessageObject>) args[1];
        ArrayList<MessageObject> photos = new ArrayList<>();
        // Rows are replaced wholesale, so a reload after a delete leaves no stale row.
        list.removeAllViews();
        // Walks the batch from its last element to its first, so rows appear in the reverse of the
        // batch order.
        for (int i = messages.size() - 1; i >= 0; i--) {
            MessageObject message = messages.get(i);
            String text = message.messageOwner.message;
            boolean photo = message.messageOwner.media instanceof TLRPC.TL_messageMediaPhoto;
            TLRPC.Document document = message.messageOwner.media == null ? null : message.messageOwner.media.document;
            // Messages with no text, no photo and no document get no row.
            if (TextUtils.isEmpty(text) && !photo && document == null) {
                continue;
            }
            // The label is the message text. If the text is empty, it is the photo string for
            // photos or the document's file name otherwise.
            if (TextUtils.isEmpty(text)) {
                text = photo ? LocaleController.getString("CloudDiskPhoto", R.string.CloudDiskPhoto) : FileLoader.getDocumentFileName(document);
            }
            TextSettingsCell cell = new TextSettingsCell(getParentActivity());
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            cell.setTextAndValue(text, LocaleController.formatDate(message.messageOwner.date), true);
            // photos collects photo messages in row order, and by tap time the list is complete.
            // For example, with photos A and B added in that order, a tap on B opens the viewer at
            // index 1.
            if (photo) {
                photos.add(message);
                cell.setOnClickListener(v -> {
                    PhotoViewer.getInstance().setParentActivity(getParentActivity());
                    PhotoViewer.getInstance().openPhoto(photos, photos.indexOf(message), 0, getDialogId(), 0, null);
                });
            } else if (document != null) {
                cell.setOnClickListener(v -> openFile(message, document));
            }
            cell.setOnLongClickListener(v -> {
                confirmDelete(message);
                return true;
            });
            list.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        // The empty state shows exactly when the batch was empty or every message in it was
        // skipped.
        emptyView.setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** A file on the device opens in the app that views its type, as the shared media page opens it; else it is fetched. */
    private void openFile(MessageObject message, TLRPC.Document document) {
        File file = FileLoader.getPathToAttach(message.messageOwner);
        // A file that is not on the device is downloaded instead of opened; a later tap opens it
        // once it is present.
        if (file == null || !file.exists()) {
            getDownloadController().startDownloadFile(document, true, 0);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the viewing app read the content URI that FileProvider issues.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(getParentActivity(), "x260ky.m720gs.a2m0t.wz00h.provider", file),
                    TextUtils.isEmpty(document.mime_type) ? "text/plain" : document.mime_type);
            getParentActivity().startActivityForResult(intent, 500);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** After a confirmation the item's message is deleted on the server and the list loaded again. */
    private void confirmDelete(MessageObject message) {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(LocaleController.getString("CloudDiskDeleteAlert", R.string.CloudDiskDeleteAlert));
        builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete), (dialog, which) -> {
            TLRPC.TL_messages_deleteMessages req = new TLRPC.TL_messages_deleteMessages();
            // Deletes only this one message id.
            req.id.add(message.getId());
            getConnectionsManager().sendRequest(req, (response, error) -> {
                // On error nothing changes. On success the reload fires messagesDidLoad, which
                // rebuilds the list.
                if (error == null) {
                    getMessagesController().loadMessages(getDialogId(), 100, 0, classGuid);
                }
            });
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }
}
