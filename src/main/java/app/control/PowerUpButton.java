/*
 * Toggle button for one power-up type that marks itself as active and manages a price tag control
 * next to it. On each update, isWithinBounds reads the shared PowerUpControl state to set the
 * active flag. It then shows or hides the price tag and moves it to the button's lower right.
 * renderWithAlpha draws only the active marker and does not call the parent's version.
 */
package app.control;

import app.text.Renderable;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.control.BaseControl;
import com.brarito.control.PowerUpControl;
import com.brarito.control.PowerUpType;
import com.brarito.control.ProductButton;
import com.brarito.iap.StoreList;
import com.brarito.milelia.MileLiaGame;
import ui.stage.NestedControl;

import json.objects.storage.User;

public class PowerUpButton extends ToggleButton implements Renderable {

    public final User inventory;

    public boolean active;

    public PowerUpControl state;

    public PowerUpType type;

    public ProductButton priceTag;

    public PowerUpButton(NestedControl parent, TextureRegion frame, TextureRegion icon, float width, PowerUpType powerUpType, PowerUpControl state) {
        super(parent, frame, icon, width);

        inventory = MileLiaGame.getSocialCache().getUser();

        this.state = state;
        type = powerUpType;

        // The type's string becomes the control name, which also serves as the store item key and
        // the inventory item key.
        setName(type.toString());

        priceTag = new ProductButton(parent, 0.3f * width, StoreList.getItem(getName(), false));

    }

    public final void drawOwnedMarker(Batch batch) {
        // For a width of 100, the marker is drawn at x = right − 35 and y = bottom + 10, at a size
        // of 25 × 25. The price tag is placed at the same corner.
        if (active) {
            batch.draw(assets.activeMarker, getRight() - getWidth() * 0.35f, getY() + getHeight() * 0.1f, getWidth() * 0.25f, getWidth() * 0.25f);
        }
    }

    @Override
    public void moveAfter(BaseControl child) {
        super.moveAfter(child);

        // Keeps the price tag ordered just after the button whenever the button is moved.
        priceTag.moveAfter(this);
    }

    @Override
    public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
        drawOwnedMarker(batch);
    }

    @Override
    public boolean isWithinBounds(float delta) {
        boolean active;

        // The local active holds the parent's update result and is what gets returned; this.active
        // is the game-mode flag that drawOwnedMarker reads.
        active = super.isWithinBounds(delta);

        //  Check state:
        if (!state.inputDisabled && state.isGameMode && isToggled()) {
            this.active = true;
        } else {
            this.active = false;
        }

        // Hidden while input is disabled, while the power-up is active, or when inventory.hasItem
        // returns false.
        priceTag.setVisible(!state.inputDisabled && !this.active && inventory.hasItem(getName()));
        priceTag.setX(getRight() - getWidth() * 0.35f);
        priceTag.setY(getY() + getHeight() * 0.1f);

        return active;
    }

    public ProgressMeter progressBar;

    /** The button is drawn after (over) the game's progress bar. */
    public void setProgressBar(ProgressMeter bar) {
        progressBar = bar;
        // Through the moveAfter override, the price tag is also moved after the button.
        moveAfter(bar);
    }
}
