/*
 * Builds a scrollable, filterable grid of friends that the user ticks to choose invitees. In
 * facebookMode the rows come directly from the social cache's friends. Otherwise a Facebook sync
 * runs first, then a permission check, then a login request whose FriendListCallback posts the
 * returned list to the render thread for addFriends. If Facebook is not yet connected, the
 * constructor defers loading to a session listener. Each frame, layoutFriends places the visible
 * rows in three columns and sets the scroll range. Selected ids can be read as a whole list or as
 * comma-joined batches of at most 50.
 */
package com.brarito.control;

import com.badlogic.gdx.utils.Array;
import com.brarito.social.FacebookSyncManager;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.control.ControlListener;
import app.control.DialogFilter;
import com.badlogic.gdx.Gdx;
import app.social.PermissionsCallback;
import app.social.SessionListener;
import app.screens.DialogScreen;
import app.http.ResultCallback;
import app.control.AnimatedButton;
import app.control.InvitableFriendControl;
import util.StringUtils;
import app.user.SocialCache;
import com.badlogic.gdx.utils.StringBuilder;
import facebook.response.InvitableUserResponse;
import app.facebook.FacebookPermissions;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import json.objects.storage.User;

public class FriendInviteControl extends ScrollableDialog {

    /**
     * Holds every row, including rows hidden by the filter. Rows are only added by addFriends and
     * only dropped by removeFriends.
     */
    public Array<InvitableFriendControl> friendRows = new Array<>(true, 16);
    public AnimatedStrip loadingSpinner;
    public String filterText;
    /**
     * When above zero, each row gets a listener that reacts once more than this many rows are
     * selected.
     */
    public final int minSelection;
    public final boolean facebookMode;

    public FriendInviteControl(DialogScreen parent, float scaleX, float scaleY, boolean facebookMode, int minSelection) {
        super(parent, MileLiaGame.getAssets().panelStyle, scaleX, scaleY);
        this.facebookMode = facebookMode;
        this.minSelection = minSelection;
        setAttached(false);
        scrollY = true;
        insetY = LayoutManager.toMinPixels(0.001f);
        insetHeight = LayoutManager.toMinPixels(0.001f);
        loadingSpinner = new AnimatedStrip(this);

        // When Facebook is not connected, loading waits for the session listener. An error there
        // shows the load error, whose dialog closes the parent.
        if (MileLiaGame.getFacebook().isConnected() == false) {
            MileLiaGame.getFacebook().registerConnectionListener(new SessionListener() {
                @Override
                public void onError(String error) {
                    showLoadError();
                }

                @Override
                public void onConnected() {
                    loadFriends();
                }
            });
        } else {
            loadFriends();
        }
        // Scrolling starts offset by the header height, the same minimum that layoutFriends
        // applies again once rows exist.
        minOffsetY = offsetY = -DialogInsets.getHeaderHeight();
    }

    public final void startFacebookSync() {
        // Sync with Facebook
        FacebookSyncManager.syncWithCallback(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The result is compared by identity with the enum constant, so any other value,
                // including null, shows the load error.
                if (result == FacebookSyncManager.SyncResult.SYNC_COMPLETED) {
                    fetchFacebookFriends();
                } else {
                    showLoadError();
                }
            }
        });
    }

    public final void loadFriends() {

        if (facebookMode) {
            // Start by getting all the user data from the cache
            InvitableUserResponse userResponse = new InvitableUserResponse();
            // The array is sized from the same map whose values fill it, so each slot gets one
            // entry as long as the map is not changed during the loop.
            userResponse.data = new InvitableUserResponse.InvitableUserData[MileLiaGame.getSocialCache().getFriends2().size()];

            int i = 0;
            for (User user : MileLiaGame.getSocialCache().getFriends2().values()) {
                userResponse.data[i] = new InvitableUserResponse.InvitableUserData();
                userResponse.data[i].id = user.getId();
                userResponse.data[i].name = user.getName();
                userResponse.data[i].picture = new InvitableUserResponse.PictureData();
                userResponse.data[i].picture.data = new InvitableUserResponse.InnerPictureData();
                // The picture URL is built from the user's Facebook id, while the row's id field
                // holds the cache's own user id.
                userResponse.data[i].picture.data.url = SocialCache.facebookPictureUrl(user.getFacebookId());
                ++i;
            }

            loadingSpinner.setVisible(false);
            addFriends(userResponse);
            // Every row starts unselected.
            setAllSelected(false);
        } else {
            startFacebookSync();
        }
    }

    public final void fetchFacebookFriends() {
        // See if we already have permission to read friends
        MileLiaGame.getFacebook().requestPermissions(FacebookPermissions.getPermissions(), false, new PermissionsCallback() {
            @Override
            public void onPermissions(Set<String> permissions) {
                // The login request is made only if the friend permission is granted. Its
                // FriendListCallback delivers the list or an error.
                if (permissions.contains(FacebookPermissions.permission)) {
                    FacebookPermissions.requestLogin(MileLiaGame.getFacebook().getActivity(), new FriendListCallback());
                } else {
                    showLoadError();
                }
            }
        });
    }

    public final void addFriends(InvitableUserResponse response) {
        try {
            // Arrays.sort needs the entries to be Comparable. A ClassCastException or a null entry
            // thrown here is caught below and shown as a load error.
            Arrays.sort(response.data);
            for (InvitableUserResponse.InvitableUserData facebookUser : response.data) {

                String userId;
                // In facebookMode the row receives the cached friend's Facebook id. For friends
                // not found in the cache, and in the sync path, it receives the response id.
                if (facebookMode && MileLiaGame.getSocialCache().getFriend(facebookUser.id) != null) {
                    userId = MileLiaGame.getSocialCache().getFriend(facebookUser.id).getFacebookId();
                } else {
                    userId = facebookUser.id;
                }

                AnimatedButton friend = new InvitableFriendControl(this, facebookUser, userId, 0.1f);
                if (minSelection > 0) {
                    friend.addListener(new ControlListener() {
                        @Override
                        public boolean onRelease(BaseControl control) {
                            // This applies if more than minSelection rows are selected when the
                            // listener runs. With minSelection above 1 the tapped row is unticked,
                            // which caps the count. With minSelection 1 the selection moves to the
                            // tapped row, so two ticked rows become one.
                            if (countSelected() > minSelection) {
                                if (minSelection > 1) {
                                    ((InvitableFriendControl) control).setSelectedForInvite(false);
                                } else {
                                    setAllSelected(false);
                                    ((InvitableFriendControl) control).setSelectedForInvite(true);
                                }
                            }
                            return super.onRelease(control);
                        }
                    });
                }

                friendRows.add((InvitableFriendControl) friend);
            }
        } catch (RuntimeException ex) {
            // Rows added before the failure stay in friendRows. The error is reported and the user
            // sees the load-error dialog.
            MileLiaGame.reportError(ex, false);
            showLoadError();
        }
    }

    /**
     * Hidden, filtered-out rows are counted too, so the count does not depend on the current
     * filter.
     */
    public int countSelected() {
        int selected = 0;
        for (int f = 0; f < friendRows.size; f++) {
            if (friendRows.get(f).isSelected()) {
                ++selected;
            }
        }
        return selected;
    }

    /**
     * The current string is flushed at the top of the next iteration once it holds 50 ids. For
     * example, 120 selected rows give batches of 50, 50 and 20. The final string is always added,
     * so no selection yields one empty string.
     */
    public Array<String> getSelectedIdBatches() {
        Array<String> ids = new Array<>(true, 16);
        StringBuilder workspace = new StringBuilder();
        int selected = 0;
        for (int f = 0; f < friendRows.size; f++) {

            if (selected == 50) {
                ids.add(workspace.toString());
                workspace.setLength(0);
                selected = 0;
            }

            if (friendRows.get(f).isSelected()) {
                if (selected > 0) {
                    workspace.append(",");
                }
                workspace.append(friendRows.get(f).getUser().id);
                ++selected;
            }
        }
        ids.add(workspace.toString());
        return ids;
    }

    public Array<String> getSelectedIds() {
        Array<String> friends = new Array<>(true, 16);
        for (int i = 0; i < friendRows.size; i++) {
            if (friendRows.get(i).isSelected()) {
                friends.add(friendRows.get(i).getUser().id);
            }
        }
        return friends;
    }

    public int getFriendCount() {
        return friendRows.size;
    }

    /**
     * This is also true when there are no rows, since 0 equals 0.
     */
    public boolean allSelected() {
        return countSelected() == friendRows.size;
    }

    public final void layoutFriends() {

        // Lay the friends out in a grid of three columns
        final float margin = LayoutManager.toMinPixels(0.1f);
        // Each column step is a third of the width left after four dialog margins and four gaps,
        // plus one gap. With width 1000, dialog margin 20 and gap 10, w is (1000 - 80 - 40) / 3 +
        // 10, about 303.3. Columns then start at 40, 343.3 and 646.7, and a fourth would end past
        // 1000.
        final float w = ((getWidth() - (Dialog.getMargin() * 4) - (margin * 4)) / 3) + margin;
        float x = getX() + (Dialog.getMargin() * 2);
        float y = getTop() - (Dialog.getMargin() * 2) - margin;

        // The first row starts below the header that the dialog draws at its top.
        y -= DialogInsets.getHeaderHeight();

        for (int f = 0; f < friendRows.size; f++) {
            InvitableFriendControl friend = friendRows.get(f);
            // filterText is already lowercase from setFilter, so matching ignores case. A blank
            // filter shows every row.
            if (StringUtils.isBlank(filterText) || friend.getUser().name.toLowerCase().contains(filterText)) {
                friend.setVisible(true);
            } else {
                friend.setVisible(false);
                continue;
            }

            // Wraps to a new row once the next column would end past the right edge. Rows are
            // two margins apart.
            if (x + w > getX() + getWidth()) {
                x = getX() + (Dialog.getMargin() * 2);
                y -= margin * 2;
            }

            friend.setX(x);
            friend.setY(y);
            x += w;
        }

        // The scroll limit is taken from the last row in the array, and it is left unchanged when
        // there are no rows.
        if (friendRows.size > 0) {
            minOffsetY = -DialogInsets.getHeaderHeight();
            maxOffsetY = friendRows.get(friendRows.size - 1).getY() - getY() - margin;
        }
    }

    public void removeFriends(Set<String> previousInvites) {
        // The Array iterator's remove deletes the current row in place while keeping the sort
        // order of the rest.
        for (Iterator<InvitableFriendControl> friendIter = friendRows.iterator(); friendIter.hasNext(); ) {
            if (previousInvites.contains(friendIter.next().getUser().id)) {
                friendIter.remove();
            }
        }
    }

    public void setAllSelected(boolean selected) {
        for (int f = 0; f < friendRows.size; f++) {
            friendRows.get(f).setSelectedForInvite(selected);
        }
    }

    public void setFilter(String filterText) {
        // A null argument throws here, and layoutFriends matches names against this lowercase
        // copy.
        this.filterText = filterText.toLowerCase();
    }

    @Override
    public void playOpenSound() {
        // No sound here
    }

    @Override
    public void playCloseSound() {
        // No sound here
    }

    @Override
    public boolean isWithinBounds(float deltaTime) {
        FrameClock.hasWaitActions();

        boolean b = super.isWithinBounds(deltaTime);
        // Layout runs every frame, so filter changes and newly added rows appear on the next
        // frame.
        layoutFriends();

        loadingSpinner.setX(getX() + (getWidth() * 0.5f));
        // The spinner sits at the dialog's centre, lowered by the header height.
        loadingSpinner.setY(getY() + (getHeight() * 0.5f) - DialogInsets.getHeaderHeight());
        return b;
    }

    public final void showLoadError() {
        loadingSpinner.setVisible(false);
        MileLiaGame.showErrorDialogWithCallback(MileLiaGame.getString("Unable_to_get_friend_list"), new DialogFilter() {
            @Override
            public boolean accepts(Dialog dialog) {
                // Accepting the error dialog also closes the dialog that contains this control,
                // when its parent is a Dialog.
                if (FriendInviteControl.this.getParent() instanceof Dialog) {
                    ((Dialog) FriendInviteControl.this.getParent()).requestClose();
                }
                return true;
            }
        });
    }

    public class FriendListCallback implements ResultCallback {

        @Override
        public void onResult(final Object result) {

            loadingSpinner.setVisible(false);
            // A Throwable is reported and shown, and a friend list becomes rows. Any other result
            // only hides the spinner.
            if (result instanceof Throwable) {
                showError((Throwable) result);
            } else if (result instanceof InvitableUserResponse) {
                // Rows are added through Gdx.app.postRunnable, not directly inside this callback.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        addFriends((InvitableUserResponse) result);
                    }
                });
            }
        }

        public final void showError(Throwable ex) {
            MileLiaGame.reportError(ex, true);
            // The exception's localized message is appended on a new line after the translated
            // text.
            MileLiaGame.showErrorMessage(MileLiaGame.getString("Unable_to_get_friend_list") + "\r\n" + ex.getLocalizedMessage());
        }
    }
}
