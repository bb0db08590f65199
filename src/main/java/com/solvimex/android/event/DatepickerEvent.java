/*
 * Shows a date, time or combined date-time picker, seeded from now or from a given timestamp, and
 * reports the pick to JavaScript by calling the named callback with a seconds value and formatted
 * text. eventListener stores the callback and format in fields that the listener methods read
 * later, so each pick uses the arguments of the most recent call. execJS carries the script to an
 * injected handler or to the app's handler.
 */
package com.solvimex.android.event;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.solvimex.android.modules.date.DateTimePicker;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DatepickerEvent extends MyappEvent implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    /**
     * Holds the JavaScript callback name from args[1] and the optional SimpleDateFormat pattern
     * from args[2]; both are set in eventListener and read by every listener.
     */
    String cb;
    String format = null;
    /**
     * Activity that hosts the dialogs: the myapp instance, unless the two-argument constructor
     * supplies another.
     */
    Activity contextAcitivty;
    public HandlerMessageInterface handlerMessage;

    public DatepickerEvent(myapp my) {
        super(my);
        this.contextAcitivty = my;
    }
    
    public DatepickerEvent(myapp my, Activity contextAct) {
        this(my);
        this.contextAcitivty = contextAct;
    }

    @Override
    public void eventListener(String[] args) {

        // Get current date by calender
        final Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int monthOfYear = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        
        String type = "datetime";
        this.cb = args[1];
        
        if (args.length > 2) {
            // args[2] is a URI-encoded type, optionally followed by an underscore and a pattern,
            // e.g. "date_dd-MM-yyyy" gives type date and format dd-MM-yyyy; any type other than
            // date or time opens the combined picker.
            String[] p = Uri.decode(args[2]).split("_");
            type = p[0];
            if (p.length > 1)
                this.format = p[1];
        }

        if (args.length > 3) {
            Long.parseLong(args[3]);
        }
 
        if (args.length > 4) {
            long timestamp = Long.parseLong(args[4]);
            // args[4] is a Unix timestamp in seconds, so it is multiplied by 1000 before it
            // replaces the current time as the initial value.
            c.setTimeInMillis(timestamp*1000);  // msec
            year = c.get(Calendar.YEAR);
            monthOfYear = c.get(Calendar.MONTH);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }

        if (type.equalsIgnoreCase("date")) {        
            DatePickerDialog d = new DatePickerDialog(contextAcitivty, this, year, monthOfYear, dayOfMonth);
            d.show();
        }
        else if (type.equalsIgnoreCase("time")) {
            DatepickerTime dt = new DatepickerTime(contextAcitivty, this, hour, minute, DateFormat.is24HourFormat(my));
            dt.show();
        }
        else
        {
            DateTimePicker dtp = new CustomDateTimePicker(contextAcitivty, new DateTimePicker.DateTimeListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName, String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM) {
                // Takes midnight local time of the picked day, in seconds, and adds hour24 and min
                // as seconds; e.g. 14:30 adds 52,200.
                java.sql.Date d = new java.sql.Date(year-1900, monthNumber,  date);
                long t =  (hour24*60*60 + min*60);

                long timestamp = d.getTime()/1000 + t;

                // The default pattern dd/MM/yy HH:mm gives way to the caller's format when one was
                // given.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
                if (format != null)
                    sdf = new SimpleDateFormat(format);
                String js = "javascript:" + cb;
                js += "(" + timestamp + ",'";
                js += sdf.format(new java.sql.Date(timestamp*1000));
                js += "')";
                execJS(js);
            }
  
            @Override
            public void onCancel() {
            }
        });
        
        dtp.setDate(c);
        dtp.showDialog();
       
        }
    }
    
    /**
     * Puts the script, prefixed with javascript:, under the url key of a message whose what is 8,
     * and posts it to handlerMessage when set, otherwise to myapp.myApp.
     */
    private void execJS(String jsurl)   {
        Message msg = new Message();
        Bundle b = new Bundle();
        msg.what = 8;
        b.putString("url", "javascript:"+jsurl);
        msg.setData(b);
        if (handlerMessage != null)
            handlerMessage.sendHandlerMessage(msg);
        else
            myapp.myApp.sendHandlerMessage(msg);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Reports midnight local time of the chosen day in seconds, formatted in the locale's
        // short date style unless a pattern was given.
        java.sql.Date d = new java.sql.Date(year-1900, monthOfYear,  dayOfMonth);
        java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
        if (format != null)
            df = new SimpleDateFormat(format);
        String js = "javascript:" + this.cb;
        js += "(" + d.getTime()/1000 + ",'" + df.format(d) + "')";
        execJS(js);
    }

	@Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Time alone is sent as seconds since midnight, e.g. 09:15 gives 33,300; formatting in UTC
        // keeps the text equal to the picked time instead of shifting it by the device offset.
        long t =  (hourOfDay*60*60 + minute*60);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        if (format != null)
            sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String js = "javascript:" + this.cb;
        js += "(" + t + ",'" + sdf.format(new java.sql.Date(t*1000)) + "')";
        execJS(js);
    }
    
    /**
     * Time dialog that starts at the next half hour strictly after the given time: 10:10 becomes
     * 10:30, 10:30 becomes 11:00, and 23:40 wraps to 0:00.
     */
    private class DatepickerTime extends TimePickerDialog {

        public DatepickerTime(Context context, TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
            // round the initial time up to the next half hour
            int min = 0;
            if (minute < 30)
                min = 30;
            else
                hourOfDay++;
            while (hourOfDay > 23)
                hourOfDay -= 24;
            if (min != minute)
                updateTime(hourOfDay, min); 
        }
        
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            super.onTimeChanged(view, hourOfDay, minute);
        }
    }
    
    /**
     * Combined picker whose buttons show the pending choice: after setting the time, the time
     * button shows HH:mm and the date button returns to its label; after setting the date, the
     * reverse happens.
     */
    private class CustomDateTimePicker extends DateTimePicker
    {    
        public CustomDateTimePicker(Activity a, DateTimePicker.DateTimeListener dateTimeListener) {
            super(a, dateTimeListener);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v.getId() == SET_TIME) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Hours and minutes become milliseconds since the epoch, formatted in UTC so 7:05
                // shows as 07:05 whatever the device time zone.
                long t =  (selectedHour*60*60 + selectedMinute*60) * 1000;
                String text = sdf.format(new java.sql.Date(t));
                btn_setTime.setText(text);
                btn_setDate.setText(R.string.date);
            }
            else if (v.getId() == SET_DATE) {
                int month = datePicker.getMonth();
                int year = datePicker.getYear();
                int day = datePicker.getDayOfMonth();
                calendar_date.set(year, month, day);
                
                java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String text = df.format(calendar_date.getTime());
                
                btn_setDate.setText(text);
                btn_setTime.setText(R.string.hour);
            }
        }
    }
}
