/*
 * Each constant pairs a factory with a fixed int: create builds that constant's GameObject
 * subclass at x, y, and getValue returns its number. Every constant overrides both abstract
 * methods in its own body, and each create narrows the declared return type to the class it
 * builds. Callers going through the enum still receive a GameObject. Constants differ in how much
 * of the argument list they forward: some pass x, y, width and height, some drop height, many keep
 * only x and y, and none reads v.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;

/**
 * Renaming a constant changes what name() returns and what valueOf() accepts, and reordering
 * constants changes ordinal(), but neither touches the number getValue returns.
 */
public enum GameObjectEnum {

	/* object */
	Player {
		// Player forwards all four dimensions, the widest of the three argument shapes used in
		// this enum.
		@Override
		public Player create(int x, int y, int width, int height, Vector2[] v) {
			// Inside the enum, new Player(...) names the class, not the constant: Java resolves a
			// type name after new separately from the enum constant of the same name.
			return new Player(x, y, width, height);
		}

		@Override
		public int getValue() {
			// Values follow no declaration order: Player is declared first yet returns 76, while
			// Normal after it returns 1.
			return 76;
		}
	},

	Normal {
		@Override
		public NormalBrick create(int x, int y, int width, int height, Vector2[] v) {
			// The height argument is discarded here, so NormalBrick receives only position and
			// width; Jump, Right, Left, Spike, FlyBrick and FlyEightBrick do the same.
			return new NormalBrick(x, y, width);
		}

		@Override
		public int getValue() {
			return 1;
		}
	},

	Jump {
		@Override
		public JumpBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new JumpBrick(x, y, width);
		}

		@Override
		public int getValue() {
			return 32;
		}
	},

	Right {
		@Override
		public RightBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new RightBrick(x, y, width);
		}

		@Override
		public int getValue() {
			return 33;
		}
	},

	Left {
		@Override
		public LeftBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new LeftBrick(x, y, width);
		}

		@Override
		public int getValue() {
			return 34;
		}
	},

	Weak {
		@Override
		public WeakBrick create(int x, int y, int width, int height, Vector2[] v) {
			// WeakBrick gets only x and y, so any width or height the caller supplies has no
			// effect on it.
			return new WeakBrick(x, y);
		}

		@Override
		public int getValue() {
			return 31;
		}
	},

	Spike {
		@Override
		public SpikeBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new SpikeBrick(x, y, width);
		}

		@Override
		public int getValue() {
			return 16;
		}
	},

	Star {
		@Override
		public Star create(int x, int y, int width, int height, Vector2[] v) {
			return new Star(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 77;
		}
	},

	Dash {
		@Override
		public Dash create(int x, int y, int width, int height, Vector2[] v) {
			return new Dash(x, y);
		}

		@Override
		public int getValue() {
			return 91;
		}
	},

	Kinematic {
		@Override
		public Kinematic create(int x, int y, int width, int height, Vector2[] v) {
			return new Kinematic(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 73;
		}
	},

	Blink {
		@Override
		public BlinkBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new BlinkBrick(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 35;
		}
	},

	Spark {
		@Override
		public Spark create(int x, int y, int width, int height, Vector2[] v) {
			return new Spark(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 36;
		}
	},

	Drop {
		@Override
		public Drop create(int x, int y, int width, int height, Vector2[] v) {
			return new Drop(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 37;
		}
	},

	DoubleJump {
		@Override
		public DoubleJump create(int x, int y, int width, int height, Vector2[] v) {
			return new DoubleJump(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 92;
		}
	},

	Asteroid {
		@Override
		public Asteroid create(int x, int y, int width, int height, Vector2[] v) {
			return new Asteroid(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 72;
		}
	},

	Dagger {
		@Override
		public Dagger create(int x, int y, int width, int height, Vector2[] v) {
			return new Dagger(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 26;
		}
	},

	ImStar {
		@Override
		public ImStar create(int x, int y, int width, int height, Vector2[] v) {
			return new ImStar(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 78;
		}
	},

	ColorStar {
		@Override
		public ColorStar create(int x, int y, int width, int height, Vector2[] v) {
			return new ColorStar(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 79;
		}
	},

	SwitchStar {
		@Override
		public SwitchStar create(int x, int y, int width, int height, Vector2[] v) {
			return new SwitchStar(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 38;
		}
	},

	WeakJump {
		@Override
		public WeakJump create(int x, int y, int width, int height, Vector2[] v) {
			return new WeakJump(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 39;
		}
	},

	Power {
		@Override
		public PowerBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new PowerBrick(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 41;
		}
	},

	Door {
		@Override
		public Door create(int x, int y, int width, int height, Vector2[] v) {
			// Door is one of the many constants built from position alone, so the width and height
			// a caller passes to these never reach the object.
			return new Door(x, y);
		}

		@Override
		public int getValue() {
			return 61;
		}
	},

	TeleportBrick {
		@Override
		public TeleportBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new TeleportBrick(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 42;
		}
	},

	ElipsePoint {
		@Override
		public ElipsePoint create(int x, int y, int width, int height, Vector2[] v) {
			return new ElipsePoint(x, y);
		}

		@Override
		public int getValue() {
			return 46;
		}
	},

	FlyBrick {
		@Override
		public FlyBrick create(int x, int y, int width, int height, Vector2[] v) {
			// FlyBrick, like FlyEightBrick further down, keeps width but not height.
			return new FlyBrick(x, y, width);
		}

		@Override
		public int getValue() {
			return 47;
		}
	},

	LaserBrick {
		@Override
		public LaserBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new LaserBrick(x, y);
		}

		@Override
		public int getValue() {
			return 48;
		}
	},

	TeleportIn {
		@Override
		public TeleportIn create(int x, int y, int width, int height, Vector2[] v) {
			// TeleportIn, TeleportOut, TeleportInFast and TeleportOutFast all build from position
			// alone and return the consecutive values 52 to 55.
			return new TeleportIn(x, y);
		}

		@Override
		public int getValue() {
			return 52;
		}
	},

	TeleportOut {
		@Override
		public TeleportOut create(int x, int y, int width, int height, Vector2[] v) {
			return new TeleportOut(x, y);
		}

		@Override
		public int getValue() {
			return 53;
		}
	},

	TeleportInFast {
		@Override
		public TeleportInFast create(int x, int y, int width, int height, Vector2[] v) {
			return new TeleportInFast(x, y);
		}

		@Override
		public int getValue() {
			return 54;
		}
	},

	TeleportOutFast {
		@Override
		public TeleportOutFast create(int x, int y, int width, int height, Vector2[] v) {
			return new TeleportOutFast(x, y);
		}

		@Override
		public int getValue() {
			return 55;
		}
	},

	HotBrick {
		@Override
		public HotBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new HotBrick(x, y);
		}

		@Override
		public int getValue() {
			return 83;
		}
	},

	LaserWallBrick {
		@Override
		public LaserWallBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new LaserWallBrick(x, y);
		}

		@Override
		public int getValue() {
			return 57;
		}
	},

	Monster {
		@Override
		public Monster create(int x, int y, int width, int height, Vector2[] v) {
			return new Monster(x, y);
		}

		@Override
		public int getValue() {
			return 82;
		}
	},

	StarEatable {
		@Override
		public StarEatable create(int x, int y, int width, int height, Vector2[] v) {
			return new StarEatable(x, y);
		}

		@Override
		public int getValue() {
			return 94;
		}
	},

	DaggerKinematic {
		@Override
		public DaggerKinematic create(int x, int y, int width, int height, Vector2[] v) {
			// DaggerKinematic takes only position, while Dagger and Kinematic each take all four
			// arguments.
			return new DaggerKinematic(x, y);
		}

		@Override
		public int getValue() {
			return 65;
		}
	},

	TeleportItem {
		@Override
		public TeleportItem create(int x, int y, int width, int height, Vector2[] v) {
			return new TeleportItem(x, y);
		}

		@Override
		public int getValue() {
			return 95;
		}
	},

	Warp {
		@Override
		public WarpItem create(int x, int y, int width, int height, Vector2[] v) {
			// The built class need not share the constant's name: Warp builds WarpItem, Normal
			// builds NormalBrick and RedBlink builds RedBlinkBrick, so a search by class name may
			// not find the constant.
			return new WarpItem(x, y);
		}

		@Override
		public int getValue() {
			return 96;
		}
	},

	Missile {
		@Override
		public Missile create(int x, int y, int width, int height, Vector2[] v) {
			return new Missile(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 67;
		}
	},

	WallJump {
		@Override
		public WallJump create(int x, int y, int width, int height, Vector2[] v) {
			return new WallJump(x, y);
		}

		@Override
		public int getValue() {
			return 71;
		}
	},

	RedBlink {
		@Override
		public RedBlinkBrick create(int x, int y, int width, int height, Vector2[] v) {
			// Blink and RedBlink both forward all four arguments, to BlinkBrick and RedBlinkBrick
			// respectively.
			return new RedBlinkBrick(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 75;
		}
	},
	// LaserRotaterItem
	LaserRotater {
		@Override
		public LaserRotater create(int x, int y, int width, int height, Vector2[] v) {
			return new LaserRotater(x, y);
		}

		@Override
		public int getValue() {
			return 87;
		}
	},
	// Bouncy Ball Rotater Item
	BouncyBallRotater {
		@Override
		public BouncyBallRotater create(int x, int y, int width, int height, Vector2[] v) {
			return new BouncyBallRotater(x, y);
		}

		@Override
		public int getValue() {
			// BouncyBallRotater, Wood and ImageObject all return 97, so this value alone does not
			// identify one constant.
			return 97;
		}
	},

	Wood {
		@Override
		public Wood create(int x, int y, int width, int height, Vector2[] v) {
			return new Wood(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 97;
		}
	},
	WeakRight {
		@Override
		public WeakRight create(int x, int y, int width, int height, Vector2[] v) {
			return new WeakRight(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 98;
		}
	},
	WeakLeft {
		@Override
		public WeakLeft create(int x, int y, int width, int height, Vector2[] v) {
			return new WeakLeft(x, y, width, height);
		}

		@Override
		public int getValue() {
			// WeakRight and WeakLeft return 98 and 99 and, unlike Weak, receive width and height.
			return 99;
		}
	},

	ImageObject {
		@Override
		public ImageObject create(int x, int y, int width, int height, Vector2[] v) {
			return new ImageObject(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 97;
		}
	},

	SuperTeleportBrick {
		@Override
		public SuperTeleportBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new SuperTeleportBrick(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 100;
		}
	},

	TransWall {
		@Override
		public TransWall create(int x, int y, int width, int height, Vector2[] v) {
			return new TransWall(x, y, width, height);
		}

		@Override
		public int getValue() {
			return 104;
		}
	},

	FlyEightBrick {
		@Override
		public FlyEightBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new FlyEightBrick(x, y, width);
		}

		@Override
		public int getValue() {
			return 105;
		}
	},

	MagnetBrick {
		@Override
		public MagnetBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new MagnetBrick(x, y);
		}

		@Override
		public int getValue() {
			return 106;
		}
	},

	FlyItem {
		@Override
		public FlyItem create(int x, int y, int width, int height, Vector2[] v) {
			return new FlyItem(x, y);
		}

		@Override
		public int getValue() {
			return 109;
		}
	},

	TransVelocity {
		@Override
		public TransVelocity create(int x, int y, int width, int height, Vector2[] v) {
			return new TransVelocity(x, y);
		}

		@Override
		public int getValue() {
			// TransVelocity, PortalBlue and PortalRed all return 110; values() lists constants in
			// declaration order, so a loop over it matching 110 meets TransVelocity first.
			return 110;
		}
	},
	
	PortalBlue {
		@Override
		public PortalBlue create(int x, int y, int width, int height, Vector2[] v) {
			return new PortalBlue(x, y);
		}

		@Override
		public int getValue() {
			return 110;
		}
	},
	
	PortalRed {
		@Override
		public PortalRed create(int x, int y, int width, int height, Vector2[] v) {
			return new PortalRed(x, y);
		}

		@Override
		public int getValue() {
			return 110;
		}
	},
	
	Shot {
		@Override
		public Shot create(int x, int y, int width, int height, Vector2[] v) {
			return new Shot(x, y);
		}

		@Override
		public int getValue() {
			return 114;
		}
	},
	
	GreenBrickSwitch {
		@Override
		public GreenBrickSwitch create(int x, int y, int width, int height, Vector2[] v) {
			// GreenBrickSwitch and GreenBrick, like the orange pair that follows, are separate
			// constants built from position alone, each with its own value.
			return new GreenBrickSwitch(x, y);
		}

		@Override
		public int getValue() {
			return 129;
		}
	},
	
	GreenBrick {
		@Override
		public GreenBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new GreenBrick(x, y);
		}

		@Override
		public int getValue() {
			return 131;
		}
	},
	
	OrangeBrickSwitch {
		@Override
		public OrangeBrickSwitch create(int x, int y, int width, int height, Vector2[] v) {
			return new OrangeBrickSwitch(x, y);
		}

		@Override
		public int getValue() {
			return 132;
		}
	},
	
	OrangeBrick {
		@Override
		public OrangeBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new OrangeBrick(x, y);
		}

		@Override
		public int getValue() {
			return 134;
		}
	},

	ShiftBrick {
		@Override
		public ShiftBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new ShiftBrick(x, y);
		}

		@Override
		public int getValue() {
			// ShiftBrick returns 136 and SawBrick, declared after it, returns 135, another case
			// where values and declaration order disagree.
			return 136;
		}
	},

	SawBrick {
		@Override
		public SawBrick create(int x, int y, int width, int height, Vector2[] v) {
			return new SawBrick(x, y);
		}

		@Override
		public int getValue() {
			return 135;
		}
	},
	
	// BouncyBall Item
	BouncyBallItem {
		@Override
		public BouncyBallItem create(int x, int y, int width, int height, Vector2[] v) {
			// BouncyBallItem forwards all four arguments, whereas BouncyBallRotater above builds
			// from position alone.
			return new BouncyBallItem(x, y, width, height);
		}

		@Override
		public int getValue() {
			// The semicolon after this constant's body ends the list, so a new constant goes
			// before it and must override both create and getValue, since both are abstract.
			return 81;
		}
	};

	/**
	 * No constant reads v, so any array or null passed here is ignored; how many of x, y, width
	 * and height reach the object depends on the constant.
	 */
	public abstract GameObject create(int x, int y, int width, int height, Vector2[] v);

	/**
	 * Abstract, so the compiler rejects any constant that does not supply its own number.
	 */
	public abstract int getValue();
}
