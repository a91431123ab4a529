/*
 * Draws a 230 by 230 world-selection tile with three star sprites along its bottom and three
 * difficulty labels below it. setClearScore then picks which of them show for a clear score from 0
 * to 3. All six child sprites are built in the constructor and stay visible until setClearScore
 * hides some of them.
 */
package com.syvivel.bounceball.ui;

import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;

public class WorldButton extends Sprite {
	ITextureRegion starTexture;
	ITextureRegion easyTexture;
	ITextureRegion hardTexture;
	ITextureRegion perfectTexture;

	Sprite easyText;
	Sprite hardText;
	Sprite perfectText;
	
	Sprite easyStar;
	Sprite hardStar;
	Sprite perfectStar;

	static int Width = 230;
	static int Height = 230;

	public WorldButton(float x, float y, ITextureRegion pTexture) {
		super(x, y, Width, Height, pTexture, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		if (starTexture == null)
			starTexture = GameData.getInstance().getTexturePack(TexturePacker.WORLD_STAR_ID);

		// Stars are centered on fixed points: the middle one at (115, 202), where 115 is Width /
		// 2, and the side ones at (60, 215) and (170, 215). A 40-pixel star puts the middle one at
		// x = 115 - 20 = 95.
		easyStar = new Sprite(115 - starTexture.getWidth() / 2,
				202 - starTexture.getHeight() / 2, starTexture, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		hardStar = new Sprite(60 - starTexture.getWidth() / 2, 215
				- starTexture.getHeight() / 2, starTexture, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		perfectStar = new Sprite(170 - starTexture.getWidth() / 2, 215
				- starTexture.getHeight() / 2, starTexture, GameData.getInstance().getEngine().getVertexBufferObjectManager());

		this.attachChild(easyStar);
		this.attachChild(hardStar);
		this.attachChild(perfectStar);

		// The side stars are drawn at 80 percent size.
		hardStar.setScale(0.8f);
		perfectStar.setScale(0.8f);

		if (easyTexture == null)
			easyTexture = GameData.getInstance().getTexturePack(TexturePacker.WORLD_EASY_ID);

		// Each label sits at y = Height, just below the tile, centered across it: a 100-wide
		// texture gives x = 115 - 50 = 65. The three labels overlap there, and setClearScore shows
		// at most one of them.
		easyText = new Sprite(Width / 2 - easyTexture.getWidth() / 2, Height,
				easyTexture, GameData.getInstance().getEngine().getVertexBufferObjectManager());

		if (hardTexture == null)
			hardTexture = GameData.getInstance().getTexturePack(TexturePacker.WORLD_HARD_ID);

		hardText = new Sprite(Width / 2 - hardTexture.getWidth() / 2, Height,
				hardTexture, GameData.getInstance().getEngine().getVertexBufferObjectManager());

		if (perfectTexture == null)
			perfectTexture = GameData.getInstance().getTexturePack(TexturePacker.WORLD_PERFECT_ID);

		perfectText = new Sprite(Width / 2 - perfectTexture.getWidth() / 2,
				Height, perfectTexture, GameData.getInstance().getEngine().getVertexBufferObjectManager());

		this.attachChild(easyText);
		this.attachChild(hardText);
		this.attachChild(perfectText);
	}

	/**
	 * Scores 1 to 3 show that many stars and one label: easy for 1, hard for 2, perfect for 3. A
	 * score of 0 hides all six sprites, and any other value changes nothing.
	 */
	public void setClearScore(int score) {
		if (score == 0) {
			easyStar.setVisible(false);
			hardStar.setVisible(false);
			perfectStar.setVisible(false);

			easyText.setVisible(false);
			hardText.setVisible(false);
			perfectText.setVisible(false);
		} else if (score == 1) {
			easyStar.setVisible(true);
			hardStar.setVisible(false);
			perfectStar.setVisible(false);
			
			easyText.setVisible(true);
			hardText.setVisible(false);
			perfectText.setVisible(false);
		} else if (score == 2) {
			easyStar.setVisible(true);
			hardStar.setVisible(true);
			perfectStar.setVisible(false);

			easyText.setVisible(false);
			hardText.setVisible(true);
			perfectText.setVisible(false);
		} else if (score == 3) {
			easyStar.setVisible(true);
			hardStar.setVisible(true);
			perfectStar.setVisible(true);

			easyText.setVisible(false);
			hardText.setVisible(false);
			perfectText.setVisible(true);
		}
	}

}
