/*
 * A yes/no dialog. Each button records its choice in selected and then requests close, so
 * getClickedButton reads NONE until one of the two buttons is released. keyDown swallows every
 * key, so the dialog can't be dismissed without a choice. isWithinBounds places No at the
 * bottom-left and Yes at the bottom-right, each inset by the margin.
 */
package com.brarito.control;

import app.assets.UiStyles;
import app.control.ControlListener;
import app.control.TextButton;
import app.screens.DialogScreen;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

public class QuestionDialog extends IconDialog
{
	public final TextButton yesButton;
	public final TextButton noButton;

	public ClickedButton selected = ClickedButton.NONE;

	public enum ClickedButton
	{
		NONE, YES, NO
	}

	public QuestionDialog(
		final DialogScreen screen, final float widthRatio, final TextureRegion icon,
		final String title, final String message, IconLayout iconLayout
	)
	{
		super(screen, widthRatio, icon, title, message, iconLayout, true, false);

		yesButton = new TextButton(this, textures.positiveButtonTexture, MileLiaGame.getString(
			"Yes"), 0.3f);
		yesButton.setTextColor(UiStyles.buttonStyleBlue);
		yesButton.setFontScaleFactor(1.8f);
		yesButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(final BaseControl caller)
			{
				selected = ClickedButton.YES;
				requestClose();
				return true;
			}
		});

		noButton = new TextButton(this, textures.negativeButtonTexture, MileLiaGame.getString(
			"No"), 0.3f);
		noButton.setTextColor(UiStyles.buttonStyleYellow);
		noButton.setFontScaleFactor(1.8f);
		// The two buttons have different textures, so No is given Yes's height to keep the pair
		// level.
		noButton.setHeight(yesButton.getHeight());
		noButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(final BaseControl caller)
			{
				selected = ClickedButton.NO;
				requestClose();
				return true;
			}
		});
	}

	public ClickedButton getClickedButton()
	{
		return selected;
	}

	@Override
	public boolean keyDown(final int keyCode)
	{
		return true;
	}

	@Override
	public float getTopPadding()
	{
		return LayoutManager.toMinPixels(0.1f);
	}

	@Override
	public boolean isWithinBounds(final float screenHeight)
	{
		boolean result = super.isWithinBounds(screenHeight);

		// The buttons are positioned after the superclass call, because that call may move the
		// dialog.
		noButton.setX(getX() + Dialog.getMargin());
		noButton.setY(getY() + Dialog.getMargin());

		yesButton.setRight(getRight() - Dialog.getMargin());
		yesButton.setY(noButton.getY());
		return result;
	}
}
