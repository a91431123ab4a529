/*
 * Implements a red missile that flies in a straight line at a set speed in one of four directions,
 * configured from named properties. The constructor sets the start position and the defaults, and
 * setProperty can change speed and direction. endProperty must run after that to build the pooled
 * sprite, the Box2D body and a physics connector. Each update, the connector cancels gravity, sets
 * the velocity, and destroys the missile once it leaves the screen. Collisions kill players and
 * monsters and end the missile on wall objects; destroy defers remove to the update thread, and
 * teleports and portals move the body and turn its direction.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.data.GameData;

import java.util.LinkedList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.modifier.IModifier;

public class MissileRed extends GameObject
    implements ITeleportable, IPortalable {
  /**
   * Dynamic body built in endProperty; it is null before that and after remove, which portal
   * checks before using it.
   */
  protected Body mBody;
  protected boolean mDroped;

  /**
   * Sprite borrowed from GameObjectPool in endProperty and returned to it in remove; the connector
   * moves it to follow mBody.
   */
  protected Sprite mSprite;

  /**
   * Optional shared list holding this missile, set through setMissileList; destroy and remove both
   * drop the link.
   */
  protected LinkedList<GameObject> mpMissleList;

  /**
   * Speed written into the velocity on every update; default 10, changed by the speed property.
   */
  protected float mMissileSpeed;

  /**
   * Direction code: 1 gives velocity (0, -speed), 2 gives (speed, 0), 3 gives (0, speed), any
   * other value gives (-speed, 0).
   */
  protected int mDirection;

  public MissileRed(int x, int y) {
    super();
    mX = x;
    mY = y;
    // Marked as a wall, so when two missiles touch, collisionStart sees the other missile as a
    // wall and destroys.
    setWall(true);
    mMissileSpeed = 10;
    mDirection = 1;
  }

  @Override
  public void remove() {
    // Clearing the link here means a destroy that runs afterwards skips the list removal.
    mpMissleList = null;
    if (mSprite != null) {
      // The connector is unregistered before the sprite goes back to the pool, so the reused
      // sprite is no longer moved by this body.
      PhysicsWorld pPhysicsWorld =
          GameData.getInstance().getPhysicsWorld();
      PhysicsConnector facePhysicsConnector =
          pPhysicsWorld.getPhysicsConnectorManager()
              .findPhysicsConnectorByShape(mSprite);

      pPhysicsWorld
          .unregisterPhysicsConnector(facePhysicsConnector);
      GameObjectPool
          .recycleRedMissile(mSprite);
      mSprite.detachSelf();
      mSprite = null;
      // The body is released only inside the sprite branch, since endProperty creates both
      // together.
      if (mBody != null) {
        pPhysicsWorld.destroyBody(mBody);
        mBody = null;
      }
    }
    this.detachSelf();
    // The isDisposed check keeps a repeated remove from disposing twice.
    if (!this.isDisposed()) {
      this.dispose();
    }
    super.remove();
  }

  @Override
  public void setProperty(String pName, String pVaule) {
    // Unknown names are ignored; a malformed number makes the parse call throw
    // NumberFormatException.
    if (pName.equals("speed")) {
      mMissileSpeed = Float.parseFloat(pVaule);
    } else if (pName.equals("direction")) {
      mDirection = Integer.parseInt(pVaule);
    }
  }

  @Override
  public void endProperty() {
    // Must follow all setProperty calls; mX and mY are the pixel position from the constructor.
    mSprite = GameObjectPool.obtainRedMissile();
    mSprite.setPosition(mX, mY);

    // Density 1, no elasticity, friction 1, not a sensor, with the MISSILE_RED category and the
    // given mask bits deciding what it collides with.
    FixtureDef fixtureDef =
        PhysicsFactory.createFixtureDef(1.0f, 0f, 1,
            false, PhysicsFilter.MISSILE_RED, (short) 0x45, (short) 0);
    mBody =
        PhysicsFactory.createBoxBody(GameData
            .getInstance().getPhysicsWorld(), mSprite,
            BodyDef.BodyType.DynamicBody, fixtureDef);

    // The flags make the sprite follow the body's position but not its rotation.
    GameData
        .getInstance()
        .getPhysicsWorld()
        .registerPhysicsConnector(
            new PhysicsConnector(mSprite, mBody, true,
                false) {
              @Override
              public void onUpdate(float pSecondsElapsed) {
                // cancel gravity so the missile flies straight
                float f = mBody.getMass() * -1;
                float fGravity =
                    GameData.getInstance()
                        .getPhysicsWorld().getGravity().y;

                // Example: mass 2 and gravity y of 9.8 give fc = -19.6, which exactly offsets the
                // 19.6 gravity force on the body.
                float fc = f * fGravity;

                Vector2 inverse =
                    new Vector2(0, fc);

                mBody.applyForce(inverse,
                    mBody.getWorldCenter(), true);

                // The velocity is set again on each update from mDirection and mMissileSpeed, so a
                // velocity change made elsewhere lasts only until the next update.
                switch (mDirection) {
                  case 1:
                    mBody.setLinearVelocity(0,
                        -mMissileSpeed);
                    break;
                  case 2:
                    mBody.setLinearVelocity(mMissileSpeed,
                        0);
                    break;
                  case 3:
                    mBody.setLinearVelocity(0,
                        mMissileSpeed);
                    break;
                  default:
                    mBody.setLinearVelocity(-mMissileSpeed,
                        0);
                    break;
                }

                float fY = mSprite.getY();
                float fX = mSprite.getX();
                // Pixel bounds: x beyond 1280, y beyond 512, or more than 8 below zero on either
                // axis ends the missile.
                if (fY > 512 || fY < -8 || fX < -8
                    || fX > 1280) {
                  destroy();
                }

                super.onUpdate(pSecondsElapsed);
              }
            });
    // Collision code casts the body's user data to GameObject, so the body must point back to this
    // missile.
    mSprite.setUserData(mBody);
    mBody.setUserData(this);
    attachChild(mSprite);
  }

  @Override
  public void collisionStart(Contact contact) {

    float fX = contact.getWorldManifold().getNormal().x;
    float fY = contact.getWorldManifold().getNormal().y;

    // colliderA comes from fixture B and colliderB from fixture A; only the choice of hitObject
    // treats them differently.
    GameObject colliderA =
        (GameObject) contact.getFixtureB().getBody()
            .getUserData();
    GameObject colliderB =
        (GameObject) contact.getFixtureA().getBody()
            .getUserData();
    // A player contact destroys the missile and kills the player with a listener that does
    // nothing.
    if (colliderA instanceof Player || colliderB instanceof Player) {
      destroy();
      ((Player) (colliderA instanceof Player ? colliderA : colliderB))
          .die(new IDefaultListener() {

            @Override
            public void started() {
            }

            @Override
            public void finishied() {
            }
          });
    }

    // Only one monster dies per contact; colliderA is checked first.
    if (colliderA instanceof Monster) {
      ((Monster) colliderA).die();
    } else if (colliderB instanceof Monster) {
      ((Monster) colliderB).die();
    }

    // the object the missile hit
    GameObject hitObject = colliderB;

    // hitObject ends up as the other object in the contact, unless colliderA is itself a missile.
    if (!(colliderA instanceof MissileRed)) {

      hitObject = colliderA;
    }

    // Star switches and teleport entries let the missile through even if they are walls; any other
    // wall object destroys it.
    if (!(hitObject instanceof SwitchStar)
        && !(hitObject instanceof TeleportIn)
        && !(hitObject instanceof TeleportInFast)
        && hitObject.isWall()) {
      destroy();
    }
  }

  /**
   * Called from collisions and from the bounds check on each update; clearing mpMissleList means
   * the list removal happens only once.
   */
  public void destroy() {
    if (mpMissleList != null) {
      mpMissleList.remove(this);
      mpMissleList = null;
    }
    effect(mSprite.getX(), mSprite.getY(),
        new IDefaultListener() {

          @Override
          public void started() {
          }

          @Override
          public void finishied() {
          }
        });

    // Deferred to the update thread because Box2D bodies must not be destroyed while the world is
    // stepping or reporting contacts.
    GameData.getInstance().getEngine()
        .runOnUpdateThread(new Runnable() {

          @Override
          public void run() {

            remove();

          }
        });
  }

  public void effect(float ex, float ey,
      final IDefaultListener pListener) {
    // Attaches an empty entity and runs a half-second alpha modifier on the missile from 0 to 0;
    // only its start notifies pListener.
    Entity entity = new Entity();
    this.attachChild(entity);
    this.registerEntityModifier(new AlphaModifier(0.5f, 0,
        0, new IEntityModifier.IEntityModifierListener() {

          @Override
          public void onModifierStarted(
              IModifier<IEntity> pModifier,
              IEntity pItem) {
            pListener.started();

          }

          @Override
          public void onModifierFinished(
              IModifier<IEntity> pModifier,
              IEntity pItem) {

          }
        }));
  }

  @Override
  public void teleport(final float ex, final float ey,
      final Object pArg) {

    // Moves the body passed in pArg, not necessarily mBody, and resets its angle to 0. Pixels are
    // divided by 32 to get physics units; a null pArg changes nothing.
    GameData.getInstance().getEngine()
        .runOnUpdateThread(new Runnable() {
          @Override
          public void run() {
            if (pArg != null) {
              Body body = (Body) pArg;
              body.setTransform(ex / 32, ey / 32, 0);
            }
          }
        });
  }

  public void setMissileList(
      LinkedList<GameObject> pMissileList) {
    mpMissleList = pMissileList;
  }

  @Override
  public void portal(final int pFromDir, float fX,
      float fY, final int pToDir, final float ex,
      final float ey, final Object pArg) {

    GameData.getInstance().getEngine()
        .runOnUpdateThread(new Runnable() {

          @Override
          public void run() {

            // Returns when the missile was removed before this task ran.
            if (mBody == null) {
              return;
            }
            mBody.setTransform(ex / 32, ey / 32, 0);
            Vector2 velocity =
                mBody.getLinearVelocity();
            // Remaps the velocity by entry and exit side. Example: a direction 1 missile moving at
            // (0, -10) that enters side 1 and leaves side 2 gets (-10, 0) from the swap. Pairs not
            // listed, such as 1 to 3, keep the velocity unchanged. The next update then overwrites
            // the velocity from the new mDirection, here 2, giving (10, 0).
            if (pFromDir == 1) {
              if (pToDir == 1) {
                mBody.setLinearVelocity(velocity.x,
                    -velocity.y);
              } else if (pToDir == 2) {
                mBody.setLinearVelocity(velocity.y,
                    velocity.x);
              } else if (pToDir == 4) {
                mBody.setLinearVelocity(-velocity.y,
                    velocity.x);
              }
            } else if (pFromDir == 3) {
              if (pToDir == 3) {
                mBody.setLinearVelocity(velocity.x,
                    -velocity.y);
              } else if (pToDir == 2) {
                mBody.setLinearVelocity(-velocity.y,
                    velocity.x);
              } else if (pToDir == 4) {
                mBody.setLinearVelocity(velocity.y,
                    velocity.x);
              }
            } else if (pFromDir == 2) {
              if (pToDir == 2) {
                mBody.setLinearVelocity(-velocity.x,
                    velocity.y);
              } else if (pToDir == 3) {
                mBody.setLinearVelocity(-velocity.y,
                    velocity.x);
              } else if (pToDir == 1) {
                mBody.setLinearVelocity(velocity.y,
                    velocity.x);
              }
            } else if (pFromDir == 4) {
              if (pToDir == 4) {
                mBody.setLinearVelocity(-velocity.x,
                    velocity.y);
              } else if (pToDir == 3) {
                mBody.setLinearVelocity(velocity.y,
                    velocity.x);
              } else if (pToDir == 1) {
                mBody.setLinearVelocity(velocity.y,
                    -velocity.x);
              }
            }
            // The exit side becomes the flight direction, as for the blue missile.
            mDirection = pToDir;

          }
        });

  }

}
