/*
 * Shows a progress bar built from an inflated layout holding a bottom image and a rounded-corner
 * cover image, where updatePercent sets the cover's width to a share of the bottom image's width.
 */
package com.jalvivo.mh.webapp_extensions.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import x260ky.m720gs.a2m0t.wz00h.R;

public class AnimProgressView extends FrameLayout {

    ImageView mBotIv;
    RoundCornerImageView mProgressIv;
    int mPercent = 0;

    public AnimProgressView(@NonNull Context context) {
        this(context, null);
    }

    public AnimProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        View v = View.inflate(getContext(), R.layout.dialog_web_sdk_round_corner_progress, this);

        mProgressIv = (RoundCornerImageView) v.findViewById(R.id.p_cover_iv);
        mBotIv = (ImageView) v.findViewById(R.id.p_bot_iv);
    }

    public void updatePercent(int percent) {
        mPercent = percent;
        // The input is on a 0–1000 scale, so 250 becomes 0.25.
        float r = percent / 1000f;

        // Values above 1000 return early and keep the previous width.
        if (r > 1) {
            return;
        }
        // 按百分比设置进度条宽度
        int progressWidth = mBotIv.getWidth();

        // The cast assumes the cover sits in a RelativeLayout in the inflated layout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mProgressIv.getLayoutParams();

        // With a 400px bottom image and percent 250, the offset is 300 and the cover width is 100.
        int oldOffset = (int) ((1 - r) * progressWidth);
        lp.width = progressWidth - oldOffset;
        mProgressIv.setLayoutParams(lp);

        // 重绘进度图
        mProgressIv.postInvalidate();
    }
}
