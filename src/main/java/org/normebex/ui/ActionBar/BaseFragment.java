package org.normebex.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.ConnectionsManager;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A screen of the app. Its view lives in the ActionBarLayout of the hosting activity; the layout
 * makes its action bar (createActionBar) before the view (createView, which falls back on
 * onCreateView) and calls the lifecycle in both spellings.
 */
public abstract class BaseFragment {

    private static int lastClassGuid = 0;

    protected View fragmentView;
    protected ActionBarView actionBar;
    /** The same bar as actionBar, under the name some screens use. */
    protected ActionBarView ScreenHelper;
    protected ActionBarLayout parentLayout;
    protected ActionBarLayout actionBarLayout;
    protected int currentAccount = UserConfig.selectedAccount;
    protected Bundle arguments;
    protected int classGuid;
    protected boolean isFinished;
    protected boolean swipeBackEnabled = true;
    protected Dialog visibleDialog;
    protected Activity parentActivity;
    private boolean fragmentActive;

    public BaseFragment() {
        classGuid = ++lastClassGuid;
    }

    public BaseFragment(Bundle args) {
        this();
        arguments = args;
    }

    public BaseFragment(int account) {
        this();
        currentAccount = account;
    }

    public BaseFragment(int account, Bundle args) {
        this(args);
        currentAccount = account;
    }

    public View createView(Context context) {
        return onCreateView(context);
    }

    public View onCreateView(Context context) {
        return null;
    }

    /** The bar the layout gives this screen before its view is made. */
    public ActionBarView createActionBar(Context context) {
        ActionBarView bar = new ActionBarView(context);
        bar.setBackgroundColor(Theme.getColor("actionBarDefault"));
        bar.setActivity(this);
        return bar;
    }

    public ActionBarView getActionBar() {
        return actionBar;
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(int account) {
        currentAccount = account;
    }

    /** The account the fragment works for (the same as getCurrentAccount). */
    public int getAccountId() {
        return currentAccount;
    }

    public org.normebex.messenger.ContactsController getContactsController() {
        return org.normebex.messenger.ContactsController.getInstance(currentAccount);
    }

    public int getClassGuid() {
        return classGuid;
    }

    public ActionBarLayout getParentLayout() {
        return parentLayout;
    }

    /** The layout holding the fragment stack; the pages call it by both names. */
    public ActionBarLayout getActionBarLayout() {
        return parentLayout;
    }

    public ActionBarLayout getFragmentsLayout() {
        return parentLayout;
    }

    public void setParentLayout(ActionBarLayout layout) {
        if (parentLayout == layout) {
            return;
        }
        parentLayout = layout;
        actionBarLayout = layout;
        parentActivity = layout != null ? layout.parentActivity : null;
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
            if (parentLayout != null && parentLayout.getContext() != fragmentView.getContext()) {
                fragmentView = null;
            }
        }
        if (actionBar != null && parentLayout != null && parentLayout.getContext() != actionBar.getContext()) {
            actionBar = null;
            ScreenHelper = null;
        }
        if (parentLayout != null && actionBar == null) {
            actionBar = createActionBar(parentLayout.getContext());
            ScreenHelper = actionBar;
        }
    }

    public Activity getParentActivity() {
        if (parentLayout != null) {
            return parentLayout.parentActivity;
        }
        return null;
    }

    public Context getContext() {
        return getParentActivity();
    }

    public FragmentManager getFragmentManager() {
        Activity activity = getParentActivity();
        return activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
    }

    public boolean onFragmentCreate() {
        return readArguments();
    }

    /** Reads the fragment's arguments as it is created; false keeps it from opening. */
    public boolean readArguments() {
        return true;
    }

    public void onFragmentDestroy() {
        isFinished = true;
        onDestroyView();
        onDestroy();
        onFragmentClosed();
    }

    /** Called as the screen closes, after the other destroy hooks. */
    public void onFragmentClosed() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onFragmentResume() {
    }

    public void onResumeFragment() {
    }

    public void onFragmentPause() {
    }

    public void onBecomeFullyVisible() {
    }

    /** Runs the resume hooks under all their names. */
    void callOnResume() {
        fragmentActive = true;
        onStart();
        onResume();
        onFragmentResume();
        onResumeFragment();
    }

    void callOnPause() {
        fragmentActive = false;
        onPause();
        onFragmentPause();
    }

    public boolean isFragmentActive() {
        return fragmentActive;
    }

    public boolean onBackPressed() {
        return true;
    }

    /** Whether the back key may close the screen; ActionBarLayout asks before onBackPressed. */
    public boolean allowBackPress() {
        return true;
    }

    public boolean canSwipeBack() {
        return swipeBackEnabled;
    }

    public boolean canGoBack() {
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        onTransitionAnimationEnd();
    }

    /** The screen's move in or out has ended. */
    public void onTransitionAnimationEnd() {
    }

    /** Called once the screen's view is built and placed in the stack. */
    protected void onSetupComplete() {
    }

    /** Called when showDialog has put a dialog on the screen. */
    protected void onDialogShown(Dialog dialog) {
    }

    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[0];
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = getParentActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public boolean isFinishing() {
        return isFinished;
    }

    public boolean presentFragment(BaseFragment fragment) {
        return parentLayout != null && parentLayout.presentFragment(fragment);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast, forceWithoutAnimation);
    }

    /** Opens the fragment and takes this one off the stack. */
    public boolean presentFragmentAndRemove(BaseFragment fragment) {
        return presentFragment(fragment, true);
    }

    public void finishFragment() {
        finishFragment(true);
    }

    public void finishFragment(boolean animated) {
        if (isFinished || parentLayout == null) {
            return;
        }
        if (parentLayout.getLastFragment() != this && parentLayout.fragmentsStack != null && parentLayout.fragmentsStack.contains(this)) {
            // a screen above this one is still open: only this one leaves the stack
            parentLayout.removeFragmentFromStack(this);
            return;
        }
        parentLayout.closeLastFragment(animated);
    }

    public void removeSelfFromStack() {
        if (isFinished || parentLayout == null) {
            return;
        }
        parentLayout.removeFragmentFromStack(this);
    }

    public Dialog showDialog(Dialog dialog) {
        return showDialog(dialog, null);
    }

    /** Shows the dialog in place of the one showing; null while the screen has no activity. */
    public Dialog showDialog(Dialog dialog, DialogInterface.OnDismissListener onDismissListener) {
        if (dialog == null || parentLayout == null || getParentActivity() == null || getParentActivity().isFinishing()) {
            return null;
        }
        dismissCurrentDialog();
        visibleDialog = dialog;
        visibleDialog.setCanceledOnTouchOutside(true);
        visibleDialog.setOnDismissListener(d -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(d);
            }
            onDialogDismiss((Dialog) d);
            if (d == visibleDialog) {
                visibleDialog = null;
            }
        });
        visibleDialog.show();
        onDialogShown(visibleDialog);
        return visibleDialog;
    }

    /** A plain alert with the text and an OK button. */
    public Dialog showAlert(String text) {
        return showAlertWithDismissListener(text, null);
    }

    public Dialog showAlertWithDismissListener(String text, DialogInterface.OnDismissListener onDismissListener) {
        if (getParentActivity() == null) {
            return null;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        return showDialog(builder.create(), onDismissListener);
    }

    /** A two-button dialog: the message with a positive and a negative button, each with its listener. */
    public Dialog showConfirmDialog(String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                                    String negativeText, DialogInterface.OnClickListener negativeListener) {
        if (getParentActivity() == null) {
            return null;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        return showDialog(builder.create());
    }

    public void showToast(String text) {
        Activity activity = getParentActivity();
        if (activity != null) {
            android.widget.Toast.makeText(activity, text, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public void onDialogDismiss(Dialog dialog) {
    }

    public Dialog getVisibleDialog() {
        return visibleDialog;
    }

    public void setVisibleDialog(Dialog dialog) {
        visibleDialog = dialog;
    }

    public void dismissCurrentDialog() {
        if (visibleDialog == null) {
            return;
        }
        try {
            visibleDialog.dismiss();
        } catch (Exception ignore) {
        }
        visibleDialog = null;
    }

    public void hideKeyboard() {
        Activity activity = getParentActivity();
        View focus = activity != null ? activity.getCurrentFocus() : null;
        if (focus == null) {
            focus = fragmentView;
        }
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) focus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The height of the system's navigation bar under the fragment, 0 without an activity. */
    public int getBottomInset() {
        Activity activity = getParentActivity();
        return activity == null ? 0 : org.normebex.messenger.AndroidUtilities.getNavigationBarHeight(activity);
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    /** This fragment's account (its settings files and controllers). */
    public org.normebex.messenger.AccountAccessor getAccountInstance() {
        return new org.normebex.messenger.AccountAccessor(currentAccount);
    }

    public NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(currentAccount);
    }

    public NotificationCenter getGlobalNotificationCenter() {
        return NotificationCenter.getGlobalInstance();
    }

    /** The account's moments controller. */
    public MomentsProtoController getMomentsController() {
        return MomentsProtoController.getInstance(currentAccount);
    }

    /** The account's settings that keep the moment being written (the draft). */
    public org.normebex.messenger.config.AppConfigs getMomentPreferences() {
        return org.normebex.messenger.config.AppConfigs.Companion.getOrCreate(currentAccount);
    }

    public ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    public ConnectionsManager getConnectionManager() {
        return getConnectionsManager();
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }

    /** The account's MessagesController, which keeps the account's stored data. */
    public MessagesController getMessagesStorage() {
        return getMessagesController();
    }

    public org.normebex.messenger.ProfileController getProfileController() {
        return org.normebex.messenger.ProfileController.getInstance(currentAccount);
    }

    /** Whether the fragment paints its own background. */
    protected boolean hasOwnBackground;

    public boolean hasOwnBackground() {
        return hasOwnBackground;
    }

    /** Whether the status bar over this fragment takes dark icons. */
    public boolean isLightStatusBar() {
        return false;
    }

    /** The fragment became visible or hidden; inPreview while it shows as a preview. */
    public void onVisibilityChanged(boolean isVisible, boolean inPreview) {
    }

    // ---- wallet: the payment service and the alerts its screens show ----

    /** The alert that showRetryAlert shows last, so that its buttons can close it. */
    protected Dialog currentAlertDialog;

    /** Set while the screen closes its own dialog, as against the user dismissing it. */
    protected boolean dismissingDialog;

    public org.normebex.messenger.wallet.WalletRequestManager getWalletRequestManager() {
        return org.normebex.messenger.wallet.WalletRequestManager.getInstance(currentAccount);
    }

    /** An alert with the message and an OK button. */
    public void showErrorMessage(String message) {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(message);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    /** An alert with the message and an OK button that runs onDismiss as it closes. */
    public void showSuccessAlert(String message, DialogInterface.OnDismissListener onDismiss) {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(message);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create(), onDismiss);
    }

    /** An alert with two choices, kept as currentAlertDialog. */
    public void showRetryAlert(String message, String negativeText, DialogInterface.OnClickListener negative,
                               String positiveText, DialogInterface.OnClickListener positive) {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(message);
        builder.setNegativeButton(negativeText, negative);
        builder.setPositiveButton(positiveText, positive);
        currentAlertDialog = showDialog(builder.create());
    }

    public org.normebex.messenger.AccountAccessor getAccountAccessor() {
        return new org.normebex.messenger.AccountAccessor(currentAccount);
    }

    /** The account's stored settings. */
    public UserConfig getStorage() {
        return getUserConfig();
    }

    public org.normebex.messenger.WallpaperManager getWallpaperManager() {
        return org.normebex.messenger.WallpaperManager.getInstance(currentAccount);
    }

    public org.normebex.messenger.FileLoader getFileLoader() {
        return org.normebex.messenger.FileLoader.getInstance(currentAccount);
    }

    /** The activity the fragment shows in. */
    public Activity getActivity() {
        return getParentActivity();
    }

    /** Keeps what the screen needs to come back after its activity is recreated. */
    public void onSaveState(Bundle bundle) {
    }

    /** Takes back what onSaveState kept. */
    public void onRestoreState(Bundle savedState) {
    }

    public org.normebex.messenger.RequestApi getRequestApi() {
        return new org.normebex.messenger.RequestApi(currentAccount);
    }

    public org.normebex.messenger.DownloadController getDownloadController() {
        return org.normebex.messenger.DownloadController.getInstance(currentAccount);
    }

    public org.normebex.messenger.AccountController getAccountController() {
        return org.normebex.messenger.AccountController.getInstance(currentAccount);
    }

    public org.normebex.messenger.pwdRp.PwdRpController getPwdRpController() {
        return org.normebex.messenger.pwdRp.PwdRpController.Companion.get(currentAccount);
    }

    /** Closes the screen, as finishFragment does. */
    public void finish() {
        finishFragment();
    }

    /** Called when the screen is destroyed, after onFragmentDestroy marked it finished. */
    public void onDestroy() {
    }

    /** How many dialogs the chat list asks for at once. */
    protected int pendingDialogs = 100;

    public org.normebex.messenger.FileLoader getFileLoaderStore() {
        return getFileLoader();
    }

    public org.normebex.messenger.LocationUtils getLocationHelper() {
        return org.normebex.messenger.LocationUtils.getInstance(currentAccount);
    }

    public org.normebex.logstatistic.StatisticLogger getEventTracker() {
        return org.normebex.logstatistic.StatisticLogger.INSTANCE;
    }

    public org.normebex.ui.components.voip.VoipOverlayManager getOverlayController() {
        return org.normebex.ui.components.voip.VoipOverlayManager.getInstance();
    }

    public org.normebex.messenger.SessionTracker getSessionController() {
        return org.normebex.messenger.SessionTracker.getInstance();
    }

    /** Lets the screen's content show through the status and navigation bars. */
    public void makeSystemBarsTransparent() {
        Activity activity = getParentActivity();
        if (activity == null) {
            return;
        }
        android.view.Window window = activity.getWindow();
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * The chat list's actions (pin, mute, read, archive, delete) of the screen's account, acting for
     * this screen: their alerts and confirmations show on it.
     */
    public org.normebex.messenger.DialogActionsController getDialogActions() {
        org.normebex.messenger.DialogActionsController actions = org.normebex.messenger.DialogActionsController.Companion.getInstance(currentAccount);
        actions.setBaseFragment(this);
        return actions;
    }

    /** This account's recently picked pictures and videos. */
    public org.normebex.messenger.RecentMediaController getMediaAdapter() {
        return org.normebex.messenger.RecentMediaController.getInstance(currentAccount);
    }

    public org.normebex.messenger.StickerController getStickerController() {
        return org.normebex.messenger.StickerController.getInstance(currentAccount);
    }

    public org.normebex.messenger.query.MediaDataController getMediaDataController() {
        return org.normebex.messenger.query.MediaDataController.getInstance(currentAccount);
    }
    public org.normebex.ui.nearby.NearbyController getNearbyController() {
        return org.normebex.ui.nearby.NearbyController.Companion.getInstance(currentAccount);
    }

    public org.normebex.messenger.UserSettings getUserSettings() {
        return org.normebex.messenger.UserSettings.getInstance(currentAccount);
    }

    /** The screen starts to move in (isOpen) or back into view (backward). */
    protected void onTransitionAnimationStart(boolean isOpen, boolean backward) {
    }

    /** The colours the fragment draws with when it has its own; null: the app's theme. */
    public Theme.ResourcesProvider getResourcesProvider() {
        return null;
    }

    /** Closes the last count screens of this screen's stack. */
    public void removeFragments(int count) {
        if (parentLayout != null) {
            parentLayout.closeLastFragments(count);
        }
    }

    /** A permission result, under the name some screens take it by (see onRequestPermissionsResultFragment). */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Set by a fragment once its onFragmentCreate has run. */
    protected boolean fragmentCreated;

    /** The wallet screens' form: shown as {@link #showDialog(Dialog, DialogInterface.OnDismissListener)}; this stack has no transition or preview that would hold a dialog back. */
    public Dialog showDialog(Dialog dialog, boolean allowInTransition, boolean allowInPreview, DialogInterface.OnDismissListener onDismissListener) {
        return showDialog(dialog, onDismissListener);
    }

    public org.normebex.messenger.WalletController getWalletController() {
        return org.normebex.messenger.WalletController.getInstance(currentAccount);
    }

    /** The account's last loaded moments feed. */
    public org.normebex.messenger.MomentsController getMomentsCache() {
        return org.normebex.messenger.MomentsController.getInstance(currentAccount);
    }

    public org.normebex.messenger.NotificationsController getNotificationsController() {
        return org.normebex.messenger.NotificationsController.getInstance(currentAccount);
    }

    public org.normebex.messenger.SecurityConfig getSecurityConfig() {
        return org.normebex.messenger.SecurityConfig.getInstance(currentAccount);
    }

    /** The bar at the screen's bottom that tells of an action and can undo it; the screen that shows one creates it. */
    public org.normebex.ui.components.SnackView snackView;

    /** A one-button alert; onDismiss runs when it closes. */
    public Dialog showAlertDialog(String message, Runnable onDismiss) {
        return showAlertDialog(message, LocaleController.getString("OK", R.string.OK), onDismiss);
    }

    public Dialog showAlertDialog(String message, String buttonText, Runnable onDismiss) {
        if (getParentActivity() == null) {
            return null;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, null);
        return showDialog(builder.create(), dialog -> {
            if (onDismiss != null) {
                onDismiss.run();
            }
        });
    }

    /** The two-button dialog of showConfirmDialog, under the name the wallet and member screens call. */
    public Dialog showAlertDialog(String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                                  String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showConfirmDialog(message, positiveText, positiveListener, negativeText, negativeListener);
    }

    // ---- the one-button and two-button alerts under the names the wallet, red packet and knock screens call ----

    /** An alert with the message and one button; onDismiss runs as it closes. */
    public Dialog showAlertWithButton(String message, String buttonText, DialogInterface.OnDismissListener onDismiss) {
        if (getParentActivity() == null) {
            return null;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, null);
        return showDialog(builder.create(), onDismiss);
    }

    public Dialog showAlert(String message, DialogInterface.OnDismissListener onDismiss) {
        return showAlertWithDismissListener(message, onDismiss);
    }

    public Dialog showMessageDialog(String message, DialogInterface.OnDismissListener onDismiss) {
        return showAlertWithDismissListener(message, onDismiss);
    }

    public Dialog showMessageDialog(String message, String buttonText, DialogInterface.OnDismissListener onDismiss) {
        return showAlertWithButton(message, buttonText, onDismiss);
    }

    public Dialog showErrorAlert(String message, DialogInterface.OnDismissListener onDismiss) {
        return showAlertWithDismissListener(message, onDismiss);
    }

    public Dialog showDismissDialog(String message, DialogInterface.OnDismissListener onDismiss) {
        return showAlertWithDismissListener(message, onDismiss);
    }

    public void showInfoMessage(String message) {
        showErrorMessage(message);
    }

    /** The two-button dialog of showConfirmDialog: the positive choice first, then the negative one. */
    public Dialog showConfirm(String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                              String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showConfirmDialog(message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public Dialog showDialogWithButtons(String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                                        String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showConfirmDialog(message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public org.normebex.messenger.SessionsController getSessionsController() {
        return org.normebex.messenger.SessionsController.getInstance(currentAccount);
    }

    /** showConfirmDialog with styled button texts. */
    public Dialog showConfirmDialog(String message, CharSequence positiveText, DialogInterface.OnClickListener positiveListener,
                                    CharSequence negativeText, DialogInterface.OnClickListener negativeListener) {
        if (getParentActivity() == null) {
            return null;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        return showDialog(builder.create());
    }

    /** The privacy rules and whether each row's are loaded: ContactsController keeps them. */
    public org.normebex.messenger.ContactsController getPrivacyController() {
        return getContactsController();
    }

    /** The layout the screen stands in, where a panel over the whole screen (a picker sheet) is added. */
    public android.view.ViewGroup getContainerView() {
        return parentLayout;
    }

    /** The full privacy screen's switches of this account. */
    public org.normebex.messenger.PrivacyState getPrivacyState() {
        return org.normebex.messenger.PrivacyState.getInstance(currentAccount);
    }

    /** This account's message sender, which the profiles use to start a bot and share a contact. */
    public org.normebex.messenger.SendMessagesHelper getSendMessagesHelper() {
        return org.normebex.messenger.SendMessagesHelper.getInstance(currentAccount);
    }

    /** The view of the window the screen shows in (the activity's decor view), or the screen's own view before it is attached. */
    public View getWindowView() {
        Activity activity = getParentActivity();
        return activity != null ? activity.getWindow().getDecorView() : fragmentView;
    }

    /** The colours this screen draws with; null: the current theme's. */
    public Theme.ResourcesProvider getResourceProvider() {
        return null;
    }

    public org.normebex.ui.Stories.StoriesController getStoriesController() {
        return getMessagesController().getStoriesController();
    }

    /** Whether the fragment shows as a preview over another; this stack shows no previews. */
    public boolean isInPreviewMode() {
        return false;
    }

    /** The screen comes into view (each time, before onResume), as a framework fragment's onStart. */
    public void onStart() {
    }

    /** The screen's view is let go as the screen is destroyed, before onDestroy. */
    public void onDestroyView() {
    }

    public org.normebex.messenger.wallet.WalletApi getWalletApi() {
        return org.normebex.messenger.wallet.WalletApi.getInstance(currentAccount);
    }

    /** An alert with the text and an OK button. */
    public Dialog showErrorDialog(CharSequence text) {
        return org.normebex.ui.components.AlertsCreator.showSimpleAlert(this, text == null ? null : text.toString());
    }

    /** An alert with the text and an OK button; onDismiss runs when it closes. */
    public Dialog showErrorDialog(CharSequence text, DialogInterface.OnDismissListener onDismiss) {
        return showAlertWithDismissListener(text == null ? null : text.toString(), onDismiss);
    }

    /** An alert with the text and the button's text; onDismiss runs when it closes. */
    public Dialog showErrorDialog(String text, String buttonText, DialogInterface.OnDismissListener onDismiss) {
        return showAlertWithButton(text, buttonText, onDismiss);
    }

    /** The account's red packet controller, as the red packet send screens name it. */
    public org.normebex.messenger.RedpacketController getRpmController() {
        return getRedpacketService();
    }

    /** The account's settings, whose preferences keep the server's feature flags. */
    public org.normebex.messenger.AccountAccessor getMainSettings() {
        return getAccountInstance();
    }

    /** The account's premium offer and limits (MessagesController.loadPremiumInfo loads it). */
    public org.normebex.ui.premium.PremiumConfig getPremiumConfig() {
        return org.normebex.ui.premium.PremiumConfig.getInstance(currentAccount);
    }

    /** Where the screen's requests go: the account's connection. */
    public ConnectionsManager requestSender() {
        return getConnectionsManager();
    }

    /** Keeps what the screen needs to come back after its activity is made again. */
    public void saveSelfArgs(Bundle args) {
    }

    /** Takes back what saveSelfArgs kept. */
    public void restoreSelfArgs(Bundle args) {
    }

    /** The current user's account settings and id (the wallet's requests carry its userId). */
    public UserConfig getUserInfo() {
        return getUserConfig();
    }

    /** Closes the screen, handing the result code to the screen below it. */
    public void finishFragment(int resultCode) {
        if (parentLayout != null && parentLayout.fragmentsStack != null) {
            int index = parentLayout.fragmentsStack.indexOf(this);
            if (index > 0) {
                parentLayout.fragmentsStack.get(index - 1).onActivityResultFragment(resultCode, android.app.Activity.RESULT_OK, null);
            }
        }
        finishFragment();
    }

    /** Whether the screen shows its action bar; a screen sets it when it makes its view. */
    protected boolean hasActionBar = true;

    /** A screen's own open or close animation, run instead of the layout's; null keeps the layout's. */
    protected android.animation.AnimatorSet onCustomTransitionAnimation(boolean isOpen, Runnable callback) {
        return null;
    }

    /** The account's red packet controller, as the red packet screens name it. */
    public org.normebex.messenger.RedpacketController getRedpacketService() {
        return org.normebex.messenger.RedpacketController.getInstance(currentAccount);
    }

    /** The account's red packet history, as the history screen loads it. */
    public org.normebex.messenger.redpacket.RedpacketManager getRedpacketData() {
        return org.normebex.messenger.redpacket.RedpacketManager.getInstance(currentAccount);
    }

    /** Opens the fragment; removeLast closes this one, forceWithoutAnimation skips the animation. */
    public boolean presentFragmentWithOptions(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        return presentFragment(fragment, removeLast, forceWithoutAnimation);
    }

    /** The account's connection, as the screens that send TL requests through Rx call it. */
    public ConnectionsManager tlRpcApi() {
        return getConnectionsManager();
    }
}
