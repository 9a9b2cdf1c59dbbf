/*
 * Shows one store item in a dialog with a main action button and a close button. The item's type
 * decides what pressing the button does: an in-app purchase, a coin purchase, a Facebook post, an
 * invite, a two-player match or a rewarded video. On construction it registers a PurchaseListener
 * that closes the dialog when this money item is bought, and onClosed unregisters it. As a
 * PurchaseCallback it receives flow events: onInitialised disables the controls, and
 * onPurchaseAdded or onPurchaseAborted re-enable them. Each isWithinBounds call re-derives the
 * button's enabled state and label and repositions the controls.
 */
package com.brarito.control;

import com.badlogic.gdx.Input;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.brarito.iap.CoinPurchaseHandler;
import com.brarito.iap.PriceCatalog;
import com.brarito.iap.PurchaseCallback;
import com.brarito.iap.PurchaseProcessor;
import com.brarito.iap.StoreList;
import com.brarito.iap.StoreList.StoreItem;
import com.brarito.levels.Level;
import com.brarito.social.FacebookSyncManager;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.MainMenuScreen;
import app.assets.UiStyles;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.CounterButton;
import app.control.NumberBadge;
import app.control.TextButton;
import app.game.GameSession;
import com.brarito.iap.PurchaseListener;
import app.screens.DialogScreen;
import screens.StoreScreen;
import app.social.FacebookPostControl;
import strings.StoreText;
import app.text.OutlinedFont;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.HashMap;

import json.objects.request.SyncRequest;

public class PurchaseDialog extends IconDialog implements PurchaseCallback {

    /**
     * Passed on as the quantity or tier when adding inventory, building coin handlers and reading
     * the cost.
     */
    public final int purchaseIndex;
    /**
     * Set by onNeedCoins and cleared by onReset or onPurchaseAborted; while set, the buy button
     * stays disabled.
     */
    public boolean purchasePending = false;

    public DialogScreen parentScreen;
    public OutlinedFont fontSet = resources.dialogFont;
    public FacebookPostControl facebookPoster;

    /**
     * Time of the last price reload in milliseconds; zero lets the first check reload at once.
     */
    public long lastSyncTime = 0L;
    public boolean purchaseRunning = false;
    public PurchaseListener purchaseListener;
    /**
     * Set by onInitialised and cleared when a purchase is added or aborted; while set, both
     * buttons are disabled.
     */
    public boolean purchaseAborted = false;
    public CounterButton coinsButton;
    public TextButton mainButton;
    public StoreItem item;
    public AnimatedButton closeButton;
    /**
     * Optional outer callback that is told about added and aborted purchases; it may be null.
     */
    public PurchaseCallback listener;

    /**
     * The buy button stays hidden until the IAP manager is ready;
     * {@link #refreshOpenDialogs()} shows it again.
     */

    public PurchaseDialog(DialogScreen screen, StoreItem name) {
        this(screen, name, 1);
    }

    public PurchaseDialog(DialogScreen screen, StoreItem item, int purchaseIndex) {
        this(screen, item, purchaseIndex, null);
    }

    public PurchaseDialog(DialogScreen screen, StoreItem item, int purchaseIndex, PurchaseCallback listener) {
        // Line breaks in the title become spaces so it shows on one line.
        super(screen, .9f, item.getImage(), item.getTitle().replace("\r\n", " "), item.getText(), IconDialog.IconLayout.TOP, true, false);

        if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
            MileLiaGame.getAdvertsManager().hideBanner();
        }

        this.item = item;
        this.purchaseIndex = purchaseIndex;
        this.parentScreen = screen;
        this.listener = listener;

        // Registered before the buttons exist; the listener only reads the item and closes the
        // dialog.
        registerPurchaseListener(item);

        // Items with isCoins get a green badge button that shows the cost for purchaseIndex;
        // others get a blue text button.
        if (item.isCoins()) {
            rebuildButton();
        } else {
            mainButton = new TextButton(this, resources.blueButton, getButtonLabel(item), .26f);
            mainButton.setStyle(UiStyles.buttonStyleBlue);
        }

        mainButton.setShadowOffset(.05f);
        mainButton.setWidth(getWidth() * .48f);
        mainButton.setFontScaleFactor(1.75f);
        mainButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                onBuyClicked(item);
                return true;
            }
        });

        //Add the close button
        closeButton = new AnimatedButton(this, resources.closeIcon, .13f);
        closeButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                requestClose();
                return true;
            }
        });

        // The button is hidden until refreshOpenDialogs shows it, unless the dialog is already in
        // its purchasing state.
        if (!MileLiaGame.getIapManager().isReady() && !isPurchasing()) {
            mainButton.setVisible(false);
        }

        // This runs after mainButton exists because setPurchasing changes it; for money items it
        // puts the dialog straight into the purchasing state, so a click calls
        // completeInstantPurchase.
        if(!MileLiaGame.isLoggingEnabled() && !MileLiaGame.isDesktop() && item.getType() == StoreList.PurchaseType.MONEY) {
            setPurchasing(true);
        }

        // The inventory sync runs last, after item and mainButton are set.
        addCoinsBadge();
        syncInventoryIfDue();
    }
    /**
     * Shows the buttons of every purchase dialog on the current screen.
     */
    public static void refreshOpenDialogs() {
        // Does nothing unless the current screen is a DialogScreen; it then calls showButtons on
        // every PurchaseDialog among that screen's controls, which undoes hideButtons.
        if (MileLiaGame.instance != null && MileLiaGame.instance.getScreen() instanceof DialogScreen) {
            DialogScreen screen = (DialogScreen) MileLiaGame.instance.getScreen();
            for (int i = 0; i < screen.getControls().size; i++) {
                BaseControl dialog = screen.getControls().get(i);
                if (dialog instanceof PurchaseDialog) {
                    ((PurchaseDialog) dialog).showButtons();
                }
            }
        }
    }


    @Override
    public void onClosed() {

        // Unregisters so that a closed dialog no longer reacts to later purchases.
        if (purchaseListener != null) {
            PurchaseProcessor.removeListener(purchaseListener);
            purchaseListener = null;
        }
        super.onClosed();
    }

    public final void registerPurchaseListener(final StoreItem item) {

        final PurchaseDialog dialog = this;
        purchaseListener = new PurchaseListener() {
            @Override
            public void onItemPurchased(String productId, int quantity) {
                // Closes only for a money-type purchase of this dialog's own product; other
                // products leave it open.
                if ((StoreList.getItem(productId,false).getType() == StoreList.PurchaseType.MONEY
                ) && productId.equals(item.getProductId())) {
                    dialog.requestClose();
                    purchaseAborted = false;
                }
            }
        };
        PurchaseProcessor.addListener(purchaseListener);
    }

    public void onBuyClicked(final StoreItem item) {
        // In the purchasing state, a click skips the type dispatch and schedules the purchase
        // directly.
        if (isPurchasing()) {
            completeInstantPurchase();
            return;
        }

        // Money and Facebook flows hide both buttons while they run; keyDown then ignores Back,
        // because the close button is hidden.
        if (item.getType() == StoreList.PurchaseType.MONEY) {
            hideButtons();
            MileLiaGame.getIapManager().addInventoryItem(item.getProductId(), purchaseIndex);

        } else if (item.getType() == StoreList.PurchaseType.FACEBOOK) {
            hideButtons();
            if (facebookPoster == null) {
                facebookPoster = new FacebookPostControl(PurchaseDialog.this);
            }
            // The poster is created once and reused on later clicks.
            postFacebookChallenge(item);

        } else if (item.getType() == StoreList.PurchaseType.INVITE) {
            new FriendSelectDialog((DialogScreen) screen);

        } else if (item.getType() == StoreList.PurchaseType.TWO_PLAYER) {
            HashMap<String, String> messages = new HashMap<>();
            messages.put("type", "player-waiting");
            messages.put("game-type", Integer.toString(MultiplayerGameType.QUICK_RAINING.getValue()));
            // Leaves the store for the main menu, with a message map that marks the player as
            // waiting for a quick-raining match.
            screen.transitionTo(new MainMenuScreen(false, messages));
        } else if (item.getType() == StoreList.PurchaseType.VIDEO) {
            // A completed video schedules the same purchase as completeInstantPurchase; an
            // incomplete one shows an error dialog instead.
            MileLiaGame.getSettings().addRewardedVideoListener(new GameSession.StateListener() {
                @Override
                public void onChanged(boolean value) {
                    if (value) {
                        PurchaseProcessor.schedulePurchase(item.getProductId(), 1, true, true, null, 3, null, null);
                    } else {
                        IconDialog.show(item.getImage(), MileLiaGame.getString("Video_Error"), MileLiaGame.getString("Video_viewing_incomplete"), IconDialog.IconLayout.LEFT, .95f, true, true);
                    }
                }
            });

        } else if (item.getType() == StoreList.PurchaseType.COINS) {
            // The handler gets this dialog as its callback, so its outcome arrives through
            // onPurchaseAdded, onPurchaseAborted or onNeedCoins.
            new CoinPurchaseHandler(item, purchaseIndex, this);
        }
    }

    public void rebuildButton() {
        mainButton = createButton();
    }

    /**
     * Builds the green badge button labelled by getButtonLabel, with the cost for purchaseIndex as
     * the badge number.
     */
    public NumberBadge createButton() {
        NumberBadge button = new NumberBadge(this,
                resources.greenButton,
                null, null,
                null,
                getButtonLabel(item),
                item.getCost(purchaseIndex), .26f);
        button.setStyle(UiStyles.buttonStyleGreen);
        return button;
    }

    public void addCoinsBadge() {

        // Only coin-type items get the counter; it ignores input and is placed by isWithinBounds,
        // which checks for null.
        if (item.getType() == StoreList.PurchaseType.COINS) {
            coinsButton = new CounterButton(this, .15f);
            coinsButton.setReceivesInput(BaseControl.ReceivesInput.NEVER);
            FacebookSyncManager.syncWithOption(SyncRequest.SyncOption.INVENTORY_ONLY);
        }
    }

    public final void postFacebookChallenge(StoreItem item) {

        Level level = MileLiaGame.getLevels().getCurrentLevel();

        // The message text uses a first-name placeholder and includes the current level's number
        // and its high score.
        facebookPoster.startPost(item.getProductId(),
                MileLiaGame.getServerUrl() + "installredirect.jsp?Site=Facebook",
                level.levelNumber.toString(),
                MileLiaGame.getString("WordBuzz_by_Scribble_Games"),
                MileLiaGame.formatString("Do_you_want_a_challengeQ_Can_you_beat", "%first_name%", level.getUserLevel().highScore),
                MileLiaGame.formatString("{0}_has_completed_level", "%first_name%", level.levelNumber.toString())
        );
    }

    public String getButtonLabel(StoreItem item) {

        if (item.getType() == StoreList.PurchaseType.FACEBOOK) {
            return MileLiaGame.getString("Post");
        } else if (item.getType() == StoreList.PurchaseType.INVITE) {
            return MileLiaGame.getString("Invite");
        } else if (item.getType() == StoreList.PurchaseType.TWO_PLAYER) {
            return MileLiaGame.getString("Play");
        } else {
            // Purchasing takes priority over everything else, then coin items read Buy, and other
            // items show their store price.
            return (isPurchasing()) ? StoreText.purchasingLabel : (item.isCoins()) ? MileLiaGame.getString("Buy") : item.getPrice();
        }
    }


    public final void completeInstantPurchase() {
        // Always schedules quantity 1, whatever purchaseIndex holds.
        PurchaseProcessor.schedulePurchase(item.getProductId(), 1, true, true, null, 3, null, null);
    }

    public final void hideButtons() {
        mainButton.setVisible(false);
        closeButton.setVisible(false);
    }

    public boolean isPurchasing() {
        return purchaseRunning;
    }

    public final void syncInventoryIfDue() {
        // Reloads prices only while the item is not purchasable, and at most once per 1000 ms,
        // because isWithinBounds calls this repeatedly.
        if (!item.isPurchasable() && lastSyncTime + 1000L < TimeUtils.millis()) {
            PriceCatalog.loadPrices();
            lastSyncTime = TimeUtils.millis();
        }
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.DPAD_LEFT) {
            // Back closes only when the close button is visible and enabled, so it is blocked
            // while the buttons are hidden or the flow is aborted; all keys are reported as
            // handled.
            if (closeButton.isVisible() && closeButton.isEnabled()) {
                requestClose();
            }
        }
        return true;
    }

    public void showButtons() {
        mainButton.setVisible(true);
        closeButton.setVisible(true);
    }


    public void updateButtonLabel() {

        // On the store screen the label is always Buy; elsewhere it follows the enabled state,
        // which isWithinBounds sets just before this call.
        if (parentScreen instanceof StoreScreen) {
            mainButton.setText(MileLiaGame.getString("Buy"));
        } else {

            if (mainButton.isEnabled()) {
                mainButton.setText(getButtonLabel(item));
            } else {
                mainButton.setText(MileLiaGame.getString("Connectingddd"));
            }
        }
    }

    public void setPurchasing(boolean connect) {

        // Applies only to money and coin items; for any other type the call changes nothing.
        if (!(item.getType() != StoreList.PurchaseType.MONEY &&
                item.getType() != StoreList.PurchaseType.COINS
        )) {
            purchaseRunning = connect;
            if (connect) {
                mainButton.setVisible(true);
                mainButton.setText(StoreText.purchasingLabel);
            }
        }
    }

    /**
     * Example: a coin item whose cost for purchaseIndex is 0 stays disabled, while invite,
     * two-player, video and Facebook items are enabled unless the dialog is aborted or pending.
     */
    public boolean isBuyEnabled() {
        //Disable buy button if any other purchase is in progress.
        return  !purchaseAborted &&
                !purchasePending &&
                (
                        (item.isPurchasable() && item.getType() == StoreList.PurchaseType.MONEY
                        ) ||
                                isPurchasing() ||
                                (item.getType() == StoreList.PurchaseType.COINS
                                        && item.getCost(purchaseIndex) > 0) ||
                                (item.getType() == StoreList.PurchaseType.INVITE) ||
                                (item.getType() == StoreList.PurchaseType.TWO_PLAYER) ||
                                (item.getType() == StoreList.PurchaseType.VIDEO) ||
                                (item.getType() == StoreList.PurchaseType.FACEBOOK)
                );
    }

    public boolean isActive() {
        // This drives the close button: it is disabled while a purchase flow is in its
        // aborted-flagged state.
        return !purchaseAborted;
    }

    @Override
    public void onReset() {
        purchasePending = false;
    }

    @Override
    public void onPurchaseAdded(StoreItem item) {
        if(listener != null) {
            listener.onPurchaseAdded(item);
        }
        // The dialog is closed even when no outer listener is attached.
        purchaseAborted = false;
        requestClose();
    }

    @Override
    public void onInitialised() {
        // The start of a flow blocks both buttons until it is added or aborted.
        purchaseAborted = true;
    }

    @Override
    public void centerOnScreen() {
        centerInParent();
    }

    @Override
    public float getTopPadding() {
        return LayoutManager.toMinPixels(.15f);
    }

    @Override
    public void onNeedCoins() {
        purchasePending = true;
    }

    @Override
    public void onPurchaseAborted(StoreItem item) {
        if(listener != null) {
            listener.onPurchaseAborted(item);
        }
        // Both blocking flags are cleared so the buttons become usable again.
        purchaseAborted = false;
        purchasePending = false;
    }

    @Override
    public float getTextWidthRatio() {
        return .78f;
    }

    @Override
    public boolean isWithinBounds(float maxSize) {
        syncInventoryIfDue();
        // The enabled state is set before updateButtonLabel, which chooses its text based on it.
        mainButton.setEnabled(isBuyEnabled());
        closeButton.setEnabled(isActive());
        updateButtonLabel();
        // The base result is ignored; this method always returns true.
        super.isWithinBounds(maxSize);

        // The close button overhangs the top-right corner by a quarter of its size; the coin
        // counter overhangs the top-left corner the same way.
        closeButton.setX(getRight() - closeButton.getWidth() * .75f);
        closeButton.setY(getTop() - closeButton.getHeight() * .75f);

        mainButton.setX(getX() + (getWidth() - mainButton.getWidth()) * .5f);
        mainButton.setY(getY() + Dialog.getMargin());

        if (coinsButton != null) {
            coinsButton.setX(getX() - coinsButton.getWidth() * .25f);
            coinsButton.setY(getTop() - coinsButton.getHeight() * .75f);
        }
        return true;
    }
}
