package com.Jalvotro.smartphone.rtsp;

/**
 * The RTSP/RTP client of the live preview. The application only keeps one
 * (SmartphoneApplication.set/getRtspClientObject); no member of it is used in this tree.
 */
public class RTSPClient
{
}
