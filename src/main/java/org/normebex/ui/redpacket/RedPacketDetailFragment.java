/*
 * Shows the details of one red packet: a header with the sender's avatar, name, note, the current
 * user's received amount and a status line, followed by one row per received record. The detail
 * object either comes in the fragment arguments or is fetched by id from the red-packet service in
 * loadDetail. bindDetailData copies status, sender, records, currency and formatted amount texts
 * into fields and resets the adapter, whose header and row binding read those fields. Header
 * binding looks up the header views, stores them in the fragment's fields and then calls
 * updateStatusViews, which toggles those same views. A connection-state observer is added in
 * onFragmentCreate and removed in onFragmentDestroy, which also clears the service's pending
 * requests.
 */
package org.normebex.ui.redpacket;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.myviews.LoadingView;
import org.normebex.ui.redpacket.jsondata.RedPacketInfo;
import org.normebex.ui.redpacket.jsondata.RedPacketModels;

/**
 * Implements NotificationCenterDelegate so that didReceivedNotification gets the
 * connectionStateChanged events registered in onFragmentCreate.
 */
public class RedPacketDetailFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate{

    private RecyclerListView listView;
    private RpmDetailAdapter adapter;
    private BackupImageView headView;
    private TextView nameView;
    private TextView legalValueView;
    private TextView singleStatusView;
    private TextView receivedHintView;
    private TextView groupStatusView;
    private TextView statusLabelView;
    private TextView valueTextView;
    private TextView valueTypeView;
    private LinearLayout valueLayout;
    private LinearLayout statusLayout;
    private LoadingView loadingView;

    /**
     * Null until the arguments supply it or loadDetail receives it; the header and row binding
     * check it before reading any detail value.
     */
    private RedPacketModels.RedPacketDetail detailData;
    /**
     * Taken from detailData in bindDetailData; getItemCount treats a null list as header only.
     */
    private ArrayList<RedPacketModels.ReceivedRecord> receivedList;
    private int headerCellCount = 0;
    private int listCellCount = 0;
    private String aboutText;
    private long redPacketId;
    private String amountText;
    /**
     * status starts at -1, and updateStatusViews only changes text for status 1 or above, so an
     * unbound status leaves the status views as the header set them. fromId first comes from the
     * "from" argument and is replaced by the detail's sender id in bindDetailData.
     */
    private int status = -1, fromId = -1, fromUserId;
    /**
     * totalCount holds 1 until bindDetailData copies the detail's total count; receivedCount holds
     * 0 until a non-null record list is bound.
     */
    private int receivedCount = 0, totalCount = 1;
    private String currencyText;
    private BigDecimal amountValue;
    private String totalAmountText;
    private boolean hasHistory;

    private static final int BACK_MENU_ID = -1;
    /**
     * Used both to add the record item to the right menu and to recognise its click in the menu
     * listener.
     */
    private static final int RECORD_MENU_ID = 1;
    private TextView recordTitleView;


    /**
     * Chooses which of the value row, single status text and group status text stay visible, and
     * fills the status text. It only hides views, after first making both layouts visible, and it
     * needs the header views already found by the adapter. Example: status 1, current user is the
     * sender, no records and expired, so the value row and group text are hidden and the single
     * text shows SingleRpmStatus3 with amountText and currencyText.
     */
    private void updateStatusViews(){
        int userId = getUserConfig().getClientUserId();
        if (detailData == null) return;

        // The header binding hides both layouts before calling here, so they are shown again first
        // and each branch below only hides what does not apply.
        valueLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        // A receive state of 1 hides the received-amount row; only the group-sender branch below
        // can make it visible again.
        if (detailData.getReceiveState() == 1)
            valueLayout.setVisibility(View.GONE);

        // status 1: single red packet
        if (status == 1){
            // The sender of a single packet never sees the received-amount row; the text depends
            // only on whether anyone has taken the packet.
            if (userId == fromId){
                valueLayout.setVisibility(View.GONE);
                // With no records, only the single status text stays, worded as expired
                // (SingleRpmStatus3) or still waiting (SingleRpmStatus2), both filled with the
                // total amount and currency.
                if (receivedList.size() == 0){
                    groupStatusView.setVisibility(View.GONE);
                    if (detailData.isExpired())
                        singleStatusView.setText(String.format(LocaleController.getString("SingleRpmStatus3", R.string.SingleRpmStatus3), amountText, currencyText));
                    else singleStatusView.setText(String.format(LocaleController.getString("SingleRpmStatus2", R.string.SingleRpmStatus2), amountText, currencyText));
                }else{
                    // Once the packet has been taken, the single text is hidden and the group text
                    // shows SingleRpmStatus1 with the total amount.
                    singleStatusView.setVisibility(View.GONE);
                    groupStatusView.setText(String.format(LocaleController.getString("SingleRpmStatus1", R.string.SingleRpmStatus1), amountText, currencyText));
                }
            }else {
                // A receiver of a single packet sees the same SingleRpmStatus1 text that the
                // sender sees once it has been taken.
                singleStatusView.setVisibility(View.GONE);
                groupStatusView.setText(String.format(LocaleController.getString("SingleRpmStatus1", R.string.SingleRpmStatus1), amountText, currencyText));
            }
        }
        // greater values: group red packets
        if (status > 1){
            // Group packets only ever use the group status text.
            singleStatusView.setVisibility(View.GONE);

            // the sender sees the overall progress
            if (userId == fromId){
                valueLayout.setVisibility(View.GONE);
                // When the number of records equals the detail's total count, GroupRpmStatus2 gets
                // the received count, total count, total amount and currency. Otherwise
                // GroupRpmStatus1 also gets the sum received so far. Example: 3 of 5 shares taken,
                // 40 of 100 gives GroupRpmStatus1 with 3, 5, the formatted 40, the formatted 100
                // and the currency.
                if (detailData.getTotalCount() == receivedList.size())
                    groupStatusView.setText(String.format(LocaleController.getString("GroupRpmStatus2", R.string.GroupRpmStatus2), receivedCount, totalCount, amountText, currencyText));
                else groupStatusView.setText(String.format(LocaleController.getString("GroupRpmStatus1", R.string.GroupRpmStatus1), receivedCount, totalCount, totalAmountText, amountText, currencyText));

                // show the own share if the sender also received from it
                if (receivedList.size() > 0){
                    // Any record carrying the current user's id makes the received-amount row
                    // visible again; the loop keeps going after a match, which changes nothing.
                    for (int i = 0; i < receivedList.size(); i++){
                        if (userId == receivedList.get(i).getUserId())
                            valueLayout.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                // A receiver with a received amount of zero does not see the amount row.
                if (detailData.getReceivedAmount() == 0)
                    valueLayout.setVisibility(View.GONE);

                // Status 2 shows the user's own received amount through SingleRpmStatus1; any
                // higher status shows count progress through GroupRpmStatus3.
                if (status == 2){
                    String username = getRedpacketService().formatAmount(detailData.getReceivedAmount());
                    groupStatusView.setText(String.format(LocaleController.getString("SingleRpmStatus1", R.string.SingleRpmStatus1), username, currencyText));
                }
                else {
                    groupStatusView.setText(String.format(LocaleController.getString("GroupRpmStatus3", R.string.GroupRpmStatus3), receivedCount, totalCount));
                }
            }
        }
    }

    /**
     * Inflates the whole fragment layout into fragmentView, which createView returns. It must run
     * before loadDetail, which shows loadingView, and before bindDetailData, which sets the
     * adapter on listView.
     */
    private void setupListView(Context context){
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_rpm_detail, null, false);
        loadingView = fragmentView.findViewById(R.id.loadingView);
        listView = fragmentView.findViewById(R.id.receivedList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);
        // The adapter keeps no copy of the data; it reads the fragment's fields each time a cell
        // is bound.
        adapter = new RpmDetailAdapter(context);
        listView.setAdapter(adapter);
        if (detailData != null)
            listView.setAdapter(adapter);
    }

    /**
     * Does nothing when the message is null or the fragment has no parent activity; otherwise
     * shows a dialog titled with the app name whose OK button only closes it.
     */
    private void showErrorDialog(String errorMsg){
        if (errorMsg == null || getParentActivity() == null)
            return;
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(errorMsg);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    /**
     * Requires detailData to be set and setupListView to have run. It derives every field the
     * header and rows read, then sets the adapter again so the list rebinds and the header sees
     * the new values.
     */
    private void bindDetailData(){
        status = detailData.getStatus();
        fromId = detailData.getFromId();
        receivedList = detailData.getReceivedList();
        currencyText = detailData.getCurrency();
        // new BigDecimal(String) throws NumberFormatException when the converted string is not a
        // decimal number.
        amountValue = new BigDecimal(getRedpacketService().convertToUsd(currencyText, "USD"));
        totalCount = detailData.getTotalCount();

        // sum of all amounts received so far
        BigDecimal totalAmount = BigDecimal.ZERO;
        // With a null list, receivedCount keeps its earlier value and the received total stays
        // zero.
        if (receivedList != null){
            receivedCount = receivedList.size();
            for (int i = 0; i < receivedList.size(); i++){
                RedPacketModels.ReceivedRecord item = receivedList.get(i);
                // Record amounts are strings summed exactly as BigDecimal; longValue below drops
                // any fractional part. Example: records "120" and "80" sum to 200, which is passed
                // to formatAmount.
                totalAmount = totalAmount.add(new BigDecimal(item.getAmount()));
            }
        }
        totalAmountText = getRedpacketService().formatAmount(totalAmount.longValue());
        // A missing total amount counts as "0"; Long.valueOf throws NumberFormatException for any
        // string that is not a whole number.
        String totalAmountString = detailData.getTotalAmount() == null ? "0" : detailData.getTotalAmount();
        amountText = getRedpacketService().formatAmount(Long.valueOf(totalAmountString));

        listView.setAdapter(adapter);

    }

    // Formats a receive time given in (possibly fractional) seconds
    public static String formatReceivedTime(String seconds){
        // A null time gives a single space and an unparseable one gives an empty string. Otherwise
        // seconds are multiplied by 1000 and truncated to milliseconds, so "1.5" becomes 1500 ms,
        // and the date is formatted with the pattern from the localized ReceivedTime string.
        if (seconds == null) return " ";
        Date d = new Date();
        try{
            double receivedTime = Double.parseDouble(seconds);
            long millisecond = (long) (1000D * receivedTime);
            d.setTime(millisecond);
        }catch (NumberFormatException e){
            e.printStackTrace();
            return "";
        }
        SimpleDateFormat df = new SimpleDateFormat(LocaleController.getString("ReceivedTime", R.string.ReceivedTime));
        return df.format(d);
    }

    /**
     * The record menu item is only added when hasHistory is set; onFragmentCreate defaults it to
     * true when the argument is absent.
     */
    private void setupActionBar(){
        actionBar.setTitle(LocaleController.getString("RpmDetailActionBar", R.string.RpmDetailActionBar));
        actionBar.setCenterTitle(LocaleController.getString("Back", R.string.Back));
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        ActionBarMenu rightMenu = actionBar.getRightMenu();
        if (hasHistory){
            recordTitleView = rightMenu.addItem(RECORD_MENU_ID, LocaleController.getString("RpmRecord", R.string.RpmRecord)).getTextView();
            recordTitleView.setTextSize(16);
            recordTitleView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        }

        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id){
                // Id -1 is the back action and closes the fragment; the record item opens the
                // history fragment on top of this one.
                if (id == -1)
                    finishFragment();

                if (id == RECORD_MENU_ID){
                    RedpacketHistoryFragment fragment = new RedpacketHistoryFragment();
                    presentFragment(fragment);
                }
            }
        });


    }

    /**
     * Shows the loading view, requests the detail for redPacketId and handles the result on the UI
     * thread, because the result handling touches views.
     */
    private void loadDetail(){
        RedPacketInfo.RedPacketDetailRequest request = new RedPacketInfo.RedPacketDetailRequest();
        loadingView.setVisibility(View.VISIBLE);
        request.setRPMId(redPacketId);
        getRedpacketService().sendRequest(request, new ResultCallback() {
            @Override
            public void onResult(final Object... args) {
                AndroidUtilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        // No result or a null first argument shows InternalError, and dismissing
                        // that dialog closes the fragment.
                        if (args == null || args.length <= 0 || args[0] == null){
                            showMessageDialog(LocaleController.getString("InternalError", R.string.InternalError), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finishFragment();
                                }
                            });
                            return;
                        }

                        // A detail object is stored and bound; any first argument that is neither
                        // a detail nor a String only hides the loading view.
                        if (args[0] instanceof RedPacketModels.RedPacketDetail){
                            detailData = (RedPacketModels.RedPacketDetail) args[0];
                            bindDetailData();
                            return;
                        }

                        // a string result is an error message from the server
                        if (args[0] instanceof String){
                            // Dismissing the server's message closes the fragment, as for an
                            // internal error.
                            showMessageDialog(String.valueOf(args[0]), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finishFragment();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onFragmentCreate(){
        // Reads the packet id, an optional prefetched detail, the sender id, the note text and the
        // history flag. An id of 0 makes creation fail before the observer is added.
        if (this.arguments != null){
            redPacketId = this.arguments.getLong("data");
            if (redPacketId == 0)
                return false;
            detailData = (RedPacketModels.RedPacketDetail) this.arguments.getSerializable("detailData");
            fromId = this.arguments.getInt("from");
            aboutText = this.arguments.getString("about");
            hasHistory = this.arguments.getBoolean("hasHistory", true);
        }
        getNotificationCenter().addObserver(this, NotificationCenter.connectionStateChanged);
        return true;
    }

    @Override
    public void onFragmentDestroy(){
        // Removes the observer added in onFragmentCreate, so each create is paired with one
        // removal, and clears the service's pending requests.
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.connectionStateChanged);
        getRedpacketService().clearRequests();
    }

    @Override
    public View createView(Context context){
        // The action bar and views are built first; after that the detail is either requested or
        // bound straight from the arguments.
        setupActionBar();
        setupListView(context);
        // load the detail from the server unless it was passed in
       if (detailData == null)
           loadDetail();
       else bindDetailData();

        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

        // Only connection-state changes are handled: when the connections manager reports state 2,
        // an InternetError dialog is shown and dismissing it closes the fragment.
        if (id == NotificationCenter.connectionStateChanged) {
            if (getConnectionsManager().getConnectionState() == 2)
                showMessageDialog(LocaleController.getString("InternetError", R.string.InternetError), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishFragment();
                    }
                });
        }

    }


    /**
     * Lays out one header cell (view type 0) at position 0 and one row (type 1) per received
     * record, mapping position p to record p-1. isEnabled returns false, so no cell is selectable.
     */
    class RpmDetailAdapter extends RecyclerListView.SelectionAdapter{

        private ImageView bestLuckIcon;
        private Context context;
        private BackupImageView headView;
        private TextView nameView;
        private TextView valueView;
        private TextView timeView;
        private TextView legalValueView;
        private LinearLayout bestLuckLayout;
        private TextView bestLuckText;
        private LinearLayout headerBgLayout;
        private View dividerTop, dividerBottom;
        private int userId;


        public RpmDetailAdapter(Context context){
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder)
        {
            return false;
        }

        @Override
        public int getItemCount() {
            // A null record list gives just the header; 3 records give 4 items.
            if(receivedList == null) {
              return 1;
            }
            return receivedList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // position 0 is the header, the rest are received records
            if (holder.getItemViewType() == 0){
                View headerView = holder.itemView;
                // The header's views go into the fragment's own fields, qualified with
                // RedPacketDetailFragment.this because the adapter has fields with the same names,
                // so updateStatusViews can reach them.
                RedPacketDetailFragment.this.headView = headerView.findViewById(R.id.headView);
                RedPacketDetailFragment.this.nameView = headerView.findViewById(R.id.nameView);
                statusLabelView = headerView.findViewById(R.id.aboutView);
                valueTextView = headerView.findViewById(R.id.valueText);
                valueTypeView = headerView.findViewById(R.id.valueType);
                RedPacketDetailFragment.this.legalValueView = headerView.findViewById(R.id.legalText);
                receivedHintView = headerView.findViewById(R.id.receivedHintText);
                singleStatusView = headerView.findViewById(R.id.singleRpmStatusText);
                groupStatusView = headerView.findViewById(R.id.groupRpmStatusText);
                dividerTop = headerView.findViewById(R.id.divider_1);
                dividerBottom = headerView.findViewById(R.id.divider_2);
                valueLayout = headerView.findViewById(R.id.getValueLayout);
                statusLayout = headerView.findViewById(R.id.rpmStatusLayout);
                headerBgLayout = headerView.findViewById(R.id.rpmDetailHeaderBg);
                TextView notReceivedHintText = headerView.findViewById(R.id.hasNotBeenReceivedHint);

                RedPacketDetailFragment.this.legalValueView.setVisibility(View.GONE);
                RedPacketDetailFragment.this.nameView.setSingleLine();
                RedPacketDetailFragment.this.nameView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));

                RedPacketDetailFragment.this.nameView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                statusLabelView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                valueTextView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                valueTypeView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                RedPacketDetailFragment.this.legalValueView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                singleStatusView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                groupStatusView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                receivedHintView.setTextColor(Theme.getColor("key_chat_potato_rpm_received_hint"));

                headerBgLayout.setBackground(Theme.redPacketHeaderBackground);
                dividerTop.setBackgroundColor(Theme.getColor("key_global_divider"));
                dividerBottom.setBackgroundColor(Theme.getColor("key_global_divider"));
                notReceivedHintText.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
                // hidden until the status is known
                valueLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);

                // avatar and name of the sender
                TLRPC.User user = getMessagesController().getUser(fromId);
                // fromId is the argument value until bindDetailData replaces it; when the user or
                // photo is missing, no file location is passed and the avatar drawable is shown
                // instead.
                AvatarDrawable avatarDrawable = new AvatarDrawable(user, true, true);
                TLRPC.FileLocation fileLocation = null;
                if (user != null && user.photo != null && user.photo.photo_small != null)
                    fileLocation = user.photo.photo_small;

                RedPacketDetailFragment.this.headView.setRoundRadius(AndroidUtilities.dp(22));
                RedPacketDetailFragment.this.headView.setImage(fileLocation, "44_44", avatarDrawable);
                RedPacketDetailFragment.this.nameView.setText(String.format(LocaleController.getString("RpmDetailName", R.string.RpmDetailName), UserObject.getUserName(user)));
                // The note from the arguments is shown first and replaced by the detail's note
                // once a detail exists.
                statusLabelView.setText(aboutText);
                if (detailData != null){
                    statusLabelView.setText(detailData.getAbout());
                    valueTextView.setText(getRedpacketService().formatAmount(detailData.getReceivedAmount()));
                    valueTypeView.setText(currencyText);
                    // The received amount is converted through formatCurrency with USD as the
                    // target, from the detail's currency.
                    String amountString = getRedpacketService().formatCurrency("USD", detailData.getCurrency(), String.valueOf(detailData.getReceivedAmount()));
                    org.normebex.messenger.FileLog.d("--amount-" + amountString);
                    RedPacketDetailFragment.this.legalValueView.setText(String.format(LocaleController.getString("LegalValue", R.string.LegalValue), amountString));
                    // The expired hint is checked first: the sender of a packet that is expired,
                    // not completed and not received sees expiredHint. Otherwise a received packet
                    // shows ReceivedHintText_v2, and any other case hides the hint.
                    if (detailData.getFromId() == getUserConfig().getClientUserId() && !detailData.isCompleted() && detailData.isExpired() && !detailData.isReceived()){
                        receivedHintView.setVisibility(View.VISIBLE);
                        receivedHintView.setText(LocaleController.getString("expiredHint", R.string.expiredHint));
                    }else if (detailData.isReceived()){
                        receivedHintView.setVisibility(View.VISIBLE);
                        receivedHintView.setText(LocaleController.getString("ReceivedHintText_v2", R.string.ReceivedHintText_v2));
                    }else
                        receivedHintView.setVisibility(View.GONE);
                    // Must come after the header views are found above, since those fields are
                    // only assigned in this branch.
                    updateStatusViews();
                    // The sender of a packet that is not completed sees the ReturnText hint;
                    // everyone else has it hidden.
                    if (detailData.getFromId() == getUserConfig().getClientUserId() && !detailData.isCompleted()){
                        notReceivedHintText.setVisibility(View.VISIBLE);
                        notReceivedHintText.setText(LocaleController.getString("ReturnText", R.string.ReturnText));
                    }
                    else
                        notReceivedHintText.setVisibility(View.GONE);
                }
            }
            else if (holder.getItemViewType() == 1){

                // Rows show nothing until a detail is bound; position minus one selects the record
                // because position 0 is the header.
                if (detailData == null) return;
                listCellCount++;

                View itemView = holder.itemView;
                RedPacketModels.ReceivedRecord item = receivedList.get(position-1);
                userId = item.getUserId();
                // These adapter fields are overwritten on every row bind and are only used within
                // the bind that sets them.
                headView = (BackupImageView) itemView.findViewById(R.id.listHeadView);
                nameView = (TextView) itemView.findViewById(R.id.listName);
                valueView = (TextView) itemView.findViewById(R.id.listValue);
                timeView = (TextView) itemView.findViewById(R.id.listTime);
                legalValueView = (TextView) itemView.findViewById(R.id.listLegalValue);
                bestLuckLayout = (LinearLayout) itemView.findViewById(R.id.bestLuckLayout);
                bestLuckIcon = (ImageView) itemView.findViewById(R.id.bestLuckIcon);
                bestLuckText = (TextView) itemView.findViewById(R.id.bestLuckText);
                View divider = itemView.findViewById(R.id.divider);
                divider.setBackgroundColor(Theme.getColor("key_global_divider"));

                legalValueView.setVisibility(View.GONE);
                nameView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                valueView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                nameView.setSingleLine();
                headView.setRoundRadius(AndroidUtilities.dp(20));

                AvatarDrawable avatarDrawable = new AvatarDrawable();
                // An unknown user keeps the default avatar drawable and no photo location.
                TLRPC.User receivedUser = getMessagesController().getUser(userId);
                TLRPC.FileLocation fileLocation = null;
                if (receivedUser != null){
                    avatarDrawable.setInfo(receivedUser);
                    if ((receivedUser.photo != null) && (receivedUser.photo.photo_small != null))
                        fileLocation = receivedUser.photo.photo_small;
                }
                headView.setImage(fileLocation, "37_37", avatarDrawable);
                nameView.setText(UserObject.getUserName(receivedUser));
                // The record's amount string is parsed with Long.valueOf, formatted, and followed
                // by the packet's currency.
                valueView.setText(String.format("%s %s", getRedpacketService().formatAmount(Long.valueOf(item.getAmount())), currencyText));
                String timeText = formatReceivedTime(item.getReceivedTime());
                timeView.setText(timeText);
                String legalAmount = getRedpacketService().formatCurrency("USD", detailData.getCurrency(), item.getAmount());
                legalValueView.setText(String.format("%s %s", legalAmount, "USD"));
                // mark the receiver with the largest share
                if (userId == detailData.getBestLuckUserId()){
                    bestLuckLayout.setVisibility(View.VISIBLE);
                    bestLuckText.setText(LocaleController.getString("BestLuckText", R.string.BestLuckText));
                    bestLuckIcon.setImageDrawable(Theme.bestLuckDrawable);
                }else bestLuckLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cellView;
            // View type 0 inflates the header cell and any other type inflates a record row; both
            // are inflated against the parent without being attached to it.
            if(viewType == 0) {
                cellView = LayoutInflater.from(context).inflate(R.layout.rpm_detail_header_cell, parent, false);
            }else {
                cellView = LayoutInflater.from(context).inflate(R.layout.rpm_detail_list_cell, parent, false);
                headerCellCount++;
            }
            return new RecyclerListView.ListViewHolder(cellView);
        }
    }

}
