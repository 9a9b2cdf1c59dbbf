package app.text;

/**
 * A batch whose colours are multiplied by a tint (TintedSpriteBatch, the screens' renderer).
 */
public interface TintedBatch
{
	void setTint(float r, float g, float b, float a, boolean premultiply);
}
