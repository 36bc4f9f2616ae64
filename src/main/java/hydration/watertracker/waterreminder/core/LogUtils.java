/*
 * Sends encrypted error reports to a remote server and keeps a local log file. reportThrowable and
 * reportMessage build a form body on the caller's thread, then POST it from a new thread. The body
 * holds app version, device model, OS, screen, free storage, time zone and recent EventTracker
 * events, encrypted by CryptoUtils with the first 16 hex characters of an MD5 hash as key. The
 * instance from getInstance writes each message to logcat and passes INFO and higher to a
 * HandlerThread. That thread appends them, with timestamps, to tracker.log and deletes the file
 * once it passes 500 KB; readTrackerLog reads the same file back.
 */
package hydration.watertracker.waterreminder.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.joda.time.DateTime;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class LogUtils {
    /**
     * Created lazily by getInstance; the Context given on that first call is the one the instance
     * keeps.
     */
    private static LogUtils instance;
    private Context context;


    /**
     * Fire-and-forget: each call starts a new thread and returns at once, so the caller never
     * learns the result. Every Exception and Error is printed and swallowed. When content is null,
     * which both build methods return if key or encryption fails, the connection is opened but
     * nothing is written.
     */
    public static void uploadErrorReport(final Context context, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OutputStream output = null;
                InputStreamReader stream = null;
                try {
                    //Set the webpage address
                    URL print = new URL(getReportUrl(context));
                    //Open a connection from the webpage address
                    HttpURLConnection con = (HttpURLConnection) print.openConnection();
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    // Ten-second connect and read timeouts limit how long the worker thread can
                    // block on the server.
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(10000);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    con.setRequestProperty("Charset", "utf-8");
                    output = con.getOutputStream();
                    if (content == null) {
                        return;
                    }
                    // content is already form text, "to=...&version=...&data=...", so it is
                    // written as is; getBytes uses the platform default charset.
                    output.write(content.getBytes());
                    int responseCode = con.getResponseCode();
                    Log.e("LogUtils", "ResponseCode :" + responseCode);
                    // On HTTP 200 the body is read to the end and dropped; only the status code
                    // reaches logcat.
                    if (HttpURLConnection.HTTP_OK == responseCode) {//The response code is 200
                        // Get the input stream with the server's response.
                        stream = new InputStreamReader(con.getInputStream());

                        char[] tempChar = new char[1024];
                        StringBuffer responseString = new StringBuffer();
                        int charCount;
                        while ((charCount = stream.read(tempChar)) != -1) {
                            responseString.append(tempChar, 0, charCount);
                        }
                        Log.e("LogUtils", "Response:" + responseCode);
                    }
                    con.disconnect();
                } catch (MalformedURLException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (Error e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    try {
                        if (output != null) {
                            output.flush();
                            output.close();
                        }
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }
                }
            }
        }).start();

    }


    /**
     * The error-report server: the "report_url" setting in the "log_report" preferences, or the
     * address the code gives when it is not set.
     */
    public static String getReportUrl(Context context) {
        return context.getSharedPreferences("log_report", Context.MODE_PRIVATE)
                .getString("report_url", "http://www.reports.example/errorreport.php");
    }

    /**
     * commit() writes synchronously, so a later getReportUrl, including one on an upload thread,
     * sees the new value.
     */
    public static void setReportUrl(Context context, String url) {
        context.getSharedPreferences("log_report", Context.MODE_PRIVATE).edit().putString("report_url", url).commit();
    }

    /**
     * Building the report (package lookup, hashing, encryption) happens on the calling thread;
     * only the network POST moves to a background thread.
     */
    public static void reportThrowable(Context context, Throwable e, boolean isCrash) {
        String content = buildCrashReport(context, e, isCrash);
        uploadErrorReport(context, content);
    }

    public static void reportMessage(Context context, String message) {
        String content = buildReport(context, message);
        uploadErrorReport(context, content);
    }

    /**
     * Plain-text order: title line with version name and code, device line, recent events, then
     * the given message. Returns null when the key cannot be derived or encryption fails.
     */
    private static String buildReport(Context context, String content) {
        String appName = "unknown";
        // These fallbacks are used only if the package lookup below throws NameNotFoundException.
        int version = 46;
        try {
            appName = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        StringBuffer params = new StringBuffer();
        // The app developer's email
        String to = "error.log@reports.example";
        // URLEncoder.encode without a charset uses the platform default. The data value is left
        // open here and filled with the encoded ciphertext at the end.
        params.append("to=").append(URLEncoder.encode(to)).append("&version=")
                .append(version).append("&data=");
        String pwd = "email=" + to;
        String secretKey = (new Md5Util()).md5(pwd);
        // A hex MD5 is 32 characters, so when hashing succeeds the key is its first 16. An empty
        // or shorter result from md5 makes the whole report null.
        if (secretKey != null && !secretKey.equals("") && secretKey.length() >= 16) {//The key is the first 16 characters of the hash
            secretKey = secretKey.substring(0, 16);
        } else {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("Drink Water Reminder ").append(appName).append("_" + version + "\n").append("ReminderError").append("\n\n");
        sb.append("Model:").append(Build.MODEL).append(",OS:v").append(Build.VERSION.RELEASE)
                .append(",ScreenSize:").append(context.getResources().getDisplayMetrics().widthPixels)
                .append("x").append(context.getResources().getDisplayMetrics().heightPixels)
                .append(",Screen density:").append(context.getResources().getDisplayMetrics().densityDpi)
                .append(",Free Memory:").append(new StorageUtils().getFreeStorageMb()).append("M,")
                .append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)).append("\n\n");
        sb.append("Tracker:" + EventTracker.getRecentEvents() + "\n\n");
        sb.append(content + "\n");

        String info = sb.toString();

        // The full plain-text report, event trail included, goes to logcat at debug level before
        // it is encrypted.
        Log.d("LogUtils", info);

        byte[] data = CryptoUtils.encrypt(secretKey, info);
        if (data == null) {
            return null;
        }
        // The encrypted bytes become text through CryptoUtils.encode and finish the data
        // parameter.
        String t = CryptoUtils.encode(data);
        params.append(t);
        return params.toString();
    }


    /**
     * Same pipeline as buildReport, but the body is the throwable's stack trace and the title says
     * "_Crash_" or "_HandledException_". Order: title, device line, stack trace, blank line,
     * recent events.
     */
    private static String buildCrashReport(Context context, Throwable e, boolean isCrash) {
        String appName = "unknown";
        int version = 46;
        try {
            appName = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            ThrowableExtension.printStackTrace(e);
        }
        StringBuffer params = new StringBuffer();
        // Th app's email
        String to = "error.log@reports.example";
        params.append("to=").append(URLEncoder.encode(to)).append("&version=")
                .append(version).append("&data=");
        String pwd = "email=" + to;
        String secretKey = (new Md5Util()).md5(pwd);
        if (secretKey != null && !secretKey.equals("") && secretKey.length() >= 16) {//The key is the first 16 characters of the hash
            secretKey = secretKey.substring(0, 16);
        } else {
            return null;
        }

        // The trace is printed into an in-memory writer so its text can be placed inside the
        // report.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ThrowableExtension.printStackTrace(e, printWriter);

        StringBuffer sb = new StringBuffer();
        sb.append("Drink Water Reminder");

        if (isCrash) {
            sb.append("_Crash_");
        } else {
            sb.append("_HandledException_");
        }

        sb.append(appName).append("_" + version + "\n\n");

        sb.append("Model:").append(Build.MODEL).append(",OS:v").append(Build.VERSION.RELEASE)
                .append(",ScreenSize:").append(context.getResources().getDisplayMetrics().widthPixels)
                .append("x").append(context.getResources().getDisplayMetrics().heightPixels)
                .append(",Screen density:").append(context.getResources().getDisplayMetrics().densityDpi)
                .append(",Free Memory:").append(new StorageUtils().getFreeStorageMb()).append("M,")
                .append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)).append("\n\n");
        sb.append(writer.getBuffer()).append("\n");
        sb.append("\n");
        sb.append("Tracker:" + EventTracker.getRecentEvents()).append("\n");
        String info = sb.toString();

        Log.d("LogUtils", info);

        byte[] data = CryptoUtils.encrypt(secretKey, info);
        if (data == null) {
            return null;
        }
        String t = CryptoUtils.encode(data);
        params.append(t);
        return params.toString();
    }


    /**
     * Creates the single instance on first use; a Context passed on later calls is ignored.
     */
    public static LogUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LogUtils(context);
        }
        return instance;
    }

    @NonNull
    private final Handler handler;

    private LogUtils(Context context) {
        this.context = context;
        // One dedicated looper thread handles every file write in order, so entries never
        // interleave and callers never wait on disk I/O.
        final HandlerThread thread = new HandlerThread("LogUtilsThread");
        thread.start();
        String logPath = FileShareHelper.getLogDirPath(context);
        // 500 * 1024 = 512,000 bytes, the size past which LogWriter deletes tracker.log and starts
        // it again.
        handler = new LogWriter(thread.getLooper(), logPath, 500 * 1024);
    }


    public void debug(String tag, String msg) {
        writeLog(tag, Log.DEBUG, msg);
    }

    public void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public void log(String tag, String msg) {
        info(tag, msg);
    }

    public void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public void info(String tag, String msg) {
        writeLog(tag, Log.INFO, msg);
    }

    public void error(String tag, String msg) {
        writeLog(tag, Log.ERROR, msg);
    }

    public void warn(String tag, String msg) {
        writeLog(tag, Log.WARN, msg);
    }

    /**
     * A null message is dropped completely. Any other message goes to logcat under "WaterPet:"
     * plus the tag. A level not matched by the switch skips logcat but still reaches enqueue.
     */
    private void writeLog(String tag, int level, String msg) {
        if (msg == null) {
            return;
        }
        String mTag = "WaterPet:" + tag;
        switch (level) {
            case Log.WARN:
                Log.w(mTag, msg);
                break;
            case Log.VERBOSE:
                Log.v(mTag, msg);
                break;
            case Log.DEBUG:
                Log.d(mTag, msg);
                break;
            case Log.INFO:
                Log.i(mTag, msg);
                break;
            case Log.ERROR:
                Log.e(mTag, msg);
                break;
            default:
        }
        enqueue(tag, level, msg);
    }

    private void enqueue(String tag, int level, String msg) {
        // Android levels rise as ints (DEBUG 3, INFO 4, WARN 5, ERROR 6), so only INFO, WARN and
        // ERROR go to the file. For example, debug() output is seen only in logcat. The file entry
        // uses the bare tag, as "--tag:msg"; the level rides in msg.what, which handleMessage
        // ignores.
        if (level > Log.DEBUG) {
            String logmsg = tag + ":";
            handler.sendMessage(handler.obtainMessage(level, "--" + logmsg + msg));
        }
    }

    /**
     * Line breaks are turned to CRLF to match the "\r\n" separator LogWriter puts before each
     * entry. Logging at ERROR means the trace always reaches tracker.log as well as logcat.
     */
    public void logException(Throwable e, boolean isCrash) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ThrowableExtension.printStackTrace(e, printWriter);
        // Get the error message
        StringBuffer buffer = writer.getBuffer();
        if (isCrash) {
            error("LogUtils", "Crash:\n" + buffer.toString().replaceAll("\n", "\r\n"));
        } else {
            error("LogUtils", "HandledException:\n" + buffer.toString().replaceAll("\n", "\r\n"));
        }
    }


    /**
     * Runs on the looper passed in. Being a static nested class, it holds no reference to a
     * LogUtils instance.
     */
    static class LogWriter extends Handler {
        private String logDir;
        private final int maxSize;

        LogWriter(@NonNull Looper looper, String logDir, int maxSize) {
            super(looper);
            this.logDir = logDir;
            this.maxSize = maxSize;
        }


        @Override
        public void handleMessage(@NonNull Message msg) {
            // Each entry starts on a new CRLF line with the timestamp directly followed by the
            // text, for example "<timestamp>--Main:started".
            String log = "\r\n" + currentTimestamp() + msg.obj;
            FileWriter fw = null;
            try {
                File logFile = getLogFile();
                // The file is opened in append mode for each message and closed again, so it is
                // never held open between messages. If getLogFile or this constructor throws, fw
                // stays null and that entry is lost.
                fw = new FileWriter(logFile, true);
                fw.append(log);
                fw.flush();
                fw.close();
            } catch (IOException e) {
                if (fw != null) {
                    try {
                        fw.flush();
                        fw.close();
                    } catch (IOException e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }
                }
            }
        }

        private File getLogFile() {
            File logFile = new File(logDir, "tracker.log");
            // The size is checked before writing, so the file can grow past maxSize by one entry.
            // Once past it, the whole history is deleted and the file restarts with the current
            // entry.
            if (logFile.exists() && logFile.length() > maxSize) {
                logFile.delete();
            }

            return logFile;
        }
    }

    /**
     * Uses Joda-Time's current time in the default zone, on a 24-hour clock.
     */
    public static String currentTimestamp() {
        return DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns the whole file with every line ended by "\n"; readLine drops the "\r" of the CRLF
     * separators. The leading separator of the first entry gives an empty first line. Returns null
     * when the file is missing or any read fails, whereas an existing empty file gives an empty
     * builder.
     */
    public synchronized StringBuilder readTrackerLog() {
        File file = new File(FileShareHelper.getLogDirPath(context), "tracker.log");
        StringBuilder sb = new StringBuilder();
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // Decoding uses the platform default charset. Only fis is closed explicitly, which
                // releases the file under the wrapping readers.
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                return sb;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
            return null;
        }
        return null;
    }
}
