/*
 * Holds one player's per-game data: identity, rating, build, score, finishing position and
 * populated blocks, plus a PlayerState and the time of the last message received. The only
 * constructor is private and starts the player in WAITING with the receipt time set to now.
 */
package com.solvetor.multiplayershared.games;

import com.solvetor.multiplayershared.players.PlayerState;

import java.io.Serializable;

public class GamePlayer implements Serializable {

    private String playerId;
    private String name;
    private String facebookId;

    private GameSettings settings;

    private double rating;
    private int buildID;
    private String clientDevice;

    private int score;

    private boolean gameOverMessageSent;

    private int position;

    // State management
    PlayerState state;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis.
     */
    long lastMessageReceivedTime;

    // Game state
    private int populatedBlocks;

    private GamePlayer()
    {
        state = PlayerState.WAITING;
        lastMessageReceivedTime = System.currentTimeMillis();
    }
}
