/*
 * Adapts an array of Video objects to list rows, filling each row's title and description and
 * asking an ImageLoader to fetch the thumbnail from the video's cached URL. The loader is public
 * so the owning list can stop its thread on destroy.
 */
package com.solvimex.android.modules.videoviewer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvimex.android.modules.custom.lazylist.ImageLoader;
import com.solvimex.android.myappmarlybd.R;

public class VideoListAdapter extends BaseAdapter {

	final float REQUIRED_SIZE = 70;
	private Activity activity;
	private Video[] data;
	private LayoutInflater inflater=null;
	public ImageLoader imageLoader;
	private static String TAG = "VideoViewer";
    
    /**
     * The loader gets the application context rather than the activity itself.
     */
    public VideoListAdapter(Activity a, Video[] d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.length;
    }

    public Video getItem(int position) {
        return data[position];
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Reuses convertView when the list supplies one and inflates video_list_item only for new
     * rows. Every row is rebound, so a recycled view never keeps a previous video's text or image
     * request.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(convertView==null)
            view = inflater.inflate(R.layout.video_list_item, null);

        TextView title = (TextView)view.findViewById(R.id.txtVideoTitle); 
        TextView desc = (TextView)view.findViewById(R.id.txtVideoDescription); 
        ImageView image=(ImageView)view.findViewById(R.id.imgVideoThumb);

        title.setText(data[position].title);
        desc.setText(data[position].description);
        

        imageLoader.DisplayImage(data[position].getURL(), REQUIRED_SIZE, activity, image);
     
        Log.d(TAG, "URL: " + data[position].getURL());
        
        return view;
    }
}
