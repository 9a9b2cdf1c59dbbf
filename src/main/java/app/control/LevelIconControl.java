/*
 * Draws a level-select button for one Level on a scrollable screen. It shows a star icon chosen by
 * jars achieved, the level number, up to four friend avatars, a rank badge and a lock while the
 * button is disabled. Each isWithinBounds pass sets the enabled state from whether the level is
 * unlocked or the trial flag is set. Any tap opens a LevelIntroControl for the level. Drawing is
 * skipped when the icon lies outside the screen's scroll window.
 */
package app.control;

import app.assets.Palette;
import app.screens.DialogScreen;
import app.screens.ScrollableScreen;
import app.text.Renderable;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.control.LevelIntroControl;
import com.brarito.levels.Level;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import java.util.HashSet;
import json.objects.storage.User;
import icons.LevelAssets;

public class LevelIconControl extends AnimatedButton  implements  Renderable {
	
	public final LevelAssets assets;
	public Level level;
	/**
	 * These static sizes are computed once, when the class is initialised, from the LayoutManager
	 * values at that moment.
	 */
	public static final float iconSize = LayoutManager.toMinPixels(0.08f);
	public HashSet<User> earnedUsers = new HashSet<>();
	public static float iconScale = LayoutManager.toMinPixels(0.05f);
	/**
	 * The lock's drawn height keeps the aspect of the asset's lock region at iconScale width.
	 */
	public static float labelHeight = LayoutManager.convertWidth(iconScale, MileLiaGame.getAssets().lockRegion);
	public ScrollableScreen scrollScreen;

	public LevelIconControl(DialogScreen screen, Level level, float width, LevelAssets assets) {
		// The button's scale is passed as a fraction of the screen's short side.
		super(screen, MileLiaGame.getAssets().lightButton, width / LayoutManager.getShortSide());
		this.assets = assets;
		this.level = level;
		
		// The screen must be a ScrollableScreen, or this cast throws ClassCastException.
		scrollScreen = (ScrollableScreen) screen;
	}
	public void addUser(User user) {
		earnedUsers.add(user);
	}
	public Level getLevel() {
		return level;
	}
	public final void drawFriends(SpriteBatch batch) {
		float newX = bounds.rect.x + iconSize * 0.36f;
		float rowY = bounds.rect.y + iconSize * 0.5f;
		int i = 0;
		// The iteration order of a HashSet is unspecified, so which four friends appear is not
		// fixed.
		for (User user:earnedUsers) {
			i++;
			
			TextureRegion avatar = MileLiaGame.getSocialCache().getAvatar(user.getFacebookId());
			
			
			// Each avatar gets a frame 1.2 times its size, offset so that it surrounds the avatar.
			batch.draw(view.avatarFrame, newX - 0.1f * iconSize, rowY - 0.13f * iconSize, iconSize * 1.2f, iconSize * 1.2f);
			batch.draw(avatar, newX, rowY, iconSize, iconSize);
			newX += iconSize * 1.36f;
			// Avatars step by 1.36 icon sizes and wrap to a new row when the next one would pass
			// the right edge; with a width of 5 icon sizes, they start at 0.36, 1.72 and 3.08, and
			// the fourth wraps.
			if (newX + iconSize > getX() + getWidth()) {
				newX = bounds.rect.x + iconSize * 0.36f;
				rowY += iconSize * 1.36f;
			}
			if (i >= 4) break;
		}
	}
	public final void drawLevelBadge(SpriteBatch batch) {
		float altSize;
		// Only rank values 1 to 3 draw a badge, and each maps to rankBadges[value-1].
		if (level.getRank().value > 0 && level.getRank().value <= 3) {
			altSize = bounds.rect.width * 0.32f;
			// The badge is 32% of the width, centred horizontally and placed at 99% of the free
			// vertical space.
			batch.draw(view.rankBadges[level.getRank().value - 1], bounds.rect.x + (bounds.rect.width - altSize) * 0.5f, bounds.rect.y + (bounds.rect.height - altSize) * 0.99f, altSize, altSize);
		}
		
		if (!isEnabled()) batch.draw(assets.lockIcon, getX() + (getWidth() - iconScale) * 0.5f, getY() + (getHeight() - iconScale) * 0.875f, iconScale, labelHeight);
	}
	public void setLevel(Level level) {
		this.level = level;
	}
	@Override
	public void drawContent(SpriteBatch batch, float delta) {
		if (getTop() < scrollScreen.getScrollY()) return;
		if (getY() > scrollScreen.getScrollY() + LayoutManager.getHeight()) return;
		if (getX() > scrollScreen.getScrollX() + LayoutManager.getWidth()) return; // offscreen right
		if (getRight() < scrollScreen.getScrollX()) return; // offscreen left
		
		TextureRegion icon;
		// Jar counts of 1, 2 and 3 pick the matching star icon; any other count uses the default
		// icon.
		switch (level.getJarsAchieved()) {
		case 1:
			icon = assets.oneStarIcon;
			break;
		case 2:
			icon = assets.twoStarIcon;
			break;
		case 3:
			icon = assets.threeStarIcon;
			break;
		default:
			icon = level.unlocked ? assets.defaultIcon : assets.defaultIcon;
			break;
		}
		
		if (selected) batch.setColor(Palette.crimson);
		batch.draw(icon, bounds.rect.x, bounds.rect.y, bounds.rect.width, bounds.rect.height);
		// The crimson selection tint is reset to white so that later draws are not tinted.
		if (selected) batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
	}
	@Override
	public void renderWithAlpha(SpriteBatch batch, float alpha) {

		String label = level.levelNumber.toString();
		
		if (isEnabled()) view.outlinedFont.setStyle(assets.enabledStyle);
		else view.outlinedFont.setStyle(assets.disabledStyle);
		
		// The font's current scale is multiplied by the button scale and the pulse factors, so the
		// number pulses with the button.
		view.outlinedFont.font.getData().setScale(view.outlinedFont.font.getScaleX() * scale * pulseScaleX, view.outlinedFont.font.getScaleY() * scale * pulseScaleY);
		GlyphLayout textLayout = view.outlinedFont.layoutText(label);
		
		float labelY = getY() + getHeight() * 0.53f + textLayout.height * 0.5f;
		// Only draw the number while it lies inside the screen
		if (labelY >= screen.getOriginY() && labelY - textLayout.height <= screen.getTopEdge()) {
			view.outlinedFont.drawCached(batch, label, getX(), getY() + getHeight() * 0.53f + textLayout.height * 0.5f, getWidth(), 1, false, true);
		}
		drawFriends(batch);
		drawLevelBadge(batch);
	}
	
	@Override
	public boolean isWithinBounds(float delta) {
		
		// Trial versions enable every level, whether it is unlocked or not.
		setEnabled(level.unlocked || MileLiaGame.isTrialVersion());
		return super.isWithinBounds(delta);
	}
	@Override
	public boolean touchUpAt(int x, int y, int pointer, int button) {
		// Any release opens the intro and consumes the event; the screen must be a DialogScreen.
		new LevelIntroControl((DialogScreen) screen, level, null);
		return true;
	}

	/** Pulses the icon by the given amplitude (0.05 = 5%); 0 stops the pulse. */
	public void setHighlight(float amplitude) {
		setPulse(amplitude);
	}
}
