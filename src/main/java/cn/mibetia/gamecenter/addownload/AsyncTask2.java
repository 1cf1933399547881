/*
 * Runs a subclass's doInBackground on a shared cached thread pool and hands progress values and
 * the final result back through a Handler, so onProgressUpdate and onPostExecute run on the thread
 * whose Looper the task was built on. execute calls onPreExecute on the caller's thread first,
 * then queues a Worker. publishProgress and the Worker both post Messages, and handleMessage
 * dispatches them by their what code.
 */
package cn.mibetia.gamecenter.addownload;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步任务
 */
public abstract class AsyncTask2<Params, Progress, Result> implements Handler.Callback {

	public static enum Status {
		FINISHED,
		PENDING,
		RUNNING,
	}

	/**
	 * Null until a Worker starts. It is then set to RUNNING and FINISHED from the pool thread, and
	 * never to PENDING.
	 */
	private Status status;
	private Handler handler;

	protected AsyncTask2() {
		super();
		// A Handler built this way binds to the constructing thread's Looper, so tasks must be
		// created on a thread that has one.
		handler = new Handler(AsyncTask2.this);
	}

	public final Status getStatus() {
		return status;
	}

	protected void onPreExecute() {
		//do nothing
	}

	protected void onPostExecute(Result result) {
		//do nothing
	}

	protected void onProgressUpdate(Progress... values) {
		//do nothing
	}

	public final AsyncTask2<Params, Progress, Result> execute(Params... params) {
		onPreExecute();
		return executeOnExecutor(params);
	}

	protected final void publishProgress(Progress... values) {
		Message msg = new Message();
		msg.what = MESSAGE_PROGRESS;
		msg.obj = values;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message message) {
		if (message == null) return false;
		switch (message.what) {
			case MESSAGE_POST_RESULT:
				Result result = (Result) message.obj;
				onPostExecute(result);
				return true;
			case MESSAGE_PROGRESS:
				// A null progress array falls through to the default branch and is reported as
				// unhandled.
				Progress[] progresses = (Progress[]) message.obj;
				if (progresses != null) {
					onProgressUpdate(progresses);
					return true;
				}
			default:
				return false;
		}
	}

	protected abstract Result doInBackground(Params... params);

	/**
	 * Static, so every task of every subclass shares this one pool.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private AsyncTask2<Params, Progress, Result> executeOnExecutor(Params... params) {
		executor.execute(new Worker(params));
		return AsyncTask2.this;
	}

	private class Worker implements Runnable {

		private Params[] params;

		private Worker(Params[] params) {
			this.params = params;
		}

		@Override
		public void run() {
			status = Status.RUNNING;
			Result result = doInBackground(params);
			status = Status.FINISHED;
			Message msg = new Message();
			msg.what = MESSAGE_POST_RESULT;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	private static final int MESSAGE_PROGRESS = 1;
	private static final int MESSAGE_POST_RESULT = 2;
}
