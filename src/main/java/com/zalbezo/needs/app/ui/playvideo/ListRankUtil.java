/*
 * Flattens chapters into display rows: each chapter followed by its lessons in order. An empty
 * list gives no rows, and a chapter without lessons gives only its header row.
 */
package com.zalbezo.needs.app.ui.playvideo;

import com.zalbezo.needs.logic.Model.GetChapterlist;
import com.zalbezo.needs.logic.Model.chapter;
import com.zalbezo.needs.logic.Model.lesson;

import java.util.ArrayList;
import java.util.List;

public class ListRankUtil {
    public static List<Object> listRank(GetChapterlist data){
        List<Object> rows=new ArrayList<Object>();

        if(data.size()!=0) {
        	for (chapter chapterItem : data) {
        		rows.add(chapterItem);
        		for (lesson lessonItem : chapterItem.getLessons()) {
        			rows.add(lessonItem);
        		}
        	}
        }
        return rows;
    }
}
