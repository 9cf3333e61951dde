/*
 * Holds a list of nearby places, each a ResultsBean with a name, vicinity, place id, icon and a
 * geometry that nests the latitude and longitude two levels down. The ResultsBean constructor
 * builds that GeometryBean and LocationBean chain, so a place's position is read as
 * getGeometry().getLocation().getLat().
 */
package org.normebex.ui.Cells;

import java.util.ArrayList;
import java.util.List;

/** The places found near a point: each with its name, address, position, id and icon. */
public class GoogleLocInfo {
    /**
     * Starts empty, and getResults returns this list itself rather than a copy.
     */
    private List<ResultsBean> results = new ArrayList<>();

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String name;
        private String vicinity;
        private String place_id;
        private String icon;
        private GeometryBean geometry;

        public ResultsBean(String name, String vicinity, String placeId, String icon, double lat, double lng) {
            this.name = name;
            this.vicinity = vicinity;
            this.place_id = placeId;
            this.icon = icon;
            this.geometry = new GeometryBean(lat, lng);
        }

        public String getName() {
            return name;
        }

        public String getVicinity() {
            return vicinity;
        }

        public String getPlace_id() {
            return place_id;
        }

        public String getIcon() {
            return icon;
        }

        public GeometryBean getGeometry() {
            return geometry;
        }
    }

    public static class GeometryBean {
        private LocationBean location;

        /**
         * Package-private, so geometries are built only from inside this package, as ResultsBean's
         * constructor does.
         */
        GeometryBean(double lat, double lng) {
            location = new LocationBean(lat, lng);
        }

        public LocationBean getLocation() {
            return location;
        }
    }

    public static class LocationBean {
        private double lat;
        private double lng;

        LocationBean(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
