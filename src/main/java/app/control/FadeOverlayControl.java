/*
 * Draws a translucent colored overlay over the upper part of the screen, sized by progress, which
 * moves toward target. fadeIn and fadeOut only set the target, and isWithinBounds steps progress
 * toward it by fadeSpeed times its argument. setShown overrides this with a full-screen overlay.
 * Listeners are notified when an upward step lands on the target, never when fading out.
 */
package app.control;

import app.screens.DialogScreen;
import app.text.BlendStack;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import events.Callback;

/** Covers the screen with a translucent overlay in step with its fade progress. */
public class FadeOverlayControl extends BaseControl {

  public Array<Callback> listeners = new Array<>();

  public float progress = 0.0f;
  public float target = 0.0f;
  public com.badlogic.gdx.graphics.Color fadeColor = new com.badlogic.gdx.graphics.Color(0xaa);
  public float fadeSpeed = 1.6f;
  public boolean shown;

  public FadeOverlayControl(DialogScreen parent) {
    super(parent);
    passThrough = true;
  }

  @Override
  public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float alpha) {
    if(shown) {
      drawFull(batch);
      return;
    }
    if(progress <= 0.0f) {
      return;
    }
    // The bar runs from screen height times (1 - progress) up to the screen height; on an
    // 800-pixel screen with progress 0.25 it starts at y 600 and is 200 high.
    float barHeight = LayoutManager.getScreenHeight() * (1.0f - progress);
    drawBar(batch, 0, barHeight, LayoutManager.getScreenWidth(), LayoutManager.getScreenHeight() - barHeight);
  }

  @Override
  public boolean isWithinBounds(float parentAlpha) {
    if(target > progress) {
      // Clamping with min makes progress land exactly on target, so the equality check below can
      // fire the listeners.
      progress = Math.min(progress + parentAlpha * fadeSpeed, target);
      if(progress == target) {
        notifyListeners();
      }
      return true;
    } else if(target < progress) {
      progress = Math.max(progress - parentAlpha * fadeSpeed, target);
      return true;
    }
    return false;
  }

  public void addListener(Callback l) {
    listeners.add(l);
  }

  public void drawFull(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
    drawBar(batch, 0, 0, LayoutManager.getScreenWidth(), LayoutManager.getScreenHeight());
  }

  public final void drawBar(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float x, float y, float width, float height) {
    // The blend preset is popped and the batch color reset to white after the draw, so later draws
    // keep their own blending and color.
    BlendStack.setBlendPreset(batch, 2);
    batch.setColor(fadeColor);
    batch.draw(assets.whitePixel, x, y, width, height);
    batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
    BlendStack.popBlendFunc(batch);
  }

  public final void notifyListeners() {
    for(Callback l : listeners) {
      l.invoke(null);
    }
  }

  public void fadeIn() {
    target = 1.0f;
  }

  public void fadeOut() {
    target = 0.0f;
  }

  public float getProgress() {
    return progress;
  }

  public void setShown(boolean q) {
    shown = q;
  }
}
