/*
 * Shows a static screen about the home-screen widget. Toolbar Up and the Back key both finish it,
 * and onStart logs a page view. Setup and tracking are skipped when contentFailed is set after the
 * layout loads.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.BaseActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;

public class WidgetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.features_widget);

        if (contentFailed) return;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.widget));
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (contentFailed) return;

        AnalyticsTracker.trackPageView(this,"Features/Widgets");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With failed content, Up falls through to the default handling instead of calling
        // closePage.
        if (contentFailed) return super.onOptionsItemSelected(item);

        if (item.getItemId() == android.R.id.home) {
            closePage();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and simply finishes, so the caller receives no explicit result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closePage() {
        WidgetActivity.this.finish();
    }

}
