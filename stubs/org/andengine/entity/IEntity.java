// Stand-in for AndEngine (GLES2): a node of the scene tree. Entity is the only implementation.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

public interface IEntity extends IUpdateHandler {
	float getX();

	float getY();

	void setX(float pX);

	void setY(float pY);

	void setPosition(float pX, float pY);

	float getRotation();

	void setRotation(float pRotation);

	void setScale(float pScale);

	void setAlpha(float pAlpha);

	void setColor(float pRed, float pGreen, float pBlue);

	void setVisible(boolean pVisible);

	IEntity getParent();

	void attachChild(IEntity pEntity) throws IllegalStateException;

	void registerEntityModifier(IEntityModifier pEntityModifier);

	/** The scene position of the entity's centre (its origin for a plain entity). */
	float[] getSceneCenterCoordinates();
}
