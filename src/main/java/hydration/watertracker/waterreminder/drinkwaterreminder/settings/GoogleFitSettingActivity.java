/*
 * Shows a settings list for Google Fit sync: a disabled weight header row, a master sync switch,
 * and two switches for syncing weight to and from Fit. The rows are rebuilt from ReminderStore
 * flags on every refresh, so the list only mirrors stored preferences. Turning sync on checks the
 * network, shows a progress dialog and calls fitManager.connect. The outcome arrives later through
 * onConnected or onResult, which store the flag and rebuild the list. Activity results are
 * forwarded to the manager so its connect flow can complete.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import hydration.watertracker.waterreminder.core.NetworkUtils;
import hydration.watertracker.waterreminder.fitness.FitSyncListener;
import hydration.watertracker.waterreminder.fitness.FitnessHelper;
import hydration.watertracker.waterreminder.fitness.GoogleFitManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.BaseActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SettingItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleGroup;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ExtraRecord;
import hydration.watertracker.waterreminder.widget.DividerItemDecoration;
import hydration.watertracker.waterreminder.widget.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class GoogleFitSettingActivity extends BaseActivity implements FitSyncListener {
	private RecyclerView recyclerView;
	/**
	 * Refilled in place by buildItems. The click handler indexes into it by adapter position, so
	 * its order must match what the adapter shows.
	 */
	private List<SettingItem> items = new ArrayList<>();
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;
	private GoogleFitManager fitManager;
	/**
	 * True while no connect is pending. toggleFitSync clears it before connecting, and onConnected
	 * or onResult set it back; until then every toggle is ignored.
	 */
	private boolean ready = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting2);
		// On this early return every field stays null, which onActivityResult guards against.
		if (contentFailed) return;
		reminderStore.log("GoogleFitSettingActivity", "Enter google fit setting");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.google_fit));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setupRecycler();
		fitManager = new GoogleFitManager(this, adLifecycle);
		// Registering this activity as listener routes the connect outcome back to onConnected or
		// onResult.
		fitManager.setListener(this);
	}

	@Override
	public void onConnected() {
		hideProgress();
		ready = true;
		// Storing the flag before refreshing lets the rebuilt weight rows come back enabled.
		ReminderStore.setFitSyncEnabled(true);
		refreshItems();
	}

	@Override
	public void onResult(int error) {
		// Any call here is handled as a failed connect: the flag is cleared, the master row is
		// rebuilt unchecked, and then the error dialog is shown.
		hideProgress();
		ready = true;
		ReminderStore.setFitSyncEnabled(false);
		refreshItems();
		FitnessHelper.showErrorDialog(this, error);
	}

	@Override
	public void onUploaded(int count) {
		// No-op for settings screen
	}

	@Override
	public void onWeightSynced(int entries) {
		// No-op for settings screen
	}

	@Override
	public void onSyncState(int state) {
		// No-op for settings screen
	}

	public void showProgress() {
		// Created lazily once and reused for later connect attempts.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
		}
		adLifecycle.show(progressDialog);
	}

	public void hideProgress() {
		adLifecycle.dismissDialog();
	}

	private void setupRecycler() {
		recyclerView = (RecyclerView) findViewById(R.id.setting_list2);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);
		buildItems();
		SettingsAdapter adapter = new SettingsAdapter(items);
		recyclerView.setAdapter(adapter);
		ItemClickSupport.get(recyclerView).setOnItemClickListener(
				(recyclerView1, position, v) -> {
					// Skips clicks with no position and clicks on disabled rows. These include the
					// header and, while sync is off, both weight rows.
					if (position == RecyclerView.NO_POSITION || !items.get(position).isEnable())
						return;
					items.get(position).getAction().onItemClick(null, v, position, 0);
				}
		);
		DividerItemDecoration divider = new DividerItemDecoration(this, R.drawable.list_divider);
		// positions of the rows that get no divider
		divider.setSkipPositions(new int[]{0, 4});
		recyclerView.addItemDecoration(divider);
	}

	private void buildItems() {
		// Fixed order: index 0 is the header, 1 the master switch, 2 weight to Fit, and 3 weight
		// from Fit.
		items.clear();
		items.add(weightItem());
		items.add(syncWithFitItem());
		items.add(syncWeightToFitItem());
		items.add(syncWeightFromFitItem());
	}

	private SettingItem syncWeightFromFitItem() {
		ExtraRecord syncWeightFromFitItem = new ExtraRecord();
		syncWeightFromFitItem.setTitle(getString(R.string.sync_weight_from_fit));
		syncWeightFromFitItem.setChecked(ReminderStore.isSyncWeightFromFit());
		syncWeightFromFitItem.setEnable(ReminderStore.isFitSyncEnabled());
		syncWeightFromFitItem.setAction((parent, view, position, id) -> {
			// The new value is the inverse of the checked state from the last refresh. For
			// example, a checked row is clicked, false is stored, the import state is cleared too,
			// and the rebuilt row shows unchecked.
			boolean checked = !syncWeightFromFitItem.isChecked();
			ReminderStore.setSyncWeightFromFit(checked);
			if (!checked) {
				ReminderStore.setFitImportState(false);
			}
			refreshItems();
		});
		return syncWeightFromFitItem;
	}

	private SettingItem syncWeightToFitItem() {
		ExtraRecord syncWeightToFitItem = new ExtraRecord();
		syncWeightToFitItem.setTitle(getString(R.string.sync_weight_to_fit));
		syncWeightToFitItem.setChecked(ReminderStore.isSyncWeightToFit());
		syncWeightToFitItem.setEnable(ReminderStore.isFitSyncEnabled());
		syncWeightToFitItem.setAction((parent, view, position, id) -> {
			// Same pattern as the from-Fit row, but turning it off clears the export state
			// instead.
			boolean checked = !syncWeightToFitItem.isChecked();
			ReminderStore.setSyncWeightToFit(checked);
			if (!checked) {
				ReminderStore.setFitExportState(false);
			}
			refreshItems();
		});
		return syncWeightToFitItem;
	}

	private SettingItem syncWithFitItem() {
		ExtraRecord syncWithFitItem = new ExtraRecord();
		syncWithFitItem.setTitle(getString(R.string.sync_with_google_fit));
		syncWithFitItem.setChecked(ReminderStore.isFitSyncEnabled());
		// Passes the desired new state. The stored flag changes only in toggleFitSync or in the
		// connect callbacks.
		syncWithFitItem.setAction((parent, view, position, id) -> toggleFitSync(!syncWithFitItem.isChecked()));
		return syncWithFitItem;
	}

	private ScheduleGroup weightItem() {
		ScheduleGroup weightItem = new ScheduleGroup();
		weightItem.setTitle(getString(R.string.weight));
		weightItem.setEnable(false);
		return weightItem;
	}

	private void toggleFitSync(boolean enable) {
		if (!ready) return;
		ready = false;
		reminderStore.log("GoogleFitSettingActivity", (enable ? "Enable" : "Disable") + " Google fit sync");
		// With no network, ready is restored and the list is refreshed, so the master switch snaps
		// back to its stored unchecked state.
		if (enable && !NetworkUtils.isNetworkAvailable(this)) {
			ready = true;
			FitnessHelper.showErrorDialog(this, 7);
			refreshItems();
			return;
		}

		// Enabling stores nothing yet, so the refresh below still shows the switch unchecked until
		// a callback arrives. Disabling completes synchronously.
		if (enable) {
			showProgress();
			fitManager.connect();
		} else {
			fitManager.disconnect();
			ReminderStore.setFitSyncEnabled(false);
			ready = true;
		}
		refreshItems();
	}

	private void refreshItems() {
		// Reuses the adapter set in setupRecycler, so this must not run before it.
		SettingsAdapter adapter = (SettingsAdapter) recyclerView.getAdapter();
		buildItems();
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}


	private void closeActivity() {
		GoogleFitSettingActivity.this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes directly, the same as the toolbar home button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()== android.R.id.home) {
			closeActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			// A null intent is replaced by an empty one before it is handed to the superclass.
			if (intent == null) intent = new Intent();
			super.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The manager gets every result, so it can complete a connect flow it started.
		if (fitManager != null) {
			fitManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
