/*
 * Robolectric tests of the app's pickers, each opened by a page event and answering through a
 * javascript: URL that the test reads back with lastUrl. The date, time and combined date-time
 * pickers are dialogs whose buttons the test presses. The wheel and list pickers are activities
 * started for a result: the test builds them from the started intent and hands their result back
 * to the app with receiveResult. The main looper is idled after each confirming click, so the
 * callback URL is loaded before it is checked.
 */
package com.solvimex.android.event;

import static com.solvimex.android.myappmarlybd.MyappTest.lastUrl;
import static com.solvimex.android.myappmarlybd.MyappTest.pageSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.solvimex.android.modules.spinner.Spinner;
import com.solvimex.android.modules.spinner.SpinnerList;
import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class PickerEventsTest {

	private myapp app;

	@Before
	public void start() {
		app = MyappTest.start();
	}

	// Seconds since the epoch for a time in the default time zone, with the month counted from 0
	// as in Calendar.
	private static long seconds(int y, int m, int d, int h, int min) {
		return new GregorianCalendar(y, m, d, h, min).getTimeInMillis() / 1000;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aDateIsPreselectedAndSentInItsFormat() {
		// The fields are the callback, a date_ prefix with the URL-encoded format, a 0, and the
		// preselected moment in seconds.
		pageSends("datepicker:cb:date_dd%2FMM%2Fyyyy:0:" + seconds(2024, Calendar.MARCH, 5, 10, 0));
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = d.getDatePicker();
		assertEquals(5, picker.getDayOfMonth());
		picker.updateDate(2024, Calendar.MARCH, 7);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The callback gets midnight of the picked day in seconds, plus the day formatted with the
		// pattern.
		assertEquals("javascript:javascript:cb(" + seconds(2024, Calendar.MARCH, 7, 0, 0) + ",'07/03/2024')", lastUrl());
	}

	@Test
	public void aTimeStartsAtTheNextHalfHour() {
		// 10:40 is rounded up to the next half hour, 11:00, which is sent as 11 * 3600 = 39600
		// seconds of the day.
		pageSends("datepicker:cb:time:0:" + seconds(2024, Calendar.MARCH, 5, 10, 40));
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("javascript:javascript:cb(" + 11 * 3600 + ",'11:00')", lastUrl());

		// 23:10 rounds to 23:30, 84600 seconds, and stays within the same day.
		pageSends("datepicker:cb:time:0:" + seconds(2024, Calendar.MARCH, 5, 23, 10));
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(lastUrl().endsWith("(" + (23 * 3600 + 30 * 60) + ",'23:30')"));
	}

	@Test
	public void theDateTimePickerSwitchesPickersAndSendsTheMoment() {
		pageSends("datepicker:cb:datetime");
		Dialog d = ShadowDialog.getLatestDialog();
		DatePicker date = null;
		TimePicker time = null;
		// Ids 100, 101 and 102 are the time, date and send buttons; this first click switches to
		// the time picker.
		d.findViewById(100).performClick();
		Button timeButton = (Button) d.findViewById(100);
		Button dateButton = (Button) d.findViewById(101);
		assertEquals(app.getString(R.string.date), dateButton.getText().toString());
		assertTrue(timeButton.getText().toString().matches("\\d\\d:\\d\\d"));
		// The two pickers are found by scanning the children of the time button's grandparent.
		android.view.ViewGroup layout = (android.view.ViewGroup) timeButton.getParent().getParent();
		for (int i = 0; i < layout.getChildCount(); i++) {
			android.view.View v = layout.getChildAt(i);
			if (v instanceof DatePicker)
				date = (DatePicker) v;
			if (v instanceof TimePicker)
				time = (TimePicker) v;
		}
		assertEquals(android.view.View.VISIBLE, time.getVisibility());
		assertEquals(android.view.View.GONE, date.getVisibility());
		time.setHour(14);
		time.setMinute(5);
		d.findViewById(101).performClick();
		assertEquals(android.view.View.VISIBLE, date.getVisibility());
		// The button of the hidden picker shows its label; while the time picker was shown, the
		// time button carried the chosen time instead.
		assertEquals(app.getString(R.string.hour), timeButton.getText().toString());
		date.updateDate(2025, Calendar.JANUARY, 2);
		d.findViewById(102).performClick();
		idle();
		// The sent moment joins the date from the date picker with the time set earlier, formatted
		// as dd/MM/yy HH:mm.
		assertEquals("javascript:javascript:cb(" + seconds(2025, Calendar.JANUARY, 2, 14, 5) + ",'02/01/25 14:05')", lastUrl());
	}

	@Test
	public void theWheelPickerSendsTheSelectionBackToThePage() {
		// Each column is a JSON array, and entries with &quot; escapes must still match the
		// preselection given in the next field.
		String items = Uri.encode("[[\"Rouge\",\"Vert &quot;pomme&quot;\",\"Bleu\"],[\"S\",\"M\",\"L\"]]");
		pageSends("picker:x:" + items + ":" + Uri.encode("[\"Vert &quot;pomme&quot;\",\"L\"]") + ":choose:g1:i1");
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(Spinner.class.getName(), started.getComponent().getClassName());

		Spinner spinner = Robolectric.buildActivity(Spinner.class, started).setup().get();
		WheelView colour = (WheelView) spinner.findViewById(R.id.spnContainer).findViewById(0);
		WheelView size = (WheelView) spinner.findViewById(R.id.spnContainer).findViewById(1);
		// The preselected values map to their row indices: 1 in the colour wheel and 2 in the size
		// wheel.
		assertEquals(1, colour.getCurrentItem());
		assertEquals(2, size.getCurrentItem());
		int text = ((android.widget.TextView) colour.getChildAt(0)).getCurrentTextColor();
		int area = ((android.graphics.drawable.ColorDrawable) spinner.findViewById(R.id.spnContainer).getBackground()).getColor();
		// The wheel text must differ in luminance from the container background by more than half
		// the range, so that it stays readable.
		assertTrue(Math.abs(android.graphics.Color.luminance(text) - android.graphics.Color.luminance(area)) > 0.5f);
		colour.setCurrentItem(2);
		spinner.findViewById(R.id.spnBtnRight).performClick();
		assertTrue(spinner.isFinishing());
		shadowOf(app).receiveResult(started, Activity.RESULT_OK, shadowOf(spinner).getResultIntent());
		// The right button confirms: the selected entry of each wheel goes to the callback in
		// column order, followed by the g1 and i1 fields.
		assertEquals("javascript:choose(['Bleu','L'],'g1','i1')", lastUrl());

		spinner = Robolectric.buildActivity(Spinner.class, started).setup().get();
		spinner.findViewById(R.id.spnBtnLeft).performClick();
		// The left button cancels with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(spinner).getResultCode());

		// Truncated Items JSON makes the activity finish right away.
		started.putExtra("Items", "[[\"Rouge\"");
		assertTrue(Robolectric.buildActivity(Spinner.class, started).setup().get().isFinishing());
	}

	@Test
	public void theListPickerReturnsTheTappedItem() {
		pageSends("list:x:" + Uri.encode("[\"Un\",\"Deux\",\"Trois\"]") + ":" + Uri.encode("[\"Un\"]") + ":pick:g2:i2");
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(SpinnerList.class.getName(), started.getComponent().getClassName());
		ActivityController<SpinnerList> c = Robolectric.buildActivity(SpinnerList.class, started).setup();
		ListView list = (ListView) ((android.view.ViewGroup) c.get().findViewById(R.id.spnContainer)).getChildAt(0);
		// Tapping row 1 returns its text as a one-element array to the pick callback.
		shadowOf(list).performItemClick(1);
		assertTrue(c.get().isFinishing());
		shadowOf(app).receiveResult(started, Activity.RESULT_OK, shadowOf(c.get()).getResultIntent());
		assertEquals("javascript:pick(['Deux'],'g2','i2')", lastUrl());
	}
}
