/*
 * Provides an invisible rectangle that turns vertical drags on itself into vertical movement of a
 * separate entity set through setMoveEntity. Without that entity it consumes no touches. Down
 * stops the entity's modifiers and records the touch Y, the entity Y and the time. Moves of more
 * than 10 units drag the entity 1:1. Up, cancel or outside either flings the entity with easing or
 * snaps it back inside [mMaxY, mMinY].
 */
package com.syvivel.bounceball.ui;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.ease.EaseCubicOut;

public class Dragger extends Rectangle {

	private Entity mMoveEntity;
    /**
     * isDrag marks the current gesture as a drag; isDraged is the value reported back to the
     * caller.
     */
    boolean  isDrag;
    float touchedY, levelButtonsY;
    long swipeTime; // 터치를 시작한 시각, 터치를 뗄 때 터치가 유지된 시간으로 바뀐다.
    /**
     * mMinY is the largest allowed entity Y and mMaxY the smallest. Targets above mMinY snap to
     * mMinY, and targets below mMaxY snap to mMaxY.
     */
    private float mMinY, mMaxY, mMinX, mMaxX;
    boolean isDraged;
    
    public Dragger(float pX, float pY, float pWidth, float pHeight,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
        
        // The upper bound starts at the dragger's own y. The lower bound stays 0 until setMaxY is
        // called.
        setMinY(pY);
        setAlpha(0);
    }
    
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if(mMoveEntity != null)
		{
	        if (pSceneTouchEvent.isActionDown())
	        {	        	
	        	mMoveEntity.clearEntityModifiers(); // 진행중인 애니메이션을 모두 끝낸다.
	            touchedY = pTouchAreaLocalY;
	            levelButtonsY = mMoveEntity.getY();
	            swipeTime = System.currentTimeMillis();
	        } else if (pSceneTouchEvent.isActionMove())
	        {
	        	// 세로로 10픽셀 이상일 때만 드래그가 되도록한다.
	        	if(10 < Math.max(touchedY, pTouchAreaLocalY) - Math.min(touchedY, pTouchAreaLocalY)) {		        	
		
	        		isDrag = true;
	        		isDraged = true;
	        		// The entity follows the finger's offset from the down point. A down at 300,
	        		// entity at -50 and finger at 250 gives -100.
	        		mMoveEntity.setY(levelButtonsY - (touchedY - pTouchAreaLocalY));
	        	}
	        } else if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel() || pSceneTouchEvent.isActionOutside()) {
	        	
	            swipeTime = System.currentTimeMillis() - swipeTime; // 터치가 유지된 시간
	            // dst is speed in units per ms, positive when the finger moved up, and dstY
	            // projects one second ahead. Moving 200 units up in 100 ms gives dst = 2 and dstY
	            // = y - 2000.
	            float dst = (touchedY - pTouchAreaLocalY) / swipeTime;
	            float dstY, timeLimit;
	            dstY = mMoveEntity.getY() - dst * 1000;
	            timeLimit = Math.abs(dst);
	            
	            // 빠르게 스와이프하면 관성으로 이동하고, 범위를 벗어나면 경계로 되돌린다.
	            if(isDrag == true && 0.8f < timeLimit) {
	            	if(2f < timeLimit)
	            		timeLimit = 2f;
	            	if(mMinY < dstY) {
	            		dstY = mMinY;
	            		timeLimit = 0.5f;
	            	} else if (dstY < mMaxY) {
	            		dstY = mMaxY;
	            		timeLimit = 0.5f;
	            	}
            		mMoveEntity.registerEntityModifier(new MoveYModifier(timeLimit,
            				mMoveEntity.getY(), dstY,
							EaseCubicOut.getInstance()));
					
	            } else if(isDrag == true){
	            	boolean willMove = false;
	            	if(mMinY < dstY) {
	            		dstY = mMinY;
	            		timeLimit = 0.5f;
	            		willMove = true;
	            	} else if (dstY < mMaxY) {
	            		dstY = mMaxY;
	            		timeLimit = 0.5f;
	            		willMove = true;
	            	}
            		if(willMove)
            			mMoveEntity.registerEntityModifier(new MoveYModifier(timeLimit,
            				mMoveEntity.getY(), dstY,
							EaseCubicOut.getInstance()));
	            }
	            
	            // A touch is consumed only when it was a drag, and the flag is cleared for the
	            // next gesture.
	            isDraged = isDrag;
	            isDrag = false;

            return isDraged;
	        } else {
	        	// Any other action reports no drag.
	        	isDraged = false;
	        	return isDraged;
	        }

	        return isDraged;
		}
        return false;
	}
	
	/**
	 * Touches have no effect until this has been called with an entity.
	 */
	public void setMoveEntity(Entity pEntity)
	{
		mMoveEntity = pEntity;
	}
	
	 public void setMinY(float y)
	 {
		 mMinY = y;
	 }
	 
	 public void setMaxY(float y)
	 {
		 mMaxY = y;
	 }

}
