/*
 * Receives the feedback text, flag and id, and the HandlerAction instances that handlers emit.
 */
package handlers.base;

import handlers.core.HandlerAction;

public interface IFeedbackListener {
    void OnFeedbackAvailable(String feedBackData, int flag, int id);
    void OnActionInstance(HandlerAction action);
}
