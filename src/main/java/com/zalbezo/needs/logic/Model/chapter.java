/*
 * Holds one chapter's id, ordinal, title and lesson list, read through getters only. The boxed
 * Integer fields stay null until filled, so unboxing them without a check can throw.
 */
package com.zalbezo.needs.logic.Model;

import java.util.List;

/**
 * One chapter with its lessons. number is the chapter's ordinal; id is numeric (the course page
 * matches it against Integer.valueOf of a lesson's chapterId).
 */
public class chapter {

	private Integer id;
	private Integer number;
	private String title;
	private List<lesson> lessons;

	public Integer getId() {
		return id;
	}
	public Integer getNumber() {
		return number;
	}
	public String getTitle() {
		return title;
	}
	public List<lesson> getLessons() {
		return lessons;
	}
}
