/*
 * Composes and pays a red packet for a one-to-one chat or a group. The user enters an amount, a
 * packet count and a note, and picks a coin, a packet kind and a theme; two text watchers check
 * the entry against limits loaded from the server and enable the send button only when the checks
 * pass. onFragmentCreate reads the flags, the theme and the fraud alert and registers observers;
 * createView then builds the action bar, the views and the listeners, and loads config through
 * loadConfigV1 and/or loadConfigV2 into buildCurrencyList and applyCurrency. A CNY packet is
 * handed to RedpacketPopup. Any other coin requests the pay config, waits for
 * EVENT_PAY_CONFIG_LOADED and shows PaymentBottomSheet; it then either runs a key exchange that
 * encrypts the pay code, or signs with the fingerprint signature, before submitRedPacket sends the
 * request and handleSendResult maps the reply to dialogs.
 */
package org.normebex.ui.ptactivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.ArrayList;

import kotlin.Unit;

import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.normebex.logstatistic.StatisticLogger;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.DialogTextHelper;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.KeyStoreHelper;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.RedpacketController;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.Utilities;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.FraudFloatView;
import org.normebex.ui.MomentCommentFragment;
import org.normebex.ui.chat.ChatMembersFragment;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.PaymentBottomSheet;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.myviews.LoadingView;
import org.normebex.ui.redpacket.RedPacketDialog;
import org.normebex.ui.redpacket.RedpacketHistoryFragment;
import org.normebex.ui.redpacket.RedpacketHistoryFragment2;
import org.normebex.ui.redpacket.RedpacketPromptData;
import org.normebex.ui.redpacket.RedpacketPopup;
import org.normebex.ui.redpacket.RedpacketThemeFragment;
import org.normebex.ui.redpacket.jsondata.CoinInfo;
import org.normebex.ui.redpacket.jsondata.ConfigHolder;
import org.normebex.ui.redpacket.jsondata.ExchangeKeyRequest;
import org.normebex.ui.redpacket.jsondata.ExchangePublicKeyResult;
import org.normebex.ui.redpacket.jsondata.RedPacketInfo;
import org.normebex.ui.redpacket.jsondata.RedPacketModels;
import org.normebex.ui.redpacket.jsondata.SendRedPacketRequest;
import org.normebex.ui.transfer.CurrencyPicker;
import org.normebex.ui.transfer.PayMethodSelector;
import org.normebex.ui.wallet.ChargeActivity;
import org.normebex.ui.wallet.WalletActivity;
import org.normebex.ui.wallet.model.CoinModel;
import org.normebex.ui.wallet.model.PayConfigRes;
import org.normebex.ui.walletactivities.PaymentCodeVerifyFragment;
import org.normebex.ui.walletactivities.WalletPasswordActivity;

/**
 * Acts as the NotificationCenter delegate for connection state, red packet config changes and pay
 * config loading; onFragmentCreate adds the three observers and onFragmentDestroy removes them.
 */
public class RedPacketSendFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private TextView sendButton;
    private EditText moneyField, countField, aboutField;
    private TextView countMoneyText, promptView;
    private TextView cnyTagView, redMoneyHint, redCountHint, payTypeView, payTypeText, redCountText, redPacketsTypeView, groupCountView;
    private TextView totalMoneyView, countUnitView, legalTextView;
    private LinearLayout changeTypeLayout;
    private RelativeLayout moneyFieldLayout, redPacketsTypeLayout;
    private LinearLayout sendRedpacketLayout, exclusiveLayout, redCountLayout;
    private View rpmContentView;
    private ScrollView scrollView;
    private FrameLayout rootLayout, themeLayout, rpmAboutLayout;
    private TextView rpmHintView;
    private FraudFloatView fraudView;
    private ImageView iconRightView;
    private CurrencyPicker currencyPicker;
    private TextView exclusiveTextView;
    private BackupImageView avatarImage;
    private TextView exclusiveUserNameView;
    private TextView redPacketsLabel;
    private LoadingView loadingView;
    private ImageView iconBtcView, iconCnyView;
    private TextView themeTitleView, themeTextView;
    private ImageView themeArrowView;

    /**
     * Limits in coin units, used inside the prompt texts; applyCurrency derives the max texts by
     * dividing the converted limits back by exchangeRate, and copies minSingleText from the raw
     * minimum.
     */
    private String minSingleText, maxSingleText, maxTotalText, maxPeriodText;

    private RedpacketPromptData rpmTheme;
    private PaymentBottomSheet payDialog;
    private ActionBarMenuItem actionBarMenuItem;
    private BigDecimal balanceAmount;
    /**
     * Multiplier taking a coin amount into the unit the max limits use; every max check compares
     * amount × exchangeRate. applyCurrency replaces this default with 100 for CNY or with the
     * coin-to-USD rate for other coins, so the value here only applies before a config loads.
     */
    private BigDecimal exchangeRate = new BigDecimal(500);
    /**
     * The max values are in the converted unit, while minSingleAmount is compared with the raw
     * coin amount and maxCount bounds the packet count. applyCurrency overwrites all of them:
     * signal limit to maxSingleAmount, group limit to maxDayAmount, day limit to maxPeriodAmount,
     * remain to maxTotalAmount, group number to maxCount.
     */
    private BigDecimal maxSingleAmount = new BigDecimal(100);
    private BigDecimal maxDayAmount = new BigDecimal(3000);
    private BigDecimal maxPeriodAmount = new BigDecimal(30000);
    private BigDecimal maxTotalAmount = new BigDecimal(1000);
    private BigDecimal minSingleAmount = new BigDecimal(1e-05);
    private BigDecimal maxCount = new BigDecimal(200);

    /**
     * Shared secret from the EC key exchange in handleExchangeResult; decryptSharedKey takes its
     * first 16 bytes as the IV and its last 16 as the AES key, so it must hold at least 16 bytes.
     */
    private byte[] exchangedKey = null;
    private SharedPreferences prefs;
    private int groupMemberCount;
    /**
     * Set by the pay sheet. When true after a successful password payment, handleSendResult
     * verifies again with the fingerprint token and then clears the flag.
     */
    private boolean modifyFingerprint = false;
    /**
     * Number of fraction digits allowed for the current coin; the money watcher truncates to it,
     * and the minimum-per-packet check divides with one extra digit.
     */
    private int decimalPlaces;
    /**
     * coinType is the symbol used for all formatting and requests, and selectedCurrency is its
     * entry in currencyList; buildCurrencyList rebuilds the list, and the currency picker changes
     * the symbol and the entry together.
     */
    private CoinModel.CoinItem selectedCurrency;
    private String coinType;
    private ArrayList<CoinModel.CoinItem> currencyList = new ArrayList<>();
    private Context context;
    private int chatId, chatType;

    /**
     * true while a payment config request is pending; cleared when its notification arrives.
     */
    private boolean waitingWalletUpdate = false;

    /**
     * These are constant variables (final, with literal initializers), which is what lets
     * onPaySelected use them as switch case labels.
     */
    private final String pwdPayType = "pwdpay", fingerPayType = "fingerpay",
            noSecretPayType = "nosecrectpay", facePayType = "facepay";

    private boolean pubKeyGenerating = false;
    /**
     * Pay config delivered with EVENT_PAY_CONFIG_LOADED; its pay ways supply nonce and token in
     * submitRedPacket and the fingerprint token in getFingerPayToken.
     */
    private PayConfigRes walletInfo = null;
    /**
     * Request built by sendRedPacket on the non-CNY path; submitRedPacket completes it, and the
     * recharge paths read its symbol.
     */
    private SendRedPacketRequest sendData = null;

    private boolean isChat;
    private String pendingText;
    /**
     * Maximum number of integer digits in the amount field; applyCurrency sets it to 8 for every
     * coin.
     */
    private int maxDecimalLength;

    private boolean canPrivateChat;
    private TextView recordView;
    private int selectedIndex = -1;
    /**
     * Result of loadConfigV2; it supplies the CNY currencies and limits and is passed on to
     * RedpacketPopup.
     */
    RedPacketInfo.GetRpmResult passwordArgs;
    /**
     * Fresh EC pair made for each password payment in requestPayPubKey; its private half derives
     * exchangedKey.
     */
    private KeyPair keyPair;

    private TLRPC2.FraudAlert fraudAlert;
    /**
     * 1 is a one-to-one packet, 2 a fixed amount per packet, 3 a random split of a total, and 4 a
     * single packet for the member picked in openMemberPicker. buildView sets 1 or 3 and
     * setSendType changes it.
     */
    private int sendType;

    /**
     * Set when the view is created; handleSendResult logs the span from this moment to the send
     * result.
     */
    private long startTime;

    /**
     * Signature object handed over by the pay sheet; signPayData signs the fingerprint payload
     * with it.
     */
    private Signature paySignature = null;

    /**
     * The stored group info is passed to ChatMembersFragment when the member for sendType 4 is
     * picked.
     */
    public void setChatInfo(TLRPC.ChatFull chatInfo) {
        this.chatInfo = chatInfo;
        FileLog.p("GroupMembers info = " + this.chatInfo);
    }

    private TLRPC.ChatFull chatInfo;

    private ArrayList<RedPacketModels.CurrencyItem> currencyItems;
    private ArrayList<CoinInfo> coinInfoList;

    /**
     * Comes from loadConfigV1 or from the "data" argument. It supplies the non-CNY limits and coin
     * list, the group number for the packet-kind dialog, and the rpm token set in submitRedPacket.
     */
    ConfigHolder configArgs;
    /**
     * Set by loadRpmSettings. rpmEnabled makes loadConfigV1 the first load, rpmEnabledV2 adds
     * loadConfigV2 and the CNY currencies, and both together give the two-item history menu.
     */
    private boolean rpmEnabled, rpmEnabledV2;

    private RedPacketSendDelegate delegate;

    /**
     * Pay method last chosen in the sheet; it starts as password pay, is sent in the request and
     * is saved as the wallet's pay type after a success.
     */
    private String payType = "pwdpay";

    /**
     * Member chosen for sendType 4; 0 means none, which keeps the send button disabled and makes
     * the click do nothing.
     */
    private int exclusiveUserId;

    public void setDelegate(RedPacketSendDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Needs rpmEnabled and rpmEnabledV2 loaded first. With both on, a dropdown offers the two
     * record screens as ids 10 and 11. With one on, a single text item carries id 10 or 11
     * directly, so the one listener below serves both layouts.
     */
    private void setupActionBar() {
        if (isChat) {
            actionBar.setTitle(LocaleController.getString("SendGroupRpm", x260ky.m720gs.a2m0t.wz00h.R.string.SendGroupRpm));

        } else {
            actionBar.setTitle(LocaleController.getString("SendRpm", x260ky.m720gs.a2m0t.wz00h.R.string.SendRpm));
        }
        actionBar.setBackIconResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.ic_ab_back);
        ActionBarMenu actionBarMenu = actionBar.getRightMenu();
        if (rpmEnabled && rpmEnabledV2) {
            actionBarMenuItem = actionBarMenu.addItem(0, LocaleController.getString("RpmRecord", x260ky.m720gs.a2m0t.wz00h.R.string.RpmRecord));
            actionBarMenuItem.addSubItem(10, Theme.ICON_BTC, LocaleController.getString("DigitalRpm", x260ky.m720gs.a2m0t.wz00h.R.string.DigitalRpm));
            actionBarMenuItem.addSubItem(11, Theme.ICON_CNY, LocaleController.getString("LegalRpm", x260ky.m720gs.a2m0t.wz00h.R.string.LegalRpm));
        } else {
            recordView = actionBarMenu.addTextItem(rpmEnabled ? 10 : 11, LocaleController.getString("RpmRecord", x260ky.m720gs.a2m0t.wz00h.R.string.RpmRecord)).getTextView();
            recordView.setTextSize(16);
            recordView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        }
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // -1 is the back icon. The method does not return here, but no later branch
                // matches -1.
                if (id == -1) {
                    finishFragment();
                }
                // Id 10 opens the record screen for the version 1 packets and id 11 the one for
                // version 2, matching the rpmEnabled choice above.
                if (id == 10) {
                    presentFragment(new RedpacketHistoryFragment2());
                } else if (id == 11) {
                    presentFragment(new RedpacketHistoryFragment());
                }
            }
        });
    }

    /**
     * Merges coins from passwordArgs, with icons and balances from the wallet controller, and from
     * configArgs, with values from the config itself, into currencyList, and picks
     * selectedCurrency. An empty or null list from either source returns before applyCurrency
     * runs, which leaves the limits unchanged. If the saved coin matches no entry,
     * selectedCurrency keeps its earlier value, and showCurrencyPicker treats a null selection as
     * a load failure.
     */
    private void buildCurrencyList() {
        currencyList.clear();
        coinType = getWalletController().getDefaultCoinType();
        if (passwordArgs != null) {
            currencyItems = passwordArgs.getCurrencys();
            if (currencyItems == null || currencyItems.size() <= 0) {
                return;
            }
            for (RedPacketModels.CurrencyItem item : currencyItems) {
                String type = item.getSymbol();
                String icon = getWalletController().getCoinIcon(type);
                String balance = getWalletController().getCoinBalance(type);
                CoinModel.CoinItem.CoinRules coinRules = new CoinModel.CoinItem.CoinRules(0, 2, new String[]{"cny"}, new CoinModel.CoinItem.CoinRules.CoinRule[]{});
                CoinModel.CoinItem coinItem = new CoinModel.CoinItem(type, icon, coinRules, "", "", "", balance);
                currencyList.add(coinItem);
                // Only true on the first entry when no coin type was saved; that entry becomes the
                // selection and is saved. After that coinType is non-empty, so later entries are
                // matched by symbol only.
                if (TextUtils.isEmpty(coinType)) {
                    coinType = currencyItems.get(0).getSymbol();
                    selectedCurrency = coinItem;
                    getWalletController().saveCoinType(coinType);
                } else {
                    if (coinType.equals(type)) {
                        selectedCurrency = coinItem;
                    }
                }
            }
        }

        // When both configs are loaded, both sets of coins are appended to the same list; the
        // saved coinType, if any, selects across both.
        if (configArgs != null) {
            coinInfoList = configArgs.getCoinInfos();
            if (coinInfoList == null || coinInfoList.size() <= 0) {
                return;
            }
            for (CoinInfo info : coinInfoList) {
                String type = info.getSymbol();
                String icon = info.getIconurl();
                String balance = info.getBalance();
                CoinModel.CoinItem.CoinRules coinRules = new CoinModel.CoinItem.CoinRules(0, 2, new String[]{"cny"}, new CoinModel.CoinItem.CoinRules.CoinRule[]{});
                CoinModel.CoinItem coinItem = new CoinModel.CoinItem(type, icon, coinRules, "", "", "", balance);
                currencyList.add(coinItem);
                if (TextUtils.isEmpty(coinType)) {
                    coinType = coinInfoList.get(0).getSymbol();
                    selectedCurrency = coinItem;
                    getWalletController().saveCoinType(coinType);
                } else {
                    if (coinType.equals(type)) {
                        selectedCurrency = coinItem;
                    }
                }
            }
        }

        // Loads the decimals and limits for the chosen coin and clears both input fields.
        applyCurrency(coinType);

    }

    private void setupListeners() {
        rpmContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.hideKeyboard(rpmContentView);
            }
        });

        exclusiveLayout.setOnClickListener(v -> openMemberPicker(v));

        redPacketsTypeView.setOnClickListener(view -> showTypeDialog(view));
        // Focus moves off the text fields before the keyboard is hidden and the currency picker
        // opens.
        changeTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTypeLayout.requestFocus();
                AndroidUtilities.hideKeyboard(changeTypeLayout);
                showCurrencyPicker();
            }
        });

        // The limit checks are not repeated here; a disabled button gets no clicks, so the
        // watchers' checks gate this path.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The amount must be typed. In a group the count must also be typed, except for
                // sendType 4, which needs a chosen member instead and ignores the click without
                // one.
                if (moneyField.getText().toString().isEmpty()) {
                    shakeField(moneyField);
                } else if (isChat) {
                    if (countField.getText().toString().isEmpty() && sendType != 4) {
                        shakeField(countField);
                        return;
                    } else if (sendType == 4 && exclusiveUserId == 0) {
                        return;
                    }
                    sendRedPacket();
                } else {
                    sendRedPacket();
                }

            }
        });

        countField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Collapses a leading double zero: "007" becomes "07", with the cursor after the
                // first character. A single "0" and "05" are left as typed.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {

                    if (s.toString().substring(1, 2).equals("0")) {
                        countField.setText(s.subSequence(1, s.length()));
                        countField.setSelection(1);
                    }

                }

                // An empty count leaves count1 at zero here, unlike the money watcher, which uses
                // 1. A typed 0 becomes 1, so the products and divisions below work with at least
                // one packet.
                BigDecimal count1, money;
                if (TextUtils.isEmpty(countField.getText())) {
                    promptView.setVisibility(View.GONE);
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_disable);
                    setNoticeColor(1, false);
                    count1 = BigDecimal.ZERO;
                } else {
                    count1 = new BigDecimal(countField.getText().toString());
                    if (count1.compareTo(new BigDecimal(0)) == 0) {
                        count1 = new BigDecimal(1);
                    }
                }
                if (TextUtils.isEmpty(moneyField.getText())) {
                    money = new BigDecimal(0);
                } else {
                    money = new BigDecimal(moneyField.getText().toString());
                }
                // total is the money for one entry in the converted unit: 2.5 at rate 100 gives
                // 250.
                BigDecimal total = money.multiply(exchangeRate);
                switch (sendType) {
                    // Checks run in order and the first failure sets the prompt: money × count
                    // against maxTotalAmount, count against maxCount, per-packet money against
                    // maxSingleAmount, money × count against maxDayAmount, then money against
                    // minSingleAmount. With empty money only the count limit applies. Example: 0.5
                    // each at rate 100 and count 3 gives 50 per packet and 150 for the pack.
                    case 2:
                        // fixed amount per packet
                        if (money.equals(BigDecimal.ZERO)) {
                            if (count1.compareTo(maxCount) > 0) {
                                showPrompt(String.format(LocaleController.getString("PromptMaxCount", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxCount), maxCount.toBigInteger(), coinType));
                                setNoticeColor(1, true);
                            }
                        } else if (total.multiply(count1).compareTo(maxTotalAmount) > 0) {
                            showPrompt(LocaleController.getString("PromptDayMax", x260ky.m720gs.a2m0t.wz00h.R.string.PromptDayMax));
                            setNoticeColor(0, true);
                        } else if (count1.compareTo(maxCount) > 0) {
                            showPrompt(String.format(LocaleController.getString("PromptMaxCount", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxCount), maxCount.toBigInteger(), coinType));
                            setNoticeColor(1, true);
                        } else if (total.compareTo(maxSingleAmount) > 0) {
                            showPrompt(String.format(LocaleController.getString("PromptMaxSingle", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxSingle), maxSingleText, coinType));
                            setNoticeColor(0, true);
                        } else if (total.multiply(count1).compareTo(maxDayAmount) > 0) {
                            showPrompt(String.format(LocaleController.getString("PromptMaxTotal", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxTotal), maxTotalText, coinType));
                            setNoticeColor(0, true);
                        } else if (money.compareTo(minSingleAmount) < 0) {
                            showPrompt(String.format(LocaleController.getString("PromptMinSingle", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMinSingle), minSingleText, coinType));
                            setNoticeColor(0, true);
                        } else {
                            // Only when every check passes is the button enabled and both groups
                            // of labels set back to the normal color.
                            promptView.setVisibility(View.GONE);
                            sendButton.setEnabled(true);
                            sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_default);
                            setNoticeColor(0, false);
                            setNoticeColor(1, false);
                        }
                        // For fixed packets the displayed total is money × count, e.g. 0.5 × 3 =
                        // 1.5, and the legal-value line follows it.
                        String amountStr = getWalletController().formatAmount(coinType, money.multiply(count1).toString());
                        countMoneyText.setText(amountStr);
                        updateLegalValue(amountStr);
                        break;
                    // Here money is the whole pack, so total is compared directly with the pack
                    // limits, and the per-packet bounds come from dividing by count. Example:
                    // money 1.5 at rate 100 with count 4 gives 150 / 4 = 37.500 against
                    // maxSingleAmount; with 2 decimals, 1.5 / 4 = 0.375 against minSingleAmount.
                    case 3:
                        // total amount split at random
                        if (money.equals(BigDecimal.ZERO)) {
                            if (count1.compareTo(maxCount) > 0) {
                                showPrompt(String.format(LocaleController.getString("PromptMaxCount", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxCount), maxCount.toBigInteger(), coinType));
                                setNoticeColor(1, true);
                            } else {
                                promptView.setVisibility(View.GONE);
                                setNoticeColor(1, false);
                            }
                        } else if (total.compareTo(maxTotalAmount) > 0) {
                            showPrompt(LocaleController.getString("PromptDayMax", x260ky.m720gs.a2m0t.wz00h.R.string.PromptDayMax));
                            setNoticeColor(0, true);
                        } else if (count1.compareTo(maxCount) > 0) {
                            showPrompt(String.format(LocaleController.getString("PromptMaxCount", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxCount), maxCount.toBigInteger(), coinType));
                            setNoticeColor(1, true);
                        } else if (total.compareTo(maxDayAmount) > 0) {
                            showPrompt(String.format(LocaleController.getString("PromptMaxTotal", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxTotal), maxTotalText, coinType));
                            setNoticeColor(0, true);
                        } else if (!TextUtils.isEmpty(countField.getText()) && total.divide(count1, 3, BigDecimal.ROUND_DOWN).compareTo(maxSingleAmount) > 0) {
                            showPrompt(String.format(LocaleController.getString("PromptMaxSingle", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxSingle), maxSingleText, coinType));
                            setNoticeColor(0, true);
                        } else if (!TextUtils.isEmpty(countField.getText()) && money.divide(count1, decimalPlaces + 1, BigDecimal.ROUND_DOWN).compareTo(minSingleAmount) < 0) {
                            showPrompt(String.format(LocaleController.getString("PromptMinSingle", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMinSingle), minSingleText, coinType));
                            setNoticeColor(0, true);
                        } else {
                            promptView.setVisibility(View.GONE);
                            sendButton.setEnabled(true);
                            sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_default);
                            setNoticeColor(0, false);
                            setNoticeColor(1, false);
                        }
                        // Random packets show the entered total unchanged, without multiplying by
                        // count.
                        String amountStr2 = getWalletController().formatAmount(coinType, money.toString());
                        countMoneyText.setText(amountStr2);
                        updateLegalValue(amountStr2);
                        break;
                    // Types 1 and 4 hide the count row, so count edits change nothing for them.
                    default:
                        break;
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged. The hint shows only when the field is empty. A zero
                // count turns the button off again here: onTextChanged treated 0 as 1 and may have
                // enabled sending, and showPrompt now disables it.
                if (TextUtils.isEmpty(s.toString())) {
                    redCountHint.setVisibility(View.VISIBLE);
                } else {
                    redCountHint.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(countField.getText())) {
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_disable);
                } else if (new BigDecimal(s.toString()).compareTo(BigDecimal.ZERO) == 0) {
                    showPrompt(LocaleController.getString("PromptZeroCount", x260ky.m720gs.a2m0t.wz00h.R.string.PromptZeroCount));
                    setNoticeColor(1, true);
                }
                // Same double-zero collapse as above, done on the Editable; the delete runs this
                // watcher again with the shorter text.
                if (s.toString().length() > 1 && s.toString().startsWith("0")) {
                    if (s.toString().substring(1, 2).equals("0")) {
                        s.delete(0, 1);
                    }
                }
            }
        });

        moneyField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until the coin list for the enabled config version has loaded, no limits are
                // known, so edits are not checked.
                if ((coinInfoList == null || coinInfoList.size() == 0) && rpmEnabled) {
                    return;
                }
                if ((currencyItems == null || currencyItems.size() == 0) && rpmEnabledV2) {
                    return;
                }
                // The edits below call setText, which runs this watcher again with the corrected
                // text; the current pass goes on with its local copy s.
                EditText editText = moneyField;
                String temp = s.toString();
                // formatAmount is called only for its exception: if the text does not parse as an
                // amount, the last typed character is removed. An empty field is checked as "0",
                // so the substring never runs on an empty string.
                try {
                    if (TextUtils.isEmpty(temp)) {
                        getWalletController().formatAmount(coinType, "0");
                    } else {
                        getWalletController().formatAmount(coinType, temp);
                    }
                } catch (NumberFormatException e) {
                    moneyField.setText(temp.substring(0, temp.length() - 1));
                    moneyField.setSelection(moneyField.length());
                }

                // Caps the integer part at maxDecimalLength digits while keeping the fraction:
                // with 8, "123456789.5" becomes "12345678.5".
                if (s.toString().contains(".")) {

                    if ((s.toString().indexOf(".")) > maxDecimalLength) {
                        String sn = s.toString().substring(0, maxDecimalLength);

                        s = sn + s.toString().substring(s.toString().indexOf("."));

                        editText.setText(s);
                        editText.setSelection(maxDecimalLength);
                    }
                } else {
                    // Without a point the whole text is the integer part: "123456789" becomes
                    // "12345678", with the cursor at the end.
                    if (s.toString().length() > maxDecimalLength) {
                        s = s.toString().substring(0, maxDecimalLength);
                        editText.setText(s);
                        editText.setSelection(maxDecimalLength);
                    }
                }

                // Trims the fraction to decimalPlaces digits: with 2, "1.2345" has 4 digits after
                // the point and becomes "1.23", with the cursor at the end.
                if (s.toString().contains(".")) {

                    if (((s.length() - 1) - s.toString().indexOf(".")) > decimalPlaces) {
                        s = s.toString().substring(0, (s.toString().indexOf(".") + decimalPlaces + 1));
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }

                // Collapses "00" at the start to "0"; "05" and "0.5" pass through.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {

                    if (s.toString().substring(1, 2).equals("0")) {
                        editText.setText(s.subSequence(1, s.length()));
                        editText.setSelection(1);
                    }

                }

                // A leading point gets a zero in front: ".5" becomes "0.5", with the cursor after
                // the point.
                if (s.toString().startsWith(".")) {
                    editText.setText(String.format("0.%s", s.subSequence(1, s.length())));
                    editText.setSelection(2);
                }


                BigDecimal amount;
                // Empty field: show the formatted zero total, disable sending and reset the amount
                // colors; no limit checks run.
                if (TextUtils.isEmpty(moneyField.getText())) {
                    promptView.setVisibility(View.GONE);
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_disable);
                    setNoticeColor(0, false);
                    String amountStr = getWalletController().formatAmount(coinType, "0");
                    countMoneyText.setText(amountStr);
                    updateLegalValue(amountStr);
                    return;
                }
                // A lone "." does not parse as a BigDecimal, so it counts as zero.
                if (s.toString().equals(".")) {
                    amount = new BigDecimal(0);
                } else {
                    amount = new BigDecimal(s.toString());

                }
                // total is the entered amount in the converted unit. count1 falls back to 1 when
                // the count is empty or zero, so the products and divisions below stay valid.
                BigDecimal total = amount.multiply(exchangeRate);
                BigDecimal count1;
                if (TextUtils.isEmpty(countField.getText())) {
                    count1 = new BigDecimal(1);
                } else {
                    count1 = new BigDecimal(countField.getText().toString());
                    if (count1.compareTo(new BigDecimal(0)) == 0) {
                        count1 = new BigDecimal(1);
                    }
                }

                // A zero amount disables sending without showing a prompt.
                if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    String amountStr = getWalletController().formatAmount(coinType, amount.toString());
                    countMoneyText.setText(amountStr);
                    updateLegalValue(amountStr);

                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_disable);
                    setNoticeColor(0, false);
                    promptView.setVisibility(View.GONE);
                } else {
                    if (isChat) {
                        if (TextUtils.isEmpty(RedPacketSendFragment.this.moneyField.getText())) {
                            promptView.setVisibility(View.GONE);
                            sendButton.setEnabled(false);
                            sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_disable);
                            setNoticeColor(0, false);
                        }
                        switch (sendType) {
                            // The pack sum amount × count is checked against maxTotalAmount and
                            // then maxDayAmount, the per-packet amount against maxSingleAmount and
                            // minSingleAmount, and then the count. Example: 2 each × 5 at rate 100
                            // gives total1 1000. An empty count still leaves sending disabled once
                            // the amount checks pass.
                            case 2:
                                // fixed amount per packet
                                BigDecimal sum1 = amount.multiply(count1);
                                BigDecimal total1 = sum1.multiply(exchangeRate);
                                if (total1.compareTo(maxTotalAmount) > 0) {
                                    showPrompt(LocaleController.getString("PromptDayMax", x260ky.m720gs.a2m0t.wz00h.R.string.PromptDayMax));
                                    setNoticeColor(0, true);
                                } else if (total1.compareTo(maxDayAmount) > 0) {
                                    showPrompt(String.format(LocaleController.getString("PromptMaxTotal", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxTotal), maxTotalText, coinType));
                                    setNoticeColor(0, true);
                                } else if (total.compareTo(maxSingleAmount) > 0) {
                                    showPrompt(String.format(LocaleController.getString("PromptMaxSingle", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxSingle), maxSingleText, coinType));
                                    setNoticeColor(0, true);
                                } else if (amount.compareTo(minSingleAmount) < 0) {
                                    showPrompt(String.format(LocaleController.getString("PromptMinSingle", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMinSingle), minSingleText, coinType));
                                    setNoticeColor(0, true);
                                } else if (count1.compareTo(maxCount) > 0) {
                                    showPrompt(String.format(LocaleController.getString("PromptMaxCount", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxCount), maxCount.toBigInteger(), coinType));
                                    setNoticeColor(1, true);
                                } else if (countField.getText().toString().equals("0")) {
                                    showPrompt(LocaleController.getString("PromptZeroCount", x260ky.m720gs.a2m0t.wz00h.R.string.PromptZeroCount));
                                    setNoticeColor(1, true);
                                } else if (TextUtils.isEmpty(countField.getText())) {
                                    promptView.setVisibility(View.GONE);
                                    sendButton.setEnabled(false);
                                } else {
                                    promptView.setVisibility(View.GONE);
                                    sendButton.setEnabled(true);
                                    sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_default);
                                    setNoticeColor(0, false);
                                }

                                String amountStr = getWalletController().formatAmount(coinType, sum1.toString());
                                countMoneyText.setText(amountStr);
                                updateLegalValue(amountStr);
                                break;
                            // The entered value is the whole pack, so total itself is checked
                            // against the pack limits; the per-packet bounds divide by count and
                            // only run when a count was typed.
                            case 3:
                                // total amount split at random
                                String amountStr2 = getWalletController().formatAmount(coinType, amount.toString());
                                countMoneyText.setText(amountStr2);
                                updateLegalValue(amountStr2);
                                if (total.compareTo(maxTotalAmount) > 0) {
                                    showPrompt(LocaleController.getString("PromptDayMax", x260ky.m720gs.a2m0t.wz00h.R.string.PromptDayMax));
                                    setNoticeColor(0, true);
                                } else if (total.compareTo(maxDayAmount) > 0) {
                                    showPrompt(String.format(LocaleController.getString("PromptMaxTotal", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxTotal), maxTotalText, coinType));
                                    setNoticeColor(0, true);
                                } else if (!TextUtils.isEmpty(countField.getText()) && amount.divide(count1, decimalPlaces + 1, BigDecimal.ROUND_DOWN).compareTo(minSingleAmount) < 0) {
                                    showPrompt(String.format(LocaleController.getString("PromptMinSingle", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMinSingle), minSingleText, coinType));
                                    setNoticeColor(0, true);
                                } else if (count1.compareTo(maxCount) > 0) {
                                    showPrompt(String.format(LocaleController.getString("PromptMaxCount", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxCount), maxCount.toBigInteger(), coinType));
                                    setNoticeColor(1, true);
                                } else if (countField.getText().toString().equals("0")) {
                                    showPrompt(LocaleController.getString("PromptZeroCount", x260ky.m720gs.a2m0t.wz00h.R.string.PromptZeroCount));
                                    setNoticeColor(1, true);
                                } else if (!TextUtils.isEmpty(countField.getText()) && total.divide(count1, 3, BigDecimal.ROUND_DOWN).compareTo(maxSingleAmount) > 0) {
                                    showPrompt(String.format(LocaleController.getString("PromptMaxSingle", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxSingle), maxSingleText, coinType));
                                    setNoticeColor(0, true);
                                } else if (TextUtils.isEmpty(countField.getText())) {
                                    promptView.setVisibility(View.GONE);
                                    setNoticeColor(0, false);
                                    sendButton.setEnabled(false);
                                } else {
                                    promptView.setVisibility(View.GONE);
                                    sendButton.setEnabled(true);
                                    sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_default);
                                    setNoticeColor(0, false);
                                }
                                break;

                            // A single packet. applyCurrency clears the count field on each type
                            // change and the row is hidden, so count1 is 1 here and sum2 equals
                            // the amount. Sending stays off until a member is chosen, and
                            // onMemberSelected runs this watcher again so the check is redone.
                            case 4:
                                BigDecimal sum2 = amount.multiply(count1);
                                BigDecimal total2 = sum2.multiply(exchangeRate);
                                if (total2.compareTo(maxTotalAmount) > 0) {
                                    showPrompt(LocaleController.getString("PromptDayMax", x260ky.m720gs.a2m0t.wz00h.R.string.PromptDayMax));
                                    setNoticeColor(0, true);
                                } else if (total2.compareTo(maxDayAmount) > 0) {
                                    showPrompt(String.format(LocaleController.getString("PromptMaxTotal", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxTotal), maxTotalText, coinType));
                                    setNoticeColor(0, true);
                                } else if (total.compareTo(maxSingleAmount) > 0) {
                                    showPrompt(String.format(LocaleController.getString("PromptMaxSingle", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxSingle), maxSingleText, coinType));
                                    setNoticeColor(0, true);
                                } else if (amount.compareTo(minSingleAmount) < 0) {
                                    showPrompt(String.format(LocaleController.getString("PromptMinSingle", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMinSingle), minSingleText, coinType));
                                    setNoticeColor(0, true);
                                } else if (exclusiveUserId == 0) {
                                    promptView.setVisibility(View.GONE);
                                    setNoticeColor(0, false);
                                    sendButton.setEnabled(false);
                                } else {
                                    promptView.setVisibility(View.GONE);
                                    sendButton.setEnabled(true);
                                    sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_default);
                                    setNoticeColor(0, false);
                                }
                                String amountStr1 = getWalletController().formatAmount(coinType, sum2.toString());
                                countMoneyText.setText(amountStr1);
                                updateLegalValue(amountStr1);
                                break;
                        }


                    } else {
                        // One-to-one. Example at the CNY rate of 100: 1.5 becomes 150 for the
                        // checks against maxSingleAmount and maxTotalAmount, while 1.5 itself is
                        // compared with minSingleAmount.
                        if (total.compareTo(maxSingleAmount) > 0) {
                            showPrompt(String.format(LocaleController.getString("PromptMaxSingle", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMaxSingle), maxSingleText, coinType));
                            setNoticeColor(0, true);
                        } else if (amount.compareTo(minSingleAmount) < 0) {
                            showPrompt(String.format(LocaleController.getString("PromptMinSingle", x260ky.m720gs.a2m0t.wz00h.R.string.PromptMinSingle), minSingleText, coinType));
                            setNoticeColor(0, true);
                        } else if (total.compareTo(maxTotalAmount) > 0) {
                            showPrompt(LocaleController.getString("PromptDayMax", x260ky.m720gs.a2m0t.wz00h.R.string.PromptDayMax));
                            setNoticeColor(0, true);
                        } else {
                            promptView.setVisibility(View.GONE);
                            sendButton.setEnabled(true);
                            sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_default);
                            setNoticeColor(0, false);
                        }
                        String amountStr2 = getWalletController().formatAmount(coinType, amount.toString());
                        countMoneyText.setText(amountStr2);
                        updateLegalValue(amountStr2);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    redMoneyHint.setVisibility(View.VISIBLE);
                } else {
                    redMoneyHint.setVisibility(View.GONE);
                }
            }

        });

        // The chosen theme comes back through the listener and updates the theme name and the
        // note's hint; any note already typed is kept.
        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedpacketThemeFragment themeFragment = new RedpacketThemeFragment();
                themeFragment.setThemeListener(new RedpacketThemeFragment.ThemeListener() {
                    @Override
                    public void onThemeSelected(RedpacketPromptData data) {
                        rpmTheme = data;
                        refreshThemeView();
                    }
                });
                presentFragment(themeFragment);
            }
        });

        // Closing the banner hands back an alert, and refreshFraudView re-evaluates it.
        fraudView.setOnCloseListener(info -> onFraudAlertUpdated(info));

    }

    /**
     * Password pay goes through requestPayPubKey and the key exchange before submitRedPacket;
     * fingerprint pay submits at once with an empty password, using the signature stored here. Any
     * other type is only recorded.
     */
    private void initPayDialog(Context context) {
        payDialog = new PaymentBottomSheet(context, this);
        payDialog.setDelegate(new PayMethodSelector.PayListener() {
            @Override
            public void onPaySelected(String type, Signature signature, boolean modify) {
                payType = type;
                modifyFingerprint = modify;
                paySignature = signature;

                switch (type) {
                    case pwdPayType:
                        requestPayPubKey();
                        break;
                    case fingerPayType:
                        submitRedPacket("");
                        break;
                }
            }

            @Override
            public void onDismiss() {
                payDialog.dismiss();
            }
        });
    }

    /**
     * Moves all amount state to a coin: clears both fields (which fires their watchers), then sets
     * the decimals, maxDecimalLength, exchangeRate, the minimum, the balance and the limits, and
     * finally the limit texts. CNY reads from the rpm controller and passwordArgs and hides the
     * legal-value line; other coins read from the wallet controller and configArgs, so the
     * matching source must be loaded first.
     */
    private void applyCurrency(String currency) {
        if (currency.equals("CNY")) {
            FileLog.p("rpm_v2---initrpm");
            legalTextView.setVisibility(View.GONE);
            redMoneyHint.setText("0.00");
            moneyField.getText().clear();
            countField.getText().clear();
            String amountStr = getWalletController().formatAmount(currency, "0");
            countMoneyText.setText(amountStr);

            decimalPlaces = getRpmController().getDecimals(currency);
            maxDecimalLength = 8;
            // CNY uses the same scale of 100 that sendRedPacket applies to the amount.
            exchangeRate = new BigDecimal(100);

            minSingleAmount = new BigDecimal(getRpmController().getMinAmount(currency));
            balanceAmount = new BigDecimal(getRpmController().getBalance(currency));

            maxSingleAmount = new BigDecimal(passwordArgs.getSignalLimit());
            maxDayAmount = new BigDecimal(passwordArgs.getGroupLimit());
            maxPeriodAmount = new BigDecimal(passwordArgs.getDayLimit());
            maxTotalAmount = new BigDecimal(passwordArgs.getRemain());
            maxCount = new BigDecimal(passwordArgs.getGroupNum());

            minSingleText = minSingleAmount.toString();
            if (BigDecimal.ZERO.compareTo(exchangeRate) == 0) {
                BigDecimal defaultValue = RedpacketController.DEFAULT_VALUE;
                maxSingleText = defaultValue.toString();
                maxTotalText = defaultValue.toString();
                maxPeriodText = defaultValue.toString();
            } else {
                // Limits are shown in coin units by dividing back by the rate, truncated to the
                // coin's decimals: 20000 at rate 100 with 2 decimals gives "200.00".
                maxSingleText = maxSingleAmount.divide(exchangeRate, decimalPlaces, BigDecimal.ROUND_DOWN).toString();
                maxTotalText = maxDayAmount.divide(exchangeRate, decimalPlaces, BigDecimal.ROUND_DOWN).toString();
                maxPeriodText = maxPeriodAmount.divide(exchangeRate, decimalPlaces, BigDecimal.ROUND_DOWN).toString();
            }

        } else {
            FileLog.p("rpm---initrpm");
            legalTextView.setVisibility(View.VISIBLE);
            moneyField.getText().clear();
            countField.getText().clear();
            String amountStr = getWalletController().formatAmount(currency, "0");
            countMoneyText.setText(amountStr);
            updateLegalValue(amountStr);

            decimalPlaces = getWalletController().getDecimalPlaces(currency);
            maxDecimalLength = 8;
            // The hint shows zero with the coin's decimals, e.g. "0.00" for 2.
            redMoneyHint.setText(BigDecimal.ZERO.setScale(decimalPlaces).toString());


            // Rate from this coin to USD; updateLegalValue shows amounts in the same USD unit.
            exchangeRate = new BigDecimal(getWalletController().getExchangeRate(currency, "USD"));

            minSingleAmount = new BigDecimal(getWalletController().getMinAmount(currency));
            balanceAmount = new BigDecimal(getWalletController().getCoinBalance(currency));

            maxSingleAmount = new BigDecimal(configArgs.getSignalLimit());
            maxDayAmount = new BigDecimal(configArgs.getGroupLimit());
            maxPeriodAmount = new BigDecimal(configArgs.getDayLimit());
            maxTotalAmount = new BigDecimal(configArgs.getRemain());
            maxCount = new BigDecimal(configArgs.getGroupNumLimit());

            minSingleText = minSingleAmount.toString();
            // A zero rate would make the divisions below throw, so the controller's default value
            // is shown for all three texts instead.
            if (BigDecimal.ZERO.compareTo(exchangeRate) == 0) {
                BigDecimal defaultValue = RedpacketController.DEFAULT_VALUE;
                maxSingleText = defaultValue.toString();
                maxTotalText = defaultValue.toString();
                maxPeriodText = defaultValue.toString();
            } else {
                maxSingleText = maxSingleAmount.divide(exchangeRate, decimalPlaces, BigDecimal.ROUND_DOWN).toString();
                maxTotalText = maxDayAmount.divide(exchangeRate, decimalPlaces, BigDecimal.ROUND_DOWN).toString();
                maxPeriodText = maxPeriodAmount.divide(exchangeRate, decimalPlaces, BigDecimal.ROUND_DOWN).toString();
            }
        }
        // Both the picker row and the total line show the chosen symbol.
        payTypeView.setText(currency);
        payTypeText.setText(currency);
    }

    /**
     * For chatType 3, version 1 also needs the channel flag, and version 2 uses only the channel
     * flag; any other chat type uses the general flags. Missing keys read as false, and with
     * rpmEnabled false createView goes to loadConfigV2.
     */
    private void loadRpmSettings() {
        boolean rpm = prefs.getBoolean("rpm_enabled", false);
        boolean chanRpm = prefs.getBoolean("chan_rpm_enabled", false);
        boolean rpm_v2 = prefs.getBoolean("rpm_enabled_v2", false);
        boolean chan_rpm_v2 = prefs.getBoolean("chan_rpm_enabled_v2", false);
        if (chatType != 3) {
            rpmEnabled = rpm;
            rpmEnabledV2 = rpm_v2;
        } else {
            rpmEnabled = rpm && chanRpm;
            rpmEnabledV2 = chan_rpm_v2;
        }
    }

    /**
     * Must run before buildView, which reads the theme's name.
     */
    private void loadWalletState() {
        getWalletController().prepareRpmTheme();
        rpmTheme = getWalletController().getRpmTheme();
        getWalletController().setRpmTheme(rpmTheme);
    }

    /**
     * Inflates the layout into rootLayout, which becomes fragmentView, looks up each view and
     * applies theme colors, then sets the group or one-to-one layout and the starting sendType.
     * Needs rpmTheme from loadWalletState, and creates the pay sheet that later steps use.
     */
    private void buildView(Context context) {
        View baseView = LayoutInflater.from(context).inflate(x260ky.m720gs.a2m0t.wz00h.R.layout.activity_rpm_layout, null, false);
        // One rounded background, chosen for dark or light theme, is reused for each card in the
        // form.
        Drawable drawable = context.getResources().getDrawable(Theme.isDarkTheme() ? x260ky.m720gs.a2m0t.wz00h.R.drawable.round_color_1c1c1e : x260ky.m720gs.a2m0t.wz00h.R.drawable.round_color_white);

        rootLayout = new FrameLayout(context);
        rootLayout.addView(baseView);
        fragmentView = rootLayout;

        scrollView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.redLayout);
        rpmContentView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.rpm_content);
        moneyFieldLayout = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.moneyFieldLayout);
        sendRedpacketLayout = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.sendRekpkgLayout);
        totalMoneyView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.redTotalMoney);
        redCountLayout = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.redCountLayout);
        redCountLayout.setBackground(drawable);
        countField = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.redCountField);
        redCountHint = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.redCountHint);

        aboutField = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.redAboutField);
        moneyField = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.redMoneyField);
        redMoneyHint = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.redMoneyHint);

        countMoneyText = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.countMoney);

        cnyTagView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.cnyTag);
        sendButton = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.btnRedSend);

        redCountText = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.redCountText);

        redPacketsTypeView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvRedPacketsType);
        groupCountView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.groupCount);
        redPacketsTypeLayout = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.layoutRedPacketsType);
        redPacketsTypeLayout.setBackground(drawable);

        exclusiveLayout = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.exclusiveLayout);
        exclusiveLayout.setBackground(drawable);
        avatarImage = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.avatarImage);
        exclusiveTextView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.exclusiveText);
        exclusiveUserNameView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.exclusiveUserName);
        redPacketsLabel = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.tvRedPackets);

        changeTypeLayout = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.changeBtcType);
        payTypeView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.rpmPayType);
        payTypeText = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.rpmPayTypeText);
        promptView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.rpmPrompt);
        fraudView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.fraudView);
        countUnitView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.countUnit);
        rpmAboutLayout = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.rpmAboutLayout);
        legalTextView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.legalText);
        rpmHintView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.rpmHintText);
        iconRightView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.iconRight);
        loadingView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.loadingView);
        iconCnyView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.iconCny);

        iconBtcView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.iconBtc);
        themeLayout = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.themeLayout);
        themeTitleView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.themeTitle);
        themeTextView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.themeText);
        themeArrowView = baseView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.themeArrow);


        scrollView.setBackgroundColor(Theme.getColor("key_chat_potato_rpm_bg_color"));
        moneyFieldLayout.setBackground(drawable);
        totalMoneyView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        redMoneyHint.setTextColor(Theme.getColor("key_chat_potato_rpm_default_hint_color"));
        payTypeView.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"));

        redPacketsTypeView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        redCountText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        countUnitView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        countField.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        redCountHint.setHintTextColor(Theme.getColor("key_chat_potato_rpm_default_hint_color"));
        groupCountView.setTextColor(Theme.getColor("key_chat_potato_rpm_event_hint_color"));

        rpmAboutLayout.setBackground(drawable);
        aboutField.setHintTextColor(Theme.getColor("key_chat_potato_rpm_default_hint_color"));
        aboutField.setTextColor(Theme.getColor("key_global_general_text_color"));
        aboutField.setSingleLine();
        countMoneyText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        payTypeText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        legalTextView.setTextColor(Theme.getColor("key_chat_potato_rpm_event_hint_color"));
        sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_disable);
        sendButton.setTextColor(Theme.getColor("key_chat_potato_rpm_white_color"));
        rpmHintView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_hint_color"));

        promptView.setBackgroundColor(Theme.getColor("key_chat_potato_rpm_prompt_color"));
        promptView.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));

        fraudView.setBackgroundColor(Theme.getColor("key_chat_potato_rpm_prompt_color"));
        fraudView.setMessageColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
        fraudView.setMessageSize(14f);
        fraudView.centerText();

        iconRightView.setImageDrawable(Theme.ICON_RIGHT);
        iconCnyView.setImageDrawable(Theme.ICON_CNY);
        iconBtcView.setImageDrawable(Theme.ICON_BTC);

        themeLayout.setBackground(drawable);
        themeTitleView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        themeTextView.setTextColor(Theme.getColor("key_rpm_theme_color"));
        themeArrowView.setImageResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.btn_redpack_back);
        themeArrowView.setColorFilter(Theme.getColor("key_rpm_theme_color"));

        exclusiveTextView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        exclusiveUserNameView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        redPacketsLabel.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        avatarImage.setRoundRadius(AndroidUtilities.dp(12));
        exclusiveUserNameView.setEllipsize(TextUtils.TruncateAt.END);

        // Groups start on the random-split kind and show the count and packet-kind rows.
        if (isChat) {
            // group: random split by default
            sendType = 3;
            redCountLayout.setVisibility(View.VISIBLE);
            groupCountView.setVisibility(View.VISIBLE);
            redPacketsTypeLayout.setVisibility(View.VISIBLE);
            totalMoneyView.setText(LocaleController.getString("RpmTotalValue", x260ky.m720gs.a2m0t.wz00h.R.string.RpmTotalValue));
            redPacketsTypeView.setText(LocaleController.getString("CurrentLuckyType", x260ky.m720gs.a2m0t.wz00h.R.string.CurrentLuckyType));
            redCountText.setText(LocaleController.getString("RpmCount", x260ky.m720gs.a2m0t.wz00h.R.string.RpmCount));
            redCountHint.setHint(LocaleController.getString("EditCount", x260ky.m720gs.a2m0t.wz00h.R.string.EditCount));
            countUnitView.setText(LocaleController.getString("CountUnit", x260ky.m720gs.a2m0t.wz00h.R.string.CountUnit));
        } else {
            //一对一红包
            sendType = 1;
            totalMoneyView.setText(LocaleController.getString("RpmValue", x260ky.m720gs.a2m0t.wz00h.R.string.RpmValue));
            redCountLayout.setVisibility(View.GONE);
            redPacketsTypeLayout.setVisibility(View.GONE);
            groupCountView.setVisibility(View.GONE);
            totalMoneyView.setText(LocaleController.getString("RpmValue", x260ky.m720gs.a2m0t.wz00h.R.string.RpmValue));
        }
        // Focus starts in the amount field; onTransitionAnimationEnd also opens the keyboard
        // there.
        moneyField.requestFocus();

        sendButton.setText(LocaleController.getString("SendRpmButton", x260ky.m720gs.a2m0t.wz00h.R.string.SendRpmButton));
        redMoneyHint.setText("0.00");
        aboutField.setHint(LocaleController.getString("RpmAboutHint", x260ky.m720gs.a2m0t.wz00h.R.string.RpmAboutHint));
        rpmHintView.setText(LocaleController.getString("ReturnText", x260ky.m720gs.a2m0t.wz00h.R.string.ReturnText));
        // groupMemberCount comes from the "count" argument and defaults to 0.
        groupCountView.setText(String.format(LocaleController.getString("GroupCountText", x260ky.m720gs.a2m0t.wz00h.R.string.GroupCountText), groupMemberCount));
        sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_disable);
        themeTitleView.setText(LocaleController.getString("RpmThemeTitle", x260ky.m720gs.a2m0t.wz00h.R.string.RpmThemeTitle));
        themeTextView.setText(rpmTheme.getName());

        redPacketsLabel.setText(LocaleController.getString("Redpacket", x260ky.m720gs.a2m0t.wz00h.R.string.Redpacket));
        exclusiveTextView.setText(LocaleController.getString("RpmSendTo", x260ky.m720gs.a2m0t.wz00h.R.string.RpmSendTo));
        initPayDialog(context);

        Theme.initResources(context);

        // refreshFraudView returns early while fraudView is null, so an alert that arrived before
        // this point is applied here.
        refreshFraudView();
    }

    /**
     * Used after the limit errors -4 to -7: closes the pay sheet but keeps this screen open so the
     * amount can be changed. Acts only while visibleDialog is set.
     */
    private void onPasswordDialogDismiss(DialogInterface dialogInterface) {
        if (visibleDialog != null) {
            dismissPayDialog();
        }
    }

    /**
     * Closes the pay sheet and this screen; used for errors after which sending cannot go on.
     */
    private void onDialogDismissFinish(DialogInterface dialogInterface) {
        payDialog.dismiss();
        finishFragment();
    }

    /**
     * Used on connection loss; finishes the screen without touching the pay sheet.
     */
    private void showInternetError() {
        showErrorDialog(LocaleController.getString("InternetError", x260ky.m720gs.a2m0t.wz00h.R.string.InternetError), e -> onDialogDismissed(e));
    }

    private void onDialogDismissed(DialogInterface e) {
        finishFragment();
    }

    /**
     * Used when requestPayPubKey finds the account state is not 3; it also closes the pay sheet.
     */
    private void showNetworkError() {
        showErrorDialog(LocaleController.getString("InternetError", x260ky.m720gs.a2m0t.wz00h.R.string.InternetError), (DialogInterface e) -> onDialogDismissFinish(e));
    }

    /**
     * Runs on the UI thread. A server key gives the shared secret, and with at least 16 bytes the
     * pay code is encrypted and submitted. A String is a server message shown before closing;
     * anything else, including a null or short secret, shows the internal error.
     */
    private void handleExchangeResult(Object[] args) {
        if (args != null && args.length > 0) {
            Object arg0 = args[0];
            if (arg0 instanceof ExchangePublicKeyResult) {
                ExchangePublicKeyResult result = (ExchangePublicKeyResult) arg0;
                exchangedKey = Utilities.computeSharedKey(keyPair.getPrivate(), result.getServerPublicKey());
                if (exchangedKey != null && exchangedKey.length >= 16) {
                    decryptSharedKey();
                    return;
                }
                showPubKeyError();
                return;
            } else if (arg0 instanceof String) {
                showErrorDialog((String) arg0, (DialogInterface e) -> onDialogDismissFinish(e));
                return;
            }
        }
        showPubKeyError();
        FileLog.w("RPM-> exchange pubkey error");
    }

    /**
     * Handling touches views, so the key-exchange callback is posted to the UI thread.
     */
    private void onExchangeKeyResult(Object[] args) {
        AndroidUtilities.runOnUIThread(() -> handleExchangeResult(args));
    }

    private void onFraudAlertResult(Object[] args) {
        // A plain ChatAlert is the server's answer that there is nothing to warn of.
        fraudAlert = args[0] instanceof TLRPC2.FraudAlert ? (TLRPC2.FraudAlert) args[0] : null;
        refreshFraudView();
    }

    /**
     * Fills the member row and stores the id. Setting the money text again runs its watcher, so
     * the sendType 4 check can now enable sending.
     */
    private void onMemberSelected(TLRPC.User user) {
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setTextSize(AndroidUtilities.dp(9));
        avatarDrawable.setInfo(user);
        TLRPC.FileLocation photo = UserObject.getAvatarLocation(user, false);
        avatarImage.setImage(photo, "50_50", avatarDrawable);
        exclusiveUserNameView.setText(UserObject.getUserName(user, true));
        exclusiveUserId = user.id;
        moneyField.setText(moneyField.getText());
    }

    /**
     * Closes the given fragment; the dialog argument is not used.
     */
    public static void finishFromDialog(RedPacketSendFragment fragment, DialogInterface dialog) {
        fragment.finishFragment();
    }

    /**
     * Opens the member list for this chat in pick mode (type 3) with the stored chat info; the
     * pick comes back to onMemberSelected.
     */
    private void openMemberPicker(View v) {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        args.putInt("type", 3);
        ChatMembersFragment fragment = new ChatMembersFragment(args);
        fragment.setChatInfo2(chatInfo);
        fragment.setPickListener(user -> onMemberSelected(user));
        presentFragment(fragment);
    }

    /**
     * Switches labels and rows for the packet kind; kinds 2 and 3 drop any chosen member.
     * applyCurrency runs last, so each type change clears the amount and count and reloads the
     * limits.
     */
    private void setSendType(int type) {
        sendType = type;
        switch (sendType) {
            case 2:
                redPacketsTypeView.setText(LocaleController.getString("CurrentCommonType", x260ky.m720gs.a2m0t.wz00h.R.string.CurrentCommonType));
                totalMoneyView.setText(LocaleController.getString("RpmSingleValue", x260ky.m720gs.a2m0t.wz00h.R.string.RpmSingleValue));
                exclusiveLayout.setVisibility(View.GONE);
                redCountLayout.setVisibility(View.VISIBLE);
                groupCountView.setVisibility(View.VISIBLE);
                resetExclusiveUser();
                break;
            case 3:
                redPacketsTypeView.setText(LocaleController.getString("CurrentLuckyType", x260ky.m720gs.a2m0t.wz00h.R.string.CurrentLuckyType));
                totalMoneyView.setText(LocaleController.getString("RpmTotalValue", x260ky.m720gs.a2m0t.wz00h.R.string.RpmTotalValue));
                exclusiveLayout.setVisibility(View.GONE);
                redCountLayout.setVisibility(View.VISIBLE);
                groupCountView.setVisibility(View.VISIBLE);
                resetExclusiveUser();
                break;
            case 4:
                redPacketsTypeView.setText(LocaleController.getString("CurrentExclusiveType", x260ky.m720gs.a2m0t.wz00h.R.string.CurrentExclusiveType));
                totalMoneyView.setText(LocaleController.getString("RpmExclusiveValue", x260ky.m720gs.a2m0t.wz00h.R.string.RpmExclusiveValue));
                exclusiveLayout.setVisibility(View.VISIBLE);
                redCountLayout.setVisibility(View.GONE);
                groupCountView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        setNoticeColor(0, false);
        applyCurrency(coinType);
    }

    /**
     * Needs configArgs. The dialog gets its group number and canPrivateChat, and reports the
     * chosen type back through setSendType.
     */
    private void showTypeDialog(View v) {
        RedPacketDialog dialog = new RedPacketDialog(context, x260ky.m720gs.a2m0t.wz00h.R.style.BottomDialogStyle, configArgs.getGroupNum(), canPrivateChat);
        dialog.setDelegate((int type) -> {
            setSendType(type);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Returns null as the Unit result the close listener expects.
     */
    private Unit onFraudAlertUpdated(TLRPC2.FraudAlert alert) {
        this.fraudAlert = alert;
        refreshFraudView();
        return null;
    }

    private void focusMoneyField() {
        moneyField.requestFocus();
        AndroidUtilities.showKeyboard(moneyField);
    }

    /**
     * Balance too low: dismisses the pay sheet and opens a top-up screen for the packet's coin.
     */
    private void onRechargeConfirmed(DialogInterface dialog, int which) {
        openRechargeOrWallet();
    }

    /**
     * Declines the top-up, closing both the pay sheet and this screen.
     */
    private void onCancelAndFinish(DialogInterface dialog, int which) {
        RedPacketSendFragment.this.payDialog.dismiss();
        RedPacketSendFragment.this.finishFragment();
    }

    /**
     * Leaves the pay sheet for the pay code reset flow while this screen stays underneath.
     */
    private void onForgotPasswordClicked(DialogInterface dialog, int which) {
        RedPacketSendFragment.this.payDialog.dismiss();
        RedPacketSendFragment.this.presentFragment(new PaymentCodeVerifyFragment());
    }

    /**
     * Clears the code typed in the pay sheet so it can be entered again; the sheet stays open.
     */
    private void onRetryClicked(DialogInterface dialog, int which) {
        RedPacketSendFragment.this.payDialog.clearPanel();
        dialog.dismiss();
    }

    private void onRetryLaterClicked(DialogInterface dialog, int which) {
        RedPacketSendFragment.this.payDialog.clearPanel();
        dialog.dismiss();
    }

    private void onForgotPasswordLocked(DialogInterface dialog, int which) {
        RedPacketSendFragment.this.payDialog.dismiss();
        RedPacketSendFragment.this.presentFragment(new PaymentCodeVerifyFragment());
    }

    private void onRetryLaterDismissed(DialogInterface dialog, int which) {
        RedPacketSendFragment.this.payDialog.clearPanel();
        dialog.dismiss();
    }

    public static Unit unitResult1() {
        return null;
    }

    private void onForgotPasswordRetryClicked(DialogInterface dialog, int which) {
        RedPacketSendFragment.this.payDialog.dismiss();
        RedPacketSendFragment.this.presentFragment(new PaymentCodeVerifyFragment());
    }

    public static Unit unitResult2() {
        return null;
    }

    /**
     * Hides the loader before the result is mapped to dialogs.
     */
    private void onSendResponse(Object[] args) {
        this.loadingView.setVisibility(View.GONE);
        handleSendResult(args);
    }

    /**
     * The send callback is moved to the UI thread.
     */
    private void onSendResult(Object[] args) {
        AndroidUtilities.runOnUIThread(() -> onSendResponse(args));
    }

    private void showInternalError() {
        showErrorDialog(LocaleController.getString("InternalError", x260ky.m720gs.a2m0t.wz00h.R.string.InternalError), (DialogInterface e) -> onDialogDismissFinish(e));
    }

    private static Unit unitResult3() {
        return null;
    }

    private static Unit unitResult4() {
        return null;
    }

    /**
     * Fetches the version 1 config. A failure shows a dialog whose OK closes the screen. On
     * success configArgs is stored, then a pay password and an email are required in that order,
     * each guide offering WalletPasswordActivity (type 0 or 2) or closing. Only then does it chain
     * to loadConfigV2 when version 2 is on, so both sources feed buildCurrencyList, or it builds
     * the list from configArgs alone.
     */
    private void loadConfigV1() {
        loadingView.setVisibility(View.VISIBLE);
        getWalletController().loadRpmConfig(new ResultCallback() {
            @Override
            public void onResult(final Object... rpmRes) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (rpmRes == null || rpmRes.length <= 0 || rpmRes[0] == null || !(rpmRes[0] instanceof ConfigHolder)) {
                            //加载信息失败
                            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                            builder.setPositiveButton(DialogTextHelper.resolveText("AppName", x260ky.m720gs.a2m0t.wz00h.R.string.AppName, builder, "InternetError", x260ky.m720gs.a2m0t.wz00h.R.string.InternetError, "OK", x260ky.m720gs.a2m0t.wz00h.R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishFragment();
                                }
                            });
                            AlertDialog2 alert = builder.create();
                            alert.setCanceledOnTouchOutside(false);
                            alert.show();
                        } else {
                            configArgs = (ConfigHolder) rpmRes[0];
                            if (!configArgs.hasPayPassword()) {
                                showConfirmDialog(LocaleController.getString("NoPasswordGuide", x260ky.m720gs.a2m0t.wz00h.R.string.NoPasswordGuide), LocaleController.getString("Set", x260ky.m720gs.a2m0t.wz00h.R.string.Set), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Bundle arg = new Bundle();
                                        arg.putInt("type", 0);
                                        arg.putBoolean("isfromsend", true);
                                        presentFragment(new WalletPasswordActivity(arg), true);
                                    }
                                }, LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishFragment();
                                    }
                                });
                                return;
                            }
                            if (!configArgs.hasEmail()) {
                                showConfirmDialog(LocaleController.getString("NoEmailGuide", x260ky.m720gs.a2m0t.wz00h.R.string.NoEmailGuide), LocaleController.getString("Set", x260ky.m720gs.a2m0t.wz00h.R.string.Set), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Bundle arg = new Bundle();
                                        arg.putInt("type", 2);
                                        arg.putBoolean("isfromsend", true);
                                        presentFragment(new WalletPasswordActivity(arg), true);
                                    }
                                }, LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishFragment();
                                    }
                                });
                                return;
                            }
                            if (rpmEnabledV2) {
                                loadConfigV2();
                            } else {
                                buildCurrencyList();
                            }
                        }
                        // Logged on both paths; after a failure this shows the previous
                        // configArgs.
                        FileLog.p("rpmLog---rpmArgs: " + configArgs);
                    }
                });

            }
        });
    }

    /**
     * Fetches the version 2 info into passwordArgs. A null result returns silently. An Integer
     * still builds the list from whatever is loaded. A String is shown as the message, anything
     * else as the network error, and OK closes the screen. A valid result is checked for a pay
     * password and an email, each guide offering WalletPasswordActivity or closing.
     */
    private void loadConfigV2() {
        loadingView.setVisibility(View.VISIBLE);
        getRpmController().loadRpmInfo(new ResultCallback() {
            @Override
            public void onResult(final Object... rpmRes) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (rpmRes == null || rpmRes.length <= 0 || rpmRes[0] == null || !(rpmRes[0] instanceof RedPacketInfo.GetRpmResult)) {
                            //加载信息失败
                            if (rpmRes == null) {
                                return;
                            }
                            String msg;
                            Object resolveErr = rpmRes[0];
                            if (resolveErr instanceof Integer) {
                                buildCurrencyList();
                                return;
                            } else if (resolveErr instanceof String) {
                                msg = (String) resolveErr;
                            } else {
                                msg = LocaleController.getString("InternetError", x260ky.m720gs.a2m0t.wz00h.R.string.InternetError);
                            }

                            AlertDialog2.AlertDialogBuilder dialog = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                            dialog.setTitle(LocaleController.getString("AppName", x260ky.m720gs.a2m0t.wz00h.R.string.AppName));
                            dialog.setMessage(msg);
                            dialog.setPositiveButton(LocaleController.getString("OK", x260ky.m720gs.a2m0t.wz00h.R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishFragment();
                                }
                            });
                            AlertDialog2 alert = dialog.create();
                            alert.setCanceledOnTouchOutside(false);
                            alert.show();
                        } else {
                            passwordArgs = (RedPacketInfo.GetRpmResult) rpmRes[0];
                            if (!passwordArgs.hasPayPassword()) {
                                //未设置支付密码
                                showConfirmDialog(LocaleController.getString("NoPasswordGuide", x260ky.m720gs.a2m0t.wz00h.R.string.NoPasswordGuide), LocaleController.getString("Set", x260ky.m720gs.a2m0t.wz00h.R.string.Set), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Bundle arg = new Bundle();
                                        arg.putInt("type", 0);
                                        arg.putBoolean("isfromsend", true);
                                        presentFragment(new WalletPasswordActivity(arg), true);
                                    }
                                }, LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishFragment();
                                    }
                                });

                            } else if (!passwordArgs.hasEmail()) {
                                //未绑定邮箱
                                showConfirmDialog(LocaleController.getString("NoEmailGuide", x260ky.m720gs.a2m0t.wz00h.R.string.NoEmailGuide), LocaleController.getString("Set", x260ky.m720gs.a2m0t.wz00h.R.string.Set), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Bundle arg = new Bundle();
                                        arg.putInt("type", 2);
                                        arg.putBoolean("isfromsend", true);
                                        presentFragment(new WalletPasswordActivity(arg), true);
                                    }
                                }, LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishFragment();
                                    }
                                });
                                return;
                            }
                            buildCurrencyList();
                        }
                        FileLog.p("rpmLog_v2---rpmArgs: " + passwordArgs);
                    }
                });
            }
        });
    }

    /**
     * 0 selects the amount title and field, and any other value the count title, unit and field;
     * true applies the highlight color, and false restores the default text color.
     */
    private void setNoticeColor(int string, boolean red) {
        if (red) {
            if (string == 0) {
                totalMoneyView.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
                moneyField.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
            } else {
                redCountText.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
                countUnitView.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
                countField.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
            }
        } else {
            if (string == 0) {
                totalMoneyView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                totalMoneyView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                moneyField.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
            } else {
                redCountText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                countUnitView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                countField.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
            }
        }

    }

    /** After a coin is picked: the amount's checks and totals run again for the new coin. */
    private void refreshUi() {
        moneyField.setText(moneyField.getText());
    }

    /**
     * The theme's default text becomes the note hint, and sendRedPacket sends it when the note is
     * left blank.
     */
    private void refreshThemeView() {
        themeTextView.setText(rpmTheme.getName());
        aboutField.setHint(rpmTheme.getDefaultText());
    }

    /**
     * Needs sendData, which is set only on the non-CNY send path; the "TATO" symbol opens the
     * wallet on that coin, and any other symbol opens the charge screen.
     */
    private void openRechargeOrWallet() {
        payDialog.dismiss();
        if ("TATO".equals(sendData.getSymbol().toUpperCase())) {
            openTatoWallet();
        } else {
            openRechargeScreen();
        }
    }

    private void openTatoWallet() {
        final BaseFragment wallet = new WalletActivity();
        final Bundle arg = new Bundle();
        arg.putString("coinType", "TATO");
        wallet.setArguments(arg);
        presentFragment(wallet);
    }

    /**
     * finalAmount is the formatted total the watchers left in countMoneyText. CNY builds a request
     * with the amount scaled by 100 to a long and hands it, with passwordArgs, to RedpacketPopup.
     * Other coins build sendData, ask the wallet for the pay config and wait:
     * didReceivedNotification opens the pay sheet when EVENT_PAY_CONFIG_LOADED arrives with
     * waitingWalletUpdate set.
     */
    private void sendRedPacket() {
        String finalAmount = countMoneyText.getText().toString();
        // The sender's first name goes into the request.
        String text = getUserConfig().getCurrentUser().first_name;

        if (coinType.equals("CNY")) {

            getWalletController().saveCoinType(coinType);
            // Example: "12.34" × 100 = 1234; longValue drops any further fraction.
            long finalAmountInCent = new BigDecimal(finalAmount).multiply(new BigDecimal("100")).longValue();

            long count = 1;
            getRpmController().markCurrencyUsed(coinType);
            // One-to-one packets and sendType 4 send a count of 1; a group count that does not
            // parse as an int stops with a toast.
            if (isChat && sendType != 4) {
                try {
                    count = Integer.parseInt(countField.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    AndroidUtilities.showErrorToast(LocaleController.getString("RedpacketCountError", x260ky.m720gs.a2m0t.wz00h.R.string.RedpacketCountError));
                    return;
                }
            }
            String s;
            // Blank and whitespace-only notes both fall back to the theme's default text.
            if (TextUtils.isEmpty(aboutField.getText())) {
                s = rpmTheme.getDefaultText();
            } else if (TextUtils.isEmpty(aboutField.getText().toString().trim())) {
                s = rpmTheme.getDefaultText();
            } else {
                s = aboutField.getText().toString();
            }
            RedPacketInfo.RedPacketRequest redPacketRequest = new RedPacketInfo.RedPacketRequest("", s, chatId, chatType, finalAmountInCent, (int) count, sendType, coinType, text, 0, rpmTheme.getId());
            Bundle arg = new Bundle();
            arg.putSerializable("sendData", redPacketRequest);
            arg.putSerializable("getData", passwordArgs);
            BaseFragment redpacketPopup = new RedpacketPopup();
            redpacketPopup.setArguments(arg);
            presentFragment(redpacketPopup);

        } else {

            getWalletController().saveCoinType(coinType);
            long count = 1;
            if (isChat && sendType != 4) {
                try {
                    count = Integer.parseInt(countField.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    AndroidUtilities.showErrorToast(LocaleController.getString("RedpacketCountError", x260ky.m720gs.a2m0t.wz00h.R.string.RedpacketCountError));
                    return;
                }
            }
            String s;
            if (TextUtils.isEmpty(aboutField.getText())) {
                s = rpmTheme.getDefaultText();
            } else if (TextUtils.isEmpty(aboutField.getText().toString().trim())) {
                s = LocaleController.getString("RpmAboutHint", x260ky.m720gs.a2m0t.wz00h.R.string.RpmAboutHint);
            } else {
                s = aboutField.getText().toString();
            }
            sendData = new SendRedPacketRequest("", s, chatId, chatType, finalAmount,
                    (int) count, sendType, coinType, text, rpmTheme.getId(), exclusiveUserId);
            // The pay config answer arrives as a notification, not a callback, so the flag marks
            // that this screen is waiting for it.
            getWalletController().requestPayment(coinType, finalAmount);
            waitingWalletUpdate = true;
            loadingView.showOnUiThread();
        }

    }

    /**
     * Converts the formatted amount of the current coin to USD and shows it in the legal-value
     * line.
     */
    private void updateLegalValue(String amount) {
        if (exchangeRate == null) {
            return;
        }
        String legalValue = getWalletController().convertAmount("USD", coinType, amount);
        legalTextView.setText(String.format(LocaleController.getString("", x260ky.m720gs.a2m0t.wz00h.R.string.LegalValue), legalValue));
    }

    /**
     * Turns the code typed in the pay sheet into the encrypted password: SHA-256 over the
     * transformed code bytes followed by a fixed suffix, then AES with the IV from the first 16
     * bytes and the key from the last 16 bytes of exchangedKey, Base64 encoded. With a 32-byte
     * secret the two halves do not overlap; with exactly 16 they are the same bytes.
     */
    private void decryptSharedKey() {
        byte[] saltedBuf = Utilities.toSecretBytes(payDialog.getCode().getBytes());
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            digester.update(saltedBuf);
            saltedBuf = digester.digest("PCPAY".getBytes());
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            FileLog.w("RPM-> SHA256 error");
            showPubKeyError();
        }
        byte[] ivBytes = new byte[16];
        byte[] keyBytes = new byte[16];
        System.arraycopy(exchangedKey, 0, ivBytes, 0, 16);
        System.arraycopy(exchangedKey, exchangedKey.length - 16, keyBytes, 0, 16);
        String cipherPassword = Utilities.encodeBase64(Utilities.aesEncrypt(saltedBuf, ivBytes, keyBytes));
        submitRedPacket(cipherPassword);
    }

    /**
     * Logs the time since the view was created, then maps the result. Code 0 notifies the
     * delegate, re-verifies the fingerprint if the sheet asked for it, saves payType and closes.
     * -2 and -8 show retry or lock dialogs with counts from the reply, -1 offers a top-up, and -4
     * to -7 keep the screen open for a new amount. -100, -9, unknown codes, strings and empty
     * results close the screen.
     */
    private void handleSendResult(Object[] args) {
        StatisticLogger.logDuration(startTime, System.currentTimeMillis());
        if (args != null && args.length > 0) {
            Object arg0 = args[0];
            if (arg0 != null) {
                if (arg0 instanceof RedPacketModels) {
                    RedPacketModels resp = (RedPacketModels) arg0;
                    int errCode = resp.getErrorCode();
                    switch (errCode) {
                        case 0:
                            if (delegate != null) delegate.onSendSuccess();
                            // The fingerprint verify sends an empty password with the finger token
                            // from walletInfo.
                            if (payType.equals(pwdPayType) && modifyFingerprint) {
                                modifyFingerprint = false;
                                getWalletRequestManager().verifyPassword("", getFingerPayToken());
                            }
                            org.normebex.messenger.config.AppConfigs.Companion.getOrCreate(currentAccount).setWalletPayType(payType);
                            payDialog.dismiss();
                            finishFragment();
                            return;
                        case -100:
                            showMessageDialog(LocaleController.getString("InternalError", x260ky.m720gs.a2m0t.wz00h.R.string.InternalError), LocaleController.getString("OK", x260ky.m720gs.a2m0t.wz00h.R.string.OK), (DialogInterface e) -> onDialogDismissFinish(e));
                            return;
                        case -2:
                            // While the reply reports tries left, the user may retry or reset the
                            // code; with none left a lock notice with the reply's lock minutes is
                            // shown instead.
                            if (resp.getRemainTimes() > 0) {
                                showConfirmDialog(String.format(LocaleController.getString("PayPasswordError", x260ky.m720gs.a2m0t.wz00h.R.string.PayPasswordError), resp.getRemainTimes()), LocaleController.getString("ForgotPassword", x260ky.m720gs.a2m0t.wz00h.R.string.ForgotPassword), (dialog, which) -> onForgotPasswordClicked(dialog, which), LocaleController.getString("Retry", x260ky.m720gs.a2m0t.wz00h.R.string.Retry), (dialog, which) -> onRetryClicked(dialog, which));
                            } else { // no remain times
                                showConfirmDialog(String.format(LocaleController.getString("CantEnterPasswordHint", x260ky.m720gs.a2m0t.wz00h.R.string.CantEnterPasswordHint), 5, resp.getLockMinutes()), LocaleController.getString("RetryLater", x260ky.m720gs.a2m0t.wz00h.R.string.RetryLater), (dialog, which) -> onRetryLaterClicked(dialog, which), LocaleController.getString("ForgotPassword", x260ky.m720gs.a2m0t.wz00h.R.string.ForgotPassword), (dialog, which) -> onForgotPasswordLocked(dialog, which));
                            }
                            return;
                        case -1:
                            showConfirmDialog(LocaleController.getString("BalanceLow", x260ky.m720gs.a2m0t.wz00h.R.string.BalanceLow), LocaleController.getString("Recharge", x260ky.m720gs.a2m0t.wz00h.R.string.Recharge), (dialog, which) -> onRechargeConfirmed(dialog, which), LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel), (dialog, which) -> onCancelAndFinish(dialog, which));
                            return;
                        case -9:
                            showMessageDialog(LocaleController.getString("AccountBeLocked", x260ky.m720gs.a2m0t.wz00h.R.string.AccountBeLocked), LocaleController.getString("OK", x260ky.m720gs.a2m0t.wz00h.R.string.OK), (DialogInterface e) -> onDialogDismissFinish(e));
                            return;
                        case -8:
                            showConfirmDialog(String.format(LocaleController.getString("CantEnterPasswordHint", x260ky.m720gs.a2m0t.wz00h.R.string.CantEnterPasswordHint), resp.getRemainTimes(), resp.getLockMinutes()), LocaleController.getString("RetryLater", x260ky.m720gs.a2m0t.wz00h.R.string.RetryLater), (dialog, which) -> onRetryLaterDismissed(dialog, which), LocaleController.getString("ForgotPassword", x260ky.m720gs.a2m0t.wz00h.R.string.ForgotPassword), (dialog, which) -> onForgotPasswordRetryClicked(dialog, which));
                            return;
                        case -7:
                            showMessageDialog(LocaleController.getString("RedpacketCountError", x260ky.m720gs.a2m0t.wz00h.R.string.RedpacketCountError), LocaleController.getString("OK", x260ky.m720gs.a2m0t.wz00h.R.string.OK), (DialogInterface e) -> onPasswordDialogDismiss(e));
                            return;
                        case -6:
                            showMessageDialog(LocaleController.getString("OverSingleLowerLimit", x260ky.m720gs.a2m0t.wz00h.R.string.OverSingleLowerLimit), LocaleController.getString("OK", x260ky.m720gs.a2m0t.wz00h.R.string.OK), (DialogInterface e) -> onPasswordDialogDismiss(e));
                            return;
                        case -5:
                            showMessageDialog(LocaleController.getString("OverDayUpperLimit", x260ky.m720gs.a2m0t.wz00h.R.string.OverDayUpperLimit), LocaleController.getString("OK", x260ky.m720gs.a2m0t.wz00h.R.string.OK), (DialogInterface e) -> onPasswordDialogDismiss(e));
                            return;
                        case -4:
                            showMessageDialog(LocaleController.getString("OverAmountUpperLimit", x260ky.m720gs.a2m0t.wz00h.R.string.OverAmountUpperLimit), LocaleController.getString("OK", x260ky.m720gs.a2m0t.wz00h.R.string.OK), (DialogInterface e) -> onPasswordDialogDismiss(e));
                            return;
                        default:
                            showMessageDialog(LocaleController.getString("RedpacketSendFailed", x260ky.m720gs.a2m0t.wz00h.R.string.RedpacketInvalid), LocaleController.getString("OK", x260ky.m720gs.a2m0t.wz00h.R.string.OK), (DialogInterface e) -> onDialogDismissFinish(e));
                            return;
                    }
                } else if (arg0 instanceof String) {
                    showErrorDialog(String.valueOf(arg0), (DialogInterface e) -> onDialogDismissFinish(e));
                    return;
                }
            }
        }
        showMessageDialog(LocaleController.getString("RedpacketSendFailed", x260ky.m720gs.a2m0t.wz00h.R.string.RedpacketInvalid), LocaleController.getString("OK", x260ky.m720gs.a2m0t.wz00h.R.string.OK), (DialogInterface e) -> onDialogDismissFinish(e));
    }

    private void openRechargeScreen() {
        final Bundle arg = new Bundle();
        arg.putString("coinType", sendData.getSymbol());
        final BaseFragment wallet = new ChargeActivity();
        wallet.setArguments(arg);
        presentFragment(wallet);
    }

    /**
     * Completes sendData and sends it. The chat id is used as is for chatType 1 and negated
     * otherwise. Each pay way of the chosen type writes its nonce and token; password pay adds the
     * encrypted password, and fingerprint pay a signature from signPayData. Needs configArgs,
     * walletInfo and sendData loaded; the reply comes to onSendResult.
     */
    private void submitRedPacket(String password) {
        TLRPC.InputChannel channel = sendData.getChatType() == 1 ? getMessagesController().getInputChannel(sendData.getChatId())
                : getMessagesController().getInputChannel(-sendData.getChatId());
        sendData.setRpmToken(configArgs.getTokenValue());
        sendData.setPayType(payType);
        for (PayConfigRes.PayWay data : walletInfo.getPayway_get()) {
            if (payType.equals(pwdPayType) && data.getType().equals(pwdPayType)) {
                sendData.setPassword(password);
                sendData.setNonce(data.getNonce());
                sendData.setToken(data.getToken());
            } else if (payType.equals(fingerPayType) && data.getType().equals(fingerPayType)) {
                sendData.setToken(data.getToken());
                sendData.setNonce(data.getNonce());
                String signData = signPayData();
                sendData.setSign(signData);
            }
        }

        getRedpacketService().sendRedPacketRequest(channel, sendData, this::onSendResult);
    }

    /**
     * Clears the chosen member; with the id back at 0, sendType 4 cannot be sent until a new pick.
     */
    private void resetExclusiveUser() {
        avatarImage.setImageDrawable(null);
        exclusiveUserNameView.setText("");
        exclusiveUserId = 0;
    }

    @NonNull
    private DialogInterface.OnDismissListener createPasswordDismissListener() {
        return (DialogInterface e) -> onPasswordDialogDismiss(e);
    }

    @NonNull
    private DialogInterface.OnDismissListener createFinishDismissListener() {
        return (DialogInterface e) -> onDialogDismissFinish(e);
    }

    /**
     * Vibrates for 200 ms and shakes the empty field to point at it.
     */
    private void shakeField(EditText editText) {
        Vibrator vibrator = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        AndroidUtilities.shakeView(editText, 2, 0);
    }

    /**
     * Goes on only when the account state is 3; otherwise the network error closes the screen.
     * Makes a fresh key pair, sends the public point in Base64 and continues in
     * onExchangeKeyResult; a failure to generate the pair shows the internal error.
     */
    private void requestPayPubKey() {
        if (getAccountController().getAccountState() != 3) {
            AndroidUtilities.runOnUIThread(() -> showNetworkError());
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        pubKeyGenerating = true;
        try {
            keyPair = Utilities.generateKeyPair();
            if (keyPair == null) {
                FileLog.w("RPM-> generate pubkey error 01");
                showPubKeyError();
                return;
            }
        } catch (Exception ex) {
            FileLog.w("RPM-> generate pubkey error 02" + ex);
            ex.printStackTrace();
            showPubKeyError();
            return;
        }
        ExchangeKeyRequest request = new ExchangeKeyRequest();
        // getEncoded(true) gives the compressed encoding of the EC point.
        request.setPublicKey(Utilities.encodeBase64(((BCECPublicKey) keyPair.getPublic()).getQ().getEncoded(true)));
        getWalletController().requestPubKey(request, this::onExchangeKeyResult);
    }

    /**
     * Can be called from any thread; the dialog is posted to the UI thread.
     */
    private void showPubKeyError() {
        AndroidUtilities.runOnUIThread(() -> showInternalError());
    }

    /**
     * Token of the first fingerprint pay way in walletInfo, or an empty string if there is none;
     * walletInfo must be loaded.
     */
    private String getFingerPayToken() {
        for (PayConfigRes.PayWay data : walletInfo.getPayway_get()) {
            if (data.getType().equals(fingerPayType)) {
                return data.getToken();
            }
        }
        return "";
    }

    /**
     * Shows the sheet first, then fills it with the request and the pay config.
     */
    private void showPayDialog(SendRedPacketRequest req) {
        payDialog.show();
        payDialog.showRedPacket(req, walletInfo);
    }

    /**
     * The group id is negated for the input channel, while a one-to-one chat uses the id as is;
     * the answer reaches onFraudAlertResult.
     */
    private void loadFraudAlert() {
        getMessagesController().requestFraudAlert(3, isChat ? getMessagesController().getInputChannel(-chatId) :
                getMessagesController().getInputChannel(chatId), this::onFraudAlertResult);
    }

    /**
     * Any prompt also disables sending. Hiding a prompt does not re-enable the button; each
     * passing check does that itself.
     */
    private void showPrompt(String message) {
        promptView.setVisibility(View.VISIBLE);
        promptView.setText(message);
        sendButton.setEnabled(false);
        sendButton.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.rpm_button_disable);
    }

    /**
     * Hex of the digest of sendData's sign data, signed with the Signature from the pay sheet
     * through the key store helper. Needs paySignature from onPaySelected and runs only on the
     * fingerprint path.
     */
    private String signPayData() {
        String data = Utilities.bytesToHex(Utilities.digestString(sendData.getSignData()));
        return KeyStoreHelper.getInstance().signWith(data.getBytes(), paySignature);
    }

    /**
     * The picker is built once and reused. Without a selection or with an empty list, it shows an
     * error and reloads the config instead: version 1 if enabled, otherwise version 2. A pick
     * updates coinType and selectedCurrency together, reapplies the coin, and then runs the amount
     * checks again.
     */
    private void showCurrencyPicker() {
        if (currencyPicker == null) {
            if (selectedCurrency == null || currencyList.size() <= 0) {
                AndroidUtilities.showErrorToast(LocaleController.getString("INTERNAL", x260ky.m720gs.a2m0t.wz00h.R.string.INTERNAL));
                if (rpmEnabled) {
                    loadConfigV1();
                } else {
                    loadConfigV2();
                }
                return;
            }
            currencyPicker = new CurrencyPicker(context, currencyList, selectedCurrency);
            currencyPicker.setOnItemSelectedListener(new CurrencyPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // The index is bounds-checked against the current list, which
                    // buildCurrencyList may have rebuilt since the picker was created.
                    if (currencyList != null && index < currencyList.size()) {
                        coinType = currencyList.get(index).getCOIN_TYPE();
                        selectedCurrency = currencyList.get(index);
                        currencyPicker.setSelectedCoin(selectedCurrency);
                        applyCurrency(selectedCurrency.getCOIN_TYPE());
                        refreshUi();
                    }

                }
            });
        }
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(getParentActivity(), false);
        BottomSheet bottomSheet = builder.create();
        builder.setCustomView(currencyPicker);
        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);
        bottomSheet.setCancelable(false);
        bottomSheet.setDimBehind(true);
        showDialog(bottomSheet);
    }

    private void dismissPayDialog() {
        payDialog.dismiss();
    }

    /**
     * Returns while the view is missing. No alert, a plain ChatAlert or a closed alert collapses
     * the banner; anything else is shown expanded.
     */
    private void refreshFraudView() {
        if (fraudView == null) return;
        if (fraudAlert == null || fraudAlert instanceof TLRPC2.ChatAlert
                || fraudAlert.closed) {
            fraudView.collapse(false, new MomentCommentFragment());
            return;
        }
        fraudView.setFraud(fraudAlert);
        fraudView.expand(false, new MomentCommentFragment());
    }

    /**
     * Reads the chat arguments, where configArgs may already arrive loaded as "data". Then it
     * loads the flags, the theme and the fraud alert and registers the three observers. All of
     * this runs before createView, which depends on the flags and the theme.
     */
    @Override
    public boolean onFragmentCreate() {
        if (arguments != null) {
            isChat = arguments.getBoolean("isChat", false);
            canPrivateChat = arguments.getBoolean("canPrivateChat", false);
            groupMemberCount = arguments.getInt("count", 0);
            chatType = arguments.getInt("chatType", 0);
            chatId = arguments.getInt("id", 0);
            configArgs = (ConfigHolder) arguments.getSerializable("data");
        }
        prefs = getMainSettings().getPreferences();
        loadRpmSettings();
        loadWalletState();
        loadFraudAlert();

        getNotificationCenter().addObserver(this, NotificationCenter.EVENT_CONNECTION_STATE);
        getNotificationCenter().addObserver(this, NotificationCenter.EVENT_RPM_CONFIG_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.EVENT_PAY_CONFIG_LOADED);

        return true;
    }

    /**
     * Removes the observers added in onFragmentCreate, releases the wallet controller and sets
     * orientation back to -1, the unspecified value, undoing the portrait lock from createView.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_CONNECTION_STATE);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_RPM_CONFIG_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_PAY_CONFIG_LOADED);
        getWalletController().release();
        getParentActivity().setRequestedOrientation(-1);
    }

    /**
     * Order matters: the action bar uses the flags, the listeners need the views, and the config
     * load comes last because buildCurrencyList ends in applyCurrency, which touches the views and
     * fires the watchers.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View createView(Context context) {
        this.context = context;
        getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupActionBar();
        buildView(context);
        setupListeners();

        if (rpmEnabled) {
            loadConfigV1();
        } else {
            loadConfigV2();
        }
        startTime = System.currentTimeMillis();
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // payDialog always exists by now, since buildView creates it.
        payDialog.refresh();
    }


    /**
     * Connection state 2 releases the wallet and closes through showInternetError. A config change
     * reloads version 1 even when only version 2 is on. The pay config is taken only while a send
     * is waiting for it, so a load triggered elsewhere does not open the sheet.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.EVENT_CONNECTION_STATE) {
            if (getAccountController().getAccountState() == 2) {
                getWalletController().release();
                AndroidUtilities.runOnUIThread(this::showInternetError);
            }
        } else if (id == NotificationCenter.EVENT_RPM_CONFIG_CHANGED) {
            loadConfigV1();
        } else if (id == NotificationCenter.EVENT_PAY_CONFIG_LOADED) {
            if (waitingWalletUpdate) {
                loadingView.hideOnUiThread();
                waitingWalletUpdate = false;
                walletInfo = (PayConfigRes) args[0];
                showPayDialog(sendData);
            }
        }
    }

    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        // Focuses the money field and opens the keyboard 50 ms after the transition ends, whether
        // opening or returning.
        AndroidUtilities.runOnUIThreadDelayed(this::focusMoneyField, 50);
    }

    /**
     * Implemented by the caller to learn of a successful send; handleSendResult calls it on code 0
     * just before the screen closes.
     */
    public interface RedPacketSendDelegate {
        void onSendSuccess();
    }

}
