/*
 * Draws a scrollable two-column conversation. The primary player's messages are right-aligned in
 * the left half and the secondary player's sit in the right half, merged into one top-to-bottom
 * order by creation time. Each frame, drawScrolledContent works from the top down: background
 * stripes, a centre divider, both names, the messages, a game-over line and then a tiled line
 * marker, with the running y passed from each step to the next. The scroll limit maxOffsetY is
 * only known once the messages are laid out, so it is set at the end of each frame and read by the
 * stripes and divider on the next.
 */
package com.brarito.control;

import app.assets.UiStyles;
import players.Player;
import app.job.Job;
import app.screens.DialogScreen;
import app.text.OutlinedText;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import java.util.Comparator;

public class ConversationControl extends ScrollableDialog
{
	public Rectangle lineClipBounds = new Rectangle();
	public OutlinedText textDrawer = new OutlinedText(UiStyles.wideTileStyle.getColor());

	public final float lineHeight, lineTileWidth;

	public final Player primaryMessages;
	public final Player secondaryMessages;

	/**
	 * Y of the tiled marker row. drawLineMarker sets it only while the top separator is in view,
	 * otherwise it keeps the value from an earlier frame, and drawLine reads it.
	 */
	public float lineY;

	public ConversationControl(DialogScreen parentScreen, NinePatchControl.DialogStyle style, float x, float y, Player storedPlayer, Player dummyPlayer)
	{
		super(parentScreen, style, x, y);
		this.primaryMessages = storedPlayer;
		this.secondaryMessages = dummyPlayer;

		// Both lists are sorted once here because the merge in drawMessages picks the earlier head
		// of each list and so needs both already ascending.
		sortByTime(storedPlayer);
		sortByTime(dummyPlayer);
		scrollY = true;
		lineHeight = LayoutManager.toMinPixels(0.1f);

		lineTileWidth = LayoutManager.convertHeight(lineHeight, BaseControl.assets.lineMarkerRegion);
	}

	/**
	 * Tiles stripes downward, starting 0.8 of a stripe below the top, until y passes one stripe
	 * below maxOffsetY, and draws only those whose scrolled position overlaps the view. It returns
	 * the y below the last stripe, which drawLineMarker uses as the base for lineY.
	 */
	public final float drawBackgroundStripes(SpriteBatch batch, float width, float stripeHeight) {
		float y = getTop() - stripeHeight * 0.8f;

		while (y > maxOffsetY - stripeHeight) {
			if (y - offsetY > getY() - stripeHeight &&
					y - offsetY < getTop())
				batch.draw(BaseControl.assets.stripeRegion,
					getX() + Dialog.getMargin() * 0.5f,
					y, width, stripeHeight);

			y -= stripeHeight;
		}

		return y;
	}

	public final float drawMessages(SpriteBatch batch, float stripeHeight, float y) {
		BaseControl.assets.outlinedFont.setStyle(UiStyles.wordStyle);
		BaseControl.assets.outlinedFont.setScale(0.8f);

		//Draw and scroll through stored messages and dummy messages
		Job nextStoredMessage = null, nextDummyMessage = null;
		// A two-way merge. Each pass takes one row, refills whichever head was consumed and draws
		// the older head, and an exhausted list counts as Long.MAX_VALUE so the other list carries
		// on. E.g. primary times 1 and 5 with secondary 3 give rows 1 (left), 3 (right), 5 (left),
		// and when times are equal the secondary message takes the row. The loop ends only once
		// both heads are null, after one more row step, so the returned y is a row below the last
		// message.
		for (int storedIndex = 0, dummyIndex = 0; true; ) {
			y -= stripeHeight;

			//Check next stored message
			if (nextStoredMessage == null)
				nextStoredMessage = itemAt(primaryMessages.getMessages(), storedIndex++);

			//Check next dummy message
			if (nextDummyMessage == null)
				nextDummyMessage = itemAt(secondaryMessages.getMessages(), dummyIndex++);

			//Draw whichever message was created first
			long storedMessageTime = nextStoredMessage == null ? Long.MAX_VALUE : nextStoredMessage.getCreatedAt();
			long dummyMessageTime = nextDummyMessage == null ? Long.MAX_VALUE : nextDummyMessage.getCreatedAt();

			if (storedMessageTime < dummyMessageTime) {
				if (y - offsetY < getTop() + stripeHeight &&
						y - offsetY > getY()) {
					// Measured at 0.45 of the width so the text can be right-aligned, ending one
					// margin left of the centre line.
					com.badlogic.gdx.graphics.g2d.GlyphLayout bounds = BaseControl.assets.outlinedFont.getWrappedBounds(nextStoredMessage.getPath(), getWidth() * 0.45f);
					textDrawer.draw(batch, nextStoredMessage.getLabel(), nextStoredMessage.getPath(), BaseControl.assets.outlinedFont,
							getX() + getWidth() * 0.5f - bounds.width - Dialog.getMargin(), y);
				}

				nextStoredMessage = null;
			} else if (nextDummyMessage != null) {
				if (y - offsetY < getTop() + stripeHeight &&
						y - offsetY > getY()) {
					com.badlogic.gdx.graphics.g2d.GlyphLayout bounds = BaseControl.assets.outlinedFont.getWrappedBounds(nextDummyMessage.getPath(), getWidth() * 0.45f);
					textDrawer.draw(batch, nextDummyMessage.getLabel(), nextDummyMessage.getPath(), BaseControl.assets.outlinedFont,
							getX() + getWidth() * 0.5f + Dialog.getMargin(), y);
				}

				nextDummyMessage = null;
			}
			else
			break;
		}

		return y;
	}

	public final void sortByTime(Player storedPlayer) {
		Array<Job> messages = storedPlayer.getMessages();
		messages.sort(new Comparator<Job>() {
			@Override
			public int compare(Job o1, Job o2) {
				return (int) (o1.getCreatedAt() - o2.getCreatedAt());
			}
		});
	}

	@Override
	public void drawScrolledContent(SpriteBatch batch, float parentAlpha) {
		float lineWidth = getWidth() - Dialog.getMargin();
		float separatorHeight = LayoutManager.convertWidth(lineWidth, BaseControl.assets.stripeRegion);
		float line_separatorHeight = LayoutManager.convertWidth(lineWidth, BaseControl.assets.separatorRegion);
		// A message row is a quarter of a background stripe, since drawBackgroundStripes receives
		// the full separatorHeight.
		float stripeHeight = separatorHeight / 4.0f;

		//Draw horizontal stripes
		float stripesEnd = drawBackgroundStripes(batch, lineWidth, separatorHeight);

		//Draw backdrop
		drawBackdrop(batch);

		//Draw players
		float y = getY() + getHeight() - Dialog.getMargin();
		drawParticipants(batch, stripeHeight, y);

		//Draw player messages
		y -= stripeHeight * 0.7f;
		y = drawMessages(batch, stripeHeight, y);

		//Draw GAME OVER text
		y -= stripeHeight * 0.4f;
		drawGameOver(batch, y);

		//Draw line marker
		minOffsetY = 0.0f;
		// Two rows of room are left under the game-over text before the scroll limit is taken as
		// the distance from the content end to the control's bottom.
		y -= stripeHeight * 2.0f;
		maxOffsetY = y - getY();
		drawLineMarker(batch, lineWidth, separatorHeight, line_separatorHeight, stripesEnd);
	}

	/**
	 * Returns null past the end, which drawMessages treats as an exhausted list.
	 */
	public final Job itemAt(Array<Job> messages, int i) {
		return (i < messages.size ? messages.get(i) : null);
	}

	public final void drawLineMarker(SpriteBatch batch, float lineWidth, float separatorHeight,
								float line_separatorHeight, float y)
	{
		// True when offsetY > -0.27 separator heights. When it is false, neither the separator nor
		// lineY is updated, but drawLine still runs with the earlier lineY.
		if (getTop() - line_separatorHeight * 0.27f - offsetY < getTop()) {
			batch.draw(BaseControl.assets.separatorRegion,
				getX() + Dialog.getMargin() * 0.5f,
				getTop() - line_separatorHeight * 0.27f,
				lineWidth, line_separatorHeight);

			lineY = y + separatorHeight;
		}

		drawLine(batch);
	}

	public final void drawGameOver(SpriteBatch batch, float y) {
		if (y - offsetY > getY()) {
			BaseControl.assets.outlinedFont.setStyle(UiStyles.noteStyle);
			BaseControl.assets.outlinedFont.drawWrapped(batch, MileLiaGame.getString("Game_Over"),
					getX(), y,
					getWidth(), 1, false, true);
		}
	}

	public final void drawLine(SpriteBatch batch) {
		if (lineY - offsetY < getY() - lineHeight)
			//Skip when the line marker is scrolled out of view
			return;

		float x = getX() + Dialog.getMargin() * 0.5f;
		float y = lineY - offsetY;
		float end = getWidth() + x - Dialog.getMargin();
		lineClipBounds.set(x, y, end - x, lineHeight);

		// Flushing before the push keeps earlier batched draws out of the clip, and flushing
		// before the pop makes the queued tiles render inside it. pushScissors returns false for
		// an empty area, and then nothing is drawn.
		batch.flush();
		if (ScissorStack.pushScissors(lineClipBounds)) {
			// Whole tiles are laid from the left until the start passes the end, so the last one
			// can overrun. E.g. a 100-wide row with 30-wide tiles gets four tiles covering 120,
			// and the clip trims the last 20.
			while (x < end) {
				batch.draw(BaseControl.assets.lineMarkerRegion,
					x, lineY, lineTileWidth, lineHeight);
				x += lineTileWidth;
			}

			batch.flush();
			ScissorStack.popScissors();
		}
	}

	public final void drawParticipants(SpriteBatch batch, float stripeHeight, float y) {
		if (y - offsetY < getTop() + stripeHeight) {
			BaseControl.assets.outlinedFont.setStyle(UiStyles.ribbonStyle);
			com.badlogic.gdx.graphics.g2d.GlyphLayout measurements =
					BaseControl.assets.outlinedFont.getWrappedBounds(
					primaryMessages.getName(),
					getWidth() * 0.4f);
			BaseControl.assets.outlinedFont.drawWrapped(batch, primaryMessages.getName(),
					getX(), y, getWidth() * 0.5f, 1, false, true);

			BaseControl.assets.outlinedFont.setStyle(UiStyles.ribbonStyle);
			measurements = BaseControl.assets.outlinedFont.getWrappedBounds(secondaryMessages.getName(), getWidth() * 0.4f);
			BaseControl.assets.outlinedFont.drawWrapped(batch, secondaryMessages.getName(),
					getX() + getWidth() * 0.5f, y, getWidth() * 0.5f, 1, false, true);
		}
	}

	public final void drawBackdrop(SpriteBatch batch) {
		float backdropWidth = LayoutManager.toMinPixels(0.0075f);

		// Half-transparent grey tint for the centre divider, reset to white afterwards so later
		// draws are untinted.
		batch.setColor(0.5f, 0.5f, 0.5f, 0.5f);
		batch.draw(BaseControl.assets.pixelTexture,
				getX() + (getWidth() - backdropWidth) * 0.5f,
				getY() + maxOffsetY + Dialog.getMargin() * 4.0f,
				backdropWidth, getHeight() -
				maxOffsetY - Dialog.getMargin() * 4.0f
				);
		batch.setColor(Color.WHITE);
	}

	/** The panel lives on the screen, not in its dialog: closing the dialog closes it too. */
	public void reset() {
		requestClose();
	}
}
