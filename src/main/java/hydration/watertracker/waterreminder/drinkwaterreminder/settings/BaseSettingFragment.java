/*
 * Fragment version of the settings-list base. In onActivityCreated, the subclass first loads its
 * data, then the RecyclerView is built from settingItems and item taps are routed to each item's
 * action. getLayoutResId supplies the setting2 layout, the same one the activity base uses.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.fragments.BaseFragment;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SettingItem;
import hydration.watertracker.waterreminder.widget.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSettingFragment extends BaseFragment {

    protected RecyclerView recyclerView;
    protected List<SettingItem> settingItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(BaseSettingFragment.class.getSimpleName(), "onActivityCreated");

        // prepareData runs before setupRecyclerView, so data loaded here is ready when buildItems
        // runs.
        prepareData();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Map views from xml and initialize useful data
        recyclerView = (RecyclerView) getView().findViewById(R.id.setting_list2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        buildItems();

        final SettingsAdapter settingsAdapter = new SettingsAdapter(settingItems);
        recyclerView.setAdapter(settingsAdapter);

        ItemClickSupport.get(recyclerView).setOnItemClickListener((item, position, view) -> {
            // Ignores taps with no adapter position (-1) and taps on disabled items. The action
            // gets a null parent and id 0.
            if (position == -1 || !settingItems.get(position).isEnable()) {
                return;
            }
            settingItems.get(position).getAction().onItemClick(null, view, position, 0);
        });

        onListReady();
    }

    /**
     * Public so owners of the fragment can trigger a rebuild; it needs setupRecyclerView to have
     * run first.
     */
    public void refreshList() {
        buildItems();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.setting2;
    }

    protected abstract void prepareData();

    protected abstract void buildItems();

    protected abstract void onListReady();
}
