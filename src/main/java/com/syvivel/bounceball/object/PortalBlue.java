/*
 * Builds one end of a linked portal pair on a 32-pixel tile. Three invisible static walls hold the
 * ball, a sensor-flagged portal line in the middle triggers teleporting, and a sensor line across
 * the open side reports an approaching body. setProperty runs create(), which builds the
 * rectangles and Box2D bodies. setObjectPosition then places those bodies in physics units and
 * records the wall rest positions, and setOtherPortal supplies the partner, which must exist
 * before any portal contact. Contact callbacks only set counters and flags; the update hook on the
 * portal body's connector later moves the walls away and back and re-enables teleporting.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

/**
 * Extended by PortalRed, which changes only the tile IDs chosen in setProperty.
 */
public class PortalBlue extends GameObjectPhysics {

    /**
     * Sensor fixture in the middle of the tile; only a contact with this body teleports, and its
     * connector's onUpdate also runs the wall and portal tick logic.
     */
    public Body portalBody;


    public Body rightBody;
    public Body leftBody;
    public Body bottomBody;

    /**
     * Sensor on the open side of the tile, in category PhysicsFilter.PORTAL_SENSOR; touching it
     * clears the walls for a few updates without teleporting, so a body can reach portalBody.
     */
    public Body sensorBody;

    protected Sprite mSprite;


    /**
     * Partner portal whose direction and centre are handed to the teleported body; it must be set
     * before the first portal contact, and remove() drops the reference.
     */
    protected PortalBlue otherPortal;

    /**
     * Length in pixels of the right and left wall stubs; the wall transforms in setObjectPosition
     * add or subtract half of it, 5, to reach their centres.
     */
    final protected int WallHeight = 10;

    protected Rectangle right;
    protected Rectangle left;
    protected Rectangle bottom;

    protected Rectangle sensor;

    protected Rectangle portal;

    /**
     * Value 1 to 4 from the "direction" property: 1 and 3 use one layout and 2 and 4 the other,
     * and 3 and 4 are those layouts turned 180 degrees about the tile centre.
     */
    protected int mDirection;
    /**
     * Tile number chosen in setProperty; create() fetches tileset region mTileID - 1.
     */
    protected int mTileID;

    /**
     * Wall body positions in physics units, recorded in create() and again in every
     * setObjectPosition; the update hook moves the walls back here once their tick runs out.
     */
    protected float originRightX;
    protected float originRightY;
    protected float originLeftX;
    protected float originLeftY;
    protected float originBottomX;
    protected float originBottomY;


    /**
     * Number of portal-connector updates left before the walls return and before this portal
     * accepts teleports again; zero means idle.
     */
    protected int disablePortalWallTick;
    protected int disablePortalTick;

    /**
     * One-shot requests consumed by the update hook, one to move the walls off and one to move
     * them back; disablePortal blocks teleporting while it is true.
     */
    boolean goawayPortalWall;
    boolean restorePortalWall;

    boolean disablePortal;

    /**
     * Stores the tile's pixel position and rotates about the tile centre (16, 16), so the
     * 180-degree directions stay on the same tile; no bodies exist until setProperty calls
     * create().
     */
    public PortalBlue(int pX, int pY) {

        super();
        setWall(true);

        mX = pX;
        mY = pY;
        setPosition(mX, mY);

        setRotationCenter(16f, 16f);

    }


    /**
     * Builds the five rectangles in tile-local pixels, the tile sprite, and one static body plus
     * connector per rectangle. It must run only after mDirection and mTileID are set; every
     * rectangle is hidden, so the sprite is the only drawn part.
     */
    void create() {

        // Directions 1 and 3: the side walls stand at both edges along the back, the back wall
        // spans the full width at y 31, the portal line crosses the middle at y 16, and the sensor
        // lies at y 0 on the open edge.
        if (mDirection == 1 || mDirection == 3) {
            right = new Rectangle(0, 32 - WallHeight, 1, WallHeight, GameData.getInstance().getVMBrick());
            left = new Rectangle(30, 32 - WallHeight, 1, WallHeight, GameData.getInstance().getVMBrick());
            bottom = new Rectangle(1, 32 - 1, 30, 1, GameData.getInstance().getVMBrick());

            portal = new Rectangle(4, 16, 24, 1, GameData.getInstance().getVMBrick());
            sensor = new Rectangle(6, 0, 20, 1, GameData.getInstance().getVMBrick());

        } else {
            // Directions 2 and 4: the same shape turned a quarter, with the back wall at x 0, the
            // portal line at x 15 and the sensor at x 31.
            right = new Rectangle(0, 32 - 1, WallHeight, 1, GameData.getInstance().getVMBrick());
            left = new Rectangle(0, 0, WallHeight, 1, GameData.getInstance().getVMBrick());
            bottom = new Rectangle(0, 1, 1, 30, GameData.getInstance().getVMBrick());

            portal = new Rectangle(15, 4, 1, 24, GameData.getInstance().getVMBrick());
            sensor = new Rectangle(31, 6, 1, 20, GameData.getInstance().getVMBrick());
        }


        mSprite = new Sprite(0, 0, GameData.getInstance().getTexture().mTileset.getTextureRegion(mTileID - 1), GameData.getInstance().getVMBrick());

        attachChild(mSprite);
        attachChild(right);
        attachChild(left);
        attachChild(bottom);

        attachChild(portal);
        attachChild(sensor);

        right.setVisible(false);
        left.setVisible(false);
        bottom.setVisible(false);
        portal.setVisible(false);
        sensor.setVisible(false);

        // Only 3 and 4 turn the whole entity; any value other than 1, 2 or 3 falls into the
        // 180-degree branch.
        if (mDirection == 1) {
            setRotation(0);
        } else if (mDirection == 2) {
            setRotation(0);
        } else if (mDirection == 3) {
            setRotation(180);
        } else {
            setRotation(180);
        }


        // Density 1, elasticity 0 and friction 1 for the three solid walls.
        final FixtureDef fWallFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1f);

        rightBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), right, BodyDef.BodyType.StaticBody, fWallFixtureDef);
        GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(right, rightBody, true, true));
        rightBody.setUserData(this);
        right.setUserData(rightBody);


        // Initial rest positions; setObjectPosition overwrites them once the bodies are moved to
        // the map position.
        originRightX = rightBody.getPosition().x;
        originRightY = rightBody.getPosition().y;

        leftBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), left, BodyDef.BodyType.StaticBody, fWallFixtureDef);
        GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(left, leftBody, true, true));
        leftBody.setUserData(this);
        left.setUserData(leftBody);
        originLeftX = leftBody.getPosition().x;
        originLeftY = leftBody.getPosition().y;


        bottomBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), bottom, BodyDef.BodyType.StaticBody, fWallFixtureDef);
        GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(bottom, bottomBody, true, true));
        bottomBody.setUserData(this);
        bottom.setUserData(bottomBody);
        originBottomX = bottomBody.getPosition().x;
        originBottomY = bottomBody.getPosition().y;

        // The extra true makes the portal fixture a sensor, so it reports contacts without
        // blocking the ball.
        FixtureDef fPortalFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1f, true);

        portalBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), portal, BodyDef.BodyType.StaticBody, fPortalFixtureDef);
        GameData.getInstance()
                .getPhysicsWorld()
                .registerPhysicsConnector(
                        new PhysicsConnector(
                                portal,
                                portalBody,
                                true,
                                true
                        ) {
                            // Runs once per connector update, outside the contact callbacks, so
                            // the wall bodies can be moved here; Box2D does not allow bodies to be
                            // repositioned while the world is inside a step.
                            @Override
                            public void onUpdate(float pSecondsElapsed) {

                                // Trace of disablePortalWallTick(3), which sets the count to 3 and
                                // raises goawayPortalWall: the next update counts down to 2 and
                                // moves the walls off, and the update after that counts to 1. The
                                // third update counts to 0, which sets restorePortalWall, and the
                                // walls move back in that same update.
                                if (disablePortalWallTick > 0) {
                                    disablePortalWallTick--;

                                    if (disablePortalWallTick <= 0) {
                                        restorePortalWall = true;
                                    }
                                }

                                if (disablePortalTick > 0) {
                                    disablePortalTick--;
                                    if (disablePortalTick <= 0) {
                                        disablePortal = false;
                                    }
                                }

                                // Restore is checked before the move-off, so a move-off request
                                // that lands in the same update wins and the walls end up off.
                                if (restorePortalWall) {
                                    restorePortalWall = false;

                                    // Null checks cover bodies already destroyed and cleared by
                                    // remove().
                                    if (rightBody != null)
                                        rightBody.setTransform(originRightX, originRightY, rightBody.getAngle());
                                    if (leftBody != null)
                                        leftBody.setTransform(originLeftX, originLeftY, leftBody.getAngle());
                                    if (bottomBody != null)
                                        bottomBody.setTransform(originBottomX, originBottomY, bottomBody.getAngle());
                                }

                                // (-10, 10) is in physics units, away from the tile, so the ball
                                // can pass the spot where the walls stood; each body keeps its
                                // angle.
                                if (goawayPortalWall) {
                                    goawayPortalWall = false;

                                    if (rightBody != null)
                                        rightBody.setTransform(-10, 10, rightBody.getAngle());
                                    if (leftBody != null)
                                        leftBody.setTransform(-10, 10, leftBody.getAngle());
                                    if (bottomBody != null)
                                        bottomBody.setTransform(-10, 10, bottomBody.getAngle());
                                }

                                // Calling super last lets the connector copy the portal body's
                                // position onto its rectangle as usual.
                                super.onUpdate(pSecondsElapsed);
                            }
                        }
                );
        portalBody.setUserData(this);
        portal.setUserData(portalBody);


        // Sensor fixture in category PhysicsFilter.PORTAL_SENSOR, whose own mask 0xFFFF accepts
        // every category, with group index 0, which adds no group rule.
        final FixtureDef fPortalSensorFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1f, true, PhysicsFilter.PORTAL_SENSOR, (short) 0xFFFF, (short) 0);

        sensorBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), sensor, BodyDef.BodyType.StaticBody, fPortalSensorFixtureDef);
        GameData.getInstance()
                .getPhysicsWorld()
                .registerPhysicsConnector(
                        new PhysicsConnector(
                                sensor,
                                sensorBody,
                                true,
                                true
                        )
                );
        sensorBody.setUserData(this);
        sensor.setUserData(sensorBody);

    }


    /**
     * Clears the teleport block, then puts the entity and all five bodies back on the tile given
     * to the constructor.
     */
    @Override
    public void reset() {
        super.reset();
        disablePortal = false;
        setPosition(mX, mY);
        setObjectPosition(mX, mY);
    }

    /**
     * Tears down the five bodies with the same steps for each: find its connector by rectangle,
     * unregister it so no later update reads the body, destroy the body, then null the field so
     * the update hook and setObjectPosition skip it.
     */
    @Override
    public void remove() {
        final PhysicsWorld physicsWorld = GameData.getInstance().getPhysicsWorld();

        PhysicsConnector facePhysicsConnector = physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(right);
        physicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
        physicsWorld.destroyBody(rightBody);
        rightBody = null;


        facePhysicsConnector = physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(left);
        physicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
        physicsWorld.destroyBody(leftBody);
        leftBody = null;


        facePhysicsConnector = physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(bottom);
        physicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
        physicsWorld.destroyBody(bottomBody);
        bottomBody = null;

        facePhysicsConnector = physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(portal);
        physicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
        physicsWorld.destroyBody(portalBody);
        portalBody = null;

        facePhysicsConnector = physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(sensor);
        physicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
        physicsWorld.destroyBody(sensorBody);
        sensorBody = null;

        detachSelf();
        dispose();
        otherPortal = null;

        super.remove();
    }


    /**
     * Reads the contact normal once, then checks body B before body A for a Player, and only after
     * that for an IPortalable, so a Player match takes priority. The body passed on as this
     * portal's part is the other fixture's body, meaning the wall, portal or sensor that was
     * touched.
     */
    @Override
    public void collisionStart(Contact contact) {
        final float collisionX = contact.getWorldManifold().getNormal().x;
        final float collisionY = contact.getWorldManifold().getNormal().y;

        Object bUserData = contact.getFixtureB().getBody().getUserData();
        Object aUserData = contact.getFixtureA().getBody().getUserData();
        if (bUserData instanceof Player) {
            onCollisionWithPlayer((Player) bUserData, contact.getFixtureA().getBody(), collisionX, collisionY);
        } else if (aUserData instanceof Player) {
            onCollisionWithPlayer((Player) aUserData, contact.getFixtureB().getBody(), collisionX, collisionY);
        } else if (bUserData instanceof IPortalable) {
            onCollisionWithIPortalable((IPortalable) bUserData, contact.getFixtureB().getBody(), contact.getFixtureA().getBody());
        } else if (aUserData instanceof IPortalable) {
            onCollisionWithIPortalable((IPortalable) aUserData, contact.getFixtureA().getBody(), contact.getFixtureB().getBody());
        }
    }


    /**
     * Decides by which of this portal's bodies was hit. The portal body teleports the ball unless
     * disablePortal is set, the sensor only clears the walls for 2 updates, and any wall body
     * bounces the ball.
     */
    public void onCollisionWithPlayer(final Player pBall, final Body pBody, final float pNormalX, final float pNormalY) {

        if (pBody == portalBody) {
            if (!disablePortal) {
                // Hands the ball this portal's entry direction, the contact normal, and the
                // partner's exit direction and centre from its getX/getY overrides. It then blocks
                // the partner for 3 updates so the ball is not sent straight back, and clears this
                // portal's walls for 3.
                pBall.portal(mDirection, pNormalX, pNormalY, otherPortal.mDirection, otherPortal.getX(), otherPortal.getY(), null);

                otherPortal.disablePortalTick(3);
                disablePortalWallTick(3);
            }
        }
        //포탈센서인경우
        else if (pBody == sensorBody) {
            disablePortalWallTick(2);
        } else {
            collision(pBall, pNormalX, pNormalY);
        }
    }

    /**
     * Shared wall response: restores gravity, ends flying and wall-jump, and plays the hit sound
     * before choosing a reaction by normal.
     */
    public void collision(final Player pBall, final float pNormalX, final float pNormalY) {
        pBall.setGravity(true);
        pBall.setFlying(false);
        pBall.setWallJump(false, 0);
        GameData.getInstance().getSound().collision();


        // A side hit needs a normal y of exactly 0 and an x above 0.8 or below -0.2; for example,
        // reflect ability 10 with normal x 1 gives an accelerator of 10 * 1 / 2 = 5. A positive y
        // does nothing more, and y at or below -0.5 sets the vertical velocity to minus the jump
        // ability, keeping the accelerator as horizontal speed. Any other normal changes nothing
        // beyond the flags above.
        if (pNormalY == 0 && (0.8 < pNormalX || pNormalX < -0.2)) {
            pBall.setAccelerator(pBall.getReflectAbility() * pNormalX / 2);
        } else if (0 < pNormalY) {
        } else if (pNormalY <= -0.5) {
            pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
        }
    }


    /**
     * Same choice for other portable bodies, with no wall bounce. The body receives this portal's
     * centre and the partner's centre taken from its stored mX and mY, the partner is blocked for
     * 6 updates instead of 3, and the sensor clears the walls for 3.
     */
    public void onCollisionWithIPortalable(final IPortalable other, final Body otherBody, final Body pBody) {
        if (pBody == portalBody) {
            if (!disablePortal) {
                other.portal(mDirection, getX(), getY(), otherPortal.mDirection, getOtherX(), getOtherY(), otherBody);
                otherPortal.disablePortalTick(6);
                disablePortalWallTick(3);
            }
        }
        //포탈센서인경우
        else if (pBody == sensorBody) {
            disablePortalWallTick(3);
        }
    }

    /**
     * Directions 1 and 3 choose tile 121 and all others 122. Every call, for any property name,
     * ends in create(), which builds the parts from whatever direction is set at that moment.
     */
    @Override
    public void setProperty(String pName, String pVaule) {
        if (pName.equals("direction")) {
            mDirection = Integer.parseInt(pVaule);
            if (mDirection == 1 || mDirection == 3) {
                mTileID = 121;
            } else {
                mTileID = 122;
            }
        }
        create();
    }


    /**
     * Must be called before any body reaches portalBody, because onCollisionWithPlayer and the
     * getOther accessors read the partner without a null check.
     */
    public void setOtherPortal(PortalBlue pPortal) {
        otherPortal = pPortal;
    }

    /**
     * Truncates the scene x to whole pixels and adds half the tile: 64.7 becomes 64 + 16 = 80.
     */
    @Override
    public float getX() {
        //아주 중요한부분.. 캐릭터와 포탈이 들어간후 다른 포탈로 나올때 포탈의 포지션이 쓰이는데 화면상 포지션이있고 또 이렇게 가운데 값을 리턴해야 제대로 포탈이 작동함.
        return ((int) super.getX()) + 32 / 2f;
    }

    /**
     * Same centring for y.
     */
    @Override
    public float getY() {
        return ((int) super.getY()) + 32 / 2f;
    }

    /**
     * Moves the walls off on the next update and keeps them off until pTick updates have counted
     * down; a new call restarts the count.
     */
    public void disablePortalWallTick(int pTick) {
        disablePortalWallTick = pTick;
        goawayPortalWall = true;
    }

    /**
     * Blocks teleporting from this portal until pTick updates of its own portal connector have
     * passed.
     */
    public void disablePortalTick(int pTick) {
        disablePortal = true;
        disablePortalTick = pTick;
    }

    public int getOtherDir() {
        return otherPortal.mDirection;
    }

    /**
     * Uses the partner's stored tile position rather than its entity position: mX 96 gives 112.
     */
    public float getOtherX() {
        return otherPortal.mX + 32 / 2f;
    }

    public float getOtherY() {
        return otherPortal.mY + 32 / 2f;
    }

    /**
     * Places each body at its rectangle's centre for the current direction, at 32 pixels per
     * physics unit. For example, direction 1 at (64, 96) puts portalBody at (80/32, 112/32) =
     * (2.5, 3.5) and the right wall at (65/32, 123/32). It does nothing while rightBody is null,
     * and for a direction outside 1 to 4 it moves no body.
     */
    @Override
    public void setObjectPosition(float pX, float pY) {
        if (rightBody != null) {
            if (mDirection == 1) {
                rightBody.setTransform((pX + 1) / 32f, (pY + 32 - WallHeight + 5) / 32f, 0);
                leftBody.setTransform((pX - 1 + 32) / 32f, (pY + 32 - WallHeight + 5) / 32f, 0);
                bottomBody.setTransform((pX + 32 / 2f) / 32f, (pY + 32 - 1) / 32f, 0);
                portalBody.setTransform((pX + 32 / 2f) / 32f, (pY + 32 / 2f) / 32f, 0);
                sensorBody.setTransform((pX + 32 / 2f) / 32f, (pY) / 32f, 0);
            } else if (mDirection == 2) {
                rightBody.setTransform((pX + 5) / 32f, (pY + 1) / 32f, 0);
                leftBody.setTransform((pX + 5) / 32f, (pY - 1 + 32) / 32f, 0);
                bottomBody.setTransform(pX / 32f, (pY + 32 / 2f) / 32f, 0);
                portalBody.setTransform((pX + 32 / 2f) / 32f, (pY + 32 / 2f) / 32f, 0);
                sensorBody.setTransform((pX + 32) / 32f, (pY + 32 / 2f) / 32f, 0);
            } else if (mDirection == 3) {
                rightBody.setTransform((pX + 1) / 32f, (pY + 5) / 32f, 0);
                leftBody.setTransform((pX + 32) / 32f, (pY + 5) / 32f, 0);
                bottomBody.setTransform((pX + 32 / 2f) / 32f, pY / 32f, 0);
                portalBody.setTransform((pX + 32 / 2f) / 32f, (pY + 32 / 2f) / 32f, 0);
                sensorBody.setTransform((pX + 32 / 2f) / 32f, (pY + 32 - 1) / 32f, 0);
            } else if (mDirection == 4) {
                rightBody.setTransform((pX + 32 - 1 - 5) / 32f, (pY + 1) / 32f, 0);
                leftBody.setTransform((pX + 32 - 1 - 5) / 32f, (pY - 1 + 32) / 32f, 0);
                bottomBody.setTransform((pX + 32 - 1) / 32f, (pY + 32 / 2f) / 32f, 0);
                portalBody.setTransform((pX + 32 / 2f) / 32f, (pY + 32 / 2f) / 32f, 0);
                sensorBody.setTransform((pX + 1) / 32f, (pY + 32 / 2f) / 32f, 0);
            }

            setPosition(pX, pY);

            // Rest positions are re-read here so the update hook restores the walls to the new
            // spot, not to where create() left them.
            originRightX = rightBody.getPosition().x;
            originRightY = rightBody.getPosition().y;
            originLeftX = leftBody.getPosition().x;
            originLeftY = leftBody.getPosition().y;
            originBottomX = bottomBody.getPosition().x;
            originBottomY = bottomBody.getPosition().y;
        }
    }

    /**
     * Tile column from the truncated scene x: 96.9 gives 96 / 32 = 3.
     */
    @Override
    public int getObjectX() {
        return ((int) super.getX()) / 32;
    }

    @Override
    public int getObjectY() {
        return ((int) super.getY()) / 32;
    }
}
