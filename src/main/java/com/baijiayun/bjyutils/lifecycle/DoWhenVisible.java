/*
 * Defers Runnables until an observed Lifecycle reaches RESUMED. The constructors register the
 * object as observer. post runs work at once when the lifecycle is already resumed and queues it
 * otherwise. The resume callback runs the queue in posting order, and destroy discards whatever is
 * still pending.
 */
package com.baijiayun.bjyutils.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.baijiayun.bjyutils.log.LPLogger;

import java.util.LinkedList;

/**
 * desc  : 直播ui当前窗口为可见时执行
 */

public class DoWhenVisible implements LifecycleObserver {

    private Lifecycle lifecycle;
    private LinkedList<Runnable> queue = new LinkedList<>();
    private static final String TAG = "DoWhenVisible";
    private boolean resumeLastAction;

    public DoWhenVisible(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    public DoWhenVisible(Lifecycle lifecycle, boolean resumeLastAction) {
        this.resumeLastAction = resumeLastAction;
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    /**
     *
     * @param runnable 为可见时操作
     */
    public void post(Runnable runnable) {
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            LPLogger.i(TAG, "currentState is: " + lifecycle.getCurrentState() + " just do.");
            runnable.run();
        } else {
            LPLogger.i(TAG, "currentState is: " + lifecycle.getCurrentState() + " add to queue.");
            // With resumeLastAction set the queue holds at most one item: polling before offering
            // drops the older pending action, so only the latest post survives.
            if (resumeLastAction) {
                queue.poll();
            }
            queue.offer(runnable);
        }
    }

    /**
     * resume时将所有操作依次出队执行
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        LPLogger.i(TAG, "onResume action size:" + queue.size());
        Runnable runnable;
        // Polling until null empties the queue, so each queued action runs once per resume and not
        // again on later resumes.
        while ((runnable = queue.poll()) != null) {
            runnable.run();
        }
    }

    /**
     * destroy时清空队列
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        queue.clear();
    }
}
