/*
 * Gives typed access to the twelve views of the activity_pwdrp_detail layout, whose root is a
 * LinearLayout. Callers reach an instance through inflate, which inflates the layout and passes
 * its root to bind, or through bind directly on an existing tree. bind looks each id up in order
 * and stops at the first one absent, throwing with that id's resource name. Otherwise all public
 * fields are non-null for the life of the binding. Nothing is mutable after construction, so one
 * instance can be kept alongside its view tree.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.common.RecyclerListView;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class ActivityPwdrpDetailBinding implements ViewBinding {
  /**
   * Cast from the view given to bind, so a tree whose root is not a LinearLayout fails with
   * ClassCastException after all lookups have passed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amountUnitView;

  @NonNull
  public final TextView amountView;

  /**
   * A ConstraintLayout Group is a helper that applies visibility to the views it references rather
   * than a container, so it is looked up like any other child.
   */
  @NonNull
  public final Group amountViewGroup;

  @NonNull
  public final BackupImageView avatarImageView;

  @NonNull
  public final TextView bottomTipView;

  @NonNull
  public final RecyclerListView listView;

  @NonNull
  public final ConstraintLayout middleContainer;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView rpStatusView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView viewPwdView;

  @NonNull
  public final TextView walletView;

  /**
   * Only bind calls this, and only once every lookup has returned a view, so no argument can be
   * null here.
   */
  private ActivityPwdrpDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView amountUnitView, @NonNull TextView amountView, @NonNull Group amountViewGroup,
      @NonNull BackupImageView avatarImageView, @NonNull TextView bottomTipView,
      @NonNull RecyclerListView listView, @NonNull ConstraintLayout middleContainer,
      @NonNull TextView nameView, @NonNull TextView rpStatusView, @NonNull TextView titleView,
      @NonNull TextView viewPwdView, @NonNull TextView walletView) {
    this.rootView = rootView;
    this.amountUnitView = amountUnitView;
    this.amountView = amountView;
    this.amountViewGroup = amountViewGroup;
    this.avatarImageView = avatarImageView;
    this.bottomTipView = bottomTipView;
    this.listView = listView;
    this.middleContainer = middleContainer;
    this.nameView = nameView;
    this.rpStatusView = rpStatusView;
    this.titleView = titleView;
    this.viewPwdView = viewPwdView;
    this.walletView = walletView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for a detached root with no parent to supply layout params.
   */
  @NonNull
  public static ActivityPwdrpDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPwdrpDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the call returns the inflated root itself; the parent only
    // supplies layout params for it.
    View root = inflater.inflate(R.layout.activity_pwdrp_detail, parent, false);
    if (attachToParent) {
      // Adding the root by hand keeps the return value pointing at the layout root even when
      // attaching; attachToParent true with a null parent fails at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPwdrpDetailBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so the error below names the missing view.
    int id;
    // Leaving this block by break means a lookup failed and control falls to the throw; finishing
    // it means every view was found.
    missingId: {
      id = R.id.amountUnitView;
      TextView amountUnitView = ViewBindings.findChildViewById(rootView, id);
      if (amountUnitView == null) {
        break missingId;
      }

      id = R.id.amountView;
      TextView amountView = ViewBindings.findChildViewById(rootView, id);
      if (amountView == null) {
        break missingId;
      }

      // Example: if amountUnitView and amountView resolve but amountViewGroup does not, the break
      // happens with id set to R.id.amountViewGroup, and the remaining nine lookups never run.
      id = R.id.amountViewGroup;
      Group amountViewGroup = ViewBindings.findChildViewById(rootView, id);
      if (amountViewGroup == null) {
        break missingId;
      }

      id = R.id.avatarImageView;
      BackupImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.bottomTipView;
      TextView bottomTipView = ViewBindings.findChildViewById(rootView, id);
      if (bottomTipView == null) {
        break missingId;
      }

      id = R.id.listView;
      RecyclerListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.middleContainer;
      ConstraintLayout middleContainer = ViewBindings.findChildViewById(rootView, id);
      if (middleContainer == null) {
        break missingId;
      }

      id = R.id.nameView;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.rpStatusView;
      TextView rpStatusView = ViewBindings.findChildViewById(rootView, id);
      if (rpStatusView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.viewPwdView;
      TextView viewPwdView = ViewBindings.findChildViewById(rootView, id);
      if (viewPwdView == null) {
        break missingId;
      }

      id = R.id.walletView;
      TextView walletView = ViewBindings.findChildViewById(rootView, id);
      if (walletView == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order; the types alone would not
      // catch a swap of two TextViews.
      return new ActivityPwdrpDetailBinding((LinearLayout) rootView, amountUnitView, amountView,
          amountViewGroup, avatarImageView, bottomTipView, listView, middleContainer, nameView,
          rpStatusView, titleView, viewPwdView, walletView);
    }
    // Converts the stored id into its resource name so the message shows a readable entry instead
    // of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
