/*
 * One entry of a word list menu: a text button with a green play icon, blue text and the menu's
 * width. It is added to the menu's parent, not to the menu, and keeps a link back to the menu.
 */
package app.control;

import app.assets.UiStyles;
import com.brarito.control.BaseControl;

public class WordListItem extends TextButton {
    public WordListMenu menu;

    public WordListItem(WordListMenu parent, String text, float height) {
        super(parent.parent, null, text, height);
        menu = parent;
        icon = BaseControl.view.playBtnGreen;
        setTextColor(UiStyles.buttonStyleBlue);
        setFontScaleFactor(0.8f);
        BaseControl.view.textStyles.setStyle(textColor);
        setWidth(parent.getWidth());
    }
}
