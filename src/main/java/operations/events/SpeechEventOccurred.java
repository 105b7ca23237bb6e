package operations.events;

import com.telronex.jarvis.models.SpeechEventResult;

/**
 * One speech event: its stage, an error code (0 when there is none) and the recognised text or
 * error message.
 */
public class SpeechEventOccurred {
    private SpeechEventResult status;
    private int code;
    private String data;

    public SpeechEventOccurred(SpeechEventResult status, int code, String data) {
        this.status = status;
        this.code = code;
        this.data = data;
    }

    public SpeechEventResult getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
