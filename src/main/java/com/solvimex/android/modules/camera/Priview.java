/*
 * Displays a captured photo with save, cancel and retry buttons. The choice is sent back to the
 * launching activity as RESULT_OK, with a Result code and the ImagePath on the same intent that
 * started this screen. The photo is loaded directly from a file path when PrivateFolder is set;
 * otherwise a content URI is first resolved to a file path through MediaStore. Pressing back is
 * reported as cancel.
 */
package com.solvimex.android.modules.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Priview extends Activity implements View.OnClickListener {
	
	final static public int SELECT_PICTURE = 1; 
	/**
	 * The three button codes differ from 0, which AndroidCamera reads as the absence of a choice.
	 */
	final static public int SELECT_BUTTON_VALIDATE = 1234567;
	final static public int SELECT_BUTTON_CANCEL = 1234568;
	final static public int SELECT_BUTTON_RETRY = 1234569;
	
	ImageView mImageview;
	boolean privateFolder;
	String imagePath;
	/**
	 * The launching intent is reused as the result, so its PrivateFolder extra returns unchanged
	 * and AndroidCamera reads it from there.
	 */
	Intent result;
	
	Button bt_save;
	Button bt_cancel;
	Button bt_retry;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    setContentView(com.solvimex.android.myappmarlybd.R.layout.priview_image);
	
	    mImageview = (ImageView) findViewById(com.solvimex.android.myappmarlybd.R.id.imageview_image);
	    bt_save = (Button) findViewById(com.solvimex.android.myappmarlybd.R.id.imageview_button_save);
	    bt_cancel = (Button) findViewById(com.solvimex.android.myappmarlybd.R.id.imageview_button_cancel);
	    bt_retry = (Button) findViewById(com.solvimex.android.myappmarlybd.R.id.imageview_button_retry);
	
	    bt_save.setOnClickListener(this);
	    bt_cancel.setOnClickListener(this);
	    bt_retry.setOnClickListener(this);
	    
	    imagePath = getIntent().getExtras().getString("ImagePath");
	    privateFolder = getIntent().getExtras().getBoolean("PrivateFolder");
	    
	    String path;
	    if (privateFolder) { // Load image from private folder
	        path = imagePath;
	    }
	    else { // Load image from gallery
	        // For shared storage, imagePath is a content URI string, so it is resolved to the file
	        // behind it before decoding.
	        path = getPath(Uri.parse(imagePath));
	    }
	    // Decodes the full-size image without sampling.
	    Bitmap bmp = BitmapFactory.decodeFile(path);
	    mImageview.setImageBitmap(bmp);
	    
	    result = getIntent();
	}

    /**
     * Returns the file path stored for the first row, or null when the query gives no cursor or no row.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor's lifecycle to this activity.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if(cursor!=null && cursor.moveToFirst())
        {
            int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        }
        else return null;
	}

	/**
	 * cancelPreview sets the result and calls finish before super.onBackPressed runs, so the
	 * caller sees a cancel rather than RESULT_CANCELED.
	 */
	public void onBackPressed() {
		cancelPreview();
		super.onBackPressed();
	}
	
	
	 void cancelPreview() {
		result.putExtra("Result", SELECT_BUTTON_CANCEL);
		result.putExtra("ImagePath", imagePath);
		setResult(Activity.RESULT_OK, result);
		finish();
	 }

	public void onClick(View v) {
		switch(v.getId()) {
		case com.solvimex.android.myappmarlybd.R.id.imageview_button_save:
			result.putExtra("Result", SELECT_BUTTON_VALIDATE);
			break;
		case com.solvimex.android.myappmarlybd.R.id.imageview_button_cancel:
			cancelPreview();
			break;
		case com.solvimex.android.myappmarlybd.R.id.imageview_button_retry:
			result.putExtra("Result", SELECT_BUTTON_RETRY);
			break;
		}
		// Runs after every branch. For cancel it repeats the extras, result and finish already set
		// by cancelPreview; for the other two it completes the Result code chosen above.
		result.putExtra("ImagePath", imagePath);
		setResult(Activity.RESULT_OK, result);
	    finish();

	}
	
}
