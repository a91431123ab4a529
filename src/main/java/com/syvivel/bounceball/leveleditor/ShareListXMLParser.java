package com.syvivel.bounceball.leveleditor;

/**
 * Reads a map document line by line for the store preview.
 */
public class ShareListXMLParser {
	/**
	 * The tag name a line starts with: "data" for <data ...>, "/data" for </data>. Lines that
	 * start with no tag (the base64 text, blank lines) give "".
	 */
	public static String getTagTMX(String line) {
		String s = line.trim();
		if (!s.startsWith("<"))
			return "";
		int end = 1;
		while (end < s.length() && " \t>".indexOf(s.charAt(end)) < 0 && (end == 1 || s.charAt(end) != '/'))
			end++;
		return s.substring(1, end);
	}
}
