package com.solvimex.android.event;

import android.widget.ProgressBar;

import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

/**
 * Class to handle the progress bar shown on the webview display
 * 
 */
public class ProgressEvent extends MyappEvent {

	public ProgressEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		ProgressBar pb = (ProgressBar) my.findViewById(R.id.progressBar1);
		// args[1] must be a decimal integer; anything else throws NumberFormatException to the
		// caller.
		pb.setProgress(Integer.parseInt(args[1]));
	}

}
