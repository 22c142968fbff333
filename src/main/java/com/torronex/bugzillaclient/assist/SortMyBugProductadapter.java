/*
 * Orders bugs alphabetically by product name, ignoring letter case; equal names give 0.
 */
package com.torronex.bugzillaclient.assist;

import java.util.Comparator;

public class SortMyBugProductadapter implements Comparator<MyBugs> {

	@Override
	public int compare(MyBugs lhs, MyBugs rhs) {
		return lhs.getProduct().compareToIgnoreCase(rhs.getProduct());
	}
}
