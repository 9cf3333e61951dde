/*
 * Checks the app's start-up path and the layout of its main screen. SplashScreenActivity must hand
 * off to LaunchActivity and finish. With no account, the login fragment is on top; after
 * ServerCall.signUp, the main fragment is on top, and each bottom-bar tab must bring its own page
 * into the pager. Two tests lay the window out at 720 by 1280 and compare window bounds. They
 * check that the pager sits above the bottom bar, that a pushed screen's list starts below its
 * action bar, and that the login's hidden action bar leaves no gap. logOut clears account 0 after
 * every test so that the next test can start logged out.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.normebex.tgnet.ServerCall.find;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.bottombar.BottomBar;
import org.normebex.ui.main.ContactsView;
import org.normebex.ui.main.DialogsView;
import org.normebex.ui.main.DiscoveryView;
import org.normebex.ui.main.GameCenterView;
import org.normebex.ui.main.SettingsView;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.normebex.ui.tatologin.TatoLoginFragment;
import org.normebex.ui.ActionBar.BaseFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Tests that expect a fresh install depend on this, since JUnit does not fix the order in
     * which tests run.
     */
    @After
    public void logOut() {
        org.normebex.messenger.MessagesController.getInstance(0).cleanup();
        org.normebex.messenger.UserConfig.getInstance(0).clearConfig();
    }

    @Test
    public void launcherStartsLaunchActivityWithItsFragmentStack() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        assertNotNull(launch.getActionBarLayout());
        android.view.ViewGroup content = launch.findViewById(android.R.id.content);
        // The action bar layout must be the first child of the content view.
        assertEquals(launch.getActionBarLayout(), content.getChildAt(0));
        // A fresh install has no logged-in account: the login screen shows, on its welcome step.
        assertTrue(launch.getLastFragment() instanceof TatoLoginFragment);
        assertTrue(launch.getLastFragment().getFragmentView().isShown());
    }

    @Test
    public void aLoggedInAccountStartsOnTheMainScreenWhoseTabsSwitchItsPages() {
        ServerCall.signUp(0, "+15554001", "Ann");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The intent the splash screen started is passed straight on, as the system would pass it.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertTrue(launch.getLastFragment() instanceof MainActivity_V2);
        MainActivity_V2 main = (MainActivity_V2) launch.getLastFragment();
        BottomBar bar = main.getBottomBar();
        assertTrue(bar.isShown());
        ViewPager pager = find(main.getFragmentView(), ViewPager.class);
        // Each tab maps to one page type; the chat tab is tapped last, after the pager has been
        // moved to each of the other four pages.
        assertEquals(ContactsView.class, shownPage(main, pager, bar.getContactLayout()));
        assertEquals(DiscoveryView.class, shownPage(main, pager, bar.getDiscoveryLayout()));
        assertEquals(GameCenterView.class, shownPage(main, pager, bar.getGameLayout()));
        assertEquals(SettingsView.class, shownPage(main, pager, bar.getSettingLayout()));
        assertEquals(DialogsView.class, shownPage(main, pager, bar.getChatLayout()));
    }

    /** Taps the tab and gives the type of the page the pager then shows. */
    private static Class<?> shownPage(MainActivity_V2 main, ViewPager pager, View tab) {
        assertTrue(tab.isShown());
        tab.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View root = main.getFragmentView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // ViewPager also keeps neighbouring pages as children, so the shown page is the visible
        // child whose left edge equals the pager's scroll offset; with pages 480 wide, the page at
        // left 960 is the one shown when scrollX is 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getVisibility() == View.VISIBLE && page.getLeft() == pager.getScrollX()) {
                return page.getClass();
            }
        }
        // Null when no child lines up, which makes the caller's assertEquals fail.
        return null;
    }

    @Test
    public void pagesLieBetweenTheActionBarAndTheBottomBar() {
        ServerCall.signUp(0, "+15554003", "Ann");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        MainActivity_V2 main = (MainActivity_V2) launch.getLastFragment();
        View window = launch.getWindow().getDecorView();
        main.getBottomBar().getContactLayout().performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        // The bottom bar is a strip at the foot of the screen; the pages fill the rest above it.
        int[] bar = bounds(main.getBottomBar());
        int[] pager = bounds(find(main.getFragmentView(), ViewPager.class));
        // The bar must end within the 1280-pixel screen and be shorter than a quarter of it (320
        // pixels); the pager must end at or above the bar's top and be taller than half the screen
        // (640 pixels).
        assertTrue(bar[3] <= 1280 && bar[3] - bar[1] < 1280 / 4);
        assertTrue(pager[3] <= bar[1] && pager[3] - pager[1] > 1280 / 2);

        // A screen given an action bar shows its content below the bar.
        org.normebex.tgnet.TestSetup.tap(find(main.getFragmentView(), ContactsView.class), launch.getString(x260ky.m720gs.a2m0t.wz00h.R.string.NewFriends));
        BaseFragment friends = launch.getLastFragment();
        // The window is laid out again because the new fragment's views have no size until the
        // next layout pass.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        int[] actionBar = bounds(friends.getActionBar());
        int[] list = bounds(find(friends.getFragmentView(), androidx.recyclerview.widget.RecyclerView.class));
        // The failure message carries the fragment's class and both sets of bounds, so a failure
        // shows where each view landed.
        assertTrue(friends.getClass().getSimpleName() + java.util.Arrays.toString(actionBar) + java.util.Arrays.toString(list), actionBar[3] > actionBar[1] && list[1] >= actionBar[3]);
    }

    /** The login's welcome hides the action bar and takes its place; the next step shows the bar with the step below it. */
    @Test
    public void aHiddenActionBarLeavesNoBandAboveTheContent() {
        // No account is signed up in this test, so the login fragment is expected on top.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment login = launch.getLastFragment();
        View window = launch.getWindow().getDecorView();
        ViewGroup steps = (ViewGroup) login.getFragmentView();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        assertEquals(View.GONE, login.getActionBar().getVisibility());
        // With the bar GONE, the first step's top must lie above the height the bar would take,
        // meaning the step fills the band the bar would have used.
        assertTrue(bounds(steps.getChildAt(0))[1] < login.getActionBar().getTotalHeight());

        // Tapping the TatoStartChat text moves the login to its second step, where the bar must
        // show.
        org.normebex.tgnet.TestSetup.tap(steps, launch.getString(x260ky.m720gs.a2m0t.wz00h.R.string.TatoStartChat));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        int[] actionBar = bounds(login.getActionBar());
        assertTrue(login.getActionBar().isShown() && actionBar[3] > actionBar[1]);
        // The second step must begin at or below the bar's bottom edge.
        assertTrue(bounds(steps.getChildAt(1))[1] >= actionBar[3]);
    }

    /** Left, top, right and bottom of the view in the window. */
    private static int[] bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view at window point (0, 1180) that is 720 wide and 100 high gives {0, 1180, 720,
        // 1280}.
        return new int[]{at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()};
    }

}
