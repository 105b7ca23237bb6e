package operations.rest.sources;

import operations.rest.models.PlacePredictions;
import operations.rest.models.Places;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Places matching words near a "lat,lng" location, and place names starting with some input.
 */
public interface IPlaces {
    @GET("/maps/api/place/textsearch/json")
    Places getLocations(@Query("location") String location, @Query("query") String query);

    @GET("/maps/api/place/autocomplete/json")
    PlacePredictions autocomplete(@Query("input") String input);
}
