/*
 * Holds four string counts, for total staff, present, on leave and not marked, set through the
 * constructor or setters with no parsing or checks.
 */
package com.talrotor.AttendanceApp;

public class GraphData {

	/**
	 * The counts are strings, so callers must parse them before doing arithmetic.
	 */
	String totalStaff, present, onLeave, notMarked;

	public GraphData(String totalStaff, String present, String onLeave, String notMarked) {
		this.totalStaff = totalStaff;
		this.present = present;
		this.onLeave = onLeave;
		this.notMarked = notMarked;
	}

	public String getTotalStaff() {
		return totalStaff;
	}

	public void setTotalStaff(String totalStaff) {
		this.totalStaff = totalStaff;
	}

	public String getPresent() {
		return present;
	}

	public void setPresent(String present) {
		this.present = present;
	}

	public String getOnLeave() {
		return onLeave;
	}

	public void setOnLeave(String onLeave) {
		this.onLeave = onLeave;
	}

	public String getNotMarked() {
		return notMarked;
	}

	public void setNotMarked(String notMarked) {
		this.notMarked = notMarked;
	}
}
