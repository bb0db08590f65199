/*
 * Declares a single callback, regJSONTicket, that receives a JSON ticket object.
 */
package com.solvimex.adapter;

import org.json.JSONObject;

public interface contentAdapter {
	public void regJSONTicket(JSONObject ticket);
}
