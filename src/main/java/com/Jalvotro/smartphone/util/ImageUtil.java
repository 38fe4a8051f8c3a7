/*
 * Fetches images and image bytes over HTTP, turns drawables into bitmaps, and stores and reloads
 * image files under IMAGEPATH on external storage. There are three ways to fetch: a direct
 * HttpURLConnection, SmartphoneHttpClient wrappers, and a hand-written GET over a raw socket to
 * the camera address in ApiConstant. Two pieces of static state are shared between calls: the
 * cached client and link used by getByteByUrl2, and imgArray, which holds the last body read by
 * getByteByUrl3. saveImage, getImageUrl and getIamge add ".jpg" to the file name, while saveVideo
 * and savePhoto use the name exactly as given.
 */
package com.Jalvotro.smartphone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public class ImageUtil {
	public static final String TAG = "ImageUtil";
	/**
	 * Computed once when the class loads; it ends in a slash, so names are appended directly, e.g.
	 * getImageUrl("a") gives IMAGEPATH + "a.jpg".
	 */
	public static final String IMAGEPATH = Environment.getExternalStorageDirectory() + "/SmartPhone/";
	private static final String IMAGENAME = "GalsaRioPhoto";
	/**
	 * This field and myHttpClientLink are only written together, in getByteByUrl2, so the cached
	 * client always matches the stored link.
	 */
	private static SmartphoneHttpClient myHttpClient = null;
	private static String myHttpClientLink = null;

	/**
	 * Reset to empty at the start of each getByteByUrl3 call, then filled with the response body
	 * decoded as ISO-8859-1.
	 */
	private static String imgArray = "";

	public static Bitmap getBitmapByUrl(String link) throws IOException {
		Bitmap bitmap = null;
		if (!link.startsWith("http://")) {
			throw new IOException("The String of URL must start witch 'http://'");
		}
		URL url = new URL(link);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The 5000 ms limit covers only connecting; no read timeout is set.
		conn.setConnectTimeout(5000);
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
		} finally {
			conn.disconnect();
		}
		return bitmap;
	}

	/**
	 * Connection and network exceptions are printed and swallowed, so the caller gets null in
	 * those cases, while an IOException still propagates.
	 */
	public static InputStream getStreamByUrl(String link, Context context) throws IOException {
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(link, context, true, true, null);
		InputStream stream = null;
		try {
			stream = httpClient.getStream();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (InvalidNetworkException e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * Unlike getStreamByUrl, both client exceptions reach the caller here.
	 */
	public static Bitmap getBitmapByUrl(String link, Context context) throws ConnectionException, InvalidNetworkException {
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(link, context, true, true, null);
		Bitmap bitmap = httpClient.getBitmap();
		return bitmap;
	}

	public static byte[] getByteByUrl(String link, Context context) throws ConnectionException, InvalidNetworkException {
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(link, context, true, true, null);
		return httpClient.getByte3();
	}

	public static byte[] getByteByUrl2(String link, Context context) throws ConnectionException, InvalidNetworkException {
		// The client is built once and then reused while the link stays the same; a different
		// link builds a new client.
		if (myHttpClient == null || !link.equals(myHttpClientLink)) {
			myHttpClient = new SmartphoneHttpClient(link, context, true, true, null);
			myHttpClientLink = link;
		}
		// initMyClient runs on every call, even when the cached client is reused, and its result
		// is handed to getByte2.
		return myHttpClient.getByte2(myHttpClient.initMyClient());
	}

	public static byte[] getByteByUrl3(String link, Context context) throws ConnectionException, InvalidNetworkException {
		// The response, headers and body together, is read in chunks through this 65536-byte
		// buffer.
		byte sendImgArray[] = new byte[65536];
		// The blank line ends the request headers. "Connection: close" makes the server close the
		// socket after replying, which lets the read loop reach -1.
		String httpData = new String("GET /CurrentJpg HTTP/1.1\r\n" + "Host: " + ApiConstant.CAMERA_IP + "\r\n" + "Connection: close\r\n" + "\r\n");
		String strArray = new String();
		int pos = 0;
		imgArray = "";
		Socket sendChannel = null;
		try {
			// The port is parsed on every call; a non-numeric value throws NumberFormatException,
			// which neither catch block handles.
			sendChannel = new Socket(ApiConstant.CAMERA_IP, Integer.parseInt(ApiConstant.CAMERA_PORT));
			OutputStream writer = sendChannel.getOutputStream();
			writer.write(httpData.getBytes());
			writer.flush();
			InputStream reader = sendChannel.getInputStream();

			ByteArrayOutputStream response = new ByteArrayOutputStream();
			int len;
			while ((len = reader.read(sendImgArray)) != -1) {
				response.write(sendImgArray, 0, len);
			}
			strArray = new String(response.toByteArray(), Charset.forName("ISO-8859-1"));
			// the image data follows the end of the HTTP headers
			pos = strArray.indexOf("\r\n\r\n");
			// The +4 skips the CRLF CRLF itself. For "HTTP/1.1 200 OK\r\n...\r\n\r\n<jpeg>", the
			// body starts right after the blank line.
			imgArray = strArray.substring(pos + 4);

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (sendChannel != null) {
				try {
					sendChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// On an exception imgArray is left empty, and an empty array is returned.
		byte[] ary = imgArray.getBytes(Charset.forName("ISO-8859-1"));
		return ary;
	}

	/**
	 * A BitmapDrawable yields its own bitmap. A nine-patch is drawn at its intrinsic size, into
	 * ARGB_8888 when not opaque (keeping alpha) and RGB_565 otherwise. Any other drawable type
	 * gives null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// The bounds must be set before draw, or the drawable paints into whatever bounds it
			// had before.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		} else {
			return null;
		}

		return bitmap;
	}

	/**
	 * Works for any drawable, stretched to width by height; a width or height of 0 makes
	 * createBitmap throw IllegalArgumentException.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Writes JPEG at quality 80 to IMAGEPATH + fileName + ".jpg", replacing any existing file. If
	 * the file cannot be opened, the error is printed and nothing is written.
	 */
	public static void saveImage(Bitmap bitmap, String fileName) {
		BufferedOutputStream bos = null;
		File dirFile = new File(IMAGEPATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(IMAGEPATH + fileName + ".jpg");
		try {
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// bos is still null only when the FileOutputStream could not be created.
		if (bos == null) {
			return;
		}
		try {
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The file name is used as given, with no extension added; client exceptions are printed and
	 * swallowed.
	 */
	public static void saveVideo(String url, String fileName, Context context) {
		File dirFile = new File(IMAGEPATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, context, true, true, null);
		try {
			httpClient.get(IMAGEPATH + fileName);
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (InvalidNetworkException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as saveVideo: the directory is created if missing, then the URL is fetched to
	 * IMAGEPATH + fileName.
	 */
	public static void savePhoto(String url, String fileName, Context context) {
		File dirFile = new File(IMAGEPATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, context, true, true, null);
		try {
			httpClient.get(IMAGEPATH + fileName);
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (InvalidNetworkException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the path only; the file need not exist.
	 */
	public static String getImageUrl(String fileName) {
		String dest = IMAGEPATH + fileName + ".jpg";
		return dest;
	}

	/**
	 * Returns null when the file is missing or BitmapFactory cannot decode it.
	 */
	public static Bitmap getIamge(String fileName) {
		String IamgeName = fileName + ".jpg";
		Bitmap bitmap = null;

		File file = new File(IMAGEPATH + IamgeName);
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(IMAGEPATH + IamgeName);
		}

		return bitmap;
	}

	public static void setGrayScale(ImageView v) {
		// A saturation of 0 removes all colour; the filter tints the view's image content only.
		float setSaturation = 0.0f;
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(setSaturation);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
		v.setColorFilter(cf);
	}
}
