/*
 * Draws a sky background with four cloud sprites that drift right at a speed proportional to their
 * width and, once off screen, reappear at the left edge resized and at a new height. The clouds
 * are hidden as ordinary controls and drawn explicitly in updateScreen before the base content, in
 * array order, which sortItems keeps by ascending width so wider clouds are painted over narrower
 * ones. They are recreated on first show and on every resize.
 */
package app.screens;

import com.badlogic.gdx.utils.Array;
import com.brarito.control.SpriteControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.util.Rng;

import java.util.Comparator;

public class FloatingItemsScreen extends DialogScreen {
   public Array<SpriteControl> items = new Array<>(true, 16);

   @Override
   public void onFirstShow() {
      this.rebuildItems();
      super.onFirstShow();
   }

   @Override
   public void updateScreen(float deltaTime) {
      this.drawSky();

      for (SpriteControl item : this.items) {
         item.drawContent(this.renderer, deltaTime);
      }

      super.updateScreen(deltaTime);
   }

   @Override
   public boolean updateState(float frameTime) {
      this.moveItems(frameTime);
      super.updateState(frameTime);
      // Returns true every frame regardless of the base result, as the clouds keep moving.
      return true;
   }

   public final void addItem(int index) {
      SpriteControl item = new SpriteControl(this, this.btnManager.cloud, this.randomItemX());
      // Index i adds i quarter-widths to a random part scaled by 0.25, spreading the four clouds
      // across the width.
      item.setX(LayoutManager.getWidth() * (Rng.nextScaledFloat(0.25F) + index * 0.25F));
      item.setY(this.computeItemY(item));
      item.blendMode = 2;
      this.items.add(item);
      item.moveToFront();
      item.setVisible(false);
   }

   public final void rebuildItems() {
      try {
         this.items.ordered = false;

         // Old sprites are detached before the list is cleared; any exception here is reported
         // rather than thrown.
         for (int i = 0; i < this.items.size; i++) {
            this.items.get(i).remove();
         }

         this.items.clear();

         for (int i = 0; i < 4; i++) {
            this.addItem(i);
         }

         this.sortItems();
      } catch (Exception ex) {
         MileLiaGame.reportError(ex, true);
      }
   }

   public final void drawSky() {
      // Blending is off for the opaque sky; in landscape the sky is drawn again from only the
      // first 60% of the region's pixel rows, stretched to the full screen.
      this.renderer.disableBlending();
      if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
         this.renderer.draw(this.btnManager.skyBgnd, 0.0F, 0.0F, LayoutManager.getWidth(), LayoutManager.getHeight());
         this.renderer
            .draw(
               this.btnManager.skyBgnd.getTexture(),
               0.0F,
               0.0F,
               LayoutManager.getWidth(),
               LayoutManager.getHeight(),
               this.btnManager.skyBgnd.getRegionX(),
               this.btnManager.skyBgnd.getRegionY(),
               this.btnManager.skyBgnd.getRegionWidth(),
               (int)(this.btnManager.skyBgnd.getRegionHeight() * 0.6),
               false,
               false
            );
      } else {
         this.renderer.draw(this.btnManager.skyBgnd, 0.0F, 0.0F, LayoutManager.getWidth(), LayoutManager.getHeight());
      }

      this.renderer.enableBlending();
   }

   public final float computeItemY(SpriteControl item) {
      // The random part is scaled by 70% of the height minus the cloud's height and then lifted by
      // 30% of the height.
      return Rng.nextScaledFloat(LayoutManager.getHeight() * 0.7F - item.getHeight()) + LayoutManager.getHeight() * 0.3F;
   }

   public final float randomItemX() {
      return LayoutManager.toMinPixels(Rng.nextScaledFloat(0.4F) + 0.3F);
   }

   public final void moveItems(float deltaTime) {
      for (SpriteControl item : this.items) {
         // Speed is width/shortSide*30 pixels per second: a cloud half the short side wide moves
         // 15 px/s, so larger clouds pass faster.
         item.bounds.origin.x = item.bounds.origin.x + item.getWidth() / LayoutManager.getShortSide() * deltaTime * 30.0F;
         if (!item.isOnScreen()) {
            item.setWidthWithLayout(this.randomItemX(), this.btnManager.cloud, true);
            item.setX(-item.getWidth());
            item.setY(this.computeItemY(item));
            // The width has changed, so the array is re-sorted to keep the drawing order by width.
            this.sortItems();
         }
      }
   }

   @Override
   public void onResize(int width, int height) {
      super.onResize(width, height);
      this.rebuildItems();
   }

   public final void sortItems() {
      this.items.sort(new Comparator<SpriteControl>() {
         @Override
         public int compare(SpriteControl o1, SpriteControl o2) {
            return (int)(o1.getWidth() - o2.getWidth());
         }
      });
   }
}
