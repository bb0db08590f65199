package com.solvimex.android.modules.dynamicmap;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows the dynamic map of the "mapid" extra: its picture is the asset apps/dynmap/<mapid>.png
 * and its tables the "data" (universes), "items" (shapes) and "grid" (cells) of
 * apps/dynmap/<mapid>.json; without an id the map is "map". A tap on a shape's bubble returns
 * the page URL that MapSurfaceView puts in the result.
 */
public class dynamicMapView extends Activity {

	static final String DEFAULT_MAP = "map";

	protected MapSurfaceView surface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynmapview);

		String mapid = getIntent().getStringExtra("mapid");
		if (mapid == null)
			mapid = DEFAULT_MAP;
		surface = createSurface();
		try {
			InputStream is = getAssets().open("apps/dynmap/" + mapid + ".json");
			JSONObject tables = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
			is.close();
			Params.dynmapData = tables.getJSONObject("data");
			Params.dynmapItems = tables.getJSONObject("items");
			Params.dynmapGrid = tables.getJSONObject("grid");
			surface.setDatabase(Params.dynmapData, Params.dynmapItems, Params.dynmapGrid);
			is = getAssets().open("apps/dynmap/" + mapid + ".png");
			surface.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ViewGroup) findViewById(R.id.surfaceview)).addView(surface);

		findViewById(R.id.mapClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected MapSurfaceView createSurface() {
		return new MapSurfaceView(this);
	}
}
