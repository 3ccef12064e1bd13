/*
 * Named ArrayList of course items that adds no members of its own.
 */
package com.zalbezo.needs.logic.Model;

import java.util.ArrayList;

public class GetCourselist extends  ArrayList<course> 
{
	
}
