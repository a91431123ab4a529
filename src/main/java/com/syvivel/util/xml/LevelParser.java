/*
 * Keeps a stack of open element names so that elements whose meaning depends on their container
 * are routed: an image counts only under tileset, polyline and polygon only under object, and a
 * property goes to the callbacks of the element two levels up. Text is buffered only between
 * data's start and end and handed over trimmed. Each load resets the stack and buffer, builds a
 * new SAX parser and wraps parser errors in IOException, so callers catch one exception type.
 * Every listener call happens before the load method returns.
 */
package com.syvivel.util.xml;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a level in the TMX layout (map, tileset/image, layer/data, objectgroup/object with
 * polyline or polygon, and properties/property under any of these) with SAX, and passes each
 * element to the listener in document order. Elements it does not know are skipped.
 */
public class LevelParser extends DefaultHandler {

	/**
	 * Set once by the constructor and never replaced.
	 */
	private ILevelParserListener mListener;

	// Names of the open elements, innermost first, so a properties, property, image or polyline
	// can be told apart by what holds it.
	private LinkedList<String> mOpenElements = new LinkedList<String>();

	/**
	 * Collects the data element's text across characters() calls; cleared at each data start and
	 * at each parse.
	 */
	private StringBuilder mCharacters = new StringBuilder();
	/**
	 * True only between a data start and its end, so whitespace between other elements is not
	 * collected.
	 */
	private boolean mInData = false;

	/**
	 * pPath is taken as the caller gives it ("/level"); the paths given to loadLevelFromAsset are
	 * already complete asset paths, so nothing is put in front of them.
	 */
	public LevelParser(final ILevelParserListener pListener, final String pPath) {
		this.mListener = pListener;
	}

	public void loadLevelFromAsset(final AssetManager pAssetManager, final String pAssetPath) throws IOException {
		// Closed in finally, so a parse error still releases the asset stream.
		final InputStream in = pAssetManager.open(pAssetPath);
		try {
			this.parse(new InputSource(in));
		} finally {
			in.close();
		}
	}

	public void loadLevelFromBuffer(final String pTmx) throws IOException {
		// Parses level text held in memory, the same way as an asset.
		this.parse(new InputSource(new StringReader(pTmx)));
	}

	private void parse(final InputSource pSource) throws IOException {
		// Clears what an earlier parse may have left if it stopped on an error partway through the
		// document.
		this.mOpenElements.clear();
		this.mCharacters.setLength(0);
		this.mInData = false;

		try {
			// A new factory and parser each call, so no parser state carries between loads.
			SAXParserFactory.newInstance().newSAXParser().parse(pSource, this);
		} catch (final SAXException e) {
			throw new IOException(e);
		} catch (final ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void startElement(final String pUri, final String pLocalName, final String pQName, final Attributes pAttributes) {
		// The stack does not yet hold this element, so parent is its container and owner the
		// container's container; for map > properties > property, the property sees parent
		// "properties" and owner "map", and tmxPropertyStart is called.
		final String parent = this.mOpenElements.isEmpty() ? "" : this.mOpenElements.getFirst();
		final String owner = this.mOpenElements.size() < 2 ? "" : this.mOpenElements.get(1);

		// Map, tileset, layer, data, objectgroup and object are matched at any depth.
		if (pQName.equals("map")) {
			this.mListener.tmxMapStart(pAttributes);
		} else if (pQName.equals("tileset")) {
			this.mListener.tmxTilesetStart(pAttributes);
		} else if (pQName.equals("image") && parent.equals("tileset")) {
			this.mListener.tmxTilesetImageStart(pAttributes);
		} else if (pQName.equals("layer")) {
			this.mListener.tmxLayerStart(pAttributes);
		} else if (pQName.equals("data")) {
			// The text may come in several pieces; it is gathered and handed over at the end.
			this.mCharacters.setLength(0);
			this.mInData = true;
			this.mListener.tmxDataStart(pAttributes);
		} else if (pQName.equals("objectgroup")) {
			this.mListener.tmxObjectgroupStart(pAttributes);
		} else if (pQName.equals("object")) {
			this.mListener.tmxObjectStart(pAttributes);
		} else if (pQName.equals("polyline") && parent.equals("object")) {
			this.mListener.tmxObjectPolylineStart(pAttributes);
		} else if (pQName.equals("polygon") && parent.equals("object")) {
			this.mListener.tmxObjectPolygonStart(pAttributes);
		} else if (pQName.equals("properties")) {
			// Here the owner is the direct container; properties under any other element get no
			// callback.
			this.propertiesStart(parent, pAttributes);
		} else if (pQName.equals("property") && parent.equals("properties")) {
			this.propertyStart(owner, pAttributes);
		}

		// Pushed after dispatch so the lookups above see only enclosing elements; every element is
		// pushed, known or not, so endElement can always pop.
		this.mOpenElements.addFirst(pQName);
	}

	@Override
	public void endElement(final String pUri, final String pLocalName, final String pQName) {
		// Popping first makes parent and owner the same as startElement saw for this element.
		this.mOpenElements.removeFirst();
		final String parent = this.mOpenElements.isEmpty() ? "" : this.mOpenElements.getFirst();
		final String owner = this.mOpenElements.size() < 2 ? "" : this.mOpenElements.get(1);

		if (pQName.equals("map")) {
			this.mListener.tmxMapEnd();
		} else if (pQName.equals("tileset")) {
			this.mListener.tmxTilesetEnd();
		} else if (pQName.equals("image") && parent.equals("tileset")) {
			this.mListener.tmxTilesetImageEnd();
		} else if (pQName.equals("layer")) {
			this.mListener.tmxLayerEnd();
		} else if (pQName.equals("data")) {
			// Cleared before the callback, so text after the closing tag is not appended.
			this.mInData = false;
			// Trimmed, so whitespace and newlines around the data never reach the listener.
			this.mListener.tmxDataEnd(this.mCharacters.toString().trim());
		} else if (pQName.equals("objectgroup")) {
			this.mListener.tmxObjectgroupEnd();
		} else if (pQName.equals("object")) {
			this.mListener.tmxObjectEnd();
		} else if (pQName.equals("polyline") && parent.equals("object")) {
			this.mListener.tmxObjectPolylineEnd();
		} else if (pQName.equals("polygon") && parent.equals("object")) {
			this.mListener.tmxObjectPolygonEnd();
		} else if (pQName.equals("properties")) {
			this.propertiesEnd(parent);
		} else if (pQName.equals("property") && parent.equals("properties")) {
			this.propertyEnd(owner);
		}
	}

	@Override
	public void characters(final char[] pCharacters, final int pStart, final int pLength) {
		// SAX may split one text run over several calls, so pieces are appended, not replaced.
		if (this.mInData) {
			this.mCharacters.append(pCharacters, pStart, pLength);
		}
	}

	/**
	 * pOwner is the element that holds the properties.
	 */
	private void propertiesStart(final String pOwner, final Attributes pAttributes) {
		// Owners other than these five are ignored; propertiesEnd, propertyStart and propertyEnd
		// use the same set.
		if (pOwner.equals("map")) {
			this.mListener.tmxPropertiesStart(pAttributes);
		} else if (pOwner.equals("tileset")) {
			this.mListener.tmxTilesetPropertiesStart(pAttributes);
		} else if (pOwner.equals("layer")) {
			this.mListener.tmxLayerPropertiesStart(pAttributes);
		} else if (pOwner.equals("objectgroup")) {
			this.mListener.tmxObjectgroupPropertiesStart(pAttributes);
		} else if (pOwner.equals("object")) {
			this.mListener.tmxObjectPropertiesStart(pAttributes);
		}
	}

	private void propertiesEnd(final String pOwner) {
		if (pOwner.equals("map")) {
			this.mListener.tmxPropertiesEnd();
		} else if (pOwner.equals("tileset")) {
			this.mListener.tmxTilesetPropertiesEnd();
		} else if (pOwner.equals("layer")) {
			this.mListener.tmxLayerPropertiesEnd();
		} else if (pOwner.equals("objectgroup")) {
			this.mListener.tmxObjectgroupPropertiesEnd();
		} else if (pOwner.equals("object")) {
			this.mListener.tmxObjectPropertiesEnd();
		}
	}

	private void propertyStart(final String pOwner, final Attributes pAttributes) {
		if (pOwner.equals("map")) {
			this.mListener.tmxPropertyStart(pAttributes);
		} else if (pOwner.equals("tileset")) {
			this.mListener.tmxTilesetPropertyStart(pAttributes);
		} else if (pOwner.equals("layer")) {
			this.mListener.tmxLayerPropertyStart(pAttributes);
		} else if (pOwner.equals("objectgroup")) {
			this.mListener.tmxObjectgroupPropertyStart(pAttributes);
		} else if (pOwner.equals("object")) {
			this.mListener.tmxObjectPropertyStart(pAttributes);
		}
	}

	private void propertyEnd(final String pOwner) {
		if (pOwner.equals("map")) {
			this.mListener.tmxPropertyEnd();
		} else if (pOwner.equals("tileset")) {
			this.mListener.tmxTilesetPropertyEnd();
		} else if (pOwner.equals("layer")) {
			this.mListener.tmxLayerPropertyEnd();
		} else if (pOwner.equals("objectgroup")) {
			this.mListener.tmxObjectgroupPropertyEnd();
		} else if (pOwner.equals("object")) {
			this.mListener.tmxObjectPropertyEnd();
		}
	}
}
