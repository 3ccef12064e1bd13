/*
 * Named ArrayList of MyMessage items that adds no members of its own.
 */
package com.zalbezo.needs.logic.Model;

import java.util.ArrayList;

public class GetMyMessageList extends ArrayList<MyMessage>{

}
