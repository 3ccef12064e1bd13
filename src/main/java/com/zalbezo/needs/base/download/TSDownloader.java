/*
 * Downloads a list of video segments in parallel and reports progress, success or failure to a
 * listener. start submits one TSDownloadRunnable per segment to a fixed thread pool. Each task
 * writes its segment to a temporary file, renames it when its size matches the server's length,
 * and bumps a shared success or error counter. The task whose result brings the counters to the
 * total checks every file once and fires the final callback. Callers set the listener, call start,
 * may call stop to halt work that has not begun, and call destroy last.
 */
package com.zalbezo.needs.base.download;

import android.os.Process;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

/**
 * 下载工具，下载逻辑在这个类实现M3U8 视频的下载，内部使用异步线程池进行大量的TS文件下载
 * 具体调用步骤，首先new TSDownloader();然后设置addDownloadListener，最后调用start开始下载
 */
public class TSDownloader {

    /**
     * 线程池
     */
    private ExecutorService executorService;

    /**
     * Log tag shared by the debug output of the completion check.
     */
    private static String TAG = "TSDownloader";
    /**
     * 锁
     */
    private Object lock = new Object();
    /**
     * 总数量
     */
    private long total = 0;

    /**
     * 下载进度返回的接口类
     */
    private M3u8DownloadListener listener = null;

    /**
     * 表示需要下载的ts文件集合
     */
    private List<Multimedia> multimedias = null;

    /**
     * 表示封装好的Future，主要目的是让外围可以取消任务
     */
    private List<Future<?>> futureList = null;

    /**
     * 是否正在执行最后统计的标志
     */
    private boolean isExecuteAccounting = false;

    /**
     * 是否已经暂停
     */
    private boolean isStop = false;

    /**
     * Segments that were already on disk or were fully written in this start, bumped from worker
     * threads.
     */
    private AtomicInteger downloaded = new AtomicInteger(0);

    /**
     * Segments whose download ended in EXCEPTION or DOWNLOAD_LENGTH_ERROR in this start.
     */
    private AtomicInteger errorCount = new AtomicInteger(0);

    public TSDownloader() {
        // The pool has one thread per reported processor, or two if the count comes back as zero.
        int core = Runtime.getRuntime().availableProcessors();
        if (core == 0) {
            core = 2;
        }
        executorService = Executors.newFixedThreadPool(core);
    }

    /**
     * 添加下载监听
     */
    public void addDownloadListener(M3u8DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Segment count set by the latest start, or zero before any start.
     */
    public long getTotal() {
        return total;
    }

    /**
     * 暂停工作，任务下次可以启动
     */
    public synchronized void stop() {
        // Does nothing before start or after an earlier stop, because futureList is only non-null
        // between those calls.
        if (futureList != null) {
            isStop = true;
            for (Future<?> future : futureList) {
                // cancel(false) does not interrupt a task that is already running; such a task
                // only checks isStop before its request. If cancel fails, get waits for the task,
                // and an interrupt or a failure inside it goes to the listener.
                if (!future.isDone() && !future.cancel(false)) {
                    try {
                        future.get();
                    } catch (InterruptedException e) {
                        if (listener != null) {
                            listener.onDownloadError(M3u8Util.getExceptionFullMessage(e, -1));
                        }
                    } catch (ExecutionException e) {
                        if (listener != null) {
                            listener.onDownloadError(M3u8Util.getExceptionFullMessage(e, -1));
                        }
                    }
                }
            }
            futureList = null;
        }
    }


    /**
     * 开始执行下载工作
     */
    public synchronized void start(List<Multimedia> multimedias) {
        if (multimedias != null && !multimedias.isEmpty()) {
            // Only the first segment's directory is created and checked; every other segment is
            // written to its own getFileDir.
            File targetDir = new File(multimedias.get(0).getFileDir());
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            if (!targetDir.exists()) {
                if (listener != null) {
                    listener.onDownloadError("文件目录创建失败");
                }
                return;
            }
            // Clearing the flag lets the final check run again for this new list.
            isExecuteAccounting = false;
            this.multimedias = multimedias;
            total = multimedias.size();
            downloaded.set(0);
            errorCount.set(0);

            isStop = false;
            futureList = new ArrayList<>();
            for (Multimedia multimedia : multimedias) {
                // Tasks run in submission order across the pool threads; each Future is kept so
                // stop can cancel it.
                futureList.add(executorService.submit(new TSDownloadRunnable(multimedia)));
            }
        } else {
            if (listener != null) {
                listener.onDownloadError("没有ts文件下载列表");
            }
        }
    }


    /**
     * shutdown lets already submitted tasks finish but rejects new ones, so a later start would
     * fail at submit.
     */
    public void destroy() {
        listener = null;
        multimedias = null;
        futureList = null;
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    /**
     * ts文件下载的返回值枚举类
     */
    private enum TSDownloadReturn {
        /**
         * NORMAL and STOP are not failures; the other two are counted in errorCount.
         */
        NORMAL, STOP, EXCEPTION, DOWNLOAD_LENGTH_ERROR;

        /**
         * 表示已下载的数量
         */
        private int downloadedCount = 0;

        public int getDownloadedCount() {
            return downloadedCount;
        }

        public void setDownloadedCount(int downloadedCount) {
            this.downloadedCount = downloadedCount;
        }

        /**
         * Only the two error results count as failures; NORMAL and STOP do not.
         */
        static boolean isFailure(TSDownloadReturn r) {
            return r == EXCEPTION || r == DOWNLOAD_LENGTH_ERROR;
        }
    }

    private class TSDownloadRunnable implements Runnable {
        private Multimedia multimedia;

        public TSDownloadRunnable(Multimedia multimedia) {
            this.multimedia = multimedia;
        }

        @Override
        public void run() {
            // Background priority keeps many parallel downloads from competing with the app's
            // foreground threads.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // A task skipped here is counted neither as downloaded nor as an error, so the final
            // check never runs for this list.
            if (isStop) {
                return;
            }

            // 执行下载，收集下载结果的返回值
            TSDownloadReturn tsRet = downloadM3U8TS();

            if (TSDownloadReturn.isFailure(tsRet)) {
                errorCount.incrementAndGet();
            }

            //如果条件满足，执行最后的回调
            if (tsRet != TSDownloadReturn.STOP) {
                // Example with total 3: two segments succeed and one fails, so 2 + 1 = 3, and the
                // last finisher runs the check below.
                synchronized (lock) {
                    // The segments of this download finished so far. Adding errorCount makes the
                    // sum reach total once every segment has ended, whether it succeeded or failed.
                    int downloadResultCount = downloaded.get() + errorCount.get();
                    Log.d(TAG, "downloadResultCount   ===  " + downloadResultCount + "  total  " + total);
                    Log.d(TAG, "isExecuteAccounting  state   ===  " + isExecuteAccounting);

                    if (downloadResultCount == total && !isExecuteAccounting) {
                        //设置标志，后续对这里的统计已经比对，产生信息的回调，只需要做一次，不要重复执行
                        isExecuteAccounting = true;


                        boolean isOk = true;

                        //在所有下载结束后，还需要校验一下，文件是否存在
                        Multimedia localMultimedia;
                        File targetDir;
                        File localFile;
                        // Checking every file on disk makes a failed segment end the batch with
                        // onDownloadError, not onDownloadSuccess.
                        for (int j = 0; j < multimedias.size(); j++) {
                            localMultimedia = multimedias.get(j);
                            targetDir = new File(localMultimedia.getFileDir());
                            localFile = new File(targetDir, localMultimedia.getFileName());
                            if (!localFile.exists()) {
                                Log.e("TSDownloader", M3u8Util.toString("{0}没有下载成功",  localMultimedia.toString()));
                                isOk = false;
                            }
                        }
                        if (isOk) {
                            if (listener != null) {
                                listener.onDownloadSuccess();
                            }
                        } else {
                            if (listener != null) {
                                listener.onDownloadError("下载失败，ts没有下载完全");
                            }
                        }
                    }
                }
            }
        }

        /**
         * 下载ts文件，直接采用最简单的，InputStream读取，FileOutputStream写入
         */
        private TSDownloadReturn downloadM3U8TS() {
            // On a NORMAL result the count is stored on the constant itself; run never reads it.
            TSDownloadReturn tsRet = TSDownloadReturn.NORMAL;
            File targetFile = new File(multimedia.getFileDir(), multimedia.getFileName());

            //如果目标文件存在的话，就直接返回
            if (targetFile.exists()) {
                // A file already on disk counts as done without a request, so a restarted list
                // only fetches the missing segments.
                int currentDownloaded = downloaded.incrementAndGet();

                if (listener != null) {
                    listener.onDownloadProgress(currentDownloaded, total);
                }
                tsRet = TSDownloadReturn.NORMAL;
                tsRet.setDownloadedCount(currentDownloaded);
                return tsRet;
            }

            //先写入tmp文件，写入完毕再改正名称
            File tmpFile = new File(multimedia.getFileDir(), multimedia.getFileName().substring(0, multimedia.getFileName().indexOf(".")));

            //输出流
            FileOutputStream fos = null;
            //通道
            ReadableByteChannel rbc = null;
            //输入流
            InputStream in = null;

            try {

                // A second stop check right before the network request avoids opening a connection
                // after stop.
                if (isStop) {
                    return TSDownloadReturn.STOP;
                }
                //These are the bytes (or "block") that will be written in 1 cycle
                ByteBuffer bb = ByteBuffer.allocate(1024);
                // The request runs synchronously on the pool thread. Before the try, the temporary
                // name was cut at the first dot, e.g. seg1.ts becomes seg1.
                Response response = OkHttpUtils.get()
                        .addHeader("User-Agent", "dalvodex-android-sdk")
                        .url(multimedia.getUrl())
                        .build().execute();
                // Responses 200 and 206 are accepted; any other status is treated as EXCEPTION.
                if (response.code() == HttpURLConnection.HTTP_PARTIAL || response.code() == HttpURLConnection.HTTP_OK) {

                    // A length below zero is only logged here; the size comparison further down
                    // then fails, because the written file's size can't be negative.
                    long contentLength = response.body().contentLength();
                    if (contentLength < 0) {
                        Log.e("TSDownloader", M3u8Util.toString("内容长度错误 ContentLength={0},{1}", String.valueOf(contentLength), multimedia.toString()));
                    }
                    in = response.body().byteStream();
                    rbc = Channels.newChannel(in);
                    fos = new FileOutputStream(tmpFile);

                    FileChannel fc = fos.getChannel();

                    boolean isReadable = rbc.isOpen();
                    if (isReadable) {
                        int iRead;
                        // Each read fills up to 1024 bytes, and the loop ends when the body
                        // reports end of stream with -1.
                        while ((iRead = rbc.read(bb)) != -1) {
                            /* In this part we will WRITE the buffer out, NOTE that it's flip then write then clear */
                            bb.flip();
                            fc.write(bb);
                            bb.clear();
                        }
                    } else {
                        // Returning inside the try still runs the finally block, so the file
                        // stream is closed.
                        Log.e("TSDownloader", M3u8Util.toString("{0} rbc.isOpen() == false", multimedia.toString()));
                        return TSDownloadReturn.EXCEPTION;
                    }

                    long length = tmpFile.length();
                    // Example: a server length of 188000 with 188000 bytes written leads to the
                    // rename. With 150000 bytes written the temporary file stays and is
                    // overwritten on the next attempt, because FileOutputStream truncates it.
                    if (contentLength == length) {
                        //已经全部写入磁盘，可以把临时文件修改成真实文件名
                        tmpFile.renameTo(targetFile);
                        // The progress callback runs on the pool thread, so listeners must switch
                        // threads before touching UI.
                        int currentDownloaded = downloaded.incrementAndGet();
                        if (listener != null) {
                            listener.onDownloadProgress(currentDownloaded, total);
                        }
                        tsRet.setDownloadedCount(currentDownloaded);
                        return tsRet;
                    } else {
                        Log.e("TSDownloader", M3u8Util.toString("{0}文件错误-网络长度contentLength：{1}，下载长度：{2}", multimedia.toString(), String.valueOf(contentLength), String.valueOf(length)));
                        return TSDownloadReturn.DOWNLOAD_LENGTH_ERROR;
                    }
                } else {
                    return TSDownloadReturn.EXCEPTION;
                }
            } catch (IOException | IllegalArgumentException e) {
                // Network or I/O errors and IllegalArgumentException become EXCEPTION, so the
                // segment is counted in errorCount.
                e.printStackTrace();
                return TSDownloadReturn.EXCEPTION;
            } finally {
                // Each close is in its own try, so a failure closing one stream still lets the
                // others close.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (rbc != null) {
                    try {
                        rbc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
