/*
 * Shows one account's money packet history as a scrolling list that can switch between received
 * and sent packets and between years. Requests go to the per-account history model through
 * loadPage, which skips a type whose request is still running. Replies arrive as the
 * redPacketUpdated notification, which hides the loading overlay and redraws the list.
 * HistoryAdapter reads the model on every call and lays out a summary header, a column header,
 * detail rows, a divider, records and a load-ended footer. The section positions it computes in
 * getItemCount are stored in fields that the click and scroll handlers also read, and the scroll
 * handler fetches further pages near the end of the records.
 */
package org.normebex.ui.redpacket;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.RedpacketDetailCell;
import org.normebex.ui.Cells.RedPacketHistoryCell;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.myviews.LoadingView;
import org.normebex.ui.redpacket.jsondata.RedPacketModels;

import x260ky.m720gs.a2m0t.wz00h.R;

public class RedpacketHistoryFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;

    /**
     * Row counts and first positions of the detail and record sections, all rewritten by
     * HistoryAdapter.getItemCount. A start is only updated when its count is positive, so it may
     * hold an old value while its count is zero; the range checks in getDetailItem and
     * getRecordItem then reject every position anyway.
     */
    private int detailCount = 0;
    private int detailStart = 0;
    private int recordCount = 0;
    private int recordStart = 0;

    private HistoryAdapter adapter;
    private BottomSheet.BottomSheetBuilder typeDialogBuilder;
    private LoadingView loadingView;
    private final int initialType;

    /**
     * Entries of the type sheet. The chosen index reaches onTypeSelected, where 0 and 1 become
     * packetType and the third entry does nothing.
     */
    private String[] typeNames;
    /**
     * 0 selects the received history and any other value the sent history. It also indexes the
     * model's loadingFlags and loadEnded arrays, so it must stay 0 or 1.
     */
    private int packetType;
    /**
     * 1 makes the summary show the coin amount with the CNY suffix; any other value shows the
     * fixed "0" amount with the USD suffix.
     */
    private int displayMode;
    private WheelView yearWheel;
    private BottomSheet yearDialog;
    /**
     * Year sent with every history request. onFragmentCreate sets it to the current year, and only
     * the year picker's Done button changes it afterwards.
     */
    private int selectedYear;
    private ActionBarMenu actionBarMenu;
    /**
     * Redraws the list for the current packetType first, so a type switch shows any cached data at
     * once. A first page is requested only when that type has no history yet or lacks its summary
     * or record list; data already loaded is not fetched again.
     */
    private void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if(packetType==0){
            if(getModel().receivedHistory==null || getModel().receivedHistory.getSummary()==null || getModel().receivedHistory.getRecords() == null) {
                loadPage(0);
            }
        }else{
            if(getModel().sentHistory==null || getModel().sentHistory.getSummary()==null || getModel().sentHistory.getRecords() == null){
                loadPage(0);
            }
        }
    }
    /** The account's money packet history, which this screen shows. */
    private org.normebex.messenger.redpacket.RedpacketHistoryModel getModel() {
        return org.normebex.messenger.redpacket.RedpacketHistoryModel.getInstance(currentAccount);
    }

    /**
     * Starts on received packets in coin display mode; the year is filled in later by
     * onFragmentCreate.
     */
    public RedpacketHistoryFragment() {
        initialType = 1;
        typeNames = new String[]{
                LocaleController.getString("ReceivedRedpacket", R.string.ReceivedRedpacket),
                LocaleController.getString("SentRedpacket", R.string.SentRedpacket),
                LocaleController.getString("Cancel", R.string.Cancel),
        };
        packetType = 0;
        displayMode = 1;
    }

    /**
     * Builds the year picker sheet: a 40dp bar holding the Done button, with a 1dp divider at its
     * bottom edge, and the wheel placed 40dp down so it sits just under that bar. The wheel starts
     * hidden, and showYearPicker decides whether it appears.
     */
    private void createHeader(Context context){
        yearDialog = new BottomSheet.BottomSheetBuilder(context, false).create();


        ViewGroup dateView = new FrameLayout(context);

        yearDialog.setCustomView(dateView);
        yearDialog.setApplyTopPadding(false);
        yearDialog.setApplyBottomPadding(false);

        FrameLayout buttonsLayout = new FrameLayout(context);
        buttonsLayout.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        dateView.addView(buttonsLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.TOP));

        TextView textView = new TextView(context);
        textView.setText(LocaleController.getString("Done", R.string.Done));
        textView.setTextColor(Theme.getColor("key_global_light_color"));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        buttonsLayout.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 39, Gravity.RIGHT));

        View divider = new View(context);
        divider.setBackgroundColor(Theme.getColor("key_global_divider"));
        buttonsLayout.addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,1f, Gravity.TOP, 0,39,0,0));

        yearWheel = new WheelView(context);

        yearWheel.setVisibility(View.GONE);
        dateView.addView(yearWheel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,150, Gravity.TOP, 0,40,0,0));
        yearWheel.setVisibleItems(3);
        // one wheel entry per year from 2019 up to the current year
        yearWheel.setViewAdapter(new kankan.wheel.widget.adapters.AbstractWheelAdapter() {
            @Override
            public int getItemsCount() {
                // Current year minus 2019, plus one for 2019 itself, so the last index is always
                // the current year.
                return (Calendar.getInstance().get(Calendar.YEAR)-2019) + 1;
            }

            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                TextView tv = new TextView(context);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(Theme.getColor("key_global_general_text_color"));
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0,AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7));
                tv.setText(""+(index+2019));
                return tv;
            }
        });



        // Done both closes the sheet and applies the wheel's year through onDoneClicked.
        textView.setOnClickListener((v) -> onDoneClicked(v));
    }

    /**
     * Closes the sheet and, only while the wheel is visible, turns the wheel index back into a
     * year (index 0 is 2019). A first page is requested only when that year differs from
     * selectedYear, so choosing the same year again sends nothing.
     */
    private void onDoneClicked(View v){
        yearDialog.dismiss();
        if(yearWheel.getVisibility() == View.VISIBLE){
            int newYear = 2019 + (yearWheel.getCurrentItem());
            if(newYear!=selectedYear){
                selectedYear = newYear;
                loadPage(0);
            }
        }
    }

    /**
     * Indexes of 2 and above (the cancel entry) are ignored, and so is the type already shown.
     * Otherwise refreshData redraws the list for the new type and fetches it if needed.
     */
    private void onTypeSelected(DialogInterface dialog, int item){
        if(item < 2){
            if(item!=packetType){
                packetType = item;
                refreshData();
            }
        }
    }

    /**
     * Only record rows open a detail screen: the range starts at recordStart and stops before the
     * last row, which is the load-ended footer. The detail screen receives the record id under
     * "data" and hasHistory set to false.
     */
    private void onItemClicked(View view, int position) {
        if(position >= recordStart && position < adapter.getItemCount()-1){
            RedPacketModels.RedpacketHistory.RedpacketRecord record = adapter.getRecordItem(position);
            if(record==null) return;
            BaseFragment fragment = new RedPacketDetailFragment();
            Bundle arg = new Bundle();
            arg.putLong("data",record.getId());
            arg.putBoolean("hasHistory",false);
            fragment.setArguments(arg);
            presentFragment(fragment);
        }
    }

    /**
     * Returns at once while the model reports a request already running for this type, which keeps
     * repeated scroll events from sending duplicate page requests. The full-screen loading view
     * appears only for a first page (offset 0) and only once it exists. It is hidden again when
     * the redPacketUpdated notification arrives.
     */
    private void loadPage(int offset){
        if(getModel().loadingFlags[packetType]) return;
        if(loadingView != null && offset == 0)loadingView.setVisibility(View.VISIBLE);
        getModel().requestHistory(offset,selectedYear,packetType);
    }

    /**
     * Registers for redPacketUpdated before the first request, so the reply to that request
     * reaches didReceivedNotification. Because loadPage checks loadingView for null, no overlay is
     * shown when no view has been built yet.
     */
    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.redPacketUpdated);
        selectedYear = Calendar.getInstance().get(Calendar.YEAR);
        loadPage(0);
        return true;
    }

    /**
     * Unregisters from notifications and clears the model's cached history for this account.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.redPacketUpdated);
        getModel().clearCache();
    }

    /**
     * Type 0 opens the sheet with the wheel hidden, so Done only closes it. Type 1 shows the wheel
     * positioned on selectedYear. Any other value leaves the wheel's visibility as it was.
     */
    private void showYearPicker(int type){
        if(type == 0){
            yearWheel.setVisibility(View.GONE);
        }else if(type == 1){
            yearWheel.setVisibility(View.VISIBLE);
            // Wheel index of the selected year, clamped to 0 when selectedYear lies before
            // 2019. For example, 2022 minus 2019 gives 3.
            int diff = selectedYear - 2019;
            if(diff<0) diff = 0;
            yearWheel.setCurrentItem(diff);
        }
        yearDialog.show();
    }

    /**
     * Builds the action bar, the list and its adapter, the type sheet, the year picker and a
     * loading overlay. The overlay sits in the same FrameLayout as the list and is drawn over it.
     */
    @Override
    public View createView(Context context) {
        actionBar = createActionBar(context);
        actionBar.setTitle(LocaleController.getString("RedpacketHistory", R.string.RedpacketHistory));
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBarMenu = actionBar.getRightMenu();
        actionBarMenu.addItem(1, R.drawable.btn_more);
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Id -1 is the back button. Id 1 is the "more" item added above and opens the
                // received/sent chooser.
                if (id == -1) {
                    finishFragment();
                }else if(id==1){
                    typeDialogBuilder.show();
                }
            }
        });

        FrameLayout rootLayout = new FrameLayout(context);
        fragmentView = rootLayout;

        listView = new RecyclerListView(context,null,null);
        layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        rootLayout.addView(listView,LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,LayoutHelper.MATCH_PARENT));




        typeDialogBuilder = new BottomSheet.BottomSheetBuilder(context, false);

        // onTypeSelected receives the index of the chosen entry in typeNames.
        typeDialogBuilder.setItems(initialType,typeNames,this::onTypeSelected);

        createHeader(context);

        // Added after the list so it covers it while a first page loads.
        loadingView = new LoadingView(context);
        loadingView.setVisibility(View.GONE);

        rootLayout.addView(loadingView,LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Prefetches when the last visible row comes within about five rows of the last loaded
        // record, using the current record count as the next offset. For example, with recordStart
        // 5 and 20 records, last visible position 19 gives 19 - 5 + 5 = 19 >= 19, so offset 20 is
        // requested. Nothing is requested once the model marks this type as fully loaded.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (adapter.getCurrentData() != null && adapter.getCurrentData().getRecords() != null && !getModel().loadEnded[packetType]) {
                    if (lastVisibleItem - recordStart + 5 >= adapter.getCurrentData().getRecords().size() - 1) {
                        loadPage(adapter.getCurrentData().getRecords().size());
                    }
                }
            }
        });

        listView.setOnItemClickListener(this::onItemClicked);
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Any update hides the loading overlay and redraws the whole list. The adapter reads the
        // model directly, so nothing needs copying here.
        if (id == NotificationCenter.redPacketUpdated) {
            if(loadingView.getVisibility()==View.VISIBLE){
                loadingView.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds no data of its own: every call reads the current type's history from the model.
     * getItemCount recomputes the section counts and start positions that getItemViewType, the
     * item getters and the fragment's handlers rely on.
     */
    private class HistoryAdapter extends RecyclerView.Adapter {

        static final int VIEW_TYPE_SUMMARY = 0;
        static final int VIEW_TYPE_COLUMN_HEADER = 1;
        static final int VIEW_TYPE_DETAIL = 2;
        static final int VIEW_TYPE_DIVIDER = 3;
        static final int VIEW_TYPE_RECORD = 4;
        static final int VIEW_TYPE_LOAD_ENDED = 5;

        /**
         * packetType 0 gives receivedHistory and any other value gives sentHistory. The result may
         * be null before the first reply arrives.
         */
        private RedPacketModels.RedpacketHistory getCurrentData(){
            return packetType==0 ? getModel().receivedHistory : getModel().sentHistory;
        }

        /**
         * Row with Type, count and value labels at the left, centre and right, and a 1dp divider
         * along the bottom.
         */
        @NonNull
        private FrameLayout createColumnHeader(ViewGroup parent){
            FrameLayout view = new FrameLayout(parent.getContext()){
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // Forces the row's height to 31dp regardless of what the labels measure.
                    setMeasuredDimension(getMeasuredWidth(), AndroidUtilities.dp(31));
                }
            };

            TextView textView = new TextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            textView.setTextColor(Theme.getColor("key_global_general_text_color"));
            textView.setText(LocaleController.getString("Type", R.string.Type));

            view.addView(textView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.LEFT | Gravity.CENTER_VERTICAL,20,0,0,0));


            textView = new TextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            textView.setTextColor(Theme.getColor("key_global_general_text_color"));
            textView.setText(LocaleController.getString("RedpacketCount", R.string.RedpacketCount));

            view.addView(textView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.CENTER));


            textView = new TextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            textView.setTextColor(Theme.getColor("key_global_general_text_color"));
            textView.setText(LocaleController.getString("Value", R.string.Value));

            view.addView(textView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.RIGHT | Gravity.CENTER_VERTICAL,0,0,20,0));


            View divider = new View(parent.getContext());
            divider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
            view.addView(divider,LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1,Gravity.BOTTOM,0,30,0,0));
            return view;
        }

        private void onYearClicked(View view){
            showYearPicker(1);
        }

        /**
         * Turns an adapter position into an index in the details list. It returns null outside the
         * detail section or past the end of the list; with detailCount 0 the first check rejects
         * every position.
         */
        public RedPacketModels.RedpacketHistory.RedpacketDetail getDetailItem(int position){
            if(position < detailStart || position > detailStart+detailCount-1) return null;
            position = position - detailStart;
            return getCurrentData()==null || getCurrentData().getDetails() ==null  || position<0 ||  position>getCurrentData().getDetails().size()-1  ? null : getCurrentData().getDetails().get(position);
        }

        /**
         * Same mapping for records: with recordStart 5, position 7 gives list index 2. It returns
         * null outside the record section or past the end of the list.
         */
        public RedPacketModels.RedpacketHistory.RedpacketRecord getRecordItem(int position){
            if(position < recordStart || position > recordStart+recordCount-1) return null;
            position = position - recordStart;
            return getCurrentData()==null || getCurrentData().getRecords() ==null  || position<0 ||  position>getCurrentData().getRecords().size()-1  ? null : getCurrentData().getRecords().get(position);
        }

        // rows: summary, column header, details, divider, records, load-ended footer
        @Override
        public int getItemCount() {
            // Counts are reset first, so a missing history or list leaves that section empty.
            detailCount = recordCount = 0;
            if(packetType == 0){
                if(getModel().receivedHistory!=null) {
                    if(getModel().receivedHistory.getDetails() != null){
                        detailCount = getModel().receivedHistory.getDetails().size();
                    }
                    if(getModel().receivedHistory.getRecords() != null){
                        recordCount = getModel().receivedHistory.getRecords().size();
                    }
                }
            }else{
                if(getModel().sentHistory!=null) {
                    if(getModel().sentHistory.getDetails() != null){
                        detailCount = getModel().sentHistory.getDetails().size();
                    }
                    if(getModel().sentHistory.getRecords() != null){
                        recordCount = getModel().sentHistory.getRecords().size();
                    }
                }
            }
            // Positions 0 and 1 hold the summary and the column header. Example with 2 details and
            // 3 records: details at 2 to 3, divider at 4, records at 5 to 7, footer at 8, total 9.
            int ret = 2;

            if(detailCount>0) detailStart = ret;
            ret += detailCount;
            ret += 1;
            // recordStart takes the row after the divider, and the post-increment reserves one
            // more row for the load-ended footer. That footer exists only when records do; with no
            // records the list ends at the divider.
            if(recordCount>0) recordStart = ret++;
            ret+=recordCount;

            return ret;
        }

        @Override
        public int getItemViewType(int position) {
            // The checks run in this order, and the divider test comes before the footer test, so
            // with no records the last row is treated as the divider.
            if(position==0) return VIEW_TYPE_SUMMARY;
            if(position==1) return VIEW_TYPE_COLUMN_HEADER;
            if(detailCount > 0){
                if(position > 1 && position < 2 + detailCount){
                    return VIEW_TYPE_DETAIL;
                }
            }
            // getItemCount is called below and recomputes the counts, so detailCount here comes
            // from the previous call.
            if(position == detailCount+2){
                return VIEW_TYPE_DIVIDER;
            }

            if(position == getItemCount()-1){
                return VIEW_TYPE_LOAD_ENDED;
            }
            return VIEW_TYPE_RECORD;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()){
                // Without a summary the header keeps whatever it showed before. The amount text
                // comes from the model's formatDate applied to the summary amount, and the
                // secondary amount is always "0".
                case VIEW_TYPE_SUMMARY:{
                    SummaryHeaderView view = (SummaryHeaderView) holder.itemView;
                    if (getCurrentData() != null && getCurrentData().getSummary() != null) {
                        RedPacketModels.RedpacketHistory.RedpacketSummary summary = getCurrentData().getSummary();
                        view.bind(packetType, displayMode, selectedYear, getModel().formatDate(summary.getAmount()), "0", summary.getTotalCount(), summary.getBestCount());
                    }
                    // Reattached on every bind. It always opens the picker with the wheel visible.
                    view.setYearClickListener((v)->onYearClicked(v));

                }break;
                case VIEW_TYPE_COLUMN_HEADER:{

                }break;
                // The detail is used without a null check, which relies on getItemCount having set
                // detailStart and detailCount for this position.
                case VIEW_TYPE_DETAIL:{
                    RedpacketDetailCell view = (RedpacketDetailCell) holder.itemView;
                    view.reset();
                    RedPacketModels.RedpacketHistory.RedpacketDetail detail = getDetailItem(position);
                    String time = getModel().formatDate(detail.getAmount());
                    view.bind(displayMode,detail.getType(),detail.getCount(),time,"0 USD");
                }break;
                case VIEW_TYPE_DIVIDER:{

                }break;
                case VIEW_TYPE_RECORD:{
                    RedPacketHistoryCell view = (RedPacketHistoryCell) holder.itemView;
                    view.hideSecondaryAmount();
                    // The record just above the footer hides its divider, since it is the last
                    // record row.
                    if(position == getItemCount()-2){
                        view.setDividerVisible(false);
                    }else{
                        view.setDividerVisible(true);
                    }

                    RedPacketModels.RedpacketHistory.RedpacketRecord record = getRecordItem(position);

                    // For an expired packet with 3 of 10 remaining this builds "Expired 3/10"
                    // followed by the count unit. Without expiry the prefix is dropped.
                    String tips = "";
                    if(record.isExpired()){
                        tips += (LocaleController.getString("Expired", R.string.Expired) + " ");
                    }
                    tips += (String.valueOf(record.getRemainingCount())+"/");
                    tips += String.valueOf(record.getTotalCount());
                    tips += LocaleController.getString("", R.string.CountUnit);
                    // The time line is the model-formatted amount followed by a space and the coin
                    // name.
                    String time = getModel().formatDate(record.getAmount());
                    time +=" ";
                    time +=(record.getCoinName());

                    String secondaryValStr = "0 USD";

                    // Received rows pass the receive time and sent rows the send time, both
                    // multiplied by 1000. The last argument is true only when the record status is
                    // 1.
                    view.setData(currentAccount,packetType,0,displayMode,record.getUserId(),time,secondaryValStr,tips, 1000L * (packetType==0 ? record.getReceiveTime() : record.getSendTime()), record.getStatus() == 1);

                }break;
                case VIEW_TYPE_LOAD_ENDED:{

                }break;
            }
        }

        /**
         * Card with currency and year chips, the current user's avatar and name, a large amount
         * and per-type counts, all placed at fixed dp offsets. Only bind changes the values after
         * construction.
         */
        private class SummaryHeaderView extends FrameLayout {
            private TextView amountView;
            private TextView yearView;
            private TextView coinView;

            private TextView nameView;
            private BackupImageView avatarView;
            private AvatarDrawable avatarDrawable;

            private TextView receivedCountView;
            private TextView bestCountView;

            private TextView sendCountView;

            private final TextView subtitleView;

            /**
             * Suffix appended after the amount in bind: the legal one when dispMode is not 1, the
             * coin one when it is 1.
             */
            private String legalSuffix = " USD";
            private String coinSuffix = " CNY";

            public SummaryHeaderView(@NonNull Context context) {
                super(context);

                setBackground(Theme.cardDrawable);
                setWillNotDraw(false);

                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(AndroidUtilities.dp(13));
                gd.setStroke(AndroidUtilities.dp(1), Theme.getColor("key_global_light_color"));

                Theme.arrowDrawable.setBounds(0,0,AndroidUtilities.dp(12),AndroidUtilities.dp(12));

                coinView = new TextView(context);
                coinView.setText("CNY");
                coinView.setGravity(Gravity.CENTER);
                coinView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                coinView.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
                coinView.setBackground(gd);
                coinView.setCompoundDrawablePadding(AndroidUtilities.dp(3));
                coinView.setTextColor(Theme.getColor("key_global_light_color"));

                addView(coinView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,26.0f,Gravity.LEFT | Gravity.TOP,20,28,0,0));

                GradientDrawable yearBackground = new GradientDrawable();
                yearBackground.setCornerRadius(AndroidUtilities.dp(13));
                yearBackground.setStroke(AndroidUtilities.dp(1), Theme.getColor("key_global_light_color"));

                yearView = new TextView(context);
                yearView.setGravity(Gravity.CENTER);
                yearView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                yearView.setText("2019");
                yearView.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
                yearView.setBackground(yearBackground);
                yearView.setCompoundDrawablesWithIntrinsicBounds(null,null, Theme.arrowDrawable,null);
                yearView.setTextColor(Theme.getColor("key_global_light_color"));
                yearView.setCompoundDrawablePadding(AndroidUtilities.dp(3));

                addView(yearView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,26.0f,Gravity.RIGHT | Gravity.TOP,0,28,20,0));

                avatarDrawable = new AvatarDrawable();
                avatarDrawable.setInfo(getUserConfig().getCurrentUser());
                avatarView = new BackupImageView(context);
                avatarView.setRoundRadius(AndroidUtilities.dp(30));
                TLRPC.FileLocation uri = null;
                // Uses the small profile photo first and falls back to the big one. With neither,
                // a null location is passed together with avatarDrawable.
                if(getUserConfig().getCurrentUser().photo != null) {

                    if (getUserConfig().getCurrentUser().photo.photo_small != null) {
                        uri = getUserConfig().getCurrentUser().photo.photo_small;
                    } else if (getUserConfig().getCurrentUser().photo.photo_big != null) {
                        uri = getUserConfig().getCurrentUser().photo.photo_big;
                    }
                }
                avatarView.setImage(uri,"60_60", avatarDrawable);
                addView(avatarView,LayoutHelper.createFrame(60,60,Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,15,0,0));

                nameView = new TextView(context);
                nameView.setMaxLines(1);
                nameView.setEllipsize(TextUtils.TruncateAt.END);
                nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
                nameView.setText(UserObject.getUserName(getUserConfig().getCurrentUser()));
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

                addView(nameView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL,16,90,16,0));

                amountView = new TextView(context);
                amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,40);
                amountView.setTextColor(Theme.getColor("key_global_general_text_color"));
                addView(amountView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL,AndroidUtilities.dp(20),125,AndroidUtilities.dp(20),0));

                subtitleView = new TextView(context);
                subtitleView.setTextColor(Theme.getColor("key_global_general_text_color"));
                addView(subtitleView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL,AndroidUtilities.dp(20),185,AndroidUtilities.dp(20),0));
                subtitleView.setVisibility(View.GONE);

                receivedCountView = new TextView(context);
                receivedCountView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
                receivedCountView.setGravity(Gravity.CENTER);
                receivedCountView.setVisibility(View.GONE);
                receivedCountView.setLineSpacing(AndroidUtilities.dp(3),1.0f);
                receivedCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

                addView(receivedCountView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.LEFT | Gravity.TOP,20,235,0,0));

                bestCountView = new TextView(context);
                bestCountView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
                bestCountView.setGravity(Gravity.CENTER);
                bestCountView.setVisibility(View.GONE);
                bestCountView.setLineSpacing(AndroidUtilities.dp(3),1.0f);
                bestCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

                addView(bestCountView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.RIGHT | Gravity.TOP,0,235,20,0));

                sendCountView = new TextView(context);
                sendCountView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
                sendCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                sendCountView.setVisibility(View.GONE);

                addView(sendCountView,LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL | Gravity.TOP,20,235,20,0));

                View divider = new View(context);
                divider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
                addView(divider,LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,1,Gravity.BOTTOM,0,288,0,0));


            }

            public void setYearClickListener(View.OnClickListener dateListener){
                yearView.setOnClickListener(dateListener);
            }

            /**
             * count is the total for either type. bestCount is the best count and is shown only for
             * received packets.
             */
            public void bind(int rpType, int dispMode, int selectedYear, String amount, String subAmount, int count, int bestCount){
                // The currency chip is reset to CNY and the year chip to selectedYear on every
                // bind.
                coinView.setText("CNY");
                yearView.setText(String.valueOf(selectedYear));
                if(dispMode==1){
                    //coin mode
                    SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                    // Example: amount "12.5" becomes "12.5 CNY", with the number at 40dp and the
                    // suffix at 20dp. AbsoluteSizeSpan receives pixel sizes here, which is why the
                    // dp values are converted first.
                    builder.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(40)),0,builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int pos = builder.length();
                    builder.append(coinSuffix);
                    builder.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(20)),pos,builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    amountView.setText(builder);
                }else{
                    // legal mode
                    SpannableStringBuilder builder = new SpannableStringBuilder(subAmount);
                    builder.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(40)),0,builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int pos = builder.length();
                    builder.append(legalSuffix);
                    builder.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(20)),pos,builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    amountView.setText(builder);
                }
                // Type 0 shows the total and best counts side by side; any other type shows a
                // single centred sent count.
                if(rpType==0){
                    sendCountView.setVisibility(View.GONE);
                    receivedCountView.setVisibility(View.VISIBLE);
                    bestCountView.setVisibility(View.VISIBLE);
                    receivedCountView.setText(String.format(LocaleController.getString("ReceivedRedpacketCount", R.string.ReceivedRedpacketCount),count));
                    bestCountView.setText(String.format(LocaleController.getString("BestRedpacketCount", R.string.BestRedpacketCount),bestCount));
                }else{
                    receivedCountView.setVisibility(View.GONE);
                    bestCountView.setVisibility(View.GONE);
                    sendCountView.setVisibility(View.VISIBLE);
                    sendCountView.setText(String.format(LocaleController.getString("SendCount", R.string.SendCount),count));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType){
                case VIEW_TYPE_SUMMARY:{
                    view = new SummaryHeaderView(parent.getContext());
                }break;
                case VIEW_TYPE_COLUMN_HEADER:{
                    view = createColumnHeader(parent);
                }break;
                case VIEW_TYPE_DETAIL:{
                    view = new RedpacketDetailCell(parent.getContext(),currentAccount);
                }break;
                case VIEW_TYPE_DIVIDER:{
                    view = new View(parent.getContext());
                    view.setBackgroundColor(Theme.getColor("key_global_divider"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT,AndroidUtilities.dp(10)));
                }break;
                case VIEW_TYPE_RECORD:{
                    view = new RedPacketHistoryCell(parent.getContext());
                }break;
                case VIEW_TYPE_LOAD_ENDED:{
                    TextView text = new TextView(parent.getContext());
                    text.setText(LocaleController.getString("LoadEnded", R.string.LoadEnded));
                    text.setPadding(AndroidUtilities.dp(7),AndroidUtilities.dp(7),AndroidUtilities.dp(7),AndroidUtilities.dp(7));
                    text.setTextColor(Theme.getColor("key_global_hint_text_color"));
                    text.setGravity(Gravity.CENTER);
                    view = text;
                }break;
                default:{
                    view = new View(parent.getContext());
                }break;
            }
            // Divider rows already carry 10dp-high params. Every other view gets full width with
            // wrapped height, and any preset params keep their height but are widened to the
            // parent.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if(params == null){
                params = new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT);
            }else {
                params.width = LayoutHelper.MATCH_PARENT;
            }
            view.setLayoutParams(params);

            return new RecyclerListView.ListViewHolder(view);
        }
    }
}
