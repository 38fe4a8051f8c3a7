package com.Jalvotro.smartphone.util;

/**
 * The video decoder of the live preview. The application only keeps one
 * (SmartphoneApplication.set/getFFMPEGObject, set/getChiconyFFMPEGObject); no member of it is
 * used in this tree.
 */
public class CecFFMPEG
{
}
