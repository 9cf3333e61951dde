/*
 * Confirms and sends a red packet: the screen shows the recipient, the amount with a USD estimate,
 * the paying coin with its balance, and a six-digit code input. Completing the code starts a chain
 * of steps. A fresh EC key pair is made and its compressed public key goes to the redpacket
 * service. The reply is moved to the UI thread, a shared secret is derived, and the code is
 * hashed, AES-encrypted with halves of that secret and sent with the chat peer and token. keyPair
 * and sharedKey carry state between these steps, waitingForExchange gates network-error handling,
 * and each send reply is mapped by its error code to a dialog or an action bar state change.
 */
package org.normebex.ui.redpacket;

import static org.normebex.messenger.AndroidUtilities.dp;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.normebex.logstatistic.StatisticLogger;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.Utilities;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.LayoutUtils;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.GeneralCheckBox;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.myviews.CodeInputView;
import org.normebex.ui.myviews.LoadingView;
import org.normebex.ui.ptactivities.RedPacketSendFragment;
import org.normebex.ui.redpacket.jsondata.CoinInfo;
import org.normebex.ui.redpacket.jsondata.ConfigHolder;
import org.normebex.ui.redpacket.jsondata.ExchangeKeyRequest;
import org.normebex.ui.redpacket.jsondata.ExchangePublicKeyResult;
import org.normebex.ui.redpacket.jsondata.RedPacketModels;
import org.normebex.ui.redpacket.jsondata.SendRedPacketRequest;
import org.normebex.ui.wallet.ChargeActivity;
import org.normebex.ui.wallet.WalletActivity;
import org.normebex.ui.walletactivities.PaymentCodeVerifyFragment;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Arguments read in readArguments feed every later step; the callbacks touch loadingView and
 * passwordView, so they assume createView has already run.
 */
public class RedPacketConfirmFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
	private RecyclerListView coinList;

	private CodeInputView passwordView;
	private LoadingView loadingView;
	private TextView recipientText;
	private TextView amountText;

	private RedPacketSendFragment activity;
	/**
	 * Generated anew each time the code is completed; its private half is read in
	 * handleExchangeResponse, so it must be set before the exchange reply is handled.
	 */
	private KeyPair keyPair;
	/**
	 * Derived from the server public key; encryptPasswordAndSend slices its first 16 and last 16
	 * bytes, so only secrets of at least 16 bytes are kept going.
	 */
	private byte[] sharedKey = null;

	/**
	 * Built on the previous page; this fragment reads chat id, chat type, symbol and amount from
	 * it and fills in password and token just before sending.
	 */
	private SendRedPacketRequest sendParams;
	/**
	 * Supplies the token value for the send request and the coin list shown by CoinListAdapter.
	 */
	private ConfigHolder coinInfo;

	/**
	 * Start of the timed flow; StatisticLogger.logDuration measures from here to the arrival of a
	 * send reply.
	 */
	private long logStartTime;
	/**
	 * Set to true when a key exchange starts; didReceivedNotification reacts to network errors
	 * only while it is true.
	 */
	private boolean waitingForExchange = false;

	/**
	 * The fragment refuses to open unless both serialized payloads are present and the chat id is
	 * non-zero. The networkError observer is registered only when this returns true; onPause
	 * removes it and onResume adds it back.
	 */
	@Override public boolean readArguments() {
		if (arguments == null) {
			return false;
		}
		// When the timestamp argument is missing, the start falls back to the moment arguments are
		// read, so the logged duration then covers only this page.
		logStartTime = arguments.getLong("logStatisticStartTimestamp", System.currentTimeMillis());
		this.sendParams = (SendRedPacketRequest) arguments.getSerializable("sendData");
		this.coinInfo = (ConfigHolder) arguments.getSerializable("getData");
		if (coinInfo == null || sendParams == null) return false;
		// The chat id is later used to look up the user, chat and input peer, so zero is refused
		// here.
		if (sendParams.getChatId() == 0) return false;

		getNotificationCenter().addObserver(this, NotificationCenter.networkError);

		return true;
	}

	@Override public void onPause() {
		super.onPause();
		getNotificationCenter().removeObserver(this, NotificationCenter.networkError);
		// Pending redpacket service requests are cleared together with the observer whenever the
		// page pauses.
		getRedpacketService().clearRequests();
	}

	@Override public void onResume() {
		super.onResume();
		getNotificationCenter().addObserver(this, NotificationCenter.networkError);
	}

	@Override public View createView(Context context) {
		actionBar.setTitle(LocaleController.getString("RedpacketConfirmTitle", R.string.RedpacketConfirmTitle));
		actionBar.setBackIconResource(R.drawable.ic_ab_back);
		actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
			@Override public void onMenuItemClick(int id) {
				if (id == -1) {
					finishFragment();
				}
			}
		});

		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setBackgroundColor(Theme.getColor("key_global_divider"));
		fragmentView = frameLayout;

		ScrollView scrollView = new ScrollView(context);
		scrollView.setScrollBarSize(0);
		frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

		LinearLayout layoutMain = new LinearLayout(context);
		layoutMain.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layoutMain, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		recipientText = new TextView(context);
		recipientText.setLineSpacing(dp(2), 1);
		recipientText.setTextColor(Theme.getColor("key_global_general_text_color"));
		recipientText.setGravity(Gravity.CENTER_HORIZONTAL);
		recipientText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// The view returned by LayoutUtils.addTextView becomes amountText, and amountText is then
		// passed into the next addTextView call to get the label.
		amountText = LayoutUtils.addTextView(layoutMain, recipientText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 20, 20, 20, 0), context);
		amountText.setLineSpacing(dp(10), 1);
		amountText.setGravity(Gravity.CENTER_HORIZONTAL);
		amountText.setTextColor(Theme.getColor("key_global_general_text_color"));

		TextView label = LayoutUtils.addTextView(layoutMain, amountText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 20, 13, 20, 0), context);
		label.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setText(LocaleController.getString("PaymentWay", R.string.PaymentWay));
		layoutMain.addView(label, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 35, 20, 10, 20, 0));

		// Payment row with neither balance icon nor arrow; bindCoin at the end of createView fills
		// it with the chosen symbol and puts the balance into the hint.
		CoinBalanceRow row = new CoinBalanceRow(context, false, false);
		layoutMain.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

		passwordView = new CodeInputView(context);
		// The completion listener fires startKeyExchange; the typed code itself is read again
		// later through getCode in encryptPasswordAndSend.
		passwordView.setCodeLength(6);
		passwordView.focusInput();
		layoutMain.addView(passwordView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 25, 0, 0));
		passwordView.setCompletionListener(new CodeInputView.CompletionListener() {
			@Override public void onCompleted(String code) {
				startKeyExchange();
			}
		});

		// Overlay sits above the scroll view in the same frame and is shown during the exchange
		// and send round trips.
		loadingView = new LoadingView(context);
		loadingView.setVisibility(View.GONE);
		frameLayout.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));

		// Both texts read sendParams, which readArguments has already checked for null.
		updateRecipientText();
		updateAmountText();

		row.bindCoin(sendParams.getSymbol());

		return fragmentView;
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		// Acts only when the parent layout is in state 2 and an exchange was started; the overlay
		// is hidden and pending requests cleared before the error dialog is posted to the UI
		// thread.
		if (id == NotificationCenter.networkError &&
				getParentLayout().getState() == 2 &&
				waitingForExchange) {
			loadingView.setVisibility(View.GONE);
			getRedpacketService().clearRequests();
			AndroidUtilities.runOnUIThread(this::postInternetError);
		}
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// The code input took focus in createView, so its keyboard is hidden when the view goes
		// away.
		passwordView.hideKeyboard();
	}

	public void setRedRpmActivity(RedPacketSendFragment activity) {
		this.activity = activity;
	}

	/**
	 * Horizontal row of coin icon, coin name filling the leftover width, optional balance icon,
	 * balance text and optional arrow, with its height fixed in onMeasure.
	 */
	private class CoinBalanceRow extends LinearLayout {
		private BackupImageView coinIcon;
		private TextView nameText;
		private ImageView balanceIcon;
		private TextView balanceText;
		private ImageView arrowIcon;
		private boolean showArrow;
		private boolean showBalanceIcon;

		/**
		 * 币种余额指示器
		 * @param showBalanceIcon 是否显示余额图标
		 * @param showArrow 是否显示向右的箭头
		 */
		CoinBalanceRow(@NonNull Context context, boolean showBalanceIcon, boolean showArrow) {
			super(context);
			this.showArrow = showArrow;
			this.showBalanceIcon = showBalanceIcon;
			initViews(context);
		}

		private void initViews(Context context) {
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);
			int sidePadding = dp(20);
			setPadding(sidePadding, 0, sidePadding, 0);
			setBackgroundColor(Theme.getColor("key_global_item_bg"));

			coinIcon = new BackupImageView(context);
			nameText = new TextView(context);
			nameText.setTextColor(Theme.getColor("key_global_general_text_color"));
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			// balanceIcon and arrowIcon are created only when their flags are true, and the
			// addView calls below check the same flags, so a null view is never added.
			if (showBalanceIcon) {
				balanceIcon = new ImageView(context);
				balanceIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// The filter is set on the shared Theme drawable itself, so the tint applies
				// wherever that same drawable instance is drawn.
				Theme.arrowRightIcon.setColorFilter(Theme.getColor("key_global_hint_text_color"), PorterDuff.Mode.MULTIPLY);
				balanceIcon.setImageDrawable(Theme.arrowRightIcon);
			}

			balanceText = new TextView(context);
			balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			balanceText.setHintTextColor(Theme.getColor("key_redpacket_coin_label_balance_color"));
			balanceText.setTextColor(Theme.getColor("key_global_general_text_color"));

			if (showArrow) {
				arrowIcon = new ImageView(context);
				arrowIcon.setImageResource(R.drawable.icon_arrow_right);
			}

			addView(coinIcon, LayoutHelper.createLinear(24, 24));
			// Width 0 with weight 1 lets the name take all remaining space and pushes the balance
			// views to the right edge.
			addView(nameText, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 5, 0, 0, 0));
			if (showBalanceIcon) {
				addView(balanceIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 10, 0));
			}
			addView(balanceText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
			if (showArrow) {
				addView(arrowIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
			}

		}

		@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width follows the parent spec, but height is forced to exactly 44dp whatever the
			// content.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dp(44), MeasureSpec.EXACTLY));
		}

		/**
		 * Puts the balance text into the hint, which is drawn in the
		 * key_redpacket_coin_label_balance_color hint color, while the text stays empty.
		 */
		private void setNameAndHint(String symbol, String name, String hint) {
			coinIcon.setImage(getRedpacketService().getCoinIconUrl(symbol), "", Theme.coinPlaceholder);
			nameText.setText(name);
			balanceText.setHint(hint);
		}

		/**
		 * Unlike setNameAndHint, sets the balance as real text in the general text color.
		 */
		private void setNameAndBalance(String symbol, String name, String balance) {
			coinIcon.setImage(getRedpacketService().getCoinIconUrl(symbol), "", Theme.coinPlaceholder);
			nameText.setText(name);
			balanceText.setText(balance);
		}

		/**
		 * 显示单个币种的余额
		 */
		void bindCoin(String symbol) {
			if (symbol == null) {
				return;
			}
			// For symbol "BTC" and coin name "Bitcoin" this yields "Bitcoin（BTC）" with full-width
			// parentheses.
			String name = getRedpacketService().getCoinName(symbol) + "（" + symbol + "）";
			String balance = "";
			// If the symbol has no entry in coinInfoMap, balance stays empty and the hint becomes
			// the Balance label, a colon, two spaces and the symbol.
			CoinInfo coin = getRedpacketService().coinInfoMap.get(symbol);
			if (coin != null) {
				balance = getRedpacketService().formatBalance(symbol, coin.getBalance());
			}
			String text = LocaleController.getString("Balance", R.string.Balance) + ": " + balance + " " + symbol;
			setNameAndHint(symbol, name, text);
		}

		/**
		 * 显示币种及给定的余额
		 */
		void bindCoinBalance(String symbol, String balance) {
			String value = balance + " " + symbol;
			// Concatenating with "" turns a null coin name into the text "null" rather than
			// passing null on.
			String name = getRedpacketService().getCoinName(symbol) + "";
			setNameAndBalance(symbol, name, value);
		}
	}


	/**
	 * List cell made of a CoinBalanceRow with balance icon, a divider, and a 40dp line holding the
	 * USD price per coin on the left and the holding's USD value on the right, plus a right-side
	 * checkbox for selection.
	 */
	private class CoinItemView extends FrameLayout {
		private final View topDivider;
		private final View middleDivider;
		private final View bottomDivider;
		private final LinearLayout contentLayout;
		private final CoinBalanceRow coinRow;
		private final TextView trendText;
		private final TextView valueText;
		private final GeneralCheckBox checkBox;

		CoinItemView(@NonNull Context context, boolean showDivider) {
			super(context);
			topDivider = new View(context);
			topDivider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
			middleDivider = new View(context);
			middleDivider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
			bottomDivider = new View(context);
			bottomDivider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
			addView(topDivider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP));
			contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			// Content is inset 40dp on the right to leave room for the checkbox, 1dp from the top
			// for the top divider, and 1dp from the bottom only when the bottom divider is shown.
			addView(contentLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0, 1, 40, showDivider ? 1 : 0));
			if (showDivider) {
				addView(bottomDivider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM));
			}

			coinRow = new CoinBalanceRow(context, true, false);
			coinRow.setBackground(null);
			contentLayout.addView(coinRow);

			contentLayout.addView(middleDivider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP, 20, 0, 20, 0));
			FrameLayout trendView = new FrameLayout(context);
			int padding = dp(20);
			trendView.setPadding(padding, 0, padding, 0);
			contentLayout.addView(trendView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40));
			trendText = new TextView(context);
			trendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			trendText.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
			Theme.trendIcon.setColorFilter(Theme.getColor("key_redpacket_coin_trend_color"), PorterDuff.Mode.MULTIPLY);
			// setCompoundDrawables uses the drawable's own bounds, so Theme.trendIcon appears only
			// if its bounds were set beforehand.
			trendText.setCompoundDrawables(null, null, Theme.trendIcon, null);
			trendView.addView(trendText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));

			valueText = new TextView(context);
			valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			valueText.setTextColor(Theme.getColor("key_global_general_text_color"));
			trendView.addView(valueText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));

			checkBox = new GeneralCheckBox(context);
			checkBox.setVisibility(View.GONE);
			addView(checkBox, LayoutHelper.createFrame(22, 22, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0));
		}

		/**
		 * A checked cell shows the checkbox over the key_redpacket_coin_list_unselect_bg_color
		 * background; an unchecked one hides the box and clears the background.
		 */
		void setChecked(boolean checked) {
			checkBox.setChecked(checked, true);
			checkBox.setVisibility(checked ? View.VISIBLE : View.GONE);
			if (checked) {
				setBackgroundColor(Theme.getColor("key_redpacket_coin_list_unselect_bg_color"));
			} else {
				setBackground(null);
			}
		}

		void bindCoin(String coin, String amount) {
			coinRow.bindCoinBalance(coin, getRedpacketService().formatBalance(coin, amount));
			// If convertToUsd returns "1800" for "ETH", the trend line reads "$1800/ETH".
			trendText.setText(String.format("$%s/%s", getRedpacketService().convertToUsd(coin, "USD"), coin));
			valueText.setText(String.format("%s %s", getRedpacketService().formatCurrency("USD", coin, amount), "USD"));
		}
	}

	/**
	 * Every item is a CoinItemView; only the last position uses type 3, which gives the cell a
	 * bottom divider.
	 */
	private class CoinListAdapter extends RecyclerView.Adapter {
		@Override public int getItemCount() {
			// Returns 0 when either the holder or its coin list is null, so nothing is bound in
			// that case.
			return coinInfo == null || coinInfo.getCoinInfos() == null ? 0 : coinInfo.getCoinInfos().size();
		}

		@Override public int getItemViewType(int position) {
			// With four coins, positions 0 to 2 get type 1 and position 3 gets type 3.
			if (position == getItemCount() - 1) {
				return 3;
			}
			return 1;
		}

		@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (getItemViewType(position)) {
				case 1:
				case 3: {
					CoinItemView view = (CoinItemView) holder.itemView;
					CoinInfo coin = coinInfo.getCoinInfos().get(position);
					// A null entry returns early, leaving the view without a new binding.
					if (coin == null) {
						return;
					}
					view.bindCoin(coin.getSymbol(), coin.getBalance());
					// Selection is an exact, case-sensitive match between the coin symbol and the
					// symbol being sent.
					if (sendParams.getSymbol() != null) {
						view.setChecked(sendParams.getSymbol().equals(coin.getSymbol()));
					} else {
						view.setChecked(false);
					}
					break;
				}
			}
		}

		@Override @NonNull public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			View view;
			switch (viewType) {
				case 3:
				case 1:
					view = new CoinItemView(parent.getContext(), viewType == 3);
					break;
				default:
					// getItemViewType returns only 1 or 3, so this blank view is just a fallback.
					view = new View(parent.getContext());
					break;
			}
			return new RecyclerListView.ListViewHolder(view);
		}
	}

	private void openPasswordSettings(DialogInterface dialog, int which) {
		// Reached from the wrong-code dialog's forgot-password button.
		presentFragment(new PaymentCodeVerifyFragment(), true);
	}

	private void clearPasswordAndDismiss(DialogInterface dialog, int which) {
		// Empties the input so the user can type the code again, which restarts the key exchange
		// when completed.
		passwordView.clear();
		visibleDialog.dismiss();
	}

	private void sendRedpacket(String paypass) {
		TLRPC.InputChannel chat;
		// Chat type 1 looks up the peer by the positive id and other types by its negation, so
		// chat id 42 with type 2 asks for peer -42.
		if (sendParams.getChatType() == 1) {
			chat = getMessagesController().getInputPeer(sendParams.getChatId());
		} else {
			chat = getMessagesController().getInputPeer(-sendParams.getChatId());
		}

		// The password here is the base64 ciphertext from encryptPasswordAndSend; the reply is
		// routed through postSendResponse.
		sendParams.setPassword(paypass);
		sendParams.setRpmToken(coinInfo.getTokenValue());
		getRedpacketService().sendRedPacketRequest(chat, sendParams, this::postSendResponse);
	}

	/**
	 * For amount "10", symbol "USDT" and a formatCurrency result "10.00", the text is "10 USDT", a
	 * line break, then "≈ 10.00USD", sized 40dp bold, 20dp and 15dp in turn.
	 */
	private void updateAmountText() {
		if (amountText == null) return;

		// 数量
		SpannableStringBuilder textBuilder = new SpannableStringBuilder();
		textBuilder.append(sendParams.getAmountString());
		textBuilder.setSpan(new AbsoluteSizeSpan(dp(40)), 0, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 币种
		int start = textBuilder.length();
		textBuilder.append(" ").append(sendParams.getSymbol());
		textBuilder.setSpan(new AbsoluteSizeSpan(dp(20)), start, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 法币金额
		start = textBuilder.length();
		textBuilder.append("\n≈ ");
		String result = getRedpacketService().formatCurrency("USD", sendParams.getSymbol(), sendParams.getAmountString());
		// A null conversion is shown as three spaces so the line keeps its shape.
		textBuilder.append(result == null ? "   " : result);
		textBuilder.append("USD");
		textBuilder.setSpan(new AbsoluteSizeSpan(dp(15)), start, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		amountText.setText(textBuilder);
	}


	private void updateRecipientText() {
		StringBuilder recipient = new StringBuilder();
		// Type 1 shows the user's display name plus the username in parentheses when one exists;
		// other types show the chat title, and a missing user or chat leaves the text unset.
		if (sendParams.getChatType() == 1) {
			TLRPC.User user = getMessagesController().getUser(sendParams.getChatId());
			if (user == null) return;
			recipient.append(UserObject.getDisplayName(user));
			if (!TextUtils.isEmpty(user.username)) {
				recipient.append(" (");
				recipient.append(user.username);
				recipient.append(")");
			}
		} else {
			TLRPC.Chat chat = getMessagesController().getChat(sendParams.getChatId());
			if (chat == null) return;
			recipient.append(chat.title);
		}
		String text = String.format(LocaleController.getString("SendRedpacketTo", R.string.SendRedpacketTo), recipient);
		SpannableStringBuilder textBuilder = new SpannableStringBuilder(text);
		// The bold span covers the first place the recipient string appears in the formatted
		// sentence.
		int start = text.indexOf(recipient.toString());
		textBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, start + recipient.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		recipientText.setText(textBuilder);
	}

	/**
	 * Shown when the parent layout is not in state 3 at code completion; dismissing runs
	 * onErrorDismissed.
	 */
	private void showInternetError() {
		showMessageDialog(LocaleController.getString("InternetError", R.string.InternetError),
				this::onErrorDismissed);
	}

	private void showInternalError() {
		// Hides the overlay because exchange failures arrive while it is still shown.
		loadingView.setVisibility(View.GONE);
		showMessageDialog(LocaleController.getString("InternalError", R.string.InternalError),
				this::onErrorDismissed);
	}

	private void postInternetError() {
		showMessageDialog(LocaleController.getString("InternetError", R.string.InternetError),
				this::onErrorDismissed);
	}

	private void postExchangeError() {
		// Posts to the UI thread so it can be called from service callbacks as well as from the UI
		// thread.
		AndroidUtilities.runOnUIThread(this::showInternalError);
	}

	private void finishOnRetry(DialogInterface dialog, int which) {
		finishFragment();
	}

	private void openNewPasswordPage(DialogInterface dialog, int which) {
		presentFragment(new PaymentCodeVerifyFragment());
	}

	private void openWalletFromBalance(DialogInterface dialog, int which) {
		openWalletPage();
	}

	private void openWalletAfterCancel(DialogInterface dialog, int which) {
		presentFragment(new PaymentCodeVerifyFragment());
	}

	private void dismissDialog(DialogInterface dialog, int which) {
		visibleDialog.dismiss();
	}

	private void dismissPasswordDialog(DialogInterface dialog, int which) {
		visibleDialog.dismiss();
	}

	/**
	 * Static helpers that finish the given fragment; the dialog and button arguments are not read.
	 */
	public static void finishFromDismiss(RedPacketConfirmFragment fragment, DialogInterface dialog) {
		fragment.finishFragment();
	}

	public static void finishFromClick(RedPacketConfirmFragment fragment, DialogInterface dialog, int which) {
		fragment.finishFragment();
	}

	private void openWalletPage() {
		// Upper-casing makes "tato" and "TATO" both open WalletActivity; any other symbol opens
		// ChargeActivity with the symbol passed unchanged.
		if ("TATO".equals(sendParams.getSymbol().toUpperCase())) {
			openTatoWallet();
		} else {
			openOtherWallet();
		}
	}

	private void openTatoWallet() {
		BaseFragment fragment = new WalletActivity();
		Bundle args = new Bundle();
		args.putString("coinType", "TATO");
		fragment.setArguments(args);
		presentFragment(fragment);
	}

	private void openOtherWallet() {
		Bundle args = new Bundle();
		args.putString("coinType", sendParams.getSymbol());
		BaseFragment fragment = new ChargeActivity();
		fragment.setArguments(args);
		presentFragment(fragment);
	}

	@NonNull
	private DialogInterface.OnDismissListener createDismissListener() {
		return new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				onErrorDismissed(dialog);
			}
		};
	}

	private void setActionBarState(int state) {
		// Does nothing when actionBarLayout is null.
		if (actionBarLayout != null) {
			actionBarLayout.setState(state);
		}
	}

	@NonNull
	private DialogInterface.OnDismissListener createNavDismissListener() {
		return new RedpacketPageDismissListener(this);
	}

	private void startKeyExchange() {
		// Only parent layout state 3 lets the exchange start; in any other state the internet
		// error is shown and no request is sent.
		if (getParentLayout().getState() != 3) {
			AndroidUtilities.runOnUIThread(this::showInternetError);
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		waitingForExchange = true;
		try {
			keyPair = Utilities.generateKeyPair();
			// A null key pair and a thrown exception both end in the internal error dialog via
			// postExchangeError.
			if (keyPair == null) {
				FileLog.w("RPM-> generate pubkey error 01");
				postExchangeError();
				return;
			}
		} catch (Exception e) {
			FileLog.w("RPM-> generate pubkey error 02" + e);
			e.printStackTrace();
			postExchangeError();
			return;
		}
		ExchangeKeyRequest request = new ExchangeKeyRequest();
		// The public key is read as an EC point, encoded in compressed form and base64-encoded
		// before being sent.
		String pubKey = Utilities.toBase64(((BCECPublicKey) keyPair.getPublic()).getQ().getEncoded(true));
		request.setPublicKey(pubKey);
		getRedpacketService().exchangeKey(request , this::postExchangeResponse);
	}

	private void postExchangeResponse(final Object[] error) {
		// The handler reads views and fields, so it runs on the UI thread whatever thread the
		// service calls back on.
		AndroidUtilities.runOnUIThread(() -> handleExchangeResponse(error));
	}

	private void handleExchangeResponse(Object[] args) {
		// args[0] decides the path: a key result continues to encryption, a String is shown as the
		// message, and anything else or nothing gives the internal error.
		if (args == null || args.length <= 0 || args[0] == null) {
			postExchangeError();
			FileLog.w("RPM-> exchange pubkey error");
			return;
		}
		Object obj = args[0];
		if (obj instanceof ExchangePublicKeyResult) {
			ExchangePublicKeyResult result = (ExchangePublicKeyResult) obj;
			sharedKey = Utilities.computeSharedSecret(keyPair.getPrivate(), result.getServerPublicKey());
			// Both IV slices are 16 bytes, so at least 16 are needed; with exactly 16 bytes, iv1
			// and iv2 hold the same bytes.
			if (sharedKey == null || sharedKey.length < 16) {
				postExchangeError();
				return;
			}
			encryptPasswordAndSend();
		} else if (obj instanceof String) {
			loadingView.setVisibility(View.GONE);
			showMessageDialog((String) obj, this::onErrorDismissed);
		} else {
			postExchangeError();
			FileLog.w("RPM-> exchange pubkey error");
		}
	}

	private void encryptPasswordAndSend() {
		// The code goes through Utilities.hashBytes, then SHA-256 over that hash followed by the
		// bytes of "PCPAY", since digest(input) first feeds input and then finishes.
		byte[] password = Utilities.hashBytes(passwordView.getCode().getBytes());
		MessageDigest sha256;
		try {
			sha256 = MessageDigest.getInstance("SHA-256");
			sha256.update(password);
			password = sha256.digest("PCPAY".getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			FileLog.w("RPM-> SHA256 error");
			postExchangeError();
		}

		// 共享密钥的前16字节与后16字节
		byte[] iv1 = new byte[16];
		byte[] iv2 = new byte[16];
		System.arraycopy(sharedKey, 0, iv1, 0, 16);
		System.arraycopy(sharedKey, sharedKey.length - 16, iv2, 0, 16);
		password = Utilities.aesEncrypt(password, iv1, iv2);
		String payPass = Utilities.toBase64(password);
		sendRedpacket(payPass);
	}


	private void postSendResponse(final Object[] error) {
		// Moves the send reply onto the UI thread before any view is touched.
		AndroidUtilities.runOnUIThread(() -> onSendResponse(error));
	}

	private void onSendResponse(Object[] error) {
		// The overlay is hidden before any dialog from handleSendResponse appears.
		loadingView.setVisibility(View.GONE);
		handleSendResponse(error);
	}

	private void handleSendResponse(Object[] error) {
		// Duration is logged for every reply, successful or not, before it is inspected.
		StatisticLogger.logDuration(logStartTime, System.currentTimeMillis());
		// A missing or empty reply gets the generic send-failed dialog.
		if (error == null || error.length <= 0 || error[0] == null) {
			showErrorDialog(LocaleController.getString("RedpacketSendFailed", R.string.RedpacketInvalid),
					LocaleController.getString("OK", R.string.OK), this::onErrorDismissed);
			return;
		}
		Object errObj = error[0];
		if (errObj instanceof RedPacketModels) {
			RedPacketModels redpacketErr = (RedPacketModels) errObj;
			switch (redpacketErr.getErrorCode()) {
				case 0:
					// Error code 0 shows no dialog and only sets the action bar state to 2.
					setActionBarState(2);
					break;
				case -1:
					// Code -1 offers recharge through openWalletPage, or cancel handled by
					// RedpacketPageClickListener.
					showConfirmDialog(LocaleController.getString("BalanceLow", R.string.BalanceLow), LocaleController.getString("Recharge", R.string.Recharge),
							this::openWalletFromBalance, LocaleController.getString("Cancel", R.string.Cancel), new RedpacketPageClickListener(this));
					break;
				case -2:
					// With tries left, the dialog shows the remaining count and offers forgot
					// password or a retry that clears the input; at zero it shows the lockout text
					// formatted with 5 and the lock minutes.
					if (redpacketErr.getRemainTimes() > 0) {
						showConfirmDialog(String.format(LocaleController.getString("PayPasswordError", R.string.PayPasswordError), redpacketErr.getRemainTimes()),
								LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
								this::openPasswordSettings,
								LocaleController.getString("Retry", R.string.Retry),
								this::clearPasswordAndDismiss);
					} else {
						showConfirmDialog(String.format(LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint), 5, redpacketErr.getLockMinutes()),
								LocaleController.getString("RetryLater", R.string.RetryLater),
								this::dismissDialog,
								LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
								this::openWalletAfterCancel);
					}
					break;
				case -100:
					// internal error
					showErrorDialog(LocaleController.getString("InternalError", R.string.InternalError),
							LocaleController.getString("OK", R.string.OK), this::onErrorDismissed);
					break;
				// Codes -4 to -7 report limit or count errors, and their dismissal goes through
				// RedpacketPageDismissListener instead of onErrorDismissed.
				case -4:
					showErrorDialog(LocaleController.getString("OverAmountUpperLimit", R.string.OverAmountUpperLimit),
							LocaleController.getString("OK", R.string.OK), new RedpacketPageDismissListener(this));
					break;
				case -5:
					showErrorDialog(LocaleController.getString("OverDayUpperLimit", R.string.OverDayUpperLimit),
							LocaleController.getString("OK", R.string.OK), new RedpacketPageDismissListener(this));
					break;
				case -6:
					showErrorDialog(LocaleController.getString("OverSingleLowerLimit", R.string.OverSingleLowerLimit),
							LocaleController.getString("OK", R.string.OK), new RedpacketPageDismissListener(this));
					break;
				case -7:
					showErrorDialog(LocaleController.getString("RedpacketCountError", R.string.RedpacketCountError),
							LocaleController.getString("OK", R.string.OK), new RedpacketPageDismissListener(this));
					break;
				case -8:
					// Unlike -2 at zero tries, -8 formats the lockout text with the server's
					// remaining times and lock minutes.
					showConfirmDialog(String.format(LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint),
							redpacketErr.getRemainTimes(), redpacketErr.getLockMinutes()),
							LocaleController.getString("RetryLater", R.string.RetryLater),
							this::dismissPasswordDialog,
							LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
							this::openNewPasswordPage);
					break;
				case -9: {
					showErrorDialog(LocaleController.getString("AccountBeLocked", R.string.AccountBeLocked),
							LocaleController.getString("OK", R.string.OK), this::onErrorDismissed);
					break;
				}
				default:
					showErrorDialog(LocaleController.getString("RedpacketSendFailed", R.string.RedpacketInvalid),
							LocaleController.getString("OK", R.string.OK), this::onErrorDismissed);
					break;
			}
		} else if (errObj instanceof String) {
			// A String reply is shown verbatim as the dialog message.
			showMessageDialog(String.valueOf(errObj), this::onErrorDismissed);
		} else {
			showErrorDialog(LocaleController.getString("RedpacketSendFailed", R.string.RedpacketInvalid),
					LocaleController.getString("OK", R.string.OK), this::onErrorDismissed);
		}
	}

	private void finishActivity() {
		// Acts only if setRedRpmActivity supplied the sending page; otherwise nothing is removed.
		if (activity != null) {
			activity.removeSelfFromStack();
		}
	}

	private void onErrorDismissed(DialogInterface dialog) {
		// Every dismissal routed here sets the action bar state to 2 when actionBarLayout exists.
		if (actionBarLayout != null) {
			actionBarLayout.setState(2);
		}
	}

	private void finishOnDismissed(DialogInterface dialog) {
		finishFragment();
	}

}
