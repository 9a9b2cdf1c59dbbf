package app.control;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.control.FriendInviteControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.assets.UiStyles;
import app.text.OutlinedFont;
import app.text.Renderable;
import facebook.response.InvitableUserResponse;
import ui.stage.NestedControl;

/**
 * Selectable profile control for a Facebook friend who can be invited to a match.
 */
public class InvitableFriendControl extends AnimatedButton implements Renderable {
    public FriendInviteControl parentScreen;
    public InvitableUserResponse.InvitableUserData user;
    public String displayName;
    public final String cacheKey;
    public boolean selected = true;

    /**
     * Creates a selectable friend profile sized to the provided target width.
     */
    public InvitableFriendControl(NestedControl parentControl, InvitableUserResponse.InvitableUserData user, String cacheKey, float targetWidth) {
        super(parentControl, MileLiaGame.getAssets().friendFrame, targetWidth);
        this.cacheKey = cacheKey;
        // The parent must be a FriendInviteControl, or the cast throws ClassCastException.
        parentScreen = (FriendInviteControl) parentControl;
        this.user = user;
        displayName = user.name;
        // shorten to the first name plus the initial of the next word
        if (displayName.indexOf(' ') > 0 && displayName.length() > displayName.indexOf(' ') + 2) {
            displayName = displayName.substring(0, displayName.indexOf(' ') + 2);
        }
    }

    public InvitableUserResponse.InvitableUserData getUser() {
        return user;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelectedForInvite(boolean selected) {
        this.selected = selected;
    }

    /**
     * Draws the selected avatar glow, profile picture, and pulse effect.
     */
    @Override
    public void drawContent(SpriteBatch b, float parentAlpha) {
        // Rows far from the visible area are skipped, using y adjusted by the scroll and the
        // parent offset.
        if (!LayoutManager.isNear(getX(), getY() - parentScreen.getScrollY() - parent.getOffsetY(), getWidth(), getHeight())) {
            return;
        }
        // Unselected friends use 0.5 instead of 1 in every colour argument, and the first three
        // are also multiplied by the button scale.
        float selectionAlpha = selected ? 1f : 0.5f;
        b.setColor(this.scale * selectionAlpha, this.scale * selectionAlpha, this.scale * selectionAlpha, selectionAlpha);
        b.draw(assets.glowRegion, getX() - getWidth() * 0.10f, getY() - getHeight() * 0.12f, getWidth() * iconScaleX * 1.20f, getHeight() * iconScaleY * 1.24f, getWidth() * 1.20f, getHeight() * 1.24f, this.scale, this.scale, 0);
        // The picture is looked up by cache key and URL on every drawn frame.
        icon = MileLiaGame.getUserCache().getPicture(cacheKey, user.picture.data.url);
        super.drawContent(b, parentAlpha);
        // The pulse is shown only for a selected friend pressed above minScale. The tenth power
        // exaggerates small scale changes: 1.05 becomes about 1.63.
        if (selected && this.scale > minScale) {
            b.draw(assets.pulseGlow, getX() - getWidth() * -0.20f, getY() - getHeight() * -0.80f, getWidth() * iconScaleX * 0.60f, getHeight() * iconScaleY * 0.60f, getWidth() * 0.60f, getHeight() * 0.60f, (float)Math.pow(this.scale, 10), (float)Math.pow(this.scale, 10), 0);
        }
        b.setColor(Color.WHITE);
    }

    /**
     * Draws the friend display name below the avatar when the row is visible.
     */
    @Override
    public void renderWithAlpha(SpriteBatch b, float parentAlpha) {
        if (!LayoutManager.isNear(getX(), getY() - parentScreen.getScrollY() - parent.getOffsetY(), getWidth(), getHeight())) {
            return;
        }
        OutlinedFont font = assets.font;
        if (selected) {
            font.setStyle(UiStyles.panelStyleAlt);
        } else {
            font.setStyle(UiStyles.subtitleStyle);
        }
        font.layoutFitted(displayName, getWidth() * 1.9f);
        font.drawCachedExtended(b, displayName, getX(), getY() - LayoutManager.toMinPixels(0.02f), getWidth(), 1, false, true);
    }

    /**
     * Prevents touch events outside the visible parent screen bounds from selecting hidden rows.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Touch y is turned into screen height minus y before the bounds test, so touches outside
        // the parent screen are dropped. Both paths report false, even after the button has
        // handled the touch.
        if (!parentScreen.containsPoint(x, LayoutManager.getHeight() - y)) {
            return false;
        }
        super.touchDown(x, y, pointer, button);
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (!parentScreen.containsPoint(x, LayoutManager.getHeight() - y)) {
            return false;
        }
        super.touchUp(x, y, pointer, button);
        return false;
    }

    /**
     * Passes long presses on but reports them as unhandled.
     */
    @Override
    public boolean longPress(int x, int y, int pointer, int button) {
        super.longPress(x, y, pointer, button);
        return false;
    }

    /**
     * Passes flings on but reports them as unhandled.
     */
    @Override
    public boolean fling(int x, int y, int pointer, int button) {
        super.fling(x, y, pointer, button);
        return false;
    }

    /**
     * Toggles selection, then performs the normal release.
     */
    @Override
    public void fireRelease() {
        // Selection flips before the base release runs, so that release sees the new state.
        selected = !selected;
        super.fireRelease();
    }
}
