/*
 * Replacement for com.longevitysoft.android.xml.plist (no registry serves it): a plist dict.
 */
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSDictionary;

public class Dict extends PListObject {

	Dict(NSDictionary dict) {
		super(dict);
	}

	/** The element under key, whose getValue() is its text; null when the key is absent. */
	public PListObject getConfiguration(String key) {
		return getConfigurationObject(key);
	}

	public PListObject getConfigurationObject(String key) {
		return wrap(((NSDictionary) object).objectForKey(key));
	}
}
