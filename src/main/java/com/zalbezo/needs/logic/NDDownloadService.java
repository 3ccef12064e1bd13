/*
 * Reads download records from one content provider table and hands them to callers through an
 * NDAnalyzeBackListBlock callback, not a return value. The list queries follow one path: query the
 * DOWNLOADINFO URI with the shared projection, turn each row into a node with getNodefromCursor,
 * report success, empty or failure, and close the cursor in finally. The count and size queries
 * step through rows the same way but reduce them to one number. updateUserQuotaByLId writes
 * playcount and the two quota columns for one section, and RefeshQuatoTask uses it to store quotas
 * from the server. All work runs on the calling thread.
 */
package com.zalbezo.needs.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.db.DBCommon;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no per-call state; each call gets its ContentResolver from the Context it is passed.
 */
public class NDDownloadService implements NDDownloadServiceInterface {
    private static String TAG = NDDownloadService.class.getSimpleName();


    @Override
    public void getAllDownloadCourse(NDAnalyzeBackListBlock<NDDonwloadVideoNode> listBlock, Context context) {

        // Declared outside the try so the finally block can close it whether the query succeeds,
        // yields no rows or throws.
        Cursor curosr = null;
        try {
            ContentResolver selectResolver = context.getContentResolver();
            // The selection "0 = 0 group by courseId" matches every row; where the provider places
            // it after WHERE in SQL, the grouping returns one row per course, so the list holds
            // one node per courseId rather than one per row.
            curosr = selectResolver.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects, "0 = 0 group by courseId", null, null);

            List<NDDonwloadVideoNode> listvideoNode = new ArrayList<NDDonwloadVideoNode>();
            // A null cursor is reported as failure, while a cursor with no rows is reported as
            // empty, so callers can tell the two apart by the result code.
            if (curosr != null) {

                while (curosr.moveToNext()) {
                    NDDonwloadVideoNode node = getNodefromCursor(context,curosr);
                    listvideoNode.add(node);
                }

                // Success carries the filled list; the empty case passes null rather than an empty
                // list, so callers must check the code before using the data.
                if (listvideoNode.size() > 0) {
                    listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, ""), listvideoNode);
                } else {
                    listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY, ""), null);
                }
            } else {
                listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, ""), null);
            }
        } catch (Exception e) {
            // Any exception while querying or reading rows is reported as failure with null data
            // and is not rethrown.
            e.printStackTrace();
            listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, ""), null);
        } finally {
            if (curosr != null) {
                curosr.close();
            }
        }
    }

    @Override
    public void getAllDownloadSectionByCourseId(int CourseId, NDAnalyzeBackListBlock<NDDonwloadVideoNode> listBlock, Context
            context) {
        Cursor curosr = null;
        try {
            ContentResolver selectResolver = context.getContentResolver();
            // Same steps as getAllDownloadCourse but with no grouping, so each row for the course
            // becomes its own node.
            curosr = selectResolver.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects, "courseId=" + CourseId, null, null);

            List<NDDonwloadVideoNode> listvideoNode = new ArrayList<NDDonwloadVideoNode>();
            if (curosr != null) {
                while (curosr.moveToNext()) {
                    NDDonwloadVideoNode node = getNodefromCursor(context,curosr);
                    listvideoNode.add(node);
                }

                if (listvideoNode.size() > 0) {
                    listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, ""), listvideoNode);
                } else {
                    listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY, ""), null);
                }
            } else {
                listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, ""), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, ""), null);
        } finally {
            if (curosr != null) {
                curosr.close();
            }
        }
    }

    @Override
    public void getSectionCountByCourseId(int CourseId, NDAnalyzeBackListBlock<Integer> listBlock, Context
            context) {
        Cursor curosr = null;
        try {
            ContentResolver selectResolver = context.getContentResolver();
            curosr = selectResolver.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects, "courseId=" + CourseId, null, null);

            // The count is wrapped in a one-element list to fit the list callback.
            List<Integer> listInter = new ArrayList<Integer>();
            int icount = 0;
            if (curosr != null) {

                // Rows are counted by stepping through them: a course with three rows gives [3],
                // and a course with none still reports success with [0] rather than the empty
                // code.
                while (curosr.moveToNext()) {
                    icount += 1;
                }
                listInter.add(icount);
                listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, ""), listInter);
            } else {
                listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, ""), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, ""), null);
        } finally {
            if (curosr != null) {
                curosr.close();
            }
        }
    }

    @Override
    public void getTotalSizeByCourseId(int CourseId, NDAnalyzeBackListBlock<Long> listBlock, Context
            context) {
        Cursor curosr = null;
        try {
            ContentResolver selectResolver = context.getContentResolver();
            curosr = selectResolver.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects, "courseId=" + CourseId, null, null);

            List<Long> listInter = new ArrayList<Long>();
            long lsize = 0;
            if (curosr != null) {

                while (curosr.moveToNext()) {
                    // Adds up the downloadSize column, not fileSize; rows of 100 and 250 give
                    // [350], and no rows give success with [0].
                    lsize += curosr.getLong(curosr.getColumnIndex("downloadSize"));
                }
                listInter.add(lsize);
                listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, ""), listInter);
            } else {
                listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, ""), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, ""), null);
        } finally {
            if (curosr != null) {
                curosr.close();
            }
        }
    }

    @Override
    public void getNeedUpdateRecord(NDAnalyzeBackListBlock<NDDonwloadVideoNode> listBlock, Context context) {
        Cursor curosr = null;
        try {
            ContentResolver selectResolver = context.getContentResolver();
            // "0 = 0" selects every row; the filtering happens in Java below.
            curosr = selectResolver.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects, "0 = 0", null, null);

            List<NDDonwloadVideoNode> listvideoNode = new ArrayList<NDDonwloadVideoNode>();
            if (curosr != null) {
                while (curosr.moveToNext()) {
                    NDDonwloadVideoNode node = getNodefromCursor(context,curosr);
                   // Keeps a row only when courseQ is nonzero and lessonQ is zero: courseQ 5 with
                   // lessonQ 0 is kept, while courseQ 5 with lessonQ 2, or courseQ 0, is dropped.
                   if(node.getCourseQ() !=0 && node.getLessionQ() == 0)
                       listvideoNode.add(node);
                }

                if (listvideoNode.size() > 0) {
                    listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, ""), listvideoNode);
                } else {
                    listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY, ""), null);
                }
            } else {
                listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, ""), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, ""), null);
        } finally {
            if (curosr != null) {
                curosr.close();
            }
        }
    }

    @Override
    public void updateUserQuotaByLId(int lessonID, int playCount, int courseQ, int lessonQ, NDAnalyzeBackListBlock<Integer> listBlock, Context context) {
        // Unlike the query methods there is no try/catch here, so an exception from the Context or
        // the provider update reaches the caller.
        ContentResolver selectResolver = context.getContentResolver();

        ContentValues cv1 = new ContentValues();
        // The keys are column names: playCount is written to playcount, courseQ to courseQ and
        // lessonQ to lessonQ.
        cv1.put("playcount" , playCount);
        cv1.put("courseQ" , courseQ);
        cv1.put("lessonQ" , lessonQ);

        // Updates every row whose sectionId equals lessonID; the number of rows changed is not
        // checked.
        selectResolver.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                cv1, "sectionId="+lessonID, null);

        // listBlock may be null, as RefeshQuatoTask passes it; when given, it gets success with
        // null data even if no row matched.
        if (listBlock != null) {
            listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, ""), null);
        }


    }

    @Override
    public void queryUserQuotaByLId(int lessonID, NDAnalyzeBackListBlock<NDDonwloadVideoNode> listBlock, Context context) {
        Cursor curosr = null;
        try {
            ContentResolver selectResolver = context.getContentResolver();
            // Selects rows by sectionId so callers can read that lesson's playcount, courseQ and
            // lessonQ from the returned nodes.
            curosr = selectResolver.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects, "sectionId=" + lessonID, null, null);

            List<NDDonwloadVideoNode> listvideoNode = new ArrayList<NDDonwloadVideoNode>();
            if (curosr != null) {
                while (curosr.moveToNext()) {
                    NDDonwloadVideoNode node = getNodefromCursor(context,curosr);
                    listvideoNode.add(node);
                }

                if (listvideoNode.size() > 0) {
                    listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, ""), listvideoNode);
                } else {
                    listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY, ""), null);
                }
            } else {
                listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, ""), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listBlock.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, ""), null);
        } finally {
            if (curosr != null) {
                curosr.close();
            }
        }
    }



    /**
     * Copies the row the cursor currently points at into a new node, so callers must move the
     * cursor onto a row first. Every column read here must be in
     * DBCommon.DownloadColumns.projects, since getColumnIndex finds each by name. The lessonQ
     * column goes through setLessionQ, and downloadUrl, filename, fileSize and downloadSize are
     * assigned straight to node fields instead of through setters.
     */
    private NDDonwloadVideoNode getNodefromCursor(Context mContext,Cursor curosr){
        NDDonwloadVideoNode node = new NDDonwloadVideoNode(mContext);
        node.setCourseId(curosr.getInt(curosr.getColumnIndex("courseId")));
        node.setCourseName(curosr.getString(curosr.getColumnIndex("courseName")));
        node.setCourseImageUrl(curosr.getString(curosr.getColumnIndex("courseImageUrl")));
        node.setChapter_seq(curosr.getInt(curosr.getColumnIndex("chapter_seq")));
        node.setSection_seq(curosr.getInt(curosr.getColumnIndex("section_seq")));
        node.setSectionId(curosr.getInt(curosr.getColumnIndex("sectionId")));
        node.setSectionName(curosr.getString(curosr.getColumnIndex("sectionName")));
        node.setExt(curosr.getString(curosr.getColumnIndex("ext")));
        node.downloadUrl = curosr.getString(curosr.getColumnIndex("downloadUrl"));
        node.filename = curosr.getString(curosr.getColumnIndex("filename"));
        node.fileSize = curosr.getLong(curosr.getColumnIndex("fileSize"));
        node.downloadSize = curosr.getLong(curosr.getColumnIndex("downloadSize"));
        node.setCourseQ(curosr.getInt(curosr.getColumnIndex("courseQ")));
        node.setLessionQ(curosr.getInt(curosr.getColumnIndex("lessonQ")));
        node.setPlaycount(curosr.getInt(curosr.getColumnIndex("playcount")));
        node.setFree(curosr.getInt(curosr.getColumnIndex("free")));
        node.setVid(curosr.getString(curosr.getColumnIndex("vid")));
        return node;
    }
}
