/*
 * Orders bugs by descending id: rhs is compared first, so bug 5 sorts before bug 3.
 */
package com.torronex.bugzillaclient.assist;

import java.util.Comparator;

public class SortMyBugadapter implements Comparator<MyBugs> {

	@Override
	public int compare(MyBugs lhs, MyBugs rhs) {
		return Integer.compare(rhs.getBugid(), lhs.getBugid());
	}
}
