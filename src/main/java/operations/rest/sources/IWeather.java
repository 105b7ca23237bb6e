/*
 * Two GET queries on the same weather endpoint: one by latitude and longitude, one by place name,
 * each with a units value.
 */
package operations.rest.sources;

import operations.rest.models.Weather;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Current weather, by coordinates or by place name.
 */
public interface IWeather {
    @GET("/data/2.5/weather")
    Weather fetchWeather(@Query("lat") double lat, @Query("lon") double lon, @Query("units") String units);

    @GET("/data/2.5/weather")
    Weather fetchWeather(@Query("q") String location, @Query("units") String units);
}
