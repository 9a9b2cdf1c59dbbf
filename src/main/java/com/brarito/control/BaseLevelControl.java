/*
 * Places level dialogs: a shared static routine works out a dialog's lower-left corner, and
 * subclasses call it from centerOnScreen to set posX and posY. When the social panel is enabled
 * and the given high-score control is visible, the dialog is moved down in non-landscape layouts
 * or right in landscape to leave room for it. On a GameScreen the dialog centres on the whole
 * layout if that panel shows, otherwise on the grid. Other screens centre on the layout plus the
 * screen origin.
 */
package com.brarito.control;

import com.badlogic.gdx.math.Vector2;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.BaseScreen;

import app.screens.DialogScreen;
import app.screens.GameScreen;

public abstract class BaseLevelControl extends Dialog {
    public HighScoreControl parentControl;

    /**
     * Shared scratch vector that computeDialogPosition returns; each call overwrites it, so
     * callers copy x and y out before calling again.
     */
    public static Vector2 tmpPosition = new Vector2();

    public BaseLevelControl(DialogScreen screen, NinePatchControl.DialogStyle style, float aspect, float height) {
        super(screen, style, aspect, height);

    }

    public static Vector2 computeDialogPosition(BaseScreen screen, Dialog dialog, HighScoreControl parentPanel) {
        float xOrigin = 0;
        float yOrigin = 0;
        // Worked offset: with icon scale 1, a portrait layout moves the dialog down by
        // toMinPixels(0.63) and landscape moves it right by toMinPixels(0.43).
        if (isPanelEnabled() && parentPanel != null && parentPanel.isVisible()) {
            // Every layout other than LANDSCAPE takes the vertical shift.
            if (LayoutManager.getLayoutType() != LayoutManager.LayoutType.LANDSCAPE) {
                yOrigin -= LayoutManager.toMinPixels(parentPanel.getIconScale() * 0.63f);
            } else {
                // landscape offset
                xOrigin += LayoutManager.toMinPixels(parentPanel.getIconScale() * 0.43f);
            }
        }

        if (screen instanceof GameScreen) {
            if (isPanelEnabled() && parentPanel != null && parentPanel.isVisible()) {
                tmpPosition.x = (LayoutManager.getWidth() - dialog.getWidth()) / 2 + xOrigin;
                tmpPosition.y = (LayoutManager.getHeight() - dialog.getHeight()) / 2 + yOrigin;
            } else {
                // grid center
                BaseControl grid = ((GameScreen) screen).getGrid();
                tmpPosition.x = grid.getX() + (grid.getWidth() - dialog.getWidth()) / 2 + xOrigin;
                tmpPosition.y = grid.getY() + (grid.getHeight() - dialog.getHeight()) / 2 + yOrigin;
            }
            // prevent cover tiles
            if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.PORTRAIT && tmpPosition.y < LayoutManager.toMinPixels(0.1f)) {
                tmpPosition.y = LayoutManager.toMinPixels(0.1f);
            }
        } else {
            tmpPosition.x = (LayoutManager.getWidth() - dialog.getWidth()) / 2 + screen.getOriginX() + xOrigin;
            tmpPosition.y = (LayoutManager.getHeight() - dialog.getHeight()) / 2 + screen.getOriginY() + yOrigin;
        }
        return tmpPosition;
    }

    public static boolean isPanelEnabled() {
        return MileLiaGame.getSocialCache().isPanelEnabled();
    }

    @Override
    public void centerOnScreen() {
        // The fields are copied at once because the next call reuses the same static vector.
        Vector2 position = computeDialogPosition(getScreen(), this, parentControl);
        posX = position.x;
        posY = position.y;
    }
}
