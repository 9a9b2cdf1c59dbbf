/*
 * Shows the high-score list as a full-screen-width strip at the origin, scrolled sideways by two
 * arrow buttons that snap to whole rows. A button release only sets scrollDelta, the distance left
 * to travel. isWithinBounds then moves the list's offsetX by up to scrollSpeed × delta per call
 * and clears scrollDelta at either scroll limit. The strip stays hidden until high scores are
 * enabled and no Facebook sync is running, then loads the scores again and reruns init. Every setY
 * also lays out the buttons and the list again.
 */
package com.brarito.control;

import app.control.AnimatedButton;
import app.control.ControlListener;
import app.screens.DialogScreen;
import app.screens.LevelSelectScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.brarito.social.FacebookSyncManager;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import json.objects.storage.HighScoreEntry;

public class HighScoreDialog extends Dialog
{
	public float scrollDelta;
	public HighScoreControl scrollList;
	public AnimatedButton scrollUpButton, scrollDownButton;
	public float listInset;

	public HighScoreDialog(DialogScreen parentScreen, Array<HighScoreEntry> scores) {
		super(parentScreen, null, 1.0f, 0.5f);

		setAttached(false);
		setVisible(MileLiaGame.getStorage().isHighScoresEnabled());

		//Create high score list
		scrollList = new HighScoreControl(parentScreen, scores, null);
		scrollList.forcePortrait = true;

		scrollList.headerOffset = 0.015f;
		scrollList.drawEnabled = false;
		// The buttons don't exist yet, so the setY inside resetLayout reaches layoutScrollButtons
		// and returns at its null check.
		resetLayout();

		//Create left and right scroll buttons
		scrollUpButton = new AnimatedButton(this, BaseControl.assets.scrollLeftIcon, 0.06f);
		scrollUpButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
				float snap = scrollList.rowSpacing;
				float startPos = scrollList.offsetX - scrollList.maxOffsetX;
				// The target is the multiple of rowSpacing at or below startPos minus 2, truncated
				// toward zero. E.g. with spacing 100, from 250 the target is 200 (delta -50), and
				// from exactly 200 the 2-pixel bias gives 100 rather than staying put.
				float nextPos = (int) ((startPos -2) / snap);

				scrollDelta = snap * nextPos + scrollList.maxOffsetX - scrollList.offsetX;

				return true;
			}
		});
		scrollDownButton = new AnimatedButton(this, BaseControl.assets.scrollRightIcon, 0.06f);
		scrollDownButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
				float snap = scrollList.rowSpacing;
				float startPos = scrollList.offsetX - scrollList.maxOffsetX;
				// The target is the next multiple above startPos plus 2. From 250 that is 300
				// (delta +50), and from 298 or 300 it is 400.
				int nextPos = (int) ((startPos +2) / snap);

				scrollDelta = snap * (nextPos + 1) + scrollList.maxOffsetX - scrollList.offsetX;

				return true;
			}
		});

		background = BaseControl.assets.highScoreBackground;
		dimBackground = false;
	}


	@Override
	public void drawContent(SpriteBatch batch, float parentAlpha) {
		super.drawContent(batch, parentAlpha);
	}

	@Override
	public void init() {
		super.init();

		resetLayout();

		if (scrollList != null) {
			scrollList.insetHeight = 0;
			scrollList.insetY = 0;
			// Inset that centres three rows in landscape or two in portrait; layoutScrollButtons
			// turns it into the list's width.
			if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE)
				listInset = (getWidth() - scrollList.rowSpacing * 3) * 0.5f;
			else
				listInset = (getWidth() - scrollList.rowSpacing * 2) * 0.5f;
			scrollList.insetX = 0;
			scrollList.insetWidth = 0;
			scrollList.updateScrollLimits();
			scrollList.offsetX = -scrollList.insetX;
		}
	}

	@Override
	public void setY(float y) {
		super.setY(y);

		layoutScrollButtons();
	}

	@Override
	public void playOpenSound() {
	}

	@Override
	public void playCloseSound() {
	}

	public final void layoutScrollButtons() {
		if (scrollUpButton == null)
			return;
		scrollUpButton.setY(getY() + (getHeight() - scrollUpButton.getHeight()) * 0.5f);
		scrollDownButton.setY(scrollUpButton.getY());
		// Each arrow is centred in the gap beside the list, and the right one is mirrored past the
		// list's right edge.
		scrollUpButton.setX((scrollList.getX() - scrollUpButton.getWidth()) * 0.5f);
		scrollDownButton.setX(scrollList.getRight() +
				(scrollList.getX() - scrollUpButton.getWidth()) * 0.5f);

		scrollList.setWidth(LayoutManager.getWidth() - listInset * 2);
		scrollList.setPosition(getX() + (LayoutManager.getWidth() - scrollList.getWidth()) * 0.5f, getY());
		scrollList.setHeight(getHeight());
	}

	public final void resetLayout() {
		setWidth(LayoutManager.getWidth());
		setHeight(LayoutManager.toMinPixels(0.2f));
		setX(0);
		setY(0);
	}

	public void setScores(Array<HighScoreEntry> scores) {
		scrollList.loadScoresAsync(scores);
	}

	@Override
	public boolean isWithinBounds(float delta) {
		FrameClock.update();
		boolean stillProgressing = super.isWithinBounds(delta);

		//Show dialog when box has been ticked and sync is complete
		if (!isVisible() && MileLiaGame.getStorage().isHighScoresEnabled() && !FacebookSyncManager.isSyncing()) {
			setVisible(true);
			scrollList.setScores(LevelSelectScreen.buildHighScores());
			init();
		}

		//Check if scrolling needs to be done
		if (scrollDelta > 0) {
			// Moves at most scrollSpeed × delta toward the target, e.g. speed 500 at delta 0.016
			// moves 8 per call, so a distance of 50 takes 7 calls. Reaching minOffsetX ends the
			// scroll early, and returning true while moving reports the dialog as still
			// progressing.
			float step = Math.min(delta * scrollList.scrollSpeed, scrollDelta);
			scrollList.offsetX = Math.min(scrollList.offsetX + step, scrollList.minOffsetX);
			scrollDelta -= step;
			if (scrollList.offsetX >= scrollList.minOffsetX || scrollDelta < 0)
				scrollDelta = 0;

			return true;
		} else if (scrollDelta < 0) {
			float step = Math.min(delta * scrollList.scrollSpeed, -scrollDelta);
			scrollList.offsetX = Math.max(scrollList.offsetX - step, scrollList.maxOffsetX);
			scrollDelta += step;
			if (scrollList.offsetX <= scrollList.maxOffsetX || scrollDelta > 0)
				scrollDelta = 0;

			return true;
		}

		return stillProgressing;
	}

	@Override
	public void requestClose() {
		// Only sets closing and does not call the base requestClose.
		closing = true;
	}
}
