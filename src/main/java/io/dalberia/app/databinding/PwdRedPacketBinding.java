/*
 * Wraps a layout whose root is a NestedScrollView in a holder of seventeen child views plus the
 * root. Callers either inflate the layout through an inflate overload, all of which end in bind,
 * or call bind on a view they already have. bind checks the required children in a fixed order and
 * returns the holder only when all seventeen were found. Otherwise it throws, naming the first
 * missing ID. The views, among them the editable field pwdEditView, are exposed as public final
 * fields.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.myviews.LoadingView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Every public field is final and non-null once built, because the only constructor is private and
 * bind rejects any missing view before calling it.
 */
public final class PwdRedPacketBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final BackupImageView avatarImageView;

  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final LinearLayout historyContainer;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final ImageFilterView luckImg;

  @NonNull
  public final TextView luckText1;

  @NonNull
  public final TextView luckText2;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageFilterView normalImg;

  @NonNull
  public final TextView normalText1;

  @NonNull
  public final TextView normalText2;

  @NonNull
  public final EditText pwdEditView;

  @NonNull
  public final TextView receivedHintText;

  @NonNull
  public final ConstraintLayout sendLuckContainer;

  @NonNull
  public final ConstraintLayout sendNormalContainer;

  @NonNull
  public final TextView shareTextView;

  /**
   * The argument order matches the field order, and bind must pass the views in this same order.
   * Several parameters share a type, such as luckText1, luckText2, normalText1 and normalText2, so
   * a swap would still compile but would bind the wrong view.
   */
  private PwdRedPacketBinding(@NonNull NestedScrollView rootView,
      @NonNull BackupImageView avatarImageView, @NonNull TextView confirmButton,
      @NonNull LinearLayout historyContainer, @NonNull LoadingView loadingView,
      @NonNull ImageFilterView luckImg, @NonNull TextView luckText1, @NonNull TextView luckText2,
      @NonNull ConstraintLayout mainContainer, @NonNull TextView nameTextView,
      @NonNull ImageFilterView normalImg, @NonNull TextView normalText1,
      @NonNull TextView normalText2, @NonNull EditText pwdEditView,
      @NonNull TextView receivedHintText, @NonNull ConstraintLayout sendLuckContainer,
      @NonNull ConstraintLayout sendNormalContainer, @NonNull TextView shareTextView) {
    this.rootView = rootView;
    this.avatarImageView = avatarImageView;
    this.confirmButton = confirmButton;
    this.historyContainer = historyContainer;
    this.loadingView = loadingView;
    this.luckImg = luckImg;
    this.luckText1 = luckText1;
    this.luckText2 = luckText2;
    this.mainContainer = mainContainer;
    this.nameTextView = nameTextView;
    this.normalImg = normalImg;
    this.normalText1 = normalText1;
    this.normalText2 = normalText2;
    this.pwdEditView = pwdEditView;
    this.receivedHintText = receivedHintText;
    this.sendLuckContainer = sendLuckContainer;
    this.sendNormalContainer = sendNormalContainer;
    this.shareTextView = shareTextView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PwdRedPacketBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwdRedPacketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns this layout's root. If attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_pwd_redpacket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwdRedPacketBinding bind(@NonNull View rootView) {
    int id;
    // Seventeen lookups follow. Each assigns id before searching, so a break leaves the failing ID
    // behind for the message after the block.
    missingId: {
      id = R.id.avatarImageView;
      // findChildViewById returns null when no view with the ID is found under the root, and that
      // null triggers the break. A view found with a different class makes the cast throw
      // ClassCastException instead.
      BackupImageView avatarImageView = (BackupImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      TextView confirmButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.historyContainer;
      LinearLayout historyContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (historyContainer == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LoadingView loadingView = (LoadingView) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.luckImg;
      ImageFilterView luckImg = (ImageFilterView) ViewBindings.findChildViewById(rootView, id);
      if (luckImg == null) {
        break missingId;
      }

      id = R.id.luckText1;
      TextView luckText1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (luckText1 == null) {
        break missingId;
      }

      id = R.id.luckText2;
      TextView luckText2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (luckText2 == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      ConstraintLayout mainContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.normalImg;
      ImageFilterView normalImg = (ImageFilterView) ViewBindings.findChildViewById(rootView, id);
      if (normalImg == null) {
        break missingId;
      }

      id = R.id.normalText1;
      TextView normalText1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (normalText1 == null) {
        break missingId;
      }

      id = R.id.normalText2;
      TextView normalText2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (normalText2 == null) {
        break missingId;
      }

      // This view must be an EditText or a subclass of it. A plain TextView with this ID would
      // pass the lookup but fail the cast.
      id = R.id.pwdEditView;
      EditText pwdEditView = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (pwdEditView == null) {
        break missingId;
      }

      id = R.id.receivedHintText;
      TextView receivedHintText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (receivedHintText == null) {
        break missingId;
      }

      id = R.id.sendLuckContainer;
      ConstraintLayout sendLuckContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (sendLuckContainer == null) {
        break missingId;
      }

      id = R.id.sendNormalContainer;
      ConstraintLayout sendNormalContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (sendNormalContainer == null) {
        break missingId;
      }

      id = R.id.shareTextView;
      TextView shareTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (shareTextView == null) {
        break missingId;
      }

      // The root must be a NestedScrollView, or this cast throws even though every child was
      // found.
      return new PwdRedPacketBinding((NestedScrollView) rootView, avatarImageView, confirmButton,
          historyContainer, loadingView, luckImg, luckText1, luckText2, mainContainer,
          nameTextView, normalImg, normalText1, normalText2, pwdEditView, receivedHintText,
          sendLuckContainer, sendNormalContainer, shareTextView);
    }
    // This line is reached only through a break, so id is the last ID assigned. For example, if
    // loadingView is absent, the three earlier lookups succeed and the message names the
    // loadingView ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
