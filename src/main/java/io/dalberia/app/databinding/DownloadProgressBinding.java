/*
 * Binds the views of the c_buoycircle_download_progress layout: a RelativeLayout root with a
 * ProgressBar, a message TextView, a RelativeLayout container and a progress TextView. inflate
 * creates the view tree from the layout and passes it to bind. bind fetches all four children by
 * id in a fixed order and either returns a binding that holds them or throws, naming the first id
 * it could not find. The binding's fields are final and set once in the private constructor.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class DownloadProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar downloadInfoProgress;

  @NonNull
  public final TextView messageText;

  /**
   * Filled from the view whose id is progress_bar, passed in through the constructor parameter
   * named progressBar; the field name differs from the id.
   */
  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final TextView progressText;

  private DownloadProgressBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar downloadInfoProgress, @NonNull TextView messageText,
      @NonNull RelativeLayout progressBar, @NonNull TextView progressText) {
    this.rootView = rootView;
    this.downloadInfoProgress = downloadInfoProgress;
    this.messageText = messageText;
    this.progressContainer = progressBar;
    this.progressText = progressText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The view is added below when attachToParent is
    // true, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.c_buoycircle_download_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadProgressBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.download_info_progress;
      ProgressBar downloadInfoProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadInfoProgress == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      RelativeLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      // Reached only once all four lookups succeed; rootView must be a RelativeLayout or the cast
      // throws.
      return new DownloadProgressBinding((RelativeLayout) rootView, downloadInfoProgress,
          messageText, progressContainer, progressText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
