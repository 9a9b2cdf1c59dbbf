package com.brarito.letterGrid;

import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;

/**
 * Effects on one of the game screen's meters (a display control): a short sideways shake, a
 * highlight level and a completed mark. update must run every frame for the shake to play.
 */
public class MeterEffect {
	public static final float SHAKE_TIME = 0.4f;

	public final BaseControl control;
	public float shakeTimer;
	public float baseX;
	public int highlight;
	public boolean complete;

	public MeterEffect(BaseControl control) {
		this.control = control;
	}

	public boolean isShown() {
		return control != null && control.isVisible();
	}

	public void shake() {
		if (control == null) return;
		if (shakeTimer <= 0) baseX = control.getX();
		shakeTimer = SHAKE_TIME;
	}

	public void setHighlight(int level) {
		highlight = level;
	}

	/** Marks the meter complete and shakes it once. */
	public void flashComplete() {
		complete = true;
		shake();
	}

	public void showComplete() {
		complete = true;
	}

	public void update(float delta) {
		if (shakeTimer <= 0) return;
		shakeTimer -= delta;
		if (shakeTimer <= 0) {
			control.setX(baseX);
			return;
		}
		// The swing fades out with the timer: 8 swings over the shake.
		float amount = LayoutManager.toMinPixels(0.01f) * (shakeTimer / SHAKE_TIME);
		control.setX(baseX + (float) Math.sin(shakeTimer * 20 * Math.PI) * amount);
	}
}
