/*
 * Gson model of one article. The nested headline object is reduced to its main text, and
 * getSummary falls back to the snippet when the abstract field is absent.
 */
package operations.rest.models;

import com.google.gson.annotations.SerializedName;

/**
 * One article: headline, summary and address.
 */
public class NewsArticle {
    private Headline headline;
    /**
     * "abstract" is a Java keyword, so SerializedName maps the JSON field onto summary.
     */
    @SerializedName("abstract")
    private String summary;
    private String snippet;
    @SerializedName("web_url")
    private String url;

    public String getTitle() {
        return headline == null ? null : headline.main;
    }

    public String getSummary() {
        return summary != null ? summary : snippet;
    }

    public String getUrl() {
        return url;
    }

    private static class Headline {
        private String main;
    }
}
