/*
 * Base for the in-game power-ups: it binds to a GameScreen, shows a dialog, takes payment and
 * applies the effect in reset. The usual path runs bindGame (or start/restore), then createDialog
 * and showDialog, and the use button calls onAction. onAction leads to activate, which tries an
 * owned charge and then game.usePowerUp, and on success calls reset, where subclasses apply their
 * effect. If both fail, purchase starts a coin purchase or opens the shop, whose close calls
 * resume. The activated and fromStart flags carry state across that pause, while abort and
 * endPowerUp close the dialog and restore input.
 */
package app.powerup;

import app.control.BlankControl;
import app.control.ControlListener;
import app.control.DialogFilter;
import app.control.PowerUpPanel;
import app.screens.GameScreen;

import com.brarito.control.BaseControl;
import com.brarito.control.Dialog;
import com.brarito.control.PowerUpControl;
import com.brarito.control.PowerUpDialog;
import com.brarito.control.PowerUpType;
import com.brarito.control.BaseShopDialog;
import com.brarito.iap.CoinPurchaseHandler;
import com.brarito.iap.StoreList;
import com.brarito.letterGrid.LetterGridControl;

public abstract class PowerUp extends BlankControl {
  public ControlListener clickListener;
  
  public PowerUpControl manager;
  public LetterGridControl grid;
  public PowerUpPanel powerUpDialog;
  public CoinPurchaseHandler purchaseHandler;
  /**
   * needsSelection makes createDialog build a letter-picking PowerUpDialog, and fromStart marks a
   * launch through start. activated holds from activate until reset or abort. selectionMode is
   * passed to PowerUpDialog and keeps selectLetters out of purchase mode.
   */
  public boolean needsSelection, fromStart = false, activated = false, selectionMode = false;
  public GameScreen game;
  public String hintText;
  
  public final void openStore() {
    BaseShopDialog.show(game, getPowerUpType().toString(), new DialogFilter() {
      @Override
      public boolean accepts(Dialog dialog) {
        // Whatever the shop outcome, resume decides whether to apply the effect, hand off to
        // onResume or abort.
        resume();
        return false;
      }
    });
  }
  
  public void createDialog() {
    if (needsSelection) {
      powerUpDialog = new PowerUpDialog(game, getPowerUpType(), this, grid, hintText, selectionMode);
    } else {
      powerUpDialog = new PowerUpPanel(game, getPowerUpType(), this);
    }
    showDialog();
  }
  
  public void setDialogEnabled(boolean value) {
    if (powerUpDialog != null) {powerUpDialog.setInUse(value);}
  }
  
  public void onCancel() {
    dismissDialog();
  }
  
  public boolean isDialogShowing() {
    return (powerUpDialog != null && powerUpDialog.isInteractive());
  }

  /** True while this power-up holds the game: its dialog is up, or it was activated and not yet applied. */
  public boolean isActive() {
    return activated || isDialogShowing();
  }
  
  /**
   * Returns powerUpButton only when the dialog is a PowerUpDialog that has one, and null
   * otherwise. Callers that dereference the result therefore need such a dialog.
   */
  public app.control.PowerUpControl getBoard() {
    if (powerUpDialog instanceof PowerUpDialog && 
        ((PowerUpDialog)powerUpDialog).powerUpButton != null) {
      return ((PowerUpDialog)powerUpDialog).powerUpButton;
    }
    return null;
  }
  
  public ControlListener getClickListener() {
    if (clickListener == null) {
      clickListener = new ControlListener() {
        @Override
        public boolean onRelease(BaseControl target) {
          // activate runs only when the board's openDialog returns true.
          if (getBoard().openDialog()) {
            activate();
          }
          return true;
        }
      };
    }
    return clickListener;
  }
  
  /**
   * An owned charge is tried first, and game.usePowerUp is asked only when consume returns false.
   * activated stays true through purchase so that resume can later finish the use.
   */
  public void activate() {
    setDialogEnabled(false);
    activated = true;
    // reduce owned power ups
    if (getPowerUpType().consume() || game.usePowerUp(this)) {
      reset();
    } else {
      purchase();
    }
  }
  
  public boolean isWaiting() {
    return false;
  }
  
  public void bindGame(GameScreen target) {
    game = target;
    grid = target.letterGrid;
    manager = target.powerUpPanel;
    // Reset to false on every bind, so subclasses that pick letters must set it after calling
    // super.
    needsSelection = false;
    manager.setSelected(getPowerUpType());
  }
  
  public void start(GameScreen target) {
    fromStart = true;
    bindGame(target);
    // Not owned: abort at once instead of offering a purchase.
    if (getPowerUpType().isOwned()) onAction();
    else abort();
  }
  
  public void restore(GameScreen target) {
    bindGame(target);
    // No dialog is shown while a subclass reports its effect still running, or once the round has
    // ended.
    if (isWaiting() || !isGridIdle()) return;
    createDialog();
  }

  public boolean canUse() {
    return getPowerUpType().consume();
  }
  
  public void clearSelection() {
    // The casts rely on createDialog having built a PowerUpDialog whenever needsSelection is true.
    if (needsSelection && powerUpDialog != null) {
      ((PowerUpDialog)powerUpDialog).actionButton.clearListeners();
      ((PowerUpDialog)powerUpDialog).cleanup();
      ((PowerUpDialog)powerUpDialog).setPurchaseMode(false);
    }
  }
  
  public abstract PowerUpType getPowerUpType();
  public abstract void onAction();
  
  /**
   * Subclasses call this first and then apply their effect, so both flags are already cleared when
   * the effect runs.
   */
  public void reset() {
    activated = false;
    fromStart = false;
  }

  /**
   * A start launch rebinds and hands off to onResume. An activated use whose charge can now be
   * consumed rebinds and applies the effect through reset, and anything else aborts.
   */
  public void resume() {
    if (fromStart) {
      bindGame(game);
      onResume(game);
    } else if (activated && canUse()) {
      bindGame(game);
      reset();
    } else {
      abort();
    }
  }
  
  public void onResume(GameScreen target) {
    // method for handling additional things when paused between start and activate.
  }
  
  public boolean isGridIdle() {
    return !grid.isRoundEnded();
  }
  
  public void abort() {
    endPowerUp();
    game.inputEnabled = true;
    activated = false;
    fromStart = false;
  }

  public void purchase() {
    if (PowerUpControl.canUsePowerUps()) {
      if (powerUpDialog == null) {
        createDialog();
        // A hidden dialog is created so that CoinPurchaseHandler receives a non-null dialog.
        powerUpDialog.setVisible(false);
      }
      purchaseHandler = new CoinPurchaseHandler(
          StoreList.getItem(getPowerUpType().toString(), true),
          1, powerUpDialog);
    } else {
      openStore();
    }
  }

  public void endPowerUp() {
    clearSelection();
    dismissDialog();
    game.inputEnabled = true;
  }
  
  public void dismissDialog() {
    if (powerUpDialog != null) {
      powerUpDialog.requestClose();
      // After this, isDialogShowing returns false and later dismiss calls do nothing.
      powerUpDialog = null;
    }
  }
  
  public void resetDialog() {
    activated = false;
    fromStart = false;
    if (powerUpDialog != null) {powerUpDialog.setInUse(true);}
  }
    
  public void showDialog() {
    setDialogEnabled(true);
    powerUpDialog.onShowPanel();
    powerUpDialog.useButton.setClickListener(new ControlListener() {
      @Override
      public boolean onRelease(BaseControl target) {onAction(); return true;}
    });
    powerUpDialog.addCloseListener(new DialogFilter() {
      @Override
      public boolean accepts(Dialog dialog) {dismissDialog(); return false;}
    });
  }
  
  public void selectLetters(int num) {
    if (powerUpDialog instanceof PowerUpDialog) {
      PowerUpDialog board = (PowerUpDialog)powerUpDialog;
      board.createPowerUp(game, (PowerUpDialog)powerUpDialog, num);
      // Outside selectionMode the selection dialog is switched into purchase mode.
      if (!selectionMode) board.setPurchaseMode(true);
    }
  }
  
  public void hookBoard() {
    if (getBoard() != null) {
      PowerUpDialog board = (PowerUpDialog)powerUpDialog;
      // Confirming a selection goes through the shared click listener, which calls activate.
      board.actionButton.setClickListener(getClickListener());
      board.addCloseListener(new DialogFilter() {
        @Override
        public boolean accepts(Dialog dialog) {
          clearSelection();
          dismissDialog();
          return true;
        }
      });
    }
  }
  
}
