/*
 * Describes the settings players must share to be matched: language, game type and player count.
 * settingsMatch compares two instances field by field, using gameTypesMatch, where ANY acts as a
 * wildcard. getDisplayName turns the type and language into a localization key.
 */
package com.solvetor.multiplayershared.games;

import util.StringUtils;

import java.io.Serializable;

public class GameSettings implements Serializable{

    private String language;
    private MultiplayerGameType gameType;
    private int playerCount;

    private GameSettings()
    {
    }

    /**
     * Types match when they are equal or when either one is ANY; for example ANY with
     * QUICK_RAINING matches, while NONE with QUICK_RAINING does not.
     */
    public static boolean gameTypesMatch(MultiplayerGameType a, MultiplayerGameType b)
    {
        if (a != b)
            return (a == MultiplayerGameType.ANY || b == MultiplayerGameType.ANY);
        else
            return true;
    }

    public static GameSettings createDefault()
    {
        return new GameSettings("en", MultiplayerGameType.QUICK_RAINING, 2);
    }

    /**
     * Returns false if either argument is null. Otherwise the languages must be equal via
     * StringUtils.areEqual, the types must pass gameTypesMatch and the player counts must be
     * equal, and the first failing check returns false.
     */
    public static boolean settingsMatch(GameSettings a, GameSettings b) {
        boolean result = false;

        if (a != null && b != null) {
            result = StringUtils.areEqual(a.language, b.language);
            if (!result)
                return false;

            MultiplayerGameType aType = a.getGameType();
            MultiplayerGameType bType = b.getGameType();

            result = gameTypesMatch(aType, bType);
            if (result == false)
                return false;

            result = (a.getPlayerCount() == b.getPlayerCount());
            if (result == false)
                return false;
        }

        return result;
    }

    public MultiplayerGameType getGameType() {
        return this.gameType;
    }

    /**
     * The key comes from keyFor, so QUICK_RAINING with language "en" gives "QUICK_RAINING-en"; a
     * null type falls back to NONE, giving "NONE-en".
     */
    public String getDisplayName() {
        if (gameType == null)
            return MultiplayerGameType.NONE.localizedKey(this.language);
        else
            return gameType.localizedKey(this.language);
    }

    public String getLanguage() {
        return this.language;
    }

    public int getPlayerCount() {
        return this.playerCount;
    }

    public GameSettings(String language, MultiplayerGameType gameType, int playerCount)
    {
        this.language = language;
        this.gameType = gameType;
        this.playerCount = playerCount;
    }
}
