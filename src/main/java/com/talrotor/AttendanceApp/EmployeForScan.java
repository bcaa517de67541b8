/*
 * Value holder for one employee row of the registration list, filled once through the constructor
 * and read back through getters. The fields are package-visible and not final. fingerPrint has no
 * getter in this class, so code outside the package cannot read it.
 */
package com.talrotor.AttendanceApp;

/**
 * One employee row of the fingerprint registration list.
 */
public class EmployeForScan {
	String fCode;
	String facultyName;
	String fatherName;
	String dob;
	String designation;
	/**
	 * Whether this employee's fingerprint is already on record, as passed in by whoever builds the
	 * row.
	 */
	boolean isScanned;
	/**
	 * Stored exactly as given; this class does no decoding or checking of the template text.
	 */
	String fingerPrint;

	public EmployeForScan(String fCode, String facultyName, String fatherName, String dob, String designation, boolean isScanned, String fingerPrint) {
		this.fCode = fCode;
		this.facultyName = facultyName;
		this.fatherName = fatherName;
		this.dob = dob;
		this.designation = designation;
		this.isScanned = isScanned;
		this.fingerPrint = fingerPrint;
	}

	public String getfCode() {
		return fCode;
	}

	public String getFacultyName() {
		return facultyName;
	}

	public String getFatherName() {
		return fatherName;
	}

	public String getDob() {
		return dob;
	}

	public String getDesignation() {
		return designation;
	}

	public boolean isScanned() {
		return isScanned;
	}
}
