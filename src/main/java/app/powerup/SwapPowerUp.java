/*
 * The player picks two letters, and once paid BubbleManager launches each bubble toward the
 * other's place. onAction disables input and asks for two letters, allowing covered and sticky
 * ones. hookBoard makes confirming call activate; reset then swaps the letters, and endPowerUp
 * closes the dialog and restores input.
 */
package app.powerup;

import com.badlogic.gdx.utils.Array;
import com.brarito.control.PowerUpType;
import com.brarito.letterGrid.BubbleManager;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.milelia.MileLiaGame;

import app.screens.GameScreen;

public class SwapPowerUp extends PowerUp {
  public static final PowerUpType swapType = PowerUpType.SWAP;

  @Override
  public void onCancel() {
    endPowerUp();
  }
  
  @Override
  public PowerUpType getPowerUpType() {
    return swapType;
  }
  
  @Override
  public void bindGame(GameScreen target) {
    super.bindGame(target);
    needsSelection = true;
    hintText = MileLiaGame.getString("Letters_To_Swap");
  }

  @Override
  public void reset() {
    super.reset();
    swapLetters();
    endPowerUp();
  }

  @Override
  public void onAction() {
    game.inputEnabled = false;
    selectLetters(2);
    getBoard().allowCovered = true;
    getBoard().allowSticky = true;
    hookBoard();
  }
  
  public final void swapLetters() {
    grid.resetBoardState();
    // With fewer than two letters in the overlay, the board is left unchanged.
    if (getBoard().getOverlay().size >= 2) {
      Array<LetterBlock> sample = getBoard().getOverlay();
      BubbleManager shifter = BubbleManager.getInstance(game);
      shifter.rebuildLists();
      // Launches go in both directions so the two letters trade places. setFinishing(true) is
      // called only after both launches.
      shifter.launchBubble(sample.get(0), sample.get(1));
      shifter.launchBubble(sample.get(1), sample.get(0));
      shifter.setFinishing(true);
    }
  }
  
}
