/*
 * Holds one tutorial page as parsed by TutorialControl: its text, button text, restricted word,
 * modal and enable-all flags, and its dialog position. It also keeps lists of grid cells to enable
 * or fade and of control names to highlight. x and y are fractions of the grid space left after
 * the dialog, and they default to 0.5 and 0.95. applyToGrid works on a grid that TutorialControl
 * has already set as a whole. dialog is set by TutorialControl when the page is shown and cleared
 * when an older dialog is closed.
 */
package tutorial;

import com.badlogic.gdx.utils.Array;
import com.brarito.letterGrid.LetterBlock;

import app.util.IntPair;

import app.assets.LetterGrid;
import com.brarito.control.BaseControl;

public class TutorialPage {
    public String text, restrictedWord;
    public Array<IntPair> enabledBlocks = new Array<>();
    public Array<IntPair> hiddenBlocks = new Array<>();
    public Array<String> highlights = new Array<>();
    public boolean modal;
    public String buttonText;
    public TutorialDialog dialog;
    public boolean enableAll;
    public float x = .5f, y = .95f;

    /**
     * Pairs are stored as (column, row) and later read as grid.get(column).get(row).
     */
    public void addEnabledBlock(int column, int row) {
        enabledBlocks.add(new IntPair(column, row));
    }

    public void addHiddenBlock(int column, int row) {
        hiddenBlocks.add(new IntPair(column, row));
    }

    public void addHighlight(String highlight) {
        highlights.add(highlight);
    }

    public String getButtonText() {
        return buttonText;
    }

    public TutorialDialog getDialog() {
        return dialog;
    }

    public String getRestrictedWord() {
        return restrictedWord;
    }

    /**
     * The first control the open dialog highlights for this page, or null when there is none.
     */
    public BaseControl getHighlightedControl() {
        if (dialog == null || dialog.highlightedControls.size == 0) {
            return null;
        }
        return dialog.highlightedControls.first();
    }

    public String getText() {
        return text;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isEnableAll() {
        return enableAll;
    }

    public boolean isModal() {
        return modal;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setEnableAll(boolean enableAll) {
        this.enableAll = enableAll;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public void setRestrictedWord(String restrictedWord) {
        this.restrictedWord = restrictedWord;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Enabled cells are set first and hidden cells second, so a cell in both lists ends up FADED.
     * A pair outside the grid makes the lookup fail.
     */
    public void applyToGrid(LetterGrid grid) {
        for (IntPair pair : enabledBlocks) {
            grid.get(pair.first).get(pair.second).setVisibility(LetterBlock.Visibility.NORMAL);
        }

        for (IntPair pair : hiddenBlocks) {
            grid.get(pair.first).get(pair.second).setVisibility(LetterBlock.Visibility.FADED);
        }
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
