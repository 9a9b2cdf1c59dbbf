/*
 * Shows a floating "+N" coin that rises, fades and removes itself after 3 seconds, emitting one
 * sparkle particle on each drawn frame. isWithinBounds advances the elapsed time and moves the
 * popup up, and getAlpha maps elapsed time to opacity. The first getAlpha call past 2 seconds
 * notifies the finished listeners once. drawContent draws the particles and the coin, and
 * renderWithAlpha draws the label.
 */
package com.brarito.control;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.assets.UiStyles;
import app.effect.PhysicsSprite;
import app.effect.PooledEffect;
import app.text.Renderable;
import app.util.Rng;
import ui.stage.NestedControl;

@SuppressWarnings("unchecked")
public class PointsPopup extends BaseControl implements Renderable {
	
	public static interface FinishedListener {
		public void onFinished(PointsPopup popup);
	}
	
	@SuppressWarnings("rawtypes")
	public Array<FinishedListener> finishedListeners;
	/**
	 * Particles come from a pool of 100 sprites.
	 */
	public PooledEffect particles = new PooledEffect(PhysicsSprite.class,100);
	public TextureRegion coinIcon;
	public float elapsed = 0;
	public final String label;
	public boolean finished;
	
	public PointsPopup(NestedControl parent, int pts, boolean playsound) {
		super(parent);
		setReceivesInput(ReceivesInput.NEVER);
		coinIcon = assets.coin;
		label = "+"+pts;
		setWidthWithLayout(LayoutManager.toMinPixels(0.1f), coinIcon, true);
		floating = true;
		particles.blend = 3;
		if (playsound) {
			// The coin sound plays once, at construction.
			MileLiaGame.getSounds().coinSound.play(0.8f, 1.3f, 0);
		}
	}
	
	@Override
	public void drawContent(SpriteBatch batch, float alpha) {
		// One particle per draw call, spawned at a random x across the coin's width at its
		// vertical centre.
		PhysicsSprite p = (PhysicsSprite) particles.nextEntry();
		p.spawn(
				MileLiaGame.getAssets().sparkle,
				getX() + Rng.nextScaledFloat(getWidth()), 
				getY() + getHeight()*0.5f,
				0.5f,0.5f, 
				1,1,
				0,0,
				Color.WHITE,
				LayoutManager.toMinPixels(0.1f),
				0, Rng.nextInt(720)-360,Rng.nextInt(720)-360, 0, -LayoutManager.toMinPixels(0.2f));
		p.tinted = true;
		float a = getAlpha();
		batch.setColor(1, 1, 1, a);
		particles.render(batch, alpha);
		batch.setColor(1, 1, 1, a);
		batch.draw(coinIcon, getX(), getY(), getWidth(), getHeight());
		batch.setColor(Color.WHITE);
	}

	@Override
	public void renderWithAlpha(SpriteBatch batch, float alpha) {	
		assets.font.setStyle(UiStyles.alertStyle);
		batch.setColor(1, 1, 1, getAlpha());
		assets.font.drawWrapped(batch, label, getX(), getY()+getHeight()*0.715f, getWidth(), 1, true);
		batch.setColor(1, 1, 1, 1);
	}
	
	@Override
	public boolean isWithinBounds(float delta) {
		elapsed += delta;
		// The upward speed grows with time: 0.014 × (elapsed + 2) units per second, so 0.028 at
		// the start and 0.07 at 3 seconds.
		setY(getY() + LayoutManager.toMinPixels(0.014f)*delta*(elapsed+2f));
		// Removal at 3 seconds is when getAlpha reaches 0.
		if (elapsed >= 3) remove();
		super.isWithinBounds(delta);
		// Always reports true, whatever the superclass returns.
		return true;
	}
	
	public final void notifyFinished() {
		finished = true;
		if (finishedListeners != null) {
			for (FinishedListener l : finishedListeners) l.onFinished(this);
		}
	}
	
	public final float getAlpha() {
		float alpha;
		// Opacity fades in over 0.3 s, stays at 1 until 2 s, then falls linearly; at 2.5 s it is
		// 0.5.
		if (elapsed < 0.3f) alpha = elapsed/0.3f;
		else if (elapsed > 2.0f) {
			// Listeners are notified from here, so only when the alpha is read, and the finished
			// flag keeps it to once.
			if (!finished) {
				notifyFinished();
			}
			alpha = 1f-(elapsed-2f)/1f;
		}
		else {
			alpha = 1f;
		}
		return alpha < 0 ? 0 : alpha;
	}

}
