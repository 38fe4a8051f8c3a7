/*
 * Groups the camera's saved access points (AP2), its cloud sites (Site) and the AP_Status string
 * into one reply.
 */
package com.Jalvotro.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/** The camera's cloud settings: its access points and its cloud sites. */
public class APModeInfo2
{
	/**
	 * Both lists start empty rather than null; siteList has no setter, so it is filled through the
	 * list that getSiteList returns.
	 */
	private List<AP2> APList = new ArrayList<AP2>();
	private List<Site> siteList = new ArrayList<Site>();
	private String AP_Status;

	public List<AP2> getAPList() { return APList; }
	public void setAPList(List<AP2> APList) { this.APList = APList; }
	public List<Site> getSiteList() { return siteList; }
	public String getAP_Status() { return AP_Status; }
	public void setAP_Status(String AP_Status) { this.AP_Status = AP_Status; }

	@Override
	public String toString() { return "APModeInfo2 [AP_Status=" + AP_Status + ", APList=" + APList + ", siteList=" + siteList + "]"; }
}
