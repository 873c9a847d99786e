/*
 * Five log priorities, each carrying its number in the public val field, rising from VERBOSE 2 to
 * ERROR 6.
 */
package com.baijiayun.bjyutils.log;

/**
 * Log levels, valued as the android.util.Log priorities, so LogUtil's level (2..8) gates them.
 */
public enum LogLevel {
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6);

    public final int val;

    LogLevel(int val) {
        this.val = val;
    }
}
