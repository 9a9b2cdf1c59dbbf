package app.text;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**Batch that multiplies every color set on it by a tint and remembers its current shader*/
public class TintedSpriteBatch extends com.badlogic.gdx.graphics.g2d.SpriteBatch implements TintedBatch {

    public ShaderProgram shader;
    public com.badlogic.gdx.graphics.Color tint;

    public TintedSpriteBatch() {
        super();
        tint = new com.badlogic.gdx.graphics.Color(1.0F, 1.0F, 1.0F, 1.0F);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        // Every color is multiplied component-wise by tint, so a tint alpha of 0.5 halves the
        // alpha.
        super.setColor(r * this.tint.r, g * this.tint.g, b * this.tint.b, a * this.tint.a);
    }

    @Override
    public void setColor(com.badlogic.gdx.graphics.Color color) {
        this.setColor(color.r, color.g, color.b, color.a);
    }

    @Override
    public void setShader(ShaderProgram shader) {
        // The same shader instance skips super.setShader.
        if (this.shader == shader) return;
        this.shader = shader;
        super.setShader(shader);
    }

    public ShaderProgram getShader() {
        return this.shader;
    }

    /**
     * Get the tint of the batch. This value will be multiplied by the color value.
     *
     * @return color is the tint
     * */
    public com.badlogic.gdx.graphics.Color getTint() {
        return this.tint;
    }

    /**
     * Set the tint of the batch and reset the color, so that it is multiplied
     * by the new tint
     * @param r is the multiplicative red value
     * @param g is the multiplicative green value
     * @param b is the multiplicative blue value
     * @param a is the multiplicative alpha value
     * @param flush is if r, g and b are multiplied by a first
     * */
    public void setTint(float r, float g, float b, float a, boolean flush) {
        // Premultiplies the tint, so r, g, b of 1 with a of 0.5 become 0.5.
        if (flush) {
            r *= a;
            g *= a;
            b *= a;
        }
        this.tint.set(r, g, b, a);
        // Resets the color through N so that the new tint applies at once.
        this.setColor(com.badlogic.gdx.graphics.Color.WHITE);
    }
}
