/*
 * The constructor wires a RecyclerListView to `shown` and calls loadMore at once. loadMore pages
 * back through the dialog's history, using the lowest id seen as max_id, and keeps only this
 * page's kind in `messages`. applyFilter rebuilds `shown` from `messages` with the current query.
 * The selection is a set of message ids. Share, forward, delete and save read it through
 * selectedMessages, which walks `messages`. loadGeneration lets refreshList discard replies to
 * requests sent before it.
 */
package org.normebex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLoader;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * One page of a profile's shared media: the messages of the dialog (args "dialog_id": a user, or a
 * negated chat id) of one SharedMediaType kind, newest first, read from the server's history. Rows
 * can be searched and, after a long press, selected to be shared, forwarded, deleted or saved.
 */
public class SharedMediaLayout extends FrameLayout {

    /**
     * Used as the request limit. A reply with fewer messages than this marks the end of the
     * history. The count is taken before the kind filter, so a full page may add far fewer rows.
     */
    private static final int PAGE_SIZE = 50;

    private final BaseFragment fragment;
    private final int currentAccount;
    /**
     * Stays 0 when args or the key are missing, and then loadMore never sends a request.
     */
    private final long dialogId;
    private final int mediaType;
    private final RecyclerListView listView;
    private final TextView emptyView;
    private final MediaAdapter adapter = new MediaAdapter();

    /** Every message of the page's kind loaded so far, and those the search lets through. */
    private final ArrayList<MessageObject> messages = new ArrayList<>();
    /**
     * Adapter positions and list clicks index this list, not `messages`.
     */
    private final ArrayList<MessageObject> shown = new ArrayList<>();
    /**
     * Holds message ids, not positions, so a selection survives filtering. Messages hidden by the
     * search still take part in actions.
     */
    private final LinkedHashSet<Integer> selected = new LinkedHashSet<>();
    /**
     * Kept trimmed; the empty string means every loaded message is shown.
     */
    private String query = "";
    /**
     * Read only by handleBackPress; it does not change what is shown.
     */
    private boolean searching;
    /**
     * True while a history request is in flight. It blocks a second loadMore and keeps the empty
     * view hidden.
     */
    private boolean loading;
    private boolean endReached;
    /**
     * The lowest message id in any reply so far, 0 before the first one. It is sent as max_id for
     * the next page. A page with ids 120 down to 71 sets it to 71, and the next request carries
     * max_id 71.
     */
    private int minId;
    /**
     * Bumped by refreshList. A reply tagged with an older value is dropped.
     */
    private int loadGeneration;

    public SharedMediaLayout(Context context, Bundle args, int mediaType, BaseFragment fragment) {
        super(context);
        this.fragment = fragment;
        this.mediaType = mediaType;
        this.currentAccount = fragment.getCurrentAccount();
        this.dialogId = args != null ? args.getLong("dialog_id", 0) : 0;

        listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        // A long press starts the selection; while there is one, a tap adds or removes a row.
        listView.setOnItemLongClickListener((view, position) -> {
            // Returning true consumes the long press, so the plain click listener does not also
            // run.
            toggleSelected(shown.get(position));
            return true;
        });
        listView.setOnItemClickListener((view, position) -> {
            if (!selected.isEmpty()) {
                toggleSelected(shown.get(position));
            } else {
                // Without a selection a tap offers the row's actions; the row stays marked while they show.
                selectedCell = view;
                view.setBackgroundColor(Theme.getColor(Theme.key_selectedBackground));
                new org.normebex.ui.components.MessageActionsSheet(getContext(), fragment, dialogId, 0, fragment.getClassGuid(),
                        shown.get(position), this, mediaType, dialogId > 0).show();
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the list can't move further down.
                // onScrolled fires on every scroll step, and loadMore's own guards stop repeated
                // requests.
                if (!recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        emptyView.setText(LocaleController.getString("NoFiles", R.string.NoFiles));
        emptyView.setVisibility(GONE);
        addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Requests the newest page as soon as the page exists.
        loadMore();
    }

    public RecyclerView getChatRecycler() {
        return listView;
    }

    /** Photos, videos and GIFs show as media; documents, music, voice and links as lists. */
    public boolean isMediaContentType() {
        return mediaType == SharedMediaType.PHOTO || mediaType == SharedMediaType.VIDEO
                || mediaType == SharedMediaType.MEDIA || mediaType == SharedMediaType.GIFS;
    }

    /** Text pages (files, music, links) can be searched. */
    public boolean isSearchAvailable() {
        return !isMediaContentType();
    }

    /** Reads the next older page of the dialog's history and keeps the messages of this kind. */
    private void loadMore() {
        // Only one request runs at a time, nothing more is asked after the end, and no request is
        // sent without a dialog.
        if (loading || endReached || dialogId == 0) {
            return;
        }
        loading = true;
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        // The dialog id is narrowed to int for the peer lookup: positive for a user, negative for
        // a chat.
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer((int) dialogId);
        req.max_id = minId;
        req.limit = PAGE_SIZE;
        // Captured now, so the reply can tell whether refreshList ran while it was in flight.
        final int generation = loadGeneration;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // A reply that is stale after refreshList must not touch `loading`. refreshList has
            // already reset it, and the fresh request owns it.
            if (generation != loadGeneration) {
                return;
            }
            loading = false;
            if (!(response instanceof TLRPC.MessagesResponse)) {
                // A reply that isn't a message list but carries no error ends paging. With an
                // error, endReached stays false, so the next scroll to the bottom retries.
                endReached = error == null;
                updateEmptyView();
                return;
            }
            TLRPC.MessagesResponse res = (TLRPC.MessagesResponse) response;
            MessagesController controller = MessagesController.getInstance(currentAccount);
            // Senders are stored in the controller before their messages become MessageObjects.
            for (TLRPC.User user : res.users) {
                controller.putUser(user, false);
            }
            for (TLRPC.Message message : res.messages) {
                // minId moves over every message, including ones of other kinds. Otherwise paging
                // would stall on a page holding none of this kind.
                if (minId == 0 || message.id < minId) {
                    minId = message.id;
                }
                if (isOfKind(message)) {
                    messages.add(new MessageObject(currentAccount, message, false));
                }
            }
            // A reply of 37 messages ends paging. A reply of 50 allows another request on the next
            // scroll to the bottom.
            endReached = res.messages.size() < PAGE_SIZE;
            applyFilter();
        }));
    }

    /**
     * The MEDIA page accepts both photos and videos. Every other page needs its exact kind.
     */
    private boolean isOfKind(TLRPC.Message message) {
        int type = SharedMediaType.getMediaType(message);
        if (mediaType == SharedMediaType.MEDIA) {
            return type == SharedMediaType.PHOTO || type == SharedMediaType.VIDEO;
        }
        return type == mediaType;
    }

    /**
     * Gives the text used for rows, search, share and clipboard. An uncaptioned document yields
     * its mime type. Any other message yields its text, or the empty string when the text is null.
     */
    private static String textOf(MessageObject object) {
        TLRPC.Message message = object.messageOwner;
        if (message.media instanceof TLRPC.TL_messageMediaDocument) {
            TLRPC.Document document = ((TLRPC.TL_messageMediaDocument) message.media).document;
            if (document != null && TextUtils.isEmpty(message.message)) {
                return document.mime_type;
            }
        }
        return message.message == null ? "" : message.message;
    }

    private void applyFilter() {
        shown.clear();
        // Both sides are lower-cased with Locale.ROOT, and a match may sit anywhere in the text.
        // The query "PDF" matches an uncaptioned document of type application/pdf.
        String q = query.toLowerCase(Locale.ROOT);
        for (MessageObject object : messages) {
            if (q.isEmpty() || textOf(object).toLowerCase(Locale.ROOT).contains(q)) {
                shown.add(object);
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        // The empty view shows only when nothing passes the filter and no request is in flight.
        emptyView.setVisibility(shown.isEmpty() && !loading ? VISIBLE : GONE);
    }

    public void updateAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void refreshHeader() {
        adapter.notifyDataSetChanged();
    }

    /** Drops what was loaded and reads the history again. */
    public void refreshList() {
        // The query is kept, so the reloaded list stays filtered.
        messages.clear();
        selected.clear();
        minId = 0;
        endReached = false;
        // The generation is bumped before `loading` is reset. An in-flight reply is then ignored,
        // and loadMore is free to send a fresh request.
        loadGeneration++;
        loading = false;
        applyFilter();
        loadMore();
    }

    /**
     * Only records the mode; the list changes once filterSearch gets text.
     */
    public void startSearch() {
        searching = true;
    }

    public void filterSearch(String text) {
        // Null counts as an empty query; surrounding spaces are dropped before matching.
        query = text == null ? "" : text.trim();
        applyFilter();
    }

    public void filter(String text) {
        filterSearch(text);
    }

    /**
     * Clearing the query shows every loaded message again.
     */
    public void closeSearch() {
        searching = false;
        filterSearch("");
    }

    /**
     * Clears the query without rebuilding `shown`. resetSearchAndRefresh relies on refreshList for
     * that.
     */
    public void resetSearchFlags() {
        searching = false;
        query = "";
    }

    public void resetSearchAndRefresh() {
        resetSearchFlags();
        refreshList();
    }

    public void onPageHidden() {
        closeSearch();
    }

    /** Back closes the selection first, then the search. */
    public boolean handleBackPress() {
        // An open selection is closed first, so a second Back is needed to close the search.
        if (closeActionMode()) {
            return true;
        }
        if (searching) {
            closeSearch();
            return true;
        }
        return false;
    }

    public boolean isActionModeShowed() {
        return !selected.isEmpty();
    }

    /** Clears the selection; true when there was one. */
    public boolean closeActionMode() {
        if (selected.isEmpty()) {
            return false;
        }
        clearSelection();
        return true;
    }

    public void clearSelection() {
        selected.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks `messages`, not `selected`. The result is in load order, newest first, includes
     * selected messages hidden by the search, and skips ids no longer loaded.
     */
    private ArrayList<MessageObject> selectedMessages() {
        ArrayList<MessageObject> result = new ArrayList<>();
        for (MessageObject object : messages) {
            if (selected.contains(object.getId())) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * Texts of the selected messages, joined one per line.
     */
    private String selectedText() {
        StringBuilder text = new StringBuilder();
        for (MessageObject object : selectedMessages()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(textOf(object));
        }
        return text.toString();
    }

    /** Hands the selected messages' text to the system share sheet. */
    public void shareSelected() {
        shareSelected(null);
    }

    /**
     * With no selection this returns at once and onDone does not run. Otherwise onDone runs after
     * the chooser is started and the selection is cleared.
     */
    public void shareSelected(Runnable onDone) {
        if (selected.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, selectedText());
        Intent chooser = Intent.createChooser(intent, LocaleController.getString("ShareFile", R.string.ShareFile));
        // Lets startActivity work when the view's context is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(chooser);
        clearSelection();
        if (onDone != null) {
            onDone.run();
        }
    }

    /** Opens the dialog picker; each selected message is sent again to each dialog picked. */
    public void forwardSelected() {
        if (selected.isEmpty()) {
            return;
        }
        // Taken before clearSelection, because the picker's callback runs after the selection is
        // gone.
        ArrayList<MessageObject> toForward = selectedMessages();
        ShareFragment shareFragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putString("title", LocaleController.getString("Forward", R.string.Forward));
        shareFragment.setArguments(args);
        // Two selected messages and three picked dialogs make six sends.
        shareFragment.setSelectionCallback(dids -> {
            for (MessageObject object : toForward) {
                forward(object, dids);
            }
        });
        clearSelection();
        fragment.presentFragment(shareFragment);
    }

    /**
     * Sends a photo or file as media under its caption, once its file is on the device (a photo's
     * written from its bytes, a file fetched from the server); any other message as its text.
     */
    private void forward(MessageObject object, ArrayList<Long> dids) {
        TLRPC.Message message = object.messageOwner;
        // A null path means the message has no attachment, and only its text is sent.
        File file = FileLoader.getPathToAttach(message);
        if (file == null) {
            for (long did : dids) {
                SendMessagesHelper.getInstance(currentAccount).sendMessage(message.message, did, null, (ArrayList<TLRPC.MessageEntity>) null, null);
            }
        } else if (file.exists()) {
            sendFile(object, file, dids);
        } else if (message.media instanceof TLRPC.TL_messageMediaPhoto) {
            ArrayList<TLRPC.PhotoSize> sizes = ((TLRPC.TL_messageMediaPhoto) message.media).photo.sizes;
            // The last entry of sizes is written to the attach path, and then sent as a file. With
            // no sizes, or a failed write, nothing is sent.
            if (!sizes.isEmpty() && write(sizes.get(sizes.size() - 1).bytes, file)) {
                sendFile(object, file, dids);
            }
        } else {
            // Otherwise the file is fetched by document id. The reply is handled on the thread the
            // callback runs on, not posted to the UI thread. Any other reply, or a failed write,
            // sends nothing.
            TLRPC.TL_upload_getFile req = new TLRPC.TL_upload_getFile();
            req.document_id = message.media.document.id;
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                if (response instanceof TLRPC.TL_upload_file && write(((TLRPC.TL_upload_file) response).bytes, file)) {
                    sendFile(object, file, dids);
                }
            });
        }
    }

    /**
     * One sendMedia call per dialog, each with a fresh one-item list. The caption is the message
     * text, and the video flag comes from the message's kind.
     */
    private void sendFile(MessageObject object, File file, ArrayList<Long> dids) {
        for (long did : dids) {
            SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
            info.path = file.getPath();
            info.caption = object.messageOwner.message;
            info.isVideo = SharedMediaType.getMediaType(object.messageOwner) == SharedMediaType.VIDEO;
            info.voice = object.isVoice();
            ArrayList<SendMessagesHelper.SendingMediaInfo> media = new ArrayList<>();
            media.add(info);
            SendMessagesHelper.getInstance(currentAccount).sendMedia(media, did, null, null, object.getDocument() != null, false);
        }
    }

    /**
     * Null bytes return false without touching the file. A failed write deletes the partial file,
     * so a later exists() check in forward won't find a truncated file.
     */
    private static boolean write(byte[] bytes, File to) {
        if (bytes == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(to)) {
            out.write(bytes);
            return true;
        } catch (Exception ignore) {
            to.delete();
            return false;
        }
    }

    public void forwardSelectedMessages() {
        forwardSelected();
    }

    /** Deletes the selected messages on the server, then drops them from the page. */
    public void deleteSelected() {
        deleteSelected(null);
    }

    /**
     * Ids are sent in selection order. On success, the matching messages leave the page, the
     * selection is cleared and the list is filtered again. On error, both are left as they were.
     * onDone runs in both cases, on the UI thread, but not when nothing was selected.
     */
    public void deleteSelected(Runnable onDone) {
        if (selected.isEmpty()) {
            return;
        }
        TLRPC.TL_messages_deleteMessages req = new TLRPC.TL_messages_deleteMessages();
        req.id.addAll(selected);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                // Walking backwards keeps the indices still to visit valid after a removal.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    // Matches the ids that were sent, not `selected`, which may have changed while
                    // the request ran.
                    if (req.id.contains(messages.get(i).getId())) {
                        messages.remove(i);
                    }
                }
                selected.clear();
                applyFilter();
            }
            if (onDone != null) {
                onDone.run();
            }
        }));
    }

    public void handleMessageDelete(Runnable onDone) {
        deleteSelected(onDone);
    }

    /** The row the actions sheet was opened on, marked while it shows. */
    private View selectedCell;

    /**
     * The rebind repaints every row's background from `selected`, which clears the mark left on
     * the tapped row.
     */
    public void resetSelectedCell() {
        if (selectedCell != null) {
            selectedCell = null;
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isFromSelf(MessageObject message) {
        return message.isOutOwner();
    }

    /** Copies the message's link (its text, on the links page) to the clipboard. */
    public void copyMessageLink(MessageObject message) {
        // For an uncaptioned document this copies its mime type, since the text comes from textOf.
        AndroidUtilities.addToClipboard(textOf(message));
    }

    public void forwardMessage(MessageObject message) {
        // Any earlier selection is replaced by this one message. forwardSelected clears it again
        // once the picker opens.
        selected.clear();
        selected.add(message.getId());
        forwardSelected();
    }

    public void handleMessageDelete(MessageObject message) {
        // If the delete fails, this message stays selected, because deleteSelected clears only on
        // success.
        selected.clear();
        selected.add(message.getId());
        deleteSelected();
    }

    /** Starts the selection with the message, or adds it. */
    public void addSelectedMessage(MessageObject message) {
        // The check keeps toggleSelected from removing a message that is already selected.
        if (!selected.contains(message.getId())) {
            toggleSelected(message);
        }
    }

    /** Copies the cached files (or the bytes) of the selected photos to the app's pictures folder; a failed copy keeps the selection. */
    public void saveSelected() {
        // Stays true unless a write or copy fails. Non-photos, photos without sizes and a missing
        // folder are skipped without counting as failures.
        boolean saved = true;
        // getExternalFilesDir returns null when shared storage is unavailable, and then every
        // photo is skipped.
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        for (MessageObject object : selectedMessages()) {
            if (!(object.messageOwner.media instanceof TLRPC.TL_messageMediaPhoto)) {
                continue;
            }
            TLRPC.Photo photo = ((TLRPC.TL_messageMediaPhoto) object.messageOwner.media).photo;
            if (photo == null || photo.sizes.isEmpty() || dir == null) {
                continue;
            }
            // The last entry of sizes is the one saved.
            TLRPC.PhotoSize size = photo.sizes.get(photo.sizes.size() - 1);
            if (size.location == null) {
                // A photo that came with its bytes has no cached file: the bytes are saved.
                if (!write(size.bytes, new File(dir, "photo_" + photo.id + ".jpg"))) {
                    saved = false;
                }
                continue;
            }
            // A cached file that doesn't exist is skipped and does not count as a failure.
            File source = FileLoader.getPathToAttach(size.location, true);
            // The copy keeps the cached file's name in the pictures folder.
            if (source.exists() && !copy(source, new File(dir, source.getName()))) {
                saved = false;
            }
        }
        // Only a clean run clears the selection. After a failure the selection stays, so the user
        // can retry.
        if (saved) {
            clearSelection();
        } else {
            AndroidUtilities.showToast(LocaleController.getString("savefailed", R.string.savefailed));
        }
    }

    public void notifyMediaActivity() {
        saveSelected();
    }

    /**
     * Streams in 8192-byte chunks. On any failure the partial copy is deleted and false is
     * returned.
     */
    private static boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception ignore) {
            to.delete();
            return false;
        }
    }

    private void toggleSelected(MessageObject object) {
        // remove returns false when the id was absent, and then the id is added instead. The call
        // toggles in one lookup.
        if (!selected.remove(object.getId())) {
            selected.add(object.getId());
        }
        // Every row is rebound, so both the newly marked row and the unmarked one repaint.
        adapter.notifyDataSetChanged();
    }

    /**
     * A single view type: each row is a padded TextView showing textOf, bound from `shown`.
     */
    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
            view.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageObject object = shown.get(position);
            TextView view = (TextView) holder.itemView;
            view.setText(textOf(object));
            // A color of 0 is transparent. Recycled views lose an old selection mark, and the mark
            // left by a tap is cleared too.
            view.setBackgroundColor(selected.contains(object.getId()) ? Theme.getColor(Theme.key_selectedBackground) : 0);
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }

    /**
     * The bar of actions on the selected media, at the bottom of a profile: four buttons (share,
     * forward, delete, save) whose positions the click listener receives, and a count of the
     * selection.
     */
    public static class ActionsPanel extends LinearLayout {

        private final TextView counterView;
        private final ImageView[] buttons = new ImageView[4];
        private AdapterView.OnItemClickListener onItemClickListener;
        private boolean expanded = true;

        public ActionsPanel(Context context) {
            this(context, new int[]{R.drawable.icon_a_share, R.drawable.icon_dropdown_menu_forward, R.drawable.icon_chat_press_delete, R.drawable.icon_a_save});
        }

        /**
         * Each icon becomes an equal-width button after the counter. Clicking it hands its index
         * to the listener as both position and id, with a null parent.
         */
        ActionsPanel(Context context, int[] icons) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            counterView = new TextView(context);
            counterView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            addView(counterView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            for (int i = 0; i < icons.length; i++) {
                final int position = i;
                ImageView button = new ImageView(context);
                button.setImageResource(icons[i]);
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setOnClickListener(v -> {
                    // Taps before a listener is set do nothing.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(null, v, position, position);
                    }
                });
                buttons[i] = button;
                addView(button, LayoutHelper.createLinear(0, 48, 1f));
            }
        }

        ImageView getButton(int position) {
            return buttons[position];
        }

        public TextView getCounterView() {
            return counterView;
        }

        public void setCount(int count) {
            counterView.setText(String.valueOf(count));
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            onItemClickListener = listener;
        }

        public boolean isExpanded() {
            return expanded;
        }

        /**
         * Visibility changes at once whatever `animated` says.
         */
        public void expand(boolean animated) {
            expanded = true;
            setVisibility(VISIBLE);
        }

        public void collapse(boolean animated) {
            expanded = false;
            setVisibility(GONE);
        }
    }

    /**
     * The same bar in the order forward, delete, share, save, with a delete and a share button the
     * caller may hide, and callbacks when it shows or hides.
     */
    public static class FileActionView extends ActionsPanel {

        private Runnable onShown;
        private Runnable onHidden;
        private boolean hiding;

        public FileActionView(Context context) {
            super(context, new int[]{R.drawable.icon_dropdown_menu_forward, R.drawable.icon_chat_press_delete, R.drawable.icon_a_share, R.drawable.icon_a_save});
            // This bar shows no count.
            getCounterView().setVisibility(GONE);
        }

        /**
         * Index 1 is delete in this bar's order, and index 2 is share.
         */
        public ImageView getDeleteButton() {
            return getButton(1);
        }

        public ImageView getShareButton() {
            return getButton(2);
        }

        public void setOnShown(Runnable onShown) {
            this.onShown = onShown;
        }

        public void setOnHidden(Runnable onHidden) {
            this.onHidden = onHidden;
        }

        /** While hiding, the bar stays collapsed whatever asks it to show. */
        public void setHiding(boolean hiding) {
            // Hiding collapses the bar, which also runs onHidden. Turning hiding off does not show
            // the bar again.
            this.hiding = hiding;
            if (hiding) {
                collapse(false);
            }
        }

        @Override
        public void expand(boolean animated) {
            if (hiding) {
                return;
            }
            super.expand(animated);
            if (onShown != null) {
                onShown.run();
            }
        }

        @Override
        public void collapse(boolean animated) {
            // onHidden runs on every collapse, even when the bar was already hidden.
            super.collapse(animated);
            if (onHidden != null) {
                onHidden.run();
            }
        }
    }

    /** The header over the media pages that a profile may show. */
    public interface MediaHeader {
        View getView();

        boolean isActive();

        void setCount(int count);

        void setAnimating(boolean animating);
    }

    /** Kept by a profile for the media counts read ahead of its pages. */
    public static class Preloader {
    }
}
