/*
 * Groups a course's introduction text, its teacher list and its activityEntity behind getters
 * only, so a reader gets all three from one object.
 */
package com.zalbezo.needs.logic.Model;

import java.util.List;

/**
 * The course introduction: about (HTML), its teachers and the running activity, if any.
 */
public class coursesummary {

	private String about;
	private List<teacher> teachers;
	private activityEntity activity;

	public String getAbout() {
		return about;
	}
	public List<teacher> getTeachers() {
		return teachers;
	}
	public activityEntity getActivity() {
		return activity;
	}
}
