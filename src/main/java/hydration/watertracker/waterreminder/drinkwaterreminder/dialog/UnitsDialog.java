/*
 * Lets the user pick a weight unit (KG or LBS) and a water unit (ML or OZ) with two pairs of radio
 * buttons, then saves them on OK. initViews checks the buttons from AppPreferences and records
 * which units were active at the start. saveUnits compares the final choices with those starting
 * flags, writes both units, converts stored cup data when the water unit changed, and broadcasts a
 * local unit_changed intent when either unit changed. setCancelable(false) is applied in both the
 * constructor and onCreate, and OK is the only button added.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.util.Locale;

public class UnitsDialog extends BaseDialog {
	public interface UnitsCallback {
		/**
		 * 
		 * @param source 单位来源
		 */
		public void onUnitsChanged(String source);
	}
	
	private AppPreferences settings;
	
	private RadioButton kgButton;
	
	private RadioButton lbsButton;
	
	private RadioButton mlButton;
	
	private RadioButton ozButton;
	
	/**
	 * kgInitial and mlInitial are true when KG or ML was the saved unit as the views were built;
	 * saveUnits compares against them.
	 */
	private boolean kgInitial;
	
	private boolean mlInitial;
	
	private UnitsCallback callback;
	
	/**
	 * Defaults to the empty string and is passed unchanged to onUnitsChanged.
	 */
	private String source="";

	public UnitsDialog(Context context, UnitsCallback callback) {
		super(context);
		this.callback = callback;
		setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}
	
	public void setSource(String source) {
		this.source = source;
	}

	@Override
	void initViews() {
		settings = AppPreferences.getInstance(getContext());
		
		setupWeightRadios();
		setupUnitRadios();
	}

	private void setupUnitRadios(){
		mlButton = (RadioButton) findViewById(R.id.CapacityImageML);
		ozButton = (RadioButton) findViewById(R.id.CapacityImageOZ);
		
		// Any water unit other than ML checks OZ and leaves mlInitial false.
		if (settings.isMlUnit()) {
			mlButton.setChecked(true);
			ozButton.setChecked(false);
			mlInitial = true;
		} else {
			ozButton.setChecked(true);
			mlButton.setChecked(false);
		}
		
		// Each listener unchecks its partner when it becomes checked, keeping the pair mutually
		// exclusive.
		ozButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mlButton.setChecked(false);
				}
			}
		});
		
		mlButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ozButton.setChecked(false);
				}
			}
		});
	}
	
	private void setupWeightRadios(){
		lbsButton = (RadioButton)findViewById(R.id.weightImageLbs);
		kgButton = (RadioButton)findViewById(R.id.weightImageKg);
		
		// Matched case-insensitively; any other stored value shows LBS.
		if (settings.getWeightUnit().equalsIgnoreCase("KG")) {
			kgButton.setChecked(true);
			kgInitial = true;
		} else {
			lbsButton.setChecked(true);
		}
		
		lbsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					kgButton.setChecked(false);
				}
			}
		});

		kgButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					lbsButton.setChecked(false);
				}
			}
		});
	}
	
	@Override
	void setupButtons() {
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveUnits();
			}
		});
	}
	
	private void saveUnits(){
		boolean weightChanged = false;
		boolean unitChanged = false;
		
		// Example: the dialog opened with KG (kgInitial true) and the user picked LBS, so LBS is
		// stored and weightChanged becomes true.
		if (lbsButton.isChecked()) {
			settings.setWeightUnit("LBS");
			if (kgInitial)
				weightChanged = true;
		} else {
			settings.setWeightUnit("KG");
			if (!kgInitial)
				weightChanged = true;
		}

		if (mlButton.isChecked()) {
			
			settings.setWaterUnit("ML");
			if (!mlInitial) {
				unitChanged = true;
				// Conversion runs only on an actual change of water unit and receives the unit
				// just written.
				WaterDbManager.getInstance().convertCupUnits(getContext(), settings.getWaterUnit());
			}
		} else {
			settings.setWaterUnit("OZ");
			if (mlInitial) {
				unitChanged = true;
				WaterDbManager.getInstance().convertCupUnits(getContext(), settings.getWaterUnit());
			}
		}

		if (weightChanged || unitChanged) {
			// A single broadcast covers a change of either unit.
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.unit_changed"));
		}

		AnalyticsTracker.trackEventWithValue(getContext(), "Unit", settings.getWaterUnit(), Locale.getDefault().toString(), 0L);// notes the selected language

		LogUtils.getInstance(getContext()).debug("UnitsDialog", "Change unit to " + settings.getWeightUnit() + " " + settings.getWaterUnit());
		
		// The callback is called without a null check, so a non-null callback must be supplied.
		callback.onUnitsChanged(source);
	}

	@Override
	int getLayoutId() {
		return R.layout.units_dialog;
	}
}
