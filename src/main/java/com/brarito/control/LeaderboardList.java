/*
 * Draws leaderboard rows in a vertically scrolling area and asks its owner dialog for more ranks
 * as the view nears either end. Rows are appended by addEntry, and the row matching the current
 * user is highlighted. scheduleInitialScroll then sorts them, records the first and last rank and
 * can jump to the highlighted row. Row positions come from the first loaded rank, so ranks above
 * it occupy empty space and can be scrolled into. isWithinBounds sets the scroll limits and
 * triggers loading 50 more ranks above or below. loadRankRange tracks which ranks have already
 * been requested so the same range is not fetched twice.
 */
package com.brarito.control;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.assets.UiStyles;
import com.badlogic.gdx.Gdx;
import app.screens.DialogScreen;
import util.StringUtils;

/**
 * Control containing a list of top players.
 *
 */
public class LeaderboardList extends ScrollableDialog {

    /**
     * Receives loadRange calls when more ranks are needed.
     */
    public final LeaderboardDialog owner;
    /**
     * Row height comes from the layout's minimum dimension; the avatar frame and the avatar are
     * 80% and 70% of it.
     */
    public final float rowHeight;
    public final float badgeSize;
    public final float avatarSize;

    public final Array<LeaderboardDialog.LeaderboardEntry> entries = new Array<LeaderboardDialog.LeaderboardEntry>();
    /**
     * Ensures the jump to the highlighted row happens only once, even if scheduleInitialScroll
     * runs again.
     */
    public boolean scrolledToHighlight;
    /**
     * Stays false until the first scheduled sort has run, which keeps isWithinBounds from
     * requesting ranges based on the sentinel ranks.
     */
    public boolean autoScroll;
    /**
     * Sentinels mean "no rows measured yet"; they are replaced by the smallest and largest rank on
     * the first scheduled sort.
     */
    public int firstRank = Integer.MAX_VALUE;
    public int lastRank = Integer.MIN_VALUE;
    /**
     * Span of ranks already requested or present; loadRankRange only widens it and never shrinks
     * it.
     */
    public int loadedStart = Integer.MAX_VALUE;
    public int loadedEnd = Integer.MIN_VALUE;

    public LeaderboardList(DialogScreen screen, LeaderboardDialog owner, NinePatchControl.DialogStyle regions, float width, float height) {
        super(screen,regions, width, height);
        this.owner = owner;

        this.rowHeight = LayoutManager.toMinPixels(.17f);
        this.badgeSize = rowHeight * .8f;
        this.avatarSize = rowHeight  * .7f;
        this.scrollY = true;
    }

    public void addEntry(int rank, String name, String score, int level, TextureRegion avatar) {

        // The level is stored as its decimal text in the entry's detail field.
        LeaderboardDialog.LeaderboardEntry entry = new LeaderboardDialog.LeaderboardEntry(rank, name, score, Integer.toString(level), avatar);

        //If the entry belongs to the current user, highlight it and show the Facebook id
        if (StringUtils.areEqual(entry.playerName, MileLiaGame.getSocialManager().getCurrentUser().getFacebookId()) ||
                StringUtils.areEqual(entry.playerName, MileLiaGame.getSocialManager().getCurrentUser().getId())) {
            // A row counts as the current user's if its name matches either their Facebook id or
            // their own id. Either way, its name becomes the Facebook id, so avatar lookups use
            // that key.
            entry.setHighlighted(true);
            entry.playerName = MileLiaGame.getSocialManager().getCurrentUser().getFacebookId();
        }

        entries.add(entry);
    }

    public int getEntryCount() {
        return entries.size;
    }

    /** Returns the y position where the top row begins.
     */
    public final float computeContentTop() {

        // Rows start below a header gap, and each rank above the first loaded rank occupies one
        // row of empty space; for example, with firstRank 51 and rowHeight 100, the first row
        // starts 5000 below the header.
        return getTop() -
                LayoutManager.toMinPixels(.08f) -               // header offset
                (firstRank - 1) * rowHeight;                   // rows above the first loaded rank
    }

    /**
     * Clamps the request, skips it when it lies inside the loaded span, and otherwise asks the
     * owner for it and widens the span.
     */
    public final void loadRankRange(int start, int end) {

        // Clamp to valid rank values
        int safeStart = Math.max(1, start);
        // An end below the start is raised to the start; for example, start -49 and end 0 become 1
        // and 1.
        int safeEnd = Math.max(safeStart, end);

        // Already loaded
        if (safeStart >= loadedStart && safeEnd <= loadedEnd) {
            return;
        }

        owner.loadRange(safeStart, safeEnd);

        // Widened only after the owner call, to cover both the old span and the new request.
        loadedStart = Math.min(safeStart, loadedStart);
        loadedEnd = Math.max(safeEnd, loadedEnd);
    }

    /**
     * Sorts the entries, records the loaded rank range and jumps to the
     * highlighted player's position if their rank is greater than 4.
     */

    public void scheduleInitialScroll() {

        // Deferred to the render thread so sorting and measuring happen after the rows added
        // before this call.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                if (entries.size == 0) {
                    return;
                }

                // Uses LeaderboardEntry.compareTo, so index 0 holds the smallest rank.
                entries.sort();

                int topRowIndex = -1;
                for (int i = 0; i < entries.size; i++) {
                    if (entries.get(i).isHighlighted()) {
                        topRowIndex = i;
                        break;
                    }
                }

                // Ranks are read after sorting, so these are the smallest and largest loaded
                // ranks.
                firstRank = entries.get(0).rank.value;

                // The loaded span is seeded from the first measured rows only if loadRankRange has
                // not set it already.
                if (loadedStart == Integer.MAX_VALUE) {
                    loadedStart = firstRank;
                }

                lastRank = entries.get(entries.size - 1).rank.value;

                if (loadedEnd == Integer.MIN_VALUE) {
                    loadedEnd = lastRank;
                }

                // Scroll ONLY if player is not near top
                if (topRowIndex > -1 &&
                        !scrolledToHighlight &&
                        entries.get(topRowIndex).rank.value > 4) {

                    // Aims to place the highlighted row mid-view; the subtraction of firstRank
                    // rows is applied to that target. Example: index 10, rowHeight 100, height 800
                    // and firstRank 1 give targetY -600 and offsetY -700.
                    float targetY =
                            -topRowIndex * rowHeight
                                    + getHeight() * .5f;

                    offsetY = targetY - firstRank * rowHeight;
                    scrolledToHighlight = true;
                }

                // From now on, isWithinBounds may request neighbouring ranges.
                autoScroll = true;
            }});
    }

    @Override
    public void drawScrolledContent(SpriteBatch batch, float parentAlpha) {

        // This is the top of the current row; it moves down one row height per drawn entry.
        float contentTop = computeContentTop();

        float rankX = getX() + LayoutManager.toMinPixels(.12f);
        float nameX = getX() + LayoutManager.toMinPixels(.27f);

        // Width from the name column to the right margin, used for both the score and the detail
        // line.
        float textWidth = getWidth() - (nameX - getX()) - Dialog.getMargin();

        for (LeaderboardDialog.LeaderboardEntry entry : entries) {
            if (entry != null && entry.rank != null) {

                int rank = entry.rank.value;

                // Only rows whose top lies within one row height of the visible area are drawn;
                // rows outside still advance contentTop.
                if (contentTop - offsetY > getY() - rowHeight
                        && contentTop - offsetY < getY() + getHeight() + rowHeight) {

                    // The avatar is fetched by player name on every draw; the entry's own avatar
                    // is used only as the row background.
                    TextureRegion avatar = MileLiaGame.getSocialManager().getAvatar(entry.playerName);

                    float rowY = contentTop - rowHeight * .5f;
                    TextureRegion bgAvatar = entry.getAvatar();

                    if(bgAvatar != null) {

                        // Background rows after the top three are tinted grey; the color is reset
                        // to white after drawing so later draws are not tinted.
                        if(rank > 3) {
                            batch.setColor(.85f,.85f,.85f,1);
                        }
                        batch.draw(bgAvatar,
                                getX() + Dialog.getMargin() * 0.5f,
                                rowY - Dialog.getMargin() * 0.5f,
                                getWidth() - Dialog.getMargin(),
                                rowHeight);
                        batch.setColor(Color.WHITE);
                    }
                    //
                    // Avatar frame and player avatar
                    //
                    batch.draw(resources.avatarFrame, rankX, rowY, badgeSize, badgeSize);

                    batch.draw(avatar,
                            rankX + (badgeSize - avatarSize) * .5f,
                            rowY + (badgeSize - avatarSize) * .6f,
                            avatarSize, avatarSize);

                    //
                    // Rank number / medal
                    //
                    font.setStyle(UiStyles.ribbonStyle);
                    font.fitText(entry.rank.toString(),
                            LayoutManager.toMinPixels(.09f));

                    // Ranks 1 to 3 map to medal images 0 to 2; every other rank is drawn as fitted
                    // text.
                    if (rank <= 3) {
                        batch.draw(resources.medals[rank - 1],
                                getX() + LayoutManager.toMinPixels(.02f),
                                contentTop - LayoutManager.toMinPixels(.07f),
                                LayoutManager.toMinPixels(.09f),
                                LayoutManager.toMinPixels(.09f));
                    } else {
                        font.drawText(batch, entry.rank.toString(),
                                getX() + LayoutManager.toMinPixels(.02f),
                                contentTop,
                                LayoutManager.toMinPixels(.09f),
                                Align.center,
                                false, true);
                    }

                    //
                    // Name and score
                    //
                    font.setStyle(UiStyles.ribbonStyle);
                    font.fitText(entry.scoreText, textWidth);
                    font.drawText(batch, entry.scoreText,
                            nameX,
                            contentTop + LayoutManager.toMinPixels(.03f),
                            textWidth,
                            Align.center, false, true);

                    font.setStyle(UiStyles.tileStyle);
                    font.drawText(batch, entry.detail,
                            nameX,
                            contentTop - LayoutManager.toMinPixels(.03f),
                            textWidth,
                            Align.center, false, true);
                }
                // The row counter advances only for entries that have a rank, so null entries take
                // no space.
                contentTop -= rowHeight;
            }
        }
    }

    @Override
    public boolean isWithinBounds(float maxSize) {

        // The lowest offset lets the last row reach the bottom edge; for example, firstRank 1, 20
        // rows, rowHeight 100 and height 750 give -1250.
        maxOffsetY = -rowHeight * (firstRank + entries.size - 1) +
                getHeight();
        minOffsetY = 0;

        // Loading waits for rows and for the first scheduled sort; near the top, the previous 50
        // ranks are requested first, otherwise, near the bottom, the next 50.
        if (entries.size > 0 && autoScroll) {
            if (offsetY + getHeight() * 2 + getY() >
                    computeContentTop()) {
                loadRankRange(firstRank - 50, firstRank - 1);
            } else if (offsetY < maxOffsetY + getHeight()) {
                // Extends below the last measured rank; loadRankRange drops the request if it is
                // already covered.
                loadRankRange(lastRank + 1, lastRank + 50);
            }
        }

        // Limits are set before the base call, presumably so the base check uses the new limits.
        return super.isWithinBounds(maxSize);
    }
}
