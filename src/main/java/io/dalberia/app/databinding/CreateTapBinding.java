/*
 * Wraps a layout that holds a radio group of three options in a holder that gives typed access to
 * its views. inflate builds the layout without letting the inflater attach it, adds it to a parent
 * if asked, and passes the root to bind. bind finds the five required children by ID in a fixed
 * order. It returns the holder, or throws an exception naming the first missing ID.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class CreateTapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton rbContacts;

  @NonNull
  public final RadioButton rbManage;

  @NonNull
  public final RadioButton rbRecent;

  @NonNull
  public final RadioGroup rgTap;

  @NonNull
  public final RelativeLayout rlTap;

  private CreateTapBinding(@NonNull LinearLayout rootView, @NonNull RadioButton rbContacts,
      @NonNull RadioButton rbManage, @NonNull RadioButton rbRecent, @NonNull RadioGroup rgTap,
      @NonNull RelativeLayout rlTap) {
    this.rootView = rootView;
    this.rbContacts = rbContacts;
    this.rbManage = rbManage;
    this.rbRecent = rbRecent;
    this.rgTap = rgTap;
    this.rlTap = rlTap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateTapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateTapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is this layout's root. Attaching happens
    // separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_group_create_tap_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateTapBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id set to the lookup that failed, and the code after the block turns that ID
    // into the exception message.
    missingId: {
      id = R.id.rb_contacts;
      RadioButton rbContacts = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (rbContacts == null) {
        break missingId;
      }

      id = R.id.rb_manage;
      RadioButton rbManage = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (rbManage == null) {
        break missingId;
      }

      id = R.id.rb_recent;
      RadioButton rbRecent = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (rbRecent == null) {
        break missingId;
      }

      id = R.id.rg_tap;
      RadioGroup rgTap = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (rgTap == null) {
        break missingId;
      }

      id = R.id.rl_tap;
      RelativeLayout rlTap = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlTap == null) {
        break missingId;
      }

      // Casts the root to LinearLayout. A root of any other type throws ClassCastException here,
      // even after every child was found.
      return new CreateTapBinding((LinearLayout) rootView, rbContacts, rbManage, rbRecent, rgTap,
          rlTap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
