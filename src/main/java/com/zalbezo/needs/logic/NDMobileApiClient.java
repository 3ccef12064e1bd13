/*
 * Builds one shared Retrofit client for the app's mobile API and declares its endpoints as
 * Retrofit interfaces. getEvvaNixApiClient creates the EvvaNixApiInterface proxy on first use,
 * with the OkHttp client held by OkHttpUtils and a Gson converter, and returns that same proxy on
 * later calls.
 */
package com.zalbezo.needs.logic;

import com.zalbezo.needs.app.bean.LoginSuccesRsp;
import com.zalbezo.needs.app.bean.Update;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.logic.Model.LoginToken;
import com.zalbezo.needs.logic.Model.RegisterToken;
import com.zalbezo.needs.logic.Model.responeQuotasUpadte;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

public class NDMobileApiClient {
    /**
     * Retrofit requires a base URL ending in "/", and each endpoint path below is resolved
     * relative to it, so "app_version_check" is requested under /mapi_v1/.
     */
    private  static final String API_URL = "https://" + Contants.BASE_DOMAIN + "/mapi_v1/";
    private static EvvaNixApiInterface evvaNixService;

    public static  EvvaNixApiInterface getEvvaNixApiClient() {
        // The first caller builds the proxy; every later caller gets the stored one.
        if (evvaNixService == null) {

            Retrofit retrofit = new Retrofit
                    .Builder()
                    .baseUrl(API_URL)
                    .client(OkHttpUtils.getInstance().getOkHttpClient())
                   .addConverterFactory(GsonConverterFactory.create())
                    .build();

            evvaNixService = retrofit.create(EvvaNixApiInterface.class);
        }

        return evvaNixService;
    }


    public interface EvvaNixApiInterface {

        @GET("app_version_check")
        Call<Update> checkVersion();

        /**
         * FieldMap sends each map entry as a form field in the url-encoded POST body.
         */
        @FormUrlEncoded
        @POST("user_mobile_smscode_token")
        Call<RegisterToken> obtainSmsCode(@FieldMap Map<String, String> options);

        @FormUrlEncoded
        @POST("user/smscode/login")
        Call<LoginSuccesRsp> loginBySmsCode(@FieldMap Map<String, String> options);

        @FormUrlEncoded
        @POST("login_with_token")
        Call<LoginToken> checkNewToken(@Field("token") String token);

        /**
         * quotas is a JSON string; RefeshQuatoTask serializes its quato list with Gson before
         * passing it here.
         */
        @FormUrlEncoded
        @POST("my_course_lesson_quotas_update")
        Call<responeQuotasUpadte> userQuotasupdate(@Field("token") String token,@Field("quotas") String quotas);

        /**
         * Each map entry is sent as a query parameter of the GET request.
         */
        @GET("user_event_log_record")
        Call<String> logUserEvent(@QueryMap Map<String, String> option);
    }

    /**
     * getEvvaNixApiClient does not create this interface; only EvvaNixApiInterface is built there.
     */
    public interface NdApi {
        @FormUrlEncoded
        @POST("user_login_with_email")
        Call<LoginSuccesRsp> login(@FieldMap Map<String, String> map);

        /**
         * Each PartMap entry becomes one multipart part named by its key.
         */
        @Multipart
        @POST("user_avatar_upload")
        Call<String> upLoadHead(@PartMap Map<String, RequestBody> map);
    }
}
