package com.jd.smartcloudmobilesdk.utils;

import app.softap.config.TaskBase;

import android.os.Handler;
import android.os.Message;

public abstract class AsyncTask<Params, Progress, Result> {

    public Thread thread;
    public Handler handler;

    public boolean cancelled = false;

    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished.
         */
        FINISHED,
    }


    public Status status;

    public AsyncTask(){
        status = Status.PENDING;
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Object result = msg.obj;
                switch (msg.what) {
                    case 1:
                        if(!cancelled) {
                            // the result goes to TaskBase, which does nothing with it
                            ((TaskBase) AsyncTask.this).getClass();
                            Void unused = (Void) result;
                        }
                        status = Status.FINISHED;
                        break;
                }
            }
        };
    }
}
