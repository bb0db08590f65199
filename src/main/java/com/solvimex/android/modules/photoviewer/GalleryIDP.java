package com.solvimex.android.modules.photoviewer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solvimex.android.modules.database.MyappFileDB;

/**
 * This class extends GalleryImages but it is used in the context
 * of an Input Data Provider. It's used, for example, to let the user
 * select an image from the gallery to insert in a form.
 */
public class GalleryIDP extends GalleryImages {

	private String callback;

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	
        // The callback is read before super.onCreate, because the parent may start loading and
        // reach setListAdapter during it. getExtras() must not be null, so this activity needs to
        // be started with extras.
        callback = getIntent().getExtras().getString("Callback");

		super.onCreate(savedInstanceState);
	}

    @Override
    protected void setListAdapter(ImageItem[] imglist)
    {
        // Each item is wrapped as ImagesLocal, so thumbnails resolve to local files instead of
        // server URLs.
        ImagesLocal images[] = new ImagesLocal[imglist.length];
        for (int i = 0; i<imglist.length; i++)
        {
            images[i] = new ImagesLocal(this,appId,albumItem,imglist[i]);
        }

        adapter =  new GalleryAdapter(this, images);

        grid.setAdapter(adapter);

        // The dialog may already be dismissed or its window gone, so errors are ignored to let the
        // grid still show.
        try {
            progressDialog.dismiss();
        }catch (Exception e){}
    }

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Images image = adapter.getItem(position);
		
		// Return the selected image through the calling intent
		Intent i = getIntent();


        String imgCoord = "";
        String imgDate = "";

        MyappFileDB mdb = new MyappFileDB(this);
		mdb.open();

        // Getting location coordinates and date for selected image
        String q = mdb.retrieveQuery("select", 2);
        // Looks up metadata by the image name, which acts as the file path. When no row matches,
        // empty strings are returned, not null.
        Cursor cursor = mdb.execQueryResult(q, new String[]{image.imageItem.name} );
        if(cursor.moveToFirst()) {
                imgCoord = cursor.getString(1);
                imgDate  = cursor.getString(2);
        }
        cursor.close();
        mdb.close();

		i.putExtra("ImagePath", image.imageItem.name);

        i.putExtra("ImageDate", imgDate);
        i.putExtra("ImageCoord", imgCoord);

		i.putExtra("Callback", callback);

		// The incoming intent is reused as the result, so the caller's original extras come back
		// together with the new ones.
		setResult(RESULT_OK, i);
		finish();
	
	}

}
