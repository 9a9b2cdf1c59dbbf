/*
 * Shows one store item as an image button, a buy button, a label and a quantity badge, plus
 * optional title and side controls that it positions and removes along with itself. Each
 * isWithinBounds call sets enablement from canPurchase, lays out the child controls relative to
 * its bounds and refreshes the buy button text. A release on either button goes through
 * confirmListener to touchUpAt, which starts the purchase path for the item's type.
 */
package app.control;

import app.assets.UiStyles;
import app.screens.DialogScreen;
import app.text.GradientLabel;
import app.text.Renderable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;
import com.brarito.control.BaseControl;
import com.brarito.control.PurchaseDialog;
import com.brarito.control.SaveProgressControl;
import com.brarito.control.SpriteControl;
import com.brarito.iap.CoinPurchaseHandler;
import com.brarito.iap.PriceCatalog;
import com.brarito.iap.PurchaseCallback;
import com.brarito.iap.StoreList;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import common.TextConstants;
import com.badlogic.gdx.utils.TimeUtils;
import ui.stage.NestedControl;

/* A store entry: the item's image, its label, an optional quantity badge
*  and a buy button. */
public class PurchaseControl extends BaseControl implements Renderable {
  /**
   * Static and shared by all instances, so only the first label failure in the process is reported
   * with the flag set to true.
   */
  public static boolean errorLogged;

  public long lastRetryMillis = 0;
  public final ControlListener confirmListener;
  public AnimatedButton detailControl;
  public TextButton buyButton;
  public StoreList.StoreItem item;
  public int quantity = 1;
  public String label;
  public PurchaseCallback purchaseInfo;
  public CoinPurchaseHandler coinPurchaseHandler;
  public SaveProgressControl titleControl;
  public SpriteControl sideControl;

  public PurchaseControl(NestedControl parent, PurchaseCallback purchaseInfo, StoreList.StoreItem item) {
    super(parent);
    this.item = item;
    label = item.getTitle();
    this.purchaseInfo = purchaseInfo;
    assets.font.setStyle(UiStyles.narrowTileStyle);
    // One listener serves both buttons and forwards a release to touchUpAt with zero arguments,
    // which it does not read.
    confirmListener = new ControlListener() {
      @Override
      public boolean onRelease(BaseControl control) {
        touchUpAt(0, 0, 0, 0);
        return true;
      }
    };
    // Both buttons are created under the parent, not under this control, so remove must take them
    // down itself.
    detailControl = new AnimatedButton(parent, item.getImage(), LayoutManager.toScaleMinPixels(item.getImage().getRegionWidth()));
    detailControl.setHeightWithLayout(LayoutManager.toMinPixels(0.2037f), item.getImage(), true);
    detailControl.addListener(confirmListener);
    buyButton = new TextButton(parent, item.isCoins() ? assets.coinButtonTexture : assets.moneyButtonTexture,
        MileLiaGame.getString("Buy"), 0.23f);
    buyButton.setTextColor(item.isCoins() ? UiStyles.buttonStyleRed : UiStyles.buttonStyleBlue);
    buyButton.setFontScaleFactor(1.6f);
    buyButton.addListener(confirmListener);
  }

  public final boolean canPurchase() {
    // Items that are not paid with money are always purchasable; money items become purchasable
    // once the catalog has a price for their product id.
    return item.getType() != StoreList.PurchaseType.MONEY || PriceCatalog.getPrice(item.getProductId()) != null;
  }

  /* Reports label drawing failures, flagging only the first one. */
  public void drawLabel(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
    try {
      assets.font.setStyle(UiStyles.narrowTileStyle);
      com.badlogic.gdx.graphics.g2d.GlyphLayout layout = assets.font.layoutFitted(label, getWidth() * 0.9f);
      // The text's top is placed so that the label sits vertically centered in a band 0.123
      // min-pixel units high, just above the buy button.
      assets.font.drawUncached(batch, label, getX(), buyButton.getTop() + layout.height +
          (LayoutManager.toMinPixels(0.123f) - layout.height) * 0.5f, getWidth(), Align.center);
    } catch (Exception e) {
      MileLiaGame.reportError(e, !errorLogged);
      errorLogged = true;
      if(MileLiaGame.isDesktop()) {
        // On desktop the error is rethrown after reporting; on other platforms the label is simply
        // skipped.
        throw new RuntimeException("This should never happen");
      }
    }
  }

  public final void drawQuantityBadge(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
    // Nothing is drawn for a quantity of one or less.
    if(quantity <= 1) return;
    String quantityText = "x" + quantity;
    GradientLabel.GradientStyle style = GradientLabel.createStyle(MileLiaGame.getAssets().labelFont,
        0.07f, new com.badlogic.gdx.graphics.Color(0xFFF000FF), new com.badlogic.gdx.graphics.Color(0xBF5628FF),
        new com.badlogic.gdx.graphics.Color(0x401E03FF), 0.1f, new com.badlogic.gdx.graphics.Color(0x632C18FF));
    assets.outlinedFont.applyStyle(style);
    // The badge sits at the lower right of the image, 35% of its width in from the right edge and
    // 10% of its height up.
    batch.draw(assets.outlinedFont.getCachedGlyph(batch, quantityText, 100f, Align.left, false),
        detailControl.getRight() - detailControl.getWidth() * 0.35f,
        detailControl.getY() + detailControl.getHeight() * 0.1f);
  }

  public void refreshButtonText() {
    PriceCatalog.PriceEntry priceEntry = null;
    if(item.getType() == StoreList.PurchaseType.MONEY) {
      priceEntry = PriceCatalog.getPrice(item.getProductId());
    }
    // Money items without a loaded price show the connection status, and a render is requested so
    // the text updates even when rendering is not continuous.
    if(item.getType() == StoreList.PurchaseType.MONEY && priceEntry == null) {
      String connectText = getConnectionStatusText();
      buyButton.setText(connectText);
      Gdx.graphics.requestRendering();
    } else {
      buyButton.setText(getPriceText());
    }
  }

  public void setQuantity(int n) {
    quantity = n;
    appendQuantityToLabel();
  }

  public void setLabel(String label) {
    this.label = label;
  }

  @Override
  public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float alpha) {}

  @Override
  public void remove() {
    super.remove();
    if(titleControl != null) titleControl.remove();
    if(sideControl != null) sideControl.remove();
    if(detailControl != null) detailControl.remove();
    if(buyButton != null) buyButton.remove();
  }

  @Override
  public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
    drawLabel(batch);
    drawQuantityBadge(batch);
  }

  @Override
  public boolean isWithinBounds(float parentAlpha) {
    // Enablement is refreshed on every call, so a money item becomes usable as soon as its price
    // arrives.
    setEnabled(canPurchase());
    boolean done = super.isWithinBounds(parentAlpha);
    // The buy button sits at the bottom, the image above it and the title above that, all centered
    // horizontally; the side control hangs 0.03 units past the right edge, level with the image.
    buyButton.setX(getX() + (getWidth() - buyButton.getWidth()) * 0.5f);
    buyButton.setY(getY() + LayoutManager.toMinPixels(0.02f));
    detailControl.setX(getX() + (getWidth() - detailControl.getWidth()) * 0.5f);
    detailControl.setY(getY() + LayoutManager.toMinPixels(0.23f));
    detailControl.setEnabled(isEnabled());
    if(titleControl != null) {
      titleControl.setX(getX() + (getWidth() - titleControl.getWidth()) * 0.5f);
      titleControl.setY(getY() + LayoutManager.toMinPixels(0.4f));
    }
    if(sideControl != null) {
      sideControl.setRight(getRight() + LayoutManager.toMinPixels(0.03f));
      sideControl.setY(detailControl.getY());
    }
    // This runs on every call, so the button text follows price loading.
    refreshButtonText();
    return done;
  }

  public final void appendQuantityToLabel() {
    if(quantity > 1) {
      // Any label containing " x" loses its last three characters before the new suffix is added,
      // so "Gems x3" with quantity 5 becomes "Gems x5".
      if(label.contains(" x")) {
        label = label.substring(0, label.length() - 3);
      }
      label += " x" + quantity;
    }
  }

  public void setControlsVisible(boolean visible) {
    detailControl.setEnabled(visible);
    buyButton.setEnabled(visible);
  }

  public int bulkDiscountPercent() {
    // For coin items, this is the percentage saved against buying singly: if one costs 100 and
    // five cost 400, perItem is 500 and the result is 20.
    if(quantity == 1) return 0;
    if(item.getType() == StoreList.PurchaseType.COINS) {
      double perItem = item.getCost(1) * quantity;
      double bulkCost = item.getCost(quantity);
      return (int)Math.round((1.0 - bulkCost / perItem) * 100.0);
    } else {
      return 0;
    }
  }

  @Override
  public boolean touchUpAt(int pointer, int x, int y, int button) {
    // Returns true whether or not a purchase starts. Repeatable items open a purchase dialog,
    // money items go straight to the IAP manager, and coin items build a CoinPurchaseHandler.
    if(canPurchase()) {
      if(item.isRepeatable()) {
        new PurchaseDialog((DialogScreen)screen, item, quantity, purchaseInfo);
      } else if(item.getType() == StoreList.PurchaseType.MONEY) {
        MileLiaGame.getIapManager().purchase(item.getProductId(), quantity);
      } else if(item.getType() == StoreList.PurchaseType.COINS) {
        coinPurchaseHandler = new CoinPurchaseHandler(item, quantity, purchaseInfo);
      } else {
        throw new RuntimeException("Purchase type not supported without purchase dialog");
      }
    }
    return true;
  }

  public final String getConnectionStatusText() {
    String text = null;
    // UNKNOWN shows a detecting text; the failed, connecting and connected states all show the
    // connecting text, and only the failed state also retries.
    switch(MileLiaGame.getIapManager().getConnectionState()) {
    case UNKNOWN:
      text = MileLiaGame.getString("Detectingddd");
      break;
    case CONNECTION_FAILED:
      text = MileLiaGame.getString("Connectingddd");
      // After a failed connection, price loading is retried at most once per 1000 ms of
      // TimeUtils.millis(). The first call retries immediately because lastRetryMillis starts at 0.
      if(lastRetryMillis + 1000 < TimeUtils.millis()) {
        PriceCatalog.loadPrices();
        lastRetryMillis = TimeUtils.millis();
      }
      break;
    case CONNECTING:
    case CONNECTED:
      text = MileLiaGame.getString("Connectingddd");
      break;
    }
    return text;
  }

  public String getPriceText() {
    if(item.getType() == StoreList.PurchaseType.MONEY) {
      // Money items show the store price, coin items the quantity text, and any other type an
      // empty text.
      return item.getPrice();
    } else if(item.getType() == StoreList.PurchaseType.COINS) {
      return item.getQuantityText(quantity);
    } else {
      return TextConstants.EMPTY;
    }
  }

  public String getItemId() {
    return item.getProductId();
  }

  public int getQuantity() {
    return quantity;
  }

  public String getLabel() {
    return label;
  }
}
