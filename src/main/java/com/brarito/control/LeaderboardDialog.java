/*
 * Shows a leaderboard as a dialog around a LeaderboardList. The dialog adds a title, a close
 * button and an AnimatedStrip placed over the list. Callers add rows through addEntry and then
 * call refreshList, which sorts the rows and may scroll to the highlighted one. As the player
 * scrolls, the list calls back into loadRange, which each concrete subclass implements to fetch
 * more ranks. isWithinBounds positions the list, the close button and the strip relative to the
 * dialog.
 */
package com.brarito.control;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.assets.UiStyles;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.screens.DialogScreen;
import app.text.Renderable;

import generalUtils.IntString;

/**
 * Dialog containing a list of leaderboard positions.
 */
public abstract class LeaderboardDialog extends Dialog implements Renderable {

    /**
     * One leaderboard row; the list sorts these rows by rank before it measures or scrolls them.
     */
    public static class LeaderboardEntry implements Comparable<LeaderboardEntry> {

        public IntString rank;
        public boolean highlighted;
        public String scoreText;
        /**
         * When built by LeaderboardList.addEntry, this holds the player's level as text and is
         * drawn under the score.
         */
        public String detail;
        public TextureRegion avatar;
        /**
         * Also used as the key for the avatar lookup when drawing; for the current user's row it
         * is replaced with their Facebook id.
         */
        public String playerName;

        public LeaderboardEntry(int rank, String name, String score, String detail, TextureRegion avatar) {
            this.rank = new IntString();
            this.rank.value = rank;
            this.playerName = name;
            scoreText = score;
            this.detail = detail;
            this.avatar = avatar;
        }

        @Override
        public int compareTo(LeaderboardEntry another) {
            return this.rank.value - another.rank.value;
        }

        public TextureRegion getAvatar() {
            return avatar;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }
    }

    public LeaderboardList list;
    public AnimatedButton closeButton;
    public AnimatedStrip listScrollbar;

    public LeaderboardDialog(DialogScreen screen) {
        super(screen, MileLiaGame.getNinePatches().dialogBackground, .9f, .9f);

        // The list is given this dialog as owner so that it can call loadRange when scrolling
        // passes the loaded ranks.
        list = new LeaderboardList(screen, this, MileLiaGame.getNinePatches().listBackground, .85f, .75f);

        //Add the close button
        closeButton = new AnimatedButton(this, resources.closeIcon, .13f);
        closeButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                requestClose();
                return true;
            }
        });

        // The strip is bound to the list and is shown only while the list holds no entries (see
        // isWithinBounds).
        listScrollbar = new AnimatedStrip(list);
    }

    @Override
    public void onClosed() {
        // Detaches the list control before the base close logic runs.
        list.remove();
        super.onClosed();
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Back and D-pad left close the dialog; every key is reported as handled, whether or not
        // it closes anything.
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.DPAD_LEFT) {
            requestClose();
        }
        return true;
    }


    /**
     * Adds a leaderboard row to the list.
     */
    public void addEntry(int rank, String name, String score, int level, TextureRegion avatar) {
        // The new row is appended unsorted; ordering and scroll position are only settled by
        // refreshList.
        list.addEntry(rank, name, score, level, avatar);
    }

    @Override
    public void renderWithAlpha(SpriteBatch batch, float parentAlpha) {
        // Draws the localized title, shrunk to fit 75% of the dialog width and centered across the
        // full width just below the top edge.
        font.setStyle(UiStyles.outlineStyle);
        String message = MileLiaGame.getString("Top_Players");
        font.fitText(message, getWidth() * .75f);
        font.drawText(batch, message, getX(), getTop() - LayoutManager.toMinPixels(.04f), getWidth(), Align.center, false, true);
    }

    public void refreshList() {
        // The sort and scroll run later on the render thread, so rows added before this call are
        // all included.
        list.scheduleInitialScroll();
    }


    @Override
    public boolean isWithinBounds(float maxSize) {
        // The base result is taken first and returned unchanged; the rest only lays out children
        // against the dialog's current position.
        boolean state = super.isWithinBounds(maxSize);
        list.setX(getX() + (getWidth() - list.getWidth()) * .5f);
        // The list is centered horizontally but sits low: 15% of the spare height lies below it
        // and 85% above it, which leaves room for the title.
        list.setY(getY() + (getHeight() - list.getHeight()) *.15f);

        closeButton.setX(getX() - Dialog.getMargin());
        // Places the close button over the top-left corner, pushed out by one margin.
        closeButton.setTop(getTop() + Dialog.getMargin());

        listScrollbar.setX(list.getX() + (list.getWidth() - listScrollbar.getWidth()) * .5f);
        listScrollbar.setY(list.getY() + (list.getHeight() - listScrollbar.getHeight()) * .5f);
        // The strip is visible only while no rows exist, for example before the first results
        // arrive.
        listScrollbar.setVisible(list.getEntryCount() == 0);
        return state;
    }


    /**
     * Called when the user scrolls to an area outside
     * the currently loaded rank range
     */
    public abstract void loadRange(int startRank, int endRank);

    /** Gives up on loading the rows: the leaderboard closes. */
    public void cancelLoading() {
        requestClose();
    }
}
