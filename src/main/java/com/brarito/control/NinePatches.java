package com.brarito.control;

import com.badlogic.gdx.graphics.g2d.j_2;
import com.brarito.milelia.LayoutManager;
import ui.stage.NestedControl;

/**
 * Draws a DialogStyle as nine regions: corners at a scaled fixed size, edges and centre filling
 * the rest.
 */
public class NinePatches extends BaseControl
{
	public DialogStyle patches;
	public float leftWidth, rightWidth, topHeight, bottomHeight, centerHeight, centerWidth;
	public float
			scale = 1,
			leftScale = 1,
			rightScale = 1,
			bottomScale = 1,
			topScale = 1;

	/**
	 * Sizes are in layout units and converted here; each setter recomputes the border sizes.
	 */
	public NinePatches(NestedControl parent, float width, float height, DialogStyle bubbleStyle) {
		super(parent);

		this.patches = bubbleStyle;
		setWidth(LayoutManager.toMinPixels(width));
		setHeight(LayoutManager.toMinPixels(height));
	}

	@Override
	public void drawContent(j_2 batch, float parentAlpha) {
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

	/**
	 * topHeight sizes the row drawn at y and bottomHeight the row at the far edge. recomputeSizes
	 * takes them from different corner regions.
	 */
	public void drawPatches(j_2 batch, float x, float y) {
		//Draw center
		batch.B(DialogStyle.getCenter(patches),
				x + leftWidth, y + topHeight,
				getWidth() - leftWidth - rightWidth, getHeight() - bottomHeight - topHeight);

		//Draw bottom row and sides
		batch.B(DialogStyle.getBottomLeft(patches),
				x, y,
				leftWidth, topHeight);
		batch.B(DialogStyle.getBottomRight(patches),
				x + getWidth() - rightWidth, y,
				rightWidth, topHeight);
		batch.B(DialogStyle.getBottom(patches),
				x + leftWidth, y,
				centerWidth, topHeight);
		batch.B(DialogStyle.getLeft(patches),
				x, y + topHeight,
				leftWidth, centerHeight);
		batch.B(DialogStyle.getRight(patches),
				x + getWidth() - rightWidth, y + topHeight,
				rightWidth, centerHeight);

		//Draw top row
		batch.B(DialogStyle.getTopLeft(patches),
				x, y + getHeight() - bottomHeight,
				leftWidth, bottomHeight);
		batch.B(DialogStyle.getTopRight(patches),
				x + getWidth() - rightWidth, y + getHeight() - bottomHeight,
				rightWidth, bottomHeight);
		batch.B(DialogStyle.getTop(patches),
				x + leftWidth, y + getHeight() - bottomHeight,
				centerWidth, bottomHeight);
	}

	/**
	 * Region sizes are scaled to screen height relative to 1080. With a 720-high screen and scale
	 * 1 the factor is 0.667, so a 30-pixel corner becomes 20.
	 */
	public void recomputeSizes() {
		// setPatches does not call this, so a new style keeps the old sizes until init or a size
		// setter runs.
		if (patches == null)
			return;
		float factorHeight = (LayoutManager.getHeight() / 1080.0f) * scale;
		leftWidth = DialogStyle.getBottomLeft(patches).c() * factorHeight * leftScale;
		// Each border is capped at half the control, so opposite borders never overlap and the
		// centre width and height never go below zero.
		leftWidth = Math.min(leftWidth, getWidth() / 2.0f);
		rightWidth = DialogStyle.getBottomRight(patches).c() * factorHeight * rightScale;
		rightWidth = Math.min(rightWidth, getWidth() / 2.0f);
		bottomHeight = DialogStyle.getTopLeft(patches).b() * factorHeight * bottomScale;
		bottomHeight = Math.min(bottomHeight, getHeight() / 2.0f);
		topHeight = DialogStyle.getBottomLeft(patches).b() * factorHeight * topScale;
		topHeight = Math.min(topHeight, getHeight() / 2.0f);

		centerHeight = getHeight() - topHeight - bottomHeight;
		centerWidth = getWidth() - leftWidth - rightWidth;
	}

	public void setPatches(DialogStyle patches) {
		this.patches = patches;
	}

	/**
	 * Nine regions. Right-hand regions may be null if their left-hand counterparts are given.
	 */
	public static class DialogStyle
	{
		public com.badlogic.gdx.graphics.g2d.l_2 bottomLeft, bottomRight, bottom, left, center, right, top, topLeft, topRight;

		public DialogStyle(com.badlogic.gdx.graphics.g2d.l_2 topLeft, com.badlogic.gdx.graphics.g2d.l_2 top,
						   com.badlogic.gdx.graphics.g2d.l_2 topRight, com.badlogic.gdx.graphics.g2d.l_2 left,
						   com.badlogic.gdx.graphics.g2d.l_2 center, com.badlogic.gdx.graphics.g2d.l_2 right,
						   com.badlogic.gdx.graphics.g2d.l_2 bottomLeft, com.badlogic.gdx.graphics.g2d.l_2 bottom,
						   com.badlogic.gdx.graphics.g2d.l_2 bottomRight) {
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

		public static com.badlogic.gdx.graphics.g2d.l_2 getBottomLeft(DialogStyle patches) {
			return patches.bottomLeft;
		}

		public static com.badlogic.gdx.graphics.g2d.l_2 getBottomRight(DialogStyle patches) {
			return patches.bottomRight;
		}

		public static com.badlogic.gdx.graphics.g2d.l_2 getTopLeft(DialogStyle patches) {
			return patches.topLeft;
		}

		public static com.badlogic.gdx.graphics.g2d.l_2 getCenter(DialogStyle dialogStyle) {
			return dialogStyle.center;
		}

		public static com.badlogic.gdx.graphics.g2d.l_2 getBottom(DialogStyle patches) {
			return patches.bottom;
		}

		public static com.badlogic.gdx.graphics.g2d.l_2 getLeft(DialogStyle patches) {
			return patches.left;
		}

		public static com.badlogic.gdx.graphics.g2d.l_2 getRight(DialogStyle patches) {
			return patches.right;
		}

		public static com.badlogic.gdx.graphics.g2d.l_2 getTopRight(DialogStyle patches) {
			return patches.topRight;
		}

		public static com.badlogic.gdx.graphics.g2d.l_2 getTop(DialogStyle patches) {
			return patches.top;
		}

		/**
		 * Each null right-hand region is built from its left-hand counterpart; regions that were
		 * supplied are kept as given.
		 */
		public final void flipMissingRegions() {
			if (topRight == null) {
				topRight = new com.badlogic.gdx.graphics.g2d.l_2(topLeft);
				topRight.a(true, false);
			}
			if (right == null) {
				right = new com.badlogic.gdx.graphics.g2d.l_2(left);
				right.a(true, false);
			}
			if (bottomRight == null) {
				bottomRight = new com.badlogic.gdx.graphics.g2d.l_2(bottomLeft);
				bottomRight.a(true, false);
			}
		}
	}
}
