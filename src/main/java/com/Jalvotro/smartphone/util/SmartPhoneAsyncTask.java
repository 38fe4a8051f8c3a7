package com.Jalvotro.smartphone.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.GalsaRio.smartphone.R;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

/**
 * The base of every background call to the camera.
 *
 * Built and executed on the UI thread. doInBackground runs on a worker thread; what it throws, or
 * returns as an Exception, goes to handleException (a ResponseException's error code also to
 * getErrorCode), anything else to doOnSuccess, null included. onFinishHandle always ends the
 * task, a cancel included; a cancelled task gets onCancelled instead of either. The spinner shows
 * while the task runs when the constructor asks for it. Tasks run in parallel.
 */
public abstract class SmartPhoneAsyncTask<Params, Progress, Result>
{
	private final Activity context;
	private final boolean showLoading;
	private final boolean canClose;
	private final String message;
	private final Task task = new Task();

	public SmartPhoneAsyncTask(Activity context, boolean showLoading)
	{
		this(context, showLoading, false);
	}

	public SmartPhoneAsyncTask(Activity context, boolean showLoading, boolean canClose)
	{
		this(context, showLoading, canClose, null);
	}

	public SmartPhoneAsyncTask(Activity context, boolean showLoading, boolean canClose, String message)
	{
		this.context = context;
		this.showLoading = showLoading;
		this.canClose = canClose;
		this.message = message;
	}

	/** The work, given the first parameter of execute (or null). */
	protected Result doInBackground(Params params) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return null;
	}

	protected abstract void doOnSuccess(Result result);

	/**
	 * The default for an error: a ResponseException's code goes to getErrorCode, a lost
	 * connection shows the connection alert once.
	 */
	protected boolean handleException(Exception ex)
	{
		Log.e("SmartPhoneAsyncTask", "handleException: " + ex);
		if (ex instanceof ResponseException)
		{
			getErrorCode(((ResponseException) ex).getErrorResponse().getErrorCode());
		}
		else if (ex instanceof ConnectionException || ex instanceof InvalidNetworkException)
		{
			if (!ItemUtil.getShowConnectionAlert() && !context.isFinishing())
				ItemUtil.showConnectionAlert(context, context.getString(R.string.ID_CameraLostConnection));
		}
		return true;
	}

	/** Tells the user what the camera's error code means. */
	protected void getErrorCode(String errorCode)
	{
		Log.e("SmartPhoneAsyncTask", "getErrorCode: " + errorCode);
		int text;
		if ("-1".equals(errorCode))
			text = R.string.ID_IncorrectPassword;
		else if ("-8".equals(errorCode))
			text = R.string.ID_NoSDCard;
		else if ("-9".equals(errorCode))
			text = R.string.ID_CameraOccupied;
		else if ("-10".equals(errorCode))
			text = R.string.ID_InRecording;
		else if ("-15".equals(errorCode))
			text = R.string.ID_CameraInEmergency;
		else
			return;
		if (!context.isFinishing())
			ItemUtil.showAlert(context, context.getString(text));
	}

	protected void onPreExecute()
	{
		if (showLoading)
		{
			if (message == null)
				ItemUtil.showLoading(context, canClose);
			else
				ItemUtil.showLoading(context, canClose, message);
		}
	}

	protected void onPostExecute(Object result)
	{
		closeLoading();
		try
		{
			if (result instanceof Exception)
				handleException((Exception) result);
			else
				doOnSuccess((Result) result);
		}
		finally
		{
			onFinishHandle();
		}
	}

	protected void onProgressUpdate(Progress... values)
	{
	}

	protected void onCancelled()
	{
		closeLoading();
		onFinishHandle();
	}

	/** Ends every task, however it ended. */
	protected void onFinishHandle()
	{
	}

	private void closeLoading()
	{
		if (showLoading)
			ItemUtil.closeLoading();
	}

	/** Closes the task's spinner at once (a caller then cancels the task). */
	public void quit()
	{
		closeLoading();
	}

	protected final void publishProgress(Progress... values)
	{
		task.progress(values);
	}

	public final SmartPhoneAsyncTask<Params, Progress, Result> execute(Params... params)
	{
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning)
	{
		return task.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled()
	{
		return task.isCancelled();
	}

	private class Task extends AsyncTask<Params, Progress, Object>
	{
		@Override
		protected void onPreExecute()
		{
			SmartPhoneAsyncTask.this.onPreExecute();
		}

		@Override
		protected Object doInBackground(Params... params)
		{
			try
			{
				return SmartPhoneAsyncTask.this.doInBackground(params != null && params.length > 0 ? params[0] : null);
			}
			catch (Exception e)
			{
				return e;
			}
		}

		@Override
		protected void onProgressUpdate(Progress... values)
		{
			SmartPhoneAsyncTask.this.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			SmartPhoneAsyncTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled()
		{
			SmartPhoneAsyncTask.this.onCancelled();
		}

		void progress(Progress... values)
		{
			publishProgress(values);
		}
	}
}
