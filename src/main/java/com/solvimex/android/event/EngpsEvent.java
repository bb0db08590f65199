/*
 * Turns location on in the native parameters and reloads them, then sets the same flag in the web
 * page's config and saves it there.
 */
package com.solvimex.android.event;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.myapp;

public class EngpsEvent extends MyappEvent{

	public EngpsEvent(myapp my) {
		super(my);
	}

	@Override
	public void eventListener(String[] args) {
        String js = "myapp.config.loc=true;myapp.saveConfig();";
        Params.setLocation(true);
        Params.reloadParams();
        myapp.mWebView.loadUrl("javascript:" + js);	
    }

}
