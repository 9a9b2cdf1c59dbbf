package com.brarito.letterGrid;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.milelia.Particles;

import app.effect.PhysicsSprite;
import app.effect.PooledEffect;

import app.util.Rng;

/**
 * Screen-wide effects over the game: fireworks bursting at random points of an area.
 * update and draw must run every frame. The sparks have their own pool, apart from the grid's
 * particles: the grid relaunches the fireworks until the result shows, and waits for its own
 * particles to settle before it shows the result.
 */
public class EffectsLayer {
	public final Fireworks fireworks = new Fireworks();
	public final PooledEffect sparks = new PooledEffect(PhysicsSprite.class, 300);

	public void draw(SpriteBatch batch, float delta) {
		sparks.render(batch, delta);
		batch.setShader(null);
	}

	public void launchFireworks(int count, float x, float y, float width, float height, boolean strong) {
		fireworks.launch(count, x, y, width, height, strong);
	}

	public void update(float delta) {
		fireworks.update(delta);
	}

	public class Fireworks {
		/** Seconds between two bursts. */
		public static final float INTERVAL = 0.3f;

		public int remaining;
		public float timer;
		public float x, y, width, height;
		public boolean strong;

		public boolean isRunning() {
			return remaining > 0;
		}

		public void launch(int count, float x, float y, float width, float height, boolean strong) {
			remaining = count;
			timer = 0;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.strong = strong;
		}

		public void update(float delta) {
			if (remaining <= 0) return;
			timer -= delta;
			if (timer > 0) return;
			timer = INTERVAL;
			remaining--;
			Particles.emitRadial(sparks, x + Rng.nextScaledFloat(width), y + Rng.nextScaledFloat(height), strong ? 1f : 0.5f);
		}
	}
}
