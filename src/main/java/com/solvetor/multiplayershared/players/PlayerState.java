/*
 * Lists a player's connection and game progress states, with numeric codes from -1 for
 * DISCONNECTED to 4 for GAME_OVER. fromCode maps a code back by linear search and returns null
 * when none matches.
 */
package com.solvetor.multiplayershared.players;

public enum PlayerState {
    DISCONNECTED(-1), WAITING(0), CLIENT_READY_TO_START(1), ON_GAME_SCREEN(2), PLAYING(3), GAME_OVER(4);

    private int value;

    PlayerState(int value)
    {
        this.value = value;
    }

    public int getCode()
    {
        return this.value;
    }

    public static PlayerState fromCode(int value)
    {
        for(PlayerState item : values())
        {
            if (item.getCode() == value)
                return item;
        }

        return null;
    }
}
