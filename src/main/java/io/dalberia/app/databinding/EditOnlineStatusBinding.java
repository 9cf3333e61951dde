/*
 * Declares the data-binding base for an online status editing layout, holding typed references to
 * its input, counter, duration row, delete text and layout helpers so subclass and screen code can
 * reach them without lookups. The constructor only stores the views it receives. It defines no
 * variables, setters or inflate method, so creating it is left to a subclass.
 */
package io.dalberia.app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.myviews.StatusView;

/**
 * Binding of activity_edit_online_status_layout.xml (DurationEditBinding binds it): the status
 * card with its emoji, title and counter, the end time row and the delete button.
 */
public abstract class EditOnlineStatusBinding extends ViewDataBinding {

    /**
     * A Barrier takes its position from the views it references, and that set can be changed
     * through this field.
     */
    @NonNull
    public final Barrier barrier;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final View divider1;
    @NonNull
    public final View divider2;
    @NonNull
    public final EditText statusInput;
    @NonNull
    public final ImageView arrowView;
    @NonNull
    public final StatusView statusView;
    @NonNull
    public final TextView deleteButton;
    @NonNull
    public final TextView durationValue;
    @NonNull
    public final TextView endTimeLabel;
    @NonNull
    public final TextView counterText;

    /**
     * The views arrive already resolved by the caller and are stored as given, after the base
     * class receives the component, root and local field count.
     */
    protected EditOnlineStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Barrier barrier, ConstraintLayout rootLayout, View divider1, View divider2, EditText statusInput,
            ImageView arrowView, StatusView statusView, TextView deleteButton, TextView durationValue,
            TextView endTimeLabel, TextView counterText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.barrier = barrier;
        this.rootLayout = rootLayout;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.statusInput = statusInput;
        this.arrowView = arrowView;
        this.statusView = statusView;
        this.deleteButton = deleteButton;
        this.durationValue = durationValue;
        this.endTimeLabel = endTimeLabel;
        this.counterText = counterText;
    }
}
