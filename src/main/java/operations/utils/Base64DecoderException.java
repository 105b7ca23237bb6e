package operations.utils;

/**
 * Exception thrown when encountering invalid Base64 input.
 * 
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException() {
        super();
    }
    
    /**
     * Carries a message describing the invalid input; the no-argument form leaves it null.
     */
    public Base64DecoderException(String s) {
        super(s);
    }
}
