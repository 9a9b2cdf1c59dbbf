package ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A control that draws its own children right after its content (see BaseControl.draw).
 */
public interface ParentControl
{
	void drawChildren(SpriteBatch batch, float parentAlpha);
}
