package handlers.core;

import android.content.Context;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.models.SpeechMeta;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import operations.rest.models.CloudVoice;
import operations.rest.sources.ICloudVoice;
import operations.utils.Log;

import retrofit.RestAdapter;

/**
 * Asks CloudVoice for an answer to a phrase no other handler took.
 */
public class RemoteHandler extends BaseHandler {

    public RemoteHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
        TryRemote(data);
    }

    /**
     * The call runs on its own thread and is waited for briefly; an answer becomes the feedback
     * and returns true, no answer (or no reply in time) returns false.
     */
    public boolean TryRemote(final String data) {
        final String host = Application.getSettings(getContext()).getString("api_host", "https://social.example");
        FutureTask<CloudVoice> task = new FutureTask<>(new Callable<CloudVoice>() {
            @Override
            public CloudVoice call() {
                return new RestAdapter.Builder().setEndpoint(host).build().create(ICloudVoice.class).ask(data);
            }
        });
        new Thread(task).start();
        try {
            CloudVoice reply = task.get(3, TimeUnit.SECONDS);
            if (reply != null && reply.getAnswer() != null && !reply.getAnswer().equals("")) {
                setFeedback(reply.getAnswer(), 1, 0);
                setAction(HandlerAction.CLOUD_VOICE);
                return true;
            }
        } catch (Exception ex) {
            task.cancel(true);
            Log.e("CloudVoice", ex.getMessage());
        }
        return false;
    }
}
