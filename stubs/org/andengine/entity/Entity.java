// Stand-in for AndEngine (GLES2): the scene tree node. Top-left origin, y down; a position is
// the top-left corner in the parent's coordinates. Rotation (degrees, clockwise on screen) and
// scale turn about their centres, given in local pixels. Nothing draws: an update runs the
// entity modifiers, then the update handlers, then the children.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;
import org.andengine.util.math.MathUtils;

public class Entity implements IEntity {
	protected float mX, mY;
	protected float mRotation, mRotationCenterX, mRotationCenterY;
	protected float mScaleX = 1, mScaleY = 1, mScaleCenterX, mScaleCenterY;
	protected final Color mColor = new Color(1, 1, 1, 1);
	protected boolean mVisible = true;
	protected boolean mDisposed;
	private int mZIndex, mTag;
	private Object mUserData;
	private Entity mParent;
	private final ArrayList<Entity> mChildren = new ArrayList<Entity>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	// position, rotation, scale

	@Override
	public float getX() { return mX; }
	@Override
	public float getY() { return mY; }
	@Override
	public void setX(final float pX) { mX = pX; }
	@Override
	public void setY(final float pY) { mY = pY; }

	@Override
	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public float getRotation() { return mRotation; }
	@Override
	public void setRotation(final float pRotation) { mRotation = pRotation; }
	public float getRotationCenterX() { return mRotationCenterX; }
	public float getRotationCenterY() { return mRotationCenterY; }
	public void setRotationCenterX(final float pX) { mRotationCenterX = pX; }
	public void setRotationCenterY(final float pY) { mRotationCenterY = pY; }

	public void setRotationCenter(final float pX, final float pY) {
		mRotationCenterX = pX;
		mRotationCenterY = pY;
	}

	public float getScaleX() { return mScaleX; }
	public float getScaleY() { return mScaleY; }

	@Override
	public void setScale(final float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	// colour, visibility, order, data

	public Color getColor() { return mColor; }
	public float getAlpha() { return mColor.getAlpha(); }
	@Override
	public void setAlpha(final float pAlpha) { mColor.setAlpha(pAlpha); }

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		mColor.set(pRed, pGreen, pBlue, mColor.getAlpha());
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		mColor.set(pRed, pGreen, pBlue, pAlpha);
	}

	public void setColor(final Color pColor) {
		mColor.set(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
	}

	public boolean isVisible() { return mVisible; }
	@Override
	public void setVisible(final boolean pVisible) { mVisible = pVisible; }
	public int getZIndex() { return mZIndex; }
	public void setZIndex(final int pZIndex) { mZIndex = pZIndex; }
	public int getTag() { return mTag; }
	public void setTag(final int pTag) { mTag = pTag; }
	public Object getUserData() { return mUserData; }
	public void setUserData(final Object pUserData) { mUserData = pUserData; }
	public boolean isDisposed() { return mDisposed; }

	/** Releases the entity; nothing is held for drawing, so it is only marked. */
	public void dispose() {
		mDisposed = true;
	}

	// children

	@Override
	public IEntity getParent() { return mParent; }
	public boolean hasParent() { return mParent != null; }
	public int getChildCount() { return mChildren.size(); }
	public IEntity getChildByIndex(final int pIndex) { return mChildren.get(pIndex); }

	@Override
	public void attachChild(final IEntity pEntity) throws IllegalStateException {
		final Entity entity = (Entity) pEntity;
		if (entity.mParent != null) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		mChildren.add(entity);
		entity.mParent = this;
	}

	public boolean detachChild(final IEntity pEntity) {
		if (!mChildren.remove(pEntity)) {
			return false;
		}
		((Entity) pEntity).mParent = null;
		return true;
	}

	public boolean detachSelf() {
		return mParent != null && mParent.detachChild(this);
	}

	public void detachChildren() {
		for (final Entity child : mChildren) {
			child.mParent = null;
		}
		mChildren.clear();
	}

	/** Orders the children by z-index (stable: equal indices keep their order). */
	public void sortChildren() {
		Collections.sort(mChildren, new Comparator<Entity>() {
			@Override
			public int compare(final Entity pA, final Entity pB) {
				return Integer.compare(pA.mZIndex, pB.mZIndex);
			}
		});
	}

	// update handlers and modifiers

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) { mUpdateHandlers.add(pUpdateHandler); }
	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) { return mUpdateHandlers.remove(pUpdateHandler); }
	public void clearUpdateHandlers() { mUpdateHandlers.clear(); }
	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) { mEntityModifiers.add(pEntityModifier); }
	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) { return mEntityModifiers.remove(pEntityModifier); }
	public void clearEntityModifiers() { mEntityModifiers.clear(); }

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		onManagedUpdate(pSecondsElapsed);
	}

	/** IUpdateHandler's reset: the engine never calls it on entities (the game's reset() is its own). */
	@Override
	public void reset() {
	}

	/**
	 * Runs on copies, so a callback may register, unregister or detach anything; what was removed
	 * meanwhile is skipped. A finished modifier is dropped.
	 */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (final IEntityModifier modifier : new ArrayList<IEntityModifier>(mEntityModifiers)) {
			if (mEntityModifiers.contains(modifier)) {
				modifier.onUpdate(pSecondsElapsed, this);
				if (modifier.isFinished()) {
					mEntityModifiers.remove(modifier);
				}
			}
		}
		for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			if (mUpdateHandlers.contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		for (final Entity child : new ArrayList<Entity>(mChildren)) {
			if (child.mParent == this) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}

	/** Called by the renderer only, and nothing draws here; kept for subclasses that wrap it. */
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
	}

	// coordinates

	@Override
	public float[] getSceneCenterCoordinates() {
		return convertLocalToSceneCoordinates(0, 0);
	}

	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		// A new array is built on every call here, unlike AndEngine, whose Entity returns a shared
		// temporary array that the next conversion overwrites, so a caller that keeps this result
		// does not need to copy it in this stub.
		final float[] point = { pX, pY };
		for (Entity entity = this; entity != null; entity = entity.mParent) {
			entity.localToParent(point);
		}
		return point;
	}

	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final ArrayList<Entity> chain = new ArrayList<Entity>();
		for (Entity entity = this; entity != null; entity = entity.mParent) {
			chain.add(0, entity);
		}
		// As with the local-to-scene conversion, this stub returns a fresh array, while AndEngine
		// hands back a shared temporary array that is reused by later calls.
		final float[] point = { pX, pY };
		for (final Entity entity : chain) {
			entity.parentToLocal(point);
		}
		return point;
	}

	private void localToParent(final float[] pPoint) {
		float x = (pPoint[0] - mScaleCenterX) * mScaleX + mScaleCenterX;
		float y = (pPoint[1] - mScaleCenterY) * mScaleY + mScaleCenterY;
		if (mRotation != 0) {
			final float cos = (float) Math.cos(mRotation * MathUtils.DEG_TO_RAD), sin = (float) Math.sin(mRotation * MathUtils.DEG_TO_RAD);
			final float dx = x - mRotationCenterX, dy = y - mRotationCenterY;
			x = mRotationCenterX + dx * cos - dy * sin;
			y = mRotationCenterY + dx * sin + dy * cos;
		}
		pPoint[0] = x + mX;
		pPoint[1] = y + mY;
	}

	private void parentToLocal(final float[] pPoint) {
		float x = pPoint[0] - mX, y = pPoint[1] - mY;
		if (mRotation != 0) {
			final float cos = (float) Math.cos(mRotation * MathUtils.DEG_TO_RAD), sin = (float) Math.sin(mRotation * MathUtils.DEG_TO_RAD);
			final float dx = x - mRotationCenterX, dy = y - mRotationCenterY;
			x = mRotationCenterX + dx * cos + dy * sin;
			y = mRotationCenterY - dx * sin + dy * cos;
		}
		pPoint[0] = (x - mScaleCenterX) / mScaleX + mScaleCenterX;
		pPoint[1] = (y - mScaleCenterY) / mScaleY + mScaleCenterY;
	}
}
