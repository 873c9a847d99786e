/*
 * Checks that LPLogger writes to logcat only while its static enable flag is true. The d, i, w and
 * e calls still reach the log file through LogUtil either way, while wtf and json go to logcat
 * alone.
 */
package com.baijiayun.bjyutils.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LPLoggerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Both the flag and LogUtil are static, so they are reset after each test to keep later
        // tests unaffected.
        LPLogger.enable = false;
        LogUtil.dispose();
    }

    private static boolean inLogcat(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void logsToConsoleWhenEnabledAndToTheFileEitherWay() throws Exception {
        LogUtil.init(context, 2, false, true);
        LPLogger.d("Tag", "shown");
        assertFalse(inLogcat("shown"));
        LPLogger.enable = true;
        // An empty tag is written to the file under the LivePlayerCore tag instead.
        LPLogger.e("", "error shown");
        LPLogger.i("Tag", "info");
        LPLogger.w("Tag", "warning");
        LPLogger.wtf("console only");
        LPLogger.json("Tag", "{\"key\":\"json value\"}");
        assertTrue(inLogcat("error shown"));
        assertTrue(inLogcat("console only"));
        assertTrue(inLogcat("json value"));

        // File lines take the form tag, colon, message, so the check includes the tag actually
        // used.
        String file = LogUtilTest.logFileText(context);
        assertTrue(file.contains("Tag: shown"));
        assertTrue(file.contains("LivePlayerCore: error shown"));
        assertTrue(file.contains("Tag: info"));
        assertTrue(file.contains("Tag: warning"));
        assertFalse(file.contains("console only"));
        assertFalse(file.contains("json value"));
    }
}
