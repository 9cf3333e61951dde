/*
 * Builds the account-security settings screen as a RecyclerListView. updateRowPositions lays out
 * the rows, the inner AccountSecurityAdapter draws them, and onItemClick handles taps. Each row's
 * index lives in an int field that updateRowPositions resets to -1 and then assigns in sequence.
 * Because the adapter, the click handler and the notification handler all compare positions
 * against those same fields, the fields must be recomputed, and the adapter refreshed, whenever
 * bindInfo or the phone binding changes. Server data arrives asynchronously (bind info, password
 * parameters, sessions, privacy rules and the offline-deletion period) and is applied on the UI
 * thread. Google linking, account deletion and the deletion period each run through dialogs that
 * send a request and react to its response.
 */
package org.normebex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import io.dalberia.app.databinding.DialogDeleteAccountBinding;

import java.util.ArrayList;

import kotlin.Unit;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.FileLog2;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.ToastUtils2;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.TextIconCell;
import org.normebex.ui.Cells.ShadowSectionCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.Cells.RoundedIconTextCell;
import org.normebex.ui.Cells.ProfileCell;
import org.normebex.ui.Cells.HintTextCell;
import org.normebex.ui.TowStep.PasscodeSetupFragment;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SnackView;
import org.normebex.ui.components.SnackView2;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.tatologin.TatoLoginFragment;
import org.normebex.ui.moment.MomentManager;

import x260ky.m720gs.a2m0t.wz00h.R;

public class AccountSecurityFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static String TAG = "PrivacySettingsActivity ";
    private RecyclerListView listView;

    /**
     * Created in onCreateView, so it is null between onFragmentCreate and the first view creation;
     * onResume, onUserInfoUpdated and several notification branches check for null for that
     * reason.
     */
    private AccountSecurityAdapter listAdapter;

    /**
     * Row index fields. A value of -1 means the row is not shown, and because -1 never equals an
     * adapter position, every comparison against such a field is false. updateRowPositions resets
     * all of them before assigning new positions.
     */
    private int accountBindHeaderRow;

    private int phoneRow;

    private int emailRow;

    private int thirdPartyAuthHeaderRow;

    private int appleRow;

    private int googleRow;

    private int ethereumRow;

    private int walletHeaderRow = -1;

    private int backupMnemonicRow;

    private int securityHeaderRow = -1;

    private int netInviteCodeRow = -1;

    private int devicesRow = -1;

    private int twoStepVerificationRow = -1;

    private int autoDeleteRow = -1;

    private int passwordRow = -1;

    private int passcodeRow = -1;

    private int multiDeviceLoginRow = -1;

    private int accountSettingsHeaderRow = -1;

    private int deleteAccountTtlRow = -1;

    private int deleteAccountRow = -1;

    private int deleteAccountHelpRow = -1;

    /**
     * Doubles as the adapter's item count. It is set by updateRowPositions in onFragmentCreate,
     * before the adapter is created, so the adapter never reads the initial -1.
     */
    private int rowCount = -1;

    /**
     * Cached from the sessions controller each time the devices row is bound. A value of -1 is
     * shown as empty text instead of a number.
     */
    private int sessionsCount = -1;

    /**
     * Starts as an empty settings object so that isEnabled and onBindViewHolder can read its
     * fields before the server answers. It is replaced wholesale by onUserInfoUpdated or by the
     * bindInfoUpdated notification, and the same instance is handed to the phone, email and
     * password screens.
     */
    private TLRPC2.PasswordSettings bindInfo = new TLRPC2.PasswordSettings();

    /**
     * Filled by updatePasswordSalt from the GetPasswordRequest response that requestPasswordState
     * sends when the view is created; it stays null if that request fails.
     */
    private TLRPC.PasswordSettingsBase currentPassword;

    /**
     * Set to true only for the Sha256 algorithm type and to false only for the unknown type; any
     * other response type leaves the previous value.
     */
    private boolean passwordAlgoSupported;

    /**
     * Shown while an IP update is connecting (see didReceivedNotification), and dismissed and
     * cleared once the connection state is no longer 1, so that at most one such dialog exists at
     * a time.
     */
    private AlertDialog2 connectingDialog;

    /**
     * Created in onCreateView and shown during Google revocation, binding and result handling; the
     * bind callbacks close it through dismissCurrentDialog.
     */
    private LoadingDialog loadingDialog;

    private boolean signedIn;

    /**
     * Built lazily on first use and reused, so repeated taps on the Google row show the same
     * dialog instead of creating new ones.
     */
    private AlertDialog2 googleSignInDialog;

    /**
     * Bottom-anchored snack view created in onCreateView; the typed delete confirmation passes it
     * to SnackViewHelper.
     */
    private SnackView snackView;

    /**
     * Turns the privacy rules for one setting into a summary label by counting explicitly allowed
     * and disallowed users and recording the kind of the last base rule. With no rules at all the
     * result is the "nobody" label. For example, rules [AllowAll, DisallowUsers with 2 users] give
     * type 0 and minusUsers 2, which formats LastSeenEverybodyMinus with 2.
     */
    private String getPrivacyRuleText(int privacyRule) {
        ArrayList<TLRPC.PrivacyRule> rules = getContactsController().getRules(privacyRule);
        if (rules == null || rules.size() == 0) {
            return LocaleController.getString("LastSeenNobody", R.string.LastSeenNobody);
        }
        // The base rule kind: -1 means none was seen, 0 allow all, 1 disallow all, 2 any other
        // base rule, and 3 chat participants. If several base rules are present, the last one in
        // the list wins.
        int type = -1;
        int plusUsers = 0;
        int minusUsers = 0;
        for (int a = 0; a < rules.size(); a++) {
            TLRPC.PrivacyRule rule = rules.get(a);
            if (rule instanceof TLRPC.PrivacyValueAllowUsers) {
                plusUsers += rule.users.size();
            } else if (rule instanceof TLRPC.PrivacyValueDisallowUsers) {
                minusUsers += rule.users.size();
            } else {
                if (rule instanceof TLRPC.PrivacyValueAllowAll) {
                    type = 0;
                } else if (rule instanceof TLRPC.PrivacyValueDisallowAll) {
                    type = 1;
                } else if (rule instanceof TLRPC.PrivacyValueAllowChatParticipants) {
                    type = 3;
                } else {
                    type = 2;
                }
            }
        }
        if (type == 3) {
            StringBuilder restricted = new StringBuilder(LocaleController.getString("GroupAndContact", R.string.GroupAndContact));
        } else if ((type == 0 || (type == -1 && minusUsers > 0))) {
            if (minusUsers == 0) {
                return LocaleController.getString("LastSeenEverybody", R.string.LastSeenEverybody);
            } else {
                return LocaleController.formatString("LastSeenEverybodyMinus", R.string.LastSeenEverybodyMinus, minusUsers);
            }
        } else if (type == 2) {
            // For the contacts base rule the label depends on which counters are non-zero; for
            // example, 2 allowed and 1 disallowed give LastSeenContactsMinusPlus with the
            // arguments (1, 2).
            if (plusUsers == 0 && minusUsers == 0) {
                return LocaleController.getString("LastSeenContacts", R.string.LastSeenContacts);
            } else if (plusUsers != 0 && minusUsers != 0) {
                return LocaleController.formatString("LastSeenContactsMinusPlus", R.string.LastSeenContactsMinusPlus, minusUsers, plusUsers);
            } else if (minusUsers != 0) {
                return LocaleController.formatString("LastSeenContactsMinus", R.string.LastSeenContactsMinus, minusUsers);
            } else {
                return LocaleController.formatString("LastSeenContactsPlus", R.string.LastSeenContactsPlus, plusUsers);
            }
        } else if (type == 1 || (plusUsers > 0)) {
            if (plusUsers == 0) {
                return LocaleController.getString("LastSeenNobody", R.string.LastSeenNobody);
            } else {
                return LocaleController.formatString("LastSeenNobodyPlus", R.string.LastSeenNobodyPlus, plusUsers);
            }
        }
        return "unknown";
    }


    /**
     * Reloads sessions and rebinds every row on return to this screen, so rows that read
     * controller state directly (devices, password, auto-delete, multi-device) show current values
     * after a child screen has closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        getSessionsController().loadSessions();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the multi-device setting and privacy rules and computes the row layout before any view
     * exists. It registers thirteen notification observers, which onFragmentDestroy removes one by
     * one, so the two lists must be kept in step. The bind-info request answers through
     * onUserInfoUpdated.
     */
    @Override
    public boolean onFragmentCreate() {
        getSessionsController().loadMultiDeviceSetting();
        getContactsController().loadPrivacyRules();
        updateRowPositions();

        getNotificationCenter().addObserver(this, NotificationCenter.accountSettingsChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.securitySettingsLoaded);

        getNotificationCenter().addObserver(this, NotificationCenter.passwordSettingsChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.lookupByUsernameEnabled);
        getNotificationCenter().addObserver(this, NotificationCenter.multiDeviceLoginChanged);

        getNotificationCenter().addObserver(this, NotificationCenter.connectionStateChanged);

        getNotificationCenter().addObserver(this, NotificationCenter.ipUpdateStateChanged);

        getNotificationCenter().addObserver(this, NotificationCenter.accountIdChanged);

        getNotificationCenter().addObserver(this, NotificationCenter.sessionsLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.sessionTerminated);

        getNotificationCenter().addObserver(this, NotificationCenter.sessionsCountChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.bindInfoUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.autoDeleteTimerChanged);
        getMessagesController().getBindInfo(classGuid, os -> onUserInfoUpdated(os));
        return true;
    }

    /**
     * Handles the result of the guest Google bind request. It first closes the loading dialog. A
     * null error means the request succeeded, and the account is then logged out through
     * performLogout(true) without any message. Otherwise the error text is matched in order
     * against known codes, with the first match winning; for example "FLOOD_WAIT_30" matches the
     * startsWith check and shows the FloodWait string. Text that matches no code is posted as-is
     * through the global showErrorMessage notification.
     */
    private void showAuthError(TLRPC.RpcError error) {
        dismissCurrentDialog();
        String str;
        if (error == null) {
            getAccountController().performLogout(true);
            return;
        } else if (error.text.contains("PHONE_NUMBER_INVALID")) {
            str = LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber);
        } else if (error.text.contains("PHONE_CODE_EMPTY") || error.text.contains("PHONE_CODE_INVALID")) {
            str = LocaleController.getString("InvalidCode", R.string.InvalidCode);
        } else if (error.text.contains("PHONE_CODE_EXPIRED")) {
            str = LocaleController.getString("CodeExpired", R.string.CodeExpired);
        } else if (error.text.contains("FIRSTNAME_INVALID")) {
            str = LocaleController.getString("InvalidFirstName", R.string.InvalidFirstName);
        } else if (error.text.contains("LASTNAME_INVALID")) {
            str = LocaleController.getString("InvalidLastName", R.string.InvalidLastName);
        } else if (error.text.contains("FIRSTNAME_LASTNAME_EMPTY")) {
            str = LocaleController.getString("EmptyLastName", R.string.EmptyLastName);
        } else if (error.text.startsWith("CONTAINS_SENSITIVE_WORDS")) {
            str = LocaleController.getString("SensitiveWords", R.string.SensitiveWords);
        } else if (error.text.startsWith("FLOOD_WAIT")) {
            str = LocaleController.getString("FloodWait", R.string.FloodWait);
        } else if (error.text.startsWith("PHONE_NUMBER_REPEATED_REG_LIMIT")) {
            str = LocaleController.getString("PhoneNumberRepeatedRegLimit", R.string.PhoneNumberRepeatedRegLimit);
        } else if ("PHONE_NUMBER_RESTRICTED".equals(error.text)) {
            str = LocaleController.getString("PhoneNumberBanned", R.string.PhoneNumberBanned);
        } else {
            str = error.text;
        }
        getGlobalNotificationCenter().postNotificationName(NotificationCenter.showErrorMessage, str);
    }

    /**
     * Network callbacks can arrive off the main thread, so the error handling, which touches
     * dialogs, is posted to the UI thread.
     */
    private void onGoogleBindResponse(TLObject response, TLRPC.RpcError error) {
        AndroidUtilities.runOnUiThread(() -> {
            showAuthError(error);
        });
    }

    /**
     * Tap dispatcher that compares the position against the row fields. Disabled views are
     * ignored. The phone and Google rows are handled before the guest check, so guests can still
     * bind those; every other row returns early for guest accounts.
     */
    private void onItemClick(View view, int position) {
        if (!view.isEnabled()) {
            return;
        }
        if (position == phoneRow) {
            // The phone row does nothing unless phone binding is enabled. An already bound phone
            // opens the alternate bind type; otherwise type 0 opens. Both receive the current
            // bindInfo.
            if (MessagesController.phoneBindEnabled) {
                if (getUserConfig().isPhoneBound()) {
                    AccountInfoActivity fragment = new AccountInfoActivity(AccountInfoActivity.TYPE_BIND_PHONE_ALT);
                    fragment.setBindInfo(bindInfo);
                    presentFragment(fragment);
                } else {
                    AccountInfoActivity fragment = new AccountInfoActivity(0);
                    fragment.setBindInfo(bindInfo);
                    presentFragment(fragment);
                }
            }
            return;
        } else if (position == googleRow) {
            // Tapping the Google row only prompts when no Google id is bound yet; once bound, the
            // tap is ignored.
            if (!bindInfo.bindGoogleId) {
                showGoogleSignInPrompt();
            }
            return;
        }
        if (getUserConfig().isGuest()) {
            return;
        }
        if (position == emailRow) {
            AccountInfoActivity fragment = new AccountInfoActivity(5);
            fragment.setBindInfo(bindInfo);
            presentFragment(fragment);
            return;
        } else if (position == devicesRow) {
            presentFragment(new SessionsFragment());
            return;
        } else if (position == deleteAccountTtlRow) {
            showAutoDeleteDialog();
            return;
        } else if (position == twoStepVerificationRow) {
            presentFragment(new PasscodeSetupFragment(0));
            return;
        }

        if (position == autoDeleteRow) {
            presentFragment(new AutoDeleteFragment());
        } else if (position == passcodeRow) {
            presentFragment(new PasscodeSettingsFragment(0));
        } else if (position == multiDeviceLoginRow) {
            // The switch is flipped on the cell first and the new state is then sent to the
            // sessions controller. The row is redrawn from the controller value when
            // multiDeviceLoginChanged arrives.
            if (view instanceof RoundedIconTextCell) {
                RoundedIconTextCell cell = (RoundedIconTextCell) view;
                cell.setChecked(!cell.isChecked());
                getSessionsController().setMultiDeviceLoginAllowed(cell.isChecked());
            }
        } else if (position == passwordRow) {
            SetPasswordActivity activity = new SetPasswordActivity();
            activity.setAccount(bindInfo);
            presentFragment(activity);
        } else if (position == deleteAccountRow) {
            // First confirmation step. Its positive button hands control to
            // DeleteAccountClickListener, which opens showDeleteAccountDialog, where the word must
            // be typed before the request can be sent.
            if (getParentActivity() == null) {
                return;
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity(), 4);
            builder.setTitle(LocaleController.getString("ConfirmRemoveAccountTitle", R.string.ConfirmRemoveAccountTitle)).setMessageGravity(!LocaleController.isRTL ? 3 : 5);
            builder.setMessage(LocaleController.getString("ConfirmRemoveAccount", R.string.ConfirmRemoveAccount));

            builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete), new DeleteAccountClickListener(this));
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor(Theme.key_dialogCancelButton));
            AlertDialog2 dialog = builder.create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        } else if (position == ethereumRow) {
            BaseFragment fragment = new TatoLoginFragment(currentAccount, true);
            Bundle bundle = new Bundle();
            bundle.putInt("types", 1);
            fragment.setArguments(bundle);
            presentFragment(fragment);
        } else if (position == backupMnemonicRow) {
            BaseFragment fragment = new CountrySelectFragment(true);
            presentFragment(fragment);
        }
    }

    /**
     * Asks the server for the current password parameters with flag 10. The reply is processed on
     * the UI thread by onSaltResponse and then updatePasswordSalt.
     */
    private void requestPasswordState() {
        TLRPC.GetPasswordRequest request = new TLRPC.GetPasswordRequest();
        getConnectionsManager().sendRequest(request, (response, error) -> onSaltResponse(response, error), 10);
    }

    /**
     * Ignores failed responses. On success it stores the response, replaces new_salt with a copy
     * that is 8 bytes longer, and records whether the algorithm type is supported. For example, a
     * 16-byte salt becomes 24 bytes: the original 16 followed by 8 zero bytes. A response of
     * another type, or a null salt, throws inside the try and is only printed.
     */
    private void updatePasswordSalt(TLRPC.RpcError error, TLObject response) {
        if (error == null) {
            try {
                currentPassword = (TLRPC.PasswordSettingsBase) response;
                byte[] salt = new byte[(currentPassword.new_salt.length + 8)];
                System.arraycopy(currentPassword.new_salt, 0, salt, 0, currentPassword.new_salt.length);
                currentPassword.new_salt = salt;
                if ((currentPassword instanceof TLRPC.PasswordKdfAlgoUnknown)) {
                    passwordAlgoSupported = false;
                } else if ((currentPassword instanceof TLRPC.PasswordKdfAlgoSha256)) {
                    passwordAlgoSupported = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onSaltResponse(TLObject response, TLRPC.RpcError error) {
        AndroidUtilities.runOnUiThread(() -> {
            updatePasswordSalt(error, response);
        });
    }

    /**
     * Result of the non-guest Google bind. The loading dialog is closed in every case. Only a
     * LoginSuccessResponse as the first argument marks Google as bound locally, after which the
     * rows are recomputed and redrawn.
     */
    private void onGoogleBindUpdate(Object[] object) {
        dismissCurrentDialog();
        if (object != null && object.length > 0 && (object[0] instanceof TLRPC.LoginSuccessResponse)) {
            bindInfo.bindGoogleId = true;
            updateRowPositions();
            listAdapter.notifyDataSetChanged();
        }
    }

    private void refreshAdapter() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Callback for getBindInfo. bindInfo is replaced only when the first argument is a
     * PasswordSettings, and the rows are recomputed at once. The redraw is posted to the UI thread
     * only if the adapter already exists; otherwise the new layout is picked up when onCreateView
     * attaches the adapter.
     */
    private void onUserInfoUpdated(Object[] object) {
        if (object != null && object.length > 0 && (object[0] instanceof TLRPC2.PasswordSettings)) {
            bindInfo = (TLRPC2.PasswordSettings) object[0];
            updateRowPositions();
            if (listAdapter != null) {
                AndroidUtilities.runOnUiThread(() -> refreshAdapter());
            }

        }
    }

    /**
     * Runs when revoking the previous Google access finishes, whatever its outcome. It closes the
     * loading dialog and launches the sign-in chooser with request code 1, which onActivityResult
     * checks.
     */
    private void onRevokeComplete(GoogleSignInClient googleSignInClient, Task task) {
        dismissCurrentDialog();
        startActivityForResult(googleSignInClient.getSignInIntent(), 1);
    }

    private void onSignInPromptOk(DialogInterface dialog, int which) {
        startGoogleSignIn();
    }

    /**
     * Builds a sign-in client that requests an ID token for the server client id, then revokes
     * earlier access before launching sign-in. If the revoke task is already complete and
     * successful, sign-in starts at once. Otherwise the loading dialog is shown and
     * onRevokeComplete starts sign-in when the task completes. Task.isSuccessful is false for a
     * task that has not finished, so the asynchronous path is the usual one.
     */
    private void startGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(MomentManager.getServerClientId())
                .build();

        GoogleSignInClient googleSignInClient
                = GoogleSignIn.getClient(getParentActivity(), gso);
        Task<Void> revokeTask = googleSignInClient.revokeAccess();
        if (revokeTask.isSuccessful()) {
            startActivityForResult(googleSignInClient.getSignInIntent(), 1);
        } else {
            showDialog(loadingDialog);
            revokeTask.addOnCompleteListener(task -> onRevokeComplete(googleSignInClient, task));
        }
    }

    /**
     * Shows a confirmation before leaving the app for Google sign-in. OK calls startGoogleSignIn;
     * Cancel has no listener and just closes the dialog.
     */
    private void showGoogleSignInPrompt() {
        if (googleSignInDialog == null) {
            googleSignInDialog = (new AlertDialog2.AlertDialogBuilder(getParentActivity()))
                    .setMessageGravity(Gravity.START)
                    .setMessage(LocaleController.getString("SignInWithGooglePrompt", R.string.SignInWithGooglePrompt))
                    .setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, which) -> onSignInPromptOk(dialog, which))
                    .setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                    .create();
            googleSignInDialog.setCanceledOnTouchOutside(true);
        }
        showDialog(googleSignInDialog);
    }

    /**
     * Adapter over the row fields. View type 0 is RoundedIconTextCell for setting rows, 1 is
     * ProfileCell for the help text, 2 is HintTextCell for section headers, 4 is the red delete
     * TextView, and 5 is TextIconCell for the mnemonic row. Every method resolves a position by
     * comparing it with the fragment's row fields.
     */
    private class AccountSecurityAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        public AccountSecurityAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            return position == phoneRow && MessagesController.phoneBindEnabled || position == deleteAccountRow
                    || position == emailRow && TextUtils.isEmpty(bindInfo.email)
                    || position == googleRow && !bindInfo.bindGoogleId || position == netInviteCodeRow || position == devicesRow
                    || position == twoStepVerificationRow || position == passwordRow || position == passcodeRow
                    || position == multiDeviceLoginRow && !getSessionsController().isMultiDeviceUpdating()
                    || position == deleteAccountTtlRow && !getContactsController().needsRulesJ()
                    || position == ethereumRow || position == backupMnemonicRow || position == autoDeleteRow;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == phoneRow || position == emailRow || position == googleRow
                    || position == appleRow || position == passwordRow || position == deleteAccountTtlRow || position == devicesRow
                    || position == twoStepVerificationRow || position == passcodeRow || position == netInviteCodeRow || position == autoDeleteRow
                    || position == multiDeviceLoginRow) {
                return 0;
            } else if (position == deleteAccountHelpRow) {
                return 1;
            } else if (position == accountBindHeaderRow || position == thirdPartyAuthHeaderRow || position == securityHeaderRow
                    || position == accountSettingsHeaderRow || position == walletHeaderRow) {
                return 2;
            } else if (position == deleteAccountRow) {
                return 4;
            } else if (position == backupMnemonicRow) {
                return 5;
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    RoundedIconTextCell textCell = (RoundedIconTextCell) holder.itemView;
                    // Recycled cells still carry the previous row's text, icon, switch and corner
                    // state, so they are cleared before the branch for this position sets only
                    // what it needs.
                    textCell.reset();
                    if (position == phoneRow) {
                        boolean asBind = getUserConfig().isPhoneBound();
                        // When bound, the phone number is shown with a leading "+"; otherwise the
                        // localized Unbound label is shown.
                        textCell.setTextContent(LocaleController.getString("PhoneNum", R.string.PhoneNum), asBind ? "+" + getUserConfig().getCurrentUser().phone : LocaleController.getString("Unbound", R.string.Unbound), false, true);
                        textCell.roundTopCorners();
                    } else if (position == emailRow) {
                        boolean asBind = !TextUtils.isEmpty(bindInfo.email);
                        textCell.setTextContent(LocaleController.getString("Email", R.string.Email), asBind ? bindInfo.email : LocaleController.getString("Unbound", R.string.Unbound), !asBind, false);
                        // The divider below email is hidden only when the phone row is present
                        // above it in the same group.
                        if (phoneRow != -1) {
                            textCell.hideDivider();
                        }
                    } else if (position == appleRow) {
                        boolean asBind = bindInfo.bindAppleId;
                        textCell.setTextContent(LocaleController.getString("APPLE", R.string.APPLE), asBind ? LocaleController.getString("Bound", R.string.Bound) : LocaleController.getString("Unbound", R.string.Unbound), !asBind, true);
                        textCell.roundTopCorners();
                    } else if (position == googleRow) {
                        boolean asBind = bindInfo.bindGoogleId;
                        textCell.setTextContent(LocaleController.getString("Google", R.string.Google), asBind ? LocaleController.getString("Bound", R.string.Bound) : LocaleController.getString("Unbound", R.string.Unbound), !asBind, false);
                        if (appleRow != -1) {
                            textCell.hideDivider();
                        }
                    } else if (position == ethereumRow) {
                        textCell.setTextContent(LocaleController.getString("Ethereum", R.string.Ethereum), LocaleController.getString("Unbound", R.string.Unbound), true, true);
                    } else if (position == devicesRow) {
                        // The session count is re-read on every bind, so
                        // notifyItemChanged(devicesRow) from sessionsCountChanged is enough to
                        // refresh the number.
                        sessionsCount = getSessionsController().getSessionsCount();
                        textCell.setTextContent(LocaleController.getString("DevideManagement", R.string.DevideManagement), sessionsCount != -1 ? String.valueOf(sessionsCount) : "", true, true);
                    } else if (position == deleteAccountTtlRow) {
                        String value;
                        // Shows a loading label while the rules are still needed, the same
                        // condition under which isEnabled disables this row.
                        if (getContactsController().needsRulesJ()) {
                            value = LocaleController.getString("Loading", R.string.Loading);
                        } else {
                            int ttl = getContactsController().getTtl();
                            // The stored period is in days. 0 shows forever, 1 shows one day,
                            // values up to 182 are shown as whole months by integer division, 365
                            // shows one year, and anything else is shown in days. For example, 90
                            // gives 90/30 = 3 months, 182 gives 6 months, and 200 gives 200 days.
                            if (ttl == 0) {
                                value = LocaleController.getString("DeleteAccountTimeForever", R.string.DeleteAccountTimeForever);
                            } else if (ttl == 1) {
                                value = LocaleController.formatPluralString("Days", ttl);
                            } else if (ttl <= 182) {
                                value = LocaleController.formatPluralString("Months", ttl / 30);
                            } else if (ttl == 365) {
                                value = LocaleController.formatPluralString("Years", ttl / 365);
                            } else {
                                value = LocaleController.formatPluralString("Days", ttl);
                            }
                        }
                        textCell.setTextContent(LocaleController.getString("DeleteAccountOffline", R.string.DeleteAccountOffline), value, true, false);
                    } else if (position == passwordRow) {
                        String value = LocaleController.getString(bindInfo.hasLoginPassword ? "HasBeenSet" : "UnSet", bindInfo.hasLoginPassword ? R.string.HasBeenSet : R.string.UnSet);
                        textCell.setContent(LocaleController.getString("PtPassword", R.string.PotatoPassword), value, R.drawable.icon_safe_dalberia, null, false, true, true);
                        textCell.roundTopCorners();
                    } else if (position == passcodeRow) {
                        String value = LocaleController.getString("Passcode", R.string.Passcode);
                        textCell.setContent(value, null, R.drawable.icon_account_security_lockcode, null, false, true, true);
                        textCell.squareCorners();
                    } else if (position == twoStepVerificationRow) {
                        String value = LocaleController.getString("TwoStepVerification", R.string.TwoStepVerification);
                        textCell.setContent(value, null, R.drawable.icon_account_security_two_stepverification, null, false, true, true);
                        textCell.squareCorners();
                    } else if (position == autoDeleteRow) {
                        String value;
                        // The setting is stored in minutes, while formatDuration receives seconds,
                        // hence the factor of 60; for example, 1440 minutes becomes 86400 seconds.
                        // Zero or negative values show the off label.
                        int ttl = getUserConfig().getAutoDeleteMinutes();
                        if (ttl > 0) {
                            value = LocaleController.formatDuration(ttl * 60);
                        } else {
                            value = LocaleController.getString("AutoDeleteOff", R.string.AutoDeleteOff);
                        }
                        textCell.setContent(LocaleController.getString("AutoDeleteMessages", R.string.AutoDeleteMessages), value, R.drawable.icon_account_security_autodelete, null, false, true, true);
                        textCell.squareCorners();
                    } else if (position == multiDeviceLoginRow) {
                        textCell.setSwitchContent(LocaleController.getString("allowMultiDeviceLogin", R.string.AllowMultiDeviceLogin), getSessionsController().isMultiDeviceLoginAllowed(), R.drawable.icon_account_security_login, null, false, true);
                        textCell.squareCorners();
                    } else if (position == netInviteCodeRow) {
                        textCell.setContent(LocaleController.formatString("NetInviteCode", R.string.NetInviteCode, "", ""), null, R.drawable.icon_setting_netcode, null, false, true, false);
                        textCell.hideDivider();
                    }
                    break;
                case 1:
                    // The help text sits on the gray background with 20dp side padding, so it
                    // reads as a caption under the account settings group.
                    ProfileCell cell = (ProfileCell) holder.itemView;
                    cell.setPadding(AndroidUtilities.dp(20.0F), 0, AndroidUtilities.dp(20.0F), 0);
                    cell.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
                    if (position == deleteAccountHelpRow) {
                        cell.setText(LocaleController.getString("DeleteAccountHelp", R.string.DeleteAccountHelp));
                    }
                    break;
                case 2:
                    // Section headers share one cell type; the position selects the title, and the
                    // padding and background are reset on every bind because cells are recycled.
                    HintTextCell hintTextCell = (HintTextCell) holder.itemView;
                    hintTextCell.getTextView().setPadding(AndroidUtilities.dp(20.0F), 0, 0, 0);
                    hintTextCell.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
                    hintTextCell.setShowDivider(false);
                    if (position == accountBindHeaderRow) {
                        hintTextCell.setText(LocaleController.getString("AccountBind", R.string.AccountBind));
                    } else if (position == thirdPartyAuthHeaderRow) {
                        hintTextCell.setText(LocaleController.getString("ThirdPartAuth", R.string.ThirdPartAuth));
                    } else if (position == walletHeaderRow) {
                        hintTextCell.setText(LocaleController.getString("walletBinding", R.string.walletBinding));
                    } else if (position == securityHeaderRow) {
                        hintTextCell.setText(LocaleController.getString("SecurityTitle", R.string.SecurityTitle));
                    } else if (position == accountSettingsHeaderRow) {
                        hintTextCell.setText(LocaleController.getString("SettingAccountTitle", R.string.SettingAccountTitle));
                    }
                    break;
                case 4:
                    TextView deleteAccountView = (TextView) holder.itemView;
                    break;
                case 5:
                    TextIconCell mnemonicCell = (TextIconCell) holder.itemView;
                    int icon = R.drawable.book_logo;
                    mnemonicCell.setTextAndIcons(LocaleController.getString("backupMnemonic", R.string.backupMnemonic), icon, R.drawable.btn_menulist_arrow_r, true);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    view = new ProfileCell(context);
                    view.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
                    break;
                case 0:
                    view = new RoundedIconTextCell(context);
                    break;
                case 2:
                    view = new HintTextCell(context);
                    break;
                case 3:
                    view = new ShadowSectionCell(context);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    break;
                case 4:{
                    TextView logout = new TextView(context);
                    AndroidUtilities.setRoundedBackground(logout,
                            AndroidUtilities.dp(16.0F),
                            AndroidUtilities.dp(16.0F),
                            AndroidUtilities.dp(16.0F),
                            AndroidUtilities.dp(16.0F),
                            Theme.getColor("windowBackgroundWhite"));
                    logout.setPadding(AndroidUtilities.dp(16.0F), 0, 0, 0);
                    logout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    logout.setTextColor(Theme.getColor("key_personalinfo_icon_red_delete_color"));
                    logout.setText(LocaleController.getString("deleteAccount", R.string.deleteAccount));
                    logout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    RecyclerView.LayoutParams param = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44.0F));
                    param.topMargin = AndroidUtilities.dp(20.0F);
                    param.leftMargin = AndroidUtilities.dp(16.0F);
                    param.rightMargin = AndroidUtilities.dp(16.0F);
                    param.bottomMargin = AndroidUtilities.dp(20.0F);
                    logout.setLayoutParams(param);
                    view = logout;
                }
                break;
                default:
                    view = new ShadowCell(context);
                    ((ShadowCell) view).setHeight(AndroidUtilities.dp(30.0F));
                    view.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
                    break;
                case 5:
                    view = new TextIconCell(context);
                    ((TextIconCell) view).setIconColor(Theme.getColor("key_dayb2b2b2_nightffffff"));
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * Second confirmation step, reached only through DeleteAccountClickListener. The user must
     * type the confirmation word into confirmEdit before the positive button enables. A confirmed
     * click passes sendDeleteAccountRequest as a callback to SnackViewHelper.show, so the deletion
     * request is sent only when that helper runs the callback. A successful deletion logs the
     * account out.
     */
    final void showDeleteAccountDialog() {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        DialogDeleteAccountBinding binding = DialogDeleteAccountBinding.inflate(LayoutInflater.from(getParentActivity()));
        binding.questionText.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        binding.tipText.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        binding.confirmEdit.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        binding.questionText.setText(LocaleController.getString("accountDeleteSecondaryQuestion", R.string.accountDeleteSecondaryQuestion));
        binding.confirmEdit.setHint(LocaleController.getString("accountDeleteSecondaryCheckEditHint", R.string.accountDeleteSecondaryCheckEditHint));
        SpannableStringBuilder ssb = new SpannableStringBuilder(LocaleController.getString("accountDeleteSecondaryCheckTip", R.string.accountDeleteSecondaryCheckTip));
        // The tip ends with the word the user has to type, in bold. The span ends at 6, the length
        // of "delete", and the same literal is compared in onTextChanged, so the two must change
        // together.
        SpannableString ss = new SpannableString("delete");
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);
        binding.tipText.setText(ssb);
        binding.confirmEdit.setBackground(Theme.createRoundRectWithStroke(AndroidUtilities.dp(6.0F), Theme.getColor("key_dialog_edit_bg_color"), AndroidUtilities.dp(0.5F), Theme.getColor("key_dialog_edit_stroke_color")));
        builder.setView(binding.getRoot()).setFullWidth(true).setPositiveButton(LocaleController.getString("accountDeleteSecondaryConfirm", R.string.accountDeleteSecondaryConfirm), new DialogInterface.OnClickListener() {

            public static Unit emptyResult() {
                return null;
            }

            private Unit sendDeleteAccountRequest() {
                TLRPC.DeleteAccountRequest request = new TLRPC.DeleteAccountRequest();
                // The request always carries this fixed reason string; the user is not asked for
                // one.
                request.reason = "Forgot password";
                getConnectionsManager().sendRequest(request, (response, error) -> {
                    AndroidUtilities.runOnUiThread(() -> onDeleteAccountResult(error));
                }, 10);
                return null;
            }

            private static Unit noResult() {
                return null;
            }

            private void onDeleteAccountResult(TLRPC.RpcError error) {
                // Only a response without error logs out; a failed deletion leaves the user signed
                // in with no message shown.
                if (error == null) {
                    getAccountController().performLogout(true);
                }
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SnackView.SnackViewHelper.show(snackView, LocaleController.getString("AccountDeleted1", R.string.AccountDeleted1), null, null, true, () -> sendDeleteAccountRequest(), new MomentCommentFragment());
            }

        }).setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null).setButtonColors(Theme.getColor("key_dialog_button_disable"), Theme.getColor("dialogButton"));
        AlertDialog2 dialog = builder.create();
        binding.confirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm button is only enabled once the user has typed the confirmation word
                if (s.toString().equals("delete")) {
                    dialog.getPositiveButton().setEnabled(true);
                    dialog.getPositiveButton().setTextColor(Theme.getColor("text_important"));
                } else {
                    dialog.getPositiveButton().setEnabled(false);
                    dialog.getPositiveButton().setTextColor(Theme.getColor("key_dialog_button_disable"));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Disabled after show, so the dialog opens locked until the watcher sees the exact word.
        dialog.getPositiveButton().setEnabled(false);
    }

    /**
     * Opens the offline-deletion period picker. The period in days is converted to a picker index
     * by dividing by 30: 30 gives 1 and index 0, 90 gives 3 and index 1, 182 gives 6 and index 2,
     * and 365 gives 12 and index 3. Any other value, including 0 for forever, selects index 4.
     */
    private void showAutoDeleteDialog() {
        if (getParentActivity() == null) {
            return;
        }
        int currentValue = getContactsController().getTtl() / 30;
        int value;
        if (currentValue == 1) {
            value = 0;
        } else if (currentValue == 3) {
            value = 1;
        } else if (currentValue == 6) {
            value = 2;
        } else if (currentValue == 12) {
            value = 3;
        } else {
            value = 4;
        }
        AlertDialog2 dialog = AlertsCreator.createTtlAlert(getContext(), value, new AlertsCreator.TtlSelectionCallback() {
            @Override
            public void onTtlSelected(int time) {
                // Reverse of the mapping above: indices 0 to 3 become 30, 90, 182 and 365 days,
                // and any other index becomes 0. For example, picking index 2 sends 182 days.
                int newTtl;
                if (time == 0) {
                    newTtl = 30;
                } else if (time == 1) {
                    newTtl = 90;
                } else if (time == 2) {
                    newTtl = 182;
                } else if (time == 3) {
                    newTtl = 365;
                } else {
                    newTtl = 0;
                }
                // A non-cancelable progress dialog blocks further input until the server answers;
                // it is dismissed in the response handler whatever the result.
                AlertDialog2 progressDialog = new AlertDialog2(getParentActivity(), 1);
                progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                final TLRPC.AccountSetTtlRequest request = new TLRPC.AccountSetTtlRequest();
                request.ttl = new TLRPC.AccountDaysTtl();
                request.ttl.days = newTtl;
                AccountSecurityFragment.this.getConnectionsManager().sendSimpleRequest(request, new RequestDelegate() {
                    @Override
                    public void run(final TLObject response, final TLRPC.RpcError error) {
                        AndroidUtilities.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Dismissing can throw if the window is already gone; the
                                    // exception is logged so that the state update below still
                                    // runs.
                                    progressDialog.dismiss();
                                } catch (Exception e1) {
                                    FileLog.logException(e1);
                                }
                                // The stored period and the displayed row change only when the
                                // response is a LoginSuccessResponse; any other response leaves
                                // the old value showing.
                                if (response instanceof TLRPC.LoginSuccessResponse) {
                                    getContactsController().setTtl(request.ttl.days);
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onClose() {
                dismissCurrentDialog();
            }
        }).create();
        showDialog(dialog);
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.securitySettingsLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.accountSettingsChanged);

        getNotificationCenter().removeObserver(this, NotificationCenter.passwordSettingsChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.lookupByUsernameEnabled);

        getNotificationCenter().removeObserver(this, NotificationCenter.multiDeviceLoginChanged);

        getNotificationCenter().removeObserver(this, NotificationCenter.connectionStateChanged);

        getNotificationCenter().removeObserver(this, NotificationCenter.ipUpdateStateChanged);

        getNotificationCenter().removeObserver(this, NotificationCenter.accountIdChanged);

        getNotificationCenter().removeObserver(this, NotificationCenter.sessionsLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.sessionTerminated);

        getNotificationCenter().removeObserver(this, NotificationCenter.sessionsCountChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.bindInfoUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.autoDeleteTimerChanged);
    }

    /**
     * Recomputes every row index. All fields are first reset to -1, then the shown rows get
     * consecutive indices, and the order of the assignments is the display order. With the phone
     * row: security header 0, passcode 1, two-step 2, auto-delete 3, multi-device 4, bind header
     * 5, phone 6, email 7, settings header 8, period 9, help 10, delete 11, giving rowCount 12.
     * Without it, email is at 6 and rowCount is 11. Callers must refresh the adapter afterwards.
     */
    private void updateRowPositions() {
        rowCount = 0;
        walletHeaderRow = -1;
        accountBindHeaderRow = -1;
        phoneRow = -1;
        emailRow = -1;
        thirdPartyAuthHeaderRow = -1;
        appleRow = -1;
        googleRow = -1;
        ethereumRow = -1;
        backupMnemonicRow = -1;
        securityHeaderRow = -1;
        netInviteCodeRow = -1;
        devicesRow = -1;
        twoStepVerificationRow = -1;
        autoDeleteRow = -1;
        passwordRow = -1;
        passcodeRow = -1;
        multiDeviceLoginRow = -1;
        accountSettingsHeaderRow = -1;
        deleteAccountTtlRow = -1;
        deleteAccountRow = -1;
        deleteAccountHelpRow = -1;


        securityHeaderRow = rowCount++;
        if (!getUserConfig().isPhoneBound()) {
            TextUtils.isEmpty(bindInfo.email);
        }

        passcodeRow = rowCount++;
        twoStepVerificationRow = rowCount++;
        autoDeleteRow = rowCount++;
        multiDeviceLoginRow = rowCount++;

        accountBindHeaderRow = rowCount++;
        // The phone row appears when a phone is already bound, even if binding is globally
        // disabled, so the bound number stays visible.
        if (getUserConfig().isPhoneBound() || MessagesController.phoneBindEnabled) {
            phoneRow = rowCount++;
        }

        emailRow = rowCount++;
        accountSettingsHeaderRow = rowCount++;
        deleteAccountTtlRow = rowCount++;
        deleteAccountHelpRow = rowCount++;

        deleteAccountRow = rowCount++;
    }

    /**
     * Guest path of Google linking. It sends the ID token together with the current first and last
     * name, using an empty string for a missing name. The response goes to onGoogleBindResponse,
     * which closes the loading dialog and then either logs out or reports the error.
     */
    private void bindGoogleAccount(GoogleSignInAccount account) {
        showDialog(loadingDialog);
        TLRPC2.GoogleBindRequest request = new TLRPC2.GoogleBindRequest();
        request.token = account.getIdToken();
        String name = getUserConfig().getCurrentUser().first_name;
        request.firstName = name == null ? "" : name;
        String lastName = getUserConfig().getCurrentUser().last_name;
        request.lastName = lastName == null ? "" : lastName;
        getConnectionsManager().sendRequest(request, (response, error) -> onGoogleBindResponse(response, error), 8);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (!isFragmentActive()) {
                return;
            }

            if (resultCode != Activity.RESULT_OK) {
                getGlobalNotificationCenter().postNotificationName(NotificationCenter.showErrorMessage, -1, LocaleController.getString("oauthFailure", R.string.oauthFailure));
                return;
            }
            showDialog(loadingDialog);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task != null) {
                GoogleSignInAccount account = task.getResult();
                if (getUserConfig().isGuest()) {
                    bindGoogleAccount(account);
                } else {
                    getAccountController().bindGoogleToken(account.getIdToken(), true, os -> onGoogleBindUpdate(os));
                }
            }
        }
    }

    @Override
    public View onCreateView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("AccountSecurity", R.string.AccountSecurity));
        actionBar.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Id -1 is the back button set up above; it closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        listAdapter = new AccountSecurityAdapter(context);

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));

        ListViewHelper.setLinearLayoutManager(context, 1, false, listView = new RecyclerListView(context, null, null));
        listView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        SnackView2 overlayView = new SnackView2(context);
        frameLayout.addView(overlayView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((view, i) -> onItemClick(view, i));
        if (getSessionsController().isMultiDeviceUpdating()) {
            getSessionsController().resetMultiDeviceUpdate();
        }
        getSessionsController().loadSessions();
        requestPasswordState();
        loadingDialog = new LoadingDialog(context);

        snackView = new SnackView(context);
        frameLayout.addView(snackView, LayoutHelper.createFrameWithGravity(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.accountSettingsChanged) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.lookupByUsernameEnabled) {
            ToastUtils2.showToast("EnableLookupByUsername", R.string.EnableLookupByUsername, ApplicationLoader.applicationContext, Toast.LENGTH_SHORT);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.multiDeviceLoginChanged) {
            if (listAdapter != null) {
                listAdapter.notifyItemChanged(multiDeviceLoginRow);
            }
        } else if (id == NotificationCenter.connectionStateChanged) {
            FileLog2.log(new StringBuilder("update ip state ").append(getConnectionsManager().getConnectionState()).append(" progressDialog null = "), connectingDialog == null);
            // The connecting dialog stays up only while the connection state is 1; any other state
            // closes it and clears the field so a later update can show a new one.
            if (connectingDialog != null && getConnectionsManager().getConnectionState() != 1) {
                FileLog.logDebug("update ip ConnectionStateConnected");
                connectingDialog.dismiss();
                connectingDialog = null;
            }
        } else if (id == NotificationCenter.ipUpdateStateChanged && ((Integer) args[0]).intValue() == 2) {
            FileLog.logDebug("update ip activeCodeConnecting");
            if (getConnectionsManager().getConnectionState() != 1) {
                return;
            }
            if (connectingDialog != null) {
                connectingDialog.dismiss();
                connectingDialog = null;
            }
            connectingDialog = new AlertDialog2(getParentActivity(), 1);
            connectingDialog.setMessage(LocaleController.getString("Connecting", R.string.Connecting));
            connectingDialog.show();
        } else if (id == NotificationCenter.accountIdChanged) {
        } else if (id == NotificationCenter.sessionsCountChanged) {
            listAdapter.notifyItemChanged(devicesRow);
        } else if (id == NotificationCenter.bindInfoUpdated) {
            if (args.length > 0 && (args[0] instanceof TLRPC2.PasswordSettings)) {
                bindInfo = (TLRPC2.PasswordSettings) args[0];
            }
            updateRowPositions();
            listAdapter.notifyDataSetChanged();
        } else if (id == NotificationCenter.autoDeleteTimerChanged) {
            listAdapter.notifyItemChanged(autoDeleteRow);
        }
    }
}
