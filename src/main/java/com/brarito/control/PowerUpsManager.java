/*
 * Creates the on-screen power-up buttons and keeps their used flags in a map keyed by power-up
 * type, shared with the current GameScreen when that screen already holds one. The constructor
 * builds the buttons, arrange shrinks them to fit the space beside the game area, and getPowerUpX
 * places them in column groups.
 */
package com.brarito.control;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.screens.GameScreen;

import java.util.HashMap;

public final class PowerUpsManager {

	/**
	 * Number of buttons per column group; arrange divides the button count by it and getPowerUpX
	 * offsets indices by it.
	 */
	private int columns = 3;
	/**
	 * Starts true and is not changed in this class, so each button is created disabled.
	 */
	private boolean locked = true;
	GameContext game;
	Array<PowerUpButton> powerUps;
	HashMap<PowerUpType, Boolean> powerUpStates;

	public PowerUpsManager(final GameContext game) {
		this.game=game;
		powerUps=new Array<PowerUpButton>();
		// Reusing the screen's map keeps used flags across managers; otherwise every one of the
		// seven types starts unused.
		if(game.screen!=null && game.screen instanceof GameScreen && ((GameScreen)game.screen).powerUpStates!=null)
		{
			powerUpStates=((GameScreen)game.screen).powerUpStates;
		}else
		{
		powerUpStates=new HashMap<PowerUpType, Boolean>();
		powerUpStates.put(PowerUpType.SLOW_TIME, false);
		powerUpStates.put(PowerUpType.SHUFFLE, false);
		powerUpStates.put(PowerUpType.SWAP, false);
		powerUpStates.put(PowerUpType.SMASH, false);
		powerUpStates.put(PowerUpType.MAKE_FLOWER, false);
		powerUpStates.put(PowerUpType.CHANGE_LETTER, false);
		powerUpStates.put(PowerUpType.FREEZE_WASPS, false);
		}
		// Only these two types get buttons, although the map holds all seven.
		addPowerUp(BaseControl.assets.slowTimeIcon, PowerUpType.SLOW_TIME);
		addPowerUp(BaseControl.assets.shuffleIcon, PowerUpType.SHUFFLE);
	}

	private void addPowerUp (TextureRegion i, final PowerUpType type) {
		PowerUpButton button=new PowerUpButton(game, i, null, .13f);
		// The Boolean is unboxed here, so the map must contain an entry for type.
		button.setUsed(powerUpStates.get(type));
		powerUps.add(button);
		button.setEnabled(locked ? false : true);
		button.addClickListener(new PowerUpClickListener(this, type, button));
	}

	// Scales the buttons down when they would not fit into the available space.
	final void arrange () {
		// Example: 2 buttons and 3 columns give round(0.67) = 1.
		int divisor=(int) Math.round(powerUps.size/(double)columns);
		float divisor1 = divisor;
		float y0=game.originX+game.getWidth();
		float width=powerUps.get(0).getWidth();
		float y1 = game.getWidth()+game.getHeight()*.27f;
		// When the first button's width times divisor runs past y1, every button gets height (y1 -
		// y0) / divisor and a width derived from its current height-to-width ratio.
		if(width*divisor1+y0>y1){
			float height = (y1-y0)/divisor;
			for(ScalableActor i : powerUps) {
				i.setWidth(i.getHeight()/i.getWidth()*height);
				i.setHeight(height);
			}
		}
	}

	final float getPowerUpX (int i) {
		float x;
		if(i >= columns) {
			// Example: index 4 with 3 columns is offset by the width of button 1.
			x=powerUps.get(i - columns).getWidth();
		}else {
			x=0;
		}
		return x+(game.getWidth()+game.originX);
	}

	public enum PowerUpType {
		SLOW_TIME,
		SHUFFLE,
		SWAP,
		SMASH,
		MAKE_FLOWER,
		CHANGE_LETTER, 
		FREEZE_WASPS;
	}

}
