// Stand-in for AndEngine (GLES2): attribute helpers for SAX parsers.
package org.andengine.util;

import org.xml.sax.Attributes;

public class SAXUtils {
	/** Found by local name (namespace-aware parsers) or by qualified name (the others). */
	public static String getAttribute(final Attributes pAttributes, final String pName, final String pDefault) {
		String value = pAttributes.getValue("", pName);
		if (value == null) {
			value = pAttributes.getValue(pName);
		}
		return value != null ? value : pDefault;
	}

	public static int getIntAttribute(final Attributes pAttributes, final String pName, final int pDefault) {
		final String value = getAttribute(pAttributes, pName, null);
		return value != null ? Integer.parseInt(value) : pDefault;
	}
}
