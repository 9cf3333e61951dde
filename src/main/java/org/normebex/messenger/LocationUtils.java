package org.normebex.messenger;

/** An account's location helper, as AccountAccessor hands it out. */
public class LocationUtils {

    private static final LocationUtils[] Instance = new LocationUtils[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static LocationUtils getInstance(int num) {
        LocationUtils localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (LocationUtils.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new LocationUtils(num);
                }
            }
        }
        return localInstance;
    }

    public LocationUtils(int num) {
        currentAccount = num;
    }

    /** The device's last known position, null before one is known or without the permission. */
    public android.location.Location lastLocation;

    /** Takes the newest position the device's location providers know. */
    public void requestUpdate() {
        android.content.Context context = ApplicationLoader.applicationContext;
        if (context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return;
        }
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        for (String provider : manager.getProviders(true)) {
            android.location.Location location = manager.getLastKnownLocation(provider);
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
    }

    /** The selected account's newest known position, after asking the device again; null if none. */
    public static android.location.Location getLastLocation() {
        LocationUtils utils = getInstance(UserConfig.selectedAccount);
        utils.requestUpdate();
        return utils.lastLocation;
    }

    /**
     * The places named like query within about 10 km of the point, as the device's own geocoder
     * finds them (the code names no places server). The geocoder gives places no id or icon.
     * Without a geocoder on the device the result holds no places.
     */
    public org.normebex.ui.Cells.GoogleLocInfo searchNearby(String query, double lat, double lng) throws java.io.IOException {
        org.normebex.ui.Cells.GoogleLocInfo info = new org.normebex.ui.Cells.GoogleLocInfo();
        if (!android.location.Geocoder.isPresent()) {
            return info;
        }
        double span = 0.1;
        java.util.List<android.location.Address> found = new android.location.Geocoder(ApplicationLoader.applicationContext)
                .getFromLocationName(query, 20, lat - span, lng - span, lat + span, lng + span);
        if (found != null) {
            for (android.location.Address address : found) {
                String street = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                String name = address.getFeatureName() != null ? address.getFeatureName() : street;
                info.getResults().add(new org.normebex.ui.Cells.GoogleLocInfo.ResultsBean(name, street, null, null, address.getLatitude(), address.getLongitude()));
            }
        }
        return info;
    }
}
