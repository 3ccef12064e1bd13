/*
 * Pairs a school name with its list of colleges; both fields are plain mutable references with no
 * validation, so either may be null.
 */
package com.zalbezo.needs.logic.Model;

public class CollegeAndSchool{

	private String schoolname;
	private GetCollegeList academys;
	public GetCollegeList getAcademys() {
		return academys;
	}
	public void setAcademys(GetCollegeList academys) {
		this.academys = academys;
	}
	public String getSchoolname() {
		return schoolname;
	}
	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}
	

}
