/*
 * A dictionary download dialog that registers itself on the platform as a status listener for the
 * current language. Its message shows either the megabytes received so far or a failure text, and
 * on each update the retry button is enabled only while failed is set. A retry registers the
 * listener again.
 */
package app.control;

import app.screens.DialogScreen;
import app.device.PreferenceSettings;
import com.brarito.control.DictionaryDownloadDialog;
import com.brarito.wordLists.DictionaryManager;
import com.brarito.milelia.MileLiaGame;
import app.bridge.PlatformBridge;

public class DownloadPanel extends DictionaryDownloadDialog implements PlatformBridge.StatusListener {
    public long bytesDownloaded = 0;
    public boolean failed;

    public DownloadPanel(DialogScreen parent, DictionaryManager manager) {
        super(parent, manager);
        registerDownloadListener();
    }

    public final void registerDownloadListener() {
        // Clearing failed first means the next update disables the retry button again until a new
        // failure is reported.
        failed = false;
        MileLiaGame.getPlatform().addStatusListener(PreferenceSettings.getLanguage(), this);
    }

    @Override
    public String getMessage() {
        // The long division truncates before Float.toString, so 3,670,016 bytes (3.5 MB) reads
        // "3.0MB"; a count of zero or less shows the failure text, just as failed does.
        return (failed || bytesDownloaded <= 0) ? MileLiaGame.getString("Connection_failed") : MileLiaGame.getString("Downloading") + " " + Float.toString(bytesDownloaded / (1024 * 1024)) + "MB";
    }

    @Override
    public boolean isWithinBounds(float delta) {
        super.isWithinBounds(delta);
        retryButton.setEnabled(failed);
        return true;
    }

    @Override
    public void retryDownload() {
        registerDownloadListener();
    }
}
