/*
 * Draws a red-tinted badge with a "Save N%" label for a fixed save level. It never takes input,
 * and it draws nothing when the level is zero or below.
 */
package com.brarito.control;

import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import ui.stage.NestedControl;
import app.assets.UiStyles;

public class SaveProgressControl extends BaseControl {

    public final int saveLevel;
    public String saveLabel;
    /** Shown for information only; it takes no input. */
    public boolean decorative;

    public SaveProgressControl(NestedControl parent, int saveLevel) {
        super(parent);
        this.saveLevel = saveLevel;
        // The label is formatted once, so saveLevel and saveLabel agree only because saveLevel is
        // final.
        this.saveLabel = MileLiaGame.getFormattedString("Save_{0}%", saveLevel);
        decorative = true;
        setReceivesInput(ReceivesInput.NEVER);
        // The width is scaled from the badge texture's pixel width.
        setWidthWithLayout(LayoutManager.scaleFromBaseHeight(assets.saveBadge.getRegionWidth()), assets.saveBadge, true);
    }

    @Override
    public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float alpha) {
        if (saveLevel <= 0) {
            return;
        }
        batch.setColor(com.badlogic.gdx.graphics.Color.RED);
        batch.draw(assets.saveBadge, getX(), getY(), getWidth(), getHeight());
        // The tint is reset to white so later draws in the same batch are not tinted red.
        batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);

        assets.smallFont.setColor(UiStyles.labelColor);
        assets.smallFont.fitToWidth(saveLabel, getWidth() * 0.7f);
        assets.smallFont.drawWrapped(batch, saveLabel, getX(), getTop() - (getHeight() * 0.08f), getWidth(), 1);
    }
}
