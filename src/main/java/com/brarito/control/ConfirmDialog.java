/*
 * Shows a Yes/No confirmation built on an icon dialog. Each button records a choice and closes the
 * dialog. The caller's DialogFilter is registered as a close listener and can read getChoice. The
 * layout overrides keep a band at the bottom for the two buttons and push the text and body above
 * it.
 */
package com.brarito.control;

import app.control.ControlListener;
import app.control.DialogFilter;
import app.control.TextButton;
import app.assets.UiStyles;
import app.screens.DialogScreen;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

public class ConfirmDialog extends IconDialog {

    public static int setChoice(ConfirmDialog dialog, int choice) {return dialog.choice = choice;}

    public TextButton yesButton;
    public TextButton noButton;
    /**
     * 0 until a button is pressed, 1 for No and 2 for Yes, so a close by any other means leaves 0.
     */
    public int choice = 0;

    public ConfirmDialog(DialogScreen screen, float width, String title, String message,
                         com.badlogic.gdx.graphics.g2d.TextureRegion icon, IconLayout layout, final DialogFilter listener) {

        super(screen, width, icon, title, message, layout, true, false);

        yesButton = new TextButton(this, assets.confirmButton, MileLiaGame.getString("Yes"), 0.3f);
        yesButton.setFontScaleFactor(1.75f);
        yesButton.setTextColor(UiStyles.buttonStyleBlue);
        yesButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                choice = 2;
                requestClose();
                return true;
            }
        });

        noButton = new TextButton(this, assets.cancelButton, MileLiaGame.getString("No"), 0.3f);
        noButton.setFontScaleFactor(1.75f);
        noButton.setTextColor(UiStyles.buttonStyleYellow);
        noButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                choice = 1;
                requestClose();
                return true;
            }
        });

        addCloseListener(listener);
        // Relayout runs after both buttons exist, because the padding and content layout depend on
        // yesButton.
        relayout();
    }


    public int getChoice() {
        return choice;
    }

    @Override
    public float getTopPadding() {
        // yesButton is null until the constructor assigns it, so no padding is reserved before
        // then.
        if (yesButton != null) {
            return yesButton.getHeight() * 1.3f;
        }
        return 0;
    }

    @Override
    public boolean isWithinBounds(float parentAlpha) {
        boolean result = super.isWithinBounds(parentAlpha);
        if (yesButton != null && noButton != null) {
            // The free width is split into three equal gaps; for example, a width of 600 with
            // 150-wide buttons gives gaps of 100, so Yes sits at x+100 and No at x+350. Both sit
            // 0.3 button heights above the bottom.
            yesButton.setX(getX() + (getWidth() - yesButton.getWidth() * 2) / 3);
            noButton.setX(yesButton.getRight() + (getWidth() - yesButton.getWidth() * 2) / 3);
            yesButton.setY(getY() + yesButton.getHeight() * 0.3f);
            noButton.setY(yesButton.getY());
        }
        return result;
    }

    @Override
    public void layoutContent(boolean bodyFits) {
        super.layoutContent(bodyFits);

        if (yesButton != null) {
            // Only the LEFT and BOTTOM layouts are shifted; any other layout keeps the base
            // positions.
            switch (layout) {
                case LEFT:
                    textRegion.y = yesButton.getHeight() * 1.3f + LayoutManager.toMinPixels(0.03f);
                    break;

                case BOTTOM:
                    // For BOTTOM, the body sits one margin above the button band and the text sits
                    // above the body with a second margin.
                    bodyBounds.y = yesButton.getHeight() * 1.3f + LayoutManager.toMinPixels(0.03f);
                    textRegion.y = yesButton.getHeight() * 1.3f + LayoutManager.toMinPixels(0.03f) * 2 + bodyBounds.height;
                    break;
            }
        }
    }

}
