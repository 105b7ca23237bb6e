/*
 * Base for handlers that report results through an IFeedbackListener given at construction.
 * setFeedback forwards text, a flag and an id to that listener when one is set, and setAction
 * passes HandlerAction objects to it. The generic feedback methods pick random display text and a
 * random resource name from fixed lists. They resolve the name to an id with ResourceFetch and
 * send flag 1 for success or -1 for failure.
 */
package handlers.base;

import android.content.Context;
import android.content.Intent;

import handlers.core.HandlerAction;

import operations.utils.RandomEngine;
import operations.utils.ResourceFetch;

public abstract class BaseHandler implements IHandler {
    private IFeedbackListener listener = null;
    private String[] genericSuccessFeedback = {"very_well", "on_it", "for_anything_sir", "jam_sir"};
    private String[] genericFailedFeedback = {"sorry", "uh_oh", "doesnt_seem_right_sir"};
    private Context mContext;

    public BaseHandler(Context context, IFeedbackListener feedbackListener){
        mContext = context;
        this.listener = feedbackListener;
    }

    protected Context getContext(){
        return mContext;
    }

    protected IFeedbackListener getListener(){
        return this.listener;
    }

    public void setGenericSuccessFeedback(String customDisplayText){
        // A null text picks one of the four canned phrases; the resource name always comes from
        // genericSuccessFeedback.
        this.setFeedback(customDisplayText == null ? RandomEngine.getRandom(new String[]{"On it ..", "Done ...", "Anything for you ..", "Just a minute ...",} , 7) : customDisplayText, 1, ResourceFetch.r(getContext(), RandomEngine.getRandom(this.getGenericSuccessFeedback(), 8)));
    }

    public void setGenericSuccessFeedback(){
        this.setGenericSuccessFeedback(null);
    }

    public void setGenericFailedFeedback(){
        this.setFeedback(RandomEngine.getRandom(new String[]{"Oops .. Didn't happen", "Uh oh ... Can't do that now", "Sorry about that .. Didn't happen right ?"}, 7), -1, ResourceFetch.r(getContext(), RandomEngine.getRandom(this.getGenericFailedFeedback(), 8)));
    }

    public String[] getGenericSuccessFeedback(){
        return this.genericSuccessFeedback;
    }

    public String[] getGenericFailedFeedback(){
        return this.genericFailedFeedback;
    }

    /**
     * The default reports the result as unhandled; subclasses return true when they consume it.
     */
    public boolean onHandleActivityResult(int request_code, int result_code, Intent intent){
        return false;
    }

    public void setFeedback(String feedBackData, int flag, int id) {
        // Without a listener, the feedback is dropped silently.
        if(listener != null) {
            listener.OnFeedbackAvailable(feedBackData, flag, id);
        }
    }

    public void setAction(HandlerAction action){
        listener.OnActionInstance(action);
    }

    @Override
    protected void finalize() throws Throwable{
        // Drops the listener reference when the handler is collected.
        listener = null;
        super.finalize();
    }
}
