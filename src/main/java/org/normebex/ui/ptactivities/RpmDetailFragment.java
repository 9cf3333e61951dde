/*
 * Shows a red packet's details: a header with the sender's avatar, the value and its USD
 * equivalent, and status texts, then one row per receive record. The data either arrives
 * serialized in the arguments or is fetched by dataId through the red packet service. Either way,
 * applyDetailData copies it into fragment fields and re-attaches the adapter. Binding the header
 * stores its views in fragment fields, which refreshStatusViews then fills, so the header must be
 * bound before status texts can change. Request and connection errors show an alert that closes
 * the fragment when dismissed.
 */
package org.normebex.ui.ptactivities;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.myviews.LoadingView;
import org.normebex.ui.redpacket.RedpacketHistoryFragment2;
import org.normebex.ui.redpacket.jsondata.RedpacketDetailRequest;
import org.normebex.ui.redpacket.jsondata.RedpacketInfo;
import org.normebex.ui.redpacket.jsondata.RedpacketRecord;

/**
 * Fragment fields are shared with the inner adapter, which both reads the data fields and writes
 * the header view fields during binding.
 */
public class RpmDetailFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private static final int ACTION_BACK = -1;
    private static final int ACTION_HISTORY = 1;
    private RpmDetailAdapter adapter;
    private BackupImageView headView;
    private TextView nameText;
    private TextView aboutView;
    private TextView valueText;
    private TextView valueTypeView;
    private TextView legalText;
    private TextView receivedHintText;
    private TextView singleStatusText;
    private TextView groupStatusText;
    private TextView recordItem;
    private LoadingView loadingView;
    private RecyclerListView receivedList;
    /**
     * Key sent in RedpacketDetailRequest; its absence from non-null arguments makes readArguments
     * fail.
     */
    private String dataId;
    private BigDecimal usdAmount;
    /**
     * Null until supplied by arguments or by a successful request; most binding and status code
     * returns early while it is null.
     */
    private RedpacketInfo detailData;
    private LinearLayout getValueLayout;
    private LinearLayout rpmStatusLayout;
    private int createdListCells = 0;
    private int boundListCells = 0;
    /**
     * Copied from detailData; refreshStatusViews branches on 1, on values above 1, and on 2 within
     * those.
     */
    private int rpmType = -1;
    private boolean hasHistory;
    /**
     * Starts from the "from" argument and is replaced by the sender id from detailData once data
     * is applied; it drives the header avatar and the "current user is sender" checks.
     */
    private int fromUserId = -1;
    private String aboutText;
    private ArrayList<RedpacketRecord> records;
    /**
     * Number of receive records; it keeps its previous value (initially 0) when detailData has no
     * record list.
     */
    private int receivedCount = 0;
    private int loadCount;
    /**
     * Copied from detailData; compared against the record count to pick the group status string.
     */
    private int totalCount = 1;
    /**
     * Formatted sum of all record amounts, built in applyDetailData.
     */
    private String totalText;
    private String currency;
    private String amountText;

    @Override
    public boolean readArguments() {
        // Returns false only when arguments exist but lack "data". With no arguments at all, it
        // succeeds and leaves hasHistory false.
        if (arguments != null) {
            dataId = arguments.getString("data");
            if (dataId == null) {
                return false;
            }
            detailData = (RedpacketInfo) arguments.getSerializable("detailData");
            fromUserId = arguments.getInt("from");
            aboutText = arguments.getString("about");
            hasHistory = arguments.getBoolean("hasHistory", true);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the red packet service to clear its requests, and empties the argument bundle along
        // with the fragment.
        getRedpacketService().clearRequests();
        if (arguments != null) {
            arguments.clear();
        }
    }

    @Override
    public View onCreateView(Context context) {
        // The action bar is built first because its history item depends on hasHistory. The list
        // must exist before applyDetailData re-attaches its adapter.
        setupActionBar();
        initViews(context);
        // Fetches from the server only when no serialized data came with the arguments.
        if (detailData == null) {
            loadDetail();
        } else {
            applyDetailData();
        }
        return fragmentView;
    }

    private void loadDetail() {
        RedpacketDetailRequest request = new RedpacketDetailRequest();
        // The spinner stays visible until the callback runs on the UI thread.
        loadingView.setVisibility(View.VISIBLE);
        request.setDataId(dataId);
        getRedpacketService().sendRequest(request, new ResultCallback() {
            @Override
            public void onResult(final Object... results) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        // A null, empty or null-first result counts as an internal error. The
                        // fragment closes once the alert is dismissed.
                        if (results == null || results.length <= 0 || results[0] == null) {
                            showAlertWithDismissListener(LocaleController.getString("InternalError", R.string.InternalError), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finishFragment();
                                }
                            });
                            return;
                        }
                        Object object = results[0];
                        if (object instanceof RedpacketInfo) {
                            detailData = (RedpacketInfo) object;
                            applyDetailData();
                        } else if (object instanceof String) {
                            showAlertWithDismissListener(String.valueOf(object), new DialogInterface.OnDismissListener() {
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
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.CONNECTION_ERROR_NOTIFICATION) {
            // Reacts only when the connection manager reports state 2 at the moment of the error
            // notification.
            if (getConnectionsManager().getConnectionState() == 2) {
                showAlertWithDismissListener(LocaleController.getString("InternetError", R.string.InternetError), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishFragment();
                    }
                });
            }
        }
    }

    private void initViews(Context context) {
        // Inflated without a parent; BaseFragment receives it through fragmentView.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_rpm_detail, null, false);
        loadingView = (LoadingView) fragmentView.findViewById(R.id.loadingView);
        receivedList = (RecyclerListView) fragmentView.findViewById(R.id.receivedList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        receivedList.setLayoutManager(layoutManager);
        adapter = new RpmDetailAdapter(context);
        receivedList.setAdapter(adapter);
        if (detailData != null) {
            receivedList.setAdapter(adapter);
        }
        Theme.initResources(context);
    }

    /**
     * Does nothing without a message or a host activity. The OK button has no listener, so it only
     * dismisses the dialog.
     */
    private void showErrorAlert(String message) {
        if (message == null || getParentActivity() == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(message);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    private void applyDetailData() {
        rpmType = detailData.getRpmType();
        fromUserId = detailData.getFromUserId();
        records = detailData.getRecords();
        currency = detailData.getCurrency();
        // convertToUsd must return a numeric string, or BigDecimal throws NumberFormatException
        // here.
        usdAmount = new BigDecimal(getRedpacketService().convertToUsd(currency, "USD"));
        totalCount = detailData.getTotalCount();
        // Sums the string amounts exactly with BigDecimal; for example, records "1.5" and "2.25"
        // give 3.75, which formatAmount turns into totalText. A non-numeric amount throws.
        BigDecimal tempAmount = BigDecimal.ZERO;
        if (records != null) {
            receivedCount = records.size();
            for (int i = 0; i < records.size(); i++) {
                RedpacketRecord record = records.get(i);
                tempAmount = tempAmount.add(new BigDecimal(record.getAmount()));
            }
        }
        totalText = getRedpacketService().formatAmount(tempAmount.toString());
        amountText = detailData.getAmountText();
        // Setting the adapter again makes the RecyclerView rebuild all rows, so the header and
        // record rows are bound with the new fields.
        receivedList.setAdapter(adapter);
    }

    /**
     * Row 0 is the header (type 0) and rows 1..n are records (type 1). With no record list, only
     * the header exists.
     */
    class RpmDetailAdapter extends RecyclerListView.SelectionAdapter {
        private int userId;
        private Context context;
        private View divider1;
        private View divider2;
        private TextView listNameView;
        private TextView listValueView;
        private TextView listTimeView;
        private TextView listLegalValueView;
        private BackupImageView listHeadView;
        private ImageView bestLuckIcon;
        private TextView bestLuckText;
        private LinearLayout bestLuckLayout;
        private LinearLayout headerBackgroundLayout;

        public RpmDetailAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row is disabled, so no row reacts to taps.
            return false;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header; for example, 3 records give 4 rows.
            return records == null ? 1 : records.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0) ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 0) {
                View view = holder.itemView;
                // Header views are stored in fragment fields here; refreshStatusViews needs these
                // references, so it can work only after this binding.
                headView = view.findViewById(R.id.headView);
                nameText = view.findViewById(R.id.nameView);
                aboutView = view.findViewById(R.id.aboutView);
                valueText = view.findViewById(R.id.valueText);
                valueTypeView = view.findViewById(R.id.valueType);
                legalText = view.findViewById(R.id.legalText);
                receivedHintText = view.findViewById(R.id.receivedHintText);
                singleStatusText = view.findViewById(R.id.singleRpmStatusText);
                groupStatusText = view.findViewById(R.id.groupRpmStatusText);
                divider1 = view.findViewById(R.id.divider_1);
                divider2 = view.findViewById(R.id.divider_2);
                getValueLayout = view.findViewById(R.id.getValueLayout);
                rpmStatusLayout = view.findViewById(R.id.rpmStatusLayout);
                headerBackgroundLayout = view.findViewById(R.id.rpmDetailHeaderBg);
                TextView hasNotBeenReceivedHint = view.findViewById(R.id.hasNotBeenReceivedHint);


                nameText.setSingleLine();
                // Equivalent to TruncateAt.MIDDLE: long sender names keep both ends.
                nameText.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));


                nameText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                aboutView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                valueText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                valueTypeView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                legalText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                singleStatusText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                groupStatusText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                receivedHintText.setTextColor(Theme.getColor("key_chat_potato_rpm_received_hint"));
                headerBackgroundLayout.setBackground(Theme.headerBackgroundDrawable);
                divider1.setBackgroundColor(Theme.getColor("key_global_divider"));
                divider2.setBackgroundColor(Theme.getColor("key_global_divider"));
                hasNotBeenReceivedHint.setTextColor(Theme.getColor("key_global_hint_label_text_color"));


                // Both layouts start hidden. refreshStatusViews shows them again only when
                // detailData exists.
                getValueLayout.setVisibility(View.GONE);
                rpmStatusLayout.setVisibility(View.GONE);

                TLRPC.User user = getMessagesController().getUser(fromUserId);
                AvatarDrawable avatarDrawable = new AvatarDrawable(user, true, true);
                TLRPC.FileLocation photo = null;
                // Falls back to the avatar drawable when the user or the small photo is missing.
                if (user != null && user.photo != null && user.photo.photo_small != null) {
                    photo = user.photo.photo_small;
                }
                headView.setRoundRadius(AndroidUtilities.dp(22));
                headView.setImage(photo, "44_44", avatarDrawable);
                nameText.setText(String.format(LocaleController.getString("RpmDetailName", R.string.RpmDetailName), UserObject.getUserName(user)));
                // The "about" argument is shown first and is replaced by detailData's about text
                // once data is present.
                aboutView.setText(aboutText);
                if (detailData != null) {

                    aboutView.setText(detailData.getAbout());
                    valueText.setText(detailData.getValue());
                    valueTypeView.setText(currency);
                    // Converts the packet's value from its currency to USD for the legal-value
                    // line.
                    String amount = getRedpacketService().formatCurrency("USD", detailData.getCurrency(), detailData.getValue());

                    org.normebex.messenger.FileLog.d("--amount-" + amount);

                    legalText.setText(String.format(LocaleController.getString("LegalValue", R.string.LegalValue), amount));

                    // The expired hint applies only when the current user sent the packet, and it
                    // is expired, not refunded and not received. Otherwise, the received hint
                    // shows if the packet was received, and if not, the line is hidden.
                    if (detailData.getFromUserId() == getUserConfig().getClientUserId() && detailData.isRefunded() == false &&
                            true == detailData.isExpired() && false == detailData.isReceived()) {
                        receivedHintText.setVisibility(View.VISIBLE);
                        receivedHintText.setText(LocaleController.getString("expiredHint", R.string.expiredHint));
                    } else if (detailData.isReceived()) {
                        receivedHintText.setVisibility(View.VISIBLE);
                        receivedHintText.setText(LocaleController.getString("ReceivedHintText", R.string.ReceivedHintText));
                    } else {
                        receivedHintText.setVisibility(View.GONE);
                    }


                    refreshStatusViews();

                    // The return notice is shown to the sender whenever the packet is not
                    // refunded, whatever its expiry.
                    if (detailData.getFromUserId() == getUserConfig().getClientUserId() && !detailData.isRefunded()) {
                        hasNotBeenReceivedHint.setVisibility(View.VISIBLE);
                        hasNotBeenReceivedHint.setText(LocaleController.getString("ReturnText", R.string.ReturnText));
                    } else {
                        hasNotBeenReceivedHint.setVisibility(View.GONE);
                    }
                }
            } else if (holder.getItemViewType() == 1) {
                // Record rows stay unfilled until data is applied; the record list is set only
                // together with detailData.
                if (detailData == null) {
                    return;
                }
                boundListCells++;
                View view = holder.itemView;
                // Rows are offset by the header, so position 1 maps to records[0].
                RedpacketRecord listData = records.get(position - 1);
                // Adapter fields hold only the row currently being bound and are overwritten by
                // each bind.
                userId = listData.getUserId();
                listHeadView = view.findViewById(R.id.listHeadView);
                listNameView = view.findViewById(R.id.listName);
                listValueView = view.findViewById(R.id.listValue);
                listTimeView = view.findViewById(R.id.listTime);
                listLegalValueView = view.findViewById(R.id.listLegalValue);
                bestLuckLayout = view.findViewById(R.id.bestLuckLayout);
                bestLuckIcon = view.findViewById(R.id.bestLuckIcon);
                bestLuckText = view.findViewById(R.id.bestLuckText);

                View divider = view.findViewById(R.id.divider);
                divider.setBackgroundColor(Theme.getColor("key_global_divider"));

                listNameView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                listValueView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                listNameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                listNameView.setSingleLine();

                listHeadView.setRoundRadius(AndroidUtilities.dp(20));
                AvatarDrawable avatarDrawable = new AvatarDrawable();
                TLRPC.User user = getMessagesController().getUser(userId);
                if (user != null) {
                    avatarDrawable.setInfo(user);
                    TLRPC.FileLocation photo = null;
                    if (user.photo != null && user.photo.photo_small != null) {
                        photo = user.photo.photo_small;
                    }
                    listHeadView.setImage(photo, "37_37", avatarDrawable);
                }
                listNameView.setText(UserObject.getUserName(user));
                // Amount and currency joined with a space, for example "2.25" and currency C give
                // "2.25 C".
                listValueView.setText(String.format("%s %s", listData.getAmount(), currency));

                String time = formatReceivedTime(listData.getTime());
                listTimeView.setText(time);

                // Same USD conversion as the header, applied to this record's amount and always
                // labelled "USD".
                String amount = getRedpacketService().formatCurrency("USD", detailData.getCurrency(), listData.getAmount());

                listLegalValueView.setText(String.format("%s %s", amount, "USD"));

                // Only the record whose user id equals the best-luck id gets the badge.
                if (userId == detailData.getBestLuckId()) {
                    bestLuckLayout.setVisibility(View.VISIBLE);
                    bestLuckText.setText(LocaleController.getString("BestLuckText", R.string.BestLuckText));
                    bestLuckIcon.setImageDrawable(Theme.bestLuckDrawable);
                } else {
                    bestLuckLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                // attachToRoot is false because the RecyclerView adds the view itself.
                view = LayoutInflater.from(context).inflate(R.layout.rpm_detail_header_cell, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.rpm_detail_list_cell, parent, false);
                createdListCells++;
            }
            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * Sets the header's status texts and the received-value layout visibility from detailData,
     * rpmType, the record list and whether the current user is the sender. Types other than 1 and
     * values above 1 change only the initial visibility.
     */
    private void refreshStatusViews() {
        int userId = getUserConfig().getClientUserId();

        if (detailData == null) {
            return;
        }


        getValueLayout.setVisibility(View.VISIBLE);
        rpmStatusLayout.setVisibility(View.VISIBLE);

        // A state of 1 hides the received-value layout, whatever the later branches do, except
        // where the sender appears among the records.
        if (detailData.getState() == 1) {
            getValueLayout.setVisibility(View.GONE);
        }

        if (this.rpmType == 1) {
            if (userId == fromUserId) {
                getValueLayout.setVisibility(View.GONE);
                // Sender with no records: the single-status line shows SingleRpmStatus3 when
                // expired, otherwise SingleRpmStatus2, with amountText and currency.
                if (records == null || records.size() == 0) {
                    groupStatusText.setVisibility(View.GONE);
                    if (detailData.isExpired()) {
                        singleStatusText.setText(String.format(LocaleController.getString("SingleRpmStatus3", R.string.SingleRpmStatus3), amountText, currency));
                    } else {
                        singleStatusText.setText(String.format(LocaleController.getString("SingleRpmStatus2", R.string.SingleRpmStatus2), amountText, currency));
                    }
                } else {
                    singleStatusText.setVisibility(View.GONE);
                    groupStatusText.setText(String.format(LocaleController.getString("SingleRpmStatus1", R.string.SingleRpmStatus1), amountText, currency));
                }
            } else {
                singleStatusText.setVisibility(View.GONE);
                groupStatusText.setText(String.format(LocaleController.getString("SingleRpmStatus1", R.string.SingleRpmStatus1), amountText, currency));
            }
        }

        if (this.rpmType > 1) {
            singleStatusText.setVisibility(View.GONE);

            if (userId == fromUserId) {
                getValueLayout.setVisibility(View.GONE);
                // A null record list counts as 0. For example, totalCount 3 with 3 records picks
                // GroupRpmStatus2. With 2 records it picks GroupRpmStatus1, which also includes
                // totalText, the sum of those 2 amounts.
                if (detailData.getTotalCount() == (records == null ? 0 : records.size())) {
                    groupStatusText.setText(String.format(LocaleController.getString("GroupRpmStatus2", R.string.GroupRpmStatus2), receivedCount, totalCount, amountText, currency));
                } else {
                    groupStatusText.setText(String.format(LocaleController.getString("GroupRpmStatus1", R.string.GroupRpmStatus1), receivedCount, totalCount, totalText, amountText, currency));
                }
                // A sender who also received a share gets the received-value layout back.
                if (records != null && records.size() > 0) {
                    for (int i = 0; i < records.size(); i++) {
                        if (userId == records.get(i).getUserId()) {
                            getValueLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // For non-senders, the expiry check runs on detailData's value string through the
                // service.
                if (getRedpacketService().isRedpacketExpired(detailData.getValue())) {
                    getValueLayout.setVisibility(View.GONE);
                }
                // Type 2 shows the formatted value with SingleRpmStatus1. Other types above 1 show
                // the received and total counts with GroupRpmStatus3.
                if (this.rpmType == 2) {
                    String amount = getRedpacketService().formatAmount(detailData.getValue());
                    groupStatusText.setText(String.format(LocaleController.getString("SingleRpmStatus1", R.string.SingleRpmStatus1), amount, currency));
                } else {
                    groupStatusText.setText(String.format(LocaleController.getString("GroupRpmStatus3", R.string.GroupRpmStatus3), receivedCount, totalCount));
                }
            }
        }
    }


    // Wraps every character that is not a date pattern letter in single quotes.
    private static String toQuotedDatePattern(String pattern) {
        // For example, "HH:mm" becomes "HH':'mm": the colon opens a quoted run, which the next 'm'
        // closes. Letters outside the list, such as 'k', also end up quoted and print literally.
        char seq[] = pattern.toCharArray();
        StringBuilder ret = new StringBuilder();
        boolean isInLiteral = false;

        // Date pattern letters, left unquoted
        char VALID_LITERAL_CHARS[] = {
                'G', 'y', 'M', 'd', 'H', 'h', 'm', 's', 'S', 'E', 'a'
        };
        for (char c : seq) {

            int index = new String(VALID_LITERAL_CHARS).indexOf(c);

            if (index >= 0) {
                if (isInLiteral) {
                    isInLiteral = false;
                    ret.append('\'');
                }
                ret.append(c);
            } else {
                if (!isInLiteral) {
                    isInLiteral = true;
                    ret.append('\'');
                }

                // An apostrophe inside a quoted run is doubled, which SimpleDateFormat reads as
                // one literal apostrophe.
                if (c == '\'')
                    ret.append("''");
                else
                    ret.append(c);
            }
        }

        // Closes a quoted run left open at the end of the pattern.
        if (isInLiteral)
            ret.append('\'');
        return ret.toString();

    }

    public static String formatReceivedTime(String stimestamp) {
        // Null gives a single space, while an unparsable value gives an empty string.
        if (stimestamp == null) return " ";
        Date date = new Date();
        try {
            // The timestamp is taken as seconds, possibly fractional; for example, "1.5" becomes
            // 1500 ms after the epoch.
            date.setTime((long) (1000 * Double.parseDouble(stimestamp)));

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }


        // Quoting lets the localized string contain any punctuation or text without breaking
        // SimpleDateFormat. The result uses the default locale and time zone.
        String formatStr = toQuotedDatePattern(LocaleController.getString("ReceivedTime", R.string.ReceivedTime));
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
        return sdf.format(date);
    }

    private void setupActionBar() {
        actionBar.setTitle(LocaleController.getString("RpmDetailActionBar", R.string.RpmDetailActionBar));
        actionBar.setBackTitle(LocaleController.getString("Back", R.string.Back));
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        ActionBarMenu actionMenu = actionBar.getRightMenu();
        // The history item is added only when hasHistory is true, and hasHistory must be set by
        // readArguments before this runs.
        if (hasHistory) {
            recordItem = actionMenu.addTextItem(ACTION_HISTORY, LocaleController.getString("RpmRecord", R.string.RpmRecord)).getTextView();
            recordItem.setTextSize(16);
            recordItem.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        }

        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // ACTION_BACK closes this fragment, and ACTION_HISTORY opens the red packet
                // history screen on top of it.
                if (id == ACTION_BACK) {
                    finishFragment();
                }
                if (id == ACTION_HISTORY) {
                    presentFragment(new RedpacketHistoryFragment2());
                }
            }
        });
    }
}
