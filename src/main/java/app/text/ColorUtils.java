/*
 * Helpers that fade a packed color's alpha into float bits, or turn a Color gray in place.
 */
package app.text;

import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.graphics.Color;

public class ColorUtils {
    public static float scaleAlphaToFloatBits(int packedColor, float alpha) {
        // Keeps the low 24 bits, replacing the top byte with it times alpha, e.g. 200 at 0.5 gives
        // 100.
        return NumberUtils.intToFloatColor((packedColor & 0xFFFFFF) | ((int) ((packedColor >> 24 & 0xFF) * alpha) << 24));
    }

    public static void toGrayscale(Color color) {
        float value = (color.r + color.g + color.b) / 3f;
        color.set(value, value, value, color.a);
    }
}
