/*
 * Static debug logging for KecakView tree walks. A process-wide flag, off by default, gates every
 * call. The shorter log overloads pass null for the identifier and data and forward to the
 * five-argument version, which writes one line naming the two view classes, their property ids and
 * the caller, then optional identifier and data lines, all at debug level under a single tag.
 */
package com.evtatra.kecakviewinterpreter.util;

import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.evtatra.kecakviewinterpreter.view.KecakView;

public class Logger {
    private static boolean isLoggingEnabled;

    public static void enableLogging() {
        isLoggingEnabled = true;
    }

    public static void disableLogging() {
        isLoggingEnabled = false;
    }

    public static void log(String caller, View self, View child) {
        Logger.log(caller, self, child, null);
    }

    public static void log(String caller, View self, View child, @Nullable String identifier) {
        Logger.log(caller, self, child, identifier, null);
    }

    public static void log(String caller, View self, View child, @Nullable String identifier, @Nullable Object data) {
        if(isLoggingEnabled) {
            int LOG_LEVEL = Log.DEBUG;

            // Bracketed property ids are added only for KecakView instances; plain Views and null
            // give an empty string.
            String selfId = (self instanceof KecakView) ? "[" + ((KecakView) self).getPropertyId() + "]" : "";
            String childId = (child instanceof KecakView) ? "[" + ((KecakView) child).getPropertyId() + "]" : "";
            String message = "";
            String tag = "KecakView";

            if(self != null && self.getClass() != null) message += self.getClass().getSimpleName();
            message += selfId + ": ";
            if(child != null && child.getClass() != null) message += child.getClass().getSimpleName();
            // Example: self of class Foo with id "a", child null and caller "c" gives "Foo[a]:
            // .c".
            message += childId + "." + caller;

            Log.println(LOG_LEVEL, tag, message);

            // The identifier and the data each get their own line, and only when they are
            // non-null.
            if(identifier != null) Log.println(LOG_LEVEL, tag, "identifier: " + identifier);

            if(data != null) Log.println(LOG_LEVEL, tag, "data: " + data.toString());
        }
    }
}
