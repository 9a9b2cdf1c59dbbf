/*
 * The player picks one letter, and once paid that block is hit in turn by applyIceOrWater,
 * tryClearCover and detonate. onAction disables input and builds a one-letter picker that allows
 * covered, attached and marked letters but not special or sticky ones. hookBoard then makes
 * confirming call activate, after which reset smashes the letter and endPowerUp restores input.
 */
package app.powerup;

import com.badlogic.gdx.utils.Array;
import com.brarito.control.PowerUpType;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.milelia.MileLiaGame;

import app.screens.GameScreen;

public class SmashPowerUp extends PowerUp {
  public static final PowerUpType smashType = PowerUpType.SMASH;
  
  @Override
  public void onCancel() {
    endPowerUp();
  }
  
  @Override
  public PowerUpType getPowerUpType() {
    return smashType;
  }
  
  @Override
  public void bindGame(GameScreen target) {
    super.bindGame(target);
    needsSelection = true;
    hintText = MileLiaGame.getString("Letter_To_Smash");
  }

  @Override
  public void reset() {
    super.reset();
    smashLetter();
    endPowerUp();
  }

  @Override
  public void onAction() {
    game.inputEnabled = false;
    selectLetters(1);
    getBoard().allowCovered = true;
    getBoard().allowAttached = true;
    getBoard().allowMarked = true;
    getBoard().allowSpecial = false;
    getBoard().allowSticky = false;
    hookBoard();
  }
  
  public final void smashLetter() {
    grid.resetBoardState();
    grid.resetWordFlags();
    
    // Only the first overlay entry, the single chosen letter, is used.
    Array<LetterBlock> sample = getBoard().getOverlay();
    sample.get(0).applyIceOrWater(0, true, true);
    sample.get(0).tryClearCover(true, true);
    sample.get(0).detonate(0, false, false);
  }
  
}
