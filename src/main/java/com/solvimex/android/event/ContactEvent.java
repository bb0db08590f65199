/*
 * Shows a "contact us" list built from comma-separated label=action pairs, plus a final cancel
 * entry, and runs the chosen action. mailto links go to the native mail composer, tel links open
 * the dialer, and anything else is opened with a view intent.
 */
package com.solvimex.android.event;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ContactEvent extends MyappEvent {

    public ContactEvent(myapp my) {
        super(my);
    }

    @Override
    public void eventListener(String[] args) {
        try {
            // Each pair, such as Call=tel%3A123, is URL-decoded on both sides; items and actions
            // share indices, with one extra slot at the end for cancel.
            String[] contactActions = args[1].split(",");
            final String[] items = new String[contactActions.length + 1];
            final String[] actions = new String[contactActions.length + 1];
            for (int i = 0; i < contactActions.length; i++) {
                 String[] a = contactActions[i].split("=");  
                 items[i] = URLDecoder.decode(a[0], "utf-8");
                 actions[i] = URLDecoder.decode(a[1], "utf-8");
            }
            items[contactActions.length] = my.getString(R.string.cancel);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(my);
            builder.setTitle("Nous contacter");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Cancel is detected by its label text, which matches the string added as the
                    // last item.
                    if (items[item].equals(my.getString(R.string.cancel)))
                        dialog.cancel();
                    else {
                        String action = actions[item];
                        if (action.toLowerCase().startsWith("mailto")) {
                            myapp.nativeFeatures.createMailFromURL(action);
                        }
                        else {
                            String intentAction = android.content.Intent.ACTION_VIEW;
                            // Scheme checks ignore letter case; if no installed app handles the
                            // intent, a short toast reports an unknown action instead of crashing.
                            if (action.toLowerCase().startsWith("tel"))
                                intentAction = android.content.Intent.ACTION_DIAL;
                            try {
                                Intent intent = new Intent(intentAction, Uri.parse(action));
                                my.startActivity(intent);
                            } catch (ActivityNotFoundException e1) {
                                Toast.makeText(my, my.getString(R.string.unknownaction), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The dialog is dismissed after every non-cancel choice, including one
                        // whose intent failed to start.
                        dialog.dismiss();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            
        } catch (UnsupportedEncodingException e) {}
        
    }
}
