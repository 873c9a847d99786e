/*
 * Exercises ScreenRecordDetector under Robolectric, using a temporary external storage and a
 * content provider on the media authority that serves rows of the external video volume. start()
 * builds a detector and records its start and stop callbacks into events. It also reads the looper
 * of the detector's background handler by reflection and idles it once after startDetection. Tests
 * then grow files on disk and drive time with advance(), so the detector's delayed checks run in a
 * fixed order and assertions on events are deterministic.
 */
package com.baijiayun.bjyutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordDetectorTest {

    /** One external storage for the whole class: the detector fixes its watched dirs when loaded. */
    private static File storage;

    /**
     * Holds callback names in arrival order; JUnit creates a new test instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set by start(); every idle and schedule query goes to this looper, so start() must run
     * before advance() or awaitScheduledCheck().
     */
    private Looper detectorLooper;

    /** The device's MediaStore stand-in: rows of the external video volume. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates and the tests share the same rows;
         * setUp clears it before each test.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are fixed whatever projection is asked for, and row() fills them in this
            // same order.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "relative_path", "_display_name", "date_added"});
            for (Object[] row : rows) {
                // Only URIs whose path starts with the external video path return rows. A numeric
                // last segment narrows the result to the row whose _id matches it, and any other
                // last segment returns every row. For example, .../external/video/media/2 gives
                // only row 2. Selection, arguments and sort order are ignored.
                if (uri.getPath().startsWith("/external/video/media")
                        && (!uri.getLastPathSegment().matches("\\d+") || uri.getLastPathSegment().equals(row[0].toString()))) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws IOException {
        // Created only on the first test; later tests keep the same directory along with the files
        // earlier tests left in it.
        if (storage == null) storage = Files.createTempDirectory("sdcard").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        MediaProvider.rows.clear();
        // Registers MediaProvider under the media authority, so content resolver queries for
        // MediaStore URIs reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @AfterClass
    public static void deleteStorage() throws IOException {
        try (Stream<Path> paths = Files.walk(storage.toPath())) {
            // Reverse order visits children before their parent directories, so each directory is
            // already empty when it is deleted.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    private ScreenRecordDetector start() {
        ScreenRecordDetector detector = new ScreenRecordDetector(RuntimeEnvironment.getApplication());
        detector.setOnRecordStateChangeListener(new ScreenRecordDetector.OnRecordStateChangeListener() {
            @Override
            public void onRecordStart() {
                events.add("start");
            }

            @Override
            public void onRecordStop() {
                events.add("stop");
            }
        });
        // Reads the private field mBgHandler so tests can idle the detector's own looper; renaming
        // that field breaks every test here.
        detectorLooper = ReflectionHelpers.<Handler>getField(detector, "mBgHandler").getLooper();
        detector.startDetection();
        // Runs the work startDetection posted to the background looper before the test continues,
        // including the start-up scan the second test relies on.
        shadowOf(detectorLooper).idle();
        return detector;
    }

    private static File grow(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            // Appends zero bytes, so each call grows the file by exactly the given size and keeps
            // what was already written.
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Waits (real time) until the detector has scheduled a check, e.g. for a FileObserver event. */
    private void awaitScheduledCheck() throws InterruptedException {
        // Polls at most 250 times at 20 ms, about 5 s, while the next scheduled task time is zero.
        // On timeout it returns quietly and the later assertions fail instead.
        for (int i = 0; i < 250 && shadowOf(detectorLooper).getNextScheduledTaskTime().isZero(); i++) {
            Thread.sleep(20);
        }
    }

    private void advance(long millis) {
        // Moves the main looper clock forward by millis, runs whatever became due on the detector
        // looper, then drains anything the detector posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(detectorLooper).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object[] row(int id, File file) {
        // Values line up with the cursor columns: _id, absolute path, relative_path fixed to
        // Movies/, display name, and date_added in seconds taken from the current time.
        return new Object[]{id, file.getAbsolutePath(), "Movies/", file.getName(), System.currentTimeMillis() / 1000};
    }

    @Test
    public void fileObserverSeesARecordingStartAndStop() throws Exception {
        ScreenRecordDetector detector = start();
        // No MediaStore row is added for this file, so the detector can only learn of it from the
        // file system under Movies/ScreenRecords.
        File recording = grow(new File(storage, "Movies/ScreenRecords/screen_record_1.mp4"), 2048);
        // Waits until the creation has led to a scheduled check before writing again, so the
        // second write counts as growth.
        awaitScheduledCheck();
        grow(recording, 2048);
        // 500 ms after the second 2048-byte write, the growth has been reported as a start.
        advance(500);
        assertEquals(List.of("start"), events);
        // A further second with no writes is reported as a stop.
        advance(1000);
        assertEquals(List.of("start", "stop"), events);
        detector.stopDetection();
    }

    @Test
    public void mediaStoreChangeAndStartUpScanSeeAGrowingRecording() throws Exception {
        ScreenRecordDetector detector = start();
        // This file sits directly in Movies/, so it reaches the detector through the provider row
        // and the change notification below.
        File recording = grow(new File(storage, "Movies/screen_record_2.mp4"), 12 * 1024);
        MediaProvider.rows.add(row(2, recording));
        // Notifies the single-item URI for row 2, which the provider's query narrows to that row
        // alone.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(
                Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "2"), null);
        // Lets the detector handle the change before any time passes.
        shadowOf(detectorLooper).idle();
        advance(500);
        grow(recording, 2048);
        advance(500);
        assertEquals(List.of("start"), events);

        // Stopped while recording: no onRecordStop afterwards.
        detector.stopDetection();
        // Two seconds is longer than the one second that produced a stop in the other test, so the
        // missing stop here is meaningful.
        advance(2000);
        assertEquals(List.of("start"), events);

        // The start-up scan: of two growing videos only the one named like a recording counts.
        events.clear();
        // holiday.mp4 grows exactly like the recording next to it, so only the file name separates
        // the two.
        File holiday = grow(new File(storage, "Movies/holiday.mp4"), 12 * 1024);
        File another = grow(new File(storage, "Movies/screen_record_3.mp4"), 12 * 1024);
        MediaProvider.rows.add(row(3, holiday));
        MediaProvider.rows.add(row(4, another));
        // Row 2 from above is still in the provider, but that file no longer grows, so it adds no
        // event to the scan.
        detector = start();
        grow(holiday, 2048);
        grow(another, 2048);
        advance(500);
        assertEquals(List.of("start"), events);
        detector.stopDetection();

        // A null context is rejected at construction with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new ScreenRecordDetector(null));
    }
}
