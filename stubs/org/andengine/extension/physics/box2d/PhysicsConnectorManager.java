// Stand-in for AndEngine's GLES2 Box2D extension: the connectors of a PhysicsWorld.
package org.andengine.extension.physics.box2d;

import java.util.ArrayList;

import org.andengine.entity.shape.IShape;

public class PhysicsConnectorManager extends ArrayList<PhysicsConnector> {
	private static final long serialVersionUID = 1L;

	/** The connector of that shape, or null. */
	public PhysicsConnector findPhysicsConnectorByShape(final IShape pShape) {
		for (final PhysicsConnector connector : this) {
			if (connector.getShape() == pShape) {
				return connector;
			}
		}
		return null;
	}
}
