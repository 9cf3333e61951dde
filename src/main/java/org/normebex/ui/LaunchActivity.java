/*
 * Runs the app as one activity holding an ActionBarLayout whose fragment stack is
 * mainFragmentsStack. onCreate subscribes to every account's NotificationCenter and to the global
 * one, starts an update check, shows the login or main screen, and then opens any link in the
 * launch intent. didReceivedNotification turns events posted by screens and mini programs into
 * fragments, dialogs and toasts on top of that stack, and onDestroy removes the same
 * subscriptions. Lifecycle, result, permission and back events are passed on to the layout, and
 * resume and pause also go to the passcode lock. currentAccount chooses whose first screen is
 * shown and is changed only through switchToAccount.
 */
package org.normebex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.normebex.messenger.BuildVars;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UpdateController;
import org.normebex.messenger.UserConfig;
import org.normebex.ui.ActionBar.ActionBarLayout;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.normebex.ui.tatologin.TatoLoginFragment;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The main activity: hosts the app's fragment stack in an ActionBarLayout. */
public class LaunchActivity extends BaseActivity implements ActionBarLayout.ActionBarLayoutDelegate, NotificationCenter.NotificationCenterDelegate {

    /**
     * Handed to the layout as its stack at init; onCreate builds the first screen only while this
     * list is still empty.
     */
    private final ArrayList<BaseFragment> mainFragmentsStack = new ArrayList<>();
    private ActionBarLayout actionBarLayout;
    /**
     * Starts as UserConfig.selectedAccount; switchToAccount updates this field and the global
     * value together.
     */
    private int currentAccount;
    /**
     * Set from the lock's onResume result and cleared by the callback given to the lock.
     */
    private boolean passcodeShowing;
    /**
     * Created at the end of onCreate, before onResume and onPause can use it.
     */
    private PasscodeLock passcodeLock;
    /** Whether the About page asked for the update check whose answer comes next. */
    private boolean updateAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentAccount = UserConfig.selectedAccount;
        actionBarLayout = new ActionBarLayout(this);
        actionBarLayout.init(mainFragmentsStack);
        setContentView(actionBarLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Subscribes on every account slot, so events posted by any account, including ones not on
        // screen, reach this activity. onDestroy removes the same twelve events for each slot.
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.checkAppUpdate);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.accountLoggedOut);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.showToastMessage);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.openOauthDialog);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.MINI_PROGRAM_OPEN_URL);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.MINI_PROGRAM_OPEN_WEB);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.openPayForMiniProgram);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.MINI_PROGRAM_OPEN_BROWSER);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.callUpLaunchActivityForOauth);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.callUpLaunchActivityForPayment);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.shareMiniProgramToFriends);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.shareMiniProgramToMoments);
        }
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.showToast);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.UPDATE_AVAILABLE);
        // Starts a check at launch only when BuildVars allows it; the answer comes back through
        // UPDATE_AVAILABLE.
        if (BuildVars.canCheckUpdate()) {
            // At start only a newer build is announced.
            UpdateController.Companion.getInstance().checkUpdate(true);
        }
        // A stack that is not empty already has its screens, so no second first screen is pushed
        // on top of them.
        if (mainFragmentsStack.isEmpty()) {
            showFirstScreen();
        }
        // The first screen has to be presented before this call, because handleIntent returns
        // false when the layout has no last fragment.
        handleIntent(getIntent());
        passcodeLock = new PasscodeLock(this, () -> passcodeShowing = false);
    }

    /** The login screen without an activated account, else the main screen. */
    private void showFirstScreen() {
        // Only the account's activation state decides which screen is shown; both are presented
        // without animation.
        if (UserConfig.getInstance(currentAccount).isClientActivated()) {
            MainActivity_V2 main = new MainActivity_V2();
            main.setCurrentAccount(currentAccount);
            actionBarLayout.presentFragment(main, false, true);
        } else {
            actionBarLayout.presentFragment(new TatoLoginFragment(currentAccount, false), false, true);
        }
    }

    public ActionBarLayout getActionBarLayout() {
        return actionBarLayout;
    }

    public BaseFragment getLastFragment() {
        return actionBarLayout.getLastFragment();
    }

    /**
     * Passes straight through to the layout, so callers receive its result unchanged.
     */
    public boolean presentFragment(BaseFragment fragment) {
        return actionBarLayout.presentFragment(fragment);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        return actionBarLayout.presentFragment(fragment, removeLast, forceWithoutAnimation);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Opens what an intent points at; false when it points at nothing this app shows: tt:/pt:
     * resolve?domain=NAME (the user's, group's or bot's chat), tt://view/passwordRedPacket, the
     * desktop login, a group's join link (its profile, to join) and a mini program's link.
     */
    public boolean handleIntent(Intent intent) {
        // A null intent is treated the same as an intent with no URI.
        Uri data = intent == null ? null : intent.getData();
        BaseFragment last = actionBarLayout.getLastFragment();
        // Three preconditions: a URI, a fragment on top to make requests through, and an activated
        // account. Without any one of them nothing opens.
        if (data == null || last == null || !UserConfig.getInstance(currentAccount).isClientActivated()) {
            return false;
        }
        String url = data.toString();
        int domain = url.indexOf("resolve?domain=");
        if (domain >= 0) {
            last.getMessagesController().openByUserName(url.substring(domain + 15).split("&")[0], last, 0);
        } else if (url.startsWith("tt://view/passwordRedPacket")) {
            presentFragment(new org.normebex.ui.pwdRp.PwdRpActivity());
        } else if (url.startsWith("tt://login") || url.startsWith("pt://login")) {
            Bundle args = new Bundle();
            // Everything after "token=" (six characters) becomes the token, including any later
            // parameters.
            args.putString("token", url.substring(url.indexOf("token=") + 6));
            PcLoginFragment login = new PcLoginFragment();
            login.setArguments(args);
            presentFragment(login);
        } else if (url.contains("/joinchat/")) {
            org.normebex.tgnet.TLRPC.TL_messages_checkChatInvite req = new org.normebex.tgnet.TLRPC.TL_messages_checkChatInvite();
            // The hash is the remainder of the URL after the ten-character "/joinchat/".
            req.hash = url.substring(url.indexOf("/joinchat/") + 10);
            // The answer is handled on the UI thread. Only a ChatInvite opens the profile; errors
            // and other answers leave the screen as it is.
            last.getConnectionsManager().sendRequest(req, (response, error) -> org.normebex.messenger.AndroidUtilities.runOnUIThread(() -> {
                if (response instanceof org.normebex.tgnet.TLRPC.ChatInvite) {
                    Bundle args = new Bundle();
                    args.putInt("chat_id", ((org.normebex.tgnet.TLRPC.ChatInvite) response).chat.id);
                    org.normebex.ui.chat.ChannelProfileActivity profile = new org.normebex.ui.chat.ChannelProfileActivity(args);
                    // The profile receives both the invite and its hash, so joining can be done
                    // from there.
                    profile.setChatInvite((org.normebex.tgnet.TLRPC.ChatInvite) response, req.hash);
                    presentFragment(profile);
                }
            }));
        } else {
            // Any other URL is offered to the mini-program handler, and its answer becomes this
            // method's result.
            return org.normebex.ui.miniProgram.MiniProgramUtils.openUrlIfMiniProgram(this, url, -1);
        }
        return true;
    }

    public void switchToAccount(int account) {
        switchToAccount(account, true, false);
    }

    /**
     * Skips the work only when the account is already current and no rebuild is asked for. The
     * one-argument form passes removeAll true, so it always rebuilds.
     */
    public void switchToAccount(int account, boolean removeAll, boolean afterLogin) {
        if (account == currentAccount && !removeAll) {
            return;
        }
        // The global selection changes before the stack is cleared, so the first screen that
        // follows belongs to the new account.
        UserConfig.selectedAccount = account;
        currentAccount = account;
        actionBarLayout.removeAllFragments();
        showFirstScreen();
    }

    public void refreshNavigation() {
        actionBarLayout.onResume();
    }

    public boolean isPasscodeShowing() {
        return passcodeShowing;
    }

    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * About's "check for updates": the answer, update or not, is announced. A logged-out account
     * hands the screen to another logged-in one, else to the login screen; the screens' toast texts show.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Marks the check as user-requested, so the next answer also reports "up to date" or a
        // failure. checkUpdate(false) is the form used here, while launch uses true.
        if (id == NotificationCenter.checkAppUpdate) {
            updateAsked = true;
            UpdateController.Companion.getInstance().checkUpdate(false);
        } else if (id == NotificationCenter.UPDATE_AVAILABLE) {
            // A newer build (its version and text; the confirm downloads it), else, when asked, up to date or the check failed (null).
            UpdateController.UpdateMessage update = (UpdateController.UpdateMessage) args[0];
            if (update != null && update.isUpdate()) {
                org.normebex.ui.ActionBar.AlertDialog2.AlertDialogBuilder builder = new org.normebex.ui.ActionBar.AlertDialog2.AlertDialogBuilder(this);
                builder.setTitle(LocaleController.getString("VersionUpdate", R.string.VersionUpdate));
                builder.setMessage(update.getVersionName() + "\n" + update.getDes());
                builder.setPositiveButton(LocaleController.getString("UpdateNow", R.string.UpdateNow), (dialog, which) -> UpdateController.Companion.getInstance().startDownload(this, update.getUrl()));
                // A forced update gets no cancel button and a dialog that cannot be dismissed, so
                // the download is the only way out.
                if (!update.isForceUpdate()) {
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                }
                builder.setCancelable(!update.isForceUpdate()).show();
            } else if (updateAsked) {
                android.widget.Toast.makeText(this, update == null ? LocaleController.getString("UpdateCheckFailed", R.string.UpdateCheckFailed)
                        : LocaleController.getString("UpToDate", R.string.UpToDate), android.widget.Toast.LENGTH_SHORT).show();
            }
            // Cleared after every answer, so only the answer to an About request shows the
            // no-update toast.
            updateAsked = false;
        } else if (id == NotificationCenter.showToast || id == NotificationCenter.showToastMessage) {
            // The screens post (-1, text): the text shows as a toast.
            android.widget.Toast.makeText(this, String.valueOf(args[1]), android.widget.Toast.LENGTH_SHORT).show();
        } else if (id == NotificationCenter.accountLoggedOut && account == currentAccount) {
            ArrayList<Integer> accounts = UserConfig.getActivatedAccounts();
            // Moves to the first activated account, or stays on the same index when none is left;
            // showFirstScreen then picks the screen by activation state.
            switchToAccount(accounts.isEmpty() ? account : accounts.get(0), true, false);
        } else if (id == NotificationCenter.openOauthDialog || id == NotificationCenter.callUpLaunchActivityForOauth) {
            // A mini program's requestOAuth ({"appid": client id}): the consent screen of that client, in front.
            org.normebex.messenger.OauthParams params = new com.google.gson.Gson().fromJson((String) args[0], org.normebex.messenger.OauthParams.class);
            // The consent fragment goes on top of the current stack, and startPotatoApp is then
            // called with this activity.
            actionBarLayout.presentFragment(new org.normebex.ui.oauth.OauthLoginFragment(params.getAppid()));
            org.normebex.ui.miniProgram.MiniProgramUtils.startPotatoApp(this);
        } else if (id == NotificationCenter.MINI_PROGRAM_OPEN_URL || id == NotificationCenter.MINI_PROGRAM_OPEN_WEB || id == NotificationCenter.MINI_PROGRAM_OPEN_BROWSER) {
            // A mini program's openUrl while the app runs: an app link opens its screen, else the app's own browser shows the page, in front.
            if (!handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse((String) args[0])))) {
                Bundle page = new Bundle();
                page.putString("url", (String) args[0]);
                actionBarLayout.presentFragment(new org.normebex.ui.ptactivities.InnerBrowseActivity(page));
            }
            org.normebex.ui.miniProgram.MiniProgramUtils.startPotatoApp(this);
        } else if (id == NotificationCenter.openPayForMiniProgram || id == NotificationCenter.callUpLaunchActivityForPayment) {
            // A mini program's payment ({"orderId": its order}), the app running or behind: the order's pay page, in front.
            Bundle order = new Bundle();
            // args[0] is a JSON object whose "orderId" string is passed on. args[1] is the mini
            // program's app id, and fromMiniProgram marks where the order came from.
            order.putString("orderId", com.google.gson.JsonParser.parseString((String) args[0]).getAsJsonObject().get("orderId").getAsString());
            order.putBoolean("fromMiniProgram", true);
            order.putString("miniProgramAppId", (String) args[1]);
            actionBarLayout.presentFragment(new OrderPayActivity(order));
            org.normebex.ui.miniProgram.MiniProgramUtils.startPotatoApp(this);
        } else if (id == NotificationCenter.shareMiniProgramToFriends) {
            // The game center's "Send to friends" (the app's info as JSON): the share screen; each chat picked gets the app's name and link.
            org.normebex.ui.miniProgram.MiniProgramInfo2 app = new com.google.gson.Gson().fromJson((String) args[0], org.normebex.ui.miniProgram.MiniProgramInfo2.class);
            Bundle share = new Bundle();
            share.putInt("dialogsType", org.normebex.ui.Adapters.DialogsAdapter.getShareDialogsType());
            ShareFragment fragment = new ShareFragment();
            fragment.setArguments(share);
            // Runs with the list of dialog ids picked; each share goes out under the account that
            // posted the notification.
            fragment.setSelectionCallback(dids -> {
                com.google.gson.JsonObject game = new com.google.gson.JsonObject();
                game.addProperty("title", app.getName());
                game.addProperty("link", app.getUrl());
                org.normebex.messenger.AndroidUtilities.sendGameShare(account, 0, game.toString(), dids, null);
            });
            actionBarLayout.presentFragment(fragment);
        } else if (id == NotificationCenter.shareMiniProgramToMoments) {
            // The game center's "Send to moments" (the app's info as JSON): the moment composer with the app as its shared mini program (name, description, logo, link).
            org.normebex.ui.miniProgram.MiniProgramInfo2 app = new com.google.gson.Gson().fromJson((String) args[0], org.normebex.ui.miniProgram.MiniProgramInfo2.class);
            Bundle moment = new Bundle();
            moment.putBoolean("shared", true);
            moment.putSerializable("game", new GameWebView.ShareGameData("", app.getName(), app.getDesc(), app.getUrl(), app.getLogo(), app.getLogo(), false));
            actionBarLayout.presentFragment(new org.normebex.ui.moment.ui.MomentsSendActivity(moment));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate's subscriptions one for one, so no account's NotificationCenter keeps a
        // reference to this activity.
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.checkAppUpdate);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.accountLoggedOut);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.showToastMessage);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.openOauthDialog);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.MINI_PROGRAM_OPEN_URL);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.MINI_PROGRAM_OPEN_WEB);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.openPayForMiniProgram);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.MINI_PROGRAM_OPEN_BROWSER);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.callUpLaunchActivityForOauth);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.callUpLaunchActivityForPayment);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.shareMiniProgramToFriends);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.shareMiniProgramToMoments);
        }
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.showToast);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.UPDATE_AVAILABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBarLayout.onResume();
        // Whether the lock is showing comes from the lock itself each time the activity resumes.
        passcodeShowing = passcodeLock.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionBarLayout.onPause();
        passcodeLock.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        actionBarLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        actionBarLayout.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both the layout and AndroidUtilities receive every permission result.
        org.normebex.messenger.AndroidUtilities.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back is always handled by the layout; super.onBackPressed is not called.
        actionBarLayout.onBackPressed();
    }

    @Override
    public boolean needPresentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation, ActionBarLayout layout) {
        return false;
    }

    @Override
    public boolean needAddFragmentToStack(BaseFragment fragment, ActionBarLayout layout) {
        return false;
    }

    @Override
    public boolean needCloseLastFragment(ActionBarLayout layout) {
        return false;
    }

    @Override
    public void onRebuildAllFragments(ActionBarLayout layout) {
    }

    @Override
    public boolean onPreIme() {
        return false;
    }
}
