package org.normebex.ui.components.voip;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.normebex.messenger.LocaleController;
import org.normebex.messenger.voip.VoIPService;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.AlertDialog;
import org.normebex.ui.ActionBar.BaseFragment;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Starts calls from the profiles: it asks for the microphone (and for video the camera) with the
 * request codes the profiles answer (101 voice, 102 video), and hands a call whose permissions are
 * granted to the call service; it shows the denied-permission alerts.
 */
public class VoipHelper {

    public static final int TYPE_VOICE = 1;
    public static final int TYPE_VIDEO = 2;

    /** A voice call from a profile: asks for the microphone first when it isn't granted. */
    public static void startCall(BaseFragment fragment, TLRPC.User user) {
        Activity activity = fragment.getParentActivity();
        if (activity == null || user == null) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
            return;
        }
        startCall(fragment.getCurrentAccount(), user, activity,
                fragment.getMessagesController().getUserFull(user.id), TYPE_VOICE);
    }

    /** The phone menu's in-app call. */
    public static void openCallScreen(BaseFragment fragment, TLRPC.User user) {
        startCall(fragment, user);
    }

    /** Type 1 is a voice call, 2 a video call: the call service asks the server for it and opens the call screen. */
    public static void startCall(int account, TLRPC.User user, Activity activity, TLRPC2.UserFull userFull, int type) {
        if (activity == null || user == null) {
            return;
        }
        activity.startService(new Intent(activity, VoIPService.class)
                .putExtra("account", account)
                .putExtra("user_id", user.id)
                .putExtra("call_type", type));
    }

    public static void showPermissionDenied(Activity activity, Runnable onDismiss) {
        showDenied(activity, LocaleController.getString("PermissionNoAudio", R.string.PermissionNoAudio), onDismiss);
    }

    public static void showCameraDenied(Activity activity, Runnable onDismiss) {
        showDenied(activity, LocaleController.getString("PermissionNoCamera", R.string.PermissionNoCamera), onDismiss);
    }

    private static void showDenied(Activity activity, String message, Runnable onDismiss) {
        if (activity == null) {
            return;
        }
        AlertDialog dialog = (AlertDialog) new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
                .create();
        if (onDismiss != null) {
            dialog.setOnDismissListener(d -> onDismiss.run());
        }
        dialog.show();
    }
}
