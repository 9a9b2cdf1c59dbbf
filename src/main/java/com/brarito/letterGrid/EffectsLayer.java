package com.brarito.letterGrid;

import com.brarito.milelia.Particles;

import app.util.Rng;

/**
 * Screen-wide effects over the game: fireworks bursting at random points of an area.
 * update must run every frame.
 */
public class EffectsLayer {
	public final Fireworks fireworks = new Fireworks();

	public void launchFireworks(int count, float x, float y, float width, float height, boolean strong) {
		fireworks.launch(count, x, y, width, height, strong);
	}

	public void update(float delta) {
		fireworks.update(delta);
	}

	public static class Fireworks {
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
			Particles.emitRadial(Particles.sparkPool, x + Rng.nextScaledFloat(width), y + Rng.nextScaledFloat(height), strong ? 1f : 0.5f);
		}
	}
}
