/*
 * Declares one method for handing an Android Message to an implementer.
 */
package com.solvimex.android.event;

import android.os.Message;

public interface HandlerMessageInterface {

	abstract void sendHandlerMessage(Message msg);
	
}
