package com.quaverix.isi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The job scheduler's part of the host, for JobIntentService work (Robolectric's scheduler keeps the
 * job but drops its work): a test that uses it names both shadows in @Config(shadows = ...), and
 * run() binds each job's service, starts the job and waits until its work is done.
 */
public final class Jobs {

    private static final Deque<JobInfo> JOBS = new ArrayDeque<>();
    private static final Deque<JobWorkItem> WORK = new ArrayDeque<>();
    private static int pending;

    private Jobs() {
    }

    /** Runs each enqueued job in its service, as JobScheduler does, until no work is left. */
    @SuppressWarnings("unchecked")
    public static void run() throws Exception {
        while (true) {
            JobInfo job;
            synchronized (JOBS) {
                job = JOBS.poll();
            }
            if (job == null) {
                return;
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(job.getService().getClassName());
            Service service = Robolectric.buildService(cls).create().get();
            IBinder engine = service.onBind(new Intent());
            JobParameters params = Shadow.newInstanceOf(JobParameters.class);
            ReflectionHelpers.callInstanceMethod(engine, "startJob", ClassParameter.from(JobParameters.class, params));
            long deadline = System.currentTimeMillis() + 30_000;
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (JOBS) {
                    if (pending == 0) {
                        break;
                    }
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException(cls.getName() + " did not finish its work");
                }
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Keeps the work that JobIntentService.enqueueWork hands to the scheduler. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class SchedulerWithWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (JOBS) {
                JOBS.add(job);
                WORK.add(work);
                pending++;
            }
            return super.enqueue(job, work);
        }
    }

    /** The started job's parameters hand out the kept work and count it done. */
    @Implements(JobParameters.class)
    public static class ParametersWithWork {
        @Implementation
        protected JobWorkItem dequeueWork() {
            synchronized (JOBS) {
                return WORK.poll();
            }
        }

        @Implementation
        protected void completeWork(JobWorkItem work) {
            synchronized (JOBS) {
                pending--;
            }
        }
    }
}
