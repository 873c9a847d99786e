/*
 * Tests LogUtil's level filtering, its logcat and file output, and the zipping of log files.
 * logFileText joins every file in the bjyLogFile folder under the app's external files directory,
 * and the LPLogger test reuses it. tearDown disposes LogUtil and resets the level to 2, since both
 * are static and would carry into later tests.
 */
package com.baijiayun.bjyutils.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.baijiayun.log.BJFileLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LogUtil.dispose();
        LogUtil.setCurrentLevel(2);
    }

    static String logFileText(Context context) throws Exception {
        StringBuilder text = new StringBuilder();
        // listFiles returns null when the folder does not exist, so file logging must already be
        // set up before this is called.
        File[] files = new File(context.getExternalFilesDir(null), "bjyLogFile").listFiles();
        for (File f : files) {
            text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    private static boolean inLogcat(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (msg.equals(item.msg)) return true;
        }
        return false;
    }

    @Test
    public void filtersByLevelAndWritesLogcatAndFile() throws Exception {
        // The verbose line below still passes, which shows that the init call with 0 takes over
        // from this level of 6.
        LogUtil.setCurrentLevel(6);
        LogUtil.init(context, 0, true, true);
        LogUtil.v(LogUtilTest.class, "verbose passes");
        assertTrue(inLogcat("verbose passes"));
        assertTrue(logFileText(context).contains("LogUtilTest: verbose passes"));

        LogUtil.init(context, 8, false, false); // ignored until dispose
        // Level 5 drops info (4) and passes warn (5), in logcat and in the file alike.
        LogUtil.setCurrentLevel(5);
        LogUtil.i("T", "info dropped");
        LogUtil.w("T", "warn passes");
        assertFalse(inLogcat("info dropped"));
        assertTrue(inLogcat("warn passes"));
        assertFalse(logFileText(context).contains("info dropped"));

        // A null last argument with the flag set to true throws NullPointerException.
        assertThrows(NullPointerException.class, () -> LogUtil.e("T", "boom", true, null));
    }

    @Test
    public void zipsLogFilesAndDeletesTheZip() throws Exception {
        LogUtil.init(context, 2, false, true);
        LogUtil.d("T", "zipped line");
        List<String> result = new ArrayList<>();
        // The callback has already run when getZipLogFile returns, which is why result holds
        // exactly one entry right after the call.
        LogUtil.getZipLogFile(context, new BJFileLog.IZipCallback() {
            @Override
            public void onZipSuccess(String zipFilePath) {
                result.add(zipFilePath);
            }

            @Override
            public void onZipFailure(String message) {
                result.add("failed: " + message);
            }
        });
        assertEquals(1, result.size());
        File zip = new File(result.get(0));
        // The zip name is an 8-digit and a 6-digit stamp joined by a dash, then an underscore and
        // the device model with spaces removed.
        assertTrue(zip.getName(), zip.getName().matches("\\d{8}-\\d{6}_" + Build.MODEL.replace(" ", "") + "\\.zip"));
        try (ZipFile zipFile = new ZipFile(zip)) {
            // The first archived entry's name starts with live_.
            assertTrue(zipFile.entries().nextElement().getName().startsWith("live_"));
        }
        // deleteFile returns true only when a file was deleted, so a second call on the same path
        // returns false.
        assertTrue(LogUtil.deleteFile(zip.getPath()));
        assertFalse(LogUtil.deleteFile(zip.getPath()));
    }
}
