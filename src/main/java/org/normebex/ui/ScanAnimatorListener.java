/*
 * Updates the scan button during a scan animation by hiding its icon at the start. At the end it
 * restores the icon and the scan label and clears the fragment's scanAnimator, so
 * MusicFragment.startScan can start another scan.
 */
package org.normebex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.LocaleController;

import x260ky.m720gs.a2m0t.wz00h.R;

class ScanAnimatorListener extends AnimatorListenerAdapter {
    final MusicFragment fragment;
    final ImageView icon;
    final TextView text;

    ScanAnimatorListener(final MusicFragment fragment, final ImageView icon, final TextView text) {
        this.fragment = fragment;
        this.icon = icon;
        this.text = text;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        icon.setVisibility(View.VISIBLE);
        text.setText(LocaleController.getString("ScanMusic", R.string.ScanMusic));
        fragment.scanAnimator = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        icon.setVisibility(View.GONE);
    }
}
