/*
 * Lets the user set a new cover image, either from an album or from a camera capture, and reports
 * the chosen file path through a COVER_FILE_CHANGED notification. createView builds two tappable
 * rows: the first calls openGallery and the second calls openCamera. A camera capture, or an image
 * from the system picker that is copied into the cache, lands in capturedPath. onActivityResult
 * then reads its EXIF rotation and opens PhotoViewer so the user can confirm or edit it before the
 * path is posted. A pick from PhotoAlbumPicker is posted directly. PhotoViewer is blocked as soon
 * as either source is opened and unblocked only when the fragment is destroyed.
 */
package org.normebex.ui.moment.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.VideoEditedInfo;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.PhotoViewer;
import org.normebex.tgnet.TLRPC;

import java.util.HashMap;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * 封面选择
 */
public class ChangeCoverFragment extends BaseFragment {


    private ImageView imageView;
    private final static String TAG = "ChangeHeaderActivity";
    /**
     * Set to the parent activity in createView and used as the Context for the text rows and the
     * bottom image view.
     */
    private Context context;
    /**
     * Absolute path of the pending image: the camera output file set in openCamera, or the cached
     * copy made in onActivityResult. It is reset to null once PhotoViewer has been opened with it.
     */
    private String capturedPath = null;



    /**
     * Launches the system camera with a fresh file as its output. Without camera permission it
     * asks for it under code 19 and returns. onRequestPermissionsResultFragment then calls this
     * method again once the permission is granted.
     */
    public void openCamera() {
        // Set before the permission check, so the block also holds when the method returns early.
        // Only onFragmentDestroy clears it.
        PhotoViewer.getInstance().setBlocked(true);
        if (getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 19);
            return;
        }
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Create the File where the photo should go
            File photoFile = AndroidUtilities.createImageFile();
            // When createImageFile returns null, the intent still starts without EXTRA_OUTPUT, and
            // capturedPath keeps whatever value it had before.
            if (photoFile != null) {
                // The file is exposed as a FileProvider content URI, and the two flags let the
                // camera app write to it and read it back.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getParentActivity(), "x260ky.m720gs.a2m0t.wz00h.provider", photoFile));
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                capturedPath = photoFile.getAbsolutePath();
            }
            // Request code 13 is handled in onActivityResult, as is 21 from the system picker.
            startActivityForResult(takePictureIntent, 13);
        } catch (Exception e) {
            // Any exception, whether from creating the file or from starting the intent, is only
            // logged. No activity result follows.
            FileLog.logException(e);
        }
    }

    /**
     * Opens the in-app album picker, if the gallery permission check passes. Closing that picker
     * falls back to the system content picker (code 21). Selecting photos posts the first path
     * right away.
     */
    public void openGallery() {
        PhotoViewer.getInstance().setBlocked(true);
        if (!AndroidUtilities.checkGalleryPermission(getParentActivity())) {
            return;
        }

        PhotoAlbumPicker fragment = new PhotoAlbumPicker(true, false,false,null);
        fragment.setDelegate(new PhotoAlbumPicker.PhotoAlbumPickerListener() {
            @Override
            public void onPickerClosed() {
                try {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 21);
                } catch (Exception e) {
                    FileLog.logException(e);
                }
            }

            @Override
            public void onPhotosSelected(ArrayList<String> selected, ArrayList<String> captions, ArrayList<Integer> orientations, ArrayList<MediaController.MediaEntry> videos, ArrayList<ArrayList<TLRPC.MessageEntity>> entities, ArrayList<MediaController.PhotoEntry> photoEntries, HashMap<Integer, MediaController.MediaEntry> selectedPhotos) {
                AndroidUtilities.runOnUIThread(() -> {
                    // Only the first selected path is posted, and any further selections are
                    // ignored.
                    String path = selected.get(0);
                    getNotificationCenter().postNotificationName(NotificationCenter.COVER_FILE_CHANGED, path);
                });
                // This runs immediately, while the notification is still queued for the UI thread,
                // so the fragment may already be finishing when the path is posted.
                finishFragment();
            }
        });
        presentFragment(fragment);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // An image chosen in the system picker (request code 21) is copied into the cache and
        // then taken like a capture. Cancelled results and every other request code are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 21 && data != null) {
            capturedPath = MediaController.copyToCache(data.getData(), "jpg");
        }
        // Because && binds tighter than ||, this reads as RESULT_OK and (code 13, or code 21 with
        // a non-null path). Example: code 21 where copyToCache returned null is skipped, while
        // code 13 is not checked for a path here.
        if (resultCode == Activity.RESULT_OK && (requestCode == 13 || requestCode == 21 && capturedPath != null)) {
            // Any viewer already open is closed first, then reattached to this fragment's activity
            // before it opens again.
            PhotoViewer.getInstance().closeViewer(getParentActivity());
            PhotoViewer.getInstance().setParentActivity(getParentActivity());
            // Remains 0 for ORIENTATION_NORMAL, for any EXIF value the switch does not list, and
            // when reading the tags throws.
            int orientation = 0;
            try {
                ExifInterface ei = new ExifInterface(capturedPath);
                int exif = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (exif) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;
                }
            } catch (Exception e) {
                FileLog.logException(e);
            }
            final ArrayList<MediaController.MediaEntry> mediaList = new ArrayList<>();
            // The path is wrapped in a one-element list together with the rotation in degrees,
            // such as 90 for ORIENTATION_ROTATE_90, as the viewer's only item.
            MediaController.MediaEntry mediaEntry = new MediaController.MediaEntry(0, 0, 0L, capturedPath, orientation, false);
            mediaList.add(mediaEntry);
            PhotoViewer.getInstance().openPhotoForSelect(mediaList, 0, 1, new PhotoViewer.PhotoViewerAdapter() {
                public boolean isEditingDisabled() {
                    return false;
                }

                @Override
                public void onPhotoSelected(int index, VideoEditedInfo videoEditedInfo) {
                    // Reads the same entry object that was handed to the viewer, not capturedPath,
                    // which has been nulled by the time this runs.
                    MediaController.MediaEntry entry = mediaList.get(0);
                    // Prefers imagePath (the edited copy) over path. Either can be null, and null is then posted
                    // as the cover path.
                    final String path = entry.imagePath == null ? entry.path == null ? null : entry.path : entry.imagePath;

                    AndroidUtilities.runOnUIThread(() -> {
                        getNotificationCenter().postNotificationName(NotificationCenter.COVER_FILE_CHANGED, path);
                    });

                    // The fragment is removed from the stack and also finished, so nothing of it
                    // is left after a selection.
                    removeSelfFromStack();
                    finishFragment();
                }
            }, null);
            // Cleared right after the viewer opens, so a later result cannot reuse this path.
            capturedPath = null;
        }

    }


    @Override
    public boolean onFragmentCreate() {
        return true;
    }


    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Undoes the setBlocked(true) made in openCamera or openGallery.
        PhotoViewer.getInstance().setBlocked(false);
    }

    @Override
    public View createView(Context context) {
        this.context = getParentActivity();
        fragmentView = new FrameLayout(context);
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setAnimationsEnabled(true);
        actionBar.setAllowTitleUpdates(false);
        actionBar.setTitle(LocaleController.getString("ChangeCover", R.string.ChangeCover));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // An id of -1 is the back icon, and it only removes this fragment.
                if (id == -1) {
                    removeSelfFromStack();
                }
            }
        });
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.getColor("discoveryBackground"));

        {
            FrameLayout layout = new FrameLayout(context);
            // Each row is 48 dp tall. This one starts 15 dp from the top and the next at 63 dp,
            // since 15 + 48 = 63, so the rows sit flush.
            frameLayout.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP, 0, 15, 0, 0));
            TextView textView = new TextView(this.context);
            layout.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0, 0));
            textView.setText(LocaleController.getString("Select from Album", R.string.SelectFromAlbum));
            textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
            ImageView arrowView = new ImageView(context);
            arrowView.setImageResource(R.drawable.icon_right);
            layout.addView(arrowView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0.0f, 0, 10.0f, 0));
        }

        {
            FrameLayout layout = new FrameLayout(context);
            frameLayout.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP, 0, 63, 0, 0));
            TextView textView = new TextView(this.context);
            layout.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0, 0));
            textView.setText(LocaleController.getString("Take Photo", R.string.TakePhoto));
            textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
            ImageView arrowView = new ImageView(context);
            arrowView.setImageResource(R.drawable.icon_right);
            layout.addView(arrowView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0.0f, 0, 10.0f, 0));
        }
        // The click targets are found by child index. Index 0 is the album row and index 1 is the
        // camera row, because of the order they were added in, so inserting a view before them
        // would shift these indices.
        frameLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        frameLayout.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        imageView = new ImageView(this.context);
        // Added after both rows, so the index lookups above are not affected.
        frameLayout.addView(imageView, LayoutHelper.createFrame(150, 150, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        return fragmentView;
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        // Code 19 matches the request in openCamera. Only one permission is asked for, so only
        // grantResults[0] is checked.
        if (requestCode == 19) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
    }





}
