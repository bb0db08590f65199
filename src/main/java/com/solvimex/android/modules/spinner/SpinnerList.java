/*
 * An Activity that shows a single-column list version of the spinner, reusing the same layout. It
 * halves the empty spacer's height and hides OK, because tapping a row returns at once. The
 * "Items" extra may be a flat JSON array, or an array whose first element is an array; in the
 * second case only that first inner array is used. The chosen row is URL-encoded and returned with
 * the echoed Callback, GroupId and Id extras. Cancel returns RESULT_CANCELED.
 */
package com.solvimex.android.modules.spinner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonSyntaxException;
import com.solvimex.android.modules.custom.base.DrawableGenerator;
import com.solvimex.android.myappmarlybd.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class SpinnerList extends Activity {

	/**
	 * The list of items available to select items from
	 */
	private String[][] items;

	/**
	 * The list of displayedItems available to select items from (only the first row is displayed)
	 */
	private String[][] displayedItems;

	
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


	protected final String TAG = "Spinner";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		color = DrawableGenerator.ColorScheme.BLACK;
		myActivity = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFormat(PixelFormat.RGBA_8888);

		super.setContentView(R.layout.spinner);

		LinearLayout spnEmptyContainer = (LinearLayout) findViewById(R.id.spnEmptyContainer);
		// The cast requires the spacer's parent to be a RelativeLayout. Integer division rounds
		// down, so a height of 75 becomes 37.
		RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) spnEmptyContainer.getLayoutParams();
		lparam.height/=2;
		spnEmptyContainer.setLayoutParams(lparam);
		
		rlTitleContainer = (RelativeLayout) findViewById(R.id.spnTitleBar);
		btnCancel = (Button) findViewById(R.id.spnBtnLeft);
		Button btnOk = (Button) findViewById(R.id.spnBtnRight);
		
		// There is no confirm step, because the row click listener below sets the result.
		btnOk.setVisibility(View.GONE);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		String jIs = getIntent().getExtras().getString("Items");
		cb = getIntent().getExtras().getString("Callback");
		groupId = getIntent().getExtras().getString("GroupId");
		id = getIntent().getExtras().getString("Id");
		
		try {
			// Malformed input raises JSONException, which closes the activity without a result.
			JSONArray json = new JSONArray(jIs);
			
			// An empty array leaves items null, and the null check below closes the activity.
			if(json.length() > 0) {
				// Nested form: [["a","b"],["c"]] gives items [["a","b"]]. Flat form: ["x","y"]
				// gives [["x","y"]].
				if(json.get(0) instanceof JSONArray) {					
					JSONArray arr = json.getJSONArray(0);
					items = new String[1][arr.length()];
					for(int i=0; i<arr.length(); i++)
						items[0][i] = arr.getString(i);
				}
				else {
					items = new String[1][json.length()];
					for(int i=0; i<json.length(); i++)
						items[0][i] = json.getString(i);
				}
			}

			// displayedItems is the same array as items, with no HTML decoding, so the shown text
			// and the returned text match.
			displayedItems = items;
		}
		catch (JsonSyntaxException jse) {
			jse.printStackTrace();
			finish();
			return; //Finish activity
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			return; //Finish activity
		}

		//No items -> finished 
		if(items == null || items.length == 0) {
			// Closing here also covers the null case left by an empty JSON array.
			finish();
		}
		else {
			// The title bar drawable is only built when there is something to show.
			titleDrawableGenerator = new DrawableGenerator(	DrawableGenerator.ViewType.TITLEBAR,
					color, 
					getWindowManager().getDefaultDisplay().getWidth(),
					titleSize);
			
			titleGradientDrawable = titleDrawableGenerator.generateDrawable(getResources());
			rlTitleContainer.setBackgroundDrawable(titleGradientDrawable);
			
			
			ListView listView = new ListView(this);
			listView.setBackgroundColor(Color.WHITE);
			// The cache color hint matches the white background, which the list uses when it draws
			// rows while scrolling.
			listView.setCacheColorHint(Color.WHITE);
			
			LinearLayout spinner_container = (LinearLayout) findViewById(R.id.spnContainer);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);

			listView.setLayoutParams(layoutParams);
			
			// Only the first row of displayedItems is listed, each entry inflated from
			// R.layout.list_item.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, displayedItems[0]);
			listView.setAdapter(adapter);
			
			spinner_container.addView(listView);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// displayedItems always has length 1 here, so selection holds one value.
					// ArrayAdapter's item id equals the tapped position, so the value is the
					// encoded item at that row.
					String[] selection = new String[displayedItems.length];
					try {
						for(int i=0; i<displayedItems.length; i++)
							selection[i] = URLEncoder.encode(items[0][(int) id],"utf-8");

						// The launching intent is reused as the result data, so its own extras are
						// returned as well.
						Intent i = myActivity.getIntent();
						i.putExtra("Selection", selection);
						i.putExtra("Callback", cb);
						i.putExtra("GroupId", groupId);
						// The qualified name is needed because the click callback's id parameter
						// hides this field.
						i.putExtra("Id", SpinnerList.this.id);

						setResult(RESULT_OK, i);
						
					} catch (UnsupportedEncodingException e) {}

					finish();
				}
			});
		}
	}
}
