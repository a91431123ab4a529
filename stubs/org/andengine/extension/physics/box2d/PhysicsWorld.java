// Stand-in for AndEngine's GLES2 Box2D extension: a libGDX Box2D World (gdx-box2d 1.12.1; its
// class loads the natives) that is an update handler. Each update steps the world by the elapsed
// time (8 velocity, 8 position iterations), then updates the connectors. The step holds the
// world's lock (contact callbacks run inside it); the connectors run after it, may change the
// world and may register or unregister connectors (the new ones run from the next update).
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

import org.andengine.engine.handler.IUpdateHandler;

public class PhysicsWorld implements IUpdateHandler {
	protected final World mWorld;
	protected final PhysicsConnectorManager mPhysicsConnectorManager = new PhysicsConnectorManager();

	public PhysicsWorld(final Vector2 pGravity, final boolean pAllowSleep) {
		mWorld = new World(pGravity, pAllowSleep);
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		mWorld.step(pSecondsElapsed, 8, 8);
		for (final PhysicsConnector connector : mPhysicsConnectorManager.toArray(new PhysicsConnector[0])) {
			if (mPhysicsConnectorManager.contains(connector)) {
				connector.onUpdate(pSecondsElapsed);
			}
		}
	}

	@Override
	public void reset() {
	}

	public PhysicsConnectorManager getPhysicsConnectorManager() { return mPhysicsConnectorManager; }
	public void registerPhysicsConnector(final PhysicsConnector pConnector) { mPhysicsConnectorManager.add(pConnector); }
	/** null is allowed (and ignored). */
	public void unregisterPhysicsConnector(final PhysicsConnector pConnector) { mPhysicsConnectorManager.remove(pConnector); }
	public Vector2 getGravity() { return mWorld.getGravity(); }
	public void setContactListener(final ContactListener pListener) { mWorld.setContactListener(pListener); }
	public Body createBody(final BodyDef pDef) { return mWorld.createBody(pDef); }
	public void destroyBody(final Body pBody) { mWorld.destroyBody(pBody); }
	public Joint createJoint(final JointDef pDef) { return mWorld.createJoint(pDef); }
	public void destroyJoint(final Joint pJoint) { mWorld.destroyJoint(pJoint); }

	public void rayCast(final RayCastCallback pCallback, final Vector2 pPoint1, final Vector2 pPoint2) {
		mWorld.rayCast(pCallback, pPoint1, pPoint2);
	}
}
