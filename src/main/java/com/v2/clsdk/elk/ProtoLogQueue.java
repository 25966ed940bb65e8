/*
 * Holds queued LOGCMD RelayMessages in memory; a background ProtoLooper thread sends them one at a
 * time through ILogSender, saving each failed message as a .dat file under the app's
 * files/wholeLink directory. init must come before start: init sets the list, sender and directory
 * and stops any old looper; start launches a new looper, marks the queue started and, on a worker
 * thread, replays saved files into the queue, or deletes them all when there are 50 or more. While
 * the queue is not started, enqueueLog writes messages straight to disk instead. next, remove and
 * enqueueLog all lock on mLogs, which the looper and producers share.
 */
package com.v2.clsdk.elk;

import android.content.Context;

import com.google.closeli.protobuf.InvalidProtocolBufferException;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Proto的日志队列
 */

public class ProtoLogQueue {

    private static final String TAG = "ProtoLog";
    private static final String TAGS = "wholeLink";
    /**
     * Lock object for next, remove and enqueueLog; it is created by init, so these calls need init
     * to have run.
     */
    private volatile List<RelayServerMessage.RelayMessage> mLogs;
    private volatile File[] logFiles;

    private Context mContext;
    /**
     * Static, shared with ProtoLooper; the loop exits when it is null.
     */
    private static ILogSender mSender;

    /**
     * Decides whether enqueueLog queues in memory (true) or writes to disk (false).
     */
    private volatile boolean isStart = false;

    private String LOG_PATH = null;
    private String LOG_SUFFIX = ".dat";

    /**
     * The looper launched by the last start call; init stops it.
     */
    private static ProtoLooper mLooper;

    private volatile static ProtoLogQueue INSTANCE;

    public static ProtoLogQueue getInstance() {
        if (INSTANCE == null) {
            synchronized (ProtoLogQueue.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ProtoLogQueue();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Context context, ILogSender sender) {
        mContext = context;
        mLogs = new ArrayList<>();
        mSender = sender;
        // stopLoop only sets a flag, so the old thread exits after finishing its current sleep or
        // send.
        if (mLooper != null) {
            mLooper.stopLoop();
        }
        // files/wholeLink, the same directory start() replays from.
        LOG_PATH = context.getFilesDir() + File.separator + TAGS;
    }

    public void start() {
        mLooper = new ProtoLooper();
        mLooper.start();
        isStart = true;

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs after isStart is true, so replayed messages go into the in-memory list, not
                // back to disk.
                File file = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + TAGS);
                if (file.exists()) {
                    logFiles = file.listFiles();
                    // With 50 or more saved files, all are deleted unsent, which keeps the backlog
                    // bounded.
                    if (logFiles.length >= 50){
                        for (File fw : logFiles) {
                            try {
                                fw.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                    // Each file holds one serialized message; it is parsed, re-queued and deleted,
                    // and a file that fails to read or parse is deleted in the catch.
                    if (logFiles != null && logFiles.length > 0) {
                        for (File f : logFiles) {
                            try {
                                FileInputStream in = new FileInputStream(f);
                                byte[] b = new byte[(int) f.length()];
                                in.read(b);
                                in.close();
                                RelayServerMessage.RelayMessage message = RelayServerMessage.RelayMessage.parseFrom(b);
                                enqueueLog(message);
                                f.delete();

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (f.exists()) {
                                    f.delete();
                                }
                            }
                        }
                    }
                }
            }

        });
    }

    public void stop() {
        isStart = false;
    }


    /**
     * 获取下一条可以发出去的消息
     * @return return
     */
    public RelayServerMessage.RelayMessage next() {
        // Peeks without removing; the looper removes the head only after handling it, so a message
        // stays queued while it is being sent.
        synchronized (mLogs){
            return mLogs.isEmpty() ? null : mLogs.get(0);
        }
    }

    /**
     * 从列表中将已发送的消息删除
     * @param object
     */
    public void remove(Object object) {
        // Removes by equality, so only the first matching message is removed.
        if (object == null) return;
        synchronized (mLogs){
            if (mLogs.isEmpty()) return;
            if (mLogs.contains(object)) {
                mLogs.remove(object);
                CLLog.d(TAG, String.format("remove log, mLogs size = %s", mLogs.size()));
            }
        }
    }

    /**
     * 将消息加入队列
     * @param log [in]
     */
    public void enqueueLog(RelayServerMessage.RelayMessage log) {
        synchronized (mLogs){
            CLLog.d(TAG, String.format("add log, mLogs size = %s", mLogs.size()));

            // Before start, messages are saved to disk so a later start() can replay them.
            if (isStart) {
                mLogs.add(log);
                CLLog.d(TAG, String.format("add log, mLogs size = %s", mLogs.size()));
            } else {
                if (log != null) {
                    writeFile(log.toByteArray());
                    remove(log);
                    CLLog.d(TAG, String.format("write log, mLogs size = %s", mLogs.size()));
                }
            }
        }

    }

    /**
     * One message's raw bytes go in each file; on an IOException the stack trace is printed and
     * that message is not saved.
     */
    public void writeFile(byte[] bytes) {

        File logDirFile = new File(LOG_PATH);

        // The file name is the current millisecond time plus ".dat", moved to a later time if that
        // name is already taken.
        long fileTime = System.currentTimeMillis();
        String fileName = String.valueOf(fileTime) + LOG_SUFFIX;

        File targetFile = new File(LOG_PATH + File.separator + fileName);
        if (!logDirFile.exists()) {
            logDirFile.mkdirs();
        }

        // raw protobuf bytes, read back with parseFrom in start()
        FileOutputStream writer = null;
        try {
            // Example: at clock 1000, if "1000.dat" exists, "1001.dat" is tried next, and so on
            // until createNewFile succeeds.
            while (!targetFile.createNewFile()) {
                fileName = String.valueOf(++fileTime) + LOG_SUFFIX;
                targetFile = new File(LOG_PATH + File.separator + fileName);
            }
            writer = new FileOutputStream(targetFile, true);
            writer.write(bytes);
        } catch (IOException fe) {
            fe.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Logs the request id and network of a serialized message; bytes that fail to parse only print
     * a stack trace.
     */
    private static void parseToLog(byte[] bytes) {
        if (bytes == null) return;
        try {
            RelayServerMessage.RelayMessage message = RelayServerMessage.RelayMessage.parseFrom(bytes);
            CLLog.i(TAG, String.format("id:%s,nt:%s", message.getDeviceLog().getRequestid(), message.getDeviceLog().getNetwork()));
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one queued message per pass, then pauses 500 ms, so it makes at most about two sends a
     * second.
     */
    public static class ProtoLooper extends Thread {
        private static final String TAG = "ProtoLooper";
        private boolean stop = false;
        private static final int UNIT_SECOND = 1000;
        private static final int HALF_UNIT_SECOND = 500;

        private Random random = new Random();

        @Override
        public void run() {
            loop();
        }

        void loop() {
            int n;
            while (!stop) {
                // Without a sender the thread ends and does not restart on its own; init followed
                // by start launches a new one.
                if (mSender == null) {
                    break;
                }
                RelayServerMessage.RelayMessage log = ProtoLogQueue.getInstance().next();
                if (log == null) {
                    try {
                       // 如果队列中没有待发送的消息了，随机休眠一段时间
                        n = random.nextInt(10) * UNIT_SECOND;
                        Thread.sleep((long) n);
                    }catch (InterruptedException e) {
                        CLLog.e(TAG, "InterruptedException");
                    }

                    continue;
                }
                byte[] bytes = log.toByteArray();
                int code = mSender.sendLog(bytes);
                // A non-zero code counts as failure, and the bytes are saved to disk; those are
                // only retried when start() next replays the directory.
                if (code != 0) {
                    ProtoLogQueue.getInstance().writeFile(bytes);
                }
                // Removed whether or not the send succeeded, so a failing message never blocks the
                // rest of the queue.
                ProtoLogQueue.getInstance().remove(log);
                try {
                    Thread.sleep((long) HALF_UNIT_SECOND);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopLoop() {
            stop = true;
        }
    }

}
