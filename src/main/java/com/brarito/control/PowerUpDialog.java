/*
 * Shows one power-up with its description and can switch into a purchase mode with a Buy/Use
 * button and a Cancel button. Layout depends on the layout type and the usable field:
 * isPortraitSide and isLandscapeSide hold only when usable is false. In those cases the panel
 * docks above or beside the board; otherwise it is a fixed square centred over the board.
 * setPurchaseMode swaps the buttons against the badge and labels, flips usable, dims the board and
 * reinitialises (init, centerOnScreen, slideToPosition). Leaving that mode runs cleanup, which
 * removes the power-up button and re-enables input. Each frame, isWithinBounds ties the buttons'
 * enabled state to inUse and places them through slideButtons.
 */
package com.brarito.control;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.LayoutManager.LayoutType;
import com.brarito.milelia.MileLiaGame;

import app.assets.UiStyles;
import app.control.ControlListener;
import app.control.NumberBadge;
import app.control.PowerUpControl;
import app.control.PowerUpPanel;
import app.control.TextButton;
import app.device.PreferenceSettings;
import app.powerup.PowerUp;
import app.screens.GameScreen;

public class PowerUpDialog extends PowerUpPanel {
	
	public String description; 
	public PowerUpControl powerUpButton;
	
	public NumberBadge actionButton;
	public TextButton cancelButton;
	public float textHeight;
	public LetterGridControl board;
	public GameScreen gameScreen;
	/**
	 * Holds the font scale found by measureText; −1 means the text has to be measured again.
	 */
	public float scrollPosition = -1;
	public final float pad;
	public boolean purchased;
	public boolean purchaseMode;

	public boolean usable = true;
	
	public ControlListener confirmListener;
	
	public PowerUpDialog(GameScreen scr, PowerUpType aType, PowerUp page, 
			LetterGridControl btn, String info, boolean usable) {
		super(scr,aType,page);
		this.gameScreen = scr;
		// The constructor's usable argument sets purchaseMode, while the usable field starts true.
		this.purchaseMode = usable;
		board = btn;
		description = info;
		((NumberBadge) powerUpBadge).setLabelHidden(!usable);
		pad = LayoutManager.toMinPixels(0.025f);
		// The button shows the power-up's price; an owned power-up hides the price and is
		// relabelled "Use".
		actionButton = new NumberBadge(this,assets.primaryButton, null,null,null, MileLiaGame.getString("Buy"),getPrice(),0.26f);
		if (sourceButton.isOwned()) {
			actionButton.setLabelHidden(true);
			actionButton.setLabel(MileLiaGame.getString("Use"));
		}
		actionButton.setTextColor(UiStyles.buttonStyleGreen);
		actionButton.setFontScaleFactor(1.6f);
		actionButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl ctrl) {
				// In purchase mode the press is forwarded to the power-up badge; otherwise it
				// starts buying.
				if (purchaseMode) powerUpBadge.fireRelease();
				else onBuy();
				return true; 
			}
		});
		cancelButton = new TextButton(this,assets.secondaryButton, MileLiaGame.getString("Cancel"), 0.26f);
		actionButton.setHeight(cancelButton.getHeight());
		cancelButton.setTextColor(UiStyles.buttonStyleYellow);
		cancelButton.setFontScaleFactor(1.6f);
		cancelButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl ctrl) {
				onCancel();
				return true; 
			}
		});
		// Both buttons stay hidden until setPurchaseMode(true).
		actionButton.setVisible(false);
		cancelButton.setVisible(false);
		// init runs only after both buttons exist, because the sizes it sets are measured from
		// them.
		init();
		layout();
	}

	@Override
	public CloseDirection getCloseDirection() {
		// Portrait closes upward; the two side layouts close in opposite horizontal directions,
		// swapped for left-handed players.
		if (LayoutManager.getLayoutType() == LayoutType.PORTRAIT) return CloseDirection.UP;
		else if (isLandscapeSide()) return PreferenceSettings.isLeftHanded() ? CloseDirection.RIGHT : CloseDirection.LEFT;
		else return PreferenceSettings.isLeftHanded() ? CloseDirection.LEFT : CloseDirection.RIGHT;
	}

	@Override
	public void showButtons() {}

	@Override
	public void updateButtonLabel() {
		if (purchaseMode) super.updateButtonLabel();
		else updatePriceLabel();
	}

	@Override
	public boolean shouldAttach() {
		return usable;
	}

	@Override
	public void init() {
		super.init();
		if (board != null) {
			if (isPortraitSide()) {
				setWidth(LayoutManager.getWidth() - pad*2);
				// The height is the larger of text plus two pads and both buttons plus three pads,
				// capped by the space above the board less one pad.
				setHeight(Math.min(
						Math.max(getTextTop() + pad*2, actionButton.getHeight() + cancelButton.getHeight() + pad*3),
						LayoutManager.getHeight() - board.getTop() - pad)
						);
			} else if (isLandscapeSide()) {
				// The landscape side panel is as wide as the action button plus a pad on each
				// side.
				setWidth(actionButton.getWidth()+pad*2);
				setHeight(Math.min(
						Math.max(getTextTop() + pad*2, actionButton.getHeight() + cancelButton.getHeight() + pad*3), 
						board.getHeight() - pad*2));
			} else {
				setWidth(LayoutManager.toMinPixels(0.9f));
				setHeight(LayoutManager.toMinPixels(0.9f));
				setAnimated(false);
			}
		}
		// Resetting this makes the next portrait render measure the text again at the new size.
		scrollPosition = -1;
	}
	
	/**Shrinks the font until the description fits the dialog height*/
	public final void measureText(float w) {
		textHeight = assets.font.layoutWrapped(description, w).height;
		// Each pass shrinks the font by 5%, so two passes leave 0.9025 of the scale, until the
		// text fits between the top and bottom margins.
		while (textHeight > getHeight() - getMargin()*2) {
			assets.font.scaleBy(0.95f);
			textHeight = assets.font.layoutWrapped(description, w).height;
		}
		scrollPosition = assets.font.bitmapFont.getScaleX();
	}

	public void createPowerUp(GameScreen scr,PowerUpDialog dg,  int slot) {
		powerUpButton = purchaseMode ? new PowerUpControl(scr,slot) : new PowerUpControl(scr,dg,slot,PowerUpType.fromButtonName(sourceButton.getName()));
		if (scr.getGrid().getLevel().levelId == 176) powerUpButton.interactive = false;
		powerUpButton.moveBefore(this);
	}

	public final void setBoardDimmed(boolean dim) {
		// Dimming slows the board's wasp spawner to 95% speed, if the board has one.
		if (board.waspSpawner != null) board.waspSpawner.setSpeedScale(dim ? 0.95f : 1.0f);
	}
	
	public final int getPrice() {
		return powerUpType != null ? powerUpType.getCost() : 0;
	}
	
	public float getTextTop() {
		assets.font.setStyle(UiStyles.wideTileStyle);
		// The text width is the panel width less the action button and three pads.
		float usableW = getWidth()-actionButton.getWidth() - pad*3;
		return assets.font.layoutWrapped(description,usableW).height;
	}
	
	public final boolean isLandscapeSide() {
		return LayoutManager.getLayoutType() == LayoutType.LANDSCAPE && !isUsable();
	}
	
	public final boolean isPortraitSide() {
		return LayoutManager.getLayoutType() == LayoutType.PORTRAIT && !isUsable();
	}
	
	public boolean isPurchased() {
		return purchased;
	}
	
	public void onCancel() {
		// On a side layout, Cancel in landscape leaves purchase mode, while in portrait it resets
		// the screen's elapsed time and closes; the centred layout does nothing.
		if (isLandscapeSide()) {
			setPurchaseMode(false);
			reinitialise();
		} else if (isPortraitSide()) {
			this.getScreen().elapsed = 0;
			requestClose();
		}
	}

	public void onBuy() {
		// When usable, Buy enters purchase mode; otherwise it marks the power-up purchased and
		// tells confirmListener.
		if (usable) {
			setPurchaseMode(true);
			reinitialise();
		} else {
			this.purchased = true;
			if (confirmListener != null) confirmListener.onRelease(this);
		}
	}

	public void cleanup() {
		if (powerUpButton != null) {
			powerUpButton.remove();
			powerUpButton = null;
		}
		// Both this call and setBoardDimmed need a non-null board.
		board.clearSelection();	
		gameScreen.inputEnabled = true;
		setBoardDimmed(false);
	}

	public void reinitialise() {
		init();
		centerOnScreen();
		slideToPosition(true);
	}
	
	@Override
	public void centerOnScreen() {
		if (board == null) return;
		// These set the target position for the slide; portrait centres the panel vertically in
		// the strip above the board.
		if (isPortraitSide()) {
			posX = pad;
			posY = board.getTop() + (LayoutManager.getHeight() - board.getTop() - getHeight())*0.5f;
		} else if (isLandscapeSide()) {
			// Left-handed players get the panel centred in the gap right of the board; everyone
			// else gets it in the gap left of it.
			posX = PreferenceSettings.isLeftHanded() ? board.getRight() + (LayoutManager.getWidth() - board.getRight() - getWidth())*0.5f
					: (board.getX() - getWidth())*0.5f;
			posY = (LayoutManager.getHeight() - getHeight())*0.5f;
			setY(posY);
		} else {
			posX = board.getX() + (board.getWidth() - getWidth())*0.5f;
			posY = (LayoutManager.getHeight() - getHeight())*0.5f;
			setY(posY);
		}
	}
	
	public void setPurchaseMode(boolean b) {
		actionButton.setVisible(b);
		cancelButton.setVisible(b);
		powerUpBadge.setVisible(!b);
		infoLabel.setVisible(!b);
		swipeEnabled = !b;
		// usable changes before dimming and reinitialise, both of which depend on it through the side
		// checks. Leaving purchase mode also removes the power-up button.
		usable = !b;
		titleLabel.setVisible(!b);
		setBoardDimmed(b);
		reinitialise();
		if (!b) {
			setSelected(true);
			cleanup();
			// Leaving purchase mode restores the badge number from the power-up source.
			actionButton.setNumber(powerUpSource.getNumber());
		}
	}
	
	public void slideButtons(float offset) {
		// In landscape the buttons stack, one up from the bottom and one down from the top by the
		// offset; in portrait they sit side by side, inset 20% of the width.
		if (isLandscapeSide()) {
			actionButton.setY(getY() + offset);
			actionButton.setX(getX() + (getWidth()-actionButton.getWidth())*0.5f);
			cancelButton.setTop(getTop()-offset);
			cancelButton.setX(getX() + (getWidth()-cancelButton.getWidth())*0.5f);
		} else if (isPortraitSide()) {
			actionButton.setY(getY() + offset);
			actionButton.setRight(getRight() - getWidth()*0.2f - offset);
			cancelButton.setY(getY() + offset);
			cancelButton.setX(getX() + getWidth()*0.2f + offset);
		}
	}

	@Override
	public void renderWithAlpha(SpriteBatch batch, float alpha) {
		if (isPortraitSide()) {
			assets.font.setStyle(UiStyles.wideTileStyle);
			float w = getWidth() - getMargin()*2;
			// The text is measured once per init, and only when the usable width is positive.
			if (scrollPosition < 0 && w > 0) measureText(w);
			assets.font.setScale(scrollPosition);
			assets.font.drawCached(batch, this.description, getX() + getMargin(), cancelButton.getTop() + textHeight*2,w, 1, true,false);
		} else if (!isLandscapeSide()) super.renderWithAlpha(batch, alpha);
	}

	public void setUseEnabled(boolean enabled) {
		// A usable panel keeps its action button enabled whatever is passed.
		actionButton.setEnabled(enabled || isUsable());
	}
	
	public boolean isUsable() {
		return usable;
	}
	
	@Override
	public boolean isWithinBounds(float delta) {
		boolean ret = super.isWithinBounds(delta);
		cancelButton.setEnabled(inUse);
		// This can disable the action button when the panel is not in use, but never re-enables
		// it.
		if (actionButton.isEnabled()) actionButton.setEnabled(inUse);
		// The offset is a third of the spare height or the margin, whichever is smaller: a 300 px
		// panel with two 100 px buttons gives 33.3.
		slideButtons(Math.min((getHeight()-actionButton.getHeight() - cancelButton.getHeight())/3,getMargin()));
		return ret;
	}

	@Override
	public void requestClose() {
		super.requestClose();
		cleanup();
	}
	
}
