/*
 * Runs submitted Runnables one at a time, in submission order, on a single worker thread fed by a
 * queue of at most 10 tasks. start must come before addTask, which refuses tasks while the pool is
 * stopped or full and wakes the worker with unpark. The worker parks while the queue is empty and
 * leaves its loop once stop clears the running flag and wakes it; tasks still queued at that point
 * are not run.
 */
package com.open.opensdk.task;

import com.open.common.log.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.LockSupport;

public class TaskPool {
    private static final String TAG = "TaskPool";
    private static int mCapacity = 10;
    private volatile boolean mIsRunning = false;
    private Thread mTalkThread;
    private ArrayBlockingQueue<Runnable> mTalkTaskQueue = null;

    public TaskPool() {
        mTalkTaskQueue = new ArrayBlockingQueue<>(mCapacity);
    }

    private boolean isRunning() {
        return mIsRunning;
    }

    public boolean addTask(Runnable task) {
        // Returns false instead of blocking when the queue already holds mCapacity tasks.
        if (mTalkTaskQueue.size() >= mCapacity || !isRunning()) {
            return false;
        }
        if (!mTalkTaskQueue.offer(task)) {
            return false;
        }
        Logger.d(TAG, "add task, size: " + mTalkTaskQueue.size());
        LockSupport.unpark(mTalkThread);
        return true;
    }

    public void start() {
        mIsRunning = true;
        mTalkThread = new TalkThread();
        mTalkThread.start();
        Logger.d(TAG, "start");
    }

    public void stop() {
        mIsRunning = false;
        LockSupport.unpark(mTalkThread);
    }

    private class TalkThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (isRunning()) {
                if (mTalkTaskQueue.isEmpty()) {
                    LockSupport.park();
                    Logger.d(TAG, "Thread park...");
                }
                Logger.d(TAG, "thread unpark");
                // park can return without a task, after stop or spuriously, so the queue is
                // checked again before polling.
                if (mTalkTaskQueue.isEmpty()) {
                    continue;
                }
                Logger.d(TAG, "poll task");
                Runnable task = mTalkTaskQueue.poll();
                if (task != null) {
                    task.run();
                }
            }
        }
    }

}
