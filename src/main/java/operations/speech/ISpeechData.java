package operations.speech;

import operations.events.SpeechEventOccurred;

/**
 * Gets the events of a RecognitionEngine.
 */
public interface ISpeechData {
    void OnSpeechEvent(SpeechEventOccurred event);
}
