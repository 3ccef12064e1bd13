/*
 * Named ArrayList of LessonNote items that adds no members of its own.
 */
package com.zalbezo.needs.logic.Model;

import java.util.ArrayList;

public class GetLessonNoteList extends ArrayList<LessonNote> {

}
