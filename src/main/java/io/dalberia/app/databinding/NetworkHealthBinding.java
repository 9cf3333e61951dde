package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import x260ky.m720gs.a2m0t.wz00h.R;

public final class NetworkHealthBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private NetworkHealthBinding(@NonNull View rootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of NetworkHealthBinding and adds it as a child of <code>parent</code>.
   *
   * @param inflater the layout inflater used for inflation.
   * @param parent the view group to add the inflated layout as a child.
   */
  @NonNull
  public static NetworkHealthBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check makes a null parent fail with the message "parent", even though the
    // parameter is annotated non-null.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This overload always attaches the layout to parent and then binds parent itself. getRoot
    // therefore returns parent, not a view created from the layout.
    inflater.inflate(R.layout.activity_network_health, parent);
    return bind(parent);
  }

  /**
   * Binds the provided {@code rootView} to an instance of NetworkHealthBinding.
   *
   * @param rootView the View for which to return an NetworkHealthBinding.
   * @return A ready-to-use instance of NetworkHealthBinding.
   */
  @NonNull
  public static NetworkHealthBinding bind(@NonNull View rootView) {
    // Here recyclerView holds the id and recyclerViewId holds the found view.
    int recyclerView = R.id.recyclerView;
    RecyclerView recyclerViewId = ViewBindings.findChildViewById(rootView, recyclerView);
    if (recyclerViewId == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(recyclerView)));
    }

    return new NetworkHealthBinding(rootView, recyclerViewId);
  }
}
