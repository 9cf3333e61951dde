package org.normebex.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.Cells.TextCheckCell;
import org.normebex.ui.walletactivities.PayPasswordVerifyFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Fingerprint pay's switch: turning it on asks for the pay password only on a device with an enrolled fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintPaySettingsTest {

    private LaunchActivity activity;

    @Before
    public void signUp() {
        ServerCall.signUp(0, "+15553401", "Ann");
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().fragmentsStack.get(activity.getActionBarLayout().fragmentsStack.size() - 1);
    }

    /** The screen as the pay settings open it, and a tap on its switch row. */
    private FingerprintPaySettingsFragment openAndTap() {
        FingerprintPaySettingsFragment fragment = new FingerprintPaySettingsFragment();
        assertTrue(activity.presentFragment(fragment));
        RecyclerView list = (RecyclerView) ((FrameLayout) fragment.getFragmentView()).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        TextCheckCell row = (TextCheckCell) list.getChildAt(0);
        assertFalse(row.isChecked());
        row.performClick();
        return fragment;
    }

    @Test
    public void withoutAnEnrolledFingerprintTurningItOnIsRefused() {
        Dialog before = ShadowDialog.getLatestDialog();
        FingerprintPaySettingsFragment fragment = openAndTap();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertSame(fragment, top());
    }

    @Test
    public void withAnEnrolledFingerprintTurningItOnAsksForThePayPassword() {
        Context context = ApplicationLoader.applicationContext;
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(manager);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        openAndTap();
        assertTrue(top() instanceof PayPasswordVerifyFragment);
    }
}
