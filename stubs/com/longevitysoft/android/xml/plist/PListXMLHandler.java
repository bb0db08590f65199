/*
 * Replacement for com.longevitysoft.android.xml.plist (no registry serves it): holds the plist
 * that PListXMLParser read.
 */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {

	PList plist;

	public PList getPlist() {
		return plist;
	}
}
