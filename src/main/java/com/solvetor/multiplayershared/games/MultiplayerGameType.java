package com.solvetor.multiplayershared.games;

import java.io.Serializable;

public enum MultiplayerGameType implements Serializable {
    /**
     * When we don't know the game type.
     */
    NONE(0),

    /**
     * When any game can be matched with any game type.
     */
    ANY(1),

    /**
     * Actual game type.
     */
    QUICK_RAINING(10);

    private int value;

    MultiplayerGameType(int value)
    {
        this.value = value;
    }

    public static String keyFor(MultiplayerGameType a, String language)
    {
        return a.toString() + "-" + language;
    }

    public String localizedKey(String language)
    {
        return keyFor(this, language);
    }

    public static MultiplayerGameType fromValue(int value)
    {
        for (MultiplayerGameType item : values())
        {
            if (item.getValue() == value)
            {
                return item;
            }
        }

        return null;
    }

    public int getValue()
    {
        return this.value;
    }
}
