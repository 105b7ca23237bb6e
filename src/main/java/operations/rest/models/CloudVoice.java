package operations.rest.models;

/**
 * A CloudVoice answer: empty when it has none.
 */
public class CloudVoice {
    private String answer;

    public String getAnswer() {
        return answer;
    }
}
