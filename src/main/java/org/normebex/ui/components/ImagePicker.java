package org.normebex.ui.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.ui.ActionBar.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the phone's albums for a screen: the system's picker is started from the
 * fragment, and the chosen picture is copied into the cache and handed back as file and bitmap.
 */
public class ImagePicker {

    public interface Callback {
        void onCancel();

        void onImageSelected(File file, Bitmap bitmap);
    }

    public static final int REQUEST_ALBUM = 32;

    private final Activity activity;
    private final BaseFragment fragment;
    private Callback callback;
    private File selectedFile;

    public ImagePicker(Activity activity, BaseFragment fragment, Callback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.callback = callback;
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** Makes the file the chosen picture, as if it had been picked. */
    public void selectFile(File file) {
        selectedFile = file;
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    /** The path of the chosen picture, kept across a restart of the screen; null before one is chosen. */
    public String getCurrentPath() {
        return selectedFile == null ? null : selectedFile.getAbsolutePath();
    }

    public void restorePath(String path) {
        if (path != null) {
            selectedFile = new File(path);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_ALBUM || callback == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            callback.onCancel();
            return;
        }
        File file = new File(AndroidUtilities.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            FileLog.e(e);
            callback.onCancel();
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            callback.onCancel();
            return;
        }
        selectedFile = file;
        callback.onImageSelected(file, bitmap);
    }

    /** The screen is gone: nothing more is reported. */
    public void onDestroy() {
        callback = null;
    }
}
