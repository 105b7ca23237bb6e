package handlers.core;

import android.content.Context;

import com.telronex.jarvis.models.SpeechMeta;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

public class PeopleReminderHandler extends BaseHandler {

    public PeopleReminderHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
    }
}
