/*
 * Connects the game's social layer to the Facebook SDK for login, permission requests, game
 * requests, sharing and app-event logging. The constructor registers this object as the login
 * callback, and GameRequestCallback and ShareCallback as dialog callbacks, all on one
 * CallbackManager. Results therefore only arrive when the host activity passes its activity
 * results to onActivityResult. Every login outcome goes to the stored loginListener and then to
 * notifyLoginCallback, which answers a pending permissionsListener once and clears it. postToWall
 * stores the RequestListener that GameRequestCallback later reads, so each dialog result reports
 * to the listener of the latest request.
 */
package app.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.assets.GameLog;
import app.facebook.FacebookPermissions;
import app.social.PermissionsCallback;
import app.social.SessionListener;
import app.social.SocialProvider;
import util.StringUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.brarito.social.RequestListener;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.android.AndroidLauncher;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FacebookManager extends SocialProvider
        implements FacebookCallback<LoginResult> {

    // Facebook SDK Objects
    public final CallbackManager callbackManager;
    /**
     * Game request dialog bound to the launcher's activity; its results come back through
     * GameRequestCallback.
     */
    public final GameRequestDialog gameRequestDialog;
    public final ShareDialog shareDialog;
    /**
     * Logger behind sendEvent and logPurchase; both skip it while the SDK is not initialized.
     */
    public final AppEventsLogger eventsLogger;

    // Settings
    public AndroidLauncher launcher;
    /**
     * Listener of the latest postToWall call; each call overwrites it, and GameRequestCallback
     * reads it through getRequestListener.
     */
    public RequestListener requestListener = null;

    // Callbacks
    public SessionListener loginListener;
    /**
     * Pending callback from requestPermissions; notifyLoginCallback answers it at most once and
     * then sets it back to null.
     */
    public PermissionsCallback permissionsListener;

    /**
     * The launcher must be assigned first, because getActivity() reads it for the logger and both
     * dialogs. One shared callbackManager lets a single onActivityResult route login, game request
     * and share results.
     */
    public FacebookManager(AndroidLauncher launcher) {
        this.launcher = launcher;
        eventsLogger = AppEventsLogger.newLogger(getActivity());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, this);
        gameRequestDialog = new GameRequestDialog(getActivity());
        gameRequestDialog.registerCallback(callbackManager, new GameRequestCallback());
        shareDialog = new ShareDialog(getActivity());
        shareDialog.registerCallback(callbackManager, new ShareCallback());
    }

    public static RequestListener getRequestListener(FacebookManager manager) {
        return manager.requestListener;
    }

    /**
     * isReady and isConnected both report only whether the SDK is initialized, not whether a user
     * is logged in; hasSession checks for a token.
     */
    @Override
    public boolean isReady() {
        return isFacebookEnabled();
    }

    @Override
    public boolean isConnected() {
        return isFacebookEnabled();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        GameLog.log("Facebook", "Login onSuccess");
        if (loginListener != null) {
            loginListener.onConnected();
        }

        notifyLoginCallback();
    }

    @Override
    public void onCancel() {
        GameLog.log("Facebook", "Login onCancel");
        if (loginListener != null) {
            // A cancelled login reaches the listener as an error with a null message.
            loginListener.onError(null);
        }

        // Runs on success, cancel and error alike, so a pending permissions request is answered
        // with whatever permissions the token holds afterwards.
        notifyLoginCallback();
    }

    @Override
    public void onError(FacebookException error) {
        GameLog.log("Facebook", "Login onError " + error.getMessage());
        if (loginListener != null) {
            loginListener.onError(error.getLocalizedMessage());
        }

        notifyLoginCallback();
    }

    @Override
    public void requestSession(SessionListener listener) {
        // When a token already exists or the SDK is not initialized, nothing happens: the listener
        // is neither stored nor called.
        if (!hasSession() && isFacebookEnabled()) {
            loginListener = listener;
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), FacebookPermissions.getReadPermissions());
        }
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public String getAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Returns null when no user is logged in.
        return token != null ? token.getToken() : null;
    }

    @Override
    public void postToWall(String title,
                           String message,
                           final RequestListener listener,
                           String recipient) {
        // Stored before the dialog is shown, so GameRequestCallback finds this listener when the
        // result arrives.
        requestListener = listener;

        GameRequestContent.Builder builder = new GameRequestContent.Builder()
                .setMessage(message)
                .setTitle(title);

        if (!StringUtils.isNullOrEmpty(recipient)) {
            // The regex also strips spaces around each comma, so "a, b ,c" gives ["a", "b", "c"];
            // spaces at the very start or end of the string are kept.
            builder.setRecipients(Arrays.asList(recipient.split("\\s*,\\s*")));
        }
        GameRequestContent requestData = builder.build();
        gameRequestDialog.show(requestData);
    }

    @Override
    public boolean hasSession() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public void sendEvent(String eventName, HashMap<String, Object> data) {
        if (!isFacebookEnabled()) {
            return;
        }

        // The map is turned into a Bundle by TokenOptionsUtil.toBundle before logging.
        Bundle facebookData = TokenOptionsUtil.toBundle(data);
        eventsLogger.logEvent(eventName, facebookData);
    }

    @Override
    public void logPurchase(double price, String currency, HashMap<String, Object> data){
        if (!isFacebookEnabled()) {
            return;
        }

        Bundle facebookData = TokenOptionsUtil.toBundle(data);
        // new BigDecimal(double) keeps the exact binary value of price. Currency.getInstance
        // throws IllegalArgumentException for a code that is not an ISO 4217 code.
        eventsLogger.logPurchase(new BigDecimal(price), Currency.getInstance(currency), facebookData);
    }

    @Override
    public void reportScore(int score, int level) {
        // Not Implemented
    }

    @Override
    public void requestPermissions(List<String> permissions, boolean publish, PermissionsCallback callback) {
        // When containsAll reports that the requested permissions are already covered, no login
        // starts and the callback is answered at once with the current permissions.
        if (!StringUtils.containsAll(permissions, getPermissions())) {
            permissionsListener = callback;
            if (publish) {
                // Publish and read permissions use separate login calls. The result arrives later
                // through onSuccess, onCancel or onError, and then through notifyLoginCallback.
                LoginManager.getInstance().logInWithPublishPermissions(getActivity(), permissions);
            } else {
                LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissions);
            }
        } else {
            callback.onPermissions(getPermissions());
        }
    }

    /**
     * Must be called from the activity's onActivityResult, or no login or dialog callback in this
     * class ever fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public final Activity getActivity() {
        return launcher.getActivity();
    }

    public final Set<String> getPermissions() {
        // Never returns null: with no token it returns a new empty set.
        if (AccessToken.getCurrentAccessToken() != null) {
            return AccessToken.getCurrentAccessToken().getPermissions();
        }
        return new HashSet<>();
    }

    public final void notifyLoginCallback() {
        if (permissionsListener != null) {
            permissionsListener.onPermissions(getPermissions());
            permissionsListener = null;
        }
    }

    public final boolean isFacebookEnabled() {
        return FacebookSdk.isInitialized();
    }

    /**
     * Turns game request dialog results into RequestListener results for the listener stored by
     * the latest postToWall.
     */
    public class GameRequestCallback implements FacebookCallback<GameRequestDialog.Result> {

        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            GameLog.log("Facebook", "GameRequestDialog onSuccess");
            HashSet<String> recipients = new HashSet<>();
            recipients.addAll(result.getRequestRecipients());
            // A success with no recipients is reported as CANCELED, with an empty set rather than
            // null.
            if (recipients.size() > 0) {
                getRequestListener(FacebookManager.this)
                        .onRequestFinished(RequestListener.Result.SENT, recipients, null);
            } else {
                getRequestListener(FacebookManager.this)
                        .onRequestFinished(RequestListener.Result.CANCELED, recipients, null);
            }
        }

        @Override
        public void onCancel() {
            GameLog.log("Facebook", "GameRequestDialog onCancel");
            // A cancel passes null recipients, unlike the empty set from a success with no
            // recipients.
            getRequestListener(FacebookManager.this)
                    .onRequestFinished(RequestListener.Result.CANCELED, null, null);
        }

        @Override
        public void onError(FacebookException error) {
            GameLog.log("Facebook", "GameRequestDialog onError");
            // The user sees the localized error before the listener receives ERROR with the same
            // message.
            MileLiaGame.showErrorMessage(MileLiaGame.getString("Error") + "\r\n" + error.getLocalizedMessage());

            getRequestListener(FacebookManager.this)
                    .onRequestFinished(RequestListener.Result.ERROR, null, error.getLocalizedMessage());
        }
    }

    /**
     * Share results are only logged; errors are also passed to MileLiaGame.reportError.
     */
    public class ShareCallback implements FacebookCallback<Sharer.Result> {

        @Override
        public void onSuccess(Sharer.Result result) {
            GameLog.log("ShareDialogCallback", "onSuccess");
        }

        @Override
        public void onCancel() {
            GameLog.log("ShareDialogCallback", "onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            MileLiaGame.reportError(error,false);
            GameLog.logError("ShareDialogCallback", "Error", error);
        }
    }
}
