package app.control;

import motion.MotionParams;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import ui.stage.NestedControl;

/**
 * A basic BaseControl extension for adding a highlight factor and checking for touch-down events, touch-up events, and selection events.
 * <p>
 * Select buttons highlight when pressed.
 */
public class AnimatedButton extends BaseControl {

    /**
     * A pressed button shrinks toward minScale at scaleSpeed per unit of delta. For example, going
     * from 1 to 0.85 at 1.5 takes a delta of 0.1.
     */
    public float minScale = 0.85f;

    public float scaleSpeed = 1.5f;
    /**
     * The pulse scale is 1 + sin(phase) × amplitude. An amplitude of 0.1 swings the scale between
     * 0.9 and 1.1.
     */
    public float pulseX, pulseY, pulseScaleX = 1, pulseScaleY = 1, pulsePhase, pulseSpeed = 2f;
    public float alpha = 1;

    public boolean clickable = true;


    /**
     * This holds the width passed to the constructor, in game units.
     */
    public float layoutScale;

    public boolean selected = false;
    public float scale = 1;

    //  Listeners for button control pressed and released
    public Array<ControlListener> controlListeners = new Array<ControlListener>();

    public TextureRegion icon;

    //  Scaling origin of the icon as a fraction of button width and height (default is the center)
    public float iconScaleX = 0.5f, iconScaleY = 0.5f;

    public boolean suppressHighlight = false;

    /**
     *
     * @param parent parent container
     * @param icon icon drawable
     * @param width button width in game units
     */
    public AnimatedButton(NestedControl parent, TextureRegion icon, float width) {
        super(parent);

        //  Set alt scale:
        layoutScale = width;

        this.icon = icon;
        // With a null icon, no width is set here.
        if (this.icon != null) setWidthWithLayout(LayoutManager.toMinPixels(width), this.icon, true);
    }

    public boolean isPulsing() {
        return (pulseX != 0 || pulseY != 0);
    }

    /**
     * The drag is ignored while a motion runs or when the target is within 1 pixel on both axes.
     * Speeds scale with the minimum screen dimension.
     */
    public void dragTo(float pixelX, float pixelY) {
        //  Check if active:
        if (bounds.getActiveMotion() != null) return;

        if (Math.abs(bounds.position.x - pixelX) < 1 && Math.abs(bounds.position.y - pixelY) < 1) return;

        //  Create params:
        MotionParams params = bounds.obtainParams();

        params.target.x = pixelX;
        params.target.y = pixelY;
        params.speed = LayoutManager.toMinPixels(2f);
        params.acceleration = LayoutManager.toMinPixels(0.5f);
        params.deceleration = LayoutManager.toMinPixels(0.5f);

        bounds.start(params);
    }

    public void addListenerUnique(ControlListener listener) {
        controlListeners.removeValue(listener, true);
        controlListeners.add(listener);
    }

    /**
     * Only a change of state does anything. Selecting notifies onPress and plays the click;
     * deselecting notifies nobody.
     */
    public void setSelected(boolean s) {
        if (s == selected) return;

        selected = s;

        if (s) {
            //  Notify touchdown:
            for (final ControlListener listener : controlListeners) {
                listener.onPress(this);
            }

            MileLiaGame.getSounds().clickSound.play(0.25f, 1f, 0f);
        }
    }

    public void setSuppressHighlight(boolean suppress) {
        suppressHighlight = suppress;
    }

    public void setAlpha(float a) {
        alpha = a;
    }

    public void setPulse(float p) {
        pulseX = p;
        pulseY = p;
    }

    public void setLayoutScale(float s) {
        setWidthWithLayout(LayoutManager.toMinPixels(s), icon, true);
    }

    /** Sets the width from a layout fraction, as setLayoutScale. */
    public void setScale(float s) {
        setLayoutScale(s);
    }

    /** Back to the state of a new button: no listeners, not selected, full size, no pulse. */
    public void reset() {
        clearListeners();
        selected = false;
        scale = 1;
        setPulse(0);
        pulseScaleX = 1;
        pulseScaleY = 1;
    }

    public void setIcon(TextureRegion r) {
        icon = r;
    }

    @Override
    public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
        if (selected) {
            // Pressed buttons use scale as brightness, so at 0.85 the tint is 0.85 grey.
            // Unselected buttons apply alpha to all four channels.
            batch.setColor(scale, scale, scale, 1f);
        } else {
            batch.setColor(alpha, alpha, alpha, alpha);
        }

        if (!enabled) {
            // The shader is reset at the end under the same condition, so it is never left set for
            // later draws.
            if (!suppressHighlight) batch.setShader(MileLiaGame.getShaders().getDisabledShader());
        }

        if (icon != null) {
            // The origin is the iconScaleX/Y fraction of the size, so by default scaling happens
            // about the centre.
            batch.draw(icon, getX(), getY(), getWidth() * iconScaleX, getHeight() * iconScaleY, getWidth(), getHeight(), scale * pulseScaleX, scale * pulseScaleY, 0);
        }

        if (!enabled) {
            if (!suppressHighlight) batch.setShader(null);
        }

        batch.setColor(Color.WHITE);
    }

    @Override
    public boolean touchDown(int mouseX, int mouseY, int pointer, int button) {
        //  Only the first pointer is handled:
        if (pointer != 0) return true;

        //  Set highlight:
        setSelected(true);

        //  Capture input
        return true;
    }

    @Override
    public boolean touchDragged(int mouseX, int mouseY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int mouseX, int mouseY, int pointer, int button) {
        // A non-clickable button returns false so the event is not captured. A touch-up only
        // selects; the release fires from fling.
        if (!clickable) return false;

        //  Only the first pointer is handled:
        if (pointer != 0) return true;

        //  Set selected:
        setSelected(true);

        //  Capture input
        return true;
    }

    @Override
    public boolean longPress(int mouseX, int mouseY, int pointer, int button) {
        //  Only the first pointer is handled:
        if (pointer != 0) return true;

        // A long press cancels the selection with the cancel sound and fires no release.
        if (selected) {
            //  Clear selected:
            setSelected(false);
            MileLiaGame.getSounds().cancelSound.play(0.25f, 1f, 0f);
        }

        //  Capture input
        return true;
    }

    @Override
    public boolean fling(int mouseX, int mouseY, int pointer, int button) {
        //  Only the first pointer is handled:
        if (pointer != 0) return true;

        // A fling releases only a selected button and does not clear the selection.
        if (selected) {
            fireRelease();
        }

        //  Capture input
        return true;
    }

    @Override
    public boolean isWithinBounds(float delta) {

        boolean active;

        // This returns true while a pulse or scale animation still needs updates.
        active = super.isWithinBounds(delta);

        //  Pulsing factor:
        if (pulseX != 0 || pulseY != 0) {
            //  Update pulse:
            pulsePhase += delta * pulseSpeed;

            pulseScaleX = (float) (1. + Math.sin(pulsePhase) * pulseX);
            pulseScaleY = (float) (1. + Math.sin(pulsePhase) * pulseY);

            active = true;
        }

        //  Update highlight:
        if (selected && scale > minScale) {
            scale = Math.max(scale - delta * scaleSpeed, minScale);
            active = true;
        } else if (!selected && scale < 1) {
            scale = Math.min(scale + delta * scaleSpeed, 1);
            active = true;
        }

        return active;
    }

    /**
     * @param listener listener to notify on button event
     */
    public void addListener(ControlListener listener) {
        //  Add listener:
        controlListeners.add(listener);
    }

    public void clearListeners() {
        controlListeners.clear();
    }

    /** Adds listener after the button's own listeners (clearListeners drops them all). */
    public void setClickListener(ControlListener listener) {
        addListener(listener);
    }

    /**
     * Notify all listeners of a button release event on this button.
     */
    public void notifyReleased() {
        for (final ControlListener listener : controlListeners) {
            listener.onRelease(this);
        }
    }

    /**
     * Play the release sound and notify all listeners of the release.
     */
    public void fireRelease() {
        MileLiaGame.getSounds().clickSound.play(0.25f, 1.1f, 0f);
        notifyReleased();
    }

    public float getScaledY() {
        // The offset is half the shrink, matching the centred origin. With a height of 100 and a
        // scale of 0.85, y moves up by 7.5. This matches only when iconScaleY is 0.5.
        return getY() + getHeight() * (1f - (scale * pulseScaleY)) * 0.5f;
    }

    public float getScaledHeight() {
        return getHeight() * scale * pulseScaleY;
    }

    public float getScaledX() {
        return getX() + getWidth() * (1f - (scale * pulseScaleX)) * 0.5f;
    }

    public float getScaledWidth() {
        return getWidth() * scale * pulseScaleX;
    }

}
