/*
 * Grows vine and leaf sprites across a 7 by 7 grid of cells: each cell gets horizontal and
 * vertical vine segments that continue those of neighbouring cells, and leaf segments at vine ends
 * that no neighbour connects to. createVines builds a cell's segments and links them to neighbours
 * through attachTo, advanceGrowth drives their tweens each frame, and removeCell hands a cell's
 * registered segments to neighbouring cells before dropping its entries. Segments are inner
 * objects that read and write the handler's two maps, random slot orders and interpolation tables
 * directly. A segment flagged isChild skips growth until the segment it depends on reaches full
 * growth or finishes and clears it from its dependents list.
 */
package com.brarito.letterGrid;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.MileLiaGame;

import anim.Tween;
import app.control.GridCellControl;
import com.badlogic.gdx.math.MathUtils;
import app.util.ArrayHelper;

import java.util.HashMap;
import java.util.Map;

public class KnotweedGrowthHandler {
    /**
     * Each cell's own vines, filled by createVines and extended by getOrCreateVine; advanceGrowth,
     * addEdgeVines and getOrCreateVine read this list without a null check, so createVines must
     * have run for the cell first.
     */
    public HashMap<GridCellControl, Array<GrowthSegment>> vinesByCell;
    /**
     * Segments registered with a cell, both leaves added by register and segments moved here by
     * spreadToNeighbours; a cell has no entry until its first registration.
     */
    public HashMap<GridCellControl, Array<GrowthSegment>> connectedVinesByCell;
    /**
     * Source of neighbour lookups through neighboursOf and of cells by row and column through
     * growthAt.
     */
    public GrowthController board;

    /**
     * One random offset per index: computeSlot reads horizontalOrder by row for vertical vines and
     * verticalOrder by column for horizontal vines.
     */
    public Array<Integer> horizontalOrder;
    public Array<Integer> verticalOrder;
    /**
     * Three leaf textures filled by loadLeafTextures; configure picks leafIndex from 0 to 2,
     * matching this size.
     */
    public Array<TextureRegion> leafTextures;

    // interpolation tables
    public Array<Float> horizontalKey, horizontalVal, verticalKey, verticalVal;

    /**
     * Fills the orders, leaf textures and tables before any segment exists, since configure reads
     * leafTextures and setProgress reads the orders through computeSlot.
     */
    public KnotweedGrowthHandler(GrowthController board) {
        horizontalOrder = new Array<Integer>();
        verticalOrder = new Array<Integer>();
        vinesByCell = new HashMap<GridCellControl, Array<GrowthSegment>>();
        connectedVinesByCell = new HashMap<GridCellControl, Array<GrowthSegment>>();
        leafTextures = new Array<TextureRegion>();
        this.board = board;
        horizontalKey = new Array<Float>();
        horizontalVal = new Array<Float>();
        verticalKey = new Array<Float>();
        verticalVal = new Array<Float>();

        randomizeOrders();
        loadLeafTextures();
        initInterpolationTables();
    }

    /**
     * Grows the cell's own vines, then any segments registered with it; the own list must exist,
     * while the registered list may be absent.
     */
    public void advanceGrowth(GridCellControl cell, float dt) {
        Array<GrowthSegment> segs = vinesByCell.get(cell);
        Array<GrowthSegment> connected = connectedVinesByCell.get(cell);
        for (GrowthSegment vine : segs)
            vine.grow(dt);
        if (connected != null) {
            for (GrowthSegment vine : connected)
                vine.grow(dt);
        }
    }

    public void addEdgeVines(GridCellControl cell) {
        GrowthSegment leaf = vinesByCell.get(cell).get(0);
        // Row 0 or 6 gives a horizontal edge vine and column 0 or 6 a vertical one, found or
        // created through getOrCreateVine and restarted from the grid edge by sproutChildren; a
        // corner cell gets both.
        if (cell.getRow() == 0 || cell.getRow() == 6) {
            getOrCreateVine(GrowthType.HORIZONTAL_VINE, cell).sproutChildren();
        }
        if (cell.getColumn() == 0 || cell.getColumn() == 6) {
            getOrCreateVine(GrowthType.VERTICAL_VINE, cell).sproutChildren();
        }
    }

    /**
     * The three-argument constructor marks the leaf dirty and anchored, since from is given.
     */
    public GrowthSegment newLeaf(GridCellControl cell, GrowFrom from) {
        return new GrowthSegment(cell, GrowthType.LEAF, from);
    }

    /**
     * Linear interpolation between the two table entries around alpha; keys must ascend and alpha
     * should lie within their range, because the bracket reads one index below or above the
     * nearest one.
     */
    public float interpolate(float alpha, Array<Float> keys, Array<Float> vals) {
        int index = ArrayHelper.findNearestIndex(keys, alpha);

        int lowerIndex, upperIndex;
        // If the nearest key is the last one or lies above alpha, the bracket is that key and the
        // one before; otherwise it is that key and the next.
        if (index == keys.size - 1 || keys.get(index) > alpha) {
            lowerIndex = index - 1;
            upperIndex = index;
        }
        else {
            lowerIndex = index;
            upperIndex = index + 1;
        }

        float lowerKey = keys.get(lowerIndex);
        float lowerVal = vals.get(lowerIndex);
        float upperKey = keys.get(upperIndex);
        float upperVal = vals.get(upperIndex);

        // With keys 0, 0.5, 1, values 0, 10, 20 and alpha 0.25, a nearest index of 1 gives the
        // bracket 0 to 0.5 and a result of 0.25 * 10 / 0.5 + 0 = 5.
        return (((alpha - lowerKey) * (upperVal - lowerVal)) / (upperKey - lowerKey)) + lowerVal;
    }

    /**
     * Returns the first segment of that type in the cell's list, or appends a new root segment,
     * which starts anchored with no direction until restart or attachTo gives it one.
     */
    public GrowthSegment getOrCreateVine(GrowthType type, GridCellControl cell) {
        for (GrowthSegment vine : vinesByCell.get(cell)) {
            if (vine.type == type) {
                return vine;
            }
        }
        GrowthSegment vine = new GrowthSegment(cell, type);
        vinesByCell.get(cell).add(vine);
        return vine;
    }

    /**
     * Null when nothing is registered with the cell.
     */
    public Array<GrowthSegment> getConnectedVinesAt(GridCellControl cell) {
        return connectedVinesByCell.get(cell);
    }

    public Array<GrowthSegment> getConnectedVinesFor(GridCellControl cell) {
        return connectedVinesByCell.get(cell);
    }

    /**
     * Null before createVines has run for the cell.
     */
    public Array<GrowthSegment> getVinesAt(GridCellControl cell) {
        return vinesByCell.get(cell);
    }

    // create the vines for a cell, continuing those of its neighbours
    public void createVines(GridCellControl cell, HashMap<GrowFrom, GridCellControl> neighbours) {
        Array<GrowthSegment> vines = new Array<GrowthSegment>();

        // With no neighbours the cell gets unattached vertical and horizontal vines: a null
        // direction leaves them unanchored and draws them at once at progress 0.1.
        if (neighbours == null || neighbours.size() == 0) {
            vines.add(new GrowthSegment(cell, GrowthType.VERTICAL_VINE, null));
            vines.add(new GrowthSegment(cell, GrowthType.HORIZONTAL_VINE, null));
        }
        else {
            // At most one new segment per axis: the first neighbour on an axis creates it anchored
            // from that side, and a second one on the same axis unanchors it so it spans the whole
            // cell.
            HashMap<GrowthType, GrowthSegment> map = new HashMap<GrowthType, GrowthSegment>();
            for (Map.Entry<GrowFrom, GridCellControl> e : neighbours.entrySet()) {
                GrowthType type;
                if (e.getKey() == GrowFrom.LEFT || e.getKey() == GrowFrom.RIGHT) {
                    type = GrowthType.HORIZONTAL_VINE;
                    if (map.containsKey(type)) {
                        map.get(type).anchored = false;
                    }
                    else {
                        map.put(type, new GrowthSegment(cell, type, e.getKey()));
                    }
                    // The neighbour's vine on the same axis, created as a root if missing, decides
                    // through attachTo whether the new segment waits on it as a dependent.
                    GrowthSegment toContinue = getOrCreateVine(type, e.getValue());
                    toContinue.attachTo(e.getKey(), map.get(type));
                }

                if (e.getKey() == GrowFrom.TOP || e.getKey() == GrowFrom.BOTTOM) {
                    type = GrowthType.VERTICAL_VINE;
                    if (map.containsKey(type)) {
                        map.get(type).anchored = false;
                    }
                    else {
                        map.put(type, new GrowthSegment(cell, type, e.getKey()));
                    }
                    GrowthSegment toContinue = getOrCreateVine(type, e.getValue());
                    toContinue.attachTo(e.getKey(), map.get(type));
                }
            }
            for (GrowthSegment seg : map.values()) {
                vines.add(seg);
            }
        }
        // The list must be stored before addEdgeVines, which reads it back from vinesByCell.
        vinesByCell.put(cell, vines);
        addEdgeVines(cell);
    }

    /**
     * Called from the constructor before any leaf segment can read leafTextures.
     */
    public void loadLeafTextures() {
        leafTextures.add(MileLiaGame.getAssets().leafTexture1);
        leafTextures.add(MileLiaGame.getAssets().leafTexture2);
        leafTextures.add(MileLiaGame.getAssets().leafTexture3);
    }

    /**
     * Seven entries per array, one for each row or column index 0 to 6; MathUtils.random(0, 7)
     * includes both ends, so each value is 0 to 7 and computeSlot wraps the sum back below 7.
     */
    public void randomizeOrders() {
        for (int i = 0; i < 7; i++) {
            horizontalOrder.add(MathUtils.random(0, 7));
            verticalOrder.add(MathUtils.random(0, 7));
        }
    }

    /**
     * Keys and values pair up by the order they are added. updateChildren uses the horizontal pair
     * as keys then values, but passes verticalVal, which rises from 0 to 1, as the key list and
     * verticalKey as the values.
     */
    public void initInterpolationTables() {

        // horizontal vines
        horizontalKey.add(0f);
        horizontalVal.add(0.30120483f);
        horizontalKey.add(0.05539906f);
        horizontalVal.add(0.5180723f);
        horizontalKey.add(0.115492955f);
        horizontalVal.add(0.16867469f);
        horizontalKey.add(0.19248827f);
        horizontalVal.add(0.33734939f);
        horizontalKey.add(0.26384977f);
        horizontalVal.add(0.15662651f);
        horizontalKey.add(0.34084508f);
        horizontalVal.add(0.5180723f);
        horizontalKey.add(0.38685447f);
        horizontalVal.add(0.42168674f);
        horizontalKey.add(0.4234742f);
        horizontalVal.add(0.61445785f);
        horizontalKey.add(0.4910798f);
        horizontalVal.add(0.21686748f);
        horizontalKey.add(0.5380282f);
        horizontalVal.add(0.20481928f);
        horizontalKey.add(0.5793427f);
        horizontalVal.add(0.5060241f);
        horizontalKey.add(0.6685446f);
        horizontalVal.add(0.36144578f);
        horizontalKey.add(0.7539906f);
        horizontalVal.add(0.7710843f);
        horizontalKey.add(0.84976524f);
        horizontalVal.add(0.36144578f);
        horizontalKey.add(0.9230047f);
        horizontalVal.add(0.5060241f);
        horizontalKey.add(1f);
        horizontalVal.add(0.27710843f);

        // vertical vines
        verticalVal.add(0f);
        verticalKey.add(0.27710843f);
        verticalVal.add(0.07699531f);
        verticalKey.add(0.5060241f);
        verticalVal.add(0.15023476f);
        verticalKey.add(0.36144578f);
        verticalVal.add(0.24600941f);
        verticalKey.add(0.7710843f);
        verticalVal.add(0.3314554f);
        verticalKey.add(0.36144578f);
        verticalVal.add(0.42065728f);
        verticalKey.add(0.5060241f);
        verticalVal.add(0.46197182f);
        verticalKey.add(0.20481928f);
        verticalVal.add(0.5089202f);
        verticalKey.add(0.21686748f);
        verticalVal.add(0.5765258f);
        verticalKey.add(0.61445785f);
        verticalVal.add(0.61314553f);
        verticalKey.add(0.42168674f);
        verticalVal.add(0.6591549f);
        verticalKey.add(0.5180723f);
        verticalVal.add(0.73615026f);
        verticalKey.add(0.15662651f);
        verticalVal.add(0.80751175f);
        verticalKey.add(0.33734939f);
        verticalVal.add(0.88450706f);
        verticalKey.add(0.16867469f);
        verticalVal.add(0.94460094f);
        verticalKey.add(0.5180723f);
        verticalVal.add(1f);
        verticalKey.add(0.30120483f);
    }

    /**
     * Hands each segment registered with a cell to the neighbouring cell its direction points to,
     * flips its direction to face back, and adds it as a child of that neighbour's vines on the
     * same axis and to the neighbour's registered list. A cell with nothing registered returns at
     * once.
     */
    public void spreadToNeighbours(GridCellControl cell) {
        Array<GrowthSegment> arr = connectedVinesByCell.get(cell);
        if (connectedVinesByCell.get(cell) == null) {
            return;
        }
        for (int i = 0; i < arr.size; i++) {
            GrowthSegment seg = arr.get(i);
            int row = cell.getRow();
            int col = cell.getColumn();
            GrowthType type = null;
            switch (seg.from) {
                case TOP:
                    col++;
                    type = GrowthType.VERTICAL_VINE;
                    break;
                case BOTTOM:
                    col--;
                    type = GrowthType.VERTICAL_VINE;
                    break;
                case LEFT:
                    row--;
                    type = GrowthType.HORIZONTAL_VINE;
                    break;
                case RIGHT:
                    row++;
                    type = GrowthType.HORIZONTAL_VINE;
                    break;
            }
            // When growthAt finds no cell, the segment stays only in this cell's registered list,
            // which removeCell then discards.
            GridCellControl neighbour = board.growthAt(row, col);
            if (neighbour != null) {
                seg.from = seg.from.opposite();
                Array<GrowthSegment> neighbourVines = vinesByCell.get(neighbour);
                for (int j = 0; j < neighbourVines.size; j++) {
                    if (neighbourVines.get(j).type == type) {
                        neighbourVines.get(j).children.add(seg);
                    }
                }
                // The neighbour's registered list is created on first use, as in register.
                if (connectedVinesByCell.get(neighbour) == null) {
                    connectedVinesByCell.put(neighbour, new Array<GrowthSegment>());
                }
                connectedVinesByCell.get(neighbour).add(seg);
            }
        }
    }

    public void removeCell(GridCellControl cell) {
        // Spreading must come first, because it reads the registered list that the following
        // removals discard.
        spreadToNeighbours(cell);
        vinesByCell.remove(cell);
        connectedVinesByCell.remove(cell);
    }

    /**
     * Marks every segment in both maps dirty, so its next grow call recomputes size, progress and
     * placement unless it is still waiting as a child; a segment listed in both maps is marked
     * twice.
     */
    public void requestAllUpdates() {
        for (Array<GrowthSegment> arr : vinesByCell.values()) {
            for (GrowthSegment seg : arr) {
                seg.markDirty();
            }
        }
        for (Array<GrowthSegment> arr : connectedVinesByCell.values()) {
            for (GrowthSegment seg : arr) {
                seg.markDirty();
            }
        }
    }

    /**
     * Vines run along one axis of a cell; LEAF segments size themselves from leafTextures and grow
     * by scale in updateLength.
     */
    public enum GrowthType {
        HORIZONTAL_VINE,
        VERTICAL_VINE,
        LEAF,
        ;
        GrowthType() {
        }
    }

    /**
     * Side of a cell that a segment grows from; opposite pairs TOP with BOTTOM and LEFT with
     * RIGHT, so its trailing null is unreachable for these four constants.
     */
    public enum GrowFrom {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT;

        GrowFrom() {
        }

        public GrowFrom opposite() {
            switch (this) {
                case BOTTOM:
                    return TOP;
                case LEFT:
                    return RIGHT;
                case RIGHT:
                    return LEFT;
                case TOP:
                    return BOTTOM;
            }
            return null;
        }
    }

    /**
     * Inner class, so each segment reads the handler's maps, textures, tables and board. Vines
     * crop a slice of a texture spanning seven cells into clipRegion, while leaves are scaled
     * whole textures; children are segments positioned at this segment's ends, and dependents are
     * segments whose isChild flag this one clears when it finishes.
     */
    public class GrowthSegment {
        public GrowthType type;
        public TextureRegion region;
        public boolean mirrored;
        /**
         * scale starts tiny, so a leaf is barely visible until updateLength raises it; the base
         * values are full-grown bounds from computeSize, and x, y, width and height are the
         * current bounds from placeSegment.
         */
        public float x, y, width, height, scale = 0.001f, baseX, baseY, baseWidth, baseHeight;
        public final float pivot = 0.5f;
        public float tint = 1f;
        /**
         * anchored marks a vine covering half a cell from one side, unanchored the whole cell;
         * isChild makes grow skip the segment; isRoot marks vines made by getOrCreateVine.
         */
        public boolean dirty, anchored, done, isChild, isRoot;
        public GrowFrom from;
        public GridCellControl cell;
        public Tween timer;
        /**
         * Reused on each setProgress call rather than reallocated.
         */
        public TextureRegion clipRegion = new TextureRegion();
        /**
         * Slice size and offsets are texture pixels within region.
         */
        public int sliceWidth, sliceHeight, offsetX, offsetY, leafIndex;
        public Array<GrowthSegment> children = new Array<GrowthSegment>();
        public Array<GrowthSegment> dependents = new Array<GrowthSegment>();

        /**
         * Root vine: anchored with no direction, and not dirty until restart or markDirty sets it.
         */
        public GrowthSegment(GridCellControl cell, GrowthType type) {
            this.isRoot = true;
            this.anchored = true;
            init(cell, type);
        }

        /**
         * Anchored only when a direction is given; with none it is drawn at once at progress 0.1.
         * init runs after from and anchored are set, because configure and computeSize read them.
         */
        public GrowthSegment(GridCellControl cell, GrowthType type, GrowFrom from) {
            this.from = from;
            this.anchored = from != null;
            this.dirty = true;
            init(cell, type);
            if (from == null)
                setProgress(0.1f);
        }

        /**
         * @param progress growth percent, between 0 & 1
         */
        public void setProgress(float progress) {

            // done is reset first and recomputed from the timer below, so clearDependents runs
            // only once the timer has finished.
            done = false;
            // Full growth releases waiting dependents and clamps progress to 1.
            if (progress >= 1) {
                unlinkDependents();
                progress = 1;
            }
            if (type == GrowthType.HORIZONTAL_VINE) {
                float sliceSize = region.getRegionWidth() / 7;
                // Anchored vines show half a slice. With region.getRegionWidth() of 700, sliceSize is 100, and
                // progress 0.6 while anchored gives sliceWidth 30.
                sliceWidth = (int) (sliceSize * progress / (anchored ? 2 : 1));
                sliceHeight = region.getRegionHeight();
                if (isFrom(GrowFrom.RIGHT)) {
                    // From the right, the slice ends at the right of the slot and shifts left by
                    // its width, so it grows leftward; anchored non-inset vines also give up the
                    // slot's right half. With sliceSize 100, slot 2 and sliceWidth 30 that is 300
                    // - 50 - 30 = 220.
                    offsetX = (int) (((computeSlot() + 1) * sliceSize) - (!isInset() && anchored ? sliceSize / 2f : 0)) - sliceWidth;
                }
                else {
                    // Otherwise the slice starts at the slot's left edge, or at its middle when
                    // inset: slot 2 inset gives 250.
                    offsetX = (int) (computeSlot() * sliceSize + (isInset() ? sliceSize / 2f : 0));
                }
                offsetY = 0;
            }
            else {
                // Same scheme along the height, since vertical textures span seven cells top to
                // bottom.
                float sliceSize = region.getRegionHeight() / 7;
                sliceWidth = region.getRegionWidth();
                sliceHeight = (int) (sliceSize * progress / (anchored ? 2 : 1));
                if (isFrom(GrowFrom.BOTTOM)) {
                    // Texture y counts down from the top, so growing from the bottom puts the
                    // slice just above the slot's lower end: height 700, sliceSize 100, slot 2,
                    // anchored non-inset and sliceHeight 30 give 700 - 250 - 30 = 420.
                    offsetY = (int) (region.getRegionHeight() - ((computeSlot() * sliceSize) + (!isInset() && anchored ? sliceSize / 2f : 0))) - sliceHeight;
                    // Keeps offsetY below region.getRegionHeight(). Slot 0 with no half slice and sliceHeight 0
                    // yields region.getRegionHeight(), which wraps to 0.
                    if (offsetY >= region.getRegionHeight()) {
                        offsetY = offsetY - region.getRegionHeight();
                    }
                }
                else {
                    // From the top, the slice starts at the top of the slot: slot 2 gives 700 -
                    // 300 = 400, plus 50 when inset.
                    offsetY = (int) (region.getRegionHeight() - ((computeSlot() + 1) * sliceSize) + (isInset() ? sliceSize / 2f : 0));

                }
                offsetX = 0;
            }
            updateRegion();

            // A segment is done only after its tween has finished; one with no timer yet stays not
            // done.
            done = timer != null && timer.getProgress() >= 1;
            if (done) {
                clearDependents();
            }
            // Scales the on-screen bounds by the clamped progress and moves the children to the
            // new ends.
            placeSegment(progress);
        }

        /**
         * Makes this edge vine wait on the cell's other direction-bound segments: each unfinished
         * one gets it as a dependent, and isChild ends up set by the last such segment visited. It
         * then restarts from the grid edge: horizontal vines from the right in row 0 and from the
         * left otherwise, vertical vines from the top in column 0 and from the bottom otherwise.
         */
        public void sproutChildren() {
            for (GrowthSegment GrowthSegment : vinesByCell.get(cell)) {
                if (GrowthSegment != this) {
                    if (GrowthSegment.from != null) {
                        isChild = !GrowthSegment.done;
                        if (isChild) {
                            GrowthSegment.dependents.add(this);
                        }
                    }
                }
            }
            restart(type == GrowthType.HORIZONTAL_VINE ? cell.getRow() == 0 ? GrowFrom.RIGHT : GrowFrom.LEFT
                    : cell.getColumn() == 0 ? GrowFrom.TOP : GrowFrom.BOTTOM);
        }

        /**
         * Called from updateChildren when a waiting child has no connecting neighbour: it stops
         * waiting, joins the cell's registered list, created on first use, and takes its size from
         * its leaf texture.
         */
        public void register() {
            isChild = false;
            if (connectedVinesByCell.containsKey(cell)) {
                connectedVinesByCell.get(cell).add(this);
            }
            else {
                Array<GrowthSegment> list = new Array<GrowthSegment>();
                list.add(this);
                connectedVinesByCell.put(cell, list);
            }
            // fixed flip on the grid edges, random flip elsewhere
            if (cell.getRow() == 0 && from == GrowFrom.LEFT)
                mirrored = true;
            else if (cell.getRow() == 6 && from == GrowFrom.RIGHT)
                mirrored = false;
            else
                mirrored = MathUtils.randomBoolean();
            width = getRegion().getRegionWidth();
            height = getRegion().getRegionHeight();
        }

        public void markDirty() {
            dirty = true;
        }

        /**
         * The cell must be set before configure, since createNeighbours and computeSize read it.
         */
        public void init(GridCellControl cell, GrowthType type) {
            this.cell = cell;
            configure(type);
        }

        /**
         * A finished unanchored vine ignores restarts. Roots regrow anchored from 0; other vines
         * become unanchored, with children starting at 0 and the rest at 0.5.
         */
        public void restart(GrowFrom from) {
            if (done && !anchored) {
                return;
            }
            this.dirty = true;
            this.from = from;
            if (isRoot) {
                prepareTimer(0);
                timer.setStart(0f);
                timer.setEnd(1f);
                anchored = true;
            }
            else {
                prepareTimer(0);
                timer.setStart(isChild ? 0f : 0.5f);
                timer.setEnd(1f);
                anchored = false;
            }
        }

        /**
         * True when this segment reaches the cell edge on side val: segments with no direction or
         * unanchored ones always do, a full-size vine does, and a half vine does when its position
         * matches that side's edge.
         */
        public boolean isConnectedFrom(GrowFrom val) {
            if (this.from == null || !anchored)
                return true;
            if (type == GrowthType.HORIZONTAL_VINE) {
                if (width == LetterGridControl.cellSize)
                    return true;
                // For a horizontal vine grown from LEFT, val LEFT matches when x is the cell
                // centre, and val RIGHT matches when x is getBlockX().
                if (val == this.from && MathUtils.isEqual(this.x, val == GrowFrom.LEFT ? cell.getCenterX() : cell.getBlockX()))
                    return true;
                if (val == this.from.opposite()
                        && MathUtils.isEqual(this.x,
                        cell.getBlockX() + (val == GrowFrom.LEFT ? LetterGridControl.cellSize : 0f)))
                    return true;
                return false;
            }
            else if (height == LetterGridControl.cellSize)
                return true;
            if (val == this.from && MathUtils.isEqual(this.y, val == GrowFrom.TOP ? cell.getBlockY() : cell.getCenterY()))
                return true;
            if (val == this.from.opposite()
                    && MathUtils.isEqual(this.y, cell.getBlockY() + (val == GrowFrom.TOP ? 0f : LetterGridControl.cellSize)))
                return true;
            return false;
        }

        /**
         * Leaf texture chosen by leafIndex, used for leaf sizes and scale.
         */
        public TextureRegion getRegion() {
            return leafTextures.get(leafIndex);
        }

        /**
         * The tween is built once, on the first call, with duration 6 for leaves and 3 for vines;
         * its scale factor is read only then, so later anchored changes do not alter it. Each call
         * advances it by progress, which grow passes as the frame time.
         */
        public void prepareTimer(float progress) {
            if (timer == null) {
                if (type == GrowthType.LEAF) {
                    timer = new Tween(3, getScaleFactor());
                    timer.setDuration(6f);
                    timer.setStart(0f);
                    timer.setEnd(1f);
                }
                else {
                    timer = new Tween(2, getScaleFactor());
                    timer.setDuration(3f);
                    timer.setStart(0f);
                    timer.setEnd(1f);
                }
            }
            timer.advance(progress);
        }

        /**
         * True when the neighbouring cell on side dir has a registered segment growing from the
         * opposite side; once one matches, the flag stays true. A null dir, no neighbour or no
         * registered list gives false.
         */
        public boolean hasNeighbour(GrowFrom dir) {
            HashMap<GrowFrom, GridCellControl> map = board.neighboursOf(cell);
            boolean neighbourConnected = false;

            if (dir == null || !map.containsKey(dir))
                return false;

            GridCellControl neighbourCell = map.get(dir);
            Array<GrowthSegment> segs = connectedVinesByCell.get(neighbourCell);

            if (segs != null) {
                for (int i = 0; i < segs.size; i++) {
                    if (neighbourConnected || segs.get(i).from == dir.opposite()) {
                        neighbourConnected = true;
                    }
                    else {
                        neighbourConnected = false;
                    }
                }
            }
            return neighbourConnected;
        }

        public void createNeighbours() {
            // add a leaf at each end that no neighbouring vine connects to
            GrowFrom neighbourDir;
            // A vertical vine's ends are TOP and BOTTOM and a horizontal vine's are LEFT and
            // RIGHT; a leaf made for an end starts as a waiting child, which updateChildren later
            // registers or drops.
            for (int i = 0; i < 2; i++) {
                switch (i) {
                    case 0:
                        neighbourDir = type == GrowthType.VERTICAL_VINE ? GrowFrom.TOP : GrowFrom.LEFT;
                        break;
                    case 1:
                        neighbourDir = type == GrowthType.VERTICAL_VINE ? GrowFrom.BOTTOM : GrowFrom.RIGHT;
                        break;
                    default:
                        neighbourDir = null;
                        break;
                }

                if (!hasNeighbour(neighbourDir)) {
                    GrowthSegment neighbour = newLeaf(cell, neighbourDir);
                    if (neighbour != null) {
                        neighbour.isChild = true;
                        children.add(neighbour);
                    }
                }
            }
        }

        /**
         * Lets every dependent grow again and empties the list; setProgress calls it when progress
         * reaches 1.
         */
        public void unlinkDependents() {
            for (GrowthSegment dependent : dependents) {
                dependent.isChild = false;
            }
            dependents.clear();
        }

        /**
         * Called on a neighbour's vine when a new segment, host, is created beside it on side dir,
         * to decide whether host must wait. A done vine stops being a root, and a done unanchored
         * one frees host at once. A root with no direction takes dir and restarts with host as a
         * dependent, while a root already growing from another side unanchors to span the cell. A
         * non-root that already reaches dir frees host; otherwise host waits and the vine restarts
         * from dir.
         */
        public void attachTo(GrowFrom dir, GrowthSegment host) {
            if (done)
                isRoot = false;

            if (done && !anchored) {
                host.isChild = false;
                return;
            }
            if (isRoot) {
                if (this.from == null) {
                    restart(dir);
                    host.isChild = true;
                    dependents.add(host);
                }
                else {
                    if (from != dir) {
                        anchored = false;
                    }
                    host.isChild = false;
                }
            }
            else if (isConnectedFrom(dir)) {
                host.isChild = false;
            }
            else {
                host.isChild = true;
                dependents.add(host);
                restart(dir);
            }
        }

        /**
         * Called each frame by advanceGrowth with the frame time.
         */
        public void grow(float dt) {
            // early return if segment hasn't changed or still dependent
            if (!dirty || isChild) {
                return;
            }
            // Size is recomputed first, since anchored may have changed since the last call.
            computeSize();
            prepareTimer(dt);
            if (type == GrowthType.HORIZONTAL_VINE || (type == GrowthType.VERTICAL_VINE)) {
                // Vines crop their texture and place themselves from the tween's value, while
                // leaves scale by its progress.
                setProgress(timer.getValue());
                placeSegment(timer.getValue());
                // The segment stays dirty while its tween runs, until done is set, or while
                // dependents still wait on it.
                dirty = timer.getProgress() < 1 || !done || dependents.size > 0;
            }
            else {
                updateLength(timer.getProgress());
                dirty = timer.getProgress() < 1 || !done || dependents.size > 0;
            }
        }

        /**
         * Horizontal vines grown from the right keep their right edge fixed: baseWidth 32 at
         * progress 0.5 gives width 16 and x = baseX + 16. Vertical vines grown from the top keep
         * their top edge fixed. Leaves are not moved here, since updateChildren places them.
         */
        public void placeSegment(float progress) {
            switch (type) {
                case HORIZONTAL_VINE:
                    width = baseWidth * progress;
                    height = baseHeight;
                    x = isFrom(GrowFrom.RIGHT) ? baseX + baseWidth - width : baseX;
                    y = baseY;
                    updateChildren();
                    break;
                case VERTICAL_VINE:
                    width = baseWidth;
                    height = baseHeight * progress;
                    x = baseX;
                    y = isFrom(GrowFrom.TOP) ? baseY + baseHeight - height : baseY;
                    updateChildren();
                    break;
            }
        }

        public void computeSize() {
            switch (type) {
                case HORIZONTAL_VINE:
                    // Anchored vines cover half the cell, and inset moves their start to the
                    // cell's middle.
                    baseWidth = LetterGridControl.cellSize * (anchored ? 0.5f : 1f);
                    // Keeps the texture's proportions with region.getRegionWidth() spread over 7 cells.
                    // cellSize 64, getRegionWidth() 700 and getRegionHeight() 50 give 32.
                    baseHeight = region.getRegionHeight() * (LetterGridControl.cellSize * 7 / region.getRegionWidth());
                    baseX = cell.getBlockX() + (isInset() ? LetterGridControl.cellSize * 0.5f : 0f);
                    baseY = cell.getCenterY() - baseHeight * 0.5f;
                    break;
                case VERTICAL_VINE:
                    baseWidth = region.getRegionWidth() * (LetterGridControl.cellSize * 7 / region.getRegionHeight());
                    baseHeight = LetterGridControl.cellSize * (anchored ? 0.5f : 1f);
                    baseX = cell.getCenterX() - baseWidth * 0.5f;
                    // Anchored non-inset vertical vines start half a cell above getBlockY().
                    baseY = cell.getBlockY() + (isInset() || !anchored ? 0f : LetterGridControl.cellSize * 0.5f);
                    break;
                case LEAF:
                    // Leaves are half a cell wide and keep their texture's aspect: a 40 by 20
                    // texture with cellSize 64 gives 32 by 16.
                    baseWidth = 0.5f * LetterGridControl.cellSize;
                    baseHeight = getRegion().getRegionHeight() * (baseWidth / getRegion().getRegionWidth());
                    break;
            }
        }

        /**
         * Anchored roots are inset when grown from LEFT or TOP, other anchored segments when grown
         * from RIGHT or BOTTOM, and unanchored segments never are. Inset shifts both the texture
         * slice and the on-screen start by half a cell.
         */
        public boolean isInset() {
            if (anchored && isRoot) {
                return from == GrowFrom.LEFT || from == GrowFrom.TOP;
            }
            else if (anchored) {
                return from == GrowFrom.RIGHT || from == GrowFrom.BOTTOM;
            }
            return false;
        }

        public boolean isFrom(GrowFrom dir) {
            return from != null && from == dir;
        }

        /**
         * Vines take their texture and add leaf children at their free ends; leaves pick one of
         * the three leaf textures. computeSize runs last, so it uses the new region.
         */
        public void configure(GrowthType type) {
            this.type = type;
            switch (type) {
                case HORIZONTAL_VINE:
                    this.region = MileLiaGame.getAssets().horizontalVineTexture;
                    createNeighbours();
                    break;
                case VERTICAL_VINE:
                    this.region = MileLiaGame.getAssets().verticalVineTexture;
                    createNeighbours();
                    break;
                case LEAF:
                    leafIndex = MathUtils.random(0, 2);
                    this.region = leafTextures.get(leafIndex);
                    break;
            }
            computeSize();
        }

        /**
         * setProgress fills the offsets and slice size just before this call.
         */
        public void updateRegion() {
            this.clipRegion.setRegion(this.region, this.offsetX,
                    this.offsetY, this.sliceWidth, this.sliceHeight);
        }

        /**
         * Waiting children are dropped when a neighbour already connects on their side, and
         * registered otherwise. Each child is then centred on the end matching its direction, with
         * a table mapping the end's fraction along the texture to a fraction across the vine. For
         * LEFT, offsetX 200 in a 700-wide region gives about 0.286 along, and y becomes y plus the
         * interpolated fraction times height, minus half the child's height.
         */
        public void updateChildren() {
            for (GrowthSegment GrowthSegment : children) {
                if (GrowthSegment.isChild) {
                    if (GrowthSegment.hasNeighbour(GrowthSegment.from)) {
                        children.removeValue(GrowthSegment, true);
                    }
                    else {
                        GrowthSegment.register();
                    }
                }
                switch (GrowthSegment.from) {
                    case BOTTOM:
                        // Bottom end: the fraction of the texture height below the slice.
                        GrowthSegment.x = x + interpolate((float) (region.getRegionHeight() - offsetY - sliceHeight) / region.getRegionHeight(), verticalVal, verticalKey) * width
                                - GrowthSegment.baseWidth * 0.5f;
                        GrowthSegment.y = y - GrowthSegment.baseHeight * 0.5f;
                        break;
                    case TOP:
                        // Top end: the fraction of the texture height below the slice's top edge.
                        GrowthSegment.x = x + interpolate((float) (region.getRegionHeight() - offsetY) / region.getRegionHeight(), verticalVal, verticalKey) * width
                                - GrowthSegment.baseWidth * 0.5f;
                        GrowthSegment.y = y + height - GrowthSegment.baseHeight * 0.5f;
                        break;
                    case LEFT:
                        GrowthSegment.x = x - GrowthSegment.baseWidth * 0.5f;
                        GrowthSegment.y = y + interpolate((float) offsetX / region.getRegionWidth(), horizontalKey, horizontalVal) * height
                                - GrowthSegment.baseHeight * 0.5f;
                        break;
                    case RIGHT:
                        GrowthSegment.x = x + width - GrowthSegment.baseWidth * 0.5f;
                        GrowthSegment.y = y + interpolate((float) (offsetX + sliceWidth) / region.getRegionWidth(), horizontalKey, horizontalVal) * height
                                - GrowthSegment.baseHeight * 0.5f;
                        break;
                }
            }
        }

        /**
         * Leaves use 1; vines use 1 when anchored and 2 when not, matching the half and full cell
         * they cover.
         */
        public float getScaleFactor() {
            return type == GrowthType.LEAF ? 1f : 2f / (anchored ? 2f : 1f);
        }

        public void updateLength(float alpha) {
            if (done) {
                return;
            }
            if (alpha >= 1) {
                done = true;
                // The final scale fits the texture to baseWidth: 32 over a 64-pixel texture gives
                // 0.5.
                scale = baseWidth / getRegion().getRegionWidth();
                return;
            }
            // Before that, scale follows the tween value: 0.25 at value 0.5 for the same sizes.
            scale = baseWidth * timer.getValue() / getRegion().getRegionWidth();
        }

        /**
         * Shifts the row or column's random offset by the cell's own index and wraps once: offset
         * 5 at index 4 gives 9, then 2. Offsets reach 7 and indices 6, so one subtraction keeps
         * each slot within 0 to 6.
         */
        public int computeSlot() {
            int slot;
            if (type == GrowthType.HORIZONTAL_VINE) {
                slot = verticalOrder.get(cell.getColumn());
                slot += cell.getRow();
            }
            else {
                slot = horizontalOrder.get(cell.getRow());
                slot += cell.getColumn();
            }
            return slot >= 7 ? slot - 7 : slot;
        }

        /**
         * Releases dependents the same way as unlinkDependents; setProgress runs it once the tween
         * has finished.
         */
        public void clearDependents() {
            for (GrowthSegment dependent : dependents) {
                dependent.isChild = false;
            }
            dependents.clear();
        }
    }
}
