/*
 * Shows the account's signed-in devices and lets the user end other sessions, set how long idle
 * sessions last, and open a QR scanner for desktop login. onFragmentCreate lays out the rows,
 * fetches the authorization list and asks for the verification status. The list reply is split
 * into the current device (lowest flag bit) and the other sessions, which are sorted by last
 * activity before updateRows recomputes every row index the adapter reads. Ending a session first
 * sends a reset with no proof; a VERIFY_NEED error opens either an inline code view or a password
 * screen, and submitVerification resends the reset with a phone, email or password proof. A
 * successful reset or proof reloads the list, which also hides the verification view, while the
 * passcode and two-step flags from verifyStatusLoaded gate both termination paths.
 */
package org.normebex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.LocaleFormatter;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ThemeDescription;
import org.normebex.ui.Cells.LayoutUtils;
import org.normebex.ui.Cells.ProfileCell;
import org.normebex.ui.Cells.SessionCell;
import org.normebex.ui.Cells.SessionsHeaderCell;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.Cells.TtlCell;
import org.normebex.ui.TowStep.PasscodeSetupFragment;
import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.dialog.DurationPickerDialog;
import org.normebex.ui.moment.MomentManager;
import org.normebex.ui.myviews.EmptyView;
import org.normebex.ui.ptactivities.QrScanActivity;
import org.normebex.ui.settings.VerifyCodeView2;

/**
 * Fragment observing NotificationCenter between onFragmentCreate and onFragmentDestroy; every
 * network reply handled here is posted to the UI thread before it touches the fields below.
 */
public class SessionsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Values for codeType. The field starts at 0, so a fresh fragment uses the typed-code check
     * until onPasswordHashReceived receives a non-null hash and switches to the password check.
     */
    private static final int CODE_CHECK_TYPE = 0 ; // 验证码
    private static final int PASSWORD_CHECK_TYPE = 1 ; // 二次密码，邮箱密码

    private static final int PASSWORD_CHECK_FLAG = 1 ;
    /**
     * Written by both text watchers, so it holds whichever input was edited last;
     * submitVerification sends it as the phone or email code.
     */
    private String verificationCode; // 验证码
    /**
     * Set from the PasscodeSetupFragment callback; a null value there switches codeType back to
     * the code check.
     */
    private byte[] passwordHash;//计算得出二次密码hash
    /**
     * Cleared on every list tap and filled by the verification view's onCodeSent, so the code
     * check can only be submitted after a code was sent for the current attempt.
     */
    private String codeHash;
    private int codeType; // 当前校验方式
    /**
     * Set together with codeHash in onCodeSent; submitVerification reads it only when codeType is
     * the code check.
     */
    private int verificationType; // 0: 手机验证码, 其他: 邮箱验证码
    /**
     * Last GetPasswordRequest reply, kept with its new_salt already padded; its subtype decides
     * isEmailMode.
     */
    private TLRPC.PasswordSettingsBase accountPassword ;
    /**
     * Arrives as the third verifyStatusLoaded argument and is passed to the verification view; its
     * email field is sent along with an email code.
     */
    private TLRPC2.PasswordSettings emailSettings ; // 二次密码邮箱

    /**
     * Set by onSwitchRequest to the type the user asked for; didReceivedNotification applies it to
     * the verification view once that check is enabled, then sets it to -1 so it is applied a
     * single time.
     */
    private int verifyType  ; // 等待验证类型

    private EmptyView emptyView;
    /** The error alert shown last; a new error replaces it. */
    private AlertDialog2 errorDialog;

    private RecyclerListView listView;

    /**
     * Row indices into the adapter, all rewritten by updateRows; -1 marks an absent row, which no
     * adapter position can equal.
     */
    private int rowCount;
    private int currentSessionRow;
    private int currentDeviceHeaderRow;
    private int emptyContainerRow;
    private int otherSessionsHeaderRow;
    private int clearOtherHelpRow;
    /**
     * sessionsStartRow is inclusive and sessionsEndRow exclusive; a session row maps to
     * sessions.get(position - sessionsStartRow).
     */
    private int sessionsStartRow;
    private int sessionsEndRow;
    private int terminateAllRow;
    private int autoTerminateRow;
    private int ttlRow;
    private int autoTerminateHelpRow;
    private int qrContainerRow;

    /**
     * Single instances that onCreateViewHolder returns for view types 3 and 6 instead of new
     * views; updateRows assigns each of those types to at most one row.
     */
    private LinearLayout emptyLayout;
    private LinearLayout qrLayout;
    private ImageView deviceImageView;
    private TextView emptyTitleView;
    private TextView emptyInfoView;
    private EmptyStateView progressView;
    /**
     * Text view of the action bar's Next item; it stays null until showVerificationView runs, so
     * setNextEnabled must not be reached before that.
     */
    private TextView nextButton;
    private VerifyCodeView2 verificationView;
    private EditText codeEditText;
    private EditText emailEditText;
    /**
     * Kept so each showVerificationView call can remove the previous watcher before adding one
     * bound to the new authorization hash.
     */
    private TextWatcher codeWatcher;
    private TextWatcher emailWatcher;
    private TextView scanQrButton;
    private ImageView qrImageView;

    private TextView qrHintTextView;

    /**
     * Most recently bound TTL cell; updateTtlText writes into it and skips the update while it is
     * null.
     */
    private TtlCell ttlInfoCell;
    private SessionsAdapter adapter;

    /**
     * Other devices only, sorted by date_active with the most recent first; the entry flagged as
     * current goes to currentSession instead.
     */
    private ArrayList<TLRPC.Authorization> sessions = new ArrayList<>();
    private TLRPC.Authorization currentSession = null;

    private int authorizationTtlDays;           // 连接时长（天）

    /**
     * Filled from verifyStatusLoaded; while both are false, taps on the terminate rows return
     * without opening a dialog.
     */
    private boolean isPasscodeEnabled = false;
    private boolean isTwoStepEnabled = false;
    /**
     * True while a non-silent authorization load is in flight; getItemCount then reports no rows,
     * and a further load request is ignored.
     */
    private boolean isLoading;
    /**
     * Updated only by onPasswordSettingsLoaded; when true, showVerificationView pushes the
     * password screen instead of the inline code view.
     */
    private boolean isEmailMode;                // 是否为邮箱确认

    /**
     * Orders by date_active descending: first 100 and second 250 give 150, a positive result, so
     * second sorts ahead.
     */
    public static int compareByDateActive(TLRPC.Authorization first, TLRPC.Authorization second) {
        return second.date_active - first.date_active;
    }

    @Override
    public View onCreateView(final Context context) {
        actionBar.setBackButtonResource(R.drawable.ic_ab_back);
        actionBar.setAddToContainer(true);
        actionBar.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        actionBar.setTitle(LocaleController.getString("DevideManagement", R.string.DevideManagement));
        // Id -1 is the back arrow; showVerificationView later replaces this listener with one that
        // also handles the Next item.
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // Created before emptyLayout and qrLayout exist; the adapter reads those fields only when
        // it creates view holders, which happens after setAdapter below, once both are built.
        adapter = new SessionsAdapter(context);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));

        emptyLayout = new LinearLayout(context);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER);
        // The initial height fills the screen below the action bar; onBindViewHolder recomputes it
        // each time the empty row is bound.
        emptyLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroidUtilities.displaySize.y - ActionBarView.getActionBarHeight()));
        deviceImageView = new ImageView(context);
        deviceImageView.setImageResource(R.drawable.devices);
        // MULTIPLY blends the theme color into the drawable's pixels, tinting it while keeping its
        // shape.
        deviceImageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("sessions_devicesImage"), PorterDuff.Mode.MULTIPLY));
        emptyLayout.addView(deviceImageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        emptyTitleView = new TextView(context);
        emptyTitleView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
        emptyTitleView.setGravity(Gravity.CENTER);
        emptyTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        emptyTitleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        emptyTitleView.setText(LocaleController.getString("NoOtherSessions", R.string.NoOtherSessions));
        emptyInfoView = LayoutUtils.addTextView(emptyLayout, emptyTitleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 16, 0, 0), context);
        emptyInfoView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
        emptyInfoView.setGravity(Gravity.CENTER);
        emptyInfoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        emptyInfoView.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        emptyInfoView.setText(LocaleController.getString("NoOtherSessionsInfo", R.string.NoOtherSessionsInfo));
        emptyLayout.addView(emptyInfoView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 14, 0, 0));

        qrLayout = new LinearLayout(context);
        qrLayout.setOrientation(LinearLayout.VERTICAL);
        qrLayout.setGravity(Gravity.CENTER);
        qrLayout.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(16), Theme.getColor(Theme.key_cardBackground)));
        qrLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        qrImageView = new ImageView(context);
        qrImageView.setImageResource(R.drawable.icon_default_equipment);
        qrLayout.addView(qrImageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 30, 0, 0));
        qrHintTextView = new TextView(context);
        qrHintTextView.setTextColor(Theme.getColor(Theme.key_hintText));
        qrHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        qrHintTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        // Turns the pc_name text inside the hint into a link to the address MomentManager returns.
        setClickableLink(qrHintTextView, LocaleController.getString("scan_pc_qrcode", R.string.scan_pc_qrcode), LocaleController.getString("pc_name", R.string.pc_name), MomentManager.getInstance().getDesktopLink());
        scanQrButton = LayoutUtils.addTextView(qrLayout, qrHintTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 10, 0, 0), context);
        scanQrButton.setTextColor(context.getResources().getColor(R.color.colorffffff));
        scanQrButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        scanQrButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        scanQrButton.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(16), Theme.getColor(Theme.key_accentColor)));
        scanQrButton.setText(LocaleController.getString("scan_qrcode", R.string.scan_qrcode));
        scanQrButton.setGravity(Gravity.CENTER);
        scanQrButton.setOnClickListener(this::openQrScanner);
        qrLayout.addView(scanQrButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 52, Gravity.CENTER, 16, 16, 16, 16));

        FrameLayout contentView = frameLayout;
        // progressView is the list's empty view, so it shows while getItemCount returns 0 during
        // loading; submitVerification and onClearCache also switch it between progress and empty
        // states.
        contentView.addView(progressView = new EmptyStateView(context), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));

        listView = new RecyclerListView(context, null, null);
        listView.setEmptyViewAnimated(false);
        ListViewHelper.setLinearLayoutManager(context, 1, false, listView);
        listView.setVerticalScrollBarEnabled(false);
        listView.setEmptyView(progressView);
        progressView.setText(LocaleController.getString("SessionsEmpty", R.string.SessionsEmpty));
        contentView.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0f, Gravity.CENTER, 16, 0, 16, 0));
        listView.setAdapter(adapter);
        // The root frame and context are passed along so a later verification view can be added to
        // this same container.
        listView.setOnItemClickListener((view, position) -> onSessionClicked(contentView, context, view, position));

        // A second empty indicator laid over the list that starts hidden; the adapter toggles it
        // from getItemCount.
        emptyView = new EmptyView(context);
        emptyView.setVisibility(View.GONE);
        emptyView.setMessage(LocaleController.getString("SessionsEmpty", R.string.SessionsEmpty));
        contentView.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0f, Gravity.TOP, 0, 0, 0, 0));
        adapter.setEmptyView(emptyView);

        return fragmentView;
    }

    @Override
    public void onFragmentPause() {
        // Only the row indices are recomputed on pause; no reload or adapter refresh follows.
        super.onFragmentPause();
        // Observers are added in onFragmentCreate and removed on destroy.
        updateRows();
    }

    @Override
    public boolean onFragmentCreate() {
        // Rows are computed before the load so the adapter has valid indices; loadAuthorizations
        // then sets isLoading, and the list reports no rows until the reply arrives.
        updateRows();
        loadAuthorizations(false);
        // Both observers are added before checkVerifyStatus is called, so a verifyStatusLoaded it
        // posts can reach didReceivedNotification.
        getNotificationCenter().addObserver(this, NotificationCenter.newSessionReceived);
        getNotificationCenter().addObserver(this, NotificationCenter.verifyStatusLoaded);
        getMessagesController().checkVerifyStatus();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.newSessionReceived);
        getNotificationCenter().removeObserver(this, NotificationCenter.verifyStatusLoaded);
        // Called after the observers are removed, so any verifyStatusLoaded that results is not
        // handled by this fragment.
        getMessagesController().checkVerifyStatus();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Arguments are read by position: passcode enabled, two-step enabled, then the email
        // password settings; a different order or type would throw on these casts.
        if (id == NotificationCenter.verifyStatusLoaded) {
            isPasscodeEnabled = (boolean) args[0];
            isTwoStepEnabled = (boolean) args[1];
            emailSettings = (TLRPC2.PasswordSettings) args[2];
            // With neither check enabled, the user is sent to set one up and the rest is skipped.
            if (!isPasscodeEnabled && !isTwoStepEnabled) { // 验证没开启
                AndroidUtilities.requestVerification(this, isPasscodeEnabled, false, isTwoStepEnabled, !MessagesController.hasPasscode, true,
                        true, new PasswordCheckCallback(this));
                return ;
            } else {
                if (verificationView != null) {
                    // A pending switch is applied only once the requested check is on: type 0
                    // needs the passcode, type 1 needs two-step.
                    if (verifyType == 0 && isPasscodeEnabled || verifyType == 1 && isTwoStepEnabled) {
                        verificationView.setAccountBindInfo(emailSettings);
                        verificationView.setVerifyType(verifyType);
                        verifyType = -1;
                    }
                }
            }
        }
    }

    private void onAuthorizationsResult(TLObject response, final TLRPC.RpcError error) {
        // Posts the result to the UI thread, where the session lists and the adapter are changed.
        AndroidUtilities.runOnUIThread(() -> onAuthorizationsLoaded(error, response));
    }

    private void onAuthorizationsLoaded(TLRPC.RpcError error, TLObject response) {
        // isLoading is cleared on success and error alike, so getItemCount reports rows again
        // either way; on error the previous lists stay as they were.
        isLoading = false;
        if (error == null) {
            sessions.clear();
            authorizationTtlDays = 0;
            TLRPC.AuthorizationsResponse authorizationsResponse = (TLRPC.AuthorizationsResponse) response;
            authorizationTtlDays = authorizationsResponse.authorization_ttl_days;
            for (TLRPC.Authorization authorization : authorizationsResponse.authorizations) {
                // The lowest flag bit marks the requesting device. A reply with one flagged entry
                // and two others gives currentSession plus a two-item sessions list.
                if ((authorization.flags & 1) != 0) {
                    currentSession = authorization; // 当前设备
                } else {
                    sessions.add(authorization);
                }
            }
            // Sorting before updateRows keeps the position-to-session mapping in most-recent-first
            // order.
            Collections.sort(sessions, new ActiveDateComparator());
            updateRows();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same descending order as compareByDateActive.
     */
    private static int compareByActiveDate(TLRPC.Authorization a, TLRPC.Authorization b) {
        return b.date_active - a.date_active;
    }

    private void updateTtlText(int ttlDays) {
        // A value of 0 or a cell that is not bound yet leaves the shown text untouched.
        if (ttlDays != 0 && ttlInfoCell != null) {
            String week;
            // Only the four picker values have labels: 7 gives one week, 30 one month, 90 and 180
            // the plural month string with 3 and 6; any other nonzero value clears the text.
            if (ttlDays == 7) {
                week = String.format(LocaleController.getString("Weeks_one", R.string.Weeks_one), 1);
            } else if (ttlDays == 30) {
                week = String.format(LocaleController.getString("Months_one", R.string.Months_one), 1);
            } else if (ttlDays == 90) {
                week = String.format(LocaleController.getString("Months_two", R.string.Months_two), 3);
            } else if (ttlDays == 180) {
                week = String.format(LocaleController.getString("Months_two", R.string.Months_two), 6);
            } else {
                week = "";
            }
            ttlInfoCell.setValue(week);
        }
    }

    private void setTtlDays(final int days) {
        // A style 1 progress dialog that cannot be dismissed by touch or back, so the user waits
        // for the reply.
        AlertDialog2 proguressDialog = new AlertDialog2(getParentActivity(), 1);
        proguressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
        proguressDialog.setCanceledOnTouchOutside(false);
        proguressDialog.setCancelable(false);
        proguressDialog.show();
        TLRPC.SetAuthorizationTtlRequest request = new TLRPC.SetAuthorizationTtlRequest();
        request.authorization_ttl_days = days;
        // The reply handler runs on the UI thread and dismisses the dialog first; only a
        // LoginSuccessResponse updates the stored days, so an error or any other reply type leaves
        // the old value shown.
        getConnectionsManager().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            try {
                proguressDialog.dismiss();
            } catch (Exception e) {
                FileLog.e(e);
            }
            if (response instanceof TLRPC.LoginSuccessResponse) {
                authorizationTtlDays = days;
                updateTtlText(days);
            }
        }));
    }

    private void setNextEnabled(boolean enable) {
        // Disabling works through setClickable on the text view, and the gray color is the only
        // visual cue; the parent activity is needed to resolve that color.
        nextButton.setClickable(enable);
        nextButton.setTextColor(enable ? Theme.getColor("actionBarDefaultIcon") : getParentActivity().getResources().getColor(R.color.colorb2b2b2));
    }

    private void openQrScanner(View view) {
        presentFragment(new QrScanActivity());
    }

    private void onSessionClicked(final FrameLayout contentView, final Context context, View view, final int position) {
        // Each tap starts a fresh attempt, so a code hash from an earlier attempt cannot be paired
        // with a new authorization hash.
        codeHash = null;
        if (position == terminateAllRow) { // 退出所有设备
            // Without passcode or two-step the tap is ignored; didReceivedNotification asks the
            // user to enable one when the status arrives.
            if (!isPasscodeEnabled && !isTwoStepEnabled) {
                return ;
            }
            if (getParentActivity() == null) {
                return ;
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            String title = LocaleFormatter.setupConfirmDialog("AreYouSureSessions", R.string.AreYouSureSessions, builder,
                    "AppName", R.string.AppName, "OK", R.string.OK);
            // This row sends hash 0 for the terminate-all reset. The config and account state
            // updates run right after the request is sent, not after its reply.
            builder.setPositiveButton(title, (dialog, which) -> {
                resetAuthorization(contentView, context, 0);
                getUserConfig().sessionsVerified = false;
                getUserConfig().saveConfig(false);
                getMessagesController().updateAccountState(UserConfig.selectedAccount, UserConfig.accountFlags);
                getConnectionsManager().setUserId(getUserConfig().getClientUserId());
            });
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            showDialog(builder.create());
        } else if (position >= sessionsStartRow && position < sessionsEndRow) {
            if (!isPasscodeEnabled && !isTwoStepEnabled) {
                return ;
            }
            // 退出一个设备
            if (getParentActivity() == null) {
                return ;
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            String title = LocaleFormatter.setupConfirmDialog("TerminateSessionQuestion", R.string.TerminateSessionQuestion, builder,
                    "TerminateSessionTitle", R.string.TerminateSessionTitle, "OK", R.string.OK);
            // Maps the tapped position to its session: with sessionsStartRow 6, a tap on 7 ends
            // sessions.get(1).
            builder.setPositiveButton(title, (dialog, which) -> resetAuthorization(contentView, context, sessions.get(position - sessionsStartRow).hash));
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            showDialog(builder.create());
        } else if (position == ttlRow) { // 显示连接时长设置
            DurationPickerDialog durationDialog = new DurationPickerDialog(context, R.style.BottomDialogStyle);
            durationDialog.setListener(days -> setTtlDays(days));
            durationDialog.show();
        }
    }

    // 直接删除某个设备
    private void resetAuthorization(final FrameLayout contentView, final Context context, final long hash) {
        // Fetches the password settings in parallel; isEmailMode, which showVerificationView reads
        // on VERIFY_NEED, changes only when that reply is handled.
        requestPasswordSettings();

        if (getParentActivity() == null) {
            return;
        }
        // An array holder lets the dismiss listener, created before sendRequest returns, read the
        // id assigned afterwards.
        final int[] requestId = new int[1];

        AlertDialog2.AlertDialogBuilder progressDialogBuilder = new AlertDialog2.AlertDialogBuilder(getParentActivity(), 1);
        progressDialogBuilder.setMessage(LocaleController.getString("Loading", R.string.Loading));
        final AlertDialog2 progressDialog = progressDialogBuilder.create();
        // Any dismissal, including the one in onResetResponse, cancels the request by its id.
        progressDialog.setOnDismissListener(dialog -> onLoadingDismissed(requestId, dialog));
        progressDialog.show();

        TLRPC2.ResetAuthorizationRequest request = new TLRPC2.ResetAuthorizationRequest();
        // flags 0 sends the reset without a verification input; submitVerification repeats it with
        // flags 1 and a proof.
        request.flags = 0 ;
        request.hash = hash ;

        requestId[0] = getConnectionsManager().sendRequest(request, (response, error) -> onResetResult(progressDialog, contentView, context, hash, response, error));
    }

    private void onResetResult(AlertDialog2 progressDialog, FrameLayout contentView, Context context, long hash,
                               TLObject response, TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(() -> onResetResponse(progressDialog, error, contentView, context, hash));
    }

    private void onResetResponse(AlertDialog2 progressDialog, TLRPC.RpcError error,
                                 FrameLayout contentView, Context context, long hash) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Success recomputes rows and reloads the list. Among errors, only text containing
        // VERIFY_NEED opens verification; any other just closes the progress dialog.
        if (error == null) {  // 退出登录成功
            updateRows();
            loadAuthorizations(false);
        } else {
            if (error.text.contains("VERIFY_NEED")) {
                // 需要验证
                showVerificationView(contentView, context, hash);
            }
        }
    }

    private void onLoadingDismissed(int[] requestId, DialogInterface dialog) {
        // Cancels the request, then dismisses again; an exception from dismiss is only logged.
        getConnectionsManager().cancelRequest(requestId[0], false);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private void loadAuthorizations(boolean silent) {
        // Also the exit path from verification: the Next button and verification view are hidden
        // and the title restored even when a load is already running and the call returns early.
        View view = nextButton;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        if (verificationView != null) {
            verificationView.hide(true);
            actionBar.setTitle(LocaleController.getString("DevideManagement", R.string.DevideManagement));
        }
        if (isLoading) {
            return;
        }
        // A silent load leaves isLoading false, so the list keeps its rows while the request runs;
        // every caller shown here passes false.
        if (!silent) {
            isLoading = true;
        }
        TLRPC.GetAuthorizationsRequest request = new TLRPC.GetAuthorizationsRequest();
        int reqId = getConnectionsManager().sendRequest(request, (response, error) -> onAuthorizationsResult(response, error));
        // Ties the request to this fragment's classGuid.
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    private void showVerificationView(final FrameLayout contentView, final Context context, final long hash) {
        // The inline code view is used only when the password settings ask for no email and the
        // security config's verify mode is not 1; otherwise the password screen is pushed.
        if (!isEmailMode && getSecurityConfig().getVerifyMode() != 1) {
            listView.setVisibility(View.GONE);
            // Replaces the listener from onCreateView: back while the verification view is visible
            // reloads the list, which hides that view, and id 1 is the Next item.
            actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        if (verificationView != null && verificationView.getVisibility() == View.VISIBLE) {
                            loadAuthorizations(false);
                        } else {
                            finishFragment();
                        }
                    } else if (id == 1) {
                        submitVerification(hash);
                    }
                }
            });
            ActionBarMenuItem nextItem = actionBar.createMenu().addItem(1, LocaleController.getString("Next", R.string.Next));
            // The item's text is the Next button: its clickable state alone lets a tap through.
            nextButton = nextItem.getTextView();
            // Tapping submits for this attempt's hash; the text view starts disabled through
            // setNextEnabled until the code watcher sees input.
            nextButton.setOnClickListener(v -> submitVerification(hash));
            nextItem.setClickable(false);
            nextButton.setTextColor(Theme.getColor("actionBarDefaultIcon"));
            setNextEnabled(false);

            // The view is built once and added to the container; later attempts only show it again
            // and keep the same input fields.
            if (verificationView == null) {
                verificationView = new VerifyCodeView2(context, isPasscodeEnabled, isTwoStepEnabled);
                verificationView.setVisibility(View.VISIBLE);
                verificationView.setAccountBindInfo(emailSettings);
                codeEditText = verificationView.getCodeInput();
                emailEditText = verificationView.getEmailCodeInput();
                contentView.addView(verificationView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            } else {
                verificationView.show();
            }
            // Removing the previous watcher leaves only the one bound to the current hash
            // attached.
            if (codeWatcher != null) {
                codeEditText.removeTextChangedListener(codeWatcher);
            }
            codeWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    if (str.length() > 0) {
                        setNextEnabled(true);
                    } else {
                        setNextEnabled(false);
                    }
                    verificationCode = str;
                    // Submits automatically once five characters are in, and each further edit at
                    // five or more submits again: typing 123456 sends at 12345 and again at
                    // 123456.
                    if (str.length() >= 5) {
                        submitVerification(hash);
                    }
                }
            };
            codeEditText.addTextChangedListener(codeWatcher);
            if (emailWatcher != null) {
                emailEditText.removeTextChangedListener(emailWatcher);
            }
            emailWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same automatic submit as the code field, but Next is left alone because
                    // onTypeChanged hides it in email mode.
                    String str = s.toString();
                    verificationCode = str;
                    if (str.length() >= 5) {
                        submitVerification(hash);
                    }
                }
            };
            emailEditText.addTextChangedListener(emailWatcher);
            verificationView.setDelegate(new VerifyCodeView2.VerifyCodeDelegate() {
                @Override
                public void onCodeSent(int type, String phoneCodeHash) {
                    verificationType = type;
                    codeHash = phoneCodeHash;
                }

                @Override
                public void onVerify() {
                    submitVerification(hash);
                }

                @Override
                public void onTypeChanged(int type) {
                    // Type 0 is phone verification, which uses the Next button; the email type
                    // hides it and relies on the automatic submit and onVerify.
                    if (type == 0) {
                        actionBar.setTitle(LocaleController.getString("PhoneVerify", R.string.PhoneVerify));
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        actionBar.setTitle(LocaleController.getString("EmailVerify", R.string.EmailVerify));
                        nextButton.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onSwitchRequest(final int type) {
                    // Remembered so didReceivedNotification can switch the view once the requested
                    // check reports as enabled.
                    verifyType = type;
                    AndroidUtilities.requestVerification(SessionsFragment.this, type ==0, type == 0,
                            type == 1, type == 1, false,
                            true, null);
                }
            });
        } else {
            // The password screen returns a hash, or null, which onPasswordHashReceived turns into
            // the check type before submitting.
            final PasscodeSetupFragment fragment = new PasscodeSetupFragment(0);
            fragment.setPasswordCallback(pwd -> onPasswordHashReceived(hash, pwd));
            presentFragment(fragment);
        }
    }

    private void onPasswordHashReceived(long hash, byte[] passwordStr) {
        passwordHash = passwordStr;
        // A non-null hash selects the password proof; null falls back to the code check, which
        // then needs a typed code and a code hash.
        if (passwordHash != null) {
            codeType = PASSWORD_CHECK_TYPE;
        } else {
            codeType = CODE_CHECK_TYPE;
        }
        submitVerification(hash);
    }

    private void submitVerification(final long authorizationHash){
        // The code check returns early with a toast when no code was typed or no code was sent
        // yet; the password check skips both tests and sends at once.
        if (codeType == CODE_CHECK_TYPE) {
            if (TextUtils.isEmpty(verificationCode)) {
                showToast(LocaleController.getString("InvalidCode", R.string.InvalidCode));
                isLoading = false ;
                return ;
            }
            if (codeHash == null){
                showToast(LocaleController.getString("SentCodeFirst", R.string.SentCodeFirst));
                isLoading = false ;
                return ;
            }
            // Progress is shown only for the code check; onClearCache undoes it when the user
            // confirms an error of that type.
            progressView.showProgress();
        }
        TLRPC2.ResetAuthorizationRequest request = new TLRPC2.ResetAuthorizationRequest();
        // flags 1 marks that a verification input is attached.
        request.flags = 1 ;
        request.hash = authorizationHash;


        TLRPC2.VerificationInput verify ;
        // codeType 1 sends the password hash; otherwise verificationType 0 sends the phone code
        // and its hash, and any other value sends the email from emailSettings with the code and
        // its hash.
        if (codeType==PASSWORD_CHECK_TYPE){

            verify = new TLRPC2.PasswordVerificationInput() ;
            ((TLRPC2.PasswordVerificationInput)verify).password_hash = passwordHash ;

        }else if (verificationType == 0){

            verify = new TLRPC2.PhoneVerificationInput() ;
            ((TLRPC2.PhoneVerificationInput)verify).phone_code = verificationCode ;
            ((TLRPC2.PhoneVerificationInput)verify).phone_code_hash = codeHash ;

        }else {

            verify = new TLRPC2.EmailVerificationInput() ;
            ((TLRPC2.EmailVerificationInput)verify).email = emailSettings.email;
            ((TLRPC2.EmailVerificationInput)verify).emailCodeHahs = codeHash ;
            ((TLRPC2.EmailVerificationInput)verify).emailCode = verificationCode ;

        }

        request.verify = verify;
        // The reply is handled on the UI thread by onVerifyResponse.
        int reqId = getConnectionsManager().sendRequest(request, (response, error) -> onVerifyResult(response, error));

        getConnectionsManager().bindRequestToGuid(reqId, classGuid);

    }

    private void onVerifyResult(TLObject response, TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(() -> onVerifyResponse(error));
    }

    private void onVerifyResponse(final TLRPC.RpcError error) {
        // Success reloads the list, which hides the verification view and restores the title;
        // failure shows an error dialog keyed to the check type.
        isLoading = false;
        if (error != null) {
            showError(codeType, error);
        } else {
            loadAuthorizations(false);
        }
    }

    private void showError(int codeType, final TLRPC.RpcError error) {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));

        // OK passes the check type on so onClearCache can reset progressView after a failed code
        // check.
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, which) -> onClearCache(codeType,dialog, which));


        // Only one error dialog stays open; the earlier one is dismissed before the new one is
        // shown.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        // Texts are matched in order, so PHONE_CODE_EXPIRED, which contains none of the four
        // invalid markers, reaches the expired message; unmatched texts get the generic error.
        if (error.text.contains("PHONE_CODE_EMPTY") ||
                error.text.contains("PHONE_CODE_INVALID") ||
                error.text.contains("EMAIL_CODE_INVALID") ||
                error.text.contains("VERIFY_INVALID")) {
            builder.setMessage(LocaleController.getString("InvalidCode", R.string.InvalidCode));
        } else if (error.text.contains("PASSWORD_HASH_INVALID")){
            builder.setMessage(LocaleController.getString("PasswordHashInvalid", R.string.PasswordHashInvalid));
        } else if (error.text.contains("PHONE_CODE_EXPIRED")) {
            builder.setMessage(LocaleController.getString("CodeExpired", R.string.CodeExpired));
        } else if (error.text.startsWith("FLOOD_WAIT")) {
            builder.setMessage(LocaleController.getString("FloodWait", R.string.FloodWait));
        } else if (error.text.startsWith("PHONE_NUMBER_OCCUPIED")) {
            builder.setMessage(LocaleController.formatString("ChangePhoneNumberOccupied", R.string.ChangePhoneNumberOccupied));
        } else if (error.text.startsWith("CHECK_FLOOD")) {
            builder.setMessage(LocaleController.getString("CheckFlood", R.string.CheckFlood));
        } else {
            builder.setMessage(LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred));
        }
        AlertDialog2 dialog = builder.create();
        // Not cancelable, so the dialog closes through OK, or when a newer error replaces it.
        dialog.setCancelable(false);
        errorDialog = dialog;
        dialog.show();
    }

    private void onClearCache(int type, DialogInterface dialog, int which) {
        // Type 0 is the code check, the only case where submitVerification showed progress.
        if (type==0){
            progressView.showEmpty();
        }
    }

    public static void setClickableLink(TextView targetTextView, String receivedString, String clickable, final String link) {
        SpannableString spannableString = new SpannableString(receivedString);
        // Only the first occurrence becomes a link; with none, the plain text is set and no span
        // or movement method is added. For "Scan on PC" and "PC", the span covers indices 8 to 10.
        final int startIndex = receivedString.indexOf(clickable);
        final int endIndex = startIndex + clickable.length();
        if (startIndex < 0) {
            targetTextView.setText(receivedString);
            return;
        }
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Context context = widget.getContext();
                // Opens the link with ACTION_VIEW from the clicked view's context.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default underline and draws the link in the accent color.
                ds.setUnderlineText(false);
                ds.setColor(Theme.getColor(Theme.key_accentColor));
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        targetTextView.setText(spannableString);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; a 0 highlight color keeps
        // the pressed text from being shaded.
        targetTextView.setMovementMethod(LinkMovementMethod.getInstance());
        targetTextView.setHighlightColor(0);
    }


    // 获取密码参数
    private void requestPasswordSettings() {

        // The reply is handled on the UI thread by onPasswordSettingsLoaded; an error leaves the
        // previous settings and isEmailMode in place.
        final TLRPC.GetPasswordRequest request = new TLRPC.GetPasswordRequest();

        // 获取二次验证密码状态
        this.getConnectionsManager().sendRequest(request, (response, error) -> onPasswordSettingsResult(response, error),
                10);
    }

    private void onPasswordSettingsResult(final TLObject response, final TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(() -> onPasswordSettingsLoaded(error, response));
    }

    // 收到密码相关参数配置
    private void onPasswordSettingsLoaded(TLRPC.RpcError error, TLObject response) {
        if (error == null) {
            // 获取到参数信息
            try {
                accountPassword = (TLRPC.PasswordSettingsBase) response;
                // 在盐后预留 8 字节
                byte[] newBytes = new byte[accountPassword.new_salt.length + 8];
                // Copies the salt into a buffer 8 bytes longer whose extra bytes stay zero: a
                // 16-byte salt becomes 24 bytes.
                System.arraycopy(accountPassword.new_salt, 0, newBytes, 0, accountPassword.new_salt.length);
                accountPassword.new_salt = newBytes ;

                // Other subtypes leave isEmailMode unchanged; a reply of another class fails the
                // cast and is only printed.
                if (accountPassword instanceof TLRPC.PasswordSettingsWithoutEmail){ // 无需邮箱
                    isEmailMode = false ;
                } else if (accountPassword instanceof TLRPC.PasswordSettingsWithEmail) {  // 需要邮箱
                    isEmailMode = true ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Dialog-button handler that closes this fragment.
     */
    private void onCloseDialog(DialogInterface dialog, int which) {
        finishFragment();
    }

    /**
     * Static form of the same close, taking the fragment explicitly.
     */
    public static void closeFromDialog(SessionsFragment fragment, DialogInterface dialog, int which) {
        fragment.finishFragment();
    }

    /**
     * Forwards a chosen day count to setTtlDays.
     */
    private void showTtlMenu(int days) {
        setTtlDays(days);

    }


    /**
     * Reads the fragment's row fields directly, so updateRows must run before notifyDataSetChanged
     * for positions to match the lists.
     */
    private class SessionsAdapter extends RecyclerListView.SelectionAdapter {
        private Context context;
        private View emptyView;

        public SessionsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // The visibility update is posted with the full rowCount, while the count returned is
            // 0 during loading so the list's own empty view, progressView, shows instead.
            updateEmptyVisibility(rowCount);
            if (isLoading) {
                return 0;
            }
            return rowCount;
        }

        private void updateEmptyVisibility(final int count) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (emptyView != null) {
                        if (count == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only the terminate-all row and the other sessions are selectable; the current
            // device, headers and TTL row are not.
            int position = holder.getAdapterPosition();
            return position == terminateAllRow || position >= sessionsStartRow && position < sessionsEndRow;
        }

        public void setEmptyView(View view) {
            emptyView = view;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // View types match getItemViewType; an unknown type falls through to a SessionCell.
            switch (viewType) {
                case 0:
                    view = new TextSettingsCell(context);
                    // The terminate-all cell gets 16dp radii on the last pair of corner arguments
                    // only.
                    AndroidUtilities.setCornerBackground(view, 0, 0, AndroidUtilities.dpf(16), AndroidUtilities.dpf(16), Theme.getColor("windowBackgroundWhite"));
                    break;
                case 1:
                    view = new ProfileCell(context);
                    break;
                case 2:
                    view = new SessionsHeaderCell(context);
                    break;
                case 5:
                    view = new TtlCell(context);
                    break;
                case 3:
                    view = emptyLayout;
                    break;
                case 6:
                    view = qrLayout;
                    break;
                case 4:
                default:
                    view = new SessionCell(context);
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {
                    TextSettingsCell textCell = (TextSettingsCell) holder.itemView;
                    if (position == terminateAllRow) {
                        textCell.setTextColor(Theme.getColor("key_windowBackgroundRedText"));
                        textCell.setText(LocaleController.getString("TerminateAllOtherSessions", R.string.TerminateAllOtherSessions), false);
                        textCell.setIcon(R.drawable.icon_equpment_delete, Theme.getColor("key_windowBackgroundRedText"));
                    }
                    break;
                }
                case 1: {
                    ProfileCell profileCell = (ProfileCell) holder.itemView;
                    profileCell.getTextView().setTextColor(Theme.getColor(Theme.key_sectionText));
                    if (position == clearOtherHelpRow) {
                        profileCell.setText(LocaleController.getString("ClearOtherSessionsHelp", R.string.ClearOtherSessionsHelp));
                    } else if (position == autoTerminateHelpRow) {
                        profileCell.setText(LocaleController.getString("ifInactiveForTips", R.string.ifInactiveForTips));
                    }
                    break;
                }
                case 2: {
                    SessionsHeaderCell headerCell = (SessionsHeaderCell) holder.itemView;
                    headerCell.setTopMargin(AndroidUtilities.dp(4));
                    headerCell.setHeight(44);
                    headerCell.getTextView().setTextColor(Theme.getColor(Theme.key_sectionText));
                    headerCell.getTextView().setTypeface(null);
                    if (position == currentDeviceHeaderRow) {
                        headerCell.setText(LocaleController.getString("currentDevice", R.string.currentDevice));
                    } else if (position == otherSessionsHeaderRow) {
                        headerCell.setText(LocaleController.getString("OtherSessions", R.string.OtherSessions));
                    } else if (position == autoTerminateRow) {
                        headerCell.setText(LocaleController.getString("AUTOMATICALLY", R.string.AUTOMATICALLY));
                    }
                    break;
                }
                case 3: {
                    // Picks the larger of 220dp and the screen height minus action bar, 128dp and
                    // status bar. At 3x density with a 2000px screen, 150px bar and 72px status
                    // bar, 2000-150-384-72 = 1394px beats 660px.
                    ViewGroup.LayoutParams layoutParams = emptyLayout.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = Math.max(AndroidUtilities.dp(220), AndroidUtilities.displaySize.y - ActionBarView.getActionBarHeight() - AndroidUtilities.dp(128) - AndroidUtilities.statusBarHeight);
                        emptyLayout.setLayoutParams(layoutParams);
                    }
                    break;
                }
                case 5: {
                    TtlCell ttlCell = (TtlCell) holder.itemView;
                    // Stored so setTtlDays can update the value after this bind.
                    ttlInfoCell = ttlCell;
                    updateTtlText(authorizationTtlDays);
                    break;
                }
                case 6:
                    break;
                case 4:
                default: {
                    SessionCell sessionCell = (SessionCell) holder.itemView;
                    // The current device is rounded on all four corners when no other session
                    // exists, otherwise only on the first pair of radii.
                    if (position == currentSessionRow) {
                        if (sessions.size() == 0) {
                            AndroidUtilities.setCornerBackground(sessionCell, AndroidUtilities.dpf(16), AndroidUtilities.dpf(16), AndroidUtilities.dpf(16), AndroidUtilities.dpf(16), Theme.getColor("windowBackgroundWhite"));
                        } else {
                            AndroidUtilities.setCornerBackground(sessionCell, AndroidUtilities.dpf(16), AndroidUtilities.dpf(16), 0, 0, Theme.getColor("windowBackgroundWhite"));
                        }
                        sessionCell.setSession(currentSession, !sessions.isEmpty());
                    } else {
                        // Among other sessions, a single one is fully rounded, the first of
                        // several takes the first pair, the last takes the second pair and middle
                        // ones are square. The second setSession argument is true when another
                        // session cell follows.
                        if (!sessions.isEmpty() && sessions.size() == 1) {
                            AndroidUtilities.setCornerBackground(sessionCell, AndroidUtilities.dpf(16), AndroidUtilities.dpf(16), AndroidUtilities.dpf(16), AndroidUtilities.dpf(16), Theme.getColor("windowBackgroundWhite"));
                        } else if (position == sessionsStartRow) {
                            AndroidUtilities.setCornerBackground(sessionCell, AndroidUtilities.dpf(16), AndroidUtilities.dpf(16), 0, 0, Theme.getColor("windowBackgroundWhite"));
                        } else if (position == sessionsEndRow - 1) {
                            AndroidUtilities.setCornerBackground(sessionCell, 0, 0, AndroidUtilities.dpf(16), AndroidUtilities.dpf(16), Theme.getColor("windowBackgroundWhite"));
                        } else {
                            AndroidUtilities.setCornerBackground(sessionCell, 0, 0, 0, 0, Theme.getColor("windowBackgroundWhite"));
                        }
                        sessionCell.setSession(sessions.get(position - sessionsStartRow), position != sessionsEndRow - 1);
                    }
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in order and absent rows hold -1, so no position matches them; a position
            // matching none falls back to type 0.
            if (position == terminateAllRow) {
                return 0;
            } else if (position == clearOtherHelpRow || position == autoTerminateHelpRow) {
                return 1;
            } else if (position == currentDeviceHeaderRow || position == otherSessionsHeaderRow || position == autoTerminateRow) {
                return 2;
            } else if (position == emptyContainerRow) {
                return 3;
            } else if (position == currentSessionRow || position >= sessionsStartRow && position < sessionsEndRow) {
                return 4;
            } else if (position == ttlRow) {
                return 5;
            } else if (position == qrContainerRow) {
                return 6;
            }
            return 0;
        }
    }

    /**
     * With a current session and two others: QR 0, device header 1, current 2, terminate-all 3,
     * help 4, other header 5, sessions 6 and 7 with end 8, TTL header 8, TTL 9, help 10, giving
     * rowCount 11.
     */
    private void updateRows() {
        rowCount = 0;
        qrContainerRow = rowCount++;    // 扫码入口
        if (currentSession != null) {
            currentDeviceHeaderRow = rowCount++;  // 计算本设备头
            currentSessionRow = rowCount++;     // 第一个设备是本设备
        } else {
            currentSessionRow = -1;
            currentDeviceHeaderRow = -1;
        }
        // With no other sessions but a current one: QR 0, header 1, current 2, TTL header 3, TTL
        // 4, help 5, empty 6, for 7 rows. Without a current session only the QR row remains.
        if (sessions.isEmpty()) {
            if (currentSession != null) {
                autoTerminateRow = rowCount++;  // 连接时长
                ttlRow = rowCount++;
                autoTerminateHelpRow = rowCount++;
                emptyContainerRow = rowCount++;   // 空布局
            } else {
                autoTerminateRow = -1;
                ttlRow = -1;
                autoTerminateHelpRow = -1;
                emptyContainerRow = -1;
            }
            terminateAllRow = -1;
            clearOtherHelpRow = -1;
            otherSessionsHeaderRow = -1;
            sessionsStartRow = -1;
            sessionsEndRow = -1;
        } else {
            emptyContainerRow = -1;
            terminateAllRow = rowCount++;
            clearOtherHelpRow = rowCount++;
            otherSessionsHeaderRow = rowCount++;  // 显示头部其他设备

            sessionsStartRow = rowCount;
            rowCount += sessions.size();    // 设备开始,结束
            sessionsEndRow = rowCount;

            autoTerminateRow = rowCount++;                // 连接时长
            ttlRow = rowCount++;
            autoTerminateHelpRow = rowCount++;
        }
    }

    /**
     * Pairs views and cell fields with theme color keys so a theme change can recolor them; the
     * two onlineTextView entries use FLAG_CHECKTAG with different keys.
     */
    @Override
    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[]{
                new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{TextSettingsCell.class, SessionsHeaderCell.class, SessionCell.class}, null, null, null, "windowBackgroundWhite"),
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundGray"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),
                new ThemeDescription(listView, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "listSelectorSDK21"),

                new ThemeDescription(listView, 0, new Class[]{View.class}, Theme.dividerPaint, null, null, "divider"),
                new ThemeDescription(deviceImageView, ThemeDescription.FLAG_IMAGECOLOR, null, null, null, null, "sessions_devicesImage"),
                new ThemeDescription(emptyTitleView, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "windowBackgroundWhiteGrayText2"),
                new ThemeDescription(emptyInfoView, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "windowBackgroundWhiteGrayText2"),
                new ThemeDescription(progressView, ThemeDescription.FLAG_PROGRESSBAR, null, null, null, null, "progressCircle"),

                new ThemeDescription(listView, 0, new Class[]{TextSettingsCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteRedText2"),

                new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{ProfileCell.class}, null, null, null, "windowBackgroundGrayShadow"),
                new ThemeDescription(listView, 0, new Class[]{ProfileCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteGrayText4"),

                new ThemeDescription(listView, 0, new Class[]{SessionsHeaderCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlueHeader"),

                new ThemeDescription(listView, 0, new Class[]{SessionCell.class}, new String[]{"nameTextView"}, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(listView, ThemeDescription.FLAG_CHECKTAG, new Class[]{SessionCell.class}, new String[]{"onlineTextView"}, null, null, null, "windowBackgroundWhiteValueText"),
                new ThemeDescription(listView, ThemeDescription.FLAG_CHECKTAG, new Class[]{SessionCell.class}, new String[]{"onlineTextView"}, null, null, null, "windowBackgroundWhiteGrayText3"),
                new ThemeDescription(listView, 0, new Class[]{SessionCell.class}, new String[]{"detailTextView"}, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(listView, 0, new Class[]{SessionCell.class}, new String[]{"detailExTextView"}, null, null, null, "windowBackgroundWhiteGrayText3"),
                };
    }

}
