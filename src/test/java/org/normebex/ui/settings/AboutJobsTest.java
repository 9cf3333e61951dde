/*
 * Tests the About settings page through its list: each test signs up account 0 on the stub server,
 * starts a LaunchActivity through start(), presents AboutSettingsFragment and clicks rows by
 * adapter position. The update check runs against a stub web server whose published version
 * decides the answer, and results are read from toasts, dialogs and notifications. forgetState()
 * destroys the started activity and clears account 0 and the stub server after each test, and the
 * update test also removes its observer and update flag in a finally block so later tests start
 * clean.
 */
package org.normebex.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UpdateController;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.ptactivities.DebugFragment;
import org.normebex.ui.ptactivities.FeedbackFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import x260ky.m720gs.a2m0t.wz00h.R;

/** About: the feedback page opens with the user's phone, "Check new version" answers (up to date, a newer build to download, a failed check), and only five quick taps on the app's info open the log page. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {

    /**
     * Set by start() and destroyed in forgetState(); every test here calls start() first.
     */
    private ActivityController<LaunchActivity> started;

    /** The app's start; the activity is destroyed after the test, as the system would, so it observes no later test. */
    private LaunchActivity start() {
        started = Robolectric.buildActivity(LaunchActivity.class).setup();
        return started.get();
    }

    @After
    public void forgetState() {
        started.destroy();
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The ViewGroup check sits in the loop condition, so a leaf view ends the search at once;
        // depth first, root included.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerListView open(LaunchActivity activity) {
        AboutSettingsFragment fragment = new AboutSettingsFragment();
        assertTrue(activity.presentFragment(fragment));
        View view = fragment.getFragmentView();
        // Laying the page out at 480 by 2000 makes the list bind its rows, so
        // findViewHolderForAdapterPosition finds the rows the tests click.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        return find(view, RecyclerListView.class);
    }

    @Test
    public void suggestionOpensTheFeedbackPageWithThePhone() {
        ServerCall.signUp(0, "+15550761", "Ann");
        LaunchActivity activity = start();
        RecyclerListView listView = open(activity);

        // Spacer 0, suggestion 1, update check 2, share 3, the app's info 4.
        listView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(activity.getLastFragment() instanceof FeedbackFragment);
        WebView page = find(activity.getLastFragment().getFragmentView(), WebView.class);
        // The feedback page is a WebView; its last loaded URL carries the referrer, the entry and,
        // after phone=, the signed-up number without its plus sign.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("&refer=about&entry=feedback#phone=15550761"));
    }

    /** Taps "Check new version" and runs the main looper until the answer shows (the check runs on a background thread). */
    private static void checkAndAwait(RecyclerListView listView, java.util.function.BooleanSupplier shown) throws Exception {
        // Row 2 is the update check.
        listView.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Up to 250 turns of running posted tasks and sleeping 20 ms, about 5 seconds of wall
        // time; it returns without failing, so callers assert afterwards.
        for (int i = 0; i < 250 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void checkNewVersionSaysUpToDateOffersANewerBuildAndSaysWhenItFails() throws Exception {
        ServerCall.signUp(0, "+15550763", "Ann");
        // The stub web server answers the update check at the app's web base URL; with nothing
        // published yet the first check says up to date.
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        ArrayList<Object> downloaded = new ArrayList<>();
        // Collects the first argument of each APK_DOWNLOADED notification, the downloaded file's
        // name.
        NotificationCenter.NotificationCenterDelegate listener = (id, account, args) -> downloaded.add(args[0]);
        NotificationCenter.getGlobalInstance().addObserver(listener, NotificationCenter.APK_DOWNLOADED);
        try {
            LaunchActivity activity = start();
            RecyclerListView listView = open(activity);
            String upToDate = activity.getString(R.string.UpToDate);
            checkAndAwait(listView, () -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(upToDate, ShadowToast.getTextOfLatestToast());

            // Publishing a version, its URL and its notes makes the next check find a newer build.
            WebStandIn.publishVersion("3.02.0", "http://127.0.0.1:18080/app/3.02.0.apk", "New chats");
            checkAndAwait(listView, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog2);
            AlertDialog2 offer = (AlertDialog2) ShadowDialog.getLatestDialog();
            // The offer's text is the version, a newline, then the notes.
            assertTrue(ServerCall.texts(offer.getWindow().getDecorView()).contains("3.02.0\nNew chats"));
            assertTrue(UpdateController.getUpdateAvailable());
            // The confirm starts the download, shown in a notification, and the build's file arrives.
            offer.getPositiveButton().performClick();
            NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The download shows a notification under UpdateController's id with the Downloading
            // title.
            assertEquals(activity.getString(R.string.Downloading), shadowOf(shadowOf(notifications).getNotification(UpdateController.NOTIFICATION_ID)).getContentTitle());
            ServerCall.idleUntil(() -> !downloaded.isEmpty());
            // The file name is the last path segment of the published URL.
            assertEquals("3.02.0.apk", downloaded.get(0));

            // With the stub stopped the check fails and says so in a toast.
            WebStandIn.stop();
            String failed = activity.getString(R.string.UpdateCheckFailed);
            checkAndAwait(listView, () -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
        } finally {
            // The global observer and the update flag outlive the activity, so they are reset here
            // even when an assertion fails.
            NotificationCenter.getGlobalInstance().removeObserver(listener, NotificationCenter.APK_DOWNLOADED);
            UpdateController.setUpdateAvailable(false);
            WebStandIn.stop();
        }
    }

    @Test
    public void onlyFiveQuickTapsOpenTheLogPage() {
        ServerCall.signUp(0, "+15550762", "Ann");
        LaunchActivity activity = start();
        RecyclerListView listView = open(activity);
        View info = listView.findViewHolderForAdapterPosition(4).itemView;

        // Four taps are one short of opening the log page.
        for (int i = 0; i < 4; i++) {
            info.performClick();
        }
        // Two seconds of clock separate the runs; the test expects the four earlier taps not to
        // count with the five that follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.getLastFragment() instanceof DebugFragment);

        // Five taps with no clock moved between them open DebugFragment.
        for (int i = 0; i < 5; i++) {
            info.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.getLastFragment() instanceof DebugFragment);
    }
}
