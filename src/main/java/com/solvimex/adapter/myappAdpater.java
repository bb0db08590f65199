/*
 * Implements contentAdapter with a regJSONTicket that takes the JSON ticket and runs no
 * statements.
 */
package com.solvimex.adapter;

import org.json.JSONObject;

public class myappAdpater implements contentAdapter {

	public void regJSONTicket(JSONObject ticket) {
	}

}
