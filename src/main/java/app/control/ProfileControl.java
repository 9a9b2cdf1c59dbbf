/*
 * Draws a profile card for an AchievementSection on a scrollable screen: the image fills the
 * bounds, with the name and label centred over it. Both draw passes skip the card when it lies
 * outside the horizontal scroll window; vertical position is not checked.
 */
package app.control;

import achievements.AchievementSection;
import app.assets.UiStyles;
import app.screens.ScrollableScreen;
import app.text.OutlinedFont;
import app.text.Renderable;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import ui.stage.NestedControl;

public class ProfileControl   extends BaseControl      implements   Renderable {
	
	public OutlinedFont font = MileLiaGame.getAssets().outlinedFont;
	public AchievementSection player;
	public TextureRegion image;
	public ScrollableScreen scrollScreen;
	
	public ProfileControl(NestedControl parent, AchievementSection data, float height, TextureRegion image) {
		super(parent);
		player = data;
		// Sizing runs before the image field is set, so it uses the image passed in.
		setWidthWithLayout(height, image, true);
		this.image = image;
		// The screen must be a ScrollableScreen, or this cast throws ClassCastException.
		scrollScreen = (ScrollableScreen) screen;
	}
	@Override
	public void drawContent(SpriteBatch batch, float delta) {
		if (getX() > scrollScreen.getScrollX() + LayoutManager.getWidth()) return; // offscreen right
		if (getRight() < scrollScreen.getScrollX()) return; // offscreen left
		
		
		batch.draw(image, bounds.rect.x, bounds.rect.y, bounds.rect.width, bounds.rect.height);
	}
	
	@Override
	public void renderWithAlpha(SpriteBatch batch, float alpha) {
		if (getX() > scrollScreen.getScrollX() + LayoutManager.getWidth()) return; // offscreen right
		if (getRight() < scrollScreen.getScrollX()) return; // offscreen left
		
		// The font is shared from the game assets, so setting the style here also changes it for
		// other users of that font.
		font.setStyle(UiStyles.infoStyle);
		
		
		
		// The name is fitted to 95% of the width and centred near the top, at 91% of the height.
		// The label is not fitted and is centred at mid-height.
		GlyphLayout layout = font.layoutFitted(player.getName(), getWidth() * 0.95f);
		font.drawAligned(batch, player.getName(), getX() + (getWidth() - layout.width) * 0.5f, getY() + getHeight() * 0.91f);
		GlyphLayout rank = font.layoutText(player.getLabel());
		font.drawAligned(batch, player.getLabel(), getX() + (getWidth() - rank.width) * 0.5f, getY() + getHeight() * 0.5f);
	}
	public TextureRegion getImage() {
		return image;
	}
}
