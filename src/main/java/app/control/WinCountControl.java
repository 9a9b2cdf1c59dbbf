/*
 * Draws how many wins of the kind selected by countKey the current player has in the current
 * session for the current game. It shows a row of win icons, squeezed together when slightly too
 * wide, or one icon with an "xN" label when there are many. All data is fetched from the
 * multiplayer client on each draw, so nothing is kept between frames.
 */
package app.control;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import json.objects.storage.PlayerVsPlayerStats;
import json.objects.storage.PlayerVsPlayerStatsForGameType;
import app.assets.UiStyles;
import ui.stage.NestedControl;
import milelia.multiplayer.MileLiaMultiplayerClient;

/**
 * UI control that renders a row of win icons or a compact text label for a named win type.
 */
public class WinCountControl extends BaseControl {

    public final String countKey;

    /**
     * Creates a win count display with the given type key and bounds.
     */
    public WinCountControl(NestedControl parentControl, String countKey, float width, float height) {
        super(parentControl);
        this.countKey = countKey;
        setWidth(width);
        setHeight(height);
    }

    /**
     * Draws one icon per win, or a single icon with an "xN" label when the icons do not fit.
     */
    @Override
    public void drawContent(SpriteBatch b, float parentAlpha) {
        MileLiaMultiplayerClient c = MileLiaMultiplayerClient.getInstance();
        PlayerVsPlayerStats stats = c.getCurrentPlayerStats();
        if (stats != null && c.getCurrentGame() != null) {
            // Session stats are looked up by the current game's display name; with no entry, no
            // stats or no current game, nothing is drawn.
            PlayerVsPlayerStatsForGameType pgs = stats.currentSession().get(c.getCurrentGame().getDisplayName());
            if (pgs == null) {
                return;
            }
            float height = getHeight();
            // Icon width follows the first win icon's aspect ratio at the control height.
            float winWidth = LayoutManager.convertHeight(height, assets.winIcons[0]);
            int count = pgs.getWinCount(countKey);
            float minRequiredWidth = count * winWidth;
            // Falls back to a single labelled icon when the row would need more than 130 percent
            // of the width or there are more than six wins; a count of 0 draws nothing.
            int displayCount = minRequiredWidth > getWidth() * 1.3f || count > 6 ? 1 : count;
            float missingWidth;
            float totalWidth;
            if (minRequiredWidth > getWidth()) {
                // Between 100 and 130 percent of the width, icons overlap to fill it exactly.
                // Example: width 100, icon 30 and four wins need 120, so the step is (100 - 120) /
                // 3 + 30, about 23.3, placing icons at 0, 23.3, 46.7 and 70.
                missingWidth = (getWidth() - displayCount * winWidth) / ((float)displayCount - 1);
                totalWidth = getWidth();
                missingWidth += winWidth;
            } else {
                totalWidth = minRequiredWidth;
                missingWidth = winWidth;
            }
            if (displayCount == count) {
                float xPos = (getWidth() - totalWidth) * 0.5f;
                for (int i = 0; i < displayCount; i++) {
                    b.draw(assets.winIcons[0], getX() + xPos + i * missingWidth, getY(), winWidth, height);
                }
            } else {
                String text = "x" + count;
                BaseControl.textRenderer.setStyle(UiStyles.tileAltStyle);
                // Text scale is the height divided by 100; icon and text are centered together
                // horizontally, and the baseline is offset so the glyphs sit centered vertically.
                BaseControl.textRenderer.setScale(getHeight() / 100);
                GlyphLayout gl = BaseControl.textRenderer.layout(text);
                float xPos = (getWidth() - (gl.width + winWidth)) * 0.5f;
                b.draw(assets.winIcons[0], getX() +  xPos, getY(), winWidth, height);
                float textHeight = (getHeight() - gl.height) * 0.5f;
                BaseControl.textRenderer.draw(b, text, getX() + xPos + winWidth, getY() + gl.height + textHeight);
            }
        }
    }
}
