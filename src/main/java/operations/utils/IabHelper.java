package operations.utils;

public class IabHelper {

    public static String getResponseDesc(int code) {
        return Integer.toString(code);
    }
}
