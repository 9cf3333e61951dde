/*
 * Wraps the viewstub_passcode_setting layout, whose root is a LinearLayout, with typed references
 * to an EditText, a PasswordInput and two TextViews. The inflate overloads end in bind, which
 * looks up each child by id in declaration order. It builds the holder only when all four are
 * present and otherwise throws with the first missing id's resource name. Callers read the public
 * final fields and add getRoot() to a parent themselves unless they ask inflate to attach.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.normebex.ui.myviews.pwlib.PasswordInput;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class PasscodeSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etVcode;

  @NonNull
  public final PasswordInput inputPassword;

  @NonNull
  public final TextView tvPwdType;

  @NonNull
  public final TextView tvSettingTitle;

  private PasscodeSettingBinding(@NonNull LinearLayout rootView, @NonNull EditText etVcode,
      @NonNull PasswordInput inputPassword, @NonNull TextView tvPwdType,
      @NonNull TextView tvSettingTitle) {
    this.rootView = rootView;
    this.etVcode = etVcode;
    this.inputPassword = inputPassword;
    this.tvPwdType = tvPwdType;
    this.tvSettingTitle = tvSettingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasscodeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasscodeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false uses the parent only for layout params; attaching is done by addView
    // just after, and only when requested. That call needs a non-null parent.
    View root = inflater.inflate(R.layout.viewstub_passcode_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasscodeSettingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Checks stop at the first absent view. For example, with et_vcode present and inputPassword
    // absent, id is R.id.inputPassword at the break, and tv_pwd_type is not looked up.
    missingId: {
      id = R.id.et_vcode;
      EditText etVcode = ViewBindings.findChildViewById(rootView, id);
      if (etVcode == null) {
        break missingId;
      }

      id = R.id.inputPassword;
      // The PasswordInput lookup is typed by its variable, so a view with this id of another class
      // throws ClassCastException, not the missing-view error.
      PasswordInput inputPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputPassword == null) {
        break missingId;
      }

      id = R.id.tv_pwd_type;
      TextView tvPwdType = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdType == null) {
        break missingId;
      }

      id = R.id.tv_setting_title;
      TextView tvSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingTitle == null) {
        break missingId;
      }

      // The root is cast directly, so the inflated layout's top element must be a LinearLayout.
      return new PasscodeSettingBinding((LinearLayout) rootView, etVcode, inputPassword, tvPwdType,
          tvSettingTitle);
    }
    // Reached only through a break, so id names the lookup that failed, and getResourceName gives
    // its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
