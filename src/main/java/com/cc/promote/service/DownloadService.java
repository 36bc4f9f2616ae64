/*
 * Runs one remote configuration refresh each time the service is started, then stops itself.
 * onStart calls checkUpdate, whose background thread fetches the config through ApiClient. The
 * config is dropped if it is empty or older than the stored version; otherwise each field is
 * written into AdPreferences. When the free space reported for the cache directory exceeds 20,
 * downloadImages starts a second thread that caches the images referenced by the imgad, exitad and
 * self_ads lists and rewrites those lists to point at the local files. Every run ends with
 * stopMessage posted to the handler, which calls stopSelf on the main thread.
 */
package com.cc.promote.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cc.promote.data.AdPreferences;
import com.cc.promote.util.ApiClient;
import com.cc.promote.util.Md5Util;
import com.cc.promote.util.NetworkUtil;
import com.cc.promote.util.StorageUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService extends Service {
    /**
     * The only message code the handler acts on; any other code is ignored.
     */
    private final int stopMessage = 0x0000;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service, which
     * for a Service is the main thread. Worker threads therefore only post, and stopSelf runs on
     * the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == stopMessage) {
                Log.e("checkUpdate", "stop.....");
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e("checkUpdate", "start.....");
        checkUpdate(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /*
     * 检测app返回的数据信息，设置相关参数
     * */
    public synchronized void checkUpdate(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isConnected = NetworkUtil.isNetworkConnected(context);
                    if (isConnected) {
                        // Runs before the fetch, so it takes effect even when the fetch returns
                        // nothing usable.
                        AdPreferences.resetUpdate(context);
                        ApiClient apiClient = new ApiClient(context);
                        String updateData = apiClient.fetch();
                        // An empty string or an empty JSON array means there is no config. A null
                        // result would throw here and reach the catch below, which also stops the
                        // service.
                        if (updateData.equals("") || updateData.equals("[]")) {
                            handler.sendEmptyMessage(stopMessage);
                            return;
                        }
                        JSONObject jo = new JSONObject(updateData);
                        int showVersion = jo.optInt("version");
                        // Older configs are ignored, but an equal version is applied again. With 5
                        // stored, version 4 stops here and version 5 overwrites every field. A
                        // config without "version" reads as 0.
                        if (showVersion < AdPreferences.getVersion(context)) {
                            handler.sendEmptyMessage(stopMessage);
                            return;
                        }
                        AdPreferences.setVersion(context, jo.optInt("version"));
                        AdPreferences.setShow(context, jo.optInt("show"));
                        // Missing keys fall back to 5 for update_interval, 2 for ad_type, 0 for
                        // the other ints and "" for strings. downloadImages skips any list stored
                        // as "".
                        AdPreferences.setUpdateInterval(context, jo.optInt("update_interval", 5));
                        //set ad data by definetion config
                        AdPreferences.setMoreApp(context, jo.optString("moreapp", ""));
                        AdPreferences.setImgAd(context, jo.optString("imgad", ""));
                        AdPreferences.setTextAd(context, jo.optString("textad", ""));
                        AdPreferences.setExitAd(context, jo.optString("exitad", ""));
                        AdPreferences.setUpdate(context, jo.optString("update", ""));
                        AdPreferences.setAdType(context, jo.optInt("ad_type", 2));
                        AdPreferences.setSelfAds(context, jo.optString("self_ads", ""));
                        AdPreferences.setExtendsData(context, jo.optString("extends_data", ""));
                        StorageUtil storageUtil = new StorageUtil();
                        // Images are fetched only when the value returned for the cache directory
                        // is above 20. At exactly 20 or less the service stops with the new config
                        // saved but no images cached.
                        float availableSpace = storageUtil.getFreeSpaceMb(AdPreferences.getCacheDir(context));
                        if (availableSpace > 20) {
                            // Returns at once after starting its own thread. That thread's finally
                            // block sends the stop message, so none is sent here.
                            downloadImages(context);
                        } else {
                            handler.sendEmptyMessage(stopMessage);
                        }
                    } else {
                        handler.sendEmptyMessage(stopMessage);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(stopMessage);
                    ThrowableExtension.printStackTrace(e);
                } catch (Error e) {
                    handler.sendEmptyMessage(stopMessage);
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }).start();
    }

    /**
     * Creates the cache directory on the calling thread, then works through the imgad, exitad and
     * self_ads lists in that order. Each list is read back from AdPreferences, where checkUpdate
     * just stored it.
     */
    public void downloadImages(final Context context) {
        File cacheDir = new File(AdPreferences.getCacheDir(context));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //下载imgad广告图片
                    String imgAd = AdPreferences.getImgAd(context);
                    if (imgAd != null && !imgAd.equals("")) {
                        // A list that is not valid JSON throws out to the outer catch, so the
                        // lists after it are left unprocessed in this run.
                        JSONArray jsonArray = new JSONArray(imgAd);
                        JSONArray saveJsonArray = new JSONArray();  //保存下载成功的图片数据
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsONObject = jsonArray.getJSONObject(i);
                            // Each item has its own try, so an entry missing imgurl or marketurl
                            // is dropped while the rest continue.
                            try {
                                String packageName = jsONObject.optString("package", "");   //字段key：package
                                //获取配置表里面的图片地址
                                String imgurl = jsONObject.getString("imgurl");
                                Md5Util md5Util = new Md5Util();
                                //对图片地址加密，同时设置成加密后的图片保存名字
                                String imgname = md5Util.md5(imgurl);
                                //保存图片在本地
                                File savePath = new File(AdPreferences.getCacheDir(context) + "/" + imgname);
                                boolean isdown = false;
                                //判断图片是否存在，不存在就下载
                                if (savePath.exists()) {
                                    isdown = true;
                                } else {
                                    String file = downloadFile(imgurl, savePath);
                                    if (file != null) {
                                        isdown = true;
                                    }
                                }
                                if (isdown) {
                                    // The stored entry keeps only four fields: imgurl becomes the
                                    // local path, marketurl and package are copied, and showed is
                                    // reset to false.
                                    JSONObject js = new JSONObject();
                                    js.put("imgurl", savePath.getAbsolutePath());
                                    js.put("marketurl", jsONObject.getString("marketurl"));
                                    js.put("showed", false);
                                    js.put("package", packageName);
                                    saveJsonArray.put(js);
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        // Replaces the stored list with only the items whose image is on disk; if
                        // none succeed, the list becomes "[]".
                        AdPreferences.setImgAd(context, saveJsonArray.toString());
                    }
                    //下载exitad广告图片
                    String exitAd = AdPreferences.getExitAd(context);
                    if (exitAd != null && !exitAd.equals("")) {
                        JSONArray jsonArray = new JSONArray(exitAd);
                        JSONArray saveJsonArray = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Unlike imgad, exitad entries keep all their fields, and only
                            // app_icon is swapped for the local path. Entries whose icon fails are
                            // dropped.
                            JSONObject jsONObject = jsonArray.getJSONObject(i);
                            try {
                                String appicon = jsONObject.getString("app_icon");
                                Md5Util md5Util = new Md5Util();
                                String name = md5Util.md5(appicon);
                                File savePath = new File(AdPreferences.getCacheDir(context) + "/" + name);
                                boolean isdown = false;
                                if (savePath.exists()) {
                                    isdown = true;
                                } else {
                                    String file = downloadFile(appicon, savePath);
                                    if (file != null) {
                                        isdown = true;
                                    }
                                }
                                if (isdown) {
                                    jsONObject.put("app_icon", savePath.getAbsolutePath());
                                    saveJsonArray.put(jsONObject);
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        AdPreferences.setExitAd(context, saveJsonArray.toString());
                    }
                    //下载self_ads广告图片
                    String selfAds = AdPreferences.getSelfAds(context);
                    if (selfAds != null && !selfAds.equals("")) {
                        JSONArray jsonArray = new JSONArray(selfAds);
                        // self_ads entries are never dropped. An image that fails to download, or
                        // an entry without package, keeps its original value. A non-object element
                        // throws out of the loop to the outer catch, and the list is not saved.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsONObject = jsonArray.getJSONObject(i);
                            String appIcon = jsONObject.optString("app_icon", "");
                            String appCover = jsONObject.optString("app_cover", "");
                            String pkg = jsONObject.optString("package", "");
                            try {
                                if (!pkg.equals("") && !appIcon.equals("")) {
                                    Md5Util md5Util = new Md5Util();
                                    String name = md5Util.md5(appIcon);
                                    File savePath = new File(AdPreferences.getCacheDir(context) + "/" + name);
                                    boolean isdown = false;
                                    if (savePath.exists()) {
                                        isdown = true;
                                    } else {
                                        String file = downloadFile(appIcon, savePath);
                                        if (file != null) {
                                            isdown = true;
                                        }
                                    }
                                    if (isdown) {
                                        // This is the same object as jsONObject, so the change
                                        // lands in jsonArray, which is saved below.
                                        jsonArray.getJSONObject(i).put("app_icon", savePath.getAbsolutePath());
                                    }
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            // A separate try, so a failed icon does not prevent caching the cover.
                            try {
                                if (!pkg.equals("") && !appCover.equals("")) {
                                    Md5Util md5Util = new Md5Util();
                                    String name = md5Util.md5(appCover);
                                    File savePath = new File(AdPreferences.getCacheDir(context) + "/" + name);
                                    boolean isdown = false;
                                    if (savePath.exists()) {
                                        isdown = true;
                                    } else {
                                        String file = downloadFile(appCover, savePath);
                                        if (file != null) {
                                            isdown = true;
                                        }
                                    }
                                    if (isdown) {
                                        jsonArray.getJSONObject(i).put("app_cover", savePath.getAbsolutePath());
                                    }
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        AdPreferences.setSelfAds(context, jsonArray.toString());
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // Runs on every outcome, including an Error that the catch above does not
                    // handle.
                    handler.sendEmptyMessage(stopMessage);
                }
            }
        }).start();

    }

    /**
     * Copies a 200 response into savePath and returns its absolute path. Any other status returns
     * null and leaves savePath untouched. On an exception it returns null and deletes the partly
     * written file.
     */
    private String downloadFile(String urlStr, File savePath) {
        String filepath;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Allows 30 s to connect and 30 s between reads.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            int responseCode = conn.getResponseCode();
            Log.e("image url", responseCode + "/" + urlStr);
            if (responseCode == 200) {
                if (!savePath.exists() || savePath.length() == 0) {
                    savePath.createNewFile();
                }
                in = conn.getInputStream();
                out = new FileOutputStream(savePath);
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] bs = new byte[8192];
                int len;
                while ((len = in.read(bs)) != -1) {
                    out.write(bs, 0, len);
                }
                out.flush();
                filepath = savePath.getAbsolutePath();
            } else {
                filepath = null;
            }
        } catch (Error err) {
            // The output stream is closed before the partial file is deleted.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (savePath.exists()) {
                savePath.delete();
            }
            ThrowableExtension.printStackTrace(err);
            filepath = null;
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    ThrowableExtension.printStackTrace(e1);
                }
            }
            if (savePath.exists()) {
                savePath.delete();
            }
            ThrowableExtension.printStackTrace(e);
            filepath = null;
        } finally {
            // Closes both streams on every path; closing an output stream that the catch already
            // closed has no effect.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return filepath;
    }
}
