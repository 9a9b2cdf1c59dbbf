/*
 * Holds the visual and animation state of one letter block's bubble: sprite and frame regions,
 * screen positions derived from the block's cell, squash-and-stretch scale, spin, fade, timed
 * cover effects, and detonation and explosion timers. tick(delta) advances fade, bounce, effect
 * timers and detonation in that order and reports whether anything is still moving. Drawing loads
 * lazily: drawSprite calls ensureLoaded, and loadSprite then fetches the region, picks a frame,
 * centers, sizes and lays out, each step reading the one before. setCover clears the sprite so the
 * next draw reloads it, while reset and copyState recycle or transfer a bubble's state.
 */
package com.brarito.letterGrid;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import assets.Assets;
import app.assets.BubbleTextureCache;
import app.util.Angles;
import app.util.Rng;
import json.objects.storage.level.AttachedCoverType;
import json.objects.storage.level.BubbleType;

public final class Bubble {

    /**
     * Owning block; both layout methods, updateDetonation and triggerAttachedCover read its row,
     * column and board, so it must be set before any of them run.
     */
    public LetterBlock block;

    public enum BubbleState {
        NONE, ACTIVE, DETONATING, EXPLODING,;

        /**
         * True for ACTIVE and DETONATING; NONE and EXPLODING count as not live.
         */
        public boolean isLive() {
            return this.equals(ACTIVE) || this.equals(DETONATING);
        }

        /** Only ACTIVE is at rest on the board: not empty, detonating or exploding. */
        public boolean isResting() {
            return this.equals(ACTIVE);
        }
    }

    /**
     * Evaluated once when the class loads, so LayoutManager's scale must already be valid before
     * the first Bubble is touched; updateSpriteSize divides frame pixel sizes by it to get a
     * fraction of a cell.
     */
    public static final float SCALE = (1080f / LayoutManager.getScale()) / 7;
    /**
     * Static counter shared by all bubbles, advanced on construction and on every reset, so a
     * recycled bubble gets a new id.
     */
    public static int nextId = 1;

    public TextureRegion sprite;
    public TextureRegion frame;
    public boolean loaded;

    public float angle;
    public float wobble;
    public float drift;

    public Vector2 center = new Vector2();
    public Vector2 scale = new Vector2(1, 1);
    public Vector2 velocity = new Vector2(0, 0);
    public float spin = 0;
    public float spinOffset = 0;

    public Vector2 halfSize = new Vector2();

    public Vector2 spriteInset = new Vector2();
    public Vector2 spriteSize = new Vector2();
    public String label = null;

    public long id = nextId++;

    public BubbleType type = BubbleType.NONE;
    public AttachedCoverType cover = AttachedCoverType.NONE;

    public BubbleState state = BubbleState.NONE;
    public float alpha = 1;
    public char letter = '?';

    public Vector2 position = new Vector2();
    public Vector2 framePosition = new Vector2();

    public float explodeTimer;
    public LetterBlock explodeTarget;

    /**
     * timerCount is the index of the last live slot in timers, with -1 meaning none; slots
     * 0..timerCount are live and the rest are spare.
     */
    private static final int MAX_BUBBLE_EFFECTS = 4;
    public int timerCount = -1;
    public PulseState[] timers = new PulseState[MAX_BUBBLE_EFFECTS];

    /**
     * Negative means not armed; once a positive value counts down past zero, updateDetonation
     * starts a 3-unit explosion.
     */
    public float detonateTimer = -1;

    public boolean highlighted;
    public Assets textures = MileLiaGame.getAssets();
    public float spriteOffset;
    public Vector2 spriteOrigin = new Vector2();
    public float yOffset = 0;
    public float targetScale = 1;

    public Bubble(LetterBlock block) {
        this.block = block;
        // Every slot is preallocated so addTimer, updateEffects and copyTimers never meet a null
        // entry.
        for (int i = 0; i < timers.length; i++) {
            timers[i] = new PulseState();
        }
    }

    /**
     * dest keeps its own block; position, center and framePosition are not copied but recomputed
     * from dest's cell at the end, and targetScale is left untouched.
     */
    public static void copyState(Bubble src, Bubble dest) {
        dest.sprite = src.sprite;
        dest.frame = src.frame;
        dest.loaded = src.loaded;
        dest.label = src.label;
        dest.angle = src.angle;
        dest.wobble = src.wobble;
        dest.drift = src.drift;
        dest.yOffset = src.yOffset;
        dest.type = src.type;
        dest.cover = src.cover;
        dest.state = src.state;
        dest.letter = src.letter;
        dest.id = src.id;
        dest.alpha = src.alpha;
        dest.spriteOrigin.set(src.spriteOrigin);
        dest.spriteInset.set(src.spriteInset);
        dest.spriteSize.set(src.spriteSize);
        dest.spriteOffset = src.spriteOffset;
        dest.halfSize.set(src.halfSize);
        dest.timerCount = src.timerCount;
        dest.velocity.set(src.velocity);
        dest.scale.set(src.scale);
        dest.spinOffset = src.spinOffset;
        dest.spin = src.spin;
        dest.explodeTarget = src.explodeTarget;
        dest.explodeTimer = src.explodeTimer;
        dest.detonateTimer = src.detonateTimer;
        dest.highlighted = src.highlighted;
        copyTimers(src.timers, dest.timers);
        dest.updateLayoutX();
        dest.updateLayoutY();
    }

    /**
     * Copies values into dest's existing slots rather than sharing objects, walking src.length, so
     * dest must be at least as long as src.
     */
    public static void copyTimers(PulseState[] src, PulseState[] dest) {
        for (int i = 0; i < src.length; i++) {
            dest[i].active = src[i].active;
            dest[i].progress = src[i].progress;
        }
    }

    /**
     * The listed bomb types return 0, targets 2, every other type 5.
     */
    public static float getFallSpeed(BubbleType type) {
        switch (type) {
            case BOMB_8_HORIZ_VERT:
            case BOMB_HORIZ_VERT:
            case BOMB_RED_LINES:
            case BOMB_VERT:
            case BOMB_LINES:
                return 0;
            case STEEL_TARGET:
            case TARGET:
                return 2;
            default:
                return 5;
        }
    }

    /**
     * BOMB_VERT is not in this zero list, so unlike getFallSpeed it falls through to the default
     * of 2.
     */
    public static float getLift(BubbleType type) {
        switch (type) {
            case BOMB_8_HORIZ_VERT:
            case BOMB_HORIZ_VERT:
            case BOMB_RED_LINES:
            case BOMB_LINES:
                return 0;
            case STEEL_TARGET:
            case TARGET:
                return -1;
            default:
                return 2;
        }
    }

    /**
     * Needs frame to be set. Example: a frame as wide as SCALE fills the cell with zero inset; one
     * half as wide gives a half-cell sprite inset by a quarter cell on each side.
     */
    public final void updateSpriteSize() {

        float g = frame.getRegionWidth();
        spriteSize.x = g / SCALE * LetterGridControl.cellWidth;
        spriteInset.x = (LetterGridControl.cellWidth - spriteSize.x) * .5f;
        float h = (frame.getRegionHeight() / SCALE);
        spriteSize.y = h * LetterGridControl.cellHeight;
        spriteInset.y = (LetterGridControl.cellHeight - spriteSize.y) * .5f;

        halfSize.x = spriteSize.x * .5f;
        halfSize.y = spriteSize.y * .5f;

    }

    public void setDetonateTimer(float f) {
        detonateTimer = f;
    }

    public void setExplodeTarget(LetterBlock block) {
        explodeTarget = block;
    }

    public void setBlock(LetterBlock block) {
        this.block = block;
    }

    public void updatePosition() {
        updateLayoutX();
        updateLayoutY();
    }

    public void setTargetScale(float f) {
        targetScale = f;
    }

    public void setHighlighted(boolean state) {
        highlighted = state;
    }

    /**
     * Example: column 2, cellWidth 100, board x 40 gives baseX 240, center.x 290, and position.x
     * 240 plus spriteOrigin.x.
     */
    public final void updateLayoutX() {
        float baseX = block.getColumn() * LetterGridControl.cellWidth + block.board.getX();
        position.x = baseX + spriteOrigin.x;
        center.x = baseX + (LetterGridControl.cellWidth * .5f);
        framePosition.x = baseX + spriteInset.x;
    }

    public final void setYOffset(float v) {
        // Skips the layout pass when the offset is unchanged.
        if (yOffset == v) {
            return;
        }
        yOffset = v;
        updateLayoutY();
    }

    public final void updateLayoutY() {
        // yOffset shifts position, center and framePosition together, which is how a bubble is
        // displaced vertically from its cell.
        float baseY = block.getRow() * LetterGridControl.cellHeight + block.board.getY() + yOffset;
        position.y = baseY + spriteOrigin.y;
        center.y = baseY + (LetterGridControl.cellHeight * .5f);
        framePosition.y = baseY + spriteInset.y;
    }

    /**
     * Returns true while a fade, bounce velocity, spin, spin offset or explosion is still in
     * progress, and false once everything has settled.
     */
    public boolean tick(float delta) {
        // Fade bubble
        boolean repositioned = false;
        // alpha moves toward targetScale at 2 units per second and is clamped so it never
        // overshoots; for example alpha 1, target 0, delta .1 gives .8.
        if (targetScale < alpha) {
            alpha = Math.max(alpha - delta * 2, targetScale);
            repositioned = true;
        } else if (targetScale > alpha) {
            alpha = Math.min(alpha + delta * 2, targetScale);
            repositioned = true;
        }

        updateBounce(delta);
        updateEffects(delta);
        updateDetonation(delta);

        return repositioned
                || !velocity.epsilonEquals(0, 0, .001f) || velocity.epsilonEquals(1, 1, .001f)
                || spin != 0
                || spinOffset != 0
                || explodeTimer > 0;
    }

    public final void updateDetonation(float delta) {
        // Both countdowns are divided by the board's timeScale, so a timeScale of 2 halves their
        // speed. After detonateTimer goes negative it fails the >= 0 test, so the explosion is
        // started only once.
        if (detonateTimer >= 0 && (detonateTimer -= delta / block.board.timeScale) < 0) {
            explodeTimer = 3;
        }

        if (explodeTimer > 0) {
            // Clearing the target when the explosion ends stops drawExplosion from drawing the
            // beam.
            if ((explodeTimer -= delta / block.board.timeScale) <= 0) {
                explodeTarget = null;
            }
        }
    }

    /**
     * Each axis is a small spring. While scale is at most 1 the velocity is pulled down and
     * positive velocity shrinks the scale. Once scale passes 1 the velocity is pushed back up, and
     * when scale drops below 1 again it snaps to rest. Example: velocity.x 1, delta .1 gives
     * velocity .4 and scale.x times .88.
     */
    public final void updateBounce(float delta) {
        if (velocity.x != 0) {
            if (scale.x <= 1) {
                if (velocity.x > 0) {
                    velocity.x -= delta * 6;
                } else {
                    velocity.x -= delta * 3;
                }
                scale.x *= 1 - (velocity.x * delta * 3);
            } else {
                if (velocity.x < 0) {
                    velocity.x += delta * 6;
                } else {
                    velocity.x += delta * 3;
                }
                scale.x *= 1 - (velocity.x * delta * 3);
                if (scale.x < 1) {
                    scale.x = 1;
                    velocity.x = 0;
                }
            }
        }

        if (velocity.y != 0) {
            if (scale.y <= 1) {
                if (velocity.y > 0) {
                    velocity.y -= delta * 6;
                } else {
                    velocity.y -= delta * 3;
                }
                scale.y *= 1 - (velocity.y * delta * 3);
            } else {
                if (velocity.y < 0) {
                    velocity.y += delta * 6;
                } else {
                    velocity.y += delta * 3;
                }
                scale.y *= 1 - (velocity.y * delta * 3);
                if (scale.y < 1) {
                    scale.y = 1;
                    velocity.y = 0;
                }
            }
        }

        // spinOffset is the rotation in degrees handed to batch.draw, and spin is its rate.
        if (spin != 0) {
            float timeStep = delta;
            while (timeStep > 0) {
                float f = timeStep;
                // When offset and rate have opposite signs, the substep ends exactly where the
                // offset crosses zero, so the restoring pull flips sign at zero instead of partway
                // through a frame.
                if (spinOffset < 0 && spin > 0) {
                    f = spinOffset / -spin;
                } else if (spinOffset > 0 && spin < 0) {
                    f = spinOffset / -spin;
                }
                // The .0001 minimum stops a zero-length substep from looping forever.
                f = Math.max(Math.min(f, timeStep), .0001f);
                spinOffset += spin * f;
                timeStep -= f;

                // The pull toward zero is 1000 while swinging away from it and 500 while
                // returning, so each swing overshoots less and the motion settles.
                if (spinOffset <= 0) {
                    if (spin < 0) {
                        spin += f * 1000;
                    } else {
                        spin += f * 500;
                    }
                } else {
                    if (spin > 0) {
                        spin -= f * 1000;
                    } else {
                        spin -= f * 500;
                    }
                }
                // Both the rate and the offset must be within 2 before the spin stops.
                if (Math.abs(spin) <= 2 && Math.abs(spinOffset) <= 2) {
                    spin = 0;
                    spinOffset = 0;
                }
            }
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * When horiz is false only the spin changes and velocity keeps its current value.
     */
    public void randomizeVelocity(boolean horiz) {
        if (horiz) {
            velocity.x = Rng.nextScaledFloat(.5f) + .5f;   // x speed
            velocity.y = Rng.nextScaledFloat(.5f) + .5f;
        }
        spin = Rng.nextScaledFloat(600) - 300;  // rotation speed
    }

    public void ensureLoaded(SpriteBatch batch) {
        if (sprite == null) {
            loadSprite(batch);
        }
    }

    /**
     * Prepares the bubble for reuse with a new id. It leaves frame, timers, detonation and
     * explosion timers, highlighted, targetScale and block as they are; clearTimers resets the
     * detonation and explosion timers separately.
     */
    public void reset() {
        sprite = null;
        loaded = false;
        label = null;
        angle = 0;
        velocity.set(0, 0);
        scale.set(1, 1);
        spin = 0;
        spinOffset = 0;
        wobble = 0;
        drift = 0;
        yOffset = 0;
        type = BubbleType.NONE;
        cover = AttachedCoverType.NONE;
        state = BubbleState.NONE;
        letter = '?';
        id = nextId++;
        alpha = 1;
        spriteOffset = 0;
        timerCount = -1;
    }

    public void clearTimers() {
        detonateTimer = -1;
        explodeTimer = 0;
    }

    public void clearSprite() {
        sprite = null;
    }

    /**
     * frame is chosen before the null check, so it updates even when the cache returns no region.
     * centerSprite reads sprite and must follow that check, and the layout methods read
     * spriteOrigin and spriteInset, so they come last.
     */
    public final void loadSprite(SpriteBatch batch) {
        sprite = BubbleTextureCache.getBlockRegion(batch, block, 1f);
        frame = selectSprite();
        if (sprite == null) {
            return;
        }
        centerSprite();
        updateSpriteSize();
        updateLayoutX();
        updateLayoutY();
    }

    public AttachedCoverType getCoverType() {
        return cover;
    }

    public BubbleType getType() {
        return type;
    }

    public float getAngle() {
        return angle;
    }

    public final TextureRegion selectSprite() {
        // spriteOffset is added to the frame's rotation in drawFrame, and every case here leaves
        // it at 0.
        spriteOffset = 0;
        switch (type) {
            case TARGET:
            case STEEL_TARGET:
                return textures.glowHex;
            case RED_TO_BOMB:
            case EXPLODE_RED:
            case BOMB_8_HORIZ_VERT:
            case BOMB_8_HORIZ:
            case BOMB_8_VERT:
                return textures.glowPowerFlowerExpRed;
            case BOMB_8:
                return textures.glowPowerFlower8;
            case BOMB_4:
                return textures.glowPowerFlower4;
            case BOMB_VERT:
            case BOMB_HORIZ:
            case BOMB_HORIZ_VERT:
                return textures.glowPowerFlowerHv;
            case BOMB_LINES:
            case BOMB_RED_LINES:
                return textures.glowPowerFlowerLines;
            case BOMB_NUKE:
            case BLANK:
                return textures.glowPowerFlowerNuke;
            default:
                return textures.glowBubble;
        }
    }

    public float getExplodeTimer() {
        return explodeTimer;
    }

    public TextureRegion getSprite() {
        return sprite;
    }

    public final float getYOffset() {
        return yOffset;
    }

    /**
     * Same value as getYOffset.
     */
    public final float getOffsetY() {
        return yOffset;
    }

    /** The bubble's current scale. */
    public final float getSize() {
        return scale.x;
    }

    /**
     * Walks live slots from last to first, counting each down by delta. An expired slot fires
     * triggerAttachedCover with its active flag and is swapped with the last live slot. That
     * swapped-in slot has a higher index, so it was already updated this pass and is not counted
     * down twice.
     */
    public final void updateEffects(float delta) {
        if (this.timerCount > -1) {
            for (int i = timerCount; i > -1; i--) {
                PulseState current = timers[i];
                if ((current.progress -= delta) <= 0) {
                    triggerAttachedCover(current.active);
                    // Swap the expired slot with the last live one so no slot is shared
                    timers[i] = timers[timerCount];
                    timers[timerCount--] = current;
                }
            }
        }
    }

    /**
     * A detonateTimer of exactly 0 does not count, and neither does an explosion that has
     * finished.
     */
    public boolean isDetonating() {
        return detonateTimer > 0 || explodeTimer > 0;
    }

    /**
     * Water breaks off whatever start is, but ice only when start is true. Both go through
     * setCover, which clears the sprite so the next draw reloads it with the new cover.
     */
    public final void triggerAttachedCover(boolean start) {
        // Break off an attached water or ice cover
        if (getCoverType() == AttachedCoverType.WATER) {
            block.board.particles.emitTrail(block, start);
            setCover(AttachedCoverType.NONE);
            MileLiaGame.getSounds().waterSound.play();

        } else if (getCoverType() == AttachedCoverType.ICE && start) {
            block.board.particles.emitSparks(block, true, textures.iceShard, 20, .02f, .02f);
            setCover(AttachedCoverType.NONE);
            MileLiaGame.getSounds().iceSounds[Rng.nextInt(2)].play();
        }
    }

    /**
     * True when the region is more than 10% larger than scaleUnit in either dimension, and false
     * when no sprite is loaded.
     */
    public boolean isOversized() {
        return sprite != null && (sprite.getRegionWidth() > LetterGridControl.scaleUnit * 1.1f
                || sprite.getRegionHeight() > LetterGridControl.scaleUnit * 1.1f);
    }

    @Override
    public String toString() {
        return block.toString();
    }

    public void drawSprite(SpriteBatch batch) {
        ensureLoaded(batch);
        if (sprite == null) {
            return;
        }
        // Keep the bubble's base in place while it squashes vertically
        float y = position.y - LetterGridControl.halfCellHeight * (1 - scale.y);

        // The origin is the region's center, so scaling and spin pivot about the middle. alpha
        // multiplies the scale, so fading out also shrinks the bubble.
        batch.draw(sprite,
                position.x, y,
                sprite.getRegionWidth() * .5f, sprite.getRegionHeight() * .5f,
                sprite.getRegionWidth(), sprite.getRegionHeight(),
                alpha * scale.x, alpha * scale.y, spinOffset);
    }

    /**
     * Draws at spriteSize rather than the region's pixel size, pivoting on halfSize and adding
     * spriteOffset to the spin.
     */
    public void drawFrame(SpriteBatch batch) {
        if (frame == null) {
            return;
        }
        float y = framePosition.y;

        // Uses the same base shift as drawSprite so the frame stays aligned with the sprite during
        // a squash.
        y -= LetterGridControl.halfCellHeight * (1 - scale.y);

        batch.draw(frame,
                framePosition.x, y,
                halfSize.x, halfSize.y,
                spriteSize.x, spriteSize.y,
                alpha * scale.x, alpha * scale.y, spriteOffset + spinOffset);
    }

    public void drawExplosion(SpriteBatch batch) {
        if (explodeTimer > 0) {
            // sin(pi * t / 3) rises from 0 as the timer starts at 3, peaks at 1 when it reaches
            // 1.5, and falls back to 0. For example, a timer of 0.75 gives about .707.
            float arc = explodeTimer / 3;
            arc = (float) Math.sin(arc * 3.141592653589793d);
            float alpha = 1 * arc;
            batch.setColor(alpha, alpha, alpha, arc);
            drawFrame(batch);

            if (explodeTarget != null) {
                // Reads the target bubble's center, so that bubble's layout must be current for
                // the beam to land on it.
                float angle = Angles.angleBetween(this.center, explodeTarget.bubble.center);
                float dist = this.center.dst(explodeTarget.bubble.center);
                float beamWidth = LayoutManager.toMinPixels(.05f);
                float y = this.center.y - (beamWidth * .5f);

                // The middle segment starts at this center and is stretched to length dist, then
                // rotated about its left edge toward the target.
                batch.draw(textures.lightningMiddle,
                        this.center.x,
                        y,
                        0, beamWidth * .5f,
                        dist, beamWidth, // from beam to target blocks
                        1, 1,
                        angle);
                batch.draw(textures.lightningEnd,
                        this.center.x,
                        y,
                        0, (beamWidth * .5f),
                        beamWidth, beamWidth,
                        1, 1,
                        angle + 180);// origin
                // Drawn dist units to the right with its origin at -dist, so rotating by angle
                // about this bubble's center carries the end cap onto the target.
                batch.draw(textures.lightningEnd,
                        center.x + dist,
                        y,
                        -dist, beamWidth * .5f,
                        beamWidth, beamWidth,
                        1, 1,
                        angle); // target

            }

            // Restores the batch tint so draws after this one are not dimmed.
            batch.setColor(Color.WHITE);
        }

    }

    /**
     * Clearing the sprite forces loadSprite on the next drawSprite so the cache can return a
     * region that matches the new cover.
     */
    public void setCover(AttachedCoverType cover) {
        this.cover = cover;
        clearSprite();
    }

    public final void centerSprite() {
        // Example: cellWidth 100 and a region 80 wide gives an origin of 10, centering it in the
        // cell.
        spriteOrigin.x = (LetterGridControl.cellWidth - sprite.getRegionWidth()) * 0.5f;
        spriteOrigin.y = (LetterGridControl.cellHeight - sprite.getRegionHeight()) * 0.5f;
    }

    public void addTimer(float delay, boolean b) {
        // Once all four slots are live, further timers are dropped without notice; for example,
        // after four calls timerCount is 3 and a fifth call does nothing.
        if (timerCount < timers.length - 1) {
            timerCount++;
            timers[timerCount].progress = delay;
            timers[timerCount].active = b;
        }
    }
}
