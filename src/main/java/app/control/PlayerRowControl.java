package app.control;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.control.InvitationsPanel;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.solvetor.multiplayershared.games.GameDescriptor;
import json.objects.storage.User;
import app.assets.UiStyles;
import app.user.SocialCache;
import milelia.multiplayer.MileLiaMultiplayerClient;

/**
 * Row control for a pending multiplayer invitation showing the inviting player and accept/decline actions.
 */
public class PlayerRowControl extends BaseControl {
    public InvitationsPanel gameScreen;
    public AnimatedButton acceptButton;
    public AnimatedButton declineButton;
    public User player;
    public String nameText;
    public float avatarSize;
    public float rowWidth;
    public float topY;
    public float padding;
    public GameDescriptor match;
    public Array<String> playerIds;
    public String currentPlayerId;
    public boolean isCurrentPlayer;

    /**
     * Creates the row for one multiplayer match and builds its action buttons.
     */
    public PlayerRowControl(InvitationsPanel gameScreen, GameDescriptor gameDescriptor) {
        super(gameScreen);
        this.gameScreen = gameScreen;
        // rowWidth is set to the panel's row height and serves as the row's height in all layout
        // below.
        float height = rowWidth = gameScreen.rowHeight;
        avatarSize = height * 0.9f;
        match = gameDescriptor;
        padding = height * 0.15f;
        isCurrentPlayer = match.getOwnerId().equals(gameScreen.playerId);
        // Order matters: the opponents are collected first, the first one picks the cached user,
        // and buildNameText needs both. The match must list at least one player other than the
        // local one for get(0) to succeed.
        playerIds = collectOpponents();
        currentPlayerId = getFirstPlayerId();
        // The user may be missing from the cache; then the name reads "Error" and no avatar is
        // drawn.
        player = MileLiaGame.getUserCache().getUsers().get(currentPlayerId);
        nameText = buildNameText();
        setHeight(rowWidth);
        
        // The buttons are children of the panel, not this row, which is why remove() takes them
        // off explicitly.
        acceptButton = new AnimatedButton(this.gameScreen, assets.acceptIcon, (rowWidth * 0.85f) / LayoutManager.getShortSide());
        acceptButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                MileLiaMultiplayerClient.getInstance().acceptInvitation(match);
                return true;
            }
        });
        declineButton = new AnimatedButton(this.gameScreen, assets.declineIcon, (rowWidth * 0.85f) / LayoutManager.getShortSide());
        declineButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                MileLiaMultiplayerClient.getInstance().declineInvitation(match);
                // Declining also drops the game from the client straight away.
                MileLiaMultiplayerClient.getInstance().removeGame(match.getGameId());
                return true;
            }
        });
        if (isCurrentPlayer) {
            acceptButton.setVisible(false);
        }
    }

    /**
     * Draws the row background, avatar, turn indicator, and invitation actions.
     */
    @Override
    public void drawContent(SpriteBatch b, float parentAlpha) {
        TextureRegion bg = assets.rowBackground;
        // The background is inset by half the padding on each side.
        b.draw(bg, getX() + padding * 0.5f, topY, getWidth() - padding, rowWidth);
        float indicatorWidth = rowWidth * 0.4f;
        float indicatorHeight = indicatorWidth;
        indicatorWidth = LayoutManager.convertHeight(indicatorWidth, assets.currentIndicator);
        b.draw(isCurrentPlayer ? assets.currentIndicator : assets.otherIndicator, getRight() - indicatorWidth - padding, getCenterY(indicatorHeight), indicatorWidth, indicatorHeight);
        if (player != null) {
            SocialCache.drawFriendAvatar(b, player.getFacebookId(), getNameX(), getCenterY(avatarSize), avatarSize);
        }
        drawName(b);
        
    }

    /**
     * Removes the row buttons from the parent stage as part of normal lifecycle cleanup.
     */
    @Override
    public void remove() {
        // Without these calls the buttons would stay on the panel after the row is removed.
        acceptButton.remove();
        declineButton.remove();
        super.remove();
    }

    /**
     * Updates row layout and keeps accept/decline buttons aligned to the visible bounds.
     */
    @Override
    public boolean isWithinBounds(float deltaTime) {
        // This replaces the constructor's 0.9 factor on every update.
        avatarSize = rowWidth * 0.85f;
        boolean changed = super.isWithinBounds(deltaTime);
        setX(gameScreen.getX());
        setWidth(gameScreen.getWidth());
        acceptButton.setVisible(!isCurrentPlayer);
        // The decline button is placed first because the accept button is positioned relative to
        // its x.
        declineButton.setRight(gameScreen.getRight() - declineButton.getWidth() * 0.60f);
        declineButton.setY(topY + declineButton.getHeight() * 0.05f);
        acceptButton.setRight(declineButton.getX() - padding);
        acceptButton.setY(topY + acceptButton.getHeight() * 0.05f);
        return changed;
    }

    /**
     * Returns the y coordinate that centers a child of the supplied height in the row.
     */
    public final float getCenterY(float height) {
        // With rowWidth 100 and height 90, the child starts at topY + 5.
        return topY + (rowWidth - height) * 0.5f;
    }

    public final float getNameX() {
        return getX() + padding;
    }

    /**
     * Builds the visible opponent summary, including the number of hidden players.
     */
    public final String buildNameText() {
        if (player == null) {
            return MileLiaGame.localize("Error");
        } else if (playerIds.size > 1) {
            // When playerIds.size is above 1, the name gets a "+" suffix of playerIds.size minus one;
            // for example, 3 gives "+2".
            return player.getName() + " " + "+" + (playerIds.size - 1);
        } else {
            return player.getName();
        }
    }

    /**
     * Collects all non-current players mentioned in the match descriptor.
     */
    public final Array<String> collectOpponents() {
        Array<String> playerIds = new Array<>();
        for (String id : this.match.getPlayerIds()) {
            if (id.equals(this.gameScreen.playerId)) {
                continue;
            }
            playerIds.add(id);
        }
        return playerIds;
    }

    public void drawName(SpriteBatch b) {
        assets.font.setStyle(UiStyles.panelStyleAlt);
        // The name's fit width depends on the accept button's x, so it follows the layout set in
        // isWithinBounds.
        assets.font.layoutFitted(nameText, acceptButton.getX() * 0.90f - (getNameX() + avatarSize));
        assets.font.drawUncached(b, nameText, getNameX() + avatarSize + padding, topY + rowWidth * 0.68f, acceptButton.getX() - (getNameX() + avatarSize * 1.1f), 8);
    }

    /**
     * Returns the first player id shown as the representative row subject.
     */
    public final String getFirstPlayerId() {
        return playerIds.get(0);
    }
}
