package com.telronex.jarvis.models;

/**
 * Stages of one listening pass, reported through ISpeechData.
 */
public enum SpeechEventResult {
    READY, COMPLETE, SUCCESS, FAILED, ERROR
}
