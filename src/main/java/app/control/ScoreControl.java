package app.control;

import app.screens.DialogScreen;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.brarito.control.BaseControl;
import com.brarito.control.Dialog;
import com.brarito.control.NameEntryDialog;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.assets.NameSync;
import app.assets.UiStyles;
import app.text.Renderable;
import generalUtils.IntString;

import json.objects.request.SyncRequest;

/**
 * Simple widget that displays a name and a score, and that has a touch handler to trigger syncing.
 */
public class ScoreControl extends BaseControl implements Renderable {

    public IntString score = new IntString();

    public ScoreControl(final DialogScreen dialog) {
        super(dialog);
        // Subclasses that override refreshScore change what this constructor call does.
        refreshScore();
    }

    @Override
    public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
        //  Draw button frame:
        batch.draw(assets.buttonFrame, getX(), getY(), getWidth(), getHeight());


    }

    @Override
    public void init() {
        // Landscape uses 0.55 of the minimum dimension and other layouts use 0.4. The height is
        // always 0.17.
        if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) setWidth(LayoutManager.toMinPixels(0.55f));
        else setWidth(LayoutManager.toMinPixels(0.4f));
        setHeight(LayoutManager.toMinPixels(0.17f));
    }

    @Override
    public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
        //   Draw name
        final float p = 0.07f;
        float mid = getHeight() * p;

        assets.outlinedFont.setStyle(UiStyles.secondaryStyleB);
        assets.outlinedFont.fitToWidth(NameSync.resolveName(), getWidth() * 0.9f);
        // The name is fitted to 90% of the width, then drawn 7% of the height in from getEnd().
        GlyphLayout layout = assets.outlinedFont.drawUncached(batch, NameSync.resolveName(), getX(), getEnd() - mid, getWidth(), Align.center);

        //   Draw score
        assets.outlinedFont.setStyle(UiStyles.secondaryStyleB);
        // The score sits 1.9 name-line heights above the bottom, so its position depends on the
        // name's layout.
        assets.outlinedFont.drawUncached(batch, score.toString(), getX(), getY() + layout.height * 1.9f, getWidth(), Align.center);
    }

    @Override
    public boolean touchDown(int mouseX, int mouseY, int pointer, int button) {
        //  Return true to capture input
        return true;
    }

    @Override
    public boolean isWithinBounds(float delta) {
        // A score still at 0 is read again once the player's levels report a positive total, so an
        // early zero read is replaced. A real total of 0 never triggers the retry.
        if (score.value == 0 && MileLiaGame.getLevels().getTotalScore(MileLiaGame.getPlatform().getUser().getLevelsArrayList()) > 0) {
            refreshScore();
        }

        return super.isWithinBounds(delta);
    }

    /**
     * Refresh score from stored values.
     */
    public void refreshScore() {
        //  Copy score from the player's levels
        score.value = MileLiaGame.getLevels().getTotalScore(MileLiaGame.getPlatform().getUser().getLevelsArrayList());
    }

    public void sync() {
        //  Refresh all from sync:
        MileLiaGame.getSocialCache().sync(SyncRequest.SyncOption.ALL);
    }

    /**
     * Show the name entry dialog and sync when it is closed.
     */
    @Override
    public boolean touchUpAt(int mouseX, int mouseY, int pointer, int button) {
        //  Show name entry
        NameEntryDialog nameEntry = new NameEntryDialog((DialogScreen) screen, null);

        // Every close of the name dialog triggers a sync, and accepts always returns true.
        nameEntry.addCloseListener(new DialogFilter() {
            @Override
            public boolean accepts(Dialog dialog) {
                sync();
                return true;
            }
        });

        super.touchUpAt(mouseX, mouseY, pointer, button);
        return true;
    }

    /** The top edge, where the name row starts. */
    public float getEnd() {
        return getTop();
    }
}
