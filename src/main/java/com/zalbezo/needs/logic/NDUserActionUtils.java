/*
 * Builds small maps describing media events, one for a download size and two for the start and end
 * of playback. Each map goes through CommonUtil.PreprocessParams with the Context and is then
 * handed to sendToSever, whose body is empty.
 */
package com.zalbezo.needs.logic;

import android.content.Context;

import com.zalbezo.needs.app.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class NDUserActionUtils {

    /**
     * length goes into the data entry unchanged, so the caller decides how the size is formatted.
     */
    public static void logUserMediadowload(Context _context, String length) {
        //用户流量统计 media download
        Map<String, String> options = new HashMap<>();
        options.put("module", "media");
        options.put("action", "download");
        options.put("message ", "size");
        options.put("data", length);

        sendToSever(CommonUtil.PreprocessParams(options, _context));
    }

    public static void logUserMediaStart(Context _context, String cId, String lId) {
        //start play media
        Map<String, String> options = new HashMap<>();
        options.put("module", "media");
        options.put("action", "start");
        // cId and lId are passed through as strings under the keys written here.
        options.put("cId ", cId);
        options.put("lId ", lId);

        sendToSever(CommonUtil.PreprocessParams(options, _context));
    }

    public static void logUserMediaEnd(Context _context, String cId, String lId, long len) {
        //end play media
        Map<String, String> options = new HashMap<>();
        options.put("module", "media");
        options.put("action", "end");
        options.put("cId ", cId);
        options.put("lId ", lId);
        // The play length becomes a string by concatenation, so 1500 is sent as "1500".
        options.put("endlen", "" + len);

        sendToSever(CommonUtil.PreprocessParams(options, _context));
    }

    // Sending user events is currently disabled.
    private static synchronized void sendToSever(Map<String, String> Options) {
    }
}
