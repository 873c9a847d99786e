/*
 * Static logging facade that sends most messages to two places. Console output goes through the
 * Logger library and is gated by the public enable flag. LogUtil.write handles file logging and
 * runs whatever enable says. The static block installs one Android adapter whose isLoggable reads
 * enable on every call, so the flag can be toggled at runtime.
 */
package com.baijiayun.bjyutils.log;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class LPLogger {

    private LPLogger() {
    }

    /**
     * Checked both in each method and by the adapter's isLoggable; false silences console output
     * but leaves LogUtil.write calls in place.
     */
    public static boolean enable = false;

    private static final String TAG = "LivePlayerCore";

    static {
        // Pretty output shows thread info and eight lines of method trace under a global tag;
        // per-call tags are added through Logger.t.
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)
                .methodCount(8)
                .tag("baijiayun")
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return enable;
            }
        });
    }


    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        // Null or empty tags fall back to the default TAG; the tagged w, i and v overloads pass
        // their tag through without this check.
        tag = TextUtils.isEmpty(tag) ? TAG : tag;
        if (enable) {
            Logger.t(tag).d(message);
        }
        LogUtil.write(tag, message, LogLevel.DEBUG.val);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        tag = TextUtils.isEmpty(tag) ? TAG : tag;
        if (enable) {
            Logger.t(tag).e(message);
        }
        LogUtil.write(tag, message, LogLevel.ERROR.val);
    }

    /**
     * The Throwable handed to Logger is the exception's cause, not the exception itself, and
     * concatenation turns a null message into the text "null".
     */
    public static void e(Exception exception) {
        if (enable) {
            Logger.t(TAG).e(exception.getMessage() + "", exception.getCause());
        }
        LogUtil.write(TAG, exception.getMessage() + ", " + exception.getCause(), LogLevel.ERROR.val);
    }

    public static void e(String errorMessage, Exception exception) {
        if (enable) {
            Logger.t(TAG).e(errorMessage + "", exception);
        }
        LogUtil.write(TAG, errorMessage + ", " + exception.getMessage() + ", " + exception.getCause(), LogLevel.ERROR.val);
    }

    public static void w(String message) {
        if (enable) {
            Logger.t(TAG).w(message);
        }
        LogUtil.write(TAG, message, LogLevel.WARN.val);
    }

    public static void w(String tag, String message) {
        if (enable) {
            Logger.t(tag).w(message);
        }
        LogUtil.write(tag, message, LogLevel.WARN.val);
    }

    public static void i(String tag, String message) {
        if (enable) {
            Logger.t(tag).i(message);
        }
        LogUtil.write(tag, message, LogLevel.INFO.val);
    }

    public static void i(String message) {
        if (enable) {
            Logger.t(TAG).i(message);
        }
        LogUtil.write(TAG, message, LogLevel.INFO.val);
    }

    public static void v(String tag, String message) {
        if (enable) {
            Logger.t(tag).v(message);
        }
        LogUtil.write(tag, message, LogLevel.INFO.val);
    }

    public static void v(String message) {
        if (enable) {
            Logger.t(TAG).v(message);
        }
        LogUtil.write(TAG, message, LogLevel.VERBOSE.val);
    }

    /**
     * wtf and json go to the console only; nothing from them reaches LogUtil.write.
     */
    public static void wtf(String message) {
        if (enable) {
            Logger.t(TAG).wtf(message);
        }
    }

    public static void json(String tag, String json) {
        if (enable) {
            Logger.t(tag).json(json);
        }
    }


}
