/*
 * Gson model of a places text-search reply: a status string plus a list of results. Each result
 * has a name and a nested geometry.location holding latitude and longitude.
 */
package operations.rest.models;

import java.util.List;

/**
 * A places text-search answer: its status ("OK", "ZERO_RESULTS", ...) and the places found.
 */
public class Places {
    private String status;
    private List<Result> results;

    public String getStatus() {
        return status;
    }

    public List<Result> getResults() {
        return results;
    }

    public static class Result {
        private String name;
        private Geometry geometry;

        public String getName() {
            return name;
        }

        public Geometry getGeometry() {
            return geometry;
        }

        /**
         * Returns the name, so converting a result to a string shows the place name (null if the
         * reply had none).
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
