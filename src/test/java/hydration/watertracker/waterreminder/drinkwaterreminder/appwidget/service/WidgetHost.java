/*
 * Stands in for the home screen and the job scheduler in the widget tests. HomeScreen turns a
 * provider-wide update into an update of every widget id of that provider. Jobs records each
 * enqueued job's service and work item in two parallel lists before Robolectric records the job
 * too. runWork drains both lists in order, handing each intent to a newly created service. The
 * lists are static and shared, so a test must call clear() before it starts.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.service;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Test helper: what the system does for the widgets. The home screen shows each update a provider
 * sends (Robolectric's widget manager takes updates only by widget id), and the job scheduler runs
 * the work the providers enqueue for their JobIntentServices (Robolectric's only records the job).
 */
public final class WidgetHost {
    /**
     * work and services stay index-aligned: enqueue adds to both, and runWork removes index 0 from
     * both.
     */
    private static final List<JobWorkItem> work = new ArrayList<>();
    private static final List<ComponentName> services = new ArrayList<>();

    private WidgetHost() {
    }

    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds returns every placed widget of that provider, so all of them get the
            // same views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            services.add(job.getService());
            work.add(item);
            // The super call keeps Robolectric's own job record and its return value.
            return super.enqueue(job, item);
        }
    }

    /** Runs the enqueued work in its service, as the job scheduler would; returns how many. */
    public static int runWork() {
        int n = 0;
        // Work enqueued while an item is handled is appended to the list, runs before the loop
        // ends, and adds to the count.
        while (!work.isEmpty()) {
            Intent intent = work.remove(0).getIntent();
            String service = services.remove(0).getClassName();
            // Any service other than the rectangle one is run as the small round one.
            if (service.equals(RectangleAppWidgetUpdateService.class.getName())) {
                // A new service is built for each item, and onHandleWork runs directly on the test
                // thread.
                Robolectric.buildService(RectangleAppWidgetUpdateService.class).create().get().onHandleWork(intent);
            } else {
                Robolectric.buildService(SmallRoundAppWidgetUpdateService.class).create().get().onHandleWork(intent);
            }
            n++;
        }
        return n;
    }

    public static void clear() {
        work.clear();
        services.clear();
    }
}
