/*
 * Holds one static AndEngine GenericPool per sprite kind, so sprites are reused rather than
 * reallocated. A pool creates a sprite only when it has none free. It places the sprite at the
 * origin with that kind's fixed size, a texture from GameData.getTexturePack read at that moment,
 * and GameData's getVMBrick(), so GameData must be ready before the first obtain. Callers pair
 * each obtain method with the matching recycle method, which resets the sprite and returns it to
 * that pool; destroy dumps every pool.
 */
package com.syvivel.bounceball.object;

import com.syvivel.data.GameData;

import org.andengine.entity.sprite.Sprite;
import org.andengine.util.adt.pool.GenericPool;

public class GameObjectPool {
	/**
	 * Asteroid sprites are 28 by 28, smaller than the 32 by 32 weak and star sprites below.
	 */
	private static final GenericPool<Sprite> ASTEROID = new GenericPool<Sprite>() {
		@Override
		protected Sprite onAllocatePoolItem() {
			return new Sprite(0, 0, 28f, 28f, GameData.getInstance().getTexturePack(10),
					GameData.getInstance().getVMBrick());
		}
	};

	private static final GenericPool<Sprite> WEAK = new GenericPool<Sprite>() {
		@Override
		protected Sprite onAllocatePoolItem() {
			return new Sprite(0, 0, 32f, 32f, GameData.getInstance().getTexturePack(101),
					GameData.getInstance().getVMBrick());
		}
	};

	private static final GenericPool<Sprite> STAR = new GenericPool<Sprite>() {
		@Override
		protected Sprite onAllocatePoolItem() {
			return new Sprite(0, 0, 32, 32, GameData.getInstance().getTexturePack(84), GameData
					.getInstance().getVMBrick());
		}
	};

	private static final GenericPool<Sprite> IMSTAR = new GenericPool<Sprite>() {
		@Override
		protected Sprite onAllocatePoolItem() {
			return new Sprite(0, 0, 32, 32, GameData.getInstance().getTexturePack(42),
					GameData.getInstance().getVMBrick());
		}
	};

	private static final GenericPool<Sprite> COLORSTAR = new GenericPool<Sprite>() {
		@Override
		protected Sprite onAllocatePoolItem() {
			return new Sprite(0, 0, 32, 32, GameData.getInstance().getTexturePack(25), GameData
					.getInstance().getVMBrick());
		}
	};

	/**
	 * Both missile pools make 24 by 24 sprites and differ only in texture index, so a sprite must
	 * be recycled to the pool it came from or a later obtain from the other pool will show the
	 * wrong texture.
	 */
	private static final GenericPool<Sprite> BLUEMISSILE = new GenericPool<Sprite>() {
		@Override
		protected Sprite onAllocatePoolItem() {
			return new Sprite(0, 0, 24f, 24f, GameData.getInstance().getTexturePack(16),
					GameData.getInstance().getVMBrick());
		}
	};

	private static final GenericPool<Sprite> REDMISSILE = new GenericPool<Sprite>() {
		@Override
		protected Sprite onAllocatePoolItem() {
			return new Sprite(0, 0, 24f, 24f, GameData.getInstance().getTexturePack(74),
					GameData.getInstance().getVMBrick());
		}
	};
	
	private static final GenericPool<Sprite> DIEEFFECT = new GenericPool<Sprite>() {
		@Override
		protected Sprite onAllocatePoolItem() {
			return new Sprite(0, 0, 24f, 24f, GameData.getInstance().getTexturePack(60),
					GameData.getInstance().getVMBrick());
		}
	};
	
	/**
	 * Chain sprites are 32 wide and 8 high, the only non-square shape among the pools.
	 */
	private static final GenericPool<Sprite> CHAIN = new GenericPool<Sprite>() {
		@Override
		protected Sprite onAllocatePoolItem() {
			return new Sprite(0, 0, 32f, 8f, GameData.getInstance().getTexturePack(23),
					GameData.getInstance().getVMBrick());
		}
	};
	
	/**
	 * Dumps all nine pools; the calls run in a different order from the field declarations, which
	 * does not matter because the pools share no state.
	 */
	public static void destroy() {
		ASTEROID.dumpPoolItems();
		WEAK.dumpPoolItems();
		STAR.dumpPoolItems();
		IMSTAR.dumpPoolItems();
		BLUEMISSILE.dumpPoolItems();
		REDMISSILE.dumpPoolItems();
		COLORSTAR.dumpPoolItems();
		DIEEFFECT.dumpPoolItems();
		CHAIN.dumpPoolItems();
	}

	/**
	 * Returns a recycled sprite if the pool holds one, otherwise a new one from
	 * onAllocatePoolItem; the caller owns it until it passes it to recycleAsteroid.
	 */
	public static Sprite obtainAsteroid() {
		return ASTEROID.obtainPoolItem();
	}

	/**
	 * Any sprite passed here joins the asteroid pool, so only sprites obtained from obtainAsteroid
	 * belong here.
	 */
	public static void recycleAsteroid(Sprite sprite) {
		restoreDefaults(sprite);
		ASTEROID.recyclePoolItem(sprite);
	}

	public static Sprite obtainWeak() {
		return WEAK.obtainPoolItem();
	}

	public static void recycleWeak(Sprite sprite) {
		restoreDefaults(sprite);
		WEAK.recyclePoolItem(sprite);
	}

	public static Sprite obtainStar() {
		return STAR.obtainPoolItem();
	}

	public static void recycleStar(Sprite sprite) {
		restoreDefaults(sprite);
		STAR.recyclePoolItem(sprite);
	}

	public static Sprite obtainImStar() {
		return IMSTAR.obtainPoolItem();
	}

	public static void recycleImStar(Sprite sprite) {
		restoreDefaults(sprite);
		IMSTAR.recyclePoolItem(sprite);
	}

	public static Sprite obtainColorStar() {
		return COLORSTAR.obtainPoolItem();
	}

	public static void recycleColorStar(Sprite sprite) {
		restoreDefaults(sprite);
		COLORSTAR.recyclePoolItem(sprite);
	}

	public static Sprite obtainBlueMissile() {
		return BLUEMISSILE.obtainPoolItem();
	}

	public static void recycleBlueMissile(Sprite sprite) {
		restoreDefaults(sprite);
		BLUEMISSILE.recyclePoolItem(sprite);
	}

	public static Sprite obtainRedMissile() {
		return REDMISSILE.obtainPoolItem();
	}

	public static void recycleRedMissile(Sprite sprite) {
		restoreDefaults(sprite);
		REDMISSILE.recyclePoolItem(sprite);
	}
	
	public static Sprite obtainDieEffect() {
		return DIEEFFECT.obtainPoolItem();
	}

	public static void recycleDieEffect(Sprite sprite) {
		restoreDefaults(sprite);
		DIEEFFECT.recyclePoolItem(sprite);
	}
	
	public static Sprite obtainChain() {
		return CHAIN.obtainPoolItem();
	}

	public static void recycleChain(Sprite sprite) {
		restoreDefaults(sprite);
		CHAIN.recyclePoolItem(sprite);
	}

	/**
	 * Every recycle method calls this before pooling: it restores the default look and drops
	 * running modifiers and update handlers. Without this, the next caller would inherit a fade,
	 * tint, scale or animation from the sprite's previous use.
	 */
	private static void restoreDefaults(Sprite sprite) {
		sprite.setAlpha(1f);
		sprite.setColor(1, 1, 1);
		sprite.setScale(1);
		sprite.setRotation(0);
		sprite.clearEntityModifiers();
		sprite.clearUpdateHandlers();
	}
}
