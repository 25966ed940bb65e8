/*
 * Schedules MyJobService through the system JobScheduler under a caller-chosen job id, optionally
 * with transient extras, to run as soon as its constraints allow. clearAllJobs cancels every job
 * this app has scheduled.
 */
package com.calvoria.mslict;

import android.app.job.JobInfo;
import android.app.job.JobInfo.Builder;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

class JobScheduleHelper {

    private static JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Schedule the start of the service as soon as possible.
     */
    public static void scheduleJobInfo(Context context, int EVENT_PERSISTENCE_JOB_ID) {
        JobScheduleHelper.scheduleJobInfo(context, EVENT_PERSISTENCE_JOB_ID, null);
    }

    /**
     * Scheduling an id that is already pending replaces that job. Extras are attached only on API
     * 26 and later and are dropped on older systems.
     */
    public static void scheduleJobInfo(Context context, int EVENT_PERSISTENCE_JOB_ID, Bundle bundle) {
        JobScheduler jobScheduler = JobScheduleHelper.getJobScheduler(context);
        ComponentName jobService = new ComponentName(context, MyJobService.class);
        Builder jobInfoBuilder = new Builder(EVENT_PERSISTENCE_JOB_ID, jobService);
        if(bundle != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            jobInfoBuilder.setTransientExtras(bundle);
        }
        // the network check job needs a connection
        if(EVENT_PERSISTENCE_JOB_ID == 1234) {
            // Every other id gets no network constraint.
            jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        // Setting a minimum latency, even zero, counts as a constraint, which build() requires;
        // zero adds no delay.
        jobInfoBuilder.setMinimumLatency(0);

        jobScheduler.schedule(jobInfoBuilder.build());
    }

    public static void clearAllJobs(Context context) {
        getJobScheduler(context).cancelAll();
    }
}
