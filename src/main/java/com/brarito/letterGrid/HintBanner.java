/*
 * A 1.2-second message drawn over the center of the letter grid in gradient style B: the font
 * grows quickly to a fixed size, the text drifts slightly upward, and it fades out at the end.
 * draw counts progress down by delta on each call until it is no longer positive.
 */
package com.brarito.letterGrid;

import app.assets.UiStyles;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import app.screens.GameScreen;
import app.text.GradientLabel;

public class HintBanner extends MessageBanner {

   public HintBanner(LetterGridControl grid, GameScreen widget) {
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
            // The font scale grows from 0.01 at show time by 0.85 per second and caps at 0.13
            // after about 0.14 seconds.
            float fontScale = Math.min(0.85F * (scaleTime - this.progress) + 0.01F, 0.13F);
            GradientLabel glabel = BaseControl.assets.gradientLabel;
            glabel.applyStyle(UiStyles.gradientStyleB);
            float alpha = glabel.font.getColor().a;
            // fade out during the last 0.2 seconds
            if (this.progress < 0.2F) {
               // Example: at progress 0.1 the style's alpha is halved.
               alpha *= this.progress / 0.2F;
            }

            glabel.setColorRgba(glabel.font.getColor().r, glabel.font.getColor().g, glabel.font.getColor().b, alpha);
            glabel.setFontSizeScaled(fontScale);
            GlyphLayout gl = glabel.layoutText(this.text);
            // Centered on the grid horizontally and raised by 0.35 min-units; the progress term
            // lowers it by up to 0.048 at show time, so the text drifts up as it expires.
            glabel.drawText(sb, this.text, this.grid.getX() + (this.grid.getWidth() - gl.width) * 0.5F, this.grid.getY() + (this.grid.getHeight() + gl.height) * 0.5F + LayoutManager.toMinPixels(0.35F) - this.progress * LayoutManager.toMinPixels(0.04F), false);
            // Returns the batch to its default shader.
            sb.setShader(null);
         }

         this.progress -= delta;
      }
   }
}
