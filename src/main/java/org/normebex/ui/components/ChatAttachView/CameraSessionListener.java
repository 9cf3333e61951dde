/*
 * Passes camera controller events on to a popup: a closed camera makes the popup rebuild its
 * camera view, and an error dismisses the popup on the UI thread.
 */
package org.normebex.ui.components.ChatAttachView;

import org.normebex.messenger.FileLog;
import org.normebex.messenger.camera.CameraController;

class CameraSessionListener implements CameraController.CameraControllerListener {
    final CameraAttachPopup popup;

    CameraSessionListener(CameraAttachPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onCameraClosed() {
        popup.resetCamera();
    }

    @Override
    public void onCameraError() {
        // Any failure while posting the dismissal, such as the fragment having no activity, is
        // logged instead of thrown.
        try {
            popup.parentFragment.getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popup.dismiss();
                }
            });
        } catch (Exception e) {
            FileLog.error(e);
        }
    }
}
