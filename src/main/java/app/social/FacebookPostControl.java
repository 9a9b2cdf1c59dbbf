/*
 * Drives a paid Facebook post from a dialog. startPost stores the post's text and product, and the
 * flow then runs through chained callbacks: login if needed, publish permission, image loading, a
 * profile sync, a payment-window check, the link post and a privacy check, ending in
 * handlePostResult. Failures show an error and hide the panel. Success schedules the product
 * purchase, records the payment time that later window checks read, and stores the post.
 */
package app.social;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.control.AnimatedStrip;
import com.brarito.control.BaseControl;
import com.brarito.control.IconDialog;
import com.brarito.control.PurchaseDialog;
import com.brarito.iap.PurchaseProcessor;
import com.brarito.levels.Level;
import com.brarito.social.FacebookImages;
import com.brarito.social.FacebookSyncManager;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.http.ResultCallback;
import facebook.response.PostDetailsResponse;

import app.facebook.FacebookPermissions;
import ui.stage.NestedControl;

import java.util.List;
import java.util.Set;

import json.objects.request.SyncRequest;
import json.objects.storage.UserLevel;
import json.objects.storage.UserPost;

import com.badlogic.gdx.utils.TimeUtils;

public class FacebookPostControl extends BaseControl implements SessionListener {

    public String message;
    public String imageKey;
    public String title;
    public String caption;
    public String description;
    public String productId;

    /**
     * Set only by startPost; when true, the post is refused unless canPostNow allows it.
     */
    public boolean needsPaymentCheck;
    /**
     * Marks a login started by startPost, so that onConnected resumes the flow only for that
     * login.
     */
    public boolean waitingForLogin = false;

    public final AnimatedStrip panel;

    public final SocialProvider social = MileLiaGame.getFacebook();

    /** The dialog this control is shown in. */
    public final BaseControl container = (BaseControl) parent;

    public FacebookPostControl(NestedControl panel) {
        super(panel);
        // Places the strip half a screen away from the container's position; init later moves it
        // to the plain screen centre.
        this.panel = new AnimatedStrip(panel);
        this.panel.setX(container.getX() + LayoutManager.getWidth() * 0.5f);
        this.panel.setY(container.getY() + LayoutManager.getHeight() * 0.5f);
    }

    /**
     * Returns false without a connection, and true when logging is off or the current id is
     * allowed. Otherwise it needs the first level complete and more than 259,200,000 ms since the
     * last recorded payment: a payment at time T allows posting from T + 259,200,001 ms, because
     * the test is strict.
     */
    public static boolean canPostNow() {
        if (!MileLiaGame.getFacebook().isConnected()) {
            return false;
        }

        if (!MileLiaGame.isLoggingEnabled() || MileLiaGame.getFacebook().isCurrentAppAllowed()) {
            return true;
        }

        // Only the first entry of the level list is checked, and a missing user record counts as
        // incomplete.
        Level level = MileLiaGame.getLevels().getLevels().get(0);
        UserLevel userLevel = level.getUserLevel();
        if (userLevel == null || !userLevel.complete) {
            return false;
        }

        // at least three days since the last paid post
        return MileLiaGame.getStorage().getUserData().getLastFacebookPayment() + 259200000L < TimeUtils.millis();
    }

    /**
     * Null input returns null. Each name falls back to the other and then to the localized
     * "Player" string, so with both unset, "Hi %first_name%" becomes "Hi " followed by that
     * string. %first_name% is replaced before %name%.
     */
    public final String fillNamePlaceholders(String s) {
        if (s == null) {
            return null;
        }

        String first = FacebookSyncManager.getFirstName();
        if (first == null) {
            first = FacebookSyncManager.getFullName();
        }

        String full = FacebookSyncManager.getFullName();
        if (full == null) {
            full = FacebookSyncManager.getFirstName();
        }

        if (first == null) {
            first = MileLiaGame.getString("Player");
        }

        if (full == null) {
            full = MileLiaGame.getString("Player");
        }

        return s.replace("%first_name%", first)
                .replace("%name%", full);
    }

    public final void showErrorAndClose(final String msg) {
        MileLiaGame.showErrorMessage(msg);
        closeDialog();
    }

    /**
     * Without a session it shows the error and hides the panel, and the sync below is still
     * started. When the sync answers, a missing Facebook id ends the flow; otherwise the flow goes
     * on to postWithPaymentCheck.
     */
    public final void requestPublishAccess(final PostCallback callback) {
        if (!MileLiaGame.getFacebook().hasSession()) {
            showErrorAndClose(MileLiaGame.getString("Unable_to_post_to_Facebook"));
        }

        FacebookSyncManager.syncWithCallback(new ResultCallback() {
            @Override
            public void onResult(Object response) {
                if (FacebookSyncManager.getFacebookId() == null) {
                    showErrorAndClose(MileLiaGame.getString("Unable_to_post_to_Facebook"));
                } else {
                    postWithPaymentCheck(callback);
                }
            }

        });

    }

    /**
     * A refusal hides the panel without ever calling the callback.
     */
    public final void postWithPaymentCheck(PostCallback callback) {
        if (needsPaymentCheck && !canPostNow()) {
            MileLiaGame.showErrorMessage(MileLiaGame.getString("Your_last_Facebook_post_payment_was_too_recent"));
            closeDialog();
            return;
        }

        uploadPost(callback);

    }

    /**
     * Overwrites the title, caption and description fields with their filled text, so a repeated
     * call finds no placeholders left. The callback is reached only through checkPrivacy or on a
     * synchronous exception; an answer that is not a PostDetailsResponse only shows the error and
     * closes.
     */
    public final void uploadPost(final PostCallback callback) {
        try {
            title = fillNamePlaceholders(title);
            caption = fillNamePlaceholders(caption);
            description = fillNamePlaceholders(description);

            FacebookPermissions.postLink(
                    social.getAccessToken(),
                    message,
                    FacebookImages.getLevelImage(imageKey),
                    title,
                    caption,
                    description,
                    new ResultCallback() {
                        @Override
                        public void onResult(Object response) {
                            if (response instanceof PostDetailsResponse) {
                                checkPrivacy((PostDetailsResponse) response, callback);

                            } else {
                                showErrorAndClose(MileLiaGame.getString("Unable_to_post_to_Facebook"));
                            }

                        }

                    });

        } catch (Exception ex) {
            // An exception thrown before the asynchronous answer is reported, passed to the
            // callback as the error text, and the panel is then hidden.
            MileLiaGame.reportError(ex, true);
            PostResult result = new PostResult();
            result.error = ex.getLocalizedMessage();
            callback.onResult(result);
            closeDialog();
        }
    }

    /**
     * Expects details.privacy to be present. A null privacy value passes, as do EVERYONE,
     * ALL_FRIENDS and FRIENDS_OF_FRIENDS. SELF passes only while logging is disabled, so SELF with
     * logging on, or any other value, sets the error. The result carries the details either way.
     */
    public final void checkPrivacy(final PostDetailsResponse details,
                              final PostCallback callback) {
        String errorText = null;

        if (    (details.privacy.value != null) &&
                !details.privacy.value.equals("EVERYONE") &&
                !details.privacy.value.equals("ALL_FRIENDS") &&
                !details.privacy.value.equals("FRIENDS_OF_FRIENDS") &&
                (!details.privacy.value.equals("SELF") || MileLiaGame.isLoggingEnabled()))
        {
            errorText = MileLiaGame.getString("Facebook_posts_must_be_public");
        }

        PostResult result = new PostResult();
        result.error = errorText;
        result.response = details;
        callback.onResult(result);
    }

    /**
     * Outcome handed to a PostCallback: error is null when the post passed, and response holds the
     * post details when they came back.
     */
    public static class PostResult {
        public String error;
        public PostDetailsResponse response;
    }

    public abstract static class PostCallback {
        public abstract void onResult(PostResult result);
    }

    /**
     * Only a grant that contains publish_actions continues to image loading, and the flow's final
     * result goes to handlePostResult.
     */
    public final void requestPublishPermissions() {
        List<String> permissions = FacebookPermissions.getPublishPermissions();

        MileLiaGame.getFacebook().requestPermissions(
                permissions,
                true,
                new PermissionsCallback() {
                    @Override
                    public void onPermissions(Set<String> list) {
                        if (list.contains("publish_actions")) {
                            prepareImages(new PostCallback() {
                                @Override
                                public void onResult(PostResult result) {
                                    handlePostResult(result);
                                }

                            });

                        } else {
                            showErrorAndClose(MileLiaGame.getString("Unable_to_post_to_Facebook"));
                        }

                    }

                });

    }

    /**
     * Hides the panel first in every case. An error text takes priority over a response, and a
     * missing response shows the generic error; only a response with no error leads to the
     * purchase and the record-keeping below.
     */
    public final void handlePostResult(PostResult result) {
        closeDialog();

        if (result.error != null) {
            MileLiaGame.showErrorMessage(result.error);
        } else if (result.response == null) {
            MileLiaGame.showErrorMessage(MileLiaGame.getString("Unable_to_post_to_Facebook"));

        } else {
            PurchaseProcessor.schedulePurchase(
                    productId, 1, true, true, Long.toString(TimeUtils.millis()), 2, null, null);

            // canPostNow measures its waiting period from the time recorded here.
            MileLiaGame.getStorage().getUserData().updateLastFacebookPayment(TimeUtils.millis());

            UserPost post = new UserPost();
            PostDetailsResponse resp = result.response;
            String postId = resp.id;
            post.addedDate = resp.created_time;
            post.status = 0;

            // Copies the shared icon so that the flip below leaves the cached region unchanged.
            // Flipping each axis by its own flipped state turns the copy back to unflipped.
            TextureRegion g = new TextureRegion(BaseControl.resources.iconRegions.get(0));
            g.flip(g.isFlipX(), g.isFlipY());
            IconDialog.show(g, null, MileLiaGame.getString("Thank_you_for_supporting_WordBuzz"), IconDialog.IconLayout.LEFT, 0.95f, true, true);

            // Stores the post under its id with status 0 and its creation time, then syncs all
            // storage.
            MileLiaGame.getStorage().getUserData().updatePost(postId, post);
            MileLiaGame.getStorage().sync(SyncRequest.SyncOption.ALL);

        }
    }

    /**
     * Hides the strip and refreshes any open purchase dialogs; every exit path of the post flow
     * ends here.
     */
    public final void closeDialog() {
        panel.setVisible(false);
        PurchaseDialog.refreshOpenDialogs();

    }

    /**
     * The answer from image loading is ignored, and any completion moves on to
     * requestPublishAccess.
     */
    public final void prepareImages(final PostCallback callback) {
        FacebookImages.load(new ResultCallback() {
            @Override
            public void onResult(Object response) {
                requestPublishAccess(callback);
            }

        });

    }

    @Override
    public void drawContent(SpriteBatch g, float parentAlpha) {

    }

    @Override
    public void init() {
        // Recentres the strip on the screen, without the container offset the constructor used,
        // before the base initialisation runs.
        if (panel != null) {
            panel.setX(LayoutManager.getWidth() * 0.5f);
            panel.setY(LayoutManager.getHeight() * 0.5f);
        }

        super.init();
    }

    public void startPost(String productId,
                          String message,
                          String imageKey,
                          String title,
                          String caption,
                          String description)
    {
        this.productId = productId;
        this.message = message;
        this.imageKey = imageKey;
        this.title = title;
        this.caption = caption;
        this.description = description;
        this.needsPaymentCheck = true;

        // With a session the flow starts at once; otherwise this control becomes the login
        // listener and onConnected resumes the flow.
        if (social.hasSession()) {
            requestPublishPermissions();
        } else {
            waitingForLogin = true;
            social.requestSession(this);
        }
    }

    @Override
    public void onConnected() {
        if (waitingForLogin) {
            // The flag is cleared before resuming, so a later connection event does not start a
            // second post.
            waitingForLogin = false;
            requestPublishPermissions();
        }
    }

    @Override
    public boolean isWithinBounds(float x) {
        // The base check is still called, but every x is reported as inside.
        super.isWithinBounds(x);
        return true;
    }

    @Override
    public void onError(String msg) {
        // A null message is ignored and leaves the dialog open; any other message shows the
        // generic error and hides the panel.
        if (msg != null) {
            showErrorAndClose(MileLiaGame.getString("Unable_to_post_to_Facebook"));
        }
    }

}
