/*
 * Loads the album list off the UI thread and hands it to a caller-supplied callback. execute
 * starts a DataLoader task whose background step asks DataSource for the albums of the stored app
 * id. Its UI-thread completion step turns a failed load into an empty array with a toast, closes
 * the progress dialog when loading views are enabled, and passes the array to AlbumListAdapter.
 * The constructor arguments are the state the task reads.
 */
package com.solvimex.android.modules.photoviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;

public class AlbumListLoader {

    final String TAG="PVAlbumListLoader";
    private Activity activity;
    private AlbumListAdapter albumListAdaper;
    private String appId;
    private ProgressDialog progressDialog;

    public AlbumListLoader(Activity act, String appID, AlbumListAdapter albumAdapter, ProgressDialog progressDialog)
    {
        activity = act;
        albumListAdaper = albumAdapter;
        appId = appID;
        this.progressDialog = progressDialog;
    };

    public void execute()
    {
        // A new task is created per call, because an AsyncTask instance can run only once.
        new DataLoader().execute();
    }

    private class DataLoader extends AsyncTask<Void, Void, AlbumItem[]> {

        protected void onPreExecute()
        {
            Log.d(TAG, "onPreExecute");
            Log.d(TAG, "Leaving onPreExecute.");
        }

        protected void onPostExecute(AlbumItem[] result)
        {
            // A null result means the request failed or returned nothing, yet the callback still
            // receives a non-null, empty array.
            if(result==null)
            {
                Log.d(TAG, "onPostExecute. No data received.");
                result = new AlbumItem[0];
                Toast toast = Toast.makeText(activity, R.string.pvNoGalleries, Toast.LENGTH_LONG);
                toast.show();
            }
            else {
                Log.d(TAG, "onPostExecute. Data received. Name Count:" + Integer.toString(result.length));
            }
            super.onPostExecute(result);
            if (Params.enableLoadingView)
                try {
                    progressDialog.dismiss();
                }catch (Exception e){}
            albumListAdaper.setAlbumListAdapter(result);
        }

        protected AlbumItem[] doInBackground(Void... params) {
            Log.d(TAG, "Loading Data.");
            DataSource ds = new DataSource(activity, appId);
            AlbumItem[] result=ds.getAlbumList();
            return result;
        }
    }

    interface AlbumListAdapter
    {
        void setAlbumListAdapter(AlbumItem[] albums);
    }
}
