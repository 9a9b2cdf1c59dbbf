/*
 * A single-line text box with a nine-patch frame. It takes printable ASCII characters and
 * backspace while it has focus. Input is capped by maxLength (0 means no cap) and, when
 * limitByWidth is set, by 90% of the box width. A touch-up within a short time of the previous one
 * selects all the text, and the next typed character then replaces it. Drawing is clipped to the
 * control's viewport, with a cursor that blinks every half second or a highlight bar over selected
 * text. The Android back key is released to the system on focus and caught again on touch and on
 * dispose.
 */
package com.brarito.control;

import app.assets.Palette;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.Gdx;
import app.text.BlendStack;
import app.text.OutlinedFont;
import util.StringUtils;
import ui.stage.NestedControl;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import java.util.concurrent.TimeUnit;

public class TextEntryControl extends NinePatchControl {

	public OutlinedFont.Style style;
	/**
	 * 0 means no length limit.
	 */
	public int maxLength = 0;
	public com.badlogic.gdx.graphics.Color color = Palette.pureWhite;
	public float baseline;
	public float margin;
	/**
	 * Time of the last touch-up, in milliseconds. touchUpAt compares against it to detect a quick
	 * second touch, and touchDown resets it to 0 after clearing a selection.
	 */
	public long lastTypeTime = 0;
	public String text = "";
	public boolean allSelected = false;
	public boolean limitByWidth = true;

	public TextEntryControl(NestedControl parent, OutlinedFont.Style style) {
		super(parent, 1.0f, 1.0f, MileLiaGame.getAssets().textEntryStyle);

		this.style = style;
		BaseControl.assets.outlinedFont.setStyle(style);
		BaseControl.assets.outlinedFont.setFontSize(style.getFontSize());

		// The box is one and a half line heights tall, so the text fits with room above and below.
		// The width of 500 is only a starting value until resizeToMaxLength or the caller changes
		// it.
		float normalHeight = style.getFont().getLineHeight() * 1.5f;

		setHeight(normalHeight);
		setWidth(500);			
	}

	public String getText() {
		// Callers get the text without leading or trailing spaces. The stored text keeps them, so
		// typing is not disturbed.
		return text.trim();
	}

	public void drawText(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
		com.badlogic.gdx.graphics.g2d.GlyphLayout layout = layoutText(batch);
		drawCursor(batch, layout);
	}

	public void setAllSelected(boolean allSelected) {
		this.allSelected = allSelected;

		// There is nothing to select in empty text, so the flag stays false.
		if (StringUtils.isEmpty(text)) {
			this.allSelected = false;
		}
	}

	public void setMaxLength(int maxLength, boolean changeWidth) {
		this.maxLength = maxLength;

		if (changeWidth)
			resizeToMaxLength();
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Sizes the box to fit maxLength copies of 'W', one of the widest glyphs, plus a margin on
	 * each side. updateLayout runs first so that margin is current. Nothing changes when maxLength
	 * is 0.
	 */
	public void resizeToMaxLength() {
		BaseControl.assets.outlinedFont.setStyle(style);	
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < maxLength; i++) {
			result.append('W');
		}
		if (maxLength > 0) {
			updateLayout();
			float width = BaseControl.assets.outlinedFont.measure(result.toString()).width + margin * 2;
			setWidth(width);
		}
	}

	@Override
	public boolean keyTyped(char character) {
		if (!hasFocus()) {
			return false;
		}

		// Only printable ASCII 32 to 126 is inserted. Character 8 is backspace. Any other
		// character returns false so other handlers can use it.
		if ((character >= 32 && character <= 126)) {
			// A selected text can still be overwritten when it is at the length cap, because the
			// new character replaces it.
			if (maxLength != 0 && text.length() >= maxLength && !allSelected) {
				return true;
			}

			if (allSelected) {
				setText(Character.toString(character));
				setAllSelected(false);
			} else {
				if (limitByWidth) {
					BaseControl.assets.outlinedFont.setStyle(style);
					com.badlogic.gdx.graphics.g2d.GlyphLayout layout = BaseControl.assets.outlinedFont.measure(this.text + Character.toString(character));

					// A character is dropped, not inserted, when the text with it would reach 90%
					// of the box width.
					if (layout.width < getWidth() * 0.9f) {
						setText(this.text + Character.toString(character));
					}
				} else {
					setText(this.text + Character.toString(character));							
				}
			}
			return true;
		} else if (character == 8) {
			if (text.length() > 0) {
				setText(text.substring(0, text.length() - 1));
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean isWithinBounds(float delta) {
		if (text == null) 
			text = "";

		return super.isWithinBounds(delta);
	}

	@Override
	public void onFocus() {
		// Focus leaves the back key to the system (it closes the soft keyboard); touchDown and
		// dispose catch it again so it is not left released.
		Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK, false);
	}

	@Override
	public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
		drawFrame(batch, getX(), getY(), getWidth(), getHeight());
		BaseControl.assets.outlinedFont.setStyle(style);

		updateLayout();

		// Flushing before the scissor is pushed keeps the frame, which is already batched, from
		// being clipped. The flush in finally draws the text while the clip is still active, and
		// popping there keeps the scissor stack balanced if drawing throws.
		batch.flush();
		Rectangle scissor = new Rectangle();
		ScissorStack.calculateScissors(screen.getCamera(), batch.getTransformMatrix(), bounds.viewport, scissor);
		// When the clip area is empty, pushScissors returns false and no text is drawn.
		if (ScissorStack.pushScissors(scissor)) {			
			try {
				drawText(batch);
			} finally {
				batch.flush();
				ScissorStack.popScissors();
			}
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (hasFocus()) {
			if (allSelected) {
				setAllSelected(false);
				lastTypeTime = 0;
			}
		}

		Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK, true);
		super.touchDown(screenX, screenY, pointer, button);

		return true;
	}

	@Override
	public boolean touchUpAt(int screenX, int screenY, int pointer, int button) {
		long now = TimeUtils.millis();
		double secondsSinceLastClick = TimeUnit.SECONDS.convert(now - lastTypeTime, TimeUnit.MILLISECONDS);

		// A second click in quick succession selects all the text
		if (secondsSinceLastClick < 0.1) {
			setAllSelected(true);
		}
		lastTypeTime = TimeUtils.millis();

		super.touchUpAt(screenX, screenY, pointer, button);

		return true;
	}

	public void updateLayout() {		
		BaseControl.assets.outlinedFont.setStyle(style);
		margin = LayoutManager.toMinPixels(0.02f);
		// Places the baseline so that capital letters sit centred vertically. For example, height
		// 60 and cap height 20 give 20 + 40 * 0.5 = 40.
		baseline = style.getFont().getCapHeight() + (getHeight() - style.getFont().getCapHeight()) * 0.5f;
	}	

	public void drawFrame(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float x, float y, float width, float height) {
		super.drawContent(batch, 0.0f);
	}

	public void drawCursor(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, com.badlogic.gdx.graphics.g2d.GlyphLayout stringBounds) {
		if (!hasFocus()) {
			return;
		}

		BlendStack.setBlendPreset(batch, 1);

		float cursorHeight = getHeight() * 0.66f;
		float cursorWidth = LayoutManager.toMinPixels(0.005f);
		// The cursor sits one cursor width to the right of the end of the drawn text.
		float cursorX = getX() + margin + stringBounds.width + cursorWidth;

		if (allSelected) {
			// With everything selected, a highlight bar is drawn from just left of the text to the
			// cursor position instead of the cursor.
			batch.draw(BaseControl.assets.cursorTexture, getX() + margin - cursorWidth,
					getY() + (getHeight() - cursorHeight * 1.2f) * 0.25f, 
					cursorWidth + (cursorX - getX() - margin), cursorHeight * 1.35f);
		} else {
			long now = TimeUtils.millis();
			// This counts half-seconds. For example, 1250 ms gives 2, which is even, so the cursor
			// is shown; 1600 ms gives 3, so it is hidden.
			long seconds = (now * 2) / 1000;

			// Blink the cursor on and off every half second
			if (seconds % 2 == 0) {
				float y = getY() + (getHeight() - cursorHeight) * 0.5f;
				batch.draw(BaseControl.assets.cursorTexture, cursorX, y, cursorWidth, cursorHeight);
			}
		}

		BlendStack.popBlendFunc(batch);
	}

	public com.badlogic.gdx.graphics.g2d.GlyphLayout layoutText(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
		BaseControl.assets.outlinedFont.setStyle(style);
		// Draws at the left margin on the baseline from updateLayout. The returned layout's width
		// tells drawCursor where the text ends.
		com.badlogic.gdx.graphics.g2d.GlyphLayout layout = BaseControl.assets.outlinedFont.drawMaybeCached(batch, text, getX() + margin, getY() + baseline, false);			
		batch.setShader(null);

		return layout;
	}

	@Override
	public void dispose() {
		Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK, true);
	}	
}
