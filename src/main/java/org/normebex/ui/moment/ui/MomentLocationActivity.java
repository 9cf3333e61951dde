/*
 * Finds places by name and hands the chosen one back. Each change of the search text clears the
 * list and starts a background thread that asks the platform Geocoder for up to 20 matches. The
 * answers are posted back to the UI thread, turned into LocationInfo rows and kept in results in
 * the order shown. A tap on a row, or onLocationPicked for the first row, goes through select,
 * which calls each listener field that is set and then closes the screen or not, by the
 * finishAfterSelect argument. searchSeq ties each answer to the query that asked for it.
 */
package org.normebex.ui.moment.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Picks a place: the action bar's search field looks the typed text up with the Geocoder, and a
 * tap on a result hands it to the listener, then closes the screen unless the argument
 * "finishAfterSelect" is false.
 */
public class MomentLocationActivity extends BaseFragment {

    /**
     * One place as listed: name and address come from the Geocoder's answer, and styleId is never
     * set in this file, so it stays 0.
     */
    public static class LocationInfo {
        public String name;
        public String address;
        public double lat;
        public double lng;
        public int styleId;
    }

    public interface LocationSelectListener {
        void onLocationSelected(LocationInfo info);
    }

    /** The listener under each name the callers use; every one that is set hears the pick. */
    public LocationSelectListener locationListener;
    public LocationSelectListener locationCallback;
    public LocationSelectListener onLocationSelected;
    public LocationSelectListener locationDelegate;

    private LinearLayout resultsView;
    private final List<LocationInfo> results = new ArrayList<>();
    /**
     * Counts searches. Each search takes the next number, and only the answer whose number is
     * still the latest may fill the list, so a slow answer to older text can't overwrite a newer
     * one.
     */
    private int searchSeq;

    public MomentLocationActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.showBackButton();
        actionBar.setTitle(LocaleController.getString("location", R.string.location));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        actionBar.setupSearchView(LocaleController.getString("location", R.string.location), new SearchView.SearchViewCallback() {
            @Override
            public void onQueryChanged(String text) {
                search(text);
            }
        });
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        ScrollView scroll = new ScrollView(context);
        resultsView = new LinearLayout(context);
        resultsView.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(resultsView);
        // The list's top margin is the action bar's height, so no result sits under the bar.
        frame.addView(scroll, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, ActionBarView.getActionBarHeightDp(), 0, 0));
        fragmentView = frame;
        return fragmentView;
    }

    /** Lists the places the Geocoder finds for the text. */
    public void search(String query) {
        // The old rows and infos go at once, before the lookup starts, so while a lookup runs the
        // list is empty and onLocationPicked does nothing.
        resultsView.removeAllViews();
        results.clear();
        final int seq = ++searchSeq;
        final Context context = getParentActivity();
        new Thread(() -> {
            List<Address> found = new ArrayList<>();
            // With no Geocoder on the device, or when the lookup throws or returns null, found
            // stays empty and the list stays blank.
            if (Geocoder.isPresent()) {
                try {
                    List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocationName(query, 20);
                    if (list != null) {
                        found.addAll(list);
                    }
                } catch (Exception ignore) {
                }
            }
            // Views are touched only on the UI thread, so the rows are built in a post on
            // resultsView rather than on the lookup thread.
            resultsView.post(() -> {
                // Example: typing "pa" then "par" starts searches 1 and 2; if the answer for 1
                // arrives after 2 has started, seq 1 != searchSeq 2 and that answer is dropped.
                if (seq != searchSeq) {
                    return;
                }
                for (Address address : found) {
                    LocationInfo info = new LocationInfo();
                    // A place with no feature name shows the typed text instead; one with no
                    // address lines (max index -1) shows an empty address.
                    info.name = address.getFeatureName() != null ? address.getFeatureName() : query;
                    info.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                    info.lat = address.getLatitude();
                    info.lng = address.getLongitude();
                    results.add(info);
                    TextView row = new TextView(context);
                    row.setText(info.name + "\n" + info.address);
                    row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    row.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
                    row.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(10), AndroidUtilities.dp(16), AndroidUtilities.dp(10));
                    row.setBackground(Theme.getSelectorDrawable(false));
                    row.setOnClickListener(v -> select(info));
                    resultsView.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                }
            });
        }).start();
    }

    /** Hands the place to every listener that is set. */
    public void select(LocationInfo info) {
        // Listeners are called in field order, and the same listener set in two fields hears the
        // pick twice.
        for (LocationSelectListener listener : new LocationSelectListener[]{locationListener, locationCallback, onLocationSelected, locationDelegate}) {
            if (listener != null) {
                listener.onLocationSelected(info);
            }
        }
        // With no arguments, or with the flag absent, the screen closes; only an explicit false
        // keeps it open.
        if (getArguments() == null || getArguments().getBoolean("finishAfterSelect", true)) {
            finishFragment();
        }
    }

    /** Picks the place the search lists first; nothing happens while the list is empty. */
    public void onLocationPicked() {
        if (!results.isEmpty()) {
            select(results.get(0));
        }
    }
}
