/*
 * Shows a list of videos parsed from JSON in the launching intent and, on a tap, hands the chosen
 * video to an external viewer. onCreate turns the JSON into Video objects, binds them through
 * VideoListAdapter and registers itself as click listener. onItemClick passes the tapped item's id
 * and type to startVideo. onDestroy stops the adapter's image loader before the list is torn down.
 */
package com.solvimex.android.modules.videoviewer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvimex.android.modules.custom.base.CustomWindow;
import com.solvimex.android.modules.custom.base.DrawableGenerator;
import com.solvimex.android.myappmarlybd.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoList extends CustomWindow implements
		AdapterView.OnItemClickListener {

	ListView list;
	VideoListAdapter adapter;
	final String TAG = "VideoViewer";

	public VideoList() {
		super(DrawableGenerator.ColorScheme.YELLOW);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);

		setTitle(R.string.videoListTitle);
		hideTitleRightButton();
		
		// Moves the inherited left title button to the right edge: addRule with 0 clears
		// ALIGN_PARENT_LEFT so that only ALIGN_PARENT_RIGHT applies.
		btnTitleLeft.setBackgroundResource(R.drawable.btn_bg);
		RelativeLayout.LayoutParams blp = (RelativeLayout.LayoutParams) btnTitleLeft.getLayoutParams();
		blp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		blp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnTitleLeft.setLayoutParams(blp);
		
		Bundle extras = getIntent().getExtras();
		String jsonString = extras.getString("JsonString");
		// Without a "JsonString" extra, two sample entries in the expected [title, description,
		// id] form are shown instead.
		if (jsonString == null) {
			jsonString = "[[\"title video "
					+ "1\",\"description video 1\",\"T9qbVmluZkI\"],[\"title video "
					+ "1\",\"description video 1\",\"gUdSwfR3Reo\"]]";
		}

		Video[] vidList = getVideoArray(jsonString);
		list = (ListView) findViewById(R.id.list);

		adapter = new VideoListAdapter(this, vidList);
		list.setAdapter(adapter);
		list.setCacheColorHint(0xFFFFFFFF);
		list.setOnItemClickListener(this);

	}

    @Override
    public void onDestroy()
    {
        adapter.imageLoader.stopThread();
        list.setAdapter(null);
        super.onDestroy();
    }    
	
	/**
	 * Expects an array of arrays, each [title, description, id] with an optional fourth type
	 * element; without it the type stays youtube from the Video constructor. If the outer string
	 * fails to parse, null is returned. If an inner item fails, parsing stops there and the later
	 * slots of the array stay null.
	 */
	private Video[] getVideoArray(String jsonString) {
		JSONArray j;
		Video[] result=null;
		try {
			j = new JSONArray(jsonString);
			Log.d(TAG, "JSONArray length:" + j.length());

			result = new Video[j.length()];
			for (int i = 0; i < j.length(); i++) {
				JSONArray item = j.getJSONArray(i);

				// Fields are set after construction; this works because getURL reads id only when
				// the adapter first draws the row.
				result[i] = new Video(this);
				result[i].title = item.getString(0);
				result[i].description = item.getString(1);
				result[i].id = item.getString(2);
				if (item.length() > 3) {
					result[i].type = item.getString(3);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "Video ID: " + adapter.getItem(position).id);
		String videoID = adapter.getItem(position).id;

		startVideo(videoID, adapter.getItem(position).type);

	}

	/**
	 * Any type other than dailymotion, compared ignoring case, takes the YouTube path. For
	 * Dailymotion the resolver query only logs packages and the web URL is launched regardless.
	 * For YouTube the vnd.youtube scheme is tried first and replaced by the http watch URL when no
	 * activity resolves it. Both attach the id as VIDEO_ID.
	 */
	private void startVideo(String videoID, String type) {
		Log.d(TAG, "Trying to launch Native YouTube App");

		if (type.equalsIgnoreCase(Video.TYPE_DAILYMOTION)) {

			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.dailymotion.com/video/" + videoID));
			List<ResolveInfo> list2 = getPackageManager()
					.queryIntentActivities(i,
							PackageManager.MATCH_DEFAULT_ONLY);
			Log.d(TAG,
					"Intent resolver list size: "
							+ Integer.toString(list2.size()));
			for (ResolveInfo info : list2) {
				Log.d(TAG, info.activityInfo.packageName);
			}

			i.putExtra("VIDEO_ID", videoID);
			startActivity(i);

		} else {

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"
					+ videoID));
			List<ResolveInfo> list = getPackageManager()
					.queryIntentActivities(i,
							PackageManager.MATCH_DEFAULT_ONLY);
			Log.d(TAG,
					"Intent resolver list size: "
							+ Integer.toString(list.size()));
			for (ResolveInfo info : list) {
				Log.d(TAG, info.activityInfo.packageName);
			}

			// no app handles the vnd.youtube scheme: fall back to the web URL
			if (list.size() == 0) {

				i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.youtube.com/watch?v=" + videoID));
				Log.d(TAG, "vnd.youtube didnt work. Passing HTTP URL.");

				List<ResolveInfo> list2 = getPackageManager().queryIntentActivities(i,
						PackageManager.MATCH_DEFAULT_ONLY);
				Log.d(TAG,
						"Intent resolver list size: "
								+ Integer.toString(list2.size()));
				for (ResolveInfo info : list2) {
					Log.d(TAG, info.activityInfo.packageName);
				}
			}

			i.putExtra("VIDEO_ID", videoID);
			startActivity(i);

		}
	}

}
