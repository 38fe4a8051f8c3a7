/*
 * Runs SmartPhoneAsyncTask subclasses built by task(), which append to calls as each hook fires.
 * Each test then compares the whole list, which fixes both which hooks run and in what order, for
 * a returned result, for a ResponseException, and for a task cancelled before execute.
 */
package com.Jalvotro.smartphone.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How a background call ends: its result, its error, its cancel. */
@RunWith(RobolectricTestRunner.class)
public class SmartPhoneAsyncTaskTest {

	private Activity activity;
	/**
	 * Hook calls in the order they happened; JUnit makes a new test instance per test, so each
	 * test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A task that records how it ends; it fails with the given code, or returns "done". */
	private SmartPhoneAsyncTask<Void, Void, String> task(final String errorCode) {
		// With a null errorCode the task returns "done"; any other value is thrown inside a
		// ResponseException whose ErrorResponse carries it, and that same string is expected to
		// reach getErrorCode.
		return new SmartPhoneAsyncTask<Void, Void, String>(activity, false) {
			@Override
			protected String doInBackground(Void params) throws ResponseException {
				calls.add("run");
				if (errorCode == null)
					return "done";
				ErrorResponse error = new ErrorResponse();
				error.setErrorCode(errorCode);
				throw new ResponseException(error);
			}

			@Override
			protected void doOnSuccess(String result) {
				calls.add("success " + result);
			}

			@Override
			protected void getErrorCode(String code) {
				calls.add("error " + code);
			}

			@Override
			protected void onFinishHandle() {
				calls.add("finish");
			}
		};
	}

	/**
	 * Idles the main looper and sleeps 10 ms for up to 200 rounds (about 2 seconds), stopping once
	 * "finish" is logged; if it never appears the loop just ends and the assertion that follows
	 * fails.
	 */
	private void waitForFinish() throws InterruptedException {
		for (int i = 0; i < 200 && !calls.contains("finish"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void resultGoesToDoOnSuccess() throws Exception {
		task(null).execute();
		waitForFinish();
		assertEquals("[run, success done, finish]", calls.toString());
	}

	@Test
	public void responseErrorGoesToGetErrorCode() throws Exception {
		task("-9").execute();
		waitForFinish();
		assertEquals("[run, error -9, finish]", calls.toString());
	}

	@Test
	public void cancelledTaskOnlyFinishes() throws Exception {
		SmartPhoneAsyncTask<Void, Void, String> task = task(null);
		// Cancelling before execute means doInBackground never runs: the expected list has no
		// "run" and no success entry, only "finish".
		task.cancel(true);
		task.execute();
		waitForFinish();
		assertEquals("[finish]", calls.toString());
	}
}
