/*
 * Keeps a Spine wasp on one row of a seven-column letter grid, attached to the block under it and
 * flown from column to column through flight legs built by EmitterActor. The first update puts it
 * in column 0's lane at minus its height and sends it to its block. Each later update counts down
 * a timer; when it expires, the wasp leaves the grid and flies off a screen edge. Freezing blocks
 * movement and draws a fading ice overlay. Row -1 marks a wasp that has left the grid and turns
 * most grid methods into no-ops.
 */
package app.enemy;

import app.device.PreferenceSettings;
import app.screens.DialogScreen;
import app.util.Rng;
import com.brarito.control.BaseControl;
import com.brarito.letterGrid.Bubble;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import motion.MotionParams;

public class WaspControl extends EmitterActor {
    public boolean frozen;
    final public LetterGridControl grid;
    public boolean placed, attached;
    /** Set when the wasp was placed on its block by the level layout rather than flown in. */
    public boolean initialized;
    public int row, column;
    public boolean unfreezeFlag;

    public WaspControl(DialogScreen game, LetterGridControl gridParam, int row) {
        super(game, "gamepack1", "spine/wasp/wasp.json", "abdomen");
        placed = false;
        grid = gridParam;
        bounds.angle = 90;
        setVisible(true);
        // column is still 0 here, and the bounds are not measured until initialize, so this first
        // flight uses a zero size; placeAtStart repeats the move once the wasp is sized.
        moveToBlock(row,column);
        offsetFactorY = 0.05f;
        baseScaleFactor = 1.3f;
        maxScaleFactor = 2.7f;
        offsetFactorX = -0.03f;
        lookAtFactorX = 0.02f; lookAtFactorY = 0.07f;
        loadAllAnimations();
        applyDefaultMix();
        initBehavior();
        initialize();
        fitToWidth(0.12f);
        setReceivesInput(ReceivesInput.WHEN_VISIBLE);
    }



    public void snapToBlock() {
        if(row<0) return;
        bounds.reset();
        moveMiddleY(getBlockX());
        // Same as placeOnBlock, but follows the bubble's current vertical offset.
        moveMiddleX(getBlockY()+getCurrentBlock().bubble.getYOffset());
        applyLookOffset();
    }

    @Override
    public void drawActor(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float elapsed) {
        super.drawActor(batch, elapsed);
        float alphaFrame = 0.9f;
        // Fade the frozen overlay in or out over the freeze timer
        if (freezeTimer > 0f) {
            // unfreeze sets the timer to 0.5, so the overlay fades from 0.9 to 0 as the timer runs
            // out. If the wasp is refrozen with 0.2 left, the overlay restarts at 0.54 and rises.
            // A plain freeze leaves the timer at 0, so the default 0.9 is used.
            alphaFrame = frozen ? (0.5f - freezeTimer) * 1.8f : freezeTimer * 1.8f;
            // The timer runs down per draw call, not per update.
            freezeTimer -= elapsed;
            unfreezeFlag=true;
        } else {
            if (!frozen && unfreezeFlag) {
                // UNFREEZE plays once, after the fade ends and only if the wasp was not frozen
                // again.
                playUnfreeze();
                unfreezeFlag = false;
            }
        }
        if(frozen || freezeTimer>0f) {
            batch.setColor(alphaFrame, alphaFrame, alphaFrame, alphaFrame);
            batch.draw(BaseControl.assets.frozenOverlay,
                getX() + getWidth() * 0.19f,
                getY() + getHeight() * 0.05f,
                getWidth() * 0.61f,
                getHeight() * 1.0f);
            // Restores the batch tint so later draws are not dimmed.
            batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
        }
    }

    public void exitGrid() {
        if(row<0) return;
        setFrozen(false); bounds.headingEnabled =true;
        behaviorControl.setVisible(false);
        detachFromBlock(); row =-1;
        // Speed is set before the legs below are created, so applyFlight gives all three legs the
        // exit speed.
        flightSpeed =1f; flightAcceleration =0.1f;
        MileLiaGame.getSounds().sounds[Rng.nextInt(2)].play();
        // The legs go one height up from where the wasp sits, then to a random height near the
        // side chosen by handedness, then past that screen edge.
        createParticleAt(getMiddleY(), getMiddleX()+getHeight(), false);
        spawnParticle(PreferenceSettings.isLeftHanded()?LayoutManager.getWidth()-getWidth()*3f:getWidth()*2, LayoutManager.getHeight()*(0.1f+(Rng.nextScaledFloat(0.4f))), false);
        spawnParticle(PreferenceSettings.isLeftHanded()?LayoutManager.getWidth()+getWidth():-getWidth(), LayoutManager.getHeight()*(0.1f+(Rng.nextScaledFloat(0.4f))), true);
        updateAnimation();
        behaviorControl.gradualFadeOut();
    }

    public final void flyToCurrentBlock() {
        // Column 7 and above is past the grid, so no leg is queued.
        if(row<0 || column >=7) return;
        createParticleAt(getBlockX(), getBlockY(), true);
        spawnParticle(getBlockX(), getBlockY(), true);
        updateAnimation();
    }

    // Leaves the grid straight up past the top of the screen
    public void flyAway() {
        if(row<0) return;
        setFrozen(false);
        behaviorControl.setVisible(false);
        detachFromBlock(); row =-1;
        flightSpeed =1f; flightAcceleration =0.1f;
        reachedEnd = true;
        MileLiaGame.getSounds().sounds[Rng.nextInt(2)].play();
        createParticleAt(getMiddleY(), LayoutManager.getHeight()+getHeight(), true);
        updateAnimation();
        behaviorControl.gradualFadeOut();
    }

    @Override public void setupListeners() {
        animationState.addListener(new com.esotericsoftware.spine.AnimationState.AnimationStateAdapter() {
            @Override public void start(com.esotericsoftware.spine.AnimationState.TrackEntry entry) { }
            @Override public void end(com.esotericsoftware.spine.AnimationState.TrackEntry entry) { }
            @Override public void complete(com.esotericsoftware.spine.AnimationState.TrackEntry entry) { }
            @Override
            public void event(com.esotericsoftware.spine.AnimationState.TrackEntry entry, com.esotericsoftware.spine.Event event) {
                // Events are matched by their string form; flipHorizontally mirrors the body at
                // random and resetHorizontally restores it.
                if(event.toString().equals("resetHorizontally")) {
                    setBodyFlipX(false);
                 } else if (event.toString().equals("flipHorizontally")) {
                    setBodyFlipX(Rng.chance(1,2));
                    } else if (event.toString().equals("promptIdle")) {
                   playIdle();
               }
            }
        });
    }

    @Override
    public void handleAnimationChange(String nextAnimation) {
    }

    public final void updateAnimation() {
        // A frozen wasp keeps its FREEZE pose; otherwise the take-off animation depends on whether
        // it is standing still.
        if(frozen) return;
        if(bounds.velocity.isZero()) {
            liftOff();

        } else {
            takeOffFlying();
        }
    }

    public float freezeTimer;

    public int tapCount=0;
    @Override
    public boolean touchDown (int x, int y, int handler, int button) {
        tapCount++;
        playLookAtIfIdle();
        return super.touchDown(x, y, handler,button);
    }


    @Override
    public boolean isWithinBounds(float elapsed) {
        if (!placed) {placeAtStart();}
        // countdown starts at Float.MAX_VALUE, so nothing happens until setCountdown is called.
        // After expiry exitGrid runs on every update but returns at once, because row is then -1.
        if ((countdown -= elapsed) <= 0)  {
            exitGrid();
        }
        super.isWithinBounds(elapsed);
        updateFacing();
        // The parent's result is ignored; the wasp stays active only while track 0 holds an entry.
        return hasAnimationOnTrack(0);
    }

    public final void attachToBlock() {
        // Only columns 0 to 6 exist on the board; the row is expected to be valid, since
        // moveToBlock returns before this when row is negative.
        if(column>=7 || column<0) return;
        grid.board.get(row).get(column).addAttachment(this);
        attached = true;
    }

    public void detachFromBlock() {
        if(column>=7 || column<0) return;
        grid.board.get(row).get(column).removeAttachment(this);
        attached = false;
    }

    public void advanceColumn() {
        if(row<0 || frozen) return;
        // Moving from column 6 to 7 attaches nothing and flies nowhere, since both attachment and
        // flight guard on column 7; the next line then marks the end.
        moveToBlock(row,column+1);
        if(column>=7) reachedEnd=true;
    }

    public LetterBlock getCurrentBlock() { return grid.board.blockAt(row,column); }

    public int getColumn() { return column; }

    public final float getBlockX() {
        // Centres the wasp in the cell: with cellSize 100 and width 60 it sits 20 to the right of
        // the block's x.
        return grid.board.get(row).get(column).position.x+(LetterGridControl.cellSize-getWidth())*0.5f;
    }
    public final float getBlockY() {
        return grid.board.get(row).get(column).position.y+getHeight()* -0.06f;
    }

    public final boolean isBlockReady() {
       // The bubble must be ACTIVE and settled at exactly zero offset before the wasp lands.
       return grid.board.get(row).get(column).getBubbleState()==Bubble.BubbleState.ACTIVE && grid.board.get(row).get(column).bubble.getYOffset()==0;

    }

    public void placeAtStart() {
        moveMiddleY(grid.board.get(row).get(0).position.x+(LetterGridControl.cellSize-getWidth())*0.5f);
        moveMiddleX( -getHeight()); moveToBlock(row,column);
        placed = true;
    }

    public final void updateFacing() {
        if(isAligned() && airborne && isBlockReady()) land();

        // Heading mode turns the body opposite the motion angle by adding 180; otherwise the body
        // faces a fixed 270.
        if(bounds.headingEnabled) updateSkeleton(bounds.angle+180);
        else updateSkeleton(270);
    }

    public void placeOnBlock() {
        if(row<0) return;
        bounds.reset();
        moveMiddleY(getBlockX());
        moveMiddleX(getBlockY());
        applyLookOffset();
    }

    public boolean isOnGrid() {
        return row>=0;
    }

    public final boolean isAligned() {
        if(!attached) return false;
        // Uses exact float equality, so this is only true when the base position was set to these
        // exact values, as placeOnBlock does.
        return getBlockY() == getMiddleX() && getBlockX() == getMiddleY();
    }

    public com.esotericsoftware.spine.Animation FREEZE, UNFREEZE;
    public final void loadAllAnimations() {
        loadIdleAnimations();
        loadFlightAnimations();
        FREEZE = skeletonData.findAnimation("FREEZE");
        UNFREEZE= skeletonData.findAnimation("UNFREEZE");
    }

    public final void playFreeze() {
        playAnimation("FREEZE",false);
    }

    public void freeze() {
        playFreeze();
        // freezing makes isBusy true, so taps cannot start a look-at over the FREEZE pose.
        freezing = true;
    }

    public void unfreeze() {
        freezeTimer = 0.5f;
        freezing=false;
    }

    public final void playUnfreeze() {
        playAnimation("UNFREEZE",false);
    }


    public boolean reachedEnd = false;
    public void moveToBlock(int row, int column) {
        // Detaches using the old row and column before they are overwritten.
        detachFromBlock();
        this.row = row;
        this.column = column;
        if(row<0) return;
        attachToBlock();
        flyToCurrentBlock();
    }

    public void restart() {
        if (reachedEnd) {
            // row is set to 0 so exitGrid's row guard passes; with column at 7, its detach does
            // nothing.
            row = 0;
            reachedEnd = false;
            exitGrid();
        }
    }

    public void setFrozen(boolean frozen) {
        // Acts only on a change, so repeated calls with the same value play nothing and leave the
        // timer alone.
        if(frozen && !this.frozen) this.freeze();
        else if(!frozen && this.frozen) this.unfreeze();
        this.frozen = frozen;
    }

    public boolean isPressed() {
        return airborne;
    }

    public float countdown = Float.MAX_VALUE;
    public void setCountdown(float time) { countdown = time; }
    public final int groupIndex = 0;

    /**
     * Speed and acceleration, in fractions of the short screen side per second, of the legs a wasp
     * flies when it leaves the grid; 0 until then, so the legs keep the emitter's own speed.
     */
    public float flightSpeed, flightAcceleration;

    @Override
    public MotionParams createParticleAt(float x, float y, boolean fixedHeight) {
        return applyFlight(super.createParticleAt(x, y, fixedHeight));
    }

    @Override
    public MotionParams spawnParticle(float x, float y, boolean fixedHeight) {
        return applyFlight(super.spawnParticle(x, y, fixedHeight));
    }

    public final MotionParams applyFlight(MotionParams leg) {
        if (flightSpeed > 0) {
            leg.speed = LayoutManager.toMinPixels(flightSpeed);
            leg.acceleration = LayoutManager.toMinPixels(flightAcceleration);
        }
        return leg;
    }
}
