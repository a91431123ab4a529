/*
 * Models a half-transparent block that the ball can land on and that falls after the right kind of
 * hit. It starts as a static, massless box whose custom physics connector pins its horizontal
 * position to mX, so only vertical motion shows on screen. A Player hit whose normal has no
 * positive y bounces the ball, sets mDroped and turns the body dynamic on the update thread. reset
 * rebuilds a dropped block at its origin by calling create again. The magnet, teleport and portal
 * hooks move the body and update mX, so the pinning follows the new column.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.syvivel.data.GameData;

import org.andengine.entity.shape.IShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class Drop extends GameObjectPhysics implements ITeleportable,IPortalable{
	public static final int TILE_ID = 37;
	protected Sprite mSprite;
	protected boolean mIsMagneted;
	protected boolean mDroped;
	/**
	 * The origin is the spawn position in pixels; create and reset return the block to it, while
	 * mX moves with teleports and magnets.
	 */
	protected int mOriginX,mOriginY;
	public Drop(int pX,int pY, int pType, int pID) {
		super();
		setWall(true);
		mOriginX=mX= pX;
		mOriginY=mY= pY;
		create();
	}
	public void create() {
		mX=mOriginX;
		mY=mOriginY;
		FixtureDef vFixture = PhysicsFactory.createFixtureDef(1, 0.0f, 1.0f);
		// The sprite is inset 1 px and is 30 px wide, so its centre still sits 16 px into the 32
		// px tile.
		mSprite = new Sprite(mOriginX+1,mOriginY,30.0f,32.0f
				,GameData.getInstance().getTexturePack(32), GameData.getInstance().getVMBrick());
		mSprite.setAlpha(0.5f);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, vFixture);
		// The connector updates position only (rotation false), so a falling block never turns.
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
					IShape vShape = this.getShape();
					Body vBody = this.getBody();
					// mIsMagneted lets exactly one normal update through, so a move made by
					// setObjectPosition is shown; pinning then resumes.
					if(Drop.this.mIsMagneted){
						super.onUpdate(pSecondsElapsed);
						Drop.this.mIsMagneted=false;
					}else{
						// keep the horizontal position fixed, only the vertical position follows the body
						if(mUpdatePosition){
							// x is forced to mX + 1 + half width, while y keeps whatever the body
							// has. With mX = 64 and a half width of 15 that is 80 / 32 = 2.5 m,
							// the tile centre.
							vBody.setTransform((Drop.this.mX+1+mShapeHalfBaseWidth)/32.0f, vBody.getPosition().y, 0);
							Vector2 vPosition = vBody.getPosition();
							vShape.setPosition(vPosition.x * mPixelToMeterRatio -  mShapeHalfBaseWidth, vPosition.y * mPixelToMeterRatio - mShapeHalfBaseHeight);
						}
					}
			}
		});
		mBody.setUserData(this);
		MassData vMassData = new MassData();
		vMassData.mass=0;
		mBody.setMassData(vMassData);
		
		mSprite.setUserData(mBody);
		attachChild(mSprite);
		mDroped=false;
	}
	
	@Override
	public void reset() {
		// Only a dropped block is rebuilt; an untouched one keeps its body and sprite and is reset
		// by super alone.
		if(mDroped){
			if(mSprite!=null){
				PhysicsConnector vConnector = GameData.getInstance().getPhysicsWorld().getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
				GameData.getInstance().getPhysicsWorld().unregisterPhysicsConnector(vConnector);
			}
			if(mBody!=null){
				GameData.getInstance().getPhysicsWorld().destroyBody(mBody);
				mBody = null;
			}
			if(mSprite != null){
				mSprite.detachSelf();
				if(!mSprite.isDisposed())
					mSprite.dispose();
			}
			mSprite=null;
			create();
		}
		super.reset();
		mIsMagneted=false;
	}
	
	@Override
	public void remove(){
		PhysicsWorld vPhysic = GameData.getInstance().getPhysicsWorld();
		PhysicsConnector vConnector = vPhysic.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
		vPhysic.unregisterPhysicsConnector(vConnector);
		vPhysic.destroyBody(mBody);
		mBody=null;
		mSprite.detachSelf();
		mSprite.dispose();
		mSprite=null;
		detachSelf();
		dispose();
		super.remove();
	}

	@Override
	public void collisionStart(Contact contact) {
		float vX=contact.getWorldManifold().getNormal().x;
		float vY=contact.getWorldManifold().getNormal().y;
		Object vObjectB = contact.getFixtureB().getBody().getUserData();
		Object vObjectA = contact.getFixtureA().getBody().getUserData();
		if(vObjectB instanceof Player){
			collision((Player) vObjectB,vX,vY);
		}else
			if(vObjectA instanceof Player)
				collision((Player) vObjectA,vX,vY);
	}
	
	public void collision(Player pBall, float pNormalX, float pNormalY) {
		// Every contact with the ball restores gravity, ends flying and clears wall jump,
		// whichever branch follows.
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		GameData.getInstance().getSound().collision();
		// This is the side-hit test. A normal of (1, 0) passes and pushes the ball sideways by
		// half its reflect ability. A normal of (-0.1, -1) fails the x test and falls through to
		// the next branch.
		if(pNormalY<.05f && (0.8f<pNormalX || pNormalX<-0.2f)){
			pBall.setAccelerator(pBall.getReflectAbility()*pNormalX/2);
		}else if(!(0<pNormalY)){
			pBall.setVelocity(pBall.getAccelerator(),-pBall.getJumpAbility());
			mDroped=true;
			// Box2D refuses body changes during a world step (contact callback), so it waits.
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
				public void run() {
					if(mBody != null)
						mBody.setType(BodyDef.BodyType.DynamicBody);
				}
			});
			if(mSprite!=null)
				mSprite.setAlpha(1);
		}
		mIsMagneted=false;
	}

	@Override
	public void teleport(float x, float y, final Object arg) {
		final float finalX = x;
		final float finalY = y;
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				if(arg!=null){
					Body vBody = (Body) arg;
					vBody.setTransform(finalX / 32.0f, finalY / 32.0f, 0);
					mX=(int) (finalX-16.0f);
					mY=(int) (finalY-16.0f);
				}
			}
		});
	}
	@Override
	public int getObjectX() {	return (int) ((mSprite.getX()+mSprite.getWidth()/2)/32.0f);	}
	@Override
	public int getObjectY() {	return (int) ((mSprite.getY()+mSprite.getHeight()/2)/32.0f);}
	@Override
	public void setObjectPosition(float x,float y){
		if(mBody!=null){
			mX=(int)x;
			mIsMagneted=true;
			mBody.setTransform((x+16.0f)/32.0f, (y+16.0f)/32.0f, 0);
			mBody.setLinearVelocity(0, 0);
		}
	}

	@Override
	public void portal(int portal,float fx, float fy,int portalDestine,float tx,float ty, Object arg) {
		if(mBody!=null)
			if(portal ==1 && portalDestine ==3){
				if(mBody!=null){
						GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
						
						@Override
						public void run() {
							if(mBody!=null){
								mBody.setTransform(tx / 32.0f, ty / 32.0f, 0);
								mX=(int) (tx-16.0f);
								mY=(int) (ty-16.0f);
							}
						}
					});
				}
		}
	}
}
