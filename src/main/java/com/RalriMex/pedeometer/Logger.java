/*
 * Offers static logging entry points. log(Throwable) passes the message, then each stack frame as
 * a separate line, to log(String). finalize closes the shared FileWriter when one is set.
 */
package com.RalriMex.pedeometer;

import android.database.Cursor;

import java.io.FileWriter;
import java.util.Date;

public abstract class Logger {

    private static final String APP = "Pedometer";
    private static final Date date = new Date();
    private static FileWriter fw = null;

    public static void log(final Throwable t) {
        log(t.getMessage());
        for (final StackTraceElement ste : t.getStackTrace())
            Logger.log(ste.toString());
    }
    public static void log(final Cursor cur) {
    }

    public static void log(final String message) {
    }

    protected void finalize() throws Throwable {
        try {
            if (fw != null) {
                fw.close();
            }
        } finally {
            super.finalize();
        }
    }
}
