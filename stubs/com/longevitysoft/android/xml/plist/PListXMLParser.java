/*
 * Replacement for the property-list reader of com.longevitysoft.android.xml.plist, which no
 * registry serves: reads an XML plist with dd-plist and hands the tree to its handler.
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.IOException;
import java.io.InputStream;

public class PListXMLParser {

	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	public void parse(InputStream is) throws IOException {
		try {
			handler.plist = new PList(PListObject.wrap(PropertyListParser.parse(is)));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
