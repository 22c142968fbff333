/*
 * Row model for a bug list: id, summary, product, component and severity are fixed at
 * construction, and show is the only field that can change, through setShow. The three comparators
 * sort lists of these rows by product, by component or by descending id.
 */
package com.torronex.bugzillaclient.assist;

public class MyBugs {

	private int bugid;
	private String summary;
	private String product;
	private String component;
	private boolean show;
	private String severity;

	public MyBugs(int bugid, String summary, String product, String component, boolean show, String severity) {
		this.bugid = bugid;
		this.summary = summary;
		this.product = product;
		this.component = component;
		this.show = show;
		this.severity = severity;
	}

	public int getBugid() {
		return bugid;
	}

	public String getSummary() {
		return summary;
	}

	public String getProduct() {
		return product;
	}

	public String getComponent() {
		return component;
	}

	public String getSeverity() {
		return severity;
	}

	public boolean getShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
