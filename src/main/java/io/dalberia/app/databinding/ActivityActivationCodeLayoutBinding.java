/*
 * Holds typed references to the views of the activation code layout, whose root is a
 * RelativeLayout with an EditText, a TextView and a plain View inside it. The inflate overloads
 * build the view tree from the layout resource and pass its root to bind. bind finds each child by
 * id and only then creates the holder, so every public field is set and non-null.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class ActivityActivationCodeLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText inviteCodeView;

  @NonNull
  public final TextView leaveMsgTv;

  @NonNull
  public final View line;

  private ActivityActivationCodeLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText inviteCodeView, @NonNull TextView leaveMsgTv, @NonNull View line) {
    this.rootView = rootView;
    this.inviteCodeView = inviteCodeView;
    this.leaveMsgTv = leaveMsgTv;
    this.line = line;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActivationCodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivationCodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so the parent only supplies layout params; attaching happens
    // through addView, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_activation_code_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivationCodeLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id naming
    // the first view that was not found, and the code after the block turns it into a readable
    // resource name for the exception.
    missingId: {
      id = R.id.inviteCodeView;
      EditText inviteCodeView = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeView == null) {
        break missingId;
      }

      id = R.id.leaveMsgTv;
      TextView leaveMsgTv = ViewBindings.findChildViewById(rootView, id);
      if (leaveMsgTv == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      return new ActivityActivationCodeLayoutBinding((RelativeLayout) rootView, inviteCodeView,
          leaveMsgTv, line);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
