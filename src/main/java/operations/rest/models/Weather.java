/*
 * Gson model of a current-weather reply. The nested classes mirror the JSON objects: weather (a
 * list of conditions), main and sys, plus the top-level place name.
 */
package operations.rest.models;

import java.util.List;

/**
 * The parts of a current-weather answer that the weather screen shows.
 */
public class Weather {
    private List<Condition> weather;
    private Main main;
    private Sys sys;
    private String name;

    public List<Condition> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }

    public Sys getSys() {
        return sys;
    }

    public String getName() {
        return name;
    }

    public static class Condition {
        private String description;
        private String icon;

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }
    }

    public static class Main {
        private double temp;

        /**
         * Rounds to the nearest whole number with halves going up, e.g. 21.5 gives 22 and -0.6
         * gives -1.
         */
        public int getTemp() {
            return (int) Math.round(temp);
        }
    }

    public static class Sys {
        private String country;

        public String getCountry() {
            return country;
        }
    }
}
