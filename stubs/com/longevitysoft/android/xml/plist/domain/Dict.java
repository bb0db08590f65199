/*
 * Replacement for com.longevitysoft.android.xml.plist (no registry serves it): a plist dict.
 */
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSDictionary;

import java.util.LinkedHashMap;
import java.util.Map;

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

	/** Every key with its element, in the file's order. */
	public Map<String, PListObject> getConfigMap() {
		Map<String, PListObject> map = new LinkedHashMap<String, PListObject>();
		for (String key : ((NSDictionary) object).keySet())
			map.put(key, getConfigurationObject(key));
		return map;
	}
}
