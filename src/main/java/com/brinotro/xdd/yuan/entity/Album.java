/*
 * Album record with owner, name, timestamps, url and count; compareTo sorts ascending by type, so
 * icon (0) precedes cover, default and custom albums, and equal types compare as 0.
 */
package com.brinotro.xdd.yuan.entity;

import java.util.Calendar;

public class Album
	extends AbstractEntity
	implements Comparable<Album> {
	
	public static final int TYPE_ICON = 0;
	public static final int TYPE_COVER = 1;
	public static final int TYPE_DEFAULT = 2;
	public static final int TYPE_CUSTOM = 3;
	
	public String id;
	public String owner;
	public String name;
	public String desc;
	public Calendar createAt;
	public Calendar lastModified;
	public int type;
	public String url;
	public int count;
	
	public int compareTo(Album arg0) {
		return this.type < arg0.type ? -1 : this.type == arg0.type ? 0 : 1;
	}
}
