/*
 * Asks the player for a name. With no old name the title is "Enter_Name"; otherwise the title is
 * "New_High_Score" and the old name is drawn beneath it. The dialog height is built up from the
 * measured title, the old-name row, the entry field and half the OK button. Closing through the OK
 * button, Enter or requestClose stores the trimmed field text through NameSync. The field is
 * disabled when game services are not connected.
 */
package com.brarito.control;

import app.assets.NameSync;
import app.assets.UiStyles;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.control.ControlListener;
import app.control.TextButton;
import app.screens.DialogScreen;
import app.text.OutlinedFont;
import app.text.Renderable;

public class NameEntryDialog extends Dialog implements Renderable {
	/**
	 * The font object is shared, and its style is switched before each measure and draw because
	 * the title and the old name use different styles.
	 */
	public OutlinedFont labelStyle = BaseControl.assets.labelFont;
	public TextEntryControl entryField;
	public TextButton okButton;
	public final String title;
	public String initialText;

	public NameEntryDialog (DialogScreen screen, String oldName) {
		super(screen, MileLiaGame.getAssets().dialogStyle, 0.9f, 0.45f);
		initialText = oldName;
		if (oldName == null) {
			title = MileLiaGame.getString("Enter_Name");
		} else {
			title = MileLiaGame.getString("New_High_Score");
		}
		labelStyle.setStyle(UiStyles.outlineStyle);
		// The header is measured in the outline style that renderWithAlpha uses for the title.
		float headerHeight = labelStyle.measureWrapped(title, getContentWidth()).height;
		labelStyle.setStyle(UiStyles.wideTileStyle);
		// The old-name row adds its height plus a margin, or just a margin when there is no old
		// name.
		float prevNameHeight = oldName != null ? labelStyle.measure(oldName).height + Dialog.getMargin()
				: Dialog.getMargin();
		entryField = new TextEntryControl(this, UiStyles.narrowTileStyle);
		// The field is prefilled with the resolved name and fully selected, so typing replaces it.
		entryField.setText(NameSync.resolveName());
		entryField.setAllSelected(true);
		entryField.setMaxLength(18, true);
		okButton = new TextButton(this, BaseControl.assets.okButtonRegion, MileLiaGame.getString("Ok"), 0.3f);
		okButton.setTextColor(UiStyles.buttonStyleBlue);
		okButton.setFontScaleFactor(1.8f);
		okButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease (BaseControl control) {
				requestClose();
				return true;
			}
		});
		// For example, margin 20, field 60, button 80, header 40 and an old-name row of 30 give 60
		// + 60 + 40 + 40 + 50 = 250.
		setHeight(Dialog.getMargin() * 3 + entryField.getHeight() + okButton.getHeight() * 0.5f
				+ headerHeight
				+ prevNameHeight);
		layout();
		if (!MileLiaGame.getGameServices().isConnected()) {
			entryField.disable();
		}
	}

	@Override
	public void onClosed () {
		super.onClosed();
	}

	@Override
	public String getName () {
		// A name longer than 18 characters is cut to its first 17, for example 20 characters
		// become 17, while a name of exactly 18 comes back whole.
		if (NameSync.resolveName().length() > 18) {
			return NameSync.resolveName().substring(0, 17);
		} else {
			return NameSync.resolveName();
		}
	}

	@Override
	public CloseDirection getCloseDirection () {
		return CloseDirection.UP;
	}

	public final void prepareSubmit () {
	}

	@Override
	public boolean keyDown (int keycode) {
		// Back and d-pad left are reported as handled without closing, and any other key goes to
		// the base handler.
		return keycode == Input.Keys.BACK || keycode == Input.Keys.DPAD_LEFT || super.keyDown(keycode);
	}

	@Override
	public boolean keyTyped (char character) {
		boolean handled = super.keyTyped(character);
		if (!handled) {
			// Enter closes the dialog only when the base handler did not take the key and the
			// entry field has focus.
			if (entryField.hasFocus() && (character == '\r' || character == '\n')) {
				requestClose();
				return true;
			}
		}
		return false;
	}

	@Override
	public void centerOnScreen () {
		// In landscape the dialog is anchored higher, at 0.95 of the height instead of 0.85.
		posX = getAnchorX(0.5f);
		if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
			posY = getAnchorY(0.95f);
		} else {
			posY = getAnchorY(0.85f);
		}
	}

	@Override
	public void renderWithAlpha (SpriteBatch batch, float stateTime) {
		labelStyle.setStyle(UiStyles.outlineStyle);
		float topY = getTop() - LayoutManager.scale(0.04f);
		// The old name is drawn one margin below the drawn height of the title.
		float labelY = topY - drawText(batch, labelStyle, title, topY, Align.center).height - Dialog.getMargin();
		labelStyle.setStyle(UiStyles.wideTileStyle);
		if (initialText != null)
			drawText(batch, labelStyle, initialText, labelY, Align.center);
	}

	@Override
	public void requestClose () {
		prepareSubmit();
		// The stored text is trimmed, and prepareSubmit runs before it is stored.
		NameSync.storeName(entryField.getText().trim());
		super.requestClose();
	}

	@Override
	public boolean isWithinBounds (float stateTime) {
		boolean changed = super.isWithinBounds(stateTime);
		okButton.setX((getWidth() - okButton.getWidth()) * 0.5f + getX());
		// The OK button straddles the dialog's bottom edge, with half of it below.
		okButton.setY(getY() - okButton.getHeight() * 0.5f);
		entryField.setX((getWidth() - entryField.getWidth()) * 0.5f + getX());
		if (initialText == null) {
			// In both branches the field sits one margin above the top of the OK button.
			entryField.setY(okButton.getTop() + Dialog.getMargin());
		} else {
			entryField.setY(okButton.getTop() + Dialog.getMargin());
		}

		return true;
	}
}
