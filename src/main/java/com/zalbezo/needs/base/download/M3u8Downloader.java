/*
 * Downloads one HLS video for an id. A single background thread fetches the playlist over HTTP and
 * turns each line containing "ts" into a Multimedia target under downloadDir/vid/. It then passes
 * that list to a TSDownloader. When the TSDownloader reports success, a rewritten playlist that
 * points at the local segment files is written to downloadDir/vid.m3u8, and the caller's listener
 * is told. Errors from every stage go to that same listener. start() first calls stop(false),
 * which stops the segment downloader and blocks until the previous task ends, so one instance runs
 * one load at a time. isDownloading and tsDownloader are written both by the worker task and by
 * the TSDownloader callbacks.
 */
package com.zalbezo.needs.base.download;

import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class M3u8Downloader {
    
    private static String TAG = M3u8Downloader.class.getSimpleName();
    
    private static final Pattern TS_PATTERN = Pattern.compile("(http://[^/]*)(.*\\.ts)");
    
    
    private String vid;
    private int bitRate = 0;
    private M3u8DownloadListener listener = null;
    private TSDownloader tsDownloader = null;
    /**
     * Set true when a worker task begins running. Cleared by stop and by the segment downloader's
     * success and error callbacks.
     */
    private boolean isDownloading = false;
    /**
     * Created lazily by start() as a single-thread executor, so submitted tasks run one at a time
     * in order. stop(true) shuts it down and clears it, so the next start() builds a new one.
     */
    private ExecutorService executorService = null;

    // 线程池中任务的执行情况
    private Future<?> future = null;
    /**
     * Playlist address handed to every LoadVideoThread. Only the second constructor sets it.
     */
    private String m3u8Url = "";

    /**
     * With this constructor m3u8Url stays "", and that empty string is what LoadVideoThread passes
     * to downloadTS, which then reports an empty playlist.
     */
    public M3u8Downloader(String vid, int bitRate) {
        this.vid = vid;
        this.bitRate = bitRate;
    }
    /**
     * Leaves bitRate at 0. Each start() fetches the given m3u8Url again.
     */
    public M3u8Downloader(String vid, String m3u8Url){
        this.vid=vid;
        this.m3u8Url=m3u8Url;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * 开始进行下载
     */
    public void start() {
        // An empty vid is logged and reported to the listener, but execution still continues to
        // the stop and submit below.
        if (M3u8Util.isEmpty(vid)) {
            String errorMessage = M3u8Util.toString("vid is null");
            Log.e("PolyvDownloader", errorMessage);
            if (listener != null)
                listener.onDownloadError(errorMessage);
        }
        // Stops any running segment download and blocks the caller until the previous task
        // finishes. This keeps a new task from overlapping one that uses the same tsDownloader and
        // target folder.
        stop(false);
        if (executorService == null)
            executorService = Executors.newSingleThreadExecutor();
        // The Future is kept so that a later stop can wait on this task.
        future = executorService.submit(new LoadVideoThread(vid, m3u8Url));

    }

    /**
     * 停止下载
     */
    public synchronized void stop() {
        // Leaves the executor, listener and segment downloader in place for a later start().
        stop(false);
    }

    /**
     * @param isDestroy true 销毁该下载者
     */
    public synchronized void stop(boolean isDestroy) {

        // 停止下载并等待，要求在子线程中执行
        if (tsDownloader != null)
            tsDownloader.stop();

        // get() blocks until the task returns. An interruption, or an exception thrown inside the
        // task, is flattened into one string and passed to the listener instead of propagating to
        // the caller.
        if (future != null && !future.isDone()) {
            try {
                future.get();// 等待任务执行结束
            } catch (InterruptedException e) {
                String errorMessage = M3u8Util.getExceptionFullMessage(e, -1);
                if (listener != null)
                    listener.onDownloadError(errorMessage);
            } catch (ExecutionException e) {
                String errorMessage = M3u8Util.getExceptionFullMessage(e, -1);
                if (listener != null)
                    listener.onDownloadError(errorMessage);
            }

        }
        isDownloading = false;
        // Destroying releases the segment downloader and shuts down the executor without
        // interrupting a task already queued. It also drops the listener, so a later start()
        // reports nothing until a listener is set again.
        if (isDestroy) {
            if (tsDownloader != null) {
                tsDownloader.destroy();
                tsDownloader = null;
            }
            if (executorService != null) {
                executorService.shutdown();
                executorService = null;
            }
            listener = null;
            future = null;
        }
    }

    /**
     * Replaces the listener for all later progress, error and success reports. It may be null,
     * because every caller checks for null first.
     */
    public void setM3u8ProressListener(M3u8DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the executor thread. A null or empty playlist is reported as an error and nothing
     * else happens; otherwise the segment list is built and the segment downloader is started.
     */
    private void downloadTS(String uri) {
        // 下载ts文件
        final String m3u8data = getM3U8Data(uri);
        if (TextUtils.isEmpty(m3u8data)) {
                if (listener != null)
                    listener.onDownloadError("m3u8没有数据");
        } else {

            final List<Multimedia> multimedias = getTSFileList(m3u8data, vid);
            // Created only when none exists. The success and error callbacks below destroy it and
            // null the field, so the next run builds a new one with this listener.
            if (tsDownloader == null) {
                tsDownloader = new TSDownloader();
                tsDownloader.addDownloadListener(new M3u8DownloadListener() {

                    @Override
                    public void onDownloadSuccess() {

                        // TS下载完成，下载M3U8文件key
                        boolean isExecuteSuccess = downloadM3U8Key(m3u8data);

                        isDownloading = false;
                        if (tsDownloader != null) {
                            tsDownloader.destroy();
                            tsDownloader = null;
                        }
                        // The caller hears onDownloadSuccess only if the local playlist was
                        // written. A failed write has already raised onDownloadError inside
                        // downloadM3U8Key.
                        if (isExecuteSuccess && listener != null) {
                            listener.onDownloadSuccess();
                        }
                    }

                    // The segment downloader's start event is not forwarded to the caller.
                    @Override
                    public void onDownloadStart() {}

                    @Override
                    public void onDownloadProgress(long current, long total) {
                        // Forwarded unchanged, in whatever units TSDownloader reports.
                        if (listener != null)
                            listener.onDownloadProgress(current, total);
                    }

                    @Override
                    public void onDownloadError(String errorInfo) {
                        // The segment downloader is destroyed and dropped before the caller is
                        // notified, so a following start() gets a fresh one.
                        if (tsDownloader != null) {
                            tsDownloader.destroy();
                            tsDownloader = null;
                        }

                        isDownloading = false;
                        if (listener != null)
                            listener.onDownloadError(errorInfo);
                    }
                    
                });
            }
            tsDownloader.start(multimedias);
        }
    }
    /**
     * Every target gets the same directory, downloadDir + vid + separator, and the URL segment's
     * last path part as its file name.
     */
    private static List<Multimedia> getTSFileList(String m3u8data, String vid) {
        /**
         * 直接提取每一个ts文件
         */
            Pattern p = Pattern.compile(".*ts");
            Matcher m = p.matcher(m3u8data);
            List<Multimedia> multimedias = new ArrayList<Multimedia>();
            StringBuilder filePath = new StringBuilder();
            while (m.find()) {
                String tsUrl = m.group();//ts的下载网络地址
                Uri tsUri = Uri.parse(tsUrl);
                String fileName = tsUri.getLastPathSegment();
                // The builder is reused across iterations, so it is emptied before each path is
                // built.
                filePath.delete(0,filePath.length());
                filePath.append(M3u8Util.getDownloadDir())
                        .append(vid).append(File.separator); // where the local playlist points
                multimedias.add(new Multimedia(tsUrl, filePath.toString(), fileName));
            }
            return multimedias;

    }
    /**
     * A synchronous GET on the calling thread with a fixed User-Agent. An IOException or a URL
     * okhttp refuses (an empty one) yields null, which downloadTS treats as an empty playlist.
     */
    private String getM3U8Data(String m3u8uri) {
            Uri uri = Uri.parse(m3u8uri);
            String m3u8 = null;
            try {
                Response response = OkHttpUtils.get()
                        .addHeader("User-Agent", "dalvodex-android-sdk")
                        .url(m3u8uri)
                        .build()
                        .execute();
                ResponseBody body = response.body();
                // Reads the whole response body into one String on the executor thread.
                m3u8 = body.string();
                
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            return m3u8;
    }
    /**
     * Counts down tries: each errorOccured spends one. While tries remain it sleeps timeToWait;
     * when the count reaches zero it throws instead. With the defaults (3, 2000 ms), the first two
     * failures each wait 2 s and the third throws "Retry Failed: Total 3 attempts made at interval
     * 2000ms".
     */
    class RetryOnExceptionStrategy {

        /** default 3 times */
        public static final int DEFAULT_RETRIES = 3;

        /** default 2 secs */
        public static final long DEFAULT_WAIT_TIME_IN_MILLI = 2000;// 2 seconds
        private int numberOfRetries;

        /** Instantiates a new retry on exception strategy. */
        public RetryOnExceptionStrategy() {
            this(DEFAULT_RETRIES, DEFAULT_WAIT_TIME_IN_MILLI);
        }

        /**
         * Instantiates a new retry on exception strategy.
         *
         * @param numberOfRetries
         *            the number of retries
         * @param waitTimeInMilliSec
         *            the wait time in milli sec
         */
        public RetryOnExceptionStrategy(int numberOfRetries, long waitTimeInMilliSec) {
            super();
            this.numberOfRetries = numberOfRetries;
            // With numberOfRetries 0, shouldRetry is false at once and the first errorOccured
            // throws.
            numberOfTriesLeft = numberOfRetries;
            this.timeToWait = waitTimeInMilliSec;
        }

        /** The number of tries left. */
        private int numberOfTriesLeft;

        /** The time to wait. */
        private long timeToWait;

        /**
         * Should retry.
         *
         * @return true, if successful
         */
        public boolean shouldRetry() {

            return numberOfTriesLeft > 0;
        }

        /**
         * Error occured.
         *
         * @throws Exception
         *             the exception
         */
        public void errorOccured() throws Exception {

            numberOfTriesLeft--;

            if (!shouldRetry()) {
                throw new Exception(
                        "Retry Failed: Total " + numberOfRetries
                                + " attempts made at interval " + getTimeToWait() + "ms");
            }
            waitUntilNextTry();
        }

        /**
         * Gets the time to wait.
         *
         * @return the time to wait
         */
        public long getTimeToWait() {

            return timeToWait;
        }

        /**
         * Wait until next try.
         */
        private void waitUntilNextTry() {

            try {
                // An interrupt ends the wait early. Because it is swallowed, the thread's
                // interrupt flag stays cleared.
                Thread.sleep(getTimeToWait());
            } catch (InterruptedException ignored) {
            }
        }

    }
    /**
     * Writes the rewritten playlist to downloadDir/<vid>.m3u8, replacing any earlier file. Open,
     * write and close failures are each reported through the listener; open and write failures
     * return false.
     */
    private boolean downloadM3U8Key(String m3u8data){
        // Tag lines are kept, and each URI line becomes vid/<last path part>. This matches where
        // getTSFileList placed the segments, relative to the playlist written beside the vid
        // folder.
        String newM3u8 = M3u8Util.getNewM3u8(m3u8data,vid);
            // 写入本地文件
            StringBuilder fileName = new StringBuilder();
            fileName.append(vid).append(".m3u8");
            Log.e(TAG,"download  self m3u8 =========>  " + fileName.toString());
            File saveDir = new File(M3u8Util.getDownloadDir());
            File m3u8File = new File(saveDir,fileName.toString());
            FileOutputStream fos = null;
            try {
                 fos = new FileOutputStream(m3u8File);
                fos.write(newM3u8.getBytes());
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                String errorMessage = M3u8Util.getExceptionFullMessage(e, -1);
                Log.e(TAG,errorMessage);
                if (listener != null)
                    listener.onDownloadError(errorMessage);
            } catch (IOException e) {
                e.printStackTrace();
                String errorMessage = M3u8Util.getExceptionFullMessage(e, -1);
                Log.e(TAG,errorMessage);
                if (listener != null)
                    listener.onDownloadError(errorMessage);
            } finally {
                // A close failure after a successful write is reported, but it does not change the
                // true that was already returned.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        String errorMessage = M3u8Util.getExceptionFullMessage(ex, -1);
                        Log.e(TAG,errorMessage);
                        if (listener != null)
                            listener.onDownloadError(errorMessage);
                    }
                }
            }
            return false;
    }
    /**
     * Task submitted by start(). It carries its own copy of vid and the playlist URL, and reads
     * the outer listener and tsDownloader through downloadTS.
     */
    private class LoadVideoThread implements Runnable{
        private String vid;
        private String url;
        public LoadVideoThread(String vid,String url){
            this.vid=vid;
            this.url=url;
        }

        @Override
        public void run() {
            // Lowers the priority of the executor's only thread, which stays lowered for later
            // tasks on that thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            isDownloading = true;
            downloadTS(url);
        }
    }
}
