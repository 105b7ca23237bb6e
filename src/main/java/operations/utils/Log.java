package operations.utils;

/**
 * Logging facade; all output is disabled.
 */
public class Log {

    /**
     * Output is discarded, but callers still evaluate and build their message arguments.
     */
    public static void d(String TAG, String msg) {
    }

    public static void v(String TAG, String msg) {
    }


    public static void e(String TAG, String msg) {
    }

}
