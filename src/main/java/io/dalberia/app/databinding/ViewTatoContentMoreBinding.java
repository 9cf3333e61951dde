/*
 * Holds the views of a layout with a LinearLayout root, a LinearLayout used as a login button and
 * the TextView that shows its text. The inflate overloads create the tree, and bind finds both
 * children by id, building the holder only when both are present.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class ViewTatoContentMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnGoogleLogin;

  @NonNull
  public final TextView tvGoogleLoginText;

  private ViewTatoContentMoreBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnGoogleLogin, @NonNull TextView tvGoogleLoginText) {
    this.rootView = rootView;
    this.btnGoogleLogin = btnGoogleLogin;
    this.tvGoogleLoginText = tvGoogleLoginText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTatoContentMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTatoContentMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the detached root is added with addView, so parent may be null
    // only when that flag is false.
    View root = inflater.inflate(R.layout.view_tato_content_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTatoContentMoreBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id on the lookup that failed: the button row's id if that row is absent, and
    // the text's id otherwise. The code below names it in the exception.
    missingId: {
      id = R.id.btn_google_login;
      LinearLayout btnGoogleLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogleLogin == null) {
        break missingId;
      }

      id = R.id.tv_google_login_text;
      TextView tvGoogleLoginText = ViewBindings.findChildViewById(rootView, id);
      if (tvGoogleLoginText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, which must match the layout's root element.
      return new ViewTatoContentMoreBinding((LinearLayout) rootView, btnGoogleLogin,
          tvGoogleLoginText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
