/*
 * Detects screen recording by watching for new video files that keep growing, and reports start
 * and stop to a listener on the main thread. Two live sources feed the same checks: a MediaStore
 * ContentObserver on external video items, and FileObservers on a fixed list of recorder
 * directories. A one-off scan of the newest MediaStore videos also runs when detection starts. A
 * candidate needs a video or temp extension, a recorder keyword in its path or name, a size or age
 * threshold that depends on the path, and more than 1 KB of size change within 500 ms; a
 * one-second poll then tracks it until the change stops. Delayed work runs on one background
 * HandlerThread, and the shared fields mIsRecording, mLastEventTimestamp and mLastRecordStopTime
 * gate duplicate starts and mute events for 5 seconds after a stop.
 */
package com.baijiayun.bjyutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Android 手机录屏检测工具类
 * 检测逻辑：
 * 1. 用 ContentObserver 监听 MediaStore；
 * 2. 补充用 FileObserver 监听敏感目录（捕获临时文件/私有目录文件）；
 * 3. 通过「视频格式 + 关键词 + 文件增长」三重判断录屏文件；
 * 4. 区分「正在录制」和「录制结束」状态，通过回调通知外部。
 */
public class ScreenRecordDetector {

    // ---------------------- 核心配置参数（可根据项目调整） ----------------------
    private static final String TAG = "ScreenRecordDetector"; // 日志TAG
    /**
     * Only the MediaStore path uses this; after an accepted change at t=10000, a change at t=12500
     * is dropped and one at t=13000 passes, since 3000 is not less than 3000.
     */
    private static final long EVENT_FILTER_THRESHOLD = 3000; // 过滤重复事件阈值（3秒内的重复事件不处理）
    /**
     * Compared in whole seconds: (now - added) / 1000 must not exceed 30, so a file added 30,999
     * ms ago still counts because integer division gives 30.
     */
    private static final long SCAN_TIME_RANGE = 30000; // 扫描历史文件时间范围（30秒内创建的文件才算）
    /**
     * Same whole-second comparison as the scan range, with a limit of 60, used for single-item
     * MediaStore changes.
     */
    private static final long QUERY_TIME_RANGE = 60000; // 直接查询文件时的时间范围（60秒内创建的文件才算）
    /**
     * isValidFile uses a strict greater-than, so a final file of exactly 10240 bytes is rejected.
     */
    private static final long MIN_RECORD_SIZE = 10 * 1024; // 录屏文件最小大小（10KB，过滤空文件）
    private static final long MIN_TEMP_RECORD_SIZE = 1024; // 临时录屏文件最小大小（1KB）
    /**
     * Also the delay before a MediaStore change is looked up, which gives the provider time to
     * fill in the row.
     */
    private static final long TEMP_FILE_CHECK_DELAY = 500; // 临时文件延迟检查时间（500ms）
    private static final long FINAL_FILE_CHECK_DELAY = 500; // 最终文件检查延迟（500ms）
    /**
     * checkRecordingFile measures this against lastModified, not a creation time.
     */
    private static final long NEW_RECORD_THRESHOLD = 5000; // 新录屏判定阈值（5秒内创建的文件才算）

    // ---------------------- 关键词 + 敏感目录配置（适配多厂商） ----------------------
    // 录屏文件关键词
    private static final String[] RECORD_FILE_KEYWORDS = {
            "record", "screen", "capture", "录屏", "录制"
    };

    // 常用录屏目录（FileObserver 同步监听）
    private static final String[] COMMON_RECORD_DIRS = {
            Environment.getExternalStorageDirectory() + "/Movies/ScreenRecords/",
            Environment.getExternalStorageDirectory() + "/DCIM/录屏/",
            Environment.getExternalStorageDirectory() + "/录屏/",
            Environment.getExternalStorageDirectory() + "/Videos/屏幕录制/",
            Environment.getExternalStorageDirectory() + "/Videos/ScreenRecordings/",
            Environment.getExternalStorageDirectory() + "/Pictures/ScreenRecords/",
            Environment.getExternalStorageDirectory() + "/Pictures/Screenshots/",
            Environment.getDataDirectory() + "/media/Movies/ScreenRecords/",
            Environment.getDataDirectory() + "/media/DCIM/录屏/"
    };

    // 临时/私有目录（FileObserver 补充监听）
    private static final String[] TEMP_RECORD_DIRS = {
            Environment.getExternalStorageDirectory() + "/Android/data/com.android.screenrecorder/cache/",
            Environment.getExternalStorageDirectory() + "/Movies/.ScreenRecord/", // 隐藏临时目录
            Environment.getExternalStorageDirectory() + "/DCIM/.ScreenRecord/",   // 隐藏临时目录
            Environment.getExternalStorageDirectory() + "/.cache/ScreenRecord/",  // 通用隐藏临时目录
            Environment.getExternalStorageDirectory() + "/Android/data/com.miui.screenrecorder/cache/",
            Environment.getExternalStorageDirectory() + "/Android/data/com.huawei.screenrecorder/cache/",
            Environment.getExternalStorageDirectory() + "/Android/data/com.oppo.screenrecorder/cache/",
            Environment.getExternalStorageDirectory() + "/Android/data/com.vivo.screenrecorder/cache/",
            Environment.getExternalStorageDirectory() + "/Android/data/com.samsung.android.app.screenrecorder/cache/"
    };

    // 权限标识（API 33 以下需要存储权限）
    private static final String PERMISSION_READ_STORAGE = android.Manifest.permission.READ_EXTERNAL_STORAGE;

    // ---------------------- 全局变量（轻量化，避免内存泄漏） ----------------------
    private final Context mAppContext; // 仅用ApplicationContext（避免Activity内存泄漏）
    private final Handler mMainHandler; // 主线程Handler（用于回调）
    /**
     * Runs every ContentObserver callback, growth check and status poll one at a time;
     * FileObserver events arrive on their own threads instead.
     */
    private Handler mBgHandler; // 后台线程Handler（避免主线程堵塞）
    private ContentObserver mVideoContentObserver; // MediaStore监听器（单实例）
    private List<FileObserver> mFileObservers = new ArrayList<>(); // FileObserver列表
    private OnRecordStateChangeListener mStateListener; // 回调接口（外部注册）
    /**
     * The main-thread notify runnables read this again, so its value at delivery time decides
     * whether a callback fires.
     */
    private boolean mIsRecording = false; // 标记是否正在录屏（避免重复回调）
    /**
     * Zero means no event yet. Each stop resets it to zero, so the next MediaStore change is not
     * held back by the 3-second filter.
     */
    private long mLastEventTimestamp = 0; // 上次事件触发时间（用于过滤重复）
    // 记录上次录屏停止时间，过滤停止后的事件
    private long mLastRecordStopTime = 0;

    /**
     * 录屏状态回调接口
     */
    public interface OnRecordStateChangeListener {
        /**
         * Both callbacks are delivered through the main looper, and only while a listener is set
         * and mIsRecording still matches the event.
         */
        void onRecordStart(); // 录屏启动回调
        void onRecordStop(); // 录屏结束回调
    }

    /**
     * 构造方法：初始化上下文和Handler（避免泄漏，用ApplicationContext）
     *
     * @param context 任意 Context，内部仅保留其 ApplicationContext
     */
    public ScreenRecordDetector(@NonNull Context context) {
        // The @NonNull annotation is not enforced at run time, so null is rejected here before
        // getApplicationContext is called.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null!");
        }
        // 仅使用ApplicationContext，避免Activity/Service内存泄漏
        mAppContext = context.getApplicationContext();
        mMainHandler = new Handler(Looper.getMainLooper());
        // 初始化后台Handler（避免主线程堵塞）
        HandlerThread handlerThread = new HandlerThread("ScreenRecordDetector-Thread");
        // getLooper waits for the started thread to prepare its looper; if it were called before
        // start it would return null.
        handlerThread.start();
        // This handler must exist before initVideoContentObserver runs, because it is handed to
        // the ContentObserver so that onChange runs on the background thread.
        mBgHandler = new Handler(handlerThread.getLooper());
        // 初始化ContentObserver（单实例，复用）
        initVideoContentObserver();
    }

    /**
     * 注册状态回调
     */
    public void setOnRecordStateChangeListener(@NonNull OnRecordStateChangeListener listener) {
        // Replaces any earlier listener. stopDetection sets it back to null, so it must be set
        // again before a restart.
        this.mStateListener = listener;
    }

    /**
     * 开始录屏检测（核心方法，调用后立即生效）
     */
    public void startDetection() {
        // 1. 检查权限（API 33 以下需要，缺少时仅打印警告）
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !hasStoragePermission()) {
            // Detection goes on without the permission; only the history scan checks again and
            // returns early.
            Log.w(TAG, "Android 13- 需要 READ_EXTERNAL_STORAGE 权限");
        }

        // 2. 注册MediaStore监听器
        registerVideoContentObserver();

        // 3. 初始化并启动FileObserver（补充监听）+ 扫描近30秒文件
        mBgHandler.post(() -> {
            // Runs on the background thread, so startDetection returns before the FileObservers
            // are watching; the scan follows the setup in the same runnable.
            initAndStartFileObservers();
            scanRecentRecordFiles();
        });

        Log.d(TAG, "录屏检测已启动");
    }

    /**
     * 停止录屏检测（释放资源，避免内存泄漏）
     * It shares a lock with initAndStartFileObservers, so it waits for a running one to finish.
     */
    public synchronized void stopDetection() {
        // 1. 注销MediaStore监听器
        unregisterVideoContentObserver();

        // 2. 停止并清空FileObserver
        stopFileObservers();
        // Each observer is stopped before the list is cleared, so none keeps delivering events
        // after its reference is dropped.
        mFileObservers.clear();

        // 3. 清空后台Handler任务
        mBgHandler.removeCallbacksAndMessages(null);

        // 4. 释放回调接口（避免持有外部引用）
        mStateListener = null;

        // 5. 重置状态
        resetRecordingState();

        // The listener is cleared before resetRecordingState, so the stop notification that reset
        // posts finds no listener and onRecordStop is not delivered from here.
        Log.d(TAG, "录屏检测已停止");
    }

    // ---------------------- 核心检测逻辑 ----------------------

    /**
     * 初始化并启动FileObserver（监听常用及临时/私有目录）
     */
    private synchronized void initAndStartFileObservers() {
        // 合并常用目录和临时目录（FileObserver全监听，补充MediaStore盲区）
        String[] allMonitorDirs = mergeDirArrays(COMMON_RECORD_DIRS, TEMP_RECORD_DIRS);

        // Eighteen directories in all, nine common and nine temporary. Each gets its own observer,
        // which captures dirPath to build full paths.
        for (final String dirPath : allMonitorDirs) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                // FileObserver watches an existing path, so a missing directory is created first.
                dir.mkdirs(); // 自动创建目录（确保监听生效）
            }

            // 监听文件创建/修改/移入事件
            int eventMask = FileObserver.CREATE | FileObserver.MODIFY | FileObserver.MOVED_TO;
            // onEvent runs on the FileObserver's own thread, not on mBgHandler, so the synchronous
            // part of checkRecordingFile runs there too.
            FileObserver fileObserver = new FileObserver(dir.getAbsolutePath(), eventMask) {
                @Override
                public void onEvent(int event, @Nullable String filePath) {
                    Log.d(TAG, "FileObserver 捕获到文件事件：event=" + event + ", path=" + filePath);
                    // filePath is relative to the watched directory and can be null for events on
                    // the directory itself.
                    if (filePath == null) return;
                    // 过滤非目标文件（仅保留 mp4/mov/临时文件）
                    String fileName = filePath.toLowerCase();
                    // These are the same four extensions that isScreenRecordFile accepts; checking
                    // them here first spares other files the file-system calls.
                    boolean isTargetFile = fileName.endsWith(".mp4") || fileName.endsWith(".mov")
                            || fileName.endsWith(".tmp") || fileName.endsWith(".part");
                    if (!isTargetFile) return;

                    String fullPath = dirPath + File.separator + filePath;
                    Log.d(TAG, "FileObserver 捕获到文件事件：event=" + event + ", fullPath=" + fullPath);
                    // 过滤录屏停止后5秒内的事件，避免重复触发
                    if (System.currentTimeMillis() - mLastRecordStopTime < 5000) {
                        Log.d(TAG, "过滤录屏停止后的文件事件：" + fullPath);
                        return;
                    }
                    // Reached only if at least 5000 ms have passed since the last stop.
                    // mLastRecordStopTime starts at 0, so before any stop this filter never drops
                    // an event.
                    checkRecordingFile(fullPath);
                }
            };

            // Observers are kept in the list so stopFileObservers can reach each one; an
            // unreferenced FileObserver may be garbage collected and stop delivering events.
            mFileObservers.add(fileObserver);
            fileObserver.startWatching(); // 启动监听
        }

        Log.d(TAG, "文件监听器初始化完成，共监听 " + mFileObservers.size() + " 个目录");
    }

    /**
     * 停止所有FileObserver
     */
    private void stopFileObservers() {
        for (FileObserver observer : mFileObservers) {
            // Only stops watching; stopDetection clears the list afterwards.
            observer.stopWatching();
        }
    }

    /**
     * 扫描近30秒内的录屏文件（启动检测时补发启动事件）
     */
    private void scanRecentRecordFiles() {
        // Unlike startDetection, a missing permission ends the scan here, because below Android 13
        // the MediaStore query needs it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !hasStoragePermission()) {
            Log.e(TAG, "缺少 READ_EXTERNAL_STORAGE 权限，跳过历史文件扫描");
            return;
        }

        String[] projection = getProjection();
        // The external and then the internal video table are queried in turn; a null or empty
        // cursor moves on to the next one.
        Uri[] queryUris = {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.INTERNAL_CONTENT_URI // 补充查询内部存储
        };
        // One timestamp serves every row, so all rows are aged against the same instant.
        long currentTimeMs = System.currentTimeMillis();
        // 标记是否已找到录屏文件，避免重复处理
        boolean[] foundRecord = {false};

        for (Uri queryUri : queryUris) {
            try (Cursor cursor = mAppContext.getContentResolver().query(
                    queryUri, projection, null, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC" // 按创建时间降序，优先最新文件
            )) {
                if (cursor == null || cursor.getCount() == 0) {
                    Log.d(TAG, "扫描历史文件：URI=" +  queryUri+ " 无数据");
                    continue;
                }

                // 只遍历最近5个文件，避免无效循环，找到录屏文件即停止
                int checkCount = 0;
                // The cap is tested after moveToNext, so at most five rows are read per table,
                // newest first by DATE_ADDED. Rows that are skipped still count toward the five.
                while (cursor.moveToNext() && checkCount < 5) {
                    checkCount++;
                    String filePath = getValidFilePath(cursor, queryUri);
                    String fileName = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Files.FileColumns.DISPLAY_NAME
                    ));
                    // DATE_ADDED is stored in seconds, so it is multiplied by 1000 to compare with
                    // currentTimeMillis.
                    long fileCreateTime = cursor.getLong(cursor.getColumnIndexOrThrow(
                            MediaStore.Files.FileColumns.DATE_ADDED
                    )) * 1000; // 转毫秒

                    // 只保留30秒内创建的文件
                    long timeDiff = (currentTimeMs - fileCreateTime) / 1000;
                    // Drops rows older than 30 s and rows added before the last stop. For example,
                    // with now - added = 45,000 ms, timeDiff is 45 and the row is skipped.
                    if (timeDiff > SCAN_TIME_RANGE / 1000 || fileCreateTime < mLastRecordStopTime) {
                        Log.d(TAG, "扫描历史文件：" + fileName + " 创建时间过久/已停止，跳过");
                        continue;
                    }

                    // 打印核心判断条件的结果
                    boolean isValid = isValidFile(filePath, false);
                    boolean isRecord = isScreenRecordFile(filePath, fileName);
                    Log.d(TAG, "扫描历史文件：file=" + fileName
                            + ", path=" + filePath
                            + ", 大小达标=" + isValid
                            + ", 是录屏文件=" + isRecord
                            + ", 正在录制=" + mIsRecording);

                    // 校验是否为录屏文件（大小+关键词），且当前未处于录制状态
                    if (!isValid || !isRecord || mIsRecording) {
                        // Any failed condition moves on to the next row; while a recording is
                        // already tracked, no row can start another.
                        continue;
                    }

                    // 文件仍在增长时，补发录屏启动事件
                    checkFileGrowing(filePath, isGrowing -> {
                        // mIsRecording is checked again because another path may have started a
                        // recording during the 500 ms wait.
                        if (isGrowing && !mIsRecording) {
                            Log.d(TAG, "扫描历史文件：找到正在录制的录屏文件=" + fileName);
                            mIsRecording = true;
                            notifyRecordStarted();
                            // The status poll starts after the start notice is queued, and it is
                            // the poll that later produces the stop.
                            checkRecordStatus(filePath);
                            foundRecord[0] = true;
                        }
                    });
                    if (foundRecord[0]) {
                        break;
                    }
                }
                if (foundRecord[0]) {
                    return;
                }
            } catch (Exception e) {
                // Query or column failures are logged, and the loop goes on to the next URI.
                Log.e(TAG, "扫描历史文件失败：URI=" + queryUri, e);
            }
        }
    }


    /**
     * 检测 ContentObserver 触发的录屏事件（仅处理单个文件 URI）
     */
    private void checkIfScreenRecordFile(Uri uri) {
        Log.d(TAG, "checkIfScreenRecordFile: triggerUri=" + uri);
        String[] projection = getProjection();
        long currentTimeMs = System.currentTimeMillis();
        // Only item URIs whose path ends in /media/ followed by digits are looked up. For example,
        // .../video/media/42 matches, while the bare .../video/media table URI does not and is
        // ignored.
        boolean isSingleFileQuery = uri.getPath().matches(".*/media/\\d+$");

        if (isSingleFileQuery) {
            // No sort order is given, since a single-item URI yields at most one row.
            try (Cursor cursor = mAppContext.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String filePath = getValidFilePath(cursor, uri);
                    String fileName = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Files.FileColumns.DISPLAY_NAME
                    ));
                    long fileCreateTime = cursor.getLong(cursor.getColumnIndexOrThrow(
                            MediaStore.Files.FileColumns.DATE_ADDED
                    )) * 1000;
                    // Whole seconds since the row was added, compared against 60 below.
                    long timeDiff = (currentTimeMs - fileCreateTime) / 1000;

                    // 打印详细的判断条件日志
                    boolean isValid = isValidFile(filePath, false);
                    boolean isRecord = isScreenRecordFile(filePath, fileName);
                    Log.d(TAG, "单个文件URI查询：file=" + fileName
                            + ", path=" + filePath
                            + ", 创建时间=" + timeDiff + "秒"
                            + ", isValidFile=" + isValid
                            + ", isScreenRecordFile=" + isRecord
                            + ", mIsRecording=" + mIsRecording);

                    // All five conditions must hold: added within 60 s, file present and over its
                    // size threshold, format and keyword match, no tracked recording, and added no
                    // earlier than the last stop.
                    if (timeDiff <= QUERY_TIME_RANGE / 1000 && isValid && isRecord && !mIsRecording && fileCreateTime >= mLastRecordStopTime) {
                        checkFileGrowing(filePath, isGrowing -> {
                            if (isGrowing) {
                                Log.d(TAG, "单个文件URI查询：命中正在录制的录屏文件");
                                mIsRecording = true;
                                notifyRecordStarted();
                                checkRecordStatus(filePath);
                            } else {
                                Log.d(TAG, "单个文件URI查询：文件已停止增长，视为已结束录屏");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Catches failures from the query or from reading its columns, so one bad row does
                // not break the observer.
                Log.e(TAG, "单个文件URI查询失败：uri=" + uri, e);
            }
        }
    }
    /**
     * 检测 FileObserver 触发的录屏事件
     */
    private void checkRecordingFile(String directPath) {
        File targetFile = new File(directPath);
        // The file may be gone by the time this runs, and then there is nothing to measure.
        if (!targetFile.exists()) {
            Log.d(TAG, "临时文件检测：文件不存在=" + directPath);
            return;
        }

        String directFileName = targetFile.getName();
        // The full path is passed, so a keyword in a directory name also counts, e.g. any .mp4
        // under a directory containing "screen".
        boolean isRecord = isScreenRecordFile(directPath, directFileName);

        if (!isRecord) {
            return;
        }

        long fileSize = targetFile.length();
        Log.d(TAG, "临时文件检测：file=" + directFileName
                + ", path=" + directPath
                + ", 大小=" + fileSize + "字节");

        // Here only the .tmp and .part endings count, while isValidFile matches them anywhere in
        // the name.
        boolean isTemp = directFileName.toLowerCase().endsWith(".tmp") || directFileName.toLowerCase().endsWith(".part");

        if (isTemp) {
            // A temp file under 1024 bytes gets one delayed retry, which then needs more than 1024
            // bytes. For example, 800 bytes now and 3000 after 500 ms moves on to the growth
            // check.
            if (fileSize < MIN_TEMP_RECORD_SIZE) {
                Log.d(TAG, "临时文件检测：大小未达阈值，延迟500ms再检查");
                mBgHandler.postDelayed(() -> {
                    // mIsRecording is checked first, so a recording found by another path during
                    // the delay is not started twice.
                    if (!mIsRecording && targetFile.exists() && targetFile.length() > MIN_TEMP_RECORD_SIZE) {
                        checkFileGrowing(directPath, isGrowing -> {
                            if (isGrowing) {
                                Log.d(TAG, "临时文件检测：文件持续增长，确认是录制中录屏");
                                mIsRecording = true;
                                notifyRecordStarted();
                                checkRecordStatus(directPath);
                            }
                        });
                    }
                }, TEMP_FILE_CHECK_DELAY);
            } else {
                // A temp file of 1024 bytes or more goes straight to the growth check.
                checkFileGrowing(directPath, isGrowing -> {
                    if (isGrowing && !mIsRecording) {
                        Log.d(TAG, "临时文件检测：大小达标且持续增长，命中录制中录屏");
                        mIsRecording = true;
                        notifyRecordStarted();
                        checkRecordStatus(directPath);
                    }
                });
            }
        } else {
            long currentTime = System.currentTimeMillis();
            // lastModified serves as the age. A file last written 6000 ms ago is skipped; one
            // written 3000 ms ago is checked for growth.
            long createTime = targetFile.lastModified();
            if (currentTime - createTime > NEW_RECORD_THRESHOLD) {
                Log.d(TAG, "最终文件检测：创建时间超过5秒，视为已停止录屏");
                return;
            }

            checkFileGrowing(directPath, isGrowing -> {
                if (isGrowing && !mIsRecording) {
                    Log.d(TAG, "最终文件检测：5秒内创建且持续增长，命中新录屏");
                    mIsRecording = true;
                    notifyRecordStarted();
                    checkRecordStatus(directPath);
                } else {
                    Log.d(TAG, "最终文件检测：已停止增长，视为录屏结束");
                }
            });
        }
    }

    /**
     * 检查录屏状态（定时检测文件大小，判断是否结束录屏）
     */
    private void checkRecordStatus(@NonNull String filePath) {
        File file = new File(filePath);
        // If the file is missing or no recording is tracked, tracking ends at once, which also
        // stamps a stop time and posts onRecordStop.
        if (!file.exists() || !mIsRecording) {
            resetRecordingState();
            return;
        }

        // Captured before the post, so the runnable compares against the size one second earlier.
        long currentSize = file.length();
        // 延迟1秒检查文件大小，若无变化则判定为录屏结束
        mBgHandler.postDelayed(() -> {
            if (!mIsRecording || !file.exists()) {
                resetRecordingState();
                return;
            }
            // For example, 5,000,000 then 5,000,800 bytes differ by 800, which is at most 1024, so
            // the recording is treated as stopped; 5,200,000 would keep the poll going.
            long newSize = file.length();
            // 文件大小无变化（差值不超过1KB），判定为录屏结束
            if (Math.abs(newSize - currentSize) <= 1024) {
                Log.d(TAG, "录屏停止：文件大小无变化（" + currentSize + "→" + newSize + "）");
                resetRecordingState();
            } else {
                // 文件仍在增长（录屏中），继续检测
                checkRecordStatus(filePath);
            }
        }, 1000); // 1秒轮询一次
    }

    /**
     * 重置录屏状态（录屏结束时调用）
     */
    private void resetRecordingState() {
        // Called from the status poll and from stopDetection. Each call stamps a stop time that
        // both event paths use to ignore the next 5 seconds, and that both MediaStore checks use
        // to skip rows added earlier.
        mIsRecording = false;
        mLastEventTimestamp = 0; // 重置事件时间戳，允许后续录屏检测
        mLastRecordStopTime = System.currentTimeMillis();
        // Posts a stop even when no recording was tracked; delivery still needs a listener and
        // mIsRecording false when the runnable runs.
        notifyRecordStopped();
        Log.d(TAG, "录屏状态已重置，可重新检测（停止时间：" + mLastRecordStopTime + "）");
    }

    /**
     * 通知录屏开始
     */
    private void notifyRecordStarted() {
        // Posted so the listener always runs on the main thread. If the recording ends before this
        // runs, the start is not delivered.
        mMainHandler.post(() -> {
            if (mStateListener != null && mIsRecording) {
                mStateListener.onRecordStart();
                Log.d(TAG, "回调录屏启动事件");
            }
        });
    }

    /**
     * 通知录屏结束
     */
    private void notifyRecordStopped() {
        // Skipped if a new recording starts between posting and running, because mIsRecording is
        // true again by then.
        mMainHandler.post(() -> {
            if (mStateListener != null && !mIsRecording) {
                mStateListener.onRecordStop();
                Log.d(TAG, "回调录屏结束事件");
            }
        });
    }

    // ---------------------- 工具方法 ----------------------

    /**
     * 检查文件是否正在增长（录屏特征：持续写入视频数据）
     */
    private void checkFileGrowing(String filePath, OnFileGrowingListener listener) {
        // Answers asynchronously: a missing file reports false at once on the calling thread;
        // otherwise the answer comes 500 ms later on mBgHandler.
        File file = new File(filePath);
        if (!file.exists()) {
            listener.onResult(false);
            return;
        }
        long currentSize = file.length();
        long checkDelay = 500; // 检测间隔500ms
        // 延迟检测：判断文件大小是否增长
        mBgHandler.postDelayed(() -> {
            if (!file.exists()) {
                listener.onResult(false);
                return;
            }
            long newSize = file.length();
            // Because of abs, a shrink of more than 1 KB also counts. For example, 40,000 to
            // 41,500 bytes differs by 1500 and passes, while 40,000 to 40,900 does not.
            boolean isGrowing = Math.abs(newSize - currentSize) > 1024; // 增长超1KB，判定为录屏中
            Log.d(TAG, "文件增长检查：" + filePath + "（" + currentSize + "→" + newSize + "），是否增长：" + isGrowing);
            listener.onResult(isGrowing);
        }, checkDelay);
    }

    /**
     * 获取 MediaStore 查询的 Projection
     * Android 10+ 额外包含 RELATIVE_PATH 列
     */
    private String[] getProjection() {
        // Android 10+ 补充 RELATIVE_PATH
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Every column read later (DATA, DISPLAY_NAME and DATE_ADDED) is in both variants, so
            // getColumnIndexOrThrow finds them on any version.
            return new String[]{
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA, // 文件路径（可能为null）
                    MediaStore.Files.FileColumns.RELATIVE_PATH, // 相对路径
                    MediaStore.Files.FileColumns.DISPLAY_NAME, // 文件名
                    MediaStore.Files.FileColumns.DATE_ADDED // 创建时间（用于时间范围过滤）
            };
        }

        // Android 9 及以下：用 DATA 字段
        else {
            return new String[]{
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_ADDED
            };
        }
    }

    /**
     * 从 Cursor 的 DATA 字段中提取文件路径
     */
    private String getValidFilePath(@NonNull Cursor cursor, Uri uri) {
        String filePath = null;

        // 从 DATA 字段获取
        int dataColIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        // A null DATA column leaves the result null. Otherwise the DATA string is returned, and
        // the existence check only decides which return statement is taken.
        if (!cursor.isNull(dataColIndex)) {
            filePath = cursor.getString(dataColIndex);
            Log.d(TAG, "getValidFilePath: DATA=" + filePath);
            if (!TextUtils.isEmpty(filePath) && isValidFile(filePath, true)) {
                return filePath;
            }
        }

        return filePath; // DATA 为空时返回 null
    }

    /**
     * 判断文件是否为录屏文件（关键词 + 格式校验）
     */
    private boolean isScreenRecordFile(String filePath, String fileName) {
        String lowerFileName = fileName.toLowerCase();
        // 1. 格式校验：常见视频格式（含临时文件）
        boolean isVideoFormat = lowerFileName.endsWith(".mp4")
                || lowerFileName.endsWith(".mov")
                || lowerFileName.endsWith(".tmp")
                || lowerFileName.endsWith(".part");
        if (!isVideoFormat) {
            return false;
        }

        // 2. 关键词校验：文件名 + 路径都可能含关键词
        String lowerPath = filePath + File.separator + fileName;
        // Path and name are joined so either can carry a keyword; a null filePath becomes the text
        // "null". Locale.ENGLISH keeps lower-casing independent of the device locale.
        lowerPath = lowerPath.toLowerCase(Locale.ENGLISH);
        for (String keyword : RECORD_FILE_KEYWORDS) {
            // The first matching keyword wins; the Chinese keywords are unchanged by lower-casing.
            if (lowerPath.contains(keyword.toLowerCase(Locale.ENGLISH))) {
                Log.d(TAG, "isScreenRecordFile: 匹配关键词=" + keyword);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断文件是否有效（存在且大小达标）
     */
    private boolean isValidFile(@Nullable String filePath, boolean onlyExist) {
        // Null or empty paths are invalid in both modes.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // onlyExist mode, which getValidFilePath uses, ignores size.
        if (onlyExist) {
            return file.exists();
        }
        // 区分临时文件和最终文件阈值
        // contains() rather than endsWith() means a name like a.tmp.mp4 also gets the 1 KB temp
        // threshold.
        boolean isTempFile = file.getName().toLowerCase().contains(".tmp") || file.getName().toLowerCase().contains(".part");
        long minSize = isTempFile ? MIN_TEMP_RECORD_SIZE : MIN_RECORD_SIZE;
        // For example, a final .mp4 of 10,241 bytes passes, while a temp-named file needs only
        // 1,025.
        return file.exists() && file.length() > minSize;
    }

    /**
     * 判断 URI 是否为视频 URI（过滤无关 ContentObserver 事件）
     */
    private boolean isVideoUri(@NonNull Uri uri) {
        // This is a substring match, so the external video table URI and any item URI under it
        // pass, while internal-storage video URIs do not.
        return uri.toString().contains(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
    }

    /**
     * 初始化 MediaStore 内容监听器（单实例）
     */
    private void initVideoContentObserver() {
        // Built once in the constructor and reused by every register and unregister call. Its
        // handler is mBgHandler, so onChange runs on the background thread.
        mVideoContentObserver = new ContentObserver(mBgHandler) {
            @Override
            public void onChange(boolean selfChange, @Nullable Uri uri) {
                super.onChange(selfChange, uri);
                // 过滤无效 URI
                if (uri == null || !isVideoUri(uri)) return;
                long currentTime = System.currentTimeMillis();
                // 过滤重复事件及录屏停止后5秒内的事件
                if (currentTime - mLastEventTimestamp < EVENT_FILTER_THRESHOLD
                        || currentTime - mLastRecordStopTime < 5000) {
                    Log.d(TAG, "过滤重复/录屏停止后的事件：uri=" + uri);
                    return;
                }
                // The timestamp is set only for events that pass both filters, so dropped events
                // do not extend the 3-second window.
                mLastEventTimestamp = currentTime;
                Log.d(TAG, "MediaStore onChange: uri=" + uri + ", 主线程=" + (Looper.getMainLooper() == Looper.myLooper()));

                // 延迟检查（等待系统扫描文件写入）
                mBgHandler.postDelayed(() -> checkIfScreenRecordFile(uri), TEMP_FILE_CHECK_DELAY);
            }
        };
    }

    /**
     * 文件增长检测监听器（内部私有）
     */
    private interface OnFileGrowingListener {
        /**
         * Invoked at most once per checkFileGrowing call; removing mBgHandler's pending callbacks
         * drops an answer that has not arrived yet.
         */
        void onResult(boolean isGrowing);
    }

    // ---------------------- 工具方法（目录合并、权限检查、注册/注销） ----------------------

    /**
     * 合并两个字符串数组（用于合并常用目录和临时目录）
     */
    private String[] mergeDirArrays(String[] arr1, String[] arr2) {
        // arr1 entries come first, then arr2, so the common directories are set up before the
        // temporary ones.
        String[] result = new String[arr1.length + arr2.length];
        System.arraycopy(arr1, 0, result, 0, arr1.length);
        System.arraycopy(arr2, 0, result, arr1.length, arr2.length);
        return result;
    }

    /**
     * 检查是否有存储权限
     */
    private boolean hasStoragePermission() {
        // Callers check this only below Android 13.
        return ContextCompat.checkSelfPermission(mAppContext, PERMISSION_READ_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 注册 MediaStore 监听器（内部方法，统一管理）
     */
    private void registerVideoContentObserver() {
        // notifyForDescendants is true, so changes to single item URIs reach onChange, not only
        // changes to the table URI.
        mAppContext.getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                true,
                mVideoContentObserver
        );
    }

    /**
     * 注销 MediaStore 监听器（内部方法，统一管理）
     */
    private void unregisterVideoContentObserver() {
        // The same single observer instance is used, so a later startDetection can register it
        // again.
        mAppContext.getContentResolver().unregisterContentObserver(mVideoContentObserver);
    }
}
