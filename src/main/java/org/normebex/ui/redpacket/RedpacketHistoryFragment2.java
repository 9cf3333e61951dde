/*
 * Shows a yearly red-packet history screen with two lists, received and sent, chosen by
 * currencyIndex (0 received, 1 sent) from the action bar's menu. The records live in the shared
 * getRedpacketData() object: loadRedpackets asks it for a page, and the redpacketsLoaded
 * notification makes the fragment hide the spinner and redraw. HistoryAdapter lays out a summary
 * header, a column-title row, per-coin detail rows, a divider, the record rows and a footer, and
 * it recomputes its position fields in getItemCount on every call. A bottom sheet with two stacked
 * wheels switches between coin-first and USD-first amounts (displayMode) or picks a year from 2019
 * on. A year change triggers a fresh load, a display change only redraws, and scrolling near the
 * last record requests the next page at an offset equal to the records already held.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.RedpacketDetailCell;
import org.normebex.ui.Cells.RedPacketHistoryCell;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.myviews.LoadingView;
import org.normebex.ui.ptactivities.RpmDetailFragment;
import org.normebex.ui.TextAppender;
import org.normebex.ui.redpacket.jsondata.RedpacketHistoryData;

import x260ky.m720gs.a2m0t.wz00h.R;

public class RedpacketHistoryFragment2 extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Labels for the display wheel and header button, indexed by displayMode: index 0 is
     * USD-first, index 1 is coin-first.
     */
    final private String[] currencyCodes = {"USD","DIGICCY"};
    final private String[] currencyTitles = {LocaleController.getString("USD", R.string.USD), LocaleController.getString("DIGICCY", R.string.DIGICCY)};

    /**
     * Items of the action bar menu; onTabSelected maps index 0 and 1 to currencyIndex and ignores
     * index 2.
     */
    final private String[] tabTitles = {
            LocaleController.getString("ReceivedRedpacket", R.string.ReceivedRedpacket),
            LocaleController.getString("SentRedpacket", R.string.SentRedpacket),
            LocaleController.getString("Cancel", R.string.Cancel),
    };
    /**
     * 1 shows the coin amount large with USD below; any other value swaps them. The picker's
     * selected index is written here directly.
     */
    private int displayMode = 1;
    /**
     * Chooses the list: 0 reads receivedData, 1 reads sentData. It also indexes loadedYear and the
     * data object's loading and ended flags.
     */
    private int currencyIndex = 0;
    private LinearLayoutManager layoutManager;
    private HistoryAdapter adapter;
    private RecyclerListView listView;
    /**
     * Adapter positions, written by HistoryAdapter.getItemCount; they are only set while the
     * matching count is above zero, so the counts must be checked before these are used.
     */
    private int historyStartPosition = 0;
    private int infoStartPosition = 0;
    private int historyItemCount = 0;
    private LoadingView loadingView;
    private BottomSheet moreMenu;
    private int year;
    private final int pageMode = 1;
    private int infoItemCount = 0;
    // The year of the last request sent for each list, indexed like currencyIndex.
    private final int[] loadedYear = {0, 0};
    private ActionBarMenu actionMenu;

    private BottomSheet pickerSheet;

    private WheelView currencyWheel;

    private WheelView yearWheel;


    @Override
    public boolean onFragmentCreate() {
        // Registration comes before the first request so that the notification posted for that
        // request can reach this fragment.
        getNotificationCenter().addObserver(this, NotificationCenter.redpacketsLoaded);
        year = Calendar.getInstance().get(Calendar.YEAR);//默认显示当前年份的流水
        loadRedpackets(0);
        return true;
    }

    @Override // org.normebex.ui.ActionBar.BaseFragment
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.redpacketsLoaded);
        // Releases the shared data once the fragment is gone, so the next instance starts with
        // empty lists and has to load them again.
        getRedpacketData().release();
    }

    /**
     * Called after switching lists. It redraws at once with whatever the newly chosen list holds,
     * then requests page 0 if that list has no summary or records yet, or if it was last loaded
     * for a different year.
     */
    private void reloadIfNeeded(){

        if(adapter != null)
            adapter.notifyDataSetChanged();

        if (currencyIndex == 0){
            if(getRedpacketData().receivedData == null || getRedpacketData().receivedData.getSummary() == null || getRedpacketData().receivedData.getRecords() == null || loadedYear[0] != year)
                loadRedpackets(0);
        }
        else{
            if(getRedpacketData().sentData == null || getRedpacketData().sentData.getSummary() == null || getRedpacketData().sentData.getRecords() == null || loadedYear[1] != year)
                loadRedpackets(0);
        }
    }

    /**
     * Builds one bottom sheet holding a 40dp bar with a Done button and, below it, two wheels
     * placed at the same spot. showPicker makes exactly one of them visible, and onPickerDone uses
     * that visibility to decide which value to apply.
     */
    private void buildPickers(final Context context){

        pickerSheet = new BottomSheet.BottomSheetBuilder(context, false).create();

        FrameLayout container = new FrameLayout(context);
        pickerSheet.setCustomView(container);
        pickerSheet.setApplyTopPadding(false);
        pickerSheet.setApplyBottomPadding(false);

        FrameLayout topFrame = new FrameLayout(context);
        topFrame.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        container.addView(topFrame, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.TOP));

        TextView doneView = new TextView(context);
        doneView.setText(LocaleController.getString("Done", R.string.Done));
        doneView.setTextColor(Theme.getColor("key_global_light_color"));
        doneView.setGravity(Gravity.CENTER);
        doneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        doneView.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        topFrame.addView(doneView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 39, Gravity.RIGHT));

        View divider = new View(context);
        divider.setBackgroundColor(Theme.getColor("key_global_divider"));
        topFrame.addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP, 0, 39, 0, 0));

        currencyWheel = new WheelView(context);
        currencyWheel.setVisibility(View.GONE);
        // The height is three rows of 50dp, matching the three visible items set next.
        container.addView(currencyWheel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3 * 50f, Gravity.TOP, 0, 40, 0, 0));
        currencyWheel.setVisibleItems(3);
        currencyWheel.setViewAdapter(new AbstractWheelAdapter() {
            @Override
            public int getItemsCount() {
                return currencyCodes.length;
            }
            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                TextView tv = new TextView(context);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(Theme.getColor("key_global_general_text_color"));
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7));
                // Each row shows the code followed by its localized title, drawn by TextAppender.
                TextAppender.append(new StringBuilder().append(currencyCodes[index]), currencyTitles[index], tv);
                return tv;
            }
        });

        yearWheel = new WheelView(context);
        yearWheel.setVisibility(View.GONE);
        container.addView(yearWheel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3 * 50f, Gravity.TOP, 0, 40, 0, 0));
        yearWheel.setVisibleItems(3);
        yearWheel.setViewAdapter(new AbstractWheelAdapter() {
            @Override
            public int getItemsCount() {
                // One entry per year from 2019 through the current year, counted inclusively: in
                // year 2019 + 5 there are six items, with indices 0 through 5.
                return (Calendar.getInstance().get(Calendar.YEAR) - 2019) + 1;
            }
            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                TextView tv = new TextView(context);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(Theme.getColor("key_global_general_text_color"));
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7));
                // Index 0 maps to 2019, and the index is offset the same way in showPicker and
                // onPickerDone.
                tv.setText("" + (index + 2019));
                return tv;
            }
        });

        doneView.setOnClickListener(this::onPickerDone);

    }

    /**
     * The sheet is dismissed first, then the visible wheel decides the action. A currency choice
     * is only a redraw, because both amounts are already in the data. A year choice requests page
     * 0, and only when it differs from the year shown.
     */
    private void onPickerDone(View v){
        pickerSheet.dismiss();
        if(currencyWheel.getVisibility() == View.VISIBLE){
            displayMode = currencyWheel.getCurrentItem();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        else if(yearWheel.getVisibility() == View.VISIBLE){
            // Converts the wheel index back to a year: index 3 gives 2022.
            int displayYear = 2019 + yearWheel.getCurrentItem();
            if(displayYear != year){
                year = displayYear;
                loadRedpackets(0);
            }
        }
    }

    /**
     * which is the menu index. A value above 1 is the third item, which only closes the sheet;
     * picking the list already shown does nothing.
     */
    private void onTabSelected(DialogInterface dialog, int which){
        if(which > 1) return;
        if(which != currencyIndex){
            currencyIndex = which;
            reloadIfNeeded();
        }
    }

    private void onItemClick(View view, int position){
        // Only record rows open the detail screen: positions before historyStartPosition are
        // header, title, detail or divider rows, and the last position is the footer.
        // getHistoryItem also returns null when the list holds no records.
        if (position >= historyStartPosition && position < adapter.getItemCount() - 1) {
            RedpacketHistoryData.Record r = adapter.getHistoryItem(position);
            if(r == null) return;

            BaseFragment rpmDetail = new RpmDetailFragment();

            Bundle bundle = new Bundle();
            // The detail screen is given only the packet id from the record.
            bundle.putString("data", r.getRpmid());
            bundle.putBoolean("hasHistory", false);
            rpmDetail.setArguments(bundle);


            presentFragment(rpmDetail);
        }
    }

    /**
     * offset 0 requests the first page and shows the full-screen spinner; a larger offset appends
     * a page without the spinner. The call returns early while a request for the current list is
     * still running, and in that case loadedYear is left unchanged.
     */
    private void loadRedpackets(int offset){
        if(getRedpacketData().loading[currencyIndex]) return;
        if(loadingView != null && offset == 0)
            loadingView.setVisibility(View.VISIBLE);
        // The year is stored before the request, so didReceivedNotification can tell whether the
        // year changed while the request was running.
        loadedYear[currencyIndex] = year;
        getRedpacketData().requestRedpackets(year, currencyIndex, offset);
    }

    /**
     * Shows the shared picker sheet with one wheel visible and that wheel preset to the current
     * value.
     */
    private void showPicker(int pickerId){//0:currency,1:year
        if(pickerId == 0){
            currencyWheel.setVisibility(View.VISIBLE);
            currencyWheel.setCurrentItem(displayMode);
            yearWheel.setVisibility(View.GONE);
        }
        else if(pickerId == 1){
            currencyWheel.setVisibility(View.GONE);
            yearWheel.setVisibility(View.VISIBLE);
            // Years before 2019 have no wheel entry, so the index is clamped to 0 rather than
            // going negative.
            int yearItem = year - 2019;
            if(yearItem < 0) yearItem = 0;
            yearWheel.setCurrentItem(yearItem);
        }

        showDialog(pickerSheet);
    }

    @Override
    public View createView(final Context context) {
        actionBar = createActionBar(context);
        actionBar.setTitle(LocaleController.getString("RedpacketHistory", R.string.RedpacketHistory));
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionMenu = actionBar.getRightMenu();
        // Item id 1 opens the menu that switches between the received and sent lists; id -1,
        // handled below, is the back icon.
        actionMenu.addItem(1, R.drawable.btn_more);
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1){
                    showDialog(moreMenu);
                }
            }

        });

        fragmentView = new FrameLayout(context);
        FrameLayout container = (FrameLayout) fragmentView;

        listView = new RecyclerListView(context,null,null);

        layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);

        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        container.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // The menu is built once here and shown again on each tap of the menu item.
        BottomSheet.BottomSheetBuilder moreMenuBuilder = new BottomSheet.BottomSheetBuilder(context, false);
        moreMenuBuilder.setItems(1, tabTitles, (dialog, which) -> {
            onTabSelected(dialog,which);
        });
        moreMenu = moreMenuBuilder.create();


        // Must run before any header is bound, since the header's buttons call showPicker, which
        // uses the wheels and the sheet built here.
        buildPickers(context);

        // Added after the list, so it is drawn over it while a first page loads.
        loadingView = new LoadingView(context);
        loadingView.setVisibility(View.GONE);
        container.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int end = layoutManager.findLastVisibleItemPosition();//RecyclerView中屏幕中显示的最底下的item
                if (adapter.currentData() == null || adapter.currentData().getRecords() == null ) return;
                // Stops paging once the data object marks the current list as ended.
                if(getRedpacketData().ended[currencyIndex]) return;
                // Loads more when the last visible row is within about five records of the end.
                // With historyStartPosition 6 and 20 records, reaching position 20 gives 20 - 6 +
                // 5 = 19 >= 19, so a request is made with offset 20. Repeated scroll events while
                // that request runs are dropped by the loading check in loadRedpackets.
                if (end - historyStartPosition + 5 >= adapter.currentData().getRecords().size() - 1) {
                    loadRedpackets(adapter.currentData().getRecords().size());
                }
            }
        });


        listView.setOnItemClickListener((view, position)-> onItemClick(view, position));


        return fragmentView;
    }


    @Override // org.normebex.messenger.NotificationCenter.NotificationCenterDelegate
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.redpacketsLoaded) {
            // The spinner is hidden for any finished load, including later pages.
            if(loadingView.getVisibility() == View.VISIBLE) loadingView.setVisibility(View.GONE);

            if(adapter != null) adapter.notifyDataSetChanged();
            // A year picked while a request was running is loaded once that request finishes.
            if(loadedYear[currencyIndex] != year) loadRedpackets(0);
        }
    }

    /**
     * The item positions are derived from the current list. Position 0 is the summary header and 1
     * the column titles. Details start at 2, the divider follows them, and the records come next,
     * followed by the footer.
     */
    private class HistoryAdapter extends RecyclerView.Adapter {
        static final int VIEW_TYPE_HEADER=0;

        static final int VIEW_TYPE_TITLES=1;

        static final int VIEW_TYPE_DETAIL=2;
        static final int VIEW_TYPE_DIVIDER=3;
        final static int VIEW_TYPE_RECORD=4;
        final static int VIEW_TYPE_LOAD_ENDED=5;

        /**
         * Builds the column-title row, forced to 31dp high in onMeasure whatever its children
         * measure. The 1dp divider sits at the bottom, at top margin 30.
         */
        @NonNull
        private FrameLayout createHeaderView(ViewGroup parent){
            FrameLayout fr = new FrameLayout(parent.getContext()){
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    setMeasuredDimension(getMeasuredWidth(), AndroidUtilities.dp(31));
                }
            };

            TextView typeLabel = new TextView(parent.getContext());
            typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            typeLabel.setTextColor(Theme.getColor("key_global_general_text_color"));
            typeLabel.setText(LocaleController.getString("Type", R.string.Type));
            fr.addView(typeLabel, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,Gravity.LEFT|Gravity.CENTER_VERTICAL,20,0,0,0));

            TextView numberLabel = new TextView(parent.getContext());
            numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            numberLabel.setTextColor(Theme.getColor("key_global_general_text_color"));
            numberLabel.setText(LocaleController.getString("RedpacketCount", R.string.RedpacketCount));
            fr.addView(numberLabel, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,Gravity.CENTER));

            TextView amountLabel = new TextView(parent.getContext());
            amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            amountLabel.setTextColor(Theme.getColor("key_global_general_text_color"));
            amountLabel.setText(LocaleController.getString("Value", R.string.Value));
            fr.addView(amountLabel, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,Gravity.RIGHT|Gravity.CENTER_VERTICAL,0,0,20,0));

            View divider = new View(parent.getContext());
            divider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
            fr.addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM, 0, 30, 0, 0));

            return fr;
        }

        /**
         * Every adapter lookup goes through this, so switching currencyIndex changes which list
         * all rows read from.
         */
        private RedpacketHistoryData currentData(){
            return  currencyIndex==0?getRedpacketData().receivedData:getRedpacketData().sentData;
        }

        private void onCurrencyClick(View v){
            showPicker(0);
        }

        private void onDateClick(View v){
            showPicker(1);
        }

        /**
         * Maps an adapter position to a detail entry, or returns null when the position is outside
         * the detail rows or the list is shorter. With infoStartPosition 2 and three details,
         * position 4 becomes index 2.
         */
        public RedpacketHistoryData.Detail getInfoItem(int position) {
            if (position < infoStartPosition || position > ( infoStartPosition + infoItemCount - 1)) {
                return null;
            }
            position -= infoStartPosition;
            if (currentData() == null || currentData().getDetails() == null || position < 0 || position > ( currentData().getDetails().size() - 1 ) ) {
                return null;
            }

            return currentData().getDetails().get(position);
        }

        /**
         * Same mapping for records: with historyStartPosition 6, position 9 reads record index 3.
         * It returns null outside the range or when records are missing.
         */
        public RedpacketHistoryData.Record getHistoryItem(int position) {
            if (position < historyStartPosition || position > ( historyStartPosition + historyItemCount - 1)) {
                return null;
            }
            position -= historyStartPosition;
            if (currentData() == null || currentData().getRecords() == null || position < 0 || position > (currentData().getRecords().size() - 1)) {
                return null;
            }
            return currentData().getRecords().get(position);
        }



        /**
         * Besides returning the count, this refreshes infoItemCount, historyItemCount and the two
         * start positions that the other adapter methods and the scroll listener read. For that
         * reason it is called again from getItemViewType and onBindViewHolder. With 3 details and
         * 10 records, the details take positions 2 to 4, the divider 5, the records 6 to 15 and
         * the footer 16, for a count of 17.
         */
        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {

            infoItemCount = 0;
            historyItemCount = 0;
            if(currencyIndex == 0){
                if(getRedpacketData().receivedData != null){
                    if(getRedpacketData().receivedData.getDetails() != null)
                        infoItemCount = getRedpacketData().receivedData.getDetails().size();
                    if(getRedpacketData().receivedData.getRecords() != null)
                        historyItemCount = getRedpacketData().receivedData.getRecords().size();
                }
            }
            else{
                if(getRedpacketData().sentData != null) {
                    if(getRedpacketData().sentData.getDetails() != null)
                        infoItemCount = getRedpacketData().sentData.getDetails().size();
                    if(getRedpacketData().sentData.getRecords() != null)
                        historyItemCount = getRedpacketData().sentData.getRecords().size();
                }
            }

            // Positions 0 and 1 are always the summary header and the column titles.
            int pos = 2;

            if( infoItemCount > 0 ){
                infoStartPosition = pos;
                pos += infoItemCount;
            }

            // Reserves the divider row, which is present even with no details or records.
            pos ++;

            // the "load ended" footer is only shown when there are records
            if( historyItemCount > 0 ){
                historyStartPosition = pos;
                pos += historyItemCount;
                // The footer slot after the last record.
                pos ++;
            }

            return pos;
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return VIEW_TYPE_HEADER;
            }
            if (position == 1){
                return VIEW_TYPE_TITLES;
            }
            // The details occupy positions 2 through infoItemCount + 1.
            if( infoItemCount > 0 && position > 1 && position < infoItemCount + 2 ){
                return VIEW_TYPE_DETAIL;
            }
            // With no details this is position 2, right after the titles.
            if(position == (infoItemCount + 2)){
                return VIEW_TYPE_DIVIDER;
            }
            // The divider check comes first, so when no records exist the last row stays a divider
            // and never becomes the footer.
            if (position == getItemCount() - 1) {
                return VIEW_TYPE_LOAD_ENDED;
            }

            return VIEW_TYPE_RECORD;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            switch (holder.getItemViewType()) {
                case VIEW_TYPE_HEADER:
                    RedpacketHeaderView headerView = (RedpacketHeaderView)holder.itemView;
                    // Without a summary the header keeps its earlier text, but its click listeners
                    // are still set below.
                    if(currentData() != null && currentData().getSummary() != null ){
                        RedpacketHistoryData.Summary summary = currentData().getSummary();
                        headerView.bind(currencyIndex, displayMode, year, summary.getBtc(), summary.getUsd(),summary.getCount(),summary.getBestluck());
                    }

                    headerView.setClickListeners(v->{onCurrencyClick(v);},v-> {onDateClick(v);});

                    break;

                case VIEW_TYPE_DETAIL:
                    RedpacketDetailCell detailCell = (RedpacketDetailCell)holder.itemView;
                    RedpacketHistoryData.Detail detail = getInfoItem(position);
                    // The detail's USD value is passed with a " USD" suffix already appended;
                    // displayMode is passed through unchanged.
                    detailCell.bind(displayMode,detail.getCoin(),detail.getCount(),detail.getAmount(),detail.getUsd() + " USD");
                    break;
                case VIEW_TYPE_RECORD:
                    RedPacketHistoryCell historyCell = (RedPacketHistoryCell)holder.itemView;
                    if (position == getItemCount() - 1) {
                        historyCell.setDividerVisible(false);
                    } else {
                        historyCell.setDividerVisible(true);
                    }
                    RedpacketHistoryData.Record record = getHistoryItem(position);
                    // The label reads, for example, "Expired 3/5" plus the count unit: the opened
                    // count over the total count, with the prefix only for expired packets.
                    String block_title = record.expired()?LocaleController.getString("Expired", R.string.Expired)+" ":"";
                    block_title += record.getOpened()+"/"+record.getCount()+LocaleController.getString("", R.string.CountUnit);

                    // The received list passes the record's time and the sent list passes its send
                    // time, each multiplied by 1000 as a long. Best-luck is set only when the
                    // record's flag equals 1.
                    historyCell.setData(currentAccount,currencyIndex,record.getRpm_type(),displayMode,record.getUid(),record.getAmount()+" "+record.getCoin_type(),record.getUsd()+" USD",block_title,(currencyIndex == 0 ? record.getTime() : record.getSend_time()) * 1000L,record.getIsbestluck()==1);
                    break;
                default:
                    break;
            }

        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    view = new RedpacketHeaderView(parent.getContext());
                    break;
                case VIEW_TYPE_TITLES:
                    view = createHeaderView(parent);
                    break;
                case VIEW_TYPE_DETAIL:
                    view = new RedpacketDetailCell(parent.getContext(),currentAccount);
                    break;
                case VIEW_TYPE_DIVIDER:
                    view = new View(parent.getContext());
                    view.setBackgroundColor(Theme.getColor("key_global_divider"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(10)));
                    break;
                case VIEW_TYPE_RECORD:
                    view = new RedPacketHistoryCell(parent.getContext());
                    break;
                case VIEW_TYPE_LOAD_ENDED: {
                    TextView textView = new TextView(parent.getContext());
                    view = textView;
                    textView.setText(LocaleController.getString("LoadEnded", R.string.LoadEnded));
                    textView.setPadding(AndroidUtilities.dp(7), AndroidUtilities.dp(7), AndroidUtilities.dp(7), AndroidUtilities.dp(7));
                    textView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
                    textView.setGravity(Gravity.CENTER);
                    break;
                }
                default:
                    view = new View(parent.getContext());
                    break;
            }


            // Views that have no params get full width and wrap-content height; the divider keeps
            // its 10dp height and only its width is forced to -1, which is MATCH_PARENT.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams.width = -1;
            }
            view.setLayoutParams(layoutParams);

            return new RecyclerListView.ListViewHolder(view);

        }
    }

    /**
     * The summary card at the top of the list: the two picker buttons, the current user's avatar
     * and name, the total in the chosen currency, and the counts for the list shown.
     */
    private class RedpacketHeaderView extends FrameLayout {

        private String coinSuffix = " BTC";
        private String legalSuffix = " USD";
        TextView currencyButton;
        TextView yearButton;
        TextView coinAmountView;
        final TextView legalAmountView;
        TextView sentCountView;
        TextView receivedCountView;
        TextView bestLuckCountView;
        AvatarDrawable avatarDrawable;
        BackupImageView avatarView;
        TextView nameView;
        public RedpacketHeaderView(@NonNull Context context){
            super(context);

            setBackground(Theme.listSelectorDrawable);

            setWillNotDraw(false);

            // Each button gets its own GradientDrawable, so the two views do not share one
            // background instance.
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(AndroidUtilities.dp(13));
            bg.setStroke(AndroidUtilities.dp(1), Theme.getColor("key_global_light_color"));

            // Gives the shared arrow a 12dp size, because setCompoundDrawablesWithIntrinsicBounds
            // below applies the drawable's intrinsic bounds.
            Theme.arrowDrawable.setBounds(0,0,AndroidUtilities.dp(12),AndroidUtilities.dp(12));

            currencyButton = new TextView(context);
            currencyButton.setText(LocaleController.getString("RedpacketCurrencyModeDIGICCY", R.string.RedpacketDisplayModeDIGICCY));
            currencyButton.setGravity(Gravity.CENTER);
            currencyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            currencyButton.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);//上下左右的间距
            currencyButton.setBackground(bg);
            currencyButton.setCompoundDrawablePadding(AndroidUtilities.dp(3));
            currencyButton.setCompoundDrawablesWithIntrinsicBounds(null,null,Theme.arrowDrawable,null);
            currencyButton.setTextColor(Theme.getColor("key_global_light_color"));
            addView(currencyButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 26, Gravity.LEFT|Gravity.TOP, 20, 28, 0, 0));

            bg = new GradientDrawable();
            bg.setCornerRadius(AndroidUtilities.dp(13));
            bg.setStroke(AndroidUtilities.dp(1), Theme.getColor("key_global_light_color"));
            yearButton = new TextView(context);
            yearButton.setGravity(Gravity.CENTER);
            yearButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            yearButton.setText(String.valueOf(2019));
            yearButton.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
            yearButton.setBackground(bg);
            yearButton.setCompoundDrawablesWithIntrinsicBounds(null,null,Theme.arrowDrawable,null);
            yearButton.setTextColor(Theme.getColor("key_global_light_color"));
            yearButton.setCompoundDrawablePadding(AndroidUtilities.dp(3));
            addView(yearButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 26, Gravity.RIGHT|Gravity.TOP, 0, 28, 20, 0));


            avatarDrawable = new AvatarDrawable();
            avatarDrawable.setInfo(getUserConfig().getCurrentUser());
            avatarView = new BackupImageView(context);
            avatarView.setRoundRadius(AndroidUtilities.dp(30));
            // Prefers the small photo and falls back to the large one; with neither,
            // avatarDrawable is shown as the placeholder.
            TLRPC.FileLocation photo = null;
            if (getUserConfig().getCurrentUser().photo != null) {
                photo = getUserConfig().getCurrentUser().photo.photo_small;
                if (photo == null) photo = getUserConfig().getCurrentUser().photo.photo_big;
            }
            avatarView.setImage(photo,"60_60",avatarDrawable);
            addView(avatarView, LayoutHelper.createFrame(60, 60,Gravity.CENTER_HORIZONTAL|Gravity.TOP,0,15,0,0));

            nameView = new TextView(context);
            nameView.setMaxLines(1);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
            nameView.setText(UserObject.getUserName(getUserConfig().getCurrentUser()));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            addView(nameView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL,16,90,16,0));

            coinAmountView = new TextView(context);
            coinAmountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            coinAmountView.setTextColor(Theme.getColor("key_global_general_text_color"));
            addView(coinAmountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL,20,125,20,0));

            legalAmountView = new TextView(context);
            legalAmountView.setTextColor(Theme.getColor("key_global_general_text_color"));
            addView(legalAmountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL,20,185,20,0));

            receivedCountView = new TextView(context);
            receivedCountView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
            receivedCountView.setGravity(Gravity.CENTER);
            // The three count views start hidden; bind shows either the received and best-luck
            // pair or the single sent count.
            receivedCountView.setVisibility(View.GONE);
            receivedCountView.setLineSpacing( AndroidUtilities.dp( 3 ) , 1f );
            receivedCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            addView(receivedCountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.TOP|Gravity.LEFT,20,235,0,0));

            bestLuckCountView = new TextView(context);
            bestLuckCountView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
            bestLuckCountView.setGravity(Gravity.CENTER);
            bestLuckCountView.setVisibility(View.GONE);
            bestLuckCountView.setLineSpacing( AndroidUtilities.dp( 3 ) , 1f );
            bestLuckCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            addView(bestLuckCountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.TOP|Gravity.RIGHT,0,235,20,0));

            sentCountView = new TextView(context);
            sentCountView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
            sentCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            sentCountView.setVisibility(View.GONE);
            addView(sentCountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL|Gravity.TOP,20,235,20,0));


            View divider = new View(context);
            divider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
            addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM, 0, 288, 0, 0));

        }

        public void setClickListeners(View.OnClickListener currencyListener, View.OnClickListener dateListener){
            currencyButton.setOnClickListener(currencyListener);
            yearButton.setOnClickListener(dateListener);
        }

        /**
         * Fills the header from one summary. The currency button's label is read from the
         * fragment's displayMode field, while the amount layout follows the displayCurencyMode
         * argument. The amounts are strings and are shown as given.
         */
        public void bind(int currencyIndex, int displayCurencyMode, int displyYear, String btcAmount, String usdAmount,int rpmCount,int bestRpmCount){

            currencyButton.setText(currencyCodes[displayMode]);
            yearButton.setText(String.valueOf(displyYear));

            // Mode 1 puts the coin amount first in 40dp with a 20dp " BTC" suffix and shows "≈"
            // plus the USD value below. For "0.5" and "100" that gives "0.5 BTC" over "≈100 USD".
            // Other modes swap the roles of the two amounts.
            if(displayCurencyMode == 1) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(btcAmount);
                // AbsoluteSizeSpan takes pixels here, so the sizes go through dp(); the spans
                // cover the number and the suffix separately.
                ssb.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(40)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int start = ssb.length();
                ssb.append(coinSuffix);
                ssb.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(20)), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                coinAmountView.setText(ssb);

                TextAppender.append( new StringBuilder("≈").append(usdAmount) ,legalSuffix, legalAmountView);

            }
            else {
                SpannableStringBuilder ssb = new SpannableStringBuilder(usdAmount);
                ssb.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(40)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int start = ssb.length();
                ssb.append(legalSuffix);
                ssb.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(20)), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                coinAmountView.setText(ssb);

                TextAppender.append( new StringBuilder("≈").append(btcAmount) ,coinSuffix, legalAmountView);

            }

            // The received list shows a received count and a best-luck count; the sent list shows
            // only the sent count. Both read rpmCount from the same summary.
            if(currencyIndex == 0){

                sentCountView.setVisibility(View.GONE);

                receivedCountView.setVisibility(View.VISIBLE);
                bestLuckCountView.setVisibility(View.VISIBLE);

                receivedCountView.setText(String.format(LocaleController.getString("ReceivedRedpacketCount", R.string.ReceivedRedpacketCount), rpmCount));

                bestLuckCountView.setText(String.format(LocaleController.getString("BestRedpacketCount", R.string.BestRedpacketCount), bestRpmCount));
            }
            else{
                receivedCountView.setVisibility(View.GONE);
                bestLuckCountView.setVisibility(View.GONE);
                sentCountView.setVisibility(View.VISIBLE);
                sentCountView.setText(String.format(LocaleController.getString("SendCount", R.string.SendCount), rpmCount));
            }
        }
    }

}
