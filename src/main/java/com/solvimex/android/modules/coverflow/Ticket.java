/*
 * Shows a swipeable cover flow of promotion tickets, with the selected ticket's title and HTML
 * description shown below it, plus a back button and a share button. onCreate reads the intent
 * extras and picks a mapping class that parses the "source" extra into ticketData. It then wires
 * the adapter and the listeners, and every later callback indexes that same array by cover flow
 * position. When the "agr" extra is present, views and shares are also recorded through
 * StatActivity.
 */
package com.solvimex.android.modules.coverflow;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvimex.android.modules.custom.lazylist.ImageLoader;
import com.solvimex.android.modules.pim.ShareInterface;
import com.solvimex.android.modules.stat.StatActivity;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.util.HashMap;

public class Ticket extends ShareInterface {
	protected CoverFlow coverFlow;
	protected WebView ticketDesc;
	protected TextView ticketTitle;
	/**
	 * Holds one map per ticket, keyed "title", "desc", "img" and "id". The adapter, the selection
	 * listener and the share button all index it by cover flow position.
	 */
	protected HashMap<String,String> ticketData[];
	/**
	 * Prepended to each description before loading, so every ticket page gets the grey background
	 * and small Arial text.
	 */
	final String htmlStyle = "<style type=\"text/css\">* {background-color: #ddd; font-family: Arial, sans-serif; font-size:small; padding:2px 4px;}</style>";
	/**
	 * Stays null unless the intent carries "agr", and a non-null value is what turns on the
	 * statistics calls.
	 */
	protected String agr = null;

	protected final String TAG = "TicketActivity";

	protected Button btnTitleLeft, btnButton1, btnButton2;
	protected String button1Text, button2Text;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String mapping = getIntent().getStringExtra("mapping");
		String source = getIntent().getStringExtra("source");
		agr = getIntent().getStringExtra("agr");

		if (agr != null) StatActivity.registerAction(agr, StatActivity.ACT_VIEW_AGR);
		
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.setContentView(R.layout.ticket);
		TextView viewTitle = (TextView) findViewById(R.id.lblTitle);
		
		btnTitleLeft = (Button) findViewById(R.id.btnTicketTitleLeft);
		btnButton1 = (Button) findViewById(R.id.btnTicketButton1);
		
		ticketTitle = (TextView) findViewById(R.id.ticketTitle);
		ticketDesc = (WebView) findViewById(R.id.ticketDesc);
		ticketDesc.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
		ticketDesc.setWebViewClient(new tWebClient());
		
		coverFlow = (CoverFlow) findViewById(R.id.coverFlow1);
		
		TicketMapping ticketMapping;
		
		// Only the exact value "geric" selects the promo JSON mapping, relabels the left button as
		// Back and colours the title. A null or any other value falls back to the base mapping.
		if ((mapping != null) && (mapping.equals("geric"))) {
			btnTitleLeft.setText(getString(R.string.back));
			viewTitle.setText(getString(R.string.ticketPromos));
			viewTitle.setTextColor(0xffffd028);
			ticketMapping = new TicketMappingGeric(source);
		} else {
			ticketMapping = new TicketMapping(source);
			viewTitle.setText(getString(R.string.ticketPromos));
		}
		
		ticketData =  ticketMapping.parseSourceData();
		
		ImageAdapter imga = new ImageAdapter(this);
		
		coverFlow.setAdapter(imga);
		coverFlow.setCallbackDuringFling(true);
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> list, View view, int position, long id) {
				// position comes from the adapter, whose count is ticketData.length, so it indexes
				// a real entry.
				ticketTitle.setText(ticketData[position].get("title"));
				
				String desc = htmlStyle + ticketData[position].get("desc");
				// With a null base URL the HTML is loaded as plain data, and tWebClient scrolls it
				// back to the top once the load finishes.
				ticketDesc.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);
				
				if (agr != null) StatActivity.registerAction(ticketData[position].get("id"), StatActivity.ACT_VIEW_AGR);
			}
			public void onNothingSelected (AdapterView<?> parent) {}
		});
		
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});
		
		btnButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no tickets there is no selected entry to read, so the share action does
				// nothing.
				if (ticketData.length > 0) {
					int pos = coverFlow.getSelectedItemPosition();
					
					// The two flags are ORed, so one call logs both a share and a view for the
					// selected ticket.
					if (agr != null) StatActivity.registerAction(ticketData[pos].get("id"), StatActivity.ACT_SHR_AGR | StatActivity.ACT_VIEW_AGR);
					
					String information[] = {ticketData[pos].get("title"), ticketData[pos].get("desc")};
					myapp.nativeFeatures.openSharePopUp(information, null, Ticket.this);
				}
			}
		});
	}
	
	public void hideTitleLeftButton() { btnTitleLeft.setVisibility(View.GONE); }
	
	class tWebClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			// Resets the scroll after each description load, so a newly selected ticket starts at
			// the top rather than where the previous one was left.
			view.scrollTo(0, 0);
			view.invalidate();
		}
	}
	
	class ImageAdapter extends BaseAdapter {
		/**
		 * Sizes are in dp, and getView multiplies them by the display density. For example, at
		 * density 1.5 a tile is 180 by 135 pixels with 6 pixels of white border padding.
		 */
		private final float ticketWidth = 120f;
		private final float ticketHeight = 90f;
		private final float ticketBorder = 4f;

		final float scale = getResources().getDisplayMetrics().density;
		private Activity parentActivity;
		private ImageLoader imageLoader;

		public ImageAdapter(Activity activity) {
			parentActivity = activity;
			imageLoader = new ImageLoader(activity);
		}

		public int getCount() { return ticketData.length; }
		/**
		 * The position itself serves as both item and id; nothing else is looked up.
		 */
		public Object getItem(int position) { return position; }
		public long getItemId(int position) { return position; }
		
		public View getView(int position, View convertView, ViewGroup parent) {
			String imageURL = ticketData[position].get("img");

			int width = (int)(ticketWidth * scale);
			int height = (int)(ticketHeight * scale);
			int pad = (int)(ticketBorder * scale);
			
			ImageView imageView = new ImageView(parentActivity);
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setPadding(pad, pad, pad, pad);
			imageView.setBackgroundColor(0xffffffff);
			
			if (imageURL != null) {
				// The larger side is passed as the target size, which here is the width because
				// tiles are wider than tall. Tickets without an "img" entry show the stub drawable
				// instead.
				imageLoader.DisplayImage(imageURL, Math.max(width, height), parentActivity, imageView);
			} else {
				imageView.setImageResource(R.drawable.stub);
			}
			return imageView;
		}
	}
	
}
