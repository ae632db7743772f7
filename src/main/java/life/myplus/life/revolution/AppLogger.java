/*
 * Writes tagged, timestamped entries and stack traces to a log file under the app directory,
 * opened in append mode, and echoes them to logcat or standard output. All shared state is the one
 * static PrintWriter: openLogFile must run before any entry reaches the file, and release closes
 * it. Every method is static synchronized, so calls from different threads are serialized on the
 * class.
 */
package life.myplus.life.revolution;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import life.myplus.life.revolution.misc.Constants;

public class AppLogger {

    /**
     * SimpleDateFormat is not thread-safe; this class only formats with it inside its synchronized
     * methods.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
    private static File logFile = new File(Constants.APP_DIRECTORY + "life.log");

    /**
     * Null until openLogFile succeeds and again after release; file writes are skipped while it is
     * null.
     */
    private static PrintWriter fileWriter;

    public static synchronized void openLogFile(Context context) {
        // A writer still open from an earlier call is closed first, so only one stream to the file
        // exists at a time.
        if (fileWriter != null) {
            AppLogger.log(AppLogger.class.getSimpleName(), "It happened!");
            Log.d(AppLogger.class.getSimpleName(), "Oops, fileWriter wasn't closed in last run");
            AppLogger.release(context);
        }

        try {
            // Append mode keeps entries from earlier runs. If opening throws, fileWriter stays
            // null and later file writes are skipped.
            fileWriter = new PrintWriter(new FileOutputStream(logFile, true /*append*/));
            Log.d(AppLogger.class.getSimpleName(), "AppLogger has been setup for writing purposes");

        } catch (IOException ex) {
            Log.d(AppLogger.class.getSimpleName(), "Error setting up log file for writing purposes.");
            ex.printStackTrace();
        }
    }

    public static synchronized void log(String tag, String message) {
        log(tag, message, null);
    }

    public static synchronized void log(String tag, String message, Throwable tr) {
        // Only entries that carry a throwable are logged
        if (tr == null) {
            return;
        }

        if (tr == null) {
            Log.d(tag, message);
        } else {
            Log.d(tag, message, tr);
        }

        if (fileWriter != null) {
            fileWriter.write(tag);
            fileWriter.write("\t\t");
            fileWriter.write(dateFormat.format(new Date()));
            fileWriter.write(" ");
            fileWriter.write(message);
            fileWriter.write('\n');
            if (tr != null) {
                tr.printStackTrace(fileWriter);
            }
        }
    }

    public static synchronized void logStackTrace(Throwable e) {
        Utils.assertTrue(e != null, "We expected that the throwable is not null");

        e.printStackTrace(System.out);

        if (fileWriter != null) {
            fileWriter.write("----------");
            fileWriter.write("\t\t");
            fileWriter.write(dateFormat.format(new Date()));
            fileWriter.write(" ");
            String errorMessage = e.getMessage();
            // A throwable without a message is written with a '---' placeholder so the entry keeps
            // the same layout.
            if (errorMessage == null) {
                errorMessage = "---";
            }
            fileWriter.write(errorMessage);
            fileWriter.write('\n');
            e.printStackTrace(fileWriter);
        }
    }

    public static synchronized void release(Context context) {
        if (fileWriter != null) {
            fileWriter.close();
            fileWriter = null;

            Log.d(AppLogger.class.getSimpleName(), "AppLogger has been released");
        }
    }
}
