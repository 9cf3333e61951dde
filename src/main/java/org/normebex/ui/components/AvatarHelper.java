/*
 * Picks or shoots a picture and turns it into an upload for the screen in parentFragment.
 * openCamera and openGallery start an activity under their own request code, and the screen must
 * pass its onActivityResult on here. That method reads the picture by request code and gives it to
 * processBitmap. cameraFile links openCamera to the later camera result, so a camera result is
 * only read after openCamera ran on this same instance.
 */
package org.normebex.ui.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.Utilities;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a new avatar from the camera or the albums for a screen: the picture is scaled down to at
 * most 800 pixels a side, saved as JPEG in the cache and handed to uploadCallback as the input
 * file to send, with its small and big photo sizes.
 */
public class AvatarHelper {

    public interface UploadCallback {
        void onUploaded(TLRPC.InputFile file, TLRPC.PhotoSize small, TLRPC.PhotoSize big);
    }

    public static final int REQUEST_CAMERA = 13;
    public static final int REQUEST_GALLERY = 14;

    public BaseFragment parentFragment;
    public UploadCallback uploadCallback;
    protected File cameraFile;

    public void openCamera() {
        if (parentFragment == null) {
            return;
        }
        // The current time in the name gives each capture its own file, and onActivityResult reads
        // the photo back from this path through cameraFile.
        cameraFile = new File(AndroidUtilities.getCacheDir(), "avatar_camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        parentFragment.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openGallery() {
        if (parentFragment == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        parentFragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a screen or activity already gone, ends here quietly, since the
        // gallery branch needs the activity's content resolver.
        if (resultCode != Activity.RESULT_OK || parentFragment == null || parentFragment.getParentActivity() == null) {
            return;
        }
        Bitmap bitmap = null;
        // The camera writes its photo to cameraFile rather than into data, so only that file is
        // decoded.
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            bitmap = BitmapFactory.decodeFile(cameraFile.getAbsolutePath());
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            try (InputStream in = parentFragment.getParentActivity().getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
        if (bitmap != null) {
            processBitmap(bitmap);
        }
    }

    /** Scales and saves the picture and hands it on as the file to upload. */
    public void processBitmap(Bitmap bitmap) {
        // For example, a 4000x3000 photo gives a scale of 800/4000 = 0.2 and becomes 800x600,
        // while a 600x400 picture keeps a scale of 1 and is never enlarged.
        float scale = Math.min(1f, 800f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, ...) keeps a very thin picture from rounding to zero pixels on one side.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = new File(AndroidUtilities.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 87, out);
        } catch (Exception e) {
            FileLog.e(e);
            return;
        }
        // The input file gets a random id, one part, and the local cache path as its name.
        TLRPC.InputFile inputFile = new TLRPC.InputFile();
        inputFile.id = Utilities.random.nextLong();
        inputFile.parts = 1;
        inputFile.name = file.getAbsolutePath();
        // Both sizes hold only dimensions worked out from the scaled picture, so 800x600 gives
        // small 160x120 and big 800x600.
        TLRPC.PhotoSize small = size(scaled, 160);
        TLRPC.PhotoSize big = size(scaled, 800);
        if (uploadCallback != null) {
            uploadCallback.onUploaded(inputFile, small, big);
        }
    }

    private static TLRPC.PhotoSize size(Bitmap bitmap, int side) {
        TLRPC.PhotoSize size = new TLRPC.PhotoSize();
        float scale = Math.min(1f, (float) side / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        size.w = Math.round(bitmap.getWidth() * scale);
        size.h = Math.round(bitmap.getHeight() * scale);
        return size;
    }

    /** The screen is gone: no more results are handed on. */
    public void clear() {
        // Once cleared, onActivityResult stops at its null check, and processBitmap has no
        // callback to hand a result to.
        parentFragment = null;
        uploadCallback = null;
        cameraFile = null;
    }
}
