package com.brarito.control;

import com.solvetor.multiplayershared.MultiplayerChatMessage;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.control.ChatBubble;
import motion.MoveListener;
import motion.SpringMove;
import app.screens.DialogScreen;

/**
 * Chat bubble that stays hidden until a valid message arrives, slides down from the top edge and
 * springs back out over the top when dismissed.
 */
public class ChatMessageControl extends ChatBubble {

	public ChatMessageControl(DialogScreen parent) {
		super(parent, skin.chatBubbleRegion, null, MultiplayerChatMessage.NOT_FOUND, .3f);
		setVisible(false);
		setReceivesInput(ReceivesInput.WHEN_VISIBLE);
	}

	/**
	 * Display the given chat message on the level
	 */
	public void showMessage(MultiplayerChatMessage message) {
		// update the icon for the message
		chatMessage = message;
		// The icon updates even for null or NOT_FOUND, but the text and visibility change only for
		// a valid message.
		updateIcon();

		// if a valid message is passed in
		if (message != null && message != MultiplayerChatMessage.NOT_FOUND) {
			// update its text to the localized name of the chat message
			String text = MileLiaGame.getString(message.getName());
			setText(text);
			// if control is not visible animate it being added to the level
			if (!isVisible()) {
				// the control slides into its current location from offscreen
				SpringMove slideMovement = bounds.obtainMove();
				// The target is captured before setY moves the bubble offscreen, so it springs
				// back to where it was laid out.
				slideMovement.target.x = getX();
				slideMovement.target.y = getY();
				// always set the Y to offscreen
				setY(screen.getTopEdge());
				// Spring Movement
				slideMovement.stiffness = LayoutManager.toPixels(5);
				slideMovement.damping = LayoutManager.toPixels(2);
				slideMovement.drag = LayoutManager.toPixels(.5f);

				// apply the action
				bounds.addMove(slideMovement);
			}
			// finally show the control
			setVisible(true);
		}
	}

	/**
	 * Set the position and size of the bubble, unless it is currently moving
	 */
	public void setBounds(float x, float y, float width, float height) {
		// Layout is ignored while a spring move runs. Otherwise setting the position would fight
		// the slide animation.
		if (!bounds.isMoving()) {
			setX(x);
			setWidth(width);
			setHeight(height);
			setY(y);
		}
	}

	/**
	 * Animates the control's exit off the top of the screen
	 */
	@Override
	public void dismiss() {

		// animate the control's exit
		SpringMove exitMovement = bounds.obtainMove();
		exitMovement.target.x = getX();
		// A target at the screen height puts the bubble above the visible area.
		exitMovement.target.y = LayoutManager.getScreenHeight();
		// Spring Movement
		exitMovement.stiffness = LayoutManager.toPixels(5);
		exitMovement.damping = LayoutManager.toPixels(2);
		exitMovement.drag = 0;
		bounds.addMove(exitMovement);
		// The listener hides the bubble on the first move to finish and then removes itself, so
		// repeated dismissals each add their own listener.
		bounds.addMoveListener(new MoveListener() {
			@Override
			public void onMoveFinished(SpringMove b) {
				// finally, hide the control
				setVisible(false);
				// remove this listener
				bounds.removeMoveListener(this);
			}
		});
	}

}
