/*
 * Offers level-named logging calls, but every body is empty, so no tag, message or throwable is
 * recorded anywhere and setHandler keeps nothing.
 */
package unnamed;

/**
 * Logging entry points; every method here is a no-op.
 */
public class Logger2 {

    public static void setHandler(LogHandler handler) {
    }

    /**
     * Each two-argument form passes a null throwable to its WithThrowable counterpart, so both
     * forms behave the same.
     */
    public static void verbose(String tag, String message) {
        verboseWithThrowable(tag, message, null);
    }

    public static void verboseWithThrowable(String tag, String message, Throwable throwable) {
    }

    public static void info(String tag, String message) {
        infoWithThrowable(tag, message, null);
    }

    public static void infoWithThrowable(String tag, String message, Throwable throwable) {
    }

    public static void debug(String tag, String message) {
        debugWithThrowable(tag, message, null);
    }

    public static void debugWithThrowable(String tag, String message, Throwable throwable) {
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
    }

    /**
     * Declares no methods, so a handler given to setHandler has no callbacks to invoke.
     */
    public interface LogHandler {
    }
}
