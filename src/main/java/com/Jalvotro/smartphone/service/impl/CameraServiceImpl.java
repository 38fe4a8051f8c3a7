/*
 * Implements the camera service with HTTP requests for camera calls and UDP for discovery. Each
 * request goes through call: it builds the URL from base, path, session and query, counts and logs
 * the request, sends a GET or a POST of XML, parses the reply into a Node tree, and turns an
 * ErrorResponse into a ResponseException. bind then copies the leaf elements onto a pojo's
 * setters, matching names case-insensitively. Discovery shares one DatagramSocket under the lock
 * on this object. refreshCameraList opens it and sends, receiveCameraList reads answers into a
 * copy-on-write list, and closeDatagramSocket drops it. Current-camera calls read the
 * application's camera and session key afresh on every request.
 */
package com.Jalvotro.smartphone.service.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Xml;

import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.AP3;
import com.Jalvotro.smartphone.pojo.APList;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraFileInfo;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.CameraTimeSetting;
import com.Jalvotro.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Jalvotro.smartphone.pojo.CxxGeneralSetting;
import com.Jalvotro.smartphone.pojo.ErrorResponse;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.pojo.GoCloudInfo;
import com.Jalvotro.smartphone.pojo.LoginResponse;
import com.Jalvotro.smartphone.pojo.Photo;
import com.Jalvotro.smartphone.pojo.PhotoInfo;
import com.Jalvotro.smartphone.pojo.RemoteControlResponse;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.pojo.VideoInfo;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera service over HTTP and UDP, in the wire format written at the top of the camera
 * stand-in (stubs/standin/camera/CameraStandIn.java): a call is a GET, or a POST of the callers'
 * XML, to a path named after it, with the session key; the XML reply is parsed into the pojos; an
 * <ErrorResponse> becomes a ResponseException with its code. The calls without an address go to
 * the current camera (SmartphoneApplication.getCamera(), else ApiConstant.SP_DOMAIN) with the
 * application's session key.
 */
public class CameraServiceImpl implements CameraService
{
	private static final String TAG = "CameraServiceImpl";

	/** Broadcast after discovery added a camera to getCameraList(). */
	public static final String ACTION_CAMERA_FOUND = "com.Jalvotro.smartphone.CAMERA_FOUND";

	/** How long one receiveCameraList pass waits for an answer. */
	private static final int RECEIVE_TIMEOUT = 1000;

	/**
	 * Supplies the current camera, the session key, and the context for broadcasts and HTTP
	 * clients.
	 */
	private final SmartphoneApplication app;
	/**
	 * Copy-on-write, so screens can iterate the list from getCameraList while receiveCameraList
	 * appends to it.
	 */
	private final List<Camera> cameraList = new CopyOnWriteArrayList<Camera>();
	/**
	 * Read and replaced only under the lock on this. It is null until refreshCameraList opens it,
	 * and null again after closeDatagramSocket.
	 */
	private DatagramSocket datagramSocket;
	/** Requests sent since the last resetHttpCount (logged with each request). */
	private volatile int httpCount;

	public CameraServiceImpl(SmartphoneApplication app)
	{
		this.app = app;
	}

	// ---- discovery

	public void clearCameraList()
	{
		cameraList.clear();
	}

	/** Closes the discovery socket (any time, any number of times); a pending receive ends. */
	public void closeDatagramSocket()
	{
		DatagramSocket socket;
		// The socket is taken out under the lock but closed outside it. A receive blocked on it
		// then fails with an IOException and ends its pass. A second call finds null and does
		// nothing.
		synchronized (this)
		{
			socket = datagramSocket;
			datagramSocket = null;
		}
		if (socket != null)
			socket.close();
	}

	public void resetHttpCount()
	{
		httpCount = 0;
	}

	/** Sends the discovery request to ApiConstant.DISCOVERY_ADDRESS:DISCOVERY_PORT. */
	public void refreshCameraList(boolean isApplyRefresh)
	{
		try
		{
			DatagramSocket socket;
			synchronized (this)
			{
				// The socket is created once and reused by later refreshes, so answers to every
				// request arrive where receiveCameraList reads.
				if (datagramSocket == null)
				{
					datagramSocket = new DatagramSocket();
					// Allows the request to be sent to a broadcast address.
					datagramSocket.setBroadcast(true);
				}
				socket = datagramSocket;
			}
			// For example, isApplyRefresh true sends <Discover><Refresh>1</Refresh></Discover>
			// encoded as UTF-8.
			byte[] data = ("<Discover><Refresh>" + (isApplyRefresh ? 1 : 0) + "</Refresh></Discover>").getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ApiConstant.DISCOVERY_ADDRESS), ApiConstant.DISCOVERY_PORT));
		}
		catch (IOException e)
		{
			// A failed send is only logged. The next receive pass then times out without answers,
			// or returns at once if no socket was opened.
			Log.e(TAG, "refreshCameraList: " + e);
		}
	}

	/**
	 * One pass: reads the answers that arrive within a second into the camera list, and tells
	 * (ACTION_CAMERA_FOUND) when it added one. Socket errors end the pass quietly.
	 */
	public void receiveCameraList()
	{
		DatagramSocket socket;
		synchronized (this)
		{
			socket = datagramSocket;
		}
		// With no open socket there is nothing to read, either because no refresh happened or
		// because the socket was closed.
		if (socket == null)
			return;
		boolean added = false;
		try
		{
			// The timeout applies to each receive. The pass therefore ends at the first second
			// without a packet and lasts longer while answers keep coming.
			socket.setSoTimeout(RECEIVE_TIMEOUT);
			// Datagrams longer than 2048 bytes are truncated to this buffer.
			byte[] buffer = new byte[2048];
			while (true)
			{
				// A fresh packet each time restores the full buffer length; a reused packet would
				// keep the shorter length of the previous datagram.
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				Node reply;
				try
				{
					// Only getLength bytes are parsed, so leftover bytes from a longer earlier
					// datagram in the shared buffer are ignored.
					reply = parse(new java.io.ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
				}
				catch (ConnectionException e)
				{
					continue; // not an answer of a camera
				}
				// An empty datagram, or one whose root is not Camera, is ignored.
				if (reply == null || !reply.name.equals("Camera"))
					continue;
				Camera camera = new Camera();
				// The ip comes from the sender and is set before bind, so an Ip element in the
				// answer would overwrite it.
				camera.setIp(packet.getAddress().getHostAddress());
				bind(reply, camera);
				// Duplicates are judged by ip and port. A camera answering again keeps its first
				// entry, while one ip on two ports appears twice.
				if (find(camera.getIp(), camera.getPort()) == null)
				{
					cameraList.add(camera);
					added = true;
				}
			}
		}
		catch (SocketTimeoutException e)
		{
			// the pass is over
		}
		catch (IOException e)
		{
			Log.d(TAG, "receiveCameraList: " + e);
		}
		// One broadcast per pass, however many cameras were added, and none when only known
		// cameras answered.
		if (added)
			app.sendBroadcast(new Intent(ACTION_CAMERA_FOUND));
	}

	private Camera find(String ip, String port)
	{
		// String.valueOf makes a null port match a null port instead of throwing.
		for (Camera c : cameraList)
			if (ip.equals(c.getIp()) && String.valueOf(port).equals(String.valueOf(c.getPort())))
				return c;
		return null;
	}

	public List<Camera> getCameraList()
	{
		return cameraList;
	}

	public List<Camera> getCameraList(boolean refresh)
	{
		return cameraList;
	}

	// ---- one camera, by its address

	public Bitmap getCameraIcon1(String ip, String port) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		// This request is sent without session or query, and the answer is read as an image rather
		// than parsed as XML.
		return new SmartphoneHttpClient(base(ip, port) + "/CameraIcon", app, true, true, null).getBitmap();
	}

	/** Logs in; the current link (ApiConstant.SP_DOMAIN) then follows this camera. */
	public LoginResponse loginCamera(Camera camera, String password, boolean bH264Path) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		// element escapes both values, so a password of a<b is sent as
		// <Password>a&lt;b</Password>. password must not be null, because element calls replace on
		// it.
		String xml = "<Login>" + element("Password", password) + element("H264", String.valueOf(bH264Path)) + "</Login>";
		LoginResponse response = new LoginResponse();
		// Login goes to the given camera, not the current one, through the four-argument call,
		// with no session parameter.
		bind(call(base(camera.getIp(), camera.getPort()), "/Login", null, xml), response);
		// A reply without a Session element yields an empty session rather than null.
		if (response.getSession() == null)
			response.setSession("");
		// Reached only after a successful reply; an error reply has already thrown in call, so the
		// link stays unchanged.
		ApiConstant.initLinkType(camera.getIp(), camera.getPort(), camera.getRtspPort());
		return response;
	}

	public BaseResponse dismissCamera4in1(String ip, String port, String sessionKey, Constants.RemoteControlAction action) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		// The empty body makes this a POST. The reply is bound into a RemoteControlResponse and
		// returned as its BaseResponse.
		return bind(call(base(ip, port), "/RemoteControl", sessionKey, "action=" + action.name(), ""), new RemoteControlResponse());
	}

	public CameraStatus getCameraStatus4in1(String ip, String port, String sessionKey, Constants.PAGE page) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		// The caller's session key and the page's enum name both go into the query.
		return bind(call(base(ip, port), "/Status", sessionKey, "page=" + page.name(), null), new CameraStatus());
	}

	public Camera getCameraMacAndId(String ip, String port) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		Camera camera = new Camera();
		camera.setIp(ip);
		camera.setPort(port);
		// No session key is sent. Reply elements named Ip or Port would overwrite the values set
		// just above.
		return bind(call(base(ip, port), "/MacAndId", null, null), camera);
	}

	// ---- the current camera

	public CameraStatus getCameraStatus() throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return bind(get("/Status", null), new CameraStatus());
	}

	public CameraStatus getCameraStatus(Constants.PAGE page) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return bind(get("/Status", "page=" + page.name()), new CameraStatus());
	}

	public CameraGeneralSetting getCameraGeneralSetting() throws ConnectionException, ResponseException, InvalidNetworkException
	{
		CameraGeneralSetting setting = new CameraGeneralSetting();
		Node reply = get("/GeneralSetting", null);
		// The same reply fills the nested setting first and then the outer object. A leaf whose
		// name matches setters on both objects is set on both. The four getters below follow the
		// same pattern.
		bind(reply, setting.getCameraGeneralSetting());
		return bind(reply, setting);
	}

	public CameraTimeSetting getCameraTimeSetting() throws ConnectionException, ResponseException, InvalidNetworkException
	{
		CameraTimeSetting setting = new CameraTimeSetting();
		Node reply = get("/TimeSetting", null);
		bind(reply, setting.getCameraTimeSetting());
		return bind(reply, setting);
	}

	public FlirGeneralSetting getFlirGeneralSetting() throws ConnectionException, ResponseException, InvalidNetworkException
	{
		FlirGeneralSetting setting = new FlirGeneralSetting();
		Node reply = get("/FlirSetting", null);
		bind(reply, setting.getFlirGeneralSetting());
		return bind(reply, setting);
	}

	public CxxGeneralSetting getCxxGeneralSetting() throws ConnectionException, ResponseException, InvalidNetworkException
	{
		CxxGeneralSetting setting = new CxxGeneralSetting();
		Node reply = get("/CxxSetting", null);
		bind(reply, setting.getCxxGeneralSetting());
		return bind(reply, setting);
	}

	public CarCamcorderGeneralSetting getCarCamcorderGeneralSetting() throws ConnectionException, ResponseException, InvalidNetworkException
	{
		CarCamcorderGeneralSetting setting = new CarCamcorderGeneralSetting();
		Node reply = get("/CarSetting", null);
		bind(reply, setting.getCarCamGeneralSetting());
		return bind(reply, setting);
	}

	/** Sends the callers' setup XML as it is (a <CameraSetup> or bare elements). */
	public BaseResponse setCameraGeneralSetup(String xml) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		// The body is posted as given, without escaping.
		return bind(post("/CameraSetup", null, xml), new BaseResponse());
	}

	public APModeInfo2 getAPModeSetting2() throws ConnectionException, ResponseException, InvalidNetworkException
	{
		Node reply = get("/APSetting", null);
		// Top-level leaves fill APModeInfo2. Elements with children are skipped by bind and
		// handled by the loop instead: each AP becomes an AP2 and each Site a Site, in reply
		// order.
		APModeInfo2 info = bind(reply, new APModeInfo2());
		for (Node child : reply.children)
		{
			if (child.name.equals("AP"))
				info.getAPList().add(bind(child, new AP2()));
			else if (child.name.equals("Site"))
				info.getSiteList().add(bind(child, new Site()));
		}
		return info;
	}

	public BaseResponse setAPModeSetting2(String xml) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return bind(post("/APSetting", null, xml), new BaseResponse());
	}

	public APList getScannedAPList() throws ConnectionException, ResponseException, InvalidNetworkException
	{
		APList list = new APList();
		// Only AP children are read; the root's own leaf elements are not bound to APList.
		for (Node child : get("/ScannedAPList", null).children)
			if (child.name.equals("AP"))
				list.getAPList().add(bind(child, new AP3()));
		return list;
	}

	public GoCloudInfo getGoCloudInfo() throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return bind(get("/GoCloudInfo", null), new GoCloudInfo());
	}

	public BaseResponse remoteControl(Constants.RemoteControlAction action) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		// Delegates with an empty body, so this is also a POST.
		return remoteControl(action, "");
	}

	public RemoteControlResponse remoteControl(Constants.RemoteControlAction action, String xmlParams) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		// A null xmlParams becomes an empty body, so the request stays a POST instead of turning
		// into a GET.
		return bind(post("/RemoteControl", "action=" + action.name(), xmlParams == null ? "" : xmlParams), new RemoteControlResponse());
	}

	/** item FORMAT_SD formats, DEFAULT_SETTING restores; value1 (Wi-Fi ID) and value2 (password) are set when given. */
	public BaseResponse remoteCameraSetup(Constants.SetupItem item, String value1, String value2) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		// Null values become empty elements, so Value1 and Value2 are always sent. For example,
		// value1 cam with a null value2 gives <Value1>cam</Value1><Value2></Value2>.
		String xml = element("Value1", value1 == null ? "" : value1) + element("Value2", value2 == null ? "" : value2);
		return bind(post("/RemoteCameraSetup", "item=" + item.name(), xml), new BaseResponse());
	}

	public VideoInfo getVideoList(int start, int end) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return videoList("video", start, end);
	}

	public VideoInfo getCarVideoList(int start, int end) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return videoList("car", start, end);
	}

	public VideoInfo getCarEmergencyVideoList(int start, int end) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return videoList("emergency", start, end);
	}

	private VideoInfo videoList(String type, int start, int end) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		// Type car with start 0 and end 9 gives type=car&start=0&end=9 after the session
		// parameter.
		Node reply = get("/VideoList", "type=" + type + "&start=" + start + "&end=" + end);
		// Video elements have children, so bind skips them here. The loop below binds each one
		// separately, while root leaves such as TotalVideo fill VideoInfo.
		VideoInfo info = bind(reply, new VideoInfo());
		for (Node child : reply.children)
			if (child.name.equals("Video"))
				info.getVideoList().add(bind(child, new Video()));
		return info;
	}

	public PhotoInfo getPhotoList(int start, int end) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		// Same paging as the video lists, but without a type parameter.
		Node reply = get("/PhotoList", "start=" + start + "&end=" + end);
		PhotoInfo info = bind(reply, new PhotoInfo());
		for (Node child : reply.children)
			if (child.name.equals("Photo"))
				info.getPhotoList().add(bind(child, new Photo()));
		return info;
	}

	public CameraFileInfo totalFileNumber() throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return bind(get("/FileNumber", "type=video"), new CameraFileInfo());
	}

	public CameraFileInfo totalCarFileNumber() throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return bind(get("/FileNumber", "type=car"), new CameraFileInfo());
	}

	public CameraFileInfo totalEmergencyFileNumber() throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return bind(get("/FileNumber", "type=emergency"), new CameraFileInfo());
	}

	// ---- HTTP

	/** The current camera's base URL: the application's camera, else ApiConstant.SP_DOMAIN. */
	private String currentBase()
	{
		Camera camera = app.getCamera();
		// A camera without an ip, either null or empty, makes requests fall back to
		// ApiConstant.SP_DOMAIN.
		if (camera != null && camera.getIp() != null && camera.getIp().length() > 0)
			return base(camera.getIp(), camera.getPort());
		return ApiConstant.SP_DOMAIN;
	}

	private static String base(String ip, String port)
	{
		return "http://" + ip + (port == null || port.length() == 0 ? "" : ":" + port);
	}

	private String session()
	{
		String key = app.getSessionKey();
		// A missing key is sent as an empty session= parameter, because call adds the parameter
		// whenever the key is non-null.
		return key == null ? "" : key;
	}

	private Node get(String path, String query) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return call(currentBase(), path, session(), query, null);
	}

	private Node post(String path, String query, String xml) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return call(currentBase(), path, session(), query, xml);
	}

	/**
	 * Used for requests without a query, such as login and MacAndId. A null sessionKey leaves out
	 * the session parameter.
	 */
	private Node call(String base, String path, String sessionKey, String xml) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		return call(base, path, sessionKey, null, xml);
	}

	/**
	 * One request: a POST of xml (a GET when null) to base+path with the session key and query;
	 * the reply's root element, or the ResponseException of an <ErrorResponse>.
	 */
	private Node call(String base, String path, String sessionKey, String query, String xml) throws ConnectionException, ResponseException, InvalidNetworkException
	{
		StringBuilder url = new StringBuilder(base).append(path);
		char sep = '?';
		// session comes first when present, and the query then joins with &, as in
		// /Status?session=k&page=NAME. With a null key the query takes the ?.
		if (sessionKey != null)
		{
			url.append(sep).append("session=").append(encode(sessionKey));
			sep = '&';
		}
		// The query is appended without encoding; callers build it from enum names and ints.
		if (query != null)
			url.append(sep).append(query);
		// The request is counted before it is sent, so failed requests get numbers too.
		int count = ++httpCount;
		Log.d(TAG, "#" + count + " " + (xml == null ? "GET " : "POST ") + path);
		InputStream in = new SmartphoneHttpClient(url.toString(), app, true, true, xml).getStream();
		Node reply;
		try
		{
			reply = parse(in);
		}
		finally
		{
			// The stream is closed even when parsing throws. A close failure is ignored because
			// the tree is already built or the parse error is already propagating.
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				// the reply is read
			}
		}
		// A reply with no element at all is reported as a connection failure.
		if (reply == null)
			throw new ConnectionException(0, "no XML reply from " + path);
		// Only the root name marks an error. The ErrorCode text is found case-insensitively and is
		// null when absent.
		if (reply.name.equals("ErrorResponse"))
		{
			ErrorResponse error = new ErrorResponse();
			error.setErrorCode(reply.text("ErrorCode"));
			Log.d(TAG, path + " -> error " + error.getErrorCode());
			throw new ResponseException(error);
		}
		return reply;
	}

	private static String encode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String element(String name, String value)
	{
		// & is replaced first, so the entities added afterwards are not escaped again; a&<b
		// becomes a&amp;&lt;b. Quotes are left as they are.
		return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	// ---- XML: a reply as a tree of elements, bound to the pojos by property name

	/** An element: its name, its text, its child elements. */
	static final class Node
	{
		final String name;
		/**
		 * An element that has children keeps "" here, because only leaves receive text at their
		 * end tag.
		 */
		String text = "";
		final List<Node> children = new ArrayList<Node>();

		Node(String name)
		{
			this.name = name;
		}

		/**
		 * Returns the first child whose name matches ignoring case. It returns null when none
		 * matches, so a missing element differs from an empty one.
		 */
		String text(String child)
		{
			for (Node c : children)
				if (c.name.equalsIgnoreCase(child))
					return c.text;
			return null;
		}
	}

	/** The root element of the XML in, or null when there is none. */
	static Node parse(InputStream in) throws ConnectionException
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// The stack of elements not yet closed; its last entry is the parent of the next start
			// tag.
			List<Node> open = new ArrayList<Node>();
			Node root = null;
			StringBuilder text = new StringBuilder();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG)
				{
					Node node = new Node(parser.getName());
					// The first start tag becomes the root, and root stays null if no start tag is
					// seen.
					if (open.isEmpty())
						root = node;
					else
						open.get(open.size() - 1).children.add(node);
					open.add(node);
					// Resetting at every tag keeps only the text after the last tag boundary. In
					// <A>x<B>y</B>z</A>, B gets y and A, having a child, keeps "".
					text.setLength(0);
				}
				else if (event == XmlPullParser.TEXT)
					text.append(parser.getText());
				else if (event == XmlPullParser.END_TAG)
				{
					Node node = open.remove(open.size() - 1);
					if (node.children.isEmpty())
						node.text = text.toString().trim();
					text.setLength(0);
				}
			}
			return root;
		}
		catch (XmlPullParserException e)
		{
			// Malformed and unreadable replies both surface as ConnectionException.
			// receiveCameraList uses this to skip foreign datagrams.
			throw new ConnectionException("bad XML reply", e);
		}
		catch (IOException e)
		{
			throw new ConnectionException("reply cut off", e);
		}
	}

	/** Sets each leaf child of node on target through its setter of that name (any case). */
	static <T> T bind(Node node, T target)
	{
		// getMethods includes inherited public setters, so setters from superclasses are matched
		// as well.
		Method[] methods = target.getClass().getMethods();
		for (Node child : node.children)
		{
			// Elements with children are left to the callers' own loops, such as those for AP,
			// Site, Video and Photo.
			if (!child.children.isEmpty())
				continue;
			for (Method m : methods)
			{
				// The name is matched ignoring case on single-parameter methods, so element
				// TotalVideo finds setTotalVideo.
				if (m.getParameterTypes().length != 1 || !m.getName().equalsIgnoreCase("set" + child.name))
					continue;
				try
				{
					Class<?> type = m.getParameterTypes()[0];
					// int uses parseInt, so empty or non-numeric text throws and leaves the field
					// unchanged. boolean is true only for 1 or true in any case. An enum needs the
					// constant name. Other parameter types are never set.
					if (type == String.class)
						m.invoke(target, child.text);
					else if (type == int.class)
						m.invoke(target, Integer.parseInt(child.text));
					else if (type == boolean.class)
						m.invoke(target, "1".equals(child.text) || "true".equalsIgnoreCase(child.text));
					else if (type.isEnum())
						m.invoke(target, enumValue(type, child.text));
				}
				catch (Exception e)
				{
					// A bad value skips only this element; the rest of the reply is still bound.
					Log.d(TAG, "cannot set " + child.name + "=" + child.text + ": " + e);
				}
				// Stops at the first name match, even when the type was unsupported or conversion
				// failed, so an overload of another type is never tried.
				break;
			}
		}
		return target;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumValue(Class type, String name)
	{
		// Enum.valueOf requires the exact constant name and otherwise throws
		// IllegalArgumentException, which bind logs.
		return Enum.valueOf(type, name);
	}
}
