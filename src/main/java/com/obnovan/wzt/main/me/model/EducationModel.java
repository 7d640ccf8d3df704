/*
 * Serializable holder for one education or work entry; every field is a string stored and returned
 * without checks, and only isSelect has a default.
 */
package com.obnovan.wzt.main.me.model;

import java.io.Serializable;

/**
 * One education or work entry. For work entries school holds the work unit, department the
 * post and education the department. isSelect ("true"/"false") marks it for deletion.
 */
public class EducationModel implements Serializable {

	/**
	 * Explicit version id, so Java serialization does not derive one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	private String school;
	private String time;
	/**
	 * Name kept as spelled; renaming the field changes its serialized form.
	 */
	private String time_finsh;
	private String department;
	private String education;
	/**
	 * A string, not a boolean, starting as "false" for each new entry, so callers compare it with
	 * equals.
	 */
	private String isSelect = "false";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime_finsh() {
		return time_finsh;
	}

	public void setTime_finsh(String time_finsh) {
		this.time_finsh = time_finsh;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}
}
