/*
 * Loads and holds the game's textures for AndEngine in stages that callers trigger when needed:
 * the intro logo, the main-menu background and button, the world thumbnails, and the in-game
 * tileset and animation strips. Each load method is guarded by its own flag, so repeated calls do
 * nothing. Each one publishes its regions through public fields that other code reads directly.
 * Single images get their own BitmapTextureAtlas, while multi-frame images are packed into a
 * buildable atlas. World thumbnails come from a sprite sheet that loadTexturePack parses, so that
 * method has to run before loadWorld.
 */
package com.syvivel.data;

import android.content.Context;

import com.syvivel.bounceball.define.BounceBallConstants;

import org.andengine.engine.Engine;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.debug.Debug;

public class TextureData {


    /**
     * The context and engine given to the constructor. Every loader except loadTexturePack uses
     * them for asset access and the texture manager.
     */
    private Context mContext;
    private Engine mEngine;


    /**
     * One-shot flags, one per load method. Each flag is set to true before its loading starts, so
     * a second call returns at once even if the first call threw partway through.
     */
    private boolean loadedMain;
    private boolean loadedIntro;
    private boolean loadedWorld;
    private boolean loadedGame;


    public ITextureRegion mLogo;
    private BitmapTextureAtlas mBitmapLogo;

    public ITextureRegion mButton;
    private BitmapTextureAtlas mBitmapButton;

    public ITextureRegion mMainBackGround;
    private BitmapTextureAtlas mBitmapMainBackGround;


    /**
     * Thumbnail regions that loadWorld fills in world order, so mWorld[0] is world 1 and
     * mWorld[38] is world 39.
     */
    public ITextureRegion[] mWorld;


    /**
     * Appended only to the tileset asset path in loadGame; the other asset paths spell out ".png"
     * themselves.
     */
    public String mExt;

    public boolean mIsAmoled;

    public TiledTextureRegion mChain;
    private BuildableBitmapTextureAtlas mRepeating;

    public TiledTextureRegion mTileset;
    private BuildableBitmapTextureAtlas mBitmapTilset;

    public TiledTextureRegion mAniJump;
    public TiledTextureRegion mAniRight;
    public TiledTextureRegion mAniLeft;

    public TiledTextureRegion mAniTeleport;
    public TiledTextureRegion mAniShadowPartner;

    private BuildableBitmapTextureAtlas mBitmapAni;

    /**
     * Regions of the packed sprite sheet, looked up by the ids in TexturePacker. It stays null
     * until loadTexturePack succeeds.
     */
    private TexturePackTextureRegionLibrary mSpritesheetTexturePackTextureRegionLibrary;


    public TextureData(Context pContext, Engine pEngine) {
        this.mContext = pContext;
        this.mEngine = pEngine;

        this.loadedMain = false;
        this.loadedIntro = false;
        this.loadedWorld = false;

        // mIsAmoled ends up true, because the block below always runs after this reset.
        this.mIsAmoled = false;

        {
            this.mIsAmoled = true;
        }

        this.mExt = ".png";

    }


    /**
     * Parses img/texturePack.xml from the assets, loads its texture and keeps its region library
     * for getTexturePack. It reaches the engine and context through the GameData singleton rather
     * than the fields. A parse error is only logged, which leaves the library null.
     */
    public void loadTexturePack() {

        try {
            final TexturePackLoader texturePackLoader = new TexturePackLoader(GameData.getInstance().getEngine().getTextureManager(), "img/");
            final TexturePack spritesheetTexturePack = texturePackLoader.loadFromAsset(GameData.getInstance().getContext().getAssets(), "texturePack.xml");

            spritesheetTexturePack.loadTexture();

            mSpritesheetTexturePackTextureRegionLibrary = spritesheetTexturePack
                    .getTexturePackTextureRegionLibrary();

        } catch (final TexturePackParseException e) {
            Debug.e(e);
        }
    }


    /**
     * Returns the sprite-sheet region whose id is pID, one of the TexturePacker constants. Calling
     * it before loadTexturePack has stored a library throws NullPointerException.
     */
    public TexturePackerTextureRegion getTexturePack(int pID) {
        return mSpritesheetTexturePackTextureRegionLibrary.get( pID );
    }


    public void loadIntro() {
        if( false == this.loadedIntro )
        {
            this.loadedIntro = true;

            {
                // The atlas holds only the logo, placed at the top-left corner with
                // nearest-neighbour sampling; load() then hands the atlas to the texture manager.
                this.mBitmapLogo = new BitmapTextureAtlas(this.mEngine.getTextureManager(), 572, 47, TextureOptions.NEAREST);
                this.mLogo = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapLogo, this.mContext, "img/logo.png" , 0, 0);
                this.mBitmapLogo.load();
            }
        }
    }

    public void loadMain() {
        if( false == this.loadedMain )
        {
            this.loadedMain = true;

            {
                // The background goes at offset 0,0, so it must fit inside this 800 by 480 atlas.
                this.mBitmapMainBackGround = new BitmapTextureAtlas(this.mEngine.getTextureManager(), 800, 480, TextureOptions.NEAREST);
                this.mMainBackGround = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapMainBackGround, this.mContext, "img/main/background.png" , 0, 0);
                this.mBitmapMainBackGround.load();
            }

            {
                // Bilinear filtering here, unlike the background, smooths the button when it is
                // drawn scaled.
                this.mBitmapButton = new BitmapTextureAtlas(this.mEngine.getTextureManager(), 270, 80, TextureOptions.BILINEAR);
                this.mButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapButton, this.mContext, "img/main/button.png" , 0, 0);
                this.mBitmapButton.load();
            }

        }
    }


    public void loadWorld() {
        if( false == this.loadedWorld )
        {
            this.loadedWorld = true;

            {
                // An existing array is kept. Its length comes from WORLD_NAME and must be at least
                // 39, or the writes below overrun it with ArrayIndexOutOfBoundsException.
                if( null == this.mWorld ) {
                    this.mWorld = new ITextureRegion[ BounceBallConstants.WORLD_NAME.length ];
                }

                // The ids are not in world order (WORLD2_ID is 117, WORLD10_ID is 107), so each
                // slot names its constant explicitly. aCount runs from 0 to 39, which gives
                // mWorld[1] region 117 and mWorld[9] region 107.
                int aCount = 0;

                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD1_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD2_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD3_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD4_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD5_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD6_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD7_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD8_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD9_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD10_ID );

                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD11_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD12_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD13_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD14_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD15_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD16_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD17_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD18_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD19_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD20_ID );

                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD21_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD22_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD23_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD24_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD25_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD26_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD27_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD28_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD29_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD30_ID );

                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD31_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD32_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD33_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD34_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD35_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD36_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD37_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD38_ID );
                this.mWorld[aCount++] = this.getTexturePack( TexturePacker.WORLD39_ID );

            }
        }
    }


    public void loadGame() {
        if( false == this.loadedGame )
        {
            this.loadedGame = true;

            {
                // A 512 by 512 atlas whose image is cut into a 15 by 15 grid, giving 225 tiles in
                // one TiledTextureRegion. The asset name gets mExt appended.
                this.mBitmapTilset = new BuildableBitmapTextureAtlas(this.mEngine.getTextureManager(), 512, 512, TextureOptions.NEAREST);
                this.mTileset = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBitmapTilset, this.mContext, "img/map_tiles"+ this.mExt , 15, 15);
                try {
                    // A buildable atlas places its sources only when it is built, so build must
                    // come after every createTiledFromAsset call and before load. Any exception
                    // skips load and is only logged.
                    this.mBitmapTilset.build( new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
                    this.mBitmapTilset.load();
                } catch (final Exception e) {
                    Debug.e(e);
                }
            }

            {
                // Five animation strips share this 512 by 128 atlas: four with 4 by 1 frames and
                // the shadow partner with 6 by 2 frames. The builder has to fit all of them or
                // build throws.
                this.mBitmapAni = new BuildableBitmapTextureAtlas(this.mEngine.getTextureManager(), 512, 128, TextureOptions.BILINEAR);
                this.mAniJump = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBitmapAni, this.mContext, "img/ani/jump.png", 4, 1);
                this.mAniRight = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBitmapAni, this.mContext, "img/ani/right.png", 4, 1);
                this.mAniLeft = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBitmapAni, this.mContext, "img/ani/left.png", 4, 1);

                this.mAniTeleport = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBitmapAni, this.mContext, "img/ani/teleport.png" , 4, 1);
                this.mAniShadowPartner = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBitmapAni, this.mContext, "img/ani/shadowPartner.png" , 6, 2);

                try {
                    // The same builder as the tileset's except for the last argument, which
                    // AndEngine takes as padding around each source. Only
                    // TextureAtlasBuilderException is caught here, so other exceptions propagate.
                    this.mBitmapAni.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 1));
                    this.mBitmapAni.load();
                } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
                    Debug.e(e);
                }
            }
        }
    }

}
