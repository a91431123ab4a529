/*
 * Represents one row of a shared-map list: a 512x80 background sprite showing a numbered title,
 * the author, a five-star rating and a review and play count. A static counter places each new row
 * 85 units below the previous one and supplies its title number. remove() decrements the counter,
 * and setListCount overrides it. Releasing a touch on the background reports the row and its
 * struct idx to the listener. setMapXML stores a map document and extracts the lines between its
 * data tags into mMapData.
 */
package com.syvivel.bounceball.leveleditor;

import com.syvivel.bounceball.ui.TextEX;
import com.syvivel.data.GameData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

public class ShareList extends Entity{
	/**
	 * Counts rows created and not yet removed; it sets both the next row's y position and its
	 * title number.
	 */
	private static int ListCount = 0;
	
	private Sprite mSprite;

	private TextEX mTitle;
	private TextEX mAuthor;
	private Sprite[] mRatingStar;
	private TextEX mRatingText;	
	
	private String mMapTMX;
	
	public String getMapXML(){
		return mMapTMX;
	}
	
	private String mMapData;
	public String getMapData(){
		return mMapData;
	}
	private ShareListStruct mStruct;	

	private IShareList mListener;
	private boolean mAdShow;

	
	
	
	public ShareList(ShareListStruct struct, IShareList pListener){
		// The y position is 82 plus 85 per existing row, so the third row (ListCount 2) starts at
		// y 252.
		super(10,82 + ListCount * 85);
		
		/* share list */
		mListener = pListener;
		/* share list struct info*/
		mStruct = struct;
		/* 리스트 배경 */
		mSprite = new Sprite(0, 0, 512, 80, GameData.getInstance().getTexturePack(81),
				GameData.getInstance().getEngine().getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionUp()){
					mListener.select(ShareList.this, mStruct.idx);
				}
				// Returning false leaves the event unhandled, so other touch areas still receive
				// it.
				return false;
			}
		};	
		attachChild(mSprite);
		/*별 존재 */
		mRatingStar = new Sprite[5];
		
		// Incremented before setTitle runs, so the first row's title is numbered 1 while the row
		// sits at y 82.
		++ListCount;
		
		/* 게임 이름 생성 */
		setTitle(mStruct.name);
		/* 게임 작성자 생성 */
		setAuthor(mStruct.authorName);
		/* star rating 생성 */
		setRating(mStruct.rating, mStruct.reviewCount, mStruct.downloadCount);
	}
	
	public void remove(){
		mListener = null;
		mStruct = null;
		mMapTMX = null;
		mMapData = null;
		
		/* 리스트 배경 */
		mSprite.detachSelf();
		// The isDisposed checks keep an entity from being disposed twice.
		if(mSprite.isDisposed() == false)
			mSprite.dispose();
		/* 게임 이름 */
		mTitle.detachSelf();
		if(mTitle.isDisposed() == false)
			mTitle.dispose();
		/* 게임 작성자 */
		mAuthor.detachSelf();
		if(mAuthor.isDisposed() == false)
			mAuthor.dispose();
		/* 레이팅 */
		mRatingText.detachSelf();
		if(mRatingText.isDisposed() == false)
			mRatingText.dispose();
		/* 레이팅 별 */
		for(int i = 0; i < 5; ++i){
			mRatingStar[i].detachSelf();
			if(mRatingStar[i].isDisposed() == false)
				mRatingStar[i].dispose();
		}
		mRatingStar = null;
		
		--ListCount;
	}
	
	
	
	public void setTitle(String title){
		// Each setter builds its text only once; later calls leave the existing text unchanged.
		if(mTitle == null){
			String strUnicode = "";
			// The title is passed URL-encoded. If decoding fails, strUnicode stays empty and only
			// the number and dash are shown.
			try{
				strUnicode = URLDecoder.decode(title, "UTF-8");
			}catch(Exception e){
				
			}

			mTitle = new TextEX(10, 10, GameData.getInstance()
					.getFont().getSystem(),ListCount+ " - "+strUnicode);
			mSprite.attachChild(mTitle);
		}
	}
	
	public void setAuthor(String author){
		if(mAuthor == null){
			mAuthor = new TextEX(320, 43, GameData.getInstance()
					.getFont().getSystem(), "By "+author);
			mSprite.attachChild(mAuthor);
		}
	}
	
	public void setRating(float rating, int reviewCount, int plays){
		if(mRatingText == null){
			int bigRate = (int)rating;
			// A fractional part of 0.5 or more adds one half star. For example, 3.7 gives 3 full
			// stars, 1 half star and 1 empty star, and the count text then starts at x 170.
			boolean addHalf = ((rating%1.0f) >= 0.5f) ? true : false;
			
			int i = 0;
			for (i = 0; i < bigRate; ++i) {
				mRatingStar[i] = new Sprite(i * 32 + 10, 37, GameData.getInstance().getTexturePack(
						84), GameData.getInstance().getEngine().getVertexBufferObjectManager());
				mSprite.attachChild(mRatingStar[i]);
			}
			
			if(addHalf){
				mRatingStar[i] = new Sprite(i * 32 + 10, 37, GameData.getInstance().getTexturePack(
						87), GameData.getInstance().getEngine().getVertexBufferObjectManager());
				mSprite.attachChild(mRatingStar[i++]);
			}
			
			if(i < 5){
				while (i < 5) {
					mRatingStar[i] = new Sprite(i * 32 + 10, 37, GameData.getInstance().getTexturePack(
							42), GameData.getInstance().getEngine().getVertexBufferObjectManager());
					mSprite.attachChild(mRatingStar[i++]);
				}
			}
			
			mRatingText = new TextEX(i * 32 + 10, 43, GameData
					.getInstance().getFont().getSystem(), "("+reviewCount+") / "+plays);
			mSprite.attachChild(mRatingText);
		}
	}
	
	public void setMapXML(String data){
		mMapTMX = data;
		selectMapDataFromXML();
	}
	private boolean selectMapDataFromXML(){
		boolean result = false;
		StringReader strReader = new StringReader(mMapTMX);
		BufferedReader reader = new BufferedReader(strReader); //스트링 읽기
		try{
			// The first line is skipped before scanning. result only reports whether a line tagged
			// data was found.
			reader.readLine();
			String line;
			while(true){
				line = reader.readLine();
				if(line == null) break;
				if(ShareListXMLParser.getTagTMX(line).equals("data")){
					result = true;
					break;
				}
			}
			
			// Lines after the data tag, up to the /data tag or the end of the text, are joined
			// without line breaks. If no data tag exists, the reader is already exhausted and
			// mMapData stays empty.
			mMapData = "";
			String lineMapData;
			while(true){
				lineMapData = reader.readLine();
				if(lineMapData == null || ShareListXMLParser.getTagTMX(lineMapData).equals("/data")) break;
				mMapData += lineMapData;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return result;
		
	}

	//getter setter
	public Sprite getSprite(){
		return mSprite;
	}
	public ShareListStruct getStruct(){
		return mStruct;
	}

	
	public static int getListCount(){
		return ListCount;
	}
	/**
	 * Overrides the counter that positions and numbers rows created afterwards.
	 */
	public static void setListCount(int n){
		ListCount = n;
	}
}
