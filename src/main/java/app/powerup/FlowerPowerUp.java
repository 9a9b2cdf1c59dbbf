/*
 * Turns one randomly chosen eligible letter block into a bomb bubble. bindGame leaves
 * needsSelection false, so the player gets the plain panel rather than a letter picker. onAction
 * runs activateFlower, which calls findTarget to fill the shared target field. It then aborts if
 * nothing qualifies, or otherwise pays through activate. Once paid, reset calls fireFlowerBomb on
 * that same target and then endPowerUp, so findTarget must run before the effect.
 */
package app.powerup;

import com.badlogic.gdx.utils.Array;
import com.brarito.control.PowerUpType;
import com.brarito.letterGrid.Bubble;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.letterGrid.LetterBlockList;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.MileLiaGame;

import app.assets.Palette;
import app.screens.GameScreen;
import app.util.Rng;

import json.objects.storage.level.AttachedCoverType;
import json.objects.storage.level.BubbleType;
import json.objects.storage.level.CoverType;

public class FlowerPowerUp extends PowerUp {
  public static final PowerUpType flowerType = PowerUpType.MAKE_FLOWER;
  
  public LetterBlockList blocks;
  public LetterBlock target;
  
  @Override
  public void onCancel() {
    endPowerUp();
  }

  @Override
  public PowerUpType getPowerUpType() {
    return flowerType;
  }

  @Override
  public void bindGame(GameScreen target) {
    selectionMode = true;
    super.bindGame(target);
    // selectionMode was set to true just before, so this gives false and createDialog builds a
    // PowerUpPanel instead of a PowerUpDialog.
    needsSelection = !selectionMode;
    hintText = MileLiaGame.getString("Letter_To_Flower");
  }
  
  @Override
  public void reset() {
    super.reset();
    // super.reset clears activated and fromStart first. fireFlowerBomb then reads the target that
    // findTarget stored earlier.
    fireFlowerBomb();
    endPowerUp();
  }

  @Override
  public void onAction() {
    if (selectionMode) {activateFlower();}
  }
  
  public void activateFlower() {
    findTarget();
    // With no grid or no eligible block, abort closes the dialog and turns input back on. activate
    // is never reached, so nothing is consumed.
    if (grid == null || target == null) {abort();}
    else {activate();}
  }
  
  /**
   * Flattens every board row into a new list so findTarget can remove entries without altering the
   * board's own lists.
   */
  public final void collectBlocks() {
    Array<LetterBlockList> board = grid.getBoard();
    blocks = new LetterBlockList();
    for (LetterBlockList list : board) {
      for (LetterBlock space : list) {
        blocks.add(space);
      }
    }
  }

  public final void fireFlowerBomb() {
    LetterGridControl grid = game.getGrid();
    grid.resetBoardState();
    grid.resetWordFlags();
    LetterBlock target = this.target;
    MileLiaGame.getSounds().effects.play(1);
    grid.drawSelectionLine(Palette.deepNavy, 0.1F);
    target.transformInto(BubbleType.BOMB_8);
    // Records the transformed block's timestamp in the grid's usedBlockIds.
    grid.usedBlockIds.add(target.getTimeStamp());
  }
  
  /**
   * Rejects null, covered and locked blocks, as well as bubbles that are not ACTIVE or sit more
   * than one cellHeight up. Blocks with an attached cover, active bombs and unselectable blocks
   * are rejected too.
   */
  public final boolean isSelectable(LetterBlock target) {
    if (target == null) {return false;}
    else if (target.getCover() != CoverType.NONE) {
      return false;
    } else if (target.getBubbleState() != Bubble.BubbleState.ACTIVE || 
        target.bubble.getYOffset() > LetterGridControl.cellHeight) {return false;}
    else if (target.isLocked()) {
      return false;
    } else if (target.bubble.getCoverType() != AttachedCoverType.NONE) {
      return false;
    } else if (target.isActiveBomb()) {
      return false;
    } 
    return !target.isUnselectable();
  }
  
  public final void findTarget() {
    boolean selected = false;
    target = null;
    // Input stays off until endPowerUp or abort turns it back on.
    game.inputEnabled = false;
    collectBlocks();
    // Each draw removes the tried block, so every block is tested at most once. Example: for 3
    // blocks where none qualify, there are three draws, the list empties and target stays null.
    while (!selected && blocks.size > 0) {
      int index = Rng.nextInt(blocks.size);
      if (isSelectable(blocks.get(index))) {
        target = blocks.get(index);
        selected = true;
      }
      blocks.removeIndex(index);
    }
  }
  
}
