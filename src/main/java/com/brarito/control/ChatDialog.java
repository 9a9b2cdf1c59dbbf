/*
 * Shows a panel of preset chat messages that the player can send to an opponent, attached to a
 * parent dialog and slid in from the right screen edge. buildMessageList makes one bubble per
 * default message and marks as locked those that are neither positive nor owned. Pressing a bubble
 * either sends the message through the multiplayer client or opens a purchase dialog for it. The
 * dialog registers as a purchase listener when it is built, so a completed purchase sends the
 * bought message straight away. requestClose unregisters that listener, and after a send it hides
 * the parent result dialog's chat toggle.
 */
package com.brarito.control;

import app.assets.UiStyles;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.PlayerChatBubble;
import milelia.multiplayer.MileLiaMultiplayerClient;
import app.screens.DialogScreen;
import com.brarito.iap.PurchaseListener;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.solvetor.multiplayershared.MultiplayerChatMessage;
import com.brarito.iap.PurchaseProcessor;
import com.brarito.iap.StoreList;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

/**
 * Each closing path goes through requestClose, which also drops the purchase listener added at the
 * end of the constructor.
 */
public class ChatDialog extends Dialog implements PurchaseListener {

	/**
	 * Built with the chat icon and placed at the top-left corner, outside the panel, by
	 * isWithinBounds. Releasing it closes the dialog.
	 */
	public AnimatedButton closeButton;
	public float spacing = 0.09f;
	/**
	 * Filled once by buildMessageList, in the order of
	 * MultiplayerChatMessage.getDefaultMessages(). That order fixes each bubble's column and row.
	 */
	public Array<PlayerChatBubble> messageButtons;
	public Dialog parentDialog;

	public ChatDialog(DialogScreen gameScreen, Dialog parent) {
		super(gameScreen, null, 0.9f, 0.9f);
		parentDialog = parent;

		setAttached(true);

		closeButton = new AnimatedButton(this, BaseControl.assets.chatIcon, 0.13f);
		closeButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl object) {
				closeDialog();
				return true;
			}
		});		

		// Runs before the listener is registered, so onEvent always has messageButtons to search.
		buildMessageList();

		PurchaseProcessor.addListener(this);
	}	

	@Override
	public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
		super.drawContent(batch, parentAlpha);

		// The strip is the left-edge graphic. It starts a little left of the dialog, about 55% of
		// its own width, and panelRight then runs from its right end to the right edge of the
		// screen.
		float stripWidth = closeButton.getWidth() * 0.7f;
		float x = getX() - stripWidth * 0.55f;

		// The batch colour is copied before the panels are tinted, so the later drawing gets its
		// original colour back.
		com.badlogic.gdx.graphics.Color previousColor = batch.getColor().cpy();
		batch.setShader(null);

		float alpha = 0.85f;
		// Multiplying all four channels by 0.85 both darkens the panel and makes it slightly
		// transparent.
		batch.setColor(alpha, alpha, alpha, alpha);
		batch.draw(BaseControl.assets.panelLeft, x, getY(), stripWidth, getHeight());
		batch.draw(BaseControl.assets.panelRight, x + stripWidth, getY(), LayoutManager.getWidth() - x, getHeight());			

		batch.setColor(previousColor);

		BaseControl.assets.outlinedFont.setStyle(UiStyles.outlineStyle);
		BaseControl.assets.outlinedFont.drawCached(batch, MileLiaGame.getString("Send_Message"), getX(), getTop() - Dialog.getMargin() * 0.5f, getWidth(), Align.center, true, false);
	}

	@Override
	public void centerOnScreen() {
		// Only the vertical position is taken from the shared computation. x is fixed so the
		// dialog's left edge sits 0.9 min-units in from the right screen edge.
		Vector2 pos = BaseLevelControl.computeDialogPosition(this.getScreen(), this, null);
		posX = LayoutManager.getWidth() - LayoutManager.toMinPixels(0.9f);
		posY = pos.y;

		slideToPosition(false);
	}

	@Override
	public void onEvent(String key, int count) {
		for (PlayerChatBubble bubble : messageButtons) {
			if (bubble.isSentBy(key)) {
				bubble.resetAppearance();
				useMessage(bubble.getChatMessage());
				break;
			}
		}
	}

	/**
	 * Positive messages are always free. Any other message needs a purchase recorded under its
	 * chat key.
	 */
	public final boolean isMessageUnlocked(MultiplayerChatMessage message) {
		return message.isPositive() || MileLiaGame.getProfile().getPurchases().hasItem(message.getChatKey());			
	}

	public final void refreshParentDialog() {
		if (parentDialog instanceof MultiplayerResultDialog) {
			MultiplayerResultDialog resultDialog = (MultiplayerResultDialog) parentDialog;
			resultDialog.chatToggleButton.setVisible(false);
		}
	}	

	public final void closeDialog() {
		requestClose();
	}

	/**
	 * Sends first, then closes, then hides the parent's chat toggle, so the same result screen
	 * allows only one chat message.
	 */
	public final void useMessage(MultiplayerChatMessage message) {
		MileLiaMultiplayerClient.getInstance().sendChatMessage(message);
		requestClose();

		refreshParentDialog();
	}	

	public final void buildMessageList() {
		Array<MultiplayerChatMessage> messages = MultiplayerChatMessage.getDefaultMessages();		
		final int rows = messages.size;
		messageButtons = new Array<PlayerChatBubble>();

		for (final MultiplayerChatMessage message : messages) {
			boolean locked = !isMessageUnlocked(message);
			// Locked bubbles are given the store price for one unit of the message's item.
			// Unlocked ones get 0.
			PlayerChatBubble button = new PlayerChatBubble(this, message, 0.3f, locked ? StoreList.getItem(message.getChatKey(), false).getAmount(1) : 0);
			button.addListener(new ControlListener() {
				@Override
				public boolean onRelease(BaseControl object) {
					// Unlock state is checked again at release time, so a message bought after the
					// list was built is sent rather than offered for sale.
					if (isMessageUnlocked(message)) {
						useMessage(message);
					} else {
						new PurchaseDialog(ChatDialog.this.getScreen(), StoreList.getItem(message.getChatKey(), false));
					}
					return true;
				}
			});
			messageButtons.add(button);
		}
	}

	@Override
	public boolean isWithinBounds(float delta) {
		boolean ret = super.isWithinBounds(delta);

		// The close button is repositioned every frame so that it follows the dialog while it
		// slides.
		closeButton.setX(getX() - Dialog.getMargin() * 2);
		closeButton.setTop(getTop() + Dialog.getMargin() * 1.5f);

		float closeButtonTop = closeButton.getY();

		// Buttons fill columns of seven from the top down
		final int rowsPerColumn = 7;

		float buttonWidth = getWidth() * 0.45f;
		// The height between the close button's bottom and the dialog's bottom is split into seven
		// slots. Buttons use 90% of a slot, and the leftover is shared out as eight equal gaps:
		// above, between and below the seven rows.
		float maxButtonHeight = (closeButtonTop - getY()) / rowsPerColumn;
		float buttonHeight = maxButtonHeight * 0.9f;
		float buttonSpacing = ( closeButtonTop - getY() - buttonHeight * rowsPerColumn) / (rowsPerColumn + 1);

		float spacing = buttonWidth * 0.04f;

		for (int i = 0; i < messageButtons.size; i++) {
			// Index i goes down a column before moving right. For example, i = 9 gives col 1 and
			// row 2, the third button in the second column.
			int col = i / rowsPerColumn;
			int row = i % rowsPerColumn;
			AnimatedButton button = messageButtons.get(i);

			button.setWidth(buttonWidth);
			button.setHeight(buttonHeight);

			button.setX(getX() + spacing * 1.5f + col * (spacing + buttonWidth));
			button.setTop(closeButtonTop - buttonSpacing -row * (buttonSpacing + buttonHeight));
		}

		return ret;
	}

	@Override
	public void requestClose() {
		PurchaseProcessor.removeListener(this);

		super.requestClose();
	}			
}
