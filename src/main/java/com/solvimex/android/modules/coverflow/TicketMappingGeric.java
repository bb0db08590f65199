/*
 * Parses promo JSON into ticket maps for the cover flow and always shuffles them. Each key of the
 * "c" object becomes one ticket, read from that entry's "label" object.
 */
package com.solvimex.android.modules.coverflow;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketMappingGeric extends TicketMapping {
	
	public TicketMappingGeric(String source) {
		super(source);
		// Set after super, so it overrides whatever the base constructor left and this mapping's
		// result is always shuffled.
		shuffleData = true;
	}
	
	public HashMap<String, String>[] parseSourceData () {
		HashSet<HashMap<String, String>> hresult = new HashSet<HashMap<String, String>>();
				
		String sourceJSON = getJSONData();
		
		try {
			JSONObject gericJSON = new JSONObject(sourceJSON);
			Iterator<String> it = gericJSON.getJSONObject("c").keys();

			while (it.hasNext()) {
				String k = it.next();
                HashMap<String, String> val = new HashMap<String, String>();
                JSONObject label = gericJSON.getJSONObject("c").getJSONObject(k).getJSONObject("label");
                
                val.put("img", label.getString("2"));
				val.put("title", label.getString("1"));
				// The description is label "3" in bold, then a blank line, then label "5".
				String desc = "<b>" + label.getString("3") + "</b><br><br>" + label.getString("5");
				val.put("desc", desc);
				// Prefixing the JSON key gives each promo its own id for the statistics calls.
				val.put("id", "promo_" + k);
				val.put("date", label.getString("9"));
				val.put("valid", label.getString("10"));

				hresult.add(val);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// HashSet order is unspecified, so the array has no defined order even before the shuffle.
		HashMap<String, String>[] result = hresult.toArray(new HashMap[hresult.size()]);

		if (shuffleData) shuffleArray(result);
		
		return result;
	}
}
