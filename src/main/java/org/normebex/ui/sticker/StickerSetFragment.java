/*
 * Shows the account's installed sticker sets as a list with a loop-playback switch, a section
 * title and a footer hint, and lets the user drag sets to reorder them, open a set's details, or
 * use a per-set popup to forward or share its addstickers link or remove it. onFragmentCreate
 * registers two notification observers and requests sticker data, and createView builds the list,
 * adapter, drag helper, loading dialog and snack bar. Each later load notification makes the
 * adapter reload. Adapter positions sit two rows below list indices because of the switch row and
 * title row, and a footer row follows the last set. The menu handlers read the set stored by
 * showStickerMenu.
 */
package org.normebex.ui.sticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import kotlin.Unit;

import org.normebex.messenger.FileLog;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.ActionBarMenuSubItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.StickerSetCell;
import org.normebex.ui.components.SnackView;
import org.normebex.ui.components.Switch;
import org.normebex.ui.components.LinkSpan;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.DialogsActivity;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.messenger.config.AppConfig;

public class StickerSetFragment extends BaseFragment implements
        NotificationCenter.NotificationCenterDelegate {

    private LoadingDialog progressDialog;
    private RecyclerView recyclerView;
    private StickerSetAdapter adapter;
    /**
     * Read from the "did" argument, 0 when absent, and passed on unchanged to the detail fragment.
     */
    private long dialogId;
    /**
     * Per-set amounts taken from the stickerSetUsersDidLoad payload and handed to every cell at
     * bind time; stays null until that notification arrives.
     */
    private HashMap<Long, TLRPC2.TL_messages_stickerSetAmount> userMap;

    private ActionBarPopupWindow popupWindow;
    /**
     * Set by showStickerMenu just before the popup opens; the forward, share and delete handlers
     * all read it, so they act on the row whose menu was opened last.
     */
    private TLRPC.StickerSetCovered selectedSet;
    private int selectedPosition;
    private SnackView snackView;

    /**
     * Builds a new vertical popup on every call, replacing the previous popupWindow, with Forward,
     * Share and Delete items. Each item dismisses the popup before it runs its action.
     */
    private void buildStickerMenu(Context context) {
        android.widget.LinearLayout root = new android.widget.LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(AndroidUtilities.dp(150));

        // mutate() gives this drawable its own state, so the colour filter below does not tint
        // other users of the same resource.
        Drawable bg = context.getResources()
                .getDrawable(R.drawable.menu_bg)
                .mutate();
        bg.setColorFilter(
                new PorterDuffColorFilter(
                        Theme.getColor("actionBarDefaultSubmenuBackground"),
                        PorterDuff.Mode.MULTIPLY
                )
        );
        root.setBackground(bg);

        ActionBarMenuSubItem forwardItem = new ActionBarMenuSubItem(context, false, false, false);
        forwardItem.setTextAndIcon(LocaleController.getString("Forward", R.string.Forward), R.drawable.icon_sticker_more_transpond, null);
        forwardItem.setTextColor(Theme.getColor("key_global_light_color"));
        root.addView(forwardItem);

        ActionBarMenuSubItem shareItem = new ActionBarMenuSubItem(context, false, false, false);
        shareItem.setTextAndIcon(LocaleController.getString("ShareFile", R.string.Share), R.drawable.icon_sticker_more_share, null);
        shareItem.setTextColor(Theme.getColor("key_global_light_color"));
        root.addView(shareItem);

        ActionBarMenuSubItem remove = new ActionBarMenuSubItem(context, false, false, false);
        remove.setTextAndIcon(LocaleController.getString("Delete", R.string.Delete), R.drawable.icon_sticker_more_delete, null);
        // Delete is drawn in a fixed red for both text and icon, whatever the theme colours are.
        remove.setTextColor(0xFFFF3B30);
        remove.setIconColor(0xFFFF3B30);


        root.addView(remove);

        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes itself to the menu items.
        popupWindow = new ActionBarPopupWindow(root, -2, -2) {
            @Override
            public void dismiss() {
                super.dismiss();
            }
        };
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setFocusable(true);

        forwardItem.setOnClickListener(v -> {
            popupWindow.dismiss();
            forwardStickerLink();
        });
        shareItem.setOnClickListener(v -> {
            popupWindow.dismiss();
            shareStickerLink();
        });
        remove.setOnClickListener(v -> {
            popupWindow.dismiss();
            removeStickerSet(selectedSet);
        });
    }

    /**
     * Drops the set from the visible list and shows a snack bar with the set's title and its first
     * sticker. The set is only removed from the adapter list here; the two snack callbacks either
     * toggle the set through the media data controller or put it back in the list at the index it
     * had before removal.
     */
    private void removeStickerSet(TLRPC.StickerSetCovered set) {
        FileLog.d("uninstallsticker id=" + set.set.id);
        // A set with no documents has nothing to preview in the snack bar, so the method leaves
        // the list untouched and returns.
        if (set.documents == null || set.documents.isEmpty()) {
            return;
        }
        TLRPC.Document document = set.documents.get(0);
        // Holds the list index before removal, or -1 if the set was not in the list;
        // restoreStickerSetAt then hands that value to insertSet, which ignores negatives.
        int position = adapter.removeSet(set);

        SnackView.SnackViewHelper.show(
                snackView,
                LocaleController.formatString("stickerRemovedHint", R.string.stickerRemovedHint, set.set.title),
                null,
                document,
                true,
                () -> restoreStickerSet(set),
                () -> {return restoreStickerSetAt(set, position);}
        );
    }

    /**
     * Puts the set back at its old list index. The method returns a null Unit because the snack
     * bar expects Unit-returning callbacks.
     */
    private Unit restoreStickerSetAt(TLRPC.StickerSetCovered fx1, int pos) { adapter.insertSet(fx1, pos);
        return null;
    }

    /**
     * Passes the set to the media data controller's toggleStickerSet, which works on the stored
     * sticker data rather than on this adapter's list.
     */
    private Unit restoreStickerSet(TLRPC.StickerSetCovered set) {
        getMediaDataController().toggleStickerSet(set.set, 0, null, true);
        return null;
    }

    /**
     * Builds the first list row: a card-backed outer frame that holds a 44dp inner row. The row
     * contains the localized label, a 1dp line placed 43dp from the top, which puts it at the
     * row's bottom edge, and a switch on the right.
     */
    private View createLoopRow(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout row = new FrameLayout(context);
        frameLayout.setBackground(Theme.getCardBackgroundDrawable());

        TextView textView = new TextView(context);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT)
                | Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setPadding(AndroidUtilities.dp(15), 0,
                AndroidUtilities.dp(15), 0);
        textView.setTextColor(Theme.getColor("key_global_general_text_color"));
        textView.setText(LocaleController.getString("LoopForStickers", R.string.LoopForStickers));
        row.addView(textView);

        TextView shadow = new TextView(context);
        shadow.setBackgroundColor(Theme.getColor("key_sticker_window_bg_color"));

        LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        shadowParams.height = AndroidUtilities.dp(1);
        shadowParams.width = -1;
        shadowParams.setMargins(AndroidUtilities.dp(15), AndroidUtilities.dp(43), 0, 0);
        shadow.setLayoutParams(shadowParams);
        row.addView(shadow);

        Switch loopSwitch = new Switch(context);
        loopSwitch.setDuplicateParentStateEnabled(false);
        loopSwitch.setFocusable(false);
        loopSwitch.setFocusableInTouchMode(false);
        loopSwitch.setClickable(true);

        // The switch starts from the persisted loop flag, so the row matches the stored setting
        // each time it is created.
        if (AppConfig.INSTANCE.isStickerLoopEnabled()) {
            loopSwitch.setChecked(true);
        } else {
            loopSwitch.setChecked(false);
        }

        // Each click flips the persisted flag and the switch together and posts stickerLoopEnabled
        // or stickerLoopDisabled, so other screens can react. The whole list is then rebound.
        loopSwitch.setOnClickListener(v -> {
            if (loopSwitch.isChecked()) {
                loopSwitch.setChecked(false);
                AppConfig.INSTANCE.setStickerLoopEnabled(false);
                getNotificationCenter().postNotificationName(NotificationCenter.stickerLoopDisabled);
            } else {
                AppConfig.INSTANCE.setStickerLoopEnabled(true);
                loopSwitch.setChecked(true);
                getNotificationCenter().postNotificationName(NotificationCenter.stickerLoopEnabled);
            }
            adapter.notifyDataSetChanged();
        });

        row.addView(loopSwitch,
                LayoutHelper.createFrame(34, 17f, Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                        22f, 0f, 22f, 0f
                )
        );
        row.setLayoutParams(
                new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        AndroidUtilities.dp(44)
                )
        );
        frameLayout.addView(row);
        frameLayout.setLayoutParams(
                new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        return frameLayout;
    }

    /**
     * Builds an https link from the messenger link prefix, "/addstickers/" and the selected set's
     * short name. It then opens the dialog picker in select-only mode, and the chosen dialogs go
     * to sendStickerLink.
     */
    private void forwardStickerLink() {
        MessagesController.getInstance(UserConfig.selectedAccount);
        String url = "https://"
                + MessagesController.linkPrefix
                + "/addstickers/"
                + selectedSet.set.short_name;


        Bundle innerArguments = new Bundle();
        innerArguments.putBoolean("onlySelect",
                true);
        innerArguments.putInt(
                "dialogsType",
                0
        );

        DialogsActivity splitView = new DialogsActivity(innerArguments);
        splitView.setDelegate((dialog,
                      list,
                      sequence,
                      param) -> sendStickerLink(url, dialog,
                    list, sequence, param)
        );
        presentFragment(splitView);
    }

    /**
     * Sends the link as a text message to each chosen dialog id while the loading dialog is shown,
     * closing the picker first. Text longer than 4096 characters is split into consecutive pieces:
     * a 5000-character link gives ceil(5000/4096) = 2 messages, covering characters 0 to 4096 and
     * 4096 to 5000.
     */
    private void sendStickerLink(String link, DialogsActivity dialog, ArrayList dids, CharSequence message, boolean param) {
        progressDialog.show();
        progressDialog.startLoading();
        dialog.finishFragment();

        for (int i = 0; i < dids.size(); i++) {
            // An empty link sends nothing. The dialog id list is still walked, and the loading
            // dialog is still dismissed at the end.
            if (link.length() != 0) {
                int count = (int) Math.ceil(link.length() / 4096.0f);

                for (int a = 0; a < count; a++) {
                    SendMessagesHelper
                            .getInstance(currentAccount)
                            .sendMessage(
                                    TextUtils.substring(link, a * 4096, Math.min((a + 1) * 4096, link.length())),
                                    (Long) dids.get(i),
                                    null,
                                    null,
                                    true,
                                    null,
                                    null,
                                    null
                            );
                }
            }
        }
        progressDialog.dismiss();
    }

    /**
     * Opens the detail screen for a set, passing its id and this screen's dialog id. Null sets, or
     * sets with no inner set, are ignored.
     */
    private void openStickerSet(TLRPC.StickerSetCovered set) {
        if (set != null && set.set != null) {
            Bundle args = new Bundle();
            args.putLong("stickerSetId", set.set.id);
            args.putLong(
                    "did",
                    dialogId
            );
            BaseFragment fragment =
                    new StickerSetDetailFragment();
            fragment.setArguments(args);
            presentFragment(fragment);
        }
    }

    /**
     * Stores the tapped row's position and set for the menu handlers, rebuilds the popup and shows
     * it against the fragment view.
     */
    private void showStickerMenu(int position, TLRPC.StickerSetCovered set, View anchor) {

        selectedPosition = position;
        selectedSet = set;

        buildStickerMenu(anchor.getContext());

        int[] pos = new int[2];
        anchor.getLocationOnScreen(pos);
        int y = pos[1];

        // Gravity 53 is Gravity.TOP (48) combined with Gravity.RIGHT (5), so the popup sits 8dp
        // from the right edge and 20dp below the anchor's top on screen.
        popupWindow.showAtLocation(fragmentView, 53, AndroidUtilities.dp(8), y + AndroidUtilities.dp(20));
    }

    /**
     * Sends the same addstickers link as forwardStickerLink to a system chooser as a plain-text
     * SEND intent, so any app that can share text can take it. NEW_TASK is set on the intent.
     */
    private void shareStickerLink() {
        MessagesController.getInstance(UserConfig.selectedAccount);
        String link = "https://"
                + MessagesController.linkPrefix
                + "/addstickers/"
                + selectedSet.set.short_name;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", link);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getParentActivity().startActivity(Intent.createChooser(intent, LocaleController.getString("ShareFile", R.string.ShareFile)));
    }

    /**
     * Backs the list with four row types: 0 is the loop switch row at position 0, 1 is the title
     * at position 1, 2 is a sticker set at positions 2 through size+1, and 3 is the footer at the
     * last position. For example, 4 sets give 7 items, with sets at positions 2 to 5 and the
     * footer at 6.
     */
    private class StickerSetAdapter extends RecyclerView.Adapter {

        /**
         * Holds the sets in display order. The drag helper in createView swaps entries here
         * directly, and clearView saves this order.
         */
        private ArrayList<TLRPC.StickerSetCovered> stickerSets = new ArrayList<>();

        /**
         * Counts the rows before the first set: the loop switch row and the title row.
         */
        private int headerOffset = 2;

        /**
         * Rounds the corners so that all set rows together look like one card. A single set gets
         * all four corners rounded, the first set only its top corners, the last only its bottom
         * corners, and middle rows stay square. The eight radii run in pairs for top-left,
         * top-right, bottom-right and bottom-left.
         */
        public Drawable createBackground(int position) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Theme.getColor("windowBackgroundWhite"));

            if (stickerSets.size() == 1) {
                drawable.setCornerRadius(AndroidUtilities.dp(8));
            } else if (headerOffset == position) {
                drawable.setCornerRadii(new float[] {
                        AndroidUtilities.dp(8),
                        AndroidUtilities.dp(8),
                        AndroidUtilities.dp(8),
                        AndroidUtilities.dp(8),
                        0,
                        0,
                        0,
                        0
                });
            } else if (position == headerOffset + stickerSets.size() - 1) {
                drawable.setCornerRadii(new float[] {
                        0,
                        0,
                        0,
                        0,
                        AndroidUtilities.dp(8),
                        AndroidUtilities.dp(8),
                        AndroidUtilities.dp(8),
                        AndroidUtilities.dp(8)
                });
            } else {
                drawable.setCornerRadius(AndroidUtilities.dp(0));
            }

            return drawable;
        }

        /**
         * Replaces the whole list with the media data controller's sets of type 0 and rebinds
         * every row, which drops any unsaved local order or pending removal.
         */
        public void reloadSets() {
            ArrayList<TLRPC.StickerSetCovered> sets = getMediaDataController().getStickerSets(0);
            stickerSets.clear();
            stickerSets.addAll(sets);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The three extra rows are the loop switch row, the title and the footer, so an empty
            // set list still shows those three rows.
            return stickerSets.size() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            } else if (position == getItemCount() - 1) {
                return 3;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {

            // Type 0 and type 3 rows get all their content when they are created, so binding does
            // nothing for them.
            switch (getItemViewType(pos)) {
                case 0:
                    break;
                case 1:
                    TextView textView = (TextView) holder.itemView;
                    textView.setText(
                            LocaleController.getString(
                                    "AddedStickers",
                                    R.string.AddedStickers
                            )
                    );
                    break;
                case 2:
                    StickerSetCell cell = (StickerSetCell) holder.itemView;
                    cell.setBackground(createBackground(pos));

                    // No divider under the last set, and none when there is only one set, because
                    // the rounded card edge already ends the group there.
                    boolean needDivider = stickerSets.size() > 1 && pos != headerOffset + stickerSets.size() - 1;

                    cell.setDivider(needDivider);

                    // Converts the adapter position to a list index by subtracting the two header
                    // rows.
                    TLRPC.StickerSetCovered set = stickerSets.get(pos - headerOffset);

                    cell.bindStickerSet(set, pos - headerOffset < stickerSets.size() - 1, userMap);

                    // Both listeners capture this bind's position and set; they only change when
                    // the row is bound again.
                    cell.setOnClickListener(v -> onStickerClick(set, v));

                    // Passes the position minus 2, which is the set's list index, not its adapter
                    // position.
                    cell.setMoreClickListener(v -> showStickerMenu(pos - 2, set, v));
                    break;
                case 3:
                default:
                    break;
            }
        }

        private void onStickerClick(TLRPC.StickerSetCovered set, View view) {
            openStickerSet(set);
        }

        /**
         * Builds one view per row type. Type 1 is the small title text, type 3 is the footer hint,
         * and any other type, including 2, becomes a StickerSetCell with a selector background.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            View view;
            if (type == 0) {
                view = createLoopRow(parent.getContext());
                view.setLayoutParams(
                    new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                );
            } else if (type == 1) {
                TextView tv = new TextView(parent.getContext());
                view = tv;
                tv.setGravity(Gravity.NO_GRAVITY| Gravity.LEFT | Gravity.NO_GRAVITY | Gravity.BOTTOM);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                tv.setPadding(
                        AndroidUtilities.dp(15), AndroidUtilities.dp(15),
                        AndroidUtilities.dp(15), AndroidUtilities.dp(5)
                );
                tv.setTextColor(Theme.getColor("key_sticker_section_title_text_color"));
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (type == 3) {
                TextView tv = new TextView(parent.getContext());
                view = tv;
                tv.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                tv.setPadding(
                        AndroidUtilities.dp(15), AndroidUtilities.dp(15),
                        AndroidUtilities.dp(15), AndroidUtilities.dp(15)
                );
                // A LinkMovementMethod is needed so that taps on the clickable span below reach
                // its onClick.
                tv.setMovementMethod(LinkMovementMethod
                        .getInstance());
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                String link = "@stickers";
                String text = LocaleController.getString("StickerHint",
                        R.string.StickerHint);
                // The "@stickers" mention is made clickable only if the localized hint contains
                // it. Otherwise, or if building the span throws, the plain text is shown instead.
                int index = text.indexOf(link);
                if (index != -1) {
                    try {
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
                        stringBuilder.setSpan(new LinkSpan(link) {
                            @Override
                            public void onClick(View widget) {
                                // Opens the "stickers" username from this fragment.
                                getMessagesController().openByUserName("stickers",
                                        StickerSetFragment.this,
                                        1);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Theme.getColor("mainColor"));
                            }
                        }, index, index + link.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        );
                        tv.setText(stringBuilder);
                    } catch (Exception e) {
                        FileLog.e(e);
                        tv.setText(text);
                    }
                } else {
                    tv.setText(text);
                }
            } else {
                view = new StickerSetCell(parent.getContext(),
                        1);
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setBackground(Theme.getSelectorDrawable(true));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * Puts a set back at a list index from 0 up to the list size, where the size means append,
         * and notifies the matching adapter position two rows lower. Any index outside that range
         * leaves the list unchanged.
         */
        private void insertSet(TLRPC.StickerSetCovered fx1, int pos) {
            if (pos < 0 || pos > stickerSets.size()) {
                return;
            }
            stickerSets.add(pos, fx1);
            notifyItemInserted(pos + 2);
        }

        /**
         * Removes by identity through indexOf and returns the list index it had, or -1 with no
         * change when the set is absent.
         */
        private int removeSet(TLRPC.StickerSetCovered set) {
            int position = stickerSets.indexOf(set);
            if (position >= 0) {
                stickerSets.remove(set);
                notifyItemRemoved(position + 2);
            }
            return position;
        }

        /**
         * Takes an adapter position rather than a list index. It only touches the list when the
         * position maps onto a set, but it notifies removal for any position inside the item
         * count.
         */
        private void removeAt(int position) {
            if (position - headerOffset >= 0
                    && position - headerOffset < stickerSets.size()) {
                stickerSets.remove(position - headerOffset);
            }
            if (position >= 0 && position < getItemCount()) {
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // getArguments() must be non-null here, because the "did" value is read without a check.
        dialogId = getArguments().getLong("did",
                0L);
        // Asks for type 0 stickers to be loaded and registers for the load notifications, which
        // reach didReceivedNotification. The same two observers must be removed in
        // onFragmentDestroy.
        getMediaDataController().checkStickers(0);
        getNotificationCenter().addObserver(this,
                NotificationCenter.stickersDidLoad);
        getNotificationCenter().addObserver(this,
                NotificationCenter.stickerSetUsersDidLoad);
        getMediaDataController().requestStickerData(1); return true;
    }

    @Override
    public View createView(Context context) {
        actionBar
                .setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("StickerSet", R.string.StickerSet));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // -1 is the id the action bar reports for the back button set just above.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new StickerSetAdapter();
        recyclerView.setAdapter(adapter);
        frameLayout.addView(recyclerView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setPadding(AndroidUtilities.dp(16), 0,
                AndroidUtilities.dp(16), 0);

        // The list is filled right away from whatever the media data controller already holds;
        // later load notifications refresh it.
        adapter.reloadSets();
        fragmentView = frameLayout;
        // Sets up vertical drag-to-reorder with swiping turned off. Rows move only inside the set
        // range, and the new order is saved once the drag ends.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

                int dragFlags = 0;

                int swipeFlags = 0;

                // تفعيل التحريك فقط في LinearLayoutManager
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }

                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                // Both positions are adapter positions, so the header and footer bounds below are
                // checked before any list index is derived.
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // Header offset = 2 (loop row + title)
                int headerOffset = 2;
                int footerPos = adapter.getItemCount() - 1;

                // ممنوع تحريك الهيدر أو الفوتر
                if (fromPosition < headerOffset || fromPosition >= footerPos
                        || toPosition < headerOffset || toPosition >= footerPos) {
                    return false;
                }

                // Moves the dragged set one step at a time through adjacent swaps, keeping the
                // rows in between in their order. Dragging from position 5 to 2 swaps list indices
                // 3 and 2, then 2 and 1, then 1 and 0, so the set ends at index 0.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(adapter
                                        .stickerSets,
                                i - headerOffset,
                                i + 1 - headerOffset);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(adapter
                                        .stickerSets,
                                i - headerOffset,
                                i - 1 - headerOffset);
                    }
                }

                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            // clearView runs when the drag or its settle animation ends. It sends every set id in
            // the current list order to the media data controller in a single call.
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                ArrayList<Long> orderIds = new ArrayList<>();
                for (int i = 0; i < adapter.stickerSets.size(); i++) {
                    orderIds.add(adapter.stickerSets.get(i).set.id);
                }

                getMediaDataController().saveStickerSetOrder(orderIds);
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);

        // The loading dialog and snack bar are created only here, so forwarding and removal depend
        // on createView having run. The snack bar is pinned to the bottom over the list.
        progressDialog = new LoadingDialog(context); frameLayout.addView(snackView

                = new SnackView(context), LayoutHelper.createFrameGravity(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
        ));
        return fragmentView;
    }

    @Override
    public void onFragmentDestroy() { super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this,
                NotificationCenter.stickersDidLoad);
        getNotificationCenter().removeObserver(this,
                NotificationCenter.stickerSetUsersDidLoad);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // After a sticker load the list is rebuilt and stickerSetsUpdated is posted, so other
        // observers refresh after this list does.
        if (id == NotificationCenter.stickersDidLoad) { adapter.reloadSets();
            getNotificationCenter().postNotificationName(NotificationCenter.stickerSetsUpdated); } else if (id == NotificationCenter.stickerSetUsersDidLoad) {
            // The payload's first argument is taken as the per-set amount map. The list is then
            // reloaded so that each cell is bound again with the new map.
            userMap = (HashMap<Long, TLRPC2.TL_messages_stickerSetAmount>) args[0]; if (adapter != null) {
                adapter.reloadSets(); } } }
}
