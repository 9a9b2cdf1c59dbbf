/*
 * Animates one bubble flying to a target LetterBlock and then fading out. The constructor plays a
 * sound, randomizes the bubble's velocity and, for a GameScreen parent, posts attachToParent to
 * the render thread; the caller then calls configureMotion to aim the motion at bubble.position.
 * Each frame isWithinBounds re-targets the motion while it runs. Once the motion is gone it copies
 * the bubble into the block, reveals the block, fades for about a second, removes itself and calls
 * the manager's onBubbleArrived. drawContent scales the bubble by a sine pulse over the travelled
 * distance and tints it by fadeTimer, or by pendingTime while a dialog is open.
 */
package com.brarito.letterGrid;

import motion.MotionParams;
import app.assets.BubbleTextureCache;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.badlogic.gdx.Gdx;
import app.screens.GameScreen;
import ui.stage.NestedControl;

public class BubbleFlight extends BaseControl {
    /**
     * When true the flight draws the region from BubbleTextureCache; otherwise it draws the
     * bubble's own sprite after ensureLoaded.
     */
    public static boolean useTexture = true;
    public BubbleManager manager;
    public GameScreen gameWidget;
    /**
     * Straight-line distance from the bubble's start to the target block's bubble, measured before
     * the flight moves; drawContent divides the travelled distance by it to get the pulse phase.
     */
    public final float distance;
    public final LetterBlock block;
    public Bubble bubble;
    /**
     * Counts down from 1 after arrival; the handover in isWithinBounds runs only while it is
     * exactly 1, and the flight is removed once it is 0 or below.
     */
    public float fadeTimer;
    /**
     * Copy of fadeTimer refreshed on each unpaused frame; while a dialog is showing it counts down
     * instead and drives the draw alpha, so the flight fades behind the dialog over about one
     * second.
     */
    public float pendingTime;

    public BubbleFlight(BubbleManager manager, NestedControl parent, Bubble bubble, LetterBlock block) {
        super(parent);
        fadeTimer = 1f;
        pendingTime = 0;
        // gameWidget is set only for a GameScreen parent, and drawContent and isWithinBounds both
        // read it, so the parent is expected to be one.
        if (parent instanceof GameScreen) {
            this.gameWidget = (GameScreen) parent;
            Gdx.app.postRunnable(() -> BubbleFlight.this.attachToParent());
        }
        this.manager = manager;
        this.parent = parent;
        this.block = block;
        bubble.randomizeVelocity(false);
        MileLiaGame.getSounds().playSound(MileLiaGame.getSounds().bubbleSound, 1.0F, 2.0F, 0.0F);
        this.bubble = bubble;
        this.distance = bubble.position.dst(block.bubble.position);
    }

    @Override
    public void drawContent(SpriteBatch sb, float delta) {
        float progressTime = this.getProgressTime();
        // swells and shrinks back once over the whole flight
        float value = (float) Math.sin((double) (progressTime / this.distance) * 3.141592653589793D);
        float a = this.fadeTimer;
        if (a < 0) {
            a = 0;
        }

        // While a dialog shows, the alpha comes from pendingTime instead of fadeTimer, held at 0
        // once it runs out.
        if (this.gameWidget.isDialogShowing() && (a = this.pendingTime) <= 0) {
            a = 0;
        }

        // Tints red, green, blue and alpha by the same factor, so the bubble darkens as it fades.
        sb.setColor(a, a, a, a);
        if (useTexture) {
            TextureRegion texture = BubbleTextureCache.getCachedRegion(sb, this.bubble.label,
                    this.bubble.getType(), this.bubble.cover, 2f);
            if (texture != null) {
                // The cached region is drawn at half its pixel size, so the origin is a quarter of
                // the region size, the center of the drawn quad: a 128-pixel-wide region is drawn
                // 64 wide around an origin of 32.
                float ox = (float) texture.getRegionWidth() / 2 * 0.5F;
                float oy = (float) texture.getRegionHeight() / 2 * 0.5F;
                // Lowers the bubble by halfCellHeight times (1 - scale.y): no shift at scale.y 1,
                // half of halfCellHeight at 0.5.
                sb.draw(texture, this.getX(), this.getY() - LetterGridControl.halfCellHeight * (1 - this.bubble.scale.y),
                        ox, oy,
                        (float) texture.getRegionWidth() / 2,
                        (float) texture.getRegionHeight() / 2,
                        (this.bubble.alpha + value) * this.bubble.scale.x,
                        (this.bubble.alpha + value) * this.bubble.scale.y,
                        this.bubble.spinOffset);
            }
        } else {
            this.bubble.ensureLoaded(sb);
            TextureRegion texture = this.bubble.getSprite();
            if (texture != null) {
                sb.draw(texture, this.getX(), this.getY() - LetterGridControl.halfCellHeight * (1 - this.bubble.scale.y),
                        (float) texture.getRegionWidth() * 0.5F, (float) texture.getRegionHeight() * 0.5F,
                        texture.getRegionWidth(), texture.getRegionHeight(),
                        (this.bubble.alpha + value) * this.bubble.scale.x,
                        (this.bubble.alpha + value) * this.bubble.scale.y,
                        this.bubble.spinOffset);
            }
        }

        // Resets the batch tint so later draws are not faded.
        sb.setColor(Color.WHITE);
    }

    @Override
    public boolean isWithinBounds(float delta) {
        // While a dialog is open the flight freezes: no motion update and no bubble tick, only the
        // pendingTime countdown, and it reports false.
        if (this.gameWidget.isDialogShowing()) {
            this.pendingTime -= delta;
            return false;
        } else {
            if (this.bounds.getMotion() == null) {
                // arrived: hand the bubble over to the target block, then fade out
                if (this.fadeTimer == 1) {
                    Bubble.copyState(this.bubble, this.block.bubble);
                    this.block.setVisibility(LetterBlock.Visibility.NORMAL);
                    MileLiaGame.getSounds().playSound(MileLiaGame.getSounds().bubbleSound, 1.0F, 2.0F, 0.0F);
                    // Moves the flight after the right panel when that panel exists and is
                    // visible, otherwise after the letter grid.
                    if (this.gameWidget.rightPanel != null && this.gameWidget.rightPanel.isVisible()) {
                        this.moveAfter(this.gameWidget.rightPanel);
                    } else {
                        this.moveAfter(this.gameWidget.letterGrid);
                    }
                }

                // Once fadeTimer is 0 or below, the flight removes itself and tells the manager,
                // which lowers its active flight count.
                if (this.fadeTimer > 0) {
                    this.fadeTimer -= delta;
                } else {
                    this.remove();
                    this.manager.onBubbleArrived();
                }
            } else {
                // Still moving: the motion is re-targeted every frame from bubble.position,
                // picking up any change to it.
                this.configureMotion();
            }
            // Keeps pendingTime equal to fadeTimer, so a dialog opening mid-fade starts its
            // countdown from the current alpha.
            this.pendingTime = this.fadeTimer;
            this.bubble.tick(delta);
            return super.isWithinBounds(delta);
        }
    }

    /**
     * Distance covered by the current motion, or 0 when there is none.
     */
    public final float getProgressTime() {
        MotionParams force = this.bounds.getMotion();
        if (force == null) {
            return 0;
        } else {
            return this.bounds.getTravelled(force);
        }
    }

    /**
     * Targets bubble.position, which launchBubble moves to the destination block before calling
     * this; sizes are in LayoutManager.toMinPixels units, and the motion is restarted on every
     * call.
     */
    public void configureMotion() {
        if (this.bounds.getMotion() == null) {
            this.bounds.setMotion(this.bounds.createMotion());
        }

        MotionParams force = this.bounds.getMotion();
        force.speed = LayoutManager.toMinPixels(1);
        force.acceleration = LayoutManager.toMinPixels(0.3F);
        force.arriveRadius = LayoutManager.toMinPixels(0.1F);
        force.target.x = this.bubble.position.x;
        force.target.y = this.bubble.position.y;
        this.bounds.startMotion(force);
    }

    /** Puts this flight into its parent's controls (on the render thread); nothing if it is there already. */
    public void attachToParent() {
        parent.getContainer().add(this);
    }
}
