/*
 * Replacement for com.longevitysoft.android.xml.plist (no registry serves it): one element of a
 * plist, over dd-plist's tree; getValue() is the text of a string, number, date or boolean.
 */
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

public class PListObject {

	protected final NSObject object;

	protected PListObject(NSObject object) {
		this.object = object;
	}

	public static PListObject wrap(NSObject object) {
		if (object == null)
			return null;
		if (object instanceof NSDictionary)
			return new Dict((NSDictionary) object);
		return new PListObject(object);
	}

	public String getValue() {
		return object.toJavaObject().toString();
	}
}
