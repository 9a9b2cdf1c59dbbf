/*
 * Letter blocks stored as columns: blockAt(x, y) takes column x, then entry y within that column.
 */
package app.assets;

import com.badlogic.gdx.utils.Array;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.letterGrid.LetterBlockList;

public class LetterGrid extends Array<LetterBlockList>
{
  public LetterGrid(int columns) {
    // Unordered Array with initial capacity columns, so removing a column may move the last column
    // into its slot.
    super(false, columns);
  }
  
  public LetterBlock blockAt(int x, int y) {
    return get(x).get(y);
  }
}
