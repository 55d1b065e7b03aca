/*
 * Holds a tagged group of child items with a record count, and orders groups by ascending id.
 */
package com.meizu.media.ebook.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Group
 * 分组
 */
public class Group<T> implements Comparable
{
	public long id;
	public int count;//记录总数
	public String tag;//分组标签
	public List<T> chilren = new ArrayList<>();

	@Override
	public int compareTo(Object another) {
		Group group = (Group)another;
		if(id > group.id) {
			return 1;
		} else if(id < group.id) {
			return -1;
		} else {
			return 0;
		}
	}

}
