/*
 * Reports whether the shared multiplayer client is connected, answering at once if it already is.
 * Otherwise it swaps in a temporary listener, sends a ping and waits for the first connect,
 * failure or disconnect event, which restores the earlier listener and posts the result to the
 * application thread.
 */
package multiplayer;

import com.badlogic.gdx.Gdx;

import app.http.ResultCallback;
import callbacks.GameCallback;
import milelia.multiplayer.MileLiaMultiplayerClient;

/**
 * Connects the multiplayer client (when it is not connected yet) and then calls back on the
 * application thread with whether it is connected.
 */
public class MultiplayerLoader {

    public void load(final ResultCallback callback) {
        final MileLiaMultiplayerClient client = MileLiaMultiplayerClient.getInstance();
        if (client.isConnected()) {
            callback.onResult(Boolean.TRUE);
            return;
        }

        // Kept so the temporary listener can hand the client back to it once an answer arrives.
        final GameCallback previous = client.listener;
        client.listener = new GameCallback() {
            public boolean done;

            @Override
            public void onConnected() {
                finish(true);
            }

            @Override
            public void onConnectionFailed() {
                finish(false);
            }

            @Override
            public void onDisconnected() {
                finish(false);
            }

            @Override
            public void onLetterScored() {
            }

            @Override
            public void onGameEnded() {
            }

            public void finish(final boolean connected) {
                // Only the first event counts, so the callback runs at most once.
                if (done) {
                    return;
                }
                done = true;
                // Restores only if no other code has replaced the listener meanwhile, so a newer
                // one is not overwritten.
                if (client.listener == this) {
                    client.listener = previous;
                }
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(connected);
                    }
                });
            }
        };
        client.sendPing();
    }
}
