/*
 * Hosts the app's main screen: a pager of page views (contacts, chat list, discovery, an optional
 * game center, settings) under a builder-made action bar and above a bottom tab bar. createView
 * must call initActionBarButtons, then initPages, then initContentView, because the content view
 * adds the action bar and reads the page objects. The pages list fixes each page's index.
 * currentPage indexes into it, and onPageSelected uses it to set the title, colours and action bar
 * menu. Chat and contacts selection modes share one bottom delete/select-all panel and turn off
 * swiping. Observers added in onFragmentCreate are removed in onFragmentDestroy.
 */
package org.normebex.ui.ptactivities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.logstatistic.StatisticLogger;
import org.normebex.logstatistic.StatRecord14;
import org.normebex.messenger.AccountConfigController;
import org.normebex.messenger.AccountController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.DialogTextHelper;
import org.normebex.messenger.LinkRouter;
import org.normebex.messenger.LinkRouterB;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.PermissionGrantedHandler;
import org.normebex.messenger.PermissionHelper;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.config.AppConfig;
import org.normebex.messenger.config.AppConfigs;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.messenger.voip.VoIPService;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarUtils;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.builder.ActionBarListener;
import org.normebex.ui.ActionBar.builder.MainActionBarBuilder;
import org.normebex.ui.ChannelIntroFragment;
import org.normebex.ui.Contact.AddContactFragment;
import org.normebex.ui.CreateGroupTypeFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.SettingsDetailActivity;
import org.normebex.ui.Stories.StoriesView;
import org.normebex.ui.bottombar.BottomBar;
import org.normebex.ui.components.ContactsList.ContactsListActivity;
import org.normebex.ui.components.FragmentContextView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.SnackView;
import org.normebex.ui.components.dialog.qrcodeDialog.QrCodeDialog;
import org.normebex.ui.components.voip.VoipOverlayManager;
import org.normebex.ui.main.BaseMainPage;
import org.normebex.ui.main.ContactsView;
import org.normebex.ui.main.DialogsView;
import org.normebex.ui.main.DigitalWalletView;
import org.normebex.ui.main.DiscoveryView;
import org.normebex.ui.main.GameCenterView;
import org.normebex.ui.main.SettingsView;
import org.normebex.ui.miniProgram.MiniProgramUtils;
import org.normebex.ui.moment.MomentManager;
import org.normebex.ui.myviews.MainViewPager;
import org.normebex.ui.userguidance.GuidanceHelper;
import org.normebex.ui.wallet.CollectQrCodeActivity;
import org.normebex.ui.wallet.model.WalletModelKt;
import org.normebex.ui.wallet.WalletSettingActivity;
import org.normebex.ui.walletactivities.DigitalWalletActivity;

// 主界面：底部导航 + ViewPager 承载联系人、会话、发现、游戏、设置等页面
public class MainActivity_V2 extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, ActionBarListener {
    private static final String TAG = "MainActivity_V2 ";

    /**
     * True from the middle of onFragmentResume until onFragmentPause. Both guide tips, the gentle
     * reminder dialog, showWelcomeMode and the voip-finished mini-program update check it, so they
     * act only while the screen is in front.
     */
    private boolean isResumed = false;

    // 控件
    public FrameLayout contentFrame;
    /**
     * Created in initContentView and added last to rootLayout as an 81 dp band at the top, so it
     * draws over the main layout. onFragmentResume invalidates it each time it refreshes the
     * action bar.
     */
    public StoriesView storiesView;
    /**
     * Looked up from main_layout in initViews and null until then, which is why setPagerEnabled,
     * onConfigurationChanged and refreshMenu test it first.
     */
    private MainViewPager viewPager;
    /**
     * Serves the pages list. It is assigned in setupPager and assigned again on a configuration
     * change so the pager rebuilds every page.
     */
    private PageAdapter pagerAdapter;
    /**
     * The two welcome overlays and their content blocks are found in initViews. They get a top
     * margin of action bar height plus status bar height so they start under the bar, and they
     * swallow clicks.
     */
    public View ptWelcomeView;
    public View ptWelcomeContent;
    public View web3WelcomeView;
    public View web3WelcomeContent;
    /**
     * Built in initActionBarButtons. It owns the action bar and its items and hands out every menu
     * id stored below, so those ids stay 0 until that method runs.
     */
    public MainActionBarBuilder actionBarBuilder;
    /**
     * Last first-visible chat row reported by the chat list. A value of 0 or less means the list
     * is scrolled to its top, and only then may the mini-program setting be switched on.
     */
    private int firstVisibleItem;
    /**
     * Slide-down hint shown while switching accounts; animateHintVisibility moves it by
     * translationY.
     */
    private TextView switchAccountHint;

    // ActionBar的按钮
    private ActionBarMenuItem lockItem;
    protected ActionBarMenuItem addContactItem;
    protected ActionBarMenuItem searchItem;
    protected ActionBarMenuItem guideItem;
    protected ActionBarMenuItem settingsEntryItem;
    protected ActionBarMenuItem addFriendItem;
    protected ActionBarMenuItem contactsButton;
    protected ActionBarMenuItem plusMenuItem;
    protected ActionBarMenuItem chatEditItem;
    protected ActionBarMenuItem chatFilterItem;
    protected ActionBarMenuItem chatSelectItem;
    protected ActionBarMenuItem chatOptionItem;
    protected ActionBarMenuItem chatMoreItem;
    protected ActionBarMenuItem orientationItem;
    protected ActionBarMenuItem archiveButton;
    protected ActionBarMenuItem walletSettingsItem;
    /** The action bar the builder makes; it replaces the fragment's default one at the top. */
    protected ActionBarView actionBarView;
    protected SnackView undoView;
    private boolean fragmentViewAttached;

    /**
     * Menu and sub-menu ids copied from the builder in initActionBarButtons. refreshMenu gathers
     * some of them into a list, and the builder updates those items and hides the rest.
     */
    protected int lockMenuId = 0;
    protected int titleMenuId = 0;
    protected int searchMenuId = 0;
    protected int chatMenuId = 0;
    protected int addMenuId = 0;
    protected int scanMenuId = 0;
    protected int contactsMenuId = 0;
    protected int muteId = 0;
    protected int unmuteId = 0;
    protected int archiveId = 0;
    protected int moreMenuId = 0;
    protected int pinId = 0;
    protected int unpinId = 0;
    protected int deleteId = 0;
    protected int walletMenuId = 0;
    protected int attachMenuId = 0;
    protected int detachMenuId = 0;
    protected int qrMenuId = 0;
    protected int settingsMenuId = 0;
    private int addContactId = 0;
    private int collectQrId = 0;
    private int createGroupId = 0;
    private int broadcastId = 0;
    private int contactsListId = 0;
    private int scanId = 0;
    protected int readActionId = 0;
    protected int hideActionId = 0;
    protected int setUnreadId = 0;
    protected int clearCacheId = 0;
    protected int readAllId = 0;
    protected int setReadId = 0;
    protected int groupMenuId = 0;
    protected int privateMenuId = 0;

    private GradientDrawable gradientBackground;
    /**
     * Index into pages, not a tab number. With no game page, settings sits at index 3 while
     * getTabIndex still maps it to tab 4. setupPager sets it to the chat list index, and
     * onPageSelected updates it afterwards.
     */
    private int currentPage;
    /**
     * The context createView received; setupSelectMode and the selection callbacks read colours
     * through it.
     */
    private Context context;
    /**
     * Page instances are made anew by each initPages call. walletFragment is built there but is
     * not added to pages, so onWalletTabClick checks pages.contains before switching.
     */
    private DialogsView chatListFragment;
    private ContactsView contactsFragment;  // 联系人界面实例
    private DiscoveryView discoveryFragment;  // 发现界面实例
    private GameCenterView gameFragment;    // 游戏中心实例
    private DigitalWalletView walletFragment; // 钱包实例
    private SettingsView settingsFragment;      // 设置实例
    /**
     * Set false in onShow and true in onBackPressedListener. While true, refreshMenu keeps no chat
     * or contacts items, and refreshLockIcon only sets the lock item's visibility instead of
     * rebuilding the menu.
     */
    protected boolean isInBackground;
    /**
     * One bottom panel serves both contacts and chat selection. It is shown on entering a select
     * mode and hidden (GONE) on leaving it.
     */
    private RelativeLayout deleteContactLayout; //全选&删除界面
    private TextView deleteText; //删除
    private TextView selectAllText; //全选
    /**
     * Read only by refreshMenu, in the branch taken when viewPager is null.
     */
    protected boolean suppressMenu;

    private boolean canShowPager = true;
    private TextView selectedCountText;
    private BottomBar bottomBar;
    /**
     * Non-null while the delayed QR dialog from onFragmentResume exists. Its dismiss listener
     * nulls it, so a later resume with showQrDialog set can build a new one.
     */
    private QrCodeDialog qrCodeDialog;
    /**
     * Built on the first showRecommendDialog call and reused afterwards.
     */
    private AlertDialog2 recommendDialog;

    /**
     * The two context bars made in createContextViews; they stay null if fragmentView is not a
     * ViewGroup.
     */
    private FragmentContextView contextViewTop;
    private FragmentContextView contextViewBottom;

    private AnimatorSet titleAnimator;
    /**
     * Kept so animateHintVisibility can cancel a running slide before it starts the next.
     */
    private ObjectAnimator hintAnimator;
    /**
     * The same FrameLayout object as fragmentView, cast once in initContentView.
     */
    private FrameLayout rootLayout;
    /**
     * One timestamp serves the action bar tap and the chat and contacts tab taps, so any two of
     * these within 1000 ms count as a double tap. Handlers reset it to 0 after acting, so the next
     * tap starts a new pair.
     */
    private long lastClickTime = 0L;  // 双击判断
    /**
     * Order set by initPages: contacts, chat list, discovery, game center (only when a moment
     * entry URL exists), settings. Every index-based check and the adapter read this list.
     */
    private ArrayList<BaseMainPage> pages = new ArrayList<>(); // 存储主界面的各个页面实例
    /**
     * Set when guidanceConfigLoaded arrives and cleared in onFragmentDestroy. Both guide tips
     * return false while it is unset.
     */
    private boolean isWalletReady = false;
    /**
     * Set and cleared by voipCallStarted and voipCallFinished. While it is true, the mini-program
     * setting is held off on the chat page.
     */
    private boolean isVoipCallActive = false;
    /**
     * Set true before tab-driven setCurrentItem calls and false in setupPager and
     * removeWalletPage. onPageSelected passes it to bottomBar.selectTab.
     */
    private boolean isProgrammaticSwitch = false;
    /**
     * False only when arguments exist and carry newAccount=false; in that case createView shows
     * the switching-account hint.
     */
    private boolean isNewAccount;
    /**
     * Set by applyReminderInterval when the reminder interval has elapsed;
     * showGentleReminderDialog clears it when it shows the dialog.
     */
    private boolean showGentleReminder;
    /**
     * Value 8 asks the next onFragmentResume to click the wallet tab. resetPendingFlags sets it
     * back to 0 on every resume.
     */
    private int pendingWelcomeAction = 0;
    /**
     * 1 for the plain welcome and 2 for the web3 one, set by showWelcomeMode. It is cleared to 0
     * on every resume.
     */
    private int welcomeSource = 0;
    /**
     * One-shot flag: the first resume without a pending QR dialog checks for pending calls and
     * then clears it.
     */
    private boolean shouldStartVoip = true;

    private boolean isInfoAvailable() {
        return false;
    }

    @Override
    public boolean isMainScreen() {
        return true;
    }

    @Override
    public void onSearchTextCleared(@Nullable EditText editText) {
    }

    /**
     * Routes search text to the chat list only when the chat page is current; text typed on other
     * pages is dropped here.
     */
    @Override
    public void onTextChanged(@Nullable EditText editText) {
        String query = editText.getText().toString();
        if (isChatPage(currentPage)) {
            chatListFragment.search(query);
        }
    }

    /**
     * Adds two 39 dp context bars just under the action bar's content offset. Their setTopPadding
     * overrides push the pager's top padding down as a bar appears. It returns without adding
     * anything if fragmentView is not a ViewGroup, leaving both bars null. It needs actionBarView,
     * so initActionBarButtons must have run.
     */
    public void createContextViews() {
        View contextContainer = fragmentView;
        if (!(contextContainer instanceof ViewGroup)) {
            return;
        }

        ViewGroup container = (ViewGroup) contextContainer;

        contextViewTop = new FragmentContextView(context, this, true) {
            @Override
            public void onTopChanged(int top) {
            }

            @Override
            @Keep
            public void setTopPadding(float value) {
                // Stores the padding in the bar, then moves the pager itself down. Example:
                // topPadding 40.6 with a visible secondaryView and dp(36) = 108 px on a 3x screen
                // gives a pager top padding of (int)(40.6 + 108) = 148.
                topPadding = value;
                int padding = (secondaryView != null && secondaryView.getVisibility() == View.VISIBLE ? AndroidUtilities.dp(36) : 0);
                MainActivity_V2.this.viewPager.setPadding(0, (int) (topPadding + padding), 0, 0);
            }
        };

        container.addView(contextViewTop, LayoutHelper.createFrameGravity(
                ViewGroup.LayoutParams.MATCH_PARENT,
                39,
                Gravity.TOP | Gravity.LEFT,
                0, actionBarView.getContentTopOffset(), 0, 0));

        contextViewBottom = new FragmentContextView(context, this, false) {
            @Override
            public void onTopChanged(int top) {
                // Re-places this bar whenever its top changes, using the action bar's top offset.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                int topOffset = MainActivity_V2.this.actionBarView.getTopOffset();

                // 根据secondaryView的可见性计算topMargin
                lp.topMargin = ActionBarUtils.computeTopMargin((secondaryView.getVisibility() == View.VISIBLE ? 72 : 36), topOffset, top);
            }

            @Override
            @Keep
            public void setTopPadding(float value) {
                // Pads the pager the same way the top bar does, and also keeps a visible
                // secondaryView directly under the action bar, shifted by the same padding value.
                topPadding = value;
                int padding = (secondaryView != null && secondaryView.getVisibility() == View.VISIBLE) ? AndroidUtilities.dp(36) : 0;
                MainActivity_V2.this.viewPager.setPadding(0, (int) (topPadding + padding), 0, 0);
                if (secondaryView.getVisibility() == View.VISIBLE) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) secondaryView.getLayoutParams();
                    // Example: a top offset of 72 px and a value of 120 put the secondary view's
                    // top margin at 192.
                    lp.topMargin = MainActivity_V2.this.actionBarView.getTopOffset() + (int) value;
                }
            }
        };

        container.addView(contextViewBottom, LayoutHelper.createFrameGravity(
                ViewGroup.LayoutParams.MATCH_PARENT,
                39,
                Gravity.TOP | Gravity.LEFT,
                0, actionBarView.getContentTopOffset(), 0, 0));

        // Each bar is given the other as its additional context view, a link made in both
        // directions.
        contextViewBottom.setAdditionalContextView(contextViewTop);
        contextViewTop.setAdditionalContextView(contextViewBottom);
    }


    @Override
    public boolean onBackPressed() {
        // Hands the back press to the current page. currentPage must be a valid index into pages,
        // which setupPager ensures from the start.
        return pages.get(currentPage).onBackPressed();
    }

    @Override
    protected void onSetupComplete() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Setting the adapter again makes the pager discard and re-instantiate its page views for
        // the new configuration. The flag marks the reselection that follows as programmatic for
        // the bottom bar.
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            isProgrammaticSwitch = true;
            viewPager.setCurrentItem(currentPage);
        }
        if (discoveryFragment != null) {
            discoveryFragment.resetLayout();
            // Both branches re-lay out the discovery page; only the stored isLandscape flag
            // differs, and it is written before relayout reads the layout.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getUserConfig().isLandscape = true;
                discoveryFragment.relayout();
            } else {
                getUserConfig().isLandscape = false;
                discoveryFragment.relayout();
            }
        }
        if (orientationItem != null) {
            orientationItem.updateLayout();
        }

    }

    @Override
    protected void onDialogShown(Dialog dialog) {
        // Request code 100 pairs with onRequestPermissionsResultFragment, which calls
        // registerEvents only when the first two results are both granted.
        AndroidUtilities.requestStartupPermissions(getParentActivity(), 100);
        if (isChatPage(currentPage)) {
            if (null != chatListFragment) {
                chatListFragment.refreshAfterDialog();
            }
        }
    }

    public ActionBarView getActionBarView() {
        return actionBarView;
    }

    /**
     * The context createView was given, which the pages are built on; a subclass with a createView
     * of its own (ArchivedDialogsActivity) builds them on the activity.
     */
    public Context getHostContext() {
        return context != null ? context : getParentActivity();
    }

    @Override
    public boolean onFragmentCreate() {
        // Observers are added before the loads below start, so a notification those loads post is
        // not missed. This runs before createView, so views and pages do not yet exist.
        registerNotifications();
        loadInitialData();
        getUserConfig().loadUserInfo();
        getUserConfig().loadChatSettings();
        getFileLoaderStore().cleanup();
        getLocationHelper().requestUpdate();
        getEventTracker().trackStartup();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Removes the observers, then drops the link router callbacks that registerEvents installs
        // on each resume, then destroys the pages.
        super.onFragmentDestroy();
        unregisterNotifications();
        LinkRouter.getInstance().setCallback(null);
        LinkRouterB.getInstance().setCallback(null);
        // Only pages in the list get onDestroy. walletFragment is not in it after initPages, so
        // here it only gets release().
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).onDestroy();
        }
        isWalletReady = false;
        if (walletFragment != null) {
            walletFragment.release();
        }
        if (discoveryFragment != null) {
            discoveryFragment.release();
        }
    }

    /**
     * Order matters: initActionBarButtons creates actionBarView, which initContentView adds and
     * positions; initPages must precede initContentView because initViews reads walletFragment's
     * toolbar colour and setupPager reads pages.
     */
    @Override
    public View createView(Context context) {
        this.context = context;
        swipeBackEnabled = false;
        initActionBarButtons(context);
        initPages();
        initContentView();
        initAppConfig();
        getEventTracker().trackScreenOpened();
        GuidanceHelper.init(currentAccount);
        AccountConfigController.getInstance(currentAccount).loadWalletBot();
        AccountConfigController.getInstance(currentAccount).loadConfig();
        getConnectionsManager().resume();
        // The permission request happens at most once: the flag is saved before asking, so a later
        // view creation never repeats the prompt even if the user declined.
        PermissionHelper permissionHelper = PermissionHelper.INSTANCE;
        if (!permissionHelper.hasPermission(getParentActivity())) {
            AppConfig appConfig = AppConfig.INSTANCE;
            if (!appConfig.isPermissionRequested()) {
                appConfig.setPermissionRequested(true);
                permissionHelper.requestPermissions(getParentActivity(), permissionHelper.getRequiredPermissions());
            }
        }
        // No arguments count as a new account. Only an explicit newAccount=false shows the
        // switching hint, and the result is kept in isNewAccount.
        if (!(isNewAccount = arguments == null || arguments.getBoolean("newAccount", true))) {
            showSwitchingHint();
        }
        // rootLayout is fragmentView, filled in by initContentView.
        return rootLayout;
    }

    @RequiresApi(api = 19)
    private void initAppConfig() {
        AppConfig appConfig = AppConfig.INSTANCE;
        appConfig.load();
        appConfig.setRestartPending(false);
    }

    /**
     * For each activated account other than the selected one, it observes the unread-related
     * events that feed updateOtherAccountsUnread. It then adds global and current-account
     * observers. unregisterNotifications removes exactly this set, so an id added here needs its
     * matching removal there.
     */
    private void registerNotifications() {
        for (int i = 0; i < UserConfig.getActivatedAccounts().size(); ++i) {
            Integer account = UserConfig.getActivatedAccounts().get(i);
            // The selected account is skipped because getNotificationCenter below already covers
            // it.
            if (account == UserConfig.selectedAccount) continue;
            NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.updateInterfaces);
            NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.messagesDidRead);
            NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.notificationsCountUpdated);
            NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.messagesDeleted);
            NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.dialogsNeedReload);
        }
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.chatLockChanged);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.otherAccountsUnreadChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.dialogsDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.contactsDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.openDigitalWallet);
        getNotificationCenter().addObserver(this, NotificationCenter.voipOverlayRequested);
        getNotificationCenter().addObserver(this, NotificationCenter.voipOverlayRestored);
        getNotificationCenter().addObserver(this, NotificationCenter.storiesUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.accountDataLoaded);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.voipCallFinished);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.voipCallStarted);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.guidanceCheckRequested);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.mainPageStateChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.guidanceConfigLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.guidanceStepFinished);
        getNotificationCenter().addObserver(this, NotificationCenter.connectionStateChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.disablePagerScroll);
        getNotificationCenter().addObserver(this, NotificationCenter.enablePagerScroll);
        getNotificationCenter().addObserver(this, NotificationCenter.appSettingsReloadRequested);
        getNotificationCenter().addObserver(this, NotificationCenter.walletBalanceChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.walletTokensChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.walletStateChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.miniProgramStateChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.walletTitleChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.walletInfoUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.accountLoggedOut);
        getNotificationCenter().addObserver(this, NotificationCenter.openSettingsPage);
    }

    private void loadInitialData() {
        // Starts the dialog list load at the connection manager's stored offset, then the pinned
        // dialogs and the other account data loads in sequence.
        getUserConfig().loadDialogs(getConnectionsManager().getDialogsLoadOffset(), pendingDialogs, true, null, true);
        getUserConfig().loadPinnedDialogs();
        getProfileController().reloadProfile();
        AppConfig.getInstance(currentAccount).load();
        getUserConfig().loadBlockedUsers();
        getUserConfig().loadFolders();
        getUserConfig().loadAppSettings();
        getUserConfig().loadWalletInfo();
        getUserConfig().loadStickers();
        getUserConfig().loadPromoData();
    }

    /**
     * Link router callbacks end here: each posts one fixed notification with a fixed string
     * argument. The Uri passed to the handlers is not read.
     */
    private void sendStartEvent() {
        getNotificationCenter().postNotificationName(NotificationCenter.deepLinkOpened, "10");
    }

    private void sendSecondaryEvent() {
        getNotificationCenter().postNotificationName(NotificationCenter.shortcutLinkOpened, "11");
    }

    private void handleLinkA(Uri u) {
        // Posted to the UI thread because the router may call back from another thread, and
        // NotificationCenter posting belongs on the UI thread.
        AndroidUtilities.runOnUIThread(() -> sendStartEvent());
    }

    private void handleLinkB(Uri u) {
        AndroidUtilities.runOnUIThread(() -> sendSecondaryEvent());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initContentView() {
        fragmentView = new FrameLayout(context);
        fragmentViewAttached = true;
        fragmentView.setBackgroundColor(Theme.getColor("global_window_background"));

        rootLayout = (FrameLayout) fragmentView;
        View mainLayout = getParentActivity().getLayoutInflater().inflate(R.layout.main_layout, null);

        // 添加到根布局
        rootLayout.addView(mainLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 创建 contextViewTop 和 contextViewBottom
        createContextViews();

        // 添加 actionBarView 到顶部
        ((FrameLayout) fragmentView).addView(actionBarView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 初始化所有视图
        initViews(mainLayout);

        setupBottomBar();

        setupPager();

        // Runs after the pager exists; its closing updateOtherAccountsUnread posts the first
        // cross-account unread state.
        attachFragmentListener();

        storiesView = new StoriesView(context, currentAccount);
        if (storiesView != null) {
            // Clipping is turned off so the stories band may draw past its 81 dp height.
            rootLayout.setClipChildren(false);
            rootLayout.addView(storiesView, LayoutHelper.createFrameGravity(ViewGroup.LayoutParams.MATCH_PARENT, 81, Gravity.TOP, 0, 0, 0, 0));
        }
    }

    /**
     * Called on every resume and again when the startup permissions are granted. Each call sets
     * the callback before starting a router, and onFragmentDestroy sets both callbacks back to
     * null.
     */
    private void registerEvents() {
        LinkRouter.getInstance().setCallback(this::handleLinkA);
        LinkRouter.getInstance().start();
        LinkRouterB.getInstance().setCallback(this::handleLinkB);
        LinkRouterB.getInstance().start();
    }

    public void initActionBarButtons(Context ctx) {
        // 创建 MainActionBarBuilder 并读取各菜单项的id
        actionBarBuilder = new MainActionBarBuilder(this);
        lockMenuId = actionBarBuilder.getLockMenuId();
        titleMenuId = actionBarBuilder.getTitleMenuId();
        searchMenuId = actionBarBuilder.getSearchMenuId();
        chatMenuId = actionBarBuilder.getChatMenuId();
        addMenuId = actionBarBuilder.getAddMenuId();
        scanMenuId = actionBarBuilder.getScanMenuId();
        contactsMenuId = actionBarBuilder.getContactsMenuId();
        archiveId = actionBarBuilder.getArchiveId();
        muteId = actionBarBuilder.getMuteId();
        unmuteId = actionBarBuilder.getUnmuteId();
        moreMenuId = actionBarBuilder.getMoreMenuId();
        pinId = actionBarBuilder.getPinId();
        unpinId = actionBarBuilder.getUnpinId();
        deleteId = actionBarBuilder.getDeleteId();
        walletMenuId = actionBarBuilder.getWalletMenuId();
        attachMenuId = actionBarBuilder.getAttachMenuId();
        detachMenuId = actionBarBuilder.getDetachMenuId();
        qrMenuId = actionBarBuilder.getQrMenuId();
        settingsMenuId = actionBarBuilder.getSettingsMenuId();
        readActionId = actionBarBuilder.getReadActionId();
        hideActionId = actionBarBuilder.getHideActionId();
        setUnreadId = actionBarBuilder.getSetUnreadId();
        clearCacheId = actionBarBuilder.getClearCacheId();
        readAllId = actionBarBuilder.getReadAllId();
        setReadId = actionBarBuilder.getSetReadId();
        groupMenuId = actionBarBuilder.getGroupMenuId();
        privateMenuId = actionBarBuilder.getPrivateMenuId();
        collectQrId = actionBarBuilder.getCollectQrId();
        addContactId = actionBarBuilder.getAddContactId();
        createGroupId = actionBarBuilder.getCreateGroupId();
        broadcastId = actionBarBuilder.getBroadcastId();
        contactsListId = actionBarBuilder.getContactsListId();
        scanId = actionBarBuilder.getScanId();

        // Registers this screen as the builder's ActionBarListener, which delivers onTextChanged,
        // onShow, onHide and the back-press callbacks.
        actionBarBuilder.setListener(this);

        // 先初始化 ActionBarView
        actionBarView = actionBarBuilder.getActionBar();
        actionBarView.setCastShadows(false);
        actionBarView.setOccupyStatusBar(true);

        // 然后创建按钮
        actionBarBuilder.createQrItem().setOnItemClick(this::onQrButtonClick);
        lockItem = actionBarBuilder.createLockItem();
        lockItem.setOnItemClick(this::onLockClick);
        // Despite its field name, this item runs onScanClick, which either closes action mode or
        // opens AddContactFragment.
        addContactItem = actionBarBuilder.createAddContactItem().setOnItemClick(this::onScanClick);
        contactsButton = actionBarBuilder.createContactsItem().setOnItemClick(this::onContactsClick);

        // Each sub-item is tied to its id read above. The menu-show hook re-checks the collect-QR
        // item every time the menu opens, so changes in wallet bot state appear without rebuilding
        // the menu.
        plusMenuItem = actionBarBuilder.createPlusMenuItem()
                .addSubItem(addContactId, this::onCreateClick)
                .addSubItem(collectQrId, this::onCollectQrClick)
                .addSubItem(broadcastId, this::onBroadcastClick)
                .addSubItem(createGroupId, this::onCreateGroupClick)
                .addSubItem(scanId, v -> requestCameraPermission())
                .addSubItem(contactsListId, this::onContactsListClick)
                .addSubItem(readActionId, this::onReadActionClick)
                .addSubItem(hideActionId, this::onHideActionClick)
                .addSubItem(clearCacheId, this::onClearCacheClick)
                .addSubItem(readAllId, this::onReadAllClick)
                .addSubItem(setReadId, this::onSetReadClick)
                .addSubItem(groupMenuId, this::onGroupMenuClick)
                .addSubItem(privateMenuId, this::onPrivateMenuClick)
                .setOnMenuShow(() -> updateCollectQrVisibility());

        chatEditItem = actionBarBuilder.createChatEditItem().setOnItemClick(this::onChatEditClick);
        chatFilterItem = actionBarBuilder.createChatFilterItem().setOnItemClick(this::onChatTagClick);
        chatSelectItem = actionBarBuilder.createChatSelectItem().setOnItemClick(this::onChatSelectClick);
        // This item runs onChatFilterClick, which opens AddContactFragment for non-guest accounts.
        addFriendItem = actionBarBuilder.createAddFriendItem().setOnItemClick(this::onChatFilterClick);
        guideItem = actionBarBuilder.createGuideItem().setOnItemClick(this::onGuideItemClick);
        searchItem = actionBarBuilder.createSearchItem().setOnItemClick(this::onSearchIconClick);
        settingsEntryItem = actionBarBuilder.createSettingsEntryItem().setOnItemClick(this::onSettingsEntryClick);
        chatOptionItem = actionBarBuilder.createChatOptionItem().setOnItemClick(this::onChatOptionClick);
        chatMoreItem = actionBarBuilder.createChatMoreItem().setOnItemClick(this::onChatMoreClick);
        orientationItem = actionBarBuilder.createOrientationItem();
        archiveButton = actionBarBuilder.createArchiveItem().setOnItemClick(this::onArchiveClick);
        walletSettingsItem = actionBarBuilder.createWalletSettingsItem().setOnItemClick(this::onWalletSettingsClick);
        actionBarBuilder.createDiscoveryItem().setOnItemClick(this::onDiscoveryMenuClick);
        actionBarBuilder.createScanItem().setOnItemClick(v -> requestCameraPermission());
        // A tap anywhere on the action bar goes to onFloatingClick's double-tap check.
        actionBarView.setOnClickListener(this::onFloatingClick);
    }

    private void onChatFilterClick(View v) {
        // Guest accounts get no response from this button.
        if (!getConnectionsManager().isGuest()) {
            presentFragment(new AddContactFragment());
        }
    }

    // 双击标题栏回到顶部
    private void onFloatingClick(View v) {
        // Example: taps at t = 5000 ms and t = 5600 ms. The first tap stores 5000; the second sees
        // a 600 ms gap, which is at most 1000, so it scrolls the current list to the top and
        // resets the stamp to 0.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
        } else {
            if (isContactsPage(currentPage)) {
                if (contactsFragment != null) {
                    contactsFragment.scrollToTop();
                }
            }
            if (isChatPage(currentPage)) {
                if (chatListFragment != null) {
                    chatListFragment.scrollToTop();
                }
            }
            lastClickTime = 0;
        }
    }

    private void onSearchIconClick(View v) {
        // Tints the action bar icons first, then opens search on whichever page is current: the
        // chat list's own search, or the contacts search bar.
        actionBarView.setItemsColor(Theme.getColor("actionBarDefaultIcon"));
        if (isChatPageWithFragment()) {
            if (chatListFragment != null) {
                chatListFragment.openSearch();
            }
        } else if (isContactsPageCurrent()) {
            if (contactsFragment != null) {
                contactsFragment.showSearchBarAction();
            }
            if (selectAllText != null) {
                // The delete label starts greyed because opening search begins with nothing
                // selected.
                deleteText.setTextColor(Theme.isDark() ?
                        context.getResources().getColor(R.color.color979799) :
                        context.getResources().getColor(R.color.colorb2b2b2));
                // A null contact map counts as zero contacts, which also greys the select-all
                // label.
                int leng = (ContactsController.getInstance(currentAccount).contactsById == null ? 0 : ContactsController.getInstance(currentAccount).contactsById.size());
                if (leng <= 0) {
                    selectAllText.setTextColor(Theme.isDark() ?
                            context.getResources().getColor(R.color.color979799) :
                            context.getResources().getColor(R.color.colorb2b2b2));
                } else {
                    selectAllText.setTextColor(Theme.getColor("actionBarDefaultIcon"));
                }
            }
        }
    }

    private boolean isContactsPageCurrent() {
        return isContactsPage(currentPage);
    }

    private void showRecommendDialogDeferred() {
        AndroidUtilities.runOnUIThread(() -> showRecommendDialog());
    }

    /**
     * Returns quietly when the fragment has no activity. The dialog is built once, cannot be
     * cancelled, and is shown only if it is not already on screen, so repeated calls never stack
     * copies.
     */
    private void showRecommendDialog() {
        if (getParentActivity() == null) {
            return;
        }

        if (recommendDialog == null) {
            AlertDialog2.AlertDialogBuilder b = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            b.setTitle(LocaleController.getString("RecommendFriendTipTitle", R.string.RecommendFriendTipTitle));
            b.setMessage(LocaleController.getString("RecommendFriendTip", R.string.RecommendFriendTip));
            SpannableString action = new SpannableString(LocaleController.getString("RecommendFriendTipEnable", R.string.RecommendFriendTipEnable));
            action.setSpan(new StyleSpan(Typeface.BOLD), 0, action.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Accepting marks guidance steps 6 and 7 done and asks the account to reload;
            // declining marks only step 6.
            b.setPositiveButton(action, this::enableNotifications);
            b.setNegativeButton(LocaleController.getString("RecommendFriendTipCancel", R.string.RecommendFriendTipCancel), this::dismissNotificationPrompt);
            b.setOnDismissListener(new RecommendDialogDismissListener());
            recommendDialog = b.create();
            recommendDialog.setCancelable(false);
            recommendDialog.setCanceledOnTouchOutside(false);
        }

        if (!recommendDialog.isShowing()) {
            recommendDialog.show();
        }
    }

    private void showRecommendTipDeferred() {
        AndroidUtilities.runOnUIThread(() -> showRecommendTip());
    }

    /**
     * Shows the same texts and buttons as showRecommendDialog, but builds a fresh dialog on each
     * call with no dismiss listener.
     */
    private void showRecommendTip() {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder b = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        b.setTitle(LocaleController.getString("RecommendFriendTipTitle", R.string.RecommendFriendTipTitle));
        b.setMessage(LocaleController.getString("RecommendFriendTip", R.string.RecommendFriendTip));
        SpannableString action = new SpannableString(LocaleController.getString("RecommendFriendTipEnable", R.string.RecommendFriendTipEnable));
        action.setSpan(new StyleSpan(Typeface.BOLD), 0, action.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        b.setPositiveButton(action, this::enableRecommendTip);
        b.setNegativeButton(LocaleController.getString("RecommendFriendTipCancel", R.string.RecommendFriendTipCancel), this::dismissRecommendTip);
        AlertDialog2 dialog = b.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Each guidance step gets its state set before markStepDone records it for the current
     * account. This handler does the same work as enableNotifications.
     */
    private void enableRecommendTip(DialogInterface dialog, int which) {
        AccountController.getInstance(getCurrentAccount()).setNeedReload(true);
        GuidanceHelper.setStepState(6, 1);
        GuidanceHelper.markStepDone(currentAccount, 6);
        GuidanceHelper.setStepState(7, 1);
        GuidanceHelper.markStepDone(currentAccount, 7);
    }

    /**
     * Declining closes only step 6, so step 7 stays open.
     */
    private void dismissRecommendTip(DialogInterface dialog, int which) {
        GuidanceHelper.setStepState(6, 1);
        GuidanceHelper.markStepDone(currentAccount, 6);
    }

    private void enableNotifications(DialogInterface dialog, int which) {
        AccountController.getInstance(getCurrentAccount()).setNeedReload(true);
        GuidanceHelper.setStepState(6, 1);
        GuidanceHelper.markStepDone(currentAccount, 6);
        GuidanceHelper.setStepState(7, 1);
        GuidanceHelper.markStepDone(currentAccount, 7);
    }

    private void dismissNotificationPrompt(DialogInterface dialog, int which) {
        GuidanceHelper.setStepState(6, 1);
        GuidanceHelper.markStepDone(currentAccount, 6);
    }

    private void showNotificationPermissionDialog() {
        // The positive button's label comes from DialogTextHelper.applyTexts, which is also given
        // the builder and the app-name and permission-check string keys. Its click goes to
        // openAppSettings.
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setPositiveButton(DialogTextHelper.applyTexts("AppName", R.string.AppName, builder,
                "NotificationPermisionCheck", R.string.NotificationPermisionCheck, "SETTINGS",
                R.string.SETTINGS), this::openAppSettings);
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    /**
     * Opens the system's details page for this package. The new-task flag lets the settings screen
     * run in its own task.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getParentActivity().getPackageName(), null));
        getParentActivity().startActivity(intent);
    }

    private void onLockClick(View v) {
        // chatLocked is a static shared across accounts. The toggle is followed by
        // setLockState(0), an icon refresh and a chatLockToggled post, the same sequence the
        // back-click listener in onPageSelected runs.
        UserConfig.chatLocked = !UserConfig.chatLocked;
        getConnectionsManager().setLockState(0);
        refreshLockIcon();
        getNotificationCenter().postNotificationName(NotificationCenter.chatLockToggled);
    }

    private void onScanClick(View v) {
        if (actionBarView.isActionModeShowing()) {
            actionBarView.hideActionMode();
        } else {
            presentFragment(new AddContactFragment());
        }
    }

    private void onContactsClick(View v) {
        // Acts only on the contacts page; on any other page the tap does nothing.
        if (isContactsPage(currentPage)) {
            contactsFragment.showSearchBarAction();
        }
    }

    private void onCreateClick(View v) {
        presentFragment(new AddContactFragment());
    }

    private void onCollectQrClick(View v) {
        presentFragment(new CollectQrCodeActivity());
    }

    private void onBroadcastClick(View v) {
        // When the feature is disabled in the account's AppConfigs, the tap silently does nothing.
        if (AppConfigs.Companion.getOrCreate(currentAccount).isFeatureDisabled()) {
            return;
        }

        presentFragment(new ChannelIntroFragment());
    }

    private void onCreateGroupClick(View v) {
        presentFragment(new CreateGroupTypeFragment());
    }

    private void onRequestCamera(View v) {
        requestCameraPermission();
    }

    private void onScanItemClick(View v) {
        requestCameraPermission();
    }

    private void onGuideItemClick(View v) {
        // Called without a page or null check, so chatListFragment must already exist when the
        // guide item is tapped.
        chatListFragment.openGuide();
    }

    private void onClearCacheClick(View v) {
        if (isChatPageWithFragment()) {
            chatListFragment.clearCache();  // 只在chatListFragment非空时调用
        }
    }

    private void onArchiveClick(View v) {
        if (isChatPageWithFragment()) {
            chatListFragment.toggleArchive();  // 只在chatListFragment非空时调用
        }
    }

    private void onHideActionClick(View v) {
        if (isChatPageWithFragment()) {
            chatListFragment.hideSelected();  // 只在chatListFragment非空时调用
        }
    }

    private void dismissActionMode() {
        // Leaves action bar action mode first, then contacts select mode; refreshMenuForReason
        // calls this for every reason except 1 and 2.
        if (actionBarView.isActionModeShowing()) {
            actionBarView.hideActionMode();
        }
        clearSelectionState();
    }

    private void clearSelectionState() {
        if (isContactsPage(currentPage)) {
            // Only a page in select mode leaves it, as the contacts page's own rows do: leaving
            // tells this screen, whose menu refresh comes back here.
            if (contactsFragment != null && contactsFragment.isSelectMode()) {
                contactsFragment.setSelectMode(false);  // 只在contactsFragment非空时调用
            }
        }
    }

    private void onReadActionClick(View v) {
        if (isChatPageWithFragment()) {
            chatListFragment.markAsRead();  // 只在chatListFragment非空时调用
        }
    }

    private void onContactsListClick(View v) {
        // Opens a multi-select picker listing contacts, groups, channels, bots, the user's own
        // entry and recent chats, with search and a header but no invite or create rows.
        ContactsListActivity builder = new ContactsListActivity();
        builder.includeContacts().includeGroups().includeChannels().includeBots().includeSelf().includeRecent();
        builder.setSearchEnabled(true).setMultiSelect(true).setShowHeader(true).setShowInvite(false).setShowCreate(false);
        presentFragment(builder);
    }

    private void onGuideSkipped() {
    }

    private boolean showSettingsTabGuide() {
        // Three gates: the action bar must have an action mode object, the guidance config must
        // have arrived, and the screen must be resumed. Any failed gate returns false and shows
        // nothing.
        if (actionBarView == null || actionBarView.getActionMode() == null) return false;
        if (!isWalletReady) {
            return false;
        }
        if (!isResumed) {
            return false;
        }
        // Step 8 is anchored on the settings tab. Both done and skip mark it finished and post
        // guidanceStepFinished, which didReceivedNotification turns into showGuideItemTip, so the
        // two guides run in sequence.
        return GuidanceHelper.showGuide(currentAccount, context, getBottomBar().getSettingLayout(), new ResultCallback() {
            @Override
            public void onResult(Object... args) {
                GuidanceHelper.markStepDone(currentAccount, 8);
                getNotificationCenter().postNotificationName(NotificationCenter.guidanceStepFinished);
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object... args) {
                GuidanceHelper.markStepDone(currentAccount, 8);
                getNotificationCenter().postNotificationName(NotificationCenter.guidanceStepFinished);
                onGuideSkipped();
            }
        }, 8, 1);
    }

    /**
     * Uses the same three gates as the settings guide, for step 11 anchored on the guide item.
     * Posting guidanceStepFinished again leads back into this method through
     * didReceivedNotification.
     */
    private boolean showGuideItemTip() {
        if (actionBarView == null || actionBarView.getActionMode() == null) return false;
        if (!isWalletReady) {
            return false;
        }
        if (!isResumed) {
            return false;
        }
        return GuidanceHelper.showGuide(currentAccount, context, guideItem, new ResultCallback() {
            @Override
            public void onResult(Object... args) {
                GuidanceHelper.markStepDone(currentAccount, 11);
                getNotificationCenter().postNotificationName(NotificationCenter.guidanceStepFinished);
                // Only the done path opens the chat list guide; the skip path does not.
                chatListFragment.openGuide();
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object... args) {
                GuidanceHelper.markStepDone(currentAccount, 11);
                getNotificationCenter().postNotificationName(NotificationCenter.guidanceStepFinished);
                onGuideSkipped();
            }
        }, 11, 1);
    }

    private void onChatMoreClick(View v) {
        if (isChatPageWithFragment()) {
            chatListFragment.onMoreClick();  // 只在chatListFragment非空时调用
        }
    }

    private void onQrButtonClick(View v) {
        // In search mode the QR item acts as back. Otherwise it works only on the settings page
        // and shows the QR dialog only when the account allows it, else a toast.
        if (actionBarBuilder.isSearchMode()) {
            onBackPressed();
        } else if (isQrPage(currentPage)) {
            if (AccountController.getInstance(getCurrentAccount()).canShowQrCode) {
                settingsFragment.showQrCodeDialog();
            } else {
                AndroidUtilities.showToast(LocaleController.getString("qr_code_permission_denied", R.string.qr_code_permission_denied));
            }
        }
    }

    private void onSettingsEntryClick(View v) {
        // Opens the settings detail screen only when the settings page is current.
        if (isQrPage(currentPage)) {
            presentFragment(new SettingsDetailActivity());
        }
    }

    public void showWelcomeMode(boolean web3) {
        // When resumed it clicks the wallet tab at once; otherwise it leaves 8 in
        // pendingWelcomeAction for onFragmentResume to act on.
        if (isResumed) {
            bottomBar.getWalletLayout().performClick();
        } else {
            pendingWelcomeAction = 8;
        }
        // The source is set after the click. resetPendingFlags clears it to 0 on the next resume.
        if (web3) {
            welcomeSource = 2;
        } else {
            welcomeSource = 1;
        }
    }


    public SnackView getSnackView() {
        return undoView;
    }

    private void onWalletSettingsClick(View v) {
        presentFragment(new WalletSettingActivity());
    }

    private void onDiscoveryMenuClick(View v) {
        discoveryFragment.openSettings();
    }

    private void requestCameraPermission() {
        // Request code 20 pairs with onRequestPermissionsResultFragment, which opens the scanner
        // when the first result is granted; with the permission already held it opens the scanner
        // at once.
        if (getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 20);
            return;
        }
        presentFragment(new QrScanActivity());
    }


    // 初始化所有业务视图
    private void initViews(View mainLayout) {
        // Runs first because it finds the selection panel views that the selection listeners set
        // up in initPages write to.
        setupSelectMode(mainLayout);
        switchAccountHint = mainLayout.findViewById(R.id.switchAccountHint);
        bottomBar = mainLayout.findViewById(R.id.bottomBarLayout);
        viewPager = mainLayout.findViewById(R.id.viewPager);

        View divider = mainLayout.findViewById(R.id.divider);
        divider.setBackgroundColor(Theme.getColor("dialogDividerLine"));

        undoView = mainLayout.findViewById(R.id.undoView);
        View walletBg = mainLayout.findViewById(R.id.wallet_bg);
        // Reads walletFragment, so initPages must have run before this.
        walletBg.setBackgroundColor(walletFragment.getToolbarColorValue());
        ptWelcomeView = mainLayout.findViewById(R.id.view_welcome_pt_wallet);
        web3WelcomeView = mainLayout.findViewById(R.id.view_welcome_web3_wallet);
        TextView ptTitle = mainLayout.findViewById(R.id.tv_welcome_to_pt);
        ptTitle.setTextColor(Theme.getColor("key_day007ee5_nightffffff"));

        TextView ptDesc = mainLayout.findViewById(R.id.tv_pt_welcome);
        ptDesc.setTextColor(Theme.getColor("key_day007ee5_nightffffff"));

        ptWelcomeContent = mainLayout.findViewById(R.id.welcome_pt_content);
        web3WelcomeContent = mainLayout.findViewById(R.id.welcome_web3_content);
        ptWelcomeView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        web3WelcomeView.setBackgroundColor(Color.WHITE);
        ViewGroup.MarginLayoutParams pt_params = (ViewGroup.MarginLayoutParams) ptWelcomeView.getLayoutParams();
        // Example: a 168 px action bar and a 72 px status bar give a 240 px top margin, so the
        // welcome view starts right under the bar.
        pt_params.topMargin = ActionBarView.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight;
        ptWelcomeView.setLayoutParams(pt_params);
        // 拦截点击，避免穿透到下层
        ptWelcomeView.setOnClickListener(v -> {
        });
        web3WelcomeView.setOnClickListener(v -> {
        });
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) web3WelcomeView.getLayoutParams();
        params.topMargin = ActionBarView.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight;
        web3WelcomeView.setLayoutParams(params);
    }

    private void onChatTabClick(View v) {
        if (isChatPage(currentPage)) {
            // On the chat page, a second tap within 1000 ms jumps to the next unread chat; on any
            // other page the tap leaves selection and switches without animation.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis();
            } else {
                chatListFragment.scrollToNextUnread();
                lastClickTime = 0;
            }
        } else {
            dismissActionMode(); // 退出选中状态
            if (isChatPage(currentPage)) {
                return;
            }
            // Marked programmatic so onPageSelected tells the bottom bar the switch came from a
            // tab tap.
            isProgrammaticSwitch = true;
            viewPager.setCurrentItem(pages.indexOf(chatListFragment), false);
        }
    }

    private void applyBackPressEnabled(boolean enabled) {
        // Only forwards the flag to MiniProgramUtils.updateMiniprogramSetting; onPageSelected
        // calls it on each page change.
        MiniProgramUtils.updateMiniprogramSetting(enabled);
    }

    private void onContactsTabClick(View v) {
        // A double tap within 1000 ms on the contacts page scrolls it to the top; from another
        // page, swiped chat rows are closed before the switch.
        if (isContactsPage(currentPage)) {
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis();
            } else {
                if (contactsFragment != null) {
                    contactsFragment.scrollToTop();  // 只在contactsFragment非空时调用
                }
                lastClickTime = 0;
            }
        } else {
            chatListFragment.closeSwipedItems();
            isProgrammaticSwitch = true;
            viewPager.setCurrentItem(pages.indexOf(contactsFragment), false);
        }
    }

    private void onGameTabClick(View v) {
        if (isGamePage(currentPage)) {
            return;
        }
        // Before switching, it reports a StatRecord14 built from the server time, the account id
        // and 0.
        StatisticLogger.INSTANCE.report(new StatRecord14(ConnectionsManager.getInstance(currentAccount).getCurrentTime(), getConnectionsManager().getAccountId(), 0));
        dismissActionMode(); // 退出选中状态
        isProgrammaticSwitch = true;
        viewPager.setCurrentItem(pages.indexOf(gameFragment), false);
    }

    private void onDiscoverTabClick(View v) {
        // Already on discovery means no work; otherwise swiped chat rows and any selection are
        // cleared before the jump.
        if (isAttachPage(currentPage)) {
            return;
        }
        chatListFragment.closeSwipedItems();
        dismissActionMode(); // 退出选中状态
        isProgrammaticSwitch = true;
        viewPager.setCurrentItem(pages.indexOf(discoveryFragment), false);
    }

    private void onWalletTabClick(View v) {
        // The pages.contains test stops the switch when the wallet page is not in the list, since
        // indexOf would then return -1.
        if (isWalletPage(currentPage)) {
            return;
        }
        chatListFragment.closeSwipedItems();
        if (!pages.contains(walletFragment)) {
            return;
        }
        dismissActionMode(); // 退出选中状态
        isProgrammaticSwitch = true;
        viewPager.setCurrentItem(pages.indexOf(walletFragment), false);
    }

    private void onSettingsTabClick(View v) {
        // Returns when settings is already current; otherwise it clears swipes and selection and
        // jumps without animation.
        if (isQrPage(currentPage)) {
            return;
        }

        chatListFragment.closeSwipedItems();
        dismissActionMode(); // 退出选中状态
        isProgrammaticSwitch = true;

        viewPager.setCurrentItem(pages.indexOf(settingsFragment), false);
    }

    private void initPages() {
        // Clearing pages and the pager's child views lets this run again; on the first run
        // viewPager is still null and only the list is cleared.
        pages.clear();
        if (viewPager != null) {    // 重置pager
            viewPager.removeAllViews();
        }
        // 初始化联系人页面
        contactsFragment = new ContactsView(this);
        contactsFragment.setSelectModeListener(this::updateSelectionTitle);

        // 初始化发现页面
        discoveryFragment = new DiscoveryView(this);
        discoveryFragment.setCallback(this::updateTopBarColor);

        // 初始化设置页面
        settingsFragment = new SettingsView(this);

        // 初始化聊天列表页面
        chatListFragment = new DialogsView(this, 0);
        chatListFragment.setOnSelectedCountListener(this::updateSelectedTitle);

        gameFragment = new GameCenterView(this);
        walletFragment = new DigitalWalletView(this);

        // Opening or showing contacts search hides the add and contacts items. In select mode it
        // calls updateMenuItemById, otherwise updateMenuItemVisibility.
        contactsFragment.setSearchStateListener(new ContactsView.SearchStateListener() {
            @Override
            public void onSearchHidden() {
            }

            @Override
            public void onSearchOpened() {
                if (isContactsPageCurrent()) {
                    if (contactsFragment.isSelectMode()) {
                        actionBarBuilder.updateMenuItemById(addMenuId, false);
                        actionBarBuilder.updateMenuItemById(contactsMenuId, false);
                    } else {
                        actionBarBuilder.updateMenuItemVisibility(addMenuId, false);
                        actionBarBuilder.updateMenuItemVisibility(contactsMenuId, false);
                    }
                }
            }

            @Override
            public void onSearchShown() {
                if (isContactsPageCurrent()) {
                    if (contactsFragment.isSelectMode()) {
                        actionBarBuilder.updateMenuItemById(addMenuId, false);
                        actionBarBuilder.updateMenuItemById(contactsMenuId, false);
                    } else {
                        actionBarBuilder.updateMenuItemVisibility(addMenuId, false);
                        actionBarBuilder.updateMenuItemVisibility(contactsMenuId, false);
                    }
                }
            }
        });
        // Drives the shared panel for contacts selection: clearing leaves select mode, re-enables
        // swiping and hides the panel.
        contactsFragment.setSelectionListener(new ContactsView.SelectionListener() {
            @Override
            public void onSelectionCleared() {
                contactsFragment.setSelectMode(false);
                setPagerEnabled(true);
                deleteContactLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSelectionCountChanged(int count) {
                // A positive count turns delete red. A count at or above the contact total flips
                // the toggle to UnSelectAll. Example: with 5 contacts, count 5 marks all selected
                // and count 3 does not. With a null contact map the total is 0, so any positive
                // count counts as all.
                if (count > 0) {
                    deleteText.setTextColor(context.getResources().getColor(R.color.colorfa5f4b));
                    if (count >= (ContactsController.getInstance(currentAccount).contactsById == null ? 0 : ContactsController.getInstance(currentAccount).contactsById.size())) {
                        if (selectAllText != null && contactsFragment != null) {
                            contactsFragment.setAllSelected(true);
                            selectAllText.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                        }
                    } else {
                        if (selectAllText != null && contactsFragment != null) {
                            contactsFragment.setAllSelected(false);
                            selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                        }
                    }
                    selectedCountText.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), count));
                } else {
                    deleteText.setTextColor(Theme.isDark() ?
                            context.getResources().getColor(R.color.color979799) :
                            context.getResources().getColor(R.color.colorb2b2b2));
                    if (selectAllText != null && contactsFragment != null) {
                        contactsFragment.setAllSelected(false);
                        selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                    }
                }
            }
        });
        // Insertion order fixes the indexes: contacts 0, chats 1, discovery 2, then game 3 and
        // settings 4, or settings 3 when there is no game page.
        pages.add(contactsFragment);    // 联系人页面
        pages.add(chatListFragment);    // 聊天页面
        pages.add(discoveryFragment);   // 发现页面

        if (hasMomentContent()) {
            pages.add(gameFragment);    // 游戏中心
        }

        pages.add(settingsFragment);   // 设置页面
        // Every listed page gets onCreate in list order; walletFragment is not in the list and
        // gets none here.
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).onCreate();
        }
    }

    /**
     * Counts selectable chats as the list size minus header and ad rows. Example: 12 rows with one
     * TgDialogHeader and one AdItem give 10, so selecting 10 flips the toggle to UnSelectAll. A
     * null list gives a total of 0, so any count shows UnSelectAll.
     */
    private void updateSelectedTitle(int selectedCount) {
        // 总数取会话列表的数量
        int totalCount;
        java.util.ArrayList<TLRPC.Dialog2> dialogs = chatListFragment.getDialogList();
        if (dialogs == null) {
            totalCount = 0;
        } else {
            totalCount = chatListFragment.getDialogList().size();
        }
        // 排除TgDialogHeader和AdItem
        if (dialogs != null) {
            for (TLRPC.Dialog2 d : dialogs) {
                if (d instanceof TLRPC.AdItem || d instanceof TLRPC.TgDialogHeader) {
                    totalCount--;
                }
            }
        }

        selectedCountText.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), selectedCount));
        if (selectedCount >= totalCount) {
            if (selectAllText != null && chatListFragment != null) {
                selectAllText.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
            }
        } else {
            if (selectAllText != null && chatListFragment != null) {
                selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
            }
        }
    }

    private void onPrivateMenuClick(View v) {
        if (isChatPageWithFragment()) {
            // The private and group menu items both call toggleChatType; the chat list decides
            // which way to switch.
            chatListFragment.toggleChatType();
        }
    }

    private void onGroupMenuClick(View v) {
        if (isChatPageWithFragment()) {
            chatListFragment.toggleChatType();
        }
    }

    private void onSetReadClick(View v) {
        if (isChatPageWithFragment()) {
            chatListFragment.setRead();  // 只在chatListFragment非空时调用
        }
    }

    private void onReadAllClick(View v) {
        if (isChatPageWithFragment()) {
            chatListFragment.readAll();
        }
    }

    private void onChatEditClick(View v) {
        if (isChatPage(currentPage)) {
            if (chatListFragment != null) {
                chatListFragment.onEditClick();
            }
        }
    }

    private void onChatTagClick(View v) {
        if (isChatPage(currentPage)) {
            if (chatListFragment != null) {
                chatListFragment.onFilterClick();
            }
        }
    }

    private void onChatSelectClick(View v) {
        if (isChatPage(currentPage)) {
            if (chatListFragment != null) {
                chatListFragment.onSelectClick();
            }
        }
    }

    // 设置底部导航栏的点击事件处理
    private void setupBottomBar() {
        // Wires the six tabs to their handlers. The wallet tab is hidden at setup, and
        // removeWalletPage hides it again.
        bottomBar.setAccount(currentAccount);
        bottomBar.setGameMode(false);
        bottomBar.getContactLayout().setOnClickListener(v -> onContactsTabClick(v));    // 联系人页面按钮
        bottomBar.getChatLayout().setOnClickListener(v -> onChatTabClick(v));          // 聊天页面按钮
        bottomBar.getGameLayout().setOnClickListener(v -> onGameTabClick(v));           // 游戏页面按钮
        bottomBar.getDiscoveryLayout().setOnClickListener(v -> onDiscoverTabClick(v));  // 发现页面按钮
        bottomBar.getWalletLayout().setOnClickListener(v -> onWalletTabClick(v));       // 钱包页面按钮
        bottomBar.getSettingLayout().setOnClickListener(v -> onSettingsTabClick(v));   // 设置页面按钮
        if (bottomBar.getWalletLayout().getVisibility() == View.VISIBLE) {
            bottomBar.getWalletLayout().setVisibility(View.GONE);
        }
    }

    private boolean hasMomentContent() {
        // TextUtils.isEmpty treats null and "" alike, so either leaves the game page and game tab
        // out.
        return !TextUtils.isEmpty(MomentManager.getInstance().getEntryUrl());
    }

    private void onChatOptionClick(View v) {
        if (isChatPageWithFragment()) {
            chatListFragment.onOptionClick();
        }
    }

    private boolean isGamePage(int position) {
        // All page tests go through getPageAt, so an index out of range gives null and every test
        // is false. isAttachPage tests for DiscoveryView and isQrPage for SettingsView.
        return getPageAt(position) instanceof GameCenterView;
    }

    private boolean isChatPage(int position) {
        return getPageAt(position) instanceof DialogsView;
    }

    private boolean isContactsPage(int position) {
        return getPageAt(position) instanceof ContactsView;
    }

    private boolean isAttachPage(int position) {
        return getPageAt(position) instanceof DiscoveryView;
    }

    private boolean isQrPage(int position) {
        return getPageAt(position) instanceof SettingsView;
    }

    private boolean isWalletPage(int position) {
        return getPageAt(position) instanceof DigitalWalletView;
    }

    private int getTabIndex(int position) {
        // Maps a pager index to a fixed tab number. Example: with no game page, index 3 is
        // settings and maps to 4. The wallet page and out-of-range indexes fall through to 0, the
        // same as contacts.
        int index = 0;
        if (!isContactsPage(position)) {
            if (isChatPage(position)) {
                index = 1;
            } else if (isAttachPage(position)) {
                index = 2;
            } else if (isGamePage(position)) {
                index = 3;
            } else if (isQrPage(position)) {
                index = 4;
            }
        }
        return index;
    }

    protected void refreshMenuForReason(int reason) {
        // Every reason except 1 and 2 first leaves action mode and contacts select mode, so a menu
        // refresh also ends any selection.
        if (reason != 1 && reason != 2) {
            dismissActionMode();
        }
        // Reasons passed in this class: 0 from refreshActionBar, 1 from onBackPressedListener, 2
        // from selection mode changes and 3 from archive state changes. refreshMenu gives 0 and 3
        // special handling.
        refreshMenu(reason);
    }

    @Override
    public void onEmptyHook() {
    }

    public void refreshActionBar() {
        // Uses reason 0, which also ends action mode and contacts selection.
        refreshMenuForReason(0);
    }

    public void updateUnreadBadges() {
    }

    public void refreshLockIconAfterDelay() {
    }

    public boolean isChatPageCurrent() {
        return isChatPage(currentPage);
    }

    public boolean isWalletPageCurrent() {
        return isWalletPage(currentPage);
    }

    private boolean isLaunchActivityLocked() {
        // With any host other than LaunchActivity, it reports not locked.
        if (!(getParentActivity() instanceof LaunchActivity)) {
            return false;
        }
        LaunchActivity la = (LaunchActivity) getParentActivity();
        return la.isPasscodeShowing();
    }

    final void registerAccountListener() {
        // The callback receives the reminder interval reply as an Object array.
        getUserConfig().requestReminderInterval(os -> applyReminderInterval(os));
    }

    private void applyReminderInterval(Object[] args) {
        // Replies of any other type are ignored. The interval is saved before the check. Example:
        // interval 86400, last reminder at 1000, now 90000; 1000 + 86400 = 87400 < 90000, so the
        // reminder is due. An interval of 0 never triggers it.
        if (args[0] instanceof TLRPC2.IntervalUpdate) {
            long interval = ((TLRPC2.IntervalUpdate) args[0]).interval;
            AppConfigs.Companion.getOrCreate(currentAccount).setFraudReminderInterval(interval);
            showGentleReminder = interval > 0L && AppConfigs.Companion.getOrCreate(currentAccount)
                    .getLastTimeForFraudReminderInterval() + interval < getConnectionsManager().getCurrentTime();
            showGentleReminderDialog();
        }
    }

    private void showGentleReminderDialog() {
        // The flag is cleared and the current time recorded before the dialog shows, so repeated
        // calls cannot stack reminders. When not resumed, the flag stays set.
        if (showGentleReminder && getParentActivity() != null && isResumed) {
            showGentleReminder = false;
            AppConfigs.Companion.getOrCreate(currentAccount).setLastTimeForFraudReminderInterval(getConnectionsManager().getCurrentTime());
            new AlertDialog2.AlertDialogBuilder(getParentActivity())
                    .setTitle(LocaleController.getString("GentleReminder", R.string.GentleReminder))
                    .setMessage(LocaleController.getString("AntiTraudTips", R.string.AntiTraudTips))
                    .setPositiveButton(LocaleController.getString("GotIt", R.string.GotIt), null)
                    .create()
                    .show();
        }
    }

    private void unregisterNotifications() {
        // Mirrors registerNotifications id for id, reading the activated account list again at
        // this point.
        for (int i = 0; i < UserConfig.getActivatedAccounts().size(); ++i) {
            int account = UserConfig.getActivatedAccounts().get(i);
            if (account == UserConfig.selectedAccount) continue;
            NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.updateInterfaces);
            NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.messagesDidRead);
            NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.notificationsCountUpdated);
            NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.messagesDeleted);
            NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.dialogsNeedReload);
        }

        NotificationCenter gc = getGlobalNotificationCenter();
        gc.removeObserver(this, NotificationCenter.chatLockChanged);
        gc.removeObserver(this, NotificationCenter.otherAccountsUnreadChanged);

        NotificationCenter ic = getNotificationCenter();
        ic.removeObserver(this, NotificationCenter.dialogsDidLoad);
        ic.removeObserver(this, NotificationCenter.contactsDidLoad);
        ic.removeObserver(this, NotificationCenter.voipOverlayRequested);
        ic.removeObserver(this, NotificationCenter.openDigitalWallet);
        ic.removeObserver(this, NotificationCenter.voipOverlayRestored);
        ic.removeObserver(this, NotificationCenter.storiesUpdated);
        ic.removeObserver(this, NotificationCenter.accountDataLoaded);

        gc.removeObserver(this, NotificationCenter.voipCallFinished);
        gc.removeObserver(this, NotificationCenter.voipCallStarted);
        gc.removeObserver(this, NotificationCenter.guidanceCheckRequested);
        gc.removeObserver(this, NotificationCenter.mainPageStateChanged);
        ic.removeObserver(this, NotificationCenter.guidanceConfigLoaded);
        ic.removeObserver(this, NotificationCenter.guidanceStepFinished);
        ic.removeObserver(this, NotificationCenter.connectionStateChanged);
        ic.removeObserver(this, NotificationCenter.disablePagerScroll);
        ic.removeObserver(this, NotificationCenter.enablePagerScroll);
        ic.removeObserver(this, NotificationCenter.appSettingsReloadRequested);
        ic.removeObserver(this, NotificationCenter.walletBalanceChanged);
        ic.removeObserver(this, NotificationCenter.walletTokensChanged);
        ic.removeObserver(this, NotificationCenter.walletStateChanged);
        ic.removeObserver(this, NotificationCenter.miniProgramStateChanged);
        ic.removeObserver(this, NotificationCenter.walletTitleChanged);
        ic.removeObserver(this, NotificationCenter.walletInfoUpdated);
        ic.removeObserver(this, NotificationCenter.accountLoggedOut);
        ic.removeObserver(this, NotificationCenter.openSettingsPage);
    }

    private void showSwitchingHint() {
        // Slides the hint in with "switching", changes it to "switched" after 500 ms, then slides
        // it out 100 ms later.
        animateHintVisibility(true);
        switchAccountHint.setText(LocaleController.getString("SwitchingAccount", R.string.SwitchingAccount));
        switchAccountHint.postDelayed(() -> showSwitchedHint(), 500L);
    }

    private void showSwitchedHint() {
        switchAccountHint.setText(LocaleController.getString("SwitchedAccount", R.string.SwitchedAccount));
        switchAccountHint.postDelayed(() -> animateHintVisibility(false), 100L);
    }

    private void hideAccountHint() {
        animateHintVisibility(false);
    }

    private void updateTopBarColor() {
        // Swiping is turned off only when discovery is current and in dark mode. The bottom inset
        // and the action bar colour are refreshed to match.
        viewPager.setSwipeEnabled(!discoveryFragment.isDarkMode() || !isAttachPage(currentPage));  //刷新界面背景颜色
        bottomBar.setBottomInset(getBottomInset(), true);
        if (isAttachPage(currentPage)) {
            actionBarView.setBackgroundColor(Theme.getColor(discoveryFragment.isDarkMode() ? "key_ffffff_000000" : "actionBarDefault"));
        }
    }

    private void animateHintVisibility(boolean show) {
        // A running slide is cancelled so two animators never fight over translationY. 0 shows the
        // hint, and minus its measured height moves it above its own top.
        if (hintAnimator != null && hintAnimator.isRunning()) {
            hintAnimator.cancel();
        }

        hintAnimator = ObjectAnimator.ofFloat(switchAccountHint, "translationY", show ? 0.0F : -switchAccountHint.getMeasuredHeight());
        hintAnimator.start();
    }

    /**
     * Returns alpha, scaleX and scaleY animators for the caller to play together; a null item
     * yields an empty list. Hiding sets the item to GONE when alpha ends. Showing makes it VISIBLE
     * 100 ms after alpha starts.
     */
    private ArrayList<Animator> createScaleAnimators(ActionBarMenuItem item, boolean show) {
        ArrayList<Animator> animators = new ArrayList<>();
        if (item != null) {
            Animator alphaAnimator = ObjectAnimator.ofFloat(item, "alpha", show ? 1.0F : 0.0F);
            animators.add(alphaAnimator);
            animators.add(ObjectAnimator.ofFloat(item, "scaleX", show ? 1.0F : 0.0F));
            animators.add(ObjectAnimator.ofFloat(item, "scaleY", !show ? 0.0F : 1.0F));
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!show) {
                        item.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (show) {
                        AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                item.setVisibility(View.VISIBLE);
                            }
                        }, 100L);
                    }
                }
            });
        }
        return animators;
    }

    private void destroyWalletPage() {
        DigitalWalletView page = walletFragment;
        if (page != null) {
            page.onDestroy();
        }
    }

    private void destroyContactsPage() {
        ContactsView page = contactsFragment;
        if (page != null) {
            page.onDestroy();
        }
    }

    private void destroyChatListPage() {
        DialogsView page = chatListFragment;
        if (page != null) {
            page.onDestroy();
        }
    }

    private void destroyDiscoveryPage() {
        DiscoveryView page = discoveryFragment;
        if (page != null) {
            page.onDestroy();
        }
    }

    private void showVoipOverlay() {
        // Without the draw-over-apps permission, the overlay request does nothing.
        if (Settings.canDrawOverlays(getParentActivity())) {
            VoipOverlayManager.getInstance().show(getParentActivity());
        }
    }

    private void notifyApplicationLoader() {
        ((ApplicationLoader) ApplicationLoader.applicationContext).registerActivity(getParentActivity());
    }

    private void updateCollectQrVisibility() {
        // The collect-QR sub-item shows only when the account's wallet bot is enabled and the
        // stored wallet_bot_started flag is true; the flag defaults to false.
        if (plusMenuItem == null) {
            return;
        }
        if (AccountConfigController.getInstance(currentAccount).walletBotEnabled
                && AppConfigs2.Companion.getInstance(currentAccount).getUserConfig2().getBoolean("wallet_bot_started", false)) {
            plusMenuItem.showSubItem(collectQrId);
        } else {
            plusMenuItem.hideSubItem(collectQrId);
        }
    }

    private void refreshLaunchNavigation() {
        ((LaunchActivity) getParentActivity()).refreshNavigation();
    }

    // 检查其他账号是否有未读消息
    private void updateOtherAccountsUnread() {
        // Stops at the first other account with unread messages. With only the selected account
        // active, it posts false.
        boolean hasUnread = false;
        for (Integer account : UserConfig.getActivatedAccounts()) {
            if (account == UserConfig.selectedAccount) {
                continue;
            }
            hasUnread = MessagesController.getInstance(account).getUnreadCount() > 0;
            if (hasUnread) {
                break;
            }
        }
        if (actionBarBuilder != null && actionBarView != null) {
            actionBarView.isActionModeShowing();
        }
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.otherAccountsHaveUnread, hasUnread);
    }

    private void removeWalletPage() {
        isProgrammaticSwitch = false;
        // With a wallet page present, it removes it and notifies the adapter. getItemPosition
        // returns POSITION_NONE, so every page is re-instantiated, and then currentPage's index is
        // selected again without animation.
        if (pagerAdapter != null && pages.contains(walletFragment)) {
            pages.remove(walletFragment);
            pagerAdapter.notifyDataSetChanged();
            dismissActionMode();
            viewPager.setCurrentItem(currentPage, false);
        }
        // The wallet tab is hidden whether or not a page was removed.
        if (bottomBar.getWalletLayout().getVisibility() == View.VISIBLE) {
            bottomBar.getWalletLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        // Undoes onBackPressedListener: closes chat search and shows the bottom bar again.
        isInBackground = false;
        if (isChatPage(currentPage)) {
            chatListFragment.closeSearch();
        }
        // A chat selection that is still active is restored with reason 2, which keeps it.
        // Otherwise reason 0 rebuilds the menu and ends any selection.
        if (chatListFragment != null && chatListFragment.isSelectMode()) {
            if (actionBarBuilder != null) {
                actionBarBuilder.applySelectionMode(true, false);
            }
            setPagerEnabled(false);
            deleteContactLayout.setVisibility(View.VISIBLE);
            refreshMenuForReason(2);
            if (actionBarBuilder != null) {
                actionBarBuilder.setOverflowVisible(false);
            }
            chatListFragment.refreshSelection();
        } else {
            if (actionBarBuilder != null) {
                actionBarBuilder.setMenuVisible(true);
            }
            refreshActionBar();
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    public void setPagerEnabled(boolean isEnabled) {
        // Safe before the pager exists; the disablePagerScroll and enablePagerScroll notifications
        // and the selection modes all route through this.
        if (viewPager != null) {
            viewPager.setSwipeEnabled(isEnabled);
        }
    }

    @Override
    public void onHide() {
        actionBarView.hideActionMode();
    }

    @Override
    public void onBackPressedListener() {
        // Hides the title and menu, turns the mini-program setting off and marks the screen as in
        // background. Reason 1 refreshes the menu without ending selection.
        if (actionBarBuilder != null) {
            actionBarBuilder.setTitleVisible(false);
            actionBarBuilder.setMenuVisible(false);
        }
        MiniProgramUtils.updateMiniprogramSetting(false);
        isInBackground = true;
        if (isChatPage(currentPage)) {
            chatListFragment.startSearch(null);
        }
        refreshMenuForReason(1);
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Status bar icons go dark unless the theme is dark.
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), !Theme.isDark());
        MiniProgramUtils.updateMiniprogramSetting(false);
        // Chat selection ends on pause unless the group-creation or channel-intro screen is in the
        // stack.
        if (isChatPage(currentPage) && chatListFragment != null
                && !parentLayout.hasFragment(CreateGroupTypeFragment.class)
                && !parentLayout.hasFragment(ChannelIntroFragment.class)) {
            chatListFragment.exitSelectMode(0);
        }
        isResumed = false;
        if (gameFragment != null) {
            gameFragment.setActive(false);
        }
        if (walletFragment != null) {
            walletFragment.onPause();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Light status bar icons only off the wallet and game pages and outside the dark theme.
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), !isWalletPageCurrent() && !isGamePage(currentPage) && !Theme.isDark());
        notifyApplicationLoader();
        getGlobalNotificationCenter().postNotificationName(NotificationCenter.mainScreenResumed);
        MediaController.getInstance().setCurrentActivity(getParentActivity(), true);
        registerEvents();
        // The IS_SDK flag is handled once: the request is posted and the argument reset to false
        // so later resumes skip it.
        if (arguments != null && arguments.getBoolean("IS_SDK", false)) {
            getNotificationCenter().postNotificationName(NotificationCenter.sdkLaunchRequested);
            arguments.putBoolean("IS_SDK", false);
        }
        if (isChatPage(currentPage)) {
            // On the chat page, the mini-program setting turns on only with no passcode screen, no
            // call, no overlay, and the list scrolled to its top.
            if (isLaunchActivityLocked()
                    || isVoipCallActive
                    || getOverlayController().isOverlayShowing()) {
                MiniProgramUtils.updateMiniprogramSetting(false);
            } else {
                MiniProgramUtils.updateMiniprogramSetting(firstVisibleItem <= 0);
            }
        }
        if (getUserConfig().pendingAction != null) {
            getUserConfig().pendingAction = null;
        }

        // Set before the guidance replay below so showSettingsTabGuide's resumed check passes.
        isResumed = true;
        // The config may have come before this screen listened for it.
        if (!isWalletReady && AccountConfigController.getInstance(currentAccount).configReady) {
            didReceivedNotification(NotificationCenter.guidanceConfigLoaded, currentAccount);
        }
        if (gameFragment != null) {
            gameFragment.setActive(true);
        }
        if (chatListFragment != null) {
            chatListFragment.onResume();
        }
        if (discoveryFragment != null) {
            discoveryFragment.onResume();
        }
        if (settingsFragment != null) {
            settingsFragment.onResume();
        }
        // Runs the wallet tab click that showWelcomeMode deferred, before resetPendingFlags clears
        // the request.
        if (pendingWelcomeAction == 8) {
            bottomBar.getWalletLayout().performClick();
        }
        resetPendingFlags();

        if (isWalletPage(currentPage)) {
            walletFragment.onResume();
        }
        updateMomentBanner();
        if (getUserConfig().needsSync()) {
            getUserConfig().syncSettings();
        }

        if (actionBarBuilder != null && !(this instanceof ArchivedDialogsActivity)) {
            actionBarBuilder.refresh();
            storiesView.invalidate();
        }

        // A pending one-shot request jumps to index 0, the contacts page, without animation.
        if (getUserConfig().openFirstPage) {
            getUserConfig().openFirstPage = false;
            viewPager.setCurrentItem(0, false);
        }

        if (getUserConfig().showQrDialog) {
            // The QR dialog opens 500 ms later, and only if none is already shown. Its flag is
            // cleared when it opens, and the voip check is skipped on this resume.
            AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
                private void clearQrCodeDialog() {
                    qrCodeDialog = null;
                }

                @Override
                public void run() {
                    getUserConfig().showQrDialog = false;
                    if (qrCodeDialog == null) {
                        qrCodeDialog = new QrCodeDialog.Builder()
                                .setFragment(MainActivity_V2.this)
                                .setType(2)
                                .setStyle(0)
                                .build();
                        qrCodeDialog.setCanceledOnTouchOutside(true);
                        qrCodeDialog.setOnDismissListener(dialog -> clearQrCodeDialog());
                        qrCodeDialog.show();
                    }
                }
            }, 500L);
        } else if (shouldStartVoip) {
            shouldStartVoip = false;
            VoIPService.checkPendingCalls(getParentActivity());
        }

        AndroidUtilities.applyScreenMode(getParentActivity(), 1);

        // The settings page keeps an empty title, as onPageSelected sets it.
        if (isQrPage(currentPage)) {
            if (actionBarBuilder != null) {
                actionBarBuilder.setTitle("");
            }
        }
    }

    private void resetPendingFlags() {
        pendingWelcomeAction = 0;
        welcomeSource = 0;
    }

    private void updateMomentBanner() {
        if (chatListFragment != null && !chatListFragment.isSearchMode()) {
            boolean hasMoment = hasMomentContent();
            bottomBar.getGameLayout().setVisibility(hasMoment ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.chatLockChanged) {
            refreshLockIcon();
        } else if (id == NotificationCenter.openDigitalWallet) {
            presentFragment(new DigitalWalletActivity());
        } else if (id == NotificationCenter.voipOverlayRequested || id == NotificationCenter.voipOverlayRestored) {
            showVoipOverlay();
        } else if (id == NotificationCenter.connectionStateChanged) {
            // Connection state 3 reloads the app config, and state 2 asks for an unread counter
            // refresh. The action bar is refreshed for every state change.
            if (3 == getConnectionsManager().getConnectionState()) {
                AppConfig.getInstance(currentAccount).load();
            }
            if (getConnectionsManager().getConnectionState() == 2) {
                getNotificationCenter().postNotificationName(NotificationCenter.unreadCountersRefresh);
            }
            if (actionBarBuilder != null) {
                actionBarBuilder.refresh();
            }
        } else if (id == NotificationCenter.accountDataLoaded) {
            getNotificationCenter().postNotificationName(NotificationCenter.unreadCountersRefresh);
        } else if (id == NotificationCenter.voipCallFinished) {
            isVoipCallActive = false;
            // When a call ends, the mini-program setting goes back on only if the screen is
            // resumed on the chat page with the list at its top.
            MiniProgramUtils.updateMiniprogramSetting(isChatPage(currentPage) && firstVisibleItem <= 0 && isResumed);
        } else if (id == NotificationCenter.voipCallStarted) {
            isVoipCallActive = true;
            // When a call starts, an open plus-menu popup is closed.
            if (plusMenuItem != null && plusMenuItem.getPopupWindow() != null && plusMenuItem.getPopupWindow().isShowing()) {
                plusMenuItem.getPopupWindow().dismiss();
            }
        } else if (id == NotificationCenter.guidanceCheckRequested) {
            // When guidance step (1, 2) is no longer pending, it posts guidanceStepFinished, which
            // chains into showGuideItemTip.
            if (!GuidanceHelper.isStepPending(1, 2)) {
                getNotificationCenter().postNotificationName(NotificationCenter.guidanceStepFinished);
            }
        } else if (id == NotificationCenter.mainPageStateChanged) {
            if (isResumed) {
                isChatPage(currentPage);
            }
        } else if (id == NotificationCenter.guidanceConfigLoaded) {
            // Marking the wallet ready lifts the first gate of both guide tips; onFragmentResume
            // replays this branch when the config came earlier.
            isWalletReady = true;
            GuidanceHelper.onConfigReady();
            showSettingsTabGuide();
        } else if (id == NotificationCenter.guidanceStepFinished) {
            showGuideItemTip();
        } else if (id == NotificationCenter.disablePagerScroll) {
            setPagerEnabled(false);
        } else if (id == NotificationCenter.enablePagerScroll) {
            setPagerEnabled(true);
        } else if (id == NotificationCenter.walletStateChanged) {
            // onPageSelected also posts this on reaching discovery. Each delivery re-checks the
            // collect-QR item, refreshes the bottom inset and removes any wallet page.
            if (bottomBar == null) {
                return;
            }
            updateCollectQrVisibility();
            bottomBar.setBottomInset(getBottomInset(), false);
            removeWalletPage();
        } else if (id == NotificationCenter.appSettingsReloadRequested) {
            getUserConfig().loadAppSettings();
        } else if (id == NotificationCenter.dialogsNeedReload || id == NotificationCenter.updateInterfaces
                || id == NotificationCenter.messagesDidRead || id == NotificationCenter.notificationsCountUpdated
                || id == NotificationCenter.messagesDeleted) {
            // Only events from other accounts update the cross-account unread flag; the selected
            // account's own events are ignored here.
            if (account != UserConfig.selectedAccount) {
                updateOtherAccountsUnread();
            }
        } else if (id == NotificationCenter.otherAccountsUnreadChanged) {
            updateOtherAccountsUnread();
        } else if (id == NotificationCenter.miniProgramStateChanged) {
            // Acts only when this screen is the top fragment on the chat page and no overlay
            // shows. The setting then turns on only with the list at its top, no passcode screen
            // and no call.
            if (isChatPage(currentPage) && parentLayout.getLastFragment() instanceof MainActivity_V2
                    && !getOverlayController().isOverlayShowing()) {
                if (!isLaunchActivityLocked() && !isVoipCallActive) {
                    MiniProgramUtils.updateMiniprogramSetting(firstVisibleItem <= 0);
                } else {
                    MiniProgramUtils.updateMiniprogramSetting(false);
                }
            }
        } else if (id == NotificationCenter.walletTitleChanged || id == NotificationCenter.walletInfoUpdated) {
            if (actionBarBuilder != null) {
                actionBarBuilder.updateWalletTitle();
            }
        } else if (id == NotificationCenter.accountLoggedOut) {
            // args[0] must be an Integer account id; the session is reset only when it matches
            // this connection's account.
            if ((Integer) args[0] == getConnectionsManager().getAccountId()) {
                getSessionController().resetSession();
            }
        } else if (id == NotificationCenter.openSettingsPage && viewPager != null && settingsFragment != null) {
            dismissActionMode();
            isProgrammaticSwitch = true;
            viewPager.setCurrentItem(pages.indexOf(settingsFragment), false);
        }
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        // Code 19 is passed to the superclass only. Code 20 opens the scanner on a granted first
        // result. Code 100 needs both of the first two results granted before it restarts the link
        // routers and runs the granted handler.
        if (requestCode != 19) {
            if (requestCode == 20 && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presentFragment(new QrScanActivity());
            } else if (requestCode == 100 && grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                registerEvents();
                PermissionGrantedHandler.getInstance().onPermissionsGranted();
            }
        }
    }

    private void setupPager() {
        pagerAdapter = new PageAdapter();
        viewPager.setAdapter(pagerAdapter);  // 设置适配器
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll callback ends contacts and chat selection and closes swiped chat rows
                // on the page being left.
                dismissActionMode(); // 退出选中状态
                if (chatListFragment != null && chatListFragment.isSelectMode()) {
                    chatListFragment.exitSelectMode(0);
                }
                // 处理相邻视图的显示/隐藏
                for (int i = 0; i < pages.size(); i++) {
                    View pageView = pages.get(i);
                    if (i == position || i == position + 1) {
                        if (pageView.getVisibility() != View.VISIBLE) {
                            pageView.setVisibility(View.VISIBLE);
                        }
                    } else if (pageView.getVisibility() != View.GONE) {
                        pageView.setVisibility(View.GONE);
                    }
                }
                View current = getPageAt(currentPage);
                if (current instanceof DialogsView) {
                    ((DialogsView) current).closeSwipedItems();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The old index is captured before currentPage changes, so setPageSelected(false)
                // below reaches the page being left.
                int oldPage = currentPage;
                currentPage = position;
                bottomBar.selectTab(getTabIndex(position), isProgrammaticSwitch);
                refreshActionBar();

                // Contacts and chats use the dialog action bar colour. Discovery uses white or
                // black by its dark mode, and other pages use the default.
                if (!isContactsPageCurrent() && !isChatPageCurrent()) {
                    if (isAttachPage(currentPage)) {
                        actionBarView.setBackgroundColor(Theme.getColor(discoveryFragment.isDarkMode() ? "key_ffffff_000000" : "actionBarDefault"));
                    } else {
                        actionBarView.setBackgroundColor(Theme.getColor("actionBarDefault"));
                    }
                } else {
                    actionBarView.setBackgroundColor(Theme.getColor("dialog_actionBarBackground"));
                }

                if (!isWalletPageCurrent() && !isGamePage(currentPage)) {
                    AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), !Theme.isDark());
                } else {
                    AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), false);
                }

                if (isGamePage(currentPage)) {
                    if (actionBarBuilder != null) {
                        actionBarBuilder.setTitle(LocaleController.getString("Game", R.string.Game));
                    }
                }

                if (isChatPage(currentPage)) {
                    if (actionBarBuilder != null) {
                        actionBarBuilder.setTitle(LocaleController.getString("CustomChat", R.string.CustomChat));
                        actionBarBuilder.refresh();
                    }
                }

                if (isQrPage(currentPage)) {
                    if (actionBarBuilder != null) {
                        actionBarBuilder.setTitle("");
                        actionBarBuilder.setTitleIcon(R.drawable.icon_setting_qr_code);
                        actionBarView.closeSearchField();
                    }
                } else {
                    actionBarBuilder.setTitleIcon(0);
                }

                if (isWalletPage(currentPage)) {
                    if (actionBarBuilder != null) {
                        // A locked wallet shows an empty title; otherwise it is "Wallet", and
                        // updateWalletTitle may then refine it.
                        String title = !WalletModelKt.isLocked() ? LocaleController.getString("Wallet", R.string.Wallet) : "";
                        actionBarBuilder.setTitle(title);
                    }
                    if (actionBarBuilder != null) {
                        actionBarBuilder.updateWalletTitle();
                    }
                }

                if (isContactsPage(position)) {
                    if (actionBarBuilder != null) {
                        actionBarBuilder.setTitle(LocaleController.getString("Contacts", R.string.Contacts));
                        contactsButton.setInactive(false);
                    }
                } else {
                    contactsButton.setInactive(true);
                }

                if (actionBarBuilder != null) {
                    // Reinstalled on every page change. The back click toggles the chat lock only
                    // when one is set, with the same steps as onLockClick.
                    actionBarBuilder.setBackClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (UserConfig.hasChatLock()) {
                                UserConfig.chatLocked = !UserConfig.chatLocked;
                                getConnectionsManager().setLockState(0);
                                refreshLockIcon();
                                getNotificationCenter().postNotificationName(NotificationCenter.chatLockToggled);
                            }
                        }
                    });
                }

                if (isAttachPage(currentPage)) {
                    if (actionBarBuilder != null) {
                        actionBarBuilder.setTitle(LocaleController.getString("AttachDiscovery", R.string.AttachDiscovery));
                    }
                    // Discovery in dark mode locks swiping. Posting walletStateChanged here makes
                    // didReceivedNotification run removeWalletPage.
                    viewPager.setSwipeEnabled(!discoveryFragment.isDarkMode());
                    getNotificationCenter().postNotificationName(NotificationCenter.walletStateChanged);
                } else {
                    viewPager.setSwipeEnabled(true);
                }

                refreshLaunchNavigation();
                // The mini-program setting turns on only on the chat page at the list top with no
                // call or overlay; every other page turns it off.
                if (isChatPage(currentPage)) {
                    if (isVoipCallActive || getOverlayController().isOverlayShowing()) {
                        applyBackPressEnabled(false);
                    } else {
                        applyBackPressEnabled(firstVisibleItem <= 0);
                    }
                } else {
                    applyBackPressEnabled(false);
                }

                pages.get(oldPage).setPageSelected(false);
                pages.get(currentPage).setPageSelected(true);

                // Game mode on the bottom bar follows the game page being current.
                if (isGamePage(currentPage)) {
                    bottomBar.setGameMode(true);
                } else {
                    bottomBar.setGameMode(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // currentPage is set before setCurrentItem so listener callbacks fired by it already see
        // the chat list as current.
        int index = pages.indexOf(chatListFragment);
        currentPage = index;
        isProgrammaticSwitch = false;
        viewPager.setCurrentItem(index, false);
        refreshActionBar();
    }

    public void refreshLockIcon() {
        // Without a lock item there is nothing to update.
        if (lockItem == null) {
            return;
        }
        if (UserConfig.hasChatLock()) {
            if (UserConfig.chatLocked) {
                lockItem.setIcon(R.drawable.icon_chat_nav_lock);
            } else {
                lockItem.setIcon(R.drawable.icon_chat_nav_lock);
            }
        }
        // In background only the lock item's visibility follows hasChatLock; in front the whole
        // menu is rebuilt through reason 0.
        if (isInBackground) {
            if (actionBarBuilder != null) {
                actionBarBuilder.setMenuItemVisibility(lockMenuId, UserConfig.hasChatLock() ? View.VISIBLE : View.GONE, false);
            }
        } else {
            refreshActionBar();
        }
    }

    private boolean isChatPageWithFragment() {
        // Shared guard for chat-only menu actions: the chat page must be current and the chat list
        // built.
        return isChatPage(currentPage) && chatListFragment != null;
    }

    private void attachFragmentListener() {
        // Chat list callbacks drive the action bar here. Nothing is attached when the chat list is
        // null, but the unread check at the end still runs.
        if (chatListFragment != null) {
            chatListFragment.setListener(new DialogsView.DialogsViewListener() {
                @Override
                public void onActionModeChanged() {
                    // The delete label is for contacts only, so chat selection hides it and resets
                    // the count to 0.
                    if (deleteText != null) {
                        deleteText.setVisibility(View.GONE);
                    }

                    if (selectedCountText != null) {
                        selectedCountText.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), 0));
                    }

                    if (actionBarView != null && chatListFragment != null) {
                        // Entering chat selection locks swiping and shows the panel. Leaving it
                        // undoes that and clears the selection items through
                        // onSelectionChanged(0). Reason 2 then refreshes the menu without ending
                        // selection.
                        if (chatListFragment.isSelectMode()) {
                            if (actionBarBuilder != null) {
                                actionBarBuilder.applySelectionMode(true, false);
                            }
                            setPagerEnabled(false);
                            deleteContactLayout.setVisibility(View.VISIBLE);
                            selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                        } else {
                            if (actionBarBuilder != null) {
                                actionBarBuilder.applySelectionMode(false, false);
                            }
                            setPagerEnabled(true);
                            deleteContactLayout.setVisibility(View.GONE);
                            onSelectionChanged(0, false, false);
                        }
                        refreshMenuForReason(2);
                    }
                    if (viewPager != null && chatListFragment != null) {
                        viewPager.setSwipeEnabled(!chatListFragment.isSelectMode());
                    }
                }

                @Override
                public void onArchiveStateChanged(boolean isArchive) {
                    // The archive icon is swapped before reason 3 rebuilds the menu, which leaves
                    // action mode.
                    archiveButton.setIcon(isArchive ? R.drawable.btn_archive_hide : R.drawable.btn_archive_display);
                    refreshMenuForReason(3);
                }

                @Override
                public void onArchiveItemShown() {
                    if (actionBarBuilder != null) {
                        actionBarBuilder.updateMenuItemVisibility(archiveId, true);
                    }
                }

                @Override
                public void onClearCacheStateChanged(boolean canClearCacheFlag) {
                    if (actionBarBuilder != null) {
                        if (canClearCacheFlag) {
                            // true calls setSubMenuItemShown for the clear-cache item, false calls
                            // setSubMenuItemVisibility.
                            actionBarBuilder.setSubMenuItemShown(moreMenuId, clearCacheId, false);
                        } else {
                            actionBarBuilder.setSubMenuItemVisibility(moreMenuId, clearCacheId, false);
                        }
                    }
                }

                @Override
                public void onReadStateChanged(boolean isReadDialog) {
                    if (actionBarBuilder == null) {
                        return;
                    }
                    // The set-unread item always gets setSubMenuItemVisibility; only the read
                    // item's call depends on the flag.
                    actionBarBuilder.setSubMenuItemVisibility(moreMenuId, setUnreadId, false);
                    if (isReadDialog) {
                        actionBarBuilder.setSubMenuItemVisibility(moreMenuId, readActionId, false);
                    } else {
                        actionBarBuilder.setSubMenuItemShown(moreMenuId, readActionId, false);
                    }
                }

                @Override
                public void onHiddenStateChanged(boolean canToHiddenFlag) {
                    if (actionBarBuilder != null) {
                        // The flag mapping here is the reverse of onClearCacheStateChanged: true
                        // goes to setSubMenuItemVisibility.
                        if (canToHiddenFlag) {
                            actionBarBuilder.setSubMenuItemVisibility(moreMenuId, hideActionId, false);
                        } else {
                            actionBarBuilder.setSubMenuItemShown(moreMenuId, hideActionId, false);
                        }
                    }
                }

                @Override
                public void onSetReadStateChanged(boolean canToSetRead) {
                    if (actionBarBuilder != null) {
                        // The set-read and read-all items always get opposite calls, so exactly
                        // one of them goes through setSubMenuItemShown.
                        if (canToSetRead) {
                            actionBarBuilder.setSubMenuItemShown(moreMenuId, setReadId, false);
                            actionBarBuilder.setSubMenuItemVisibility(moreMenuId, readAllId, false);
                        } else {
                            actionBarBuilder.setSubMenuItemShown(moreMenuId, readAllId, false);
                            actionBarBuilder.setSubMenuItemVisibility(moreMenuId, setReadId, false);
                        }
                    }
                }

                @Override
                public void onUnreadCountChanged(int count) {
                    if (bottomBar != null) {
                        // The chat tab badge mirrors the count the chat list reports.
                        bottomBar.setChatBadgeCount(count);
                    }
                }

                @Override
                public void onFirstVisibleItemChanged(int firstVisibleItemU) {
                    // Stored for the mini-program checks in onFragmentResume, onPageSelected and
                    // the notification handlers.
                    firstVisibleItem = firstVisibleItemU;
                }

                @Override
                public void onScrolled(int firstVisibleItemId, @Nullable RecyclerView rcv) {
                }

                @Override
                public void onSelectionChanged(int selectedCount, boolean archive, boolean hasAds) {
                    // With chats selected outside the archive, the archive item gets
                    // updateMenuItemVisibility, and so does the more item when no ad is selected.
                    // At zero the title and the seven selection items are cleared and select mode
                    // ends if still on.
                    if (selectedCount > 0) {
                        if (!archive) {
                            if (actionBarBuilder != null) {
                                actionBarBuilder.updateMenuItemVisibility(archiveId, false);
                                if (!hasAds) {
                                    actionBarBuilder.updateMenuItemVisibility(moreMenuId, false);
                                }
                            }
                        }
                    } else {
                        actionBarView.setTitle("");
                        if (actionBarBuilder != null) {
                            ArrayList<Integer> ids = new ArrayList<>();
                            ids.add(archiveId);
                            ids.add(muteId);
                            ids.add(unmuteId);
                            ids.add(moreMenuId);
                            ids.add(pinId);
                            ids.add(unpinId);
                            ids.add(deleteId);
                            actionBarBuilder.updateMenuVisibility(ids, false);
                        }
                        if (chatListFragment != null && chatListFragment.isSelectMode()) {
                            chatListFragment.exitSelectMode(0);
                        }
                    }
                }

                @Override
                public void onChatTypeChanged(boolean showMenu, boolean isGroup) {
                    if (actionBarBuilder == null) {
                        return;
                    }
                    // With the menu shown, the group and private items get opposite calls chosen
                    // by isGroup; otherwise both get setSubMenuItemVisibility.
                    if (showMenu) {
                        if (isGroup) {
                            actionBarBuilder.setSubMenuItemShown(moreMenuId, groupMenuId, false);
                            actionBarBuilder.setSubMenuItemVisibility(moreMenuId, privateMenuId, false);
                        } else {
                            actionBarBuilder.setSubMenuItemShown(moreMenuId, privateMenuId, false);
                            actionBarBuilder.setSubMenuItemVisibility(moreMenuId, groupMenuId, false);
                        }
                    } else {
                        actionBarBuilder.setSubMenuItemVisibility(moreMenuId, privateMenuId, false);
                        actionBarBuilder.setSubMenuItemVisibility(moreMenuId, groupMenuId, false);
                    }
                }

                @Override
                public void onMuteStateChanged(boolean showMute) {
                    if (actionBarBuilder != null) {
                        // Mute and unmute items always get opposite calls, chosen by showMute.
                        if (showMute) {
                            actionBarBuilder.updateMenuItemVisibility(muteId, false);
                            actionBarBuilder.updateMenuItemById(unmuteId, false);
                        } else {
                            actionBarBuilder.updateMenuItemVisibility(unmuteId, false);
                            actionBarBuilder.updateMenuItemById(muteId, false);
                        }
                    }
                }

                @Override
                public void onPinStateChanged(boolean isShowPin, int selectedCount) {
                    if (actionBarBuilder != null) {
                        // Pin and unpin get opposite calls unless nothing is selected, in which
                        // case both then get updateMenuItemById.
                        if (isShowPin) {
                            actionBarBuilder.updateMenuItemVisibility(pinId, false);
                            actionBarBuilder.updateMenuItemById(unpinId, false);
                        } else {
                            actionBarBuilder.updateMenuItemById(pinId, false);
                            actionBarBuilder.updateMenuItemVisibility(unpinId, false);
                        }
                        // 没有选中项时隐藏置顶/取消置顶
                        if (selectedCount == 0) {
                            actionBarBuilder.updateMenuItemById(pinId, false);
                            actionBarBuilder.updateMenuItemById(unpinId, false);
                        }
                    }
                }

            });
        }

        // Posts the cross-account unread state once at setup, whether or not the chat list exists.
        updateOtherAccountsUnread();

    }

    private void setupSelectMode(View view) {
        // The panel starts hidden. Delete acts on contacts only and starts greyed until something
        // is selected.
        deleteContactLayout = view.findViewById(R.id.layoutDeleteContact);
        deleteContactLayout.setVisibility(View.GONE);
        deleteContactLayout.setBackgroundColor(Theme.getColor("bottomBarDefault"));

        deleteText = deleteContactLayout.findViewById(R.id.tvDelete);
        deleteText.setText(LocaleController.getString("delete", R.string.delete));
        deleteText.setTextColor(Theme.isDark() ?
                context.getResources().getColor(R.color.color979799) :
                context.getResources().getColor(R.color.colorb2b2b2));
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactsFragment != null) {
                    contactsFragment.confirmDeleteSelected();
                }
            }
        });
        selectedCountText = deleteContactLayout.findViewById(R.id.tvSelected);
        selectAllText = deleteContactLayout.findViewById(R.id.tvSelectAll);
        selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
        selectAllText.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current page picks the list: the chat page toggles chats, and any other page
                // toggles contacts, which returns when there are no contacts.
                if (!isChatPageCurrent()) {   // 通讯录页面
                    int contactsCount = (ContactsController.getInstance(currentAccount).contactsById == null ? 0 : ContactsController.getInstance(currentAccount).contactsById.size());
                    if (contactsCount <= 0)
                        return;
                    if (contactsFragment != null) {
                        // 全选/反选
                        if (contactsFragment.isSelectAll()) {
                            selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                            contactsFragment.clearSelection();
                            selectedCountText.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), 0));
                            deleteText.setTextColor(Theme.isDark() ?
                                    context.getResources().getColor(R.color.color979799) :
                                    context.getResources().getColor(R.color.colorb2b2b2));
                        } else {
                            selectAllText.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                            contactsFragment.selectAllContacts();
                            deleteText.setTextColor(context.getResources().getColor(R.color.colorfa5f4b));
                        }
                    }
                } else {
                    if (chatListFragment != null) {
                        if (chatListFragment.isAllSelected()) {
                            selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                            chatListFragment.unselectAll();
                        } else {
                            selectAllText.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                            chatListFragment.selectAll();
                        }
                    }
                }
            }
        });
    }

    protected void refreshMenu(int reason) {
        // A running title animation is cancelled before the item set changes.
        if (titleAnimator != null && titleAnimator.isRunning()) {
            titleAnimator.cancel();
        }
        // Builds the list of item ids to keep; the builder then updates those items and hides
        // every other one, so an empty list hides the whole menu.
        ArrayList<Integer> ID = new ArrayList<>();
        if (viewPager != null) {
            if (isContactsPage(currentPage)) {
                // Contacts keep their item only in front and only for reason 0.
                if (!isInBackground && reason == 0) {
                    ID.add(contactsMenuId);  // 在联系人页面添加菜单
                }
            } else if (isChatPage(currentPage)) {
                // In chat selection only reason 3 keeps the delete item; any other reason hides
                // everything. Example: reason 2 during selection yields an empty list.
                if (chatListFragment != null && chatListFragment.isSelectMode()) {
                    if (reason == 3) {
                        ID.add(deleteId); // 选中状态下添加删除按钮
                    } else {
                        ID.clear();
                    }
                } else if (!isInBackground) {
                    ID.add(searchMenuId);
                    ID.add(addMenuId);
                    ID.add(chatMenuId);
                }
            } else if (isWalletPage(currentPage)) {
                // A locked wallet keeps no items, and the game page adds none in any state.
                if (!WalletModelKt.isLocked()) {
                    ID.add(walletMenuId);  // 钱包未锁定时添加钱包菜单
                }
            } else if (isAttachPage(currentPage)) {
                ID.add(attachMenuId);
                ID.add(detachMenuId);
            } else if (isQrPage(currentPage)) {
                ID.add(qrMenuId);  // 在设置页面添加菜单
            }
        } else {
            // This branch runs only before the pager exists: it keeps the QR item in front and
            // unsuppressed, and no items otherwise.
            ID.remove(new Integer(searchMenuId));
            if (!isInBackground && !suppressMenu) {
                ID.add(qrMenuId);
            } else if (!suppressMenu && !ID.isEmpty()) {
                ID.clear();
            }
        }
        if (actionBarBuilder != null) {
            actionBarBuilder.updateMenuItemsByIds(ID, true);
            actionBarBuilder.hideOtherItems(ID, true);
        }
    }

    private View getPageAt(int index) {
        // Returns null for any index outside the list, such as -1 from indexOf, instead of
        // throwing.
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    /**
     * Contacts counterpart of the chat list's onActionModeChanged. Entering uses reason 2 and
     * shows delete. Leaving uses reason 0, which also ends action mode.
     */
    private void updateSelectionTitle() {
        if (selectedCountText != null) {
            selectedCountText.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), 0));
        }

        if (actionBarView != null && contactsFragment != null) {
            if (contactsFragment.isSelectMode()) {
                actionBarBuilder.applySelectionMode(true, false);
                setPagerEnabled(false);
                deleteContactLayout.setVisibility(View.VISIBLE);
                selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                refreshMenuForReason(2);
                deleteText.setVisibility(View.VISIBLE);
            } else {
                actionBarBuilder.applySelectionMode(false, false);
                setPagerEnabled(true);
                deleteContactLayout.setVisibility(View.GONE);
                refreshMenuForReason(0);
                deleteText.setVisibility(View.GONE);
            }
        }
        if (viewPager != null && contactsFragment != null) {
            viewPager.setSwipeEnabled(!contactsFragment.isSelectMode());
        }
    }

    public BottomBar getBottomBar() {
        return bottomBar;
    }

    public FragmentContextView getContextViewBottom() {
        return contextViewBottom;
    }

    public FragmentContextView getContextViewTop() {
        return contextViewTop;
    }

    public int getLockItemWidth() {
        // Reports 0 unless the lock item is visible, so callers can offset by it without checking.
        if (lockItem != null && lockItem.getVisibility() == View.VISIBLE) {
            return lockItem.getMeasuredWidth();
        }
        return 0;
    }

    private class RecommendDialogDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }

    private class PageAdapter extends PagerAdapter {
        /**
         * Positions index directly into pages, and each page view serves as its own key object.
         */
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View pageView = pages.get(position);
            // A view can have only one parent, so destroyItem must remove it before the same page
            // can be added again.
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-add every page;
            // removeWalletPage depends on this after it changes the list.
            return POSITION_NONE; // 标记所有页面为无效
        }
    }


    /** The account's app settings, as the pages read them. */
    public org.normebex.messenger.config.AppConfig getAppConfig() {
        return org.normebex.messenger.config.AppConfig.Companion.getInstance(getCurrentAccount());
    }

    public MainDialogHelper getDialogHelper() {
        // Builds a new helper for the current account on every call; nothing is cached.
        return new MainDialogHelper(getCurrentAccount());
    }

    /** A back press waits while the screen stack is switching screens. */
    public boolean isBackBlocked() {
        return getParentLayout() != null && getParentLayout().isTransitionRunning();
    }
}
