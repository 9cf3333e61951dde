/*
 * Starts the message server, the gRPC service and the web service on their configured addresses.
 * It then builds SplashScreenActivity and keeps building whichever activity the current one
 * started, passing it the started intent, until one starts nothing. Once the main looper is idle,
 * it prints the final activity and, for a LaunchActivity, its top fragment, then every visible
 * non-empty text. Last, it draws the decor view into a PNG. Its output lines begin with GRPC,
 * START, ACTIVITY, FRAGMENT, TEXT and SCREENSHOT.
 */
package org.normebex.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.stubs.grpc.GrpcStandIn;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.ui.ActionBar.BaseFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import x260ky.m720gs.a2m0t.wz00h.R;
import java.io.FileOutputStream;

/**
 * The start command (README): does the host's part. Starts the gRPC stand-in, then the manifest's launcher activity,
 * follows the intents the app starts to the first screen, prints the fragment that shows and its
 * texts, and saves a picture of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        MessengerServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_address));
        GrpcStandIn.start();
        System.out.println("GRPC " + GrpcStandIn.HOST + ":" + GrpcStandIn.PORT);
        WebStandIn.start(RuntimeEnvironment.getApplication().getString(R.string.web_base_url));
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next;
        // getNextStartedActivity consumes the intent it returns, so each pass moves forward; only
        // the newest activity is asked, and the loop ends once it has started nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("START " + activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            // asSubclass throws ClassCastException if the started component is not an Activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        ShadowLooper.idleMainLooper();
        System.out.println("ACTIVITY " + activity.getClass().getName());
        if (activity instanceof LaunchActivity) {
            BaseFragment fragment = ((LaunchActivity) activity).getLastFragment();
            System.out.println("FRAGMENT " + (fragment == null ? "none" : fragment.getClass().getSimpleName()));
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // 720 by 1280 pixels matches the configured w360dp-h640dp at xhdpi, where one dp is two
        // pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the run, and
        // FileOutputStream throws if the target folder does not exist there.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("SCREENSHOT " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so hidden
        // screens print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("TEXT " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
