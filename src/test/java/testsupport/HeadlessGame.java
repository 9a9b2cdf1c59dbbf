/*
 * Runs a game on libGDX's headless backend, and lets tests act on the game's thread through
 * postRunnable. start blocks until the game's create() has run. call and run block until a posted
 * action has finished between two frames. waitUntil polls a condition through call, and stop ends
 * the app. One static app is held at a time, and start wipes the saved game and preferences before
 * the game starts.
 */
package testsupport;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;

/**
 * Runs an application listener on libGDX's headless backend, with a screen size and a GL that
 * draws nothing, and lets a test act on the game's own thread.
 */
public final class HeadlessGame {
    /**
     * The one running app. stop clears it so start can be called again.
     */
    private static HeadlessApplication app;

    private HeadlessGame() {
    }

    /** Starts the listener and returns once its create() has run. */
    public static void start(final ApplicationListener game, final int width, final int height) throws InterruptedException {
        // Released at the end of create(), which runs on the app's own thread.
        final CountDownLatch created = new CountDownLatch(1);
        // Built here but installed inside create(), on the app's thread, before the game's own
        // create() runs.
        final GL20 gl = MockGL.create();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Frames run about 60 times a second, and posted actions run between them.
        config.updatesPerSecond = 60;
        // The headless backend stores preferences as external files, which resolve under
        // user.home. That is why the deletion below joins the two paths.
        config.preferencesDirectory = new File("test-prefs").getAbsolutePath() + "/";
        // Each test class starts as a new player: no saved game or preferences of a class run before it.
        new FileHandle(new File("data")).deleteDirectory();
        new FileHandle(new File(System.getProperty("user.home"), config.preferencesDirectory)).deleteDirectory();
        app = new HeadlessApplication(new ApplicationListener() {
            public void create() {
                Gdx.gl = Gdx.gl20 = gl;
                // Overrides only the size getters, so the game lays itself out at width × height
                // instead of the mock's own size.
                Gdx.graphics = new MockGraphics() {
                    public int getWidth() {
                        return width;
                    }

                    public int getHeight() {
                        return height;
                    }

                    public int getBackBufferWidth() {
                        return width;
                    }

                    public int getBackBufferHeight() {
                        return height;
                    }
                };
                game.create();
                // Sizes the game before the first render, as a real backend would after create.
                game.resize(width, height);
                created.countDown();
            }

            public void resize(int w, int h) {
                game.resize(w, h);
            }

            public void render() {
                ((MockGraphics) Gdx.graphics).updateTime();
                game.render();
            }

            public void pause() {
                game.pause();
            }

            public void resume() {
                game.resume();
            }

            public void dispose() {
                game.dispose();
            }
        }, config);
        // If the game's create() throws or hangs, the latch is never released and start fails
        // after 30 s.
        if (!created.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("the game was not created");
        }
    }

    /** Runs the action on the game's thread between two frames and waits for it. */
    public static <T> T call(java.util.concurrent.Callable<T> action) throws Exception {
        // Carry the action's value or exception from the game's thread back to the caller.
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        final CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result.set(action.call());
            } catch (Exception e) {
                failure.set(e);
            } finally {
                // Released in finally, so the caller stops waiting even when the action throws.
                done.countDown();
            }
        });
        if (!done.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("the game's thread did not run the action");
        }
        if (failure.get() != null) {
            // A checked exception from the action is rethrown on the test's thread.
            throw failure.get();
        }
        return result.get();
    }

    public static void run(Runnable action) throws Exception {
        call(() -> {
            action.run();
            return null;
        });
    }

    /** Waits, frame by frame, until the condition holds on the game's thread. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) throws Exception {
        // Each check costs at least one posted action plus 20 ms. A 10000 ms limit therefore
        // allows at most about 500 checks.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (call(() -> condition.getAsBoolean())) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void stop() {
        if (app != null) {
            // exit() only asks the loop to end. The game's dispose() runs on the app's thread
            // afterwards.
            app.exit();
            app = null;
        }
    }
}
