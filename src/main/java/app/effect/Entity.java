/*
 * Base for pooled effects: a position and a life that update lowers by delta; the pool drops it at
 * zero or below.
 */
package app.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class Entity {
	public float x;
	public float y;
	public float life;

	abstract public void draw(SpriteBatch batch);

	public void update(float delta) {
		life -= delta;
	}

	public void init(float x, float y, float life) {
		this.life = life;
		this.x = x;
		this.y = y;
	}
}
