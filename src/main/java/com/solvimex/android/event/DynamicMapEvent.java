/*
 * Opens the native dynamic map with the optional first argument, passing null when the event
 * carries none.
 */
package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

public class DynamicMapEvent extends MyappEvent {

    public DynamicMapEvent(myapp my) {
        super(my);
    }

    @Override
    public void eventListener(String[] args) {
        if (args.length > 1)
            myapp.nativeFeatures.openDynMap(args[1]);
        else
            myapp.nativeFeatures.openDynMap(null);
    }

}
