/*
 * Builds a static one-tile switch brick drawn by two stacked sprites, on and off, and shows one at
 * a time by swapping their alpha. Landing on it bounces the player and, when a callback is set,
 * asks the callback on the update thread for the opposite of the current state. Only setPowerState
 * changes the sprites. setProperty and endProperty record the starting state, which reset hands
 * back to the callback.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class PowerBrick extends GameObjectPhysics {
    /**
     * Region for the on sprite; the off sprite uses the region just before it, 39.
     */
    public static final int TILE_ID = 40;


    protected Sprite mPowerON;
    protected Sprite mPowerOFF;

    protected boolean mPowerState;
    protected IPowerBrick mCallBack;

    /**
     * Starting state copied by endProperty after map properties are read; reset asks the callback
     * to return to it.
     */
    protected boolean mPowerStateOrogin;

    /**
     * The body is built from the on sprite, so that sprite follows the body through its connector.
     * The off sprite is placed directly in setObjectPosition and reset. The brick is drawn as on
     * until setPowerState is called, whatever state setProperty records.
     */
    public PowerBrick(int pX, int pY, int width, int height) {

        mX = pX;
        mY = pY;

        setWall(true);

        FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1f);


        mPowerON = new Sprite(pX, pY, GameData.getInstance().getTexture().mTileset.getTextureRegion(TILE_ID), GameData.getInstance().getVMBrick());
        mPowerOFF = new Sprite(pX, pY, GameData.getInstance().getTexture().mTileset.getTextureRegion(TILE_ID - 1), GameData.getInstance().getVMBrick());

        mPowerON.setAlpha(1f);
        mPowerOFF.setAlpha(0f);

        attachChild(mPowerON);
        attachChild(mPowerOFF);

        mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mPowerON, BodyDef.BodyType.StaticBody, fixtureDef);
        GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mPowerON, mBody, true, true));
        mBody.setUserData(this);
        mPowerON.setUserData(mBody);


        mPowerState = true;
    }

    @Override
    public void remove() {
        final PhysicsWorld physicsWorld = GameData.getInstance().getPhysicsWorld();

        PhysicsConnector facePhysicsConnector = physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mPowerON);
        physicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
        physicsWorld.destroyBody(mBody);
        mBody = null;

        mPowerON.detachSelf();
        mPowerON.dispose();
        mPowerON = null;

        mPowerOFF.detachSelf();
        mPowerOFF.dispose();
        mPowerOFF = null;
        detachSelf();
        dispose();

        super.remove();
    }

    /**
     * Needs mCallBack to be set, since it is called here without a null check. The callback
     * receives the starting state before the base reset, and then the off sprite is put back on
     * the tile.
     */
    @Override
    public void reset() {

        mCallBack.powerBrickAction(mPowerStateOrogin);
        super.reset();
        mPowerOFF.setPosition(mX, mY);
    }


    @Override
    public void collisionStart(Contact contact) {
        final float collisionX = contact.getWorldManifold().getNormal().x;
        final float collisionY = contact.getWorldManifold().getNormal().y;

        Object bUserData = contact.getFixtureB().getBody().getUserData();
        Object aUserData = contact.getFixtureA().getBody().getUserData();

        if (bUserData instanceof Player) {
            collision((Player) bUserData, collisionX, collisionY);
        } else if (aUserData instanceof Player) {
            collision((Player) aUserData, collisionX, collisionY);
        }
    }


    /**
     * Unlike the portal walls, every contact that is not a side hit and has a normal y that is not
     * positive bounces the player and triggers the switch.
     */
    public void collision(Player pPlayer, final float pNormalX, final float pNormalY) {
        GameData.getInstance().getSound().collision();

        pPlayer.setGravity(true);
        pPlayer.setFlying(false);
        pPlayer.setWallJump(false, 0);

        if (pNormalY == 0 && (0.8 < pNormalX || pNormalX < -0.2)) {
            pPlayer.setAccelerator(pPlayer.getReflectAbility() * pNormalX / 2);
        } else if (0 < pNormalY) {

        } else {
            pPlayer.setVelocity(pPlayer.getAccelerator(), -pPlayer.getJumpAbility());
            if (mCallBack != null) {

                // The toggle is deferred to the engine's update thread, outside the contact
                // callback, and mPowerState is read when the runnable runs, not when the hit
                // happened.
                GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallBack.powerBrickAction(!mPowerState);
                    }
                });
            }
        }
    }

    @Override
    public void setProperty(String pName, String pVaule) {
        // Only sets the flag; the sprite alphas change only through setPowerState. Any value other
        // than exactly "true" means off.
        if (pName.equals("power")) {
            if (pVaule.equals("true")) {
                mPowerState = true;
            } else {
                mPowerState = false;
            }
        }

    }


    @Override
    public void endProperty() {
        // Called after the properties are read, so the starting state is whatever setProperty
        // left.
        mPowerStateOrogin = mPowerState;
    }

    public void setCallBack(IPowerBrick pCall) {
        mCallBack = pCall;
    }

    public void setPowerState(boolean pPowerON) {
        mPowerState = pPowerON;
        if (mPowerState) {
            mPowerON.setAlpha(1f);
            mPowerOFF.setAlpha(0f);
        } else {
            mPowerON.setAlpha(0f);
            mPowerOFF.setAlpha(1f);
        }
    }

    public boolean isPowerOn() {
        return mPowerState;
    }

    public boolean getOroginPower() {
        return mPowerStateOrogin;
    }

    @Override
    public void setObjectPosition(float pX, float pY) {
        if (mBody != null) {
            // Centres the body on the tile in physics units: pX 64 gives (64 + 16) / 32 = 2.5.
            // Nothing moves once remove() has cleared mBody.
            mBody.setTransform((pX + 32 / 2f) / 32f, (pY + 32 / 2f) / 32f, 0);
            mPowerOFF.setPosition(pX, pY);
        }
    }

}
