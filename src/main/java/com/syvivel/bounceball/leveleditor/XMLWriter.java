package com.syvivel.bounceball.leveleditor;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes an XML document element by element, each tag on a line of its own. writeCDATA writes
 * its text raw (the map's base64 data) on lines of its own, so the store preview can pick it out
 * line by line. The caller writes the XML declaration itself.
 */
public class XMLWriter {
	private final Writer mWriter;
	private final Deque<String> mOpen = new ArrayDeque<String>();
	private boolean mStartTagOpen;

	public XMLWriter(Writer writer) {
		mWriter = writer;
	}

	public void startElement(String name) throws IOException {
		closeStartTag();
		mWriter.write(indent() + "<" + name);
		mOpen.push(name);
		mStartTagOpen = true;
	}

	public void writeAttribute(String name, String value) throws IOException {
		mWriter.write(" " + name + "=\"" + escape(value) + "\"");
	}

	public void writeAttribute(String name, int value) throws IOException {
		writeAttribute(name, String.valueOf(value));
	}

	public void writeCDATA(String text) throws IOException {
		closeStartTag();
		mWriter.write(text.endsWith("\n") ? text : text + "\n");
	}

	public void endElement() throws IOException {
		String name = mOpen.pop();
		if (mStartTagOpen)
			mWriter.write("/>\n");
		else
			mWriter.write(indent() + "</" + name + ">\n");
		mStartTagOpen = false;
	}

	/** Ends every element still open. */
	public void endDocument() throws IOException {
		while (!mOpen.isEmpty())
			endElement();
		mWriter.flush();
	}

	private void closeStartTag() throws IOException {
		if (mStartTagOpen)
			mWriter.write(">\n");
		mStartTagOpen = false;
	}

	private String indent() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mOpen.size(); i++)
			sb.append(' ');
		return sb.toString();
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
