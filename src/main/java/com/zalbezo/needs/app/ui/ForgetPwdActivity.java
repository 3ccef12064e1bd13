/*
 * Drives a three-step password reset by mobile number: step one checks an image captcha and the
 * number, step two checks an SMS code, and step three submits the new password. A token fetched
 * through getMToken, together with an image URL and a check URL, is shared by every later request.
 * The position field records which step panel is visible, and the back button uses it to walk
 * backward. TextWatchers keep each step's next button enabled only while its input is non-empty,
 * and a Timer feeding the Handler runs the 60-second resend countdown.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.SureCaptchaVerifyView;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDRequestManager;
import com.zalbezo.needs.logic.Model.ChangePwdReturn;
import com.zalbezo.needs.logic.Model.MobileBindToken;
import com.zalbezo.needs.logic.Model.RegisterToken;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;
import com.cyvara.uikit.NDDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles every clickable view itself through one onClick switch keyed on view id.
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    private NDUserImpl userImpl;
    private EditText pwd, tvMobileNum, smsCode, tvAuthCode, mobilepassWd;
    /**
     * Visible step, 1 to 3: set to 2 once the SMS code is sent and to 3 once it is verified;
     * back_to_login reads it to decide where to go.
     */
    private int position = 1;
    private ImageView changeBtn, smsCaptcha;

    private Button btngetAuthCode;
    private TextView title;
    private View btn1, btn2, btn3;
    /**
     * token, imgUrl and checkUrl are filled only by a successful getMToken callback; the other
     * four cache field text, and next_3 sends the cached code and newPassword rather than
     * re-reading the fields.
     */
    private String token, imgUrl, checkUrl, mobileNum, newPassword, code, vcode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.user_forget_pwd);
        mContext = this;
        // userImpl must exist before initControl runs, because initControl starts with getMToken,
        // which calls into it.
        userImpl = new NDUserImpl();
        // captcha is assigned before initControl so it is ready when the asynchronous getMToken
        // callback loads the captcha bitmap into it.
        captcha = (ImageView) findViewById(R.id.register_captcha);
        smsCaptcha = (ImageView) findViewById(R.id.sms_captcha_btn);
        smsCaptcha.setOnClickListener(this);
        title = (TextView) findViewById(R.id.register_title);
        pwd = (EditText) findViewById(R.id.new_pass_word);
        btnText = (TextView) findViewById(R.id.btn_text);
        showHidden = (TextView) findViewById(R.id.pwd_show_hidden);
        // initControl must run before initLinsten: the watchers are attached to EditTexts that
        // initControl looks up, so the reverse order would call addTextChangedListener on null.
        initControl();
        initLinsten();

    }

    /**
     * Attaches one watcher per input so that each step's next button is enabled only while that
     * step's input is non-empty.
     */
    public void initLinsten() {
        tvMobileNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are re-read on every edit, so btn1 depends on both: a typed number
                // with an empty captcha field leaves btn1 disabled.
                mobileNum = tvMobileNum.getText().toString();
                vcode = tvAuthCode.getText().toString();
                if (!StringUtils.isEmpty(mobileNum)
                        && !StringUtils.isEmpty(vcode)) {
                    btn1.setEnabled(true);
                } else {
                    btn1.setEnabled(false);
                }
            }
        });
        tvAuthCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule from the captcha side, so the button turns on whichever of the two
                // fields is filled last.
                mobileNum = tvMobileNum.getText().toString();
                vcode = tvAuthCode.getText().toString();
                if (!StringUtils.isEmpty(mobileNum)
                        && !StringUtils.isEmpty(vcode)) {
                    btn1.setEnabled(true);
                } else {
                    btn1.setEnabled(false);
                }
            }
        });
        smsCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cached code is what next_3 later sends; next_2 re-reads the field itself.
                code = smsCode.getText().toString();
                if (!StringUtils.isEmpty(code)) {
                    btn2.setEnabled(true);
                } else {
                    btn2.setEnabled(false);
                }
            }
        });
        pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cached newPassword is the value next_3 submits.
                newPassword = pwd.getText().toString();
                if (!StringUtils.isEmpty(newPassword)) {
                    btn3.setEnabled(true);
                } else {
                    btn3.setEnabled(false);
                }
            }
        });
    }

    /**
     * Looks up the step views, wires click listeners and seeds the cached strings from the fields'
     * initial text.
     */
    private void initControl() {
        // Asynchronous: the token and URLs arrive later, so step-one actions that need them do
        // nothing until the callback has run.
        getMToken();
        regByMobile = (TextView) findViewById(R.id.reg_mobile);
        regByMobile.setOnClickListener(this);

        emailView = (LinearLayout) findViewById(R.id.email_layout);
        mobileView = (LinearLayout) findViewById(R.id.mobile_layout);
        tvMobileNum = (EditText) findViewById(R.id.mobileNum);
        smsCode = (EditText) findViewById(R.id.sms_authcode);
        pwd = (EditText) findViewById(R.id.new_pass_word);
        tvAuthCode = (EditText) findViewById(R.id.authcode);
        mobilepassWd = (EditText) findViewById(R.id.mobilepwd);
        btngetAuthCode = (Button) findViewById(R.id.getSignCode);
        btn1 = findViewById(R.id.next_1);
        btn2 = findViewById(R.id.next_2);
        btn3 = findViewById(R.id.next_3);
        changeBtn = (ImageView) findViewById(R.id.change_btn);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
        btngetAuthCode.setOnClickListener(this);
        View back = findViewById(R.id.back_to_login);
        back.setOnClickListener(this);

        // Seeds the cached values so onClick sees the fields' contents even before any watcher has
        // fired.
        mobileNum = tvMobileNum.getText().toString();
        vcode = tvAuthCode.getText().toString();
        code = smsCode.getText().toString();
        newPassword = pwd.getText().toString();
    }

    //获取mtoken
    public void getMToken() {
        // On success the token and both URLs are stored and the captcha image is loaded; on
        // failure an error toast is shown; any other result code leaves everything unchanged.
        userImpl.user_mobile_smscode_token(new NDAnalyzeBackBlock<RegisterToken>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult result,
                                           RegisterToken data) {
                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
                    token = data.getMtoken();
                    imgUrl = data.getImgUrl();
                    checkUrl = data.getCheckUrl();
                    // The captcha image URL needs both imgUrl and token, so it is requested only
                    // after both have been stored.
                    changeAndGetSignCode();
                } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
                    String des = ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc());
                    UIHelper.ToastMessage(mContext, des);
                }
            }
        }, mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_1:
                // mobileNum holds the text from the last edit, checked with StringUtils.isMobile
                // before any request is made.
                if (!(StringUtils.isMobile(mobileNum))) {
                    tvMobileNum.setError(Html.fromHtml(mContext.getString(
                            R.string.rederrortip,
                            mContext.getString(R.string.illegalmobile))));
                    tvMobileNum.requestFocus();
                    return;
                }
                // An empty checkUrl means the token fetch has not succeeded yet, and the tap then
                // does nothing.
                if (!StringUtils.isEmpty(checkUrl)) {
                    // Sends the captcha check as a GET to checkUrl with the token and the typed
                    // captcha, vcode, as query parameters.
                    StringRequest stringRequest = new StringRequest(checkUrl
                            + "?mtoken=" + token + "&vcode=" + vcode,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // The check passes only when the body contains no "error"
                                    // substring anywhere; any body containing it is treated as a
                                    // wrong captcha.
                                    int index = response.indexOf("error");

                                    if (-1 == index) {
                                        // The number is re-read when the response arrives, so the
                                        // dialog and bind request use what the field holds then.
                                        mobileNum = tvMobileNum.getText().toString();
                                        //逻辑一：验证码验证通过开始下一步绑定手机
                                        SureCaptchaVerifyView confirmView = new SureCaptchaVerifyView(mContext);
                                        // The dialog shows the number; confirm asks the server to
                                        // send the SMS code, and cancel just closes it.
                                        final Dialog dialog = NDDialog.show(confirmView, R.style.NetworkDialogStyle, mContext);
                                        dialog.setCanceledOnTouchOutside(true);
                                        confirmView.setVerfiyMoibleNum(mobileNum);
                                        confirmView.setConfirmListener(new SureCaptchaVerifyView.IConfimListener() {

                                            @Override
                                            public void confim() {
                                                // Requests the SMS code for mobileNum under the
                                                // current token; the callback decides whether step
                                                // two opens.
                                                userImpl.user_mobile_bind_token(token,
                                                        mobileNum, "1", new NDAnalyzeBackBlock<MobileBindToken>() {

                                                            @Override
                                                            public void OnAnalyzeBackBlock(
                                                                    NDCommonResult result,
                                                                    MobileBindToken data) {
                                                                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
                                                                    // Step two opens only when the data's success flag
                                                                    // is the string "true"; a success result with any
                                                                    // other flag leaves the dialog open and shows
                                                                    // nothing.
                                                                    if ("true".equals(data.getSuccess())) {
                                                                        UIHelper.ToastMessage(mContext, "验证码发送成功!");
                                                                        //要填写验证码
                                                                        title.setText("填写验证码");
                                                                        findViewById(R.id.step_1).setVisibility(
                                                                                View.GONE);
                                                                        findViewById(R.id.step_2).setVisibility(
                                                                                View.VISIBLE);
                                                                        findViewById(R.id.step_3).setVisibility(
                                                                                View.GONE);
                                                                        ((EditText) findViewById(R.id.sms_authcode)).setText("");
                                                                        TextView phone = (TextView) findViewById(R.id.sure_phone);
                                                                        phone.setText("+86  " + mobileNum);
                                                                        // Position 2 is set only here, after the timer has
                                                                        // been created, so a back press from step two always
                                                                        // finds a timer to cancel.
                                                                        position = 2;
                                                                        dialog.dismiss();
                                                                        // Starts the 60-second resend countdown. canResend stays
                                                                        // false until it reaches zero, so the resend button
                                                                        // does nothing meanwhile.
                                                                        timer = new Timer();
                                                                        timer.scheduleAtFixedRate(new TimerTask() {
                                                                            int i = 60;

                                                                            @Override
                                                                            public void run() {
                                                                                Message msg = new Message();
                                                                                // Each run posts i and then decrements it, so
                                                                                // messages carry 60, 59, down to 0: the first goes
                                                                                // 200 ms after scheduling and the rest each second,
                                                                                // reaching 0 at about 60.2 s.
                                                                                msg.what = i--;
                                                                                handler.sendMessage(msg);
                                                                            }
                                                                        }, 200, 1000);
                                                                    }
                                                                }
                                                                // On failure the dialog is closed and the server's
                                                                // error description is shown as a toast.
                                                                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
                                                                    dialog.dismiss();
                                                                    String des = ErrorMessageUtils
                                                                            .GetErrorMsgDes(result.getResultDesc());
                                                                    UIHelper.ToastMessage(mContext, des);
                                                                }
                                                            }
                                                        }, mContext);
                                            }

                                            @Override
                                            public void cancel() {
                                                dialog.dismiss();
                                            }

                                        });
                                    } else {
                                        // The body contained "error", so the captcha field is
                                        // marked and focused and the user stays on step one.
                                        tvAuthCode.setError(Html.fromHtml(mContext.getString(
                                                R.string.rederrortip,
                                                mContext.getString(R.string.illegalvcode))));
                                        tvAuthCode.requestFocus();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        // Network errors are ignored, so the user sees no feedback for a failed
                        // captcha check.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                    // Queued on the shared Volley request queue; Volley delivers the listener
                    // callbacks on the main thread, so the UI updates in them are allowed.
                    NDRequestManager.getRequestQueue().add(stringRequest);
                }
                break;
            case R.id.sms_captcha_btn:

                // Guards against stacking countdowns. The handler sets canResend only when a countdown
                // ends, and it starts false.
                if (canResend) {
                    // Cleared before the countdown starts, so taps during the 60 seconds are
                    // ignored until the handler sets it again at zero.
                    canResend = false;
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new TimerTask() {
                        int i = 60;

                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = i--;
                            handler.sendMessage(msg);
                        }
                    }, 200, 1000);
                    //重发验证码
                    userImpl.user_mobile_smscode(token, mobileNum,
                            new NDAnalyzeBackBlock<MobileBindToken>() {
                                @Override
                                public void OnAnalyzeBackBlock(
                                        NDCommonResult result,
                                        MobileBindToken data) {
                                    if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
                                        UIHelper.ToastMessage(mContext, "验证码发送成功!");
                                    } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
                                        // A failure message is taken from the returned data when
                                        // there is any, otherwise from the result description.
                                        if (data != null) {
                                            UIHelper.ToastMessage(mContext, data.getError());
                                        } else {
                                            UIHelper.ToastMessage(mContext, ErrorMessageUtils
                                                    .GetErrorMsgDes(result.getResultDesc()));
                                        }
                                    }
                                }
                            }, mContext);
                }
                break;
            case R.id.next_2:
                // Re-read at tap time so the request sends exactly what is in the field now.
                code = smsCode.getText().toString();
                //输入验证码
                userImpl.user_mobile_smscode_verify(token, code,
                        new NDAnalyzeBackBlock<MobileBindToken>() {
                            @Override
                            public void OnAnalyzeBackBlock(
                                    NDCommonResult result,
                                    MobileBindToken data) {
                                // On success the step-three panel is shown and position becomes 3,
                                // so back then returns to step two.
                                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
                                    UIHelper.ToastMessage(mContext, "手机校验码验证通过");
                                    title.setText("重置密码");
                                    findViewById(R.id.step_1).setVisibility(View.GONE);
                                    findViewById(R.id.step_2).setVisibility(View.GONE);
                                    findViewById(R.id.step_3).setVisibility(View.VISIBLE);
                                    mobilepassWd.setText("");
                                    position = 3;
                                }

                                // On failure the error is shown on the SMS field, taken from the
                                // data when present, otherwise from the result description.
                                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
                                    if (data != null) {
                                        smsCode.setError(Html.fromHtml(mContext.getString(
                                                R.string.rederrortip, data.getError())));
                                        smsCode.requestFocus();
                                    } else {
                                        smsCode.setError(Html.fromHtml(mContext.getString(
                                                R.string.rederrortip,
                                                ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc()))
                                                )
                                        );
                                        smsCode.requestFocus();
                                    }
                                }
                            }
                        }, mContext);
                break;


            // Steps one panel backward according to position; on step one it closes the screen.
            case R.id.back_to_login:
                if (1 == position) {
                    finish();
                } else if (2 == position) {
                    // Going back to step one fetches a fresh token and captcha, clears both
                    // inputs, blanks the old captcha image and stops the countdown.
                    getMToken();
                    title.setText("找回密码");
                    findViewById(R.id.step_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.step_2).setVisibility(View.GONE);
                    findViewById(R.id.step_3).setVisibility(View.GONE);
                    tvMobileNum.setText("");
                    tvAuthCode.setText("");
                    captcha.setImageBitmap(null);
                    timer.cancel();
                    position = 1;
                } else if (3 == position) {
                    // Going back from step three shows step two with the SMS field cleared; the
                    // countdown is not restarted.
                    title.setText("填写验证码");
                    findViewById(R.id.step_1).setVisibility(View.GONE);
                    findViewById(R.id.step_2).setVisibility(View.VISIBLE);
                    findViewById(R.id.step_3).setVisibility(View.GONE);
                    ((EditText) findViewById(R.id.sms_authcode)).setText("");
                    position = 2;
                }
                break;
            case R.id.reg_mobile:
                // Marks the mobile tab by setting background level 1 and white text, and swaps the
                // email panel for the mobile panel.
                regByMobile.getBackground().setLevel(1);
                regByMobile.setTextColor(getResources().getColor(R.color.white));
                emailView.setVisibility(View.GONE);
                mobileView.setVisibility(View.VISIBLE);
                break;
            case R.id.getSignCode:
                // Reloads the captcha image with the current token; it does nothing while imgUrl
                // or token is empty.
                changeAndGetSignCode();
                break;
            case R.id.change_btn:
                // Toggles between masked and plain display of the new password; the showHidden
                // label shows the current mode.
                if (showPassword) {
                    showHidden.setText("***");
                    pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    showPassword = false;
                } else {
                    showHidden.setText("Abc");
                    pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    showPassword = true;
                }
                break;
            case R.id.next_3:
                // Submits the token, the cached SMS code and the cached new password.
                userImpl.user_forgetpass_mobile(token, code, newPassword, new NDAnalyzeBackBlock<ChangePwdReturn>() {

                    @Override
                    public void OnAnalyzeBackBlock(
                            NDCommonResult result,
                            ChangePwdReturn data) {
                        if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
                            if (null != data && "true".equals(data.getSuccess())) {
                                UIHelper.ToastMessage(mContext, "密码重置成功！");
                            }
                            // The screen closes on any success result code, even when the data's
                            // flag is not "true"; in that case no toast is shown.
                            finish();
                        } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
                            String des = ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc());
                            UIHelper.ToastMessage(mContext, des);
                        }
                    }
                }, mContext);
                break;
            default:
                break;
        }
    }

    private LinearLayout emailView, mobileView;
    private TextView btnText;
    private ImageView captcha;
    private boolean showPassword = false;
    private TextView regByMobile;
    private TextView showHidden;
    /**
     * Starts false, so resending is possible only after the first countdown has reached zero.
     */
    private boolean canResend = false;

    // Updates the resend countdown each second and re-enables resending at zero
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For 60 down to 1 the label shows the remaining seconds; at 0 resending is re-enabled
            // and the label offers a new code.
            if (msg.what > 0) {
                btnText.setText(msg.what + "秒后重新获取");
            } else {
                canResend = true;
                btnText.setText("点击重新获取");
                // Stops the TimerTask that posts these messages.
                timer.cancel();
            }

        }
    };

    /**
     * Loads the captcha bitmap into the captcha view; it does nothing until getMToken has stored
     * both imgUrl and token.
     */
    public void changeAndGetSignCode() {
        if (!StringUtils.isEmpty(imgUrl) && !StringUtils.isEmpty(token)) {
            // Decoded at most 300 by 200 as ARGB_8888; load errors are ignored, so the previous
            // image stays shown.
            ImageRequest imgRequest = new ImageRequest(imgUrl + "?mtoken="
                    + token, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    captcha.setImageBitmap(bitmap);
                }
            }, 300, 200, Bitmap.Config.ARGB_8888,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
            NDRequestManager.getRequestQueue().add(imgRequest);
        }
    }

    /**
     * Shared by both countdown starters and the handler; each new start replaces the reference,
     * and the handler cancels whichever timer is current.
     */
    private Timer timer;
}
