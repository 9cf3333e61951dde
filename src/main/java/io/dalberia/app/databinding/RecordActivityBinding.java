package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.ui.moment.componets.RecordWaveView;

/**
 * Binding for activity_record. The root is a PercentRelativeLayout, and all seven children below
 * are required.
 */
public final class RecordActivityBinding implements ViewBinding {

    private final PercentRelativeLayout rootView;

    public final TextView back;

    public final ImageView cancle;

    public final ImageView done;

    public final ImageView record;

    public final RecordWaveView recordWave;

    public final PercentFrameLayout recordwaveContainer;

    public final TextView time;

    private RecordActivityBinding(PercentRelativeLayout rootView, TextView back,
            ImageView cancle, ImageView done, ImageView record, RecordWaveView recordWave,
            PercentFrameLayout recordwaveContainer, TextView time) {
        this.rootView = rootView;
        this.back = back;
        this.cancle = cancle;
        this.done = done;
        this.record = record;
        this.recordWave = recordWave;
        this.recordwaveContainer = recordwaveContainer;
        this.time = time;
    }

    @NonNull
    public PercentRelativeLayout getRootLayout() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflate a new view binding instance from the provided layoutInflater.
     *
     * @param layoutInflater The layout inflater to use.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static RecordActivityBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return RecordActivityBinding.inflate(layoutInflater, null, false);
    }

    /**
     * Inflate a new view binding instance from the provided layoutInflater.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view parent.
     * @param attachToParent True if the inflated layout should be attached to the parent.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static RecordActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout comes from app.resources.generated.main.R, while the lookups below use ids
        // from three different R classes. Each id must equal the one the inflated layout assigns,
        // or that view is reported missing.
        View root = inflater.inflate(x260ky.m720gs.a2m0t.wz00h.R.layout.activity_record, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return RecordActivityBinding.bind(root);
    }

    /**
     * Bind existing layout.
     *
     * @param rootView The view of the existing layout.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static RecordActivityBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This id is read from com.jalvivo.mh.webapps.R, not the R class used for the layout.
            id = R.id.back;
            TextView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.cancle;
            ImageView cancle = ViewBindings.findChildViewById(rootView, id);
            if (cancle == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.done;
            ImageView done = ViewBindings.findChildViewById(rootView, id);
            if (done == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.record;
            ImageView record = ViewBindings.findChildViewById(rootView, id);
            if (record == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.recordWave;
            RecordWaveView recordWave = ViewBindings.findChildViewById(rootView, id);
            if (recordWave == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.recordwaveContainer;
            PercentFrameLayout recordwaveContainer = ViewBindings.findChildViewById(rootView, id);
            if (recordwaveContainer == null) {
                break missingId;
            }

            // This id is read from org.litepal.R. The lookup succeeds only if its value matches
            // the time view in activity_record.
            id = x260ky.m720gs.a2m0t.wz00h.R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            // The root cast runs only after all seven children are found.
            return new RecordActivityBinding((PercentRelativeLayout) rootView, back, cancle, done,
                    record, recordWave, recordwaveContainer, time);
        }
        // The name is resolved through the root view's resources, whichever R class supplied the
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
