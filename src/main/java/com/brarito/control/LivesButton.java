/*
 * A button that shows the player's life count and a countdown to the next life, or a free-play
 * label. Tapping it opens a LivesDialog. The constructor disables it until the in-app purchase
 * manager is ready. While free play is active, it never receives input. renderWithAlpha draws
 * either the free-play text or the count, and in the second case drawLivesInfo adds either "Full"
 * or the timer under it.
 */
package com.brarito.control;

import app.assets.GamePrefs;
import app.assets.Lives;
import app.assets.UiStyles;
import app.control.AnimatedButton;
import app.screens.DialogScreen;
import app.text.Renderable;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

public class LivesButton extends AnimatedButton implements Renderable
{

	public LivesButton(final DialogScreen screen)
	{
		super(screen, MileLiaGame.getAssets().livesTexture, 0.15f);

		if (!MileLiaGame.getIapManager().isReady())
		{
			setEnabled(false);
		}
		setSuppressHighlight(true);
		setReceivesInput(
			GamePrefs.updateFreePlayTime(false) ? ReceivesInput.NEVER : ReceivesInput.WHEN_VISIBLE
		);
	}

	public final void drawLivesInfo(final SpriteBatch batch)
	{
		Lives.LifeCountdown countdown = Lives.getCountdownText();

		font.setStyle(UiStyles.secondaryStyleD);
		// When lives are full, the localised "Full" text replaces the timer.
		if (countdown.full)
		{
			font.drawUncached(
				batch, MileLiaGame.getString("Full"), getX(), getTextY(), getWidth(), Align.center
			);
		}

		else
		{
			// Timer display e.g., 12:34.
			float cellWidth = 0.54f * getWidth();
			// The cell is widened from 54% to 64% of the button width when an hours field has to
			// fit.
			if (countdown.hoursText.value > 0)
			{
				cellWidth = 0.64f * getWidth();
			}

			// The hours text is shifted left by the width of the "MM:" text, so its right-aligned
			// cell ends where the minutes text begins.
			float leftOffset = font.layoutText(countdown.minutesText.toString() + ":").width;

			if (countdown.hoursText.value > 0)
			{
				font.drawUncachedFlag(
					batch, countdown.hoursText.toString() + ":", getX() - leftOffset,
						getTextY(), cellWidth, Align.right, false
				);
			}

			font.drawUncachedFlag(
				batch, countdown.minutesText.toString() + ":", getX(),
					getTextY(), cellWidth, Align.right, false
			);
			// The seconds start at the right edge of the minutes cell, so the three parts read as
			// one time.
			font.drawMaybeCached(batch, countdown.secondsText.toString(), getX() + cellWidth,
				getTextY(), false
			);
		}
	}

	public final float getTextY()
	{
		// The countdown text baseline sits 30% of the way up the button.
		return getY() + getHeight() * 0.3f;
	}

	@Override
	public void drawContent(SpriteBatch batch, float parentAlpha)
	{
		super.drawContent(batch, parentAlpha);
	}

	@Override
	public void renderWithAlpha(final SpriteBatch batch, final float parentAlpha)
	{
		GlyphLayout layout;

		font.setStyle(UiStyles.secondaryStyleC);
		float textOffset = getTop() - LayoutManager.toMinPixels(0.01f);

		// Free play hides the count and the timer completely. The early return skips both.
		if (GamePrefs.updateFreePlayTime(false))
		{
			font.layoutFitted(MileLiaGame.getString("FREE_nl_PLAY"), 1.1f * getWidth());
			font.drawUncached(batch, MileLiaGame.getString("FREE_nl_PLAY"), getX(),
				textOffset, getWidth(), Align.center
			);
			return;
		}

		String lifeCount = Integer.toString(Lives.regenLives());
		// The font is scaled by this button's own scale, so the number grows and shrinks with the
		// button's animation.
		font.bitmapFont.getData().setScale(font.bitmapFont.getScaleX() * scale);
		layout = font.layoutText(lifeCount);

		font.drawCached(batch, lifeCount, getX(), getY() + 0.58f * getHeight() + layout.height * 0.5f,
			getWidth(), Align.center, false, true
		);

		drawLivesInfo(batch);
	}

	@Override
	public boolean isWithinBounds(final float screenHeight)
	{
		super.isWithinBounds(screenHeight);

		// The result follows visibility, not the superclass's bounds check.
		return isVisible();
	}

	@Override
	public boolean touchUpAt(final int x, final int y, final int pointer, final int button)
	{
		// Each touch-up opens a new dialog and consumes the event.
		new LivesDialog((DialogScreen)screen, MileLiaGame.getFormattedString("Need_More_Lives?"));
		return true;
	}
}
