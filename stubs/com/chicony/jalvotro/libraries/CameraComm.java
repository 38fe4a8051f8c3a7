/*
 * Stand-in for com.chicony.jalvotro.libraries.CameraComm, the vendor's cloud link (an XMPP/P2P
 * SDK, not to be had here): only the members the app calls.
 *
 * The "cloud" is this class's own registry of cloud cameras, kept in the JVM: a camera registers
 * its cloud ID ("C" + CameraID, e.g. "CTC-A1B2C3") with the address of its HTTP server (the camera
 * stand-in does so when it starts). A viewer signs in as "V" + prefix + ID + "@domain" with the
 * reverse of "V" + prefix + ID as password; its account exists while the camera "C" + prefix + ID
 * is registered. GetCamerasStatus reports "online"/"offline" per registered camera. Connect logs in
 * to the linked camera over HTTP with the camera password and then tunnels 127.0.0.1:
 * ApiConstant.CLOUD_HTTP_PORT (system property cloud.port, default 8080) to the camera's HTTP
 * server. Events reach the listener on a thread of their own, never the caller's:
 * et_OnInitiated (signed in), et_OnConnect (tunnel up, m_CameraHTTPSessionKey set), et_OnError
 * (GetErrorMessage says why: "Account or password is wrong.", "Camera is busy.", "Connect camera
 * timeout.", "XMPP protocol error (401)."), et_OnDisconnect, et_OnRawData. Nothing leaves this
 * machine: the server names the app passes are only remembered.
 */
package com.chicony.jalvotro.libraries;

import com.Jalvotro.smartphone.ApiConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraComm
{
	public enum EventType
	{
		et_OnInitiated, et_OnConnect, et_OnDisconnect, et_OnServerDisconnect, et_OnError, et_OnStartPreview, et_OnRawData
	}

	/** A cloud camera's state as the link sees it. */
	public enum CameraStatus
	{
		cs_Online, cs_Offline, cs_InUsing, cs_NotResponsed
	}

	public interface CameraCommEventListener
	{
		void OnCameraCommEvent(CameraComm.EventType type, CameraComm sender);
	}

	public interface MessageLoggerListener
	{
		void OnMessageLog(String message);
	}

	public static final String ERROR_WRONG_PASSWORD = "Account or password is wrong.";
	public static final String ERROR_BUSY = "Camera is busy.";
	public static final String ERROR_TIMEOUT = "Connect camera timeout.";
	public static final String ERROR_NOT_AUTHORIZED = "XMPP protocol error (401).";

	/** A registered cloud camera: where its HTTP server is, and whether it is online. */
	private static final class Registered
	{
		final String host;
		final int httpPort;
		volatile boolean online = true;

		Registered(String host, int httpPort)
		{
			this.host = host;
			this.httpPort = httpPort;
		}
	}

	private static final Map<String, Registered> cameras = new LinkedHashMap<String, Registered>();
	/** The one tunnel on the local port; a new Connect replaces it. */
	private static Tunnel tunnel;

	/** The viewer's user id, "V…@domain". */
	public String m_PairingServiceUserId;
	/** The cloud ID of the camera Connect goes to, "C…". */
	public String m_LinkedCameraId;
	public boolean m_UnpairedConnection;
	public String m_CameraHTTPSessionKey = "";
	public String m_Camera_FW_Version = "";
	public String m_RTSPUrl = "";

	private final String password;
	private final String server;
	private volatile CameraCommEventListener eventListener;
	private volatile MessageLoggerListener messageLogListener;
	private volatile String errorMessage = "";
	private volatile boolean initiated;
	private volatile boolean released;
	private final int[] playerPorts = new int[4];
	private final ByteArrayOutputStream rawData = new ByteArrayOutputStream();

	// ---- the registry (the cloud's side)

	/** Registers (or moves) a cloud camera, online, with the address of its HTTP server. */
	public static synchronized void registerCamera(String cloudId, String host, int httpPort)
	{
		cameras.put(cloudId.toUpperCase(), new Registered(host, httpPort));
	}

	public static synchronized void unregisterCamera(String cloudId)
	{
		cameras.remove(cloudId.toUpperCase());
	}

	/** Puts a registered camera online or offline (no effect on an unknown ID). */
	public static synchronized void setCameraOnline(String cloudId, boolean online)
	{
		Registered camera = cameras.get(cloudId.toUpperCase());
		if (camera != null)
			camera.online = online;
	}

	/** Back to the first state: no cloud camera, no tunnel. */
	public static void reset()
	{
		synchronized (CameraComm.class)
		{
			cameras.clear();
		}
		closeTunnel();
	}

	private static synchronized Registered lookup(String cloudId)
	{
		return cloudId == null ? null : cameras.get(cloudId.toUpperCase());
	}

	// ---- the viewer's side

	/**
	 * Signs the viewer user (with password pwd) in to the cloud server, in the background:
	 * et_OnInitiated when the account exists, else et_OnError.
	 */
	public CameraComm(String user, String pwd, String server, boolean debug, CameraCommEventListener eventListener,
			MessageLoggerListener messageLogListener)
	{
		this.m_PairingServiceUserId = user;
		this.password = pwd;
		this.server = server;
		this.eventListener = eventListener;
		this.messageLogListener = messageLogListener;
		background(new Runnable() {
			public void run()
			{
				signIn();
			}
		});
	}

	private void signIn()
	{
		log("sign in " + m_PairingServiceUserId + " at " + server);
		String user = m_PairingServiceUserId == null ? "" : m_PairingServiceUserId;
		int at = user.indexOf('@');
		String name = at < 0 ? user : user.substring(0, at);
		if (name.length() < 2 || name.charAt(0) != 'V' || lookup("C" + name.substring(1)) == null
				|| !new StringBuilder(name).reverse().toString().equals(password))
		{
			error(ERROR_NOT_AUTHORIZED);
			return;
		}
		initiated = true;
		fire(EventType.et_OnInitiated);
	}

	public void setEventListener(CameraCommEventListener listener)
	{
		eventListener = listener;
	}

	public void setMessageLogListener(MessageLoggerListener listener)
	{
		messageLogListener = listener;
	}

	/** The reason of the last et_OnError, "" before any. */
	public String GetErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * Fills status[i] with "online" or "offline" for each non-empty ids[i] (null for the empty
	 * ones). False when the viewer isn't signed in.
	 */
	public boolean GetCamerasStatus(String[] status, String[] ids) throws InterruptedException
	{
		if (Thread.interrupted())
			throw new InterruptedException();
		if (!initiated || released)
			return false;
		for (int i = 0; i < ids.length && i < status.length; i++)
		{
			Registered camera = ids[i] == null || ids[i].length() == 0 ? null : lookup(ids[i]);
			status[i] = ids[i] == null || ids[i].length() == 0 ? null : camera != null && camera.online ? "online" : "offline";
		}
		return true;
	}

	/** The four local ports the preview's RTP/RTCP streams are to use. */
	public void SetPlayerPorts(int videoRtp, int videoRtcp, int audioRtp, int audioRtcp)
	{
		playerPorts[0] = videoRtp;
		playerPorts[1] = videoRtcp;
		playerPorts[2] = audioRtp;
		playerPorts[3] = audioRtcp;
	}

	/**
	 * Connects to the camera m_LinkedCameraId as its HTTP user with the camera password, in the
	 * background: et_OnConnect once the tunnel is up, else et_OnError.
	 */
	public void Connect(final String user, final String pwd)
	{
		background(new Runnable() {
			public void run()
			{
				connect(user, pwd);
			}
		});
	}

	private void connect(String user, String pwd)
	{
		log("connect " + user + " to " + m_LinkedCameraId);
		Registered camera = lookup(m_LinkedCameraId);
		if (!initiated || camera == null || !camera.online)
		{
			error(ERROR_TIMEOUT);
			return;
		}
		String reply;
		try
		{
			reply = login(camera, pwd);
		}
		catch (IOException e)
		{
			log("camera not reached: " + e);
			error(ERROR_TIMEOUT);
			return;
		}
		String code = element(reply, "ErrorCode");
		if ("-1".equals(code))
		{
			error(ERROR_WRONG_PASSWORD);
			return;
		}
		if (code != null)
		{
			error(ERROR_BUSY);
			return;
		}
		try
		{
			openTunnel(camera);
		}
		catch (IOException e)
		{
			log("tunnel: " + e);
			error(ERROR_TIMEOUT);
			return;
		}
		m_CameraHTTPSessionKey = element(reply, "Session");
		m_Camera_FW_Version = element(reply, "FwVer");
		m_RTSPUrl = "rtsp://127.0.0.1:8554/" + m_LinkedCameraId;
		fire(EventType.et_OnConnect);
	}

	/** The camera's login reply (wire format: see the camera stand-in, standin.camera.CameraStandIn). */
	private static String login(Registered camera, String pwd) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + camera.host + ":" + camera.httpPort + "/Login").openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(("<Login><Password>" + escape(pwd) + "</Password><H264>true</H264></Login>").getBytes("UTF-8"));
		out.close();
		try
		{
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		}
		finally
		{
			conn.disconnect();
		}
	}

	private static String escape(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String element(String xml, String name)
	{
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
	}

	/** Sends raw data to the camera; the camera echoes it back (et_OnRawData, then ReadRawData). */
	public boolean SendRawData(byte[] data, int length)
	{
		if (tunnelOf(this) == null)
			return false;
		synchronized (rawData)
		{
			rawData.write(data, 0, Math.min(length, data.length));
		}
		fire(EventType.et_OnRawData);
		return true;
	}

	/** Copies up to length bytes of the raw data received into buffer; the count copied. */
	public int ReadRawData(byte[] buffer, int length)
	{
		synchronized (rawData)
		{
			byte[] all = rawData.toByteArray();
			int n = Math.min(all.length, Math.min(length, buffer.length));
			System.arraycopy(all, 0, buffer, 0, n);
			rawData.reset();
			rawData.write(all, n, all.length - n);
			return n;
		}
	}

	/** Closes the connection to the camera (et_OnDisconnect); the sign-in stays. */
	public void Disconnect()
	{
		if (closeTunnelOf(this))
			fire(EventType.et_OnDisconnect);
	}

	/** Drops everything at once, without events. */
	public void ForceRelease()
	{
		synchronized (CameraComm.class)
		{
			released = true;
		}
		initiated = false;
		eventListener = null;
		messageLogListener = null;
		closeTunnelOf(this);
	}

	// ---- events

	private void error(String message)
	{
		errorMessage = message;
		log("error: " + message);
		fire(EventType.et_OnError);
	}

	private void fire(final EventType type)
	{
		final CameraCommEventListener listener = eventListener;
		if (listener == null || released)
			return;
		if (Thread.currentThread().getName().startsWith("CameraComm"))
			listener.OnCameraCommEvent(type, this);
		else
			background(new Runnable() {
				public void run()
				{
					listener.OnCameraCommEvent(type, CameraComm.this);
				}
			});
	}

	private void log(String message)
	{
		MessageLoggerListener listener = messageLogListener;
		if (listener != null)
			listener.OnMessageLog(message);
	}

	private static void background(Runnable r)
	{
		Thread t = new Thread(r, "CameraComm");
		t.setDaemon(true);
		t.start();
	}

	// ---- the tunnel: 127.0.0.1:CLOUD_HTTP_PORT -> the camera's HTTP server

	private static int localPort()
	{
		return Integer.parseInt(ApiConstant.CLOUD_HTTP_PORT);
	}

	/** Replaces the tunnel by one of this link's, unless this link was released meanwhile. */
	private void openTunnel(Registered camera) throws IOException
	{
		Tunnel t;
		synchronized (CameraComm.class)
		{
			if (released)
				throw new IOException("released");
			closeTunnel();
			t = new Tunnel(this, camera.host, camera.httpPort, localPort());
			tunnel = t;
		}
		t.start();
	}

	private static synchronized Tunnel tunnelOf(CameraComm owner)
	{
		return tunnel != null && tunnel.owner == owner ? tunnel : null;
	}

	private static boolean closeTunnelOf(CameraComm owner)
	{
		Tunnel t;
		synchronized (CameraComm.class)
		{
			t = tunnel != null && tunnel.owner == owner ? tunnel : null;
			if (t != null)
				tunnel = null;
		}
		if (t != null)
			t.close();
		return t != null;
	}

	private static void closeTunnel()
	{
		Tunnel t;
		synchronized (CameraComm.class)
		{
			t = tunnel;
			tunnel = null;
		}
		if (t != null)
			t.close();
	}

	/** Accepts on the local port and copies each connection both ways to the camera. */
	private static final class Tunnel extends Thread
	{
		final CameraComm owner;
		private final String host;
		private final int port;
		private final ServerSocket server;

		Tunnel(CameraComm owner, String host, int port, int localPort) throws IOException
		{
			super("CameraComm tunnel");
			setDaemon(true);
			this.owner = owner;
			this.host = host;
			this.port = port;
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), localPort));
		}

		@Override
		public void run()
		{
			while (!server.isClosed())
			{
				try
				{
					Socket local = server.accept();
					Socket remote = new Socket(host, port);
					pump(local, remote);
					pump(remote, local);
				}
				catch (IOException e)
				{
					// closed, or the camera went away: the next accept decides
				}
			}
		}

		private static void pump(final Socket from, final Socket to) throws IOException
		{
			final InputStream in = from.getInputStream();
			final OutputStream out = to.getOutputStream();
			Thread t = new Thread(new Runnable() {
				public void run()
				{
					byte[] buffer = new byte[8192];
					try
					{
						int n;
						while ((n = in.read(buffer)) != -1)
						{
							out.write(buffer, 0, n);
							out.flush();
						}
						to.shutdownOutput();
						if (from.isOutputShutdown())
						{
							closeQuietly(from);
							closeQuietly(to);
						}
					}
					catch (IOException e)
					{
						closeQuietly(from);
						closeQuietly(to);
					}
				}
			}, "CameraComm pump");
			t.setDaemon(true);
			t.start();
		}

		void close()
		{
			closeQuietly(server);
		}

		private static void closeQuietly(java.io.Closeable c)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				// already closed
			}
		}
	}
}
