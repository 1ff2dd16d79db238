/*
 * Runs tasks identified by an id through a native RunTask call. They run either one at a time with
 * a delay on a single handler thread, or concurrently on a pool of ten threads. startQueue must
 * run before any task is submitted, and release stops both. Cancelling records an id; when a task
 * with that id later runs, it skips the native call and clears the id.
 */
package com.zalsaza.live.utils;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskQueue {
	private HandlerThread mThread = null;
	private Handler mHandler = null;

    private ExecutorService mExecutor = null;
    /**
     * A synchronized list, because ids are added by callers and checked and removed on the handler
     * and pool threads.
     */
    private List<Long> mCancelList = null;

	private native void RunTask(long id, int callback, int context, int priority);

	public TaskQueue()
    {
        YCLog.debug(this, "TaskQueue Inited");
    }

    public void startQueue() {
        mThread = new HandlerThread("TaskQueue working thread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mExecutor = Executors.newFixedThreadPool(10);
        mCancelList = Collections.synchronizedList(new ArrayList<Long>());

        YCLog.info(this, "TaskQueue started");
    }

    public void release() {
        if (mThread != null)
        {
            YCLog.debug(this, "java-TaskQueue thread quit!!!!!");
            // quit ends the looper, so delayed tasks that are still pending do not run.
            mThread.quit();
            mThread = null;
        }
        mHandler = null;

        if(mExecutor != null) {
            mExecutor.shutdown();

            // Spins until every task already handed to the pool has finished.
            while (!mExecutor.isTerminated()) {}
        }

        YCLog.info(this, "TaskQueue released");
    }

    public void putToQueue(long id, int callback, int context, int priority, int delayInMs) {
        // Ignored before startQueue sets the handler and after release clears it.
        if (null != mHandler)
            mHandler.postDelayed(new RunningTask(id, callback, context, priority), delayInMs);
    }

    /**
     * Needs startQueue first. Tasks here may run in parallel with each other and with the handler
     * thread.
     */
    public void putToExecutor(long id, int callback, int context, int pri) {
        mExecutor.execute(new RunningTask(id, callback, context, pri));
    }

    private class RunningTask implements Runnable
    {
        private long id;
        private int callback;
        private int context;
        private int priority;

        public RunningTask(long id, int callback, int context, int priority)
        {
            this.id = id;
            this.callback = callback;
            this.context = context;
            this.priority = priority;
        }

        @Override
        public void run() {
            if (!mCancelList.contains(id)) {
                RunTask(id, callback, context, priority);
            } else {
                YCLog.debug(this, "--->>>TaskQueue: Task %d has been canceled", id);
                // Removed by value as a boxed long, so one cancel suppresses one run, and a later
                // task with the same id runs.
                mCancelList.remove(id);
            }
        }
    }

    public void cancelTask(long id) {
        YCLog.debug(this, "Cancel task %d", id);
        mCancelList.add(id);
    }




}
