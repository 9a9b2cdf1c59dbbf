/*
 * Shows the multiplayer games the client currently knows about, one PlayerRowControl per game, in
 * a vertically scrolling panel over a yellow nine-patch backdrop that holds the title. The rows
 * are not driven by events: each isWithinBounds pass reads the client's game map into the
 * invitations set and, only when the set changed, rebuilds the rows, stacks them from the top and
 * queues a bounds recompute. The invitationsChanged flag carries a detected change from
 * updateInvitations to rebuildInviteButtons, which clears it. The constructor runs this once and
 * re-marks the change so the first layout pass also positions the rows.
 */
package com.brarito.control;

import app.control.PlayerRowControl;
import app.screens.DialogScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.solvetor.multiplayershared.games.GameDescriptor;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.assets.UiStyles;
import com.badlogic.gdx.Gdx;
import milelia.multiplayer.MileLiaMultiplayerClient;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Panel used to show list of Game Invitations.
 * @see com.brarito.control
 */
public class InvitationsPanel extends ScrollableDialog {

	/**
	 * Holds the games from the latest read of the client's map; it is fully replaced whenever
	 * updateInvitations finds a difference.
	 */
	public HashSet<GameDescriptor> invitations = new HashSet<GameDescriptor>();
	public boolean invitationsChanged;
	public Array<PlayerRowControl> inviteButtons = new Array<PlayerRowControl>();
	
	/**
	 * Read once at construction, so it does not follow a later change of user.
	 */
	public String playerId = MileLiaGame.getUserInfo().getUser().getId();
	public final float rowHeight = LayoutManager.toMinPixels(0.13f);
	public NinePatchControl invitationList;
    public InvitationsPanel(DialogScreen screen) {
		super(screen, assets.scrollPanel, 0.6f, 0.6f);
		scrollY = true;
		// Backdrop drawn directly by drawContent, which is why it is hidden from normal child
		// drawing.
		invitationList = new NinePatchControl(this, 0.6f, 0.6f, assets.modalYellow);
		invitationList.setVisible(false);
		invitationList.originY = 0.3f;
		refreshInvitations();
	}
	
	@Override
	public void drawContent(SpriteBatch batch, float parentAlpha) {
		// Draw order is backdrop, then title, then the scrolling rows, so each layer paints over
		// the one before.
		invitationList.drawContent(batch, parentAlpha);
		drawTitle(batch);
		super.drawContent(batch, parentAlpha);
	}	
	
	@Override
	public boolean isWithinBounds(float relX){
		boolean lastPass = super.isWithinBounds(relX);
		float yPos = getTop() - rowHeight * 1.03f;

		// The game map is polled on every layout pass, so new or ended games show up without any
		// callback.
		updateInvitations(MileLiaMultiplayerClient.getInstance().getGames());

		if(rebuildInviteButtons()){
			for (PlayerRowControl button : inviteButtons) {
				button.setY(yPos);
				button.setX(getX());
				button.setWidth(getWidth());
				button.topY = yPos;
				// Rows step down by 1.02 row heights from a start 1.03 row heights below the top;
				// with top 800 and rowHeight 100 the rows land at 697, 595, 493.
				yPos -= rowHeight * 1.02;
			}

			// The bounds recompute is posted to run later on the application thread, after this
			// pass has placed every row.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					computeBounds(LayoutManager.toMinPixels(0.005f));
				}
			});
		}

		return lastPass;
	}
	
	public void addInvitation(GameDescriptor descriptor) {
		invitations.add(descriptor);
	}
	
	public final void updateInvitations(ConcurrentHashMap<String, GameDescriptor> gameMap) {

		
		// Example: a map holding {A, B} against a set holding {A, C} has equal sizes but fails
		// containsAll, so the set is replaced with {A, B}; an empty map against an empty set is
		// not dirty.
		boolean dirty = gameMap.size() != invitations.size() || !invitations.containsAll(gameMap.values());
		// OR-ing keeps an earlier change pending until rebuildInviteButtons consumes it, so a
		// clean poll cannot hide it.
		invitationsChanged |= dirty;
		
		if (dirty) {
			invitations.clear();
			for (GameDescriptor descriptor : gameMap.values()) {
				addInvitation(descriptor);
			}
		}
		
	}
		
    public final void drawTitle(SpriteBatch batch) {
        String title = MileLiaGame.getString("Active_Invitations");
        assets.textStyles.setColor(UiStyles.secondaryStyleB);
		assets.textStyles.fitToWidth(title, getWidth() * 0.9f);
		float alignTop = invitationList.getTop();
		// If the backdrop was sized by layoutInvitationList with rowHeight 100, it is 120 taller
		// than the panel, so the title is inset by 24.
		float border = (invitationList.getHeight() - getHeight()) * 0.2f;
		assets.textStyles.drawText(batch, title, getX() + border, alignTop - border, getWidth(), Align.center);
    }

	/**
	 * Rebuilds the invitation rows if the invitations changed.
	 * @return true if the rows were rebuilt
	 */
	public final boolean rebuildInviteButtons() {
		if(!invitationsChanged){
			return false;
		}
		// Old rows are removed from the panel before new ones are made, so rows are never shown
		// twice.
		for (PlayerRowControl button : inviteButtons) {
			button.remove();
		}
		inviteButtons.clear();
		
		for (GameDescriptor invitation : invitations) {
			inviteButtons.add(new PlayerRowControl(this, invitation));
		}
		invitationsChanged = false;

		return true;
	}
	
	public void layoutInvitationList(float rowHeight){
		float border = rowHeight * 0.1f;
		invitationList.setWidth(getWidth() + border * 2f);
		// The extra rowHeight above the panel leaves room for the title that drawTitle aligns to
		// this backdrop's top.
		invitationList.setHeight(rowHeight + getHeight() + border * 2f);
		invitationList.setX(getX() - border);
		invitationList.setY(getY() - border);
	}

	/** Reads the client's games now and rebuilds the rows. */
	public final void refreshInvitations() {
		updateInvitations(MileLiaMultiplayerClient.getInstance().getGames());
		// Keep the change pending so the next layout pass positions the rebuilt rows.
		invitationsChanged = rebuildInviteButtons();
	}
}
