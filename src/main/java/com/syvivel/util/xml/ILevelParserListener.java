package com.syvivel.util.xml;

import org.xml.sax.Attributes;

/**
 * Receives the elements of a level file from LevelParser in document order. A Start call gets the
 * element's attributes, which are only valid during that call; the data text arrives whole at
 * tmxDataEnd. A property goes to the callbacks of the element whose properties hold it.
 */
public interface ILevelParserListener {

	public void tmxMapStart(final Attributes pAttributes);
	public void tmxMapEnd();

	public void tmxPropertiesStart(final Attributes pAttributes);
	public void tmxPropertiesEnd();
	public void tmxPropertyStart(final Attributes pAttributes);
	public void tmxPropertyEnd();

	public void tmxTilesetStart(final Attributes pAttributes);
	public void tmxTilesetEnd();
	public void tmxTilesetImageStart(final Attributes pAttributes);
	public void tmxTilesetImageEnd();
	public void tmxTilesetPropertiesStart(final Attributes pAttributes);
	public void tmxTilesetPropertiesEnd();
	public void tmxTilesetPropertyStart(final Attributes pAttributes);
	public void tmxTilesetPropertyEnd();

	public void tmxLayerStart(final Attributes pAttributes);
	public void tmxLayerEnd();
	public void tmxLayerPropertiesStart(final Attributes pAttributes);
	public void tmxLayerPropertiesEnd();
	public void tmxLayerPropertyStart(final Attributes pAttributes);
	public void tmxLayerPropertyEnd();
	public void tmxDataStart(final Attributes pAttributes);
	public void tmxDataEnd(final String pDataString);

	public void tmxObjectgroupStart(final Attributes pAttributes);
	public void tmxObjectgroupEnd();
	public void tmxObjectgroupPropertiesStart(final Attributes pAttributes);
	public void tmxObjectgroupPropertiesEnd();
	public void tmxObjectgroupPropertyStart(final Attributes pAttributes);
	public void tmxObjectgroupPropertyEnd();

	public void tmxObjectStart(final Attributes pAttributes);
	public void tmxObjectEnd();
	public void tmxObjectPolylineStart(final Attributes pAttributes);
	public void tmxObjectPolylineEnd();
	public void tmxObjectPolygonStart(final Attributes pAttributes);
	public void tmxObjectPolygonEnd();
	public void tmxObjectPropertiesStart(final Attributes pAttributes);
	public void tmxObjectPropertiesEnd();
	public void tmxObjectPropertyStart(final Attributes pAttributes);
	public void tmxObjectPropertyEnd();
}
