package org.normebex.ui.components;

import android.content.Intent;
import android.graphics.Bitmap;

import org.normebex.tgnet.TLRPC;

import java.io.File;

/**
 * The group screens' photo picker: AvatarHelper (camera or albums, scaled and saved as JPEG) under
 * the name and members the group profile, its manage screen and its edit screen use. The picked
 * photo goes to the delegate; currentPicturePath is the camera picture, kept across a restart of
 * the screen.
 */
public class ImageUpdater extends AvatarHelper {

    public interface ImageUpdaterDelegate {
        void didUploadPhoto(TLRPC.InputFile file, TLRPC.PhotoSize smallSize, TLRPC.PhotoSize bigSize);
    }

    public ImageUpdaterDelegate delegate;
    public String currentPicturePath;
    /** The picture being handed on, or null. */
    public String uploadingImage;

    public ImageUpdater() {
        uploadCallback = (file, small, big) -> {
            if (delegate != null) {
                delegate.didUploadPhoto(file, small, big);
            }
        };
    }

    @Override
    public void openCamera() {
        super.openCamera();
        currentPicturePath = cameraFile == null ? null : cameraFile.getAbsolutePath();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (cameraFile == null && currentPicturePath != null) {
            cameraFile = new File(currentPicturePath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void processBitmap(Bitmap bitmap) {
        uploadingImage = currentPicturePath != null ? currentPicturePath : "";
        try {
            super.processBitmap(bitmap);
        } finally {
            uploadingImage = null;
            currentPicturePath = null;
        }
    }

    /** Forgets a picture left from an earlier opening of the screen. */
    public void reset() {
        uploadingImage = null;
    }

    @Override
    public void clear() {
        super.clear();
        delegate = null;
        currentPicturePath = null;
        uploadingImage = null;
    }
}
