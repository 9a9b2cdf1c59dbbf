/*
 * Main menu on the drifting-cloud background: first show adds a header sprite, five bees spawned
 * over the whole screen, a logo sprite, five buttons and a currency counter, and onResize
 * repositions them through layoutButtons. settingsButton opens the shop, helpButton the settings
 * dialog, multiplayerButton moves to NewHighScoreScreen with this menu as the last argument,
 * achievementsButton to AchievementsScreen, rewardsButton opens a MenuDialog, and currencyDisplay
 * opens the coin shop. rewardsButton and helpButton start hidden.
 */
package app.screens;

import com.brarito.control.BaseControl;
import com.brarito.control.CoinShopDialog;
import com.brarito.control.MenuDialog;
import com.brarito.control.SettingsDialog;
import com.brarito.control.ShopDialog;
import com.brarito.control.SpriteControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.CounterButton;
import app.enemy.BeeControl;
import app.enemy.BurstActor;
import com.brarito.iap.PurchaseObserver;

public abstract class MainMenuScreen extends FloatingItemsScreen {
   public CounterButton currencyDisplay;
   public AnimatedButton settingsButton;
   public AnimatedButton multiplayerButton;
   public AnimatedButton achievementsButton;
   public AnimatedButton rewardsButton;
   public AnimatedButton helpButton;
   public SpriteControl header;
   public SpriteControl footer;

   @Override
   public void onFirstShow() {
      // super.onFirstShow runs first, so the clouds exist before the menu controls are added.
      super.onFirstShow();
      this.header = new SpriteControl(this, this.btnManager.flowers, LayoutManager.getLongSide());

      // Each bee gets a scaled burst and is then spawned within the rectangle covering the whole
      // screen.
      for (int i = 0; i < 5; i++) {
         BurstActor bee = new BeeControl(this);
         bee.spawnScaledBurst();
         bee.spawnAtArea(0.0F, 0.0F, LayoutManager.getWidth(), LayoutManager.getHeight());
      }

      this.footer = new SpriteControl(this, this.btnManager.logo, LayoutManager.toMinPixels(1.34F));
      this.settingsButton = new AnimatedButton(this, this.btnManager.shopBtn, 0.15F);
      this.settingsButton.addListener(new ControlListener() {
         @Override
         public boolean onRelease(BaseControl control) {
            ShopDialog.showShop();
            return true;
         }
      });
      this.multiplayerButton = new AnimatedButton(this, this.btnManager.hiScoreBtn, 0.15F);
      this.multiplayerButton.addListener(new ControlListener() {
         @Override
         public boolean onRelease(BaseControl control) {
            MainMenuScreen.this.transitionTo(new NewHighScoreScreen(null, null, null, MainMenuScreen.this));
            return true;
         }
      });
      this.achievementsButton = new AnimatedButton(this, this.btnManager.achievementsBtn, 0.15F);
      this.achievementsButton.addListener(new ControlListener() {
         @Override
         public boolean onRelease(BaseControl control) {
            MainMenuScreen.this.transitionTo(new AchievementsScreen());
            return true;
         }
      });
      this.rewardsButton = new AnimatedButton(this, this.btnManager.menuBtn, 0.15F);
      this.rewardsButton.addListener(new ControlListener() {
         @Override
         public boolean onRelease(BaseControl control) {
            new MenuDialog(MainMenuScreen.this, MainMenuScreen.this.btnManager.modalYellow, 0.5F);
            return true;
         }
      });
      this.rewardsButton.setVisible(false);
      this.helpButton = new AnimatedButton(this, this.btnManager.settingsBtn, 0.15F);
      this.helpButton.addListener(new ControlListener() {
         @Override
         public boolean onRelease(BaseControl control) {
            SettingsDialog.openSettings();
            return true;
         }
      });
      this.helpButton.setVisible(false);
      this.currencyDisplay = new CounterButton(this, 0.15F);
      this.currencyDisplay.setName("CurrencyDisplay");
      // With the shop disabled the counter never receives input, so its coin shop listener cannot
      // fire; otherwise it responds while visible.
      this.currencyDisplay.setReceivesInput(
         MileLiaGame.getSettings().isShopDisabled() ? BaseControl.ReceivesInput.NEVER : BaseControl.ReceivesInput.WHEN_VISIBLE
      );
      this.currencyDisplay.addListener(new ControlListener() {
         @Override
         public boolean onRelease(BaseControl control) {
            CoinShopDialog.showCoinShop(0, new PurchaseObserver() {
               @Override
               public void onCancelled() {
               }

               @Override
               public void onReset() {
               }

               @Override
               public void onCoinPurchase() {
               }
            });
            return true;
         }
      });
   }

   @Override
   public void onResize(int width, int height) {
      super.onResize(width, height);
      // The header is hidden on every resize but is still placed bottom-centre.
      this.header.setVisible(false);
      this.header.setX((LayoutManager.getWidth() - this.header.getWidth()) * 0.5F);
      this.header.setY(0.0F);
      this.footer.setY(LayoutManager.getHeight() - this.footer.getHeight());
      // The logo is centred as if it were 64% of its width, which shifts it right: on a 1000-wide
      // screen an 800-wide logo starts at 244.
      this.footer.setX((LayoutManager.getWidth() - this.footer.getWidth() * 0.64F) * 0.5F);
      this.layoutButtons();
   }

   public void layoutButtons() {
      // Top-left column: rewardsButton, then helpButton one margin below. Top-right:
      // settingsButton with currencyDisplay below it, sharing its left edge. Bottom corners:
      // multiplayerButton left, achievementsButton right.
      this.rewardsButton.setX(this.margin);
      this.rewardsButton.setTop(LayoutManager.getHeight() - this.margin);
      this.helpButton.setX(this.margin);
      this.helpButton.setTop(this.rewardsButton.getY() - this.margin);
      this.settingsButton.setRight(LayoutManager.getWidth() - this.margin);
      this.settingsButton.setTop(LayoutManager.getHeight() - this.margin);
      this.currencyDisplay.setX(this.settingsButton.getX());
      this.currencyDisplay.setTop(this.settingsButton.getY() - this.margin);
      this.achievementsButton.setRight(LayoutManager.getWidth() - this.margin);
      this.achievementsButton.setY(this.margin);
      this.multiplayerButton.setX(this.margin);
      this.multiplayerButton.setY(this.margin);
   }
}
