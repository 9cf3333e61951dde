/*
 * Robolectric tests of the camera sheet, CameraAttachPopup, opened the way the moment composer
 * opens it. The `open` helper presents an empty screen, builds the sheet with a delegate that
 * re-initialises the camera when it opens, and applies the moment settings. It then shows the
 * sheet, starts the camera and shows it if it is ready. Camera hardware is faked with Robolectric
 * shadows: the feature flag, granted permissions and camera info registered through ShadowCamera.
 * The tests read the CameraController singleton and the activity's last permission request to see
 * whether the camera started. The last test reaches the same sheet from a chat's attach panel.
 */
package org.normebex.ui.components.ChatAttachView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.VideoEditedInfo;
import org.normebex.messenger.camera.CameraController;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.RecordButton;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/** The camera sheet, opened over a screen the way the moment composer opens it. */
@RunWith(RobolectricTestRunner.class)
public class CameraSheetJobsTest {

    private static CameraAttachPopup open(LaunchActivity activity) {
        // An anonymous, empty BaseFragment serves as the screen the sheet is opened over.
        BaseFragment screen = new BaseFragment() {
        };
        activity.presentFragment(screen);
        CameraAttachPopup sheet = new CameraAttachPopup(activity, screen);
        sheet.setDelegate(new CameraAttachPopup.CameraAttachDelegate() {
            @Override
            public void onCameraOpened() {
                // When the sheet reports the camera open, the delegate initialises it again, this
                // time with false.
                sheet.initCamera(false);
            }

            @Override
            public void onMediaSelected(MediaController.MediaEntry entry, VideoEditedInfo editedInfo) {
            }

            @Override
            public void onCameraDismissed() {
            }
        });
        // The settings are applied before show(). The camera is then initialised with true and
        // shown if it is ready, in that order.
        sheet.setMomentMode(true);
        sheet.setMaxVideoSeconds(60);
        sheet.setCanRecord(true);
        sheet.show();
        sheet.initCamera(true);
        sheet.showCameraIfReady();
        return sheet;
    }

    /**
     * Returns true if the view itself or any descendant is an instance of the type.
     */
    private static boolean holds(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theSheetListsTheCamerasShowsItsShutterAndClosesFromItsButton() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Grants both permissions and the camera feature, and registers one back-facing camera at
        // index 0, so the controller must list exactly one camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        CameraAttachPopup sheet = open(activity);
        ServerCall.idleUntil(() -> CameraController.getInstance().isCameraInitialized());

        assertTrue(CameraController.getInstance().isCameraInitialized());
        assertEquals(1, CameraController.getInstance().getCameras().size());
        assertTrue(sheet.isShowing());
        assertTrue(holds(sheet.getWindow().getDecorView(), RecordButton.class));
        assertNotNull(sheet.cameraView);

        // Lets one second of main-looper time pass before the close button is clicked, then runs
        // the pending work so the dismissal completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sheet.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void withoutTheCameraPermissionItAsksForItLast() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // No permission is granted here, only the feature.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);

        open(activity);

        // The request code must be 17. The permission list must be exactly CAMERA, RECORD_AUDIO,
        // CAMERA, in that order, so the camera is asked for again last. The camera must stay
        // uninitialised.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(17, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, request.requestedPermissions);
        assertFalse(CameraController.getInstance().isCameraInitialized());
    }

    @Test
    public void theChatsAttachCameraOpensTheCameraSheet() {
        // Bob (account 1) messages Ann (account 0), so Ann's chat list has a row for Bob.
        org.normebex.tgnet.TLRPC.User bob = ServerCall.signUp(1, "+15553341", "Bob");
        org.normebex.tgnet.TLRPC.User ann = ServerCall.signUp(0, "+15553342", "Ann");
        org.normebex.tgnet.TLRPC.TL_messages_sendMessage hello = new org.normebex.tgnet.TLRPC.TL_messages_sendMessage();
        hello.peer = new org.normebex.tgnet.TLRPC.InputPeer();
        hello.peer.user_id = ann.id;
        hello.message = "hi Ann";
        ServerCall.send(1, hello);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // From the start: Bob's row in the main screen's chat list opens his chat.
        View chats = ServerCall.find(activity.getLastFragment().getFragmentView(), org.normebex.ui.main.DialogsView.class);
        ServerCall.idleUntil(() -> ServerCall.texts(chats).contains("Bob"));
        View row = org.normebex.tgnet.TestSetup.shownText(chats, "Bob");
        // Climbs to the direct child of the RecyclerView, the row that takes the click.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        org.normebex.ui.ActionBar.BaseFragment chat = activity.getLastFragment();
        assertTrue(chat instanceof org.normebex.ui.ChatActivity);

        // the attach panel's gallery, whose first cell is the camera
        org.normebex.tgnet.TestSetup.attach(chat.getFragmentView(), "Gallery");
        View window = activity.getWindow().getDecorView();
        ServerCall.idleUntil(() -> ServerCall.find(window, org.normebex.ui.Cells.CameraCell.class) != null);
        ServerCall.find(window, org.normebex.ui.Cells.CameraCell.class).performClick();

        // The latest dialog must be the camera sheet, and it must be showing.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof CameraAttachPopup);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // without the permission yet, the sheet asks for the camera
        assertEquals(17, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
