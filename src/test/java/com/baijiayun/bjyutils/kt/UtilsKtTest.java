/*
 * Exercises the UtilsKt helpers under Robolectric: text masking and parsing, emoji filtering,
 * count and time formatting, density conversion, network, Bluetooth, process and window state,
 * view-tree and clipboard edits, URL intents, sound playback and status bar styling. Device state
 * is set through Robolectric shadows before each call, so each assertion shows which state a
 * helper reads. Null inputs are checked to give false or an empty string, or to do nothing without
 * throwing.
 */
package com.baijiayun.bjyutils.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsKtTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textAndNumberHelpers() {
        // Eleven-digit numbers and the two dash-separated shapes count as phone numbers; 12345 is
        // too short, and null gives false.
        assertTrue(UtilsKt.isMobileNumber("13812345678"));
        assertTrue(UtilsKt.isMobileNumber("010-12345678"));
        assertTrue(UtilsKt.isMobileNumber("12345678-123"));
        assertFalse(UtilsKt.isMobileNumber("12345"));
        assertFalse(UtilsKt.isMobileNumber(null));
        // Keeps the first three and last four digits of an 11-digit number; a dashed number is
        // returned unchanged, and null becomes an empty string.
        assertEquals("138****5678", UtilsKt.getEncodePhoneNumber("13812345678"));
        assertEquals("010-12345678", UtilsKt.getEncodePhoneNumber("010-12345678"));
        assertEquals("", UtilsKt.getEncodePhoneNumber(null));
        // Alice becomes A followed by three asterisks, one fewer than the hidden letters.
        assertEquals("A***", UtilsKt.getEncodeName("Alice"));
        assertEquals("", UtilsKt.getEncodeName(null));

        // The escaped pair is replaced as one unit by the single '*'; with a null replacement,
        // text without one comes back unchanged.
        assertEquals("a*b", UtilsKt.filterEmoji("a\uD83D\uDE00b", "*"));
        assertEquals(" ", UtilsKt.filterEmoji(" ", null));
        // Two escaped pairs in a row count as only emojis, and a leading letter makes the result
        // false.
        assertTrue(UtilsKt.isOnlyEmojis("\uD83D\uDE00\uD83D\uDE01"));
        assertFalse(UtilsKt.isOnlyEmojis("a\uD83D\uDE00"));

        // 10000 itself prints plainly, while 12345 already takes the w suffix with three
        // significant digits: 12345 -> 1.23w, 123456 -> 12.3w, 2500000 -> 250w.
        assertEquals("10000", UtilsKt.convertLikeCount(10_000));
        assertEquals("1.23w", UtilsKt.convertLikeCount(12_345));
        assertEquals("12.3w", UtilsKt.convertLikeCount(123_456));
        assertEquals("250w", UtilsKt.convertLikeCount(2_500_000));
        // In the kw range only two significant digits remain, 12345678 -> 1.2kw; from 123456789
        // the last suffix is used, so 1500000000 gives 15 with it.
        assertEquals("1.2kw", UtilsKt.convertLikeCount(12_345_678));
        assertEquals("1.2亿", UtilsKt.convertLikeCount(123_456_789));
        assertEquals("15亿", UtilsKt.convertLikeCount(1_500_000_000));
        // 3661 s formats as hours, minutes and seconds of two digits each.
        assertEquals("01:01:01", UtilsKt.getFormatterTime(3661));
        // Cuts toward zero at two decimals rather than rounding: 3.149 -> 3.14 and -1.239 ->
        // -1.23.
        assertEquals(3.14f, UtilsKt.getTwo(3.149f), 0f);
        assertEquals(-1.23f, UtilsKt.getTwo(-1.239f), 0f);

        // An empty string parses as 0, but non-numeric text still throws NumberFormatException;
        // getLong handles values past the int range, such as 2^40.
        assertEquals(0, UtilsKt.getInt(""));
        assertEquals(12, UtilsKt.getInt("12"));
        assertEquals(1L << 40, UtilsKt.getLong(String.valueOf(1L << 40)));
        assertThrows(NumberFormatException.class, () -> UtilsKt.getInt("x"));

        // Compares the lists as multisets: order is ignored but counts must match, so [a, a, b]
        // differs from [a, b, b]. Two empty lists and two nulls are both reported unequal.
        assertTrue(UtilsKt.areListsEqual(list("a", "a", "b"), list("b", "a", "a")));
        assertFalse(UtilsKt.areListsEqual(list("a", "a", "b"), list("a", "b", "b")));
        assertFalse(UtilsKt.areListsEqual(list(), list()));
        assertFalse(UtilsKt.areListsEqual(null, null));
        assertTrue(UtilsKt.isEmptyList(null));
        assertFalse(UtilsKt.isEmptyList(list("a")));
        assertTrue(UtilsKt.isEmptySet(Collections.emptySet()));
    }

    /**
     * Returns a mutable ArrayList rather than the fixed-size Arrays.asList view.
     */
    private static List<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * The hdpi qualifier sets density 1.5, so 10 dp becomes 15 px.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void convertsUnitsAtTheScreenDensity() {
        assertEquals(15f, UtilsKt.getDp(10f), 0f);
        // 15 dp is 22.5 px: the Int version of getDp gives 22, while sp gives 23 for the same
        // value at this density.
        assertEquals(22, UtilsKt.getDp(15));
        assertEquals(23, UtilsKt.sp(15, context));
    }

    @Test
    public void tellsTheNetworkState() {
        // Each row of transports is one network state, and expected gives isNetworkAvailable,
        // isWifiConnected and isMobileData for that state. Wi-Fi counts as available and Wi-Fi,
        // cellular as available and mobile, and no transport gives false for all three.
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        int[][] transports = {{NetworkCapabilities.TRANSPORT_WIFI}, {NetworkCapabilities.TRANSPORT_CELLULAR}, {}};
        boolean[][] expected = {{true, true, false}, {true, false, true}, {false, false, false}};
        for (int i = 0; i < transports.length; i++) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            for (int transport : transports[i]) shadowOf(capabilities).addTransportType(transport);
            // The capabilities are attached to the current active network, so the helpers' results
            // change with each row.
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
            assertEquals(expected[i][0], UtilsKt.isNetworkAvailable(context));
            assertEquals(expected[i][1], UtilsKt.isWifiConnected(context));
            assertEquals(expected[i][2], UtilsKt.isMobileData(context));
        }
        // A null context makes all three helpers return false.
        assertFalse(UtilsKt.isNetworkAvailable(null));
        assertFalse(UtilsKt.isWifiConnected(null));
        assertFalse(UtilsKt.isMobileData(null));
    }

    /**
     * The land qualifier makes isOrientationLandscape true without any rotation.
     */
    @Test
    @Config(qualifiers = "land")
    public void tellsTheDeviceAndAppState() {
        // The result follows the shadow adapter's enabled flag, and a null context gives false.
        shadowOf(context.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        assertTrue(UtilsKt.isBluetoothEnable(context));
        shadowOf(context.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        assertFalse(UtilsKt.isBluetoothEnable(context));
        assertFalse(UtilsKt.isBluetoothEnable(null));

        ActivityManager am = context.getSystemService(ActivityManager.class);
        // A foreground process named with the package plus :remote does not count; the app is
        // foreground only once a process with the exact package name is foreground.
        ActivityManager.RunningAppProcessInfo remote = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName() + ":remote", 1, null);
        remote.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(List.of(remote));
        assertFalse(UtilsKt.isAppForeground(context));
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 2, null);
        main.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(List.of(remote, main));
        assertTrue(UtilsKt.isAppForeground(context));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB, which getTotalMemory returns unchanged from MemoryInfo.totalMem.
        memory.totalMem = 4L << 30;
        shadowOf(am).setMemoryInfo(memory);
        assertEquals(4L << 30, UtilsKt.getTotalMemory(context));
        assertTrue(UtilsKt.isOrientationLandscape(context));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A freshly set-up activity counts as focused and not in multi-window mode, and turning
        // multi-window mode on flips both results.
        assertTrue(UtilsKt.isFocus(activity));
        assertFalse(UtilsKt.isInMultiMode(activity));
        shadowOf(activity).setInMultiWindowMode(true);
        assertFalse(UtilsKt.isFocus(activity));
        assertTrue(UtilsKt.isInMultiMode(activity));

        Fragment attached = new Fragment();
        // commitNow attaches the fragment synchronously, so canShowDialog sees it as added at
        // once; a fragment that was never added gives false.
        activity.getSupportFragmentManager().beginTransaction().add(attached, "f").commitNow();
        assertTrue(UtilsKt.canShowDialog(attached));
        assertFalse(UtilsKt.canShowDialog(new Fragment()));
    }

    @Test
    public void editsTextFieldsAndViewTrees() {
        EditText edit = new EditText(context);
        edit.setText("abc");
        // With the cursor at 0 nothing precedes it, so nothing is deleted. At 2 the character
        // before the cursor, b, goes rather than the last character of the text.
        edit.setSelection(0);
        UtilsKt.deleteLastChar(edit);
        assertEquals("abc", edit.getText().toString());
        edit.setSelection(2);
        UtilsKt.deleteLastChar(edit);
        assertEquals("ac", edit.getText().toString());

        FrameLayout parent = new FrameLayout(context);
        View child = new View(context);
        parent.addView(child);
        // getParentViewGroup returns the direct parent, and null once the view is detached;
        // removeViewFromParent accepts null without throwing.
        assertSame(parent, UtilsKt.getParentViewGroup(child));
        UtilsKt.removeViewFromParent(child);
        assertEquals(0, parent.getChildCount());
        assertNull(UtilsKt.getParentViewGroup(child));
        UtilsKt.removeViewFromParent(null);

        // copy reports success and stores the text as the first item of the primary clip.
        assertTrue(UtilsKt.copy(context, "copied"));
        assertEquals("copied", context.getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void opensUrlsPlaysSoundsAndStylesTheStatusBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UtilsKt.startActivityByUrl(activity, "example.com");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com", started.getDataString());
        UtilsKt.startActivityByUrl(activity, "");
        assertNull(shadowOf(activity).getNextStartedActivity());

        int sound = 0x7f0e0001; // a raw resource id of the app; ShadowSoundPool does not open it
        // The sound is loaded first and played only after the load callback reports success, so
        // nothing has played before notifyResourceLoaded.
        SoundPool pool = UtilsKt.playAudio(context, sound);
        assertFalse(shadowOf(pool).wasResourcePlayed(sound));
        shadowOf(pool).notifyResourceLoaded(sound, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(sound));
        pool.release();

        Window window = activity.getWindow();
        // The translucent flag is set first to show that immersiveStatusBar clears it; the helper
        // also adds the bar-background flag, a transparent colour and a fullscreen layout flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        UtilsKt.immersiveStatusBar(window);
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, window.getDecorView().getSystemUiVisibility());
        // Given an activity, the colour is applied and the UI flags are replaced by stable layout
        // plus light status bar, dropping the fullscreen flag set above; a null activity is
        // ignored.
        UtilsKt.setStatusBarWithTheme(activity, Color.RED);
        assertEquals(Color.RED, window.getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
                window.getDecorView().getSystemUiVisibility());
        UtilsKt.setStatusBarWithTheme(null, Color.RED);
    }
}
