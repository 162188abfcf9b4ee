/*
 * Routes log messages to android.util.Log at one of four levels, gated by the static logEnabled
 * flag. The log* methods use a fixed tag and put the given class name before the message. The
 * *Trace methods capture a stack trace at the call site and hand it to logWithCaller, which tags
 * by the caller's file name and prefixes the caller's method and line.
 */
package app.identity;

import android.util.Log;

public class AnalyticsLogger {

    /**
     * Master switch read on every call; it starts false, so nothing is written until it is set to
     * true.
     */
    public static boolean logEnabled;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static boolean traceEnabled;

    public static void debugTrace(String msg) {
        // The Throwable is created here so that element 1 of its trace is the code that called
        // this method.
        logWithCaller(new Throwable().getStackTrace(), msg, LEVEL_DEBUG);
    }

    public static void errorTrace(String msg) {
        logWithCaller(new Throwable().getStackTrace(), msg, LEVEL_ERROR);
    }

    public static void infoTrace(String msg) {
        logWithCaller(new Throwable().getStackTrace(), msg, LEVEL_INFO);
    }

    public static void warnTrace(String msg) {
        logWithCaller(new Throwable().getStackTrace(), msg, LEVEL_WARN);
    }

    public static void logDebug(String className, String msg) {
        log(className, msg, LEVEL_DEBUG);
    }

    public static void logError(String className, String msg) {
        log(className, msg, LEVEL_ERROR);
    }

    public static void logInfo(String className, String msg) {
        log(className, msg, LEVEL_INFO);
    }

    public static void logWarn(String className, String msg) {
        log(className, msg, LEVEL_WARN);
    }

    public static void log(String className, String msg, int level) {
        try {
            if (!logEnabled) {
                return;
            }
            // A level outside 1 to 4 matches no case and writes nothing.
            switch (level) {
                case LEVEL_DEBUG:
                    Log.d("[YwAnalytics]", className + "  ====  " + msg);
                    break;

                case LEVEL_ERROR:
                    Log.e("[YwAnalytics]", className + "  ====  " + msg);
                    break;

                case LEVEL_INFO:
                    Log.i("[YwAnalytics]", className + "  ====  " + msg);
                    break;

                case LEVEL_WARN:
                    Log.w("[YwAnalytics]", className + "  ====  " + msg);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logError("打印错误", e.toString());
        }
    }

    public static void logWithCaller(StackTraceElement[] stackTraceElements, String msg, int level) {
        try {
            if (!logEnabled) {
                return;
            }
            StackTraceElement element = stackTraceElements[1];
            String call = element.getMethodName() + "[" + element.getLineNumber() + "]> ";
            switch (level) {
                case LEVEL_DEBUG:
                    Log.d(element.getFileName(), call + msg);
                    break;

                case LEVEL_ERROR:
                    Log.e(element.getFileName(), call + msg);
                    break;

                case LEVEL_INFO:
                    Log.i(element.getFileName(), call + msg);
                    break;

                case LEVEL_WARN:
                    Log.w(element.getFileName(), call + msg);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logError("打印错误", e.toString());
        }
    }

}
