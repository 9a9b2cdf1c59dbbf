/*
 * Builds the game from the desktop's platform objects and runs it in a desktop window. main sets
 * up the window configuration before handing it and the game to Lwjgl3Application.
 */
package com.brarito.milelia.desktop;

import java.util.HashMap;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.brarito.milelia.MileLiaGame;

import app.platform.PlatformServices;

/**
 * Starts the game on the desktop.
 */
public class DesktopLauncher {

    /** The game with the desktop's platform objects. */
    public static MileLiaGame createGame() {
        // One instance fills two of the game's constructor parameters.
        PlatformServices platform = new PlatformServices();
        return new MileLiaGame(new DesktopGameSession(), new DesktopSocialSession(), new DesktopIapManager(),
                new DesktopCrashReporter(), new DesktopSocialProvider(), platform, platform, new DesktopAnalytics(),
                new HashMap<String, String>());
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("MileLia");
        // 540 by 960 pixels, a 9:16 portrait window.
        config.setWindowedMode(540, 960);
        // The constructor runs the game loop and returns only once the window closes.
        new Lwjgl3Application(createGame(), config);
    }
}
