/*
 * Makes one blocking GET to the config address, with this app's package added as the pkg query
 * parameter, and returns the body decoded as UTF-8. It must not be called on the main thread,
 * because Android forbids network access there.
 */
package com.cc.promote.util;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the promote config for this app from the config server. CONFIG_URL is a placeholder like
 * the ad unit ids: until a real address is set, fetch returns "" and DownloadService stops at once.
 */
public class ApiClient {
    private static final String CONFIG_URL = "YOUR_PROMOTE_CONFIG_URL";

    private final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Returns the reply body on HTTP 200, or "" on any other answer or failure.
     */
    public String fetch() {
        HttpURLConnection conn = null;
        try {
            String url = Uri.parse(CONFIG_URL).buildUpon()
                    .appendQueryParameter("pkg", context.getPackageName()).build().toString();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A connect or read that stalls for 30 s throws, and the catch returns "".
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            // Any response code other than 200 returns "" without reading the body.
            if (conn.getResponseCode() != 200) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bs = new byte[8192];
            int len;
            // Copies in 8 KB chunks until the end of the stream, so the whole body is held in
            // memory.
            while ((len = in.read(bs)) != -1) {
                out.write(bs, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path, including the early return and the catch, so the connection is
            // always disconnected.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
