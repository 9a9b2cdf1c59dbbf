/*
 * Shows one tutorial page as a dialog placed over the letter grid. The constructor takes its page
 * from the tutorial's current index and builds a next button when the page has button text and a
 * skip button when a later page exists. It then looks up the page's highlight names in the screen
 * container and sizes itself to fit the wrapped text. Drawing puts a backdrop, dust particles and
 * the highlighted controls under the regular dialog content. Text is drawn with colours faded by
 * the batch tint. Each bounds check moves the buttons into place.
 */
package tutorial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.control.NinePatchControl.DialogStyle;
import com.brarito.control.Dialog;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.Particles;
import com.brarito.milelia.MileLiaGame;

import app.text.Renderable;
import app.text.TintedSpriteBatch;
import app.effect.PhysicsSprite;

import app.util.Rng;

import app.screens.DialogScreen;
import app.screens.GameScreen;
import app.assets.UiStyles;
import app.control.TextButton;
import app.control.ControlListener;

import com.brarito.letterGrid.LetterGridControl;

public class TutorialDialog extends Dialog implements Renderable {
    /**
     * Small inset that moves particle spawn points inside a highlighted control's edges.
     */
    public static final float EDGE_INSET = LayoutManager.toMinPixels(.007f);
    public String text;
    public TutorialControl tutorial;
    public LetterGridControl grid;
    public TextButton skipButton;
    public TextButton nextButton;
    public Array<BaseControl> highlightedControls = new Array<>();
    /**
     * Captured once at construction, so later page changes in the tutorial do not alter which page
     * this dialog reads for position and highlights.
     */
    public int pageIndex;

    public TutorialDialog(GameScreen screen, TutorialControl tutorial, DialogStyle style) {
        super(screen, style, .95f, .45f);
        grid = screen.getGrid();

        // A modal page becomes an attached dialog.
        setAttached(tutorial.getCurrentPage().isModal());
        this.tutorial = tutorial;
        pageIndex = tutorial.getPageIndex();
        layout();

        // Text to display
        text = tutorial.getText();

        // The next button exists only when the page defines ButtonText; releasing it advances the
        // tutorial, which finishes it after the last page.
        if (tutorial.getButtonText() != null) {
            nextButton = new TextButton(this, assets.nextButtonSkin, tutorial.getButtonText(), 0.225f);
            nextButton.setPulse(.05f);
            nextButton.setTextColor(UiStyles.buttonStyleBlue);
            nextButton.setFontScaleFactor(1.8f);
            nextButton.setWidth(nextButton.getWidth() * 1.5f);
            nextButton.addListener(new ControlListener() {
                @Override
                public boolean onRelease(BaseControl control) {
                    TutorialDialog.this.tutorial.nextPage();
                    return true;
                }
            });
        }

        // The skip button is shown only when a later page exists, so the last page has none.
        if (tutorial.hasNextPage()) {
            skipButton = new TextButton(this, assets.skipButtonSkin, MileLiaGame.getString("Skip"), 0.16f);
            skipButton.setTextColor(UiStyles.buttonStyleYellow);
            skipButton.setFontScaleFactor(2f);
            skipButton.addListener(new ControlListener() {
                @Override
                public boolean onRelease(BaseControl control) {
                    TutorialDialog.this.tutorial.skip();
                    return true;
                }
            });
        }

        findHighlights();

        // With no highlighted controls there is nothing to pick out, so the background is not
        // dimmed.
        if (highlightedControls.size == 0) {
            dimBackground = false;
        }

        if (shouldAttach()) {
            this.dimAlpha = 0.66f;
        }

        // Calculate the height needed to fit the text
        assets.textLabel.setStyle(UiStyles.wideTileStyle);
        // The text is measured at the content width with the same style renderWithAlpha uses, so
        // the height fits what is drawn.
        float height = assets.textLabel.layoutWrapped(text, getContentWidth()).height;

        // Assign all of the dimensions to the parent window
        setHeight(Math.max(height + (getMargin() * 2) + (getNextButtonHeight() * 1.5f) + getSkipButtonHeight(), LayoutManager.toMinPixels(.2f)));
        layout();
    }

    @Override
    public CloseDirection getCloseDirection() {
        return CloseDirection.UP;
    }

    @Override
    public void drawContent(SpriteBatch batch, float parentAlpha) {
        // Highlight specific controls for the tutorial page
        if (highlightedControls.size > 0) {
            // Draw the backdrop
            drawBackdrop(batch, parentAlpha);
            // The backdrop is drawn before the particles and highlighted controls, so those are
            // painted on top of it, and hideBackdrop is then set.
            hideBackdrop = true;

            // Draw particles
            Particles.dustPool.drawAll(batch);
            // Side particles depend on the control's height and top and bottom particles on its
            // width. Each is inset by EDGE_INSET and given 90, 270, 180 or 0 degrees.
            for (BaseControl control : highlightedControls) {
                if (Rng.nextScaledFloat(LayoutManager.toMinPixels(.5f)) < control.getHeight()) {
                    spawnParticle(control.getX() + EDGE_INSET, control.getY() + Rng.nextScaledFloat(control.getHeight()), 90);
                    spawnParticle(control.getRight() - EDGE_INSET, control.getY() + Rng.nextScaledFloat(control.getHeight()), 270);
                }
                if (Rng.nextScaledFloat(LayoutManager.toMinPixels(.5f)) < control.getWidth()) {
                    spawnParticle(control.getX() + Rng.nextScaledFloat(control.getWidth()), control.getY() + EDGE_INSET, 180);
                    spawnParticle(control.getX() + Rng.nextScaledFloat(control.getWidth()), control.getTop() - EDGE_INSET, 0);
                }

                // Draw the highlighted controls
                control.draw(batch, parentAlpha);
            }
        }
        super.drawContent(batch, parentAlpha);
    }

    @Override
    public void centerOnScreen() {
        grid = ((GameScreen)parent).getGrid();
        if (tutorial != null) {
            // The page's x and y are fractions of the grid space left over after the dialog: a
            // grid at 0 that is 1000 wide, a dialog 950 wide and x 0.5 give posX 25.
            posX = grid.getX() + ((grid.getWidth() - getWidth()) * tutorial.getPage(pageIndex).getX());
            posY = grid.getY() + ((grid.getHeight() - getHeight()) * tutorial.getPage(pageIndex).getY());
        } else {
            posX = grid.getX() + ((grid.getWidth() - getWidth()) * 0.5f);
            posY = grid.getY() + ((grid.getHeight() - getHeight()) * 0.5f);
        }
    }

    @Override
    public void renderWithAlpha(SpriteBatch batch, float alpha) {
        assets.textLabel.setStyle(UiStyles.wideTileStyle);
        Color color = assets.textLabel.font.getColor();
        // The batch must be a TintedSpriteBatch or this cast throws. Text and outline colours are both
        // scaled by the tint's d component.
        Color tint = ((TintedSpriteBatch)batch).getTint();
        // Multiplying every channel by the tint alpha makes the text fade together with the
        // dialog.
        assets.textLabel.setColorRgba(color.r * tint.a, color.g * tint.a, color.b * tint.a, color.a * tint.a);
        color = assets.textLabel.outlineColor;
        assets.textLabel.setOutlineRgba(color.r * tint.a, color.g * tint.a, color.b * tint.a, color.a * tint.a);
        GlyphLayout textNormalized = assets.textLabel.layoutWrapped(text, getContentWidth());
        // The text top sits below the dialog top by the larger of 1.25 skip-button heights and
        // half the space left by text and next button. Example: height 300, text 100, next 40 and
        // skip 30 give max(37.5, 80) = 80.
        float padding = (getHeight() - textNormalized.height - getNextButtonHeight()) * .5f;
        float pos = getSkipButtonHeight() * 1.25f;
        pos = Math.max(pos, padding);

        drawText(batch, assets.textLabel, text, getTop() - pos, 1);
    }

    /**
     * Takes the next pooled dust sprite and throws it along the given angle plus 45 degrees, with
     * a quarter of a random angle added. Size, colour, spin and speed are randomized.
     */
    public final void spawnParticle(float x, float y, float angle) {
        PhysicsSprite particle = (PhysicsSprite) Particles.dustPool.nextEntry();
        particle.spawn(assets.particleRegion, x, y,
                0.5f, 0.5f, 2f, 2f,
                (float) Math.toRadians(angle + 45f) + Particles.randomAngle() * 0.25f,
                LayoutManager.toMinPixels(.015f), Particles.randomColor(), Rng.nextScaledFloat(LayoutManager.toMinPixels(.02f)) + LayoutManager.toMinPixels(.02f), 0f,
                Rng.nextInt(360),
                Rng.nextInt(200) - 100,
                0, 0);
    }

    public final float getNextButtonHeight() {
        if (nextButton == null) {
            return 0f;
        }
        return nextButton.getHeight();
    }

    public final float getSkipButtonHeight() {
        if (skipButton != null) {
            return skipButton.getHeight();
        }
        return 0f;
    }

    /**
     * Names that the screen container cannot find are skipped, so the highlight list may be
     * shorter than the page's list.
     */
    public final void findHighlights() {
        // Extract all of the controls to find with the String name
        for (String controlName : tutorial.getPage(pageIndex).highlights) {
            BaseControl control = ((DialogScreen)screen).getContainer().find(controlName);
            if (control != null) {
                highlightedControls.add(control);
            }
        }
    }

    /**
     * Drag and release events are always consumed, so they never reach the controls under the
     * dialog.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return true;
    }

    @Override
    public boolean isWithinBounds(float screenY) {
        boolean result = super.isWithinBounds(screenY);

        // Set the position of the next button
        if (nextButton != null) {
            nextButton.setX(getX() + (getWidth() - nextButton.getWidth()) * 0.5f);
            nextButton.setY(getY() + getMargin());
        }

        if (skipButton != null) {
            skipButton.setX(getRight() - skipButton.getWidth());
            skipButton.setY(getTop() - skipButton.getHeight());
        }

        // The dialog also counts as in bounds while any dust particle is still alive.
        return result || Particles.dustPool.hasActive();
    }
}
