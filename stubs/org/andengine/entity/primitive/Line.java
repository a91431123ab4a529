// Stand-in for AndEngine (GLES2): a line from (x1, y1), its position, to (x2, y2).
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.entity.shape.IShape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Line extends Entity implements IShape {
	protected float mX2, mY2;
	protected float mLineWidth;

	/**
	 * The vertex buffer object manager is ignored and no vertex buffer is built, whereas
	 * AndEngine's Line creates one from it for its two end points.
	 */
	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final float pLineWidth, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX1, pY1);
		mX2 = pX2;
		mY2 = pY2;
		mLineWidth = pLineWidth;
	}

	public float getX1() { return mX; }
	public float getY1() { return mY; }
	public float getX2() { return mX2; }
	public float getY2() { return mY2; }

	public void setPosition(final float pX1, final float pY1, final float pX2, final float pY2) {
		mX = pX1;
		mY = pY1;
		mX2 = pX2;
		mY2 = pY2;
	}
}
