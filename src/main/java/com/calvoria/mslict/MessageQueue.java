/*
 * Keeps a FIFO queue of byte payloads for each pid, and at most one message per pid that has been
 * handed out but not yet finished. putMessage appends to a pid's queue. getRecentMessage moves the
 * queue head into mDoingMap and keeps returning that same message until setDone, timeoutCheck or
 * getMinTimeoutTS clears it. Both maps are read and changed only while holding mLock, so the
 * per-pid queue and its in-progress entry change together.
 */
package com.calvoria.mslict;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageQueue
{
    /**
     * Guards both maps; the queues are concurrent, but the map lookups and the check-then-put
     * sequences need this lock.
     */
    private Object                                                mLock     = new Object();
    private HashMap<String, ConcurrentLinkedQueue<Message>> mMap      = new HashMap<String, ConcurrentLinkedQueue<Message>>();
    /**
     * A message stored here has already been polled from its queue, so clearing it drops it rather
     * than returning it to the queue.
     */
    private HashMap<String, Message>                        mDoingMap = new HashMap<String, Message>();
    /**
     * In milliseconds: an in-progress message is cleared once 5000 ms have passed since it was
     * handed out.
     */
    private long                                            mTimeoutTS= 5*1000;

    public static class Message {
        public final byte[] content;
        public volatile long doingTS;
        public final long   createTS;

        public Message(byte[] content) {
            this.content = content;
            this.createTS = System.currentTimeMillis();
        }
    }

    /**
     * The first message for a pid makes its queue. A null pid or null content gives -1.
     */
    public int putMessage(String pid, byte[] content)
    {
        if(pid == null || content == null) {
            return -1;
        }

        synchronized(mLock) {
            ConcurrentLinkedQueue<Message> queue = mMap.get(pid);
            if(queue == null) {
                queue = new ConcurrentLinkedQueue<Message>();
                mMap.put(pid, queue);
            }

            queue.offer(new Message(content));
            return 0;
        }
    }

    /**
     * Returns -1 for a null pid or one with no queue. Returns 0 and leaves outMessage untouched
     * when the queue is empty and nothing is in progress. Example: after putting A and then B, the
     * first call yields A with IsDoing false, the second yields A again with IsDoing true, and
     * after setDone the next call yields B.
     */
    public int getRecentMessage(String pid, HashMap<String, Object> outMessage)
    {
        if(pid == null) {
            return -1;
        }

        synchronized(mLock) {
            ConcurrentLinkedQueue<Message> queue = mMap.get(pid);
            if(queue == null)
                return -1;

            Message msg = mDoingMap.get(pid);
            if(msg != null) {
                outMessage.put("Message", msg);
                outMessage.put("IsDoing", true);
                return 0;
            }

            msg  = queue.poll();
            if(msg != null) {
                mDoingMap.put(pid, msg);
                msg.doingTS = System.currentTimeMillis();
                outMessage.put("Message", msg);
                outMessage.put("IsDoing", false);
            }

            return 0;
        }
    }

    public void timeoutCheck()
    {
        synchronized(mLock)
        {
            long nowTS = System.currentTimeMillis();
            // Only pids that still have a queue are visited, so an in-progress entry left behind
            // by removeQueue is never timed out here.
            for(String pid : mMap.keySet())
            {
                Message msg = mDoingMap.get(pid);
                if(msg == null)
                    continue;

                // Example: a message handed out at 1000 ms and checked at 6000 ms gives 5000 >=
                // 5000, so it is cleared.
                if((nowTS - msg.doingTS) >= mTimeoutTS) {
                    // setDone takes mLock again, which is allowed because Java monitors are
                    // reentrant; it removes from mDoingMap, not the map being iterated.
                    setDone(pid);
                }else{
                        if(msg.doingTS > nowTS) {//case: system clock changed
                            setDone(pid);
                        }
                }
            }
        }
    }

    /**
     * Returns the smallest time already elapsed since hand-out among in-progress messages, or -1
     * if there are none. Example: messages handed out 1200 ms and 300 ms ago give 300.
     */
    public long getMinTimeoutTS()
    {
        long minTimout = Long.MAX_VALUE;
        synchronized(mLock)
        {
            long nowTS = System.currentTimeMillis();
            for(String pid : mMap.keySet())
            {
                Message msg = mDoingMap.get(pid);
                if(msg == null)
                    continue;

                long diff = nowTS - msg.doingTS;
                if(diff < 0) {
                    setDone(pid);
                    continue;
                }

                minTimout = Math.min(diff, minTimout);
            }
        }

        if(minTimout == Long.MAX_VALUE) return -1;
        return minTimout;
    }

    /**
     * Returns 0 even when nothing was in progress for the pid.
     */
    public int setDone(String pid)
    {
        if(pid == null) {
            return -1;
        }

        synchronized(mLock) {
            mDoingMap.remove(pid);
            return 0;
        }
    }

    /**
     * Empties the pending messages but keeps the queue and any in-progress message.
     */
    public void clearQueue(String pid)
    {
        if(pid == null) {
            return;
        }

        synchronized(mLock) {
            ConcurrentLinkedQueue<Message> queue = mMap.get(pid);
            if(queue != null)
                queue.clear();
        }
    }

    /**
     * Any in-progress entry stays in mDoingMap, but getRecentMessage returns -1 for this pid
     * anyway because it looks up the queue first.
     */
    public void removeQueue(String pid)
    {
        if(pid == null) {
            return;
        }

        synchronized(mLock) {
            ConcurrentLinkedQueue<Message> queue = mMap.get(pid);
            if(queue != null){
                queue.clear();
                mMap.remove(pid);
            }
        }
    }
}
