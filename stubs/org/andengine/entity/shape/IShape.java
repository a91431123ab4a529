// Stand-in for AndEngine (GLES2): an entity with a shape (what a PhysicsConnector moves).
package org.andengine.entity.shape;

import org.andengine.entity.IEntity;

public interface IShape extends IEntity {
}
