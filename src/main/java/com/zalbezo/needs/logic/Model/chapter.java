package com.zalbezo.needs.logic.Model;

import java.util.List;

/**
 * One chapter with its lessons. number is the chapter's ordinal.
 */
public class chapter {

	private String id;
	private Integer number;
	private String title;
	private List<lesson> lessons;

	public String getId() {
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
