/*
 * Value holder for one day of an employee's monthly report, built once from ten strings. Every
 * constructor parameter is a String, so a caller that swaps two arguments still compiles and
 * silently shows the wrong column. empId and designation are stored but have no getters here.
 */
package com.talrotor.AttendanceApp;

/**
 * One day of an employee's monthly attendance report.
 */
public class EmployeeForMonthlyReport {
	String employeeName;
	String empId;
	String designation;
	String inTime;
	String outTime;
	String attendance;
	String leave;
	String leaveMarkedBy;
	/**
	 * All punches of the day kept as a single string; any splitting into separate times is up to
	 * the code that displays it.
	 */
	String punchTimes;
	String date;

	/**
	 * Arguments are taken positionally in the field order above, so callers must keep exactly that
	 * order.
	 */
	public EmployeeForMonthlyReport(String employeeName, String empId, String designation, String inTime, String outTime, String attendance, String leave, String leaveMarkedBy, String punchTimes, String date) {
		this.employeeName = employeeName;
		this.empId = empId;
		this.designation = designation;
		this.inTime = inTime;
		this.outTime = outTime;
		this.attendance = attendance;
		this.leave = leave;
		this.leaveMarkedBy = leaveMarkedBy;
		this.punchTimes = punchTimes;
		this.date = date;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public String getInTime() {
		return inTime;
	}

	public String getOutTime() {
		return outTime;
	}

	public String getAttendance() {
		return attendance;
	}

	public String getLeave() {
		return leave;
	}

	public String getLeaveMarkedBy() {
		return leaveMarkedBy;
	}

	public String getPunchTimes() {
		return punchTimes;
	}

	public String getDate() {
		return date;
	}
}
