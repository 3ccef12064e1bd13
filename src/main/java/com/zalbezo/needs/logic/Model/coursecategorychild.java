/*
 * Read-only holder of a sub category's id and name.
 */
package com.zalbezo.needs.logic.Model;

/**
 * A sub category of a coursecategory.
 */
public class coursecategorychild {

	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
