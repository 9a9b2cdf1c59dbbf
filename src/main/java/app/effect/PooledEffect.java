/*
 * Wraps one EntityPool of a chosen entity class together with a shader and an optional blend
 * preset. The constructor builds the pool through setPoolSize; render updates and draws only when
 * something is active, pushing the blend preset when blend is non-zero and popping it afterwards.
 * Subclasses take entries from nextEntry and configure them.
 */
package app.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.milelia.MileLiaGame;
import app.text.BlendStack;

public class PooledEffect {

	public Class<? extends Entity> entityType;
	public EntityPool pool;
	public int blend = 0;
	/**
	 * The 250 default is replaced by the constructor's maxEntities.
	 */
	public int poolSize = 250;

	public PooledEffect(Class<? extends Entity> entityType, int maxEntities) {
		this(entityType, maxEntities, 0);
	}


	public PooledEffect(Class<? extends Entity> entityType, int maxEntities, int blendType) {
		this.entityType = entityType;
		setPoolSize(maxEntities);
		this.blend = blendType;
	}

	public final void createPool() {
		try {
			pool = new EntityPool(entityType, poolSize);
		} catch (Exception e) {
			MileLiaGame.reportError(e, true);
		}
	}

	public Entity nextEntry() {
		return pool.acquire();
	}

	public void drawAll(SpriteBatch batch) {
		batch.setShader(MileLiaGame.getShaders().getGlowTexture());
		pool.drawAll(batch);
	}

	public boolean hasActive() {
		return pool.hasActive();
	}

	/**
	 * Setting a size builds a new pool, discarding every live entry.
	 */
	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
		createPool();
	}

	public void render(SpriteBatch batch, float delta) {
		if (!pool.hasActive()) {
			return;
		}
		batch.setShader(MileLiaGame.getShaders().getGlowTexture());

		if (blend != 0) {
			BlendStack.setBlendPreset(batch, blend);
		}
		pool.updateAndDraw(batch, delta);
		if (blend != 0) {
			BlendStack.popBlendFunc(batch);
		}
	}
}
