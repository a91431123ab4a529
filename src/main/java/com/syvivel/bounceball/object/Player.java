/*
 * Runs the player ball of a Box2D level: it builds a 14x14 sprite tied to a dynamic circle body
 * and starts a 40 Hz timer that turns the left/right key state into horizontal velocity. A quick
 * second press in the same direction fires whichever ability is ready: dash, double jump,
 * teleport, fly, super rotation, warp or shadow partner. The physics connector cancels gravity
 * while flying, shooting or hovering, and pins the body during super rotation. Death plays an 0.8
 * s particle burst, destroys the body and then tells the static status listener. Portal and
 * teleport callbacks move the body on the update thread, remapping velocity by the entry and exit
 * sides.
 */
package com.syvivel.bounceball.object;

import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.bouncyball.listener.IPlayerStatusListener;
import com.syvivel.data.GameData;
import com.syvivel.enc.t_protect;
import com.syvivel.util.EntityUtil;

import java.util.Vector;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;

public class Player extends GameObject implements com.syvivel.bounceball.object.ITeleportable,IPortalable {
	/**
	 * Jump speed, applied as a vertical velocity of -8.5 (upward, since y grows downward here) by
	 * shadowPartner and wallJump, and as the base length 8.5 + 2 of the super rotation shot.
	 */
	private final float JUMP_ABILIITY = 8.5f;
	/**
	 * Horizontal speed of a dash, multiplied by the direction, so a dash sets x velocity to +10 or
	 * -10.
	 */
	public final float DASH_ABILIITY = 10;
	/**
	 * Bound used by superRotationShot: shots whose horizontal part lies within ±5 get their
	 * vertical part boosted by 1.1.
	 */
	private final float REFRECT_ABILITY = 5;
	
	private Sprite mSprite;
	
	/**
	 * Key control keeps mAccelerator within [-4, 4], and braking steps it back toward 0.
	 */
	private final int MAX_ACCELERATOR = 4;	
	private final int MIN_ACCELERATOR = -4;
	private final int DEFAULT_ACCELERATOR = 0;
	
	/**
	 * Raw key state set by leftDown/RightDown and cleared by leftUp/RightUp; palyerControl reads
	 * it every tick.
	 */
	private boolean mLeftDown;
	private boolean mRightDown;
	/**
	 * mDying is true while the death effect plays and mDie after it ends; either one makes
	 * palyerControl return at once.
	 */
	private boolean mDie;
	private boolean mDying;
	private int mDeathCount;
	private boolean mFlying;
	/**
	 * Time and direction of the last non-zero key press, compared by keyDown to spot a double tap.
	 */
	private long mLastMovedTime;
	private int mLastMovedDirection;
	/**
	 * Object holding the player; the next directional press calls its action with 0 and clears it.
	 */
	private GameObject mSpecialBrick;
	private boolean mEatable;
	private int mWallingDirection; //0 대기, -1좌 붙음, 1 우 붙음
	/**
	 * Non-zero while a wall jump is possible; the connector then fixes vertical velocity at 0.85
	 * (a slow slide) and control sets x velocity to minus this value.
	 */
	private int mWallJumpDirection=0;
	private Object mWallJumpObject=null;
	/**
	 * Latched to true the first time the sprite's y goes below 60 and never cleared until remove
	 * or reset.
	 */
	private boolean mAdAreaCollision;
	private boolean mSuperRotationMode;
	private Sprite mSpriteRotationArrow;
	/**
	 * When 1 or -1, control forces mAccelerator to +4 or -4 each tick until a press in the
	 * opposite direction clears it.
	 */
	public int mKeepVelocityDirection;
	/**
	 * While set, mAccelerator follows the body's real x velocity and braking applies until the
	 * speed falls under 4.
	 */
	public boolean mReduceVelocity;
	/**
	 * While true, the connector drives the body straight from mAccelerator and
	 * mAcceleratorVertical instead of letting gravity act.
	 */
	public boolean mIsShotting;
	
	/**
	 * Control timer; registered by enableTimer and unregistered by remove, reset and the death
	 * effect, so one create never leaves two timers ticking.
	 */
	private TimerHandler mTimer;
	
	/*능력*/
	private t_protect mEncTeleportAble;
	/**
	 * Ability readiness: code only checks GetValue() > 0. Enabling stores a random 1..65535 and
	 * disabling a random -65535..0 (superRotation stores 0), so only the sign matters.
	 */
	private t_protect mEncDoubleJumpAble;
	private t_protect mEncDashAble;
	private t_protect mEncSuperRotation;
	private t_protect mEncWarpAble;
	private t_protect mEncFly;
	private t_protect mEncShadowPartner;	
	
	/**
	 * -1, 0 or 1; while non-zero, control neither brakes nor writes x velocity, so the dash speed
	 * carries.
	 */
	private int mDashDirection;
	/**
	 * Set by portal exits so control skips braking and x writes until a press against it clears
	 * it.
	 */
	private int mPortalingDirection;
	/**
	 * Direction of the last super rotation shot; while non-zero the shot's velocity is left alone
	 * unless keys bring x speed back within ±4.
	 */
	private int mSuperRotaionDirection;
	/**
	 * Pixel bounds from activeArea; flying more than 30 px above minY or beyond minX/maxX kills
	 * the player.
	 */
	private int minX,maxX,minY,maxY;
	private Body mBody;
	/**
	 * Warp target in pixels, set by enableWarp(true) and zeroed on disable.
	 */
	private Vector2 mWarpPosition;
	
	/**Effect**/
	private Sprite mBouncyBallEffect;
	private Sprite mWarpEffect;
	private AnimatedSprite mEffect;
	private AnimatedSprite mEffectFly;
	
	/**
	 * Physics position the connector pins the body to while super rotation mode is on.
	 */
	private Vector2 mSuperRotationPosition;
	
	/**
	 * A shadow partner is a second Player with this flag set and owner pointing at the player that
	 * made it.
	 */
	private boolean mIsShadowPartner;
	private Player owner;
	
	/**
	 * The timer fires every 1/40 = 0.025 s. Full speed from rest takes 7 ticks (0.6 x 7 = 4.2,
	 * clamped to 4). Braking from 4 to 0 takes 20 ticks, 0.5 s.
	 */
	private final float CONTROL_FPS = 40f;
	private final float ACCEL_STEP = 0.6f;
	private final float BRAKE_STEP = 0.2f;
	
	/**
	 * Target horizontal and vertical velocities; the connector writes them to the body when
	 * gravity is off, flying or shooting.
	 */
	private float mAccelerator=0;	
	private float mAcceleratorVertical=0;
	/**
	 * False means the connector cancels gravity with an upward force each step.
	 */
	private boolean mGravity=true;
	/**
	 * Ten particle sprites taken from GameObjectPool for the death burst and given back by
	 * removeEffect.
	 */
	private Sprite[] mDieEffect = new Sprite[10]; 
	/**
	 * setEightFlying sets this to 2. Each key event and each end of flying takes one off, floored
	 * at 0. While positive, a held key that is already past the ±4 cap brakes instead of adding
	 * speed.
	 */
	private int mEightFlyBugCount=0;
	/**
	 * Marks a shot started by fly; a key release (direction 0) then does not turn gravity back on.
	 */
	private boolean mShootingByItem=false;

	/**
	 * Static, so one listener is shared by every Player, shadows included, and the last setter
	 * wins.
	 */
	private static IPlayerStatusListener mPlayerStatusNotifier;
	
	/**
	 * Double-tap window in ms: 300 up to episode 37, 220 after that (set in create).
	 */
	private int mDoubleTouchMilliSecond=300;
	
	/**
	 * Shadow partners this player created; each is also attached as a child entity.
	 */
	private Vector<Player> shadowPartners = new Vector<Player>();
	private int mOriginX;
	private int mOriginY;
	
	/**
	 * Moves the origin by (32-18)/2 = 7 px on each axis; pX = 64 gives a sprite x of 71.
	 */
	public Player(int pX, int pY,int pWidth, int pHeight) {
		super();
		mOriginX = pX+((32-18)/2);
		mOriginY = pY+((32-18)/2);
		
		create();
	}

	/**
	 * Builds the sprite, body, connector and timer and resets all state. The constructor calls it,
	 * and so does reset after it has destroyed the old body and unregistered the old timer.
	 */
	public void create()
	{		
		mSprite = new Sprite(mOriginX,mOriginY , 14 , 14 , GameData.getInstance().getTexturePack(60) ,GameData.getInstance().getVMBrick());
		// Density 0.1, no elasticity, no friction, not a sensor; the collision category and mask
		// come from PhysicsFilter, group 0.
		final FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(0.1f, 0.0f, 0.0f,false,PhysicsFilter.PLAYER,PhysicsFilter.PLAYER_BITS,(short)0);
		mBody = PhysicsFactory.createCircleBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.DynamicBody, fixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody)
		{			
			@Override
			public void onUpdate(float pSecondsElapsed)
			{				
				// && binds tighter than ||, so the body is driven directly in three cases: gravity
				// off with no key held, flying, or shooting.
				if(!mGravity && mBody!=null && !mLeftDown && !mRightDown
						|| mFlying && mBody!=null
						|| mIsShotting && mBody!=null)
				{							
					// cancel gravity and drive the body directly
					final float m = mBody.getMass();	
					float gravityY = GameData.getInstance().getPhysicsWorld().getGravity().y;
					// A force of mass times minus gravity cancels gravity for this step; setting
					// the velocity then moves the body exactly by the two accelerator values.
					final float fY = m * (gravityY * -1);					
					mBody.applyForce(new Vector2(0, fY), mBody.getWorldCenter(), true);					
					mBody.setLinearVelocity(new Vector2(mAccelerator,mAcceleratorVertical));
				}
				
				// A shot with gravity off always writes the target velocity, even while a key is
				// held.
				if(mIsShotting && !mGravity)
				{
					mBody.setLinearVelocity(new Vector2(mAccelerator,mAcceleratorVertical));					
				}
				
				// Wall slide: vertical velocity is forced to 0.85 every frame while a wall jump is
				// possible.
				if(mWallJumpDirection != 0){
					final float m = mBody.getMass();
					float gravityY = GameData.getInstance().getPhysicsWorld().getGravity().y/4;
					final float fY = m * (gravityY * -1);					
					mAcceleratorVertical = 0.85f;
					mBody.setLinearVelocity(new Vector2(mAccelerator,mAcceleratorVertical));					
				}								
				
				// The base connector copies the body's position onto the sprite.
				super.onUpdate(pSecondsElapsed);
				
				// The body is put back at the stored point and stopped every frame, so the ball
				// hangs in place until a shot or the arrow timing out ends the mode.
				if (mSuperRotationMode)
				{
					mBody.setTransform(mSuperRotationPosition, 0);
					mBody.setLinearVelocity(0, 0);
				}
				
				GameData.getInstance().getCamera().updateChaseEntity();
			}
		});
		// The cross links let code that holds only the sprite or the body reach this player.
		mSprite.setUserData(mBody);		
		attachChild(mSprite);
		mBody.setUserData(this);
		
		enableTimer();
		
		mEncDashAble = new t_protect(0);
		mDashDirection = 0;
		
		mEncDoubleJumpAble = new t_protect(0);
				
		mEncTeleportAble = new t_protect(0);
		
		mEncSuperRotation = new t_protect(0);
		
		mEncWarpAble = new t_protect(0);
		
		mEncFly = new t_protect(0);
		
		mEncShadowPartner = new t_protect(0);
		
		mDie = false;
		mDying=false;
		mDeathCount=0;
		mFlying=false;
		mGravity=true;
		mEatable = true;
		mWallingDirection = 0;
		mWallJumpDirection = 0;
		mWallJumpObject = null;
		mAdAreaCollision = false;
		mSuperRotationMode = false;
		mReduceVelocity = false;
		mIsShotting=false;
		mShootingByItem=false;
		mEightFlyBugCount=0;
		mSpecialBrick = null;
		mWarpPosition = new Vector2(0,0);
		mSuperRotationPosition = new Vector2(0,0);
		mEffect = new AnimatedSprite(0, 0, 48,24, GameData.getInstance().getTexture().mAniTeleport,GameData.getInstance().getVMBrick());		 
		mEffect.setAlpha(0);
		attachChild(mEffect);
	
		mEffectFly = new AnimatedSprite(0, 0, 32, 32, GameData.getInstance().getTexture().mAniRight, GameData.getInstance().getVMBrick());
		mEffectFly.setAlpha(0);
		attachChild(mEffectFly);
		
		// Later episodes get a tighter double-tap window.
		mDoubleTouchMilliSecond = (GameMap.GetCurrentEpisdoe() <= 37) ? 300 : 220;		
	}
	
	@Override
	public void remove() 
	{
		mAccelerator=0;
		mDeathCount = 0;
		mDie = false;
		mGravity=false;
		mEncDashAble = null;
		mEncDoubleJumpAble = null;
		mEncTeleportAble = null;
		mEncSuperRotation = null;
		mEncFly = null;
		mEncWarpAble = null;
		mEncShadowPartner = null;
		mSpecialBrick = null;
		mEatable = true;
		mWallJumpObject = null;
		mAdAreaCollision = false;
		mSuperRotationMode = false;
		mReduceVelocity = false;
		mIsShotting = false;
		mShootingByItem = false;
		mEightFlyBugCount=0;
		removeEffect();		
		unregisterUpdateHandler(mTimer);
		
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		
		if (mBody != null)
		{
			pPhysicsWorld.destroyBody(mBody);
		}
		
		if (mSprite != null)
		{
			mSprite.detachSelf();
			if (!mSprite.isDisposed())
			{
				mSprite.dispose();
			}
		}
		mSprite = null;
		mBody = null;
		
        removeShadowPartners(); 
		
		detachSelf();
		if (!isDisposed())
		{
			dispose();
		}
		super.remove();
	}

	/**
	 * Returns each die particle to the pool and detaches it, then drops the teleport and fly
	 * animations; it is safe to call twice because every slot is null-checked.
	 */
	void removeEffect()
	{
		for(int i=0;i<mDieEffect.length;++i){
			if(mDieEffect[i] != null){
				GameObjectPool.recycleDieEffect(mDieEffect[i]);
				if(mDieEffect[i].hasParent()) mDieEffect[i].detachSelf();
				mDieEffect[i] = null;
			}
		}		
		
		if (mEffect != null)
		{
			mEffect.detachSelf();
			mEffect = null;
		}
		
		if (mEffectFly != null)
		{
			mEffectFly.detachSelf();
			mEffectFly = null;
		}
	}		
		
	@Override
	public void reset() 
	{
		if(GameMap.GetTotalStarCount() > GameMap.GetAteStarCount()){
			unregisterUpdateHandler(mTimer);
			if(mSprite != null){
				final PhysicsConnector facePhysicsConnector = GameData.getInstance().getPhysicsWorld().getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
				GameData.getInstance().getPhysicsWorld().unregisterPhysicsConnector(facePhysicsConnector);
				GameData.getInstance().getPhysicsWorld().destroyBody(mBody);
				mSprite.detachSelf();
				mSprite.dispose();				
				mSprite = null;
				mBody = null;
			}
			create();	
			mDie = false;
			mLeftDown = false;
			mRightDown = false;
			mAccelerator = 0;
			mEncDashAble.SetValue(0);
			mDashDirection = 0;
			mPortalingDirection = 0;
			mEncDoubleJumpAble.SetValue(0);			
			mEncTeleportAble.SetValue(0);			
			mEncSuperRotation.SetValue(0);
			mEncWarpAble.SetValue(0);
			mEncShadowPartner.SetValue(0);
			mSpecialBrick = null;
			mEatable = true;
			mWallingDirection = 0;
			mWallJumpDirection = 0;
			mWallJumpObject = null;
			mAdAreaCollision = false;
			mSuperRotationMode = false;
			mKeepVelocityDirection = 0;
			mReduceVelocity = false;
			mIsShotting = false;
			mShootingByItem = false;
			mEightFlyBugCount=0;			
			
            removeShadowPartners();			
		}
	}

	private void enableTimer()
	{
		// Repeating timer with a 0.025 s period; each tick runs one control step with moveFlag
		// true.
		mTimer = new TimerHandler(1/CONTROL_FPS, true, new ITimerCallback() {

			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {	
				
				palyerControl(true);
			}			
		});
		registerUpdateHandler(mTimer);
	}
	
	/**
	 * One control step. It resolves the keys, adds acceleration or brakes toward 0, writes the x
	 * velocity in normal mode, and then checks for falling out, leaving the fly area and the ad
	 * strip. moveFlag false halves the braking step and skips key acceleration.
	 */
	public void palyerControl(boolean moveFlag)
	{		
		if(mDying || mDie) return;
			
		// Latches mAdAreaCollision once the sprite is above y 60.
		if (mAdAreaCollision == false)
		{
			if (mSprite != null && mSprite.getY() < 60)
			{				
				mAdAreaCollision = true;
			}
		}
			
		boolean isApplyAccelerator = false;	
		boolean isLeftDown = mLeftDown;
		boolean isRightDown = mRightDown;
		
		boolean reduceVelocityForEightFlyBug = false;
		
		// With both keys held only the last moved direction counts: if it was -1 the step treats
		// left as held and right as released, otherwise the reverse.
		if(mLeftDown && mRightDown){
			if(mLastMovedDirection < 0){
				isLeftDown = true;
			}else{
				isLeftDown = false;
			}
			if(mLastMovedDirection < 0){
				isRightDown = false;
			}else{
				isRightDown = true;
			}			
		}
			
		// While shooting, keys add no acceleration; the connector owns the velocity.
		if(moveFlag && !mIsShotting)
		{	
			if (isLeftDown && !inFlying() && mWallingDirection == 0)
			{
				// With the eight-fly count active and the body already faster than 4 leftward, the
				// press brakes instead of pushing past the cap.
				if(mEightFlyBugCount > 0 && mBody.getLinearVelocity().x < MIN_ACCELERATOR)
				{
					reduceVelocityForEightFlyBug = true;					
				}
				else
				{
					mAccelerator -= ACCEL_STEP;
					if(mAccelerator < MIN_ACCELERATOR){
						mAccelerator = MIN_ACCELERATOR;
					}
				}
								
				// After a super rotation shot, key acceleration reaches the body only when x speed
				// is back within ±4, or when the shot was rightward and the body is still moving
				// right.
				if(mSuperRotaionDirection != 0 && MIN_ACCELERATOR <= mBody.getLinearVelocity().x && mBody.getLinearVelocity().x <= MAX_ACCELERATOR )
				{
					isApplyAccelerator = true;
				}else if(mSuperRotaionDirection == 1 && mBody.getLinearVelocity().x > 0)
				{
					isApplyAccelerator = true;
				}
				
				// Pressing left ends a rightward keep-velocity.
				if (mKeepVelocityDirection == 1)
				{
					mKeepVelocityDirection = 0;
				}
			}
			if (isRightDown && !inFlying() && mWallingDirection == 0)
			{
				if(mEightFlyBugCount > 0 && MAX_ACCELERATOR < mBody.getLinearVelocity().x)
				{
					reduceVelocityForEightFlyBug = true;					
				}else
				{
					mAccelerator += ACCEL_STEP;
					if(MAX_ACCELERATOR < mAccelerator){
						mAccelerator = MAX_ACCELERATOR;
					}
				}
			
				// Same gating as the left branch, with a leftward shot still moving left.
				if(mSuperRotaionDirection != 0 && MIN_ACCELERATOR <= mBody.getLinearVelocity().x && mBody.getLinearVelocity().x <= MAX_ACCELERATOR )
				{
					isApplyAccelerator = true;
				}
				else if(mSuperRotaionDirection == -1 && mBody.getLinearVelocity().x < 0)
				{
					isApplyAccelerator = true;
				}
				
				// Pressing right ends a leftward keep-velocity.
				if (mKeepVelocityDirection == -1)
				{
					mKeepVelocityDirection = 0;
				}
			}
		}
	
		// Keep-velocity overrides all key input: 1 gives +4 and -1 gives -4.
		if (mKeepVelocityDirection != 0)
		{
			mAccelerator = mKeepVelocityDirection == 1 ? MAX_ACCELERATOR : MIN_ACCELERATOR;
		}
		
		if (mReduceVelocity)
		{
			// The accelerator tracks the real x speed. Case by case the key test below always
			// holds: both keys held resolves to one, one key held is that key, and no key held is
			// the last term. So reduce mode ends as soon as |vx| < 4.
			mAccelerator = mBody.getLinearVelocity().x;
			if (Math.abs(mAccelerator) < MAX_ACCELERATOR && (isLeftDown || isRightDown || (!mLeftDown && !mRightDown)))
			{
				setReduceVelocity(false);
			}
		}
		
		// Braking runs with no key held, during reduce mode, or when the eight-fly check refused
		// to add speed.
		if ((!isLeftDown && !isRightDown) || mReduceVelocity || reduceVelocityForEightFlyBug)
		{
			// Braking applies only in plain movement: gravity on, no dash (unless reducing), not
			// flying, not on a wall, and no rotation, keep or portal carry.
			if (mGravity && (mDashDirection == 0 || mReduceVelocity) && !inFlying() && mWallingDirection == 0 
					&& mSuperRotaionDirection ==0 && mKeepVelocityDirection == 0 && mPortalingDirection == 0)
			{															
				// Steps 0.2 toward 0 (0.1 when moveFlag is false) without overshooting; 0.5 goes
				// 0.3, 0.1, then clamps to 0 instead of -0.1.
				if(mAccelerator < DEFAULT_ACCELERATOR){
					mAccelerator += moveFlag ? BRAKE_STEP : (BRAKE_STEP/2);
					if(DEFAULT_ACCELERATOR < mAccelerator){
						mAccelerator = DEFAULT_ACCELERATOR;
					}
				}else if(DEFAULT_ACCELERATOR < mAccelerator){
					mAccelerator -= moveFlag ? BRAKE_STEP : (BRAKE_STEP/2);
					if(mAccelerator < DEFAULT_ACCELERATOR){					
						mAccelerator = DEFAULT_ACCELERATOR;
					}
				}
				else
				{
					mAccelerator = DEFAULT_ACCELERATOR;
				}
			}
		}
		
		// While a wall jump is possible, x speed is set against the stored direction; direction 1
		// gives -1.
		if(mWallJumpDirection != 0){
			mAccelerator = -mWallJumpDirection;
		}
		
		// Only in normal mode is the accelerator written to the body; dash, portal, rotation and
		// keep carries leave the body's x velocity alone.
		if (isGravity() && (mDashDirection == 0 || mReduceVelocity) && mPortalingDirection == 0 && mSuperRotaionDirection ==0 && mKeepVelocityDirection == 0)
		{
			isApplyAccelerator = true;
		}
		
		if(isApplyAccelerator && mBody != null){
			// Keeps the current vertical velocity and replaces only x.
			final Vector2 curVec = mBody.getLinearVelocity();
			curVec.x = mAccelerator;			
			mBody.setLinearVelocity(curVec);
		}	
				
		// Falling below y 512 kills the player while stars remain; the velocity is zeroed first.
		if(mSprite != null && 512 < mSprite.getY() && !mDying && GameMap.GetAteStarCount() < GameMap.GetTotalStarCount()){
			mBody.setLinearVelocity(0, 0);
			die(new IDefaultListener() {				
				@Override
				public void started() {		
					
				}				
				@Override
				public void finishied() {															
					
				}
			});	
		}	
		
		if(mFlying && GameMap.GetAteStarCount() < GameMap.GetTotalStarCount()){
			// Leaving the fly area by more than 30 px kills the player; with minX = 0, an x below
			// -30 triggers it.
			if(mSprite.getY() < minY-30|| mSprite.getX() < minX-30 || (maxX+30) < mSprite.getX() )
			{
				mBody.setLinearVelocity(0, 0);
				die(new IDefaultListener() {				
					@Override
					public void started() {		
						
					}				
					@Override
					public void finishied() {																						
					}
				});	
			}
		}	
		
		// Sends the ad-off message once the sprite rises above the ad strip's end minus 6 px.
		if (BounceBallActivity.IsShowindAD && mSprite.getY() < BounceBallActivity.ScreenADEndY-6)
		{
			BounceBallActivity.sendMessage(BounceBallConstants.AD, 0, BounceBallConstants.AD_OFF);
		}
	}

	public float getAccelerator()
	{
		return mAccelerator;
	}
	
	public void setAccelerator(float val)
	{
		mAccelerator = val;
	}
	
	public void setAcceleratorVertical(float val)
	{
		mAcceleratorVertical = val;
	}
	
	public float getAcceleratorVertical()
	{
		return mAcceleratorVertical;
	}
	
	public void setGravity(boolean flag){
		setGravity(flag, false);
	}
	
	/**
	 * Turning gravity on ends any shot and cancels dash (unless keepVelocity), rotation carry and
	 * keep carry. reduceAccelerationVertical must run before mIsShotting is cleared, because it
	 * only acts while shooting.
	 */
	public void setGravity(boolean flag, boolean keepVelocity){
		mGravity = flag;
		
		if (mGravity)
		{
			reduceAccelerationVertical();			
			mIsShotting=false;
			mShootingByItem=false;			
		}
		
		if(flag){
			if(getDash() != 0 && !keepVelocity) dash(0);
			mSuperRotaionDirection = 0;			
			mKeepVelocityDirection = 0;
			// mIsShotting was just cleared when flag is true, so this branch always zeroes the
			// vertical target.
			if (!mIsShotting)
			{
				mAcceleratorVertical = 0;
			}			
		}		
	}
	
	/**
	 * Turning reduce mode on cancels any dash, so braking can take over from the dash speed.
	 */
	public void setReduceVelocity(boolean flag) {
		mReduceVelocity = flag;
		mDashDirection = flag == true ? 0 : mDashDirection;
	}
	public boolean isGravity(){
		return mGravity;
	}
	
	/**
	 * Entering flight shows the ball at half alpha if it cannot eat stars and clears keep carry.
	 * Leaving flight clears portal carry and takes one off the eight-fly count (2 becomes 1).
	 */
	public void setFlying(boolean flag){
		mFlying = flag;
		if(mFlying && mSprite != null){
			if(!mEatable){
				mSprite.setAlpha(0.5f);
			}else{
				mSprite.setAlpha(1f);
			}			
		}
		
		if (mFlying)
		{
			mKeepVelocityDirection = 0;
		}
		else
		{
			
			mPortalingDirection = 0;
			reduceEightFlyBugCount();			
		}
	}
	
	public boolean inFlying(){
		return mFlying;
	}
	
	public float getJumpAbility()
	{
		return JUMP_ABILIITY;
	}
		
	public float getReflectAbility()
	{
		return REFRECT_ABILITY;
	}
	
	public boolean isDie(){
		return mDie;
	}
		
	public Body getBody(){
		return mBody;
	}
	
	@Override
	public float getX()
	{
		// Returns 0 once the sprite is gone, as it is after the death effect has started.
		return mSprite != null ? mSprite.getX() : 0;
	}
	
	@Override
	public float getY()
	{
		return mSprite != null ? mSprite.getY() : 0;
	}
	
	public boolean isEnableEatStar(){
		return !mDie && !mDying && mEatable;
	}
	
	/**
	 * Adds one eaten star to the global count; when the count reaches the total (and is not 0) the
	 * listener hears onAllEatStarStart. With 3 stars, the third call fires it.
	 */
	public void eatStarStart(){
		GameMap.SetAteStarCount(GameMap.GetAteStarCount()+1);
		int eatStarCount = GameMap.GetAteStarCount();
		
		if(GameMap.GetTotalStarCount() <= eatStarCount && eatStarCount != 0 && mPlayerStatusNotifier != null){
			mPlayerStatusNotifier.onAllEatStarStart();
		}		
	}
	
	/**
	 * Does not change the count, so it is meant to follow eatStarStart; it fires
	 * onAllEatStarFinish under the same test.
	 */
	public void eatStarEnd(){
		int eatStarCount = GameMap.GetAteStarCount();
		
		if(GameMap.GetTotalStarCount() <= eatStarCount && eatStarCount != 0 && mPlayerStatusNotifier != null){
			mPlayerStatusNotifier.onAllEatStarFinish();
		}
	}
	
	public void setPlayerStatusListener(final IPlayerStatusListener pListener){
		mPlayerStatusNotifier = pListener;
	}
	
	/**
	 * Runs on the update thread because Box2D bodies cannot be moved while the world is stepping.
	 * Pixels are divided by 32 to get physics units, so (320, 64) becomes (10, 2).
	 */
	public void setPositionWithVelocity(final float x, final float y, final float vx, final float vy)
	{
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {			
			@Override
			public void run() {
				if(mBody != null){					
					mBody.setTransform(x/32, y/32, 0);
					mBody.setLinearVelocity(vx,vy);					
				}
			}
		});
	}
	
	@Override
	public void setPosition(final float x, final float y)
	{
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {			
			@Override
			public void run() {
				if(mBody != null)
				{
					mBody.setTransform(x/32, y/32, 0);
				}
			}
		});
	}
	
	/**
	 * Portal exit: applies the position and velocity, clamps the accelerator to ±4 in normal
	 * gravity (vx 6 gives 4), and sets the portal carry from the exit side (2 gives 1, 4 gives -1,
	 * any other gives 0).
	 */
	public void setPositionWithVelocity(final float x, final float y, final float vx, final float vy, final int portalToDir)
	{
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {			
			@Override
			public void run() {
				if(mBody != null){
					mBody.setTransform(x/32, y/32, 0);
					mBody.setLinearVelocity(vx,vy);					
					if (!mFlying && mGravity)
					{
						mAccelerator = vx;	
						
						if(mAccelerator > 4F){
							mAccelerator = 4F;
						}else if(mAccelerator < -4F){
							mAccelerator = -4F;
						}
					}
					
					if(portalToDir == 2) //오른쪽 으로 나왔으면
					{
						mPortalingDirection = 1;
					}else if(portalToDir == 4)	//왼쪽으로 나왔으면
					{
						mPortalingDirection = -1;
					}else
					{
						mPortalingDirection = 0;
					}
				}
			}
		});
	}	

	public void resetAccelerator()
	{
		mAccelerator = DEFAULT_ACCELERATOR;
	}
	
	/**
	 * A shadow can die unless it is already dying; the main player can die only while stars
	 * remain. Only the main player adds to the stuck-death counters and its own death count.
	 */
	public void die(final IDefaultListener pListener)
	{		
		boolean canDie;
		if (mIsShadowPartner) 
		{
			if (mDying) 
			{
				canDie = false;
			} 
			else 
			{
				canDie = true;
			}
		}
		else
		{
			if (mDying || GameMap.GetAteStarCount() >= GameMap.GetTotalStarCount()) 
			{
				canDie = false;
			}
			else
			{
				canDie = true;
			}
		}
		if(canDie)
		{
			if (!mIsShadowPartner)
			{
				GameMap.StuckDeadCount++;
				GameMap.StuckDeadCountTotal++;
				mDeathCount++;
			}
			GameData.getInstance().getSound().die();
			mDying = true;
			// The effect starts at the sprite's current position, read before the death effect
			// destroys the sprite.
			dieEffect(mSprite.getX(), mSprite.getY(), new IDefaultListener() 
			{			
				@Override
				public void started() 
				{		
					
				}				
				@Override
				public void finishied() 
				{		
					// On finish the main player drops its shadows and reports onDie if stars still
					// remain; a shadow asks its owner to remove it.
					mDie = true;
					mDying = false;
					
					if (!mIsShadowPartner)
					{
						removeShadowPartners();
						if (mPlayerStatusNotifier != null &&GameMap.GetAteStarCount() < GameMap.GetTotalStarCount()) 
						{
							mPlayerStatusNotifier.onDie();
						}				
					} 
					else 
					{
						owner.removeShadowPartner(Player.this);
					}
				}
			});
		}
	}
	
	/**
	 * An empty entity carries an 0.8 s alpha modifier used only as a timer. Its start tears down
	 * the timer, body and sprite; its finish cleans up on the update thread and then calls
	 * pListener.finishied.
	 */
	private void dieEffect(final float x, final float y, final IDefaultListener pListener){		
		final Entity notifer = new Entity();
		notifer.registerEntityModifier(new AlphaModifier(0.8f, 0, 0, new IEntityModifier.IEntityModifierListener() 
		{
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) 
			{
				// The modifier first runs when the notifier updates, after the runnable below
				// attaches it, so teardown happens after the particles are in place.
				unregisterUpdateHandler(mTimer);

				PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
				final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
				pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
				if (mBody != null)
				{
					pPhysicsWorld.destroyBody(mBody);
				}
				
				if (mSprite != null)
				{
					mSprite.detachChildren();
					mSprite.detachSelf();
					if (!mSprite.isDisposed())
					{
						mSprite.dispose();
					}				
				}
				
				if (mWarpEffect != null)
				{
					mWarpEffect.detachSelf();
					if (!mWarpEffect.isDisposed())
					{
						mWarpEffect.dispose();
					}
				}

				// Also hides the warp item's static marker, so no warp hint stays on screen after
				// death.
				if (WarpItem.mWarpEffect != null)
				{
					WarpItem.mWarpEffect.setVisible(false);
				}				
				
				mWarpEffect = null;			
				mSprite = null;
				mBody = null;
				
				final Thread gcThread = new Thread(new Runnable()
				{					
					@Override
					public void run() 
					{
						System.gc();
					}
				});
				gcThread.start();
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {				
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() 
					{
						removeEffect();
						notifer.detachChildren();
						notifer.detachSelf();
						notifer.dispose();
						pListener.finishied();						
					}
				});
			}
		}));
		
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {			
			@Override
			public void run() {
				// Each of the 10 particles starts at the ball centre (x + 7, y + 7), gets a random
				// size of 10-20 px and a random muted colour, then moves to a random point within
				// ±70 px over 0.3-0.5 s.
				for(int i=0;i<mDieEffect.length;++i){
					int scale = MathUtils.random(10, 20);
					mDieEffect[i] = GameObjectPool.obtainDieEffect();
					mDieEffect[i].setPosition(x + 14/2, y + 14/2);
					mDieEffect[i].setWidth(scale);
					mDieEffect[i].setHeight(scale);				
					notifer.attachChild(mDieEffect[i]);
					mDieEffect[i].setAlpha(0.5f);
					mDieEffect[i].setColor(MathUtils.random(0.3f, 0.8f), MathUtils.random(0.3f, 0.8f), MathUtils.random(0.3f, 0.8f));					
					
					int moveToX = MathUtils.random((int)x - 70, (int)x + 70);
					int moveToY = MathUtils.random((int)y - 70, (int)y + 70);
					mDieEffect[i].registerEntityModifier(new MoveModifier(MathUtils.random(0.3f, 0.5f), mDieEffect[i].getX(), moveToX, mDieEffect[i].getY(), moveToY, EntityUtil.getFinishedAlphaZero()));				
				}					
				attachChild(notifer);
			}
		});
	}
	
	public boolean isRightDown()
	{
		return mRightDown;
	}
	
	public boolean isLeftDown()
	{
		return mLeftDown;
	}

	public boolean isKeyDown()
	{
		return this.isRightDown() || this.isLeftDown();
	}		
	
	
	/**
	 * With dashFlag a control tick runs before the press is handled, so the new key state is
	 * already applied when keyDown checks for a double tap; keyDowned runs in every case.
	 */
	public void leftDown(boolean dashFlag, boolean moveFlag){
		mLeftDown = true;		
		if (dashFlag) 
		{
			palyerControl(true);
			keyDown(-1);
		}
		keyDowned(-1);
		
		
	}
		
	/**
	 * With dashFlag the release goes through keyDown as direction 0, which can turn gravity back
	 * on and ends reduce mode.
	 */
	public void leftUp(boolean dashFlag)
	{
		mLeftDown = false;
		if (dashFlag) {
			keyDown(0);
		}
		
	}
	
	public void RightDown(boolean dashFlag, boolean moveFlag){
		mRightDown = true;
		
		if (dashFlag) 
		{
			palyerControl(true);
			keyDown(1);
		}
		keyDowned(1);		
	}
	
	public void RightUp(boolean dashFlag){
		mRightDown = false;	
		if (dashFlag) 
		{
			keyDown(0);
		}
		
	}
		
	/**
	 * Handles one key event (-1, 0 or 1). It first takes one off the eight-fly count. Death,
	 * flight and a holding brick block movement. Otherwise it fires a rotation shot or wall jump,
	 * restores gravity, cancels carries that oppose the held key, and checks for a double tap.
	 */
	private void keyDown(int direction)
	{
		reduceEightFlyBugCount();
		
		if(mDie || mDying || mFlying || mSpecialBrick != null)
		{
			// Only a directional press releases the holding object; a release leaves it in place.
			if(mSpecialBrick != null && direction != 0)
			{
				mSpecialBrick.action(this, 0);
				setSpecialBrick(null);
			}
		}else
		{
			if(mSuperRotationMode && direction != 0){
				superRotationShot(direction);
			}else
			{
				if(direction != 0 && mWallJumpDirection != 0)
				{
					wallJump(direction);
				}
				
				// A press, or any release unless the shot came from fly, turns gravity back on and
				// halves the speed: 10 becomes 5.
				if (!isGravity() && (direction != 0 || !mShootingByItem))
				{
					setGravity(true);
					mAccelerator/=2;					
				}			
				
				// Holding the key opposite to the current x motion drops the super rotation carry.
				if(mSuperRotaionDirection != 0)
				{
					if(0 < mBody.getLinearVelocity().x && mLeftDown)
					{
						mSuperRotaionDirection = 0;
					}else if(0 > mBody.getLinearVelocity().x && mRightDown)
					{
						mSuperRotaionDirection = 0;
					}
				}
				
				// Pressing against the dash direction cancels the dash.
				if(getDash() != 0)
				{
					if(getDash() > 0 && mLeftDown)
					{
						dash(0);
					}else if(getDash() < 0 && mRightDown)
					{
						dash(0);
					}
				}
				
				// Pressing against the portal carry clears it.
				if(mPortalingDirection != 0)
				{
					if(mPortalingDirection == 1 && mLeftDown){
						mPortalingDirection = 0;
					}else if(mPortalingDirection == -1 && mRightDown)
					{
						mPortalingDirection = 0;
					}
				}
				
				// a second press in the same direction within the time window triggers the ability
				if(mLastMovedDirection != 0 && mLastMovedDirection == direction){
					long mCurrentTime = System.currentTimeMillis();

					if(mCurrentTime - mLastMovedTime < mDoubleTouchMilliSecond)	{
						doubleTouch(direction);
					}
				}				
				
				// Releases do not update the last direction, so press, release, press within the
				// window still counts as a double tap; presses at t and t + 250 ms with a 300 ms
				// window fire it.
				if(direction != 0){
					mLastMovedDirection = direction;
					mLastMovedTime = System.currentTimeMillis();
				}				
	            setReduceVelocity(false);
			}
		}
	}
	
	private void keyDowned(int direction)
	{
		// Pressing away from the wall the ball clings to ends the wall state and any pending wall
		// jump.
		if(mWallingDirection != 0)
		{
			if(mWallingDirection > 0 && mLeftDown)
			{
				setWallJump(false, 0);
			}else if(mWallingDirection < 0 && mRightDown)
			{
				setWallJump(false, 0);
			}
		}
	}
	
	/**
	 * Fires at most one ability, in fixed priority: super rotation, dash, double jump, teleport,
	 * fly, warp, then shadow partner.
	 */
	public void doubleTouch(int direction)
	{
		if(mEncSuperRotation.GetValue() > 0){
			superRotation(direction);
		}else if(mEncDashAble.GetValue() > 0){
			dash(direction);
		}else if(mEncDoubleJumpAble.GetValue() > 0){
			doubleJump(direction);
		}else if(mEncTeleportAble.GetValue() > 0){
			teleport(direction);
		}else if (mEncFly.GetValue() > 0){
			fly(direction);
		}else if(mEncWarpAble.GetValue() > 0){
			warp();
		}else if(mEncShadowPartner.GetValue() > 0){
			shadowPartner();
		}
	}
	
	/*능력*/
	public void dash(int direction)
	{				
		// Direction 0 only cancels. A new dash needs the ability ready and no dash running; it
		// uses up the ability and sets velocity to (±10, -2.8333333), a small lift.
		if(direction == 0)
		{
			mDashDirection = 0;
		}else if(mEncDashAble.GetValue() > 0 && mDashDirection == 0)
		{		
			GameData.getInstance().getSound().dash();
			abilityEffect(true);
			enableDash(false);		
			mDashDirection = direction;	
			mWallingDirection = 0;
			setReduceVelocity(false);
						
			if(mBody != null){
				final Vector2 curVec = mBody.getLinearVelocity();
				setAccelerator(direction * DASH_ABILIITY);
				curVec.x = direction * DASH_ABILIITY;
				curVec.y = -2.8333333f;
				mBody.setLinearVelocity(curVec);
			}
		}
	}
	public int getDash()
	{
		return mDashDirection;
	}
	
	/**
	 * A shadow passes enabling up to its owner, but disabling acts on itself. Black tint marks
	 * dash as ready.
	 */
	public void enableDash(boolean flag)
	{
		if (mIsShadowPartner && flag) 
		{
			owner.enableDash(flag);
		} 
		else if(mSprite != null)
		{
			if(flag)
			{
				mSprite.setColor(0, 0, 0);
				mEncDashAble.SetValue(MathUtils.random(1, 65535));
			}else
			{
				mSprite.setColor(1, 1, 1);
				mEncDashAble.SetValue(MathUtils.random(-65535, 0));
			}	
		}
	}
		
	public void fly(int direction)
	{		
		// Needs fly ready and no dash. It turns gravity off and marks a shot, so the connector
		// moves the ball at (±10, 0) until a key event brings gravity back.
		if(mEncFly.GetValue() > 0 && mDashDirection == 0)
		{
			GameData.getInstance().getSound().right();
			setAccelerator(5 * direction * 2);
			setGravity(false);					
			mIsShotting=true;
			mShootingByItem=true;
			enableFly(false);
			setAcceleratorVertical(0);
			effectFly(direction);
			
		}
	}
	
	public void enableFly(boolean flag)
	{
		if (mIsShadowPartner && flag) 
		{
			owner.enableFly(flag);
		} 
		else if(mSprite != null)
		{
			if(flag)
			{
				// Light blue tint marks fly as ready.
				mSprite.setColor(0.5f,0.75f,1);
				mEncFly.SetValue(MathUtils.random(1, 65535));
			}else
			{
				mSprite.setColor(1, 1, 1);
				mEncFly.SetValue(MathUtils.random(-65535, 0));
			}
		}
	}
	
	/**
	 *  2줄 점프 실행
	 * @param direction
	 */
	public void doubleJump(int direction)
	{		
		// Uses up the ability and sets a vertical velocity of -10.200001, keeping the current
		// accelerator as x speed.
		if(mEncDoubleJumpAble.GetValue() > 0)
		{
			GameData.getInstance().getSound().dash();
			abilityEffect(true);
			enableDoubleJump(false);
			
			if(mBody != null){
				final Vector2 curVec = mBody.getLinearVelocity();		
			
					
				curVec.x = mAccelerator;	
				curVec.y = -10.200001f;
				mBody.setLinearVelocity(curVec);
				mWallingDirection = 0;
				mDashDirection = 0;
			}
		}
	}
	
	public void enableDoubleJump(boolean flag)
	{
		if (mIsShadowPartner && flag) 
		{
			owner.enableDoubleJump(flag);
		} 
		else if(mSprite != null)
		{
			if(flag)
			{
				// Dark red tint marks double jump as ready.
				mSprite.setColor(0.5f, 0, 0);
				mEncDoubleJumpAble.SetValue(MathUtils.random(1, 65535));
			}else
			{
				mSprite.setColor(1, 1, 1);
				mEncDoubleJumpAble.SetValue(MathUtils.random(-65535, 0));
			}
		}
	}
	
	/**
	 * 2줄 이동 실행
	 * @param direction 방향(1=right, -1=left)
	 */
	public void teleport(final int direction)
	{
		// Moves the body 2 physics units (64 px at 32 px per unit) toward the direction on the
		// update thread, then sets velocity (0, -1). The effect is placed first, at the old
		// position.
		if(mEncTeleportAble.GetValue() > 0)
		{
			GameData.getInstance().getSound().dash();
			abilityEffect(true);
			enableTeleport(false);
			if(mBody != null)			
			{
				effect(direction);
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {						
						mBody.setTransform(new Vector2(mBody.getPosition().x+(direction*2), mBody.getPosition().y), 0);
						final Vector2 curVec = mBody.getLinearVelocity();
						curVec.x = 0;
						curVec.y = -1;
						mBody.setLinearVelocity(curVec);
					}
				});				
			}
		}
	}
	
	public void enableTeleport(boolean flag)
	{
		if (mIsShadowPartner && flag) 
		{
			owner.enableTeleport(flag);
		} 
		else if(mSprite != null)
		{
			if(flag)
			{
				// Green tint marks teleport as ready.
				mSprite.setColor(0, 0.5f, 0);
				mEncTeleportAble.SetValue(MathUtils.random(1, 65535));
			}else
			{
				mSprite.setColor(1, 1, 1);
				mEncTeleportAble.SetValue(MathUtils.random(-65535, 0));
			}
		}
	}
	
	public void superRotation(int direction)
	{
		// Freezes the body where it is and starts the spinning arrow; storing 0 uses up the
		// ability, since only values above 0 count as ready.
		if (mEncSuperRotation.GetValue() > 0)
		{
			GameData.getInstance().getSound().dash();
			abilityEffect(true);
			
			if (mBody != null)
			{			
				mGravity = false;
				mSuperRotationPosition.x = mBody.getPosition().x;
				mSuperRotationPosition.y = mBody.getPosition().y;
				mBody.setLinearVelocity(0, 0);
				superRotationStart(direction);
				mEncSuperRotation.SetValue(0);
			}
		}
	}
	
	public void enableSuperRotation(boolean flag)
	{		
		if (mIsShadowPartner && flag)
		{
			owner.enableSuperRotation(flag);
		} 
		else if(mSprite != null)
		{
			if(flag)
			{
				// Purple tint marks super rotation as ready.
				mSprite.setColor(0.5f, 0, 0.5f);
				mEncSuperRotation.SetValue(MathUtils.random(1, 65535));
			}
			else
			{
				mSprite.setColor(1, 1, 1);
				mEncSuperRotation.SetValue(MathUtils.random(-65535, 0));
			}
		}
	}
	
	public void warp()
	{
		if(mEncWarpAble.GetValue() > 0)
		{
			GameData.getInstance().getSound().dash();
			
			// setPosition takes the coordinates by value now, so the zeroing in enableWarp below
			// does not affect the move.
			if(mBody != null){				
				setPosition(mWarpPosition.x,mWarpPosition.y);
			}
			enableWarp(false ,0 , 0);
		}
	}
		
	public void enableWarp(boolean flag,float x,float y)
	{
		if (mIsShadowPartner && flag) {
			owner.enableWarp(flag, x, y);
		} else if(mSprite != null){
			// Enabling stores the target and shows a spinning black marker created once at (-9,
			// -9) on the ball, one turn per 0.1 s. Disabling zeroes the target and hides both this
			// marker and the warp item's.
			if(flag)
			{				
				mEncWarpAble.SetValue(MathUtils.random(1, 65535));
				mWarpPosition.x = x;
				mWarpPosition.y = y;
				if(mWarpEffect == null){
					mWarpEffect = new Sprite(-9, -9, GameData.getInstance().getTexturePack(99), GameData.getInstance().getVMBrick());
					mWarpEffect.setColor(0, 0, 0);
					mWarpEffect.registerEntityModifier(new LoopEntityModifier(new RotationModifier(0.1f, 0, 360)));
				}
				
				if(!mWarpEffect.hasParent()) mSprite.attachChild(mWarpEffect);		
				mWarpEffect.setVisible(true);
			}else
			{
				mEncWarpAble.SetValue(MathUtils.random(-65535, 0));
				mWarpPosition.x = 0;
				mWarpPosition.y = 0;
				
				if (WarpItem.mWarpEffect != null)
				{
					WarpItem.mWarpEffect.setVisible(false);
				}								
				if(mWarpEffect != null)
				{
					mWarpEffect.setVisible(false);
				}	
			}
		}
	}

	public void shadowPartner()
	{
		// Uses up the ability even without a body; with one, it spawns a shadow at the current
		// spot and jumps the main ball with -8.5 vertical velocity.
		if(mEncShadowPartner.GetValue() > 0)
		{
			enableShadowPartner(false);
			if(mBody != null)
			{
				GameData.getInstance().getSound().dash();
				createShadowPartner();
				
				final Vector2 curVec = mBody.getLinearVelocity();
				curVec.x = mAccelerator;
				curVec.y = -JUMP_ABILIITY;
				mBody.setLinearVelocity(curVec);				
				
				mWallingDirection = 0;
				mDashDirection = 0;
			}
		}
	}
	
	public void enableShadowPartner(boolean flag)
	{
		if (mIsShadowPartner && flag) {
			owner.enableShadowPartner(flag);
		} else if(mSprite != null){
			if(flag)
			{				
				// Enabling shows a spinning gold ring; disabling only hides it.
				mEncShadowPartner.SetValue(MathUtils.random(1, 65535));
				
				if(mBouncyBallEffect == null){
					mBouncyBallEffect = new Sprite(-9, -9, GameData.getInstance().getTexturePack(99), GameData.getInstance().getVMBrick());
					mBouncyBallEffect.setColor(1f, 0.7882353f, 0.2509804f); 
					mBouncyBallEffect.registerEntityModifier(new LoopEntityModifier(new RotationModifier(0.1f, 0, 360)));
				}
				
				if(!mBouncyBallEffect.hasParent()) mSprite.attachChild(mBouncyBallEffect);		
				mBouncyBallEffect.setVisible(true);
			}else
			{
				mEncShadowPartner.SetValue(MathUtils.random(-65535, 0));
								
				if(mBouncyBallEffect != null)
				{
					mBouncyBallEffect.setVisible(false);
				}	
			}
		}
	}	
	
	/**
	 * Jumping toward the wall side keeps the ball clinging, otherwise it lets go. Either way x
	 * becomes wall direction x 4 x 1.3 = ±5.2 and y -8.5, and the pending wall jump is cleared.
	 */
	public void wallJump(int direction)
	{
		GameData.getInstance().getSound().dash();
		if(direction == mWallJumpDirection){
			mWallingDirection = direction;					
			mAccelerator = (mWallJumpDirection * MAX_ACCELERATOR)*1.3f;
		}else{
			mAccelerator = (mWallJumpDirection * MAX_ACCELERATOR)*1.3f;
			mWallingDirection = 0;
		}
		mBody.setLinearVelocity(mAccelerator, -JUMP_ABILIITY);
		mWallJumpDirection = 0;
	}
	
	public void abilityEffect(boolean flag)
	{		
		// Resets the tint to white, removing the ability colour.
		if(mSprite != null){
			mSprite.setColor(1, 1, 1);
		}
	}
	
	public void setVelocity(float x, float y)
	{
		if(mBody != null) mBody.setLinearVelocity(x, y);
	}
	
	public Sprite getSprite() {
		return mSprite;
	}
	
	public int getDeathCount(){
		return mDeathCount;
	}
	
	public void setSpecialBrick(GameObject pBrick)
	{
		mSpecialBrick = pBrick;
	}
	
	/**
	 * Needs a live sprite; half alpha shows the ball cannot eat stars.
	 */
	public void setEatable(boolean flag){
		mEatable = flag;
		if(mEatable){
			mSprite.setAlpha(1.0f);
		}else{
			mSprite.setAlpha(0.5f);
		}
	}

	public boolean isAdAreaCollision() 
	{
		return mAdAreaCollision;
	}

	/**
	 * Enabling stores the direction and sets the accelerator against it; disabling also clears the
	 * wall state.
	 */
	public void setWallJump(boolean flag,int direction) {
		if(flag){
			mWallJumpDirection = direction;
			mAccelerator = -direction;
		}else{
			mWallJumpDirection = 0;
			mWallingDirection = 0;
		}
	}
	
	public int getWallingDirection()
	{
		return mWallingDirection;
	}	
	
	/**
	 * Centres the 48x24 teleport animation vertically on the ball. Rightward it sits one ball
	 * width left and is flipped; leftward two widths left. It plays once at 50 ms per frame and is
	 * visible only while playing.
	 */
	public void effect(int direction){		
		if(direction > 0){
			mEffect.setPosition(mSprite.getX() - mSprite.getWidth(), mSprite.getY() + mSprite.getHeight()/2 - mEffect.getHeight()/2);
			mEffect.setFlippedHorizontal(true);
		}else{
			mEffect.setPosition(mSprite.getX() - mSprite.getWidth() - mSprite.getWidth(), mSprite.getY() + mSprite.getHeight()/2 - mEffect.getHeight()/2);
			mEffect.setFlippedHorizontal(false);
		}
		
		mEffect.animate(50, false, new AnimatedSprite.IAnimationListener() {
			
			@Override
			public void onAnimationStarted(final AnimatedSprite pAnimatedSprite, final int pInitialLoopCount) {				
				mEffect.setAlpha(1);
			}
			
			@Override
			public void onAnimationLoopFinished(final AnimatedSprite pAnimatedSprite, final int pRemainingLoopCount, final int pInitialLoopCount) {
				
			}
			
			@Override
			public void onAnimationFrameChanged(final AnimatedSprite pAnimatedSprite, final int pOldFrameIndex, final int pNewFrameIndex) {
				
			}
			
			@Override
			public void onAnimationFinished(final AnimatedSprite pAnimatedSprite) {
				mEffect.setAlpha(0);;
			}
		});
	}
	
	public void effectFly(int direction){				
		// Scale equal to the direction mirrors the animation for -1; it is placed 16 px behind the
		// ball and 8 px above it.
		mEffectFly.setScale(direction);									
		mEffectFly.setPosition(mSprite.getX() - (direction*16), mSprite.getY()- 8);
		mEffectFly.animate(50, false, new AnimatedSprite.IAnimationListener() {
			
			@Override
			public void onAnimationStarted(final AnimatedSprite pAnimatedSprite, final int pInitialLoopCount) {				
				mEffectFly.setAlpha(1);
			}
			
			@Override
			public void onAnimationLoopFinished(final AnimatedSprite pAnimatedSprite, final int pRemainingLoopCount, final int pInitialLoopCount) {
				
			}
			
			@Override
			public void onAnimationFrameChanged(final AnimatedSprite pAnimatedSprite, final int pOldFrameIndex, final int pNewFrameIndex) {
				
			}
			
			@Override
			public void onAnimationFinished(final AnimatedSprite pAnimatedSprite) {
				mEffectFly.setAlpha(0);;
			}
		});
		
	}
	
	/**
	 * The arrow is built once from texture 19, just above the ball, rotating about the ball's
	 * centre. It is only started if not already attached, so repeat calls do not restart it.
	 */
	public void superRotationStart(int direction)
	{		
		mSuperRotationMode = true;
		mBody.setLinearVelocity(0, 0);									
		
		if (mSpriteRotationArrow == null)
		{
			ITextureRegion texture = GameData.getInstance().getTexturePack(19);
			mSpriteRotationArrow = new Sprite(mSprite.getWidth() / 2 - texture.getWidth() / 2, - texture.getHeight(), texture, GameData.getInstance().getVMBrick());
			mSpriteRotationArrow.setRotationCenterY(texture.getHeight() + mSprite.getHeight() / 2);
		}		

		if (!mSpriteRotationArrow.hasParent())
		{			
			mSprite.attachChild(mSpriteRotationArrow);
			mSpriteRotationArrow.clearEntityModifiers();			
			// the arrow spins for two seconds; if no shot is taken in time the player dies
			mSpriteRotationArrow.registerEntityModifier(new ParallelEntityModifier(
					new RotationModifier(2, 0, (direction > 0 ? 1 : -1) * 720, new IEntityModifier.IEntityModifierListener()
																			{																				
																				@Override
																				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
																					
																				}
																				
																				@Override
																				public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
																					GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
																						
																						@Override
																						public void run() 
																						{
																							if (mSpriteRotationArrow != null)
																							{								
																								mSpriteRotationArrow.detachSelf();
																								mSpriteRotationArrow.dispose();
																								mSpriteRotationArrow = null;
																							}
																						}
																					});
																					die(null);
																				}			
																			}), 
					new ColorModifier(2, new Color(1, 1, 1), new Color(1, 0, 0))));
		}
	}
	
	/**
	 * Ends the mode and uses up the ability; on the update thread it reads the arrow's angle,
	 * builds a vector from it with length 10.5 (jump + 2), and launches the ball.
	 */
	public void superRotationShot(final int direction)
	{		
		mSuperRotationMode = false;		
		mWallingDirection = 0;
		enableSuperRotation(false);
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				mGravity = true;
				final Vector2 vector;
				float rotaionValue = 0;
				if (mSpriteRotationArrow != null)
				{
					rotaionValue = mSpriteRotationArrow.getRotation();
					mSpriteRotationArrow.detachSelf();
					mSpriteRotationArrow.dispose();
					mSpriteRotationArrow = null;
				}

				vector = EntityUtil.getPositionByAngle(rotaionValue, JUMP_ABILIITY+2);
				// The clamp tests the unscaled component: 4.1 gives 3.895 at first, then 4 because
				// 4.1 > 4.
				setAccelerator(vector.y * 0.95f);
				if (MAX_ACCELERATOR < vector.y) {
					setAccelerator(MAX_ACCELERATOR);
				} else if (vector.y < MIN_ACCELERATOR) {
					setAccelerator(MIN_ACCELERATOR);
				}

				/* 회전 점프 Y 거리 설정 */
				if (vector.y * 0.95f > JUMP_ABILIITY + 1) {
					vector.y = JUMP_ABILIITY + 1;
				} else if (vector.y * 0.95f < -(JUMP_ABILIITY + 1)) {
					vector.y = -(JUMP_ABILIITY + 1);
				}

				/* 회전 점프 X 거리 설정 */
				if (-REFRECT_ABILITY <= vector.y && vector.y <= REFRECT_ABILITY) {
					vector.x *= 1.1f;
				}

				mSuperRotaionDirection = direction;
				// The vector's components are swapped when applied: its y becomes x velocity and
				// minus its x becomes y velocity.
				mBody.setLinearVelocity(vector.y, -vector.x);
				Log.d("TEST", "" + vector);
			}
		});
	}
	
	/**
	 * Sets the pixel bounds palyerControl checks while flying.
	 */
	public void activeArea(int minx, int maxx, int miny, int maxy){
		minX = minx;
		maxX = maxx;
		minY = miny;
		maxY = maxy;			
	}

	/**
	 * A gravity-on shot rising at -7 or faster is slowed to -6.071429 and written to the body.
	 */
	void reduceAccelerationVertical()
	{		
		if (mIsShotting && mGravity && mAcceleratorVertical <= -7) {
			mAcceleratorVertical = -6.071429f;
			mBody.setLinearVelocity(new Vector2(mAccelerator, mAcceleratorVertical));
		}		
	}
	
	/**
	 * Count 2 lets two later key events or flight ends pass before the over-speed check stops.
	 */
	void setEightFlying()
	{
		mEightFlyBugCount = 2;
		setFlying(true);
	}
	
	void reduceEightFlyBugCount()
	{
		mEightFlyBugCount--;
		if (mEightFlyBugCount < 0)
		{
			mEightFlyBugCount = 0;
		}
	}

	public boolean isBoungeBall() {
		return mIsShadowPartner;
	}	
	
	public void createShadowPartner() 
	{
		// The shadow starts at the main ball's position (its constructor adds 7 again), at half
		// alpha, attached under this player so the two move in one scene subtree.
		Player shadow = new Player((int)getX(),(int)getY(),32,32);
		shadow.setBouncyBall(true, this);
		shadowPartners.add(shadow);
		this.attachChild(shadow);
	}
    
	/**
	 * Drops the shadow from the list, then tears it down.
	 */
	public void removeShadowPartner(final Player shadow)
	{
		shadowPartners.remove(shadow);
		shadow.remove();		
	}
	
	public void removeShadowPartners()
	{
		// Tears each shadow down, then empties the list.
		for(int i=0;i<shadowPartners.size();++i)
		{
			shadowPartners.get(i).remove();
		}
		shadowPartners.clear();		
	}
	
	/**
	 * Needs a live sprite; a shadow is drawn at half alpha.
	 */
	public void setBouncyBall(boolean flag,Player owner){
		mIsShadowPartner = flag;
		this.owner = owner;
		if(flag){
			mSprite.setAlpha(0.5f);
		}else{
			mSprite.setAlpha(1f);
		}
	}

	/**
	 * Cancels any wall jump before moving, so the slide does not carry on at the new spot.
	 */
	@Override
	public void teleport(float ex, float ey, Object arg)
	{
		setWallJump(false, 0);
		setPosition(ex, ey);
	}

	@Override
	public void portal(int from, float fx, float fy, int to, float tx,
			float ty, Object arg) 
	{
		// Sides are 1 up, 2 right, 3 down, anything else left. The exit point is pushed 8 px out
		// of the exit side, and velocity is remapped from the entry side. exchangeForFly turns
		// false when a branch has already swapped the flying targets.
		float vx=0;float vy=0;
		//true면 속도를 교체한다.
		boolean exchangeForFly = true;
		
		if(to == 1) //up
		{	
			ty -= 8;
			// Up to up reverses the vertical speed and adds a little extra lift: vy 5 becomes
			// -5.15.
			if(from == 1)
			{
				vx = mBody.getLinearVelocity().x;
				vy = (mBody.getLinearVelocity().y * -1);
				
				vy = vy - 0.15f;
			}
			else if(from == 2)
			{
				// Right to up turns vertical speed into leftward x speed; without gravity the two
				// targets swap.
				vx = -Math.abs(mBody.getLinearVelocity().y);
				vy = mBody.getLinearVelocity().x;
				if(mFlying){
					final float temp = mAccelerator;
					mAccelerator = mAcceleratorVertical;
					mAcceleratorVertical = temp;	
					exchangeForFly = false;
				}else if(!mGravity)
				{
					final float temp = mAccelerator;
					mAccelerator = mAcceleratorVertical;
					mAcceleratorVertical = temp;
				}
			}
			else if(from == 3)
			{
				vx = mBody.getLinearVelocity().x;
				vy = mBody.getLinearVelocity().y;
			}
			else if(from == 4)
			{
				vx = Math.abs(mBody.getLinearVelocity().y);
				vy = -mBody.getLinearVelocity().x;
				if(mFlying){
					final float temp = -mAccelerator;
					mAccelerator = mAcceleratorVertical;
					mAcceleratorVertical = temp;
					exchangeForFly = false;
				}else if(!mGravity)
				{
					final float temp = -mAccelerator;
					mAccelerator = mAcceleratorVertical;
					mAcceleratorVertical = temp;					
				}
			}
			else
			{
				vx = mBody.getLinearVelocity().y;
				vy = mBody.getLinearVelocity().x;
			}
		}
		else if(to == 2) //right
		{	
			tx += 8;
			
			if(from == 1)
			{
				// Up to right: vertical speed becomes x speed reduced by 1.45 (2.9 gives 2), and
				// horizontal speed becomes an upward kick.
				vx = mBody.getLinearVelocity().y/1.45f;
				vy = -Math.abs(mBody.getLinearVelocity().x);
				if(isLeftDown()) mPortalingDirection = 0;
				else mPortalingDirection = 1;
			}
			
			else if(from == 3)
			{
				if(mFlying){
					vx = -mBody.getLinearVelocity().y;		
					exchangeForFly = false;
				}else{
					vx = -mBody.getLinearVelocity().y/1.45f;
				}
				
				vy = -Math.abs(mBody.getLinearVelocity().x);
				if(isLeftDown()) mPortalingDirection = 0;
				else mPortalingDirection = 1;
			}
			else if(from == 4)
			{
				vx = mBody.getLinearVelocity().x;
				vy = mBody.getLinearVelocity().y;
			}
			else
			{
				vx = -mBody.getLinearVelocity().x;
				vy = mBody.getLinearVelocity().y;
				// Left to right reverses x speed, and the accelerator too while dashing or without
				// gravity.
				if(mDashDirection != 0 || !mGravity)
				{
					mAccelerator = mAccelerator*-1;
				}
			}
		}
		else if(to == 3) //down
		{
			ty += 8;
			
			if(from == 1)
			{
				vx = mBody.getLinearVelocity().x;
				vy = mBody.getLinearVelocity().y;
			}
			else if(from == 2)
			{
				vx = mBody.getLinearVelocity().y;
				vy = -mBody.getLinearVelocity().x;
				if(mFlying){
					final float temp = -mAccelerator;
					mAccelerator = mAcceleratorVertical;
					mAcceleratorVertical = temp;
					exchangeForFly = false;
				}else if(!mGravity)
				{
					final float temp = -mAccelerator;
					mAccelerator = mAcceleratorVertical;
					mAcceleratorVertical = temp;					
				}
			}
			else if(from == 3)
			{
				// Cancels the +8 above, so the exit point stays unmoved when entering and leaving
				// through the bottom.
				ty -= 8;
				vy = -mBody.getLinearVelocity().y;
				vx = mBody.getLinearVelocity().x;
				if(mFlying){
					mAcceleratorVertical = -mAcceleratorVertical;
					exchangeForFly = false;
				}else if(!mGravity)
				{
					mAcceleratorVertical = -mAcceleratorVertical;
				}
			}
			else if(from == 4)
			{
				vx = mBody.getLinearVelocity().y;
				vy = mBody.getLinearVelocity().x;
				if(mFlying){
					final float temp = mAccelerator;
					mAccelerator = mAcceleratorVertical;
					mAcceleratorVertical = temp;
					exchangeForFly = false;
				}else if(!mGravity)
				{
					final float temp = mAccelerator;
					mAccelerator = mAcceleratorVertical;
					mAcceleratorVertical = temp;
				}
			}
		}
		else//left
		{	
			tx -= 8;
			
			if(from == 1)
			{				
				// Up to left mirrors up to right; the carry is set unless the right key is held.
				vx = -(mBody.getLinearVelocity().y/1.45f);
				vy = -Math.abs(mBody.getLinearVelocity().x);
				if(isRightDown()) mPortalingDirection = 0;
				else mPortalingDirection = 1;
			}
			else if(from == 3)
			{		
				if (mFlying)
				{
					vx = mBody.getLinearVelocity().y;
					vy = mBody.getLinearVelocity().x;
					final float temp = mAccelerator;
					mAccelerator = mAcceleratorVertical;
					mAcceleratorVertical = temp;
					exchangeForFly = false;
				}else{
					vx = mBody.getLinearVelocity().y/1.45f;
					vy = -Math.abs(mBody.getLinearVelocity().x);
					if(isRightDown()) 
					{
						mPortalingDirection = 0;
					}
					else 
					{
						mPortalingDirection = 1;
					}
				}
			}
			else if(from == 4)
			{															
				if(mFlying){
					mAccelerator = -mAccelerator;
					exchangeForFly = false;
				}
				else if(!mGravity)
				{
					mAccelerator = -mAccelerator;
				}
				
				// While dashing, the accelerator flips so the dash continues in the reversed
				// direction.
				if(mDashDirection != 0){
					mAccelerator = mAccelerator*-1;
				}
				
				vx = -mBody.getLinearVelocity().x;
				vy = mBody.getLinearVelocity().y;
			}
			else
			{
				vx = mBody.getLinearVelocity().y;
				vy = mBody.getLinearVelocity().x*-1;
			}
		}
		
		// Flying cases the branches left to this step: a 90-degree turn swaps the targets (going
		// up is forced negative), and up-up or down-down reverses the vertical target.
		if (mFlying && exchangeForFly)
		{
			if ((from == 1 || from == 3) && (to == 2 || to == 4) ||
					(from == 2 || from == 4) && (to == 1 || to == 3))
			{
				final float temp = mAccelerator;
				mAccelerator = mAcceleratorVertical;
				mAcceleratorVertical = temp;
				if (to == 1)
				{
					mAcceleratorVertical = -Math.abs(mAcceleratorVertical);
				}
			}
			else if ((from == 1 && to == 1) || (from == 3 && to == 3))
			{
				mAcceleratorVertical = -mAcceleratorVertical;
			}
		}
		
		setPositionWithVelocity(tx, ty, vx, vy, to);	
	}
}
