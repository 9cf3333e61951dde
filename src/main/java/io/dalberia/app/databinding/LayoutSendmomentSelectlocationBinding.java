/*
 * Binds the location picker layout, whose root is a SwipeToLoadLayout holding a refresh header, a
 * load-more footer and a RecyclerListView. bind finds each part by id in order and wraps the
 * header and footer in their own binding classes, so their inner views are reachable as nested
 * holders. It stops with an exception naming the first id it cannot find.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.componets.fresh.SwipeToLoadLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class LayoutSendmomentSelectlocationBinding implements ViewBinding {
  @NonNull
  private final SwipeToLoadLayout rootView;

  @NonNull
  public final SwipeLoadMoreFooterBinding swipeLoadMoreFooter;

  @NonNull
  public final SwipeRefreshHeaderBinding swipeRefreshHeader;

  @NonNull
  public final RecyclerListView swipeTarget;

  @NonNull
  public final SwipeToLoadLayout swipeToLoadLayout;

  private LayoutSendmomentSelectlocationBinding(@NonNull SwipeToLoadLayout rootView,
      @NonNull SwipeLoadMoreFooterBinding swipeLoadMoreFooter,
      @NonNull SwipeRefreshHeaderBinding swipeRefreshHeader, @NonNull RecyclerListView swipeTarget,
      @NonNull SwipeToLoadLayout swipeToLoadLayout) {
    this.rootView = rootView;
    this.swipeLoadMoreFooter = swipeLoadMoreFooter;
    this.swipeRefreshHeader = swipeRefreshHeader;
    this.swipeTarget = swipeTarget;
    this.swipeToLoadLayout = swipeToLoadLayout;
  }

  @Override
  @NonNull
  public SwipeToLoadLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSendmomentSelectlocationBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attach false means the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSendmomentSelectlocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, and addView attaches it afterwards when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_sendmoment_selectlocation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSendmomentSelectlocationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.swipe_load_more_footer;
      View swipeLoadMoreFooter = ViewBindings.findChildViewById(rootView, id);
      if (swipeLoadMoreFooter == null) {
        break missingId;
      }
      // The footer's own bind runs before the next lookup, so a child missing inside the footer
      // throws from that class rather than from the labeled block here.
      SwipeLoadMoreFooterBinding binding_swipeLoadMoreFooter = SwipeLoadMoreFooterBinding.bind(swipeLoadMoreFooter);

      id = R.id.swipe_refresh_header;
      View swipeRefreshHeader = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshHeader == null) {
        break missingId;
      }
      SwipeRefreshHeaderBinding binding_swipeRefreshHeader = SwipeRefreshHeaderBinding.bind(swipeRefreshHeader);

      id = R.id.swipe_target;
      RecyclerListView swipeTarget = ViewBindings.findChildViewById(rootView, id);
      if (swipeTarget == null) {
        break missingId;
      }

      // The root itself serves as the swipeToLoadLayout field, so getRoot and that field return
      // the same object; no lookup is needed and id is left unchanged.
      SwipeToLoadLayout swipeToLoadLayout = (SwipeToLoadLayout) rootView;

      return new LayoutSendmomentSelectlocationBinding((SwipeToLoadLayout) rootView,
          binding_swipeLoadMoreFooter, binding_swipeRefreshHeader, swipeTarget, swipeToLoadLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
