/*
 * Lets a type draw at a given alpha; the default draws nothing.
 */
package app.text;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface Renderable {
	default void renderWithAlpha(SpriteBatch batch, float alpha)
	{
	}
}
