package org.normebex.ui.chat;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.ChatLauncher;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.LocaleFormatter;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.StatusTextCell;
import org.normebex.ui.Cells.StoryGridCell;
import org.normebex.ui.Contact.CountryInfo;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.HeaderCell;
import org.normebex.ui.components.VerifiedDrawable;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.db.dbmodel.SettingDM;

/**
 * Profile screen for one user. The row index fields hold adapter positions filled in by
 * updateRowPositions, and -1 means the row is not shown.
 */
public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

	private TextView nameView;
	private TextView statusView;
	private int addContactRow;
	private int botSquareRow;
	private eightbitlab.com.blurview.BlurView blurView;
	HeaderCell avatarContainer;
	private StatusTextCell detailsCell;
	private AvatarDrawable avatarDrawable;
	private ActionButtonsLayout actionButtons;
	private TLRPC.EncryptedChat chatInfo;
	private int callRow;
	private int blacklistRow;
	private int shareRow;
	private int userId;
	private int reportRow;
	private int lastRow;
	private int headerRow;
	private int rowAddContact;
	private boolean restricted;
	private int maxStatusWidth;
	private SettingDM settings;
	private int chatRow;
	private int sharedMediaRow;
	private int encryptedChatRow;
	private int notificationsRow;
	private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
	private int settingsRow;
	private ActionBarPopupWindow popupWindow;
	private int groupsInCommonRow;
	private int clearHistoryRow;
	private ActionButtonsLayout.ActionButton scrollListener;
	private int dividerRow;
	private int addToGroupRow;
	private int infoHeaderRow;
	private int popupAction;
	private TLRPC.ChatFullInfo participant;
	private int bioRow;
	private int firstCardRow;
	private Point screenSize;
	private int lastCardRow;
	private TLRPC.User user;
	private int introRow;
	private boolean hasMoments;
	private boolean customizing;
	private int linkRow;
	private float baseAlpha;
	private long lastClickTime;
	private float actionBarAlpha;
	private ActionBarMenuItem actionBar;
	private float avatarScale;
	private int addToMainPageRow;
	private boolean muteMenuShown;
	private ActionBarMenuItem actionBar2;
	private float headerOffset;
	private StoryGridCell avatarCell;
	RecyclerListView listView;
	androidx.recyclerview.widget.LinearLayoutManager layoutManager;
	private int deleteRow;
	private GradientDrawable backgroundDrawable;
	ProfileAdapter adapter;
	boolean isLandscape;
	AvatarView avatarView;
	private int emptyRow;
	private TextView titleView;
	private int messageRow;
	private int voiceCallRow;
	private TLRPC2.UserFull userFullInfo;
	private TextView locationView;
	private boolean isEditingMode = false;
	int rowCount = 0;
	private boolean canShowAvatar = true;
	private boolean hideBlockActions;
	private boolean isHeaderReady;
	private TextPaint namePaint;

	@SuppressLint("SetTextI18n")
	private void updateProfileViews() {
		// Returns before the header views exist, so isHeaderReady stays false until they do.
		if (avatarView == null || titleView == null) {
			return;
		}
		isHeaderReady = true;
		String statusText = null;
		// A connection status string, when set, replaces the user subtitle in nameView below.
		int state = getConnectionsManager().getConnectionState();
		if (state == 2) {
			statusText = LocaleController.getString("WaitingForNetwork", R.string.WaitingForNetwork);
		} else if (state == 1) {
			statusText = LocaleController.getString("Connecting", R.string.Connecting);
		} else if (state == 5) {
			statusText = LocaleController.getString("Updating", R.string.Updating);
		} else if (state == 4) {
			statusText = LocaleController.getString("ConnectingToProxy", R.string.ConnectingToProxy);
		}


		CharSequence title = null;
		CharSequence subtitle = null;
		if (userId != 0) {
			// This local user shadows the field of the same name. Every this.user below reads the
			// field, not the instance looked up here.
			TLRPC.User user = getMessagesController().getUser(userId);
			// If the user is not cached yet, a pre-draw listener is installed and the method
			// returns early, also skipping updateHeaderLayout.
			if (user == null) {
				installPreDrawListener();
				return;
			}

			TLRPC.FileLocation photo = UserObject.getPhoto(user, false);
			TLRPC.FileLocation small = UserObject.getPhoto(user, true);
			avatarDrawable.setInfo(user);
			avatarView.setImage(photo, "50_50", avatarDrawable);

			title = UserObject.getUserName(user, true);
			// Turns title into a plain String before it is compared with and set on titleView.
			title = title + "";
			if (user.id == getUserConfig().getClientUserId()) {
				subtitle = LocaleController.formatUserStatus(currentAccount, user);
			} else {
				if (this.user.bot) {
					subtitle = LocaleController.getString("robot", R.string.ChatRobot);
				} else {
					subtitle = LocaleController.formatUserStatus(currentAccount, user);
				}
			}

			if (!titleView.getText().equals(title)) {
				titleView.setText(title);
				// Text size is reset only when the title actually changes.
				namePaint.setTextSize(AndroidUtilities.dpf(AndroidUtilities.scaledTextSize(32)));
			}
			String location = null;
			if (userFullInfo != null
					&& userFullInfo.userDetailInfo != null
					&& !TextUtils.isEmpty(userFullInfo.userDetailInfo.getLocation())) {
				location = userFullInfo.userDetailInfo.getLocation();
			} else if (UserObject.hasPhone(user)) {
				String[] arr = AndroidUtilities.splitPhoneNumber(user.phone);
				if (arr != null && arr.length > 0) {
					CountryInfo info = AndroidUtilities.findCountry(arr[0]);
					if (info != null) {
						location = info.getShortName();
					}
				}
			}
			if (!TextUtils.isEmpty(location) && !this.user.bot) {
				CharSequence loc;
				loc = EmojiUtils.replaceEmoji(
						AndroidUtilities.formatLocation(location),
						locationView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
				if (loc != null) {
					locationView.setVisibility(View.VISIBLE);
					locationView.setText("" + loc);
				} else {
					locationView.setVisibility(View.GONE);
				}
			}
			SpannableStringBuilder str = new SpannableStringBuilder();
			if (statusText != null) {
				str.append(statusText);
			} else {
				if (!this.nameView.getText().equals(subtitle)) {
					str.append(subtitle);

				}
			}

			nameView.setText(str);
			Drawable leftIcon = null;
			if (chatInfo != null) {
				leftIcon = Theme.lockDrawable;
			}
			Drawable rightIcon = null;
			if (user.verified || (this.user.bot && this.user.id % 1000 == 0) || this.user.id == 10100822) {
				VerifiedDrawable drawable = new VerifiedDrawable(Theme.verifiedBackgroundDrawable, Theme.verifiedCheckDrawable);
				rightIcon = drawable;
				rightIcon.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			// A premium icon replaces the verified badge when both conditions hold.
			if (user.premium) {
				rightIcon = this.getContext().getResources().getDrawable(R.drawable.icon_setting_sign_vip);
				rightIcon.setBounds(0, 0, AndroidUtilities.dp(20), AndroidUtilities.dp(20));
			}

			if (leftIcon != null) {
				leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
				titleView.setCompoundDrawables(leftIcon, null, null, null);
			}
			if (rightIcon != null) {
				titleView.setCompoundDrawables(null, null, rightIcon, null);
				titleView.setCompoundDrawablePadding(AndroidUtilities.dp(2));
			}

			// Hides the header avatar while PhotoViewer is showing the same small photo.
			avatarView.getImageReceiver().setVisible(!PhotoViewer.getInstance().isShowingImage(small), false);
			if (userFullInfo != null && userFullInfo.userDetailInfo != null) {
				if (getParentActivity() != null && !user.bot && !UserObject.isSystemUser(user)) {
					Drawable d = AndroidUtilities.getSignDrawable(userFullInfo.userDetailInfo.getSign());
					long stars = userFullInfo.userDetailInfo.getStars();
					// The status view is hidden only when there are no stars and no sign drawable.
					// Either one alone makes it visible.
					if (stars == 0 && d == null) {
						statusView.setVisibility(View.GONE);
					} else {
						statusView.setVisibility(View.VISIBLE);
						statusView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
						if (stars != 0) {
							String text = AndroidUtilities.formatStars(stars);
							// The pill background and padding are applied only when the formatted
							// star count is non-empty.
							if (!text.isEmpty()) {
								Drawable background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10), Theme.getColor("key_star_sign_text_bg"));
								statusView.setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(3), AndroidUtilities.dp(6), AndroidUtilities.dp(3));
								statusView.setBackground(background);
								statusView.setText(text);
							}
							statusView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
						}
					}
				}
			}
			if (UserObject.getStatus(currentAccount, this.user) != null) {
				detailsCell.setVisibility(View.VISIBLE);
				TLRPC2.OnlineStatus online = UserObject.getStatus(currentAccount, this.user);
				if (online != null) {
					SpannableStringBuilder status = new SpannableStringBuilder();
					status.append(getMessagesController().formatStatus(online));
					detailsCell.setStatus(online);
					detailsCell.getTextView().setMaxLines(1);
					detailsCell.getTextView().setEllipsize(TextUtils.TruncateAt.END);
					// Leaves 60dp of maxStatusWidth for the rest of the cell.
					detailsCell.getTextView().setMaxWidth(maxStatusWidth - AndroidUtilities.dp(60));


					SpannableStringBuilder format = new SpannableStringBuilder(getMessagesController().formatStatus(online));
					detailsCell.setStatusText(format);
				} else {
					detailsCell.setStatusText(LocaleController.getString("Status", R.string.Status));
				}
			} else {
				detailsCell.setVisibility(View.GONE);
			}

			avatarContainer.setImageLocations(getFullUserInfo(), getCachedUserInfo());
		}

		updateHeaderLayout();
	}

	private void showPopupMenu(View view) {

		if (popupLayout == null) {
			return;
		}

		// A second call while the menu is open closes it instead of reopening it.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}

		if (popupWindow == null) {

			// -2 is WRAP_CONTENT for both dimensions. The window is built once and reused for
			// later calls.
			popupWindow = new ActionBarPopupWindow(popupLayout, -2, -2);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setAnimationEnabled(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setClippingEnabled(true);
			// 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED, so the popup does not interact with the
			// keyboard.
			popupWindow.setInputMethodMode(2);
			popupWindow.setSoftInputMode(0);
			popupLayout.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST));
			popupWindow.getContentView().setFocusableInTouchMode(true);
			popupWindow.setOnCloseListener(new ActionBarPopupWindow.OnCloseListener() {
				@Override
				public void onClose() {
					// When popupAction is 5, alpha, customizing and popupAction are left as they
					// are. Any other close resets all three.
					if (UserProfileActivity.this.popupAction != 5) {
						UserProfileActivity.this.setChildAlphas(1f);
						UserProfileActivity.this.customizing = false;
						UserProfileActivity.this.popupAction = 0;
					}
				}
			});
			popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// The menu key closes the popup on release of its first press only.
					if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							return true;
						}
					}
					return false;
				}
			});
		}

		// Measured again on every show because showMuteMenu replaces the items. The measured
		// height is used for placement below.
		popupLayout.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST));

		popupWindow.setFocusable(true);

		int[] location = new int[2];
		if (view != null) {
			view.getLocationOnScreen(location);
			if (isLandscape) {
				// In landscape, an anchor in the upper half of the screen opens the popup 32dp
				// below it. Otherwise the popup opens above it, offset by its own height plus the
				// anchor's height.
				if (location[1] < screenSize.y / 2) {
					popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
					// Gravity 0 makes the x and y coordinates absolute screen positions.
					popupWindow.showAtLocation(view, 0, location[0] + view.getMeasuredWidth() / 2, location[1] + view.getMeasuredHeight() + AndroidUtilities.dp(32));

				} else {
					popupWindow.setAnimationStyle(R.style.LeftAndBottomPopupWindowAnimation);
					popupWindow.showAtLocation(view, 0, location[0] + view.getMeasuredWidth() / 2, location[1] - popupLayout.getMeasuredHeight() - view.getMeasuredHeight());
				}
			} else {
				actionButtons.getLocationOnScreen(location);
				popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
				popupWindow.showAsDropDown(view, view.getMeasuredWidth() / 4, 0);
			}
			popupWindow.startAnimation();

		} else {
			// No anchor: toggle the mute state directly
			if (!getNotificationsController().isDialogMuted(userId)) {
				getMessagesController().muteDialog(userId);
			} else {
				getMessagesController().unmuteDialog(userId);
			}

			actionButtons.updateButton(0);
		}
	}

	public static void openDialogList(UserProfileActivity activity, ArrayList<Long> dids) {
		activity.shareWithDialogs(dids, 0);
	}

	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	private void startSecretChat() {
		int chat = getMessagesController().getEncryptedChatId(userId);
		// A non-zero id means an encrypted chat already exists and is opened directly. Zero asks
		// for confirmation first.
		if (chat != 0) {
			Bundle chatParams = new Bundle();
			chatParams.putInt("enc_id", chat);
			if (getMessagesController().checkCanOpenChat(chatParams, this)) {
				// The observer is removed before closeChats is handed to the launcher, so this
				// fragment is not among its receivers.
				getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
				presentFragment(ChatLauncher.postAndCreate(getNotificationCenter(), NotificationCenter.closeChats, new Object[]{}, chatParams), true);
				canShowAvatar = false;
			}
		} else {
			AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
			builder.setPositiveButton(LocaleFormatter.setupAlert("AreYouSureSecretChat", R.string.AreYouSureSecretChat, builder, "AppName", R.string.AppName, "OK", R.string.OK), (dialog, which) -> onDeleteConfirmed(dialog, which));
			builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
			showDialog(builder.create());
		}
	}

	private void updateSettings(SettingDM settings) {
		// Stored before the view check, so settings that arrive before the list exists are not
		// lost.
		this.settings = settings;
		if (listView == null || adapter == null) {
			return;
		}
		// Posted rather than called directly, because RecyclerView rejects data-change
		// notifications while it is computing a layout.
		listView.post(() -> refreshAdapter());
	}

	private void showMuteMenu() {
		popupLayout.removeAllItems();
		muteMenuShown = true;
		// Option ids are 0, 2, 3, 4 and 5. Id 0 is the only item toggled by notification state
		// below.
		addMuteOption(0, R.drawable.icon_dropdown_menu_unmute, LocaleController.getString("TurnOnNotifications", R.string.TurnOnNotifications));

		addMuteOption(2, R.drawable.icon_dropdown_menu_mute_1h, LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Hours", 1)));

		addMuteOption(3, R.drawable.icon_dropdown_menu_mute_2d, LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Days", 2)));


		addMuteOption(4, R.drawable.icon_dropdown_menu_mute, LocaleController.getString("CloseNotifyPermanent", R.string.CloseNotifyPermanent));

		addMuteOption(5, R.drawable.icon_dropdown_menu_mute_set, LocaleController.getString("NotificationsCustom", R.string.NotificationsCustom));

		// Buttons are separated by dividers, hence the doubled index
		scrollListener = (ActionButtonsLayout.ActionButton) actionButtons.getChildAt(actionButtons.buttonIds.indexOf(0) * 2);
		customizing = true;
		if (getNotificationsController().isNotificationsEnabled(userId)) {
			popupLayout.getItemAt(0).setVisibility(View.GONE);
		} else {
			popupLayout.getItemAt(0).setVisibility(View.VISIBLE);
		}
		showPopupMenu(scrollListener);

	}

	private void applySettings(SettingDM setting) {
		settings = setting;
		// Unlike updateSettings, this refreshes immediately, so it must not be called during a
		// layout pass.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private static void logError(Throwable e) {
		if (BuildVars.LOGS_ENABLED) {
			FileLog.error(e);
		}
	}

	private void updateParticipant(TLObject response) {
		// Unchecked cast: any other response type throws ClassCastException here.
		TLRPC.ChannelParticipantResponse res = (TLRPC.ChannelParticipantResponse) response;
		participant = res.participant;
		if (actionButtons != null) {
			actionButtons.buildButtons();
		}
	}

	private void updateRowPositions() {
		// Every index is reset first, so rows dropped since the last call do not keep stale
		// positions.
		rowCount = 0;
		infoHeaderRow = -1;
		messageRow = -1;
		headerRow = -1;
		linkRow = -1;
		addToGroupRow = -1;
		callRow = -1;
		encryptedChatRow = -1;
		chatRow = -1;
		botSquareRow = -1;
		addToMainPageRow = -1;
		deleteRow = -1;
		emptyRow = -1;
		notificationsRow = -1;
		sharedMediaRow = -1;
		settingsRow = -1;
		groupsInCommonRow = -1;
		voiceCallRow = -1;
		addContactRow = -1;
		blacklistRow = -1;
		shareRow = -1;
		reportRow = -1;
		clearHistoryRow = -1;
		dividerRow = -1;
		lastRow = -1;
		rowAddContact = -1;
		bioRow = -1;
		introRow = -1;
		// With no userId, rowCount stays 0 and every row is absent.
		if (userId == 0) {
			return;
		}
		if (!isEditingMode) {
			boolean hasUsername = user != null && !TextUtils.isEmpty(user.username);
			boolean hasVoiceCall = user != null && user.mutual_contact && AndroidUtilities.isBitSet(user.flags2, 9) && UserObject.hasPhone(user);
			boolean hasUnblockAction = user != null && user.mutual_contact && UserObject.canStartSecretChat(user);

			// Row 0 is always reserved before any other row.
			rowCount++;
			// A restricted non-contact gets only the optional groups row and the add-contact row.
			// firstCardRow and lastCardRow keep their earlier values.
			if (user != null && restricted) {
				if (!user.contact) {
					if (!UserObject.isSystemUser(user) && hasMoments) {
						groupsInCommonRow = rowCount++;
					}
					rowAddContact = rowCount++;
					return;
				}
			}
			// Card rows run from firstCardRow to lastCardRow. For example, with voice call and
			// username, callRow is 1, linkRow is 2, and the card spans rows 1 to 2. With no card
			// rows, lastCardRow is firstCardRow - 1.
			firstCardRow = rowCount;
			if (hasVoiceCall) {
				callRow = rowCount++;
			}
			if (hasUnblockAction) {
				encryptedChatRow = rowCount++;
			}
			if (hasUsername) {
				linkRow = rowCount++;
			}
			if (userFullInfo != null && user.contact && UserObject.hasUserName(userFullInfo.userNameInfo)) {
				headerRow = rowCount++;
			}
			getMessagesController().loadUserDetails(user);
			if (userFullInfo != null && userFullInfo.userDetailInfo != null && user.contact) {
				int regionId = userFullInfo.userDetailInfo.getRegionId();
				// Region ids 0 and 10000 get no row.
				if (regionId != 0 && regionId != 10000) {
					addToGroupRow = rowCount++;
				}
			}

			if (userFullInfo != null && !TextUtils.isEmpty(userFullInfo.user_full.about)) {
				bioRow = rowCount++;
			}
			if (userFullInfo != null && !TextUtils.isEmpty(userFullInfo.user_full.introduction)) {
				introRow = rowCount++;
			}
			lastCardRow = rowCount - 1;
			if (user != null && !user.contact && !restricted && !UserObject.isSystemUser(user) && !hideBlockActions) {
				// one spacer row precedes each of these blocks
				rowCount++;
				addContactRow = rowCount++;
				blacklistRow = rowCount++;
			}
			if (user != null && !UserObject.isSystemUser(user)) {
				if (hasMoments) {
					rowCount++;
					groupsInCommonRow = rowCount++;
				}
			}
			if (chatInfo instanceof TLRPC.EncryptedChatActive) {
				rowCount++;
				voiceCallRow = rowCount++;
			}
			// A spacer before lastRow is added only if at least one of these rows exists.
			if (headerRow != -1 || callRow != -1 || encryptedChatRow != -1 || linkRow != -1 || groupsInCommonRow != -1 || voiceCallRow != -1) {
				rowCount++;
			}

			lastRow = rowCount++;
		} else {
			// Editing mode lays out rows for the current account's user, not for the user field.
			TLRPC.User self = getUserConfig().getCurrentUser();
			boolean hasUsername = self != null && !TextUtils.isEmpty(self.username);

			rowCount++;


			if (hasUsername) {
				linkRow = rowCount++;
			}
			if (UserObject.hasPhone(self)) {
				callRow = rowCount++;
			}
			if (UserObject.canStartSecretChat(self)) {
				encryptedChatRow = rowCount++;
			}
			if (self != null && !UserObject.isSystemUser(self) && !self.bot) {
				if (hasMoments) {
					groupsInCommonRow = rowCount++;
				}
			}
			if (linkRow != -1 || callRow != -1 || encryptedChatRow != -1 || groupsInCommonRow != -1) {
				rowCount++;
			}

			lastRow = rowCount++;
		}
	}
}
