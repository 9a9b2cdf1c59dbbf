/*
 * Drives a quick-game wait dialog. It starts a match search through searchPanel and restarts it
 * once when searchEndTime passes, then whenever the client has searched for over ten seconds.
 * After about ten seconds on screen, the spinner and searching text give way to counts of players
 * online, waiting and playing. When notifications are supported, a Notify Me button asks the
 * server to send a notification for a waiting player and shows a follow-up dialog. Cancelling
 * sends the opposite request and closes the match client. sendNotificationRequest retries on
 * failure.
 */
package com.brarito.control;

import com.badlogic.gdx.Net;
import com.solvetor.multiplayershared.games.GameSettings;
import com.solvetor.multiplayershared.games.GameStartType;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.assets.UiStyles;
import app.control.TextButton;
import app.control.ControlListener;
import app.control.DialogFilter;
import app.match.MatchService;
import app.online.PlayerCounts;
import app.screens.DialogScreen;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.IOException;

import json.objects.request.WaitingPlayerNotificationRequest;
import json.objects.request.WaitingPlayerNotificationRequestType;
import json.objects.response.BaseResponse;

public class WaitingPlayersControl extends QuickGameDialog {

    /**
     * This is an absolute time in milliseconds, computed from searchTimeSeconds in the
     * constructor.
     */
    public long searchEndTime;
    /**
     * These are seconds of on-screen time, reduced by each frame's deltaTime. They switch the
     * spinner and status text off and the player counts on.
     */
    public float searchTimeRemaining = 10;
    public long lastSearchTime;
    public boolean searchEnded;
    public TextButton notifyButton;
    public AnimatedStrip loadingSpinner;
    public final MatchSearch searchPanel = new MatchSearch();

    public WaitingPlayersControl(DialogScreen parent, int searchTimeSeconds, GameSettings gameSettings, GameStartType gameType) {
        super(parent, MileLiaGame.getAssets().searchDialogStyle, 0.6f, gameSettings, gameType);
        MileLiaGame.getSettings().refreshNotificationState();
        this.searchEndTime = TimeUtils.millis() + (searchTimeSeconds * 1000);

        if (MileLiaGame.getSettings().supportsNotifications()) {
            notifyButton = new TextButton(this, BaseControl.assets.primaryButton, MileLiaGame.getString("Notify_Me"), 0.3f);
            notifyButton.setTextColor(UiStyles.confirmTextColor);
            notifyButton.setFontScaleFactor(1.7f);
            // Matching the inherited cancel button's size keeps the two buttons aligned side by
            // side.
            notifyButton.setWidth(cancelButton.getWidth());
            notifyButton.setHeight(cancelButton.getHeight());
            notifyButton.addListener(new ControlListener() {
                @Override
                public boolean onRelease(BaseControl control) {
                    showNotifyDialog();
                    return true;
                }
            });
        }
        loadingSpinner = new AnimatedStrip(this);
    }

    public static void sendNotificationRequest(final int attempt, final boolean notify, final GameSettings settings) {
        // Starting from attempt 0, at most four requests are sent. A failure or a non-success
        // response starts the next attempt, while a cancellation or an exception does not.
        if (attempt <= 3 && MileLiaGame.getSettings().supportsNotifications()) {
            // The request carries the local user's id, the game settings and whether notification
            // is turned on or off.
            final WaitingPlayerNotificationRequest request = new WaitingPlayerNotificationRequest(MileLiaGame.getSocialCache().getLocalUser().getId(), settings, notify ? WaitingPlayerNotificationRequestType.NOTIFICATION_ON : WaitingPlayerNotificationRequestType.NOTIFICATION_OFF);

            try {
                request.doRequestAsync(new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        try {
                            BaseResponse baseResponse = request.getResponse(BaseResponse.class);
                            if (baseResponse == null || baseResponse.request_result != BaseResponse.ResponseResult.SUCCESS) {
                                sendNotificationRequest(attempt + 1, notify, settings);
                            }

                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(Throwable t) {
                        sendNotificationRequest(attempt + 1, notify, settings);
                    }

                    @Override
                    public void cancelled() {

                    }
                });
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        startSearch();
    }

    @Override
    public void onPause() {
        // There is no pause for this control
    }

    @Override
    public void onCancel() {
        updateNotifyButton();
        // Cancelling turns the server-side notification off for the current settings.
        sendNotificationRequest(0, false, MatchService.getInstance().getGameSettings());
        // The player leaves the server's queue too.
        MatchService.getInstance().getClient().onClosed();
        super.onCancel();
    }

    @Override
    public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float alpha) {
        super.renderWithAlpha(batch, alpha);

        // Counts appear only once the timer has gone negative. At exactly zero, neither the counts
        // nor the spinner show.
        if (searchTimeRemaining < 0) {
            drawPlayerCounts(batch);
        }
    }

    @Override
    public String getStatusText() {
        if (searchTimeRemaining > 0) {
            return MileLiaGame.getString("Searching_For_Players");
        } else {
            return super.getStatusText();
        }
    }

    public final void updateNotifyButton() {
        // searchPanel is stopped only when the match client reports a match ready.
        if (MatchService.getInstance().getClient().isMatchReady()) {
            searchPanel.stop();
        }
    }

    public final void showNotifyDialog() {

        // The request is sent before either dialog appears, so it goes out even when notifications
        // are disabled.
        sendNotificationRequest(0, true, MatchService.getInstance().getGameSettings());
        updateNotifyButton();

        // When notifications are disabled, accepting the follow-up dialog closes this dialog and
        // opens the platform's notification settings.
        if (MileLiaGame.getSettings().areNotificationsDisabled()) {

            IconDialog.postShow(BaseControl.assets.notificationIcon,
                    null, MileLiaGame.getFormattedString("It_would_appear_notifications_are_disabled", MileLiaGame.getSettings().getNotificationSettingsName()),
                    IconDialog.IconLayout.LEFT, 0.9f, true, true, new DialogFilter() {
                        @Override
                        public boolean accepts(Dialog dialog) {
                            WaitingPlayersControl.this.requestClose();
                            MileLiaGame.getSettings().openNotificationSettings();
                            return true;
                        }
                    });
        } else {
            IconDialog.postShow(BaseControl.assets.notificationIcon,
                    null, MileLiaGame.getString("You_will_receive_notification_of_waiting_player"),
                    IconDialog.IconLayout.LEFT, 0.9f, true, true, new DialogFilter() {
                        @Override
                        public boolean accepts(Dialog dialog) {
                            WaitingPlayersControl.this.requestClose();
                            return true;
                        }
                    });
        }
    }

    @Override
    public void onHide() {
    }

    public final void drawPlayerCounts(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        float y = getTop() - LayoutManager.toMinPixels(0.18f);

        BaseControl.assets.smallFont.setColor(UiStyles.infoColor);
        // Fitting the inherited title sets the small font's scale, which the three count lines
        // then use.
        BaseControl.assets.smallFont.fitToWidth(title, getWidth() * 0.9f);
        y -= LayoutManager.toMinPixels(0.12f);

        // A count of exactly 1 uses the singular string. Every other count uses the formatted
        // count text.
        BaseControl.assets.smallFont.drawWrapped(batch, PlayerCounts.getInstance().getOnlineCount() == 1 ? MileLiaGame.getFormattedString("1_Player_Online") : MileLiaGame.getFormattedString("{0}_Players_Online", PlayerCounts.getInstance().getOnlineCountText()), getX(), y, getWidth(), 1);
        y -= LayoutManager.toMinPixels(0.06f);
        BaseControl.assets.smallFont.drawWrapped(batch, PlayerCounts.getInstance().getWaitingCount() == 1 ? MileLiaGame.getFormattedString("1_Player_Waiting") : MileLiaGame.getFormattedString("{0}_Players_Waiting", PlayerCounts.getInstance().getWaitingCountText()), getX(), y, getWidth(), 1);
        y -= LayoutManager.toMinPixels(0.06f);
        BaseControl.assets.smallFont.drawWrapped(batch, PlayerCounts.getInstance().getPlayingCount() == 1 ? MileLiaGame.getFormattedString("1_Player_Playing") : MileLiaGame.getFormattedString("{0}_Players_Playing", PlayerCounts.getInstance().getPlayingCountText()), getX(), y, getWidth(), 1);
    }

    public final void startSearch() {

        // A closing dialog never starts a new search.
        if (isClosing()) {
            return;
        }

        searchPanel.search(MatchService.getInstance().getGameSettings());
        lastSearchTime = System.currentTimeMillis();
        // The previous result is cleared after the new search is started.
        searchPanel.result = null;
    }

    @Override
    public boolean isWithinBounds(float deltaTime) {
        boolean retVal = super.isWithinBounds(deltaTime);

        searchTimeRemaining -= deltaTime;

        // In the first phase, a single restart happens once searchEndTime passes, and retVal is
        // forced true until then. Afterwards, a restart needs the client to be searching, its
        // search started over 10,000 ms ago, and the last restart more than 1,000 ms ago.
        if (searchEnded == false) {
            // Reset the search if necessary
            if (searchEndTime < TimeUtils.millis()) {
                startSearch();
                searchEnded = true;
            }
            retVal = true;
        } else if (MatchService.getInstance().getClient().isSearching()
                && MatchService.getInstance().getSearchStarted() + 10000 < TimeUtils.millis()
                && lastSearchTime + 1000 < System.currentTimeMillis()) {
            // Reset the search
            startSearch();
        }

        // This layout applies only when the notify button exists. Cancel goes on the left and
        // Notify on the right, both hanging half their height below the dialog.
        if (notifyButton != null) {
            cancelButton.setX(getX() + Dialog.getMargin() * 2);
            cancelButton.setY(getY() - (cancelButton.getHeight() * 0.5f));
            notifyButton.setY(cancelButton.getY());
            notifyButton.setRight(getRight() - Dialog.getMargin() * 2);
        }

        loadingSpinner.setVisible(searchTimeRemaining > 0);
        loadingSpinner.setX(getX() + (getWidth() * 0.5f));
        loadingSpinner.setY(getY() + (getHeight() * 0.34f));

        return retVal;
    }

    @Override
    public void requestClose() {
        // A ready match stops searchPanel before the dialog starts closing.
        updateNotifyButton();
        super.requestClose();
    }
}
