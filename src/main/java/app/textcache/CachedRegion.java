/*
 * A texture region that also keeps four floats, two offsets plus top and bottom padding, set at
 * construction for the code that draws it.
 */
package app.textcache;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class CachedRegion extends TextureRegion {

    public float offsetX;
    public float offsetY;
    public float padTop;
    public float padBottom;

    public CachedRegion(Texture t, float u, float v, float u2, float v2, float offsetX, float offsetY, float padTop, float padBottom) {
        super(t, u, v, u2, v2);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.padTop = padTop;
        this.padBottom = padBottom;
    }
}
