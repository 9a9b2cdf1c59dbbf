/*
 * Draws a rotating panel with a picture centered horizontally and placed half a border width above
 * the panel's origin, rotated with the panel. init sets the picture width to
 * LayoutManager.scale(textureScale) and takes the height from the texture's proportions, and
 * getExtraHeight reports that height as extra panel space.
 */
package com.brarito.control;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.brarito.milelia.LayoutManager;
import ui.stage.NestedControl;
import app.text.OutlinedFont;

/**
 * A rotating panel that also draws a texture scale(textureScale) wide, with its height following the
 * texture's proportions.
 */
public class ScaledTextureControl extends RotatingPanel {
	public final float textureScale;
	public float drawWidth;
	public float drawHeight;
	public final TextureRegion texture;

	public ScaledTextureControl (NestedControl parent, TextureRegion region, float scale, float minWidth,
			float minHeight, NinePatchControl.DialogStyle nineStyle, String text, OutlinedFont.Style textStyle, float centerX, float centerY) {
		super(parent, minWidth, minHeight, nineStyle, text, textStyle, centerX, centerY);
		// The texture and scale are assigned before init is called again, because the earlier call
		// from the super constructor skipped the sizing.
		this.texture = region;
		textureScale = scale;
		init();
	}

	@Override
	public void drawContent (SpriteBatch batch, float stateTime) {
		super.drawContent(batch, stateTime);
	}

	@Override
	public void drawAfterText (SpriteBatch batch, Vector2 origin) {
		// For example, a panel 200 wide and a picture 120 wide give a 40 offset. The rotation
		// origin is the picture's own bottom-left corner.
		batch.draw(texture, origin.x + (getWidth() - drawWidth) * 0.5f,
				(origin.y + RotatingPanel.getBorderWidth() * 0.5f), 0, 0, drawWidth, drawHeight, 1, 1,
				bounds.rotation);
	}

	@Override
	public float getExtraHeight () {
		return drawHeight;
	}

@Override
public float getTextRatio() {
	return 0.93f;
}
@Override
	public void init () {
		super.init();
		// The texture is still unset when the super constructor calls this.
		if (texture != null) {
			drawWidth = LayoutManager.scale(textureScale);
			drawHeight = LayoutManager.heightForWidth(drawWidth, texture);
			// The panel is refreshed only once the picture size is known.
			refresh();
		}
	}
@Override
public boolean touchDown(int x, int y, int pointer, int button) {
	return super.touchDown(x, y, pointer, button);
}
}
