package org.normebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.ptactivities.DebugFragment;
import org.normebex.ui.settings.AboutSettingsFragment;
import org.normebex.ui.userguidance.GuidanceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The debug page sends the crash dumps to the log server; a first start shows the main screen's guides one after another. */
@RunWith(RobolectricTestRunner.class)
public class InternalsJobsTest {

    private ActivityController<LaunchActivity> started;

    private LaunchActivity start() {
        started = Robolectric.buildActivity(LaunchActivity.class).setup();
        return started.get();
    }

    @After
    public void forgetState() {
        started.destroy();
        GuidanceHelper.hideGuide(8);
        GuidanceHelper.hideGuide(11);
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static void await(BooleanSupplier done) {
        ServerCall.idleUntil(done);
        assertTrue(done.getAsBoolean());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView list(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        return ServerCall.find(view, RecyclerView.class);
    }

    @Test
    public void theDebugPageSendsTheCrashDumpsToTheLogServer() throws Exception {
        int uid = ServerCall.signUp(0, "+15550871", "Ann").id;
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        try {
            Files.write(new File(AndroidUtilities.getDumpDirectory(), "crash-1.txt").toPath(), "NullPointerException at start".getBytes());
            LaunchActivity activity = start();
            AboutSettingsFragment about = new AboutSettingsFragment();
            assertTrue(activity.presentFragment(about));
            View info = list(about.getFragmentView()).findViewHolderForAdapterPosition(4).itemView;
            for (int i = 0; i < 5; i++) {
                info.performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(activity.getLastFragment() instanceof DebugFragment);

            // Custom address 0, recent logs 1, all logs 2, crash logs 3.
            list(activity.getLastFragment().getFragmentView()).findViewHolderForAdapterPosition(3).itemView.performClick();
            await(() -> !WebStandIn.logs().isEmpty());
            assertEquals("[4 " + uid + " crash-1.txt NullPointerException at start]", WebStandIn.logs().toString());
        } finally {
            WebStandIn.stop();
        }
    }

    private static String guideText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        return ServerCall.texts(dialog.getWindow().getDecorView()).toString();
    }

    @Test
    public void aFirstStartShowsTheMainScreensGuidesInTheirOrder() {
        ServerCall.signUp(0, "+15550872", "Ann");
        start();
        await(() -> guideText().contains("User guidance open mine step 1"));
        Dialog first = ShadowDialog.getLatestDialog();
        findText(first.getWindow().getDecorView(), "Got it").performClick();
        assertFalse(first.isShowing());
        await(() -> guideText().contains("Open story guide text"));
        Dialog second = ShadowDialog.getLatestDialog();
        findText(second.getWindow().getDecorView(), "Got it").performClick();
        assertFalse(second.isShowing());
        assertFalse(GuidanceHelper.isStepPending(11, 1));
    }
}
