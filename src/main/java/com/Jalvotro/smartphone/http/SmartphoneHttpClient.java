package com.Jalvotro.smartphone.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.io.InputStream;

/**
 * The app's HTTP client for one URL of the camera: a GET, or a POST of the given XML.
 */
public class SmartphoneHttpClient extends CommonHttpClient
{
	/** Told how many bytes a download just read; it may be called on any thread. */
	public interface OnDownLoadListener2
	{
		void onDownLoadData(int size);
	}

	private final boolean checkNetwork;
	private OnDownLoadListener2 onDownLoadListener2;

	/**
	 * @param checkNetwork refuse with InvalidNetworkException while the phone has no network
	 * @param followRedirects follow the camera's redirects
	 * @param xml the body of a POST, or null for a GET
	 */
	public SmartphoneHttpClient(String url, Context context, boolean checkNetwork, boolean followRedirects, String xml)
	{
		super(url, checkNetwork ? context : null, xml, followRedirects);
		this.checkNetwork = checkNetwork;
	}

	public void setOnDownLoadListener2(OnDownLoadListener2 listener)
	{
		onDownLoadListener2 = listener;
	}

	public InputStream getStream() throws ConnectionException, InvalidNetworkException
	{
		return getInputStream();
	}

	/** The answer as a picture, or null when it is none. */
	public Bitmap getBitmap() throws ConnectionException, InvalidNetworkException
	{
		byte[] data = getBytes();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public byte[] getByte3() throws ConnectionException, InvalidNetworkException
	{
		return getBytes();
	}

	/** A client of its own for each request, so that several may run at once. */
	public SmartphoneHttpClient initMyClient()
	{
		return new SmartphoneHttpClient(url, context, checkNetwork, true, null);
	}

	public byte[] getByte2(SmartphoneHttpClient client) throws ConnectionException, InvalidNetworkException
	{
		return client.getBytes();
	}

	/** Saves the answer to filePath. */
	public void get(String filePath) throws ConnectionException, InvalidNetworkException
	{
		download(filePath, null);
	}

	/** Saves the answer to filePath, telling the OnDownLoadListener2 of each block read. */
	public void getFile(String filePath) throws ConnectionException, InvalidNetworkException
	{
		download(filePath, new OnDownLoadListener() {
			@Override
			public void onDownLoadData(int size)
			{
				if (onDownLoadListener2 != null)
					onDownLoadListener2.onDownLoadData(size);
			}
		});
	}

	/** Aborts a download in progress; getFile then ends with a ConnectionException. */
	public void closeHttpClient()
	{
		close();
	}
}
