/*
 * A switch tile that, while powered, makes the shared ImStar list eatable and shows its lit star.
 * Power comes from the contact count mSema, raised by collisionStart and lowered by collisionEnd,
 * which sliding bricks also call with a null contact. A 0.1-second repeating poll through
 * mCallBack also checks what else occupies the tile. create() builds a sensor body, a base sprite
 * and two star overlays and registers the poll; reset() rebuilds and remove() unregisters it.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import java.util.LinkedList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class SwitchStar extends GameObject {
	public static final int TILE_ID = 38;
	
	protected Sprite mSprite;
	protected Sprite mSpriteStar1;
	protected Sprite mSpriteStar2;
	
	protected Body mBody;
	protected Rectangle mRect;

	/**
	 * Static, so every SwitchStar shares one list and setChildren() on any of them replaces it for
	 * all; while it is null, switching has no effect and mIsOn stays false.
	 */
	private static LinkedList<ImStar> mChilrenStar;
	
	private boolean mIsOn;
	private ITeleportBrick mCallBack;
	
	public SwitchStar(int x, int y, int width, int height) {
		mX = x;
		mY = y;
		
		// The first wall, TeleportOut or TeleportOutFast seen on this tile is latched in
		// overlapObject. After that the switch is on while such an object is present, and off once
		// none is and no contacts remain.
		handler = new TimerHandler(0.1f, true, new ITimerCallback() {
			
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				if (mCallBack != null) {
					final GameObject obj = mCallBack.getObject(getObjectX(), getObjectY(), SwitchStar.this);
					if (overlapObject == null && obj != null && !(obj instanceof SwitchStar) && (obj.isWall() || obj instanceof TeleportOut || obj instanceof TeleportOutFast)) {
						overlapObject = obj; 
					}
					
					if (overlapObject != null) {
						if (obj != null && (obj.isWall() || obj instanceof TeleportOut || obj instanceof TeleportOutFast)) {
							switchON();
						}
						else if (mSema <= 0) {
							switchOFF();
						}
					}
				}
			}
		});
		
		create();
	}
	
	private IUpdateHandler handler;
	
	private void create() {
		mIsOn = false;

		// A sensor fixture reports contacts but does not block the ball; mask -1 accepts every
		// category.
		final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(1f, 0f, 0f, true, (short) 1, (short) -1, (short) 0);
		// Inset 2 px on each side, giving a 28 px square inside the 32 px tile.
		mRect = new Rectangle(mX + 2, mY + 2, 28, 28, GameData.getInstance().getVMBrick());
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, wallFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));
		mBody.setUserData(this);
		mRect.setUserData(mBody);
		
		mSprite = new Sprite(mX, mY, 32, 32, GameData.getInstance().getTexturePack(14), GameData.getInstance().getVMBrick());
        attachChild(mSprite);
		
        // Both stars sit centred in the 32 px tile; the second, lit star starts hidden.
        mSpriteStar1 = new Sprite(8, 8, 16, 16, GameData.getInstance().getTexturePack(42), GameData.getInstance().getVMBrick());
		mSprite.attachChild(mSpriteStar1);

		mSpriteStar2 = new Sprite(8, 8, 16, 16, GameData.getInstance().getTexturePack(84), GameData.getInstance().getVMBrick());
		mSpriteStar2.setAlpha(0);
		mSprite.attachChild(mSpriteStar2);
		
		// The contact count restarts at zero on each rebuild.
		mSema = 0;
		
		// Unregistering first stops reset() from adding the poll twice.
		GameData.getInstance().getEngine().unregisterUpdateHandler(handler);
		GameData.getInstance().getEngine().registerUpdateHandler(handler);
	}

	@Override
	public void reset() {
		destoy();
		create();
	};

	@Override
	public void remove() {
		// Polling stops before the body and sprites go away.
		GameData.getInstance().getEngine().unregisterUpdateHandler(handler);
		destoy();
		detachSelf();
        dispose();
		super.remove();
	}
	
	private void destoy() {
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		if (mRect != null) {
			PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
			pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		}
		if (mBody != null) {
			pPhysicsWorld.destroyBody(mBody);
			mBody = null;
		}
		if (mSprite != null) {
			mSprite.detachChildren();

			if (!mSpriteStar1.isDisposed()) {
				mSpriteStar1.dispose();
			}
			mSpriteStar1 = null;
			if (!mSpriteStar2.isDisposed()) {
				mSpriteStar2.dispose();
			}
			mSpriteStar2 = null;
			
			mSprite.detachSelf();
			if (!mSprite.isDisposed()) {
				mSprite.dispose();
			}
		}
		
		mSprite = null;
	}
	
	private int mSema;
	
	private GameObject overlapObject;
	
	@Override
	public void collisionStart(Contact pContact) {
		// Counts overlapping contacts, so one object leaving does not switch off while another
		// remains.
		mSema++;
		switchON();
	}
	
	@Override
	public void collisionEnd(Contact pContact) {
		mSema--;
		
		// The check is at or below zero, so extra collisionEnd calls still leave it off.
		if (mSema <= 0) {
			switchOFF();
		}
	}

	void switchON() {
		if (mChilrenStar != null) {
			if (mSpriteStar1 != null) {
				mSpriteStar1.setAlpha(0);
			}
			if (mSpriteStar2 != null) {
				mSpriteStar2.setAlpha(1);
			}
			for (ImStar pObject : mChilrenStar) {
				pObject.setEatable(true);
			}
			mIsOn = true;
		}
	}
	
	void switchOFF() {
		if (mChilrenStar != null) {
			if (mSpriteStar1 != null) {
				mSpriteStar1.setAlpha(1);
			}
			if (mSpriteStar2 != null) {
				mSpriteStar2.setAlpha(0);
			}
			if (mChilrenStar != null) {
				for (ImStar pObject : mChilrenStar) {
					pObject.setEatable(false);
				}
			}
			mIsOn = false;
		}
	}
	
	public void setChildren(LinkedList<ImStar> pList) {
		mChilrenStar = pList;
	}

	public boolean isPowerOn() {
		return mIsOn;
	}

	public void setCallBack(ITeleportBrick pCallBack) {
		this.mCallBack = pCallBack;
	}
}
