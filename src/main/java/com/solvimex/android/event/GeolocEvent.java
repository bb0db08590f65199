/*
 * Opens the native map view at coordinates from the event. When no coordinates are given, it opens
 * at the app's configured location with its address as the title.
 */
package com.solvimex.android.event;

import com.solvimex.android.modules.location.mapViewActivity;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GeolocEvent extends MyappEvent {

	public GeolocEvent(myapp my) {
		super(my);
	}

	@Override
	public void eventListener(String[] args) {
		String title = null;
        mapViewActivity.TypeInfo typeInfo = mapViewActivity.TypeInfo.TYPEINFO_NONE;
				
		try {
			if (args.length > 1) {
				String coord = URLDecoder.decode(args[1], "utf-8");
				// The first argument is "longitude,latitude", longitude first, e.g. 2.35,48.85
				// gives lat 48.85 and lng 2.35.
				String[] coordArray = coord.split(",");
				
                double lng = Double.parseDouble(coordArray[0]);
                double lat = Double.parseDouble(coordArray[1]);
                
                // args[2] selects the info type by number, but any title in args[3] forces the
                // name-and-address type; args[4], when present, is appended after " - ".
                if (args.length > 2)
                    typeInfo = mapViewActivity.TypeInfo.valueOf(Integer.parseInt(args[2]));
                
                if (args.length > 3) {
                    title = URLDecoder.decode(args[3], "utf-8");
                    if (args.length > 4)
                        title = title + " - " + URLDecoder.decode(args[4], "utf-8");
                    typeInfo = mapViewActivity.TypeInfo.TYPEINFO_NAME_ADDRESS;
                }
                
                myapp.nativeFeatures.openMapview(lat, lng, typeInfo, true, title);
                
			} else {
                // The default title is name - street on the first line, then postal code and city
                // on the second.
                title = Params.locationAddressName + " - ";
                title += Params.locationAddressStreet + "\n";
                title += Params.locationAddressCode + " ";
                title += Params.locationAddressCity;
                myapp.nativeFeatures.openMapview(
                        Params.locationLatitude, Params.locationLongitude,
                        mapViewActivity.TypeInfo.TYPEINFO_DEFAULT, true, title);
			}
		} catch (UnsupportedEncodingException e) {}
	}
}
