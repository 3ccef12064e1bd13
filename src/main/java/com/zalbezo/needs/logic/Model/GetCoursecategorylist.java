/*
 * Named ArrayList of coursecategory items that adds no members of its own.
 */
package com.zalbezo.needs.logic.Model;

import java.util.ArrayList;

public class GetCoursecategorylist extends  ArrayList<coursecategory>
{
	
}
