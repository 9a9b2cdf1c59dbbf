/*
 * Chat bubble for a player's message, drawn with the chat bubble icon, a shadow, a small label
 * offset and the orange font for its label.
 */
package app.control;

import app.assets.UiStyles;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.solvetor.multiplayershared.MultiplayerChatMessage;
import ui.stage.NestedControl;

/**
 * Chat bubble for a player's chat message.
 */
public class PlayerChatBubble extends ChatBubble {

    public PlayerChatBubble(NestedControl screen, MultiplayerChatMessage chatMessage, float width, int shadowOffset) {
        super(screen, assets.chatBubbleIcon, UiStyles.frameStyle, chatMessage, width, shadowOffset);

        setShowShadow(!labelHidden);
        setLabelOffset(0.05f);
        setFont(UiStyles.buttonStyleOrange);

        // textWidth is worked out once here from the positions at construction time, and nothing
        // in this class updates it later.
        textWidth = getScaledX() - getLabelX();
    }

    public void resetAppearance() {
        setLabelHidden(true);
        setShowShadow(false);
    }

    /**
     * chatKey must be non-null, since equals is called on it.
     */
    public boolean isSentBy(String chatKey) {
        return chatKey.equals(chatMessage.getChatKey());
    }

    @Override
    public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
        // The shared font keeps its color between draws, so setting white first stops a color left
        // by another control from tinting this text.
        assets.outlinedFont.bitmapFont.setColor(Color.WHITE);

        super.renderWithAlpha(batch, parentAlpha);
    }
}
