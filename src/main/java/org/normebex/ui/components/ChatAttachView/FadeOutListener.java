/*
 * When a flash-button swap animation ends, clears the popup's thumbAnimating flag and makes the
 * button that slid out invisible.
 */
package org.normebex.ui.components.ChatAttachView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutListener extends AnimatorListenerAdapter {
    final CameraAttachPopup popup;
    final View currentImage;

    FadeOutListener(CameraAttachPopup popup, View currentImage) {
        this.popup = popup;
        this.currentImage = currentImage;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        popup.thumbAnimating = false;
        currentImage.setVisibility(View.INVISIBLE);
    }
}
