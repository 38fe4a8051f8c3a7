package com.Jalvotro.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/** A page of the camera's photo list and the total number of photos. */
public class PhotoInfo
{
	private List<Photo> photoList = new ArrayList<Photo>();
	private int totalPhoto;

	public List<Photo> getPhotoList() { return photoList; }
	public int getTotalPhoto() { return totalPhoto; }
	public void setTotalPhoto(int totalPhoto) { this.totalPhoto = totalPhoto; }
}
