/*
 * Builds a chat settings screen as a RecyclerView list whose rows cover chat background, theme
 * choice, text size and send-by-Enter. computeRowPositions numbers the rows into the int fields
 * and itemCount, and the adapter maps each position to a cell type by comparing it with those
 * fields, so every row lookup depends on that method having run. Clicks open other fragments, show
 * a number-picker dialog, or write the choice to AppConfig, the user preferences and static fields
 * on MessagesController. The row layout is recomputed on create, on settingsChanged notifications,
 * when the text size dialog closes, and on resume when the stored auto-theme flag has changed.
 */
package org.normebex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.config.AppConfig;
import org.normebex.ui.ActionBar.AlertDialog;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ThemeDescription;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.Cells.ThemeCell;
import org.normebex.ui.Cells.RadioCell2;
import org.normebex.ui.Cells.RoundedIconTextCell;
import org.normebex.ui.Cells.SessionsHeaderCell;
import org.normebex.ui.Cells.ProfileCell;
import org.normebex.ui.Cells.HintTextCell;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.NumberPicker;
import org.normebex.ui.components.SectionSeekBar;
import org.normebex.ui.components.common.RecyclerListView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Registered as a NotificationCenter observer from onFragmentCreate until onFragmentDestroy, so
 * settingsChanged reaches didReceivedNotification only in that window.
 */
public class ChatSettingsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerListView listView;
    private ChatSettingsAdapter adapter;
    private boolean pendingRefresh;

    /**
     * Cached copy of the isAutoTheme preference. It picks the FollowSystem or Disable label on the
     * auto-theme row, and onResume compares it with the stored value to see whether the rows need
     * rebinding.
     */
    private boolean autoTheme;

    /**
     * Value 1 is the view type getItemViewType returns for the chat background, text size and
     * auto-theme rows, and both adapter switches use this constant for it.
     */
    private static final int VIEW_TYPE_UNUSED=1;

    /**
     * Number of rows shown, set to the next free index at the end of computeRowPositions: 10 with
     * the system theme row, 9 without it.
     */
    private int itemCount;


    /**
     * Row indices filled by computeRowPositions, where -1 means the row is absent. Adapter
     * positions are never negative, so a -1 field matches no position in isEnabled,
     * getItemViewType or the click handler.
     */
    private int divider1Row = -1;
    private int chatBackgroundRow = -1;
    private int themeHeaderRow = -1;
    private int systemThemeRow = -1;
    private int darkThemeRow = -1;
    private int autoThemeRow = -1;
    private int textSizeRow = -1;
    private int fontSizePickerRow = -1;
    private int unusedRow = -1;
    private int divider2Row = -1;
    private int divider3Row = -1;

    private int sendByEnterRow = -1;

    /**
     * Editor on the user preferences, created in createView. setAutoThemeMode writes through it
     * and is reached only from list clicks, after createView has run.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Movement method that lets link handling fail without crashing: any exception from the
     * standard touch handling is logged and the touch is reported as not handled.
     */
    private static class SafeLinkMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            try {
                return super.onTouchEvent(widget, buffer, event);
            } catch (Exception e) {
                FileLog.logException(e);
            }
            return false;
        }
    }

    /**
     * Adapter whose row kinds come entirely from the fragment's row index fields. It keeps no list
     * of its own, so those fields must be recomputed and the adapter notified whenever the layout
     * changes.
     */
    private class ChatSettingsAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        public ChatSettingsAdapter(Context context) {
            this.context = context;
        }

        /**
         * Only rows that react to taps are enabled; the header and divider rows are not, so they
         * take no click or selection.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            return position == chatBackgroundRow || position == textSizeRow || position == fontSizePickerRow || position == systemThemeRow || position == darkThemeRow ||
                    position == sendByEnterRow|| position == autoThemeRow;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * View types are VIEW_TYPE_UNUSED (1) for text rows with a value, 3 for the section
         * header, 4 for the two theme choices, 5 for dividers, 6 for the send-by-Enter switch and
         * 7 for the font size seek bar. Any other position gets 0, which onCreateViewHolder also
         * builds as a divider.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == chatBackgroundRow || position == textSizeRow || position == autoThemeRow) {
                return 1;
            } else if (position == themeHeaderRow) {
                return 3;
            } else if (position == systemThemeRow || position == darkThemeRow) {
                return 4;
            } else if (position == divider2Row || position == divider1Row || position == divider3Row) {
                return 5;
            } else if (position == sendByEnterRow) {
                return 6;
            } else if (position == fontSizePickerRow) {
                return 7;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Cells are created per view type only. Their text and state are set in
            // onBindViewHolder, since a holder may be reused for another position of the same
            // type.
            switch (viewType) {
                case VIEW_TYPE_UNUSED:
                    RoundedIconTextCell roundedIconTextCell = new RoundedIconTextCell(context);
                    roundedIconTextCell.setRightTextColor(Theme.getColor("key_section_text_color2"));
                    view = roundedIconTextCell;
                    break;
                case 2:
                    view = new ProfileCell(context);
                    break;
                case 3: {
                    view = new HintTextCell(context);
                    break;
                }
                case 4: {
                    view = new ThemeCell(context);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    break;
                }
                case 6: {
                    view = new RoundedIconTextCell(context);
                    break;
                }
                case 7: {
                    view = new SectionSeekBar(context);
                    break;
                }

                case 5:
                default:
                    view = new ShadowCell(context);
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            switch (holder.getItemViewType()) {

                // One cell type serves three rows, and the position picks the label. Only the
                // auto-theme row shows a value, FollowSystem or Disable from the cached autoTheme
                // flag. It also gets rounded top corners as the first row under the theme header.
                case VIEW_TYPE_UNUSED:
                    final RoundedIconTextCell textCell = (RoundedIconTextCell) holder.itemView;
                    if (position == textSizeRow) {
                        textCell.setTextContent(LocaleController.getString("TextSize", R.string.TextSize), "", false, false);
                    } else if (position == chatBackgroundRow) {
                        textCell.setTextContent(LocaleController.getString("ChatBackground", R.string.ChatBackground), "", false, false);
                    } else if(position == autoThemeRow){
                        textCell.setTextContent(LocaleController.getString("AutoOpenTheme", R.string.AutoOpenTheme),LocaleController.getString(autoTheme?"FollowSystem":"Disable", autoTheme?R.string.FollowSystem:R.string.Disable), true, true);
                        textCell.roundTopCorners();
                    }
                    break;
                // The header style is reapplied on each bind: gray background, 20dp left padding
                // and no divider.
                case 3: {
                    HintTextCell hintTextCell = (HintTextCell) holder.itemView;
                    hintTextCell.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
                    hintTextCell.getTextView().setPadding(AndroidUtilities.dp(20), 0, 0, 0);
                    hintTextCell.setShowDivider(false);
                    if (position == themeHeaderRow) {
                        hintTextCell.setText(LocaleController.getString("Theme", R.string.Theme));
                    }
                    break;
                }

                // The system theme row gets no rounding, and the dark row gets 16dp on its last
                // two radius arguments. The dark row is the last theme row whether or not the
                // system row is listed, so the rounded edge always lands at the end of the group.
                case 4: {
                    ThemeCell themeCell = (ThemeCell) holder.itemView;
                    if (position == systemThemeRow) {
                        AndroidUtilities.setRoundedBackground(themeCell,0.0f,0.0f,0.0f,0.0f,Theme.getColor("windowBackgroundWhite"));
                        themeCell.setTheme(Theme.radioStates.get(0),true);
                    }else if (position == darkThemeRow){
                        AndroidUtilities.setRoundedBackground(themeCell,0.0f,0.0f,AndroidUtilities.dp(16f), AndroidUtilities.dp(16f),Theme.getColor("windowBackgroundWhite"));
                        themeCell.setTheme(Theme.radioStates.get(1),false);
                    }
                    break;
                }

                // Every divider row is bound to a fixed 24dp height.
                case 5: {
                    ShadowCell shadowCell = (ShadowCell) holder.itemView;
                    shadowCell.setHeight(AndroidUtilities.dp(24));
                    break;
                }
                // The switch shows the send-by-Enter setting read from AppConfig on each bind;
                // taps flip it through toggleSendByEnter.
                case 6: {
                    RoundedIconTextCell roundedIconTextCell = (RoundedIconTextCell) holder.itemView;
                    if (position == sendByEnterRow) {
                        roundedIconTextCell.setSwitchContent(LocaleController.getString("SendByEnter", R.string.SendByEnter), AppConfig.INSTANCE.isSendByEnter(), null, null, false, false);
                    }
                    break;
                }
                // Builds the font size seek bar on every bind: margins, padding, colours and sizes
                // are set, and labels 12 to 18 become sections 0 to 6.
                case 7: {
                    org.normebex.messenger.FileLog.d(new StringBuilder("MessagesController.fontSize:").append(MessagesController.fontSize).toString());

                    SectionSeekBar sectionSeekBar = (SectionSeekBar) holder.itemView;
                    ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = AndroidUtilities.dp(16);
                    layoutParams.rightMargin = AndroidUtilities.dp(16);
                    sectionSeekBar.setLayoutParams(layoutParams);
                    sectionSeekBar.setPadding(AndroidUtilities.dp(10),AndroidUtilities.dp(10),AndroidUtilities.dp(10),AndroidUtilities.dp(10));
                    sectionSeekBar.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10f),Theme.getColor("windowBackgroundWhite")));
                    sectionSeekBar.setCoverLineColor(Theme.getColor("key_opt_bar_line_cover"));
                    sectionSeekBar.setBackgroundLineColor(Theme.getColor("key_opt_bar_line_bg"));
                    sectionSeekBar.setTextColor(Theme.getColor("key_global_general_text_color"));
                    sectionSeekBar.setDragCircleColor(context.getColor(R.color.colorffffff));
                    sectionSeekBar.setDragCircleRadius(AndroidUtilities.dp(12f));
                    sectionSeekBar.setLineHeight(AndroidUtilities.dp(3f));
                    sectionSeekBar.setSmallCircleRadius(AndroidUtilities.dp(1.5f));
                    ArrayList<String> sizes = new ArrayList<>();
                    sizes.add("12");
                    sizes.add("13");
                    sizes.add("14");
                    sizes.add("15");
                    sizes.add("16");
                    sizes.add("17");
                    sizes.add("18");
                    sectionSeekBar.setSectionLabels(sizes);
                    // The section index maps back to its label, so section 3 gives 15. The size is
                    // written to AppConfig and MessagesController.fontSize only when it differs,
                    // so a callback carrying the size already in force writes nothing.
                    sectionSeekBar.setOnSectionChangeListener(new SectionSeekBar.OnSectionChangeListener() {
                        @Override
                        public void onSectionChanged(String progressStr, int progress) {
                            if (MessagesController.fontSize != Integer.parseInt(sizes.get(progress))){
                                AppConfig.INSTANCE.setFontSize(Integer.parseInt(sizes.get(progress)));
                                MessagesController.fontSize = Integer.parseInt(sizes.get(progress));
                            }
                        }
                    });
                    // Selects the section whose label equals the current size, so 14 gives index
                    // 2. A size outside 12 to 18, which the text size dialog can set up to 30,
                    // makes indexOf return -1.
                    sectionSeekBar.setCurrentSection(sizes.indexOf(String.valueOf(MessagesController.fontSize)));

                    break;
                }


            }
        }
    }

    /**
     * Flips the stored send-by-Enter flag and updates the tapped switch in place rather than
     * rebinding the row. A view of another type gets only the stored change.
     */
    private void toggleSendByEnter(View view) {
        final boolean b = AppConfig.INSTANCE.isSendByEnter();
        AppConfig.INSTANCE.setSendByEnter(!b);
        if (view instanceof RoundedIconTextCell) {
            ((RoundedIconTextCell) view).setChecked(!b);
        }
    }

    /**
     * Opens a number picker from 12 to 30, preset to the current font size. Each value change
     * stores the picked size at once and redraws the tapped row, and closing the dialog goes
     * through onDialogClosed to rebuild and redraw the whole list. Nothing happens when the
     * fragment has no activity.
     */
    private void showTextSizeDialog(int position) {
        if (getParentActivity() == null) {
            return;
        }
        final NumberPicker picker = new NumberPicker(getParentActivity(), null);
        picker.setMinValue(12);
        picker.setMaxValue(30);
        picker.setValue(MessagesController.fontSize);

        AlertDialog.Builder builder = AlertsCreator.createNumberPickerBuilder(getContext(), LocaleController.getString("TextSize", R.string.TextSize), picker, new AlertsCreator.NumberPickerDelegate() {
            @Override
            public void onValueChanged(int value) {
                // Reads the picker itself rather than the value argument, then updates both the
                // stored setting and the static MessagesController.fontSize that the seek bar
                // binding reads.
                AppConfig.INSTANCE.setFontSize(picker.getValue());
                MessagesController.fontSize = (picker.getValue());
                if(adapter != null)
                    adapter.notifyItemChanged(position);
            }

            @Override
            public void onClose() {
                onDialogClosed();
            }
        });
        showDialog(builder.create());
    }

    /** Keeps the theme choice: 0 follows the system's night mode, 1 is dark. */
    private void setAutoThemeMode(int mode) {
        prefsEditor.putInt("autoThemeMode", mode).apply();
    }

    /** The text size dialog closed: the rows show the size now kept. */
    private void onDialogClosed() {
        refreshRows();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Recomputes the row layout; computeRowPositions also notifies the adapter when one exists.
     */
    private void refreshRows() {
        computeRowPositions();
    }

    private void resetPhotoViewer() {
        PhotoViewer.getInstance().reset();
    }

    /**
     * Shows a plain alert with the app name and a flood control message, or returns without a
     * dialog when no activity is attached.
     */
    private void showFloodControlError() {

        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(LocaleController.getString("PrivacyFloodControlError", R.string.PrivacyFloodControlError));
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    /**
     * Lists the colour keys reapplied when the theme changes: list and fragment backgrounds,
     * action bar parts, the list selector, dividers, and the text and radio parts of the listed
     * cell classes, addressed by their field names.
     */
    @Override
    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[]{
                new ThemeDescription(listView, ThemeDescription.FLAG_LIST_BACKGROUND, new Class[]{TextSettingsCell.class, SessionsHeaderCell.class, RadioCell2.class}, null, null, null, "windowBackgroundWhite"),
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundGray"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(listView, ThemeDescription.FLAG_LIST_FILL, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_ICON, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_TITLE, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "actionBarDefaultSelector"),
                new ThemeDescription(listView, ThemeDescription.FLAG_LIST_SELECTOR, null, null, null, null, "listSelectorSDK21"),

                new ThemeDescription(listView, 0, new Class[]{View.class}, Theme.DIVIDER_COLOR_KEY, null, null, "divider"),

                new ThemeDescription(listView, ThemeDescription.FLAG_SHADOW, new Class[]{ProfileCell.class}, null, null, null, "windowBackgroundGrayShadow"),

                new ThemeDescription(listView, 0, new Class[]{TextSettingsCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(listView, 0, new Class[]{TextSettingsCell.class}, new String[]{"valueTextView"}, null, null, null, "windowBackgroundWhiteValueText"),
                new ThemeDescription(listView, 0, new Class[]{ProfileCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteGrayText4"),

                new ThemeDescription(listView, 0, new Class[]{SessionsHeaderCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlueHeader"),

                new ThemeDescription(listView, 0, new Class[]{RadioCell2.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(listView, ThemeDescription.FLAG_RADIO_BACKGROUND, new Class[]{RadioCell2.class}, new String[]{"radioButton"}, null, null, null, "radioBackground"),
                new ThemeDescription(listView, ThemeDescription.FLAG_RADIO_BACKGROUND_CHECKED, new Class[]{RadioCell2.class}, new String[]{"radioButton"}, null, null, null, "radioBackgroundChecked"),
        };
    }

    /**
     * Reads the isAutoTheme flag before laying out rows, so the auto-theme label is right on first
     * bind. No adapter exists yet, so the layout pass here notifies nothing.
     */
    @Override
    public boolean onFragmentCreate() {
        autoTheme = getUserConfig().getPreferences().getBoolean("isAutoTheme",false);

        computeRowPositions();
        computeRowPositions();
        // Paired with the removal in onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.settingsChanged);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.settingsChanged);
    }

    /**
     * Sets up the action bar, the preference editor, the adapter and a full-size vertical list
     * inside a FrameLayout. Row clicks are then routed by comparing the position with the row
     * fields.
     */
    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("SettingChatSetting", R.string.SettingChatSetting));
        actionBar.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button set above, and it closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });


        prefsEditor = getUserConfig().getPreferences().edit();

        adapter = new ChatSettingsAdapter(context);


        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));

        listView = new RecyclerListView(context, null, null);
        ListViewHelper.setLinearLayoutManager(context, RecyclerView.VERTICAL, false, listView);
        listView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                // Choosing the system theme stores mode 0, closes this screen and clears the dark
                // theme flag on MessagesController.
                if (position == systemThemeRow){
                  setAutoThemeMode(0);
                  finishFragment();
                    MessagesController.getInstance().darkThemeEnabled = false;

                } else  if (position == chatBackgroundRow) {
                    presentFragment(new WallpaperSettings(),false,true);
                } else if (position == darkThemeRow) {
                    if (!(Theme.isSystemThemeAvailable() && MessagesController.getInstance().systemThemeSupported)){
                        setAutoThemeMode(1);
                        finishFragment();
                        MessagesController.getInstance().darkThemeEnabled = true;
                    }
                } else if (position == textSizeRow) {
                    showTextSizeDialog(position);
                } else if (position == sendByEnterRow) {
                    toggleSendByEnter(view);
                } else if (position == autoThemeRow){
                    presentFragment(new AutoThemeFragment(),false,true);
                }
            }
        });
        return fragmentView;
    }


    /**
     * A settingsChanged notification re-runs the row layout, which reads system theme support
     * afresh and notifies the adapter if it exists.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.settingsChanged) {
            computeRowPositions();
        }
    }


    /**
     * Assigns each row index in display order. With the system theme row present, the order is
     * divider1 0, chat background 1, header 2, auto theme 3, system theme 4, dark 5, divider2 6,
     * text size 7, divider3 8 and send by Enter 9, giving an itemCount of 10. Without that row,
     * every row from dark on shifts up by one and itemCount is 9.
     */
    private void computeRowPositions() {
        int i = 0;
        // Fields are reset first so that a row skipped on this pass, such as the system theme row,
        // keeps no stale index from an earlier pass.
        systemThemeRow = -1;
        darkThemeRow = -1;
        textSizeRow = -1;
        fontSizePickerRow = -1;
        divider3Row = -1;
        sendByEnterRow = -1;




        divider1Row = i++;
        chatBackgroundRow = i++;
        themeHeaderRow = i++;
        autoThemeRow = i++;

        // The system theme row is hidden while the system theme is available and supported
        if (!Theme.isSystemThemeAvailable() || !MessagesController.getInstance().systemThemeSupported){
            systemThemeRow = i++;
        }
        darkThemeRow = i++;
        divider2Row = i++;
        textSizeRow = i++;
        divider3Row = i++;
        sendByEnterRow = i++;
        itemCount = i;



        // The adapter is null before createView, as during onFragmentCreate, so the list is told
        // to rebind only once it exists.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * On returning from another screen such as AutoThemeFragment, the stored isAutoTheme may
     * differ from the cached flag. The flag is then flipped to match and the rows are re-laid out,
     * so the auto-theme label rebinds.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (autoTheme != getUserConfig().getPreferences().getBoolean("isAutoTheme",false)){
            autoTheme = !autoTheme;
            computeRowPositions();
        }

        pendingRefresh = false;
    }
}
