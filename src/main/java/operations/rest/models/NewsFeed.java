package operations.rest.models;

import java.util.List;

/**
 * An article search answer: its documents are the articles.
 */
public class NewsFeed {
    private Response response;

    public List<NewsArticle> getArticles() {
        return response == null ? null : response.docs;
    }

    private static class Response {
        private List<NewsArticle> docs;
    }
}
