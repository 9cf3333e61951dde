/*
 * Binds the email_register_layout views: a ConstraintLayout root with a divider View, an
 * EditTextBoldCursor, a LinearLayout and five TextViews. The two inflate overloads build the view
 * tree from the layout and pass its root to bind, and bind can also be called directly on an
 * existing tree. bind fetches the eight children by id one after another and stops at the first
 * one that is absent. If all are found, the private constructor stores them in final public fields
 * that the caller reads after binding.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.normebex.ui.components.EditTextBoldCursor;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class EmailRegisterLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final EditTextBoldCursor emailEditText;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView emailTipText;

  @NonNull
  public final TextView incorrectEmailText;

  @NonNull
  public final TextView phoneLoginText;

  @NonNull
  public final TextView titleText;

  /**
   * Parameter names follow the layout ids (divider1, etEmail, llEmail, tvEmail and so on), while
   * the fields use longer names. Each parameter is stored in the field at the same position in the
   * declaration order.
   */
  private EmailRegisterLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull View divider1,
      @NonNull EditTextBoldCursor etEmail, @NonNull LinearLayout llEmail,
      @NonNull TextView tvEmail, @NonNull TextView tvEmailTip,
      @NonNull TextView tvIncorrectEmail, @NonNull TextView tvPhoneLogin,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.divider = divider1;
    this.emailEditText = etEmail;
    this.emailLayout = llEmail;
    this.emailText = tvEmail;
    this.emailTipText = tvEmailTip;
    this.incorrectEmailText = tvIncorrectEmail;
    this.phoneLoginText = tvPhoneLogin;
    this.titleText = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only provides layout params. The explicit
    // addView below then attaches the view, which needs a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.email_register_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailRegisterLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.divider1;
      // Typed as a plain View, so any view class with id divider1 passes this check.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.etEmail;
      EditTextBoldCursor emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.ll_email;
      LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.tvEmailTip;
      TextView emailTipText = ViewBindings.findChildViewById(rootView, id);
      if (emailTipText == null) {
        break missingId;
      }

      id = R.id.tv_incorrect_email;
      TextView incorrectEmailText = ViewBindings.findChildViewById(rootView, id);
      if (incorrectEmailText == null) {
        break missingId;
      }

      id = R.id.tvPhoneLogin;
      TextView phoneLoginText = ViewBindings.findChildViewById(rootView, id);
      if (phoneLoginText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Only reached when all eight lookups found a view; the cast requires the root to be a
      // ConstraintLayout.
      return new EmailRegisterLayoutBinding((ConstraintLayout) rootView, divider, emailEditText,
          emailLayout, emailText, emailTipText, incorrectEmailText, phoneLoginText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception message ends with the full resource name of the first missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
