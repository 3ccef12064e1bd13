/*
 * Read-only holder of one category's id, name and its list of coursecategorychild entries; with no
 * setters, its values are filled from outside the class.
 */
package com.zalbezo.needs.logic.Model;

import java.util.List;

/**
 * A course category with its sub categories.
 */
public class coursecategory {

	private String id;
	private String name;
	private List<coursecategorychild> childs;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public List<coursecategorychild> getChilds() {
		return childs;
	}
}
