/*
 * Uploads the play counts of downloaded lessons on its own thread and stores the quotas the server
 * returns in the local download table. run turns each node into a quato entry, serializes the list
 * to JSON with Gson, and sends it with the saved user token through userQuotasupdate, blocking
 * until the reply arrives. For each quota in a successful reply it calls
 * NDDownloadService.updateUserQuotaByLId, which sets that lesson's play count to 0. Start it with
 * start(); calling run() directly would do the network work on the caller's thread.
 */
package com.zalbezo.needs.logic;

import android.content.Context;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.Model.quato;
import com.zalbezo.needs.logic.Model.quatoSever;
import com.zalbezo.needs.logic.Model.responeQuotasUpadte;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class RefeshQuatoTask extends Thread {

    private List<NDDonwloadVideoNode> list;
    private Context mContext;

    /**
     * The list and Context are stored as given and read only when the thread runs, so the list
     * must be non-null by then.
     */
    public RefeshQuatoTask(List<NDDonwloadVideoNode> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public void run() {
        List<quato> quatoList = new ArrayList<>();
        for (NDDonwloadVideoNode courseBean : list) {
            quato quato = new quato();
            // IDs are sent as strings: a node with courseId 12 and sectionId 34 becomes courseId
            // "12" and lessonId "34".
            quato.setCourseId("" + courseBean.getCourseId());
            quato.setLessonId("" + courseBean.getSectionId());
            quato.setPlaycount(courseBean.getPlaycount());
            quatoList.add(quato);
        }
        Gson gson = new Gson();
        String strQuato = gson.toJson(quatoList);

        // The token saved under Contants.TOKEN is sent with the upload.
        String token = NDSaveData.getUserInfo(Contants.TOKEN, mContext).toString();

        Call<responeQuotasUpadte> updatcall = NDMobileApiClient.getEvvaNixApiClient().userQuotasupdate(token, strQuato);

        responeQuotasUpadte resp = null;
        try {
            // execute() runs the request synchronously on this thread; a network failure throws
            // IOException, which is caught below.
            resp = updatcall.execute().body();
            // Only the string "true" counts as success, so any other value or a null body leaves
            // the local table unchanged.
            if(resp != null && "true".equals(resp.getSuccess())){
                if(resp.getQuotas() != null){
                    NDDownloadService service = new NDDownloadService();
                    for(quatoSever quatoSever : resp.getQuotas()){

                        // Resets playcount to 0 and stores the server's courseQ and lessonQ for
                        // that lesson. A missing or non-numeric value ends the update, and later
                        // entries are not applied.
                        service.updateUserQuotaByLId(Integer.parseInt( quatoSever.getLessonId()),0,Integer.parseInt( quatoSever.getCourseQ()),Integer.parseInt( quatoSever.getLessonQ()),null,mContext);
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            // Only IOException and NumberFormatException are caught; any other exception ends the
            // thread.
            e.printStackTrace();
        }

    }
}
