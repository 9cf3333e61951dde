/*
 * Shows a bottom sheet of actions for one message and routes the chosen action to the hosting
 * fragment or to the SharedMediaLayout passed in. The constructor decides which options appear
 * from the media type, the chat kind and the fragment's delete rights, then places an
 * OptionsDialog in a vertical container. Choosing an option first dismisses the sheet and then
 * dispatches on the option's index. Both ways of closing, dismiss and the sheet delegate, tell the
 * SharedMediaLayout to reset its selected cell. The inner adapter lays grouped messages out as
 * flat rows and keeps a two-bucket selection of at most 100 messages.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.MessageMapUtils;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessageSelectionEditor;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.GraySectionCell;
import org.normebex.ui.Cells.LoadingCell;
import org.normebex.ui.Cells.SharedAudioCell;
import org.normebex.ui.DrawableUtils;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.SharedMediaView;
import org.normebex.ui.chat.ChannelProfileActivity;
import org.normebex.ui.chat.UserProfileActivity;
import org.normebex.ui.myviews.ItemMetrics;
import org.normebex.ui.nearby.view.OptionsDialog;

public class MessageActionsSheet extends BottomSheet implements NotificationCenter.NotificationCenterDelegate {

    /**
     * One entry per shared media type, indexed by type; each entry holds groupKeys in display
     * order, messagesByGroup keyed by those keys, sendFlags and endReached, all read directly by
     * the adapter.
     */
    private DialogMessages[] sections = new DialogMessages[SharedMediaType.COUNT];
    /**
     * Set only here; the constructor's mediaType parameter decides only whether Copy URL is
     * offered, while the adapter and playback index sections with this field.
     */
    private int mediaType = SharedMediaType.TYPE_DEFAULT;
    private boolean selectMode = false;
    private LinearLayoutManager layoutManager;
    /**
     * Bucket 0 holds selected messages from dialogId and bucket 1 those from any other dialog;
     * both are keyed by message id.
     */
    private HashMap<Integer, MessageObject>[] selectedMessages = new HashMap[]{new HashMap<>(), new HashMap<>()};
    private boolean needsRefresh;

    private boolean showTopPadding = true;
    private boolean showBottomPadding = true;
    private Drawable shadowDrawable;
    private Context context;
    private MediaSectionAdapter adapter;
    private long dialogId;
    private long mergeDialogId;
    private int classGuid;
    private BaseFragment fragment;
    private MessageObject message;
    private SharedMediaLayout chatActions;

    public MessageActionsSheet(Context context, BaseFragment fragment, long dialog_id, long mergeDialogId, int class_guid, MessageObject message, SharedMediaLayout chatActions, int mediaType , boolean isPrivateChat) {
        super(context, true);
        this.context = context;
        this.fragment = fragment;
        this.dialogId = dialog_id;
        this.mergeDialogId = mergeDialogId;
        this.classGuid = class_guid;
        this.message = message;
        this.chatActions = chatActions;
        containerView = new LinearLayout(context);

        // The shadow's own padding is read so the content sits inside the shadow's rim, and
        // multiplying by the dialog background colour tints the shadow to the theme.
        Rect backgroundPaddings = new Rect();
        shadowDrawable = DrawableUtils.loadMutableDrawable(context, R.drawable.sheet_shadow_round, "shadowDrawable");
        shadowDrawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor("dialogBackground"), PorterDuff.Mode.MULTIPLY));
        shadowDrawable.getPadding(backgroundPaddings);
        backgroundPaddingLeft = backgroundPaddings.left;
        backgroundPaddingTop = backgroundPaddings.top;

        containerView.setBackgroundDrawable(shadowDrawable);
        // Top padding is 8dp plus the shadow's top inset less one pixel, bottom is 8dp, and both
        // sides use the left inset; if 8dp is 16 px and the top inset is 10, the top padding is
        // 25. Both flags start true and nothing shown changes them.
        containerView.setPadding(backgroundPaddingLeft, (showTopPadding ? AndroidUtilities.dp(8) : 0) + backgroundPaddingTop - 1, backgroundPaddingLeft, (showBottomPadding ? AndroidUtilities.dp(8) : 0));
        ((LinearLayout) containerView).setOrientation(LinearLayout.VERTICAL);

        ArrayList<OptionsDialog.OptionItem> items = new ArrayList<>();

        // Only onDismiss does work here: closing the sheet clears the highlighted cell in the
        // SharedMediaLayout. canDismiss always returns true, so nothing blocks closing.
        BottomSheet.BottomSheetDelegateInterface bottomSheetDelegateInterface = new BottomSheet.BottomSheetDelegateInterface() {
            @Override
            public void onOpenAnimationStart() {

            }

            @Override
            public void onOpenAnimationEnd() {

            }

            @Override
            public void onDismiss() {
                chatActions.resetSelectedCell();
            }

            @Override
            public boolean canDismiss() {
                return true;
            }

        };

        setDelegate(bottomSheetDelegateInterface);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Theme.getColor("discoveryItemBackground"));
        // Each option carries an index that the click listener switches on: 0 show in chat, 1 copy
        // URL, 2 forward, 3 delete, 4 select and -1 cancel. Show in chat, Select and Cancel are
        // always offered.
        items.add(new OptionsDialog.OptionItem(LocaleController.getString("ShowInChat", R.string.ShowInChat), ContextCompat.getColor(this.context, R.color.color007ee5), gradientDrawable, 0));
        // Copy URL is offered only for the links media type.
        if (mediaType == SharedMediaType.TYPE_LINKS)
            items.add(new OptionsDialog.OptionItem(LocaleController.getString("CopyUrl", R.string.CopyUrl), ContextCompat.getColor(this.context, R.color.color007ee5), gradientDrawable, 1));
        // Forward is offered only when isPrivateChat is set.
        if (isPrivateChat) {
            items.add(new OptionsDialog.OptionItem(LocaleController.getString("Forward", R.string.Forward), ContextCompat.getColor(this.context, R.color.color007ee5), gradientDrawable, 2));
        }
        // Delete shows in ChannelProfileActivity when the fragment allows deleting or the message is the
        // user's own. In SharedMediaView it shows only when the fragment allows deleting. Any
        // other fragment always gets it.
        if (this.fragment instanceof ChannelProfileActivity) {
            // Example: in a channel profile where deleting is not allowed, a message for which
            // isFromSelf is true still gets Delete, while another user's message does not.
            if (((ChannelProfileActivity) this.fragment).canDeleteMessages()) {
                items.add(new OptionsDialog.OptionItem(LocaleController.getString("delete", R.string.delete), ContextCompat.getColor(this.context, R.color.color007ee5), gradientDrawable, 3));
            } else if (chatActions.isFromSelf(this.message)) {
                items.add(new OptionsDialog.OptionItem(LocaleController.getString("delete", R.string.delete), ContextCompat.getColor(this.context, R.color.color007ee5), gradientDrawable, 3));
            }
        }
        else if (this.fragment instanceof SharedMediaView ) {
            if (((SharedMediaView) this.fragment).canDeleteMessages()) {
                items.add(new OptionsDialog.OptionItem(LocaleController.getString("delete", R.string.delete), ContextCompat.getColor(this.context, R.color.color007ee5), gradientDrawable, 3));
            }
        }else {
            items.add(new OptionsDialog.OptionItem(LocaleController.getString("delete", R.string.delete), ContextCompat.getColor(this.context, R.color.color007ee5), gradientDrawable, 3));
        }
        items.add(new OptionsDialog.OptionItem(LocaleController.getString("Select", R.string.Select), ContextCompat.getColor(this.context, R.color.color007ee5), gradientDrawable, 4));
        // An item built from text alone sits between Select and Cancel. Cancel's index -1 matches
        // no case below, so choosing it only dismisses the sheet.
        items.add(new OptionsDialog.OptionItem(""));
        items.add(new OptionsDialog.OptionItem(LocaleController.getString("Cancel", R.string.Cancel), ContextCompat.getColor(this.context, R.color.color007ee5), gradientDrawable, -1));

        OptionsDialog optionsDialog = new OptionsDialog(this.context, items);
        optionsDialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
            @Override
            public void onOptionClick(@NonNull View v, int position, int index) {
                // Dismissing first means the sheet is closed, and the selected cell already reset,
                // before the chosen action runs.
                MessageActionsSheet.this.dismiss();
                switch (index) {
                    case 0:
                        // ChannelProfileActivity, UserProfileActivity and SharedMediaView each
                        // open the message through their own method; any other fragment gets
                        // nothing beyond the dismissal.
                        if (MessageActionsSheet.this.fragment instanceof ChannelProfileActivity)
                            ((ChannelProfileActivity) MessageActionsSheet.this.fragment).openMessage(MessageActionsSheet.this.message);
                        else if (MessageActionsSheet.this.fragment instanceof UserProfileActivity)
                            ((UserProfileActivity) MessageActionsSheet.this.fragment).openChatAtMessage(MessageActionsSheet.this.message);
                        else if(MessageActionsSheet.this.fragment instanceof SharedMediaView)
                            ((SharedMediaView) MessageActionsSheet.this.fragment).openChatFromMessage(MessageActionsSheet.this.message);
                        break;
                    case 1:
                        // The remaining actions all go to the SharedMediaLayout given to the
                        // constructor, each with the sheet's message.
                        chatActions.copyMessageLink(MessageActionsSheet.this.message);
                        break;
                    case 2:
                        chatActions.forwardMessage(MessageActionsSheet.this.message);
                        break;
                    case 3:
                        chatActions.handleMessageDelete(MessageActionsSheet.this.message);
                        break;
                    case 4:
                        chatActions.addSelectedMessage(MessageActionsSheet.this.message);
                        break;
                }
            }
        });

        adapter = new MediaSectionAdapter(context, this.mediaType);

        // The options list fills the width and takes its own height inside the vertical container.
        containerView.addView(optionsDialog, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Toggles one message in the selection and updates the cell's checkbox with animation. The
     * cell must be a SharedAudioCell, since it is cast without a check.
     */
    private void selectMessage(View cell, MessageObject message, int index) {
        if (message == null) {
            return;
        }
        boolean selected;
        // Messages from dialogId go to bucket 0; messages from any other dialog go to bucket 1.
        int type = message.getDialogId() == dialogId ? 0 : 1;
        if (MessageMapUtils.containsMessage(message, selectedMessages[type])) {
            selectedMessages[type].remove(message.getId());
            selected = false;
        } else {
            // Adding is refused once both buckets together hold 100 messages, and the method
            // returns before touching the cell, so its checkbox stays unchecked. With 60 and 40
            // selected a new pick is ignored, while removing one still works.
            int typesSize = selectedMessages[0].size() + selectedMessages[1].size();
            if (typesSize >= 100) {
                return;
            }

            MessageSelectionEditor.addSelected(message, selectedMessages[type], message);
            selected = true;
        }
        needsRefresh = false;

        ((SharedAudioCell) cell).setChecked(selected, true);
    }

    /**
     * In select mode a tap toggles the message; otherwise playback starts at the message with
     * every message of the current media section as the playlist.
     */
    private void onMessageClick(int mediaType, View cell, MessageObject message, int index) {
        if (message == null) {
            return;
        }
        if (selectMode) {
            selectMessage(cell, message, index);
        } else {
            MediaController.getInstance().playMessage(sections[this.mediaType].messages, message);
        }

    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // All three media refresh notifications rebind every row; any other id is ignored.
        if (id == NotificationCenter.MEDIA_REFRESH_1) {
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter.MEDIA_REFRESH_2) {
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter.MEDIA_REFRESH_3) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        // Resets the selected cell before the base class closes the sheet, so the reset also
        // happens when dismiss is called directly.
        chatActions.resetSelectedCell();
        super.dismiss();
    }

    /**
     * Maps flat row positions to a section and a row within it. Sections are the message groups in
     * groupKeys order, each taking a header row followed by one row per message, plus one trailing
     * single-row section in the case counted by getItemCount2. itemCount is cached, so update must
     * run after the data changes before position lookups are right.
     */
    private class MediaSectionAdapter extends RecyclerView.Adapter implements ItemMetrics {

        /**
         * Total rows, set only by update; it is 0 until update first runs, which makes every
         * position lookup return -1.
         */
        private int itemCount;
        private Context context;
        private int mediaType;

        public MediaSectionAdapter(Context context, int mediaType) {
            this.context = context;
            this.mediaType = mediaType;
        }

        /**
         * Returns the flat position of a section's first row by summing the row counts of the
         * sections before it. With groups of 2 and 3 messages the sections take 3 and 4 rows, so
         * section 2 starts at 7.
         */
        @Override
        public int getItemWidth(int position) {
            int width = 0;
            for (int i = 0; i < position; i++) {
                width += getItemOffset(i);
            }
            return width;
        }

        @Override
        public int getItemCount2() {
            // Number of sections: one per group, plus one trailing section when there is at least
            // one group and sendFlags 0 and 1 are not both set. Three groups with sendFlags true
            // and false give 4; no groups give 0 whatever the flags.
            return sections[mediaType].groupKeys.size() + (
                    !sections[mediaType].groupKeys.isEmpty()
                    &&
                            (!sections[mediaType].sendFlags[0]
                                    || !(sections[mediaType].sendFlags[1]))
                            ? 1 : 0);
        }

        public Object getSectionItem(int section, int position) {
            return null;
        }

        /**
         * Row 0 of each section is its header, so only message rows are selectable.
         */
        public boolean isRowSelectable(int section, int position) {
            return position != 0;
        }

        public void bindItem(int section, int position, RecyclerView.ViewHolder holder) {
            // The trailing section has no group key, so its rows must return before groupKeys is
            // indexed by section.
            if (holder.getItemViewType() == 2) return;

            String key = sections[this.mediaType].groupKeys.get(section);
            ArrayList<MessageObject> messages = sections[this.mediaType].messagesByGroup.get(key);

            switch (holder.getItemViewType()) {
                case 0:
                    // The header shows the day of the group's first message, its date converted
                    // from seconds to milliseconds and upper-cased, together with the group's
                    // message count in the CountAudio format.
                    MessageObject messageObject = messages.get(0);
                    int count = sections[mediaType].messagesByGroup.get(sections[mediaType].groupKeys.get(section)).size();
                    ((GraySectionCell) holder.itemView).setText(LocaleController.getInstance().formatterDay.format(((long) messageObject.messageOwner.date) * 1000).toUpperCase(), String.format(LocaleController.getString("CountAudio", R.string.CountAudio), count));
                    break;
                case 1:
                    SharedAudioCell cell = (SharedAudioCell) holder.itemView;
                    // Row 0 is the header, so row n shows message n-1 of the group.
                    MessageObject message = messages.get(position-1);
                    // The last argument is true for every row except a group's last, which gets
                    // true only in the final group once endReached is set: in a group of 3, rows 1
                    // and 2 pass true and row 3 passes false unless it ends the final group and
                    // endReached is true.
                    cell.setMessage(
                            selectMode,
                            message,
                            position != messages.size() || (section == sections[mediaType].groupKeys.size() - 1 && sections[mediaType].endReached)
                    );
                    // Checked state comes from the same bucket rule selectMessage uses and is set
                    // without animation; outside select mode every row is shown unchecked.
                    if (selectMode) {
                        cell.setChecked(selectedMessages[message.getDialogId() == dialogId ? 0 : 1].containsKey(message.getId()), false);
                    } else {
                        cell.setChecked(false, false);
                    }
                    // The checkbox always toggles selection, while a tap on the rest of the row
                    // goes through onMessageClick, which toggles only in select mode.
                    cell.setCheckClickListener(v -> selectMessage(cell, message, -1));
                    cell.setOnClickListener(v -> onMessageClick(position, cell, message, -1));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // View types: 0 for a group's header row, 1 for its message rows, and 2 for any row in
            // the trailing section, which gets a loading cell.
            int section = getItemViewType2(position);
            int span = getItemSpan(position);

            if (section < sections[mediaType].groupKeys.size()) {
                if (span == 0) {
                    return 0;
                }
                return 1;
            }

            return 2;
        }

        @Override
        public int getItemOffset(int section) {
            // A message group takes its messages plus a header row; the trailing section takes one
            // row.
            if (section < sections[mediaType].groupKeys.size()) {
                ArrayList<MessageObject> messageObjects = sections[mediaType].messagesByGroup.get(sections[mediaType].groupKeys.get(section));
                // one extra row for the section header
                return messageObjects.size() + 1;
            }
            return 1;
        }

        @Override
        public int getItemSpan(int position) {
            // Subtracts the rows of all earlier sections to get the row within the section: with
            // sections of 3 and 4 rows, position 5 is row 2 of section 1, its second message.
            int section = getItemViewType2(position);
            int span = 0;

            for (int j = 0 ; j < section ; j++) {
                span += getItemOffset(j);
            }

            return position - span;
        }

        @Override
        public int getItemViewType2(int i) {
            // Walks the sections adding their row counts until the running total passes i. With
            // sections of 3, 4 and 1 rows, position 5 lands in section 1 and position 7 in section
            // 2; positions outside 0 to itemCount-1 give -1.
            if (i < 0 || i >= getItemCount()) return -1;
            int localItemCount = 0;
            for (int j = 0 ; j < getItemCount2() ; j++) {
                localItemCount += getItemOffset(j);
                if (i < localItemCount) {
                    return j;
                }
            }
            return -1;
        }

        public void update() {
            // Recomputes the cached row count from the current sections and rebinds everything;
            // sections of 3, 4 and 1 rows make itemCount 8.
            int c = 0;
            for (int j = 0 ; j < getItemCount2() ; j++) {
                c += getItemOffset(j);
            }
            itemCount = c;
            notifyDataSetChanged();
        }

        @Override
        public void refresh() {
            // Maps the first visible row to its section; with no layout manager the position is
            // -1, the lookup returns -1 and the range check skips the group lookups.
            int position = layoutManager == null ? -1 : layoutManager.findFirstVisibleItemPosition();
            int type = getItemViewType2(position);
            ArrayList<String> keys = sections[mediaType].groupKeys;
            if (type >= 0 && type < keys.size()) {
                String newSection = keys.get(type);
                MessageObject message = sections[mediaType].messagesByGroup.get(newSection).get(0);
                int count = sections[mediaType].messagesByGroup.get(keys.get(type)).size();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            // An exception while binding one row is logged with the media type in the tag instead
            // of leaving the bind.
            try {
                int type = getItemViewType2(i);
                int span = getItemSpan(i);
                bindItem(type, span, holder);
            } catch (Exception e) {
                FileLog.e("medialist->doc->" + mediaType, e);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            FrameLayout view;
            // Matches the view types from getItemViewType; type 2 and any unknown type get a
            // loading cell.
            switch (i) {
                case 0:
                    view = new GraySectionCell(context);
                    return new RecyclerView.ViewHolder(view) {};
                case 1:
                    view = new SharedAudioCell(context, 2, 0 , false);
                    return new RecyclerView.ViewHolder(view) {};
                case 2:
                default:
                    view = new LoadingCell(context, null);
                    return new RecyclerView.ViewHolder(view) {};

            }

        }

    }

}
