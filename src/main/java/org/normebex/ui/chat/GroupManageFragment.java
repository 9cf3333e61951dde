/*
 * Runs a settings screen for one group, chosen by the chat_id argument, as a RecyclerView whose
 * rows are laid out again by updateRowPositions from the chat's flags and the loaded ChatFull.
 * onFragmentCreate finds the chat, and when needed its full info, in local storage while the
 * calling thread waits. It also registers six notification observers and starts background
 * participant loads. createView then builds the list and an editable header holding the avatar,
 * title and description. Row taps open other fragments or flip switches that change local state at
 * once and send a request, and some failures undo the change. Notifications and network callbacks
 * update chat, chatFull, participants and counts, then redraw rows; saving sends only the fields
 * that differ from chat and chatFull.
 */
package org.normebex.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.normebex.messenger.FileLog;
import org.normebex.messenger.DialogTextHelper;
import org.normebex.messenger.LocaleFormatter;
import org.normebex.messenger.FileLog2;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.Cells.ShadowSectionCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.ChatUsersActivity;
import org.normebex.ui.LinkedChannelActivity;
import org.normebex.ui.TowStep.PasscodeSetupFragment;
import org.normebex.messenger.ToastUtils2;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.ChatInfoHelper;
import org.normebex.ui.components.EditTextBoldCursor;
import org.normebex.ui.components.ImageUpdater;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.DrawableComponents;
import org.normebex.ui.moment.ui.MomentLocationActivity;
import org.normebex.ui.myviews.LoadingView;

/**
 * Acts as delegate for ImageUpdater, which handles avatar picks and uploads, and as a
 * NotificationCenter observer. The observers added in onFragmentCreate must match the ones removed
 * in onFragmentDestroy.
 */
public class GroupManageFragment extends BaseFragment implements ImageUpdater.ImageUpdaterDelegate, NotificationCenter.NotificationCenterDelegate {

    /**
     * Menu item id that the action bar listener treats as the save action; id -1 is handled
     * separately as back.
     */
    private final static int DEFAULT_ACTION_ID = 1;

    /**
     * True while the save action waits on an avatar upload behind loadingDialog. didUploadPhoto
     * closes the dialog and clears saveInProgress only when this is set.
     */
    boolean loadingDialogShown;
    AlertDialog2 loadingDialog;
    BackupImageView photoView;
    /**
     * Small photo location shown in photoView. Null means no photo, which makes the save path
     * remove an existing chat photo and the options dialog leave out the delete item.
     */
    TLRPC.FileLocation photoFile;
    /**
     * Set once an upload finishes; when it is non-null, the save path sends it as the new avatar.
     */
    TLRPC.InputFile uploadedPhoto;
    /**
     * Stops the save action from running twice. It is set before work starts and cleared only by
     * cancelUpload or a finished upload.
     */
    boolean saveInProgress;
    /**
     * Stays -1 until updateRowPositions runs; the adapter returns it directly as the item count.
     */
    private int rowCount = -1;

    GroupInfoAdapter adapter;

    /**
     * Read from the chat_id argument; 0 when the argument is absent.
     */
    int chatId;
    /**
     * Time in ms of the last accepted tap on the admin-at-all switch, used by toggleSignatures for
     * its 700 ms debounce.
     */
    private long lastQuietToggle;
    /**
     * Local copy of the all-banned switch state, set on tap and reset from chat.allBanned when the
     * request fails.
     */
    private boolean allBannedEnabled;
    /**
     * Time in ms of the last accepted tap on the all-banned switch, used by toggleAllBanned for
     * its 700 ms debounce.
     */
    private long lastSignatureToggle;
    /**
     * Id of the pending password request from startOwnershipTransfer, kept so onBackPressed can
     * cancel it.
     */
    private int transferRequestId;
    private LinearLayoutManager layoutManager;
    private LoadingView loadingView;
    private TLRPC.PasswordSettingsBase passwordState;
    /**
     * Filled by indexParticipants and keyed by user id. A repeated id overwrites the earlier
     * entry, and the map is not cleared between calls.
     */
    private HashMap<Integer, TLRPC.ChatParticipant> participantsById = new HashMap<>();
    private EditTextBoldCursor aboutField;
    private EditTextBoldCursor titleField;
    private TextView titleCounter;
    private TextView descriptionCounter;
    private LinearLayout photoRow;
    private LinearLayout headerLayout;
    private boolean noUsername;
    private boolean defaultEnabled = true;
    private RecyclerListView listView;
    /**
     * Time in ms of the last accepted tap on the private-chat switch, used by togglePrivateChat
     * for its 700 ms debounce.
     */
    private long lastPrivateToggle;
    private View divider;
    private FrameLayout descriptionRow;


    /**
     * Loaded in onFragmentCreate and fetched again from the controller on each updateInterfaces
     * notification. updateRowPositions and the save path read it without a null check.
     */
    TLRPC.Chat chat;
    /**
     * Holds the count from bannedCount, meaning members of the recent page that carry
     * restrictions; the blocked row shows it.
     */
    private int participantCount;
    private boolean privateChatEnabled;
    private TLRPC.ChatReactions availableReactions;
    /**
     * Full chat info. setChatInfo can set it, onFragmentCreate can load it from storage, and
     * chatInfoDidLoad or reactionsChanged notifications can replace it. updateRowPositions reads
     * it without a null check.
     */
    private TLRPC.ChatFull chatFull;
    /**
     * Mirror of the admin-at-all setting. It is taken from ChannelFull in onFragmentCreate and
     * changed by switch taps; otherwise it keeps its default of true.
     */
    private boolean canAdminAll=true;

    /**
     * Rebuilt from ChatInfoHelper on each setChatInfo call.
     */
    private final List<DrawableComponents> extraItems = new ArrayList<>();
    /**
     * The recent-participants page from loadRecentParticipants, handed to the admins row cell;
     * null until the first reply arrives.
     */
    private ArrayList<TLRPC.ChannelParticipant> participants = null;

    /**
     * Shown while the photo loads or when there is none; the title watcher keeps its text in step
     * with the title field.
     */
    AvatarDrawable avatarPlaceholder = new AvatarDrawable();
    private ImageUpdater imageUpdater = new ImageUpdater();

    /**
     * Cleared only when the username check reports CHANNELS_ADMIN_PUBLIC_TOO_MUCH.
     */
    private boolean canCreatePublicLink = true;
    /**
     * Copy of chat.signatures taken in onFragmentCreate and compared with the chat when saving.
     */
    private boolean signaturesEnabled;

    /**
     * Row indices for the adapter, where -1 means the row is absent. updateRowPositions hands them
     * out in display order starting from 0.
     */
    private int headerLayoutRow = -1;
    private int headerRow = -1;
    private int memberManageRow = -1;
    private int tagsRow = -1;
    private int locationRow = -1;
    private int groupTypeRow = -1;
    private int permissionsRow = -1;
    private int blockedRow = -1;
    private int channelAdminsRow = -1;
    private int adminsRow = -1;
    private int bannedHeaderRow = -1;
    private int privateRow = -1;
    private int allBannedRow = -1;
    private int transferOwnerRow = -1;
    private int disbandRow = -1;
    private int groupAtAllRow = -1;
    private int groupDataRow = -1;
    private int reactionsRow = -1;
    private int linkedChannelRow = -1;
    private int realNameRow = -1;
    private int resetMembersRow = -1;
    /**
     * Inclusive index bounds of two grouped card sections. setRowBackground rounds the top corners
     * of each section's first row and the bottom corners of its last row.
     */
    private int sectionStartA = -1;
    private int sectionEndA = -1;
    private int sectionStartB = -1;
    private int sectionEndB = -1;

    /**
     * Maps the fragment's index fields to view types and binds each row from chat, chatFull and
     * the counts. It reads the outer fields directly, so updateRowPositions must run before any
     * notify call.
     */
    class GroupInfoAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        public GroupInfoAdapter(Context context) {
            this.context = context;
        }

        /**
         * Text for the blocked row: the localized "No" when participantCount is zero, otherwise
         * its plural form, so 3 gives the plural entry for three.
         */
        private String memberCountText() {
            if (participantCount == 0) {
                return LocaleController.getString("No", R.string.No);
            } else {
                return LocaleController.formatPluralString("people", R.string.people, participantCount);
            }
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only the rows listed here can be tapped; spacers and the section label texts are not
            // selectable.
            int position = holder.getAdapterPosition();
            return position == headerRow || position == adminsRow || position == permissionsRow
                    || position == blockedRow || position == groupTypeRow || position == privateRow || position == allBannedRow
                    || position == channelAdminsRow|| position==transferOwnerRow||position==groupDataRow
                    || position == disbandRow|| position == reactionsRow|| position == linkedChannelRow|| position == resetMembersRow;
        }

        /**
         * Picks corner radii so that rows next to each other read as one card, with r equal to 16
         * dp. The last two radius arguments are the bottom corners, as the variable names in the
         * header branch show.
         */
        public void setRowBackground(int position, View view) {
            int backgroundColor = Theme.getColor("windowBackgroundWhite");
            float r = AndroidUtilities.dp(16);
            if (position == headerRow) {
                // The header keeps square bottom corners when the reset row follows it, since that
                // row supplies the rounded bottom.
                float bottomRight = resetMembersRow != -1 ? 0 : r;
                float bottomLeft = resetMembersRow == -1 ? r : 0;
                AndroidUtilities.setRoundedBackground(view, r, r, bottomRight, bottomLeft, backgroundColor);
            } else if (position == resetMembersRow) {
                AndroidUtilities.setRoundedBackground(view, 0, 0, r, r, backgroundColor);
            } else if (position == disbandRow) {
                AndroidUtilities.setRoundedBackground(view, r, r, r, r, backgroundColor);
            }else if ((position >= sectionStartA&& position <= sectionEndA )
                    || (position >= sectionStartB && position <= sectionEndB)) {
                // In the sample layout from updateRowPositions, section A spans rows 2 to 6: row 2
                // gets top corners, rows 3 to 5 get none and row 6 gets bottom corners.
                if (position == sectionStartA) {
                    if (sectionStartA == sectionEndA) {
                        AndroidUtilities.setRoundedBackground(view, r, r, r, r, backgroundColor);
                    } else {
                        AndroidUtilities.setRoundedBackground(view, r, r, 0, 0, backgroundColor);
                    }
                } else if (position == sectionStartB) {
                    if (sectionStartB == sectionEndB) {
                        AndroidUtilities.setRoundedBackground(view, r, r, r, r, backgroundColor);
                    } else {
                        AndroidUtilities.setRoundedBackground(view, r, r, 0, 0, backgroundColor);
                    }
                } else if (position == sectionEndA || position == sectionEndB) {
                    AndroidUtilities.setRoundedBackground(view, 0, 0, r, r, backgroundColor);
                } else {
                    AndroidUtilities.setRoundedBackground(view, 0, 0, 0, 0, backgroundColor);
                }
            } else {
                // Any other row is drawn as its own fully rounded card.
                AndroidUtilities.setRoundedBackground(view, r, r, r, r, backgroundColor);
            }
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == headerLayoutRow) {
                return 0;
            } else if (position == headerRow || position == adminsRow || position == permissionsRow
                    || position == blockedRow || position == groupTypeRow || position == groupDataRow
                    || position == transferOwnerRow || position == reactionsRow|| position == linkedChannelRow||position==resetMembersRow) {
                return 2;
            } else if (position == locationRow) {
                return 3;
            } else if (position == privateRow || position == allBannedRow || position == channelAdminsRow|| position == realNameRow) {
                return 4;
            } else if (position == tagsRow) {
                return 5;
            } else if (position == memberManageRow ||position==bannedHeaderRow||position==groupAtAllRow||position==disbandRow) {
                return 6;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {

                    // Setting the text fires the title watcher, which updates titleCounter and the
                    // avatar placeholder; the selection then puts the cursor at the end.
                    titleField.setText(chat.title);
                    titleField.setSelection(titleField.length());
                    // Characters left out of the 32 allowed by the title filter, so a 9-character
                    // title leaves 23.
                    int count = 32 - titleField.length();

                    if (count >= 0) {

                        titleCounter.setText(String.valueOf(count));
                    }

                    // Worked out from the field's content before the description is set; the
                    // aboutField watcher works it out again when setText below changes the text.
                    count = 255 - aboutField.length();
                    descriptionCounter.setText(String.valueOf(count));
                    if (chatFull != null) {
                        aboutField.setText(chatFull.about);
                    }
                    // Loads the small photo at 50_50 and shows the placeholder until it arrives.
                    // The save path later checks photoFile to decide whether to remove the photo.
                    if (chat.photo != null) {
                        photoFile = chat.photo.photo_small;
                        photoView.setImage(photoFile, "50_50", avatarPlaceholder);
                    } else {
                        photoView.setImageDrawable(avatarPlaceholder);
                    }
                    break;
                }
                case 1: {
                    ((ShadowCell) holder.itemView).setHeight(AndroidUtilities.dp(12.5f));
                    break;
                }
                case 2: {
                    TextSettingsCell textSettingsCell = (TextSettingsCell) holder.itemView;
                    // Holders are reused across rows, so the cell state, arrow and title color are
                    // reset before each row's own setup.
                    textSettingsCell.resetState();
                    textSettingsCell.setShowArrow(true);
                    textSettingsCell.setTitleColor(Theme.getColor("windowBackgroundWhiteBlackText"));
                    setRowBackground(position, textSettingsCell);
                    if (position == groupTypeRow) {
                        String s = LocaleController.getString("GroupType1", R.string.GroupType1);
                        // A chat without a username is shown as private.
                        String type = noUsername ? LocaleController.getString("GroupTypePrivate", R.string.GroupTypePrivate) : LocaleController.getString("PublicState", R.string.PublicState);
                        textSettingsCell.setTextAndValue(s, type, true);
                        textSettingsCell.setIcon(R.drawable.icon_info_group_group_privacy);
                    }
                    else  if (position == permissionsRow) {
                        textSettingsCell.setTextAndValue(LocaleController.getString("GroupPermission", R.string.GroupPermission),permissionSummary(), true);
                        textSettingsCell.setIcon(R.drawable.icon_info_group_member_permissions);
                    } else if (position == blockedRow) {
                        textSettingsCell.setTextAndValue(LocaleController.getString("GroupBlocked", R.string.GroupBlocked), memberCountText(), true);
                        textSettingsCell.setIcon(R.drawable.icon_info_group_blacklist);
                    } else if (position == adminsRow) {
                        textSettingsCell.setValueColor(Theme.getColor("windowBackgroundWhiteHintText"));
                        textSettingsCell.setTextAndValue(LocaleController.getString("setGroupAdmin", R.string.setGroupAdmin), adminCountText(), true);
                        textSettingsCell.setIcon(R.drawable.icon_info_group_admin);
                        textSettingsCell.setChatId(chatId);
                        // Participants are passed only after loadRecentParticipants has stored
                        // them; that callback then rebinds this row.
                        if(participants!=null){
                            textSettingsCell.setParticipants(participants);
                        }
                    } else if (position == headerRow) {
                        // The value label uses the tags wording when chatFull has tags, then the
                        // location wording, then the plain wording.
                        String label = ChatObject.hasTags(chatFull) ? LocaleController.getString("avatarNickLabel", R.string.avatarNickLabel) : ChatObject.hasLocation(chatFull)?
                                LocaleController.getString("avatarNickLocation", R.string.avatarNickLocation): LocaleController.getString("avatarNick", R.string.avatarNick);
                        textSettingsCell.setTextAndValue(LocaleController.getString("editGroupInfo", R.string.editGroupInfo),label, true);
                    } else if (position == channelAdminsRow) {
                        textSettingsCell.setText(LocaleController.getString("ChannelAdministrators", R.string.ChannelAdministrators), true);
                    } else if (position == groupDataRow) {
                        // The divider flag is on only when a transfer row follows.
                        textSettingsCell.setText(LocaleController.getString("groupData", R.string.groupData), transferOwnerRow!=-1);
                    } else if (position == transferOwnerRow) {
                        textSettingsCell.setText(LocaleController.getString("GroupTransfer", R.string.GroupTransfer), false);
                    } else if (position == reactionsRow) {
                        // Value text: the off label for null or none, a count for a chosen set,
                        // and the all label for any other reaction type.
                        String reactionsString = null;
                        if (availableReactions == null ||
                                availableReactions instanceof TLRPC.ChatReactionsNone) {
                            reactionsString = LocaleController.getString("ReactionsOff", R.string.ReactionsOff);
                        } else if (availableReactions instanceof TLRPC.ChatReactionsSome) {
                            TLRPC.ChatReactionsSome chatReactions = (TLRPC.ChatReactionsSome) availableReactions;
                            // Counts emoji reactions that are known and active in the reactions
                            // map, plus every custom emoji; other types are skipped. For example,
                            // four entries with one inactive emoji and one custom emoji give 3.
                            int count = 0;
                            for(int a = 0; a < chatReactions.reactions.size(); a++) {
                                TLRPC.Reaction reaction = chatReactions.reactions.get(a);
                                if (reaction instanceof TLRPC.ReactionEmoji) {
                                    TLRPC.ReactionEmoji react = (TLRPC.ReactionEmoji) reaction;
                                    TLRPC.AvailableReaction r = (TLRPC.AvailableReaction) getMediaDataController().getReactionsMap().get(react.emoticon);
                                    if (r == null || r.inactive) {
                                        continue;
                                    }
                                } else if (!(reaction instanceof TLRPC.ReactionCustomEmoji)) {
                                    continue;
                                }
                                count++;
                            }
                            // Capped at the size of the enabled list, so 3 counted with 2 enabled
                            // shows 2; a result of 0 shows the off label.
                            count = Math.min(getMediaDataController().getEnabledReactionsList().size(), count);
                            reactionsString = count == 0 ? LocaleController.getString("ReactionsOff", R.string.ReactionsOff) : String.valueOf(count);
                        } else {
                            reactionsString = LocaleController.getString("ReactionsAll", R.string.ReactionsAll);
                        }
                        textSettingsCell.setTextAndValue(LocaleController.getString("EmojiReaction", R.string.EmojiReaction), reactionsString, true);
                        textSettingsCell.setIcon(R.drawable.icon_info_group_expression);
                    }else if (position == linkedChannelRow) {
                        // Reads the linked chat's title from the controller's cache.
                        TLRPC.Chat chat = getMessagesController().getChat(chatFull.linked_chat_id);
                        textSettingsCell.setTextAndValue(LocaleController.getString("AssociatedChannel",R.string.AssociatedChannel),chat.title,false);
                        textSettingsCell.setIcon(R.drawable.icon_info_group_relatedgroups);
                    }else if (position == resetMembersRow) {
                        textSettingsCell.setText(LocaleController.getString("ResetAllMembersName", R.string.ResetAllMembersName), false);
                        // The reset row is drawn in the accent color without the arrow.
                        textSettingsCell.setTitleColor(Theme.getColor("key_day007ee5_nightffffff"));
                        textSettingsCell.setShowArrow(false);
                    }

                    break;
                }
                case 3: {
                    if (position == locationRow) {
                        org.normebex.ui.Cells.ActionRowCell actionRowCell = (org.normebex.ui.Cells.ActionRowCell) holder.itemView;
                        actionRowCell.setLocation(ChatObject.getLocation(chatFull), true, false, true, getMessagesController().isGeoEnabled());
                    }
                    break;
                }
                case 4: {
                    ShadowSectionCell shadowSectionCell = (ShadowSectionCell) holder.itemView;
                    shadowSectionCell.setCellHeight(AndroidUtilities.dp(49));
                    setRowBackground(position, shadowSectionCell);
                    if (position == privateRow) {
                        shadowSectionCell.setText(LocaleController.getString("NoPrivateChat", R.string.NoPrivateChat), true);
                        // setChecked runs only when the state differs, so rebinding an unchanged
                        // row does not call it.
                        if (shadowSectionCell.isChecked() != chat.isPrivateChat) {
                            shadowSectionCell.setChecked(chat.isPrivateChat);
                        }
                    }  else if (position == allBannedRow) {
                        shadowSectionCell.setText(LocaleController.getString("AllBanned", R.string.AllBanned), false);
                        if (shadowSectionCell.isChecked() != chat.allBanned) {
                            shadowSectionCell.setChecked(chat.allBanned);
                        }
                    }else if (position == channelAdminsRow) {
                        shadowSectionCell.setText(LocaleController.getString("ChatAdmin", R.string.ChatAdmin), false);
                        // Skipped while chatFull is null, which leaves the cell's current state.
                        if(chatFull!=null&&shadowSectionCell.isChecked() != chatFull.can_admin_atall){
                            FileLog2.appendAndLog(new StringBuilder("info.can_admin_atall--"), chatFull.can_admin_atall);
                            shadowSectionCell.setChecked(chatFull.can_admin_atall);
                        }
                    } else if (position == realNameRow) {
                        shadowSectionCell.setText(LocaleController.getString("RealNameForCreator", R.string.RealNameForCreator), true);
                        // Shown checked in every case.
                        shadowSectionCell.setChecked(true);
                    }
                    break;
                }
                case 5: {
                    org.normebex.ui.Cells.GroupLabelCell groupLabelCell = (org.normebex.ui.Cells.GroupLabelCell) holder.itemView;
                    if (position == tagsRow) {
                        groupLabelCell.setGroupLabel(ChatObject.getTags(chatFull), true);
                    }
                    break;
                }
                case 6: {
                    TextView textView = (TextView) holder.itemView;
                    if(position == disbandRow){
                        textView.setTextColor(Color.RED);
                        textView.setGravity(Gravity.CENTER);
                        setRowBackground(position, textView);
                        textView.setText(LocaleController.getString("DisbandGroupMenu", R.string.DisbandGroupMenu));
                    }else{
                        // Section labels use the hint color and start alignment. Both branches set
                        // color and gravity so a reused view does not keep the other branch's
                        // look.
                        textView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
                        textView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                        if (position == groupAtAllRow) {
                            textView.setText(LocaleController.getString("groupAtall", R.string.groupAtall));
                        }else if (position == memberManageRow) {
                            textView.setText(LocaleController.getString("memberManage", R.string.memberManage));
                        }else if (position == bannedHeaderRow) {
                            textView.setText(LocaleController.getString("groupBanned", R.string.groupBanned));
                        }
                    }

                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    // Returns the single header view built in createView. There is at most one
                    // header index, so one holder of this type is enough.
                    view = headerLayout;
                    break;
                case 1:
                    view = new ShadowCell(context);
                    break;
                case 2: {
                    TextSettingsCell textSettingsCell = new TextSettingsCell(context,false,true);
                    textSettingsCell.setTitleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    textSettingsCell.setTitleSize(16);
                    textSettingsCell.setShowArrow(true);
                    textSettingsCell.setCellHeight(AndroidUtilities.dp(49));
                    view = textSettingsCell;
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                }
                case 3: {
                    org.normebex.ui.Cells.ActionRowCell actionRowCell = new org.normebex.ui.Cells.ActionRowCell(context);
                    actionRowCell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
                    view = actionRowCell;
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    break;
                }
                case 4: {
                    ShadowSectionCell shadowSectionCell = new ShadowSectionCell(context);
                    shadowSectionCell.setTitleSize(AndroidUtilities.scaleSize(30));
                    view = shadowSectionCell;
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
                    break;
                }
                case 5: {
                    org.normebex.ui.Cells.GroupLabelCell groupLabelCell = new org.normebex.ui.Cells.GroupLabelCell(context);
                    view = groupLabelCell;
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    break;
                }
                case 6: {
                    TextView textView = new TextView(context);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaleSize(28));
                    textView.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
                    view = textView;
                    view .setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
                    view.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
                    break;
                }
                default:
                    // Unknown types get an empty view.
                    view = new View(context);
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * chatId comes from the chat_id argument, 0 when it is missing; nothing else is loaded until
     * onFragmentCreate.
     */
    public GroupManageFragment(Bundle args) {
        super(args);
        chatId = args.getInt("chat_id", 0);
    }

    @Override
    public boolean onFragmentCreate() {
        chat = getMessagesController().getChat(chatId);
        if (chat == null) {
            // Starts with zero permits, so acquire below blocks until the storage runnable has
            // written chat and released.
            final Semaphore semaphore = new Semaphore(0);
            getMessagesStorage().getStorageQueue().postRunnable(() -> {
                chat = getMessagesStorage().getChat(chatId);
                semaphore.release();
            });
            try {
                semaphore.acquire();
            } catch (Exception e) {
                FileLog.error(e);
            }
            // A chat missing from both memory and storage stops creation.
            if (chat != null) {
                getMessagesController().putChat(chat, true);
            } else {
                return false;
            }
            // Reached only when the chat was not in memory. Otherwise setChatInfo must supply
            // chatFull before this method runs, since updateRowPositions dereferences it.
            if (chatFull == null) {
                // The semaphore, back at zero permits, is passed to loadChatInfo and acquired
                // again, so the thread waits for a release before reading the result.
                chatFull = getMessagesStorage().loadChatInfo(chatId, semaphore, false, false);
                try {
                    semaphore.acquire();
                } catch (Exception e) {
                    FileLog.error(e);
                }
                if (chatFull == null) {
                    return false;
                }
            }
        }
        // An empty username counts the same as none.
        noUsername = chat.username == null || chat.username.length() == 0;
        allBannedEnabled=chat.allBanned;
        privateChatEnabled=chat.isPrivateChat;
        // Only the channel variant carries this flag; otherwise canAdminAll keeps its default.
        if (chatFull instanceof TLRPC.ChannelFull) {
            canAdminAll=((TLRPC.ChannelFull) chatFull).can_admin_atall;
        }
        // Recent participants are fetched here only when admins_count is above 1; onResume fetches
        // them again in every case.
        if (chatFull != null && chatFull.admins_count-1 > 0) {
            loadRecentParticipants();
        }
        // For a creator of a chat without a username, a username check is sent; only its error
        // text is used, to set canCreatePublicLink.
        if (noUsername && chat.creator) {
            TLRPC.CheckUsernameRequest req = new TLRPC.CheckUsernameRequest();
            req.username = "1";
            req.channel = new TLRPC.InputChannelEmpty();
            getConnectionsManager().sendRequest(req, (response, error) -> handlePublicCheck(response, error));
        }

        // The updater calls back into this fragment through the delegate when uploads finish.
        imageUpdater.parentFragment = this;
        imageUpdater.delegate = this;

        signaturesEnabled = chat.signatures;

        // Each observer added here has a matching removal in onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_TAG_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.participantsChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.canAdminAtAllChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.reactionsChanged);
        // Counts are fetched before the list exists; refreshParticipantCount only stores the
        // number, and the adapter reads it at its first bind.
        refreshParticipantCountAsync();
        // Row indices must be ready before createView sets the adapter, because getItemCount
        // returns rowCount.
        updateRowPositions();
        return true;
    }

    /**
     * Fetches up to 200 recent participants from offset 0. On success the list is stored and the
     * admins row redrawn inside runOnUIThread; an error leaves participants unchanged.
     */
    private void loadRecentParticipants(){
        getMessagesController().loadChannelParticipants(chatId, new TLRPC.ChannelParticipantsRecent(), 0, 200, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.RpcError error) {
                if (error == null) {
                    TLRPC.ParticipantsList res = (TLRPC.ParticipantsList) response;
                    AndroidUtilities.runOnUIThread(() -> {
                        participants=res.participants;
                        if (adapter != null && adminsRow != -1) {
                            adapter.notifyItemChanged(adminsRow);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.CHAT_TAG_UPDATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.participantsChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.canAdminAtAllChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.reactionsChanged);
        if (imageUpdater != null) {
            imageUpdater.clear();
        }
        super.onFragmentDestroy();
    }

    @Override
    public View createView(final Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("GroupManage", R.string.GroupManage));
        actionBar.setBackgroundColor(Theme.getColor("fragmentBackground"));

        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {

            // Handles the Cancel button of the upload wait dialog: it resets the wait and save
            // flags so the save action can run again, then closes the dialog.
            private void cancelUpload(DialogInterface dialogInterface, int i) {
                loadingDialogShown = false;
                loadingDialog = null;
                saveInProgress = false;
                try {
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    FileLog.error(e);
                }
            }

            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DEFAULT_ACTION_ID) {
                    // A second tap while a save is running is ignored.
                    if (saveInProgress) {
                        return;
                    }
                    // An empty title blocks the save: the device vibrates for 200 ms and the field
                    // shakes.
                    if (titleField.length() == 0) {
                        Vibrator v = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        if (v != null) {
                            v.vibrate(200);
                        }
                        AndroidUtilities.shakeView(titleField, 2, 0);
                        return;
                    }
                    saveInProgress = true;
                    // While an avatar upload is still running, the save waits behind a dialog that
                    // only its Cancel button can close. didUploadPhoto closes it and clears
                    // saveInProgress but does not repeat the save.
                    if (imageUpdater.uploadingImage != null) {
                        loadingDialogShown = true;
                        loadingDialog = new AlertDialog2(getParentActivity(), 1);
                        loadingDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, LocaleController.getString("Cancel", R.string.Cancel), (dialog, which) -> cancelUpload(dialog, which));
                        loadingDialog.show();
                    } else {
                        // Each change is sent only when it differs from the stored value; the
                        // description is compared only when chatFull is loaded.
                        if (!chat.title.equals(titleField.getText().toString())) {
                            getMessagesController().changeChatTitle(chatId, titleField.getText().toString());
                        }
                        if (chatFull != null && !chatFull.about.equals(aboutField.getText().toString())) {
                            getMessagesController().updateChatAbout(chatId, aboutField.getText().toString(),chatFull);
                        }
                        if (signaturesEnabled != chat.signatures) {
                            chat.signatures = true;
                            getMessagesController().toggleChannelSignatures(chatId, signaturesEnabled);
                        }

                        // A finished upload wins. Otherwise, a removed photo (photoFile cleared by
                        // the delete option) on a chat with a ChatPhotoSet sends null to remove
                        // the avatar.
                        if (uploadedPhoto != null) {
                            getMessagesController().changeChatAvatar(chatId, uploadedPhoto);
                        } else if (photoFile == null && chat.photo instanceof TLRPC.ChatPhotoSet) {
                            getMessagesController().changeChatAvatar(chatId, null);
                        }

                        finishFragment();

                    }
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.getColor("fragmentBackground"));

        listView = new RecyclerListView(context, null, null);
        listView.setVerticalScrollEnabled(false);
        listView.setAdapter(adapter = new GroupInfoAdapter(context));
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // The list fills the frame with margins of 16, 24, 16 and 20 dp.
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 16, 24, 16, 20));
        // Sends each tap on by comparing the position with every row index; absent rows hold -1
        // and never match a real position.
        listView.setOnItemClickListener((view, position) -> {
            // Both rows open ChatUsersActivity and differ only in the type argument.
            if (position == adminsRow||position == blockedRow) {
                Bundle args = new Bundle();
                args.putInt("chat_id", chatId);
                if (position == blockedRow){
                    args.putInt("type", ChatUsersActivity.TYPE_BANNED);
                }else if(position == adminsRow){
                    args.putInt("type", ChatUsersActivity.TYPE_ADMINS);
                }

                presentFragment(new ChatUsersActivity(args));
            } else if (position == groupTypeRow) {
                Bundle args = new Bundle();
                args.putInt("chat_id", chatId);
                args.putInt("type", 0);
                GroupTypeActivity fragment = new GroupTypeActivity(args);
                fragment.setChatInfo(chatFull);
                presentFragment(fragment);
            } else if (position == permissionsRow) {
                Bundle args = new Bundle();
                args.putInt("chat_id", chatId);
                ChatPermissionsFragment fragment = new ChatPermissionsFragment(args);
                fragment.setChatInfo(chatFull);
                presentFragment(fragment);
            } else if (position == transferOwnerRow) {
                startOwnershipTransfer();
            } else if (position == tagsRow) {
                openTagEditor();
            } else if (position == locationRow) {
                openLocationPicker();
            } else if (position==allBannedRow) {
                toggleAllBanned((ShadowSectionCell) view);
            }else if (position == privateRow) {
                togglePrivateChat((ShadowSectionCell) view);
            }else if (position == channelAdminsRow) {
                toggleSignatures((ShadowSectionCell) view);
            } else if (position == groupDataRow) {
                openRecentActions();
            }else if (position == headerRow) {
                openAdminList();
            }else if (position == disbandRow) {
                showDisbandDialog();
            }else if (position == reactionsRow) {
                // When reactions are locked for the chat, the tap does nothing.
                if (!ChatObject.isReactionsLocked(chat)){
                    Bundle args = new Bundle();
                    args.putInt("chat_id", chatId);
                    ReactionsEditActivity fragment = new ReactionsEditActivity(args);
                    fragment.setChatInfo(chatFull);
                    presentFragment(fragment);
                }
            }else if (position == linkedChannelRow) {
                LinkedChannelActivity fragment = new LinkedChannelActivity(chatId);
                fragment.setChatInfo(chatFull);
                presentFragment(fragment);
            }else if (position == resetMembersRow) {
                // Confirmation dialog: only the positive button runs resetMemberNicknames, and
                // Cancel just closes it.
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
                builder.setPositiveButton(LocaleFormatter.resolveText(
                        "ResetAllMembersHint",
                        R.string.ResetAllMembersHint,
                        builder,
                        "AppName",
                        R.string.AppName,
                        "OK",
                        R.string.OK
                ), (dialog, which) -> resetMemberNicknames());
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                showDialog(builder.create());
            }
        });
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        photoRow = new LinearLayout(context);
        photoRow.setOrientation(LinearLayout.VERTICAL);
        photoRow.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        headerLayout.addView(photoRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        FrameLayout photoFrame = new FrameLayout(context);
        photoRow.addView(photoFrame, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 90));

        photoView = new BackupImageView(context);
        photoView.setRoundRadius(AndroidUtilities.dp(32));
        avatarPlaceholder.setInfo(5, null, null, false);
        avatarPlaceholder.setRounded(true);
        // Avatar of 59 dp, 20 dp from the start edge or 0 in RTL; the next two image views sit
        // over it as a dimmed circle and a camera icon.
        photoFrame.addView(photoView, LayoutHelper.createFrame(59, 59, Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 20, 0, 0, 0));
        Drawable backgroundUser = Theme.createCircleDrawable(AndroidUtilities.dp(42), 0x4D323232);
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundDrawable(backgroundUser);
        photoFrame.addView(imageView, LayoutHelper.createFrame(59, 59, Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 20, 0, 0, 0));

        imageView = new ImageView(context);
        imageView.setImageDrawable(ContextCompat.getDrawable(getParentActivity(), R.drawable.photo_w));
        photoFrame.addView(imageView, LayoutHelper.createFrame(24, 18, Gravity.CENTER_VERTICAL, 37.5f, 0, 0, 0));

        // Tapping the avatar opens the camera, gallery and delete options.
        photoView.setOnClickListener(v -> showPhotoOptions(v));

        titleField = new EditTextBoldCursor(context);
        if (chat.megagroup) {
            titleField.setHint(LocaleController.getString("GroupName", R.string.GroupName));
        } else {
            titleField.setHint(LocaleController.getString("EnterChannelName", R.string.EnterChannelName));
        }
        titleField.setMaxLines(4);
        titleField.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        titleField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleField.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
        titleField.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        titleField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        titleField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        titleField.setPadding(0, 0, AndroidUtilities.dp(30), AndroidUtilities.dp(8));
        // Editing is allowed only when the user may change chat info, and focus follows the
        // enabled state.
        titleField.setEnabled(ChatObject.canChangeInfo(chat));
        titleField.setFocusable(titleField.isEnabled());
        InputFilter[] inputFilters = new InputFilter[1];
        // Caps the title at 32 characters, the same limit the counters subtract from.
        inputFilters[0] = new InputFilter.LengthFilter(32);
        titleField.setFilters(inputFilters);
        titleField.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleField.setCursorSize(AndroidUtilities.dp(20));
        titleField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleField.setCursorWidth(1.5f);
        photoFrame.addView(titleField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 91.5f, 0, 0, 0));

        titleCounter = new TextView(context);
        titleCounter.setTextSize(14);
        titleCounter.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"));
        photoFrame.addView(titleCounter, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 12.5f, 0));

        titleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the placeholder in step with the typed title, using null when the field is
                // empty, and redraws the avatar.
                avatarPlaceholder.setInfo(5, titleField.length() > 0 ? titleField.getText().toString() : null, null, false);
                photoView.invalidate();
                int w = 32 - titleField.length();
                // Keeps the counter from showing a negative number.
                if (w >= 0) {
                    titleCounter.setText(String.valueOf(w));
                }
            }
        });

        divider = new View(context);
        divider.setBackgroundColor(Theme.getColor("divider_global"));
        headerLayout.addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 0.5f, Gravity.LEFT, 20, 0, 0, 0));

        descriptionRow = new FrameLayout(context);
        descriptionRow.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        headerLayout.addView(descriptionRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        aboutField = new EditTextBoldCursor(context);
        aboutField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        aboutField.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
        aboutField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        aboutField.setPadding(0, AndroidUtilities.dp(6), AndroidUtilities.dp(30), AndroidUtilities.dp(6));
        aboutField.setBackgroundDrawable(null);
        aboutField.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        aboutField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        aboutField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Same permission rule as the title: editable only when chat info may be changed.
        aboutField.setEnabled(ChatObject.canChangeInfo(chat));
        aboutField.setFocusable(aboutField.isEnabled());
        InputFilter[] inputFilters1 = new InputFilter[1];
        // Caps the description at 255 characters, matching descriptionCounter.
        inputFilters1[0] = new InputFilter.LengthFilter(255);
        aboutField.setFilters(inputFilters1);
        aboutField.setHint(LocaleController.getString("DescriptionOptionalPlaceholder", R.string.DescriptionOptionalPlaceholder));
        aboutField.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        aboutField.setCursorSize(AndroidUtilities.dp(20));
        aboutField.setCursorWidth(1.5f);
        descriptionRow.addView(aboutField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 17, 0, 10, 0));

        descriptionCounter = new TextView(context);
        descriptionCounter.setTextSize(14);
        descriptionCounter.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"));
        descriptionRow.addView(descriptionCounter, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 12.5f, 9.5f));

        // Returning false leaves editor actions to the default handling.
        aboutField.setOnEditorActionListener((textView, i, keyEvent) -> false);
        aboutField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A 40-character description shows 215.
                int w = 255 - aboutField.length();
                descriptionCounter.setText(String.valueOf(w));
            }
        });

        // Shown during the ownership password check; onBackPressed hides it and cancels that
        // request.
        loadingView = new LoadingView(context);
        loadingView.hide();
        frameLayout.addView(loadingView, LayoutHelper.createFrameSize(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        return fragmentView;
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Passes picker and camera results on so the image updater can continue its flow.
        imageUpdater.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        if (loadingView.isShowing()) {
            loadingView.hide();
            getConnectionsManager().cancelRequest(transferRequestId, false);
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            // Fetches chat from the controller on every interface update, but rebuilds the rows
            // only when bit 0x2000 is set in the mask.
            int mask = (int) args[0];
            chat = getMessagesController().getChat(chatId);
            noUsername = chat.username == null || chat.username.length() == 0;


            if ((mask & 0x2000) != 0) {
                updateRowPositions();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.chatInfoDidLoad) {
            TLRPC.ChatFull res = (TLRPC.ChatFull) args[0];
            // Updates for other chats are ignored.
            if (res.id == chatId) {
                // A fifth argument equal to 1 marks this update. Without it, the current
                // slowModeSeconds is carried over into the new object, which needs chatFull to be
                // non-null.
                boolean byChannelUsers=args.length > 4 ? (Integer)args[4] == 1:false;
                if(!byChannelUsers) {
                    res.slowModeSeconds = chatFull.slowModeSeconds;
                }
                chatFull = res;
                updateRowPositions();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }  else if (id == NotificationCenter.CHAT_TAG_UPDATED) {
            if (chatFull == null) {
                return;
            }
            // Expects the peer in args[0], a type in args[1] and the payload in args[2]; with
            // fewer than three arguments or another first argument, nothing happens.
            if (args.length > 2 && args[0] instanceof TLRPC.InputPeer) {
                TLRPC.InputPeer peer = (TLRPC.InputPeer) args[0];
                // Channels match on channel_id and other chats that are not special match on
                // chat_id; for special chats the id is not checked.
                if(ChatObject.isChannel(chat)){
                    if (peer.channel_id != chat.id) {
                        return;
                    }
                }else if(!ChatObject.isSpecialChat(chat) ){
                    if (peer.chat_id != chat.id) {
                        return;
                    }
                }
                int type = (int) args[1];
                // Type 1 carries the new tag code list and type 2 the new location; other types
                // are ignored.
                if (type==1) {
                    chatFull.tagCodes = (ArrayList) args[2];
                    updateRowPositions();
                    if (adapter != null) {
                        adapter.notifyItemChanged(tagsRow);
                    }
                }else if(type==2){
                    chatFull.geoPoint= (TLRPC.LocationBase) args[2];
                    updateRowPositions();
                    if (adapter != null) {
                        adapter.notifyItemChanged(locationRow);
                    }
                }

            }
        }else if (id == NotificationCenter.participantsChanged) {
            // Counts restricted members again and redraws the whole list when the count arrives.
            loadParticipantCountAsync();
        }else if (id == NotificationCenter.canAdminAtAllChanged){
            if(chatFull != null) {
                // Stores the new flag without rebinding; the switch row picks it up at its next
                // bind.
                chatFull.can_admin_atall =(boolean) args[0];
            }
        }else if (id == NotificationCenter.reactionsChanged){
            int h = (int) args[0];
            if (h == chatId) {
                // Takes the controller's copy, which may be null. In that case chatFull and
                // availableReactions keep their old values.
                TLRPC.ChatFull full = getMessagesController().getChatFull(h);
                if (full!=null) {
                    chatFull = full;
                    availableReactions = chatFull.available_reactions;
                }
                if (adapter != null) {
                    adapter.notifyItemChanged(reactionsRow);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches recent participants again each time the screen comes back to the front, so the
        // admins row shows current data.
        loadRecentParticipants();
    }

    @Override
    public void restoreSelfArgs(Bundle args) {
        // Restores only the image updater's picture path, saved under path.
        if (imageUpdater != null) {
            imageUpdater.currentPicturePath = args.getString("path");
        }
    }

    @Override
    public void saveSelfArgs(Bundle args) {
        if (imageUpdater != null) {
            String location = imageUpdater.currentPicturePath;
            if (location != null) {
                args.putString("path", location);
            }
        }
        if (titleField != null) {
            String text = titleField.getText().toString();
            if (text.length() != 0) {
                args.putString("nameTextView", text);
            }
        }
    }

    @Override
    public void didUploadPhoto(TLRPC.InputFile file, TLRPC.PhotoSize smallSize, TLRPC.PhotoSize bigSize) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                getMessagesController().uploadPhotoFile(file, new ResultCallback() {
                    @Override
                    public void onResult(Object... args) {
                        uploadedPhoto = file;
                        photoFile = smallSize.location;
                        photoView.setImage(photoFile, "50_50", avatarPlaceholder);
                        // Only the upload branch of the save action sets this flag, so the dialog
                        // and save flag are touched only when a save is actually waiting.
                        if (loadingDialogShown) {
                            try {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                            } catch (Exception e) {
                                FileLog.error(e);
                            }
                            saveInProgress = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes the full info, usually before the fragment is created. chatFull must be non-null
     * because its reactions are read directly. It indexes participants, copies the reaction
     * setting and rebuilds extraItems using chat as it stands at call time.
     */
    public void setChatInfo(TLRPC.ChatFull chatFull) {
        this.chatFull = chatFull;
        indexParticipants();
        availableReactions = this.chatFull.available_reactions;
        extraItems.clear();
        extraItems.addAll(ChatInfoHelper.getComponents(chat, this.chatFull));
    }

    /**
     * Offers camera and gallery, plus delete only when a photo is shown; onPhotoOptionSelected
     * maps item indices 0, 1 and 2 to those actions.
     */
    private void showPhotoOptions(View v) {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        CharSequence[] items      = photoFile != null
                ? new CharSequence[]{
                LocaleController.getString("FromCamera", R.string.FromCamera),
                LocaleController.getString("FromGalley", R.string.FromGalley),
                LocaleController.getString("DeletePhoto", R.string.DeletePhoto)}
                : new CharSequence[]{
                LocaleController.getString("FromCamera", R.string.FromCamera),
                LocaleController.getString("FromGalley", R.string.FromGalley)};
        builder.setItems(items, (dialogInterface, i) -> onPhotoOptionSelected(dialogInterface, i));
        showDialog(builder.create());
    }

    /**
     * Delete only clears the local photo; the save action sends the removal when it finds
     * photoFile null and the chat has a photo set.
     */
    private void onPhotoOptionSelected(DialogInterface dialogInterface, int i) {
        if (i == 0) {
            imageUpdater.openCamera();
        } else if (i == 1) {
            imageUpdater.openGallery();
        } else if (i == 2) {
            photoFile = null;
            uploadedPhoto = null;
            photoView.setImage(null, "50_50", avatarPlaceholder);
        }
    }


    /**
     * Gives each visible row the next index from rowCount, in display order, based on the chat
     * flags and chatFull. For a creator's non-anonymous supergroup that is not limited and has no
     * linked chat: header 0, member label 1, admins 2, permissions 3, blocked 4, type 5, reactions
     * 6, banned label 7, private 8, all-banned 9, at-all label 10, admin switch 11, spacer 12,
     * group data 13, spacer 14, transfer 15, spacer 16 and disband 17, so rowCount ends at 18.
     */
    private void updateRowPositions() {
        // Clears row indices so rows dropped under the new flags fall back to -1.
        headerLayoutRow = realNameRow = resetMembersRow = memberManageRow = tagsRow = locationRow = groupTypeRow = -1;
        permissionsRow = blockedRow = channelAdminsRow = adminsRow = bannedHeaderRow = privateRow = allBannedRow = -1;
        transferOwnerRow = groupAtAllRow = groupDataRow = disbandRow = linkedChannelRow = -1;
        rowCount = 0;
        headerRow=rowCount++;

        // The reset row sits directly under the header, which is why setRowBackground squares the
        // header's bottom when the row exists.
        if (chat != null && chat.anonymous && chat.creator) {
            resetMembersRow = rowCount++;
        }
        memberManageRow=rowCount++;
        // Section A starts at the next index even if no row is added to it.
        sectionStartA=rowCount;
        if (!chat.anonymous) {
            adminsRow = rowCount++;
        }
        permissionsRow=rowCount++;
        if (!ChatObject.isLimitedGroup(chat)) {
            blockedRow = rowCount++;
        }

        if (chat.creator&&!chat.anonymous) {
            groupTypeRow=rowCount++;
        }
        if(!chat.anonymous) {
            reactionsRow=rowCount++;
        }
        // Reads chatFull without a null check, so chatFull must be loaded before any call.
        if (chatFull.linked_chat_id != 0) {
            linkedChannelRow = rowCount++;
        }
        // The last index handed out so far, which is the bottom row of section A. setRowBackground rounds its
        // lower corners.
        sectionEndA=rowCount-1;
        // The banned label sits between the two sections and belongs to neither.
        bannedHeaderRow=rowCount++;
        sectionStartB=rowCount;
        if (ChatObject.isSupergroup(chat)&&!chat.anonymous) {
            privateRow=rowCount++;
        }

        allBannedRow=rowCount++;
        // Bottom of section B. With no private row it equals sectionStartB, and the all-banned row
        // is fully rounded.
        sectionEndB=rowCount-1;

        if (ChatObject.isSupergroup(chat)&&!chat.anonymous) {
            groupAtAllRow =rowCount++;
            channelAdminsRow=rowCount++;
        }
        // spacer rows use the shadow cell type
        rowCount++;
        if(!chat.anonymous) {
            groupDataRow =rowCount++;
        }
        if (chat.creator) { // owner
            if (!chat.anonymous) {
                // Another unnamed spacer before the transfer row.
                rowCount++;
                transferOwnerRow=rowCount++;
            }
            // For creators, disband ends the list after a spacer.
            rowCount++;
            disbandRow=rowCount++;
        }
    }

    /**
     * Asks for confirmation before deleting, and first closes any dialog held in visibleDialog.
     * Back and outside taps cannot close the new dialog. The positive button runs disbandChat, and
     * DisbandCancelListener handles the negative one.
     */
    private void showDisbandDialog() {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setNegativeButton(DialogTextHelper.resolveText(
                "AppName",
                R.string.AppName,
                builder,
                "DisbandGroupHint",
                R.string.DisbandGroupHint,
                "Cancel",
                R.string.Cancel
        ), new DisbandCancelListener(this));
        builder.setPositiveButton(LocaleController.getString("DisbandGroup",R.string.DisbandGroup), (dialog, which) -> disbandChat(dialog, which));
        builder.setButtonColors(Theme.getColor("text_important"),Theme.getColor("dialogButton"));
        if (visibleDialog != null) {
            visibleDialog.dismiss();
        }
        AlertDialog2 dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Closes open chats, finishes this screen, then posts the delete request with the dialog id
     * set to the negated chat id, so chat 1234 becomes -1234.
     */
    private void disbandChat(DialogInterface dialogInterface, int i){
        getNotificationCenter().postNotificationName(NotificationCenter.closeChats);
        finishFragment(false);
        getNotificationCenter().postNotificationName(NotificationCenter.needDeleteDialog, (long) -chat.id, false, chatFull, true);
    }

    /**
     * Target of the header row: opens GroupInfoEditActivity with the chat id and the current
     * chatFull.
     */
    private void openAdminList() {
        Bundle args = new Bundle();
        args.putInt("chat_id", chat.id);
        GroupInfoEditActivity fragment = new GroupInfoEditActivity();
        fragment.setChatInfo(chatFull);
        fragment.setArguments(args);
        presentFragment(fragment);
    }

    /**
     * Only closes the current dialog.
     */
    private void closeScreen(DialogInterface dialog, int which) {
        dismissCurrentDialog();
    }

    /**
     * Target of the group data row.
     */
    private void openRecentActions() {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        presentFragment(new GroupInfoFragment(args));
    }

    /**
     * Closes the picker, then sends the tag list for this chat. The peer type follows isChannel:
     * channel peers use channel_id and others use chat_id, each with the access hash. A null chat
     * stops right after the picker closes.
     */
    private void saveChatTags(ContactsSelectActivity fragment, ArrayList tags) {
        fragment.finishFragment();
        TLRPC.Chat chat = this.chat;
        if (chat == null) {
            return;
        }
        TLRPC.InputPeer inputPeer=null;
        if(ChatObject.isChannel(chat)) {
            inputPeer = new TLRPC.InputPeerChannel();
            ((TLRPC.InputPeerChannel) inputPeer).channel_id = chat.id;
            ((TLRPC.InputPeerChannel) inputPeer).access_hash = chat.access_hash;
        }else {
            inputPeer = new TLRPC.InputPeerChat();
            ((TLRPC.InputPeerChat) inputPeer).chat_id = chat.id;
            ((TLRPC.InputPeerChat) inputPeer).access_hash = chat.access_hash;
        }
        getMessagesController().setChatTags(inputPeer, tags);
    }

    /**
     * Opens the tag picker in edit mode with the current tag codes preselected, or none when
     * chatFull is missing.
     */
    private void openTagEditor() {
        ContactsSelectActivity fragment = new ContactsSelectActivity();
        fragment.setListener(tags -> saveChatTags(fragment, tags));
        fragment.setMode(ContactsSelectActivity.ContactsSelectMode.FOR_EDIT);
        fragment.setSelectedTags(chatFull == null ? null : chatFull.tagCodes);
        presentFragment(fragment);
    }

    private void openLocationPicker() {
        MomentLocationActivity fragment = new MomentLocationActivity(null);
        Bundle args = new Bundle();
        // finishAfterSelect is false, so saveLocation closes the picker itself after a pick.
        args.putBoolean("finishAfterSelect", false);
        fragment.setArguments(args);
        fragment.locationCallback = location -> saveLocation(fragment, location);
        presentFragment(fragment);
    }

    private void saveLocation(MomentLocationActivity fragment, MomentLocationActivity.LocationInfo locationInfo) {
        fragment.finishFragment();
        TLRPC.Chat chat = this.chat;
        if (chat == null) {
            return;
        }
        // A null pick still sends an empty location object.
        TLRPC.LocationBase geoLocationInfo = new TLRPC2.TlGeoLocationInfo();
        if (locationInfo != null) {
            geoLocationInfo.name = locationInfo.name;
            geoLocationInfo.address = locationInfo.address;
            geoLocationInfo.lat = locationInfo.lat;
            geoLocationInfo._long = locationInfo.lng;
        }
        TLRPC.InputPeer inputPeer=null;
        if(ChatObject.isChannel(chat)) {
            inputPeer = new TLRPC.InputPeerChannel();
            ((TLRPC.InputPeerChannel) inputPeer).channel_id = chat.id;
            ((TLRPC.InputPeerChannel) inputPeer).access_hash = chat.access_hash;
        }else {
            inputPeer = new TLRPC.InputPeerChat();
            ((TLRPC.InputPeerChat) inputPeer).chat_id = chat.id;
            ((TLRPC.InputPeerChat) inputPeer).access_hash = chat.access_hash;
        }
        getMessagesController().setChatLocation(inputPeer, geoLocationInfo);
    }

    private void indexParticipants() {

        // Only channel info with a participants list is indexed.
        if (chatFull instanceof TLRPC.ChannelFull && chatFull.participants != null) {
            for (int i = 0; i < chatFull.participants.participants.size(); i++) {
                TLRPC.ChatParticipant p = chatFull.participants.participants.get(i);
                this.participantsById.put(p.user_id, p);
            }
        }
    }


    /**
     * Treats a cached user whose first and last names are both empty as deleted; a user not in the
     * cache gives false.
     */
    private boolean isDeletedParticipant(TLRPC.ChannelParticipant participant) {
        TLRPC.User user  = MessagesController.getInstance(currentAccount).getUser(participant.user_id);
        if (user != null &&
                Strings.isNullOrEmpty(user.first_name) &&
                Strings.isNullOrEmpty(user.last_name)) {
            return true;
        }
        return false;
    }


    private String adminCountText() {
        // One less than admins_count, so 3 gives the plural for 2, while 1 or a missing chatFull
        // gives "No".
        int count = chatFull != null ? chatFull.admins_count - 1 : 0;
        if (count == 0) {
            return LocaleController.getString("No", R.string.No);
        } else {
            return LocaleController.formatPluralString("people", R.string.people, count);
        }
    }

    /**
     * Lists the permissions members still have by default, joined with 、 and limited to three
     * items, then cut to 8 characters. Messages, media and stickers are checked first; the link
     * and invite items are added only while fewer than three are listed. "No" is shown when none
     * apply.
     */
    private String permissionSummary() {
        String permissionSummary = "";
        int count = 0;
        if (chatFull != null) {
            if (!chatFull.defaultBannedRight.send_messages) {
                permissionSummary = permissionSummary + LocaleController.getString("Message", R.string.Message);
                ++count;
            }
            if (!chatFull.defaultBannedRight.send_media) {
                ++count;
                permissionSummary = permissionSummary + (count == 1 ? "" : "、") + LocaleController.getString("Media", R.string.Media);
            }
            // Stickers and GIFs count as one item, added only when both are allowed.
            if (!chatFull.defaultBannedRight.send_gifs && !chatFull.defaultBannedRight.send_stickers) {
                ++count;
                permissionSummary = permissionSummary + (count == 1 ? "" : "、") + LocaleController.getString("picAndGif", R.string.picAndGif);
            }
            if (!(chatFull.defaultBannedRight.embed_links) && count < 3) {
                ++count;
                permissionSummary = permissionSummary + (count == 1 ? "" : "、") + LocaleController.getString("Link", R.string.Link);
            }
        }
        // democracy adds the invite item for groups that are not limited; this part also runs when
        // chatFull is null.
        if (chat.democracy && count < 3 && !ChatObject.isLimitedGroup(chat)) {
            ++count;
            permissionSummary = permissionSummary + (count == 1 ? "" : "、") + LocaleController.getString("inviteMember", R.string.inviteMember);
        }
        if (count == 0) {
            permissionSummary = LocaleController.getString("No", R.string.No);
        }
        // A 13-character summary keeps its first 8 characters followed by ...; this also applies
        // to a long "No" text.
        if (permissionSummary.length() > 8) {
            permissionSummary = permissionSummary.subSequence(0, 8) + "...";
        }
        return permissionSummary;
    }

    /**
     * Same recent-participants request as refreshParticipantCountAsync, but its reply also redraws
     * the list.
     */
    private void loadParticipantCountAsync() {
        TLRPC.ChannelParticipantsFilter req = new TLRPC.ChannelParticipantsRecent();
        req.q = "";
        getMessagesController().loadChannelParticipants(chatId, req, 0, 200, (response, error) -> loadParticipantCount(response, error));
    }

    /**
     * Used before the list exists, so its callback only stores the count.
     */
    private void refreshParticipantCountAsync() {
        TLRPC.ChannelParticipantsFilter req = new TLRPC.ChannelParticipantsRecent();
        req.q = "";
        getMessagesController().loadChannelParticipants(chatId, req, 0, 200, (response, error) -> refreshParticipantCount(response, error));
    }

    /**
     * On an error or another reply type, the count and the list stay as they were.
     */
    private void loadParticipantCount(TLObject response,TLRPC.RpcError error){
        if (error == null && response instanceof TLRPC.ParticipantsList) {
            ArrayList<TLRPC.ChannelParticipant> arr = ((TLRPC.ParticipantsList) response).participants;
            // Members of the last recent-participants page (at most the requested 200) that carry
            // restrictions, as the blocked row counts them. A null list counts as 0.
            participantCount = bannedCount(arr);
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The redraw runs on the UI thread.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void refreshParticipantCount(TLObject response, TLRPC.RpcError error) {
        if (error == null && response instanceof TLRPC.ParticipantsList) {
            ArrayList<TLRPC.ChannelParticipant> arr = ((TLRPC.ParticipantsList) response).participants;
            participantCount = bannedCount(arr);
        }
    }

    /**
     * Counts entries whose banned_rights is set, so 200 returned with 3 restricted gives 3.
     */
    private static int bannedCount(ArrayList<TLRPC.ChannelParticipant> participants) {
        int count = 0;
        if (participants != null) {
            for (TLRPC.ChannelParticipant participant : participants) {
                if (participant.banned_rights != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Shows the loader and asks for the password settings; the request id is kept so back can
     * cancel it. onTransferCheck receives the reply and moves its handling to the UI thread.
     */
    private void startOwnershipTransfer() {
        loadingView.show();
        TLRPC.GetPasswordRequest req = new TLRPC.GetPasswordRequest();
        transferRequestId = getConnectionsManager().sendRequestWithFlags(req, (response, error) -> onTransferCheck(response, error), 10);
    }

    private void onTransferCheck(TLObject response, TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(() -> onTransferCheckResult(error, response));
    }

    /**
     * Hides the loader, then on success branches on the password state. A Password with recovery
     * set opens ChatMembersFragment with type 1 and the current chatFull; anything else asks the
     * user to set up verification. Errors only hide the loader, and an exception such as a null
     * new_salt is printed with nothing opened.
     */
    private void onTransferCheckResult(TLRPC.RpcError error, TLObject response) {
        loadingView.hide();
        if (error == null) {
            try {
                passwordState = (TLRPC.PasswordSettingsBase) response;
                // Grows new_salt by 8 bytes: the copy keeps the old bytes, and Java fills the new
                // tail with zeros.
                byte[] newBytes = new byte[passwordState.new_salt.length + 8];
                System.arraycopy(passwordState.new_salt, 0, newBytes, 0, passwordState.new_salt.length);
                passwordState.new_salt = newBytes;
                if (passwordState instanceof TLRPC.Password && passwordState.has_recovery) {
                    Bundle args = new Bundle();
                    args.putInt("chat_id", chatId);
                    args.putInt("type", 1);
                    ChatMembersFragment fragment = new ChatMembersFragment(args);
                    fragment.setChatInfo2(chatFull);
                    presentFragment(fragment);
                } else {
                    // The positive button opens passcode setup; the other closes the current
                    // dialog.
                    showConfirmDialog(LocaleController.getString("TransferGroupHint", R.string.TransferGroupHint), LocaleController.getString("EnableVerification", R.string.EnableVerification), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    presentFragment(new PasscodeSetupFragment(0));
                                }
                            },
                            LocaleController.getString("", R.string.Cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissCurrentDialog();
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handlePublicCheck(TLObject response, TLRPC.RpcError error) {
        // Moves handling of the username check reply to the UI thread.
        AndroidUtilities.runOnUIThread(() -> setPublicAllowed(error));
    }

    private void setPublicAllowed(TLRPC.RpcError error) {
        // Public links stay allowed on success or on any error other than
        // CHANNELS_ADMIN_PUBLIC_TOO_MUCH; error.text must be non-null here.
        canCreatePublicLink = error == null || !error.text.equals("CHANNELS_ADMIN_PUBLIC_TOO_MUCH");
    }

    /**
     * Static helper that only closes the fragment's current dialog.
     */
    public static void dismissDialogAndClose(GroupManageFragment fragment, DialogInterface dialog, int which) {
        fragment.dismissCurrentDialog();
    }

    /**
     * Dialog click adapter that calls resetMemberNicknames.
     */
    private void confirmResetNicknames(DialogInterface dialog, int which) {
        resetMemberNicknames();
    }

    /**
     * Sends the reset request for this chat's channel with a null nickname. An updates reply is
     * applied, and the full chat is then loaded again on the UI thread. Otherwise
     * RESET_NICK_MAXNUM shows the limit alert and other errors go to the generic handler.
     */
    private void resetMemberNicknames() {
        TLRPC2.ResetMembersNickRequest req = new TLRPC2.ResetMembersNickRequest();
        req.channel = getMessagesController().getInputChannel(chat);
        req.nickName = null;
        getConnectionsManager().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.RpcError error) {
                // An updates reply is checked first; in that case the error is not looked at.
                if (response instanceof TLRPC.UpdatesResponse) {
                    getMessagesController().processUpdates((TLRPC.UpdatesResponse) response, false);
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            getMessagesController().loadFullChat(chatId, 0, true);
                        }
                    });
                    return;
                }
                if (error != null) {
                    if (error.text.equals("RESET_NICK_MAXNUM")) {
                        AlertsCreator.showSimpleAlert(currentAccount, GroupManageFragment.this, LocaleController.getString("ResetAllMembersLimitError", R.string.ResetAllMembersLimitError));
                    }else{
                        AlertsCreator.processError(currentAccount, error, GroupManageFragment.this, response);
                    }
                }
            }
        });
    }

    /**
     * Flips the admin-at-all switch at most once per 700 ms: taps at 0 and 300 ms run once, and a
     * tap at 800 ms runs again. The cell and canAdminAll change at once, and the controller call
     * sends the new state.
     */
    private void toggleSignatures(ShadowSectionCell cell) {
        if (System.currentTimeMillis() - lastQuietToggle < 700) {
            return;
        }
        lastQuietToggle = System.currentTimeMillis();
        boolean checked = !cell.isChecked();
        cell.setChecked(canAdminAll = checked);

        getMessagesController().toggleAdminAtAll(chatId, checked);
    }


    /**
     * Changes the all-banned switch before the reply arrives: the cell, allBannedEnabled and the
     * stored app config all change first. quiet is the inverse of chat.allBanned, which still
     * holds the old value here. lastSignatureToggle limits it to one tap per 700 ms.
     */
    private void toggleAllBanned(ShadowSectionCell cell) {
        if (System.currentTimeMillis() - lastSignatureToggle < 700) {
            return;
        }
        lastSignatureToggle = System.currentTimeMillis();
        boolean checked = !cell.isChecked();
        allBannedEnabled = checked;
        cell.setChecked(checked);

        TLRPC2.ToggleAllBannedRequest req = new TLRPC2.ToggleAllBannedRequest();
        req.inputChannel = getMessagesController().getInputChannel(chat);
        req.quiet = !chat.allBanned;
        getAccountAccessor().getAppConfigs().setSuperGroupAllBanned(chat.id, checked);
        getConnectionsManager().sendRequest(req, (response, error) -> onAllBannedResult(response, error));
    }

    /**
     * On success the updates go to the controller. On failure, on the UI thread, the config and
     * field are restored from chat.allBanned and the row is rebound so the switch shows that value
     * again. The two restricted codes also get a restriction alert, and a failure toast is shown
     * in every error case.
     */
    private void onAllBannedResult(TLObject response, TLRPC.RpcError error) {
        if (error == null) {
            getMessagesController().processUpdates((TLRPC.Updates) response, false);
        } else {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    getAccountAccessor().getAppConfigs().setSuperGroupAllBanned(chat.id, chat.allBanned);
                    allBannedEnabled = chat.allBanned;
                    if (adapter != null && allBannedRow != -1) {
                        adapter.notifyItemChanged(allBannedRow);
                    }
                    if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
                        AlertsCreator.showRestrictedAlert(currentAccount, error, chatId);
                    }
                    ToastUtils2.showToast("AllBannedfailure", R.string.AllBannedfailure, getParentActivity(), 1);
                }
            });
        }
    }

    /**
     * Same debounce and early flip as the other switches, using lastPrivateToggle; quiet is the
     * inverse of chat.isPrivateChat before the change.
     */
    private void togglePrivateChat(ShadowSectionCell cell){
        if (System.currentTimeMillis() - lastPrivateToggle < 700) {
            return;
        }
        FileLog.debug("setPriveteChat");
        lastPrivateToggle = System.currentTimeMillis();
        boolean checked = !cell.isChecked();
        privateChatEnabled = checked;
        cell.setChecked(checked);

        TLRPC2.TogglePrivateChatRequest req = new TLRPC2.TogglePrivateChatRequest();
        req.channel = getMessagesController().getInputChannel(chat);
        req.quiet = !chat.isPrivateChat;
        getConnectionsManager().sendRequest(req, (response, error) -> onPrivateChatResult(response, error));
    }

    /**
     * Success applies the returned updates; failure is reported on the UI thread.
     */
    private void onPrivateChatResult(TLObject response, TLRPC.RpcError error) {
        if (error == null) {
            getMessagesController().processUpdates((TLRPC.Updates) response, false);
        } else {
            AndroidUtilities.runOnUIThread(() -> showPrivateChatError(error));
        }
    }

    /**
     * Restricted chats get the restriction alert; otherwise a long toast appears whose text
     * depends on chat.isPrivateChat.
     */
    private void showPrivateChatError(TLRPC.RpcError error) {
        if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
            AlertsCreator.showRestrictedAlert(currentAccount, error, chat.id);
        } else {
            Toast.makeText(getParentActivity(), chat.isPrivateChat?LocaleController.getString("DismissalChatFail", R.string.DismissalChatFail):LocaleController.getString("NoPrivateChatFail", R.string.NoPrivateChatFail), Toast.LENGTH_LONG).show();
        }
    }
}
