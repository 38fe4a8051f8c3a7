package com.Jalvotro.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/** Access points the camera's own Wi-Fi scan found. */
public class APList
{
	private List<AP3> APList = new ArrayList<AP3>();

	public List<AP3> getAPList() { return APList; }

	@Override
	public String toString() { return "APList " + APList; }
}
