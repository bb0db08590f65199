/*
 * An Activity that shows one scrolling wheel for each column of a two-dimensional JSON string
 * array passed in the "Items" extra. It preselects each column from the "Selected" extra and
 * returns the chosen values to the caller. onCreate parses the input into two parallel arrays: raw
 * items, which are returned, and HTML-decoded displayedItems, which are shown. Both arrays share
 * indices, so a wheel position picks the raw string in the same slot. OK sends back the
 * URL-encoded raw values with the Callback, GroupId and Id extras echoed unchanged; Cancel returns
 * RESULT_CANCELED.
 */
package com.solvimex.android.modules.spinner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solvimex.android.modules.custom.base.DrawableGenerator;
import com.solvimex.android.myappmarlybd.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Activity which displays custom dialog for item selection from array
 *
 */
public class Spinner extends Activity{

	/**
	 * The scroll controllers, one per column
	 */
	private WheelView[] wheel;

	/**
	 * The list of displayedItems available to select items from
	 */
	private String[][] displayedItems;

	/**
	 * The list of items available to select items from
	 */
	private String[][] items;

	/**
	 * The list of selected items
	 */
	private String[] selected;

	/**
	 * The title bar
	 */
	protected RelativeLayout rlTitleContainer;

	/**
	 * The drawable used to display the title bar
	 */
	protected Drawable titleGradientDrawable;

	/**
	 * The drawable generator
	 */
	DrawableGenerator titleDrawableGenerator;

	/**
	 * The color scheme
	 */
	private DrawableGenerator.ColorScheme color;

	/**
	 * The height of the title bar
	 */
	private final int titleSize = 50;

	/**
	 * The activity
	 */
	private Activity myActivity;

	/*
	 * Callback
	 */
	private String cb;
	
	/*
	 * Id
	 */
	private String id;
	
	/*
	 * Group Id
	 */
	private String groupId;
	
	/**
	 * The cancel button
	 */
	protected Button btnCancel;

	/**
	 * The ok button
	 */
	protected Button btnOk;

	protected final String TAG = "Spinner";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		color = DrawableGenerator.ColorScheme.BLACK;
		myActivity = this;

		// Window features must be requested before setContentView, so this stays ahead of the
		// layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFormat(PixelFormat.RGBA_8888);


		super.setContentView(R.layout.spinner);


		rlTitleContainer = (RelativeLayout) findViewById(R.id.spnTitleBar);
		btnCancel = (Button) findViewById(R.id.spnBtnLeft);
		btnOk = (Button) findViewById(R.id.spnBtnRight);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each wheel's position indexes raw items, not displayedItems, so the caller gets
				// the undecoded source text. For example, a cell "A&amp;B" is shown as "A&B" and
				// returned as "A%26amp%3BB".
				String[] selection = new String[items.length];
				try {
					for(int i=0; i<items.length; i++)
						selection[i] = URLEncoder.encode(items[i][wheel[i].getCurrentItem()],"utf-8");

					// The launching intent is reused as the result data, so its original extras go
					// back too, and these four keys replace any extras with the same names.
					Intent i = myActivity.getIntent();
					i.putExtra("Selection", selection);
					i.putExtra("Callback", cb);
					i.putExtra("GroupId", groupId);
					i.putExtra("Id", id);

					setResult(RESULT_OK, i);
					
				} catch (UnsupportedEncodingException e) {}

				// finish runs on both paths; if encoding throws, setResult is skipped and the
				// caller gets the Activity's default result.
				finish();
			}
		});        

		// The title bar gradient is drawn to the full display width and a height of titleSize
		// (50).
		titleDrawableGenerator = new DrawableGenerator(	DrawableGenerator.ViewType.TITLEBAR,
														color, 
														getWindowManager().getDefaultDisplay().getWidth(),
														titleSize);
		
		titleGradientDrawable = titleDrawableGenerator.generateDrawable(getResources());
		rlTitleContainer.setBackgroundDrawable(titleGradientDrawable);
	
		// getExtras must be non-null here; this reads "Items", "Selected", "Callback", "GroupId"
		// and "Id".
		String jIs = getIntent().getExtras().getString("Items");
		String jSels = getIntent().getExtras().getString("Selected");
		cb = getIntent().getExtras().getString("Callback");
		groupId = getIntent().getExtras().getString("GroupId");
		id = getIntent().getExtras().getString("Id");
		Gson gson =  new Gson();
		
		try {
			items = gson.fromJson(jIs, String[][].class);
			// Parsing the same JSON a second time gives a separate array, so decoding it in place
			// below leaves items untouched.
			displayedItems = gson.fromJson(jIs, String[][].class);
			for (String[] column : displayedItems)
				for (int j = 0; j < column.length; j++)
					column[j] = Html.fromHtml(column[j]).toString();
			// Selected values are decoded in the same way so they can be compared with the decoded
			// display strings.
			selected = gson.fromJson(jSels, String[].class);			
			for (int j = 0; j < selected.length; j++)
				selected[j] = Html.fromHtml(selected[j]).toString();
		}
		catch (JsonSyntaxException jse) {
			// On malformed JSON the activity closes without setting a result.
			jse.printStackTrace();
			finish();
			return; //Finish activity
		}

		//No items -> finished 
		if(items.length == 0) {
			finish();
		}
		else {
			LinearLayout spinner_container = (LinearLayout) findViewById(R.id.spnContainer);

			// One wheel is created for each column.
			wheel = new WheelView[displayedItems.length];

			for(int i=0; i<displayedItems.length; i++) {
				// Every wheel gets weight 1.0, so the columns share the width equally.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
				wheel[i] = new WheelView(myActivity);

				// The column index becomes the wheel's view id.
				wheel[i].setId(i);
				wheel[i].setLayoutParams(layoutParams);
				wheel[i].setViewAdapter(new ArrayWheelAdapter<String>(myActivity, displayedItems[i]));

				// A column is preselected only if "Selected" has an entry at its index, and the
				// first equal display string wins. With columns ["1","2"] and ["a","b"] and
				// Selected ["2"], wheel 0 moves to position 1 and wheel 1 stays at its default.
				if(selected.length > i)
				for(int j=0; j<displayedItems[i].length; j++) 
					if(displayedItems[i][j].equals(selected[i])) {
						wheel[i].setCurrentItem(j);
						break;
					}

				spinner_container.addView(wheel[i]);
			}
		}
 	}
}
