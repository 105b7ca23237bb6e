package operations.rest.sources;

import operations.rest.models.Places;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Places matching words near a "lat,lng" location.
 */
public interface IPlaces {
    @GET("/maps/api/place/textsearch/json")
    Places getLocations(@Query("location") String location, @Query("query") String query);
}
