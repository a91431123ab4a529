/*
 * Builds and loads six AndEngine fonts once, in the constructor, and hands them out through
 * getters: a bold stroke font, two fonts from TTF assets and three default-typeface fonts. Each
 * font gets its own texture atlas and is loaded immediately, so the engine's texture and font
 * managers must be ready when this object is created.
 */
package com.syvivel.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import org.andengine.engine.Engine;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.StrokeFont;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class FontData {
	//variable
	private Context mContext;
	private Engine mEngine;
	
	private Font mGame;
	private Font mDefault;
	private Font mSystem;
	private Font mSystemBig;
	private StrokeFont mStrokeFont;
	private Font mSmall;
	//end
	
	public FontData(Context pContext, Engine pEngine)
	{
		mContext = pContext;
		mEngine = pEngine;
		
		// Stroke font at size 28, anti-aliased, white fill and a 3-pixel white stroke; the final
		// false draws the fill as well, not just the outline.
		final ITexture strokeOnlyFontTexture = new BitmapTextureAtlas(pEngine.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		mStrokeFont = new StrokeFont(pEngine.getFontManager(), strokeOnlyFontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 28f, true, Color.WHITE, 3f, Color.WHITE, false);
		mStrokeFont.load();

		// The asset fonts use 512x512 atlases because their sizes (40 and 30) are larger than the
		// 256x256 ones below (20 and 32).
		final ITexture textureRave = new BitmapTextureAtlas(mEngine.getTextureManager(),512, 512 ,TextureOptions.BILINEAR);
		// The path is relative to the APK assets folder, so this font loads only if the file
		// exists there.
		mGame = FontFactory.createFromAsset(mEngine.getFontManager(), textureRave,mContext.getAssets(), "font/qarmic.ttf", 40f, true, Color.WHITE);
		mGame.load();
		
		final ITexture textureDefualt = new BitmapTextureAtlas(mEngine.getTextureManager(),512, 512 ,TextureOptions.BILINEAR);
		mDefault = FontFactory.createFromAsset(mEngine.getFontManager(), textureDefualt,mContext.getAssets(), "font/gilc.ttf", 30f, true, Color.WHITE);
		mDefault.load();
		
		// This FontFactory.create overload makes its own 256x256 atlas from the texture manager,
		// so no ITexture is built by hand here.
		mSystem = FontFactory.create(mEngine.getFontManager(), mEngine.getTextureManager(), 256, 256,Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 20f,true, Color.WHITE);
		mSystem.load();
		
		mSystemBig = FontFactory.create(mEngine.getFontManager(), mEngine.getTextureManager(), 256, 256,Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 32f,true, Color.WHITE);
		mSystemBig.load();
		
		// Same typeface, size and colour as mSystem, but a separate Font with its own texture, so
		// loading or unloading one does not affect the other.
		mSmall = FontFactory.create(mEngine.getFontManager(), mEngine.getTextureManager(), 256, 256,Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 20f,true, Color.WHITE);
		mSmall.load();
	}
	
	/**
	 * Each getter returns the instance loaded in the constructor; calling it again creates nothing
	 * new.
	 */
	public StrokeFont getStroke()
	{
		return this.mStrokeFont;
	}
	
	public Font getDefault()
	{
		return this.mDefault;
	}
	public Font getSystem()
	{
		return this.mSystem;
	}
	public Font getSystemBig()
	{
		return this.mSystemBig;
	}
	public Font getGame()
	{
		return this.mGame;
	}
	public Font getSmall()
	{
		return this.mSmall;
	}
}
