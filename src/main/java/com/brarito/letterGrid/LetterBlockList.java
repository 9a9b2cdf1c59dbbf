package com.brarito.letterGrid;

import com.badlogic.gdx.utils.Array;

public class LetterBlockList extends Array<LetterBlock>
{
    public LetterBlockList()
    {
        // Uses 15 when no size is given.
        this(15);
    }
    public LetterBlockList(int max)
    {
    }

    /** Makes this list hold the given blocks, in their order. */
    public void setBlocks(Array<LetterBlock> blocks)
    {
        clear();
        addAll(blocks);
    }
}
