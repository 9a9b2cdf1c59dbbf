/*
 * Horizontal progress bar whose background is two square end caps around a stretched middle, with
 * the fill drawn inside a padded inner rectangle. When the fill is shorter than two inner heights
 * its caps shrink and their texture regions are cropped to match. setProgress stores the value as
 * given; drawContent clamps it to at most 1 and draws no fill at 0 or below.
 */
package app.screens;

import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import ui.stage.NestedControl;

public class ProgressBar extends BaseControl {
   public float progress;
   public float cornerSize;
   public float padding;

   public ProgressBar(NestedControl parent) {
      super(parent);
      this.progress = 0.0F;
      this.setWidth(LayoutManager.toMinPixels(0.3F));
      // Size is fixed in min-pixel units at construction; padding insets the fill from the frame.
      this.setHeight(LayoutManager.toMinPixels(0.0426F));
      this.cornerSize = this.getHeight() * 0.18F;
      this.padding = LayoutManager.toMinPixels(0.01F);
   }

   @Override
   public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float alpha) {
      // Clamping happens at draw time, so the field can hold values above 1 until the next draw.
      this.progress = Math.min(1.0F, this.progress);
      float progressWidth = this.progress * this.innerWidth();
      batch.draw(skin.barLeft, this.getX(), this.getY(), this.getHeight(), this.getHeight());
      batch.draw(skin.barRight, this.getRight() - this.getHeight(), this.getY(), this.getHeight(), this.getHeight());
      batch.draw(skin.barMiddle, this.getX() + this.getHeight(), this.getY(), this.getWidth() - 2.0F * this.getHeight(), this.getHeight());
      if (this.progress > 0.0F) {
         int leftX = skin.fillLeft.getRegionX();
         int leftY = skin.fillLeft.getRegionY();
         int leftWidth = skin.fillLeft.getRegionWidth();
         int leftHeight = skin.fillLeft.getRegionHeight();
         // Each cap is min(innerHeight, half the fill) wide with its source width cropped in
         // proportion: with innerHeight 20 and a fill of 30 each cap is 15 wide showing 75% of its
         // region, and the middle is skipped.
         float leftVVisible = Math.min(this.innerHeight(), 0.5F * progressWidth);
         float leftUVisible = leftVVisible / this.innerHeight();
         leftWidth = (int)(leftWidth * leftUVisible);
         batch.draw(skin.fillLeft.getTexture(), this.innerX(), this.innerY(), leftVVisible, this.innerHeight(), leftX, leftY, leftWidth, leftHeight, false, false);
         int rightX = skin.fillRight.getRegionX();
         int rightY = skin.fillRight.getRegionY();
         int rightWidth = skin.fillRight.getRegionWidth();
         int rightHeight = skin.fillRight.getRegionHeight();
         float rightVVisible = Math.min(this.innerHeight(), 0.5F * progressWidth);
         float rightUVisible = rightVVisible / this.innerHeight();
         int visibleRightWidth = (int)(rightWidth * rightUVisible);
         // the right cap is cropped from its right edge
         rightX += rightWidth - visibleRightWidth;
         batch.draw(skin.fillRight.getTexture(), this.innerX() + progressWidth - rightVVisible, this.innerY(), rightVVisible, this.innerHeight(), rightX, rightY, visibleRightWidth, rightHeight, false, false);
         // With a fill of 100 and innerHeight 20 the middle is 60 wide, starting one inner height
         // right of innerX.
         float middlePixels = progressWidth - leftVVisible - rightVVisible;
         if (middlePixels > 0.0F) {
            batch.draw(skin.fillMiddle, this.innerX() + this.innerHeight(), this.innerY(), middlePixels, this.innerHeight());
         }
      }
   }

   public final float innerY() {
      return this.getY() + this.padding;
   }

   public final float innerHeight() {
      return this.getHeight() - 1.85F * this.padding;
   }

   public final float innerX() {
      return this.getX() + this.padding;
   }

   public final float innerWidth() {
      return this.getWidth() - this.padding * 2.0F;
   }

   public void setProgress(float progress) {
      this.progress = progress;
   }
}
