/*
 * Lets the user edit the day's water target in the display unit, keeping a working copy of the
 * day's record in step with each valid keystroke. initViews takes a copy of the record for the
 * switched date, then setupInput fills the field and attaches a watcher that parses the text,
 * converts ounces to millilitres, range-checks the amount, and either applies it to the copy or
 * disables OK. OK writes the copy into MemoryCache and reports onSaved. The unit button applies
 * the typed amount again and reports onChooseUnit. Cancelling reports onCancelled on a later
 * message-loop turn. okButton is assigned only in the show listener, so the OK helpers depend on
 * the dialog having been shown.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;

public class CapacityDialog extends BaseDialog {
	
	/**
	 * Every call into this callback is guarded by a null check, so the dialog may be built with a
	 * null callback.
	 */
	public interface CapacityCallback{
		public void onSaved();
		
		public void onChooseUnit();
		
		public void onCancelled();
	}
	
	private AppPreferences settings;
	
	/**
	 * Working record edited while typing; applyChanges writes it into MemoryCache.
	 */
	private UserProfile adjustment;
	
	private TextInputLayout inputLayout;

	private EditText editText;
	
	private TextView unitView;
	
	/**
	 * Stays null until the show listener fetches the positive button.
	 */
	private Button okButton;
	
	private CapacityCallback callback;
	
	public CapacityDialog(Context context, CapacityCallback callback) {
		super(context);
		this.settings = AppPreferences.getInstance(context);
		this.callback = callback;
	}

	@Override
	void initViews() {
		try{
			// Edits go to a clone of the cached record for the switched date; if cloning throws,
			// the record returned by WaterDbManager is used instead.
			adjustment = (UserProfile) MemoryCache.getInstance().getDailyRecord(getContext(), settings.getSwitchedDate()).clone();
		}catch(CloneNotSupportedException e){
			adjustment = WaterDbManager.getInstance().getOrCreateDrinkTarget(getContext(), settings.getSwitchedDate());
		}
		setupInput();
	}

	private void setupInput(){
		inputLayout = (TextInputLayout) findViewById(R.id.capacity_edit_layout);
		editText = inputLayout.getEditText();
		
		unitView = (TextView)findViewById(R.id.capacity_unit);
		
		// The stored total is converted to the display unit before formatting, so the field
		// matches the label in unitView.
		double tarNum = settings.convertWaterForDisplay(adjustment.getTotalWaterYield());
		editText.setText(NumberFormatter.formatVolume(getContext(), tarNum));
		// The text starts dark grey and turns black once the field gains focus.
		editText.setTextColor(Color.DKGRAY);
		unitView.setText(settings.getWaterUnitLabel());

		TextWatcher watcherEdit = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: in oz mode "8" parses to 8.0 and goes through flOzToMl before the range
				// check, so the limits are always in millilitres. Empty or non-numeric text makes
				// Double.valueOf throw, and the catch disables OK.
				String str = s.toString().trim();
				
				double d = 0;
				try{
					d = Double.valueOf(str);
					
					if (settings.isOzUnit()) {
						d = UnitConverter.flOzToMl(d);
					}
					// Accepted range is 0.0001 up to the value kgToWaterMl(500), compared against
					// the amount in millilitres; anything outside disables OK.
					if (d > UnitConverter.kgToWaterMl(500) || d < 0.0001) {
						disableOk();
						return;
					}
					// Valid amounts go into the working record at once, so OK only has to store
					// it.
					applyAmount(d);
					enableOk();
				}catch(Exception e){
					disableOk();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		
		editText.addTextChangedListener(watcherEdit);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (editText.hasFocus())
					editText.setTextColor(Color.BLACK);
			}
		});
		// Select-all on focus together with requestFocus means the first keystroke replaces the
		// prefilled value.
		editText.setSelectAllOnFocus(true);
		editText.requestFocus();
		
		showSoftInput();
	}
	
	/**
	 * Shows the invalid-number error and dereferences okButton, which is set once the dialog is
	 * shown.
	 */
	private void disableOk(){
		showError();
		okButton.setEnabled(false);
	}
	
	private void enableOk(){
		okButton.setEnabled(true);
		inputLayout.setErrorEnabled(false);
	}
	
	private void showError(){
		inputLayout.setErrorEnabled(true);
		inputLayout.setError(getContext().getString(R.string.invalid_number));
	}
	
	private void showSoftInput(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	/**
	 * Any exception here, such as when no view holds focus, is swallowed so the button handler
	 * carries on.
	 */
	private void hideKeyboard(){
		try{
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}catch(Exception e){}
	}
	
	@Override
	void setupButtons() {
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hideKeyboard();
				applyChanges();
			}
		});
		
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.choose_unit), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hideKeyboard();
				// saveCapacity re-reads the field and applies it to the working record; nothing is
				// written to the cache on this path.
				saveCapacity();
				if(callback != null){
					callback.onChooseUnit();
				}
			}
		});
		
		setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				okButton = getButton(DialogInterface.BUTTON_POSITIVE);
			}
		});
		
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				hideKeyboard();
				
				// The Handler posts onCancelled to run after the current cancel handling returns.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(callback != null){
							callback.onCancelled();
						}
					}
				});
			}
		});
		
	}
	
	/**
	 * Stores the working record in MemoryCache, then notifies the callback.
	 */
	protected void applyChanges(){
		MemoryCache.getInstance().putDailyRecord(getContext(), adjustment);
		if(callback != null){
			callback.onSaved();
		}
	}
	
	private void applyAmount(double ml){
		adjustment.updateAdjustment(ml);
	}
	
	/**
	 * Repeats the watcher's parse, ounce conversion and range check on the current text. Empty
	 * text reaches Double.valueOf, throws, and disables OK. Text that was only "." becomes empty
	 * after stripping and returns with no error shown.
	 */
	protected void saveCapacity(){
		String str = editText.getText().toString().trim();
		if (!str.equals("")) {
			int index = str.indexOf(".");
			// A trailing dot is stripped, e.g. "5." becomes "5"; a leading dot is kept, so ".5"
			// is read as 0.5.
			if (index != -1
					&& str.endsWith(".")) {
				str = str.substring(0, str.length() - 1);
				if (str.isEmpty()) {
					return;
				}
			}
		}
		
		double d = 0;
		try{
			d = Double.valueOf(str);
		}catch(Exception e){
			disableOk();
			return;
		}
		
		if(settings.isOzUnit()){
			d = UnitConverter.flOzToMl(d);
		}
		if(d > UnitConverter.kgToWaterMl(500) || d < 0.0001){
			disableOk();
			return;
		}
		
		adjustment.updateAdjustment(d);
	}

	@Override
	int getLayoutId() {
		return R.layout.capacity_dialog;
	}
}
