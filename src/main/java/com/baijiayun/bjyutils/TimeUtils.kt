/*
 * Converts between epoch seconds, clock-style strings and formatted dates, creating a new
 * SimpleDateFormat on each call. getSecondsBetweenCurrent formats the current time in the pattern
 * that getSecondsBetween parses, then delegates to it.
 */
package com.baijiayun.bjyutils

import android.annotation.SuppressLint

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun formatDataFromSecond(time: Long): String {
    val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
    // Seconds are scaled to milliseconds for Date, and the device's default time zone applies.
    return dateFormat.format(Date(time * 1000))
}

fun formatDataFromSecond(pattern: String, time: Long): String {
    val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
    return dateFormat.format(Date(time * 1000))
}

fun format24HoursTime(timeInSeconds: Int): String {
    return format24HoursTime(timeInSeconds.toLong())
}

fun format24HoursTime(timeSeconds: Long): String {
    return StringBuilder().apply {
        // Hours are not wrapped at 24, so 3725 gives "01:02:05" and 90000 gives "25:00:00".
        append(String.format("%02d", timeSeconds / 3600)).append(':')
        append(String.format("%02d", timeSeconds / 60 % 60)).append(':')
        append(String.format("%02d", timeSeconds % 60))
    }.toString()
}

@SuppressLint("SimpleDateFormat")
fun getSecondFromDate(date: String): Int {
    val sdf = SimpleDateFormat("HH:mm:ss")
    // Subtracting parsed midnight cancels the parser's epoch and zone offset, so "01:00:05" yields
    // 3605; input that cannot be parsed throws here.
    val baseTime = sdf.parse("00:00:00")
    val targetTime = sdf.parse(date)
    return ((targetTime.time - baseTime.time) / 1000).toInt()
}

@SuppressLint("SimpleDateFormat")
fun getSecondsBetween(currentDate: String, targetDate: String): Long {
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return try {
        val currentTime = sdf.parse(currentDate)
        val targetTime = sdf.parse(targetDate)
        (targetTime.time - currentTime.time) / 1000
    } catch (e: Exception) {
        // Unparseable input returns 0, the same result as two equal times.
        e.printStackTrace()
        0L
    }
}

fun getSecondsBetweenCurrent(targetDate: String): Long {
    val currentTime = formatDataFromSecond("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() / 1000)
    return getSecondsBetween(currentTime, targetDate)
}

fun getDateFromSecond(pattern: String, second: Long): String {
    val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
    // UTC stops the device zone from shifting a duration, so 3725 with "HH:mm:ss" gives
    // "01:02:05".
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    return dateFormat.format(Date(second * 1000))
}
