/*
 * Builds a multi-choice AlertDialog of the seven weekday names and tracks the choices as a bit
 * mask, where bit i set means item i is checked. The constructor sets the title and items from the
 * initial mask. create adds the buttons, builds the dialog and, on show, fetches OK and disables
 * it when no day is selected. Each tap flips one bit in toggleDay and updates OK. OK reports the
 * final mask and Cancel reports onCancelled.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Button;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeekdaysDialog{
	
	public interface WeekdaysCallback {
		public void onConfirmed(int selectedDays);
		
		public void onCancelled();
	}
	
	private String positiveLabel;
	
	private String negativeLabel;
	
	// bit mask, one bit per weekday; all seven set by default
	private int selectedDays = 127;
	
	private AlertDialog.Builder builder;
	
	private AlertDialog dialog;
	
	private Context context;
	
	private WeekdaysCallback callback;
	
	private Button okButton;

	public WeekdaysDialog(Context context, int selectedDays, WeekdaysCallback callback) {
		this.context = context;
		builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.select_weekdays);
		this.selectedDays = selectedDays;
		this.callback = callback;
		
		loadWeekdays();
	}
	
	/**
	 * Returns this for chaining; it must be called before create, because setupButtons reads the
	 * label.
	 */
	public WeekdaysDialog setPositiveLabel(int id){
		positiveLabel = context.getString(id);
		return this;
	}
	
	public WeekdaysDialog setNegativeLabel(int id){
		negativeLabel = context.getString(id);
		return this;
	}
	
	public Dialog create(){
		setupButtons();
		dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				updateOkButton();
			}
		});
		return dialog;
	}
	
	private void updateOkButton(){
		okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setEnabled(selectedDays != 0);
	}

	private void loadWeekdays() {
		Locale currentLocale = context.getResources().getConfiguration().locale;
		// DateFormatSymbols.getWeekdays leaves index 0 empty; skipping empty entries leaves seven
		// names starting from Sunday, so bit 0 maps to Sunday.
		String[] weekdays = new DateFormatSymbols(currentLocale).getWeekdays();
		List<String> list = new ArrayList<String>();
		for (String s : weekdays) {
			if (!s.equals(""))
				list.add(s);
		}

		// With seven names in the list, toArray fills this array directly.
		String[] weekdaysArr = new String[7];
		boolean[] days = new boolean[7];
		for (int i = 0; i < days.length; i++) {
			// Example: a mask of 5 (binary 101) checks items 0 and 2.
			days[i] = ((selectedDays >> i) & 0x01) == 0x01;
		}

		builder.setMultiChoiceItems(list.toArray(weekdaysArr), days, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				toggleDay(which);
			}
		});
	}
	
	private void setupButtons() {
		String positiveText = context.getString(R.string.btnOK);
		builder.setPositiveButton(!TextUtils.isEmpty(this.positiveLabel) ? this.positiveLabel : positiveText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(callback != null){
					callback.onConfirmed(selectedDays);
				}
			}
		});
		
		String negativeText = context.getString(R.string.btnCancel);
		builder.setNegativeButton(!TextUtils.isEmpty(this.negativeLabel) ? this.negativeLabel : negativeText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(callback != null){
					callback.onCancelled();
				}
			}
		});
	}

	/**
	 * A clear bit is set with OR; a set bit is cleared with XOR. Example: mask 127 with day 6
	 * gives 63. okButton is assigned when the dialog is shown.
	 */
	protected void toggleDay(int day) {
		if (((selectedDays >> day) & 0x01) == 0x00) {
			selectedDays = selectedDays | (0x01 << day);
		} else {
			selectedDays = selectedDays ^ (0x01 << day);
		}
		
		if (selectedDays == 0) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}
}
