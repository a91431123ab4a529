// Stand-in for AndEngine's GLES2 Box2D extension: after every physics step it puts its shape
// where its body is (the body sits at the shape's centre; 32 pixels per metre) and turns the shape
// to the body's angle. Subclasses read the protected fields.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.shape.IAreaShape;
import org.andengine.entity.shape.IShape;
import org.andengine.util.math.MathUtils;

public class PhysicsConnector implements IUpdateHandler {
	protected final IShape mShape;
	protected final Body mBody;
	protected final float mShapeHalfBaseWidth, mShapeHalfBaseHeight;
	protected boolean mUpdatePosition, mUpdateRotation;
	protected final float mPixelToMeterRatio;

	public PhysicsConnector(final IAreaShape pAreaShape, final Body pBody) {
		this(pAreaShape, pBody, true, true);
	}

	public PhysicsConnector(final IAreaShape pAreaShape, final Body pBody, final boolean pUpdatePosition, final boolean pUpdateRotation) {
		mShape = pAreaShape;
		mBody = pBody;
		mUpdatePosition = pUpdatePosition;
		mUpdateRotation = pUpdateRotation;
		mPixelToMeterRatio = PhysicsFactory.PIXEL_TO_METER_RATIO_DEFAULT;
		mShapeHalfBaseWidth = pAreaShape.getWidth() * 0.5f;
		mShapeHalfBaseHeight = pAreaShape.getHeight() * 0.5f;
	}

	public IShape getShape() {
		return mShape;
	}

	public Body getBody() {
		return mBody;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (mUpdatePosition) {
			final Vector2 position = mBody.getPosition();
			mShape.setPosition(position.x * mPixelToMeterRatio - mShapeHalfBaseWidth, position.y * mPixelToMeterRatio - mShapeHalfBaseHeight);
		}
		if (mUpdateRotation) {
			mShape.setRotation(mBody.getAngle() * MathUtils.RAD_TO_DEG);
		}
	}

	@Override
	public void reset() {
	}
}
