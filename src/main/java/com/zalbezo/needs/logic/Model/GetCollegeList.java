/*
 * Named ArrayList of College items that adds no members of its own.
 */
package com.zalbezo.needs.logic.Model;

import java.util.ArrayList;

public class GetCollegeList extends ArrayList<College> {

}
