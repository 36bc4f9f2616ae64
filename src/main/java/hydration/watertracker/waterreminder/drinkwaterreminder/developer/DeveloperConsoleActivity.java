/*
 * Shows a developer settings screen with five fixed rows: turn ads back on, reveal the stored
 * alarm list, reveal the stored fired-alarm list, fire a reminder notification, and toggle the
 * first-boot flag. onCreate sets up the toolbar and calls setupList, which builds the rows into
 * settingItems and attaches an adapter to the RecyclerView. A row click runs that row's action.
 * Most actions change a preference or a toggle field and then call refreshList, which rebuilds
 * every row from current state and notifies the adapter. Back and the toolbar up button both close
 * the screen through closeScreen.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.developer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import hydration.watertracker.waterreminder.core.KeyValueStore;
import hydration.watertracker.waterreminder.drinkwaterreminder.BaseActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ActionSettingItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ExtraRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ReminderSettings;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SettingItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.settings.SettingsAdapter;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler;
import hydration.watertracker.waterreminder.widget.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class DeveloperConsoleActivity extends BaseActivity {

    /**
     * Whether the alarm-list row shows its subtitle; kept on the activity so the value survives
     * refreshList rebuilding the rows, as does showFiredAlarmTimes below.
     */
    private boolean showAlarmTimes;
    private boolean showFiredAlarmTimes;
    /**
     * Rows in display order; the list object is created once, refilled in place by buildItems, and
     * this same object is handed to the adapter.
     */
    private List<SettingItem> settingItems = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting2);
        // Stops here when the inherited contentFailed flag is set, leaving recyclerView null and
        // no list built.
        if (contentFailed) return;

        reminderStore.debug("SettingFragment", "Enter setting");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Developer Console");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.setting_list2);
        setupList();
    }

    private void setupList() {
        SettingsAdapter adapter;
        recyclerView = (RecyclerView) findViewById(R.id.setting_list2);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        buildItems();
        adapter = new SettingsAdapter(settingItems);
        recyclerView.setAdapter(adapter);

        // Positions index straight into settingItems, so clicks follow buildItems' order.
        // NO_POSITION and disabled rows are ignored, and actions receive a null AdapterView, so
        // they must not use it.
        ItemClickSupport.get(recyclerView).setOnItemClickListener((recyclerView1, position, v) -> {
            if (position != RecyclerView.NO_POSITION && settingItems.get(position).isEnable()) {
                settingItems.get(position).getAction().onItemClick(null, v, position, 0);
            }
        });
    }

    /**
     * Fixed order, so positions 0 to 4 are ads, alarm list, fired list, notification and guide;
     * each create method reads current preferences and toggle fields, which is how a refresh picks
     * up changes.
     */
    private void buildItems() {
        settingItems.clear();
        settingItems.add(createAdsItem());
        settingItems.add(createAlarmItem());
        settingItems.add(createFiredAlarmItem());
        settingItems.add(createNotificationItem());
        settingItems.add(createGuideItem());
    }

    private SettingItem createGuideItem() {
        ExtraRecord performGuide = new ExtraRecord();
        performGuide.setTitle("Show Guide");
        performGuide.setShowSubtitle(false);
        performGuide.setShowImage(false);
        performGuide.setEnable(true);
        // Checked mirrors the first-boot flag; each click inverts that flag and rebuilds the rows
        // so the check follows it.
        performGuide.setChecked(settings.isFirstBoot());
        performGuide.setAction((adapterView, view, i, l) -> {
            settings.setFirstBoot(!settings.isFirstBoot());
            refreshList();
        });
        return performGuide;
    }

    private SettingItem createAdsItem() {
        ExtraRecord removeAdsItem = new ExtraRecord();
        removeAdsItem.setTitle("Open Ads");
        removeAdsItem.setShowSubtitle(false);
        removeAdsItem.setShowImage(false);
        // Checked means ads are shown. A click only clears the remove-ads flag, so once ads are
        // on, later clicks change nothing but still refresh.
        removeAdsItem.setChecked(!settings.isRemoveAds());
        removeAdsItem.setAction((adapterView, view, i, l) -> {
            if (settings.isRemoveAds()) {
                settings.setRemoveAds(false);
            }
            refreshList();
        });
        return removeAdsItem;
    }

    private SettingItem createNotificationItem() {
        ActionSettingItem notificationItem = new ActionSettingItem();
        notificationItem.setTitle("Show Water Drink Reminder Notification");
        notificationItem.setShowSubtitle(false);
        notificationItem.setShowImage(false);
        // Logs and calls ReminderScheduler.showReminderNotification; this row changes no state, so
        // it does not refresh the list.
        notificationItem.setAction(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                reminderStore.debug("SettingFragment", "Notification triggered by developer");
                ReminderScheduler.showReminderNotification(DeveloperConsoleActivity.this,
                        false, false, 0);
            }
        });
        return notificationItem;
    }

    private SettingItem createFiredAlarmItem() {
        ReminderSettings item = new ReminderSettings();
        item.setTitle("Show Notified Water Drink Reminder Times");
        item.setImageResId(R.drawable.icon_notificationon);
        item.setShowSubtitle(showFiredAlarmTimes);
        item.setShowImage(false);
        KeyValueStore prefs = KeyValueStore.getInstance(this);
        // Subtitle is the raw string stored under FiredAlarmList, read again on each rebuild; it
        // is visible only while showFiredAlarmTimes is true, and each click flips that flag.
        item.setSubtitle(prefs.getString("FiredAlarmList"));
        item.setAction(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFiredAlarmTimes = !showFiredAlarmTimes;
                refreshList();
            }
        });
        return item;
    }

    private SettingItem createAlarmItem() {
        ReminderSettings item = new ReminderSettings();
        item.setTitle("Show Water Drink Reminder times");
        item.setImageResId(R.drawable.icon_notificationon);
        item.setShowSubtitle(showAlarmTimes);
        item.setShowImage(false);
        KeyValueStore prefs = KeyValueStore.getInstance(this);
        // Same pattern as the fired row, reading AlarmList and toggling showAlarmTimes.
        item.setSubtitle(prefs.getString("AlarmList"));
        item.setAction(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAlarmTimes = !showAlarmTimes;
                refreshList();
            }
        });
        return item;
    }

    /**
     * Needs the adapter set by setupList; rebuilds the whole list and signals a full data change
     * rather than per-row updates.
     */
    private void refreshList() {
        buildItems();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to closeScreen, the same path as the up button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeScreen();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the back and up paths end here; because the method is protected, a subclass can
     * override it to change both at once.
     */
    protected void closeScreen() {
        finish();
    }
}
