/*
 * Builds the About settings screen: a vertical list whose top row shows the app logo, name and
 * version, followed by tappable rows for feedback, an optional update check and sharing, plus a
 * footer with terms and website links. updateRowPositions gives each row its index. The adapter's
 * view types, binding and click handling all compare positions against those fields, so the fields
 * must be recomputed before the adapter is notified. In portrait the footer floats at the bottom
 * of the frame over the list; in landscape it becomes an extra list row, and
 * onConfigurationChanged moves it between the two. A tap counter on the app-info row opens a debug
 * page after five quick taps, while a single tap on Play Store builds opens the store listing.
 */
package org.normebex.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.ConfigManager;
import org.normebex.messenger.DeveloperCenterConfig;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.RoundedIconTextCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.ListViewHelper;
import org.normebex.ui.moment.MomentManager;
import org.normebex.ui.ptactivities.DebugFragment;
import org.normebex.ui.ptactivities.FeedbackFragment;
import org.normebex.ui.ptactivities.InnerBrowseActivity;

import x260ky.m720gs.a2m0t.wz00h.R;

public class AboutSettingsFragment extends BaseFragment {

    /**
     * Row index fields, where -1 means the row is absent. Adapter positions start at 0, so a field
     * left at -1 never matches a position in getItemViewType, onBindViewHolder or onItemClick.
     */
    private int reservedRow = -1;
    private int topSpacerRow = -1;
    private int introRow = -1;
    private int suggestionRow = -1;
    private int checkUpdateRow = -1;
    private int shareRow = -1;
    private int developerRow = -1;
    private int supportRow = -1;
    /**
     * Shown as the value text on the support row.
     */
    private final String supportBotUsername = "@Support_Bot";

    private int appInfoRow = -1;
    private int bottomSpacerRow = -1;
    /**
     * Row count reported to the adapter. It stays -1 until updateRowPositions runs, which
     * createView does before attaching the adapter.
     */
    private int itemCount = -1;

    private Context context;
    private RecyclerListView listView;
    private SettingsAdapter adapter;
    /**
     * The footer built by createFooterView, used as the portrait overlay and moved in and out of
     * fragmentView on rotation; the landscape list row builds its own copy instead.
     */
    private View headerView;

    /**
     * Decides where the footer lives. updateRowPositions reads it, so it must be set before that
     * call.
     */
    private boolean isPortrait;

    @Override
    public View createView(Context context) {
        this.context = context;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        // Rows are computed after isPortrait is known and before the adapter is attached, so
        // itemCount is valid from the first layout.
        updateRowPositions();
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("SettingAboutPt", R.string.SettingAboutPt));
        actionBar.setAllowOverlayTitle(true);
        actionBar.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        adapter = new AboutSettingsFragment.SettingsAdapter(context);
        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        listView = new RecyclerListView(context, null, null);
        listView.setVerticalScrollBarEnabled(false);
        ListViewHelper.setLinearLayoutManager(context, RecyclerView.VERTICAL, false, listView);
        frameLayout.addView(listView, LayoutHelper.createFrameWithGravity(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, position) -> onItemClick(view, position));

        // Built in every orientation so onConfigurationChanged can attach it later. Only portrait
        // adds it now, 20 dp above the bottom edge; because it is added after the list, it draws
        // over the list.
        headerView = createFooterView(this.context);
        if (isPortrait) {
            frameLayout.addView(headerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 20));
        }
        return fragmentView;
    }

    private void onItemClick(View view, int position) {
        // Each branch compares the tapped position with a row field. The feedback page receives
        // from = 2 and the current user's phone.
        if (position == suggestionRow) {
            Bundle args = new Bundle();
            args.putInt("from", 2);
            args.putString("phone", getUserConfig().getCurrentUser().phone);
            presentFragment(new FeedbackFragment(args));
        } else if (position == introRow) {
            presentFragment(new IntroFragment());
        } else if (position == checkUpdateRow) {
            // The update check is only requested here, by posting checkAppUpdate for its observers
            // to handle.
            getNotificationCenter().postNotificationName(NotificationCenter.checkAppUpdate);
        } else if (position == shareRow) {
            presentFragment(new DownloadQrCodeFragment());
        } else if (position == developerRow) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("hideTitle", false);
            DeveloperCenterConfig developerCenterConfig = ConfigManager.INSTANCE.getDeveloperCenterConfig();
            // A missing developer-center config yields an empty url rather than a null one.
            bundle.putString("url", developerCenterConfig != null ? developerCenterConfig.getUrl() : "");
            presentFragment(new InnerBrowseActivity(bundle));
        } else if (position == supportRow) {
            getMessagesController().openByUserName("Support_Bot", this, 0);
        }
    }

    private void updateRowPositions() {
        // Cleared on every call so that a return to portrait drops the landscape footer row.
        bottomSpacerRow = -1;
        // Example with update check in portrait: top 0, suggestion 1, check update 2, share 3, app
        // info 4, itemCount 5. Landscape adds bottom spacer 5, giving itemCount 6. Without the
        // update check, the later rows shift up by one.
        int pos = 0;
        topSpacerRow = pos++;
        suggestionRow = pos++;
        if (BuildVars.hasUpdateCheck()) checkUpdateRow = pos++;
        shareRow = pos++;
        appInfoRow = pos++;
        // In landscape the footer is shown as a list row instead of an overlay
        if (!isPortrait) {
            bottomSpacerRow = pos++;
        }
        itemCount = pos;
    }

    /**
     * Each call returns a new, unattached view tree. Because a view can have only one parent, the
     * portrait overlay and each landscape footer row get separate copies.
     */
    private View createFooterView(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        TextView termsService = new TextView(context);
        termsService.setText(LocaleController.getString("UserRegistrationAgreement", R.string.UserRegistrationAgreement));
        termsService.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        termsService.setTextColor(context.getResources().getColor(R.color.color7fbef2));
        termsService.setGravity(Gravity.CENTER_HORIZONTAL);
        // Opens the terms page in the in-app browser with its title bar hidden.
        termsService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hideTitle", true);
                bundle.putString("url", MomentManager.getInstance().getUrl());
                presentFragment(new InnerBrowseActivity(bundle));
            }
        });
        container.addView(termsService);

        LinearLayout lastLine = new LinearLayout(context);
        lastLine.setOrientation(LinearLayout.HORIZONTAL);
        lastLine.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView moreInfoTextView = new TextView(context);
        moreInfoTextView.setText(LocaleController.getString("ForMoreDetails", R.string.ForMoreDetails));
        moreInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        moreInfoTextView.setTextColor(Theme.getColor("key_item_right_text_gray_color"));
        moreInfoTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        lastLine.addView(moreInfoTextView);

        TextView website = new TextView(context);
        website.setText("www.chatapp.example");
        website.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        website.setTextColor(context.getResources().getColor(R.color.color7fbef2));
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hideTitle", true);
                String siteUrl = MomentManager.getInstance().getWebsiteUrl();
                // appendQueryParameter adds lang after any query the site URL already has. For
                // example, a zh_tw locale appends lang=zh-TW and any other locale appends lang=en.
                bundle.putString("url", Uri.parse(siteUrl).buildUpon().appendQueryParameter("lang", getLanguageCode()).build().toString());
                presentFragment(new InnerBrowseActivity(bundle));
            }
        });
        website.setGravity(Gravity.CENTER_HORIZONTAL);
        lastLine.addView(website);
        container.addView(lastLine);

        return container;
    }

    /**
     * Maps the app locale's short name to a website language tag: zh_cn gives zh-CN, zh_tw gives
     * zh-TW, and every other value, including missing locale info, gives en.
     */
    private String getLanguageCode() {
        LocaleController.AccountInfo accountInfo = LocaleController.getInstance().getCurrentLocaleInfo();
        String a = null;
        if (accountInfo != null) a = accountInfo.shortName;
        if ("zh_cn".equals(a)) {
            return "zh-CN";
        } else if ("zh_tw".equals(a)) {
            return "zh-TW";
        }
        return "en";
    }

    /**
     * Delegates link touch handling but catches any exception, logs it and reports the event as
     * not handled instead of letting it propagate.
     */
    private static class SafeLinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event) {
            try {
                return super.onTouchEvent(widget, buffer, event);
            } catch (Exception e) {
                FileLog.e(e);
                return false;
            }
        }
    }

    /**
     * Builds the block shown in the top spacer row: an 80 dp logo 20 dp from the top, the bold app
     * name, then the installed version name.
     */
    private View createAppInfoView(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        ImageView logo = new ImageView(context);
        logo.setImageResource(R.mipmap.ic_launcher_round_ab);
        container.addView(logo, LayoutHelper.createFrame(80, 80, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0));
        TextView appName = new TextView(context);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27);
        appName.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        appName.setTypeface(Typeface.DEFAULT_BOLD);
        appName.setText(LocaleController.getString("AppName", R.string.AppName));
        container.addView(appName, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 15, 0, 0));
        TextView versionTextView = new TextView(context);
        versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        versionTextView.setTextColor(Theme.getColor("key_dayb2b2b2_night979799"));
        try {
            // The version comes from the installed package info. If the lookup fails, the trace is
            // printed and the version text stays empty.
            PackageInfo pInfo = ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0);
            versionTextView.setText("" + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        container.addView(versionTextView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 5, 0, 0));
        return container;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            // headerView may still be attached, for example after a non-rotation configuration
            // change while in portrait, and addView throws IllegalStateException for a child that
            // already has a parent, so it is detached first.
            ViewParent parent = headerView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(headerView);
            }
            // Rows are recomputed and rebound before the overlay returns, which drops the
            // landscape footer row so the footer does not appear twice.
            updateRowPositions();
            adapter.notifyDataSetChanged();
            frameLayout.addView(headerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 20));
        } else {
            isPortrait = false;
            // In landscape the bottom spacer row carries its own footer, so the overlay copy is
            // removed.
            updateRowPositions();
            adapter.notifyDataSetChanged();
            frameLayout.removeView(headerView);
        }
    }

    /**
     * Builds the feedback address from a base URL plus lang (zh for either Chinese locale, en
     * otherwise), os=a, the app version, entry=feedback and the phone after '#'. For zh_tw the
     * suffix is ?lang=zh&os=a&v=<version>&entry=feedback#phone=<phone>. Requires locale info with
     * a non-null short name and a current user, since both are dereferenced.
     */
    public String getFeedbackUrl() {
        String lang = LocaleController.getInstance().getCurrentLocaleInfo().shortName;
        String version = BuildVars.getVersionName();
        String urlLang;
        if (lang.equals("zh_cn") || lang.equals("zh_tw")) {
            urlLang = "?lang=zh";
        } else {
            urlLang = "?lang=en";
        }

        String langCode = urlLang + "&os=a" + "&v=" + version;
        String phoneNumber = getUserConfig().getCurrentUser().phone;
        return MomentManager.getInstance().getFeedbackBaseUrl() + langCode + "&entry=feedback#phone=" + phoneNumber;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onResume() {
        // Rebinding every row refreshes the update dot. It also gives the app-info row a fresh tap
        // listener, which restarts its tap count.
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        return true;
    }

    /**
     * View types are 1 for tappable text rows, 2 for the top spacer holding the app-info block, 3
     * for the landscape footer row and 0 for everything else. With the rows updateRowPositions
     * assigns, only appInfoRow gets type 0.
     */
    class SettingsAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        public SettingsAdapter(Context context) {
            this.context = context;
        }

        // Counts quick taps; five taps open the log page
        class LogUnlockClickListener implements View.OnClickListener {
            /**
             * A tap within 500 ms of the previous one continues the series; after 500 ms without
             * taps the handler ends it.
             */
            static final long resetDelayMillis = 500;
            static final int clicksToOpenLog = 5;
            /**
             * Taps in the current series; cleared when the handler ends the series and when five
             * taps are reached.
             */
            int clickCount;
            Handler resetHandler;
            final SettingsAdapter settingsAdapter;


            LogUnlockClickListener(final SettingsAdapter settingsAdapter) {
                this.settingsAdapter = settingsAdapter;
                clickCount = 0;
                // The no-argument Handler constructor binds to the looper of the thread that
                // builds the listener, here the one binding the row.
                resetHandler = new RateAppHandler(this);
            }

            // Fires after the tap series ends; a single tap opens the store page
            class RateAppHandler extends Handler {
                final LogUnlockClickListener clickListener;

                RateAppHandler(final LogUnlockClickListener clickListener) {
                    super();
                    this.clickListener = clickListener;
                }

                @Override
                public void handleMessage(@NonNull Message msg) {
                    // Example: one tap followed by a 500 ms pause leaves clickCount at 1 and, on
                    // Play Store builds, opens the store. Two to four taps end silently. After
                    // five taps onClick has already reset the count to 0, so the last delayed
                    // message does nothing.
                    boolean doTrigger = false;
                    if (clickListener.clickCount == 1) {
                        doTrigger = true;
                    }
                    clickListener.clickCount = 0;
                    if (doTrigger && BuildVars.isPlayStoreBuild) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Tries the Play Store app first; if no activity handles that intent,
                            // the same listing opens as a web page.
                            intent.setData(Uri.parse("market://details?id=" + getParentActivity().getPackageName()));
                            intent.setPackage("com.android.vending");
                            startActivityForResult(intent, 500);
                        } catch (ActivityNotFoundException e) {
                            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getParentActivity().getPackageName())), 1000);
                        }
                    }
                }
            }

            private void openLogPage() {
                presentFragment(new DebugFragment());
            }

            @Override
            public void onClick(View v) {
                // Dropping the pending message restarts the 500 ms window from this tap, so only
                // the last tap of a series triggers the end-of-series check.
                resetHandler.removeMessages(0);
                clickCount += 1;
                resetHandler.sendEmptyMessageDelayed(0, resetDelayMillis);
                // On the fifth tap the count resets, a 140 dp square toast appears, and the debug
                // page opens one second later.
                if (clickCount >= clicksToOpenLog) {
                    clickCount = 0;
                    TextView textView = new TextView(ApplicationLoader.applicationContext);
                    textView.setBackgroundResource(R.drawable.shape_toast_bg);
                    textView.setText(LocaleController.getString("EnterLogPageMention", R.string.EnterLogPageMention));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dpToPixels(8));
                    textView.setTextColor(0xFFFFFFFF);
                    textView.setGravity(Gravity.CENTER);
                    textView.setWidth(AndroidUtilities.dpToPixels(140));
                    textView.setHeight(AndroidUtilities.dpToPixels(140));
                    AndroidUtilities.showToastView(textView);
                    AndroidUtilities.runOnUIThread(this::openLogPage, 1000);
                }
            }
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, for a holder with
            // no current position. That equals reservedRow, so such holders are disabled, along
            // with both spacer rows.
            int position = holder.getAdapterPosition();
            return position != reservedRow && position != topSpacerRow && position != bottomSpacerRow;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == introRow
                    || position == suggestionRow
                    || position == checkUpdateRow
                    || position == shareRow
                    || position == developerRow
                    || position == supportRow
            ) {
                return 1;
            } else if (position == topSpacerRow) {
                return 2;
            } else if (position == bottomSpacerRow) {
                return 3;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    ShadowCell shadowCell = (ShadowCell) holder.itemView;
                    // appInfoRow gets a 60 dp cell carrying the tap listener, and a new listener
                    // is made on every bind. Any other type-0 cell is hidden with GONE.
                    if (position == appInfoRow) {
                        shadowCell.setHeight(AndroidUtilities.dp(60));
                        shadowCell.setOnClickListener(new LogUnlockClickListener(this));
                    } else {
                        shadowCell.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    RoundedIconTextCell textCell = (RoundedIconTextCell) holder.itemView;
                    if (position == introRow) {
                        textCell.setTextContent(LocaleController.getString("Introduction", R.string.Introduction), null, true, true);
                        textCell.roundTopCorners();
                    } else if (position == suggestionRow) {
                        textCell.setTextContent(LocaleController.getString("Suggestion", R.string.Suggestion), null, true, true);
                        textCell.squareCorners();
                    } else if (position == checkUpdateRow) {
                        // The update dot is refreshed on each bind, which is why onResume rebinds
                        // the list.
                        textCell.updateDotVisibility();
                        textCell.setTextContent(LocaleController.getString("checkNewVersion", R.string.checkNewVersion), null, true, true);
                        textCell.squareCorners();
                    } else if (position == shareRow) {
                        textCell.setTextContent(LocaleController.getString("webShareFriend", R.string.webShareFriend), null, true, true);
                        textCell.squareCorners();
                    } else if (position == developerRow) {
                        textCell.setTextContent(LocaleController.getString("webDeveloperCenter", R.string.webDeveloperCenter), null, true, true);
                        textCell.hideDivider();
                    } else if (position == supportRow) {
                        textCell.setTextContent(LocaleController.getString("ConnectCustomerService", R.string.ConnectCustomerService), supportBotUsername, true, true);
                        textCell.squareCorners();
                    }
                    break;
                case 2:
                    ShadowCell shadowCell1 = (ShadowCell) holder.itemView;
                    // Height for the top spacer, whose app-info content is added once in
                    // onCreateViewHolder.
                    shadowCell1.setHeight(AndroidUtilities.dp(200));
                    break;
                case 3:
                    ShadowCell shadowCell2 = (ShadowCell) holder.itemView;
                    // Height for the landscape footer row.
                    shadowCell2.setHeight(AndroidUtilities.dp(50));
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // Types 2 and 3 get their content once at creation, so binding only sets their
            // heights. Type 3 builds a new footer rather than reusing headerView, which may still
            // have a parent.
            switch (viewType) {
                case 0:
                    view = new ShadowCell(context);
                    break;
                case 1:
                    view = new RoundedIconTextCell(context);
                    break;
                case 2:
                    view = new ShadowCell(context);
                    ((ShadowCell) view).addView(createAppInfoView(context));
                    break;
                case 3:
                    view = new ShadowCell(context);
                    ShadowCell shadowCell = (ShadowCell) view;
                    shadowCell.addView(createFooterView(context));
                    break;
                default:
                    view = new ShadowCell(context);
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }
    }
}
