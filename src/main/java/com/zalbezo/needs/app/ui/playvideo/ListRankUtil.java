package com.zalbezo.needs.app.ui.playvideo;

import com.zalbezo.needs.logic.Model.GetChapterlist;
import com.zalbezo.needs.logic.Model.chapter;
import com.zalbezo.needs.logic.Model.lesson;

import java.util.ArrayList;
import java.util.List;

public class ListRankUtil {
    /**
     * Flattens chapters into one list, each chapter followed by its lessons. Empty data gives an
     * empty list, and every chapter's lesson list must be non-null.
     */
    public static List<Object> listRank(GetChapterlist data){
        List<Object> lo=new ArrayList<Object>();

        if(data.size()!=0) {
        	for (chapter chapterA : data) {
        		lo.add(chapterA);
        		for (lesson lessonA : chapterA.getLessons()) {
        			lo.add(lessonA);
        		}
        	}
        }
        return lo;
    }
}
