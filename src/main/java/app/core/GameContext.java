package app.core;

import app.net.RequestManager;

/**
 * State shared by code that can run without the game, such as Android services.
 */
public class GameContext {

    /** Created on first use by whoever sends a request first. */
    public static RequestManager requestManager;
}
