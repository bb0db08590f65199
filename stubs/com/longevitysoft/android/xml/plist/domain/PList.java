/*
 * Replacement for com.longevitysoft.android.xml.plist (no registry serves it): a read plist.
 */
package com.longevitysoft.android.xml.plist.domain;

public class PList {

	private final PListObject root;

	public PList(PListObject root) {
		this.root = root;
	}

	public PListObject getRootElement() {
		return root;
	}
}
