/*
 * Shows the end-of-match result for a two-player game. The local player's placement from the
 * client drives the title, star flags, banner colour, background and win sound. Each frame,
 * isWithinBounds runs reward effects, advances the chat countdown and positions the menu button,
 * chat button and win-count slots. renderWithAlpha draws the title, the level info for GAME
 * levels, the placement banner and a panel per player, plus rating changes in ranked games. The
 * client is given this dialog as its chat panel so messages appear in the left or right bubble.
 * The menu button opens a rematch menu, and closing the dialog closes the chat controls and
 * switches to a screen chosen by how the match started.
 */
package com.brarito.control;

import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.WinCountControl;
import app.assets.LevelInfoRenderer;
import app.assets.Palette;
import app.assets.UiStyles;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import app.screens.InviteFriendsScreen;
import app.screens.MultiplayerMenuScreen;
import ui.stage.NestedControl;
import app.text.OutlinedFont;
import players.OpponentPlayer;
import players.Player;
import com.badlogic.gdx.utils.Array;
import com.solvetor.language.ILocalisation;
import com.solvetor.multiplayershared.MultiplayerChatMessage;
import com.solvetor.multiplayershared.games.GameStartType;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import milelia.multiplayer.MileLiaMultiplayerClient;

import json.objects.storage.level.LevelStructure;

public class MultiplayerResultDialog extends LevelResultControl {

    /**
     * Ensures the win sound plays only once, not on every frame.
     */
    public boolean winSoundPlayed;
    public Player player1;
    public Player player2;

    /**
     * Index 0 belongs to player1 on the left and index 1 to player2 on the right.
     */
    public Array<WinCountControl> avatarSlots = new Array<>();
    public ChatMessageControl leftChat;  // player one's chat
    public ChatMessageControl rightChat;  // player two's chat
    public AnimatedButton chatToggleButton;
    public ChatDialog rematchTimer;

    /**
     * A positive value means a chat dialog will open when it counts down to zero.
     */
    public float countdownSeconds = 0;

    public static void openRematch(MultiplayerResultDialog dialog) {dialog.openRematchDialog();}
    public static ChatDialog setRematchTimer(MultiplayerResultDialog dialog, ChatDialog rematchTimer) {return dialog.rematchTimer = rematchTimer;}

    public MultiplayerResultDialog(DialogScreen screen, LetterGridControl game) {
        super(screen, game, 0.9f, 0.9f, null);

        // When the match is not multiplayer-ready, an event is logged with the current player
        // count.
        if (!game.isMultiplayerReady()) {
            MileLiaGame.getCrashReporter().logEvent("Multiplayer Game Over", Integer.toString(
                    MileLiaMultiplayerClient.getInstance().getPlayers().size()), null, 0);
        }
        if (!MileLiaMultiplayerClient.getInstance().isPlaying() && MileLiaMultiplayerClient.getInstance().isReady()) {
            MileLiaMultiplayerClient.showConnectionLostError();
        }

        // The base listeners are cleared so the menu button opens only the rematch menu.
        menuButton.clearListeners();
        menuButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                openRematch(MultiplayerResultDialog.this);
                return true;
            }
        });

        // player1 is the local user and player2 is the other player. Both are dereferenced just
        // below, so both must be found here.
        player1 = MileLiaMultiplayerClient.getInstance().getPlayer(MileLiaGame.getSocialCache().getCurrentUser().getId());
        player2 = MileLiaMultiplayerClient.getInstance().findOtherPlayer(MileLiaGame.getSocialCache().getCurrentUser().getId());
        avatarSlots.add(new WinCountControl(this, player1.getId(), getWidth() * 0.5f - 2 * Dialog.getMargin(), getHeight() * 0.13f));
        avatarSlots.add(new WinCountControl(this, player2.getId(), getWidth() * 0.5f - 2 * Dialog.getMargin(), getHeight() * 0.13f));
        // Runs last because replaying chat messages compares ids against player1 and player2.
        initChatPanels(screen);
    }

    @Override
    public void onClosed() {
        super.onClosed();

        // An invitation match returns to the invite screen, a ranked auto-match returns to the
        // menu with its game settings, and any other start type returns to the default menu.
        if (MileLiaMultiplayerClient.getInstance().getGameStartType() == GameStartType.INVITATION) {
            application.setScreen(new InviteFriendsScreen(null));
        }
        else if (MileLiaMultiplayerClient.getInstance().getGameStartType() == GameStartType.AUTO_MATCH_RANKED) {
            application.setScreen(new MultiplayerMenuScreen(MileLiaMultiplayerClient.getInstance().getGameSettings()));
        }
        else {
            application.setScreen(new MultiplayerMenuScreen());
        }
    }

    @Override
    public String getResultTitle() {
        // The local score acts as a placement: 1 gives the completed title, 0 gives game over, and
        // any other value gives the failed title.
        switch (MileLiaMultiplayerClient.getInstance().getLocalScore()) {
            case 1:
                return MileLiaGame.getString("Mission_Completed");
            case 0:
                return MileLiaGame.getString("Game_Over");
            default:
                return MileLiaGame.getString("Mission_Failed");
        }
    }

    @Override
    public boolean hasThreeStars() {
        // Only first place earns three stars.
        return MileLiaMultiplayerClient.getInstance().getLocalScore() > 0 && MileLiaMultiplayerClient.getInstance().getLocalScore() <= 1;
    }

    @Override
    public boolean hasTwoStars() {
        // Places 1 to 2 earn two stars.
        return MileLiaMultiplayerClient.getInstance().getLocalScore() > 0 && MileLiaMultiplayerClient.getInstance().getLocalScore() <= 2;
    }

    @Override
    public boolean hasOneStar() {
        // Places 1 to 3 earn one star, and place 4 or a non-positive score earns none.
        return MileLiaMultiplayerClient.getInstance().getLocalScore() > 0 && MileLiaMultiplayerClient.getInstance().getLocalScore() <= 3;
    }

    @Override
    public boolean isMultiplayer() {
        return true;
    }

    @Override
    public void markCompleted() {
        super.markCompleted();
        if (MileLiaMultiplayerClient.getInstance().isEnglishOnline()) {
            // Only English online matches start the 1.5-second countdown that opens the chat
            // dialog.
            countdownSeconds = 1.5f;
        }
    }

    @Override
    public void showRewardPopup(int pointsEarned, float prevTotalCoins, float totalCoins) {
        BaseControl popup = new PointsPopup(getParent(), pointsEarned, true);
        popup.setX(prevTotalCoins);
        popup.setY(totalCoins);
    }

    @Override
    public void centerOnScreen() {
        super.centerOnScreen();
        // In landscape with no adverts showing, the vertical position is cut to a quarter of its
        // centred value, which moves the dialog down.
        if (!MileLiaGame.getAdvertsManager().isShowingAds()) {
            if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
                posY *= 0.25f;
            }
        }
    }

    @Override
    public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
        drawTitle(batch, assets.titleFont);

        float bannerY = getTop() - LayoutManager.toMinPixels(0.26f);
        if (game.getLevel().levelType == LevelStructure.LevelType.GAME) {
            LevelInfoRenderer.drawLevelInfo(batch, this, game, getX(), bannerY, getWidth());
        }
        drawResultBanner(batch);

        float avatarColumnWidth = getPanelInnerWidth();
        final float avatarSize = LayoutManager.toMinPixels(0.1f);

        if (player1 != null) {
            float player1X = getX() + Dialog.getMargin();
            drawPlayerPanel(batch, player1, player1X, avatarColumnWidth);
            // Player one's rating text is drawn in an avatar-sized column at the left margin, and
            // player two's at the right margin.
            drawRatingChange(batch, player1, getX() + Dialog.getMargin(), avatarSize);
        }
        if (player2 != null) {
            float player2X = getX() + Dialog.getMargin() + getWidth() * 0.5f;
            drawPlayerPanel(batch, player2, player2X, avatarColumnWidth);
            drawRatingChange(batch, player2, getRight() - Dialog.getMargin() - avatarSize, avatarSize);
        }
    }

    /**
     * Closes the chat dialog if one is open and removes both chat bubbles, so none of them outlive
     * the result dialog.
     */
    public final void closeChildren() {
        if (rematchTimer != null) {rematchTimer.requestClose();}
        if (leftChat != null) {leftChat.remove();}
        if (rightChat != null) {rightChat.remove();}
    }

    /**
     * Lays out the bubbles before showing the message, so they have bounds. A player id that
     * matches neither player is ignored.
     */
    public void addChatMessage(String playerId, int messageId) {
        MultiplayerChatMessage message = MultiplayerChatMessage.fromIndex(messageId);
        layoutChat();
        if (playerId.equals(player1.getId())) {
            leftChat.showMessage(message);
        }
        else if (playerId.equals(player2.getId())) {
            rightChat.showMessage(message);
        }
    }

    /**
     * Draws the best word at 0.3, the name at 0.43 and the framed avatar at 0.44 above the dialog
     * bottom, centred in the player's column.
     */
    public final void drawPlayerPanel(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, Player player, float avatarX, float avatarColumnWidth) {
        final float avatarSize = LayoutManager.toMinPixels(0.14f);
        final float avatarImageSize = avatarSize * 0.85f;

        OutlinedFont font = assets.titleFont;

        // A player with no best word gets empty text and a score of 0.
        String bestWord = "";
        String bestWordDescription = "";
        int bestWordSum = 0;
        if (player.getBestWord() != null) {
            bestWord = player.getBestWord().getWord();
            bestWordDescription = player.getBestWord().getDefinition();
            bestWordSum = player.getBestWord().getScore();
        }
        drawBestWord(batch, bestWord, bestWordDescription, bestWordSum, avatarX, getY() +
                LayoutManager.toMinPixels(0.3f), avatarColumnWidth);

        // Called during every draw, so the chat bubbles follow the dialog as it moves.
        layoutChat();

        font.setStyle(UiStyles.ribbonStyle);
        font.setFontScale(0.75f);
        font.fitToWidth(player.getName(), avatarColumnWidth);
        font.drawCached(batch, player.getName(), avatarX, getY() +
                LayoutManager.toMinPixels(0.43f), avatarColumnWidth, 1, false, true);

        // The image is 85% of the frame. With a 100-pixel frame the inset is 15, giving offsets of
        // 7.5 horizontally (centred) and 9 vertically (slightly above centre).
        float avatarInset = (avatarSize - avatarImageSize);
        final float avatarVisualX = avatarX + (avatarColumnWidth - avatarSize) * 0.5f;
        final float avatarVisualY = getY() + LayoutManager.toMinPixels(0.44f);

        com.badlogic.gdx.graphics.g2d.TextureRegion image = MileLiaGame.getSocialCache().getAvatar(player.getAvatarId());
        batch.draw(assets.avatarFrame, avatarVisualX, avatarVisualY, avatarSize, avatarSize);
        batch.draw(image, avatarVisualX + avatarInset * 0.5f,
                avatarVisualY + avatarInset * 0.6f, avatarImageSize, avatarImageSize);
    }

    // rating change is only shown for ranked games
    public final void drawRatingChange(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, Player player, float avatarX, float avatarColumnWidth) {
        if (!MileLiaMultiplayerClient.getInstance().getGameStartType().isAutoMatchRanked()) {
            return;
        }
        NestedControl parent = parentScreen;
        // The rating change is drawn only when the parent screen is a GameScreen and it has a
        // counter for this player.
        if (parent instanceof GameScreen) {
            Integer value = ((GameScreen) parent).getCounter(player.getId());
            if (value != null) {
                BaseControl.smallFont.setStyle(UiStyles.ratingStyle);
                // Zero and positive values get a plus sign: 12 shows as "+12", 0 as "+0" and -5 as
                // "-5".
                String text = (value >= 0 ? "+" : "") + value;
                BaseControl.smallFont.drawCached(batch, text, avatarX, getY() +
                        LayoutManager.toMinPixels(0.55f), avatarColumnWidth, 1, false, true);

                // Looks the player up again by id in the client and draws their rating just below
                // the change.
                Player otherPlayer = MileLiaMultiplayerClient.getInstance().getPlayer(player.getId());
                if (otherPlayer != null) {
                    BaseControl.smallFont.setStyle(UiStyles.ratingStyle);
                    BaseControl.smallFont.setFontScale(0.7f);
                    BaseControl.smallFont.drawCached(batch, otherPlayer.getRating().toString(), avatarX, getY() +
                            LayoutManager.toMinPixels(0.5f), avatarColumnWidth, 1, false, true);
                }
            }
        }
    }


    public final void drawResultBanner(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        final OutlinedFont font = assets.titleFont;
        font.setStyle(UiStyles.outlineStyle);

        // Non-positive scores draw no placement banner.
        if (MileLiaMultiplayerClient.getInstance().getLocalScore() > 0) {
            switch (MileLiaMultiplayerClient.getInstance().getLocalScore()) {
                // Because default falls through to case 4, any place other than 1 to 3 gets the
                // indigo outline.
                default:
                case 4:
                    font.setOutlineColor(Palette.indigo);
                    break;
                case 3:
                    font.setOutlineColor(Palette.teal);
                    break;
                case 2:
                    font.setOutlineColor(Palette.amber);
                    break;
                case 1:
                    font.setOutlineColor(Palette.crimson);
                    break;
            }

            // The label joins the place number with its localised ordinal word, for example 2
            // followed by the translation for place 2.
            String label = MileLiaMultiplayerClient.getInstance().getLocalScore() +
                    MileLiaGame.getLocalisation().getTranslation(MileLiaMultiplayerClient.getInstance().getLocalScore(), ILocalisation.TranslationWord.PLACE);
            drawText(batch, font, label, getTop() - LayoutManager.toMinPixels(0.26f), 1);
        }
    }

    public final float getPanelInnerWidth() {
        // Half the dialog width minus a margin on each side, so the two player columns do not
        // touch.
        return getWidth() * 0.5f - Dialog.getMargin() * 2;
    }

    @Override
    public boolean isWithinBounds(float parentAlpha) {

        // The win sound plays only for first place and only once.
        if (!winSoundPlayed && MileLiaMultiplayerClient.getInstance().getLocalScore() == 1) {
            MileLiaGame.getSounds().winSound.play();
            winSoundPlayed = true;
        }
        tryAwardCoins();
        launchRewardBurst();

        // The background is set again on every call, green for first place and red otherwise.
        if (MileLiaMultiplayerClient.getInstance().getLocalScore() == 1) {
            setBackground(assets.successBackground);
        }
        else {
            setBackground(assets.failureBackground);
        }

        updateCountdown(parentAlpha);
        boolean withinBounds = super.isWithinBounds(parentAlpha);

        float avatarColumnWidth = getPanelInnerWidth();
        float avatarColumnX = getX() + Dialog.getMargin();
        // The menu button is centred horizontally each frame on the dialog's current X.
        menuButton.setX(getX() + (getWidth() - menuButton.getWidth()) * 0.5f);
        layoutChatButton(avatarColumnX, avatarColumnWidth);

        layoutAvatars();

        return withinBounds;
    }

    // opens the chat dialog once the countdown runs out
    public final void updateCountdown(float delta) {
        // Once a chat dialog exists, from the countdown or the chat button, the countdown is
        // cancelled so a second one is not opened. For example, 1.5 seconds counts down to 0 or
        // below, one ChatDialog is created, and the next call zeroes the counter.
        if (rematchTimer != null) {
            countdownSeconds = 0;
        }
        if (countdownSeconds > 0) {
            countdownSeconds -= delta;
            if (countdownSeconds <= 0) {
                rematchTimer = new ChatDialog(getScreen(), this);
            }
        }
    }

    public final void initChatPanels(DialogScreen screen) {
        // Registers this dialog with the client as its chat panel.
        MileLiaMultiplayerClient.getInstance().setChatPanel(this);

        chatToggleButton = new AnimatedButton(this, assets.chatIcon, 0.13f);
        chatToggleButton.setParent(this);
        chatToggleButton.ignoreLayout = true;
        // The chat button is shown only for English online matches.
        chatToggleButton.setVisible(MileLiaMultiplayerClient.getInstance().isEnglishOnline());
        final MultiplayerResultDialog self = this;
        chatToggleButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                // The chat dialog is stored, so closeChildren can close it and the countdown
                // stops.
                setRematchTimer(MultiplayerResultDialog.this, new ChatDialog(getScreen(), self));
                return true;
            }
        });
        leftChat = new ChatMessageControl(screen);
        rightChat = new ChatMessageControl(screen);
        // Replays chat messages the players already sent; an id of -1 means the player has no
        // message.
        for (OpponentPlayer player : MileLiaMultiplayerClient.getInstance().getPlayers().values()) {
            if (player.getChatMessageId() != -1) {
                addChatMessage(player.getId(), player.getChatMessageId());
            }
        }
    }

    public final void layoutChat() {
        if (leftChat != null && rightChat != null) {
            float panelWidth = getPanelInnerWidth();
            float panelY = getY() + LayoutManager.toMinPixels(0.58f);
            float panelHeight = LayoutManager.toMinPixels(0.12f);
            // The chat bubbles sit side by side at 0.58 above the dialog bottom, one per player
            // column.
            leftChat.setBounds(getX() + Dialog.getMargin(), panelY, panelWidth, panelHeight);
            rightChat.setBounds(getX() + Dialog.getMargin() + getWidth() * 0.5f, panelY, panelWidth, panelHeight);
        }
    }

    public final void layoutChatButton(float avatarColumnX, float avatarColumnWidth) {
        float avatarSize = LayoutManager.toMinPixels(0.14f);
        chatToggleButton.setX(avatarColumnX + (avatarColumnWidth * 0.9f + avatarSize) * 0.5f);
        chatToggleButton.setY(getY() + LayoutManager.toMinPixels(0.58f) * 0.76f);
        chatToggleButton.setScale(0.13f);
    }

    public final void openRematchDialog() {
        new MultiplayerMenuDialog(parentScreen, assets.dialogBackground, 0.9f, 0.9f, player1, player2);
    }

    public final void layoutAvatars() {
        for (int i = 0; i < avatarSlots.size; i++) {
            final WinCountControl slot = avatarSlots.get(i);
            // Slot i is shifted by half the dialog width times i, so slot 0 starts at the left
            // margin and slot 1 at the midpoint plus the margin.
            float avatarX = getWidth() * 0.5f * i;
            float slotX = getX() + Dialog.getMargin() + avatarX;
            slot.setHeight(getHeight() * 0.08f);
            slot.setX(slotX);
            slot.setY(getY() + LayoutManager.toMinPixels(0.317f));
        }
    }

    @Override
    public void requestClose() {
        // The chat dialog and bubbles are closed before the dialog itself, so they do not remain
        // on screen afterwards.
        closeChildren();
        super.requestClose();
    }

}
