/*
 * Shows one achievement as a meter bubble: the inherited meter, then the achievement's icon,
 * greyed while the achievement is not achieved. Each isWithinBounds pass copies the achievement's
 * fraction into progress before the superclass runs, so the meter tracks the data. Drawing is
 * skipped when an AchievementsScreen parent has scrolled the bubble out of view.
 */
package app.control;

import achievements.Achievement;
import app.screens.AchievementsScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import ui.stage.NestedControl;

public class BubbleControl  extends  MeterControl {

	
	public float iconWidth;
	public float iconHeight;
	
	public Achievement data;
	
	public BubbleControl(NestedControl parent, Achievement data, float height) {
		super(parent, height);
		this.data = data;
	}
	
	@Override
	public void drawContent(SpriteBatch batch, float delta) {
		if (isOffscreen()) return;
		
		super.drawContent(batch, delta);
		
		if (!isUnlocked()) {
			// The disabled shader stays set only for the icon draw; it is cleared again below.
			batch.setShader(MileLiaGame.getShaders().getDisabledShader());
		}
		// render achievement icon
		data.getRenderer().render(batch, this, bounds.rect.x + getWidth() * 0.15f, bounds.rect.y + getHeight() * 0.12f, iconWidth, iconHeight, data);

		if (!isUnlocked()) {
			// Null restores the batch's default shader, so later draws are not greyed.
			batch.setShader(null);
		}
	}
	
	@Override
	public void setWidthWithLayout(float width, TextureRegion image, boolean layout) {
		super.setWidthWithLayout(width, image, layout);
		// The icon takes 70% of the width and drawContent starts it 15% in, which leaves 15% on
		// each side and centres it.
		iconWidth = getWidth() * 0.7f;
		if (data == null) {
			// With no achievement attached, the height keeps the default icon's aspect; otherwise
			// it keeps the aspect of the renderer's background.
			iconHeight = LayoutManager.convertWidth(iconWidth, view.defaultAchievementIcon);
		}
		else iconHeight = LayoutManager.convertWidth(iconWidth, data.getRenderer().background);
	}
	
	public boolean isOffscreen() {
		// A parent that is not an achievements screen has no scroll window, so the bubble counts
		// as visible.
		if (!isBoardAttached()) return false;
		// Each edge is tested against a window one layout size from the scroll offset; with
		// scrollY 100 and height 800, a bubble whose y is above 900 is culled.
		if (getTop() < getBoard().getScrollY()) return true;
		if (getY() > getBoard().getScrollY() + LayoutManager.getHeight()) return true;
		if (getX() > getBoard().getScrollX() + LayoutManager.getWidth()) return true;
		if (getRight() < getBoard().getScrollX()) return true;
		return false;
	}
	public final AchievementsScreen getBoard() {
		// Any other parent type throws ClassCastException, which is why isOffscreen checks
		// isBoardAttached first.
		return (AchievementsScreen) parent;
	}
	@Override
	public boolean isWithinBounds(float delta) {
		updateData();
		return super.isWithinBounds(delta);
	}
	public float getScale() {
		// A width of a quarter of the short side gives 1, and half the short side gives 2.
		return getWidth() / (LayoutManager.getShortSide() * 0.25f);
	}
	public boolean isUnlocked() {
		return data.isAchieved();
	}
	public void updateData() {
		progress = data.getFraction();
	}
	public boolean isBoardAttached() {
		return parent instanceof AchievementsScreen;
	}
	
	
	/** The text scale that fits the bubble at its current width. */
	public float recomputeSizes() {
		return getScale();
	}

	/** Whether the bubble stays upright when its parent turns. */
	public boolean keepUpright() {
		return false;
	}

	/** Whether the level controls shrink while the bubble shows. */
	public boolean shrinkLevelControls() {
		return true;
	}

	/** Removes the bubble. */
	public void requestClose() {
		remove();
	}
}
