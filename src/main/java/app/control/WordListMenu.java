/*
 * A drop-down field that ignores typing. A tap builds one button per added word and animates the
 * list open, and the next tap closes it. Each update moves currentExpand toward targetExpand and
 * stacks the buttons below the field at that spacing. Once the spacing reaches zero the buttons
 * are removed and discarded. Choosing an entry sets the field text, tells the listeners and closes
 * the list.
 */
package app.control;

import app.screens.DialogScreen;
import app.text.OutlinedFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.control.TextEntryControl;
import com.brarito.milelia.LayoutManager;

public class WordListMenu extends TextEntryControl {
    /**
     * Null while closed; buildItems creates it and clearItems removes the buttons and sets it back
     * to null.
     */
    public Array<WordListItem> items;
    public final Array<MenuListener> listeners = new Array<MenuListener>();

    /**
     * The entry spacing being animated toward: 0 when closed, an entry's height when open.
     */
    public float targetExpand;
    public float currentExpand;
    /**
     * Items are built once from these words, and the update loop walks items by words.size, so the
     * word count must not change while the list is open.
     */
    public final Array<String> words = new Array<String>(true, 16);


    public WordListMenu(DialogScreen parentScreen, OutlinedFont.Style style) {
        super(parentScreen, style);
    }

    @Override
    public void drawText(SpriteBatch batch) {
        drawFrame(batch, getX(), getY(), getWidth(), getHeight());
        layoutText(batch);

        drawMark(batch);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Every listener is asked through allowExpand after each text change, and the answers are
        // ignored.
        for (MenuListener l : listeners)
            l.allowExpand(this);
    }

    public void addMenuListener(MenuListener l) {
        listeners.add(l);
    }

    public void addWord(String word) {
        words.add(word);
    }

    @Override
    public boolean keyTyped(char c) {
        // Returns false without calling the base method, so typed characters never reach the text
        // entry handling.
        return false;
    }


    @Override
    public void onFocus() {
        // When the focused control is not one of this menu's entries, the list starts to close;
        // focus on an entry keeps it open.
        if (!belongsToThis(parent.getContainer().getFocusedControl())) {
            targetExpand = 0;
        }
        super.onFocus();
    }

    public final void clearItems() {
        // Requires items to be non-null.
        for (int i = 0; i < items.size; i++)
            (items.get(i)).remove();
        items.clear();
        items = null;
    }

    @Override
    public boolean isWithinBounds(float delta) {
        boolean changed = false;
        if (targetExpand > currentExpand) {
            // Each step moves by delta × 0.2 × the short side, clamped so it never passes the
            // target; a short side of 1000 and a delta of 0.05 move it by 10.
            currentExpand = Math.min(currentExpand + delta * 0.2f * LayoutManager.getShortSide(), targetExpand);
            changed = true;
        }
        if (targetExpand < currentExpand) {
            currentExpand = Math.max(currentExpand - delta * 0.2f * LayoutManager.getShortSide(), targetExpand);
            changed = true;
        }
        if (items != null) {
            // Because of the clamp the spacing reaches exactly 0, which removes the buttons.
            if (currentExpand == 0)
                clearItems();
            else
                for (int i = 0; i < words.size; ++i) {
                    TextButton item = items.get(i);
                    item.setX(getX() + margin);
                    // Entry i sits (i + 1) × currentExpand below the field's bottom, so the first
                    // entry is right under the field and the gaps widen as the list opens.
                    item.setY(getY() - i * currentExpand - currentExpand);
                }
        }
        return changed;
    }

    public final void buildItems() {
        // Returns at once when the items are built, so repeated calls do not create duplicate
        // buttons.
        if (items != null)
            return;
        items = new Array<WordListItem>(true, 16);
        float maxWidth = 0;
        for (int i = 0; i < words.size; ++i) {
            String txt = words.get(i);
            final WordListItem item = new WordListItem(this, txt, 0.3f);
            // The widest entry is tracked so every entry can then be given that same width.
            maxWidth = Math.max(item.getWidth(), maxWidth);
            item.addListener(new ControlListener() {
                @Override
                public boolean onRelease(BaseControl c) {
                    // Picking an entry copies its text, takes the focus from the menu and
                    // collapses it.
                    WordListMenu.this.setText(item.getText());
                    WordListMenu.this.parent.getContainer().removeControl(WordListMenu.this);
                    targetExpand = 0;
                    return true;
                }
            });
            items.add(item);
        }
        for (WordListItem item : items)
            item.setWidth(maxWidth);
    }

    public final void drawMark(SpriteBatch batch) {
        // The arrow is the field height times 0.618034, and its height is that width times the
        // same factor again; a field 50 high gives an arrow about 30.9 by 19.1.
        float markSize = getHeight() * 0.618034F;
        float markHeight = markSize * 0.618034F;
        batch.draw(BaseControl.view.downArrow, getX() + getWidth() - markSize - 0.5F * markHeight, getY() + 0.809017F * markHeight, markSize, markHeight);
    }

    public final boolean belongsToThis(BaseControl c) {
        // True only for entries made by this menu instance, not for those of another menu.
        return (c instanceof WordListItem && ((WordListItem) c).menu == this);
    }

    // Toggles the drop-down list open or closed.
    @Override
    public boolean touchUpAt(int x, int y, int count, int button) {
        // Opening applies the field's text style before the buttons are built and then targets the
        // first entry's height, so at least one word must have been added before the first tap.
        if (targetExpand == 0) {
            BaseControl.view.textStyles.setStyle(super.style);
            buildItems();
            targetExpand = items.get(0).getHeight();
        } else {
            targetExpand = 0;
        }
        return true;
    }

    /** As addMenuListener. */
    public void addListener(MenuListener l) {
        addMenuListener(l);
    }

    /** The word shown in the field. */
    public String getSelectedWord() {
        return getText();
    }

    /** Shows a word in the field; the listeners are told. */
    public void setSelectedWord(String word) {
        setText(word);
    }
}
