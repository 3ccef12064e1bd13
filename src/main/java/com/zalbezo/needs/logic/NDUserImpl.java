/*
 * Sends the app's user, login, course, payment and live-chat requests to the server and routes
 * each reply to a caller-supplied callback. Every public method follows one pattern: it creates a
 * fresh NDBaseRequest, sets an endpoint path, fills a String-to-String parameter map, usually
 * passes that map through the inherited PreprocessParams with the Context, attaches a listener,
 * and hands the request to NDNetwork. When the listener fires, it forwards the result, the raw
 * response text and a model class, or none, to the inherited analyzeDataWithResult together with
 * the caller's block. The class keeps no fields, so calls share no state here. Every method
 * returns void, and the caller sees the outcome only through the block.
 */
package com.zalbezo.needs.logic;

import android.content.Context;

import com.zalbezo.needs.app.bean.LoginSuccesRsp;
import com.zalbezo.needs.app.utils.CommonUtil;
import com.zalbezo.needs.app.utils.MD5;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.base.NDBaseRequest;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NDNetworkBackListener;
import com.zalbezo.needs.logic.Model.ChangePwdReturn;
import com.zalbezo.needs.logic.Model.CollegeAndSchool;
import com.zalbezo.needs.logic.Model.GetLiveDetial;
import com.zalbezo.needs.logic.Model.GetMyMessageList;
import com.zalbezo.needs.logic.Model.ImRcConfig;
import com.zalbezo.needs.logic.Model.LiveUserInfo;
import com.zalbezo.needs.logic.Model.LoginToken;
import com.zalbezo.needs.logic.Model.MobileBindToken;
import com.zalbezo.needs.logic.Model.RegisterToken;
import com.zalbezo.needs.logic.Model.Success;
import com.zalbezo.needs.logic.Model.UserAcademy;
import com.zalbezo.needs.logic.Model.serverConfig;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zalbezo.needs.logic.service_.NDBaseService;

import java.util.HashMap;
import java.util.Map;

public class NDUserImpl extends NDBaseService{

    //学院列表
    public void academy_list(final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "academy_list";
        Map parms = new HashMap<String, String>();
        request.requestParams = parms;
        // The map returned by PreprocessParams replaces the one assigned on the line above, so the
        // returned map is the one that NDNetwork posts. The same two-step assignment recurs in
        // most methods below.
        request.requestParams = PreprocessParams(parms, context);
        // NDNetwork calls this listener with the result and the raw response text. It passes both
        // to analyzeDataWithResult with the model class and the caller's block, and that is the
        // only path by which the caller learns the outcome.
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, CollegeAndSchool.class, block);
            }
        };
        NDNetwork.post(request, context);
    }

    //直播：获取im用户信息
    public void user_im_info(String im_userId, String lessonId,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_im_info";
        Map parms = new HashMap<String, String>();
        parms.put("im_userId", im_userId);
        // A lessonId that StringUtils.isEmpty reports as empty is left out, so in that case the
        // server receives only im_userId.
        if (!StringUtils.isEmpty(lessonId)) {
            parms.put("lessonId", lessonId);
        }
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, LiveUserInfo.class, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //获取设备号
    public void user_getDeviceId(final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user/device/apply";
        Map parms = new HashMap<String, String>();
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //获取订单
    public void user_getOrder(String cousereId,String payment,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "course/pay";
        Map parms = new HashMap<String, String>();
        parms.put("courseId", cousereId);
        parms.put("payment", payment);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //支付返回
    public void pay_status_notify(String orderid,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "order/pay_status_notify";
        Map parms = new HashMap<String, String>();
        parms.put("orderId", orderid);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }


    //支付请求
    public void submit_app_pay_request(String orderid,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "order/submit_app_pay_request";
        Map parms = new HashMap<String, String>();
        parms.put("orderId", orderid);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }

    //点赞
    public void user_praise(String courseId,String lessonId,Boolean iscancel ,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "course/lesson/praise";
        Map parms = new HashMap<String, String>();
        parms.put("courseId", courseId);
        parms.put("lessonId", lessonId);
        // The flag is inverted into praisedNum. For example, iscancel true sends praisedNum "0"
        // and iscancel false sends "1". courseId and lessonId are always put, even when they are
        // null.
        if (iscancel) {
            parms.put("praisedNum", "0");
        }else {
            parms.put("praisedNum", "1");
        }
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }

    //获取用户学院列表
    public void user_get_academy(final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_get_academy";
        Map parms = new HashMap<String, String>();
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, UserAcademy.class, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //获得直播课详情
    public void getLiveCouseDetial(String courseId,String lessonId ,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "courses/teachers/host";
        Map parms = new HashMap<String, String>();

        parms.put("courseId", courseId);
        parms.put("lessonId", lessonId);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, GetLiveDetial.class, block);
            }
        };
        NDNetwork.post(request, context);
    }

    //使用ｔｏｋｅｎ自动登录
    public void login_with_token(String token, final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "login_with_token";
        Map parms = new HashMap<String, String>();
        parms.put("token", token);
        request.requestParams = parms;
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, LoginToken.class, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //获取服务器配置
    public void getServerConfig(final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "site/config/info";
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, serverConfig.class, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //设置用户学院
    public void user_put_academy(String academyIds,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_put_academy";
        Map parms = new HashMap<String, String>();
        parms.put("academyId", academyIds);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, Success.class, block);
            }
        };
        NDNetwork.post(request, context);
    }

    //个人消息列表
    public void notification_list(String page,String type,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "notification_list";
        Map parms = new HashMap<String, String>();
        if (!StringUtils.isEmpty(page)) {
            parms.put("page", page);
        }
        if (!StringUtils.isEmpty(type)) {
            parms.put("Type", type);
        }
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, GetMyMessageList.class, block);
            }
        };
        NDNetwork.post(request, context);
    }

    //邮箱登录
    public void user_login_with_email(String email,String password,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_login_with_email";
        Map parms = new HashMap<String, String>();
        parms.put("email", email);
        parms.put("password", password);
        request.requestParams = parms;
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, LoginSuccesRsp.class, block);
            }
        };
        NDNetwork.post(request, context);
    }

    //第三方登录回调
    public void user_snslogin_callback(String sid,String nickname,String accesstoken,String platformtype,String pic,String gender,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_snslogin_callback";
        Map parms = new HashMap<String, String>();
        parms.put("sid", sid);
        parms.put("nickname", nickname);
        parms.put("token", accesstoken);
        parms.put("type", platformtype);
        parms.put("mediumAvatar", pic);
        parms.put("gender", gender);
        request.requestParams = parms;
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, LoginSuccesRsp.class, block);
            }
        };
        NDNetwork.post(request, context);
    }

    //绑定邮箱
    public void user_email_bind(String email,String password,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_email_bind";
        Map parms = new HashMap<String, String>();
        parms.put("email", email);
        parms.put("password", password);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //邮箱找回密码
    public void user_forgetpass(String email,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_forgetpass";
        Map parms = new HashMap<String, String>();
        parms.put("email", email);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //绑定手机
    public void user_mobile_bind(String mtoken,String code,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_mobile_bind";
        Map parms = new HashMap<String, String>();
        parms.put("mtoken", mtoken);
        parms.put("code", code);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, MobileBindToken.class, block);
            }
        };
        NDNetwork.post(request, context);
    }
    // 头像上传
    public void user_avatar_upload(String headpath,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_avatar_upload";
        Map parms = new HashMap<String, String>();

        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.uploadHead(request,headpath, context);
    }
    //更新个人信息
    public void user_info_update(String nickname,String signature,String gender,final NDAnalyzeBackBlock<?> block, Context context) {
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_info_update";
        Map parms = new HashMap<String, String>();
        if (!nickname.isEmpty()) {
            parms.put("nickname", nickname);
        }
        if (!signature.isEmpty()) {
            parms.put("signature", signature);
        }
        if (!gender.isEmpty()) {
            parms.put("gender", gender);
        }
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //加入课堂
    public void user_course_join(String courseId,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_course_join";
        Map parms = new HashMap<String, String>();
        parms.put("courseId", courseId);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //获取注册的短信token
    public void user_mobile_smscode_token(final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_mobile_smscode_token";
        Map parms = new HashMap<String, String>();
        request.requestParams = parms;
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, RegisterToken.class, block);
            }
        };
        NDNetwork.post(request, context);
    }


    //获取注册的短信token
    public void user_mobile_smscode_token(String mobile,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_mobile_smscode_token";
        Map parms = new HashMap<String, String>();
        parms.put("mobileNo", mobile);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, RegisterToken.class, block);
            }
        };
        NDNetwork.post(request, context);
    }

    //    检查手机绑定返回验证token
    public void user_mobile_bind_token(String mToken,String mobile,String avaliableCheck,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_mobile_bind_token";
        Map parms = new HashMap<String, String>();
        parms.put("mtoken", mToken);
        parms.put("mobileNo", mobile);
        parms.put("avaliableCheck", avaliableCheck);
        request.requestParams = parms;
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, MobileBindToken.class, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //发送验证码
    public void user_mobile_smscode(String mToken,String mobile,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_mobile_smscode";
        Map parms = new HashMap<String, String>();
        parms.put("mtoken", mToken);
        parms.put("mobileNum", mobile);
        request.requestParams = parms;
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, MobileBindToken.class, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //校验验证码
    public void user_mobile_smscode_verify(String mToken,String code,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_mobile_smscode";
        Map parms = new HashMap<String, String>();
        parms.put("mtoken", mToken);
        parms.put("code", code);
        request.requestParams = parms;
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, MobileBindToken.class, block);
            }
        };
        NDNetwork.post(request, context);
    }

    /**
     * Builds a random key and a double-MD5 sign, puts both in the map, runs PreprocessParams, and
     * is the only method in this class that sends through postHttps.
     */
    public void video_profile(final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "site/profile";
        Map parms = new HashMap<String, String>();
        request.requestParams = parms;
        //正式服务器使用https协议
        // 六位随机数作为key，sign为其两次MD5
        int num = (int) ((Math.random() * 9 + 1) * 100000);
        String ranKey = "" + num;
        // tempkey keeps the plain digits for the key field, while ranKey is replaced by their MD5.
        // The sign sent is MD5 of that hash, so key "550000" goes out with sign
        // MD5(MD5("550000")).
        String tempkey = ranKey;
        ranKey = MD5.getMD5(ranKey);
        ranKey = ranKey + "";
        parms.put("key", tempkey);
        parms.put("sign", MD5.getMD5(ranKey));
        // key and sign are put in before PreprocessParams runs, so they pass through it like any
        // other field.
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.postHttps(request, context);
    }


    //手机号注册　获取注册token后，完成注册
    public void user_register_userMobile(String mtoken,String code,String nickName,String pwd,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_register";
        Map parms = new HashMap<String, String>();
        parms.put("mtoken", mtoken);
        parms.put("code", code);
        parms.put("nickname", nickName);
        parms.put("password", pwd);
        // channelId comes from CommonUtil.getChannelString on the same Context and is added on
        // both registration paths.
        parms.put("channelId", CommonUtil.getChannelString(context));
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, LoginSuccesRsp.class, block);
            }
        };
        NDNetwork.post(request, context);
    }

    //手机号找回密码
    public void user_forgetpass_mobile(String mToken,String code,String password,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_forgetpass_mobile";
        Map parms = new HashMap<String, String>();
        parms.put("mtoken", mToken);
        parms.put("code", code);
        parms.put("password", password);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, ChangePwdReturn.class, block);
            }
        };
        NDNetwork.post(request, context);
    }
    //用户反馈
    public void user_feedback(String feednotes,String email, final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_feedback";
        Map parms = new HashMap<String, String>();
        parms.put("notes", feednotes);
        if (!StringUtils.isEmpty(email)) {
            parms.put("email", email);
        }
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }

    /**
     * Sends the whole userQuota string under the key quotas to my_course_lesson_quotas_update,
     * with no splitting or checks here.
     */
    public void user_batchUpdateQuato(String userQuota, final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "my_course_lesson_quotas_update";
        Map parms = new HashMap<String, String>();
        parms.put("quotas", userQuota);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }





    /**
     * Sends lessonId and parses the reply as ImRcConfig.
     */
    public void getImToken(String lessonId,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "ims/user/get/token";
        Map parms = new HashMap<String, String>();
        parms.put("lessonId", lessonId);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, ImRcConfig.class, block);
            }
        };
        NDNetwork.post(request, context);
    }

    /**
     * ImsUserOnline and ImsUserOffline are a pair: each sends only lessonId and differs only in
     * the endpoint path.
     */
    public void ImsUserOnline(String lessonId,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "ims/user/online";
        Map parms = new HashMap<String, String>();
        parms.put("lessonId", lessonId);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }

    /**
     * The caller supplies the whole parameter map. No keys are added here before it is handed to
     * PreprocessParams, whose result is what gets posted.
     */
    public void ImsSendmessagee(Map<String, String> parms,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "ims/user/send/message";
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);
            }
        };
        NDNetwork.post(request, context);
    }

    /**
     * Sends lessonId to ims/user/offline and handles the reply without a model class.
     */
    public void ImsUserOffline(String lessonId,final NDAnalyzeBackBlock<?> block, Context context){
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "ims/user/offline";
        Map parms = new HashMap<String, String>();
        parms.put("lessonId", lessonId);
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, null, block);

            }
        };
        NDNetwork.post(request, context);

    }

    /**
     * Email registration that sends nickname, email, password and channelId through
     * PreprocessParams and parses the reply as LoginSuccesRsp. Arguments are put as given, so a
     * null value becomes a null map entry rather than being skipped.
     */
    public void user_register(String nickName,String email,String pwd,final NDAnalyzeBackBlock<?> block, Context context) {
        NDBaseRequest request = new NDBaseRequest();
        request.requestUrl = "user_register";
        Map parms = new HashMap<String, String>();
        parms.put("nickname", nickName);
        parms.put("email", email);
        parms.put("password", pwd);
        parms.put("channelId", CommonUtil.getChannelString(context));
        request.requestParams = parms;
        request.requestParams = PreprocessParams(parms, context);
        request.listener = new NDNetworkBackListener() {
            @Override
            public void onNetworkBackListener(NDCommonResult comResult, String htmlstring) {
                analyzeDataWithResult(comResult, htmlstring, LoginSuccesRsp.class, block);
            }
        };
        NDNetwork.post(request, context);
    }

}
