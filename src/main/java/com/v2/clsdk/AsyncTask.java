/*
 * Runs doInBackground on a shared thread pool and delivers progress and the result to callbacks on
 * the main thread. execute wraps the worker in a FutureTask and hands it to an executor. The
 * worker posts its own result through a main-looper Handler, and done() posts one only when the
 * worker never started or threw. finish chooses onCancelled or onPostExecute from the cancel flag
 * and then marks the task FINISHED; a task may be executed only once.
 */
package com.v2.clsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.v2.clsdk.common.CLLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public abstract class AsyncTask<PARAMS, PROGRESS, RESULT> {

	/**
	 * Indicates the current status of the task. Each status will be set only
	 * once during the lifetime of a task.
	 */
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
		 * Indicates that {@link AsyncTask#onPostExecute(Object)} has finished.
		 */
		FINISHED,
	}

	private static final String LOG_TAG = "ClSDKTask";

	/**
	 * Example: on 4 processors this gives 5 core threads. Later tasks fill the 10-slot queue, then
	 * extra threads are added up to 16, and a 27th task held at once is rejected.
	 */
	private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
	private static final int MAXIMUM_POOL_SIZE = 16;
	private static final int KEEP_ALIVE = 1;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "ClSDKTask #" + mCount.getAndIncrement());
		}
	};

	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
            10);

	/**
	 * An {@link Executor} that can be used to execute tasks in parallel.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sPoolWorkQueue, sThreadFactory);

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;

	/**
	 * Bound to the main looper whatever thread loads the class, so onProgressUpdate, onPostExecute
	 * and onCancelled run on the main thread.
	 */
	private static final InternalHandler sHandler = new InternalHandler();

	private static volatile Executor sDefaultExecutor = THREAD_POOL_EXECUTOR;

	private final WorkerRunnable<PARAMS, RESULT> mWorker;
	private final FutureTask<RESULT> mFuture;

	private volatile Status mStatus = Status.PENDING;

	private final AtomicBoolean mCancelled = new AtomicBoolean();
	/**
	 * Set when the worker starts; done() reads it so it does not post for a task whose worker has
	 * posted or will post.
	 */
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

	private static class AsyncTaskResult<Data> {
		@SuppressWarnings("hiding")
		final AsyncTask mTask;
		final Data[] mData;

		AsyncTaskResult(AsyncTask task, Data... data) {
			mTask = task;
			mData = data;
		}
	}

	private static class InternalHandler extends Handler {
		public InternalHandler() {
			super(Looper.getMainLooper());
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			if (msg.what == MESSAGE_POST_RESULT) {
				result.mTask.finish(result.mData[0]);
			} else if (msg.what == MESSAGE_POST_PROGRESS) {
				result.mTask.onProgressUpdate(result.mData);
			}
		}
	}

	private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
		Params[] mParams;
	}

	public AsyncTask() {
		mWorker = new WorkerRunnable<PARAMS, RESULT>() {
			public RESULT call() throws Exception {
				// Marked before any work, so a cancel that arrives mid-run leaves the posting to
				// the worker rather than to done().
				mTaskInvoked.set(true);

				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// noinspection unchecked
				return postResult(doInBackground(mParams));
			}
		};

		mFuture = new FutureTask<RESULT>(mWorker) {
			@Override
			protected void done() {
				try {
					// A task that was invoked posts nothing here. If doInBackground throws, null
					// is posted, so onPostExecute(null) or onCancelled(null) runs and the status
					// becomes FINISHED.
					postResultIfNotInvoked(get());
				} catch (InterruptedException e) {
					Log.w(LOG_TAG, e);
				} catch (ExecutionException e) {
					CLLog.info(LOG_TAG, e, "An error occured while executing " +
							"doInBackground()");
					postResult(null);
				} catch (CancellationException e) {
					CLLog.info(LOG_TAG, e, "An error occured while executing " +
							"doInBackground() CancellationException");
					// Reached when cancel ran before the worker started: null is posted and finish
					// calls onCancelled(null). If the worker had started, it posts on its own once
					// doInBackground returns.
					postResultIfNotInvoked(null);
				}
			}
		};
	}

	/**
	 * Makes sure the main-thread handler is created.
	 */
	public static void init() {
		// Touching sHandler forces class initialization, which creates the handler and the shared
		// pool before any task is built.
		sHandler.getLooper();
	}

	public static void setDefaultExecutor(Executor exec) {
		// Affects later execute calls, both the instance form and the static Runnable form;
		// executeOnExecutor ignores it.
		sDefaultExecutor = exec;
	}

	/**
	 * Posts the result only if the worker never ran.
	 * @param result
	 */
	private void postResultIfNotInvoked(RESULT result) {
		final boolean wasTaskInvoked = mTaskInvoked.get();
		if (!wasTaskInvoked) {
			postResult(result);
		}
	}

	private RESULT postResult(RESULT result) {
		@SuppressWarnings("unchecked")
		Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new AsyncTaskResult<RESULT>(
            this, result));
		message.sendToTarget();
		return result;
	}

	/**
	 *
	 * @return status
	 */
	public final Status getStatus() {
		return mStatus;
	}

	protected void onPreExecute() {
	}

	protected abstract RESULT doInBackground(PARAMS... params) throws JSONException;

	protected void onProgressUpdate(PROGRESS... values) {
	}

	protected void onPostExecute(RESULT result) {
	}

	protected void onCancelled(RESULT result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set even when the future has already completed and cancel returns false, so
		// a result still waiting in the handler queue goes to onCancelled instead of
		// onPostExecute.
		mCancelled.set(true);
		return mFuture.cancel(mayInterruptIfRunning);
	}

	/**
	 * @return RESULT
	 */
	public final RESULT get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}

	/**
	 * @param timeout
	 * @param unit
	 * @return RESULT
	 * @throws InterruptedException
	 * @throws ExecutionException
	 * @throws TimeoutException
	 */
	public final RESULT get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		return mFuture.get(timeout, unit);
	}

	public final AsyncTask<PARAMS, PROGRESS, RESULT> execute(PARAMS... params) {
		return executeOnExecutor(sDefaultExecutor, params);
	}

	public final AsyncTask<PARAMS, PROGRESS, RESULT> executeOnExecutor(Executor exec,
                                                                       PARAMS... params) {
		// Only a PENDING task gets past this check; RUNNING and FINISHED both throw, so a task
		// runs at most once.
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task is already running.");
				case FINISHED:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task has already been executed "
							+ "(a task can be executed only once)");
                    default:
                        break;
			}
		}

		// The status change and onPreExecute happen on the calling thread before the task is
		// queued, and the params are stored before execute so the worker can read them.
		mStatus = Status.RUNNING;

		onPreExecute();

		mWorker.mParams = params;
		exec.execute(mFuture);

		return this;
	}

	public static void execute(Runnable runnable) {
		// Runs a plain Runnable on the default executor, with no callbacks and no status tracking.
		sDefaultExecutor.execute(runnable);
	}

	protected final void publishProgress(PROGRESS... values) {
		// Progress published after cancel is dropped, but progress already queued is still
		// delivered.
		if (!isCancelled()) {
			sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
					new AsyncTaskResult<PROGRESS>(this, values)).sendToTarget();
		}
	}

	private void finish(RESULT result) {
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		// FINISHED is set only after the callback returns, so getStatus still reports RUNNING
		// inside onPostExecute or onCancelled.
		mStatus = Status.FINISHED;
	}
}
