package app.text;

import com.badlogic.gdx.graphics.g2d.j_2;

/**
 * Single method: draw into the given batch using the supplied alpha.
 */
public interface Renderable {
	void renderWithAlpha(j_2 batch, float alpha);
}
