/*
 * Reports a user action by packing a string and an action code into a Message (what = 10) and
 * handing it to myapp.myApp.sendHandlerMessage. The ACT_ constants are the action codes: two
 * negative values, then 1 and single-bit values from 256 to 8192.
 */
package com.solvimex.android.modules.stat;

import android.os.Bundle;
import android.os.Message;

import com.solvimex.android.myappmarlybd.myapp;

public class StatActivity {
	public static final int	ACT_NOT_FOUND = -1;
	public static final int ACT_SET = - 1000;
	
	public static final int ACT_VIEW_AGR = 1;
	public static final int ACT_TEL_AGR = 256;
	public static final int ACT_COM_AGR = 512;
	public static final int ACT_SHR_AGR = 1024;
	public static final int ACT_CAL_AGR = 2048;
	public static final int ACT_WRT_COM = 4096;
	public static final int ACT_LNK_COM = 8192;

	public static void registerAction(String agr, int action) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// 10 is the code that the receiving handler must match to read the "agr" and "action"
		// bundle keys.
		msg.what = 10;
		
		bundle.putString("agr", agr);
		bundle.putInt("action", action);
		msg.setData(bundle);
		
		myapp.myApp.sendHandlerMessage(msg);
	
	}
}
