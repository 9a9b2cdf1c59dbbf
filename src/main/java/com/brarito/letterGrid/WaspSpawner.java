/*
 * Manages the wasp enemies on the letter grid. Each submitted word queues a spawn step, and each
 * update advances the wasps, uses up one queued step and turns growing spawn credit into new wasps
 * in weighted random columns. The first wasp to reach its end marks the group active and tells
 * every wasp to exit or fly away. No credit accrues after that until calm clears the flag. Rage
 * mode freezes the wasps and snaps them to blocks for a fixed number of word submissions instead
 * of queueing spawns. Drawing eases each wasp's body scale toward a target and paints pressed
 * wasps last.
 */
package com.brarito.letterGrid;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.LayoutManager;
import app.enemy.WaspControl;
import app.util.Rng;

import java.util.Iterator;

public final class WaspSpawner {
    public final int baseSpawnCount = 3;
    public float[] spawnWeights = null;
    public final LetterGridControl game;
    /**
     * An unordered libGDX array, so a removal may move the last wasp into the freed slot and
     * change the draw order.
     */
    public final Array<WaspControl> wasps = new Array<>(false, 1);
    /**
     * Word submissions that update has not yet processed; each update call uses up at most one.
     */
    public int pendingSpawns = 0;
    public boolean anyActive = false;
    public boolean finished;
    /**
     * Fractional wasps owed, capped at 7. One wasp is spent per whole unit while the credit stays
     * above 1.
     */
    public float spawnCredit = 0;
    public float spawnRate = 0.5f;
    public float spawnGrowth = 1.06f;
    public boolean enraged = false;
    public final boolean frozen;
    public int frenzyTimer = 0;
    public float speedScale = 1;

    public WaspSpawner(LetterGridControl game) {
        this.frozen = false;
        this.finished = false;
        this.game = game;
    }

    public void onWordSubmitted() {
        // While enraged, a submission counts down the frenzy instead of queueing a spawn.
        if (!this.enraged) this.pendingSpawns++;
        else this.tickFrenzy();
    }

    public final void spawnFromCredit() {
        int colIndex = this.pickSpawnIndex();
        // Only row 0 of the chosen column is checked. If that block already has an attachment, the
        // credit is kept and the caller's loop rolls again.
        LetterBlock top = this.game.board.get(colIndex).get(0);
        if (top.getAttachmentCount() == 0) {
            addWasp(colIndex);
            spawnCredit--;
        }
    }

    public void spawnOnBlock(LetterBlock block, boolean isPlaced) {
        // Blocks that already carry an attachment are skipped, so this never stacks a second wasp
        // on a block.
        if (block.getAttachmentCount() != 0) return;
        WaspControl w = new WaspControl(null, this.game, block.getColumn());
        w.moveToBlock(block.getColumn(), block.getRow());
        if (isPlaced) {
            w.placeOnBlock();
            w.initialized = true;
        }
        wasps.add(w);
    }

    public final void accumulateCredit() {
        // Example from zero credit with rate 0.5 and growth 1.06: the first call leaves credit 0.5
        // and rate 0.53. The second call reaches 1.03, spawns one wasp and leaves 0.03.
        spawnCredit = Math.min(spawnCredit + this.spawnRate, 7);
        this.spawnRate *= this.spawnGrowth;
        // Attempts are capped at 20 because spawnFromCredit spends nothing when the top block is
        // occupied. The strict test means a credit of exactly 1 waits.
        int safetyValve = 0;
        while (spawnCredit > 1 && safetyValve++ < 20) this.spawnFromCredit();
    }

    public int waveSize() {
        // This is also how many word submissions a rage lasts, through setEnraged.
        return baseSpawnCount;
    }

    public void clearWasps() {
        for (WaspControl wasp : wasps) wasp.detachFromBlock();
        wasps.clear();
    }

    public final void tickFrenzy() {
        // The decrement comes first, so with a timer of 3 the third submitted word ends the rage.
        if (--frenzyTimer <= 0) setEnraged(false);
    }

    public void calm() {
        for (WaspControl wasp : wasps) wasp.restart();
        // Halving the rate slows how fast credit builds after a calm.
        this.spawnRate *= 0.5f;
        this.anyActive = false;
    }

    public final void triggerWasp(WaspControl wasp) {
        wasp.snapToBlock();
    }

    public void setEnraged(boolean enraged) {
        this.enraged = enraged;
        for (WaspControl w : wasps) w.setFrozen(enraged);
        // Starting a rage loads waveSize submissions; ending it zeroes the counter.
        frenzyTimer = (enraged) ? waveSize() : 0;
    }

    /**
     * Danger level from the column of the deepest on-grid wasp whose countdown
     * is above 1000; 0 while any wasp is active.
     */
    public int computeDanger() {
        if (this.anyActive) return 0;
        // Starting at 0 means wasps in column 0 never change the result, and with no qualifying
        // wasp the danger is 12.
        int deepest = 0;
        for (WaspControl w : this.wasps) {
            if (!w.isOnGrid()) continue;
            if (w.getColumn() > deepest && w.countdown > 1000) deepest = w.getColumn();
        }
        // Deeper columns lower the value: a deepest column of 4 gives (7 - 4 - 1) * 2 = 4, and
        // column 6 gives 0.
        return (7 - deepest - 1) * 2;
    }

    public final float[] getSpawnWeights() {
        // The result is cached after the first call, so later changes to the level's rates apply
        // only if this field is set back to null.
        if (this.spawnWeights != null) return this.spawnWeights;
        float sum = 0;
        // Every configured rate goes into the sum, but only the first 7, one per column, are
        // normalized.
        for (float rate : this.game.level.waspAppearRate) sum += rate;
        this.spawnWeights = new float[7];
        for (int i = 0; i < this.spawnWeights.length; i++)
            this.spawnWeights[i] = this.game.level.waspAppearRate[i] / sum;
        return this.spawnWeights;
    }

    public final int pickSpawnIndex() {
        float[] weights = this.getSpawnWeights();
        float roll = Rng.nextFloat();
        for (int i = 0; i < weights.length; i++) {
            // Roulette selection. With weights 0.5, 0.5, 0 and so on and a roll of 0.7, the
            // remainder is 0.2 after column 0 and -0.3 after column 1, so column 1 is returned.
            // The tolerance absorbs float rounding.
            roll -= weights[i];
            if (roll <= 0.00001f) return i;
        }
        // This uniform column is the fallback when the roll is still above the tolerance after
        // every weight.
        return Rng.nextInt(7);
    }

    public boolean isEnraged() {
        return enraged;
    }

    public final void adjustSpeed(WaspControl wasp) {
        float targetScale = this.speedScale;
        float bodyScale = wasp.getRootScale();
        // A speed scale of exactly 1 means no override, so the wasp follows the game's dim amount
        // instead.
        if (this.speedScale == 1) targetScale = this.game.dimAmount;
        // The scale moves 0.1 per call and snaps once within 0.15. From 1.0 toward 0.7 it goes
        // 0.9, 0.8, then 0.7.
        if (bodyScale != targetScale && Math.abs(bodyScale - targetScale) < 0.15f)
            wasp.setBodyScale(targetScale);
        else if (bodyScale > targetScale) wasp.setBodyScale(bodyScale - 0.1f);
        else if (bodyScale < targetScale) wasp.setBodyScale(bodyScale + 0.1f);
    }

    public final void addWasp(int index) {
        WaspControl wasp = new WaspControl(null, this.game, index);
        wasps.add(wasp);
    }

    public boolean isAnyActive() {
        return anyActive;
    }

    public final void draw(SpriteBatch batch, float delta) {
        // Two passes put pressed wasps on top; pressed wasps also skip scale easing.
        for (WaspControl wasp : wasps) {
            if (wasp.isPressed()) continue;
            this.adjustSpeed(wasp);
            wasp.drawContent(batch, delta);
        }
        for (WaspControl wasp : wasps) {
            if (wasp.isPressed()) wasp.drawContent(batch, delta);
        }
    }

    public void removeWasp(WaspControl wasp) {
        if (wasp == null) return;
        // The wasp is detached from its block first; removal then matches by identity.
        wasp.detachFromBlock();
        this.wasps.removeValue(wasp, true);
    }

    public void activateAll() {
        for (WaspControl w : this.wasps) {
            w.placeOnBlock();
        }
    }

    public void finishAll() {
        this.finished = true;
        for (WaspControl wasp : this.wasps) {
            wasp.exitGrid();
        }
    }

    public void setAddMultiplier(float spawnGrowth) {
        this.spawnGrowth = spawnGrowth;
    }

    public void setAddRate(float spawnRate) {
        this.spawnRate = spawnRate;
    }

    public void setSpeedScale(float speedScale) {
        this.speedScale = speedScale;
    }

    public void onTouch(int x, int y) {
        for (WaspControl wasp : this.wasps) {
            // Input y is flipped against the layout height for the hit test, while touchDown still
            // gets the raw coordinates.
            if (wasp.containsPointForInput(x, LayoutManager.getHeight() - y)) wasp.touchDown(x, y, 0, 0);
        }
    }

    public final boolean update(float delta, boolean canSpawn, boolean canExit) {
        boolean updateAnimation = false;
        boolean wasActive = this.anyActive;
        Iterator<WaspControl> iterator = this.wasps.iterator();
        while (iterator.hasNext()) {
            WaspControl wasp = iterator.next();
            // Off-grid wasps with no target that have not reached the end are dropped through the
            // iterator, which keeps the loop valid.
            if (!wasp.isOnGrid()) {
                if (wasp.bounds.getTarget() == null && !wasp.reachedEnd) {
                    iterator.remove();
                    continue;
                }
            }
            // Enraged wasps are snapped and animated but neither advance nor count toward
            // anyActive.
            if (this.enraged) {
                this.triggerWasp(wasp);
                updateAnimation |= wasp.isWithinBounds(delta);
                continue;
            }
            // Each wasp moves one column per update while a step is queued. This happens before
            // accumulateCredit adds new wasps, so fresh wasps do not move in the frame they
            // appear.
            if (canSpawn && this.pendingSpawns > 0) wasp.advanceColumn();
            updateAnimation |= wasp.isWithinBounds(delta);
            this.anyActive |= wasp.reachedEnd;
        }
        // This acts only on the false-to-true change, so exit or fly-away is issued once per
        // activation.
        if (!wasActive && this.anyActive) {
            for (WaspControl wasp : this.wasps) {
                if (canExit) wasp.exitGrid();
                else wasp.flyAway();
            }
        }
        // One queued step is used per call, and credit accrues only while no wasp is active.
        if (canSpawn && this.pendingSpawns > 0) {
            this.pendingSpawns--;
            if (!this.anyActive) this.accumulateCredit();
        }
        // True when any wasp's isWithinBounds returned true this frame.
        return updateAnimation;
    }

    public boolean isFinished() {
        return this.finished;
    }
}
