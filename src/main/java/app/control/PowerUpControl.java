/*
 * Covers the game screen while a power-up picks its target letter blocks. It dims the background,
 * redraws the selectable blocks above the dim, and turns taps into grid selections limited by
 * requiredCount and the allow flags. Each frame, the dialog's use button is enabled only when the
 * grid selection count equals requiredCount. The static powerUpActive flag is set by the dialog
 * constructor and cleared by remove.
 */
package app.control;

import app.screens.GameScreen;
import app.text.TintedSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.control.Dialog;
import com.brarito.control.PowerUpDialog;
import com.brarito.control.PowerUpType;
import com.brarito.letterGrid.Bubble;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.letterGrid.LetterBlockList;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import json.objects.storage.level.AttachedCoverType;
import json.objects.storage.level.BubbleType;
import json.objects.storage.level.CoverType;

public class PowerUpControl extends BaseControl {

	/**
	 * This is shared by all instances; it is true from construction with a dialog until remove.
	 */
	public static boolean powerUpActive;
	
	public final LetterGridControl letterGrid;
	public PowerUpDialog dialog;

	public ControlListener callback;
	
	/**
	 * By default, covered, blocked, attached, special and sticky blocks are refused, while marked
	 * blocks and steel targets are allowed.
	 */
	public boolean allowCovered = false, allowBlocked = false, allowAttached = false, allowMarked = true, allowSpecial = false, allowSticky = false, allowSteelTarget = true;
	public int requiredCount = 2;
	public LetterBlockList overlay;
	public Array<LetterBlock> selectedBlocks = new Array<LetterBlock>(false, 16), pendingBlocks = new Array<LetterBlock>(false, 16);
	public Array<LetterBlock> queuedBlocks = new Array<LetterBlock>(false, 16);
	public boolean idle = true;
	/** When false, taps on the board select nothing. */
	public boolean interactive = true;

	public final void initOverlay() {
		overlay = new LetterBlockList();
		overlay.setBlocks(letterGrid.getSelectedBlocks());
	}
	
	public PowerUpControl(GameScreen gameScreen, PowerUpDialog dialog, int requiredCount, PowerUpType powerUp) {
		this(gameScreen, requiredCount);
		// Only this constructor clears idle, so instances made with the two-argument constructor
		// draw nothing.
		idle = false;
		this.dialog = dialog;
		powerUpActive = true;
		this.dialog.addCloseListener(new DialogFilter() {
			@Override
			public boolean accepts(Dialog dialog2) {
				// On close, a purchased dialog releases to the callback. Otherwise the buttons are
				// refreshed, and the power-up panel is shown again if power-ups can no longer be
				// used.
				if (((PowerUpDialog) dialog2).isPurchased()) {
					if (callback != null) callback.onRelease(PowerUpControl.this);
				} else {
					dialog.powerUpControl.refreshButtons();
					if (!com.brarito.control.PowerUpControl.canUsePowerUps()) gameScreen.powerUpPanel.showDialog();
				}
				return true;
			}
		});
	}
	

	
	public PowerUpControl(GameScreen gameScreen, int requiredCount) {
		super(gameScreen);
		this.letterGrid = gameScreen.getGrid();
		this.requiredCount = requiredCount;
	}
	
	@Override
	public void drawContent(SpriteBatch batch, float delta) {
		// Dimming and block drawing happen only when a dialog exists and it reports not usable.
		if (!idle && !dialog.isUsable()) {
			// Grey out the background
			batch.setColor(0,0,0,0.5f);
			batch.draw(view.blankTexture, 0, 0, getWidth(), getHeight());
			batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
			if (!isDialogOpen()) drawBlocks(batch);
			
			// Draw any elements overlaying the letters
			if (letterGrid.waspSpawner != null) letterGrid.waspSpawner.draw(batch, delta);
		}
	}

	@Override
	public void remove() {
		powerUpActive = false;
		super.remove();
	}

	@Override
	public void init() {
		setWidth(LayoutManager.getWidth());
		setHeight(LayoutManager.getHeight());
	}
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Taps are swallowed without selecting while the dialog reports usable or interaction is
		// off.
		if (isDialogOpen()) return true;
		if (!interactive) return true;
		
		LetterBlock tapped = letterGrid.findBlockNear(x, y, 0.5, false);
		if (isSelectable(tapped)) {
			// With a required count of 1, a tap replaces the selection. With larger counts, taps
			// add blocks until the count is reached and remove highlighted ones; a tap on an
			// unhighlighted block is ignored once the count is full.
			if (requiredCount == 1) {
				letterGrid.clearSelection();
				tapBlock(tapped, true);
			}
			else if (!tapped.isHighlighted() && isCountBelow()) tapBlock(tapped, true); // Add blocks until required count is met
			else if (tapped.isHighlighted()) tapBlock(tapped, false); // Remove blocks
		}
		return true;
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Returning true consumes drags, as it does flings below, so the board under the overlay
		// gets no input.
		return true;
	}
	@Override
	public boolean fling(int x, int y, int pointer, int button) {
		return true;
	}
	@Override
	public boolean isWithinBounds(float delta) {
		// With requiredCount 2, the use button is enabled only while exactly two blocks are
		// selected.
		if (dialog != null) dialog.setUseEnabled(letterGrid.getSelectedCount() == requiredCount);
		return super.isWithinBounds(delta);
	}

	public final boolean isCountBelow() {
		return letterGrid.getSelectedCount() < requiredCount;
	}



	public LetterBlockList getOverlay() {
		return overlay;
	}
	public boolean openDialog() {
		// The overlay is rebuilt from the grid's current selection each time before the purchase
		// state is read.
		initOverlay();
		return dialog.isPurchased();
	}
	public boolean isSelectable(LetterBlock block) {
		// Missing blocks and blocks whose bubble is not ACTIVE are always refused. A bubble
		// shifted by more than one cell height is also refused; the flags then refuse each kind of
		// block that is not allowed.
		if (block == null) return false;
		if (block.getBubbleState() != Bubble.BubbleState.ACTIVE) return false;
		if (block.bubble.getYOffset() > LetterGridControl.cellHeight) return false;
		if (!allowCovered && block.bubble.getCoverType() != AttachedCoverType.NONE) return false;
		if (!allowBlocked && block.getCover() != CoverType.NONE) return false;
		if (!allowAttached && block.isLocked()) return false;
		if (!allowMarked && block.isActiveBomb()) return false;
		// When allowMarked is false, active bombs are already refused above, so this check matters
		// only when marked blocks are allowed.
		if (!allowSpecial && block.isActiveBomb() && block.bubble.isHighlighted()) return false;
		if (!allowSticky && block.isUnselectable()) return false;
		if (!allowSteelTarget && block.getBubbleType() == BubbleType.STEEL_TARGET) return false;
		return true;
	}
	public final void drawBlock(SpriteBatch batch, LetterBlock block) {
		// The batch must be a TintedSpriteBatch, or this cast throws ClassCastException.
		if (isSelectable(block)) block.draw((TintedSpriteBatch) batch);
	}
	public final void drawBlocks(SpriteBatch batch) {
		// Both arrays are reused and cleared each frame, so no new lists are made per draw.
		selectedBlocks.clear();
		pendingBlocks.clear();
		// The loop walks a fixed 7 by 7 area, so the board must have at least 7 rows and 7
		// columns.
		for (int row = 0; row < 7; row++)
			for (int column = 0; column < 7; column++) {
				LetterBlock block = letterGrid.board.get(row).get(column);
			
				if (block.bubble.isOversized()) {
					pendingBlocks.add(block);
				} else {
					drawBlock(batch, block);
				}
				if (block.isHighlighted()) selectedBlocks.add(block);
			}
		// Oversized bubbles are drawn in a second pass so that they lie over normal neighbours;
		// frames for highlighted blocks come after all blocks.
		for (LetterBlock block : pendingBlocks)
			drawBlock(batch, block);
		for (LetterBlock block : selectedBlocks)
			block.bubble.drawFrame(batch);
		letterGrid.drawOverlayBlocks(batch);
	}
	public final boolean isDialogOpen() {
		return dialog.isUsable();
	}

	public final void tapBlock(LetterBlock tapped, boolean highlight) {
		letterGrid.addBlockToSelection(tapped, highlight);
		// Pitch rises by 0.05 per selected block from 0.75, so 3 selected gives 0.9; it is capped
		// at 2 from 25 blocks on.
		final float pulse = Math.min(0.75f + letterGrid.getSelectedBlocks().size * 0.05f, 2f);
		MileLiaGame.getSounds().selectSound.play(1, pulse, 0);
	}
}
