/*
 * Holds one employee row as read from the attendance JSON, as a Serializable object. Every value
 * except isScanned stays a string exactly as received, including the times and date of birth. The
 * fingerprint stays Base64 text until a caller decodes it.
 */
package com.talrotor.AttendanceApp;

import java.io.Serializable;

public class EmployeForAttendance implements Serializable {
	String fCode;

	public String getAttendanceType() {
		return attendanceType;
	}

	public void setAttendanceType(String attendanceType) {
		this.attendanceType = attendanceType;
	}

	String attendanceType;

	public String getAttendanceTypeForLeave() {
		return attendanceTypeForLeave;
	}

	public void setAttendanceTypeForLeave(String attendanceTypeForLeave) {
		this.attendanceTypeForLeave = attendanceTypeForLeave;
	}

	String attendanceTypeForLeave;

	String uName;
	String designation;
	String dob;
	boolean isScanned;
	String in;
	String out;
	String fingerPrint;
	String fatherName;

	/**
	 * All arguments are positional and all but one are strings, so callers must pass them in
	 * exactly this order. DatewiseAttendanceFragment fills them from the JSON keys in this
	 * sequence.
	 */
	public EmployeForAttendance(String fCode, String uName, String designation, String dob, boolean isScanned, String in, String out, String fingerPrint, String fatherName, String attendanceType, String attendanceTypeForLeave) {
		this.fCode = fCode;
		this.uName = uName;
		this.designation = designation;
		this.dob = dob;
		this.isScanned = isScanned;
		this.in = in;
		this.out = out;
		this.fingerPrint = fingerPrint;
		this.fatherName = fatherName;
		this.attendanceType = attendanceType;
		this.attendanceTypeForLeave = attendanceTypeForLeave;
	}

	public String getFatherName() {

		return fatherName;
	}

	public void setFatherName(String fatherName) {

		this.fatherName = fatherName;
	}

	public String getIn() {

		return in;
	}

	public void setIn(String in) {

		this.in = in;
	}

	public String getOut() {

		return out;
	}

	public void setOut(String out) {

		this.out = out;
	}

	public String getFingerPrint() {

		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {

		this.fingerPrint = fingerPrint;
	}

	public  boolean isScanned() {

		return isScanned;
	}

	public String getfCode() {
		return fCode;
	}

	public void setfCode(String fCode) {
		this.fCode = fCode;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	/**
	 * Reads the same field as isScanned(), so the two getters always agree.
	 */
	public boolean getisScanned() {
		return isScanned;
	}

	public void setScanned(boolean scanned) {
		isScanned = scanned;
	}

}
