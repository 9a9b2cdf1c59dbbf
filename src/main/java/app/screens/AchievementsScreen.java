/*
 * Shows achievements as horizontal pages, one per achievement group, each with a header row, a
 * grid of achievement icons and arrow buttons to the neighbouring pages. The constructor registers
 * the screen as the game-services progress listener and loads achievements; report then merges
 * each reported unlock or progress value into the local AchievementManager, and
 * onTransitionComplete unregisters the screen. rebuildAll computes the grid metrics, places every
 * icon one screen width further right per page, and creates or repositions the rows through
 * layoutRow. changePage and rebuildAll both end in rebuildRows, while updateState and drawGrid
 * place controls and background relative to the current pan.
 */
package app.screens;

import achievements.Achievement;
import achievements.AchievementManager;
import achievements.ProgressListener;
import app.assets.Palette;
import app.assets.UiStyles;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.control.SpriteControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.MainMenuScreen;
import app.control.AnimatedButton;
import app.control.BubbleControl;
import app.control.ControlListener;
import app.control.ProfileControl;
import app.control.RankingButton;
import json.objects.request.SyncRequest;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import app.text.GdxUtils;

public class AchievementsScreen extends PagedScreen implements ProgressListener {
   public AnimatedButton backButton;
   public AchievementManager achievementData;
   public SpriteControl list;
   /**
    * Set in onFirstShow from itemSize; computeLayout derives rowStep, barHeight and topY from it,
    * so all of them must be recomputed together on resize.
    */
   public float rowHeight;
   public float rowStep;
   public float barHeight;
   public float topY;
   public float startX;
   public float itemSize;
   public float gap;
   public int columns;
   /**
    * One instance is shared by every next arrow and one by every previous arrow created in
    * layoutRow; each sets forwardingTap before changing page.
    */
   public final ControlListener nextPageListener;
   public final ControlListener prevPageListener;
   /**
    * Header rows indexed by page; leftConnectors and rightConnectors use the same index and hold
    * null where a page has no arrow on that side.
    */
   public Array<ProfileControl> rows;
   public Array<AnimatedButton> leftConnectors;
   public Array<AnimatedButton> rightConnectors;
   /**
    * Created only if game services are connected at first show, so it stays null otherwise, which
    * updateState checks.
    */
   public AnimatedButton syncButton;

   public AchievementsScreen() {
      this.achievementData = MileLiaGame.getAchievementManager();
      this.nextPageListener = new ControlListener() {
         @Override
         public boolean onRelease(BaseControl control) {
            AchievementsScreen.this.forwardingTap = true;
            AchievementsScreen.this.changePage(1);
            return true;
         }
      };
      this.prevPageListener = new ControlListener() {
         @Override
         public boolean onRelease(BaseControl control) {
            AchievementsScreen.this.forwardingTap = true;
            AchievementsScreen.this.changePage(-1);
            return true;
         }
      };
      this.rows = new Array<>(true, 16);
      this.leftConnectors = new Array<>(true, 16);
      this.rightConnectors = new Array<>(true, 16);
      // Registering here means report can run before onFirstShow has built any controls; report
      // itself only touches achievement data and requests rendering.
      MileLiaGame.getGameServices().setProgressListener(this);
      MileLiaGame.getGameServices().loadAchievements();
      // One page per group; layoutRow reads this to decide whether a page gets a next arrow.
      this.pageCount = this.achievementData.getGroups().size;
   }

   @Override
   public String getScreenName() {
      return "AchievementsScreen";
   }

   @Override
   public void onFirstShow() {
      super.onFirstShow();
      this.scrollSpeed = LayoutManager.getShortSide();
      // Icons are a quarter of the shorter screen side, e.g. 150 on a 600-pixel short side.
      this.itemSize = LayoutManager.getShortSide() * 0.25F;
      // rowHeight must be set before rebuildAll, since computeLayout derives every other metric
      // from it.
      this.rowHeight = LayoutManager.convertWidth(this.itemSize, this.btnManager.achievementJar);
      this.rebuildAll();
      this.list = new SpriteControl(this, this.btnManager.gradLevels, LayoutManager.getWidth());
      this.list.blendMode = 2;
      this.list.setHeight(LayoutManager.toMinPixels(0.22F));
      this.backButton = new AnimatedButton(this, this.btnManager.backBtn, 0.15F);
      this.backButton.addListener(new ControlListener() {
         @Override
         public boolean onRelease(BaseControl control) {
            AchievementsScreen.this.transitionTo(new MainMenuScreen());
            return true;
         }
      });
      this.addFixedControl(this.backButton);
      this.addFixedControl(this.list);
      // Whether the button exists depends on the connection at this moment; updateState later
      // hides it if the connection or the services are gone.
      if (MileLiaGame.getGameServices().isConnected()) {
         this.syncButton = new RankingButton(this);
         this.syncButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
               MileLiaGame.getGameServices().showAchievements();
               return true;
            }
         });
         this.addFixedControl(this.syncButton);
      }
   }

   @Override
   public boolean isTransparent() {
      return true;
   }

   @Override
   public void updateScreen(float frameDuration) {
      // Order matters: clear, then the grid, then the controls drawn by super, then the title over
      // them.
      com.badlogic.gdx.graphics.Color c = Palette.backgroundColor;
      Gdx.gl.glClearColor(c.r, c.g, c.b, c.a);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
      this.drawGrid();
      super.updateScreen(frameDuration);
      // The title is positioned from getOriginX and getOriginY, so it follows the screen origin,
      // 0.05 min-pixel units below the top.
      this.btnManager.labelStyles.setStyle(UiStyles.activeTextStyle);
      this.btnManager
         .labelStyles
         .drawText(
            this.renderer,
            MileLiaGame.getString("Achievements"),
            this.getOriginX(),
            this.getOriginY() + LayoutManager.getHeight() - LayoutManager.toMinPixels(0.05F),
            LayoutManager.getWidth(),
            1
         );
      this.renderer.setShader(null);
   }

   @Override
   public boolean updateState(float frameTime) {
      // Fixed controls are placed in pan-offset coordinates every frame, so they stay on the
      // visible area while the pages scroll.
      boolean changed = super.updateState(frameTime);
      this.backButton.setX(this.panX + this.margin);
      this.backButton.setTop(this.panY + LayoutManager.getHeight() - this.margin);
      this.list.setTop(LayoutManager.getHeight() + this.panY);
      this.list.setX(this.panX);
      if (this.syncButton != null) {
         this.syncButton.setRight(this.panX + LayoutManager.getWidth() - this.margin * 0.5F);
         this.syncButton.setY(this.backButton.getY());
         this.syncButton.setVisible(!MileLiaGame.getGameServices().isPlayServicesMissing() && MileLiaGame.getGameServices().isConnected());
      }

      // Rows and arrows are re-anchored to panY every frame, after the base state update.
      this.positionConnectors();
      return changed;
   }

   @Override
   public void onShow() {
      // All social data is synced each time the screen is shown; onPause does the same before
      // pausing.
      MileLiaGame.getSocialCache().sync(SyncRequest.SyncOption.ALL);
      super.onShow();
   }

   @Override
   public void onResize(int width, int height) {
      // Sizes may have changed, so metrics, icon positions and rows are rebuilt, and changePage is
      // re-run with a zero step.
      super.onResize(width, height);
      this.rebuildAll();
      this.changePage(0);
      this.list.setWidth(LayoutManager.getWidth());
   }

   @Override
   public void updateBounds() {
      super.updateBounds();
      // Whenever the base bounds leave a vertical range, maxPanY is pulled down to minPanY,
      // collapsing it: min -400 and max 0 become -400 and -400, so vertical panning is pinned.
      if (this.minPanY < this.maxPanY) {
         this.maxPanY = this.minPanY;
      }
   }

   @Override
   public void changePage(int delta) {
      // rebuildRows must follow super.changePage so the fixed icons match the new pageIndex.
      super.changePage(delta);
      this.rebuildRows();
   }

   /**
    * The header and arrows are created only when rowIndex equals rows.size, so pages must be laid out
    * in index order from 0. Later calls only reposition them.
    */
   public final void layoutRow(int rowIndex, float rowOffset) {
      if (this.rows.size == rowIndex) {
         ProfileControl row = new ProfileControl(
            this, this.achievementData.getGroups().get(rowIndex), LayoutManager.toMinPixels(0.8F), this.achievementData.getGroups().get(rowIndex).getFont()
         );
         this.rows.add(row);
         this.addFixedControl(row);
         // Arrows exist only towards a neighbouring page; with 3 pages row 0 gets only a next
         // arrow, row 1 both, row 2 only a previous one, and the null entries keep the arrays
         // aligned.
         if (rowIndex > 0) {
            AnimatedButton prev = new AnimatedButton(this, this.btnManager.arrowCopy, 0.06F);
            this.addFixedControl(prev);
            this.leftConnectors.add(prev);
            prev.addListener(this.prevPageListener);
         } else {
            this.leftConnectors.add(null);
         }

         if (rowIndex < this.pageCount - 1) {
            AnimatedButton next = new AnimatedButton(this, this.btnManager.arrow, 0.06F);
            this.addFixedControl(next);
            this.rightConnectors.add(next);
            next.addListener(this.nextPageListener);
         } else {
            this.rightConnectors.add(null);
         }
      }

      ProfileControl row = this.rows.get(rowIndex);
      // Runs on every call, so a resize also updates existing rows; each row is centred within its
      // page, whose slot starts rowOffset pixels to the right.
      row.setWidthWithLayout(LayoutManager.toMinPixels(0.8F), row.getImage(), true);
      row.setX((LayoutManager.getWidth() - row.getWidth()) * 0.5F + rowOffset);
      row.setTop(LayoutManager.getHeight());
      if (rowIndex > 0) {
         AnimatedButton prevConn = this.leftConnectors.get(rowIndex);
         // Arrows sit half their own width outside the row edges; this y is provisional, as
         // positionConnectors centres them vertically.
         prevConn.setRight(row.getX() - prevConn.getWidth() * 0.5F);
         prevConn.setY(row.getY());
      }

      if (rowIndex < this.pageCount - 1) {
         AnimatedButton nextConn = this.rightConnectors.get(rowIndex);
         nextConn.setX(row.getRight() + nextConn.getWidth() * 0.5F);
         nextConn.setY(row.getY());
      }
   }

   @Override
   public boolean onBackKey(int keycode) {
      // 4 is the back key, 21 the D-pad left key
      if (!super.onBackKey(keycode) && (keycode == Input.Keys.BACK || keycode == Input.Keys.DPAD_LEFT)) {
         this.transitionTo(new MainMenuScreen());
         return true;
      }

      return false;
   }

   public final void drawGrid() {
      // Grooves are a 5.5th of the short side apart and a tenth of that wide, e.g. 100 and 10 on a
      // 550-pixel short side.
      float tileSize = LayoutManager.getShortSide() / 5.5F;
      float lineWidth = tileSize * 0.1F;

      // Lines start two screen widths to the left and step right; only those reaching past panX
      // are drawn, and the loop stops at the right edge of the view. With width 1000 and tile 100
      // the first line is at -2005.
      for (float x = LayoutManager.getWidth() % tileSize * 0.5F - lineWidth * 0.5F - LayoutManager.getWidth() * 2; x < this.panX + LayoutManager.getWidth(); x += tileSize) {
         if (x + lineWidth > this.panX) {
            this.renderer.draw(this.btnManager.groove, x, this.panY + 0.0F, lineWidth, LayoutManager.getHeight());
         }
      }

      // the first shelf sits one bar below the top, the following ones one row step apart
      float y = this.topY;
      float step = this.barHeight;

      // Shelves continue downwards until one would lie wholly below the visible bottom at panY,
      // which ends the method.
      while (true) {
         y -= step;
         if (!(y > 0.0F - this.barHeight + this.panY)) {
            return;
         }

         // Each shelf spans one screen width from panX, covering the visible area whatever the
         // pan.
         this.renderer
            .draw(
               this.btnManager.shelf,
               this.panX,
               y,
               LayoutManager.getWidth(),
               this.barHeight
            );
         step = this.rowStep;
      }
   }

   public final void rebuildRows() {
      // The current page's icons are taken out of the fixed-control set and those of every other
      // page are put in; the freeze and unfreeze pair brackets the whole batch.
      this.freezeLayout();

      for (int i = 0; i < this.achievementData.getGroups().size; i++) {
         Array<Achievement> children = this.achievementData.getGroups().get(i).getAchievements();

         for (int j = 0; j < children.size; j++) {
            final Achievement achievement = children.get(j);
            if (i != this.pageIndex) {
               this.addFixedControl(achievement.getIcon());
            } else {
               this.removeFixedControl(achievement.getIcon());
            }
         }
      }

      this.unfreezeLayout(true);
   }

   public final void positionConnectors() {
      for (int i = 0; i < this.rows.size; i++) {
         ProfileControl row = this.rows.get(i);
         // Rows are pinned relative to panY, their top 0.9 of the row height below the top of the
         // view.
         row.setTop(this.panY + LayoutManager.getHeight() - row.getHeight() * 0.9F);
         AnimatedButton left = this.leftConnectors.get(i);
         if (left != null) {
            // Arrows are centred vertically on their row; null entries mark pages with no arrow on
            // that side.
            left.setY(row.getY() + (row.getHeight() - left.getHeight()) * 0.5F);
         }

         AnimatedButton right = this.rightConnectors.get(i);
         if (right != null) {
            right.setY(row.getY() + (row.getHeight() - right.getHeight()) * 0.5F);
         }
      }
   }

   @Override
   public void report(String achId, int status, int flag, int progress, int maxProgress) {
      // With status 0 and flag 0 the achievement is marked unlocked locally; with any other flag
      // the service is asked to unlock it, but only when the local state is 0.
      if (status == 0) {
         if (flag == 0) {
            this.achievementData.setAchievementUnlocked(achId, true);
         } else if (this.achievementData.getAchievementState(achId) == 0) {
            MileLiaGame.getGameServices().unlockAchievement(achId);
         }
      } else if (status == 1) {
         // For status 1 the larger progress wins: a higher reported value is copied locally, a
         // lower one makes the service catch up by the difference, e.g. local 7 and reported 4
         // sends an increment of 3. Equal values change nothing.
         Achievement achievement = this.achievementData.findAchievement(achId);
         if (achId != null && achievement != null) {
            if (achievement.getProgress() < progress) {
               achievement.setProgress(progress);
            } else if (achievement.getProgress() > progress) {
               MileLiaGame.getGameServices().incrementAchievement(achId, achievement.getProgress() - progress);
            }
         }
      }

      // Rendering is requested for every report, including statuses other than 0 and 1.
      GdxUtils.requestRendering();
   }

   public final void computeLayout() {
      // rowStep is a third more than rowHeight and a shelf bar a third of rowStep. With width 1000
      // and itemSize 150: gap 30, columns 1000/180 truncated to 5, grid 5*150+4*30 = 870 wide,
      // startX 65 so the grid is centred.
      this.rowStep = this.rowHeight * 1.33F;
      this.barHeight = this.rowStep * 0.33F;
      this.topY = LayoutManager.getHeight() - this.rowHeight * 0.6F;
      this.gap = this.itemSize * 0.2F;
      this.columns = (int)(LayoutManager.getWidth() / (this.itemSize + this.gap));
      this.startX = (LayoutManager.getWidth() - this.columns * this.itemSize - (this.columns - 1) * this.gap) * 0.5F;
   }

   @Override
   public void onPause() {
      MileLiaGame.getSocialCache().sync(SyncRequest.SyncOption.ALL);
      super.onPause();
   }

   public final void rebuildAll() {
      // computeLayout must run first, since everything below reads its metrics.
      this.computeLayout();
      this.freezeLayout();

      for (int i = 0; i < this.achievementData.getGroups().size; i++) {
         // Page i lies i screen widths to the right, so changing page is a horizontal pan.
         float rowOffset = LayoutManager.getWidth() * i;
         Array<Achievement> children = this.achievementData.getGroups().get(i).getAchievements();
         float ry = this.topY - this.rowHeight * 0.14F;
         float rx = this.startX;
         // used counts the icons on the current line and is used to centre a short last line.
         int used = Math.min(this.columns, children.size);

         for (int j = 0; j < children.size; j++) {
            // xOffset shifts a line that holds fewer than columns icons by half the missing width;
            // with 5 columns and 2 icons left it is 1.5 steps.
            float xOffset = (this.gap + this.itemSize) * (this.columns - used) * 0.5F;
            Achievement achievement = children.get(j);
            BubbleControl icon = achievement.getIcon();
            // Icons are stored on the Achievement and reused across rebuilds, only reattached to
            // this screen.
            if (icon == null) {
               icon = new BubbleControl(this, achievement, this.itemSize);
               achievement.setIcon(icon);
            } else {
               icon.setParent(this);
            }

            icon.moveToFront();
            icon.setX(xOffset + rowOffset + rx);
            rx += this.gap + this.itemSize;
            icon.setY(ry);
            // Wrapping is checked after advancing, when the next icon would cross the right edge;
            // with startX 65 and a step of 180 it happens after the fifth icon, at rx 965. used is
            // then recomputed from the icons still to place.
            if (rx + this.itemSize > LayoutManager.getWidth()) {
               rx = this.startX;
               ry -= this.rowStep;
               used = Math.min(this.columns, children.size - j - 1);
            }
         }

         this.layoutRow(i, rowOffset);
      }

      this.positionConnectors();
      // bottomMargin reads rows.get(0), so at least one group must exist.
      this.bottomMargin = this.rows.get(0).getHeight() * 2.0F;
      this.unfreezeLayout(false);
      // After unfreezing, panY is reset to minPanY, matching the clamp in updateBounds.
      this.panY = this.minPanY;
      this.rebuildRows();
   }

   @Override
   public void onTransitionComplete() {
      // Undoes the listener registration made in the constructor before the base transition
      // handling.
      MileLiaGame.getGameServices().setProgressListener(null);
      super.onTransitionComplete();
   }
}
