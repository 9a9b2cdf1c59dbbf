package icons;

import app.assets.UiStyles;
import app.text.OutlinedFont;
import assets.Assets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.MileLiaGame;
import json.objects.storage.level.LevelStructure;

/**
 * The look of one level group on the level screens: background colour, the level icons by jars
 * won, the lock, the tile after the last level and the number styles. Timed levels have their
 * own icons; the other groups share the untimed ones.
 */
public class LevelAssets {

	public static final Color untimedBackground = new Color(0x8FD3F4FF);
	public static final Color timedBackground = new Color(0xF4C27FFF);

	public final Color backgroundColor;
	public final TextureRegion defaultIcon;
	public final TextureRegion oneStarIcon;
	public final TextureRegion twoStarIcon;
	public final TextureRegion threeStarIcon;
	public final TextureRegion lockIcon;
	public final TextureRegion endRegion;
	public final OutlinedFont.Style enabledStyle;
	public final OutlinedFont.Style disabledStyle;

	public LevelAssets(LevelStructure.LevelTypeGroup group) {
		Assets assets = MileLiaGame.getAssets();
		if (group == LevelStructure.LevelTypeGroup.TIMED) {
			backgroundColor = timedBackground;
			defaultIcon = assets.cellEmptyTimed;
			oneStarIcon = assets.cell1thirdTimed;
			twoStarIcon = assets.cell2thirdsTimed;
			lockIcon = assets.lockTimed;
			endRegion = assets.cellEmptyJarsTimed;
		} else {
			backgroundColor = untimedBackground;
			defaultIcon = assets.cellEmpty;
			oneStarIcon = assets.cell1third;
			twoStarIcon = assets.cell2thirds;
			lockIcon = assets.lock;
			endRegion = assets.emptyJars;
		}
		threeStarIcon = assets.cellFull;
		enabledStyle = UiStyles.tileStyle;
		disabledStyle = UiStyles.subtitleStyle;
	}
}
