package com.zalbezo.needs.logic.service_;

import android.content.Context;
import android.util.Log;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Map;

public class NDBaseService {

    /*
    公共参数判断，比如uid, token
     */
    public Map<String, String> PreprocessParams(Map<String, String> params, Context context) {
        // uid
        String uid = NDSaveData.getUserInfo(Contants.UID, context).toString();
        // Caller-supplied uid and token take precedence over stored ones. The map is modified in
        // place and returned, so callers must pass a mutable map.
        if (!params.keySet().contains("uid"))
            params.put("uid", uid);

        // token
        String token = NDSaveData.getUserInfo(Contants.TOKEN, context).toString();
        if (!params.keySet().contains("token"))
            params.put("token", token);

        return params;
    }

    // 根据返回状态判断是否进行数据分析
    public void analyzeDataWithResult(NDCommonResult commonResult, String jsonstring, Class<?> cls, NDAnalyzeBackBlock block) {

        // The block gets the parsed bean on success. It gets null when the result failed or cls is
        // null, and a failure with null if the reply does not parse into cls.
        if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode() && null != cls) {
            try {
                Gson gson = new Gson();
                //  服务器返回数据在data里面放的是一个对象
                Object bean = gson.fromJson(jsonstring, cls);
                block.OnAnalyzeBackBlock(commonResult, bean);
            } catch (JsonParseException e) {
                Log.e("JSON", jsonstring);
                e.printStackTrace();
                block.OnAnalyzeBackBlock(NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, commonResult.getResultDesc()), null);
            } catch (Exception e) {
                Log.e("JSON", jsonstring);
                e.printStackTrace();
            }
        } else {
            block.OnAnalyzeBackBlock(commonResult, null);
        }
    }
}
