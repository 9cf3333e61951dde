package org.normebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.normebex.messenger.BuildVars;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UpdateController;
import org.normebex.messenger.UserConfig;
import org.normebex.ui.ActionBar.ActionBarLayout;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.normebex.ui.tatologin.TatoLoginFragment;

import java.util.ArrayList;

/** The main activity: hosts the app's fragment stack in an ActionBarLayout. */
public class LaunchActivity extends BaseActivity implements ActionBarLayout.ActionBarLayoutDelegate, NotificationCenter.NotificationCenterDelegate {

    private final ArrayList<BaseFragment> mainFragmentsStack = new ArrayList<>();
    private ActionBarLayout actionBarLayout;
    private int currentAccount;
    private boolean passcodeShowing;
    private PasscodeLock passcodeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentAccount = UserConfig.selectedAccount;
        actionBarLayout = new ActionBarLayout(this);
        actionBarLayout.init(mainFragmentsStack);
        setContentView(actionBarLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.checkAppUpdate);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.accountLoggedOut);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.showToastMessage);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.openOauthDialog);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.MINI_PROGRAM_OPEN_URL);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.MINI_PROGRAM_OPEN_WEB);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.openPayForMiniProgram);
        }
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.showToast);
        if (BuildVars.canCheckUpdate()) {
            // At start only a newer build is announced.
            UpdateController.Companion.getInstance2().checkUpdate(true);
        }
        if (mainFragmentsStack.isEmpty()) {
            showFirstScreen();
        }
        handleIntent(getIntent());
        passcodeLock = new PasscodeLock(this, () -> passcodeShowing = false);
    }

    /** The login screen without an activated account, else the main screen. */
    private void showFirstScreen() {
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

    /** Opens what an intent points at; false when it points at nothing this app shows. */
    public boolean handleIntent(Intent intent) {
        return false;
    }

    public void switchToAccount(int account) {
        switchToAccount(account, true, false);
    }

    public void switchToAccount(int account, boolean removeAll, boolean afterLogin) {
        if (account == currentAccount && !removeAll) {
            return;
        }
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
        if (id == NotificationCenter.checkAppUpdate) {
            UpdateController.Companion.getInstance2().checkUpdate(false);
        } else if (id == NotificationCenter.showToast || id == NotificationCenter.showToastMessage) {
            // The screens post (-1, text): the text shows as a toast.
            android.widget.Toast.makeText(this, String.valueOf(args[1]), android.widget.Toast.LENGTH_SHORT).show();
        } else if (id == NotificationCenter.accountLoggedOut && account == currentAccount) {
            ArrayList<Integer> accounts = UserConfig.getActivatedAccounts();
            switchToAccount(accounts.isEmpty() ? account : accounts.get(0), true, false);
        } else if (id == NotificationCenter.openOauthDialog) {
            // A mini program's requestOAuth ({"appid": client id}): the consent screen of that client.
            org.normebex.messenger.OauthParams params = new com.google.gson.Gson().fromJson((String) args[0], org.normebex.messenger.OauthParams.class);
            actionBarLayout.presentFragment(new org.normebex.ui.oauth.OauthLoginFragment(params.getAppid()));
        } else if (id == NotificationCenter.MINI_PROGRAM_OPEN_URL || id == NotificationCenter.MINI_PROGRAM_OPEN_WEB) {
            // A mini program's openUrl while the app runs: the app's own browser shows the page, in front.
            Bundle page = new Bundle();
            page.putString("url", (String) args[0]);
            actionBarLayout.presentFragment(new org.normebex.ui.ptactivities.InnerBrowseActivity(page));
            org.normebex.ui.miniProgram.MiniProgramUtils.startPotatoApp(this);
        } else if (id == NotificationCenter.openPayForMiniProgram) {
            // A mini program's payment ({"orderId": its order}) while the app runs: the order's pay page, in front.
            Bundle order = new Bundle();
            order.putString("orderId", com.google.gson.JsonParser.parseString((String) args[0]).getAsJsonObject().get("orderId").getAsString());
            order.putBoolean("fromMiniProgram", true);
            order.putString("miniProgramAppId", (String) args[1]);
            actionBarLayout.presentFragment(new OrderPayActivity(order));
            org.normebex.ui.miniProgram.MiniProgramUtils.startPotatoApp(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.checkAppUpdate);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.accountLoggedOut);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.showToastMessage);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.openOauthDialog);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.MINI_PROGRAM_OPEN_URL);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.MINI_PROGRAM_OPEN_WEB);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.openPayForMiniProgram);
        }
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.showToast);
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBarLayout.onResume();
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
        org.normebex.messenger.AndroidUtilities.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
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
