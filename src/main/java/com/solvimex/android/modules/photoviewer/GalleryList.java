/*
 * Shows the albums of one app in a list and opens the photo viewer for the tapped album. onCreate
 * reads the "fullscreen" and "AppId" extras, falling back to the default app id resource when
 * "AppId" is absent, then sets up the list and an optional progress dialog. Each onResume clears
 * the list and starts an AlbumListLoader, which calls back setAlbumListAdapter with the loaded
 * albums. A click then passes the chosen AlbumItem and the app id to Features.photoviewer.
 */
package com.solvimex.android.modules.photoviewer;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvimex.android.modules.Features;
import com.solvimex.android.modules.custom.base.CustomWindow;
import com.solvimex.android.modules.custom.base.DrawableGenerator;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;

public class GalleryList extends CustomWindow implements AdapterView.OnItemClickListener, AlbumListLoader.AlbumListAdapter {

	final String TAG = "PVGalleryList";
	ListView list;
	Features features;
	ArrayAdapter<AlbumItem> adapter;
	String appId;
	ProgressDialog progressDialog;
	/**
	 * Default for the "fullscreen" extra, so a missing extra keeps the window full screen.
	 */
	boolean fullScreen = true;
	
	public GalleryList() {
		super(DrawableGenerator.ColorScheme.BLACK);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		features = new Features(this);
		setContentView(R.layout.list_view);
		setTitle(R.string.galleryListTitle);
		hideTitleRightButton();
		list = (ListView) findViewById(R.id.list);
		list.setCacheColorHint(Color.WHITE);
		list.setOnItemClickListener(this);
		fullScreen = getIntent().getExtras().getBoolean("fullscreen", fullScreen);
		appId = getIntent().getExtras().getString("AppId");
		if (appId == null)
			appId = getResources().getString(R.string.defaultAppID);
		// Outside full screen mode the left title button is hidden and loses its click listener.
		if (fullScreen == false){
			btnTitleLeft.setOnClickListener(null);
			btnTitleLeft.setVisibility(View.GONE);
		}
		if (Params.enableLoadingView) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getResources().getString(R.string.pvProgressMessage));
		}
		Log.d(TAG, "Starting data load task.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(Params.enableLoadingView)
			progressDialog.show();
		list = (ListView) findViewById(R.id.list);
		// The old albums are removed before every reload, including when the user returns from the
		// photo viewer, so stale rows are not shown while the loader runs.
		list.setAdapter(null);
		new AlbumListLoader(this, appId, this, progressDialog).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "Album Name: " + adapter.getItem(position));
		AlbumItem albumItem = adapter.getItem(position);
		features.photoviewer(appId, albumItem);
	}

	@Override
	public void setAlbumListAdapter(AlbumItem[] album) {
		// ArrayAdapter labels each row with AlbumItem.toString() in the galleryListItemLabel view.
		adapter = new ArrayAdapter<AlbumItem>(this,
				R.layout.gallery_list_item, R.id.galleryListItemLabel,
				album);
		list.setAdapter(adapter);
	}

}
