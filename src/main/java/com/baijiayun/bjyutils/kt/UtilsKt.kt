/*
 * Stateless top-level helpers for unit conversion, string parsing and masking, number and time
 * formatting, network, Bluetooth and foreground checks, view and status-bar changes, clipboard and
 * sound. None of them keeps shared state: each one reads its arguments or an Android system
 * service on every call, so they can be called in any order. Several take a nullable Context or
 * View and return false, null or an empty string when it is missing instead of throwing. The
 * JvmName annotation exposes them to Java as static methods of UtilsKt.
 */
@file:JvmName("UtilsKt")

package com.baijiayun.bjyutils.kt

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.bluetooth.BluetoothManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.media.AudioManager
import android.media.SoundPool
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import androidx.annotation.CheckResult
import androidx.fragment.app.Fragment
import com.baijiayun.bjyutils.reactivex.RxUtils
import io.reactivex.Observable
import io.reactivex.Observer

/**
 * Uses the system display metrics, not an Activity's, so per-window density overrides are not
 * seen.
 */
val Float.dp: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

/**
 * The converted value is truncated by toInt rather than rounded.
 */
val Int.dp: Int
    get() = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics)).toInt()

/**
 * Multiplies by scaledDensity, so the user's font scale is included, and adds 0.5 to round, e.g.
 * 10 at 2.0 gives 20.
 */
fun Int.sp(context: Context): Int {
    val fontScale = context.resources.displayMetrics.scaledDensity; // 屏幕密度（缩放系数）
    return (this * fontScale + 0.5f).toInt()
}

/**
 * Truncates toward zero to two decimals: 3.456 becomes 345 and then 3.45, and -1.239 becomes
 * -1.23.
 */
fun Float.getTwo(): Float = ((this * 100).toInt()) / 100f

/**
 * Only the empty string maps to 0; blank or non-numeric text makes toInt throw
 * NumberFormatException.
 */
val String.int: Int
    get() = if (this.isEmpty()) 0 else this.toInt()
val String.long: Long
    get() = if (this.isEmpty()) 0 else this.toLong()

fun Fragment.canShowDialog() =
    activity?.run {
        !isFinishing && !isDestroyed
    } ?: false

/**
 * Accepts 11 digits, 7 to 8 digits, or a 3 to 4 digit area code with a dash and an optional
 * dash-separated 1 to 4 digit extension. matches() requires the whole string to fit, so the first
 * alternative needs no anchor.
 */
fun isMobileNumber(mobiles: String?): Boolean {
    //11为移动电话，7或8为座机
    val p = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)".toPattern()
    val m = mobiles?.let { p.matcher(it) }
    return if (m == null) false else m.matches()
}

fun filterEmoji(source: String, slipStr: String?): String {
    if (source.isNotBlank()) {
        // The character class matches every code point stored as a UTF-16 surrogate pair, and also
        // lone surrogates. slipStr must be non-null whenever source is not blank, because of the
        // !! assertion.
        return source.replace("[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]".toRegex(), slipStr!!)
    } else {
        return source
    }
}

/**
 * True for strings made only of surrogate-pair characters, and also for an empty string.
 */
fun isOnlyEmojis(source: String): Boolean = filterEmoji(source, "").isEmpty()


/**
 * Hours are not wrapped at 24, e.g. 3725 gives 01:02:05 and 360000 gives 100:00:00; the default
 * locale formats the digits.
 */
@SuppressLint("DefaultLocale")
fun getFormatterTime(timeSeconds: Int) =
    "${String.format("%02d", timeSeconds / 3600)}:${
        String.format(
            "%02d",
            (timeSeconds / 60).rem(60)
        )
    }:${String.format("%02d", timeSeconds.rem(60))}"

fun isNetworkAvailable(context: Context?): Boolean {
    if (context == null) {
        return false
    }

    val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // From API 23 it checks the transports of the active network; it does not check whether the
    // network is validated.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
        return capabilities?.run {
            hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } ?: false
    } else {
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected ?: false
    }
}

/**
 * Like isNetworkAvailable, but only the Wi-Fi transport, or the old TYPE_WIFI type, counts.
 */
fun isWifiConnected(context: Context?): Boolean {
    if (context == null) {
        return false
    }
    val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
        return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
    } else {
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.run {
            isConnected && type == ConnectivityManager.TYPE_WIFI
        } ?: false
    }
}

/**
 * Same pattern, restricted to the cellular transport or TYPE_MOBILE.
 */
fun isMobileData(context: Context?): Boolean {
    if (context == null) {
        return false
    }
    val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
        return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false
    } else {
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.run {
            isConnected && type == ConnectivityManager.TYPE_MOBILE
        } ?: false
    }
}

/**
 * The thresholds use strict greater-than, so 10000 stays "10000". Examples: 15000 gives 1.50w,
 * 123456 gives 12.3w, 2500000 gives 250w, 25000000 gives 2.5kw, 150000000 gives 1.5亿 and
 * 1500000000 gives 15亿. Branches without String.format use integer division, and the format uses
 * the default locale's decimal separator.
 */
@SuppressLint("DefaultLocale")
fun convertLikeCount(likeCount: Int) =
    when {
        likeCount > 1_000_000_000 -> "${likeCount / 100_000_000}亿"
        likeCount > 100_000_000 -> "${String.format("%.1f", 1f * likeCount / 100_000_000)}亿"
        likeCount > 10_000_000 -> "${String.format("%.1f", 1f * likeCount / 10_000_000)}kw"
        likeCount > 1_000_000 -> "${likeCount / 10_000}w"
        likeCount > 100_000 -> "${String.format("%.1f", 1f * likeCount / 10_000)}w"
        likeCount > 10_000 -> "${String.format("%.2f", 1f * likeCount / 10_000)}w"
        else -> likeCount.toString()
    }

fun isBluetoothEnable(context: Context?): Boolean {
    // The safe cast returns false instead of throwing when the context is null or the service is
    // missing.
    val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    val bluetoothAdapter = bluetoothManager?.adapter
    return bluetoothAdapter?.isEnabled ?: false
}

/**
 * selectionStart is -1 with no cursor and 0 at the start, and the early return covers both. With a
 * selection, only the character before its start is removed.
 */
fun deleteLastChar(editText: EditText) {
    val index = editText.selectionStart
    if (index <= 0) return
    editText.text.delete(index - 1, index)
}

/**
 * Any failure from the service lookup or setPrimaryClip is reported as false.
 */
fun copy(context: Context, copyStr: String): Boolean {
    //获取剪贴板管理器：
    return try {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("Label", copyStr))
        true
    } catch (e: Exception) {
        false
    }
}

fun removeViewFromParent(view: View?) {
    val parent = view?.parent ?: return
    when (parent) {
        is ViewGroup -> parent.removeView(view)
    }
}

/**
 * Returns null when the view is null or its parent is not a ViewGroup.
 */
fun getParentViewGroup(view: View?) = view?.parent.let {
    if (it is ViewGroup) {
        it
    } else {
        null
    }
}

fun isOrientationLandscape(context: Context): Boolean = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * Passes the error to the observer instead of throwing, so a caller must stop subscribing when
 * this returns false.
 */
fun checkMainThread(observer: Observer<*>): Boolean {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        observer.onError(
            IllegalStateException(
                "Expected to be called on the main thread but was " + Thread.currentThread().name
            )
        )
        return false
    }
    return true
}

/**
 * CheckResult makes lint flag callers that discard the returned Observable.
 */
@CheckResult
fun View.clicks(): Observable<Int> = RxUtils.clicks(this)

fun startActivityByUrl(context: Context?, url1: String) {
    var url = url1
    if (context == null || TextUtils.isEmpty(url)) {
        return
    }
    if (!url.startsWith("http://") && !url.startsWith("https://") && !TextUtils.isEmpty(url)) {
        url = "http://$url"
    }
    // Failures such as having no Activity that handles ACTION_VIEW are caught and only printed.
    try {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * An Activity in multi-window mode (API 24+) is never considered focused; otherwise the answer
 * comes from isAppForeground.
 */
fun isFocus(context: Context?) =
    if (context is Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (context.isInMultiWindowMode) {
                false
            } else {
                isAppForeground(context)
            }
        } else {
            isAppForeground(context)
        }
    } else {
        isAppForeground(context)
    }

fun isAppForeground(context: Context?): Boolean {
    val am = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
    val info = am?.runningAppProcesses
    if (info == null || info.isEmpty()) {
        return false
    }
    // Only a foreground process whose name equals the package name matches, so a secondary process
    // named with a suffix does not count.
    for (aInfo in info) {
        if (aInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            && aInfo.processName == context?.packageName
        ) {
            return true
        }
    }
    return false
}

/**
 * The masking regex only fits exactly 11 digits, e.g. 12345678901 becomes 123****8901. Other
 * numbers accepted by isMobileNumber are returned unchanged, and null gives an empty string.
 */
fun getEncodePhoneNumber(originName: String?) =
    originName?.run {
        if (isMobileNumber(this)) {
            replace("^(\\d{3})\\d{4}(\\d{4})$".toRegex(), "$1****$2")
        } else {
            originName
        }
    } ?: kotlin.run { "" }

fun getEncodeName(originName: String?) =
    if (TextUtils.isEmpty(originName)) {
        ""
    } else {
        // Keeps the first UTF-16 char, so "abc" becomes "a***".
        StringBuilder().append(originName!!.substring(0, 1)).append("***").toString()
    }

fun <V> isEmptyList(sourceList: MutableList<out V>?) = (sourceList?.isEmpty() ?: true)
fun <V> isEmptySet(sourceSet: MutableSet<out V>?) = (sourceSet?.isEmpty() ?: true)

fun getTotalMemory(context: Context): Long {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(memoryInfo)
    // totalMem is the device's total RAM in bytes.
    return memoryInfo.totalMem
}

/**
 * The returned pool belongs to the caller, who must release it. Sound plays only after the
 * asynchronous load completes, using the music stream's current volume index as the left and right
 * volumes.
 */
fun playAudio(context: Context, resId: Int): SoundPool {
    val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val volumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC)
    return SoundPool(1, AudioManager.STREAM_MUSIC, 0).apply {
        val soundId = load(context, resId, 1)
        setOnLoadCompleteListener { _, _, _ ->
            play(soundId, volumeCurrent.toFloat(), volumeCurrent.toFloat(), 0, 0, 1f)
        }
    }
}

fun immersiveStatusBar(window: Window) {
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.statusBarColor = Color.TRANSPARENT;
    // Assigning the flags replaces any earlier systemUiVisibility flags, and LAYOUT_FULLSCREEN
    // lets content draw under the transparent status bar.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
}

fun setStatusBarWithTheme(activity: Activity?, attrColor: Int) {
    // LIGHT_STATUS_BAR needs API 23, so older devices are left unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
    activity?.run {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // attrColor is used directly as the color int.
        window.statusBarColor = attrColor;
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

fun isInMultiMode(activity: Activity): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode) {
        true
    } else {
        false
    }
}

/**
 * 判断两个 String List 中的元素及重复次数是否完全相同，忽略顺序
 */
fun areListsEqual(list1: MutableList<String>?, list2: MutableList<String>?): Boolean {
    // Two null lists, and two empty lists, both give false. Otherwise each list is reduced to a
    // map of element to count, e.g. [a, b, a] and [b, a, a] both give {a=2, b=1}, so they are
    // equal. The size check rejects lists of different lengths before any grouping.
    return when {
        list1 == null && list2 == null -> false
        list1 == null || list2 == null -> false
        list1.size != list2.size -> false
        list1.isNullOrEmpty() && list2.isNullOrEmpty() -> false
        else -> list1.groupBy { it }.mapValues { it.value.size } == list2.groupBy { it }.mapValues { it.value.size }

    }

}
