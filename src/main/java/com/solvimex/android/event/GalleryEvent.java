/*
 * Opens the photo viewer from key=value event arguments. With an album, the album's images load on
 * a background task and are shown when ready, or a no-image toast appears. Without an album, the
 * viewer opens at once on a single image or on its default view. In both paths, the loading dialog
 * is closed and handler message 0 is sent once the viewer has been started.
 */
package com.solvimex.android.event;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solvimex.android.modules.photoviewer.AlbumItem;
import com.solvimex.android.modules.photoviewer.DataSource;
import com.solvimex.android.modules.photoviewer.ImageItem;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GalleryEvent extends MyappEvent {
    final String TAG = "PVGalleryImages";
   
    public GalleryEvent(myapp my) {
        super(my);
    }

    @Override
    public void eventListener(String[] args) {
        String albParam = null;
        String imgParam = null;
        AlbumItem alb = null;
        // extra params to decode :
        // alb=<album>, img=<image>, cms
        
        for (int i = 1; i < args.length; i++) {
            try {
                if (args[i].startsWith("alb")) 
                    albParam = URLDecoder.decode(args[i].split("=")[1], "utf-8"); 
                else if (args[i].startsWith("img"))                    
                    imgParam = URLDecoder.decode(args[i].split("=")[1], "utf-8");
                else if (args[i].startsWith("cms")) {}
            } catch (UnsupportedEncodingException e) {}
        }
        
        if (albParam != null) {
            alb = new AlbumItem(null, albParam);
            new DataLoader(my, alb).execute();
        } else {
            // launch the photoviewer itself
            if (imgParam != null)
                myapp.nativeFeatures.photoviewer(myapp.APP_ID, null, new ImageItem(null, imgParam));
            else
                myapp.nativeFeatures.photoviewer(myapp.APP_ID);
            enableMenu();
        }
    }
   
    private void enableMenu(){
        dismissLoadingDialog();
        my.sendHandlerMessage(0);
    }
    
    // Use AsyncTask
    public class DataLoader extends AsyncTask <String, Void, ImageItem[]> {
        private Activity activity;
        private AlbumItem alb;
        public DataLoader(Activity a, AlbumItem alb) {
            this.activity = a;
            this.alb = alb;
        }

        protected void onPreExecute() {}
       
        /**
         * Runs on the UI thread after loading; a null list means no images, and the menu is
         * re-enabled in either case.
         */
        protected void onPostExecute(final ImageItem[] result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast toast = Toast.makeText(activity, R.string.pvNoImage, Toast.LENGTH_LONG);
                toast.show();
            } else
                myapp.nativeFeatures.photoviewerImages(myapp.APP_ID, alb, result);
            enableMenu();
        }

        @Override
        protected ImageItem[] doInBackground(final String... args) {
            final DataSource ds = new DataSource(activity, myapp.APP_ID);
            return ds.getAlbumImageList(alb);
        }
    }
}
