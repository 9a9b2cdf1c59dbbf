package app.text;

import app.utils.NumberConversions;
import com.badlogic.gdx.graphics.Color;

public class ColorUtils {
    public static float scaleAlphaToFloatBits(int packedColor, float alpha) {
        // Keeps the low 24 bits and multiplies the top byte by alpha. For example, top byte 0xFF
        // with alpha 0.5 becomes 127.
        return NumberConversions.toFloatColor((packedColor & 0xFFFFFF) | ((int) ((packedColor >> 24 & 0xFF) * alpha) << 24));
    }

    public static void toGrayscale(Color color) {
        // Sets a, b and c to their plain average and keeps d, changing the color in place.
        float value = (color.a + color.b + color.c) / 3f;
        color.h(value, value, value, color.d);
    }
}
