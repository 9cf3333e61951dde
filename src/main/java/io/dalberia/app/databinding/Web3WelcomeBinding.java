/*
 * Wraps the welcome_web3_view layout, whose root is a FrameLayout, with typed references to two
 * text views and a ConstraintLayout. The inflate overloads converge on the three-argument form,
 * which inflates and calls bind. bind checks the three ids in declaration order and builds the
 * holder only when all resolve. Otherwise it throws with the first missing id's resource name.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class Web3WelcomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvWeb3Welcome;

  @NonNull
  public final TextView tvWelcomeToWeb3;

  @NonNull
  public final ConstraintLayout welcomeWeb3Content;

  private Web3WelcomeBinding(@NonNull FrameLayout rootView, @NonNull TextView tvWeb3Welcome,
      @NonNull TextView tvWelcomeToWeb3, @NonNull ConstraintLayout welcomeWeb3Content) {
    this.rootView = rootView;
    this.tvWeb3Welcome = tvWeb3Welcome;
    this.tvWelcomeToWeb3 = tvWelcomeToWeb3;
    this.welcomeWeb3Content = welcomeWeb3Content;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Web3WelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Web3WelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the parent only contributes layout params; addView then
    // attaches it exactly once when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.welcome_web3_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Web3WelcomeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups stop at the first null. For example, if tv_web3_welcome resolves but
    // tv_welcome_to_web3 does not, id is R.id.tv_welcome_to_web3 at the break, and
    // welcome_web3_content is never looked up.
    missingId: {
      id = R.id.tv_web3_welcome;
      TextView tvWeb3Welcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWeb3Welcome == null) {
        break missingId;
      }

      id = R.id.tv_welcome_to_web3;
      TextView tvWelcomeToWeb3 = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcomeToWeb3 == null) {
        break missingId;
      }

      id = R.id.welcome_web3_content;
      // Typed as ConstraintLayout, so a view under this id of another class throws
      // ClassCastException rather than the missing-view error.
      ConstraintLayout welcomeWeb3Content = ViewBindings.findChildViewById(rootView, id);
      if (welcomeWeb3Content == null) {
        break missingId;
      }

      // The root is cast, not looked up, so the layout's top element must be a FrameLayout.
      return new Web3WelcomeBinding((FrameLayout) rootView, tvWeb3Welcome, tvWelcomeToWeb3,
          welcomeWeb3Content);
    }
    // Reached only through a break, so id still names the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
