/*
 * A moving brick: a Box2D kinematic body slides back and forth along one axis at a fixed speed and
 * reverses when its leading edge reaches a wall or ellipse point, which it finds through the
 * teleport-brick callback. setProperty collects level settings, then endProperty builds the
 * invisible rectangle, the body, the tile sprites and a per-frame connector that steers the body.
 * setCallBack must be called before the first powered update, because the connector queries the
 * callback. setPower pauses and resumes motion by saving and restoring velocity, and
 * collisionStart lets a touching player land or bounce.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.syvivel.data.GameData;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;

public class Kinematic extends MergeColliderObject implements IPowerAble, ITeleportable
{
	/**
	 * Start position in pixels, kept so reset can put the body back.
	 */
	private float mX;
	private float mY;
	private boolean mModeHorizon; 	// true , false = horizon : ver
	private float mSpeed;			// speed
	/**
	 * Number of 32-pixel tiles along the moving axis.
	 */
	private int mSize;
	private boolean mON;				// while false , body stops moving
	private boolean mArrowChange ;
	private boolean mReverse;

	/**
	 * Set by the "reverse" property; at start and on reset the body gets a small negative
	 * velocity, and the connector then raises it to full speed in that direction.
	 */
	private boolean mOriginReverse;
	private Rectangle mRect;

	private Body mBody;
	/**
	 * Velocity saved while powered off and restored when power returns.
	 */
	private Vector2 mTempVelocity;

	private ITeleportBrick mCallBack;

	public Kinematic(int x, int y , int pWidth, int pHeight)
	{
		super(x,y);

		this.mX = x;
		this.mY = y;
		this.mModeHorizon = true;	
		this.mSpeed = 3.0f;
		this.mSize = 1;
		this.mON = true;
		this.mReverse = false;
		this.mOriginReverse = false;
		// For example, a width of 96 gives 3 tiles, and any width of 63 or less keeps 1.
		if(pWidth != 0 && 1< pWidth/32)
			mSize = pWidth/32;

	}

	@Override
	public void reset() 
	{	
		mArrowChange = false;
		mReverse = false;
		// Body centers are in meters at 32 pixels per meter. For example, a horizontal brick 96
		// wide at mX 64 is centered at (64+48)/32 = 3.5; the +0.5 centers its 32-pixel thickness.
		if(mModeHorizon)
			mBody.setTransform((mX+mRect.getWidth()/2)/32f,mY/32f+0.5f, 0);
		else
			mBody.setTransform(mX/32f+0.5f, (mY+mRect.getHeight()/2)/32f, 0);
		if(mOriginReverse)
			mBody.setLinearVelocity(mModeHorizon ? -0.1f : 0, mModeHorizon ? 0 : -0.1f);
		else
			mBody.setLinearVelocity(mModeHorizon ? mSpeed : 0, mModeHorizon ? 0 : mSpeed);
	}

	@Override
	public void remove()
	{
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);
		mRect.detachChildren();
		this.detachChild(mRect);
		mRect.dispose();
		this.detachSelf();
		this.dispose();

		mCallBack = null;

		super.remove();

	}
	@Override
	public void collisionStart(Contact contact)
	{
		float x = contact.getWorldManifold().getNormal().x;
		float y = contact.getWorldManifold().getNormal().y;

		// Either fixture may belong to the player, so both bodies' user data are checked, fixture
		// B first.
		Object temp1 = contact.getFixtureB().getBody().getUserData();
		Object temp2 = contact.getFixtureA().getBody().getUserData();
		if(temp1 instanceof Player)
		{
			collision((Player)temp1, x, y);
		}
		else if(temp2 instanceof Player)
		{
			collision((Player)temp2, x, y);
		}

	}

	/**
	 * Restores gravity and clears flying and wall-jump state. A purely horizontal normal with x
	 * above 0.8 or below -0.2 sets horizontal acceleration to half the reflect ability times x, so
	 * x = 1 gives reflectAbility/2. Otherwise, if y is not positive, the ball keeps its
	 * acceleration and gets a vertical velocity of minus its jump ability.
	 */
	public void collision(Player mBall, float x, float y)
	{
		// reset and nx is reflect line
		mBall.setGravity(true);
		mBall.setFlying(false);
		mBall.setWallJump(false,0);
		GameData.getInstance().getSound().collision();

		//y 로는 발사 하지 않는다.
		if( y == 0 && (0.8 < x || x < -0.2))
			mBall.setAccelerator(mBall.getReflectAbility() * x/2);
		else if(!(0 < y))
		{
			mBall.setVelocity(mBall.getAccelerator(), -mBall.getJumpAbility());
		}

	}
	@Override
	public void setProperty(String pName , String pVaule)
	{		
		// Must run before endProperty, which reads speed, size and direction; unknown names are
		// ignored, and bad numbers throw NumberFormatException.
		if( pName.equals("speed"))
		{
			mSpeed = Float.parseFloat(pVaule);
		}
		else if(pName.equals("size"))
		{
			mSize = Integer.parseInt(pVaule);
		}
		else if(pName.equals("direction"))
		{
			// Only "vertical" changes direction; any other value leaves the brick horizontal.
			if(pVaule.equals("vertical"))
				mModeHorizon = false;
		}
		else if(pName.equals("reverse"))
		{
			if(pVaule.equals("true"))
				mOriginReverse = true;
		}
	}

	@Override
	public void endProperty() 
	{		
		
		if(mModeHorizon)
		{
			mRect = new Rectangle(mX, mY, mSize*32, 32, GameData.getInstance().getVMBrick());

			mBody = PhysicsFactory.createBoxBody(	GameData.getInstance().getPhysicsWorld(), 
	                mRect, 
	                BodyDef.BodyType.KinematicBody, 
	                PhysicsFactory.createFixtureDef(0.5f, 0f, 0f));
		
			mBody.setLinearVelocity(mSpeed, 0);
			mTempVelocity = Vector2Pool.obtain(mSpeed, 0);
		}
		else
		{
			mRect = new Rectangle(mX, mY, 32, mSize*32, GameData.getInstance().getVMBrick());
		
			mBody = PhysicsFactory.createBoxBody(	GameData.getInstance().getPhysicsWorld(), 
	                mRect, 
	                BodyDef.BodyType.KinematicBody, 
	                PhysicsFactory.createFixtureDef(0.5f, 0f, 0f));
		
			mBody.setLinearVelocity(0, mSpeed);
			mTempVelocity = Vector2Pool.obtain(0, mSpeed);
		}
		
		// The connector copies body position and rotation to the rectangle each frame, and its
		// onUpdate steers the body.
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(
				new PhysicsConnector(mRect, mBody, true, true) 
		{
			@Override
			public void onUpdate(float pSecondsElapsed)
			{
				if(mON)
				{
					Vector2 velo = mBody.getLinearVelocity();
					Vector2 pCenter = mBody.getWorldCenter();
					pCenter.x *= 32f;
					pCenter.y *= 32f;
					// reverse direction when the leading edge reaches a wall or an ellipse point
					if(mModeHorizon)
					{
						// The sign of the velocity picks the direction, and the magnitude is reset
						// to mSpeed each frame.
						if(velo.x < 0)
						{	
							velo.x = -1* mSpeed;
							// Grid cell of the leading edge: a left edge at x 96 is column 3, and
							// the right edge uses x plus width.
							GameObject temp= mCallBack.getObject((int)(mRect.getX()/32f), (int)(mRect.getY()/32f));
							// The brick's own cell is skipped so it does not reverse against
							// itself.
							if(temp!=null)
								if(temp.isWall() || temp instanceof ElipsePoint)
									if(temp != Kinematic.this)
										mArrowChange = true;
						}
						else
						{
							velo.x = mSpeed;
							GameObject temp= mCallBack.getObject((int)((mRect.getX()+mRect.getWidth())/32f), (int)(mRect.getY()/32f));
							if(temp!=null)
								if(temp.isWall() || temp instanceof ElipsePoint)
									if(temp != Kinematic.this)
										mArrowChange = true;
						}
						
					}
					else
					{
						if(velo.y < 0)
						{
							velo.y = -1* mSpeed;
							GameObject temp= mCallBack.getObject((int)(mRect.getX()/32f), (int)(mRect.getY()/32f));
							if(temp!=null)
								if(temp.isWall() || temp instanceof ElipsePoint)
									if(temp != Kinematic.this)
										mArrowChange = true;
						}
						else
						{
							velo.y = mSpeed;
							GameObject temp= mCallBack.getObject((int)(mRect.getX()/32f), (int)((mRect.getY()+mRect.getHeight())/32f));
							if(temp!=null)
								if(temp.isWall() || temp instanceof ElipsePoint)
									if(temp != Kinematic.this)
										mArrowChange = true;
						}
							
					}
					
					// Both components are flipped; only the moving axis is non-zero.
					if(mArrowChange)
					{
						mArrowChange = false;
						velo.x *= -1;
						velo.y *= -1;
					}
					mBody.setLinearVelocity(velo);
				}
				else
				{
					// While powered off, the body is held still every frame.
					mBody.setLinearVelocity(0,0);
				}
		
				super.onUpdate(pSecondsElapsed);
			}
		}
				);
		this.attachChild(mRect);
		// This user data lets collisionStart and other handlers find this brick from its body.
		mBody.setUserData(this);
		mRect.setUserData(mBody);
		// The rectangle only carries shape and physics; the tile sprites attached below are what
		// is drawn.
		mRect.setAlpha(0);
		Sprite temp;
		// One tile sprite per size unit, each offset 32 pixels along the moving axis.
		for( int i=0; i<mSize; i++)
		{
			if(mModeHorizon)
			{
				temp = new Sprite(i*32, 0, GameData.getInstance().getTexturePack(43) , GameData.getInstance().getVMBrick());
				mRect.attachChild(temp);
			}
			else
			{
				temp = new Sprite(0, i*32, GameData.getInstance().getTexturePack(43) , GameData.getInstance().getVMBrick());
				mRect.attachChild(temp);
			}
		}
		
		if(mOriginReverse)
			mBody.setLinearVelocity(mModeHorizon ? -0.1f : 0, mModeHorizon ? 0 : -0.1f);
	}

	@Override
	public void setPower(boolean pON)
	{
		this.mON = pON;
		if(mON)
			mBody.setLinearVelocity(mTempVelocity);
		else
		{
			// Saving the current velocity lets the brick resume in the same direction.
			mTempVelocity.set(mBody.getLinearVelocity());
		}

	}

	public void setCallBack(ITeleportBrick pCallBack)
	{
		this.mCallBack = pCallBack;

	}

	@Override
	public void teleport(float tx, float ty, Object pObject)
	{
		
		
	}

	@Override
	public int getObjectX() {
		
		return super.getObjectX();
	}

	@Override
	public int getObjectY() {
		
		return super.getObjectY();
	}

}
