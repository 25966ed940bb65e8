/*
 * Runs relay IP and port lookups off the caller's thread. Each start call wraps its arguments in a
 * GetRelayIpPortTask and submits it to a private thread pool. The task then reports back through
 * the supplied CLCallback on a pool thread. The IGetLogonServerInfo given at construction is
 * shared by every task this manager creates.
 */
package com.v3.clsdk;

import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v3.clsdk.constants.SessionDef;
import com.v3.clsdk.model.StreamResultInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GetRelayIpPortManager
 */
public class GetRelayIpPortManager {

    private static final String  TAG          = "GetRelayIpPortManager";
    private final int                  CORE_POOL_SIZE = 10;    //核心线程池大小
    private final int                  MAXIMUM_POOL_SIZE = 20;  //最大线程池大小
    /**
     * Threads beyond the 10 core threads exit after 1 second without work.
     */
    private final int                  KEEP_ALIVE = 1;
    /**
     * Holds at most 15 waiting tasks. ThreadPoolExecutor starts queuing once 10 core threads are
     * busy and grows toward 20 threads only when this queue is full, so up to 35 tasks can be held
     * and the 36th is rejected.
     */
    private final BlockingQueue<Runnable>   sWorkQueue = new LinkedBlockingQueue<>(15);   //线程池持有的工作队列
    private final ThreadFactory             sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        //newThread()：创建线程，并自定义线程的名称
        public Thread newThread(Runnable r) {
            return new Thread(r, "Get Relay IP And Port Task #" + mCount.getAndIncrement());
        }
    };
    /**
     * Uses the default rejection policy, which throws RejectedExecutionException; executeNewTask
     * catches it.
     */
    private final ThreadPoolExecutor        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sWorkQueue, sThreadFactory); //初始化线程池
    private SessionDef.IGetLogonServerInfo mCallback;

    /**
     * construct function
     */
    public GetRelayIpPortManager(SessionDef.IGetLogonServerInfo callback) {
        mCallback = callback;
    }

    /**
     * start
     */
    public void start(String srcId, String streamName, String streamType, int describeID,
                      String sessionID, String token, CLCallback<StreamResultInfo> cb) {
        startGetRelayIpPortTask(srcId, streamName, streamType, describeID, sessionID, token, cb);
    }

    /**
     * startGetRelayIpPortTask
     */
    private void startGetRelayIpPortTask(String srcId, String streamName, String streamType,
                                 int describeID, String sessionID, String token, CLCallback<StreamResultInfo> cb) {
        // The task constructor receives streamType as channelName, describeID as channelNo and
        // sessionID as shareId.
        GetRelayIpPortTask task = new GetRelayIpPortTask(mCallback, cb, srcId, streamName, streamType,
                describeID, sessionID, token);
        executeNewTask(task);
    }

    /**
     * executeNewTask
     */
    private void executeNewTask(ITaskRunnable task) {
        try {
            // If execute throws, the exception is printed and swallowed, so cb is never invoked
            // for that request.
            synchronized (mExecutor) {
                mExecutor.execute(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
