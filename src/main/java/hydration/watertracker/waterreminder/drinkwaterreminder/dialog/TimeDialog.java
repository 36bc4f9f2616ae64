/*
 * Shows a time picker whose selection can be capped at an upper bound and reports the chosen time
 * to a TimePickerDialog.OnTimeSetListener. The constructor stores the starting time. setMaxTime
 * sets the cap and pulls a later start down to it; the clamp reaches the picker only if it runs
 * before setupTimePicker reads hour and minute. Each picker change runs validateTime, which
 * enables or disables OK and shows or hides the tip. OK validates again and calls the listener
 * only for a valid time.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import hydration.watertracker.waterreminder.core.AnimationHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;

import java.util.Calendar;

public class TimeDialog extends BaseDialog implements TimePicker.OnTimeChangedListener {
	
	private TimePickerDialog.OnTimeSetListener listener;
	
	private TextView titleView;
	
	private TextView tipView;
	
	private Button positiveButton;
	
	private TimePicker timePicker;
	
	private int hour;
	
	private int minute;
	
	private boolean is24Hour;
	
	private CharSequence title;
	
	private String positiveText;
	
	private String negativeText;
	
	/**
	 * The cap defaults to 23:59, so every time passes until setMaxTime lowers it.
	 */
	private int maxHour = 23;
	
	private int maxMinute = 59;
	
	
	public TimeDialog(Context context, TimePickerDialog.OnTimeSetListener listener, int hour, int minute, boolean is24Hour){
		super(context);
		this.listener = listener;
		this.hour = hour;
		this.minute = minute;
		this.is24Hour = is24Hour;
	}
	
	public void setMaxTime(int maxHour, int maxMinute){
		this.maxHour = maxHour;
		this.maxMinute = maxMinute;
		
		// Both calendars carry today's date, so only hour and minute decide the comparison.
		// Example: a start of 22:30 with a cap of 21:00 is after the cap, so the start becomes
		// 21:00.
		Calendar maxCal =Calendar.getInstance();
		Calendar currCal = Calendar.getInstance();
		maxCal.set(Calendar.HOUR_OF_DAY, this.maxHour);
		maxCal.set(Calendar.MINUTE, this.maxMinute);
		
		currCal.set(Calendar.HOUR_OF_DAY, hour);
		currCal.set(Calendar.MINUTE, minute);
		
		if(currCal.after(maxCal)){
			hour = this.maxHour;
			minute = this.maxMinute;
		}
	}
	
	@Override
	void initViews() {
		titleView = (TextView) findViewById(R.id.dialog_title);
		if(!TextUtils.isEmpty(title)){
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		
		setupTimePicker();
		bindTip();
	}
	
	/**
	 * Empty titles are ignored. The title is stored so initViews can apply it when set before the
	 * views exist, and it is applied at once when titleView is already bound.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if(TextUtils.isEmpty(title)){
			return;
		}
		this.title = title;
		if(titleView != null){
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
	}
	
	private void bindTip(){
		tipView = (TextView) findViewById(R.id.tip);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupTimePicker(){
		timePicker = (TimePicker) findViewById(R.id.dialog_time);
		timePicker.setIs24HourView(is24Hour);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(this);
		// styleTimePicker is called only on Honeycomb and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			AnimationHelper.styleTimePicker(getContext(), timePicker);
		}
	}
	
	@Override
	void setupButtons() {
		String positiveText = getContext().getString(R.string.btnOK);
		setButton(DialogInterface.BUTTON_POSITIVE, !TextUtils.isEmpty(this.positiveText)? this.positiveText : positiveText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null){
					// Clearing focus commits any value still being typed into the picker's fields
					// before it is read.
					timePicker.clearFocus();
					// Checked again on click so an out-of-range time is never passed to the
					// listener.
					if(validateTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute())){
						listener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
					}
				}
			}
		});
		
		String negativeText = getContext().getString(R.string.btnCancel);
		setButton(DialogInterface.BUTTON_NEGATIVE, !TextUtils.isEmpty(this.negativeText)? this.negativeText : negativeText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The negative button forwards to cancelListener only when one is set.
				if(cancelListener != null){
					cancelListener.onClick(dialog, which);
				}
			}
		});
		
		setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				positiveButton = getButton(DialogInterface.BUTTON_POSITIVE);
			}
		});
		
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		validateTime(hourOfDay, minute);
	}
	
	/**
	 * A time is valid when the hour is below the cap, or equals it with the minute at most
	 * maxMinute. Example with a cap of 21:30: 21:45 fails, 20:59 passes. The button and tip are
	 * touched only when they exist, so an early call just returns the result.
	 */
	private boolean validateTime(int hour, int minute){
		boolean result = hour <= maxHour && !(hour==maxHour && minute > maxMinute);
		
		if(positiveButton != null){
			if(result){
				positiveButton.setEnabled(true);
			} else {
				positiveButton.setEnabled(false);
			}
		}
		
		if(tipView != null){
			if(result){
				tipView.setVisibility(View.GONE);
			}else{
				tipView.setVisibility(View.VISIBLE);
			}
		}
		
		return result;
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		// Picker state is saved under "hour", "minute" and "is24hour", and onRestoreInstanceState
		// reads it back with the same keys.
		Bundle bundle = super.onSaveInstanceState();
		bundle.putInt("hour", timePicker.getCurrentHour());
		bundle.putInt("minute",timePicker.getCurrentMinute());
		bundle.putBoolean("is24hour",timePicker.is24HourView());
		return bundle;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int hour = savedInstanceState.getInt("hour");
        int minute = savedInstanceState.getInt("minute");
        boolean is24Hour = savedInstanceState.getBoolean("is24hour");
        // The 24-hour mode is restored before hour and minute are set.
        timePicker.setIs24HourView(is24Hour);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
	}
	
	@Override
	int getLayoutId() {
		return R.layout.time_picker_dialog;
	}

}
