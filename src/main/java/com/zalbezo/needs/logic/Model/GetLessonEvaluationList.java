/*
 * Named ArrayList of LessonEvaluation items that adds no members of its own.
 */
package com.zalbezo.needs.logic.Model;

import java.util.ArrayList;

public class GetLessonEvaluationList extends ArrayList<LessonEvaluation> {

}
