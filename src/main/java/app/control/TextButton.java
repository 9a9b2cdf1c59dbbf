/*
 * Draws a text label over an animated button, fitted to the button's scaled width. Without an
 * icon, the constructor sizes the button around the measured text. Each render applies the style,
 * dims it for the disabled state and for the batch tint, then calls layoutText to fit and place
 * the text. It then draws an optional shadow and the text. It changes the shared assets.font, and
 * every render sets that font up again before drawing.
 */
package app.control;

import app.assets.UiStyles;
import app.text.ColorUtils;
import app.text.OutlinedFont;
import app.text.Renderable;
import app.text.TintedSpriteBatch;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import util.StringUtils;
import ui.stage.NestedControl;

/**
 * A button with a centered label.
 *
 */
public class TextButton extends AnimatedButton implements Renderable {

  public boolean centered = true;
  public float extraSpacing = 0.0f;
  public String text;

  public OutlinedFont.Style textColor = UiStyles.hintStyle;
  public float scaleX = 1.0f;
  public float scaleY = 1.0f;
  public float fontScale = 0.85f;
  public int shadowOffset = 8;
  public float textX;
  public float textY;
  public float fontScaleFactor = 1;
  public float textWidth;
  public float textHeight;
  public float alignX = 0.5f;
  public float alignY = 0.55f;
  /** Drop of the text's shadow as a fraction of the button height; 0 draws none. */
  public float textShadowOffset;

  public TextButton(NestedControl parent, com.badlogic.gdx.graphics.g2d.TextureRegion icon, String text, float size) {
    super(parent, icon, size);
    // Null text throws only when logging is disabled; with logging on, render later skips null
    // text.
    if(!MileLiaGame.isLoggingEnabled() && text == null) {
      throw new GdxRuntimeException("Use button rather than TextButton if text is null");
    }
    this.text = text;
    this.icon = icon;
    if(icon == null) {
      assets.font.setFontSizeScaled(fontSizeFor(size));
      com.badlogic.gdx.graphics.g2d.GlyphLayout bounds = assets.font.layoutText(text);
      // The margin is 0.618 text heights in each direction, so text 100 by 20 gives a button about
      // 112.4 by 32.4.
      setWidth(bounds.width + bounds.height * 0.618034f);
      setHeight(bounds.height + bounds.height * 0.618034f);
    }
  }

  /**
   * Sets the width from a layout fraction.
   */
  @Override
  public void setLayoutScale(float value) {
    setWidthWithLayout(LayoutManager.toMinPixels(value), icon, true);
  }

  public float fontSizeFor(float size) {
    // Font size grows linearly with size against a reference of 0.4; size 0.23 with scale 1 and
    // factor 1.6 gives about 0.048.
    return fontScaleFactor * 0.052f * scale * (size / 0.4f);
  }

  public float getTextScale() {
    return 1.0f;
  }

  public String getText() {
    return text;
  }

  public float getTextWidth() {
    return textWidth;
  }

  public void setTextColor(OutlinedFont.Style textColor) {
    this.textColor = textColor;
  }

  public void setStyle(OutlinedFont.Style style) {
    setTextColor(style);
  }

  public void setLabel(String label) {
    setText(label);
  }

  /** The share of the width kept free beside the text. */
  public void setPadding(float padding) {
    extraSpacing = padding;
  }

  /**
   * Replaces the text if the value is different.
   */
  public void setText(String next) {
    String previous = text;
    if(!StringUtils.equalsNullable(previous, next)) {
      text = next;
    }
  }

  public void setFontScaleFactor(float value) {
    fontScaleFactor = value;
  }

  public void layoutText() {
    assets.font.setFontSizeScaled(fontSizeFor(layoutScale));
    // The size set above is further multiplied by scaleX, scaleY and the pulse scale fields.
    assets.font.font.getData().setScale(assets.font.font.getScaleX() * scaleX * pulseScaleX,
        assets.font.font.getScaleY() * scaleY * pulseScaleY);
    // Text may fill 85% of the scaled width minus the extraSpacing share; with width 200 and
    // spacing 0.1 it fits in 150.
    fontScale = (getScaledWidth() * 0.85f - getScaledWidth() * extraSpacing) * getTextScale();
    com.badlogic.gdx.graphics.g2d.GlyphLayout bounds = assets.font.layoutFitted(getText(), fontScale);
    // textY holds the horizontal position and textX the vertical one, and render passes them in
    // that order. Horizontally the text sits at alignX of the free width, shifted by half the
    // spacing; vertically alignY of the free height lies below it.
    textY = getScaledX() + (getScaledWidth() - bounds.width) * alignX + getScaledWidth() * extraSpacing * 0.5f;
    textX = (getScaledY() + (bounds.height)) + ((getScaledHeight() - bounds.height) * alignY);
    textWidth = bounds.width;
    textHeight = bounds.height;
  }

  @Override
  public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
    String text = getText();
    if(text != null) {
      assets.font.setStyle(textColor);
      // Disabled buttons get grayscale fill and outline colors unless suppressHighlight is set.
      if(!enabled && !suppressHighlight) {
        ColorUtils.toGrayscale(assets.font.font.getColor());
        ColorUtils.toGrayscale(assets.font.outlineColor);
      }
      // The batch must be a TintedSpriteBatch, or this cast throws.
      TintedSpriteBatch tintedBatch = (TintedSpriteBatch)batch;
      com.badlogic.gdx.graphics.Color tintColor = tintedBatch.getTint();
      // A translucent tint is folded into the font and outline colors by multiplying all four
      // channels by its alpha, so tint alpha 0.5 turns opaque white into 0.5 gray at alpha 0.5.
      if(tintColor.a < 0.999) {
        com.badlogic.gdx.graphics.Color color = assets.font.font.getColor().cpy();
        assets.font.setColorRgba(color.r * tintColor.a, color.g * tintColor.a, color.b * tintColor.a, color.a * tintColor.a);
        color.set(assets.font.outlineColor);
        assets.font.setOutlineRgba(color.r * tintColor.a, color.g * tintColor.a, color.b * tintColor.a, color.a * tintColor.a);
      }
      layoutText();
      // Below full scale, the text and the batch are darkened in proportion, and centering is
      // turned off in the draw calls.
      if (scale < 1.0f) {
        com.badlogic.gdx.graphics.Color fontColor = assets.font.font.getColor();
        assets.font.font.setColor(fontColor.r * scale, fontColor.g * scale, fontColor.b * scale, fontColor.a);
        batch.setColor(scale, scale, scale, 1.0f);
      }
      if (textShadowOffset > 0) {
        // The shadow is the same text in translucent black, dropped by a fraction of the height.
        com.badlogic.gdx.graphics.Color textColor = assets.font.font.getColor().cpy();
        assets.font.font.setColor(0, 0, 0, textColor.a * 0.5f);
        assets.font.drawText(batch, text, textY, textX - getHeight() * textShadowOffset, getTextWidth(), shadowOffset, scale == 1 && centered);
        assets.font.font.setColor(textColor);
      }
      assets.font.drawText(batch, text, textY, textX, getTextWidth(), shadowOffset, scale == 1 && centered);
      // Reset because the scaling branch may have darkened the batch.
      batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
    }
  }

  public void setShadowOffset(float offset) {
    textShadowOffset = offset;
  }
}
