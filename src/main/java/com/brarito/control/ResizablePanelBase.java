/*
 * A panel drawn as three texture segments stretched along one axis: two end caps whose combined
 * length is minSize, split in proportion to their source textures, and a middle segment that takes
 * the remaining length. updateRatios computes the split from the region sizes. setHeight and
 * setWidth fill the segment sizes for the active orientation, and drawSegments draws from those
 * sizes. This means the orientation must be set before the panel is resized.
 */
package com.brarito.control;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.LayoutManager;
import ui.stage.NestedControl;

public class ResizablePanelBase extends BaseControl
{
	public Orientation orientation = Orientation.VERTICAL;
	public float horizontalSplit;
	public float verticalSplit;
	
	public float minSize;

	/**
	 * Index 0 and 2 hold the end caps and index 1 holds the stretched middle. The values are only
	 * filled when setHeight or setWidth runs in the matching orientation.
	 */
	public float[] verticalSizes = new float[3];
	public float[] horizontalSizes = new float[3];

	public boolean drawDividers = false;

	public TextureRegion bottomTexture;
	public TextureRegion middleTexture;
	public TextureRegion topTexture;
	public TextureRegion centerTexture;
	public TextureRegion leftTexture;
	public TextureRegion rightTexture;
	
	public static enum Orientation
	{
		VERTICAL, HORIZONTAL
	}

	public ResizablePanelBase(
		NestedControl container, TextureRegion middle, TextureRegion bottom, TextureRegion top,
			TextureRegion center, TextureRegion left, TextureRegion right, boolean drawDividers
	)
	{
		super(container);
		
		middleTexture = middle;
		bottomTexture = bottom;
		topTexture = top;
		centerTexture = center;
		// A missing side is made by mirroring the other one, so at least one of left and right
		// must be given.
		leftTexture = (left == null) ? flipHorizontally(right) : left;
		rightTexture = (right == null) ? flipHorizontally(left) : right;
		this.drawDividers = drawDividers;
		
		// The minimum length is 20% of the screen's short side.
		setMinSize((float)(LayoutManager.getShortSide() * 0.2));

		updateRatios();
	}

	@Override
	public void drawContent(final SpriteBatch batch, final float parentAlpha)
	{
		// The segments are drawn here only when dividers are enabled. render and renderSegments
		// draw them regardless.
		if (drawDividers)
		{
			drawSegments(batch);
		}
	}

	public void renderSegments(final Batch batch)
	{
		drawSegments(batch);
	}

	/** Draws the panel's segments, as renderSegments. */
	public void render(final Batch batch)
	{
		renderSegments(batch);
	}

	@Override
	public void setHeight(float newHeight)
	{
		if (orientation == Orientation.VERTICAL)
		{
			// Heights below minSize are raised to it, so the middle segment never has negative
			// length. For example, with minSize 200 and region heights bottom 30 and top 10,
			// verticalSplit is 0.75, so sizes[0] = 50, sizes[2] = 150, and a height of 500 gives a
			// middle of 300.
			newHeight = Math.max(newHeight, minSize);
			verticalSizes[0] = (1 - verticalSplit) * minSize;
			verticalSizes[2] = verticalSplit * minSize;
			verticalSizes[1] = newHeight - (verticalSizes[0] + verticalSizes[2]);
		}
		super.setHeight(newHeight);
	}

	@Override
	public void setWidth(float newWidth)
	{
		if (orientation == Orientation.HORIZONTAL)
		{
			newWidth = Math.max(newWidth, minSize);
			horizontalSizes[0] = horizontalSplit * minSize;
			horizontalSizes[2] = (1 - horizontalSplit) * minSize;
			horizontalSizes[1] = newWidth - (horizontalSizes[0] + horizontalSizes[2]);
		}
		super.setWidth(newWidth);
	}

	public final void drawSegments(final Batch batch)
	{
		if (orientation == Orientation.VERTICAL)
		{
			// Drawing starts at getY(), where the top texture is drawn using the top region's
			// share of minSize.
			batch.draw(topTexture, getX(), getY(), getWidth(), verticalSizes[0]);
			batch.draw(
				middleTexture, getX(), getY() + verticalSizes[0], getWidth(), verticalSizes[1]
			);
			batch.draw(
				bottomTexture, getX(), getY() + verticalSizes[0] + verticalSizes[1],
					getWidth(), verticalSizes[2]
			);
		}
		else
		{
			batch.draw(leftTexture, getX(), getY(), horizontalSizes[0], getHeight());
			batch.draw(
				centerTexture, getX() + horizontalSizes[0], getY(), horizontalSizes[1], getHeight()
			);
			batch.draw(
				rightTexture, getX() + horizontalSizes[0] + horizontalSizes[1], getY(),
					horizontalSizes[2], getHeight()
			);
		}
	}

	public float getFirstSize()
	{
		// Always returns the vertical size, whatever the orientation.
		return verticalSizes[0];
	}

	public final TextureRegion flipHorizontally(final TextureRegion region)
	{
		// The region is copied before it is flipped, so the source region stays untouched.
		TextureRegion result = new TextureRegion(region);
		result.flip(true, false);
		return result;
	}

	public void updateRatios()
	{
		// Each split is the bottom (or left) region's share of the two end regions' combined size.
		verticalSplit =
			(float)bottomTexture.getRegionHeight() /
			(bottomTexture.getRegionHeight() + topTexture.getRegionHeight())
		;
		horizontalSplit =
			(float)leftTexture.getRegionWidth() /
			(leftTexture.getRegionWidth() + rightTexture.getRegionWidth())
		;
	}

	public void setMinSize(final float min)
	{
		minSize = min;
	}

	public void setOrientation(final Orientation orientation)
	{
		this.orientation = orientation;
	}

	public float getMinSize()
	{
		return minSize;
	}
}
