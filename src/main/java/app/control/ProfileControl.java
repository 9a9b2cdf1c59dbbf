package app.control;

import achievements.AchievementSection;
import app.assets.UiStyles;
import app.screens.ScrollableScreen;
import app.text.OutlinedFont;
import app.text.Renderable;
import com.badlogic.gdx.graphics.g2d.d_2;
import com.badlogic.gdx.graphics.g2d.j_2;
import com.badlogic.gdx.graphics.g2d.l_2;
import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import ui.stage.NestedControl;

public class ProfileControl   extends BaseControl      implements   Renderable {
	
	public OutlinedFont font = MileLiaGame.getGameSession().outlinedFont;
	public AchievementSection player;
	public l_2 image;
	public ScrollableScreen scrollScreen;
	
	public ProfileControl(NestedControl parent, AchievementSection data, float height, l_2 image) {
		super(parent);
		player = data;
		// Receives the image as an argument, since the field is assigned only afterwards.
		setWidthWithLayout(height, image, true);
		this.image = image;
		// The owning screen must be a ScrollableScreen, or this cast throws.
		scrollScreen = (ScrollableScreen) screen;
	}
	@Override
	public void drawContent(j_2 batch, float delta) {
		// Only horizontal culling is done against the scrolled viewport.
		if (getX() > scrollScreen.getScrollX() + LayoutManager.getWidth()) return; // offscreen right
		if (getRight() < scrollScreen.getScrollX()) return; // offscreen left
		
		
		batch.B(image, BoundsHolder.a.x, BoundsHolder.a.y, BoundsHolder.a.width, BoundsHolder.a.height);
	}
	
	@Override
	public void renderWithAlpha(j_2 batch, float alpha) {
		if (getX() > scrollScreen.getScrollX() + LayoutManager.getWidth()) return; // offscreen right
		if (getRight() < scrollScreen.getScrollX()) return; // offscreen left
		
		font.setStyle(UiStyles.infoStyle);
		
		
		
		// The name is fitted to 95% of the width, while the label below is not fitted.
		d_2 layout = font.layoutFitted(player.getName(), getWidth() * 0.95f);
		// Centres text using its laid-out width: x + (width - textWidth) / 2.
		font.drawAligned(batch, player.getName(), getX() + (getWidth() - layout.d) * 0.5f, getY() + getHeight() * 0.91f);
		d_2 rank = font.layoutText(player.getLabel());
		font.drawAligned(batch, player.getLabel(), getX() + (getWidth() - rank.d) * 0.5f, getY() + getHeight() * 0.5f);
	}
	public l_2 getImage() {
		return image;
	}
}
