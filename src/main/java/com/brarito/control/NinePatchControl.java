/*
 * Draws a resizable panel from nine texture regions: fixed corners, edges stretched along one axis
 * and a centre stretched both ways. recomputeSizes turns each source region's pixel size into a
 * border size scaled by screen height over 1080, the shared and per-side scales, sizeFactorX/Y and
 * the margin flag, then caps each at half the control. setWidth, setHeight, init and setBackground
 * all rerun it. drawPatches lays the regions out from those cached sizes, and DialogStyle mirrors
 * the left-hand regions when right-hand ones are missing.
 */
package com.brarito.control;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.milelia.LayoutManager;
import ui.stage.NestedControl;

public class NinePatchControl extends BaseControl
{
	public DialogStyle patches;
	/**
	 * Cached border sizes, valid only after recomputeSizes; centerWidth and centerHeight are what
	 * the borders leave.
	 */
	public float leftWidth, rightWidth, topHeight, bottomHeight, centerHeight, centerWidth;
	public float
			scale = 1,
			leftScale = 1,
			rightScale = 1,
			bottomScale = 1,
			topScale = 1;
	/** Scales the side borders (X) and the top and bottom borders (Y) on top of the above. */
	public float sizeFactorX = 1, sizeFactorY = 1;
	/** 1 keeps the border on that side of the screen, 0 drops it (a panel flush with the edge). */
	public float leftMargin = 1, rightMargin = 1, topMargin = 1, bottomMargin = 1;

	public NinePatchControl(NestedControl parent, float width, float height, DialogStyle bubbleStyle) {
		super(parent);

		// Set before the size calls below so their recomputeSizes sees the style.
		this.patches = bubbleStyle;
		setWidth(LayoutManager.toMinPixels(width));
		setHeight(LayoutManager.toMinPixels(height));
	}

	@Override
	public void drawContent(SpriteBatch batch, float parentAlpha) {
		if (patches == null)
			return;
		drawPatches(batch, getX(), getY());
	}

	@Override
	public void init() {
		super.init();

		recomputeSizes();
	}

	@Override
	public void setHeight(float height) {
		super.setHeight(height);

		recomputeSizes();
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);

		recomputeSizes();
	}

	public DialogStyle getPatches() {
		return patches;
	}

	public void drawPatches(SpriteBatch batch, float x, float y) {
		//Draw center
		batch.draw(DialogStyle.getCenter(patches),
				x + leftWidth, y + topHeight,
				getWidth() - leftWidth - rightWidth, getHeight() - bottomHeight - topHeight);

		//Draw bottom row and sides
		batch.draw(DialogStyle.getBottomLeft(patches),
				x, y,
				leftWidth, topHeight);
		batch.draw(DialogStyle.getBottomRight(patches),
				x + getWidth() - rightWidth, y,
				rightWidth, topHeight);
		batch.draw(DialogStyle.getBottom(patches),
				x + leftWidth, y,
				centerWidth, topHeight);
		batch.draw(DialogStyle.getLeft(patches),
				x, y + topHeight,
				leftWidth, centerHeight);
		batch.draw(DialogStyle.getRight(patches),
				x + getWidth() - rightWidth, y + topHeight,
				rightWidth, centerHeight);

		//Draw top row
		batch.draw(DialogStyle.getTopLeft(patches),
				x, y + getHeight() - bottomHeight,
				leftWidth, bottomHeight);
		batch.draw(DialogStyle.getTopRight(patches),
				x + getWidth() - rightWidth, y + getHeight() - bottomHeight,
				rightWidth, bottomHeight);
		batch.draw(DialogStyle.getTop(patches),
				x + leftWidth, y + getHeight() - bottomHeight,
				centerWidth, bottomHeight);
	}

	public void recomputeSizes() {
		// Lets the size setters run before a style exists; the border sizes keep their previous
		// values until one is set.
		if (patches == null)
			return;
		// E.g. at a 540 screen height with scale 1, a 40-pixel-wide corner gives leftWidth 20, a
		// leftMargin of 0 makes it 0, and in a 30-wide control the cap cuts 20 to 15.
		float factorHeight = (LayoutManager.getHeight() / 1080.0f) * scale;
		leftWidth = DialogStyle.getBottomLeft(patches).getRegionWidth() * factorHeight * leftScale;
		leftWidth *= sizeFactorX * leftMargin;
		leftWidth = Math.min(leftWidth, getWidth() / 2.0f);
		rightWidth = DialogStyle.getBottomRight(patches).getRegionWidth() * factorHeight * rightScale;
		rightWidth *= sizeFactorX * rightMargin;
		rightWidth = Math.min(rightWidth, getWidth() / 2.0f);
		bottomHeight = DialogStyle.getTopLeft(patches).getRegionHeight() * factorHeight * bottomScale;
		// bottomHeight is the row drawn along the top edge, topHeight the one along the bottom
		bottomHeight *= sizeFactorY * topMargin;
		bottomHeight = Math.min(bottomHeight, getHeight() / 2.0f);
		// The bottom row's height and leftWidth both read the bottom-left corner, while the top
		// row reads the top-left corner.
		topHeight = DialogStyle.getBottomLeft(patches).getRegionHeight() * factorHeight * topScale;
		topHeight *= sizeFactorY * bottomMargin;
		topHeight = Math.min(topHeight, getHeight() / 2.0f);

		// Each border is capped at half the size, so for a non-negative size the centre is never
		// negative and reaches zero only when both caps apply.
		centerHeight = getHeight() - topHeight - bottomHeight;
		centerWidth = getWidth() - leftWidth - rightWidth;
	}

	public void setPatches(DialogStyle patches) {
		// Does not resize the borders; call setBackground, or recomputeSizes afterwards.
		this.patches = patches;
	}

	/** Applies changed side margins to the border sizes. */
	public void applyMargins() {
		// The margin fields are plain public fields, so changing them has no effect on drawing
		// until this or another recomputeSizes call.
		recomputeSizes();
	}

	/** Swaps the style and sizes the borders for it. */
	public void setBackground(DialogStyle style) {
		setPatches(style);
		recomputeSizes();
	}

	public static class DialogStyle
	{
		public com.badlogic.gdx.graphics.g2d.TextureRegion bottomLeft, bottomRight, bottom, left, center, right, top, topLeft, topRight;

		/**
		 * Arguments run row by row from top-left to bottom-right. topRight, right and bottomRight
		 * may be null and are then filled by flipMissingRegions.
		 */
		public DialogStyle(com.badlogic.gdx.graphics.g2d.TextureRegion topLeft, com.badlogic.gdx.graphics.g2d.TextureRegion top,
						   com.badlogic.gdx.graphics.g2d.TextureRegion topRight, com.badlogic.gdx.graphics.g2d.TextureRegion left,
						   com.badlogic.gdx.graphics.g2d.TextureRegion center, com.badlogic.gdx.graphics.g2d.TextureRegion right,
						   com.badlogic.gdx.graphics.g2d.TextureRegion bottomLeft, com.badlogic.gdx.graphics.g2d.TextureRegion bottom,
						   com.badlogic.gdx.graphics.g2d.TextureRegion bottomRight) {
			this.topLeft = topLeft;
			this.top = top;
			this.topRight = topRight;
			this.left = left;
			this.center = center;
			this.right = right;
			this.bottomLeft = bottomLeft;
			this.bottom = bottom;
			this.bottomRight = bottomRight;
			flipMissingRegions();
		}

		public static com.badlogic.gdx.graphics.g2d.TextureRegion getBottomLeft(DialogStyle patches) {
			return patches.bottomLeft;
		}

		public static com.badlogic.gdx.graphics.g2d.TextureRegion getBottomRight(DialogStyle patches) {
			return patches.bottomRight;
		}

		public static com.badlogic.gdx.graphics.g2d.TextureRegion getTopLeft(DialogStyle patches) {
			return patches.topLeft;
		}

		public static com.badlogic.gdx.graphics.g2d.TextureRegion getCenter(DialogStyle dialogStyle) {
			return dialogStyle.center;
		}

		public static com.badlogic.gdx.graphics.g2d.TextureRegion getBottom(DialogStyle patches) {
			return patches.bottom;
		}

		public static com.badlogic.gdx.graphics.g2d.TextureRegion getLeft(DialogStyle patches) {
			return patches.left;
		}

		public static com.badlogic.gdx.graphics.g2d.TextureRegion getRight(DialogStyle patches) {
			return patches.right;
		}

		public static com.badlogic.gdx.graphics.g2d.TextureRegion getTopRight(DialogStyle patches) {
			return patches.topRight;
		}

		public static com.badlogic.gdx.graphics.g2d.TextureRegion getTop(DialogStyle patches) {
			return patches.top;
		}

		public final void flipMissingRegions() {
			if (topRight == null) {
				// Copying before flipping leaves the left-hand region unflipped, so one atlas
				// region serves both sides.
				topRight = new com.badlogic.gdx.graphics.g2d.TextureRegion(topLeft);
				topRight.flip(true, false);
			}
			if (right == null) {
				right = new com.badlogic.gdx.graphics.g2d.TextureRegion(left);
				right.flip(true, false);
			}
			if (bottomRight == null) {
				bottomRight = new com.badlogic.gdx.graphics.g2d.TextureRegion(bottomLeft);
				bottomRight.flip(true, false);
			}
		}
	}
}
