/*
 * A button with the world ranking image and the localised "Ranking" label, drawn at 3.5 times
 * scale with the font at 0.9.
 */
package app.control;

import app.assets.UiStyles;
import com.brarito.milelia.MileLiaGame;
import ui.stage.NestedControl;

public class RankingButton extends TextButton {
    public RankingButton(NestedControl parent) {
        super(parent, MileLiaGame.getAssets().worldRanking, MileLiaGame.getString("Ranking"), 0.15f);
        setTextColor(UiStyles.accentStyle);
        scaleX = scaleY = 3.5f;
        fontScale = 0.9f;
    }

}
