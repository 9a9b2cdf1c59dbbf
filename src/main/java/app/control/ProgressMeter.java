/*
 * Shows level score progress as a horizontal bar whose fill follows the grid score (or, in
 * multiplayer levels, the highest opponent score), with star-threshold markers that play a sound
 * and emit particles once when reached. isWithinBounds eases value and multiplayerValue toward
 * their targets each frame and updates the counter title. drawContent then reads those values,
 * draws the frame and the fill through drawBackground, and claims each bonus through the claim
 * methods. Sizes derived in setHeight feed all four inner-rectangle helpers, so height changes
 * must go through it.
 */
package app.control;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.control.BaseControl;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import json.objects.storage.level.LevelStructure;
import ui.stage.NestedControl;
import milelia.multiplayer.MileLiaMultiplayerClient;

/**
 * Animated score progress meter with threshold markers and bonus effects.
 */
public class ProgressMeter extends BaseControl {

    public LetterGridControl grid;
    /**
     * Animated local score; it only rises toward grid.getScore(), so a lowered score leaves it
     * where it was.
     */
    public float value;
    /**
     * Animated opponent value, chasing the highest opponent score multiplied by 100 in either
     * direction.
     */
    public float multiplayerValue;
    public LabelControl counter;
    public float iconWidth;
    public float iconHeight;
    public float padding;
    /**
     * Marker positions come from the level's one- and two-star scores, and the three-star score in
     * totalCount is the bar's full length.
     */
    public int firstThreshold;
    /**
     * Each claimed flag latches once its bonus fires and is never cleared here, so the sound and
     * particles play one time per meter.
     */
    public boolean firstBonusClaimed = false;
    public int secondThreshold;
    public boolean secondBonusClaimed = false;
    public int totalCount;
    public boolean completionBonusClaimed = false;


    public ProgressMeter(NestedControl parent, LetterGridControl grid, LabelControl counter) {
        super(parent);
        this.grid  = grid;
        this.counter = counter;
        counter.setTitle("0");
        setWidth(LayoutManager.toMinPixels(0.3f));
        // These values come from the current height; setHeight recomputes iconHeight, iconWidth
        // and padding with its own factors.
        iconHeight = getHeight() * 0.10f;
        iconWidth = LayoutManager.convertHeight(iconHeight, assets.iconEmpty);
        padding = LayoutManager.toMinPixels(0.01f);
        firstThreshold = grid.getLevel().getOneStarScore();
        secondThreshold = grid.getLevel().getTwoStarScore();
        totalCount = grid.getLevel().getThreeStarScore();
    }

    /**
     * Returns the x coordinate of the fill edge for one progress point.
     */
    public float getFillEdge(int value) {
        // The ratio is capped at 1, so scores past the three-star total pin the edge at the inner
        // right side.
        float ratio = Math.min(1f, clampedValue(value) / (float)totalCount);
        return getInnerX() + ratio * getInnerWidth();
    }

    /**
     * Returns the progress value to show, truncated to a whole number; multiplayer levels use the opponent value.
     */
    public final float clampedValue(float value) {
        // The int cast drops the fraction, so 412.8 shows as 412; in multiplayer levels the
        // argument is ignored.
        return (int) (grid.getLevel().levelType == LevelStructure.LevelType.MULTIPLAYER ? multiplayerValue : value);
    }

    public final void drawBackground(SpriteBatch b, float ratio, float fillEdge) {
        if (ratio > 0) {
            // start cap
            int sx = assets.fillStartRegion.getRegionX();
            int sy = assets.fillStartRegion.getRegionY();
            int sw = assets.fillStartRegion.getRegionWidth();
            int sh = assets.fillStartRegion.getRegionHeight();
            // The start cap is at most as wide as the bar is tall and at most half the fill, and
            // its source rectangle shrinks by the same fraction, so a narrow cap is cropped rather
            // than squashed. Example: inner height 20 and fill edge 30 give a 15-wide cap using
            // three quarters of the region width.
            float startCapWidth = Math.min(getInnerHeight(), fillEdge * 0.5f);
            b.draw(assets.fillStartRegion.getTexture(), getInnerX(), getInnerY(), startCapWidth, getInnerHeight(), sx, sy, (int) (sw * (startCapWidth / getInnerHeight())), sh, false, false);

            // end cap
            sx = assets.fillEndRegion.getRegionX();
            sy = assets.fillEndRegion.getRegionY();
            sw = assets.fillEndRegion.getRegionWidth();
            sh = assets.fillEndRegion.getRegionHeight();
            float capWidth = Math.min(getInnerHeight(), fillEdge * 0.5f);
            int capSourceWidth = (int)(sw * (capWidth / getInnerHeight()));
            // The end cap takes the rightmost capSourceWidth pixels of its region, so the rounded end stays
            // visible when it is narrow.
            b.draw(assets.fillEndRegion.getTexture(), getInnerX() + fillEdge - capWidth, getInnerY(), capWidth, getInnerHeight(), sx + sw - capSourceWidth, sy, capSourceWidth, sh, false, false);

            // fill
            capWidth = fillEdge - startCapWidth - capWidth;
            // The middle piece only exists once the fill edge passes twice the inner height; then
            // both caps are a full inner height wide, which is why the fill starts at innerX plus
            // innerHeight.
            if (capWidth > 0) {
                b.draw(assets.fillRegion, getInnerX() + getInnerHeight(), getInnerY(), capWidth, getInnerHeight());
            }
        }
    }

    /**
     * Draws the progress bar, fill and threshold markers.
     */
    @Override
    public void drawContent(SpriteBatch b, float parentAlpha) {
        float ratio = Math.min(1f, clampedValue(value) / (float)totalCount);
        float fillEdge = getInnerWidth() * ratio;
        // Square end pieces the size of the height sit at each end, with the third region
        // stretched between them.
        b.draw(assets.leftCapRegion, getX(), getY(), getHeight(), getHeight());
        b.draw(assets.middleRegion, getRight() - getHeight(), getY(), getHeight(), getHeight());
        b.draw(assets.rightCapRegion, getX() + getHeight(), getY(), getWidth() - getHeight() * 2, getHeight());
        // The fill is tinted with the client's pulse color only between these two checks;
        // resetting to white keeps the markers untinted.
        if (grid.getLevel().levelType == LevelStructure.LevelType.MULTIPLAYER) {
            b.setPackedColor(MileLiaMultiplayerClient.getInstance().getPulseColor());
        }
        drawBackground(b, ratio, fillEdge);
        if (grid.getLevel().levelType == LevelStructure.LevelType.MULTIPLAYER) {
            b.setColor(Color.WHITE);
        }
        if (firstThreshold > 0) {
            // Arguments evaluate left to right, so the flag is read before the claim method may
            // set it: on the frame a threshold is reached the empty icon is drawn along with the
            // bonus, and the filled icon appears from the next frame on.
            drawIconRow(b, firstBonusClaimed, ((float)firstThreshold / (float)totalCount) * getInnerWidth(), claimFirstBonus());
        }
        if (secondThreshold > 0) {
            drawIconRow(b, secondBonusClaimed, ((float)secondThreshold / (float)totalCount) * getInnerWidth(), claimSecondBonus());
        }
        if (totalCount > 0) {
            // marker at the end of the progress meter
            drawIconRow(b, completionBonusClaimed, getInnerWidth(), claimCompletionBonus());
        }

    }

    /**
     * Recalculates derived icon and padding sizes whenever the height changes.
     */
    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        // Icons are 1.4 times the bar height so they overhang it, and padding is 18 percent of the
        // height.
        iconHeight = height * 1.4f;
        iconWidth = LayoutManager.convertHeight(iconHeight, assets.iconEmpty);
        padding = height * 0.18f;
    }

    /**
     * Animates score and board progress toward the current authoritative values.
     */
    @Override
    public boolean isWithinBounds(float deltaTime) {

        boolean stateChange = false;
        if (value < grid.getScore()) {
            // Eases by three times the remaining gap per second plus one point per frame, so the
            // value reaches the score instead of approaching it forever. Example: a gap of 100 at
            // deltaTime 0.016 steps by 5.8.
            value += (grid.getScore() - value) * deltaTime * 3 + 1;
            value = Math.min(value, grid.getScore());
            counter.setTitle(Integer.toString((int)value));
            stateChange = true;
        }
        if (grid.getLevel().levelType == LevelStructure.LevelType.MULTIPLAYER) {
            // The opponent target is scaled by 100 before easing, which runs at a rate of two
            // instead of three and can move down as well as up.
            int highest = MileLiaMultiplayerClient.getInstance().getHighestOpponentScore() * 100;
            if (multiplayerValue < highest) {
                multiplayerValue += (highest - multiplayerValue) * deltaTime * 2 + 1;
                multiplayerValue = Math.min(multiplayerValue, highest);
                stateChange = true;
            } else if (multiplayerValue > highest) {
                multiplayerValue += (highest - multiplayerValue) * deltaTime * 2 - 1;
                multiplayerValue = Math.max(multiplayerValue, highest);
                stateChange = true;
            }
        }
        // Reports a change while either value is still moving, and on every frame while the
        // multiplayer match is ready.
        return stateChange || MileLiaMultiplayerClient.getInstance().isMatchReady();
    }

    public final float claimFirstBonus() {
        // Compares the local animated value, not clampedValue, so in multiplayer levels the
        // bonuses follow the player's own score while the bar shows the opponent's.
        if (!firstBonusClaimed && value >= firstThreshold) {
            firstBonusClaimed = true;
            return 1f;
        }
        return 0;
    }

    public final float claimCompletionBonus() {
        // Outside multiplayer a full bar claims it; in multiplayer it depends only on
        // getLocalUser() returning 1.
        if (!completionBonusClaimed && ((grid.getLevel().levelType != LevelStructure.LevelType.MULTIPLAYER && value >= totalCount) || (grid.getLevel().levelType == LevelStructure.LevelType.MULTIPLAYER && MileLiaMultiplayerClient.getInstance().getLocalUser() == 1))) {
            completionBonusClaimed = true;
            return 2f;
        }
        return 0;
    }

    public final void drawIconRow(SpriteBatch b, boolean filled, float edge, float bonus) {
        TextureRegion winIcon = filled ? assets.iconFilled : assets.iconEmpty;
        // The icon's right edge sits at the marker position, and its bottom dips 15 percent of its
        // height below the bar.
        b.draw(winIcon, getInnerX() + edge - iconWidth, getY()  - iconHeight * 0.15f, iconWidth, iconHeight);
        // Bonus sizes 1, 1.5 and 2 are passed as the particle amount; zero skips both the sound
        // and the particles.
        if (bonus > 0.01f) {
            MileLiaGame.getSounds().bonus.play();
            grid.particles.emit(edge + getInnerX() - iconWidth * 0.5f, getY() + iconHeight * 0.82f, bonus);
        }
    }

    public final float claimSecondBonus() {
        if (!secondBonusClaimed && value >= secondThreshold) {
            secondBonusClaimed = true;
            return 1.5f;
        }
        return 0;
    }

    public final float getInnerY() {
        return getY() + padding;
    }

    public final float getInnerHeight() {
        // Padding is taken in full from the bottom and 0.85 of it from the top.
        return getHeight() - padding * 1.85f;
    }

    public final float getInnerX() {
        return getX() + padding;
    }

    public final float getInnerWidth() {
        return getWidth() - padding * 2;
    }
}
