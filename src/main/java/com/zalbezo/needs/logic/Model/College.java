package com.zalbezo.needs.logic.Model;

/**
 * One academy of a school (element of GetCollegeList). The app reads none of its members.
 */
public class College {
}
