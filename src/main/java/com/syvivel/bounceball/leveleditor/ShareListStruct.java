package com.syvivel.bounceball.leveleditor;

/**
 * One shared map as the map server lists it. name is URL-encoded UTF-8.
 */
public class ShareListStruct {
	public int idx;
	public int authorIdx;
	public String authorName;
	public String date;
	public int downloadCount;
	public String name;
	public int rating;
	public int reviewCount;
	public String time;
	public int version;
}
