/*
 * Runs an in-game level editor where the player paints a 25 by 15 tile map, test-plays it, and
 * uploads it. A scrollable bar of BigTile palette entries along the top 64 pixels calls back into
 * selected and showChildren to pick the tile id that onSceneTouchEvent then stamps into the map
 * array and a parallel sprite grid. The play button checks the map, hands it to a LevelSimulator
 * and switches touches to steering the ball. Clearing the simulated level sets mCleared, which
 * upload requires before it asks for a name. The upload then serialises the map as TMX XML with
 * gzip and base64 tile data and sends it on background threads.
 */
package com.syvivel.bounceball.scene;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.bounceball.gamemanager.SceneManager;
import com.syvivel.bounceball.leveleditor.BigTile;
import com.syvivel.bounceball.leveleditor.ILevelEditorBigTile;
import com.syvivel.bounceball.leveleditor.LevelSimulator;
import com.syvivel.bounceball.leveleditor.XMLWriter;
import com.syvivel.bounceball.object.GameObjectEnum;
import com.syvivel.bounceball.ui.UIUtil;
import com.syvivel.bouncyball.listener.ICallBack;
import com.syvivel.bouncyball.listener.IPlayerStatusListener;
import com.syvivel.bouneball.R;
import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;
import com.syvivel.enc.t_protect;
import com.syvivel.util.BackUpDatabase;
import com.syvivel.util.RaonServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.zip.GZIPOutputStream;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.util.base64.Base64;
import org.andengine.util.color.Color;

/**
 * Acts as its own scene touch listener for painting and simulator input, and as the
 * ILevelEditorBigTile host that every palette BigTile reports selections to.
 */
public class LevelEditorScene extends SceneEX implements IOnSceneTouchListener, ILevelEditorBigTile{

	// 맵 크기와 빅타일 상태 
	private final int WIDTH = 25;
	/**
	 * The grid is WIDTH by HEIGHT cells of 32 pixels, exactly 800 by 480, and is indexed
	 * map[x][y]. Rows 0 and 1 sit under the 64 pixel palette bar and are never painted.
	 */
	private final int HEIGHT = 15;	
	/**
	 * Number of palette tiles placed so far; putBigTile uses it to place each new tile 64 pixels
	 * to the right of the previous one.
	 */
	private int mBigTileCount = 0;
	/**
	 * Tile id written into map when painting. It can differ from mSelectedObject.getValue() for
	 * variants such as Normal.getValue()+3.
	 */
	private int mSelectedID;
	/**
	 * Kind of the selected tile. While null, touching a cell only erases it, because putTile skips
	 * creation for a null type.
	 */
	private GameObjectEnum mSelectedObject;	
	/**
	 * Set once a palette touch has moved more than 10 pixels, so that the release of that drag is
	 * consumed instead of counting as a tap.
	 */
	private boolean mBigTileDragMode = false;	
	/**
	 * Cleared while the palette is hidden during simulation; the slider then ignores all touches.
	 */
	private boolean mShowBigTile = true;
	
	// 계층 관리 
	private Entity mBigTileLayer = new Entity();
	/**
	 * Holds mTiled permanently, so play can detach just mTiled and stopSmulator can reattach it to
	 * the same place in the draw order.
	 */
	private Entity mTiledLayer = new Entity();
	/**
	 * Parent of the grid lines and every placed tile sprite; it is off the scene while a
	 * simulation runs.
	 */
	private Entity mTiled = new Entity();
	private Entity mSimulatorLayer = new Entity();

	// 시물레이션 모드
	private boolean mIsShowButtons;	
	/**
	 * Captured from the simulated player when the level is cleared, and written into the uploaded
	 * map as an "ad" property.
	 */
	private boolean mAdAreaCollision;		
	private Color mLineColor = new Color(0.7f, 0.7f, 0.7f);
	private LevelSimulator mLevelSimulator = new LevelSimulator();	
	/**
	 * Switches onSceneTouchEvent from painting to steering and makes cancelKeyDown stop the
	 * simulation instead of offering to leave.
	 */
	private boolean mSimulatorMode;	

	// 객체 위치 
	private int playerX = -1, playerY = -1;	
	/**
	 * Like playerX and playerY, each pair marks the single allowed cell of a unique object, with
	 * -1 meaning none is placed. checkUniqueBrick moves them and eraseTile resets them.
	 */
	private int teleportIn1X = -1, teleportIn1Y = -1;
	private int teleportIn2X = -1, teleportIn2Y = -1;
	private int teleportOut1X = -1, teleportOut1Y = -1;
	private int teleportOut2X = -1, teleportOut2Y = -1;	
	private int powerX = -1, powerY = -1;
	private int startSwitchX = -1, startSwitchY = -1;	
	
	// 스타 갯수
	private int starCount = 0;
	/**
	 * Together with starCount, these track how many of each star kind are on the map.
	 * checkUniqueBrick raises them and eraseTile lowers them, and play needs their sum above zero.
	 */
	private int imStarCount = 0;
	private int colorStarCount = 0;
	
	// 생성한 레벨이 클리어 되었는지 여부 
	private t_protect mCleared = new t_protect(0);
	
	// 멤버 
	private String mSpecialCh = " ", mDialogMsg; 	
	private RepeatingSpriteBackground mBackground;	
	/**
	 * Tile ids per cell, with 0 meaning empty. Ids start at 1 because the exported tileset uses
	 * firstgid 1.
	 */
	private int[][] map;
	/**
	 * Sprite per painted cell, or null; eraseTile keys all bookkeeping on this being non-null.
	 */
	private Sprite[][] tiled;
	/**
	 * Grid lines: xline holds the vertical ones and yline the horizontal ones, all starting below
	 * the palette bar at y=64.
	 */
	private Line[] xline, yline;
	private Rectangle bigTileSlider;	
	private Sprite mMenuButton;	
	private Sprite mPlayButton;	
	private Sprite mUploadButton;	
	private String mLevelName;	
	private ProgressDialog mProgress;
	
	/**
	 * Loads the game textures, then builds the layer tree. The background comes first, then
	 * mTiledLayer with the grid, then mBigTileLayer drawn above it, then the menu button. The play
	 * and upload buttons are created but stay detached until showButtons runs.
	 */
	public LevelEditorScene() {
		// 게임 텍스처 로딩 
		GameData.getInstance().getTexture().loadGame();
		
		// 배경 이미지 설정 
		mBackground = new RepeatingSpriteBackground(800, 480, GameData.getInstance().getEngine().getTextureManager(), 
				AssetBitmapTextureAtlasSource.create(GameData.getInstance().getContext().getAssets(), "img/game/background_tile.png"), 2, 
				GameData.getInstance().getEngine().getVertexBufferObjectManager());
		setBackground(mBackground);		
		attachChild(mTiledLayer);
		
		// 맵 배열과 타일 스프라이트 배열 생성 
		map = new int[WIDTH][HEIGHT];
		// Starts all null, matching a map of zeros, so the first touch on any cell does no erase
		// work.
		tiled = new Sprite[WIDTH][HEIGHT];
		
		// 격자선 생성 
		xline = new Line[WIDTH + 2];
		// WIDTH+2 vertical lines: an edge line at x=1, 25 interior lines at 32..800, and an edge
		// line at x=799.
		yline = new Line[HEIGHT];
		// The left edge line is black, while the interior lines use mLineColor.
		xline[0] = new Line(1, 64, 1, 480, 2, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		xline[0].setColor(0f, 0f, 0f);
		mTiledLayer.attachChild(mTiled);
		mTiled.attachChild(xline[0]);
		// i runs 1..25, so the lines fall at 32, 64 and so on up to 800, one on each cell
		// boundary.
		for (int i = 1; i < xline.length - 1; i++) {
			xline[i] = new Line(32 * i, 64, 32 * i, 480, 2, GameData.getInstance().getEngine().getVertexBufferObjectManager());
			xline[i].setColor(mLineColor);            		
			mTiled.attachChild(xline[i]);
		}
		xline[xline.length - 1] = new Line(799, 64, 799, 480, 2, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		mTiled.attachChild(xline[xline.length - 1]);
		// Fifteen horizontal lines at y = 64, 96, … 512, one per row from row 2 downward.
		for (int i = 0; i < yline.length; i++) {
			yline[i] = new Line(0, 32 * i + 64, 800, 32 * i + 64, 2, GameData.getInstance().getEngine().getVertexBufferObjectManager());
			yline[i].setColor(mLineColor);
			mTiled.attachChild(yline[i]);
		}
		
		// 빅타일 렉탱글 생성 
		bigTileSlider = new Rectangle(0f, 0f, 800f, 64f, GameData.getInstance().getEngine().getVertexBufferObjectManager()) {

			// Per-gesture state: touchedX is where the finger went down and originX is the palette
			// layer's x at that moment. Each move positions the layer relative to these.
			float touchedX = 0;
			float originX = 0;
			
			// Scrolls the palette horizontally. It claims the down and every move so the scene
			// listener does not paint under the bar, and it claims the up only after a real drag.
			// A plain tap therefore still reaches the BigTile beneath.
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {				
				boolean returnValue = false;
				
				if (mShowBigTile) {
					// Touch-area binding is enabled in this scene, so the following moves and the
					// up are delivered back here after this down is claimed.
					if (pSceneTouchEvent.isActionDown()) {
						originX = mBigTileLayer.getX();
						touchedX = pTouchAreaLocalX;
						mBigTileDragMode = false;
						returnValue = true;
					} else if (pSceneTouchEvent.isActionMove()) {
						// A dead zone of 10 pixels keeps small jitter on a tap from scrolling. For
						// example, down at 120 and move to 128 does nothing, while a move to 135
						// shifts the layer by +15.
						if (10 < Math.max(touchedX,  pTouchAreaLocalX) - Math.min(touchedX, pTouchAreaLocalX)) {
							// 계층의 위치를 이동한다. 
							mBigTileLayer.setPosition(originX + (pTouchAreaLocalX - touchedX), mBigTileLayer.getY());

							// 최대로 이동할 수 있는 영역을 제한한다. 
							if (mBigTileLayer.getX() > 0) {
								// Clamped to [-700, 0]. The 21 palette tiles of 64 pixels span
								// 1344 pixels, so at -700 the bar shows the strip from 700 to
								// 1344.
								mBigTileLayer.setPosition(0, mBigTileLayer.getY());
							}else if (mBigTileLayer.getX() < -700) {
								mBigTileLayer.setPosition(-700, mBigTileLayer.getY());
							}					
							
							mBigTileDragMode = true;
						}
						
						returnValue = true;
					} else {
						// Returns true for the up only if this gesture dragged, which swallows the
						// release that ends a scroll.
						returnValue = mBigTileDragMode;					
					}	
				}				

				return returnValue;								
			}
			
		};	
		
		// 빅타일 레이어 추가 
		attachChild(mBigTileLayer);

		// 메뉴 버튼 생성 
		mMenuButton = new Sprite(672, 0, GameData.getInstance().getTexturePack(TexturePacker.MENU_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager()) {

			// Toggles the play and upload buttons on each press; it always returns true so the
			// press never paints a tile.
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
				if (pSceneTouchEvent.isActionDown()) {
					if (mIsShowButtons) {
						hideButtons();
					} else {
						showButtons();
					}
				}
				
				return true;
			}			
			
		};				    		
		attachChild(mMenuButton);
		registerTouchArea(mMenuButton);
		
		// 플레이 버튼 
		mPlayButton = new Sprite(672, 64, GameData.getInstance().getTexturePack(TexturePacker.TEST_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager()) {

			// Starts the simulation. The buttons are hidden afterwards even when play refuses to
			// start.
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

					if (pSceneTouchEvent.isActionDown()) {
						play();													
						hideButtons();
					}

				return true;
			}			
			
		};
						
		// 업로드 버튼 
		mUploadButton = new Sprite(672, 128, GameData.getInstance().getTexturePack(TexturePacker.UPLOAD_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager()) {

			// Begins the upload flow, which first checks that the level was cleared in simulation.
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
				if (pSceneTouchEvent.isActionDown()) {																								
					upload();
					hideButtons();					
				}
				
				return true;
			}			
			
		};								

		// 빅타일 렉탱글 터치 등록 
		registerTouchArea(bigTileSlider);
						
		// 빅타일 생성 
		initBigTile();
								
		// 터치 등록 			
		setTouchAreaBindingOnActionDownEnabled(true);
		// Together with the binding enabled just above, touches outside claimed areas fall to
		// onSceneTouchEvent, which paints tiles or steers the simulated ball.
		setOnSceneTouchListener(this);

		// 기타 필드 변수 초기화 
		mLevelName = "";
		// The prompt shown by the next upload dialog. Error paths replace it, and upload restores
		// it after showing it once.
		mDialogMsg = GameData.getInstance().getContext().getResources().getString(R.string.tiled_input_name);
	
	}
	
	/**
	 * Builds the palette in left-to-right order. Each call adds one 64 pixel BigTile with its own
	 * id, and may add a list of child kinds paired index by index with the tile ids they paint.
	 */
	private void initBigTile() {		
		
		// Palette entries with a null type, such as 150, 149, 148 and 147, act only as groups;
		// their children carry the real object kinds.
		putBigTile(null, 150, null, null);		
		putBigTile(GameObjectEnum.Player, GameObjectEnum.Player.getValue(), null, null);
		putBigTile(GameObjectEnum.Star, GameObjectEnum.Star.getValue(), 
				new GameObjectEnum[] {GameObjectEnum.Star, GameObjectEnum.ImStar, GameObjectEnum.ColorStar}, 
				new int[] {GameObjectEnum.Star.getValue(), GameObjectEnum.ImStar.getValue(), GameObjectEnum.ColorStar.getValue()});		
		putBigTile(
				GameObjectEnum.Normal, GameObjectEnum.Normal.getValue(), 
				new GameObjectEnum[] {
						GameObjectEnum.Normal, GameObjectEnum.Normal, GameObjectEnum.Normal, GameObjectEnum.Normal, 
						GameObjectEnum.Normal, GameObjectEnum.Normal, GameObjectEnum.Normal, GameObjectEnum.Normal, 
						GameObjectEnum.Normal, GameObjectEnum.Normal, GameObjectEnum.Normal, GameObjectEnum.Normal, 
						GameObjectEnum.Normal, GameObjectEnum.Normal, GameObjectEnum.Normal, GameObjectEnum.GreenBrick, 
						GameObjectEnum.OrangeBrick}, 
				new int[] {
						GameObjectEnum.Normal.getValue(), GameObjectEnum.Normal.getValue()+1, GameObjectEnum.Normal.getValue()+2, GameObjectEnum.Normal.getValue()+3,						
						GameObjectEnum.Normal.getValue()+4, GameObjectEnum.Normal.getValue()+5, GameObjectEnum.Normal.getValue()+6, GameObjectEnum.Normal.getValue()+7,						
						GameObjectEnum.Normal.getValue()+8, GameObjectEnum.Normal.getValue()+9, GameObjectEnum.Normal.getValue()+10, GameObjectEnum.Normal.getValue()+11,						
						GameObjectEnum.Normal.getValue()+12, GameObjectEnum.Normal.getValue()+13, GameObjectEnum.Normal.getValue()+14, GameObjectEnum.GreenBrick.getValue(),						
						GameObjectEnum.OrangeBrick.getValue()});
		putBigTile(
				GameObjectEnum.Spike, GameObjectEnum.Spike.getValue(), 
				new GameObjectEnum[] {
		    			GameObjectEnum.Spike, GameObjectEnum.Spike, GameObjectEnum.Spike, GameObjectEnum.Spike, 
		    			GameObjectEnum.Spike, GameObjectEnum.Spike, GameObjectEnum.Spike, GameObjectEnum.Spike, 
		    			GameObjectEnum.Spike, GameObjectEnum.Spike, GameObjectEnum.Spike, GameObjectEnum.Spike, 
		    			GameObjectEnum.Spike, GameObjectEnum.Spike},
		    	new int[] {
		    			GameObjectEnum.Spike.getValue(), GameObjectEnum.Spike.getValue()+1, GameObjectEnum.Spike.getValue()+3, GameObjectEnum.Spike.getValue()+4, 
		    			GameObjectEnum.Spike.getValue()+5, GameObjectEnum.Spike.getValue()+6, GameObjectEnum.Spike.getValue()+7, GameObjectEnum.Spike.getValue()+8, 
		    			GameObjectEnum.Spike.getValue()+9, GameObjectEnum.Spike.getValue()+10, GameObjectEnum.Spike.getValue()+11, GameObjectEnum.Spike.getValue()+12, 
		    			GameObjectEnum.Spike.getValue()+13, GameObjectEnum.Spike.getValue()+14});
		putBigTile(GameObjectEnum.Weak, GameObjectEnum.Weak.getValue(), null, null);					
		// Pairs may repeat a kind with different ids. For example, Power is listed with
		// Power.getValue() and Power.getValue()-1, and both still count as the one unique Power in
		// checkUniqueBrick.
		putBigTile(null, 149,
				new GameObjectEnum[] {
						GameObjectEnum.Jump, GameObjectEnum.Right, GameObjectEnum.Left, GameObjectEnum.Drop, 
						GameObjectEnum.Asteroid, GameObjectEnum.WeakJump, GameObjectEnum.Power, GameObjectEnum.Power, 
						GameObjectEnum.TeleportIn,GameObjectEnum.TeleportOut,GameObjectEnum.TeleportInFast, 
						GameObjectEnum.TeleportOutFast, GameObjectEnum.FlyBrick, GameObjectEnum.WeakRight, 
						GameObjectEnum.WeakLeft, GameObjectEnum.FlyEightBrick, GameObjectEnum.GreenBrickSwitch, 
						GameObjectEnum.GreenBrickSwitch, GameObjectEnum.OrangeBrickSwitch, GameObjectEnum.OrangeBrickSwitch}, 
				new int[] {
						GameObjectEnum.Jump.getValue(), GameObjectEnum.Right.getValue(), GameObjectEnum.Left.getValue(), GameObjectEnum.Drop.getValue(), 
						GameObjectEnum.Asteroid.getValue(), GameObjectEnum.WeakJump.getValue(), GameObjectEnum.Power.getValue(), GameObjectEnum.Power.getValue()-1, 
						GameObjectEnum.TeleportIn.getValue(), GameObjectEnum.TeleportOut.getValue(), GameObjectEnum.TeleportInFast.getValue(),
						GameObjectEnum.TeleportOutFast.getValue(), GameObjectEnum.FlyBrick.getValue(), GameObjectEnum.WeakRight.getValue(),
						GameObjectEnum.WeakLeft.getValue(), GameObjectEnum.FlyEightBrick.getValue(), GameObjectEnum.GreenBrickSwitch.getValue(),
						GameObjectEnum.GreenBrickSwitch.getValue()+1, GameObjectEnum.OrangeBrickSwitch.getValue(), GameObjectEnum.OrangeBrickSwitch.getValue()+1});
		putBigTile(null, 148,
				new GameObjectEnum[] {
						GameObjectEnum.Dash, GameObjectEnum.DoubleJump, GameObjectEnum.StarEatable, GameObjectEnum.StarEatable, GameObjectEnum.TeleportItem, 
						GameObjectEnum.Warp,GameObjectEnum.BouncyBallRotater,GameObjectEnum.FlyItem},
				new int[] {
						GameObjectEnum.Dash.getValue(),GameObjectEnum.DoubleJump.getValue(),GameObjectEnum.StarEatable.getValue()-1, GameObjectEnum.StarEatable.getValue(), GameObjectEnum.TeleportItem.getValue(), 
						GameObjectEnum.Warp.getValue(), GameObjectEnum.BouncyBallRotater.getValue(), GameObjectEnum.FlyItem.getValue()});
		putBigTile(null, 147, 
				new GameObjectEnum[] {
						GameObjectEnum.Spark, GameObjectEnum.SwitchStar, GameObjectEnum.ElipsePoint, GameObjectEnum.Blink,
						GameObjectEnum.RedBlink, GameObjectEnum.TransWall, 
		    			GameObjectEnum.TransVelocity, GameObjectEnum.TransVelocity, GameObjectEnum.TransVelocity, GameObjectEnum.TransVelocity},		    					    			
		    	new int[] {
	    				GameObjectEnum.Spark.getValue(), GameObjectEnum.SwitchStar.getValue(), GameObjectEnum.ElipsePoint.getValue(), 
	    				GameObjectEnum.Blink.getValue(), GameObjectEnum.RedBlink.getValue(),
	    				GameObjectEnum.TransWall.getValue(),
	    				GameObjectEnum.TransVelocity.getValue(), GameObjectEnum.TransVelocity.getValue()+1, GameObjectEnum.TransVelocity.getValue()+2, GameObjectEnum.TransVelocity.getValue()+3});
		putBigTile(
				GameObjectEnum.HotBrick, GameObjectEnum.HotBrick.getValue(), 
				new GameObjectEnum[] {
		    			GameObjectEnum.HotBrick, GameObjectEnum.HotBrick, GameObjectEnum.HotBrick, GameObjectEnum.HotBrick},
		    	new int[] {
		    			GameObjectEnum.HotBrick.getValue(), GameObjectEnum.HotBrick.getValue()+1, GameObjectEnum.HotBrick.getValue()+2, GameObjectEnum.HotBrick.getValue()+3});		
		
		putBigTile(GameObjectEnum.WallJump, GameObjectEnum.WallJump.getValue(), null, null);	
		
		putBigTile(
				GameObjectEnum.LaserBrick, GameObjectEnum.LaserBrick.getValue(), 
				new GameObjectEnum[] {
		    			GameObjectEnum.LaserBrick, GameObjectEnum.LaserBrick, GameObjectEnum.LaserBrick, GameObjectEnum.LaserBrick},
		    	new int[] {
		    			GameObjectEnum.LaserBrick.getValue(), GameObjectEnum.LaserBrick.getValue()+1, GameObjectEnum.LaserBrick.getValue()+2, GameObjectEnum.LaserBrick.getValue()+3});

		putBigTile(
				GameObjectEnum.LaserWallBrick, GameObjectEnum.LaserWallBrick.getValue(), 
				new GameObjectEnum[] {
		    			GameObjectEnum.LaserWallBrick, GameObjectEnum.LaserWallBrick, GameObjectEnum.LaserWallBrick, GameObjectEnum.LaserWallBrick},
		    	new int[] {
		    			GameObjectEnum.LaserWallBrick.getValue(), GameObjectEnum.LaserWallBrick.getValue()+1, GameObjectEnum.LaserWallBrick.getValue()+2, GameObjectEnum.LaserWallBrick.getValue()+3});
										
		putBigTile(
				GameObjectEnum.TeleportBrick, GameObjectEnum.TeleportBrick.getValue(), 
				new GameObjectEnum[] {
		    			GameObjectEnum.TeleportBrick, GameObjectEnum.TeleportBrick, GameObjectEnum.TeleportBrick, GameObjectEnum.TeleportBrick, 
		    			GameObjectEnum.SuperTeleportBrick, GameObjectEnum.SuperTeleportBrick, GameObjectEnum.SuperTeleportBrick, GameObjectEnum.SuperTeleportBrick},
		    	new int[] {
		    			GameObjectEnum.TeleportBrick.getValue(), GameObjectEnum.TeleportBrick.getValue()+1, GameObjectEnum.TeleportBrick.getValue()+2, GameObjectEnum.TeleportBrick.getValue()+3,
		    			GameObjectEnum.SuperTeleportBrick.getValue(), GameObjectEnum.SuperTeleportBrick.getValue()+1, GameObjectEnum.SuperTeleportBrick.getValue()+2, GameObjectEnum.SuperTeleportBrick.getValue()+3 });		
		
		putBigTile(
				GameObjectEnum.MagnetBrick, GameObjectEnum.MagnetBrick.getValue(), 
				new GameObjectEnum[] {GameObjectEnum.MagnetBrick, GameObjectEnum.MagnetBrick, GameObjectEnum.MagnetBrick},
		    	new int[] {GameObjectEnum.MagnetBrick.getValue(), GameObjectEnum.MagnetBrick.getValue()+1, GameObjectEnum.MagnetBrick.getValue()+2});
		
		putBigTile(
				GameObjectEnum.Missile, GameObjectEnum.Missile.getValue(), 
				new GameObjectEnum[] {GameObjectEnum.Missile, GameObjectEnum.Missile, GameObjectEnum.Missile, GameObjectEnum.Missile},
		    	new int[] {GameObjectEnum.Missile.getValue(), GameObjectEnum.Missile.getValue()+1, GameObjectEnum.Missile.getValue()+2, GameObjectEnum.Missile.getValue()+3});		

		putBigTile(GameObjectEnum.Door, GameObjectEnum.Door.getValue(), 
		    	new GameObjectEnum[] {GameObjectEnum.Door, GameObjectEnum.Door, GameObjectEnum.Door, GameObjectEnum.Door},
		    	new int[] {GameObjectEnum.Door.getValue(), GameObjectEnum.Door.getValue()+1, GameObjectEnum.Door.getValue()+2, GameObjectEnum.Door.getValue()+3});		
		
		putBigTile(GameObjectEnum.ShiftBrick, GameObjectEnum.ShiftBrick.getValue(), 
		    	new GameObjectEnum[] {GameObjectEnum.ShiftBrick, GameObjectEnum.ShiftBrick, GameObjectEnum.ShiftBrick, GameObjectEnum.ShiftBrick},
		    	new int[] {GameObjectEnum.ShiftBrick.getValue(), GameObjectEnum.ShiftBrick.getValue()+1, GameObjectEnum.ShiftBrick.getValue()+2, GameObjectEnum.ShiftBrick.getValue()+3});	
		
		putBigTile(GameObjectEnum.Monster, GameObjectEnum.Monster.getValue(), null, null);
		
		putBigTile(
				GameObjectEnum.LaserRotater, GameObjectEnum.LaserRotater.getValue(), 
				new GameObjectEnum[] {
		    			GameObjectEnum.LaserRotater, GameObjectEnum.LaserRotater, GameObjectEnum.LaserRotater, GameObjectEnum.LaserRotater},
		    	new int[] {
		    			GameObjectEnum.LaserRotater.getValue(), GameObjectEnum.LaserRotater.getValue()+1, GameObjectEnum.LaserRotater.getValue()+2, GameObjectEnum.LaserRotater.getValue()+3});
		
		putBigTile(
				GameObjectEnum.DaggerKinematic, GameObjectEnum.DaggerKinematic.getValue(), 
				new GameObjectEnum[] {GameObjectEnum.DaggerKinematic, GameObjectEnum.DaggerKinematic},
		    	new int[] {
		    			GameObjectEnum.DaggerKinematic.getValue(), GameObjectEnum.DaggerKinematic.getValue()+1 });				
		
	}

	/**
	 * Places the next palette tile at mBigTileCount*64, so call order fixes the palette order.
	 * Children are attached only when a list is given.
	 */
	private void putBigTile(GameObjectEnum type, int id, GameObjectEnum[] children, int[] addValues) {
    	BigTile tile = new BigTile(mBigTileCount * 64, 0, 64, 64, type, id, this);
    	mBigTileLayer.attachChild(tile);
    	
    	if (children != null) {
    		tile.setChildren(children, addValues);
    	}
    	
    	mBigTileCount++;		
	}	
	
	/**
	 * Paints the kind's base id, for callers with no variant.
	 */
	private void putTile(int x, int y, GameObjectEnum type) {
		putTile(x, y, type, type.getValue());
	}
	
	/**
	 * Replaces whatever occupies cell (x,y). The old tile is erased first so its counters and
	 * unique position are released. Then, for a non-null type, uniqueness is enforced, the id is
	 * stored and a sprite is made from tileset region tileID-1; id 1 uses region 0.
	 */
	private void putTile(int x, int y, GameObjectEnum type, int tileID) {
		// 해당 위치의 기존 타일을 먼저 지운다.				
		eraseTile(x, y);
		
		if (type != null) {
			// Runs after the erase of this cell and before map is written. If the previous unique
			// object was in this same cell, it is already gone, and the new coordinates are
			// recorded last.
			checkUniqueBrick(type, x, y);
			
			// 맵상에 생성한 타일 아이디를 설정한다.
			map[x][y] = tileID;
			
			// 생성한 타일을 생성하고 붙인다.								
			tiled[x][y] = new Sprite(x * 32, y * 32, 32, 32, GameData.getInstance().getTexture().mTileset.getTextureRegion(tileID-1), 
					GameData.getInstance().getEngine().getVertexBufferObjectManager());
			// Sprites go into mTiled at x*32, y*32 in scene space. Cell (3,5), for example, is
			// drawn at (96,160).
			mTiled.attachChild(tiled[x][y]);
		}
			
		// 생성되거나 수정될때 마다 클리어 변수를 초기화한다. 				
		mCleared.SetValue(0);
	}
	
	/**
	 * Removes the sprite at a cell, rolls back the counter or unique position tied to the stored
	 * id, and zeroes the map. It accepts -1 coordinates, which checkUniqueBrick passes when no
	 * unique object exists yet, and then does nothing.
	 */
	public void eraseTile(int x, int y) {
		if (0 <= x && 0 <= y) {
			if (tiled[x][y] != null) {
				tiled[x][y].detachSelf();
				tiled[x][y].dispose();
				tiled[x][y] = null;
				
				if (map[x][y] == GameObjectEnum.Player.getValue()) {
		    		playerX = -1;
		    		playerY = -1;				
				} else if (map[x][y] == GameObjectEnum.TeleportIn.getValue()) {
		    		teleportIn1X = -1;
		    		teleportIn1Y = -1;												
				} else if (map[x][y] == GameObjectEnum.TeleportOut.getValue()) {
		    		teleportOut1X = -1;
		    		teleportOut1Y = -1;												
				} else if (map[x][y] == GameObjectEnum.TeleportInFast.getValue()) {
		    		teleportIn2X = -1;
		    		teleportIn2Y = -1;																		
				} else if (map[x][y] == GameObjectEnum.TeleportOutFast.getValue()) {
		    		teleportOut2X = -1;
		    		teleportOut2Y = -1;												
				} else if (map[x][y] == GameObjectEnum.Power.getValue() || map[x][y] == GameObjectEnum.Power.getValue() - 1) {
		    		powerX = -1;
		    		powerY = -1;												
				} else if (map[x][y] == GameObjectEnum.SwitchStar.getValue()) {
		    		startSwitchX = -1;
		    		startSwitchY = -1;												
				} else if (map[x][y] == GameObjectEnum.Star.getValue() ) {
		    		starCount--;
				} else if (map[x][y] == GameObjectEnum.ImStar.getValue() ) {
		    		imStarCount--;
				} else if (map[x][y] == GameObjectEnum.ColorStar.getValue() ) {
		    		colorStarCount--;
				}
				
				// Zeroed only when a sprite existed; cells without sprites are already 0.
				map[x][y] = 0;
			}
		}
	}
    
    /**
     * Allows at most one player, teleport of each of the four kinds, power item and star switch by
     * erasing the recorded previous one first. For example, with the player at (3,5), placing a
     * player at (7,8) erases (3,5) and records (7,8). Star kinds are only counted.
     */
    private void checkUniqueBrick(GameObjectEnum type, int x, int y) {
		if (type == GameObjectEnum.Player) {
			eraseTile(playerX, playerY);
			playerX = x;
			playerY = y;			
		} else if (type == GameObjectEnum.Star ) {
			starCount++;
		} else if (type == GameObjectEnum.ImStar ) {
			imStarCount++;
		} else if (type == GameObjectEnum.ColorStar ) {
			colorStarCount++;
		} else if (type == GameObjectEnum.TeleportIn) {
			eraseTile(teleportIn1X, teleportIn1Y);
			teleportIn1X = x;
			teleportIn1Y = y;			
		} else if (type == GameObjectEnum.TeleportOut) {
			eraseTile(teleportOut1X, teleportOut1Y);
			teleportOut1X = x;
			teleportOut1Y = y;				
		} else if (type == GameObjectEnum.TeleportInFast) {
			eraseTile(teleportIn2X, teleportIn2Y);
			teleportIn2X = x;
			teleportIn2Y = y;				
		} else if (type == GameObjectEnum.TeleportOutFast) {
			eraseTile(teleportOut2X, teleportOut2Y);
			teleportOut2X = x;
			teleportOut2Y = y;				
		} else if (type == GameObjectEnum.Power) {
			eraseTile(powerX, powerY);
			powerX = x;
			powerY = y;						
		} else if (type == GameObjectEnum.SwitchStar) {
			eraseTile(startSwitchX, startSwitchY);
			startSwitchX = x;
			startSwitchY = y;						
		}    	
    }
	
	/**
	 * Empties the whole map. The clear flag is reset at once, while the erasing is queued for the
	 * engine's update thread, where this class makes its other scene-graph changes during play.
	 */
	public void clearTiled() {
		// 클리어 플래그를 초기화한다. 
		mCleared.SetValue(0);
		
		// 업데이트 스레드에서 모든 타일을 삭제한다.
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {

			// Visits every cell; eraseTile skips empty ones, so counters and unique positions all
			// return to their empty state.
			public void run() {
				for (int x = 0; x < WIDTH; x++) {
					for (int y = 0; y < HEIGHT; y++) {
						eraseTile(x, y);
					}
				}		
			}
			
		});		
	}

	/**
	 * Forwards simulator touches from the left half to the player. Down and up press and release
	 * left. A move keeps left pressed, with right released, while the finger stays below x=400,
	 * and releases left once it slides across.
	 */
	public void OnTouchLeft(int action, float pTouchAreaLocalX, float pTouchAreaLocalY) {

		if (mLevelSimulator.getPlayer() != null) {

			if (action == TouchEvent.ACTION_DOWN) {
				mLevelSimulator.getPlayer().leftDown(true, false);
			} else if (action == TouchEvent.ACTION_UP) {
				mLevelSimulator.getPlayer().leftUp(true);						
			} else if (action == TouchEvent.ACTION_MOVE) {
				// The 400 pixel split is half the 800 pixel screen, the same split
				// onSceneTouchEvent uses to choose between this method and OnTouchRight.
				if (pTouchAreaLocalX < 400) {
					mLevelSimulator.getPlayer().leftDown(false, true);						
					mLevelSimulator.getPlayer().RightUp(false);													
				} else {
					mLevelSimulator.getPlayer().leftUp(false);						
				}  
			}	
			
		}

	}


	/**
	 * Mirror of OnTouchLeft for the right half: a move keeps right pressed while x stays above
	 * 400, and releases it otherwise.
	 */
	public void OnTouchRight(int action, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		if (mLevelSimulator.getPlayer() != null) {

			if (action == TouchEvent.ACTION_DOWN) {
				mLevelSimulator.getPlayer().RightDown(true, false);
			} else if (action == TouchEvent.ACTION_UP) {
				mLevelSimulator.getPlayer().RightUp(true);						
			} else if (action == TouchEvent.ACTION_MOVE) {
                if (400 < pTouchAreaLocalX) {
                	mLevelSimulator.getPlayer().RightDown(false, true);
                	mLevelSimulator.getPlayer().leftUp(false);
				} else {
					mLevelSimulator.getPlayer().RightUp(false);						
				}  
			}		
			
		}
		
	}		
	
	/**
	 * Leaves simulation, doing nothing if none is running. On the update thread it stops stepping
	 * physics and asks the simulator to tear down; only when that reports finished is the layer
	 * detached, the mode cleared and the map layer restored.
	 */
	private void stopSmulator() {
		if (mSimulatorMode) {
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {

				// Unregistering first stops physics steps from reaching bodies that the remove
				// call is about to destroy.
				public void run() {
					// 시물레이터의 업데이트 루프를 멈춘다. 
					unregisterUpdateHandler(GameData.getInstance().getPhysicsWorld());				
			
					// 시물레이터 초기화가 모두 끝나면 시물레이터를 삭제한다. 
					mLevelSimulator.remove(new IDefaultListener() {
			
						public void finishied() {							
							mLevelSimulator.detachSelf();
							mSimulatorMode = false;
							
							// 레벨 타일이 연결되지 않았떼만 연결한다. 
							if (!mTiled.hasParent()) {
								// The hasParent guard keeps a second finish from attaching mTiled
								// twice.
								mTiledLayer.attachChild(mTiled);								
							}
							
						}

						public void started() {
						}
						
					});	
		
				}
				
			});
		}

	}

	/**
	 * Back key: stops the simulation, or outside it posts a message asking the activity to show
	 * the leave-editor dialog. The palette is shown again either way, and returning true consumes
	 * the key.
	 */
	@Override
	public boolean cancelKeyDown() {
		if (mSimulatorMode) {
			stopSmulator();
		}  else {
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {

				public void run() {
					BounceBallActivity.sendMessage(BounceBallConstants.DIALOG, BounceBallConstants.DIALOG_CANCEL_LEVELEDITOR_SHOW, 0);									
				}
				
			});					
		}
		
		// Runs even when the simulation teardown is still pending, so the palette returns at once.
		showBigTiled();
		
		return true;
	}
	
	/**
	 * Dispatches every touch not taken by a touch area. It steers the ball in simulator mode and
	 * paints cells otherwise. It returns false in both cases.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		if (mSimulatorMode) {
         		
			// The camera may scroll during simulation, so the scene x is shifted by its left edge
			// to get a screen x for the 400 pixel halves.
			float touchX = pSceneTouchEvent.getX() - GameData.getInstance().getCamera().getXMin();

			if (touchX < 400) {
				OnTouchLeft(pSceneTouchEvent.getAction(), touchX, pSceneTouchEvent.getY());				
			} else {
				OnTouchRight(pSceneTouchEvent.getAction(), touchX, pSceneTouchEvent.getY());							
			}	
			
		} else {  
			// Scene coordinates map to cells by integer division by 32, and only rows 2..14 are
			// paintable. For example, a touch at (100,70) gives cell (3,2), while y=50 gives row 1
			// and is ignored.
			int x = (int)(pSceneTouchEvent.getX() / 32);
			int y = (int)(pSceneTouchEvent.getY() / 32);

			// 생성할수 있는 영역인지 체크한다.
	        if (0 <= x && x <= WIDTH-1 && 2 <= y && y <= HEIGHT-1) {
	        	putTile(x, y, mSelectedObject, mSelectedID);
	        }			
		}
		// Returning false leaves the event unconsumed by the scene listener.
		return false;
	}

	@Override
	public void showChildren() {
		hideAnotherBigTileChildren();				

	}

	/**
	 * Collapses the child list of every palette entry. The cast means only BigTile instances may
	 * be attached to mBigTileLayer.
	 */
	private void hideAnotherBigTileChildren() {
		for (int i = 0; i < mBigTileLayer.getChildCount(); i++) {
			((BigTile)mBigTileLayer.getChildByIndex(i)).hideChildren();
		}		
	}

	/**
	 * Called by a palette tile when a kind is picked: it closes every open child list, stores what
	 * the next painted cell receives, and restores full opacity on all palette tiles.
	 */
	@Override
	public void selected(GameObjectEnum type, int tileID) {
		hideAnotherBigTileChildren();		
		
		mSelectedID = tileID;
		mSelectedObject = type;
		
		// 모든 빅타일을 불투명하게 되돌린다.
		for (int i = 0; i < mBigTileLayer.getChildCount(); i++) {
			mBigTileLayer.getChildByIndex(i).setAlpha(1f);
		}
		
	}
	
	@Override
	public Scene getScene() {
		return this;
	}

	/**
	 * The flag and the parent check together keep the buttons from being attached or registered
	 * twice when the menu is pressed repeatedly.
	 */
	private void showButtons() {

		if (!mPlayButton.hasParent() && !mIsShowButtons) {
			mIsShowButtons = true;
			
			attachChild(mPlayButton);    		
			registerTouchArea(mPlayButton);

			attachChild(mUploadButton);    		
			registerTouchArea(mUploadButton);
		}
	}

	/**
	 * Only detaches when the buttons are actually shown, so calls from play and upload are
	 * harmless when the menu is closed.
	 */
	private void hideButtons() {

		if (mPlayButton.hasParent() && mIsShowButtons) {
			mIsShowButtons = false;
			
			mPlayButton.detachSelf();
			unregisterTouchArea(mPlayButton);
			
			mUploadButton.detachSelf();
			unregisterTouchArea(mUploadButton);
		}		
		
	}	
	
	/**
	 * Moves the palette 64 pixels up, off screen, keeping its scroll x so showBigTiled restores
	 * the same view.
	 */
	private void hideBigTiled() {
		mShowBigTile = false;
		mBigTileLayer.setPosition(mBigTileLayer.getX(), -64);
	}
	
	private void showBigTiled() {
		mShowBigTile = true;
		mBigTileLayer.setPosition(mBigTileLayer.getX(), 0);
	}	

    /**
     * Validates the map, then starts the simulator. It needs a player, at least one star of any
     * kind, and a star switch whenever an ImStar is present; each failure shows its own alert.
     * Nothing starts if a simulation is already running or the recorded player cell is invalid.
     */
    private void play() {

    	// 플레이어 객체가 존재하는지 확인한다. 
    	boolean isFoundPlayer = false;
    	// The map itself is scanned here, rather than relying on playerX alone, before any star
    	// check runs.
    	int playerID = GameObjectEnum.Player.getValue();
    	for (int x = 0; x < WIDTH; x++) {
        	for (int y = 0; y < HEIGHT; y++) {
        		if (map[x][y] == playerID) {
        			isFoundPlayer = true;
        			break;
        		}
        	}    		
    	}
    	if (!isFoundPlayer) {
			UIUtil.AlertShow(null, GameData.getInstance().getContext().getResources().getString(R.string.tiled_no_player), false);
			return;    		
    	}
    	
    	// 별이 존재하는지 확인한다. 
    	if (0 >= (starCount + imStarCount + colorStarCount)) {
			UIUtil.AlertShow(null, GameData.getInstance().getContext().getResources().getString(R.string.tiled_no_star), false);
			return;    		
    	}
    	
    	// 투명 별 사용시 투명별 스위치가 존재하는지 확인한다. 
    	if ( 0 < imStarCount ) {
    		// Invisible stars need the SwitchStar, whose cell checkUniqueBrick records in
    		// startSwitchX and startSwitchY.
    		if (startSwitchX < 0 || startSwitchY < 0) {
    			UIUtil.AlertShow(null, GameData.getInstance().getContext().getResources().getString(R.string.tiled_no_starswitch), false);
    			return;
    		}    		
    	}
    	
    	// 이미 플레이 시뮬레이션 중이거나 플레이어 객체의 좌표가 제대로 설정되어 있지 않다면 처리 하지 않는다. 
        if (!mSimulatorMode && 0 <= playerX && 0 <= playerY) {

			// 나머지 레이어를 제거한다.
			mTiled.detachSelf();
			
			// 맵을 기반으로 레벨 시뮬레이터를 로드한다.
			mLevelSimulator.loadLevel(map);
			
			// 레벨 시뮬레이터 레이어를 표시한다.
        	attachChild(mLevelSimulator);									
			
        	// 레벨 시뮬레이터의 업데이트 루프를 등록하여 시작한다.
        	registerUpdateHandler(GameData.getInstance().getPhysicsWorld());								
        	
        	// 시뮬레이터 모드로 플래그를 전환한다.
        	mSimulatorMode = true;   
        	
        	// 시물레이션 플레이어 객체가 없다면 에러 메시지를 표시하고 시물레이션을 멈춘다. 
        	if (mLevelSimulator.getPlayer() == null) {
    			// The simulator built no player from the map, so the alert is shown and the
    			// just-started run is torn down again through stopSmulator.
    			UIUtil.AlertShow(null, GameData.getInstance().getContext().getResources().getString(R.string.tiled_no_player_exception), false);			
    			stopSmulator();	
    			return;
        	} else {
        		// Seeds the game's star totals with all three kinds, so the simulator can tell
        		// when every star has been eaten.
        		GameMap.SetTotalStarCount(starCount + imStarCount + colorStarCount);
        		GameMap.SetAteStarCount(0);
        	}
			
			// 플레이어 객체에 생태 상태수신자롤 등록한다. 
        	mLevelSimulator.getPlayer().setPlayerStatusListener(new IPlayerStatusListener() {
				
				// Set while the clear dialog is open, so repeated all-stars-eaten events show only
				// one dialog until OK resets it.
				private boolean isShowDialog;

				// Dying in the test run just resets the simulator level. It has no effect on the
				// editor state.
				public void onDie() {
					mLevelSimulator.reset(new IDefaultListener() {
						public void started() {
						}

						public void finishied() {
						}						
					});

				}
									
				public void onAllEatStarStart() {		
				}				

				// Reaching the clear state records the ad-area collision flag for the upload and
				// marks the level cleared, which is what upload checks.
				public void onAllEatStarFinish() {						
					if (!isShowDialog) {
						isShowDialog = true;
						
						// 광고 영역 충돌 유무를 가져온다. 
						mAdAreaCollision = mLevelSimulator.getPlayer().isAdAreaCollision();
						
						// Stores Math.random()*1000000 % 65535, a value from 0 up to 65534;
						// putTile and clearTiled set it back to 0 on any edit.
						mCleared.SetValue( (long)(Math.random() * 1000000 % 65535));
						UIUtil.AlertShow(null, GameData.getInstance().getContext().getResources().getString(R.string.tiled_clear), false, new DialogInterface.OnClickListener() {

			
							public void onClick(DialogInterface dialog, int whichButton) {
								isShowDialog = false;
							}
							
						});	
					}
				}

				public void onEatStar() {					
				}
			
			});
  
        	// The buttons and palette are put away only when a simulation actually started.
        	hideButtons();						
			hideBigTiled();						
        }
        	
    }

    /**
     * Uploads the current level: it requires a cleared flag above zero and a network connection,
     * then asks for a name on the UI thread. Validation and sending run on a new thread, and name
     * errors or a code 2 result reopen this dialog with a different prompt.
     */
    private void upload() {
    	
    	if (mCleared.GetDisplayValue() <= 0) {
			UIUtil.AlertShow(null, GameData.getInstance().getContext().getResources().getString(R.string.tiled_no_clear), false);			

	    	return;    	
    	} else if(!BackUpDatabase.isConnectedNetwork()) {
			UIUtil.AlertShow(null, GameData.getInstance().getContext().getResources().getString(R.string.tiled_no_network), false);			

	    	return;
    	}
    	
    	// 업로드시 필요한 정보를 입력받도록 입력창을 생성한다. 
    	GameData.getInstance().getActivity().runOnUiThread(new Runnable() {

			// Builds the name dialog with the pending prompt. The prompt is then reset to the
			// default, so an error message appears for one dialog only.
			public void run() {
		    	AlertDialog.Builder alert = UIUtil.CreateDialog();
		    	alert.setMessage(mDialogMsg);
		    	
		    	// 다이얼로그 메시지 초기화 
		    	mDialogMsg = GameData.getInstance().getContext().getResources().getString(R.string.tiled_input_name);
		    	
		    	// Input box 생성. 
		    	final EditText input = new EditText(GameData.getInstance().getContext());
		    	// The entered text is read only when OK is pressed, into mLevelName, which
		    	// tileDataUpload later sends.
		    	alert.setView(input);
		    	
		    	// 다이얼로그의 OK 버튼 신호 설정 
		    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					// Replaces any progress dialog still showing before opening a new one, then
					// moves validation and upload off the UI thread.
					public void onClick(DialogInterface dialog, int whichButton) {
		    			dialog.dismiss();

		    			// ProgressDialog를 생성 
		    			if (mProgress != null && mProgress.isShowing()) {
		    				mProgress.dismiss();
		    			}
		    			mProgress = ProgressDialog.show(GameData.getInstance().getContext(), null, 
		    					GameData.getInstance().getContext().getResources().getString(R.string.tiled_upload));	    			

		    			// 입력받은 레밸 이름을 변수에 저장한다. 
		    			mLevelName = input.getText().toString();
		    			
				    	// 쓰레드를 생성하여 실행한다.
				    	Thread thread = new Thread(new Runnable(){
		
							public void run() {
								// 레벨 이름의 타당성 검증 
								int findErrorChar = checkVaildLevelName(mLevelName);
								
								// A name passes when it contains no disallowed character and is 1
								// to 50 characters long. An empty name passes the character check
								// with 0, but fails the length check.
								if (findErrorChar == 0 && 1 <= mLevelName.length() && mLevelName.length() <= 50) {
									tileDataUpload(new ICallBack() {

										public void callback(int result, String message) {

											// Result codes from tileDataUpload's callback: 0 is
											// success, 2 asks for a new name, 6 is the code
											// produced when no account is available, and anything
											// else gets a generic alert.
											switch(result) {
											// On success it requests the share scene, then stops
											// any simulation, restores the palette and clears the
											// map for a fresh level.
											case 0:
												BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_SHARE, 1);		
												UIUtil.AlertShow(null, GameData.getInstance().getContext().getResources().getString(R.string.tiled_upload_code_1), false);												
												stopSmulator();
												showBigTiled();												
												clearTiled();												
												break;
											// Reopens the name dialog with the code 2 message as
											// its prompt.
											case 2:
												mDialogMsg = GameData.getInstance().getContext().getResources().getString(R.string.tiled_upload_code_2);
												mProgress.dismiss();
												upload();
												
												break;
											case 6:
												UIUtil.AlertShow(null, GameData.getInstance().getContext().getResources().getString(R.string.tiled_upload_code_6), false);												
												break;
											default:
												UIUtil.AlertShow(null, GameData.getInstance().getContext().getResources().getString(R.string.tiled_upload_code_default), false);												
												break;
											}
										}
										
									});									
								} else {
									// A rejected name reopens the dialog with the error prompt;
									// upload's own cleared and network checks run again first.
									mDialogMsg = GameData.getInstance().getContext().getResources().getString(R.string.tiled_input_name_error);
									mProgress.dismiss();
									upload();									
								}								
								
							}		
				    		
				    	});
				    	thread.start();		    			
					}
		    		
		    	});
		    				    		    	
		    	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		
					public void onClick(DialogInterface dialog, int whichButton) {
					}
					
				});
		    			
		    	alert.show();
			}
    		
    	});
    	
    }

    /**
     * Returns the first character that is not an ASCII letter, a digit or a member of mSpecialCh,
     * as its char code, or 0 if all pass. With mSpecialCh set to a single space, "My Level 2"
     * gives 0 and "lvl_1" gives 95, the code of '_'.
     */
    private int checkVaildLevelName(String pLevelName) {
    	int errorChar = 0;
    	char[] levelNameArr = pLevelName.toCharArray();
    	
    	for(char ch : levelNameArr) {
    		// Ranges are compared as chars, so accented or other non-ASCII letters fail here
    		// unless listed in mSpecialCh.
    		if ( ('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z') || ('0' <= ch && ch <= '9') || mSpecialCh.indexOf(ch) != -1) {
    			continue;
    		} else {
    			errorChar = ch;    			
    			break;
    		}    		
    	}
    	
    	return errorChar;
    }
    
	/**
	 * Writes the map as Tiled TMX XML, a 25 by 15 orthogonal map of 32 pixel tiles with one layer,
	 * into a string. It then fetches the account and uploads the string on a new thread, and
	 * reports the server result through resultCallBack on the engine's update thread.
	 */
	private int tileDataUpload(ICallBack resultCallBack) {

		int result = 0;
		StringWriter stringWriter = new StringWriter();
		XMLWriter xmlWriter = new XMLWriter(stringWriter);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {

			// The XML declaration is written straight into the StringWriter before XMLWriter emits
			// the root element.
			stringWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

			xmlWriter.startElement("map");
			xmlWriter.writeAttribute("version", "1.0");
			xmlWriter.writeAttribute("orientation", "orthogonal");
			xmlWriter.writeAttribute("width", WIDTH);
			xmlWriter.writeAttribute("height", HEIGHT);
			xmlWriter.writeAttribute("tilewidth", 32);
			xmlWriter.writeAttribute("tileheight", 32);

			xmlWriter.startElement("properties");
			// The properties element is always written; it gets an ad=false child only when the
			// simulated player touched the ad area.
			if (mAdAreaCollision) {
				xmlWriter.startElement("property");
				xmlWriter.writeAttribute("name", "ad");
				xmlWriter.writeAttribute("value", "false");
				xmlWriter.endElement();
			}
			xmlWriter.endElement();	
			xmlWriter.startElement("tileset");
			// firstgid 1 is why map stores ids from 1 and why putTile uses region tileID-1.
			xmlWriter.writeAttribute("firstgid", 1);
			xmlWriter.writeAttribute("name", "map_tiles");
			xmlWriter.writeAttribute("tilewidth", 32);
			xmlWriter.writeAttribute("tileheight", 32);

			xmlWriter.startElement("image");
			xmlWriter.writeAttribute("source", "../../img/map_tiles.png");
			xmlWriter.writeAttribute("width", 480);
			xmlWriter.writeAttribute("height", 320);
			xmlWriter.endElement();

			xmlWriter.endElement();

			xmlWriter.startElement("layer");
			xmlWriter.writeAttribute("name", "map");
			xmlWriter.writeAttribute("width", WIDTH);
			xmlWriter.writeAttribute("height", HEIGHT);

			xmlWriter.startElement("data");
			xmlWriter.writeAttribute("encoding", "base64");
			xmlWriter.writeAttribute("compression", "gzip");

			// Tile data follows TMX gzip layout: rows in order from y=0, x within each row, and
			// each gid as four little-endian bytes. That is 25*15*4 = 1500 bytes before
			// compression.
			OutputStream out = new GZIPOutputStream(baos);
			int LAST_BYTE = 0xFF;
            int gid = 0;

            for (int y = 0; y < HEIGHT; ++y)
                for (int x = 0; x < WIDTH; ++x) {
                	gid = map[x][y];
                	
                	// For example, gid 258 is written as bytes 2, 1, 0, 0.
                	out.write(gid & LAST_BYTE);
                	out.write((gid >> 8) & LAST_BYTE);
                	out.write((gid >> 16) & LAST_BYTE);
                	out.write((gid >> 24) & LAST_BYTE);
                }
            ((GZIPOutputStream) out).finish();

            // finish() above flushes the gzip trailer into baos first, so toByteArray holds the
            // complete stream before base64 encoding into the CDATA.
            xmlWriter.writeCDATA(new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));
			xmlWriter.endDocument();
			stringWriter.write("  ");
		} catch(Exception e) {
			e.printStackTrace();		
		}
		// Taken after the try block, so if an exception was printed the string holds whatever was
		// written up to that point.
		final String tmx = stringWriter.toString();

		// 현재 계정정보를 이용하여 파일을 업로드 한다. 
		try {
			// The account arrives asynchronously, and the upload then runs on its own thread, so
			// this method returns long before the server result exists.
			BounceBallActivity.getAccount(new ICallBack() {

				public void callback(final int resultCode, final String account) {
					
					new Thread(new Runnable() {
						public void run() {
							int result = 0;
							
							// No account yields code 6 without contacting the server; otherwise
							// the account is cached and sent with the XML and the entered level
							// name.
							if (account == null || account.equals("")) {
								result = 6;
							} else {
								// 계정정보 갱신 
								GameData.getInstance().setAccountCache(account);
								
								// 업로드 작업 
								result = RaonServer.UploadMap(account, tmx, mLevelName);
							}
	
							final int uploadResult = result;
							// The result is posted to the update thread, so the callback's scene
							// and simulator calls run there.
							GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
								public void run() {
									resultCallBack.callback(uploadResult, "");
								}
							});
						}
					}).start();

					
				}
				
			}, true);
		} catch (Exception e) {			
			e.printStackTrace();
		}

		// Runs as soon as the account request is started, not after the upload finishes.
		mProgress.dismiss();
		
		// This local result is never changed after its initial 0; real outcomes arrive only
		// through resultCallBack.
		return result;
	}

}
