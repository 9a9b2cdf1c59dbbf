/*
 * Lets the player choose between the untimed and timed level groups. A badge with a Play button
 * opens the untimed list, and an icon with a second Play button opens the timed list; that button
 * stays disabled until the levels report timed play unlocked, which updateState polls. onFirstShow
 * builds the controls, 20 bee bubbles per group and the texts; onResize then lays everything out
 * by orientation and places the bubbles. Each frame draws the header texts, a clipped progress
 * overlay while locked, the bubbles and the buttons, while updateState respawns idle bubbles.
 */
package app.screens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.control.SpriteControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.MainMenuScreen;

import json.objects.storage.level.LevelStructure;

import app.assets.UiStyles;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.TextButton;
import app.control.TiledControl;
import app.enemy.BeeControl;
import app.text.GradientLabel;
import app.text.OutlinedFont;
import app.util.Rng;

public class LevelTypeSelectionScreen extends FloatingItemsScreen {

	public TiledControl titleLabel;
	public final GradientLabel font = MileLiaGame.getAssets().gradientFont;
	public final OutlinedFont bodyFont = MileLiaGame.getAssets().outlinedFont;
	public Rectangle clipRect = new Rectangle();
	/**
	 * The fraction of the 30 jars collected, capped at 1; drawProgressBar clips the overlay to the
	 * part of the icon above this fraction.
	 */
	public float scrollOffset;

	public Array<BeeControl> untimedBees = new Array<BeeControl>(false, 20);
	public Array<BeeControl> timedBees = new Array<BeeControl>(false, 20);
	public AnimatedButton backButton;
	public SpriteControl beeBadge;
	public SpriteControl beeIcon;
	/**
	 * 31.5% of the badge width, set in onResize; it sizes the texts, buttons, bubbles and bubble
	 * scatter.
	 */
	public float buttonWidth;
	public TextButton playButton;
	public TextButton timedPlayButton;
	public String[] beeHiveLines;
	public String[] busyBeeHiveLines;
	/**
	 * 0.9 in landscape and 1.0 in portrait, applied as a multiplier to every font scale.
	 */
	public float scale = 1f;
	public String unlockText;
	public boolean splitUnlocked;

	@Override
	public String getScreenName() {
		return "LevelTypeSelectionScreen";
	}

	/**
	 * Users with split levels always get this screen. Others get the combined ALL level list when
	 * timed is true, or the main menu when it is false; LevelSelectScreen's back actions pass
	 * false.
	 */
	public static void openLevelSelect(boolean timed) {

		if (timed) {
			if (MileLiaGame.getPlatform().getUser().hasSplitLevels()) {
				MileLiaGame.getCurrentGameScreen().transitionTo(new LevelTypeSelectionScreen());
			} else {
				MileLiaGame.getCurrentGameScreen().transitionTo(new LevelSelectScreen(LevelStructure.LevelTypeGroup.ALL));
			}
		} else {
			if (MileLiaGame.getPlatform().getUser().hasSplitLevels()) {
				MileLiaGame.getCurrentGameScreen().transitionTo(new LevelTypeSelectionScreen());
			} else {
				MileLiaGame.getCurrentGameScreen().transitionTo(new MainMenuScreen());
			}
		}
	}

	@Override
	public void onFirstShow() {

		super.onFirstShow();

		// Example: 12 jars gives 0.4, and 45 jars is capped at 1.0.
		scrollOffset = Math.min(MileLiaGame.getLevels().getJarCount() / 30.0f, 1.0f);

		beeBadge = new SpriteControl(this, Assets.beeBadgeRegion, LayoutManager.toMinPixels(1.88f));
		beeIcon = new SpriteControl(this, Assets.beeIconRegion, LayoutManager.toMinPixels(0.598f));

		// Matches the badge height to the icon's height, keeping the badge region's proportions.
		beeBadge.setHeightWithLayout(beeIcon.getHeight(), Assets.beeBadgeRegion, true);

		// top label
		titleLabel = new TiledControl(this, Assets.tileRegion, LayoutManager.getWidth(), LayoutManager.toMinPixels(0.15f));
		titleLabel.setVisible(false);

		playButton = new TextButton(this, Assets.buttonRegion, MileLiaGame.getString("Play"), 0.25f);
		playButton.setTextColor(UiStyles.buttonStyleGreen);
		playButton.setFontScaleFactor(1.8f);
		playButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl src) {
				transitionTo(new LevelSelectScreen(LevelStructure.LevelTypeGroup.UNTIMED));
				return true;
			}
		});
		// The Play buttons and back button are set invisible, and updateScreen draws them
		// directly; their input mode is set to ALWAYS.
		playButton.setVisible(false);
		playButton.setReceivesInput(BaseControl.ReceivesInput.ALWAYS);

		timedPlayButton = new TextButton(this, Assets.buttonRegion, MileLiaGame.getString("Play"), 0.25f);
		timedPlayButton.setTextColor(UiStyles.buttonStyleGreen);
		timedPlayButton.setFontScaleFactor(1.8f);
		timedPlayButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl src) {
				transitionTo(new LevelSelectScreen(LevelStructure.LevelTypeGroup.TIMED));
				return true;
			}
		});
		timedPlayButton.setVisible(false);
		timedPlayButton.setReceivesInput(BaseControl.ReceivesInput.ALWAYS);

		// back button
		backButton = new AnimatedButton(this, Assets.backIcon, 0.15f);
		backButton.addListener(new ControlListener() {

			@Override
			public boolean onRelease(BaseControl src) {
				transitionTo(new MainMenuScreen());
				return true;
			}
		});

		backButton.setVisible(false);
		backButton.setReceivesInput(BaseControl.ReceivesInput.ALWAYS);

		// The lock state is read once here; updateState enables the timed button when it flips.
		splitUnlocked = MileLiaGame.getLevels().isTimedUnlocked();
		if (!splitUnlocked) {
			timedPlayButton.setEnabled(false);
		}

		// Twenty pairs are made: untimed bubbles use particle scale 0.2 and timed ones 2.0.
		for (int i = 0; i < 20; ++i) {
			BeeControl bee = createLevelBubble(0.2f);
			untimedBees.add(bee);

			bee = createLevelBubble(2.0f);
			timedBees.add(bee);
		}

		// Must run before the first updateScreen, because the draw methods index these text
		// arrays.
		loadTexts();
	}

	@Override
	public void updateScreen(float gameTime_in) {
		super.updateScreen(gameTime_in);

		// The header is drawn unclipped here; drawProgressBar draws it a second time inside its
		// clip while locked.
		drawHeader(false);

		if (!splitUnlocked) {
			drawProgressBar();
		}

		updateBubbles(untimedBees, gameTime_in, getUntimedX(), getUntimedY());

		if (splitUnlocked) {
			updateBubbles(timedBees, gameTime_in, getTimedX(), getTimedY());
		}

		backButton.drawContent(renderer, gameTime_in);
		playButton.draw(renderer, gameTime_in);
		playButton.renderWithAlpha(renderer, 1f);

		// The timed Play button is drawn only once it is enabled.
		if (timedPlayButton.isEnabled()) {
			timedPlayButton.draw(renderer, gameTime_in);
			timedPlayButton.renderWithAlpha(renderer, 1f);
		}

		titleLabel.drawContent(renderer, gameTime_in);
	}

	@Override
	public boolean updateState(float gameTime_in) {

		// check if the split is unlocked
		if (!splitUnlocked) {
			if (MileLiaGame.getLevels().isTimedUnlocked()) {
				splitUnlocked = true;

				timedPlayButton.setEnabled(true);
			}
		}

		placeBubbles(untimedBees, getUntimedX(), getUntimedY());

		// check if we need to spawn flying bubbles for the timed levels
		if (splitUnlocked) {
			placeBubbles(timedBees, getTimedX(), getTimedY());
		}

		return super.updateState(gameTime_in);
	}

	@Override
	public void onResize(int width, int height) {
		super.onResize(width, height);

		titleLabel.setHeight(LayoutManager.toMinPixels(0.12f));
		titleLabel.setWidth(LayoutManager.getWidth());

		if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
			{
				beeBadge.setWidthWithLayout(LayoutManager.toMinPixels(1.88f), Assets.beeBadgeRegion, true);
				buttonWidth = beeBadge.getWidth() * 0.315f;
				beeIcon.setWidthWithLayout(LayoutManager.toMinPixels(0.598f), Assets.beeIconRegion, true);

				// w is one third of the width left after two icon widths. Example: width 1920 and
				// icon 400 give w 373.33, so the icon's right edge sits at 1546.67.
				float w = (LayoutManager.getWidth() - beeIcon.getWidth() * 2) / 3.0f;

				beeIcon.setRight(LayoutManager.getWidth() - w);
				beeIcon.setY(titleLabel.getHeight() * 0.5f);

				// The badge's x mirrors the icon's right-edge position from the other side, minus
				// 57.7% of the badge width, the offset where its text column starts.
				beeBadge.setX(LayoutManager.getWidth() - beeIcon.getRight() - beeBadge.getWidth() * 0.577f);
				beeBadge.setTop(LayoutManager.getHeight());
			}
			scale = 0.9f;
		} else {
			// In portrait, the badge and icon are sized from the screen height; the icon is
			// centred, and the badge is centred and then shifted left by 23.4% of its width.
			beeBadge.setHeightWithLayout(LayoutManager.getHeight() * 0.45f, Assets.beeBadgeRegion, true);
			buttonWidth = beeBadge.getWidth() * 0.315f;
			beeIcon.setWidthWithLayout(LayoutManager.getHeight() * 0.35f, Assets.beeIconRegion, true);
			beeIcon.setX((LayoutManager.getWidth() - beeIcon.getWidth()) * 0.5f);
			beeIcon.setY(titleLabel.getHeight() * 0.5f);

			beeBadge.setX(((LayoutManager.getWidth() - beeBadge.getWidth()) * 0.5f) - beeBadge.getWidth() * 0.234f);
			beeBadge.setTop(LayoutManager.getHeight());

			scale = 1.0f;
		}

		// The button is half of buttonWidth wide and is centred in the buttonWidth column that
		// starts at 57.7% of the badge width, 17% up the badge.
		playButton.setWidthWithLayout(buttonWidth * 0.5f, Assets.buttonRegion, true);
		playButton.setX(beeBadge.getX() + beeBadge.getWidth() * 0.577f + (buttonWidth - playButton.getWidth()) * 0.5f);
		playButton.setY(beeBadge.getY() + beeBadge.getHeight() * 0.17f);
		timedPlayButton.setWidthWithLayout(playButton.getWidth(), Assets.buttonRegion, true);
		// Uses playButton's width to centre the timed button on the icon, 27% up its height.
		timedPlayButton.setX(beeIcon.getX() + (beeIcon.getWidth() - playButton.getWidth()) * 0.5f);
		timedPlayButton.setY(beeIcon.getY() + beeIcon.getHeight() * 0.27f);

		backButton.setX(margin);
		backButton.setTop(LayoutManager.getHeight() - margin);

		// Bubbles are resized to 8% of buttonWidth and re-placed at the group anchors, because the
		// anchors move with the layout.
		for (BeeControl bee : untimedBees) {
			bee.setWidth(buttonWidth * 0.08f);
			placeBubble(bee, getUntimedX(), getUntimedY());
		}

		for (BeeControl bee : timedBees) {
			bee.setWidth(buttonWidth * 0.08f);
			placeBubble(bee, getTimedX(), getTimedY());
		}
	}

	public final BeeControl createLevelBubble(float scale_in) {
		BeeControl bubble = new BeeControl(this);
		bubble.setVisible(false);
		bubble.scaleParticles(scale_in);
		return bubble;
	}

	public final void drawInstructions(boolean forceRefresh) {

		// The shadow is drawn only for the clipped pass that drawProgressBar makes while the timed
		// group is locked.
		if (!splitUnlocked && forceRefresh) {
			font.drawShadow();
		}

		// Starts 67% up the icon; the second line goes below the first by 1.25 times the first
		// line's height. busyBeeHiveLines needs at least two entries.
		float y = beeIcon.getY() + beeIcon.getHeight() * 0.67f;

		// scale the font appropriately
		font.fontCache.getFont().scale(beeIcon.getWidth() / 400.0f * scale);
		font.fitToWidth(busyBeeHiveLines[0], buttonWidth);
		y -= font.drawText(renderer, busyBeeHiveLines[0], beeIcon.getX(), y, beeIcon.getWidth(), Align.center, false, true).height * 1.25f;

		font.fontCache.getFont().scale(beeIcon.getWidth() / 300.0f * scale);
		font.fitToWidth(busyBeeHiveLines[1], buttonWidth);
		font.drawText(renderer, busyBeeHiveLines[1], beeIcon.getX(), y, beeIcon.getWidth(), Align.center, false, true);
	}

	public final void drawDescription() {

		font.applyStyle(UiStyles.labelGradientStyle);
		font.fontCache.getFont().scale(buttonWidth / 400.0f * scale);

		float y = beeBadge.getY() + beeBadge.getHeight() * 0.56f;

		com.badlogic.gdx.graphics.g2d.GlyphLayout bounds;
		// With two or more lines, only the first and last are drawn. With one line, it is measured
		// for spacing and then drawn once as the last line.
		if (beeHiveLines.length > 1) {
			font.fitToWidth(beeHiveLines[0], buttonWidth);
			bounds = font.drawText(renderer, beeHiveLines[0], beeBadge.getX() + beeBadge.getWidth() * 0.577f, y, buttonWidth, Align.center, false, true);
		} else {
			bounds = font.getBounds(beeHiveLines[0]);
		}

		y -= bounds.height * 1.25f;
		font.fontCache.getFont().scale(buttonWidth / 300.0f * scale);
		font.fitToWidth(beeHiveLines[beeHiveLines.length - 1], buttonWidth);
		font.drawText(renderer, beeHiveLines[beeHiveLines.length - 1], beeBadge.getX() + beeBadge.getWidth() * 0.577f, y, buttonWidth, Align.center, false, true);
	}

	public final void drawHeader(boolean refresh_label) {
		drawDescription();
		drawInstructions(refresh_label);
	}

	public final void placeBubble(final BeeControl bubble, float x, float y) {
		// Clears the bee's queued path and jumps it to the anchor, then queues a particle there
		// with a random start delay from Rng.nextScaledFloat(10).
		bubble.bounds.clear(); // clear the current bounds
		bubble.moveRaw(x, y);
		bubble.spawnParticle(x, y, false).delay = Rng.nextScaledFloat(10.0f);

		// generate some burst particles
		if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
			bubble.spawnBurst(2, x - LayoutManager.toMinPixels(0.2f), y - LayoutManager.toMinPixels(0.2f), LayoutManager.toMinPixels(0.4f), LayoutManager.toMinPixels(0.4f), false);

			// Landscape target: x is a random draw scaled to twice the width, minus the width,
			// plus the anchor x, at 1.5 times the screen height.
			x = Rng.nextScaledFloat(LayoutManager.getWidth() * 2) - LayoutManager.getWidth() + x;
			y = LayoutManager.getHeight() * 1.5f;

			bubble.spawnParticle(x, y, true);
		} else {
			bubble.spawnBurst(2, x - LayoutManager.toMinPixels(0.2f), y - LayoutManager.toMinPixels(0.3f), LayoutManager.toMinPixels(0.4f), LayoutManager.toMinPixels(0.4f), false);

			// Portrait target: 1.2 widths off the left or right side, chosen at random. Example:
			// width 1080 gives x of -1296 or 1296, with y within a random buttonWidth span around
			// the anchor.
			x = Rng.nextBoolean() ? -LayoutManager.getWidth() : LayoutManager.getWidth();
			x *= 1.2f;
			y = Rng.nextScaledFloat(buttonWidth * 2.0f) + y - buttonWidth;

			bubble.spawnParticle(x, y, true);
		}
	}

	public final void drawProgressBar() {

		// The clip covers the icon from scrollOffset up to its top. Example: icon 400 high at y
		// 100 with offset 0.4 gives clip y 260 and height 240.
		clipRect.set(beeIcon.getX(), beeIcon.getY() + beeIcon.getHeight() * scrollOffset, beeIcon.getWidth(), beeIcon.getHeight() * (1.0f - scrollOffset));
		// Flushing before pushing the scissor keeps sprites already batched from being clipped,
		// and the second flush draws the clipped sprites before the scissor is popped.
		renderer.flush();

		// libGDX returns false when the clipped area is empty, for example at scrollOffset 1, and
		// the clipped pass is then skipped.
		if (ScissorStack.pushScissors(clipRect)) {
			renderer.draw(Assets.highlightRegion, beeIcon.getX(), beeIcon.getY(), beeIcon.getWidth(), beeIcon.getHeight());

			drawHeader(true);

			renderer.flush();
			ScissorStack.popScissors();
		}

		bodyFont.setStyle(UiStyles.wideTileStyle);
		bodyFont.fontCache.getFont().scale(buttonWidth / 650.0f * scale);
		bodyFont.drawText(renderer, unlockText, beeIcon.getX(), beeIcon.getY() + beeIcon.getHeight() * 0.43f, beeIcon.getWidth(), Align.center, true, false);
	}

	public final float getUntimedX() {
		// The untimed bubbles gather at 72% across and 57% up the badge; the timed ones use 45%
		// and 71% of the icon.
		return beeBadge.getX() + beeBadge.getWidth() * 0.72f;
	}

	public final float getUntimedY() {
		return beeBadge.getY() + beeBadge.getHeight() * 0.57f;
	}

	public final float getTimedX() {
		return beeIcon.getX() + beeIcon.getWidth() * 0.45f;
	}

	public final float getTimedY() {
		return beeIcon.getY() + beeIcon.getHeight() * 0.71f;
	}

	@Override
	public boolean keyDown(int keycode_in) {
		boolean handled = super.keyDown(keycode_in);
		if (!handled) {
			if (keycode_in == Input.Keys.BACK || keycode_in == Input.Keys.DPAD_LEFT) {
				transitionTo(new MainMenuScreen());
				return true;
			}
		}
		return false;
	}

	public final void updateBubbles(Array<BeeControl> list_in, float gameTime_in, float baseX_in, float baseY_in) {
		float dist;

		for (BeeControl bee : list_in) {

			// skip bees whose particle is still delayed
			if (bee.bounds.peek() != null && bee.bounds.peek().delay > 0.0f) {
				continue;
			}

			// calculate the distance from the center and scale accordingly
			dist = Vector2.dst(bee.getMiddleY(), bee.getMiddleX(), baseX_in, baseY_in) / LayoutManager.getShortSide();

			if (dist < 0.01f) {
				// Within 1% of the short side from the anchor, the body shrinks linearly. Example:
				// a distance of 0.005 gives body scale 0.5.
				bee.setBodyScale(dist / 0.01f);
			} else {
				bee.setBodyScale(1);
			}

			bee.drawActor(renderer, gameTime_in);
		}
	}

	public final void loadTexts() {
		// Splits on LF or CRLF; the 30 in the unlock text matches the jar count used for
		// scrollOffset.
		beeHiveLines = MileLiaGame.getString("The_Bee_Hive").split("\\r?\\n");
		busyBeeHiveLines = MileLiaGame.getString("The_Busy_Bee_Hive").split("\\r?\\n");

		unlockText = MileLiaGame.getString("Are_you_a_busy_worker_bee") + "\r\n" + MileLiaGame.getFormattedString("Collect_{0}_jars_of_honey_to_unlock", 30);
	}

	public final void placeBubbles(Array<BeeControl> list_in, float x_in, float y_in) {
		// check if we need to spawn flying bubbles

		for (BeeControl bubble : list_in) {

			// skip bees that are still active
			if (bubble.bounds.isActive()) {
				continue;
			}

			if (LayoutManager.isInside(bubble.getMiddleY(), bubble.getMiddleX())) {
				placeBubble(bubble, x_in, y_in);
			} else {
				placeBubbleOff(bubble, x_in, y_in);
			}
		}
	}

	public final void placeBubbleOff(final BeeControl bubble, float x_in, float y_in) {

		// The start point is offset from the anchor by a random draw scaled to buttonWidth, minus
		// half of buttonWidth, on each axis; the bee then flies straight to the anchor.
		float startX = Rng.nextScaledFloat(buttonWidth) - buttonWidth * 0.5f + x_in;
		float startY = Rng.nextScaledFloat(buttonWidth) - buttonWidth * 0.5f + y_in;

		bubble.spawnParticle(startX, startY, false);
		bubble.spawnParticle(x_in, y_in, true);
	}
}
