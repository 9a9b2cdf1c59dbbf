/*
 * Picks the bubble type earned by a word. The word length minus filledCount gives a remaining
 * count. Counts of 2 and up map straight to a type by threshold. Counts of 1 and 0 also look at
 * the bounding box of the word's tiles, and -1 depends on whether the current language allows
 * blanks.
 */
package app.assets;

import com.badlogic.gdx.utils.Array;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.milelia.MileLiaGame;

import json.objects.storage.level.BubbleType;

/**
 * Determines the bubble type earned by a word from its length and the spread of its tiles
 */
public class BubbleTypeResolver
{
    public static BubbleType resolveBubbleType(String wordChars, int filledCount, Array<LetterBlock> wordTiles)
    {
        // Example: an 8-letter word with filledCount 3 gives remaining 5, which falls through to
        // RED_TO_BOMB.
        int remaining = wordChars.length() - filledCount;
        BubbleType regionBubble = BubbleType.NONE;
        // Anything below -1 earns no bubble, so the branches below only see -1 and up.
        if (remaining < -1) return regionBubble;
        if (remaining >= 7) {
            regionBubble = BubbleType.BOMB_NUKE;
        } else if (remaining >= 6) {
            regionBubble = BubbleType.BOMB_RED_LINES;
        } else if (remaining >= 5) {
            regionBubble = BubbleType.RED_TO_BOMB;
        } else if (remaining >= 4) {
            regionBubble = BubbleType.EXPLODE_RED;
        } else if (remaining >= 3) {
            regionBubble = BubbleType.BOMB_LINES;
        } else if (remaining >= 2) {
            regionBubble = BubbleType.BOMB_8_HORIZ_VERT;
        } else {
            // The tile bounding box is only needed when remaining is 1 or less. Each min starts at
            // the largest int and each max at the smallest, so the first tile sets both.
            int minR = Integer.MAX_VALUE, minC = Integer.MAX_VALUE;
            int maxR = Integer.MIN_VALUE, maxC = Integer.MIN_VALUE;
            int maxValue = Integer.MIN_VALUE;
            for (int t = 0; t < wordTiles.size; t++) {
                LetterBlock tile = wordTiles.get(t);
                int row = tile.getRow();
                int col = tile.getColumn();
                maxR = Math.max(maxR, row);
                minR = Math.min(minR, row);
                maxC = Math.max(maxC, col);
                minC = Math.min(minC, col);
                maxValue = Math.max(tile.getValue(), maxValue);
            }
            if (remaining >= 1) {
                // Height and width are row and column spans, not tile counts. Example: rows 0 to 4
                // and columns 2 to 3 give height 4 and width 1, so BOMB_8_HORIZ.
                int height = maxR - minR;
                int width = maxC - minC;
                if (height >= 4 && width >= 4)
                    regionBubble = BubbleType.BOMB_8_HORIZ_VERT;
                else if (height >= 4)
                    regionBubble = BubbleType.BOMB_8_HORIZ;
                else if (width >= 4)
                    regionBubble = BubbleType.BOMB_8_VERT;
                else
                    regionBubble = BubbleType.BOMB_8;
            } else if (remaining >= 0) {
                int height = maxR - minR;
                int width = maxC - minC;
                if (height >= 4 && width >= 4)
                    regionBubble = BubbleType.BOMB_HORIZ_VERT;
                else if (height >= 4)
                    regionBubble = BubbleType.BOMB_HORIZ;
                else if (width >= 4)
                    regionBubble = BubbleType.BOMB_VERT;
                else
                    regionBubble = BubbleType.BOMB_4;
            } else if (remaining >= -1) {
                // At -1 the result depends on the blank setting held by the game's language
                // manager.
                if (MileLiaGame.getLanguageManager().isBlankAllowed())
                    regionBubble = BubbleType.BLANK;
                else
                    regionBubble = BubbleType.NONE;
            } else {
                regionBubble = BubbleType.NONE;
            }

        }
        return regionBubble;
    }
}
