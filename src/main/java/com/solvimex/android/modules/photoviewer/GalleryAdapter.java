/*
 * Supplies the gallery grid's thumbnail cells from an Images array. Each cell is inflated from
 * gallery_image_grid_item or reused, its thumbnail height is set from the configured size in dp,
 * and ImageLoader loads the image at getThumbURL into it. Positions index the array directly and
 * also serve as item ids.
 */
package com.solvimex.android.modules.photoviewer;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvimex.android.modules.custom.lazylist.ImageLoader;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;

/**
 * This class implements the adapter used to render each image
 * thumbnail on the photo gallery grid.
 */
public class GalleryAdapter extends BaseAdapter {
	private static String TAG = "PhotoViewer";
    private Activity activity;
    private Images data[];
    /**
     * Static, so each new adapter replaces the inflater shared by every instance.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    /**
     * The 145 default is overwritten by Params.galleryThumbSize in the constructor.
     */
    private float REQUIRED_SIZE=145;

    public GalleryAdapter(Activity a, Images d[]) {
		activity = a;
		data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        REQUIRED_SIZE = Params.galleryThumbSize;
	}

	public int getCount() {
		return data.length;
	}

	public Images getItem(int position) {
		return data[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// A recycled cell is reused when the grid supplies one; otherwise a new one is inflated.
		if(convertView==null)
			vi = inflater.inflate(R.layout.gallery_image_grid_item, null);

		ImageView image=(ImageView)vi.findViewById(R.id.galleryImageThumb);

        // The cast needs the thumbnail's layout params to be margin params, as set by the item
        // layout.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Converts dp to pixels for this screen: a size of 145 at density 2.0 gives 290 pixels.
        // Only the height is set; the width follows the layout.
        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REQUIRED_SIZE, metrics);
        image.setLayoutParams(lp);
		imageLoader.DisplayImage(data[position].getThumbURL(),REQUIRED_SIZE,activity, image);
        Log.d(TAG,"Thumb URL: "+data[position].getThumbURL());

		return vi;
	}
	
}
