// Stand-in for the Google Fit API (play-services-fitness; no version of it is served here, and its
// Play services host is not on the device). A small working replacement of the members the app calls
// that keeps the values it is given: files/google-fit/<account>/<data type>.properties holds one
// line per data point, <its time in milliseconds>#<n> = <its value>. Writing needs the data type's Fit
// scope granted to the signed-in account; disableFit takes the Fit scopes back.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    private final Context context;
    private final GoogleSignInAccount account;

    HistoryClient(Context context, GoogleSignInAccount account) {
        this.context = context.getApplicationContext();
        this.account = account;
    }

    /** Replaces the data set's type's points inside the request's time interval by its points. */
    public Task<Void> updateData(DataUpdateRequest request) {
        DataSet dataSet = request.getDataSet();
        DataType type = dataSet.getDataSource().getDataType();
        if (account == null || !account.getGrantedScopes().contains(new Scope(type.getScope()))) {
            // 5000: the app has no Fit access (FitnessStatusCodes.NEEDS_OAUTH_PERMISSIONS)
            return Tasks.forException(new ApiException(new Status(5000)));
        }
        // The read, trim and write run at once on the calling thread, under a lock shared by all
        // clients, and the returned task is already finished, whereas the real client does this
        // work asynchronously through Google Play services.
        synchronized (HistoryClient.class) {
            try {
                File file = file(type);
                Properties points = load(file);
                long start = request.getStartTime(TimeUnit.MILLISECONDS);
                long end = request.getEndTime(TimeUnit.MILLISECONDS);
                for (String key : points.stringPropertyNames()) {
                    long time = Long.parseLong(key.split("#")[0]);
                    if (time >= start && time < end) {
                        points.remove(key);
                    }
                }
                int index = 0;
                for (DataPoint point : dataSet.getDataPoints()) {
                    // points at one time are told apart by their place in the data set
                    points.setProperty(point.getTimestamp(TimeUnit.MILLISECONDS) + "#" + index++,
                            Float.toString(point.getValue(type.getField()).asFloat()));
                }
                File dir = file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    points.store(out, type.getName());
                }
                return Tasks.forResult(null);
            } catch (IOException | NumberFormatException e) {
                return Tasks.forException(e);
            }
        }
    }

    private File file(DataType type) {
        String name = account.getEmail() == null ? "default" : account.getEmail().replaceAll("[^A-Za-z0-9._@-]", "_");
        return new File(new File(new File(context.getFilesDir(), "google-fit"), name), type.getName() + ".properties");
    }

    private static Properties load(File file) throws IOException {
        Properties points = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                points.load(in);
            }
        }
        return points;
    }
}
