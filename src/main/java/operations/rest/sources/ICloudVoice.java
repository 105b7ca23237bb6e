package operations.rest.sources;

import operations.rest.models.CloudVoice;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * CloudVoice: an answer to a spoken phrase.
 */
public interface ICloudVoice {
    @GET("/cloudvoice/ask")
    CloudVoice ask(@Query("q") String phrase);
}
