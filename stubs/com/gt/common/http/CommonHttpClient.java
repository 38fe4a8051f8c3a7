/*
 * Stand-in for com.gt.common.http.CommonHttpClient of an outside HTTP library (com.gt.common)
 * that can't be had: real HTTP over java.net. A request goes out only while the phone has a
 * connected network (else InvalidNetworkException); an answer other than 2xx, or none, is a
 * ConnectionException with its status.
 */
package com.gt.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonHttpClient
{
	/** Told how many bytes a download just read; it may be called on any thread. */
	public interface OnDownLoadListener
	{
		void onDownLoadData(int size);
	}

	private static final int TIMEOUT = 10000;

	protected final String url;
	protected final Context context;
	private final String body;
	private final boolean followRedirects;
	private volatile HttpURLConnection connection;
	private volatile boolean closed;

	/** A GET of url, or a POST of body when it isn't null; with a context, only over a connected network. */
	public CommonHttpClient(String url, Context context, String body, boolean followRedirects)
	{
		this.url = url;
		this.context = context;
		this.body = body;
		this.followRedirects = followRedirects;
	}

	/** Sends the request and returns the connection, its answer a success. */
	protected HttpURLConnection execute() throws ConnectionException, InvalidNetworkException
	{
		if (context != null)
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected())
				throw new InvalidNetworkException("no connected network for " + url);
		}
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			if (closed)
				throw new IOException("closed");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(followRedirects);
			if (body != null)
			{
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			com.gt.common.util.Log.d("CommonHttpClient", url + " -> " + status);
			if (status < 200 || status >= 300)
			{
				conn.disconnect();
				throw new ConnectionException(status, "HTTP " + status + " for " + url);
			}
			return conn;
		}
		catch (IOException e)
		{
			throw new ConnectionException("no answer from " + url, e);
		}
	}

	/** The body of the answer, to be closed by the caller. */
	public InputStream getInputStream() throws ConnectionException, InvalidNetworkException
	{
		try
		{
			return execute().getInputStream();
		}
		catch (IOException e)
		{
			throw new ConnectionException("no answer from " + url, e);
		}
	}

	/** The whole body of the answer. */
	public byte[] getBytes() throws ConnectionException, InvalidNetworkException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		download(out, null);
		return out.toByteArray();
	}

	/** Saves the body of the answer to a file, telling the listener of each block read. */
	public void download(String filePath, OnDownLoadListener listener) throws ConnectionException, InvalidNetworkException
	{
		File file = new File(filePath);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try
		{
			OutputStream out = new FileOutputStream(file);
			try
			{
				download(out, listener);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new ConnectionException("cannot write " + filePath, e);
		}
	}

	private void download(OutputStream out, OnDownLoadListener listener) throws ConnectionException, InvalidNetworkException
	{
		HttpURLConnection conn = execute();
		try
		{
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			while (!closed && (n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
				if (listener != null)
					listener.onDownLoadData(n);
			}
			in.close();
			if (closed)
				throw new ConnectionException(0, "aborted: " + url);
		}
		catch (IOException e)
		{
			throw new ConnectionException(closed ? "aborted: " + url : "transfer failed: " + url, e);
		}
		finally
		{
			conn.disconnect();
		}
	}

	/** Aborts the request in progress, from any thread. */
	public void close()
	{
		closed = true;
		HttpURLConnection conn = connection;
		if (conn != null)
			conn.disconnect();
	}
}
