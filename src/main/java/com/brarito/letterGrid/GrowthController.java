/*
 * Tracks the growth cells spreading over the letter grid. Each growth is kept both in an ordered
 * list and in a map keyed by a value computed from its position, and the two must be updated
 * together. Word submissions add growthRate to an accumulator. update spends one unit of it to
 * place a new growth on a random block next to an existing one, then advances every growth.
 * Removing a growth unlocks its block and puts that block in a pending set, which stops a respawn
 * there. The handler is built with this controller, is told about removed cells and is asked for
 * vines.
 */
package com.brarito.letterGrid;

import com.badlogic.gdx.utils.Array;
import com.brarito.letterGrid.KnotweedGrowthHandler.GrowFrom;
import com.brarito.letterGrid.KnotweedGrowthHandler.GrowthSegment;
import com.brarito.milelia.MileLiaGame;

import app.control.GridCellControl;
import com.badlogic.gdx.utils.TimeUtils;
import app.util.Rng;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class GrowthController
{
    /**
     * Shared result buffer for targetsFor, cleared on each call, so a returned array is
     * overwritten by the next call.
     */
    public Array<GrowthSegment> growthTargets = new Array<>();
    public float growthRate = 1;
    public final Array<GridCellControl> growths = new Array<>(true, 16);
    /**
     * spawnFrom stores each segment under segment.hashCode(), and growthAt rebuilds that key from
     * a position.
     */
    public final HashMap<Integer, GridCellControl> growthByKey = new HashMap<>();
    public final KnotweedGrowthHandler handler;
    public boolean enabled = true;
    /**
     * Progress toward the next spawn: onWordSubmitted adds growthRate and update subtracts 1 when
     * it spawns.
     */
    public float accumulator = 0;
    /**
     * Time in milliseconds when throttleFeedback last played its sounds.
     */
    public long lastSpawnTime = 0;
    /**
     * Blocks freed by removeAt; canSpawnAt refuses them until clearPending(false) empties the set.
     */
    public final HashSet<LetterBlock> pendingBlocks = new HashSet<>();

    public final LetterGridControl grid;

    public GrowthController(LetterGridControl grid)
    {
        this.grid = grid;
        handler = new KnotweedGrowthHandler(this);
    }

    public void removeAllGrowths()
    {
        // Iterates over a copy because removeGrowth ends in removeAt, which deletes from
        // this.growths while the loop runs.
        Array<GridCellControl> growths = new Array<GridCellControl>();
        growths.addAll(this.growths);
        if (growths.size == 0) return;
        for (int i = 0; i < growths.size; ++i)
        {
            GridCellControl growth = growths.get(i);
            removeGrowth(growth);
        }
        // Clears any key that removeAt's position lookup did not match, so the map ends empty
        // along with the list.
        growthByKey.clear();
    }

    /** Collects every block of the board. */
    public final LetterBlockList collectFreeBlocks()
    {
        LetterBlockList free = new LetterBlockList();
        for (LetterBlockList column : grid.getBoard())
        {
            for (LetterBlock block : column)
            {
                free.add(block);
            }
        }
        return free;
    }

    public HashMap<GrowFrom, GridCellControl> neighbourGrowths(LetterBlock block)
    {
        // The map holds only the directions that have a growth, so a block with no growing
        // neighbours gives an empty map, which spawnRandom treats as not eligible.
        HashMap<GrowFrom, GridCellControl> neighbors = new HashMap<>();
        // Coordinates are read column first, in the same (getColumn, getRow) order that canSpawnAt
        // passes to hasGrowthAt; the bounds checks keep each probe between index 0 and 7.
        final int row = block.getColumn();
        final int col = block.getRow();
        if (row > 0 && hasGrowthAt(row - 1, col))
        {
            neighbors.put(GrowFrom.LEFT, growthAt(row - 1, col));
        }
        if (row < 7 && hasGrowthAt(row + 1, col))
        {
            neighbors.put(GrowFrom.RIGHT, growthAt(row + 1, col));
        }
        if (col < 7 && hasGrowthAt(row, col + 1))
        {
            neighbors.put(GrowFrom.TOP, growthAt(row, col + 1));
        }
        if (col > 0 && hasGrowthAt(row, col - 1))
        {
            neighbors.put(GrowFrom.BOTTOM, growthAt(row, col - 1));
        }
        return neighbors;
    }

    // return HashMap of neighboring gridCellControls
    public HashMap<GrowFrom, GridCellControl> neighboursOf(GridCellControl cell)
    {
        return neighbourGrowths(grid.board.blockAt(cell.getRow(), cell.getColumn()));
    }

    public GridCellControl growthAt(int col, int row)
    {
        // key matching the growth's hashCode()
        int base = col + 17;
        // The shifts multiply by 31. For col 2 and row 3: base is 19, partial is 19 * 31 + 3 =
        // 592, and the key is 592 * 31 = 18352.
        int partial = (base << 5) - base + row;
        int hash = (partial << 5) - partial;

        if (growthByKey.size() > 0 && growthByKey.containsKey(hash))
        {
            return growthByKey.get(hash);
        }
        return null;
    }

    public Array<GridCellControl> getGrowths()
    {
        return growths;
    }

    public Array<GrowthSegment> targetsFor(LetterBlock block)
    {
        growthTargets.clear();

        // Adds the growth's own vines first and then its connected vines; growthAt returns null
        // when no growth is at the block, and that null is passed to the handler as is.
        if (handler.getVinesAt(growthAt(block.getColumn(), block.getRow())) != null)
        {
            Iterator<GrowthSegment> vinesIterator = handler.getVinesAt(growthAt(block.getColumn(), block.getRow())).iterator();
            while (vinesIterator.hasNext())
            {
                GrowthSegment vine = vinesIterator.next();
                growthTargets.add(vine);
            }
        }
        if (handler.getConnectedVinesAt(growthAt(block.getColumn(), block.getRow())) != null)
        {
            Iterator<GrowthSegment> vinesIterator = handler.getConnectedVinesAt(growthAt(block.getColumn(), block.getRow())).iterator();
            while (vinesIterator.hasNext())
            {
                GrowthSegment vine = vinesIterator.next();
                growthTargets.add(vine);
            }
        }
        return growthTargets;
    }

    public void spawn(LetterBlock block)
    {
        spawnFrom(block, null);
    }

    public void spawnFrom(LetterBlock parent, HashMap<GrowFrom, GridCellControl> neighbours)
    {
        // neighbours is null when this is called through spawn.
        GridCellControl segment = new GridCellControl(grid, parent.getColumn(), parent.getRow(), neighbours, this.handler);
        growths.add(segment);
        growthByKey.put(segment.hashCode(), segment);
        // Locks the block under the new growth; removeAt unlocks it again.
        parent.setLocked(true);
        throttleFeedback();
    }

    public final boolean canSpawnAt(LetterBlock b)
    {
        return !hasGrowthAt(b.getColumn(), b.getRow()) && !pendingBlocks.contains(b);
    }

    public boolean hasGrowthAt(int row, int col)
    {
        return growthAt(row, col) != null;
    }

    public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float scale)
    {
        // Two passes: every cell's content is drawn before any growth, so growth graphics sit
        // above all content.
        for (GridCellControl growth : growths)
            growth.drawContent(batch, scale);
        for (GridCellControl growth : growths)
            growth.drawGrowth(batch, scale);
    }

    public final void throttleFeedback()
    {
        // Plays the sounds at most once per 50 ms; lastSpawnTime moves only when they play, so a
        // burst of spawns gives one sound.
        if (TimeUtils.millis() < lastSpawnTime + 50) return;
        MileLiaGame.getSounds().playRandom(MileLiaGame.getSounds().leafSounds);
        MileLiaGame.getSounds().feedback.play(0.3f, 0.6f, 0);
        lastSpawnTime = TimeUtils.millis();
    }


    public void removeAt(int row, int col)
    {
        if (growths == null || growths.size == 0) return;

        GridCellControl growthCellControl = growthAt(row, col);
        // The key is dropped first; then the list is scanned by position, and each match is handed
        // to the handler, taken out of the list and its block unlocked.
        if (growthByKey.size() > 0 && growthCellControl != null)
        {
            growthByKey.remove(growthCellControl.hashCode());
        }

        for (int i = 0; i < growths.size; i++)
        {
            GridCellControl cell = growths.get(i);
            if (cell.isAt(row, col))
            {
                handler.removeCell(cell);
                growths.removeValue(cell, false);
                grid.getBoard().blockAt(row, col).setLocked(false);
                // clearPending(true) returns at once, so earlier pending blocks stay; the freed
                // block is then added, and canSpawnAt rejects it from now on.
                clearPending(true);
                pendingBlocks.add(grid.getBoard().blockAt(row, col));
            }
        }
    }

    public void removeBlock(LetterBlock block)
    {
        removeAt(block.getColumn(), block.getRow());
    }

    public void removeGrowth(GridCellControl growth)
    {
        removeAt(growth.getRow(), growth.getColumn());
    }

    public void setGrowthRate(float rate)
    {
        growthRate = rate;
    }

    public void clearPending(boolean force)
    {
        // With force true the set is left as it is; only false empties it.
        if (force) return;

        pendingBlocks.clear();
    }

    public void reset()
    {
        this.handler.requestAllUpdates();
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }


    public final void spawnRandom()
    {
        if (!enabled) return;

        Array<LetterBlock> free = collectFreeBlocks();
        HashMap<GrowFrom, GridCellControl> neighbours = null;
        LetterBlock chosen = null;

        // Samples without replacement: each rejected block is removed, so the loop ends after at
        // most as many picks as blocks. A block qualifies only if a growth touches it and
        // canSpawnAt allows it, so with no growths on the board nothing spawns.
        while (free.size > 0)
        {
            int i = Rng.nextInt(free.size);
            LetterBlock b = free.get(i);
            HashMap<GrowFrom, GridCellControl> n = neighbourGrowths(b);
            if (n.size() > 0 && canSpawnAt(b))
            {
                chosen = b;
                neighbours = n;
                break;
            }
            free.removeIndex(i);
        }

        if (chosen == null) return;

        this.spawnFrom(chosen, neighbours);
    }

    /**
     * Spawns a new growth when the accumulator has reached 1 and spawning is allowed, then updates every growth.
     * Returns whether any growth reported a change.
     */
    public boolean update(float delta, boolean spawn)
    {
        // Spawns at most once per call, even when the accumulator holds 2 or more. Example:
        // growthRate 0.5 and two words give 1.0, so the next update spawns and leaves 0.
        if (accumulator >= 1 && spawn)
        {
            accumulator -= 1;
            spawnRandom();
        }
        boolean changed = false;
        if (growths != null && growths.size > 0)
        {
            for (int i = 0; i < growths.size; i++)
            {
                // Combines with OR, so every growth is still advanced after one of them reports a
                // change.
                changed |= growths.get(i).isWithinBounds(delta);
            }
        }
        return changed;
    }

    public void onWordSubmitted()
    {
        if (!enabled) return;
        // While disabled, submitted words build up no progress toward a spawn.
        accumulator += growthRate;
    }


}
