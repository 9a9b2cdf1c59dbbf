/*
 * Screen base that routes drawing, per-frame updates and input through a single ControlContainer
 * of controls and dialogs. Each frame updateState first animates the dialog dim alphas and then
 * updates the container, and updateScreen draws the container plus an FPS counter in debug mode.
 * Touch and key events pass through overridable on* hooks that by default forward to the
 * container. The screen is the root of the control nesting, so it has no parent.
 */
package app.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.control.Dialog;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.BaseScreen;
import com.badlogic.gdx.Gdx;
import ui.stage.ControlContainer;
import ui.stage.NestedControl;

/**
 * Base screen that holds dialog boxes.
 */
public abstract class DialogScreen extends BaseScreen implements NestedControl {

  /**
   * Owns every control and dialog of this screen; created with the screen as its parent.
   */
  public final ControlContainer container;

  public float margin;  

  /**
   * The sum of the dialogs' dim alphas, rebuilt each frame by animateDialogs.
   */
  public float backgroundDim;

  public DialogScreen() {
    container = new ControlContainer(this);
  }

  @Override
  public void updateScreen(float _delta) {
    // The FPS counter is drawn only in debug mode and only when logging is disabled.
    container.draw(renderer, _delta);
    if (!MileLiaGame.isLoggingEnabled() && MileLiaGame.isDebugMode()) drawFps();
  }

  @Override
  public boolean updateState(float _delta) {
    // Dim values are animated before the container updates, so controls see this frame's alphas.
    animateDialogs(_delta);
    return container.update(_delta);
  }

  /**
   * Fades the top open dialog in or out, sets the dim of dialogs beneath it, then sums all dims
   * into backgroundDim; returns at once when there are no dialogs.
   */
  public final void animateDialogs(float _delta) {
    Array<Dialog> dialogs = container.getDialogs();
    if (dialogs.size == 0) return;
    // Rate of 4 per second: at 60 frames per second a step is about 0.067, so the 0 to 0.66 range
    // takes about ten frames.
    float dir = _delta * 4f;
    Dialog openDialog = container.getTopOpenDialog();
    if (openDialog != null) {
      if (openDialog.isClosing()) slideDialog(openDialog, dir * -1f);
      else slideDialog(openDialog, dir);
    }
    boolean halvedDialog = false;
    for (int i = dialogs.size - 1; i >= 0; --i) {
      if (dialogs.get(i) != openDialog) {
        // Dim the topmost attached, non-closing dialog beneath the open one; clear the others.
        if (dialogs.get(i).shouldAttach() && !dialogs.get(i).isClosing() && !halvedDialog) {
          // Cross-fades against the open dialog: with its dim at 0 this gives 1 − 0.34 = 0.66, and
          // as it approaches the 0.66 cap this approaches 0.
          dialogs.get(i).dimAlpha = 1f - 0.33999997f / (1f - openDialog.dimAlpha);
          halvedDialog = true;
        } else {
          dialogs.get(i).dimAlpha = 0f;        
        }
      }
    }
    backgroundDim = 0f;
    for (Dialog dialog : container.getDialogs()) {
      backgroundDim += dialog.dimAlpha;
    }
  }

  public void drawFps() {
    // Begins the renderer only if it is not already drawing and ends only what it began, so
    // callers inside or outside a batch both work.
    boolean end = false;
    if (!renderer.isDrawing()) {
      renderer.begin();
      end = true;
    }
    BitmapFont font = Assets.debugFont;
    if (font == null) {
      if (end) renderer.end();
      return;
    }
    font.getData().setScale(1.5f);
    Assets.debugFont.setColor(Color.BLACK);
    Assets.debugFont.draw(renderer, Integer.toString(Gdx.graphics.getFramesPerSecond()), 10f, 20f);
    if (end) renderer.end();
  }

  public Array<BaseControl> getControls() {
    return container.getControls();
  }

  public BaseControl getFocusedControl() {
    return container.getFocusedControl();
  }

  public Dialog getTopDialog() {
    return container.getTopDialog();
  }

  public Dialog getActiveDialog() {
    return getTopDialog();
  }

  /**
   * Adds the step to the dialog's dim and clamps the result to the range 0 to 0.66.
   */
  public final void slideDialog(Dialog _dialog, float _val) {
    _dialog.dimAlpha += _val;
    if (_dialog.dimAlpha >= 0.66f) {
      _dialog.dimAlpha = 0.66f;
    } else if (_dialog.dimAlpha <= 0f) {
      _dialog.dimAlpha = 0f;
    }
  }

  public void clearDialogs() {
    Dialog.repositionDialogs(container.getControls());
  }

  public void addControl(BaseControl _control) {
    container.addToBottom(_control);
  }  

  public void removeControl(BaseControl _control) {
    container.remove(_control);
  }

  @Override
  public void setViewport(int _width, int _height) {
    super.setViewport(_width, _height);
    // Margin and control attachment depend on screen size, so both are redone on each resize.
    margin = LayoutManager.toMinPixels(0.02f);
    container.detachAll();
  }

  @Override
  public boolean touchDown(int _x, int _y, int _pointer, int _button) {
    return onTouchDown(_x, _y, _pointer, _button);
  }

  /**
   * Screen hook for a touch down; by default the container hands it to the controls.
   */
  public boolean onTouchDown(int _x, int _y, int _pointer, int _button) {
    return container.touchDown(_x, _y, _pointer, _button);
  }

  @Override
  public boolean touchUp(int _x, int _y, int _pointer, int _button) {
    return onTouchUp(_x, _y, _pointer, _button);
  }

  public boolean onTouchUp(int _x, int _y, int _pointer, int _button) {
    return container.touchUp(_x, _y, _pointer, _button);
  }

  @Override
  public ControlContainer getContainer() {
    return container;
  }

  @Override
  public NestedControl getParent() {
    return null;
  }

  @Override
  public boolean touchMoved(int _x, int _y, int _pointer) {
    return onTouchDragged(_x, _y, _pointer);
  }

  public boolean onTouchDragged(int _x, int _y, int _pointer) {
    return container.touchMoved(_x, _y, _pointer);
  }

  @Override
  public boolean keyDown(int _keycode) {
    return onBackKey(_keycode);
  }

  /**
   * Screen hook for a key press; subclasses handle back here.
   */
  public boolean onBackKey(int _keycode) {
    return onKeyPressed(_keycode);
  }

  public boolean onKeyPressed(int _keycode) {
    // Short-circuit: the container receives the key only if the base screen did not consume it.
    return super.keyDown(_keycode) || container.keyDown(_keycode);
  }

  @Override
  public boolean keyTyped(char _char) {
    return container.keyTyped(_char);
  }

}
