/*
 * Offers the best-word power-up through a word-finder dialog instead of the base selection dialog.
 * createDialog builds that dialog and marks it available when isBestWordAvailable holds or the
 * dialog already reports itself available. It also drops the reference when the dialog closes.
 * After a successful payment, activate calls reset, which shows the completion view only if the
 * dialog is still open.
 */
package app.powerup;

import app.control.DialogFilter;
import com.brarito.control.Dialog;
import com.brarito.control.PowerUpType;
import com.brarito.control.WordFinderControl;

public class BestWordPowerUp extends PowerUp {
  public static final PowerUpType bestWordType = PowerUpType.BEST_WORD;
  
  public WordFinderControl bestWordDialog;
  
  @Override
  public void createDialog() {
    bestWordDialog = new WordFinderControl(game, getPowerUpType(), grid, this);
    bestWordDialog.setAvailable(isBestWordAvailable() || bestWordDialog.isAvailable());
    bestWordDialog.addCloseListener(new DialogFilter() {
      @Override
      public boolean accepts(Dialog dialog) {
        // Clearing the field here stops reset from calling showCompletionDialog on a dialog that
        // has already closed.
        bestWordDialog = null;
        return true;
      }
    });
    powerUpDialog = bestWordDialog;
    showDialog();
  }

  @Override
  public PowerUpType getPowerUpType() {
    return bestWordType;
  }

  @Override
  public void reset() {
    super.reset();
    if (bestWordDialog != null) {
      bestWordDialog.showCompletionDialog();
    }
  }

  @Override
  public void onAction() {
    activate();
  }

  @Override
  public boolean isGridIdle() {
    return super.isGridIdle() && !grid.isTutorialActive();
  }
  
  public final boolean isBestWordAvailable() {
    // True only before any word has been submitted and on the level whose levelId is 20.
    return grid.wordsSubmitted.value == 0 && grid.getLevel().levelId == 20;
  }

}
