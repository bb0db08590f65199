/*
 * Stores the decoded POI list from the first argument in the shared parameters; nothing is stored
 * when that argument is absent or null.
 */
package com.solvimex.android.event;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GeolocPoiEvent extends MyappEvent {

	public GeolocPoiEvent(myapp my) {
		super(my);
	}

	@Override
	public void eventListener(String[] args) {
		
		// Declaration of needed vars
		String allPOIsEncoded = "";						//Contains the string of all POIS
		String allPOIsDecoded = "";						//Decoded allPOIsEncoded

		if (args.length > 1) {
			if (args[1] != null) {
				allPOIsEncoded = args[1];
				try {
					// If UTF-8 decoding fails, an empty string is stored rather than the raw
					// value.
					allPOIsDecoded = URLDecoder.decode(allPOIsEncoded, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Params.allGeolocPOIs = allPOIsDecoded;
			}
		}
	}
}
