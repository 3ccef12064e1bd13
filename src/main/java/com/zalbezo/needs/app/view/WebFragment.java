/*
 * Hosts a WebView that loads a bundled HTML page and bridges it to native screens. Each time a
 * page finishes loading, the fragment pushes its router and json arguments, the base domain and
 * the stored token into the page through a BW JavaScript call. The page talks back by navigating
 * to URLs of the form "method:[router, data]", which shouldOverrideUrlLoading intercepts, decodes
 * and routes to dispatchWebAction or dispatchNativeAction. Native actions open activities, popups,
 * payment or live video, most only when the host is an NDShowHtmlActivity. Results return to the
 * page as javascript: URLs. onCreate reads the arguments, onCreateView finds the WebView, and
 * onActivityCreated sets context and webIntf before bindEvents configures and loads the page.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbezo.needs.app.ui.InteractiveLiveActivity;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.NDShowHtmlActivity;
import com.zalbezo.needs.app.ui.UrlPage;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.WebIntf;
import com.zalbezo.needs.trade.NDPayThread;
import com.evvaNix.MeetingEvent.MeetingManager;
import com.google.gson.Gson;
import com.dalvodex.app.R;
import com.cyvara.tools.Base64;
import com.cyvara.uikit.NDDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose WebView and JavaScript bridge live for as long as its view does; every public
 * notify method assumes onCreateView has already run.
 */
public class WebFragment extends Fragment {

    private static final String TAG = WebFragment.class.getSimpleName();
    private WebView mWebView;
    private Context context;
    private WebIntf webIntf;

    /**
     * Within this class it is only set by this initializer and read for logging in onPageFinished.
     */
    public boolean isFristStart = true;
    /**
     * Cleared each time a payment starts and never set to true in this class; ProcessClosePage
     * maps it to RESULT_OK or RESULT_CANCELED for the host activity.
     */
    public boolean isPaySuccess = false;

    /**
     * router and json come from the fragment arguments and are replayed into the page on every
     * onPageFinished. courseJson is written by the showCourse action and not read here.
     */
    private String router;
    private String json;
    private String courseJson;

    /**
     * Keeps both values in the arguments Bundle so they survive fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static WebFragment newInstance(String router, String json) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("router", router);
        args.putString("json", json);
        fragment.setArguments(args);
        return fragment;
    }

    public WebView getmWebView() {
        return mWebView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            router = getArguments().getString( "router" );
            json = getArguments().getString( "json" );
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * An empty or null router returns false without touching webIntf. Otherwise the page is shown
     * through webIntf on this WebView. The caller ignores the returned flag.
     */
    private boolean dispatchWebAction( final String router , final String json ) {
        boolean handle = false;
        if( TextUtils.isEmpty( router ) ) {
            return handle;
        } else {
            webIntf.showWebPage(mWebView , router , json);
            handle = true;
        }
        return handle;
    }

    /**
     * Matches router against fixed action names without regard to case; each match sets handle to
     * true, and an empty or unknown router returns false. The closePage: entry compares against
     * text that includes its trailing colon.
     */
    private boolean dispatchNativeAction( final String router , final String json ) {
        boolean handle = false;
        Log.d(TAG, "[dispatchAction] action : " + router + " data : " + json);

        if( TextUtils.isEmpty( router ) ) {

        }else if( "showWebpage".equalsIgnoreCase( router ) ) {
            handle = true;
            Log.i("json", json);
            try {
                // Missing name or pageUrl default to empty strings. Malformed JSON is logged and
                // no activity opens, but the action still counts as handled.
                JSONObject job = new JSONObject( json );
                String pageUrl = "";
                String name = "";
                if(job.has("name")){
                    name = job.getString( "name" );
                }
                if(job.has("pageUrl")){
                    pageUrl = job.getString( "pageUrl" );
                }
                Intent it = new Intent(getActivity(),UrlPage.class);
                it.putExtra("title",name);
                it.putExtra("url",pageUrl);
                startActivity(it);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if( "showCourse".equalsIgnoreCase( router ) ) {
            handle = true;
            courseJson = json;
            webIntf.showcourseDetail(mWebView,json);
        }else if( "clickNote".equalsIgnoreCase( router ) ) {
            handle = true;
            webIntf.shownoteDetail(mWebView,json);
        }else if( "joinCourse".equalsIgnoreCase( router ) ) {
            handle = true;
            showJoinPop(json);
        }else if( "closePage:".equalsIgnoreCase( router ) ) {
            handle = true;
            ProcessClosePage();
        }else if( "showCourseList".equalsIgnoreCase( router ) ) {
            handle = true;
            webIntf.showcourselist(mWebView,json);
        }else if( "showRecommendCourse".equalsIgnoreCase( router ) ) {
            handle = true;
            webIntf.showcourse(mWebView,json);
        }else if( "showAllRecommendCourse".equalsIgnoreCase( router ) ) {
            handle = true;
            webIntf.showAllRecommendCourse(mWebView,json);
        }else if( "showMyCourseList".equalsIgnoreCase( router ) ) {
            handle = true;
            webIntf.showMyCourselist(mWebView,json);
        }else if( "showShare".equalsIgnoreCase( router ) ) {
            handle = true;
            ShowSharePop(json);
        }else if( "addNote".equalsIgnoreCase( router ) ) {
            handle = true;
            ShowNoteEditPop(json);
        }else if( "addReview".equalsIgnoreCase( router ) ) {
            handle = true;
            ShowReviewEditPop(json);
        }else if( "showLiveCourse".equalsIgnoreCase( router ) ) {
            handle = true;
            showInteractiveLive(json);
        }else if( "payCourse".equalsIgnoreCase( router ) ) {
            handle = true;
            ShowThirdPayView(json);
        }else if( "goLogin".equalsIgnoreCase( router ) ) {
            handle = true;
            // Uses the saved context with FLAG_ACTIVITY_NEW_TASK, then applies the slide
            // transition on the host activity.
            startActivity(new Intent(context, LoginActivity.class).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK));
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }else if( "showLiveVideo".equalsIgnoreCase( router ) ) {
            handle = true;
            ShowLiveVideoView(json);
        }else if( "hideLiveVideo".equalsIgnoreCase( router ) ) {
            handle = true;
            HideLiveVideoView(json);
        }
        return handle;
    }

    /**
     * The JSON argument is ignored; the video view is removed only when the host is an
     * NDShowHtmlActivity.
     */
    private void HideLiveVideoView( String json ){
        if(getActivity() instanceof NDShowHtmlActivity) {
            ((NDShowHtmlActivity) getActivity()).HideVideoView();
        }
    }
    /**
     * Order matters here: the parsed lesson is stored on MeetingManager before Init, and only then
     * does the host add the video view and receive the media info.
     */
    private void ShowLiveVideoView( String jsonLesson ) {
        if(getActivity() instanceof NDShowHtmlActivity ) {
            Gson gson = new Gson();
            lesson linfo = gson.fromJson(jsonLesson, lesson.class);
            MeetingManager.getInstance().lInfo=linfo;
            MeetingManager.getInstance().Init(getActivity());
            ((NDShowHtmlActivity)getActivity()).addVideoView();
            ((NDShowHtmlActivity)getActivity()).setVideoMedia(linfo);
        }
    }

    /**
     * Runs a payment from the page's JSON. The order id is handed to the host before the thread
     * starts. The sign field is Base64-decoded into the text passed to NDPayThread. Without a
     * sign, an empty string is passed. Bad JSON is logged and no thread starts.
     */
    private void ShowThirdPayView( String json ) {
	    isPaySuccess = false;
	    try {
		    JSONObject job = new JSONObject( json );
		    String type="";
		    String resultStatus = null;
		    String orderId = "";
		    if( job.has( "payment" ) ) {
			    type = job.getString( "payment" );
		    }
		    if( job.has( "orderId" ) ) {
			    orderId = job.getString( "orderId" );
		    }
		    if (getActivity() instanceof NDShowHtmlActivity) {
			    ((NDShowHtmlActivity) getActivity()).setOrderId( orderId );
		    }
		    String finalParam = "";
		    if( job.has( "sign" ) ) {
			    resultStatus = job.getString( "sign" );
			    // new String(bytes) uses the platform default charset to turn the decoded bytes
			    // into text.
			    byte[] encodedPrincipal = Base64.decode( resultStatus );
			    finalParam = new String( encodedPrincipal );
		    }
		    NDPayThread ndPayThread = new NDPayThread( getActivity(), finalParam );
		    ndPayThread.start();
	    } catch (JSONException e) {
		    e.printStackTrace();
	    }
    }

    /**
     * Passes the lesson to InteractiveLiveActivity in two ways: as the Serializable extra
     * "lesson", and through MeetingManager's lInfo field.
     */
    private void showInteractiveLive( String data ) {
        if(getActivity() instanceof NDShowHtmlActivity ) {
            Gson gson = new Gson();
            lesson linfo = gson.fromJson(data, lesson.class);
            MeetingManager.getInstance().lInfo=linfo;
            Intent intent = new Intent();
            intent.setClass(getActivity(), InteractiveLiveActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("lesson", linfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    /**
     * Parses the data as a course and shows the sign-up view in a dialog that a tap outside can
     * dismiss. If Gson returns null, no dialog appears. Confirming with true posts
     * RefreshinitCourse to the page, and both buttons dismiss the dialog.
     */
    private void showJoinPop( String joinpara ) {
        if(getActivity() instanceof NDShowHtmlActivity ) {
            Gson gson = new Gson();
            course cinfo = gson.fromJson(joinpara, course.class);
            if (cinfo != null) {
                GuideUserSignCouseView guideview = new GuideUserSignCouseView(context, cinfo);
                final Dialog dialog = NDDialog.show(guideview, R.style.NetworkDialogStyle, getActivity());
                dialog.setCanceledOnTouchOutside(true);

                guideview.setNotifyClickListener(new GuideUserSignCouseView.INotifyClickListener() {
                    @Override
                    public void confirm(Boolean bOk) {
                        if(bOk) {
                            mWebView.loadUrl("javascript:window.postMessage('RefreshinitCourse','*')");
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        dialog.dismiss();
                    }
                });
            }
        }
    }
    /**
     * Picks the ids for the review popup. If the lesson has a course id, it is used with the
     * lesson's own id: {"id":"7","courseId":"3"} gives cId 3 and lId 7. If not, the JSON is parsed
     * again as a course: {"id":"3"} gives cId 3 and an empty lId. The popup opens at the bottom
     * centre of R.id.container and is registered with the host through showPop.
     */
    private void ShowReviewEditPop( String jsonLesson ) {
        if(getActivity() instanceof NDShowHtmlActivity ) {
            String cId="";
            String lId="";
            if( null != jsonLesson ){
                Gson gson = new Gson();
                lesson linfo = gson.fromJson(jsonLesson,lesson.class);
                if( linfo != null ) {
                    if( StringUtils.isEmpty( linfo.getCourseId() )){
                        course cinfo = gson.fromJson(jsonLesson,course.class);
                        cId = cinfo.getId();
                    }else{
                        cId= linfo.getCourseId();
                        lId = linfo.getId();
                    }
                    AddEvaluationPopWindow pop = new AddEvaluationPopWindow(cId,lId, this, getActivity());
                    pop.showAtLocation((View) getActivity().findViewById(R.id.container),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    ((NDShowHtmlActivity)getActivity()).showPop(pop);
                }
            }

        }
    }
    /**
     * Null parse results show nothing. Otherwise the popup is anchored at the bottom centre of
     * R.id.container and handed to the host.
     */
    private void ShowSharePop( String jsonCourse ) {
        if(getActivity() instanceof NDShowHtmlActivity ) {
            Gson gson = new Gson();
            course cinfo = gson.fromJson(jsonCourse,course.class);
            if( cinfo != null) {
                ShareViewPopWindow pop = new ShareViewPopWindow(cinfo, getActivity());
                pop.showAtLocation((View) getActivity().findViewById(R.id.container),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ((NDShowHtmlActivity) getActivity()).showPop(pop);
            }
        }
    }
    /**
     * Resolves cId and lId exactly as ShowReviewEditPop does, but opens AddNotePopWindow with this
     * fragment as its owner.
     */
    private void ShowNoteEditPop( String jsonLesson ) {
        if(getActivity() instanceof NDShowHtmlActivity ) {
            String cId="";
            String lId="";
            if( null != jsonLesson ){
                Gson gson = new Gson();
                lesson linfo = gson.fromJson(jsonLesson,lesson.class);
                if( linfo != null ) {
                    if( StringUtils.isEmpty( linfo.getCourseId() )){
                        course cinfo = gson.fromJson(jsonLesson,course.class);
                        cId = cinfo.getId();
                    }else{
                        cId= linfo.getCourseId();
                        lId = linfo.getId();
                    }
                    AddNotePopWindow pop = new AddNotePopWindow(cId,lId, this, getActivity());
                    pop.showAtLocation((View) getActivity().findViewById(R.id.container),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    ((NDShowHtmlActivity)getActivity()).showPop(pop);
                }
            }

        }

    }
    /**
     * Loads whatever string it gets, so a javascript: string runs in the current page.
     */
    public void WebRefrsh(String jsApi){
        mWebView.loadUrl(jsApi);
    }
    /**
     * Requires an attached activity; getActivity() returning null would throw here, which is why
     * the URL handlers check it first.
     */
    private void ProcessClosePage(){
        if(isPaySuccess){
            getActivity().setResult(Activity.RESULT_OK);
        }else{
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }
    /**
     * The bundled start page; bindEvents loads it once, and later navigation happens inside the
     * page.
     */
    private String mMainUri = "file:///android_asset/public_html/index.html";

    /**
     * True while the page has put the activity into landscape full-screen through startflip:,
     * false again after closeflip:.
     */
    public boolean isHand = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.evvanix_web_index_fragment, null);
        mWebView = (WebView) rootview.findViewById(R.id.wv_web_container);
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // context and webIntf stay null until this point, so dispatch paths rely on it. bindEvents
        // runs last because it attaches the clients and starts the first load.
        context = getActivity();
        init();
        initView();
        bindEvents();
    }

    private void init() {
        webIntf = new WebIntf(context);
    }

    private void initView() {

    }

    public void SetNewUrlShow( String url) {

    }
    /**
     * Handles the back key. If the WebView has history, it reads the current URL and the history
     * entry at fixed index 1. When that entry ends in showActivity and the current URL ends in
     * showCourseList or onLineSignup, the whole page closes instead of stepping back. Otherwise it
     * goes back one step. With no history, it closes.
     */
    public void back() {


        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        int historySize = mWebBackForwardList.getSize();
        if (mWebBackForwardList.getSize() > 0) {
            for (int i = 0; i < mWebBackForwardList.getSize(); i++) {
                Log.e("WebHistoryItem", mWebBackForwardList.getItemAtIndex(i).getUrl());
            }
        }

        Log.d(TAG, "click on back key.");
        if (mWebView.canGoBack()) {
            String preUrl = "";
            String curUrl = "";
            // Any failure while reading history, such as a null current item, is logged and leaves
            // both URLs empty, which makes the check below fall through to goBack.
            try {
                int index = mWebBackForwardList.getCurrentIndex();
                curUrl = mWebBackForwardList.getCurrentItem().getUrl();
                Log.e("WebHistoryItem", "tolal===>" + historySize);
                Log.e("WebHistoryItem", "index===>" + index + "   url ==>" + curUrl);
                WebHistoryItem webHistoryItem = mWebBackForwardList.getItemAtIndex( 1 );
                if (webHistoryItem != null) {
                    preUrl = webHistoryItem.getUrl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("WebHistoryItem", "preUrl===>" + preUrl);
            Log.e("WebHistoryItem", "curUrl===>" + curUrl);
            if (preUrl.endsWith("showActivity") &&
                    (curUrl.endsWith("showCourseList") || curUrl.endsWith("onLineSignup"))) {
                ProcessClosePage();
            } else {
                mWebView.goBack();

            }
        } else {
            ProcessClosePage();
        }
    }

    /**
     * Passes everything through to the default behaviour; the console override logs only the
     * source and line number, not the message text.
     */
    WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public boolean onConsoleMessage( ConsoleMessage consoleMessage ) {
            return super.onConsoleMessage( consoleMessage );
        }

        @Override
        public void onConsoleMessage( String message , int lineNumber , String sourceID ) {
            Log.d( "WebFragment" , "sourceID :" + sourceID + "lineNumber :" + lineNumber );
            super.onConsoleMessage( message , lineNumber , sourceID );
        }

        @Override
        public void onProgressChanged( WebView view , int newProgress ) {
            super.onProgressChanged( view , newProgress );
        }

        @Override
        public boolean onJsAlert( WebView view , String url , String message , JsResult result ) {
            return super.onJsAlert( view , url , message , result );
        }
    };

    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted( WebView view , String url , Bitmap favicon ) {
            Log.d( TAG , "[onPageStarted] url : " + url );
            super.onPageStarted( view , url , favicon );
        }

        @Override
        public void onPageFinished( WebView view , String url ) {
            Log.d( TAG , "[onPageFinished] url : " + url );

            Log.d( TAG , "isFristStart=====" + isFristStart );
            super.onPageFinished(view, url);
            String domain = Contants.BASE_DOMAIN;
            String token = NDSaveData.getUserInfo( Contants.TOKEN , getActivity() ).toString();
            String jsApi = "javascript:BW.loadUrl(" + jsString( router ) + "," + jsString( json ) + ","
                    + jsString( domain ) + "," + jsString( token ) + ")";
            mWebView.loadUrl(jsApi);
            String isSupportOnlinePay = "javascript:BW.setSupportOnlinePay(" + Contants.isSupportOnlinePay + ")";
            mWebView.loadUrl(isSupportOnlinePay);
        }

        @Override
        public void onLoadResource( WebView view , String url ) {
            super.onLoadResource( view , url );
        }

        @Override
        public void onReceivedError( WebView view , int errorCode , String description ,
                                     String failingUrl ) {
            super.onReceivedError( view , errorCode , description , failingUrl );
        }

        @Override
        public boolean shouldOverrideUrlLoading( WebView view , String url ) {
            boolean override = false;

            Log.d( TAG , "[shouldOverrideUrlLoading] url : " + url );

            String jsonData = null;
            JSONArray jsonArray = null;
            String urlMethod = "";
            String router = "";
            String data = "";
            // keep literal '+' from being decoded into a space
            String urlFrag = url.replaceAll("\\+" , "%2B");
            try {
                // Decoding happens after the + escape above, so only percent-escapes become
                // characters here.
                String newUrl = URLDecoder.decode(urlFrag , "UTF-8");

                // Splits at the first colon only, keeping colons inside the JSON. With no colon,
                // index is 0, so urlMethod is empty and the whole URL is treated as JSON.
                int index = newUrl.indexOf( ":" , 0 ) + 1;
                jsonData = newUrl.substring( index );
                urlMethod = newUrl.substring(0 , newUrl.indexOf( ":" , 0 ) + 1).trim();
                Log.e( TAG , "[urlMethod]  : " + urlMethod );
                Log.e( TAG , "[json]  : " + jsonData );

                if( !TextUtils.isEmpty( jsonData ) ) {
                    jsonArray = new JSONArray( jsonData );
                }
                // isNull is also true for an index past the end, so a one-element array leaves
                // data empty. Non-string elements become their JSON text through toString.
                if( jsonArray != null && !jsonArray.isNull( 0 ) ) {
                    router = jsonArray.get( 0 ).toString();
                }
                if( jsonArray != null && !jsonArray.isNull( 1 ) ) {
                    data = jsonArray.get( 1 ).toString();
                }

                Log.e( TAG , "[router]  : " + router );
                Log.e( TAG , "[data]  : " + data );

                // Method names are compared with their colon and without regard to case. Known
                // methods return true so the WebView does not navigate; an unknown method returns
                // false.
                if( "showweb:".equalsIgnoreCase( urlMethod ) ) {
                    dispatchWebAction( router , data );
                    override = true;

                } else if( "shownative:".equalsIgnoreCase( urlMethod ) ) {
                    dispatchNativeAction( router , data );
                    override = true;

                 } else if( "closepage:".equalsIgnoreCase( urlMethod ) ) {
                    // getActivity() is null once the fragment is detached, so the close is skipped
                    // but the URL is still consumed.
                    if (getActivity() != null) {
                        ProcessClosePage();
                    }
                    override = true;
                } else if( "startflip:".equalsIgnoreCase( urlMethod ) ) {
                    if (getActivity() != null) {
                        isHand = true;
                        // Forces landscape and adds the full-screen window flag. closeflip: undoes
                        // both and clears isHand.
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
                    }
                    override = true;
                } else if( "closeflip:".equalsIgnoreCase( urlMethod ) ) {
                    if (getActivity() != null) {
                        isHand = false;
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    override = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return override;
        }

    };
    /**
     * Configures the WebView, attaches both clients and only then loads the start page, so the
     * first onPageFinished reaches mWebViewClient. Settings applied twice here, such as wide
     * viewport and zoom controls, take the later value.
     */
    public void bindEvents() {
        mWebView.requestFocus();
        mWebView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        // 支持运行JavaScript
        webSettings.setJavaScriptEnabled( true );
        // 支持多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically( true );
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setRenderPriority( WebSettings.RenderPriority.NORMAL );

        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled( true );
        // 是否显示缩放按钮，默认false
        webSettings.setBuiltInZoomControls( false );
        // 支持缩放，默认为true
        webSettings.setSupportZoom( true );

        // Appends ;native-android to the default user agent, which the page sees in its scripts
        // and requests.
        webSettings.setUserAgentString( webSettings.getUserAgentString() + ";native-android" );

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the app's web pages only in a debuggable build.
            WebView.setWebContentsDebuggingEnabled((mWebView.getContext().getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        // Must come before loadUrl, or shouldOverrideUrlLoading would miss bridge URLs raised
        // during the first load.
        mWebView.setWebViewClient( mWebViewClient );
        mWebView.setWebChromeClient( mWebChromeClient );
        mWebView.loadUrl( mMainUri );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts RefreshpaySuccess to the page as a window message; it assumes the view already exists.
     */
    public void NotifyH5PayResult(){
        mWebView.loadUrl("javascript:window.postMessage('RefreshpaySuccess','*')");
    }
    /**
     * Appends pay to the message name before quoting: pay "1" posts "RefreshinitCourseList1".
     */
    public void NotifyH5RefreshCouseInof(final String pay){
        String url = "javascript:window.postMessage(" + jsString("RefreshinitCourseList" + pay) + ",'*')";
        mWebView.loadUrl(url);
    }
    /**
     * Reads the stored token again and passes it to BW.setNewToken. The null check lets callers
     * use it before the view is created or after it is gone.
     */
    public void refreshToken(){
        String token = NDSaveData.getUserInfo(Contants.TOKEN ,context).toString();
        String jsMethod = "javascript:BW.setNewToken(" + jsString(token) + ")";
        if (mWebView!=null){
            mWebView.loadUrl(jsMethod);
        }
    }

    public void callH5closePage() {
    }

    /**
     * Posts the same message that NotifyH5RefreshCouseInof sends with an empty suffix.
     */
    public void reFlash() {
        mWebView.loadUrl("javascript:window.postMessage('RefreshinitCourseList','*')");
    }

    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }
}
