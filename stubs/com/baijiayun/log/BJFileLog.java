/*
 * Stand-in for the maker's file logger com.baijiayun.log.BJFileLog, which can't be had here.
 * It holds only what LogUtil calls: between start and stop each call appends one line (time,
 * priority letter, tag, message) to <dir>/<prefix><yyyyMMdd>.log; zipLogFiles packs the dir.
 */
package com.baijiayun.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BJFileLog {

    public interface IZipCallback {
        void onZipSuccess(String zipFilePath);

        void onZipFailure(String message);
    }

    private static String logDirPath;
    private static String logNamePrefix = "";
    private static boolean started;

    private BJFileLog() {
    }

    public static synchronized void setLogDirPath(String dirPath) {
        logDirPath = dirPath;
    }

    public static synchronized void setLogNamePrefix(String prefix) {
        logNamePrefix = prefix;
    }

    public static synchronized void start(Context context) {
        started = true;
    }

    public static synchronized void stop() {
        started = false;
    }

    /** The first argument is not used by this stand-in; callers pass null. */
    public static void i(Object unused, String tag, String msg) {
        append('I', tag, msg);
    }

    public static void d(Object unused, String tag, String msg) {
        append('D', tag, msg);
    }

    public static void w(Object unused, String tag, String msg) {
        append('W', tag, msg);
    }

    public static void e(Object unused, String tag, String msg) {
        append('E', tag, msg);
    }

    private static synchronized void append(char priority, String tag, String msg) {
        if (!started || logDirPath == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        File dir = new File(logDirPath);
        dir.mkdirs();
        try (Writer writer = new FileWriter(new File(dir, logNamePrefix + day + ".log"), true)) {
            writer.write(time + " " + priority + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
            // A log line that can't be written is dropped.
        }
    }

    /**
     * Writes every file of dirPath into zipFileName in the dir's parent, then reports its path, or
     * the failure, to callback.
     */
    public static void zipLogFiles(String dirPath, String zipFileName, IZipCallback callback) {
        File dir = new File(dirPath);
        File zip = new File(dir.getAbsoluteFile().getParentFile(), zipFileName);
        File[] files = dir.listFiles();
        if (files == null) {
            callback.onZipFailure("not a directory: " + dirPath);
            return;
        }
        byte[] buffer = new byte[8192];
        synchronized (BJFileLog.class) {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                for (File file : files) {
                    if (!file.isFile()) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    out.closeEntry();
                }
            } catch (IOException e) {
                zip.delete();
                callback.onZipFailure(e.getMessage());
                return;
            }
        }
        callback.onZipSuccess(zip.getAbsolutePath());
    }
}
