/*
 * Shows the invite-friends multiplayer screen and, through a static entry point, makes sure a
 * Facebook session exists and is synced before the screen opens. showAfterFacebookSync goes
 * straight to the screen when already connected; otherwise it shows a connecting dialog, connects,
 * runs a full sync and only then transitions, or shows a connection-failed dialog. Once shown, the
 * screen builds a lobby button and an invitations panel and asks the multiplayer client for
 * pending invitations. onResize places both controls around the inherited info panel, back and
 * invite buttons and optional leaderboard, with separate landscape and portrait layouts.
 */
package app.screens;

import com.brarito.control.BaseControl;
import com.brarito.control.ConnectingDialog;
import com.brarito.control.IconDialog;
import com.brarito.control.InvitationsPanel;
import com.brarito.social.FacebookSyncManager;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.BaseScreen;

import java.util.HashMap;

import json.objects.request.SyncRequest;

import app.control.ControlListener;
import app.control.TextButton;
import app.assets.UiStyles;
import app.social.SessionListener;
import app.http.ResultCallback;
import milelia.multiplayer.MileLiaMultiplayerClient;

public class InviteFriendsScreen extends BaseMultiplayerScreen {

    public InvitationsPanel friendsPanel;
    public TextButton lobbyButton;
    public HashMap<String, String> params;

    public InviteFriendsScreen(final HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();

        // The lobby button's listener calls openLobby, a method this class inherits rather than
        // defines.
        lobbyButton = new TextButton(this, this.assets.buttonRegion, MileLiaGame.getString("Invite_Friends"), 0.35f);
        lobbyButton.setFontScaleFactor(1.4f);
        lobbyButton.setTextColor(UiStyles.buttonStyleGreen);
        lobbyButton.addListener(new ControlListener() {

            @Override
            public boolean onRelease(BaseControl control) {

                openLobby();
                return true;
            }
        });

        friendsPanel = new InvitationsPanel(this);

        // The invitations request is sent only after both controls exist, so the whole screen is
        // built before it is made.
        MileLiaMultiplayerClient.getInstance().requestInvitations();
    }

    @Override
    public void onBack() {
        // Back always opens a fresh multiplayer menu with no settings or params, so no match is
        // started automatically there.
        transitionTo(new MultiplayerMenuScreen());
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);

        boolean isLandscape = LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE;

        // The gap scales with the lobby button height: a 100 px button gives a 30 px margin in
        // landscape and 80 px in portrait.
        float margin = lobbyButton.getHeight() * (isLandscape ? 0.3f : 0.8f);

        // Everything is stacked above the leaderboard when it shows; otherwise the layout starts
        // from the bottom edge.
        float baseY = 0;
        if (leaderboard.isVisible())
            baseY = leaderboard.getTop();

        friendsPanel.setY(baseY + margin);

        // The button width must be set before the landscape branch, because friendsLeft reads it.
        lobbyButton.setWidth(infoPanel.getWidth() * (isLandscape ? 0.8f : 1));

        if (isLandscape) {

            // The panel starts at least 1.2 button widths from the left so the lobby button fits
            // beside it; e.g. a 300 px button keeps the panel right of x = 360 unless the info
            // panel sits further right.
            float friendsLeft = Math.max(lobbyButton.getWidth() * 1.2f, infoPanel.getX());

            friendsPanel.setHeight(infoPanel.getY() - baseY - margin * 3);
            friendsPanel.setWidth(inviteButton.getRight() - friendsLeft);
            // setRight runs after setWidth, so the panel's X is known before the lobby button is
            // centred in the space to its left.
            friendsPanel.setRight(inviteButton.getRight());

            lobbyButton.setX((friendsPanel.getX() - lobbyButton.getWidth()) * 0.5f);
            // Vertically the button is centred between baseY and the bottom of the back button.
            lobbyButton.setY(baseY + (backButton.getY() - baseY - lobbyButton.getHeight()) * 0.5f);
        } else {

            // In portrait the button is centred under the info panel, one margin below it, and its
            // Y is then used to cap the panel height.
            lobbyButton.setX(infoPanel.getX() + (infoPanel.getWidth() - lobbyButton.getWidth()) * 0.5f);
            lobbyButton.setTop(infoPanel.getY() - margin);

            // The panel spans from the centre of the back button to the centre of the invite
            // button: back at x 0–100 and invite at 500–600 give width 500 - 100 + 100 = 500 and X
            // 50, covering 50–550.
            friendsPanel.setWidth(inviteButton.getX() - backButton.getRight() + (backButton.getWidth() + inviteButton.getWidth()) * 0.5f);
            // The height is the room below the lobby button less two margins, but never more than
            // 1.5 times the panel's current height.
            friendsPanel.setHeight(Math.min(lobbyButton.getY() - (baseY + margin * 2), friendsPanel.getHeight() * 1.5f));
            friendsPanel.setX(backButton.getRight() - backButton.getWidth() * 0.5f);
        }

        friendsPanel.layoutInvitationList(lobbyButton.getHeight() * 0.5f);
        friendsPanel.computeBounds(LayoutManager.toMinPixels(0.005f));
    }

    /**
     * When a Facebook sync succeeds, the transition starts from the passed screen. The connecting
     * dialog, however, attaches to whichever game screen is current.
     */
    public static void showAfterFacebookSync(final BaseScreen screen, final HashMap<String, String> params) {

        if (MileLiaGame.getFacebook().isConnected()) {
            screen.transitionTo(new InviteFriendsScreen(params));
            return;
        }

        final ConnectingDialog dialog = new ConnectingDialog(MileLiaGame.getCurrentGameScreen());

        MileLiaGame.getFacebook().connect(new SessionListener() {

            @Override
            public void onConnected() {
                FacebookSyncManager.sync(new ResultCallback() {
                    @Override
                    public void onResult(Object result) {

                        dialog.requestClose();
                        FacebookSyncManager.SyncResult syncResult = (FacebookSyncManager.SyncResult) result;

                        // Only these two sync results count as failures; any other result opens
                        // the invite screen.
                        if (syncResult == FacebookSyncManager.SyncResult.NO_NETWORK ||
                                syncResult == FacebookSyncManager.SyncResult.NOT_CONNECTED_TO_FACEBOOK) {

                            IconDialog.show(MileLiaGame.getAssets().dialogStage,
                                    MileLiaGame.getString("Connection_failed"),
                                    MileLiaGame.getString("Unable_to_connect_to_the_network"),
                                    IconDialog.IconLayout.LEFT,
                                    0.88f, true, true);

                            return;
                        }

                        screen.transitionTo(new InviteFriendsScreen(params));
                    }
                }, SyncRequest.SyncOption.ALL);
            }

            @Override
            public void onError(String message) {

                // The dialog is closed before the error is shown, so the connecting spinner never
                // stays under the failure dialog.
                dialog.requestClose();
                IconDialog.show(MileLiaGame.getAssets().dialogStage,
                        MileLiaGame.getString("Connection_failed"),
                        MileLiaGame.getString("Unable_to_connect_to_the_network"),
                        IconDialog.IconLayout.LEFT,
                        0.88f, true, true);
            }
        });
    }
}
