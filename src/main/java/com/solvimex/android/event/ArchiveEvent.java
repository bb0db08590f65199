/*
 * Handles the archive event by reading every saved photo path from the local file database. When
 * any paths exist, it opens the native archive photo viewer on them with a decoded callback; when
 * none exist, it shows a no-image toast.
 */
package com.solvimex.android.event;

import android.database.Cursor;
import android.widget.Toast;

import com.solvimex.android.modules.database.MyappFileDB;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ArchiveEvent extends MyappEvent{

	public ArchiveEvent(myapp my) {
		super(my);
	}

    void showNoImageToast() {
        Toast toast = Toast.makeText(my, R.string.pvNoImage, Toast.LENGTH_LONG);
        toast.show();
    }
    
	@Override
	public void eventListener(String[] args) {
    	// Recupere la liste des photos sauvegardees
    	MyappFileDB mdb = new MyappFileDB(my);
        mdb.open();
        String q = mdb.retrieveQuery("select", 1);
        Cursor cursor = mdb.execQueryResult(q, null);
        if (cursor.getCount() > 0) {
        	// The array is sized from the row count, and the first column of each row fills one
        	// slot, so the loop fills it exactly.
        	String [] imagesList = new String[cursor.getCount()];
        	int i = 0;
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
            	imagesList[i] = cursor.getString(0);
            	cursor.moveToNext();
            	i++;
            }
            String cb;
            try {
				// args[1] is the URL-encoded callback; if UTF-8 decoding is unsupported, the raw
				// value is passed on instead.
				cb = URLDecoder.decode(args[1], "utf-8");
			} catch (UnsupportedEncodingException e) {
				cb = args[1];
			}
   			myapp.nativeFeatures.archivePhotoviewver(myapp.APP_ID,
					my.getString(R.string.archives), imagesList, cb);
    	}
    	else showNoImageToast();
        cursor.close();
        mdb.close();
	}
}
