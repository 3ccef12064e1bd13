/*
 * Declares the download-record operations that NDDownloadService implements; each delivers its
 * outcome through an NDAnalyzeBackListBlock callback and reads or writes through the given
 * Context.
 */
package com.zalbezo.needs.logic;

import android.content.Context;

import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;

public interface NDDownloadServiceInterface
{

    void getAllDownloadCourse(NDAnalyzeBackListBlock<NDDonwloadVideoNode> listBlock, Context context);

    /**
     * The int passed as courseId is matched against the courseId column.
     */
    void getAllDownloadSectionByCourseId(int courseId, NDAnalyzeBackListBlock<NDDonwloadVideoNode> listBlock, Context
            context);

    /**
     * The count arrives as a one-element list of Integer.
     */
    void getSectionCountByCourseId(int courseId, NDAnalyzeBackListBlock<Integer> listBlock, Context
            context);

    /**
     * The size total arrives as a one-element list of Long.
     */
    void getTotalSizeByCourseId(int courseId, NDAnalyzeBackListBlock<Long> listBlock, Context
            context);

    /**
     * In NDDownloadService this returns only rows with a nonzero courseQ and a zero lessonQ.
     */
    void getNeedUpdateRecord(NDAnalyzeBackListBlock<NDDonwloadVideoNode> listBlock, Context context);


    /**
     * In NDDownloadService the second argument is written to the playcount column, not to a quota
     * column.
     */
    void updateUserQuotaByLId(int lessionId,int quota,int courseQ ,int lessonQ ,NDAnalyzeBackListBlock<Integer> listBlock, Context context);
    void  queryUserQuotaByLId(int lessionId, NDAnalyzeBackListBlock<NDDonwloadVideoNode> listBlock, Context context);
}
