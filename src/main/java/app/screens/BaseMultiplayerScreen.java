/*
 * Base for multiplayer dialog screens: a back button that calls the subclass's onBack, an invite
 * button that opens a LeaderboardControl, a QuickScoreControl, and a HighScoreDialog ranking the
 * current user and friends. The score list is built at first show and rebuilt when the social sync
 * callback fires or refreshLeaderboard is called. Each frame clears to the level filter's
 * background and draws a staggered tile pattern whose filled share follows the player's rating,
 * before the base screen draws its controls. onShow refreshes the multiplayer client and onHide
 * passes it the current language.
 */
package app.screens;

import app.http.ResultCallback;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.brarito.control.BaseControl;
import com.brarito.control.HighScoreDialog;
import com.brarito.social.FacebookSyncManager;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.GameTypeList;
import app.control.LeaderboardControl;
import app.control.QuickScoreControl;
import app.device.PreferenceSettings;
import json.objects.storage.HighScoreEntry;
import json.objects.storage.User;
import json.objects.storage.level.LevelStructure;
import icons.LevelAssets;
import milelia.multiplayer.MileLiaMultiplayerClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public abstract class BaseMultiplayerScreen extends DialogScreen {
   public AnimatedButton backButton;
   public HighScoreDialog leaderboard;
   /**
    * Only its backgroundColor is read here, as the clear colour.
    */
   public final LevelAssets levelFilter = new LevelAssets(LevelStructure.LevelTypeGroup.ALL);
   public QuickScoreControl infoPanel;
   public AnimatedButton inviteButton;

   @Override
   public String getScreenName() {
      return "BaseMultiplayerScreen";
   }

   @Override
   public void onFirstShow() {
      super.onFirstShow();
      this.backButton = new AnimatedButton(this, this.btnManager.backBtn, 0.15F);
      this.backButton.addListener(new ControlListener() {
         @Override
         public boolean onRelease(BaseControl control) {
            BaseMultiplayerScreen.this.onBack();
            return true;
         }
      });
      this.inviteButton = new AnimatedButton(this, this.btnManager.hiScoreBtn, 0.15F);
      this.inviteButton.addListener(new ControlListener() {
         @Override
         public boolean onRelease(BaseControl control) {
            new LeaderboardControl(BaseMultiplayerScreen.this);
            return true;
         }
      });
      this.infoPanel = new QuickScoreControl(this);
      this.leaderboard = new HighScoreDialog(this, this.buildScoreList());
      // The dialog starts from the cached social data and gets a freshly built list once the sync
      // reports back.
      FacebookSyncManager.syncWithCallback(new ResultCallback() {
         @Override
         public void onResult(Object param) {
            BaseMultiplayerScreen.this.leaderboard.setScores(BaseMultiplayerScreen.this.buildScoreList());
         }
      });
   }

   public abstract void onBack();

   @Override
   public void updateScreen(float deltaTime) {
      Gdx.gl.glClearColor(
         this.levelFilter.backgroundColor.r, this.levelFilter.backgroundColor.g, this.levelFilter.backgroundColor.b, this.levelFilter.backgroundColor.a
      );
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
      this.drawRatingTiles();
      super.updateScreen(deltaTime);
   }

   @Override
   public boolean updateState(float frameTime) {
      boolean changed = super.updateState(frameTime);
      // leaderboard is only assigned in onFirstShow, hence the null check; while set, it is
      // re-centred every frame.
      if (this.leaderboard != null) {
         this.leaderboard.setX((LayoutManager.getWidth() - this.leaderboard.getWidth()) * 0.5F);
         this.leaderboard.setY(this.getOriginY());
      }

      return changed;
   }

   public final void addScoreEntry(Array<HighScoreEntry> scores, User user) {
      HighScoreEntry entry = new HighScoreEntry();
      entry.name = user.getFirstName();
      entry.data = user.getFacebookId();
      // The score is the rating score stored under the QUICK_RAINING type's key, localised for the
      // current language.
      entry.score = user.getGameTypeRatingScore(MultiplayerGameType.QUICK_RAINING.localizedKey(PreferenceSettings.getLanguage()));
      entry.language = user.getLanguage();
      scores.add(entry);
   }

   public final Array<HighScoreEntry> buildScoreList() {
      Array<HighScoreEntry> scores = new Array<>(true, 16);
      // The current user is added first, then every friend; sort then orders by HighScoreEntry's
      // own comparison, so insertion order does not decide the final position.
      this.addScoreEntry(scores, MileLiaGame.getSocialCache().getCurrentUser());

      for (User user : MileLiaGame.getSocialCache().getFriends().values()) {
         this.addScoreEntry(scores, user);
      }

      scores.sort();
      return scores;
   }

   @Override
   public void onShow() {
      super.onShow();
      MileLiaMultiplayerClient.getInstance().refresh();
   }

   public void openLobby() {
      new GameTypeList(this);
   }

   @Override
   public void onHide() {
      MileLiaMultiplayerClient.getInstance().setLanguage(PreferenceSettings.getLanguage());
      super.onHide();
   }

   public final void drawRatingTiles() {
      // Tiles are a 4.08th of the short side; rows are 0.82 tile apart so they overlap, and startX
      // begins one tile left of the screen plus half the leftover width.
      float tileSize = LayoutManager.getShortSide() / 4.08F;
      float startX = LayoutManager.getWidth() % tileSize * 0.5F + -tileSize;
      float height = LayoutManager.getHeight();
      float stepRaw = tileSize * 0.82F;
      // totalTiles estimates the grid: 1000x600 with tile 100 and row step 82 gives 10*8 = 80.
      int totalTiles = (int)Math.ceil(LayoutManager.getWidth() / tileSize) * (int)Math.ceil(LayoutManager.getHeight() / stepRaw);
      // the share of filled tiles follows the player's rating
      double globalBudget = totalTiles * MileLiaGame.getSocialCache().getCurrentUser().getGameTypeRating(MultiplayerGameType.QUICK_RAINING, PreferenceSettings.getLanguage()) * 1.2F;
      float y = height - stepRaw;
      int row = 0;
      float x = startX;

      while (y + tileSize > 0.0F) {
         while (x < LayoutManager.getWidth()) {
            // Tiles are drawn full while budget remains; each tile spends its visible fraction, so
            // one at x = -30 with size 100 costs 0.7 and one wholly on screen costs 1. Filling
            // runs left to right, top row first.
            this.renderer.draw(globalBudget > 0.0 ? this.btnManager.cellFull : this.btnManager.cellEmpty, x, y, tileSize, tileSize);
            double cellWeight;
            if (x < 0.0F) {
               cellWeight = (tileSize + x) / tileSize;
            } else if (x + tileSize > LayoutManager.getWidth()) {
               cellWeight = (LayoutManager.getWidth() - x) / tileSize;
            } else {
               cellWeight = 1.0;
            }

            globalBudget -= cellWeight;
            x += tileSize;
         }

         row++;
         y -= stepRaw;
         // Odd rows start half a tile further right, giving the staggered layout.
         if (row % 2 == 0) {
            x = startX;
         } else {
            x = tileSize * 0.5F + startX;
         }
      }
   }

   @Override
   public void onResize(int width, int height) {
      super.onResize(width, height);
      // Back button top-left, info panel centred at the top, invite button top-right, each inset
      // by margin.
      this.backButton.setX(this.margin);
      this.backButton.setTop(LayoutManager.getHeight() - this.margin);
      this.infoPanel.setX((LayoutManager.getWidth() - this.infoPanel.getWidth()) * 0.5F);
      this.infoPanel.setY(LayoutManager.getHeight() - this.infoPanel.getHeight() - this.margin);
      this.inviteButton.setRight(this.getWidth() - this.margin);
      this.inviteButton.setTop(this.getTopEdge() - this.margin);
   }

   public void refreshLeaderboard() {
      if (this.leaderboard != null) {
         this.leaderboard.setScores(this.buildScoreList());
      }
   }

   @Override
   public boolean onBackKey(int keyCode) {
      // 4 is the back key, 21 the D-pad left key
      if (!super.onBackKey(keyCode) && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.DPAD_LEFT)) {
         this.onBack();
         return true;
      }

      return false;
   }

   @Override
   public void onTransitionComplete() {
      super.onTransitionComplete();
   }

}
