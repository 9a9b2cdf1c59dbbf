/*
 * Keeps a fixed ring of pre-built entities plus a queue of those in use. acquire hands out slots
 * in turn and enrolls each into activeQueue once, guarded by the queued set; updateAndDraw ages
 * each queued entity, drops those with life at or below zero from both queue and set, and draws
 * the rest. Each iterating method calls activeQueue.begin first.
 */
package app.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.brarito.milelia.MileLiaGame;

import java.lang.reflect.InvocationTargetException;

import app.collection.ObjectQueue;

public class EntityPool {
	public ObjectQueue<Entity> activeQueue;
	public Array<Entity> entities;
	public int nextIndex = 0;
	private final ObjectSet<Entity> queued = new ObjectSet<Entity>();

	public EntityPool(Class<? extends Entity> entityClass, int maxSize) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		entities = new Array<Entity>();
		activeQueue = new ObjectQueue<Entity>(maxSize);
		for (int i = 0; i < maxSize; i++) {
			entities.add((Entity) MileLiaGame.getPlatform().create(entityClass));
		}
	}

	public Entity acquire() {
		// After the last slot the index wraps to 0, so an entity still live may be handed out and
		// reconfigured again.
		if (nextIndex >= entities.size) {
			nextIndex = 0;
		}
		Entity returnValue = entities.get(nextIndex++);
		// queued keeps a reused entity from entering the queue twice.
		if (queued.add(returnValue)) {
			activeQueue.add(returnValue);
		}
		return returnValue;
	}

	public boolean hasActive() {
		// Only the first queued element is checked.
		activeQueue.begin();
		return (activeQueue.next() != null);
	}

	public void drawAll(SpriteBatch batch) {
		activeQueue.begin();

		Entity effectEntry;
		while (true) {
			effectEntry = activeQueue.next();
			if (effectEntry == null) {
				break;
			}
			effectEntry.draw(batch);
		}
		batch.setColor(Color.WHITE);
	}

	public void updateAndDraw(SpriteBatch batch, float delta) {
		activeQueue.begin();

		Entity effectEntry;
		while (true) {
			effectEntry = activeQueue.next();
			if (effectEntry == null) {
				break;
			}

			effectEntry.update(delta);
			if (effectEntry.life <= 0) {
				// The queue removes its current element; clearing queued lets acquire enroll the
				// entity again later.
				activeQueue.remove();
				queued.remove(effectEntry);
				continue;
			}

			effectEntry.draw(batch);
		}

		// restore tint
		batch.setColor(Color.WHITE);
	}
}
