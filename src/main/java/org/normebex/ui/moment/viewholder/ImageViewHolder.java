/*
 * Shows a moment's photos in a MultiImageView inflated into the holder's view stub, and sends taps
 * on a photo to the action delegate. bindData first calls updateImages, which builds a string tag
 * from the files' server keys or local file names and compares it with the tag stored on the
 * MultiImageView. Only when that reports a change does bindData reset visibility, the image list
 * and the click listener. inflateBody must run before bindData, since bindData reads imageView.
 */
package org.normebex.ui.moment.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import java.util.ArrayList;
import java.util.List;

import org.normebex.ui.moment.componets.MultiImageView;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ImageViewHolder extends MomentViewHolder {

  /**
   * Set by inflateBody; null until then.
   */
  public MultiImageView imageView;
  /**
   * Plain holder for a string, separate from the images tag that bindData compares.
   */
  private String tag;

  public ImageViewHolder(View itemView) {
    super(itemView, 1);
  }

  /**
   * Copies files into a new ArrayList and passes it to the delegate with the grid's image views
   * and the tapped position. Does nothing when no delegate is set.
   */
  private void onImageClick(List<MomentFileDM> files, View view, int position) {
    if (actionDelegate != null) {
      ArrayList<MomentFileDM> imageUrls = new ArrayList<>(files);
      actionDelegate.onImagesClicked(imageView.getImageViews(), imageUrls, position);

    }
  }

  @Override
  public void inflateBody(int viewType, ViewStub viewStub) {
    if (viewStub == null)
      throw new IllegalArgumentException("viewStub is null...");

    viewStub.setLayoutResource(R.layout.viewstub_imgbody);
    View inflated = viewStub.inflate();
    imageView = (MultiImageView) inflated.findViewById(R.id.multiImageView);
  }

  @Override
  public void bindData(MomentDM momentDM) {
    String oldTag = imageView.getImagesTag();
    List<MomentFileDM> files = momentDM.getFiles();
    boolean update = updateImages(oldTag, files, imageView);
    if (update) {
      // An empty list hides the grid and keeps the earlier list and listener.
      boolean serArray = files.size() > 0;
      imageView.setVisibility(serArray ? View.VISIBLE : View.GONE);
      if (serArray) {
        imageView.setList(files);
        imageView.setOnItemClickListener((view, position) -> onImageClick(files, view, position));
      }
    }
  }

  /**
   * Returns true when the images must be reloaded. A tag joins each file's key, or the last path
   * segment of its file name, in order. With no stored tag, the new tag is saved and true is
   * returned.
   */
  private boolean updateImages(String oldTag, List<MomentFileDM> photos, MultiImageView imageView) {

    if (TextUtils.isEmpty(oldTag)) {

      StringBuilder stringBuilder = new StringBuilder();
      for (int i = 0; i < photos.size(); i++) {
        String fileKey = photos.get(i).getFileKey();
        if (TextUtils.isEmpty(fileKey)) {
          fileKey = photos.get(i).getFileName();
          if (fileKey.contains("/")) {
            fileKey = fileKey.substring(fileKey.lastIndexOf("/") + 1);
          }
        }
        stringBuilder.append(fileKey);
      }
      String newTag = stringBuilder.toString();
      imageView.setImagesTag(newTag);
      return true;
    } else {
      // Both the key string and the local-name string are built so that a switch from local to
      // uploaded files can be recognised.
      StringBuilder newTagBuilder = new StringBuilder();
      StringBuilder newLocalBuilder = new StringBuilder();

      for (int i = 0; i < photos.size(); i++) {
        String fileKey = photos.get(i).getFileKey();
        String fileName = photos.get(i).getFileName();
        if (fileName != null && fileName.contains("/")) {
          fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }

        if (fileKey != null) {
          newTagBuilder.append(fileKey);
        }
        if (fileName != null) {
          newLocalBuilder.append(fileName);
        }
      }
      String newTag = newTagBuilder.toString();
      String newLocal = newLocalBuilder.toString();
      // No keys yet means the files are still local, so only the local-name string is compared.
      if(TextUtils.isEmpty(newTag)){
        if (oldTag.equals(newLocal)) {
          return false;
        } else {
          imageView.setImagesTag(newLocal);
          return true;
        }
      }else{
        // The old tag came from local names of files that now have keys. For example, old tag
        // "a.jpg" with key "k1" and name "/sdcard/a.jpg": the tag becomes "k1" but false is
        // returned, so the images on screen are kept.
        if(oldTag.equals(newLocal)){
          imageView.setImagesTag(newTag);
          return false;
        }else{
          // Otherwise keys are compared, and a match means these uploaded files are already bound.
          if(oldTag.equals(newTag)){
            return false;
          }else{
            imageView.setImagesTag(newTag);
            return true;
          }
        }
      }

    }
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }
}
