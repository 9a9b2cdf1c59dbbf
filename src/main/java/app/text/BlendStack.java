/*
 * Keeps a stack of blend factor pairs in two parallel static arrays, shared by every caller.
 * Pushing records a pair at index depth and applies it to the batch, and popping drops the top
 * pair and reapplies the one beneath it. The preset, alias and begin/end methods all route into
 * these two operations. resetBlendStack expects the caller to have left one base entry before
 * clearing the stack.
 */
package app.text;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.brarito.milelia.MileLiaGame;

public class BlendStack {

    public static class BlendFunc {
        public int srcFactor, dstFactor;

        public BlendFunc(int src, int dst) {
            this.srcFactor = src;
            this.dstFactor = dst;
        }
    }

    /**
     * In GL terms these presets are premultiplied-alpha over, destination-color inversion (source
     * times one minus destination), ordinary alpha over, and additive.
     */
    public static final BlendFunc[] presets = new BlendFunc[] {new BlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA),
            new BlendFunc(GL20.GL_ONE_MINUS_DST_COLOR, GL20.GL_ZERO),
            new BlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
            new BlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE)};
    /**
     * Entry depth - 1 is the pair in force, and depth counts the stored pairs. More than 1024
     * nested pushes run past the arrays.
     */
    public static int[] srcStack = new int[1024];
    public static int[] dstStack = new int[1024];
    public static int depth = 0;

    public static void popBlendFunc(SpriteBatch batch) {
        // After the decrement, depth - 1 indexes the pair below the popped one, e.g. depth 3
        // becomes 2 and index 1 is restored.
        --depth;
        batch.setBlendFunction(srcStack[depth - 1], dstStack[depth - 1]);
    }

    public static void resetBlendStack() {
        // Throws unless exactly one pair remains, and the check is skipped while logging is
        // enabled.
        if (depth != 1 && !MileLiaGame.isLoggingEnabled()) {
            throw new GdxRuntimeException("The blending function stack is not empty");
        }
        depth = 0;
    }

    public static void setBlendPreset(SpriteBatch batch, int glBlendPreset) {
        BlendFunc preset = presets[glBlendPreset];
        pushBlendFunc(batch, preset.srcFactor, preset.dstFactor);
    }

    public static void pushBlendFunc(SpriteBatch batch, int srcFactor, int dstFactor) {
        // Stores at the current depth, then advances it, so depth stays equal to the pair count.
        srcStack[depth] = srcFactor;
        dstStack[depth++] = dstFactor;
        batch.setBlendFunction(srcFactor, dstFactor);
    }

    /** Pushes preset number glBlendPreset (0 to 3), as setBlendPreset. */
    public static void pushBlendFunc(SpriteBatch batch, int glBlendPreset) {
        setBlendPreset(batch, glBlendPreset);
    }

    /**
     * begin and push are the same as setBlendPreset, and end and pop are the same as popBlendFunc.
     */
    public static void push(SpriteBatch batch, int glBlendPreset) {
        setBlendPreset(batch, glBlendPreset);
    }

    public static void begin(SpriteBatch batch, int glBlendPreset) {
        setBlendPreset(batch, glBlendPreset);
    }

    public static void pop(SpriteBatch batch) {
        popBlendFunc(batch);
    }

    public static void end(SpriteBatch batch) {
        popBlendFunc(batch);
    }
}
