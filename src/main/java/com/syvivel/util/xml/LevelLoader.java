/*
 * Builds a GameMap from map XML by acting as the listener that LevelParser calls while it reads
 * the document; tileset, layer and group-property events do nothing. Map start sets the map size,
 * initialises it and calls setAd(true). Data end decodes the tile grid into putTile calls and then
 * onCompletePutTiles. Each object's name, position, size, points and properties are gathered in
 * fields across several callbacks and handed to putObject at object end, which clears them for the
 * next object. Map start must come before the data, since the decoder reads the map's width and
 * height.
 */
package com.syvivel.util.xml;

import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.bounceball.object.GameObject;
import com.syvivel.bounceball.object.GameObjectEnum;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import org.andengine.util.SAXUtils;
import org.andengine.util.StreamUtils;
import org.andengine.util.debug.Debug;
import org.xml.sax.Attributes;

public class LevelLoader implements ILevelParserListener {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG_OBJECTGROUP_ATTRIBUTE_NAME = "name";

	private static final String TAG_OBJECT_ATTRIBUTE_NAME = "name";
	private static final String TAG_OBJECT_ATTRIBUTE_X = "x";
	private static final String TAG_OBJECT_ATTRIBUTE_Y = "y";
	private static final String TAG_OBJECT_ATTRIBUTE_POINTS = "points";
	private static final String TAG_OBJECT_ATTRIBUTE_WIDTH = "width";
	private static final String TAG_OBJECT_ATTRIBUTE_HEIGHT = "height";
	private static final String TAG_PROPERTY_ATTRIBUTE_NAME = "name";

	// ===========================================================
	// Fields
	// ===========================================================
	static int Rotation90 = 0xa0000000;
	static int Rotation180 = 0xc0000000;
	static int Rotation270 = 0x60000000;

	private LevelParser mLevelParser = null;

	private GameMap mGameMap = null;

	/**
	 * Taken from the data element's attributes at its start and used when its text ends; null
	 * means the attribute was absent.
	 */
	private String mEncoding = null;
	private String mCompression = null;

	private String mObjectGroupName = null;
	private String mObjectName = null;

	/**
	 * Filled in tmxObjectStart and read in tmxObjectEnd; they are not reset between objects, but
	 * each object start overwrites all of them and the entity type.
	 */
	private int mObejctX = 0;
	private int mObejctY = 0;
	private int mObejctWidth = 0;
	private int mObejctHeight = 0;

	private GameObjectEnum mEntityType;

	/**
	 * Set only by a polyline or polygon child and nulled at object end, so objects without one
	 * pass null to putObject.
	 */
	private Vector2[] mObjectPoints;

	/**
	 * Parallel lists where index i of one pairs with index i of the other; they exist only from a
	 * properties element's start to the end of its object.
	 */
	private LinkedList<String> mPropertyNames;
	private LinkedList<String> mPropertyValues;

	// ===========================================================
	// Constructors
	// ===========================================================

	public LevelLoader(final GameMap pGameMap) {

		mGameMap = pGameMap;
		this.mLevelParser = new LevelParser(this, "/level");
	}

	/**
	 * IOException is logged and swallowed; the map keeps whatever was put into it before the
	 * failure.
	 */
	public void load(final AssetManager pAssetManager, final String assetPath) {

		try {
			this.mLevelParser.loadLevelFromAsset(pAssetManager, assetPath);
		} catch (final IOException e) {

			Debug.e(e);
		}
	}

	public void load(final String tmx) {

		try {
			this.mLevelParser.loadLevelFromBuffer(tmx);
		} catch (final IOException e) {

			Debug.e(e);
		}
	}

	@Override
	public void tmxMapStart(final Attributes pAttributes) {
		this.mGameMap.setWidth(SAXUtils.getIntAttribute(pAttributes,
				"width", 0));
		this.mGameMap.setHeight(SAXUtils.getIntAttribute(pAttributes,
				"height", 0));
		this.mGameMap.setTileWidth(SAXUtils.getIntAttribute(pAttributes,
				"tilewidth", 0));
		this.mGameMap.setTileHeight(SAXUtils.getIntAttribute(pAttributes,
				"tileheight", 0));

		// Missing size attributes become 0 before initMap runs.
		this.mGameMap.initMap();

		// Default for every map; a later "ad" property may change it in tmxPropertyStart.
		this.mGameMap.setAd(true);
	}

	@Override
	public void tmxMapEnd() {
	}

	@Override
	public void tmxPropertiesStart(final Attributes pAttributes) {
		// Not needed :D
	}

	@Override
	public void tmxPropertiesEnd() {
		// Not needed :D
	}

	/**
	 * Only a property named "ad" sets the flag: value "false" clears it, any other value sets it.
	 * Other properties leave it as it is.
	 */
	@Override
	public void tmxPropertyStart(final Attributes pAttributes) {

		String strAd = getProperty(pAttributes, "ad");

		if (strAd != null) {
			if (strAd.equals("false"))
				this.mGameMap.setAd(false);
			else
				this.mGameMap.setAd(true);
		}
	}

	@Override
	public void tmxPropertyEnd() {
		// Not needed :D
	}

	@Override
	public void tmxTilesetStart(final Attributes pAttributes) {
		// Not needed :D

	}

	@Override
	public void tmxTilesetEnd() {
		// Not needed :D
	}

	@Override
	public void tmxTilesetImageStart(final Attributes pAttributes) {
		// Not needed :D
	}

	@Override
	public void tmxTilesetImageEnd() {
		// Not needed :D
	}

	@Override
	public void tmxTilesetPropertiesStart(final Attributes pAttributes) {
		// Not needed :D
	}

	@Override
	public void tmxTilesetPropertiesEnd() {
		// Not needed :D
	}

	@Override
	public void tmxTilesetPropertyStart(final Attributes pAttributes) {
		// Not needed :D
	}

	@Override
	public void tmxTilesetPropertyEnd() {
		// Not needed :D
	}

	@Override
	public void tmxLayerStart(final Attributes pAttributes) {
		// Not needed :D
	}

	@Override
	public void tmxLayerEnd() {
		// Not needed :D
	}

	@Override
	public void tmxLayerPropertiesStart(final Attributes pAttributes) {
		// Not needed :D
	}

	@Override
	public void tmxLayerPropertiesEnd() {
		// Not needed :D
	}

	@Override
	public void tmxLayerPropertyStart(final Attributes pAttributes) {
		// Not needed :D
	}

	@Override
	public void tmxLayerPropertyEnd() {
		// Not needed :D
	}

	@Override
	public void tmxDataStart(final Attributes pAttributes) {
		this.mEncoding = pAttributes
				.getValue("encoding");
		this.mCompression = pAttributes
				.getValue("compression");
	}

	@Override
	public void tmxDataEnd(final String pDataString) {

		InputStream in = null;
		DataInputStream dataIn = null;

		// The text is turned back into bytes and wrapped step by step: base64 decoding when
		// encoding is "base64", then gzip when compression is "gzip". Any other encoding reads the
		// text bytes as they are, and any other compression throws, which the catch below logs.
		try {
			in = new ByteArrayInputStream(pDataString.getBytes("UTF-8"));

			if (this.mEncoding != null) {
				if (this.mEncoding.equals("base64")) {
					in = new Base64InputStream(in, Base64.DEFAULT);
				}
			}

			if (this.mCompression != null) {
				if (this.mCompression
						.equals("gzip")) {
					in = new GZIPInputStream(in);
				} else {
					throw new IllegalArgumentException("Supplied compression '"
							+ this.mCompression + "' is not supported yet.");
				}
			}

			// Reads exactly width times height IDs, row by row with x fastest, so a 2 by 2 map
			// reads (0,0), (1,0), (0,1), (1,1).
			final int mapWidth = this.mGameMap.getWidth();
			final int mapHeight = this.mGameMap.getHeight();

			dataIn = new DataInputStream(in);

			for (int y = 0; y < mapHeight; y++) {
				for (int x = 0; x < mapWidth; x++) {
					// Masking widens the int as unsigned: 0xC0000005 becomes 3221225477 instead of
					// a negative number, so it passes the check below.
					final long gid = 0x00000000ffffffffL & readGlobalTileID(dataIn);

					if (0L < gid) {
						this.mGameMap.putTile(gid, x, y);
					}
				}
			}

			in.close();

		} catch (final Exception e) {

			// A failure, such as a short stream or unsupported compression, stops reading at that
			// cell; tiles already put stay in the map.
			Log.d("Filaed load map", e.getMessage());

		} finally {
			StreamUtils.close(dataIn);
		}

		// Reached even after a caught failure, so the map still gets its completion call.
		this.mGameMap.onCompletePutTiles();
	}

	@Override
	public void tmxObjectgroupStart(final Attributes pAttributes) {
		this.mObjectGroupName = pAttributes
				.getValue(TAG_OBJECTGROUP_ATTRIBUTE_NAME);
	}

	@Override
	public void tmxObjectgroupEnd() {
		this.mObjectGroupName = null;
	}

	@Override
	public void tmxObjectgroupPropertiesStart(final Attributes pAttributes) {
		// Not needed :D
	}

	@Override
	public void tmxObjectgroupPropertiesEnd() {
		// Not needed :D
	}

	@Override
	public void tmxObjectgroupPropertyStart(final Attributes pAttributes) {
		// Not needed :D
	}

	@Override
	public void tmxObjectgroupPropertyEnd() {
		// Not needed :D
	}

	@Override
	public void tmxObjectStart(final Attributes pAttributes) {

		this.mObjectName = pAttributes.getValue(TAG_OBJECT_ATTRIBUTE_NAME);
		this.mObejctX = SAXUtils.getIntAttribute(pAttributes,
				TAG_OBJECT_ATTRIBUTE_X, 0);
		this.mObejctY = SAXUtils.getIntAttribute(pAttributes,
				TAG_OBJECT_ATTRIBUTE_Y, 0);
		this.mObejctWidth = SAXUtils.getIntAttribute(pAttributes,
				TAG_OBJECT_ATTRIBUTE_WIDTH, 0);
		this.mObejctHeight = SAXUtils.getIntAttribute(pAttributes,
				TAG_OBJECT_ATTRIBUTE_HEIGHT, 0);

		// A name picks the GameObjectEnum constant with exactly the same spelling; a missing name,
		// or one for which valueOf throws, falls back to Normal.
		this.mEntityType = GameObjectEnum.Normal;
		try {
			if (mObjectName != null)
				mEntityType = GameObjectEnum.valueOf(mObjectName);
		} catch (Exception e) {
			mEntityType = GameObjectEnum.Normal;
		}
	}

	@Override
	public void tmxObjectEnd() {
		// The returned object then gets the collected properties in document order.
		final GameObject pObject = this.mGameMap.putObject(this.mEntityType,
				this.mObejctX, this.mObejctY, this.mObejctWidth,
				this.mObejctHeight, this.mObjectPoints);

		if (this.mPropertyNames != null) {
			for (int i = 0; i < this.mPropertyNames.size(); i++) {
				pObject.setProperty(this.mPropertyNames.get(i),
						this.mPropertyValues.get(i));
			}

			// Clearing the lists and points here keeps one object's properties and shape from
			// carrying over to the next.
			this.mPropertyNames.clear();
			this.mPropertyValues.clear();
			this.mPropertyNames = null;
			this.mPropertyValues = null;
		}

		if (this.mObjectPoints != null) {
			for (int i = 0; i < mObjectPoints.length; i++) {
				this.mObjectPoints[i] = null;
			}
			this.mObjectPoints = null;
		}

		pObject.endProperty();

	}

	@Override
	public void tmxObjectPolylineStart(final Attributes pAttributes) {
		// Points are "x,y" pairs separated by spaces; when the attribute is absent, the "0,0"
		// default gives one point at the origin.
		final String strPoints = SAXUtils.getAttribute(pAttributes,
				TAG_OBJECT_ATTRIBUTE_POINTS, "0,0");
		if (strPoints != null) {

			// The length is the token count, so "0,0 32,0 32,16" gives three Vector2 values.
			this.mObjectPoints = new Vector2[getPointsCount(strPoints)];

			pointsTokenizer(strPoints, this.mObjectPoints);

		}
	}

	@Override
	public void tmxObjectPolylineEnd() {
		// Not needed :D
	}

	@Override
	public void tmxObjectPolygonStart(final Attributes pAttributes) {
		final String strPoints = SAXUtils.getAttribute(pAttributes,
				TAG_OBJECT_ATTRIBUTE_POINTS, "0,0");

		if (strPoints != null) {

			this.mObjectPoints = new Vector2[getPointsCount(strPoints)];

			pointsTokenizer(strPoints, this.mObjectPoints);

		}
	}

	@Override
	public void tmxObjectPolygonEnd() {
		// Not needed :D
	}

	@Override
	public void tmxObjectPropertiesStart(final Attributes pAttributes) {

		// tmxObjectPropertyStart adds to these lists, so this call must come first for each object
		// that has properties.
		this.mPropertyNames = new LinkedList<String>();
		this.mPropertyValues = new LinkedList<String>();

	}

	@Override
	public void tmxObjectPropertiesEnd() {
		// Not needed :D

	}

	@Override
	public void tmxObjectPropertyStart(final Attributes pAttributes) {

		// Pairs each attribute value with the next one: for name="speed" value="3" the loop runs
		// once and stores speed with 3, which depends on name coming before value.
		for (int i = 0; i < pAttributes.getLength() - 1; i++) {
			this.mPropertyNames.add(pAttributes.getValue(i));
			this.mPropertyValues.add(pAttributes.getValue(i + 1));
		}
	}

	@Override
	public void tmxObjectPropertyEnd() {
		// Not needed :D

	}

	/**
	 * Assembles the ID little-endian: bytes 05 00 00 C0 in that order give 0xC0000005, a negative
	 * int that tmxDataEnd masks back to unsigned.
	 */
	private int readGlobalTileID(final DataInputStream pDataIn)
			throws IOException {
		final int lowestByte = pDataIn.read();
		final int secondLowestByte = pDataIn.read();
		final int secondHighestByte = pDataIn.read();
		final int highestByte = pDataIn.read();

		if (lowestByte < 0 || secondLowestByte < 0 || secondHighestByte < 0
				|| highestByte < 0) {
			throw new IllegalArgumentException("Couldn't read global Tile ID.");
		} else {
			return (lowestByte | secondLowestByte << 8
					| secondHighestByte << 16 | highestByte << 24);
		}
	}

	public static String getProperty(final Attributes pAttributes,
			final String name) {
		// Matches the "name" attribute exactly, case included; a missing name also gives null.
		final String nameVal = pAttributes.getValue(
				TAG_PROPERTY_ATTRIBUTE_NAME);

		if (nameVal != null && nameVal.equals(name)) {
			return pAttributes.getValue("value");
		} else {
			return null;
		}
	}

	public static int getPointsCount(final String points) {
		final StringTokenizer strTok = new StringTokenizer(points, " ");
		return strTok.countTokens();
	}

	public static void pointsTokenizer(final String points,
			final Vector2[] pObjectPoints) {

		// Each token splits at the comma into x, then y; the array must hold at least the token
		// count, which the polyline and polygon handlers ensure through getPointsCount.
		final StringTokenizer strTok = new StringTokenizer(points, " ");
		final int size = strTok.countTokens();
		int i = 0;
		for (i = 0; i < size; i++) {
			final String strPoint = strTok.nextToken();
			final StringTokenizer strTok2 = new StringTokenizer(strPoint, ",");
			final Vector2 vector = new Vector2(
					Float.parseFloat(strTok2.nextToken()),
					Float.parseFloat(strTok2.nextToken()));
			pObjectPoints[i] = vector;
		}
	}

	/**
	 * Tests the masks in the order 90, 180, 270 and returns the first full match: top bits
	 * 0xC0000000 fail the 90 mask and give 180, while 0xE0000000 matches the 90 mask first.
	 */
	public static int getRotation(long gid) {
		int id = (int) gid;
		return ((id & Rotation90) == Rotation90) ? 90
				: ((id & Rotation180) == Rotation180) ? 180
						: ((id & Rotation270) == Rotation270) ? 270 : 0;
	}

	/**
	 * Keeps only the low 16 bits, so 0xC0000005 gives 5.
	 */
	public static int getID(long gid) {
		return (int) ((gid & 0x0000ffff));
	}
}
