/*
 * Packs images into square frame buffers, each with a side equal to the layout's short side, and
 * returns CachedRegion handles keyed by name. Storing runs in order: reserve picks a spot and
 * moves to a new row or buffer if the item does not fit, beginFrame binds the newest buffer and
 * starts the shared batch, the caller draws at that spot, endFrame unbinds, and addRegion records
 * the UVs and advances the cursor. cachePixmap runs the whole sequence for one Pixmap, and the
 * methods near the end are aliases for these steps. The static freeSlots count is shared by every
 * instance.
 */
package app.textcache;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import java.util.HashMap;

import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import com.badlogic.gdx.Gdx;

public class DynamicTextureCache {
    /**
     * Decremented by each addRegion and read by hasRoom, which requires it to be above zero.
     */
    public static int freeSlots = 0;
    public SpriteBatch batch;
    public final int padding = 2;

    /**
     * A duplicate key replaces the earlier entry, but the earlier pixels stay in their buffer.
     */
    public final HashMap<CharSequence, CachedRegion> regions = new HashMap<CharSequence, CachedRegion>();
    public final Array<FrameBuffer> buffers = new Array<FrameBuffer>(true, 16);

    /* Cursor */
    public float cursorX = padding, rowY = padding, rowHeight = padding;
    /**
     * Every reserve call reuses this vector, so read x and y before the next reservation.
     */
    public final Vector2 position = new Vector2();

    public static void setFreeSlots(int freeSlots) {
        DynamicTextureCache.freeSlots = freeSlots;
    }

    /**
     * If the caller's batch is drawing, it is ended so its pending sprites flush before the frame
     * buffer is bound, and it is begun again at the end. If the Pixmap cannot become a texture,
     * the error is reported and null is returned, and the reserved spot goes unused because only
     * addRegion advances the cursor.
     */
    public CachedRegion cachePixmap(SpriteBatch oldBatch, String key, Pixmap pixmap) {
        boolean oldDraw = false;
        if (oldBatch != null) {
            if (oldBatch.isDrawing()) {
                oldDraw = true;
                oldBatch.end();
            }
        }
        Vector2 v = reserve(pixmap.getWidth(), pixmap.getHeight(), 0,0,0,0);

        // update pixmap content...
        SpriteBatch b = null;
        Texture t = null;
        CachedRegion r = null;
        try {
            t = new Texture(pixmap);
        } catch (Exception ex) {
            MileLiaGame.reportError(ex, false);
        }
        if (t != null) {
            b = beginFrame();
            b.setShader(null);

            b.draw(t, v.x, v.y, pixmap.getWidth(), pixmap.getHeight());

            endFrame();

            t.dispose();

            r = addRegion(key, v.x, v.y, pixmap.getWidth(), pixmap.getHeight(), 0, 0, 0, 0);
        }

        if (oldBatch != null && oldDraw) {
            oldBatch.begin();
        }

        return r;
    }

    public SpriteBatch beginFrame() {
        // 3089 = scissor test
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        // Scissor test is turned off first so screen clipping cannot cut what is drawn into the
        // buffer; an open batch is ended and begun again once the buffer is bound.
        FrameBuffer buff = obtainBuffer(false);
        buff.begin();
        if (batch.isDrawing()) {
            batch.end();
        }
        batch.begin();
        return batch;
    }

    public boolean hasRoom(float w, float h, float padLeft, float padTop, float padBottom, float padRight) {
        // With a 512 side, a width of 500 plus 6 of padding fits, because 506 is at most 512 minus
        // 2 × 2 = 508.
        return ((w + padLeft + padRight) <= getCacheSize() - padding * 2 && ((h + padTop + padBottom) <= getCacheSize() - padding * 2) && freeSlots > 0);
    }

    /**
     * Disposes every buffer, so regions handed out earlier point at disposed textures; the cursor
     * goes back to the top-left corner.
     */
    public void clear() {
        regions.clear();

        for (FrameBuffer rt : buffers) {
            try {
                rt.dispose();
            } catch (Exception ignored) {
                // catch all possible handles released.
            }
        }
        buffers.clear();
        // Reset cursor.
        resetCursor();
    }

    /**
     * Tries RGBA8888 first and falls back to RGBA4444 if that throws; neither buffer has a depth
     * attachment.
     */
    public final FrameBuffer createBuffer() {
        FrameBuffer buffer = null;
        // Create buffer.
        try {
            buffer = new FrameBuffer(Pixmap.Format.RGBA8888, getCacheSize(), getCacheSize(), false);
        } catch (Exception ignored) {
            buffer = new FrameBuffer(Pixmap.Format.RGBA4444, getCacheSize(), getCacheSize(), false);
        }
        return buffer;
    }

    public CachedRegion addRegion(CharSequence key, float x, float y, float w, float h, float padLeft, float padTop, float padBottom, float padRight) {
        FrameBuffer buffer = obtainBuffer(false);
        Texture t = buffer.getColorBufferTexture();
        // UVs are pixel positions divided by the side: with a side of 512, x = 2 and a padded
        // width of 100 give u = 2/512 and u2 = 102/512. The flip inverts v so the region reads the
        // buffer texture upright.
        CachedRegion cr = new CachedRegion(t, x / getCacheSize(), y / getCacheSize(), (x + w + padLeft + padRight) / getCacheSize(), (y + h + padTop + padBottom) / getCacheSize(), padLeft, padRight, padTop, padBottom);
        cr.flip(false, true);
        // For example, with cursorX 2, rowY 2, w 100, h 20 and no padding, cursorX becomes 104 and
        // rowHeight becomes at least 24, where the next row starts.
        cursorX += w + padLeft + padRight + padding;
        rowHeight = Math.max(rowHeight, rowY + h + padBottom + padTop + padding);
        regions.put(key, cr);
        freeSlots--;
        return cr;
    }

    public void endFrame() {
        // - End batch.
        batch.end();
        // - Unbind buffer.
        FrameBuffer buff = obtainBuffer(false);
        buff.end();
        // Scissor test is turned back on only when the scissor stack holds a rectangle.
        if (ScissorStack.peekScissors() != null) {
            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        }
    }

    public Vector2 reserve(float w, float h, float padLeft, float padTop, float padBottom, float padRight) {
        // Check new width.
        float newWidth = w + padding + padLeft + padRight;
        float newHeight = h + padding + padTop + padBottom;
        // An item that is too wide starts a new row at rowHeight; if that row is then too tall for
        // the space left, a new buffer is forced and the cursor is reset.
        if (newWidth > getCacheSize() - cursorX) {
            cursorX = padding;
            rowY = rowHeight;
            rowHeight = rowY + h;
        }
        // Check new height.
        if (newHeight > getCacheSize() - rowY) {
            obtainBuffer(true);
            resetCursor();
        }

        position.set(cursorX, rowY);
        return position;
    }

    /**
     * Call this method before using the batch.
     *
     * @return the new or current buffer.
     */
    public final FrameBuffer obtainBuffer(boolean force) {
        FrameBuffer buffer;

        // Creates the shared batch on first use; a new buffer is made when force is true or when
        // no buffer exists yet.
        if (batch == null) {
            batch = new SpriteBatch();
        }
        // Check if there's a frame buffer.
        if (force || buffers.size == 0) {
            // With six or more buffers everything is cleared first, so one forced buffer past that
            // leaves exactly one.
            if (buffers.size > 5) {
                // Clear cache.
                clear();
            }
            // Allocate a new frame buffer.
            try {
                buffer = createBuffer();
            } catch (Exception e) {
                clear();
                buffer = createBuffer();
            }

            Gdx.app.log("DynamicTextureCache", "Frame buffer created. Total buffers = " + (buffers.size + 1));

            // A new buffer is cleared to transparent with scissor test off, then the earlier
            // scissor state is restored.
            buffer.begin();
            // Clear buffer (3089 = scissor test, 16384 = color buffer bit).
            boolean scissorEnabled = Gdx.gl20.glIsEnabled(GL20.GL_SCISSOR_TEST);
            if (scissorEnabled) {
                Gdx.gl20.glDisable(GL20.GL_SCISSOR_TEST);
            }
            Gdx.gl20.glClearColor(0, 0, 0, 0);
            Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
            buffer.end();
            if (scissorEnabled) {
                Gdx.gl20.glEnable(GL20.GL_SCISSOR_TEST);
            }

            buffers.add(buffer);
            GLTexture txt = buffer.getColorBufferTexture();
            txt.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // The camera covers the buffer with its origin at the bottom-left, so batch
            // coordinates equal buffer pixels.
            OrthographicCamera s = new OrthographicCamera(buffer.getWidth(), buffer.getHeight());
            s.position.set(buffer.getWidth() * 0.5f, buffer.getHeight() * 0.5f, 0);
            s.update();
            batch.setProjectionMatrix(s.combined);
        }
        // The newest buffer is the one drawn into and the one addRegion takes its texture from.
        buffer = buffers.get(buffers.size - 1);
        return buffer;
    }

    public final int getCacheSize() {
        return LayoutManager.getShortSide();
    }

    public CachedRegion getRegion(CharSequence key) {
        return regions.get(key);
    }

    /**
     * Resets to 2, the same value as padding.
     */
    public final void resetCursor() {
        cursorX = 2.0F;
        rowY = 2.0F;
        rowHeight = 2.0F;
    }

    /**
     * The number of regions that may still be added this frame; BaseScreen sets it every frame.
     */
    public static void setLoadBudget(int budget) {
        setFreeSlots(budget);
    }

    /**
     * Drops every cached region so that each is drawn again at the current cache size.
     */
    public void reload() {
        clear();
    }

    public CachedRegion findRegion(String key) {
        return getRegion(key);
    }

    public CachedRegion addPixmap(SpriteBatch oldBatch, String key, Pixmap pixmap) {
        return cachePixmap(oldBatch, key, pixmap);
    }

    public Vector2 allocateRegion(float w, float h, float padLeft, float padTop, float padBottom, float padRight) {
        return reserve(w, h, padLeft, padTop, padBottom, padRight);
    }

    public SpriteBatch beginBatch() {
        return beginFrame();
    }

    public void endBatch() {
        endFrame();
    }

    /**
     * Reserves room for a capture and returns where to draw it. The caller ends its own batch
     * before it takes the capture batch with getCaptureBatch.
     */
    public Vector2 beginCapture(float w, float h, int padLeft, int padTop, int padBottom, int padRight) {
        return reserve(w, h, padLeft, padTop, padBottom, padRight);
    }

    public SpriteBatch getCaptureBatch() {
        return beginFrame();
    }

    public void endCapture() {
        endFrame();
    }

    public CachedRegion storeCapture(String key, float x, float y, float w, float h, int padLeft, int padTop, int padBottom, int padRight) {
        return addRegion(key, x, y, w, h, padLeft, padTop, padBottom, padRight);
    }
}
