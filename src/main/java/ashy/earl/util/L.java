/*
 * Sends formatted log lines to the Logger that setupLogger installed; with none installed, every
 * call returns at once. d and e map to the Android debug and error levels. A message is formatted
 * only after the logger has accepted that tag and level.
 */
package ashy.earl.util;

import android.util.Log;

import java.util.Locale;

/** Formatted logging through a pluggable logger; nothing is logged until one is set up. */
public class L {
    public interface Logger {
        boolean loggable(String tag, int level);

        void log(int level, String tag, String msg);
    }

    /** Logs to android.util.Log. */
    public static class AndroidLog implements Logger {
        @Override
        public boolean loggable(String tag, int level) {
            // Accepts every tag and level.
            return true;
        }

        @Override
        public void log(int level, String tag, String msg) {
            Log.println(level, tag, msg);
        }
    }

    private static volatile Logger sLogger;

    public static void setupLogger(Logger logger) {
        sLogger = logger;
    }

    /** level as android.util.Log levels. */
    public static boolean loggable(String tag, int level) {
        Logger logger = sLogger;
        return logger != null && logger.loggable(tag, level);
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    private static void log(int level, String tag, String format, Object[] args) {
        // Read once into a local, so a concurrent setupLogger(null) can't clear it between the
        // check and the call.
        Logger logger = sLogger;
        if (logger == null || !logger.loggable(tag, level)) return;
        // With no arguments the format is logged as it is, so a literal % needs no escaping;
        // Locale.US gives the same number format on any device language.
        String msg = args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
        logger.log(level, tag, msg);
    }
}
