/*
 * Backs a list of nearby places found by a text query around a location. search() clears the list
 * for an empty query; otherwise it waits 200 ms and then, on the UI thread, calls geocode().
 * geocode() cancels any lookup still running, then runs LocationUtils.searchNearby on the
 * AsyncTask thread pool. When it finishes, places and icons are rebuilt from the results, the
 * adapter is notified and places is handed to the registered callback. The fields loading,
 * geocodeTask and searchTimer hold this state between calls.
 */
package org.normebex.ui.Adapters;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocationUtils;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.GoogleLocInfo;
import org.normebex.ui.components.common.RecyclerListView;

public abstract class BaseLocationAdapter extends RecyclerListView.SelectionAdapter {
    private static final String TAG = "BaseLocationAdapter";

    private static final double DEFAULT_LATITUDE = 39.993743;
    private static final double DEFAULT_LONGITUDE = 116.472995;

    private static final int SEARCH_TIMEOUT_MS = 5000;
    private static final int MAX_RESULTS = 20;

    /**
     * Venues built from the latest successful lookup. This same list object is passed to the
     * callback, so the next lookup clears what the callback received.
     */
    protected ArrayList<TLRPC.TL_messageMediaVenue> places = new ArrayList<>();
    /**
     * One icon string per result, added in the same loop and order as places.
     */
    protected ArrayList<String> icons = new ArrayList<>();

    /**
     * True from task launch until onPostExecute runs or the launch throws.
     */
    protected boolean loading;
    protected int account;
    private PlacesCallback callback;

    /**
     * Pending delayed search. It is replaced on every new query, so only the newest one fires.
     */
    private Timer searchTimer;
    private Location lastLocation;

    private AsyncTask<Void, Void, GoogleLocInfo> geocodeTask;

    public BaseLocationAdapter(int accountNum) {
        account = accountNum;
    }

    /**
     * res must not be null because size() is read before the callback check.
     */
    private void deliverPlaces(ArrayList<TLRPC.TL_messageMediaVenue> res) {
        FileLog.debug("callBackPlaces  - " + res.size());
        if (callback != null) callback.onPlacesReady(res);
    }

    private void clearResults() {
        places.clear();
        notifyDataSetChanged();
    }

    private boolean isEmptyQuery(final String query) {
        return query == null || query.length() == 0;
    }

    /**
     * The earlier timer is cancelled before the null-coordinates check, so a call without
     * coordinates still drops the pending search. For example, typing three letters within 200 ms
     * leaves only the third query scheduled.
     */
    private void scheduleSearch(final Context context, final String query, final Location coordinates) {
        try {
            if (searchTimer != null) searchTimer.cancel();
        } catch (Exception e) {
            FileLog.error(e);
        }

        if (coordinates == null) {
            return;
        }

        // Delays the search; the first tick cancels the timer and runs the search on the UI thread.
        final Timer timer = new Timer();
        searchTimer = timer;
        timer.schedule(new TimerTask() {
            private void runGeocode(final String query, final Location coordinates) {
                lastLocation = null;
                geocode(query, coordinates);
            }

            @Override
            public void run() {
                try {
                    timer.cancel();
                    // A newer search may already have replaced the field, so it is cleared only if
                    // it still holds this timer.
                    if (searchTimer == timer) searchTimer = null;
                } catch (Exception e) {
                    FileLog.error(e);
                }
                AndroidUtilities.runOnUIThread(() -> runGeocode(query, coordinates));
            }
        }, 200, 500);
    }

    /**
     * Stops only the running lookup task. A search still waiting on its timer will still fire, and
     * loading is not changed.
     */
    public void cancelSearch() {
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
            geocodeTask = null;
        }
    }

    public void search(final Context context, final String query, final Location coordinates) {
        if (isEmptyQuery(query)) {
            clearResults();
        } else {
            scheduleSearch(context, query, coordinates);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void geocode( String query,  Location coordinates) {
        lastLocation = coordinates;

        // A cancelled AsyncTask does not reach onPostExecute, so a slower earlier query cannot
        // overwrite these results.
        if (loading) {
            loading = false;
            if (geocodeTask != null) {
                geocodeTask.cancel(true);
                geocodeTask = null;
            }
        }

        try {
            loading = true;
            geocodeTask = new AsyncTask<Void, Void, GoogleLocInfo>() {
                @Override
                protected GoogleLocInfo doInBackground(Void... voids) {
                    // Skips the network call if the task was cancelled before it started.
                    if (isCancelled()) {
                        return null;
                    }
                    GoogleLocInfo lngBeans = null;
                    try {
                        // A thrown error leaves lngBeans null, which onPostExecute treats as a
                        // lookup with no new data.
                        lngBeans = LocationUtils.getInstance(account).searchNearby(query, coordinates.getLatitude(), coordinates.getLongitude());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return lngBeans;
                }

                @Override
                protected void onPostExecute(GoogleLocInfo result) {

                    if (result != null) {
                        try {
                            places.clear();
                            icons.clear();
                            List<GoogleLocInfo.ResultsBean> results = result.getResults();
                            Log.d("Location ", "" + results.size());
                            for (int i = 0; i < results.size(); i++) {
                                GoogleLocInfo.ResultsBean resultsBean = results.get(i);

                                icons.add(resultsBean.getIcon());
                                TLRPC.TL_messageMediaVenue venue = new TLRPC.TL_messageMediaVenue();
                                venue.geo = new TLRPC.TL_geoPoint();
                                venue.geo.lat = resultsBean.getGeometry().getLocation().getLat();
                                venue.geo._long = resultsBean.getGeometry().getLocation().getLng();
                                venue.venue_type = "";
                                venue.venue_id = resultsBean.getPlace_id();
                                venue.provider = "GoogleMap";
                                venue.address = resultsBean.getVicinity();
                                venue.title = resultsBean.getName();
                                places.add(venue);
                            }
                        } catch (Exception err) {
                            FileLog.error(err);
                        }
                        loading = false;
                        notifyDataSetChanged();
                        deliverPlaces(places);
                    } else {
                        loading = false;
                        notifyDataSetChanged();
                        deliverPlaces(places);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } catch (Exception e) {
            FileLog.error(e);
            loading = false;
            deliverPlaces(places);
        }
        // Runs right after the launch, before any result arrives, so the list redraws with loading
        // already true.
        notifyDataSetChanged();
    }

    public void setCallback(PlacesCallback placesCallback) {
        callback = placesCallback;
    }

    /**
     * Called on the UI thread after every finished lookup, whether it succeeded or failed.
     */
    public interface PlacesCallback {
        void onPlacesReady(ArrayList<TLRPC.TL_messageMediaVenue> places);
    }
}
