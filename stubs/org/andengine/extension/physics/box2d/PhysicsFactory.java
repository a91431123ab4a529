// Stand-in for AndEngine's GLES2 Box2D extension: fixture definitions and bodies made from
// shapes. A body sits at the shape's centre in scene coordinates, turned by the shape's rotation;
// 32 pixels make a metre. A line body is a static edge (EdgeShape.set).
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import org.andengine.entity.shape.IAreaShape;
import org.andengine.util.math.MathUtils;

public class PhysicsFactory {
	public static final float PIXEL_TO_METER_RATIO_DEFAULT = 32;

	public static FixtureDef createFixtureDef(final float pDensity, final float pElasticity, final float pFriction) {
		return createFixtureDef(pDensity, pElasticity, pFriction, false);
	}

	public static FixtureDef createFixtureDef(final float pDensity, final float pElasticity, final float pFriction, final boolean pSensor) {
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = pDensity;
		fixtureDef.restitution = pElasticity;
		fixtureDef.friction = pFriction;
		fixtureDef.isSensor = pSensor;
		return fixtureDef;
	}

	public static FixtureDef createFixtureDef(final float pDensity, final float pElasticity, final float pFriction, final boolean pSensor,
			final short pCategoryBits, final short pMaskBits, final short pGroupIndex) {
		final FixtureDef fixtureDef = createFixtureDef(pDensity, pElasticity, pFriction, pSensor);
		fixtureDef.filter.categoryBits = pCategoryBits;
		fixtureDef.filter.maskBits = pMaskBits;
		fixtureDef.filter.groupIndex = pGroupIndex;
		return fixtureDef;
	}

	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final IAreaShape pAreaShape, final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final PolygonShape box = new PolygonShape();
		box.setAsBox(pAreaShape.getWidthScaled() * 0.5f / PIXEL_TO_METER_RATIO_DEFAULT, pAreaShape.getHeightScaled() * 0.5f / PIXEL_TO_METER_RATIO_DEFAULT);
		return createBody(pPhysicsWorld, pAreaShape, pBodyType, pFixtureDef, box);
	}

	public static Body createCircleBody(final PhysicsWorld pPhysicsWorld, final IAreaShape pAreaShape, final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final CircleShape circle = new CircleShape();
		circle.setRadius(pAreaShape.getWidthScaled() * 0.5f / PIXEL_TO_METER_RATIO_DEFAULT);
		return createBody(pPhysicsWorld, pAreaShape, pBodyType, pFixtureDef, circle);
	}

	/** The vertices are in metres, around the shape's centre. */
	public static Body createPolygonBody(final PhysicsWorld pPhysicsWorld, final IAreaShape pAreaShape, final Vector2[] pVertices, final BodyType pBodyType,
			final FixtureDef pFixtureDef) {
		final PolygonShape polygon = new PolygonShape();
		polygon.set(pVertices);
		return createBody(pPhysicsWorld, pAreaShape, pBodyType, pFixtureDef, polygon);
	}

	/** From (x1, y1) to (x2, y2), in scene pixels. */
	public static Body createLineBody(final PhysicsWorld pPhysicsWorld, final float pX1, final float pY1, final float pX2, final float pY2, final FixtureDef pFixtureDef) {
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		final Body body = pPhysicsWorld.createBody(bodyDef);
		final EdgeShape edge = new EdgeShape();
		edge.set(pX1 / PIXEL_TO_METER_RATIO_DEFAULT, pY1 / PIXEL_TO_METER_RATIO_DEFAULT, pX2 / PIXEL_TO_METER_RATIO_DEFAULT, pY2 / PIXEL_TO_METER_RATIO_DEFAULT);
		addFixture(body, pFixtureDef, edge);
		return body;
	}

	private static Body createBody(final PhysicsWorld pPhysicsWorld, final IAreaShape pAreaShape, final BodyType pBodyType, final FixtureDef pFixtureDef, final Shape pShape) {
		final float[] center = pAreaShape.getSceneCenterCoordinates();
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = pBodyType;
		bodyDef.position.set(center[0] / PIXEL_TO_METER_RATIO_DEFAULT, center[1] / PIXEL_TO_METER_RATIO_DEFAULT);
		bodyDef.angle = pAreaShape.getRotation() * MathUtils.DEG_TO_RAD;
		final Body body = pPhysicsWorld.createBody(bodyDef);
		addFixture(body, pFixtureDef, pShape);
		return body;
	}

	private static void addFixture(final Body pBody, final FixtureDef pFixtureDef, final Shape pShape) {
		pFixtureDef.shape = pShape;
		pBody.createFixture(pFixtureDef);
		// The definition's shape is set back to null after the fixture is made, whereas
		// AndEngine's factory leaves it holding the shape that is disposed on the next line.
		pFixtureDef.shape = null;
		pShape.dispose();
	}
}
