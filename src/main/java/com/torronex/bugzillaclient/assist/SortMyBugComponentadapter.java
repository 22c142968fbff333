/*
 * Orders bugs alphabetically by component, ignoring letter case, so "alarm" and "Alarm" compare
 * equal.
 */
package com.torronex.bugzillaclient.assist;

import java.util.Comparator;

public class SortMyBugComponentadapter implements Comparator<MyBugs> {

	@Override
	public int compare(MyBugs lhs, MyBugs rhs) {
		return lhs.getComponent().compareToIgnoreCase(rhs.getComponent());
	}
}
