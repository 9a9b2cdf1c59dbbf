/*
 * A prompt that asks for a review and offers Rate, close and Never buttons. Never is created
 * hidden. Every handler goes through onDismissed, which closes the dialog and, for END_GAME
 * timing, also exits the application. Rate sets rewarded. onClosed then adds 100 coins and syncs,
 * but only if the inventory accepts the added review credit. Close and Never write the review
 * counter, as 10 and Integer.MAX_VALUE respectively. drawContent draws a star image and the bonus
 * text to the right of the Rate button.
 */
package com.brarito.control;

import app.assets.GamePrefs;
import app.assets.UiStyles;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.TextButton;
import app.screens.DialogScreen;
import app.text.OutlinedFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import json.objects.request.SyncRequest;

public class ReviewRequestDialog extends IconDialog
{

	public static enum Timing
	{
		IN_GAME, END_GAME
	}

	/**
	 * The 100 shown here is a separate literal from the 100 coins that onClosed adds.
	 */
	public static final String BONUS_TEXT = "+\r\n" + Integer.toString(100);

	public final TextButton rateButton;
	public final AnimatedButton closeButton;
	public final TextButton neverButton;
	public boolean rewarded;

	public float buttonInset;

	public ReviewRequestDialog(final DialogScreen screen, final Timing timing)
	{
		super(
			screen, 0.9f, null, MileLiaGame.getString("Love_The_GameQ"),
			MileLiaGame.getString("Review_Request_Text"), IconLayout.NONE, true, false
		);

		rateButton = new TextButton(
			this, textures.positiveButtonTexture, MileLiaGame.getString("Rate"), 0.26f
		);
		rateButton.setTextColor(UiStyles.buttonStyleBlue);
		rateButton.setFontScaleFactor(1.8f);
		rateButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(final BaseControl caller)
			{
				// The reward is not granted here. It waits until onClosed, after the review
				// request.
				rewarded = true;
				MileLiaGame.getSettings().requestReview();
				onDismissed(timing);
				return true;
			}
		});
		rateButton.setPulse(0.05f);

		closeButton = new AnimatedButton(this, textures.closeButtonTexture, 0.0975f);
		closeButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(final BaseControl caller)
			{
				GamePrefs.setReviewCounter(10);
				onDismissed(timing);
				return true;
			}
		});

		neverButton = new TextButton(
			this, textures.negativeButtonTexture, MileLiaGame.getString("Never"), 0.26f
		);
		neverButton.setTextColor(UiStyles.buttonStyleYellow);
		neverButton.setFontScaleFactor(2.2f);
		neverButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(final BaseControl caller)
			{
				GamePrefs.setReviewCounter(Integer.MAX_VALUE);
				onDismissed(timing);
				return true;
			}
		});
		neverButton.setHeight(closeButton.getHeight());
		neverButton.setVisible(false);

		buttonInset = Dialog.getMargin();
	}

	@Override
	public void onClosed()
	{
		super.onClosed();

		if (rewarded)
		{
			// Coins are added only when addReviewsLeft returns true.
			if (MileLiaGame.getSocialCache().
				getInventory().
				addReviewsLeft(MileLiaGame.getSettings().getReviewsPerRequest()))
			{
				MileLiaGame.getSocialCache().getInventory().addToCoinBalance(100);
				MileLiaGame.getSocialCache().requestSync(SyncRequest.SyncOption.NO_SYNC_BACK);
			}
		}
	}

	public final void onDismissed(final Timing timing)
	{
		requestClose();
		// At END_GAME timing, any choice also quits the application.
		if (timing == Timing.END_GAME)
		{
			MileLiaGame.exitApplication();
		}
	}

	@Override
	public boolean keyDown(final int keyCode)
	{

		// Every key is swallowed, so only the buttons can dismiss the dialog.
		return true;
	}

	@Override
	public void drawContent(final SpriteBatch batch, final float parentAlpha)
	{
		super.drawContent(batch, parentAlpha);
		// The star image's width comes from the button's height and the star texture. It is drawn
		// at the same height as the button.
		float starsSize = LayoutManager.convertHeight(rateButton.getHeight(),
			textures.starsTexture);
		batch.draw(textures.starsTexture, rateButton.getRight(), rateButton.getY(), starsSize,
			rateButton.getHeight());

		float scaleFactor = 0.7f;

		OutlinedFont font = textures.titleFont;
		font.setStyle(UiStyles.statusStyle);
		font.setFontScale(scaleFactor);
		font.computeScale();
		// The line height is scaled for this text and restored by resetLineHeight at the end of
		// the method.
		font.scaleLineHeight(scaleFactor);

		GlyphLayout layout = font.layoutFitted(BONUS_TEXT, scaleFactor * starsSize);

		// The text is centred vertically on the button and raised by 20% of its own height. The
		// argument 1 is libGDX's Align.center.
		font.drawCached(batch, BONUS_TEXT, rateButton.getRight(),
			rateButton.getY() + layout.height +
				(rateButton.getHeight() - layout.height) * 0.5f +
				layout.height * 0.2f,
			starsSize, 1, false, true
		);
		font.resetLineHeight();
	}

	@Override
	public void centerOnScreen()
	{
		posX = getAnchorX(0.5f);
		posY = getAnchorY(0.5f);
	}

	@Override
	public float getTopPadding()
	{
		return LayoutManager.toMinPixels(0.13f);
	}

	@Override
	public boolean isWithinBounds(final float screenHeight)
	{
		boolean result = super.isWithinBounds(screenHeight);

		neverButton.setX(getX() + buttonInset);
		neverButton.setY(getY() + buttonInset);

		rateButton.setX(getX() + (getWidth() - rateButton.getWidth()) * 0.5f);
		rateButton.setY(neverButton.getY());

		// Placing the button at 66% of its size from the corner leaves about a third of it outside
		// the dialog's top-right corner.
		closeButton.setX(getRight() - closeButton.getWidth() * 0.66f);
		closeButton.setY(getTop() - closeButton.getHeight() * 0.66f);

		return result;
	}
}
