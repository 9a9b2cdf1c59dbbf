/*
 * A text button that shows the player's coin balance, with the coin image as its default
 * background and a 2.5 font scale factor.
 */
package app.control;

import app.assets.UiStyles;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.control.BaseControl;
import game.coins.CoinManager;
import generalUtils.IntString;
import ui.stage.NestedControl;

public class CounterButton extends TextButton {
    public IntString counter = new IntString(0);

    public CounterButton(NestedControl parent, float height) {
        this(parent, height, BaseControl.view.coinFlat);
    }

    public CounterButton(NestedControl parent, float height, TextureRegion backTexture) {
        super(parent, backTexture, "", height);
        setTextColor(UiStyles.statusStyle);
        setFontScaleFactor(2.5f);
    }

    @Override
    public float getTextScale() {
        return 0.8f;
    }

    @Override
    public String getText() {
        // The balance is read again and copied into the reused counter on every text request, so
        // the label follows balance changes with no listener; anything stored in counter is
        // overwritten here.
        counter.value = CoinManager.getCoinBalance();
        return counter.toString();
    }
}
