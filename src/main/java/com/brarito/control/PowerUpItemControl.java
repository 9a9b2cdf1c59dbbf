/*
 * Shows one power-up as a store item panel and adds a badge with the owned count that opens a shop
 * dialog for that product. isWithinBounds lays out the badge, detail, buy, side and title controls
 * around the panel and then refreshes the button texts, so labels follow ownership on every layout
 * pass. Releasing a touch on the panel starts the matching power-up through the owning
 * PowerUpControl's game.
 */
package com.brarito.control;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.brarito.iap.PurchaseCallback;
import com.brarito.iap.StoreList;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.assets.UiStyles;
import app.control.ControlListener;
import app.control.StoreItemPanel;
import app.control.TextButton;
import ui.stage.NestedControl;

public class PowerUpItemControl extends StoreItemPanel {
    public TextButton quantityButton;
    public PowerUpControl powerUpPanel;

    public PowerUpItemControl(PowerUpControl powerUpPanel, NestedControl parent, final PurchaseCallback callback, StoreList.StoreItem powerUp) {
        super(parent, callback, powerUp);

        this.powerUpPanel = powerUpPanel;

        // The badge is created on the parent control rather than this panel and shows the owned
        // count. Its size comes from the badge image width scaled to base height.
        quantityButton = new TextButton(parent, BaseControl.session.badgeImage,
                "" + powerUp.getOwnedCount(),
                LayoutManager.scaleToBaseHeight(BaseControl.session.badgeImage.getRegionWidth()));
        addShopListener();
    }

    /**
     * Static accessor the anonymous badge listener uses to reach the owning panel.
     */
    public static PowerUpControl getPanel(PowerUpItemControl control) {
        return control.powerUpPanel;
    }

    @Override
    public void drawLabel(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        // display description
        BaseControl.session.font.setStyle(UiStyles.hintStyleAlt);
        // The label is fitted to 90% of the width, with the width floored at 0.01 so a zero-width
        // panel still gives a positive size. The fitted height only sets the small offset from the
        // top.
        GlyphLayout layout = BaseControl.session.font.layoutFitted(this.label, Math.max(getWidth(), 0.01f) * 0.9f);
        BaseControl.session.font.drawUncached(batch, this.label, getX(),
                getTop() - layout.height * 0.1f, getWidth(), Align.center);
    }

    @Override
    public void refreshButtonText() {
        // Owned items show Use in blue. Unowned items show the price when canUsePowerUps holds,
        // else Buy, in red with the buy image.
        if (item.isOwned()) {
            buyButton.setText(MileLiaGame.getString("Use"));
            buyButton.setIcon(BaseControl.session.buttonImage);
            buyButton.setTextColor(UiStyles.buttonStyleBlue);
        } else {
            if (PowerUpControl.canUsePowerUps()) {
                buyButton.setText(getPriceText());
            } else {
                buyButton.setText(MileLiaGame.getString("Buy"));
            }
            buyButton.setIcon(BaseControl.session.buyImage);
            buyButton.setTextColor(UiStyles.buttonStyleRed);
        }

        quantityButton.setTextColor(UiStyles.plainStyle);
        quantityButton.setFontScaleFactor(5f);
        // The badge count is refreshed on the same pass as the buy button.
        quantityButton.setText("" + item.getOwnedCount());
    }


    public final void addShopListener() {
        quantityButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                // open shop panel with buttons
                String[] items = {item.getProductId()};

                new BaseShopDialog(getPanel(PowerUpItemControl.this).game, MileLiaGame.getString("Power_Up_Shop"), items, MileLiaGame.getAssets().dialogStyle, 0.9f, 0.9f);

                return true;
            }
        });
    }

    @Override
    public boolean isWithinBounds(float mX) {
        boolean result = super.isWithinBounds(mX);

        quantityButton.setRight(getRight());
        quantityButton.setY(getTop() - LayoutManager.toMinPixels(0.05f));

        // The detail control is placed first because the buy button and side control are
        // positioned against its y.
        detailControl.setX(getX() + (getWidth() - detailControl.getWidth()) * 0.5f);
        detailControl.setY(getY() + LayoutManager.toMinPixels(0.05f));
        detailControl.setEnabled(isEnabled());

        buyButton.setX(getX() + (getWidth() - buyButton.getWidth()) * 0.5f);
        buyButton.setTop(detailControl.getY());

        if (sideControl != null) {
            sideControl.setRight(getRight() + LayoutManager.toMinPixels(0.03f));
            sideControl.setY(detailControl.getY());
        }

        if (titleControl != null) {
            titleControl.setX(getX() + (getWidth() - titleControl.getWidth()) * 0.5f);
            titleControl.setY(getY() + LayoutManager.toMinPixels(0.4f));
        }

        // Runs on every layout pass, so labels track ownership changes without any other trigger.
        refreshButtonText();

        return result;
    }

    @Override
    public boolean touchUpAt(int mX, int mY, int pointer, int button) {
        // Maps the product id to its power-up type; the touch is always reported as handled.
        PowerUpType type = PowerUpType.fromButtonName(item.getProductId());

        powerUpPanel.game.startPowerUp(type.getPowerUpClass());

        return true;
    }

}
