/*
 * Models one cell of a letter grid: its column and row, the Bubble it holds, any cover, a 0–4
 * damage level, visibility, lock flag and attached wasps. Pixel position comes from the board
 * origin and the static cell size, and is handed on to the bubble. Each frame update lowers a
 * dropping bubble, detonates honey that reaches row 0, ticks the bubble, counts down queued
 * effects and decrements the drift and wobble timers. detonate queues a delayed effect and asks
 * the board to spread damage; when that effect expires, hit removes a damage level and asks the
 * board to wake the neighbours. updateScreenScale must run before highlighted damage is drawn,
 * because it fills the shared glow scale and offset vectors.
 */
package com.brarito.letterGrid;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectSet;
import com.brarito.letterGrid.Bubble.BubbleState;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.Particles;
import com.brarito.milelia.MileLiaGame;

import java.util.Iterator;

import assets.Assets;
import app.assets.Palette;
import app.assets.BubbleTextureCache;
import app.util.Rng;
import app.text.TintedSpriteBatch;
import app.text.BlendStack;
import app.enemy.WaspControl;
import json.objects.storage.level.AttachedCoverType;
import json.objects.storage.level.BubbleType;
import json.objects.storage.level.CoverType;

/**
 * States set in this class: setContent gives ACTIVE or NONE, detonate gives DETONATING and explode
 * gives EXPLODING; the query methods below test these states together with cover, lock and
 * attachments.
 */
public class LetterBlock {


    /**
     * update reuses bubble.angle as the fall speed and clamps it to this value, so a long drop
     * never moves faster than this many units per second.
     */
    public static float maxSquashSpeed = 1.0f;
    /**
     * Added to the fall speed once per second of frame time; with delta 0.016 the speed grows by
     * 0.016 each frame until it reaches maxSquashSpeed.
     */
    public static float squashAcceleration = 1.0f;

    /**
     * The four vectors are shared by every block and filled by updateScreenScale; screen* sizes
     * and shifts the bottom-leaf glow sprites, cell* the top-leaf glow sprites.
     */
    public static Vector2 screenScale = new Vector2();
    public static Vector2 screenOffset = new Vector2();
    public static Vector2 cellScale = new Vector2();
    public static Vector2 cellOffset = new Vector2();

    /**
     * Row 0 sits at the board's y origin and higher rows sit higher; honey detonates when it rests
     * in row 0.
     */
    public int column, row;
    public Bubble bubble;
    ///////////////////////////////////////////////////////////////////
    // 4-levels of pop damage

    public boolean highlighted;

    /**
     * drawDamage draws one leaf quarter for each level, and a quarter appears only while the level
     * is at least that quarter's number; hit removes one level per expired effect and stops at 0.
     */
    public int damageLevel = 0;

    /**
     * Fetched once when the block is built, so the textures used by drawCover, drawDamage and the
     * bomb getters come from the game's asset set at that moment.
     */
    public Assets assets = MileLiaGame.getAssets();

    /**
     * updatePosition and setContent tolerate a null board; hit, detonate, tryClearCover,
     * spawnParticles, draw and update's honey branch dereference it.
     */
    public LetterGridControl board;
    public Visibility visibility = Visibility.NORMAL;
    /**
     * Index of the top entry in the delayedEffects stack; pushDelayedEffect raises it and
     * updateDelayedEffects lowers it as effects expire.
     */
    public int activeEffectIndex = -1; // -1 denotes that none are active
    /**
     * Lower-left corner of the cell in board-space pixels; center is half a cell further in both
     * axes.
     */
    public Vector2 position = new Vector2();
    public Vector2 center = new Vector2();
    /**
     * A fixed pool of four reusable PulseState objects, filled in the constructor, so at most four
     * effects can be pending at once and a fifth push is ignored.
     */
    public PulseState[] delayedEffects = new PulseState[4];

    public CoverType cover = CoverType.NONE;
    /**
     * A set, so the same wasp is stored once; any attached wasp makes the block non-interactable.
     */
    public ObjectSet<WaspControl> attachments = new ObjectSet<WaspControl>();
    public boolean locked = false;

    /**
     * The board must be assigned before updatePosition, which returns early on a null board, and
     * the bubble must exist first, because updatePosition forwards the coordinates to it.
     */
    public LetterBlock(LetterGridControl board, int column, int row) {

        this.board = board;

        bubble = new Bubble(this);
        this.column = column;
        this.row = row;

        updatePosition();

        refreshBubble(this);


        for (int i = 0; i < delayedEffects.length; i++) {
            delayedEffects[i] = new PulseState();
        }

    }

    /**
     * Returns true only for the thirteen bomb-like types listed; BLANK is not a bomb here, which
     * is why isBombOrBlank exists.
     */
    public static boolean isBomb(final BubbleType type) {
        boolean result = false;

        switch (type) {
            case BOMB_4:
            case BOMB_8:
            case BOMB_HORIZ:
            case BOMB_8_HORIZ:
            case BOMB_VERT:
            case BOMB_8_VERT:
            case BOMB_NUKE:
            case BOMB_HORIZ_VERT:
            case EXPLODE_RED:
            case RED_TO_BOMB:
            case BOMB_8_HORIZ_VERT:
            case BOMB_LINES:
            case BOMB_RED_LINES:
                result = true;
                break;
            default:
                break;

        }


        return result;

    }

    public static boolean isBombOrBlank(final BubbleType type) {
        return (isBomb(type) || type == BubbleType.BLANK);

    }

    /**
     * Copies the source bubble into the target and raises its offset by one cell height plus the
     * source's own offset, so the copy starts drawn where the source bubble was and update lets it
     * fall; e.g. cellHeight 100 and source offset 10 give 110. The source bubble is then reset.
     */
    public static void mergeInto(final LetterBlock letterBlockFrom, final LetterBlock letterBlockTo) {

        Bubble.copyState(letterBlockFrom.bubble, letterBlockTo.bubble);
        letterBlockTo.bubble.setYOffset(LetterGridControl.cellHeight + letterBlockFrom.bubble.getYOffset());

        refreshBubble(letterBlockFrom);

// have to dissociate wasps here and attach to the next block
        while (letterBlockFrom.getAttachmentCount() > 0) {
            WaspControl wasp = letterBlockFrom.attachments.iterator().next();
            wasp.moveToBlock(letterBlockTo.getColumn(), letterBlockTo.getRow());
            letterBlockFrom.removeAttachment(wasp);
        }
    }

    /////////////
    // Statics

    public static void updateScreenScale() {
        Assets assets = MileLiaGame.getAssets();

        screenScale.x = (float) assets.yellowLeafBGlowCopy
                .getRegionWidth() / assets.yellowLeafBCopy.getRegionWidth();

        screenScale.y = (float) assets.yellowLeafBGlowCopy
                .getRegionHeight() / assets.yellowLeafBCopy
                .getRegionHeight();

        screenOffset.x = ((LetterGridControl.halfCellWidth
                * screenScale.x) - LetterGridControl.halfCellWidth) * 0.5f;
        screenOffset.y = ((LetterGridControl.halfCellHeight
                * screenScale.y) - LetterGridControl.halfCellHeight) * 0.5f;

        cellScale.x = (float) assets.yellowLeafTGlowCopy
                .getRegionWidth() / assets.yellowLeafTCopy.getRegionWidth();

        cellScale.y = (float) assets.yellowLeafTGlowCopy
                .getRegionHeight() / assets.yellowLeafTCopy
                .getRegionHeight();

        cellOffset.x = ((LetterGridControl.halfCellWidth * cellScale.x)
                - LetterGridControl.halfCellWidth) * 0.5f;
        cellOffset.y = ((LetterGridControl.halfCellHeight * cellScale.y)
                - LetterGridControl.halfCellHeight) * 0.5f;

    }

    /**
     * Resetting is left entirely to Bubble.reset; the constructor and mergeInto both use it to put
     * a block's bubble back to its initial state.
     */
    public static void refreshBubble(LetterBlock target) {
        target.bubble.reset();

    }

    /**
     * Runs only when both bubbles exist. If a rests lower than b, a is lifted to b's offset so it
     * cannot fall ahead, and when a was also moving faster both take the mean fall speed; e.g.
     * angles 0.8 and 0.4 both become 0.6.
     */
    public static void balanceSize(LetterBlock a, LetterBlock b) {
        //compare drop
        if (!(a.bubble.state == BubbleState.NONE
                || b.bubble.state == BubbleState.NONE)) {
            if (a.bubble.getYOffset() < b.bubble.getYOffset()) {
                a.bubble.setYOffset(b.bubble.getYOffset());

                if (a.bubble.angle > b.bubble.angle) {
                    //average it out
                    b.bubble.angle = a.bubble.angle
                            = (a.bubble.angle + b.bubble.angle) * 0.5f;

                }

            }

        }

    }

    ///////////////////
    // Getters

    public Boolean hasBubble() {
        // Returns a boxed Boolean; it is true for any state other than NONE, including DETONATING
        // and EXPLODING.
        return (this.bubble.state != BubbleState.NONE);
    }

    /**
     * Embers, a pop sound chosen from the first three entries of bubblePops and the damage
     * decrement happen only while damage remains; the board is asked to activate the neighbours on
     * every call, even at level 0.
     */
    public void hit(final boolean fromMergeBubble) {
        // bubble hits just cause the board to propagate their effects
        if (damageLevel > 0) {
            board.particles.emitEmbers(this, fromMergeBubble);
            MileLiaGame.getSounds().bubblePops[Rng.nextInt(3)].play(0.5f);
            damageLevel--;
        }

        board.setNeighborsActive(this, fromMergeBubble);
    }

    public boolean isActiveBomb() {
        return (bubble.state == BubbleState.ACTIVE
                && isBomb(bubble.type));
    }

    /**
     * True for an active bubble, or for a detonating one whose remaining timer is still above
     * time; e.g. timer 0.3 and time 0.2 give true, time 0.4 gives false.
     */
    public boolean isActiveOrDetonatingBefore(final float time) {
        return (getBubbleState() == BubbleState.ACTIVE
                || (getBubbleState() == BubbleState.DETONATING
                && time < getDetonationTimer()));
    }

    public boolean isDisabled() {
        return visibility == Visibility.DISABLED;
    }

    public boolean isFaded() {
        return visibility == Visibility.FADED;
    }

    public boolean isActiveBombOrBlank() {
        return (bubble.state == BubbleState.ACTIVE
                && isBombOrBlank(bubble.type));
    }

    ///////////////////
    // Queries

    public final boolean isHidden() {
        return visibility == Visibility.HIDDEN;
    }

    /**
     * The answer comes only from the bubble type, regardless of state, cover or lock.
     */
    public boolean isUnselectable()
    // Some types, like bombs and targets, are never selectable
    {
        return getBubbleType().isNeverSelectable();

    }

    /**
     * Besides being interactable, the bubble must be less than one cell above its resting place,
     * so a bubble still well up in its drop cannot be picked, and the block must not be hidden or
     * disabled.
     */
    public boolean isSelectable()
    // i.e. we stop falling
    {
        return (isInteractable() && bubble.getYOffset() < LetterGridControl.cellHeight
                && visibility != Visibility.HIDDEN
                && !isDisabled());
    }

    public boolean isHighlighted() {
        return highlighted;

    }

    /**
     * explode sets wobble to 0.1 and update subtracts each frame's delta, so this becomes true
     * about 0.1 seconds after the explosion starts.
     */
    public boolean isExplosionDone()

    {
        return (bubble.state == BubbleState.EXPLODING
                && bubble.wobble <= 0);

    }

    /**
     * detonate stores the delay in drift and update counts it down, so this turns true once that
     * delay has passed while the state is still DETONATING.
     */
    public boolean isDetonationDone()

    {
        return (bubble.state == BubbleState.DETONATING
                && bubble.drift <= 0);

    }

    /**
     * A block with no bubble and no damage draws nothing; damage leaves themselves are drawn by
     * drawDamage, not here.
     */
    public void draw(final TintedSpriteBatch batch) {
        if (bubble.state == BubbleState.NONE
                && damageLevel == 0) {
            return;
        }

        // only active or detonating bubbles are drawn
        if (bubble.state == BubbleState.ACTIVE
                || bubble.state == BubbleState.DETONATING) {

            // Disabled blocks get the disabled shader with a dark quarter-alpha tint, faded ones
            // the alpha-multiply shader with quarter alpha, and normal ones the default shader.
            if (isDisabled()) {
                batch.setShader(MileLiaGame.getShaders().getDisabledShader());

                batch.setColor(0.25f, 0.25f, 0.25f, 0.25f);

            } else if (isFaded()) {
                batch.setShader(MileLiaGame.getShaders().getMultiplyAlphaShader());
// poor man's fade
                batch.setColor(1f, 1f, 1f, 0.25f);

            } else {
                batch.setShader(null);
            }

            // dim by scaling if paused
            if (board.isPaused()) {
                batch.setColor(batch.getTint().mul(board.dimAmount));
            }

            if (! isHidden()) {
                this.bubble.drawSprite(batch);
            }
            // reset
            batch.setColor(Color.WHITE);
        }

    }

    /**
     * When highlighted, blend preset 3 is pushed before the cover is drawn and popped after it, so
     * the two highlighted checks must stay paired. Each cover type is drawn over the full cell;
     * NONE draws nothing.
     */
    public void drawCover(final SpriteBatch batch) {
        if (highlighted) {
            BlendStack.setBlendPreset(batch, 3);

        }
        switch (cover) {

            case WEB:
                batch.draw(assets.web, position.x, position.y, LetterGridControl.cellWidth,
                        LetterGridControl.cellHeight);
                break;
            case WOOD:
                batch.draw(assets.crate, position.x, position.y, LetterGridControl.cellWidth,
                        LetterGridControl.cellHeight);
                break;
            case WOOD2:
                batch.draw(assets.crate2, position.x, position.y, LetterGridControl.cellWidth,
                        LetterGridControl.cellHeight);
                break;
            case STEEL:
                batch.draw(assets.metalCage, position.x, position.y, LetterGridControl.cellWidth,
                        LetterGridControl.cellHeight);
                break;
            default:
                break;
        }
        if (highlighted) {
            BlendStack.popBlendFunc(batch);
        }
    }

    ////////
    // Getters and setters

    public void removeAttachment(WaspControl target) {
        attachments.remove(target);
    }

    /**
     * Clearing the sprite makes the bubble rebuild its image with the new label.
     */
    public void setLetter(char newLetter) {
        bubble.label = Character.toString(newLetter);
        bubble.clearSprite();
    }

    /**
     * Entering NONE zeroes the offset and the fall speed, so a bubble later placed here does not
     * inherit an old drop.
     */
    public void setBubbleState(BubbleState state) {
        this.bubble.state = state;

// make sure to clear the yOffset and angle here
        if (state == BubbleState.NONE) {
            bubble.setYOffset(0);
            bubble.angle = 0;

        }

    }

    public void setBubbleType(final BubbleType type) {
        bubble.type = type;
    }

    public void setCover(CoverType currentType) {
        this.cover = currentType;
    }

    /**
     * Only uppercase ASCII A–Z (codes 65–90) is accepted, so 'a' (97) is ignored; a letter already
     * marked '#' by takeLetter stays taken.
     */
    public void setTypedLetter(char letter) {
        if (letter >= 65 && letter <= 90) {

            if (bubble.letter != '#') {
                this.bubble.letter = letter;
            }
        }
    }

    /**
     * Only the first character is used; null or empty text changes nothing.
     */
    public void setTypedText(final String text) {
        if (text != null && text.length() >= 1) {
            setTypedLetter(text.charAt(0));
        }
    }


    public void setBubbleFlag(boolean flag) {
        this.bubble.loaded = flag;
    }

    /**
     * A null wasp is ignored, and adding a wasp that is already attached leaves the set unchanged.
     */
    public void addAttachment(WaspControl target) {
        if (target == null) {
            return;
        }
        attachments.add(target);

    }

    public void setLocked(boolean locked) {
        this.locked = locked;

    }

    /**
     * Active non-bomb bubbles with no attached cover and whose y is below the layout height can
     * fall.
     */
    public boolean canFall() {
        return ((this.bubble.state == BubbleState.ACTIVE)
                && !isActiveBomb()
                && this.bubble.cover == AttachedCoverType.NONE
                && this.bubble.position.y < LayoutManager.getHeight());
    }

    /**
     * True for an active bubble of plain type NONE, which is what setContent gives an ordinary
     * letter.
     */
    public boolean isEmptyActive() {
        return getBubbleState() == BubbleState.ACTIVE
                && getBubbleType() == BubbleType.NONE;

    }


///////////////////
// State functions

    public void setContent(final String newContent, float yOffset, float angle) {

        if (newContent != null
                && newContent.charAt(0) == '_') {
            this.bubble.label = Character.toString(newContent.charAt(1));
            this.bubble.type = BubbleType.TARGET;

        } else if (newContent != null
                && newContent.charAt(0) == "-".charAt(0)) {
            this.bubble.label = Character.toString(newContent.charAt(1));
            this.bubble.type = BubbleType.STEEL_TARGET;

        } else if (newContent != null && newContent.equals("^")) {
            this.bubble.label = "^";
            this.bubble.type = BubbleType.HONEY;
        } else if (newContent != null && newContent.equals("$")) {
            this.bubble.label = "$";
            this.bubble.type = BubbleType.DIAMOND;
        } else if (newContent != null && newContent.charAt(0) == '~')
        // find icons by their symbols
        {
            this.bubble.label = newContent;
            this.bubble.type =
                    BubbleType.getFromCode(newContent);
            this.bubble.state = BubbleState.ACTIVE;

        } else {
            this.bubble.label = newContent;
            this.bubble.type = BubbleType.NONE;

        }


// set positional properties also
        bubble.setYOffset(bubble.getYOffset() + yOffset);
        bubble.angle = angle;

        if (bubble.label == null) {
            this.setBubbleState(BubbleState.NONE);

        } else {
            this.setBubbleState(BubbleState.ACTIVE);

        }
        // The typed letter starts as '?' rather than '#', so the next takeLetter looks it up again
        // instead of treating it as taken.
        markLetterUnknown();
        bubble.setHighlighted(false);

        // The offset is capped so the bubble never starts above the board's top edge; e.g. board
        // height 800, cellHeight 100 and row 5 cap it at 300.
        if (this.board != null) {
            bubble.setYOffset(Math.min(board.getHeight() - (LetterGridControl.cellHeight * row),
                    bubble.getYOffset()));
            bubble.clearSprite();

        }

    }

    ///////////////////
    // Methods

    public final void markLetterUnknown() {
        bubble.letter =
                '?';

    }

    /**
     * Turning into NONE is ignored. Otherwise the block is rewritten as a blank-labelled letter,
     * with the texture cache off while that runs, and then given the requested type.
     */
    public void transformInto(BubbleType type) {

        // if BubbleType.none then don't do anything.
        if (type == BubbleType.NONE) {
            return;
        }

        BubbleTextureCache.cacheEnabled = false;

        setContent(" ", bubble.getYOffset(), bubble.angle);

        BubbleTextureCache.cacheEnabled = true;

        bubble.type = type;
        markLetterUnknown();


        // Bombs and blanks start almost transparent after a transformation; other types keep their
        // alpha.
        if (isActiveBombOrBlank()) {
            bubble.alpha = 0.1f;

        }
        if (this.board != null) {
            bubble.clearSprite();

        }

    }

    /**
     * A null label sends the block to NONE, which also zeroes the offset and angle.
     */
    public void clearContent() {
        setContent(null, 0, 0);
    }

    /**
     * Example: column 2, cellWidth 80 and board x 40 give position.x 200 and center.x 240. Without
     * a board nothing changes.
     */
    public void updatePosition() {
        if (board == null) {
            return;
        }

        position.x = (LetterGridControl.cellWidth * column) + board.getX();
        position.y = ( row * LetterGridControl.cellHeight) + board.getY();

        center.x = position.x + (LetterGridControl.cellWidth * 0.5f);
        center.y = position.y + (LetterGridControl.cellHeight * 0.5f);

// transfer coordinates to bubble class
        bubble.updatePosition();

    }

    public void applyIceOrWater(float freezeSeconds, boolean instant,
        boolean freezeOnContact) {
        // ICE adds a timer only when freezeOnContact is set, WATER adds one on every call, and
        // every other attached cover is left alone.
        switch (bubble.getCoverType()) {
            case ICE:

                if (freezeOnContact) {
                    bubble.addTimer(freezeSeconds, instant);
                }
                break;
            case WATER:
                bubble.addTimer(freezeSeconds, instant);
                break;
        }

    }

    /**
     * Setting the current value again does nothing; otherwise the bubble's target size becomes
     * 1.15 when highlighted and 1 when not.
     */
    public void setHighlighted(boolean value) {
        if (highlighted == value) {
            return;
        }
        highlighted = value;

        if (value) {
            bubble.setTargetScale(1.15f);

        } else {
            bubble.setTargetScale(1);

        }

    }

    /**
     * Checks run in order. A web clears on any hit. A locked block without steel loses its
     * knotweed but returns false. WOOD clears, WOOD2 drops to WOOD and STEEL only sparks, and
     * these three only on the last bubble of a chain. True means a cover took the hit.
     */
    public boolean tryClearCover(boolean fromChainBubble, boolean lastInChain) {
// has cover?
        if (getCover() == CoverType.WEB) {
            board.particles.emitStreaks(this, fromChainBubble);
            setCover(CoverType.NONE);
            MileLiaGame.getSounds().webSound.play();
            board.resetWordFlags();
            return true;
        }
        if (isLocked() && getCover() != CoverType.STEEL) {
            board.particles.emitGrowth(this, board.knotweedController,
                    fromChainBubble);
            MileLiaGame.getSounds()
                    .playRandom(MileLiaGame.getSounds().bubblePops);

            MileLiaGame.getSounds().webSound.play();
            board.knotweedController.removeBlock(this);
            board.resetWordFlags();

        } else if (getCover() == CoverType.WOOD
                && fromChainBubble
                && lastInChain) {
            board.particles.emitBorderSparks(this);
            setCover(CoverType.NONE);
            MileLiaGame.getSounds().woodSounds[Rng.nextInt(2)]
                    .play();
            board.resetWordFlags();
            return true;

        } else if (getCover() == CoverType.WOOD2
                && fromChainBubble
                && lastInChain) {
            board.particles.emitRowSparks(this);
            setCover(CoverType.WOOD);
            MileLiaGame.getSounds().woodSounds[Rng.nextInt(2)]
                    .play();
            board.resetWordFlags();
            return true;

        } else if (getCover() == CoverType.STEEL
                && fromChainBubble
                && lastInChain) {
            board.particles
                    .emitSparks(this, true, assets.nailHead, 20, 0.007f, 0.007f);
            MileLiaGame.getSounds().metalSound.play();
            board.resetWordFlags();
            return true;

        }
        return false;
    }

    /**
     * When the four-slot stack is full the new effect is dropped, but every attached wasp still
     * gets the countdown. The stored active flag is later passed to hit as fromMergeBubble.
     */
    public void pushDelayedEffect(final float delaySecs,
        final boolean fromMergeBubble) {
        if (activeEffectIndex < (delayedEffects.length - 1)) {
            activeEffectIndex++;
            PulseState effect = delayedEffects[activeEffectIndex];
            effect.progress = delaySecs;
            effect.active = fromMergeBubble;
        }

        // for WASPS
        for (WaspControl wasp : attachments) {
            wasp.setCountdown(delaySecs);

        }
    }

    ///////////////////
// BEGIN: Drawing

    public void drawDamage(final SpriteBatch batch) {

        // Highlighted leaves use the larger glow textures, scaled and shifted by the static
        // vectors so they stay centred on the quarter they replace.
        if (highlighted) {
            if (damageLevel == 4) {
                batch.draw(
                        assets.yellowLeafTGlowCopy,
                        position.x - cellOffset.x, center.y - cellOffset.y,
                        LetterGridControl.halfCellWidth
                                * cellScale.x,
                        LetterGridControl.halfCellHeight
                                * cellScale.y);

            }

            if (damageLevel >= 3) {
                batch.draw(
                        assets.yellowLeafTGlow,
                        center.x - cellOffset.x, center.y - cellOffset.y,
                        LetterGridControl.halfCellWidth
                                * cellScale.x,
                        LetterGridControl.halfCellHeight
                                * cellScale.y);

            }
            if (damageLevel >= 2) {
                batch.draw(
                        assets.yellowLeafBGlowCopy,
                        position.x - screenOffset.x, position.y - screenOffset.y,
                        LetterGridControl.halfCellWidth
                                * screenScale.x,
                        LetterGridControl.halfCellHeight
                                * screenScale.y);

            }
            if (damageLevel >= 1) {
                batch.draw(
                        assets.yellowLeafBGlow,
                        center.x - screenOffset.x, position.y - screenOffset.y,
                        LetterGridControl.halfCellWidth
                                * screenScale.x,
                        LetterGridControl.halfCellHeight
                                * screenScale.y);
            }

        } else {

            if (damageLevel == 4) {
                batch.draw(assets.yellowLeafTCopy,
                        position.x, center.y,
                        LetterGridControl.halfCellWidth,
                        LetterGridControl.halfCellHeight);

            }
            if (damageLevel >= 3) {
                batch.draw(assets.yellowLeafT,
                        center.x, center.y,
                        LetterGridControl.halfCellWidth,
                        LetterGridControl.halfCellHeight);

            }
            if (damageLevel >= 2) {
                batch.draw(assets.yellowLeafBCopy,
                        position.x, position.y,
                        LetterGridControl.halfCellWidth,
                        LetterGridControl.halfCellHeight);

            }
            if (damageLevel >= 1) {
                batch.draw(assets.yellowLeafB,
                        center.x, position.y,
                        LetterGridControl.halfCellWidth,
                        LetterGridControl.halfCellHeight);

            }
        }
    }

    /**
     * drift becomes the countdown read by getDetonationTimer and isDetonationDone. With
     * ignoreDamageLevel no delayed hit is queued, so this block's damage is not reduced by the
     * blast, while the board still spreads damage.
     */
    public void detonate(final float delaySecs, boolean fromMergeBubble,
        boolean ignoreDamageLevel) {
        this.bubble.drift = delaySecs;
        if (!ignoreDamageLevel) {
            pushDelayedEffect(delaySecs, fromMergeBubble);

        }
        this.bubble.loaded = fromMergeBubble;
        bubble.state = BubbleState.DETONATING;

        board.propagateDamage(this, delaySecs);

    }

    /**
     * EXPLODING is not NONE, so the offset and angle are kept; the 0.1 s wobble timer is what
     * isExplosionDone waits on.
     */
    public void explode() {

        setBubbleState(BubbleState.EXPLODING);
        spawnParticles();
        bubble.wobble = 0.1f;

    }

    public void setVisibility(Visibility value) {
        visibility = value;
    }

    /**
     * The bubble id serves as the time stamp.
     */
    public long getTimeStamp() {
        return bubble.id;

    }

    /**
     * Only a bubble whose centre is below the board's top edge emits. Targets and honey add a
     * shaker sound and three extra spirals, so they emit four spirals in total.
     */
    public void spawnParticles() {

        // only bubbles still inside the board emit particles
        if (bubble.center.y < board.getY() + board.getHeight()) {
            if (bubble.type.isTarget() || getBubbleType() == BubbleType.HONEY) {
                MileLiaGame.getSounds().shaker.play(0.8f, 2f, 0f);

                for (int i = 0; i < 3; i++) {
                    board.particles.emitSpiral(bubble.center.x, bubble.center.y, this,
                            bubble.loaded);

                }
            }

            board.particles.emitSpiral(
                    bubble.center.x,
                    bubble.center.y,
                    this, bubble.loaded);

        }

    }

///////
// Properties

    public BubbleState getBubbleState() {
        return bubble.state;

    }

    /**
     * While a labelled bubble is above its rest, the fall speed (bubble.angle) grows and is
     * capped, then moves the offset down by speed times delta. Example: speed 0, acceleration 1,
     * delta 0.5 give speed 0.5 and a 0.25 drop. The return value stays true while dropping or
     * while the bubble's tick reports activity.
     */
    public boolean update(final float delta) {
        boolean active = false;
        float angle = bubble.angle;


        // returns true while the bubble is still falling
        if ((bubble.getYOffset() > 0)
                && (bubble.label != null)) {
            // go down

            bubble.angle += (squashAcceleration * delta);
            if (bubble.angle > maxSquashSpeed) {
                bubble.angle = maxSquashSpeed;
            }

            bubble.setYOffset(bubble.getYOffset() - (bubble.angle * delta));

            // Landing clamps the offset to 0 and plays the squash sound. A squashable bubble gets
            // an upward velocity of half the landing speed in short-side units, and the fall speed
            // is cleared.
            if (bubble.getYOffset() <= 0) {
                // play sound
                MileLiaGame.getSounds().squashSound.play(0.6f);
                bubble.setYOffset(0);

                if (bubble.type.isSquashable()) {
                    // put this bubble to max velocity
                    bubble.velocity.y =
                            LayoutManager.toShortSideRatio(bubble.angle)
                                    * 0.5f;
                }

                bubble.angle = 0;

            }
            active = true;

        }

        // honey code
        if (getBubbleType() == BubbleType.HONEY
                && getRow() == 0
                && bubble.getYOffset() == 0
                && getBubbleState() == BubbleState.ACTIVE) {
            bubble.type = BubbleType.BLANK;
            board.particles.spawnSpark(this, bubble.getSprite(), angle);
            detonate(0, true, false);
            Particles.ripples.addLine(bubble.center.x, bubble.center.y, bubble.center.x,
                    LayoutManager.getHeight(), Palette.crimson,
                    0.1f);

            MileLiaGame.getSounds().shaker.play(1f, 1f, 0);

        }

        active |= bubble.tick(delta);
        updateDelayedEffects(delta);

        // manage these flags here
        bubble.drift -= delta;
        bubble.wobble -= delta;

        return active;

    }

    ///////
// Lifecycle
    public BubbleType getBubbleType() {
        return bubble.type;

    }

    public int getAttachmentCount() {
        return attachments.size;
    }


    public CoverType getCover() {
        return this.cover;

    }

    /**
     * Interactable means labelled, active, uncovered, of a selectable type, with no wasps, not
     * locked and without an attached bubble cover.
     */
    public boolean isInteractable()

    {
        //(all of these participate in select and drag)
        return ((bubble.label != null)
                && (bubble.state == BubbleState.ACTIVE) &&
                cover == CoverType.NONE
                && !isUnselectable()
                && attachments.size == 0
                && !locked
                && this.bubble.cover == AttachedCoverType.NONE);

    }

    /**
     * Returns '#' for a letter already taken; otherwise the stored letter if the language has it,
     * or a random letter. When select is true, the finally block marks the letter '#' on every
     * return path. Two non-selecting calls may return different random letters.
     */
    public char takeLetter(boolean select) {
        char result = '#';
        try {
            // exit early if used
            if (this.bubble.letter == '#') {
                return result;
            }

            if (MileLiaGame.getLanguageManager().hasLetter(this.bubble.letter)) {
                result = this.bubble.letter;
            } else {
                result =
                        MileLiaGame.getLanguageManager().randomLetter();

            }

            return result;
        } finally {
            // '#' marks the letter as taken
            if (select) {
                this.bubble.letter = '#';

            }
        }
    }

    /**
     * Lavender is the default, so bombs and other special types keep it. Targets are snow and
     * honey is crimson; a plain lettered bubble is coloured by its language tier 0–3, and any
     * other tier is white.
     */
    public Color getColor() {
        Color bubbleTint = Palette.lavender;

        if (this.bubble.type.isTarget()) {
            bubbleTint = Palette.snow;

        } else if (this.bubble.type == BubbleType.HONEY) {
            bubbleTint = Palette.crimson;

        } else {

            if (this.bubble.label != null
                    && this.bubble.type == BubbleType.NONE) {

                switch (MileLiaGame.getLanguageManager().getTier(this.bubble.label.charAt
                        (0))) {
                    case 0:
                        bubbleTint = Palette.lime;
                        break;
                    case 1:
                        bubbleTint = Palette.aqua;
                        break;
                    case 2:
                        bubbleTint = Palette.plum;
                        break;

                    case 3:
                        bubbleTint = Palette.rose;
                        break;

                    default:
                        bubbleTint = Color.WHITE;
                        break;

                }

            }
        }

        return bubbleTint;
    }

    /**
     * The value is the language tier of the label's first character, or 0 for an empty cell.
     */
    public int getValue() {
        int result = 0;
        if (this.bubble.label == null) {
            return result;
        }

        result =
                MileLiaGame.getLanguageManager().getTier(this.bubble.label.charAt(0));

        return result;
    }

    public int getColumn() {
        return column;

    }

    public int getRow() {
        return row;

    }

    /**
     * Every bomb type uses the large pink petal except BOMB_RED_LINES, which uses the large red
     * one; a non-bomb gets null.
     */
    public TextureRegion getBombRegion() {
        // assign a texture
        TextureRegion result = null;

        switch (getBubbleType()) {
            case BOMB_4:
            case BOMB_8:
            case BOMB_HORIZ:
            case BOMB_8_HORIZ:
            case BOMB_VERT:
            case BOMB_8_VERT:
            case BOMB_HORIZ_VERT:
            case EXPLODE_RED:
            case RED_TO_BOMB:
            case BOMB_8_HORIZ_VERT:
            case BOMB_LINES:
                result = assets.pinkPetalLarge;
                break;

            case BOMB_NUKE:
                result = assets.pinkPetalLarge;
                break;

            case BOMB_RED_LINES:
                result = assets.redPetalLarge;
                break;
            default:
                break;
        }

        return result;

    }

    public String getLetterText() {
        return bubble.label;
    }

    @Override
    public String toString() {
        return getColumn() + "," + getRow()
                + " " + bubble.label;
    }

    /**
     * The small overlay is red for EXPLODE_RED, RED_TO_BOMB and BOMB_RED_LINES, pink for the other
     * bombs and null for non-bombs.
     */
    public TextureRegion getBombOverlayRegion() {
        // assign a texture
        TextureRegion result = null;

        switch (getBubbleType()) {
            case BOMB_4:
            case BOMB_8:
            case BOMB_HORIZ:
            case BOMB_8_HORIZ:
            case BOMB_VERT:
            case BOMB_8_VERT:
            case BOMB_HORIZ_VERT:
            case BOMB_8_HORIZ_VERT:
            case BOMB_LINES:
                result = assets.pinkPetalSmall;
                break;
            case BOMB_NUKE:
                result = assets.pinkPetalSmall;
                break;
            case EXPLODE_RED:
            case RED_TO_BOMB:
            case BOMB_RED_LINES:
                result = assets.redPetalSmall;
                break;
            default:
                break;
        }

        return result;

    }

    //////////////
    // Helpers

    public float getDetonationTimer() {
        return bubble.drift;
    }

    /**
     * The order of an ObjectSet is not defined, so this is any one attached wasp, or null when
     * there are none.
     */
    public WaspControl getFirstAttachment() {
        Iterator<WaspControl> iter = attachments.iterator();
        if (iter.hasNext()) {
            return iter.next();
        }
        return null;
    }

    /**
     * Walks the stack from top to bottom and counts every effect down. An expired effect calls
     * hit, then is swapped with the current top entry and the top is popped, so the expired object
     * goes back into the free part of the pool. The entry moved down has already been counted this
     * frame. Example: slots 0.1 and 0.5 with delta 0.2 leave one entry at 0.3.
     */
    public final void updateDelayedEffects(final float delta) {
        int index = activeEffectIndex;
        if (index > -1) {
            while (index > -1) {
                final PulseState effect = delayedEffects[index];
                effect.progress -= delta;

                if (effect.progress <= 0) {
                    hit(effect.active);
                    delayedEffects[index] = delayedEffects[activeEffectIndex];
                    delayedEffects[activeEffectIndex--] = effect;

                }
                index--;
            }

        }

    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * NORMAL draws plainly, DISABLED and FADED change the shader and tint, DISABLED and HIDDEN
     * block selection, and HIDDEN skips the sprite.
     */
    public enum Visibility {NORMAL, DISABLED, FADED, HIDDEN}
}
