/*
 * Shows a moment's first video as a sized cover image with a play icon, its duration and a
 * long-press popup menu. bindData calls updateCoverTag to compare a tag built from the file's key
 * or local name with the cover's current tag. Only a change triggers resizing and redrawing of the
 * cover. Unpublished moments draw a frame taken from the local video file; published ones fetch
 * the cover through MomentsProtoController and attach the click handler once it loads. Each bind
 * rebuilds the popup for the bound moment and file, then enables long press to show it. Taps and
 * menu picks go to the action delegate.
 */
package org.normebex.ui.moment.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import kotlin.Unit;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.UserConfig;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.moment.componets.AudioPlayView;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class VideoViewHolder extends MomentViewHolder {

  /**
   * Set in inflateBody together with audioPlayView and timeView; bindData needs all three.
   */
  private BackupImageView coverView;
  private AudioPlayView audioPlayView;
  private TextView timeView;
  /**
   * Replaced by showMenu on every bindData and null until the first bind, so showPopupAt depends
   * on that order.
   */
  private PopupWindow popupWindow;
  /**
   * Menu entries with ids 3 and 4, matched by id in showMenu's listener.
   */
  private MomentMediaHelper.MenuItem2[] popupItems = {
          new MomentMediaHelper.MenuItem2(3, LocaleController.getString("slientPlayVideo", R.string.slientPlayVideo)),
          new MomentMediaHelper.MenuItem2(4, LocaleController.getString("Save", R.string.Save)),
  };

  public VideoViewHolder(View itemView) {
    super(itemView, 2);
  }

  private void showPopupAt(View anchorView, int rawX, int rawY) {
    // Places the popup's top-left corner 50dp left of and 70dp above the touch point, given in raw
    // screen coordinates.
    popupWindow.showAtLocation(anchorView, (Gravity.TOP | Gravity.LEFT), rawX - AndroidUtilities.dp(50), rawY - AndroidUtilities.dp(70));
  }

  private void showMenu(final MomentDM momentDM, final MomentFileDM videoFile) {
    popupWindow = MomentMediaHelper.getInstance().createOrientedMenuPopup(coverView.getContext(), popupItems, new MomentMediaHelper.PopupActionListener() {
      @Override
      public void onSelect(int itemId) {
        // The popup is dismissed before either action runs.
        popupWindow.dismiss();
        if (itemId == 3) {
          onSaveClick(momentDM);
        } else if (itemId == 4) {
          onVideoFileClick(videoFile);
        }
      }

      @Override
      public void onDismiss() {

      }
    }, 1);
  }

  private void onVideoFileClick(MomentFileDM videoFile) {
    if (actionDelegate != null) {
      actionDelegate.onFileClicked(videoFile.getFileIfExist());
    }
  }

  private void onSaveClick(MomentDM momentDM) {
    if (actionDelegate != null) {
      // Passes true and the moment's first file, whereas taps on the cover pass false.
      actionDelegate.onImageClicked(true, momentDM.getFiles().get(0), coverView);
    }
  }

  @Override
  public void inflateBody(int viewType, ViewStub viewStub) {

    if (viewStub == null)
      throw new IllegalArgumentException("viewStub is null...");

    viewStub.setLayoutResource(R.layout.viewstub_videobody);
    View inflated = viewStub.inflate();
    coverView = inflated.findViewById(R.id.video_frame);
    coverView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
    audioPlayView = inflated.findViewById(R.id.video_play);
    timeView = inflated.findViewById(R.id.video_time);
  }

  /**
   * Returns true when the cover must be redrawn. With an empty tag it stores the key, or the file
   * name's last path segment, and returns true.
   */
  private boolean updateCoverTag(String oldTag, MomentFileDM newFile, BackupImageView coverView) {
    if (TextUtils.isEmpty(oldTag)) {
      String fileKey = newFile.getFileKey();
      if (TextUtils.isEmpty(fileKey)) {
        fileKey = newFile.getFileName();
        if (fileKey.contains("/")) {
          fileKey = fileKey.substring(fileKey.lastIndexOf("/") + 1);
        }
      }
      coverView.setTag(fileKey);
      return true;
    } else {
      String newTag = newFile.getFileKey();
      String newLocalTag = newFile.getFileName();
      if (newLocalTag.contains("/")) {
        newLocalTag = newLocalTag.substring(newLocalTag.lastIndexOf("/") + 1);
      }

      // No key means the file is still local, so the comparison uses the name.
      if (TextUtils.isEmpty(newTag)) {
        if (oldTag.equals(newLocalTag)) {
          return false;
        } else {
          coverView.setTag(newLocalTag);
          return true;
        }
      } else {
        //完全相同的情况
        if (oldTag.equals(newTag)) {
          return false;
        } else {
          // The old tag is the local name of a file that is now uploaded. For example, "v.mp4"
          // with key "k9": the tag becomes "k9" but no change is reported, so the cover on screen
          // stays.
          if (oldTag.equals(newLocalTag)) {
            coverView.setTag(newTag);
            return false;
          } else {
            coverView.setTag(newTag);
            return true;
          }
        }
      }
    }
  }

  private void onCoverClick(final MomentFileDM momentFile, View v) {
    if (actionDelegate != null) {
      actionDelegate.onImageClicked(false, momentFile, coverView);
    }
  }

  /**
   * Both tap handlers make the same call; this one is attached once a fetched cover has loaded.
   */
  private void onCoverPress(final MomentFileDM momentFile, View v) {
    if (actionDelegate != null) {
      actionDelegate.onImageClicked(false, momentFile, coverView);
    }
  }

  /**
   * Callback for fetchMomentFile: shows the downloaded file, then makes the cover clickable.
   * Returns null as the Kotlin Unit result.
   */
  private Unit onCoverLoaded(final MomentFileDM momentFile, File file) {
    coverView.setImage(file.getPath(), null, null);
    coverView.setOnClickListener(v -> onCoverPress(momentFile, v));
    return null;
  }

  @Override
  public void bindData(MomentDM momentFM) {


    // Only the first file is shown, so the moment must hold at least one.
    MomentFileDM momentFileDM = momentFM.getFiles().get(0);
    //如果newTage和oldTag相同，则返回false
    boolean changed = updateCoverTag((String) coverView.getTag(), momentFileDM, coverView);
    if (changed) {

      int itemWidth = 0;
      int itemHeight = 0;

      int width = momentFileDM.getWidth();
      int height = momentFileDM.getHeight();
      // Missing dimensions are read from a thumbnail of the local file when it exists; otherwise
      // they stay 0.
      if (width == 0 || height == 0) {

        File file = new File(momentFileDM.getFileName());
        if (file.exists()) {
          Bitmap thumbnail = MomentMediaHelper.getInstance().getVideoThumbnail(file);
          width = thumbnail.getWidth();
          height = thumbnail.getHeight();
        }
      }
      if (width != 0 && height != 0) {
        // The height-to-width ratio keeps the aspect. A 1920x1080 video gives 0.5625, so the box
        // is 200dp wide and about 112dp high. Portrait videos use a 120dp width; square ones use
        // 160dp on each side.
        float scale = (float) height / width;
        if (width > height) {
          itemWidth = AndroidUtilities.dp((float) 200);
          itemHeight = (int) (itemWidth * scale);
        } else if (width < height) {
          itemWidth = AndroidUtilities.dp((float) 120);
          itemHeight = (int) (itemWidth * scale);
        } else {
          itemWidth = AndroidUtilities.dp((float) 160);
          itemHeight = itemWidth;
        }
      } else {

        // An unknown size falls back to a 120 by 160dp portrait box.
        itemWidth = AndroidUtilities.dp((float) 120);
        itemHeight = AndroidUtilities.dp((float) 160);
      }


      // The cover's layout params must be FrameLayout.LayoutParams for the casts below.
      ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
      ((FrameLayout.LayoutParams) layoutParams).width = itemWidth;
      ((FrameLayout.LayoutParams) layoutParams).height = itemHeight;
      coverView.setLayoutParams(layoutParams);
    }

    // The duration value is turned into a string before formatting.
    String videoDuration = String.valueOf(momentFileDM.getVideoDuration());
    timeView.setText(MomentMediaHelper.getInstance().formatDurationString(videoDuration));

    // Unpublished moments use the local file named by getFileName.
    if (!momentFM.isPublish()) {

      audioPlayView.setPlayIcon(audioPlayView.getContext(), R.drawable.btn_play, false, false);
      if (!TextUtils.isEmpty(momentFileDM.getFileName())) {
        File videoFile = new File(momentFileDM.getFileName());
        if (videoFile.exists()) {
          if (changed) {
            // The frame is regenerated only when the tag changed, so rebinding the same file does
            // not decode it again.
            coverView.setImageFrame(null, null, MomentMediaHelper.getInstance().getVideoFrame(videoFile));
          }
          coverView.setOnClickListener(v -> onCoverClick(momentFileDM, v));
        }
      }
    } else {

      // Resets the play icon when the stored tag is not the current key, and records the key.
      if (audioPlayView.getTag() != momentFileDM.getFileKey()) {
        audioPlayView.setTag(momentFileDM.getFileKey());
        audioPlayView.setPlayIcon(audioPlayView.getContext(), R.drawable.btn_play, false, false);
      }

      String fileKey = momentFileDM.getFileKey();
      if (!TextUtils.isEmpty(fileKey)) {
        // The placeholder shape shows until onCoverLoaded replaces it; the fetch's error callback
        // does nothing.
        if (changed) {
          coverView.setImageResource(R.drawable.shape_videocover);
          MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).fetchMomentFile(momentFileDM, file -> onCoverLoaded(momentFileDM, file), ignored -> null);

        }
      }
    }

    // Runs after the cover is bound, so the long-press listener below finds a popup built for this
    // moment.
    showMenu(momentFM, momentFileDM);
    coverView.setLongPressEnabled(true);
    coverView.setOnLongPressListener((v, x, y) -> {
      showPopupAt(v, x, y);
    });
  }
}
