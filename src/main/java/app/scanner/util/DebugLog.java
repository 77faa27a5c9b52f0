/*
 * Sends debug messages to logcat under one tag while the enabled flag is set. Each message is
 * prefixed with the current thread id and a short class and method name taken from the stack
 * trace.
 */
package app.scanner.util;

import android.util.Log;

import java.util.Locale;

public class DebugLog {

    private static boolean enabled = true;

    public static void log(String message) {
        if (enabled) Log.d("EasyScanner", DebugLog.buildMessage(message));
    }

    private static String buildMessage(String msg) {

        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();

        String caller = "<unknown>";

        // Walk up the stack trace to find the first call outside of DebugLog.
        for (int i = 2; i < trace.length; i++) {
            Class<?> clazz = trace[i].getClass();
            if (!clazz.equals(DebugLog.class)) {
                String callingClass = trace[i].getClassName();
                // The name is cut after the last dot and then after the last dollar sign. For
                // example, app.filter.EffectMatTask becomes EffectMatTask.
                callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);

                caller = callingClass + "." + trace[i].getMethodName();
                break;
            }
        }
        // Produces text such as "[12] EffectMatTask.run: message". Locale.US keeps the id digits
        // in ASCII.
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), caller, msg);
    }

}
