/*
 * Shows a bottom-anchored sheet offering photo capture, video capture, album picking or cancel,
 * and reports the choice to a PhotoSwitchListener. onCreate inflates the layout, wires the click
 * handlers in initView, then applies the web page's file-chooser parameters in setupView. Those
 * parameters decide which camera items are visible and what album type and selection mode are
 * passed on. Back presses and outside touches reach the listener through onCancel.
 */
package com.jalvivo.mh.webapp_extensions.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import x260ky.m720gs.a2m0t.wz00h.R;
import com.jalvivo.mh.webapp_extensions.adapter.SheetAdapter;
import com.jalvivo.mh.webapps.listener.PhotoSwitchListener;

import java.util.List;

public class SwitchPhotoDialog extends Dialog implements DialogInterface.OnCancelListener {

    private FrameLayout cameraItem, videoCameraItem;
    private TextView albumItem;
    private RecyclerView rvRecyclerContent;
    private SheetAdapter sheetAdapter;
    private List<String> mList;
    private SheetCallBack sheetCallBack;

    /**
     * May be null. In that case setupView keeps the field defaults: album type 1, single
     * selection, and both camera items hidden.
     */
    private WebChromeClient.FileChooserParams fileChooserParams;
    private boolean captureEnabled = false;
    private boolean imageOnly, videoOnly;
    /**
     * Passed to onAlbum. It uses 0 for all media, 1 for images and 2 for videos.
     */
    private int albumType = 1;
    private boolean multiple = false;

    PhotoSwitchListener photoSwitchListener;

    public SwitchPhotoDialog(@NonNull Context context, PhotoSwitchListener photoSwitchListener) {
        this(context, photoSwitchListener, null);
    }

    public SwitchPhotoDialog(@NonNull Context context, PhotoSwitchListener photoSwitchListener, WebChromeClient.FileChooserParams fileChooserParams) {
        super(context, R.style.clear_dialog_theme);
        this.photoSwitchListener = photoSwitchListener;
        this.fileChooserParams = fileChooserParams;
    }

    private void initView() {
        cameraItem = (FrameLayout) findViewById(R.id.cameraItem);
        cameraItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses first and then calls exactly one listener method. dismiss
                // does not trigger the cancel listener, so cancel is not reported twice.
                dismiss();
                photoSwitchListener.onCamera();
            }
        });
        videoCameraItem = (FrameLayout) findViewById(R.id.videoCameraItem);
        videoCameraItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                photoSwitchListener.onCameraVideo();
            }
        });
        albumItem = (TextView) findViewById(R.id.tv_album);
        albumItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                photoSwitchListener.onAlbum(albumType, multiple);
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                photoSwitchListener.cancel();
            }
        });
    }

    /**
     * Needs initView to have run first, because it sets the visibility of cameraItem and
     * videoCameraItem.
     */
    private void setupView() {
        if (fileChooserParams != null) {
            captureEnabled = fileChooserParams.isCaptureEnabled();
            for (String str : fileChooserParams.getAcceptTypes()) {
                if (str.startsWith("image/"))
                    imageOnly = true;
                else if (str.startsWith("video/"))
                    videoOnly = true;
            }

            // album type: 0 = all, 1 = images, 2 = videos
            if (imageOnly && videoOnly)
                albumType = 0;
            else if (imageOnly)
                albumType = 1;
            else if (videoOnly)
                albumType = 2;

            multiple = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        }
        // A camera item shows only when the page asks for capture and accepts that media type.
        // Capture with images and videos accepted shows both items.
        cameraItem.setVisibility(captureEnabled && imageOnly ? View.VISIBLE : View.GONE);
        videoCameraItem.setVisibility(captureEnabled && videoOnly ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on back press or outside touch, which are registered in onCreate, so the listener
     * always learns that no choice was made.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        photoSwitchListener.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_web_sdk_switch_photo);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.sdk_dialogWindowAnim);
        // Order matters. setContentView must come before findViewById, and initView must come
        // before setupView.
        initView();
        setupView();
        //点击外围关闭
        setCanceledOnTouchOutside(true);
        setOnCancelListener(this);
    }

}
