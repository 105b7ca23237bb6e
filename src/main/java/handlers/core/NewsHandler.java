package handlers.core;

import android.content.Context;

import com.telronex.jarvis.models.SpeechMeta;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import java.util.List;

import operations.rest.models.NewsArticle;

public class NewsHandler extends BaseHandler {

    private static List<NewsArticle> newsArticles = null;

    public NewsHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    public static List<NewsArticle> getNewsArticles() {
        return newsArticles;
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
    }
}
