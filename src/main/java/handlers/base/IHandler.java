/*
 * Contract of a handler: Entry receives a SpeechMeta and a data string.
 */
package handlers.base;

import com.telronex.jarvis.models.SpeechMeta;

public interface IHandler {
    void Entry(SpeechMeta meta, String data);
}
