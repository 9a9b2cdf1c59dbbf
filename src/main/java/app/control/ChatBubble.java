/*
 * Shows a multiplayer chat message as a button whose text is the localized message name and whose
 * icon is picked from the message. Both constructors pass the message through setChatMessage,
 * which sets the shadow offset and text color and then runs updateIcon. A later setChatMessage
 * call repeats the same steps for a new message.
 */
package app.control;

import app.assets.UiStyles;
import app.text.OutlinedFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.multiplayershared.MultiplayerChatMessage;
import com.brarito.milelia.MileLiaGame;
import ui.stage.NestedControl;

/**
 * Chat bubble showing a multiplayer chat message and its icon.
 */
public class ChatBubble extends ScaledButton {

    public MultiplayerChatMessage chatMessage;

    /**
     * chatMessage must be non-null, since its name is read for the button text before the field is
     * set. The shadowOffset given here is replaced by 1 when setChatMessage runs.
     */
    public ChatBubble(NestedControl screen, TextureRegion icon, OutlinedFont.Style chatStyle, MultiplayerChatMessage chatMessage, float width,
            int shadowOffset) {
        super(screen, icon, null, chatStyle, null, MileLiaGame.getString(chatMessage.getName()), shadowOffset, width, 0.76f, 0.66f, 0.9f, 0.93f, 0.86f, 0.76f);

        setChatMessage(chatMessage);
    }

    public ChatBubble(NestedControl screen, TextureRegion icon, OutlinedFont.Style chatStyle, MultiplayerChatMessage chatMessage, float width) {
        super(screen, icon, chatStyle, MileLiaGame.getString(chatMessage.getName()), width, 0.76f, 0.66f, 0.9f, 0.93f, 0.86f, 0.76f);

        setChatMessage(chatMessage);
    }

    /**
     * A message with no case here, or a case whose asset is null, leaves the current icon in
     * place. LEARN_TO_SPEL and SMEG share one icon, as do TOO_EASY and BETTER_LUCK.
     */
    public void updateIcon() {
        TextureRegion icon = null;
        switch (chatMessage) {
            case TOO_EASY:
                icon = assets.chatTooEasyIcon;
                break;

            case THAT_YOUR_BEST:
                icon = assets.chatYourBestIcon;
                break;

            case GIVE_ME_BREAK:
                icon = assets.chatGiveMeBreakIcon;
                break;

            case LEARN_TO_SPEL:
                icon = assets.chatSpellingIcon;
                break;

            case SMEG:
                icon = assets.chatSpellingIcon;
                break;

            case BETTER_LUCK:
                icon = assets.chatTooEasyIcon;
                break;

            case GET_MY_FLOWERS:
                icon = assets.chatFlowersIcon;
                break;

        }

        if (icon != null) setIcon(icon);
    }

    public MultiplayerChatMessage getChatMessage() {
        return chatMessage;
    }

    /**
     * Being final, no subclass override can run from the constructors while the object is only
     * partly built.
     */
    public final void setChatMessage(MultiplayerChatMessage chatMessage) {
        this.chatMessage = chatMessage;

        this.shadowOffset = 1;
        setTextColor(UiStyles.frameStyle);

        updateIcon();
    }

    /** Takes the bubble off the screen. */
    public void dismiss() {
        // Only hides the bubble; the message, icon and listeners stay as they were.
        setVisible(false);
    }
}
