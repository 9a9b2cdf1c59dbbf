/*
 * A 1.3-second message in gradient style C drawn at a fixed spot over the grid's center. Its font
 * holds a minimum size and grows during the last stretch, and it fades out in the final 0.2
 * seconds. Drawing is skipped while a dialog is on top, but progress falls by delta on every call.
 */
package com.brarito.letterGrid;

import app.assets.UiStyles;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import app.screens.GameScreen;
import app.text.GradientLabel;

public class ProgressBanner extends MessageBanner {

   public ProgressBanner(LetterGridControl grid, GameScreen container) {
      super(grid, container);
   }

   @Override
   public float getDuration() {
      return 1.3F;
   }

   @Override
   public void draw(SpriteBatch sb, float delta) {
      // Unlike the hint and too-short banners, there is no progress > 0 check, so every call draws
      // when no dialog is on top and counts down.
      if (this.container.getContainer().getTopDialog() == null) {
         float scaleTime = 1.3F;
         // the font grows with the distance from half the squared duration
         float fontScale = Math.max(0.25F * Math.abs((float)Math.pow((double)scaleTime, 2.0D) / 2.0F - this.progress) + 0.01F, 0.13F);
         GradientLabel glabel = BaseControl.assets.gradientLabel;
         glabel.applyStyle(UiStyles.gradientStyleC);
         float alpha = glabel.font.getColor().a;
         if (this.progress < 0.2F) {
            alpha *= this.progress / 0.2F;
         }

         glabel.setColorRgba(glabel.font.getColor().r, glabel.font.getColor().g, glabel.font.getColor().b, alpha);
         glabel.setFontSizeScaled(fontScale);
         GlyphLayout gl = glabel.layoutText(this.text);
         // Fixed position: centered on the grid and offset by 0.35 minus 0.04 min-units, with no
         // drift.
         glabel.drawText(sb, this.text, this.grid.getX() + (this.grid.getWidth() - gl.width) * 0.5F, this.grid.getY() + (this.grid.getHeight() + gl.height) * 0.5F + LayoutManager.toMinPixels(0.35F) - LayoutManager.toMinPixels(0.04F), false);
         sb.setShader(null);
      }

      this.progress -= delta;
   }
}
