package fonts;

import com.brarito.milelia.MileLiaGame;

/**
 * The text the fonts have drawn is kept as regions in the game's DynamicTextureCache, keyed by
 * the text. clear drops them, so text in a newly loaded language is drawn afresh.
 */
public class FontCache {

    public static void clear() {
        if (MileLiaGame.instance != null && MileLiaGame.getTextureCache() != null) {
            MileLiaGame.getTextureCache().clear();
        }
    }
}
