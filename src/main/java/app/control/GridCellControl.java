/*
 * Represents one cell of a letter grid and hands all vine work to a shared KnotweedGrowthHandler.
 * The constructor registers the cell's vines, isWithinBounds advances them each frame, and the two
 * draw methods render them. The cell's position is not stored on the cell; it is read from the
 * grid's board block at the same row and column.
 */
package app.control;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.letterGrid.KnotweedGrowthHandler;
import com.brarito.letterGrid.LetterGridControl;

import java.util.HashMap;

public class GridCellControl extends BaseControl {
	
	public final LetterGridControl grid;
	public final int row, column;
	public final float opacity = 0;
	public final KnotweedGrowthHandler growthHandler;
	
	public GridCellControl(LetterGridControl grid, int row, int column, HashMap<KnotweedGrowthHandler.GrowFrom, GridCellControl> growFromCells, KnotweedGrowthHandler growthHandler) {
		// The cell is created with a null parent; its position comes from the grid board instead.
		super(null);
		this.grid = grid;
		this.row = row;
		this.column = column;
		this.growthHandler = growthHandler;
		// Vines are registered during construction, so the handler can already find this cell when
		// the first frame runs.
		growthHandler.createVines(this, growFromCells);
	}
	
	@Override
	public void drawContent(SpriteBatch batch, float parentAlpha) {		
		for (KnotweedGrowthHandler.GrowthSegment ivy : growthHandler.getVinesAt(this))
			if (ivy.clipRegion.getTexture() != null) {
				// Segments whose clip region has no texture are skipped.
				batch.draw(ivy.clipRegion, ivy.x, ivy.y, ivy.width, ivy.height);
			}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// The hash depends only on row and column; for example, row 1 and column 2 give 31*18 =
		// 558, then 31*(558+2) = 17360.
		int result = prime * (17 + row);
		result = prime * (result + column);
		return result;
	}
	@Override
	public boolean isWithinBounds(float parentAlpha) {
		// Growth is advanced by the value passed in before the superclass check runs.
		growthHandler.advanceGrowth(this, parentAlpha);
		return super.isWithinBounds(parentAlpha);
	}
	public float getCenterX() {
		// The centre is the block's corner position plus half the shared cell size.
		return getBlockX() + 0.5f * LetterGridControl.cellSize;
	}
	public float getCenterY() {
		return getBlockY() + 0.5f * LetterGridControl.cellSize;
	}
	public float getBlockX() {
		return grid.board.get(row).get(column).position.x;
	}
	public float getBlockY() {
		return grid.board.get(row).get(column).position.y;
	}
	public int getRow() {
		return row;
	}
	public int getColumn() {
		return column;
	}
	public boolean isAt(int row, int column) {
		return row == this.row && column == this.column;
	}

	public void drawGrowth(SpriteBatch batch, float delta) {
		Array<KnotweedGrowthHandler.GrowthSegment> connectedIvy = growthHandler.getConnectedVinesFor(this);
		// A cell with no connected vines draws nothing.
		if (connectedIvy == null) return;
		
		for (KnotweedGrowthHandler.GrowthSegment ivy : connectedIvy) {
			
			if (ivy.getRegion() == null) continue;
			
			// Because flip toggles the region's state, passing true only when isFlipX differs from
			// mirrored leaves flipX equal to mirrored.
			ivy.getRegion().flip(ivy.getRegion().isFlipX() != ivy.mirrored, false);
			
			float x = ivy.x, y = ivy.y;

			// Shadow pass, then the vine itself
			batch.setColor(0, 0, 0, .5f);
			// The shadow is drawn at half-alpha black and shifted down by 5% of the scaled width.
			// The colour is reset to white afterwards so that the vine and any later draws are not
			// tinted.
			batch.draw(ivy.getRegion(), x, y - ivy.width * ivy.scale * 0.05f, ivy.width * ivy.scale * 0.5f, ivy.height * ivy.scale * 0.5f, ivy.width, ivy.height, ivy.scale, ivy.scale, 0);
			batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
			batch.draw(ivy.getRegion(), x, y, ivy.width * ivy.scale * 0.5f, ivy.height * ivy.scale * 0.5f, ivy.width, ivy.height, ivy.scale, ivy.scale, 0);
			
		}
	}
}
