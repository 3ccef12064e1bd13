/*
 * Named ArrayList of LessonDiscussion items that adds no members of its own.
 */
package com.zalbezo.needs.logic.Model;

import java.util.ArrayList;

public class GetLessonDiscussionList extends ArrayList<LessonDiscussion> {

}
