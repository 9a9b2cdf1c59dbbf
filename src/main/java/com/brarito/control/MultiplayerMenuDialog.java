/*
 * Shows a closable dialog titled Words that hosts a ConversationControl for the two given players.
 * Opening it clears adverts in landscape layout and requests a multiplayer banner otherwise, and
 * closing it requests that banner again. Each frame the panel and the close icon are positioned
 * against the dialog, and BACK or DPAD_LEFT closes it.
 */
package com.brarito.control;

import com.badlogic.gdx.Input;
import com.brarito.adverts.AdvertsManager;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.control.AnimatedButton;
import app.control.ControlListener;
import players.Player;
import app.screens.DialogScreen;
import app.text.Renderable;
import app.assets.UiStyles;

import json.objects.storage.level.LevelStructure;

public class MultiplayerMenuDialog extends Dialog implements Renderable {

    public AnimatedButton closeButton;
    public ConversationControl wordsPanel;

    public MultiplayerMenuDialog(DialogScreen parent, NinePatchControl.DialogStyle dialogStyle, float scaleX, float scaleY, Player player1, Player player2) {
        super(parent, dialogStyle, scaleX, scaleY);
        // The panel is given the screen as its parent rather than this dialog, and isWithinBounds
        // places it by hand each frame.
        wordsPanel = new ConversationControl(parent, BaseControl.assets.panelStyle, 0.85f, 0.73f, player1, player2);

        closeButton = new AnimatedButton(this, BaseControl.assets.closeIcon, 0.13f);
        closeButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                requestClose();
                return true;
            }
        });
    }

    @Override
    public void onClosed() {
        // The panel's state is reset before the base close handling, each time the dialog closes.
        wordsPanel.reset();
        super.onClosed();
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.DPAD_LEFT) {
            requestClose();
        }
        // Every key is reported as handled, including keys that do not close the dialog.
        return true;
    }
    
    @Override
    public void init() {
        super.init();
        if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
            MileLiaGame.getAdvertsManager().reset();
        } else {
            MileLiaGame.getAdvertsManager().requestAd(AdvertsManager.AdType.BANNER, LevelStructure.LevelType.MULTIPLAYER);
        }
    }
    
    @Override
    public void centerOnScreen() {
        super.centerOnScreen();
    }

    @Override
    public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float alpha) {
        BaseControl.titleFont.setColor(UiStyles.headingColor);
        // The title is fitted to 73% of the dialog width, then drawn across the full width just
        // below the top edge.
        BaseControl.titleFont.fitToWidth(MileLiaGame.getString("Words"), getWidth() * 0.73f);
        BaseControl.titleFont.drawSingleLine(batch, MileLiaGame.getString("Words"), getX(), getTop() - LayoutManager.toMinPixels(0.04f), getWidth(), 1);
    }

    @Override
    public boolean isWithinBounds(float deltaTime) {
        boolean retval = super.isWithinBounds(deltaTime);

        wordsPanel.setX(getX() + ((getWidth() - wordsPanel.getWidth()) * 0.5f));
        // Twenty percent of the spare height lies below the panel. With a dialog height of 1000
        // and a panel height of 730, the panel starts 54 above the bottom.
        wordsPanel.setY(getY() + ((getHeight() - wordsPanel.getHeight()) * 0.2f));

        // The icon is moved in by three quarters of its size, so a quarter of it overhangs the
        // top-right corner.
        closeButton.setX(getRight() - closeButton.getWidth() * 0.75f);
        closeButton.setY(getTop() - closeButton.getHeight() * 0.75f);

        return retval;
    }

    @Override
    public void requestClose() {
        super.requestClose();
        // This runs after the base close request, so the banner is requested in either layout.
        MileLiaGame.getAdvertsManager().requestAd(AdvertsManager.AdType.BANNER, LevelStructure.LevelType.MULTIPLAYER);
    }
}
