/*
 * Launches the native game feature with a decoded URL and an optional extra value.
 */
package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GameEvent extends MyappEvent {

    public GameEvent(myapp my) {
        super(my);
    }

    @Override
    public void eventListener(String[] args) {
        String url = null;
        String additional = null;
        
        try {
            if (args.length > 1)
                url = URLDecoder.decode(args[1], "utf-8");
                
            if (args.length > 2) {
                additional = URLDecoder.decode(args[2], "utf-8");
                // args[2] is decoded twice: first whole, then the part after its first colon, e.g.
                // key%3Avalue gives key:value and then value.
                additional = URLDecoder.decode(additional.split(":")[1], "utf-8");
            }
            
            myapp.nativeFeatures.game(url, additional);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
