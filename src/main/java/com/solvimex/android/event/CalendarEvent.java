/*
 * Builds a calendar entry from positional event arguments, fills in default times, and hands it to
 * the native addEvent feature.
 */
package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CalendarEvent extends MyappEvent {
    
    public CalendarEvent(myapp my) {
        super(my);
    }

    @Override
    public void eventListener(String[] args) {
        long start = 0;
        long end = 0;
        String location = null;
        String locationURL = null;
        
        String title = "";
        try {
            title = URLDecoder.decode(args[1], "utf-8");
        } catch (UnsupportedEncodingException e) {}

        // Start and end arrive as Unix seconds and are converted to milliseconds, e.g. 1700000000
        // becomes 1700000000000.
        if (args.length > 2)
            start = Long.parseLong(args[2]) * 1000L;

        if (args.length > 3)
            end = Long.parseLong(args[3]) * 1000L;
        
        if (args.length > 4)
            try {
                location = URLDecoder.decode(args[4], "utf-8");
            } catch (UnsupportedEncodingException e) {}
            
        // Without a start, the event runs from now for one hour; with a start but no end, it lasts
        // one hour (3,600,000 ms).
        if (start == 0) {
            start = System.currentTimeMillis();
            end = System.currentTimeMillis() + 1000 * 60 * 60;
        }
        else if (end == 0)
            end = start + 1000 * 60 * 60;
            
        myapp.nativeFeatures.addEvent(title, location, start, end, locationURL);
    }
}
