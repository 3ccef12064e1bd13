/*
 * Static helpers for the downloader. They pull names and paths out of URLs and fix the local
 * storage layout: Contants.VIDEO_PATH + "/", with a vid folder for segments and a vid.m3u8 beside
 * it. They also format messages and stack traces, hash strings, and delete a video's files.
 * getNewM3u8 and getDownloadDir set the layout that M3u8Downloader writes, and getLocalUriByVid
 * and deleteVideo read and remove it.
 */
package com.zalbezo.needs.base.download;

import android.net.Uri;

import com.zalbezo.needs.base.Contants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class M3u8Util {

    private static final String TAG = M3u8Util.class.getSimpleName();

    /**
     * 从m3u8的url得到M3u8文件名之前的路径。
     */
    public static String getPreUrlfromM3u8Url(String m3u8url){
        Uri uri = Uri.parse(m3u8url);
        String m3u8name = uri.getLastPathSegment();
        String path = uri.getPath();
        int nameIndex = path.lastIndexOf(m3u8name);
        return path.substring(0,nameIndex);
    }

    /**
     * 从m3u8的url得到M3u8的文件名。
     */
    public static String getM3u8NameFromUrl(String m3u8url) {
        Uri uri = Uri.parse(m3u8url);
        return uri.getLastPathSegment();
    }

    /**
     * 得到M3u8文件下载的路径
     */
    public static String getDownloadDir() {
        return Contants.VIDEO_PATH+"/";
    }


    /**
     * 根据ts的url得到vpid
     */
    public static String getVpidFromTsUrl(String tsurl) {
        // Joins the first four "-"-separated parts of the last path segment, so "a-b-c-d-5.ts"
        // gives "a-b-c-d". Fewer than four parts, or no path segment, throws inside the try and
        // returns null.
        String vpid = null;
        try {
            Uri uri = Uri.parse(tsurl);
            String[] parts = uri.getLastPathSegment().split("-");
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < 4; index++) {
                sb.append(parts[index]);
                sb.append("-");
            }
            sb.deleteCharAt(sb.length() - 1);
            vpid = sb.toString();
        } catch (Exception e) {

        }
        return vpid;
    }

    /**
     * Replaces "{0}", "{1}" and so on with params in order. For example, ("{0} of {1}", "3", "5")
     * gives "3 of 5". Empty text or no params returns the text unchanged, and a null param throws.
     */
    public static String toString(String text, String... params) {
        if (isEmpty(text) || params == null || params.length == 0)
            return text;
        int length = params.length;
        StringBuilder target = new StringBuilder();
        for (int i = 0; i < length; i++) {
            target.delete(0, target.length());
            target.append("{").append(i).append("}");
            text = text.replace(target.toString(), params[i]);
        }
        return text;
    }

    public static String sha1(String str) {
        // Returns 40 lowercase hex characters for the SHA-1 of the UTF-8 bytes, or "" if the
        // digest or encoding is unavailable. A null str throws.
        String sha1 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            crypt.update(str.getBytes("UTF-8"));
            sha1 = byteToHex(crypt.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sha1;
    }

    private static String byteToHex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            // The x conversion treats a byte as unsigned, so -1 becomes "ff" and 10 becomes "0a".
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the whole stack trace cut to readLength characters. -1, or a length beyond the text,
     * keeps all of it, and 0 gives "". Any other negative length makes substring throw, which is
     * caught, so the method returns "".
     */
    public static String getExceptionFullMessage(Exception e, int readLength) {
        if (e == null)
            return "";
        StringWriter errors = null;
        PrintWriter pw = null;
        try {
            errors = new StringWriter();
            pw = new PrintWriter(errors);
            e.printStackTrace(pw);
            String errorMessage = errors.toString();
            if (isEmpty(errorMessage))
                return "";
            // Only "\n" is removed, so the trace frames run together on one line.
            errorMessage = errorMessage.replaceAll("\n", "");
            if (readLength == -1) {
                readLength = errorMessage.length();
            } else if (errorMessage.length() < readLength) {
                readLength = errorMessage.length();
            }
            errorMessage = errorMessage.substring(0, readLength);
            return errorMessage;

        } catch (Exception ex) {
        } finally {
            if (pw != null)
                pw.close();
            try {
                if (errors != null)
                    errors.close();
            } catch (IOException ex) {
            }
        }
        return "";
    }
    /**
     * 根据视频ID返回本地视频Uri
     */
    public static Uri getLocalUriByVid(String vid) {
        // This is the same path that downloadM3U8Key writes, since getDownloadDir is VIDEO_PATH +
        // "/". Parsed without a scheme.
        StringBuilder sb = new StringBuilder();
        sb.append(Contants.VIDEO_PATH).append("/").append(vid).append(".m3u8");
        return Uri.parse(sb.toString());
    }
    public static boolean deleteVideo(String vid){
        StringBuilder localm3u8 = new StringBuilder();
        localm3u8.append(Contants.VIDEO_PATH).append("/").append(vid).append(".m3u8");
        File localm3u8File = new File(localm3u8.toString());
        // The playlist deletion result is ignored, so the return value reflects only the removal
        // of the segment folder.
        localm3u8File.delete();
        StringBuilder dir = new StringBuilder();
        dir.append(Contants.VIDEO_PATH).append(File.separator)
                .append(vid).append(File.separator);
        File videoPath = new File(dir.toString());
        return deleteDir(videoPath);
    }
    /**
     * Depth-first: children are removed before their parent. The first failure stops the walk and
     * leaves the rest. A missing path is not a directory, so delete returns false.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    public static String getNewM3u8(String m3u8data, String vid) {
        StringBuilder localM3u8 = new StringBuilder();
        // getBytes and InputStreamReader both use the default charset, so the text round-trips.
        // readLine accepts "\n" or "\r\n" endings, and output always uses "\n".
        ByteArrayInputStream bis = new ByteArrayInputStream(m3u8data.getBytes());
        BufferedReader br = new BufferedReader(new InputStreamReader(bis));
        try {
            for(String line = br.readLine();line != null;line=br.readLine()){
                if(line.startsWith("#")){
                    localM3u8.append(line);
                    localM3u8.append("\n");
                    continue;
                }
                if(line.length() > 0){
                    int index = line.lastIndexOf("/");
                    // The part before the last "/" (none in a plain file name) becomes vid's folder.
                    String local = vid + "/" + line.substring(index + 1);
                    localM3u8.append(local);
                    localM3u8.append("\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return localM3u8.toString();
    }
}
