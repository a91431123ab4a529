/*
 * A level-select button sprite that shows a level number, a lock overlay, and either a
 * clear-condition label or a clear-time label, and reports taps to a listener as a (world, level)
 * pair. The constructor builds one of two layouts, chosen by isSocial. The social layout has the
 * level number and a right-aligned clear-time text. The other layout has the level number and four
 * stacked condition labels, all hidden at first. Callers then drive the display through setUnLock,
 * setSelected, setClearDefficult or setClearTime.
 */
package com.syvivel.bounceball.ui;

import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class LevelButton extends Sprite{
	
	private ILevelButton mListener;
	/**
	 * True between a down event and the matching up event; an outside or cancel event clears it,
	 * so that gesture produces no click.
	 */
	private boolean isDown;
	
	private int mLevelNumber;
	private int mWorldNumber;
	private boolean mUnLock;
	
	private Text mTextLevel;	
	private Text mTextEasy;
	private Text mTextHard;
	private Text mTextPerfect;
	private Text mTextSkip;
	private Text mTextClearTime;
	private Sprite mSpriteLock;
	
	/**
	 * Right edge of the clear-time text: its x is set to CLEAR_TIME_X minus the text width, so a
	 * 30-wide text starts at x = 40.
	 */
	static final int CLEAR_TIME_X = 70;
	
	public LevelButton(int iWorld,int iLevel,float x, float y, float width, float height) {
		// Non-social layout with a clear time of 0.
		this(iWorld,iLevel,x, y, width, height,0,false);
	}
	public LevelButton(int iWorld,int iLevel,float x, float y, float width, float height,int clearTime,boolean isSocial) {
		super(x, y, width, height, GameData.getInstance().getTexturePack(TexturePacker.LEVELBUTTON_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager() );	
		mWorldNumber = iWorld;
		mLevelNumber = iLevel;
		mUnLock = false;
		float LevelNummberX = getWidth()/2-GameData.getInstance().getFont().getStroke().getLineHeight()/2;
		if(iLevel<10)
			LevelNummberX = getWidth()/2-5;
		
		if(isSocial)
		{
			mTextLevel = new TextEX(7, 7, GameData.getInstance().getFont().getStroke(),""+mLevelNumber);
			// Created with room for 10 characters, so any later setText must fit within that; it
			// is right-aligned at CLEAR_TIME_X immediately.
			mTextClearTime = new Text(CLEAR_TIME_X, 50, GameData.getInstance().getFont().getSmall(),clearTime+" s", 10, GameData.getInstance().getEngine().getVertexBufferObjectManager());
			mTextClearTime.setX(CLEAR_TIME_X - mTextClearTime.getWidth());
		}
		else
		{
			mTextLevel = new TextEX(7, 7, GameData.getInstance().getFont().getStroke(),""+mLevelNumber);
			// The four labels share position (7, 40) and start at alpha 0, so setClearDefficult
			// can show exactly one of them by raising its alpha.
			mTextEasy = new Text(7, 40, GameData.getInstance().getFont().getDefault(),"Easy", GameData.getInstance().getEngine().getVertexBufferObjectManager());
			attachChild(mTextEasy);
			mTextEasy.setAlpha(0);
			mTextHard = new Text(7, 40, GameData.getInstance().getFont().getDefault(),"Hard", GameData.getInstance().getEngine().getVertexBufferObjectManager());
			attachChild(mTextHard);
			mTextHard.setAlpha(0);
			mTextPerfect = new Text(7, 40, GameData.getInstance().getFont().getDefault(),"Perfect", GameData.getInstance().getEngine().getVertexBufferObjectManager());
			attachChild(mTextPerfect);
			mTextPerfect.setAlpha(0);
			mTextSkip = new Text(7, 40, GameData.getInstance().getFont().getDefault(),"Skip", GameData.getInstance().getEngine().getVertexBufferObjectManager());
			attachChild(mTextSkip);	
			mTextSkip.setColor(0.75f, 0.75f, 0.75f);
			mTextSkip.setAlpha(0);
			
		}
		attachChild(mTextLevel);		
		// The lock is laid out in units of width/80 and height/80. On an 80x80 button it sits at
		// (15, 15) and is 49x56; on a 160-wide button its x becomes 30 and its width 98.
		mSpriteLock = new Sprite(15*(width/80), 15*(height/80), 49*(width/80), 56*(height/80), GameData.getInstance().getTexturePack(TexturePacker.LEVELLOCK_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager());
		attachChild(mSpriteLock);		
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		// A click needs a down followed by an up on this sprite with no outside or cancel event in
		// between; an up without an earlier down is ignored.
		if(pSceneTouchEvent.isActionDown())
		{
			isDown = true;
		}
		else if(pSceneTouchEvent.isActionOutside()|| pSceneTouchEvent.isActionCancel())
		{
			isDown = false;
		}
		else if(pSceneTouchEvent.isActionUp() && isDown)
		{
			isDown = false;
			if(mListener != null)
			{
				mListener.onClick(mWorldNumber, mLevelNumber);
			}
		}
		// Returns true for every event, so this button consumes all touches it receives.
		return true;
	}
	
	public void setListener(ILevelButton pListener)
	{
		this.mListener = pListener;
	}
	public void setUnLock(boolean isUnLock)
	{
		this.mUnLock = isUnLock;
		// Visibility is switched through alpha: an unlocked button hides the lock and shows the
		// number, a locked one does the reverse.
		if(isUnLock)
		{
			mSpriteLock.setAlpha(0);
			mTextLevel.setAlpha(1);
		}
		else
		{
			mSpriteLock.setAlpha(1);
			mTextLevel.setAlpha(0);
		}
	}
	public boolean isUnLock()
	{
		return mUnLock;
	}
	public void setSelected(boolean isSelected)
	{
		((TextEX)mTextLevel).setBlink(isSelected);
	}
	public void setClearDefficult(int condition)
	{
		// All labels and both tints are reset first, so a previous condition never stays visible
		// when the condition changes.
		mTextEasy.setAlpha(0);
		mTextHard.setAlpha(0);
		mTextPerfect.setAlpha(0);
		mTextSkip.setAlpha(0);
		setColor(Color.WHITE);
		mTextLevel.setColor(Color.WHITE);
		// 1 shows Easy, 2 Hard, 3 Perfect, and 4 shows Skip and greys the button and number to
		// 0.75. Any other value leaves every label hidden and the colours white.
		if(condition == 1)
		{
			mTextEasy.setAlpha(1);
		}
		else if(condition == 2)
		{
			mTextHard.setAlpha(1);
		}
		else if(condition == 3)
		{
			mTextPerfect.setAlpha(1);
		}
		else if(condition == 4)
		{			
			mTextSkip.setAlpha(1);
			setColor(0.75f, 0.75f, 0.75f);
			mTextLevel.setColor(0.75f, 0.75f, 0.75f);
		}
	}
	/**
	 * clearTime is in hundredths of a second: 1234 shows "12.34 s". Zero or negative removes the
	 * label. The x position is recomputed because the width changes with the text.
	 */
	public void setClearTime(int clearTime)
	{
		mTextClearTime.setText((clearTime/100f)+" s");
		mTextClearTime.setX(CLEAR_TIME_X - mTextClearTime.getWidth());
		if(clearTime>0)
		{
			// The hasParent check keeps repeated positive times from attaching the same text
			// twice.
			if(!mTextClearTime.hasParent())
			{
				attachChild(mTextClearTime);
			}
		}
		else
		{
			mTextClearTime.detachSelf();
		}
	}
}
