/*
 * Static logger that filters messages by a minimum Android log level, then writes them to Logcat
 * and, through BJFileLog, to files in bjyLogFile under the app's external files directory. init
 * clamps the level, stores the two output switches and starts BJFileLog. Later init calls are
 * ignored until dispose clears the flag and stops BJFileLog. Each level has overloads taking an
 * Object tag and an explicit file flag, optionally with an exception whose message becomes a
 * second file line. The short overloads use the stored file switch.
 */
package com.baijiayun.bjyutils.log;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.baijiayun.log.BJFileLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <P>类功能:日志打印
 */
public class LogUtil {

    // 当前日志等级
    private static int currentLevel = Log.VERBOSE;

    /**
     * Both default to true, so before init messages still reach Logcat, and write and the short
     * overloads still call BJFileLog.
     */
    private static boolean isWriteToLogcat = true;
    private static boolean isWriteToFile = true;
    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    /**
     * The check and set run inside the LOCK block, so concurrent init calls configure only once;
     * dispose resets the flag without taking the lock.
     */
    private static volatile boolean isInitialized = false;
    private static final Object LOCK = new Object();

    public static void init(Context context, int level, boolean out2logcat, boolean is2Write) {
        synchronized (LOCK) {
            if (isInitialized) return;
            isInitialized = true;

            // 日志等级限制在 2..8 之间
            if (level > Log.ASSERT) {
                // For example a level of 10 is stored as Log.ASSERT and 0 as Log.VERBOSE.
                currentLevel = Log.ASSERT;
            } else if (level < Log.VERBOSE) {
                currentLevel = Log.VERBOSE;
            } else {
                currentLevel = level;
            }
            isWriteToLogcat = out2logcat;
            isWriteToFile = is2Write;

            if (is2Write) {
                // getExternalFilesDir(null) is the app's external files root; getZipLogFile
                // rebuilds the same bjyLogFile path, so the two must stay in step.
                File logDir = new File(context.getExternalFilesDir(null), "bjyLogFile");
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
                BJFileLog.setLogDirPath(logDir.getAbsolutePath());
                // Directory and name prefix are set before BJFileLog.start so the started logger
                // uses them.
                BJFileLog.setLogNamePrefix("live_");
                BJFileLog.start(context);
            }
        }
    }


    public static void i(Object tag, String msg, boolean is2Write) {
        // The message is dropped when currentLevel is above LogLevel.INFO.val; a lower
        // currentLevel lets more levels through.
        if (currentLevel > LogLevel.INFO.val) {
            return;
        }

        // A String tag is used as is, a Class gives its simple name, and any other object gives
        // its class's full name; a null tag reaches getClass and throws NullPointerException.
        String strTAG;
        if (tag instanceof String) {
            strTAG = tag.toString();
        } else if (tag instanceof Class<?>) {
            strTAG = (((Class<?>) tag).getSimpleName());
        } else {
            strTAG = tag.getClass().getName();
        }

        if (isWriteToLogcat) {
            Log.i(strTAG, msg);
        }

        if (is2Write) {
            // BJFileLog receives null as its first argument plus the resolved tag; here the file
            // write depends on is2Write alone, not on the stored isWriteToFile.
            BJFileLog.i(null, strTAG, msg);
        }
    }

    public static void i(Object tag, String msg, boolean is2Write, Exception throwable) {
        if (currentLevel > LogLevel.INFO.val) {
            return;
        }

        String strTAG;
        if (tag instanceof String) {
            strTAG = tag.toString();
        } else if (tag instanceof Class<?>) {
            strTAG = (((Class<?>) tag).getSimpleName());
        } else {
            strTAG = tag.getClass().getName();
        }

        if (isWriteToLogcat) {
            Log.i(strTAG, msg);
        }

        if (is2Write) {
            BJFileLog.i(null, strTAG, msg);
            // The exception's message is written only to the file, as a second INFO line; Logcat
            // gets just msg, and a null throwable throws here when is2Write is true.
            BJFileLog.i(null, strTAG, throwable.getMessage());
        }
    }

    public static void v(Object tag, String msg, boolean is2Write, Exception throwable) {
        if (currentLevel > LogLevel.VERBOSE.val) {
            return;
        }

        String strTAG;
        if (tag instanceof String) {
            strTAG = tag.toString();
        } else if (tag instanceof Class<?>) {
            strTAG = (((Class<?>) tag).getSimpleName());
        } else {
            strTAG = tag.getClass().getName();
        }

        if (isWriteToLogcat) {
            Log.v(strTAG, msg);
        }

        if (is2Write) {
            // Verbose messages are recorded in the file at debug level, because BJFileLog is
            // called through d.
            BJFileLog.d(null, strTAG, msg);
            BJFileLog.d(null, strTAG, throwable.getMessage());
        }
    }

    public static void v(Object tag, String msg, boolean is2Write) {
        if (currentLevel > LogLevel.VERBOSE.val) {
            return;
        }

        String strTAG;
        if (tag instanceof String) {
            strTAG = tag.toString();
        } else if (tag instanceof Class<?>) {
            strTAG = (((Class<?>) tag).getSimpleName());
        } else {
            strTAG = tag.getClass().getName();
        }

        if (isWriteToLogcat) {
            Log.v(strTAG, msg);
        }

        if (is2Write) {
            BJFileLog.d(null, strTAG, msg);
        }
    }

    public static void d(Object tag, String msg, boolean is2Write, Exception throwable) {
        if (currentLevel > LogLevel.DEBUG.val) {
            return;
        }

        String strTAG;
        if (tag instanceof String) {
            strTAG = tag.toString();
        } else if (tag instanceof Class<?>) {
            strTAG = (((Class<?>) tag).getSimpleName());
        } else {
            strTAG = tag.getClass().getName();
        }

        if (isWriteToLogcat) {
            Log.d(strTAG, msg);
        }

        if (is2Write) {
            BJFileLog.d(null, strTAG, msg);
            BJFileLog.d(null, strTAG, throwable.getMessage());
        }
    }

    public static void d(Object tag, String msg, boolean is2Write) {
        if (currentLevel > LogLevel.DEBUG.val) {
            return;
        }

        String strTAG;
        if (tag instanceof String) {
            strTAG = tag.toString();
        } else if (tag instanceof Class<?>) {
            strTAG = (((Class<?>) tag).getSimpleName());
        } else {
            strTAG = tag.getClass().getName();
        }

        if (isWriteToLogcat) {
            Log.d(strTAG, msg);
        }

        if (is2Write) {
            BJFileLog.d(null, strTAG, msg);
        }
    }

    public static void w(Object tag, String msg, boolean is2Write, Exception throwable) {
        if (currentLevel > LogLevel.WARN.val) {
            return;
        }

        String strTAG;
        if (tag instanceof String) {
            strTAG = tag.toString();
        } else if (tag instanceof Class<?>) {
            strTAG = (((Class<?>) tag).getSimpleName());
        } else {
            strTAG = tag.getClass().getName();
        }

        if (isWriteToLogcat) {
            Log.w(strTAG, msg);
        }

        if (is2Write) {
            BJFileLog.w(null, strTAG, msg);
            BJFileLog.w(null, strTAG, throwable.getMessage());
        }
    }

    public static void w(Object tag, String msg, boolean is2Write) {
        if (currentLevel > LogLevel.WARN.val) {
            return;
        }

        String strTAG;
        if (tag instanceof String) {
            strTAG = tag.toString();
        } else if (tag instanceof Class<?>) {
            strTAG = (((Class<?>) tag).getSimpleName());
        } else {
            strTAG = tag.getClass().getName();
        }

        if (isWriteToLogcat) {
            Log.w(strTAG, msg);
        }

        if (is2Write) {
            BJFileLog.w(null, strTAG, msg);
        }
    }

    public static void e(Object tag, String msg, boolean is2Write, Exception throwable) {
        if (currentLevel > LogLevel.ERROR.val) {
            return;
        }

        String strTAG;
        if (tag instanceof String) {
            strTAG = tag.toString();
        } else if (tag instanceof Class<?>) {
            strTAG = (((Class<?>) tag).getSimpleName());
        } else {
            strTAG = tag.getClass().getName();
        }

        if (isWriteToLogcat) {
            Log.e(strTAG, msg);
        }

        if (is2Write) {
            BJFileLog.e(null, strTAG, msg);
            BJFileLog.e(null, strTAG, throwable.getMessage());
        }
    }

    public static void e(Object tag, String msg, boolean is2Write) {
        if (currentLevel > LogLevel.ERROR.val) {
            return;
        }
        String strTAG;
        if (tag instanceof String) {
            strTAG = tag.toString();
        } else if (tag instanceof Class<?>) {
            strTAG = (((Class<?>) tag).getSimpleName());
        } else {
            strTAG = tag.getClass().getName();
        }

        if (isWriteToLogcat) {
            Log.e(strTAG, msg);
        }

        if (is2Write) {
            BJFileLog.e(null, strTAG, msg);
        }
    }

    public static void i(Object tag, String msg) {
        // Short overloads take the file decision from isWriteToFile, which init or setIs2Write
        // set.
        i(tag, msg, isWriteToFile);
    }

    public static void v(Object tag, String msg) {
        v(tag, msg, isWriteToFile);
    }

    public static void e(Object tag, String msg) {
        e(tag, msg, isWriteToFile);
    }

    public static void w(Object tag, String msg) {
        w(tag, msg, isWriteToFile);
    }

    public static void d(Object tag, String msg) {
        d(tag, msg, isWriteToFile);
    }

    /**
     * Unlike init, no clamping is applied, and the new value governs the very next call at any
     * level.
     */
    public static void setCurrentLevel(int currentLevel) {
        LogUtil.currentLevel = currentLevel;
    }

    public static void setOut2logcat(boolean out2logcat) {
        LogUtil.isWriteToLogcat = out2logcat;
    }

    public static void setIs2Write(boolean is2Write) {
        LogUtil.isWriteToFile = is2Write;
    }

    /**
     * Called by LPLogger; it ignores both level and currentLevel, skips Logcat, and records every
     * message at debug level whenever isWriteToFile is true.
     */
    public static void write(String tag, String msg, int level) {
        if (isWriteToFile) {
            BJFileLog.d(null, tag, msg);
        }
    }

    public static void dispose() {
        // Clearing the flag lets a later init reconfigure and restart file logging.
        isInitialized = false;
        BJFileLog.stop();
    }

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());

    /**
     * 获取打包好的zip路径
     */
    public static void getZipLogFile(Context context, BJFileLog.IZipCallback zipCallback) {
        String model = Build.MODEL.replace(" ", "");
        // The name joins a timestamp and the device model with spaces removed, e.g. model "AB 12"
        // gives <yyyyMMdd-HHmmss>_AB12.zip.
        String zipFileName = DATE_FORMAT.format(new Date(System.currentTimeMillis())) + "_" + model + ".zip";

        File logDir = new File(context.getExternalFilesDir(null), "bjyLogFile");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        // Zips the same bjyLogFile directory that init writes to; the method returns nothing, so
        // callers get the result through zipCallback.
        BJFileLog.zipLogFiles(logDir.getAbsolutePath(), zipFileName, zipCallback);
    }

    public static boolean deleteFile(String filePath) {
        File zipLogFile = new File(filePath);
        // Returns false both when the file is absent and when the delete fails.
        if (zipLogFile.exists()) {
            return zipLogFile.delete();
        }
        return false;
    }
}
