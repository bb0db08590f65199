package com.solvimex.android.modules.date;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.solvimex.android.myappmarlybd.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One dialog for a date and a time: its time (id 100) and date (id 101) buttons switch between
 * a time picker and a date picker; set hands the chosen moment to the listener, cancel cancels.
 */
public class DateTimePicker implements View.OnClickListener {

	public interface DateTimeListener {
		void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
				String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName,
				int hour24, int hour12, int min, int sec, String AM_PM);

		void onCancel();
	}

	protected static final int SET_TIME = 100, SET_DATE = 101;
	private static final int SET = 102, CANCEL = 103;

	protected Button btn_setTime, btn_setDate;
	protected DatePicker datePicker;
	protected TimePicker timePicker;
	protected Calendar calendar_date = Calendar.getInstance();
	protected int selectedHour, selectedMinute;

	private final Dialog dialog;
	private final DateTimeListener listener;

	public DateTimePicker(Activity activity, DateTimeListener listener) {
		this.listener = listener;
		datePicker = new DatePicker(activity);
		timePicker = new TimePicker(activity);
		timePicker.setVisibility(View.GONE);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				selectedHour = hourOfDay;
				selectedMinute = minute;
			}
		});
		LinearLayout switches = new LinearLayout(activity);
		btn_setDate = button(activity, switches, SET_DATE, R.string.date);
		btn_setTime = button(activity, switches, SET_TIME, R.string.hour);
		LinearLayout actions = new LinearLayout(activity);
		button(activity, actions, SET, R.string.txtOk);
		button(activity, actions, CANCEL, R.string.txtCancel);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(switches);
		layout.addView(datePicker);
		layout.addView(timePicker);
		layout.addView(actions);
		dialog = new Dialog(activity);
		dialog.setContentView(layout);
	}

	private Button button(Activity activity, LinearLayout row, int id, int label) {
		Button b = new Button(activity);
		b.setId(id);
		b.setText(label);
		b.setOnClickListener(this);
		row.addView(b, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	public void setDate(Calendar calendar) {
		calendar_date = (Calendar) calendar.clone();
		selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
		selectedMinute = calendar.get(Calendar.MINUTE);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(selectedHour);
		timePicker.setCurrentMinute(selectedMinute);
	}

	public void showDialog() {
		dialog.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case SET_TIME:
			datePicker.setVisibility(View.GONE);
			timePicker.setVisibility(View.VISIBLE);
			break;
		case SET_DATE:
			timePicker.setVisibility(View.GONE);
			datePicker.setVisibility(View.VISIBLE);
			break;
		case SET:
			Calendar c = calendar_date;
			c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), selectedHour, selectedMinute, 0);
			Date d = c.getTime();
			int hour12 = selectedHour % 12 == 0 ? 12 : selectedHour % 12;
			dialog.dismiss();
			listener.onSet(dialog, c, d, c.get(Calendar.YEAR), format("MMMM", d), format("MMM", d), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH), format("EEEE", d), format("EEE", d), selectedHour, hour12,
					selectedMinute, 0, format("a", d));
			break;
		case CANCEL:
			dialog.cancel();
			listener.onCancel();
			break;
		}
	}

	private static String format(String pattern, Date d) {
		return new SimpleDateFormat(pattern).format(d);
	}
}
