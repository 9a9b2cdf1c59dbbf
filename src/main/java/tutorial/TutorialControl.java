/*
 * Runs a scripted, page-by-page tutorial over a letter grid. The constructor reads a text file
 * whose PageStart lines open pages and whose name=value lines fill in the page opened last.
 * showPage then makes each page current in turn: it opens a TutorialDialog, disables every block
 * and re-enables or fades the page's chosen ones. Moving past the last page, or skipping, calls
 * finish, which notifies the listeners, closes the open dialogs and returns every block to NORMAL.
 * Each page keeps its own dialog, and older fully shown dialogs are cleared when bounds are
 * checked.
 */
package tutorial;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.milelia.MileLiaGame;

import app.assets.LetterGrid;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.files.FileHandle;

import language.LanguageUtils;

import app.screens.GameScreen;

public class TutorialControl extends BaseControl {

    public LetterGrid grid;
    public Array<TutorialListener> listeners;
    public TutorialDialog dialog;
    public boolean finished;
    /**
     * While the file loads, this always points at the page added last, so property lines fill that
     * page. Before the first PageStart it is out of range and getCurrentPage returns null.
     */
    public int pageIndex = Integer.MAX_VALUE;
    public Array<TutorialPage> pages;

    public TutorialControl(GameScreen screen, LetterGrid grid, String fileName) {
        super(screen);
        listeners = new Array<>();

        pages = new Array<>();
        this.grid = grid;

        // The packaged internal file is tried first, then the platform's own lookup for the same
        // relative path.
        String path = "tutorial/" + fileName.trim();
        FileHandle matching = Gdx.files.internal(path);
        if (!matching.exists()) {
            matching = MileLiaGame.getPlatform().findFile(path);
        }
        if (matching.exists()) {
            load(matching);
        } else {
            // The player sees the error only when the level number is 7 or lower, or when logging
            // is off; the warning is logged to the crash reporter in every case.
            if (screen.getGrid().getLevel().levelNumber.value <= 7 || !MileLiaGame.isLoggingEnabled()) {
                MileLiaGame.showErrorMessage(MileLiaGame.getString("Unable_to_load_tutorial"));
            }
            MileLiaGame.getCrashReporter().log("WARNING", "Tutorial " + path + " not found", null, 0L);
        }
        // Resetting to -1 leaves no page current and lets the first showPage(0) get past its
        // equality check.
        pageIndex = -1;
    }

    public String getRestrictedWord() {
        return getCurrentPage().getRestrictedWord();
    }

    public String getText() {
        return getCurrentPage().getText();
    }

    /**
     * A line that is neither PageStart (matched ignoring case) nor contains '=' is ignored.
     */
    public final void parseLine(String line) {
        if (line.equalsIgnoreCase("PageStart")) {
            pages.add(new TutorialPage());
            pageIndex = pages.size - 1;
        } else {
            // Only the first '=' splits the line and neither side is trimmed, so "Text=a=b" gives
            // name "Text" and value "a=b".
            int index = line.indexOf("=");
            if (index > -1) {
                // Extract the property name on the left side
                String name = line.substring(0, index);

                // Extract the property value on the right side
                String value = line.substring(index + 1, line.length());
                applyProperty(name, value);
            }
        }
    }

    /**
     * Expects "column,row" pairs separated by ';', e.g. "1,2;3,4" adds (1,2) and (3,4); a
     * malformed number throws NumberFormatException.
     */
    public final void parseEnabledBlocks(String value) {
        String[] blocks = value.split(";");
        for (String block : blocks) {
            String[] numbers = block.split(",");
            getCurrentPage().addEnabledBlock(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]));
        }
    }

    public final void parseHiddenBlocks(String value) {
        String[] blocks = value.split(";");
        for (String block : blocks) {
            String[] numbers = block.split(",");
            getCurrentPage().addHiddenBlock(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]));
        }
    }

    public final void load(FileHandle file) {
        String contents = file.readString("UTF-8");

        // Lines
        String[] lines = contents.split("\\r?\\n");

        // Parse the file
        for (String line : lines) {
            parseLine(line);
        }
    }

    @Override
    public void drawContent(SpriteBatch batch, float parentAlpha) {
    }

    /**
     * An index past the last page, such as the MAX_VALUE that skip passes, leaves no current page,
     * so the tutorial finishes instead.
     */
    public void showPage(int index) {
        // Return if the page has already be shown
        if (pageIndex == index) {
            return;
        }

        pageIndex = index;
        if (getCurrentPage() == null) {
            finish();
            return;
        }

        // Create tutorial dialog
        dialog = new TutorialDialog((GameScreen) parent, this, assets.dialogStyle);
        getCurrentPage().dialog = dialog;
        // Order matters: the whole grid is set first, and then applyToGrid overrides single
        // blocks, so with EnableAll off only the listed blocks come back to NORMAL.
        if (getCurrentPage().isEnableAll()) {
            // Enable all grid blocks
            updateBlockVisibility(false);
        } else {
            // Disable all grid blocks
            updateBlockVisibility(true);
        }

        // Grey out specific blocks
        getCurrentPage().applyToGrid(grid);
    }


    public void nextPage() {
        showPage(pageIndex + 1);
    }

    /**
     * With 3 pages, index 1 gives true and index 2 gives false.
     */
    public boolean hasNextPage() {
        return pages.size != pageIndex + 1;
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.requestClose();
        }
    }

    /**
     * Dialogs that are already closing are left alone; the rest get a close request, and the grid
     * is restored last.
     */
    public final void finish() {
        finished = true;
        for (TutorialListener listener : listeners) {
            listener.onFinish();
        }

        for (TutorialPage page : pages) {
            if (page.dialog != null && !page.dialog.isClosing()) {
                page.dialog.requestClose();
            }
        }

        updateBlockVisibility(false);
    }

    @Override
    public boolean isWithinBounds(float screenY) {
        // Every bounds check first clears stale dialogs from earlier pages.
        closePreviousDialogs();
        return super.isWithinBounds(screenY);
    }

    public void addListener(TutorialListener listener) {
        listeners.add(listener);
    }

    /**
     * Names match ignoring case and unknown names do nothing. Text and ButtonText are looked up as
     * string keys, and the boolean properties are true only for "true".
     */
    public final void applyProperty(String name, String value) {
        if (name.equalsIgnoreCase("Text")) {
            getCurrentPage().setText(MileLiaGame.getString(value));
        }

        if (name.equalsIgnoreCase("RestrictedWord")) {
            getCurrentPage().setRestrictedWord(LanguageUtils.normalize(value));
        }

        if (name.equalsIgnoreCase("EnabledBlocks")) {
            parseEnabledBlocks(value);
        }

        if (name.equalsIgnoreCase("HiddenBlocks")) {
            parseHiddenBlocks(value);
        }

        if (name.equalsIgnoreCase("Modal")) {
            getCurrentPage().setModal(Boolean.parseBoolean(value));
        }

        if (name.equalsIgnoreCase("ButtonText")) {
            getCurrentPage().setButtonText(MileLiaGame.getString(value));
        }

        if (name.equalsIgnoreCase("EnableAll")) {
            getCurrentPage().setEnableAll(Boolean.parseBoolean(value));
        }

        if (name.equalsIgnoreCase("X")) {
            getCurrentPage().setX(Float.parseFloat(value));
        }

        if (name.equalsIgnoreCase("Y")) {
            getCurrentPage().setY(Float.parseFloat(value));
        }

        if (name.equalsIgnoreCase("Highlight")) {
            getCurrentPage().addHighlight(value);
        }
    }

    /**
     * Walking back from the current page, dialogs are kept up to and including the first fully
     * opaque one, and every older dialog is closed at once. Example: dialog 2 is at alpha 0.5,
     * dialog 1 at 1.0, and dialog 0 is open; then only dialog 0 is closed. Math.min keeps the
     * start index in range even when pageIndex is MAX_VALUE.
     */
    public final void closePreviousDialogs() {
        boolean visible = false;
        for (int j = Math.min(pages.size - 1, pageIndex); j >= 0; j--) {
            if (pages.get(j).dialog != null) {
                if (!visible) {
                    if (pages.get(j).dialog.alpha >= 0.999) {
                        visible = true;
                    }
                } else {
                    pages.get(j).dialog.closeNow();
                    pages.get(j).dialog = null;
                }
            }
        }
    }

    /**
     * true sets each block to DISABLED, false sets it to NORMAL.
     */
    public final void updateBlockVisibility(boolean visible) {
        for (Array<LetterBlock> columns : grid) {
            for (LetterBlock letterBlock : columns) {
                if (visible) {
                    letterBlock.setVisibility(LetterBlock.Visibility.DISABLED);
                } else {
                    letterBlock.setVisibility(LetterBlock.Visibility.NORMAL);
                }
            }
        }
    }

    public void skip() {
        showPage(Integer.MAX_VALUE);
    }

    public String getButtonText() {
        return getCurrentPage().getButtonText();
    }

    /**
     * These getters depend on a current page, so getText and the others need pageIndex inside
     * 0..pages.size-1.
     */
    public TutorialPage getCurrentPage() {
        if (pageIndex < 0 || pageIndex >= pages.size) {
            return null;
        }
        return pages.get(pageIndex);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public TutorialPage getPage(int index) {
        return pages.get(index);
    }
}
