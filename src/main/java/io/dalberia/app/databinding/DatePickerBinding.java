/*
 * Binds the views of the datepicker layout: a LinearLayout root holding a done Button and two
 * NumberPicker views, one for month and one for year. Callers can inflate the layout through
 * inflate, which hands the new root to bind. They can also call bind on a view tree they already
 * have. bind looks up the three children by id and either builds the binding or throws.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.normebex.ui.components.NumberPicker;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class DatePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final NumberPicker monthView;

  @NonNull
  public final NumberPicker yearView;

  private DatePickerBinding(@NonNull LinearLayout rootView, @NonNull Button done,
      @NonNull NumberPicker monthView, @NonNull NumberPicker yearView) {
    this.rootView = rootView;
    this.doneButton = done;
    this.monthView = monthView;
    this.yearView = yearView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent without adding
    // the view. Attaching happens below only when asked, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.datepicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatePickerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.done;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.monthView;
      NumberPicker monthView = ViewBindings.findChildViewById(rootView, id);
      if (monthView == null) {
        break missingId;
      }

      id = R.id.yearView;
      NumberPicker yearView = ViewBindings.findChildViewById(rootView, id);
      if (yearView == null) {
        break missingId;
      }

      // The cast needs the root view to be a LinearLayout; any other type throws
      // ClassCastException.
      return new DatePickerBinding((LinearLayout) rootView, doneButton, monthView, yearView);
    }
    // getResourceName gives the full package:type/entry name of the missing id for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
