/*
 * One GET query for the latest news feed, with no parameters.
 */
package operations.rest.sources;

import operations.rest.models.NewsFeed;

import retrofit.http.GET;

/**
 * The latest headlines.
 */
public interface INews {
    @GET("/articlesearch.json")
    NewsFeed fetchNewsByCategory();
}
