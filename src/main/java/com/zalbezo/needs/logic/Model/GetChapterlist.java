/*
 * Named ArrayList of chapter items that adds no members of its own.
 */
package com.zalbezo.needs.logic.Model;

import java.util.ArrayList;

public class GetChapterlist extends ArrayList<chapter>  {

}
