/*
 * Gson model of a place autocomplete reply, exposing the prediction list and each prediction's
 * description; the fields stay null when the reply omits them.
 */
package operations.rest.models;

import java.util.List;

/**
 * A place autocomplete answer: the predicted place names.
 */
public class PlacePredictions {
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public static class Prediction {
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
