/*
 * Flushes the batch's pending sprites and, at a settings API level of 21 or above, ends and
 * rebinds the batch's shader.
 */
package app.text;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.milelia.MileLiaGame;

public class BatchHelper {
    public static void resetGlState(SpriteBatch batch) {
        batch.flush();
        if (MileLiaGame.getSettings().getApiLevel() >= 21) {
            batch.getShader().end();
            batch.getShader().bind();
        }
    }
}
