/*
 * Base screen for settings lists. onCreate sets the shared layout and toolbar, then initViews asks
 * the subclass to fill settingItems before an adapter is built from that list. Taps go to each
 * item's own action. Subclasses supply the title, the back behaviour, the item list and a hook
 * that runs once the list is shown.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import hydration.watertracker.waterreminder.drinkwaterreminder.BaseActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SettingItem;
import hydration.watertracker.waterreminder.widget.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSettingActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    protected List<SettingItem> settingItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting2);

        // When the inherited contentFailed flag is set, no toolbar or list is set up, so
        // recyclerView stays null.
        if (contentFailed) return;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(getTitleText());
        ab.setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    private void initViews() {
        // Map views from xml and initialize useful data
        recyclerView = (RecyclerView) findViewById(R.id.setting_list2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Must run before the adapter is created, so the first layout shows the subclass's items.
        buildItems();

        final SettingsAdapter settingsAdapter = new SettingsAdapter(settingItems);
        recyclerView.setAdapter(settingsAdapter);

        ItemClickSupport.get(recyclerView).setOnItemClickListener((item, position, view) -> {
            // Position -1 means the tapped view has no adapter position. That tap, and a tap on a
            // disabled item, are ignored. The action is called with a null parent and id 0, so
            // actions must not rely on those arguments.
            if (position == -1 || !settingItems.get(position).isEnable()) {
                return;
            }
            settingItems.get(position).getAction().onItemClick(null, view, position, 0);
        });

        onListReady();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            navigateBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /* Trigger button back action */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // navigateBack runs on the back key, but the event is still passed to the superclass
        // handler afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Valid only after initViews has set recyclerView; it rebuilds the items and redraws the whole
     * list.
     */
    protected void refreshList() {
        buildItems();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    protected abstract String getTitleText();

    protected abstract void navigateBack();

    protected abstract void buildItems();

    protected abstract void onListReady();

}
