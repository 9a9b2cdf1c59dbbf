package app.control;

import app.assets.UiStyles;
import app.powerup.PowerUpSource;
import app.powerup.PowerUp;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import com.badlogic.gdx.utils.Align;
import com.brarito.control.BaseControl;
import com.brarito.control.PowerUpType;
import com.brarito.control.ProductButton;
import com.brarito.control.PurchaseDialog;
import com.brarito.iap.StoreList;
import com.brarito.social.FacebookSyncManager;
import com.brarito.milelia.MileLiaGame;

import json.objects.request.SyncRequest;

/**
 * Purchase dialog for one power-up. It shows a "Use" banner instead of the store button when the
 * item is owned or is already being applied in the current game screen.
 */
public class PowerUpPanel extends PurchaseDialog {

    public boolean inUse;
    public PowerUp screen;
    public PowerUpType powerUpType;
    /** The button that uses (or buys) the power-up: the dialog's main button. */
    public TextButton useButton;
    /** The main button under the name the power-up dialog uses for it. */
    public TextButton powerUpBadge;
    /** The power-up this panel is for, as the power-up bar names it; both names point at one source. */
    public PowerUpSource sourceButton, powerUpSource;
    /** The coin badge and the close button, which a power-up dialog hides while it asks to confirm. */
    public BaseControl infoLabel, titleLabel;
    /** False while the panel asks to confirm (purchase mode). */
    public boolean swipeEnabled = true;
    /** When false, the panel stands at its place instead of sliding there. */
    public boolean animated = true;
    /** The power-up bar of the screen the panel was opened from, or null. */
    public com.brarito.control.PowerUpControl powerUpControl;

    public PowerUpPanel(DialogScreen parent, PowerUpType type, PowerUp screen) {
        super(parent, type.getStoreItem());
        useButton = mainButton;
        this.screen = screen;
        powerUpType = type;
        powerUpBadge = mainButton;
        sourceButton = powerUpSource = new PowerUpSource(type);
        infoLabel = coinsButton;
        titleLabel = closeButton;
        if (screen != null) powerUpControl = screen.manager;
    }

    @Override
    public void onBuyClicked(StoreList.StoreItem item) {
        return;
    }

    @Override
    public void rebuildButton() {
        // Owned or in-progress power-ups get the Use banner in place of the base purchase button.
        if (item.isOwned() || isPurchasing())
            mainButton = createUseButton();
        else
            super.rebuildButton();
        useButton = mainButton;
        powerUpBadge = mainButton;
    }

    @Override
    public void addCoinsBadge() {
        if (item.isOwned()) {
            coinsButton = new ProductButton(this, 0.15f, item);
            // Owned items also ask for an inventory-only sync each time the badge is added.
            FacebookSyncManager.syncWithOption(SyncRequest.SyncOption.INVENTORY_ONLY);  //refresh
        } else
            super.addCoinsBadge();
    }

    @Override
    public boolean isPurchasing() {
        // This is only true inside a GameScreen. With no screen of its own, the panel checks the
        // screen's current power-up. Any exception is reported and treated as false.
        try {
            GameScreen currentScreen = null;
            if (parentScreen instanceof GameScreen)
                currentScreen = ((GameScreen) parentScreen);
            if (currentScreen == null)
                return false;
            PowerUp checkedPowerup = (screen == null) ? currentScreen.getCurrentPowerUp() : screen;
            return currentScreen.isBestWordPowerUp(checkedPowerup);
        } catch (Exception e) {
            MileLiaGame.reportError(e, true);
            return false;
        }
    }

    @Override
    public void updateButtonLabel() {
        if (item.isOwned() || isPurchasing())
            showUseHint();
        else
            mainButton.setText(MileLiaGame.getString("Buy"));
    }

    @Override
    public boolean isBuyEnabled() {
        // Buying needs inUse. onNeedCoins clears it and onReset sets it again.
        return inUse && super.isBuyEnabled();
    }

    public NumberBadge createUseButton() {
        NumberBadge useButton = new NumberBadge(this, BaseControl.view.playBtnBlue, BaseControl.view.noOfPowerUps, UiStyles.roundStyle, UiStyles.roundStyle, getButtonLabel(item), Align.center, 0.26F);
        useButton.setTextColor(UiStyles.buttonStyleGreen);
        return useButton;
    }

    public void setInUse(boolean b) {
        inUse = b;
    }

    public void showUseHint() {
        mainButton.setText(MileLiaGame.getString("Use"));
    }

    public boolean isInteractive() {
        return showIcon || purchasePending;
    }

    @Override
    public void onReset() {
        inUse = true;
        super.onReset();
    }

    @Override
    public void onPurchaseAdded(StoreList.StoreItem item) {
        // The attached power-up screen resumes once a purchase is added.
        if (screen != null)
            screen.resume();
    }

    @Override
    public void onInitialised() {
        super.onInitialised();
    }

    @Override
    public void onNeedCoins() {
        inUse = false;
        super.onNeedCoins();
    }

    @Override
    public void onPurchaseAborted(StoreList.StoreItem item) {
        super.onPurchaseAborted(item);
        // Base abort handling runs before the power-up screen's dialog is reset.
        if (screen != null)
            screen.resetDialog();
    }

    /** The purchase label with its price, or "Use" for an owned power-up. */
    public void updatePriceLabel() {
        if (item.isOwned()) showUseHint();
        else super.updateButtonLabel();
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /** Marks this panel's power-up as the one selected in the power-up bar, or clears it. */
    public void setSelected(boolean selected) {
        if (powerUpControl != null) powerUpControl.setSelected(selected ? powerUpType : null);
    }

    /** Called each time a power-up screen shows the panel. */
    public void onShowPanel() {
    }

    @Override
    public boolean isWithinBounds(float delta) {
        boolean ret = super.isWithinBounds(delta);
        // Without animation the panel is held at its target while open.
        if (!animated && !isClosing()) {
            setX(posX);
            setY(posY);
        }
        return ret;
    }
}
