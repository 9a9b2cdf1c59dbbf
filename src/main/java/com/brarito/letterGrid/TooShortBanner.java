/*
 * A 1.2-second message in gradient style D that grows quickly, drifts upward and fades out, drawn
 * higher over the grid than the hint banner. Progress counts down only while it is positive; a
 * dialog on top hides the text without pausing the countdown.
 */
package com.brarito.letterGrid;

import app.assets.UiStyles;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import app.screens.GameScreen;
import app.text.GradientLabel;

public class TooShortBanner extends MessageBanner {

   public TooShortBanner(LetterGridControl grid, GameScreen widget) {
      super(grid, widget);
   }

   @Override
   public float getDuration() {
      return 1.2F;
   }

   @Override
   public void draw(SpriteBatch sb, float delta) {
      if (this.progress > 0.0F) {
         // Drawing is skipped while getTopDialog() returns non-null, but progress still counts down, so the
         // message expires on schedule.
         if (this.container.getContainer().getTopDialog() == null) {
            float scaleTime = 1.2F;
            // Example: 0.05 seconds after show, progress is 1.15, giving 0.85 × 0.05 + 0.01 ≈
            // 0.053; the 0.13 cap is reached about 0.14 seconds in.
            float fontScale = Math.min(0.85F * (scaleTime - this.progress) + 0.01F, 0.13F);
            GradientLabel glabel = BaseControl.assets.gradientLabel;
            glabel.applyStyle(UiStyles.gradientStyleD);
            float alpha = glabel.font.getColor().a;
            // fade out during the last 0.2 seconds
            if (this.progress < 0.2F) {
               alpha *= this.progress / 0.2F;
            }

            glabel.setColorRgba(glabel.font.getColor().r, glabel.font.getColor().g, glabel.font.getColor().b, alpha);
            glabel.setFontSizeScaled(fontScale);
            GlyphLayout gl = glabel.layoutText(this.text);
            // Sits higher than the hint banner: it uses 0.6 of (grid height + text height) instead
            // of half, plus 0.3 min-units, and drifts up by up to 0.048 as progress falls.
            glabel.drawText(sb, this.text, this.grid.getX() + (this.grid.getWidth() - gl.width) * 0.5F, this.grid.getY() + (this.grid.getHeight() + gl.height) * 0.6F + LayoutManager.toMinPixels(0.3F) - this.progress * LayoutManager.toMinPixels(0.04F), false);
            // Returns the batch to its default shader.
            sb.setShader(null);
         }

         this.progress -= delta;
      }
   }
}
