/*
 * Opens a coverflow carousel from a data source named in the event. When that source yields no
 * JSON, it shows a French warning dialog with a single OK button instead.
 */
package com.solvimex.android.event;

import android.content.DialogInterface;

import com.solvimex.android.modules.coverflow.TicketMapping;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CarouselEvent extends MyappEvent {

    public CarouselEvent(myapp my) {
        super(my);
    }

    @Override
    public void eventListener(String[] args) {
        String name = null;
        String jsonSource = null;
        String agr = null;
        if(args.length > 1) {
            try {                   
                // new object to get the datasource        
                String dataSource = URLDecoder.decode(args[1], "utf-8");
                // TicketMapping turns the decoded data source into a JSON string; name and agr are
                // optional later arguments passed along to coverflow.
                TicketMapping tm = new TicketMapping(dataSource);
                jsonSource = tm.getJSONData();
                
                if(args.length > 2)
                    name = URLDecoder.decode(args[2], "utf-8");
                if(args.length > 3)
                    agr = URLDecoder.decode(args[3], "utf-8");

            } catch (UnsupportedEncodingException e) {}
        }
        
        // Missing or empty JSON triggers the warning, including when args has a single element;
        // the name "geric", in any letter case, swaps in the no-promotion text.
        if (jsonSource == null || jsonSource.length() == 0){
            String[] b = {"OK"};
            String msg = "Il n'y a actuellement pas de contenu pour cette page.\nVeuillez r\u00e9essayer plus tard.";
            if(name != null && name.equalsIgnoreCase("geric"))
                msg = "Il n'y a pas de promotion actuellement.\nVeuillez r\u00e9essayer plus tard.";
            myapp.nativeFeatures.warningDialog(msg, null, b, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { dialog.dismiss(); } });
        } else {
            myapp.nativeFeatures.coverflow(jsonSource, name, agr);            
        }
    }
}
