/*
 * Shows a network-connection wait dialog with an animated strip, a status heading and a cancel
 * button. showConnectionError switches it into an error state: failure background, hidden strip,
 * the button relabelled Close and a wrapped error message. isWithinBounds repositions the button
 * and strip relative to the dialog.
 */
package com.brarito.control;

import app.control.ControlListener;
import app.control.TextButton;
import app.assets.UiStyles;
import app.text.Renderable;
import app.screens.DialogScreen;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import milelia.multiplayer.MileLiaMultiplayerClient;

public class ConnectingDialog extends Dialog implements Renderable {

    public TextButton cancelButton;
    public AnimatedStrip strip;
    /**
     * Set only by showConnectionError; nothing here clears it.
     */
    public boolean showingError;
    public String statusText;

    public ConnectingDialog(DialogScreen screen) {
        super(screen, MileLiaGame.getAssets().connectingDialogStyle, 0.66f, 0.6f);

        cancelButton = new TextButton(this, assets.cancelButton, MileLiaGame.getString("Cancel"), 0.3f);
        cancelButton.setTextColor(UiStyles.buttonStyleYellow);
        cancelButton.setFontScaleFactor(1.7f);
        cancelButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                requestClose();
                return true;
            }
        });

        strip = new AnimatedStrip(this);
        statusText = MileLiaGame.getString("Connectingddd");
    }

    @Override
    public CloseDirection getCloseDirection() {
        // The close direction is decided when the dialog closes: down if the client is connected
        // by then, up otherwise.
        if (MileLiaMultiplayerClient.getInstance().isConnected()) {
            return CloseDirection.DOWN;
        }
        return CloseDirection.UP;
    }

    public void showConnectionError() {
        showingError = true;
        setBackground(assets.failureBackground);
        strip.setVisible(false);
        cancelButton.setText(MileLiaGame.getString("Close"));
    }

    @Override
    public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
        float headingY = getTop() - LayoutManager.toMinPixels(0.04f);

        assets.titleFont.setStyle(UiStyles.outlineStyle);
        // Shrinks the heading so it fits within 90% of the dialog width.
        assets.titleFont.fitToWidth(statusText, getWidth() * 0.9f);
        assets.titleFont.draw(batch, statusText, getX(), headingY, getWidth(), 1);

        if (showingError) {
            String errorMessage = MileLiaGame.getString("Unable_to_connect_to_the_network");
            assets.titleFont.setStyle(UiStyles.ribbonStyle);
            com.badlogic.gdx.graphics.g2d.GlyphLayout bounds = assets.titleFont.getWrappedBounds(errorMessage, getContentWidth());
            // The wrapped block is centred vertically; for example, a height of 400 and a text
            // height of 100 put the top line at y+250, so the block spans y+150 to y+250.
            assets.titleFont.drawWrapped(batch, errorMessage, getContentX(), getY() +
                    bounds.height + (getHeight() - bounds.height) * 0.5f, getContentWidth(), 1);
        }
    }

    @Override
    public boolean isWithinBounds(float parentAlpha) {
        boolean result = super.isWithinBounds(parentAlpha);
        cancelButton.setX(getX() + (getWidth() - cancelButton.getWidth()) * 0.5f);
        // The cancel button straddles the bottom edge, with half of its height below the dialog.
        cancelButton.setY(getY() - cancelButton.getHeight() * 0.5f);
        strip.setX(getX() + (getWidth() - strip.getWidth()) * 0.5f);
        // The strip sits at 45% of the free height, a little below the centre.
        strip.setY(getY() + (getHeight() - strip.getHeight()) * 0.45f);
        return result;
    }
}
