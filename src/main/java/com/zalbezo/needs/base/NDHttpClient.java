/*
 * Runs the app's HTTP calls off the main thread. Each public static entry point wraps an
 * NDBaseRequest and an NDNetwokConfigInteface in a fresh AsyncTask. That task's doInBackground
 * builds and sends the request and returns the body text, and its onPostExecute turns the text
 * into an NDCommonResult and hands both to request.listener. GET, form POST and multipart upload
 * go through Apache HttpClient on the shared THREAD_POOL_EXECUTOR, while the bitmap upload streams
 * a JPEG over HttpURLConnection on AsyncTask's default executor. Caught protocol and I/O errors
 * are only printed, so callers see them as an empty body (or a null one, for the bitmap upload)
 * and its result code, never as an exception.
 */
package com.zalbezo.needs.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络http 封装类
 */


public class NDHttpClient {

    /**
     * Milliseconds, used as both connect and socket-read timeout whenever the config's
     * getHttpConnectTimeOut() returns 0; any non-zero config value replaces it for both.
     */
    private static int DEFAULT_TIMEOUT = 15*1000;
    /**
     * Log tag for the header dump in logHeaders.
     */
    private static String TAG = "NDHttpClient";

    private static final int CORE_POOL_SIZE = 20;
    private static final int MAXIMUM_POOL_SIZE = 128;
    /**
     * Seconds a thread beyond CORE_POOL_SIZE may sit idle before it ends; the unit is set where
     * the executor is built.
     */
    private static final int KEEP_ALIVE = 1;

    /**
     * Holds at most 10 waiting tasks. The executor adds threads past CORE_POOL_SIZE only once this
     * queue is full.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);


    /**
     * Names threads "AsyncTask #1", "AsyncTask #2" and so on. The AtomicInteger gives concurrent
     * creations distinct numbers.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Shared by get, post, postHttps and uploadHead. Under ThreadPoolExecutor's rules, a burst of
     * 35 tasks fills the 20 core threads, queues 10 and starts 5 more threads. Once 128 threads
     * are running and 10 tasks are queued, the default abort policy makes executeOnExecutor throw
     * RejectedExecutionException.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);


    /**
     * Returns the stored device id as text for the cookie header. Any exception from the lookup,
     * including the NullPointerException from toString when it yields null, is swallowed and null
     * is returned; string concatenation then sends the literal text null.
     */
    private static  String getDeviceId(Context context){
        String deviceId = null;
        try {
            deviceId = NDSaveData.getUserInfo(Contants.DEVICEID,context).toString();
        }catch (Exception e){

        }
        return  deviceId;
    }


    /**
     * Builds needs/<versionName> (Android <release>; <brand> <model> Build/<id>) from the
     * installed package's version name and the Build fields. GetTask, PostHttpsTask and
     * PostImageTask send it as their User-Agent.
     */
    private static String getUserAgent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageinfo = null;
        try {
            packageinfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appName = "needs";
        String appVersion = packageinfo.versionName;
        String versionRelease = Build.VERSION.RELEASE;
        String model = Build.BRAND + " " + Build.MODEL;
        String buildId = Build.ID;

        return String.format("%s/%s (Android %s; %s Build/%s)", appName, appVersion, versionRelease, model, buildId);
    }

    /**
     * Logs each response header at info level as name:value, one entry per header in the order the
     * response returns them. Each Apache-based task calls it before checking the status.
     */
    private static void logHeaders(HttpResponse response) {
        Header[] headers = response.getAllHeaders();

        int count = headers.length;
        for (int i = 0; i < count; i++) {
            Header h = headers[i];

            Log.i(TAG, h.getName() + ":" + h.getValue());
        }
    }

    /**
     * Form-encoded POST to getHttpServiceBaseUrl(), sent as a PostTask on THREAD_POOL_EXECUTOR. It
     * returns at once, and the outcome arrives later through request.listener.
     */
    public static  void post(NDBaseRequest request, NDNetwokConfigInteface netconfig , Context context){
        new PostTask(request,netconfig,context).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * Form-encoded POST to getHttpSBaseUrl() instead, sent as a PostHttpsTask with the app
     * User-Agent and the device-id cookie.
     */
    public static  void postHttps(NDBaseRequest request, NDNetwokConfigInteface netconfig , Context context){
        new PostHttpsTask(request,netconfig,context).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses execute() rather than executeOnExecutor, so this task runs on AsyncTask's default
     * executor, not THREAD_POOL_EXECUTOR. The bitmap becomes the raw request body.
     */
    public static  void upload(Bitmap bitmap,NDNetwokConfigInteface netconfig, NDBaseRequest request){
        new UploadTask(bitmap,netconfig, request).execute();
    }

    /**
     * Multipart POST of the file at filepath, with the request params added as text parts.
     */
    public static  void uploadHead(NDBaseRequest request, NDNetwokConfigInteface netconfig , String filepath ,Context context){
        new PostImageTask(request,netconfig,filepath,context).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * GET to getHttpSBaseUrl(), with the params moved into the query string.
     */
    public static  void get(NDBaseRequest request, NDNetwokConfigInteface netconfig , Context context){
        new GetTask(request,netconfig,context).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds one GET call's inputs. A new instance is made per call, because an AsyncTask may be
     * executed only once.
     */
    private static class GetTask extends AsyncTask<Void, Void, String> {

        private NDBaseRequest request;
        private NDNetwokConfigInteface netconfig;
        private Context context;

        public GetTask(NDBaseRequest request, NDNetwokConfigInteface netconfig , Context context){
            this.request = request;
            this.netconfig = netconfig;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Unlike the other tasks, this one checks no JSON: any non-empty body counts as
            // SUCCESS. An empty body, which means a non-200 status or a caught exception, counts
            // as FAILURE.
            if(request.listener != null){
                NDCommonResult comResult;
                if(!result.isEmpty()){
                    comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, result);
                }else {
                    comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, result);
                }
               request.listener.onNetworkBackListener(comResult,result);
            }

        }

        /**
         * Runs on a pool thread. Returns the body of a 200 response, or "" for any other status or
         * for a caught ClientProtocolException or IOException.
         */
        @Override
        protected String doInBackground(Void... param) {
            // Create a new HttpClient and GET Header
            String returntext = "";
            try {
                BasicHttpParams httpparams = new BasicHttpParams();
                 int timeout = DEFAULT_TIMEOUT;
                // A config value of 0 means not set, so DEFAULT_TIMEOUT (15000 ms) stays.
                if(netconfig.getHttpConnectTimeOut() != 0){
                    timeout = netconfig.getHttpConnectTimeOut();
                }
                HttpConnectionParams.setConnectionTimeout(httpparams, timeout);
                HttpConnectionParams.setSoTimeout(httpparams,timeout);
                // The two parts are joined with no separator, e.g. a base ending in /api plus
                // requestUrl /list gives /api/list.
                String urlStr = netconfig.getHttpSBaseUrl().concat(request.requestUrl);
                // Params are appended URL-encoded as UTF-8, in the map's key order. For example,
                // base "/list" plus {a:1, b:"x y"} gives "/list?a=1&b=x+y". If requestUrl already
                // contains "?", the first param is joined with "&" instead.
                Iterator iterator   =   request.requestParams.keySet().iterator();
                while  (iterator.hasNext()){
                    if(urlStr.contains("?")){
                        urlStr = urlStr + "&";
                    }else {
                        urlStr = urlStr + "?";
                    }

                    String key   =   (String)iterator.next();
                    urlStr = urlStr + URLEncoder.encode(key, "UTF-8");
                    urlStr = urlStr +  "=";
                    urlStr = urlStr +  URLEncoder.encode(String.valueOf(request.requestParams.get(key)), "UTF-8");
                }
                HttpGet httpGet = new HttpGet(urlStr);
                // setHeader replaces any User-Agent already on the request.
                httpGet.setHeader("User-Agent",NDHttpClient.getUserAgent(context));
                // Sends the device id as a cookie whose name is Contants.DEVICEID.
                httpGet.addHeader("cookie",Contants.DEVICEID + "=" + NDHttpClient.getDeviceId(context));

                // Each request gets a new registry and thread-safe connection manager, mapping
                // http to port 80 and https to 443 with the default socket factories. httpparams
                // carries the timeouts into both the manager and the client.
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),443));
                ClientConnectionManager cm = new ThreadSafeClientConnManager(httpparams, schemeRegistry);
                DefaultHttpClient httpclient = new DefaultHttpClient(cm, httpparams);
// Execute HTTP Get Request
                HttpResponse response = httpclient.execute(httpGet);
                NDHttpClient.logHeaders(response);
                // Only status 200 reads the body; any other code, 201 or 204 included, leaves
                // returntext as "".
                StatusLine status = response.getStatusLine();
// Response Handler
                if(status.getStatusCode()==HttpStatus.SC_OK){
// Get hold of the response entity
                    HttpEntity entity = response.getEntity();
                    // Reads the whole entity into one String, decoded with the charset the
                    // response declares.
                    returntext = EntityUtils.toString(entity);
                }

                // Aborts the request after the body has been read, closing its connection. This
                // step also runs when the status was not 200 and the entity was never consumed.
                httpGet.abort();

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return returntext;

        }

    }

    /**
     * Multipart upload of one file. Unlike GetTask, PostTask and PostHttpsTask, it adds no
     * device-id cookie, and it builds its client with no custom scheme registry.
     */
    private static class PostImageTask extends AsyncTask<Void, Void, String> {

        private NDBaseRequest request;
        private NDNetwokConfigInteface netconfig;
        private Context context;
        private String filepath;

        public PostImageTask(NDBaseRequest request, NDNetwokConfigInteface netconfig ,String path, Context context){
            this.request = request;
            this.netconfig = netconfig;
            this.context = context;
            this.filepath = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            if(request.listener != null){

                NDCommonResult comResult;
                // Maps the body to a result code. An empty body gives EMPTY, and a JSON object
                // with an "error" key gives FAILURE. A JSON object without that key gives SUCCESS,
                // and so does text that is not a JSON object, via the catch below. For example,
                // {"error":"x"} gives FAILURE and a bare ok gives SUCCESS.
                try {
                    if (!result.isEmpty()) {
                        JSONObject json = new JSONObject(result);
                        if (!json.has("error")) {
                            comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, result);
                        }else {
                            comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, result);
                        }
                    } else {
                        comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY, result);
                    }
                } catch (JSONException e) {
                    // A non-JSON body, such as plain text, still reaches the listener as a success
                    // with the raw text attached.
                    comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, result);
                }

                request.listener.onNetworkBackListener(comResult,result);
            }

        }

        @Override
        protected String doInBackground(Void... param) {
            // Create a new HttpClient and Post Header
            String returntext = "";
            try {
                BasicHttpParams httpparams = new BasicHttpParams();
                int timeout = DEFAULT_TIMEOUT;
                if(netconfig.getHttpConnectTimeOut() != 0){
                    timeout = netconfig.getHttpConnectTimeOut();
                }
                HttpConnectionParams.setConnectionTimeout(httpparams, timeout);
                HttpConnectionParams.setSoTimeout(httpparams, timeout);
                // Uses the service base URL, not the https base URL that GetTask and PostHttpsTask
                // use.
                HttpPost httppost = new HttpPost(netconfig.getHttpServiceBaseUrl().concat(request.requestUrl));
                httppost.setHeader("User-Agent",NDHttpClient.getUserAgent(context));

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                Iterator iterator = request.requestParams.keySet().iterator();
                while (iterator.hasNext()){
                    String key   =   (String)iterator.next();
                    // Each param becomes its own text/plain part in UTF-8, named by its key, in
                    // the map's key order.
                    builder.addTextBody(key,request.requestParams.get(key),ContentType.create("text/plain","UTF-8"));
                }

                File file =  new File(filepath);
                // The file travels under field name "file" as application/octet-stream, with its
                // own name as the filename. Building the body does not read the file; the bytes
                // are read when the request is sent.
                FileBody body = new FileBody(file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
                builder.addPart("file",body);

                httppost.setEntity(builder.build());
                // A new default client is created for each upload.
                DefaultHttpClient httpclient = new DefaultHttpClient();

// Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                NDHttpClient.logHeaders(response);
                StatusLine status = response.getStatusLine();
// Response Handler
                if(status.getStatusCode()==HttpStatus.SC_OK){
// Get hold of the response entity
                    HttpEntity entity = response.getEntity();
                    returntext = EntityUtils.toString(entity);
                }

                // Aborts the request after reading the body, closing the connection whatever the
                // status was.
                httppost.abort();

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return returntext;

        }

    }

    /**
     * Posts one bitmap as raw JPEG bytes over HttpURLConnection. It sets no User-Agent or cookie,
     * and it returns null rather than "" when no body is read.
     */
    private static class UploadTask extends AsyncTask<Void, Void, String> {

        private NDBaseRequest request;
        private NDNetwokConfigInteface netconfig;
        private Bitmap bitmap;


        public UploadTask(Bitmap bitmap,NDNetwokConfigInteface netconfig,NDBaseRequest request) {
            this.bitmap = bitmap;
            this.netconfig = netconfig;
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection httpURLCon = null;
            String result = null;
            InputStream input = null;
            // A malformed URL is caught as MalformedURLException below, leaving result null.
            String urlString = netconfig.getHttpServiceBaseUrl().concat(request.requestUrl);
            int timeout = DEFAULT_TIMEOUT;
            try {
                URL url = new URL(urlString);
                httpURLCon = (HttpURLConnection) url.openConnection();
                if(netconfig.getHttpConnectTimeOut() != 0){
                    timeout = netconfig.getHttpConnectTimeOut();
                }
                // The same value serves as both read and connect timeout, falling back to
                // DEFAULT_TIMEOUT when the config returns 0.
                httpURLCon.setReadTimeout(timeout);
                httpURLCon.setConnectTimeout(timeout);
                httpURLCon.setDoInput(true);
                // Needed before getOutputStream, which HttpURLConnection refuses on a connection
                // not marked for output.
                httpURLCon.setDoOutput(true);
                httpURLCon.setUseCaches(false);
                httpURLCon.setRequestMethod("POST"); // 设定请求的方法为"POST"，默认是GET
                httpURLCon.setRequestProperty("connection", "keep-alive");
                // With a null bitmap, no body is written and no response is read. result stays
                // null, and onPostExecute reports that as EMPTY.
                if(bitmap != null) {
                    DataOutputStream dos = new DataOutputStream(httpURLCon.getOutputStream());
                    // Quality 100 is the highest JPEG quality setting, so the image is compressed
                    // least and the body is largest.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, dos);
                    dos.flush();
                    // Waits for the status line. Only HTTP_OK leads to the body being read; any
                    // other code leaves result null.
                    int responseCode = httpURLCon.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        input = httpURLCon.getInputStream();
                        StringBuffer sb = new StringBuffer();
                        // Read as UTF-8 characters, so a multi-byte character stays whole.
                        InputStreamReader reader = new InputStreamReader(input, "UTF-8");
                        int ch;
                        while ((ch = reader.read()) != -1) {
                            sb.append((char) ch);
                        }
                        result = sb.toString();
                    }
                    // input is set only on the 200 path, hence the null check before closing.
                    if(input != null){
                        input.close();
                    }
                    dos.close();
                }
                // Reached only when no exception was thrown; on an exception the catch blocks
                // print the trace and result stays null.
                httpURLCon.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Same result mapping as PostImageTask, with a null guard because this task's
            // doInBackground returns null rather than "".
            if(request.listener != null){

                NDCommonResult comResult;
                try {
                    // result is null when the upload failed or returned no body
                    if (result != null && !result.isEmpty()) {
                        JSONObject json = new JSONObject(result);
                        if (!json.has("error")) {
                            comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, result);
                        }else {
                            comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, result);
                        }
                    } else {
                        comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY, result);
                    }
                } catch (JSONException e) {
                    comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, result);
                }

                request.listener.onNetworkBackListener(comResult,result);
            }

        }

    }

    /**
     * Form POST to the https base URL, carrying the app User-Agent from getUserAgent and the
     * device-id cookie.
     */
    private static class PostHttpsTask extends AsyncTask<Void, Void, String> {

        private NDBaseRequest request;
        private NDNetwokConfigInteface netconfig;
        private Context context;

        public PostHttpsTask(NDBaseRequest request, NDNetwokConfigInteface netconfig , Context context){
            this.request = request;
            this.netconfig = netconfig;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            if(request.listener != null){

                NDCommonResult comResult;
                try {
                    if (!result.isEmpty()) {
                        JSONObject json = new JSONObject(result);
                        if (!json.has("error")) {
                            comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, result);
                        }else {
                            comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, result);
                        }
                    } else {
                        comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY, result);
                    }
                } catch (JSONException e) {
                    comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, result);
                }

                request.listener.onNetworkBackListener(comResult,result);
            }

        }

        @Override
        protected String doInBackground(Void... param) {
            // Create a new HttpClient and Post Header
            String returntext = "";
            try {
                BasicHttpParams httpparams = new BasicHttpParams();
                int timeout = DEFAULT_TIMEOUT;
                if(netconfig.getHttpConnectTimeOut() != 0){
                    timeout = netconfig.getHttpConnectTimeOut();
                }
                HttpConnectionParams.setConnectionTimeout(httpparams, timeout);
                HttpConnectionParams.setSoTimeout(httpparams, timeout);

                HttpPost httppost = new HttpPost(netconfig.getHttpSBaseUrl().concat(request.requestUrl));
                httppost.setHeader("User-Agent",NDHttpClient.getUserAgent(context));
                httppost.addHeader("cookie",Contants.DEVICEID + "=" + NDHttpClient.getDeviceId(context));
                // Builds one name/value pair per map entry, in the map's key order.
                ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
                Iterator iterator   =   request.requestParams.keySet().iterator();
                while (iterator.hasNext()){
                    String key   =   (String)iterator.next();
                    BasicNameValuePair pair = new BasicNameValuePair(key,request.requestParams.get(key));
                    postParameters.add(pair);
                }

                // URL-encodes the pairs as UTF-8 form data, e.g. {a:"1", b:"x y"} becomes the body
                // a=1&b=x+y.
                httppost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));

                // Each request gets a new registry and thread-safe connection manager with http on
                // 80 and https on 443, like GetTask.
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),443));
                ClientConnectionManager cm = new ThreadSafeClientConnManager(httpparams, schemeRegistry);
                DefaultHttpClient httpclient = new DefaultHttpClient(cm, httpparams);
// Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                NDHttpClient.logHeaders(response);
                StatusLine status = response.getStatusLine();
// Response Handler
                if(status.getStatusCode()==HttpStatus.SC_OK){
// Get hold of the response entity
                    HttpEntity entity = response.getEntity();
                    returntext = EntityUtils.toString(entity);
                }

                // Aborts the request after reading the body, closing the connection even when the
                // status was not 200.
                httppost.abort();

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return returntext;

        }

    }

    /**
     * Form POST to the service base URL. Its User-Agent comes from the http.agent system property
     * instead of getUserAgent, and it still sends the device-id cookie.
     */
    private static class PostTask extends AsyncTask<Void, Void, String> {

        private NDBaseRequest request;
        private NDNetwokConfigInteface netconfig;
        private Context context;

        public PostTask(NDBaseRequest request, NDNetwokConfigInteface netconfig , Context context){
            this.request = request;
            this.netconfig = netconfig;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            if(request.listener != null){

                NDCommonResult comResult;
                try {
                    if (!result.isEmpty()) {
                        JSONObject json = new JSONObject(result);
                        if (!json.has("error")) {
                            comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, result);
                        }else {
                            comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE, result);
                        }
                    } else {
                        comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY, result);
                    }
                } catch (JSONException e) {
                    comResult = NDCommonResult.resultWithData(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, result);
                }

                request.listener.onNetworkBackListener(comResult,result);
            }

        }

        @Override
        protected String doInBackground(Void... param) {
            // Create a new HttpClient and Post Header
            String returntext = "";
            try {
                BasicHttpParams httpparams = new BasicHttpParams();
                int timeout = DEFAULT_TIMEOUT;
                if(netconfig.getHttpConnectTimeOut() != 0){
                    timeout = netconfig.getHttpConnectTimeOut();
                }
                HttpConnectionParams.setConnectionTimeout(httpparams, timeout);
                HttpConnectionParams.setSoTimeout(httpparams, timeout);

                HttpPost httppost = new HttpPost(netconfig.getHttpServiceBaseUrl().concat(request.requestUrl));
                // http.agent holds the platform's default agent string. addHeader adds the header
                // rather than replacing an existing one.
                httppost.addHeader("User-Agent", System.getProperty("http.agent"));
                httppost.addHeader("cookie",Contants.DEVICEID + "=" + NDHttpClient.getDeviceId(context));
                ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
                // A null map leaves postParameters empty, so the request goes out with an empty
                // form body.
                if(request.requestParams != null){
                    Iterator iterator   =   request.requestParams.keySet().iterator();
                    while (iterator.hasNext()){
                        String key   =   (String)iterator.next();
                        BasicNameValuePair pair = new BasicNameValuePair(key,request.requestParams.get(key));
                        postParameters.add(pair);
                    }
                }


                httppost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
                // A new default client is created for each request, with no custom scheme
                // registry.
                DefaultHttpClient httpclient = new DefaultHttpClient();

// Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                NDHttpClient.logHeaders(response);
                StatusLine status = response.getStatusLine();
// Response Handler
                if(status.getStatusCode()==HttpStatus.SC_OK){
// Get hold of the response entity
                    HttpEntity entity = response.getEntity();
                    returntext = EntityUtils.toString(entity);
                }

                // Aborts the request after the body is read, closing the connection whatever the
                // status was.
                httppost.abort();

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return returntext;

        }

    }


}
