/*
 * Shows a modal dialog with a progress bar, a Cancel button and a Try Again button while a
 * dictionary downloads. Each frame, isWithinBounds lays out the controls and fetches the download
 * manager for the language in PreferenceSettings if it does not have one yet. It copies the
 * manager's progress into the bar and closes the dialog once the download is complete, provided
 * the game facade is active and not exiting. While retry is disabled it watches for a failure,
 * then enables retry and shows one error message chosen by the download state. retryDownload
 * disables the button again, which re-arms that check.
 */
package com.brarito.control;

import com.brarito.wordLists.DictionaryDownloadManager;
import com.brarito.wordLists.DictionaryManager;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.control.TextButton;
import app.control.ControlListener;
import com.badlogic.gdx.Gdx;
import app.screens.DialogScreen;
import app.screens.ProgressBar;
import app.assets.UiStyles;
import app.device.PreferenceSettings;

public class DictionaryDownloadDialog extends IconDialog {

    public DictionaryManager dictionaryManager;
    public ProgressBar progressBar;
    public DictionaryDownloadManager downloadManager;
    public TextButton retryButton;
    public TextButton cancelButton;

    public DictionaryDownloadDialog(DialogScreen parent, DictionaryManager dictionaryManager) {
        super(parent, 0.85f, null, MileLiaGame.getString("Downloading_Dictionary"), MileLiaGame.getString("Downloading"), IconLayout.NONE, true, false);
        this.dictionaryManager = dictionaryManager;
        Gdx.app.log("DictionaryDownloader", "Created");

        progressBar = new ProgressBar(this);
        progressBar.setWidth(getWidth() * 0.66f);

        retryButton = new TextButton(this, BaseControl.assets.primaryButton, MileLiaGame.getString("Try_Again"), 0.24f);
        retryButton.setTextColor(UiStyles.confirmTextColor);
        retryButton.setFontScaleFactor(1.7f);
        retryButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                retryDownload();
                return true;
            }
        });
        // Retry starts disabled, and isWithinBounds enables it only when it decides a retry should
        // be offered.
        retryButton.setEnabled(false);

        cancelButton = new TextButton(this, BaseControl.assets.secondaryButton, MileLiaGame.getString("Cancel"), 0.24f);
        cancelButton.setTextColor(UiStyles.cancelTextColor);
        cancelButton.setHeight(retryButton.getHeight());
        cancelButton.setFontScaleFactor(1.7f);
        cancelButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                requestClose();
                return true;
            }
        });
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Capture all of the keys
        return true;
    }

    @Override
    public float getTopPadding() {
        return LayoutManager.toMinPixels(0.2f);
    }

    @Override
    public String getMessage() {
        // A manager not yet obtained for the language is reported the same way as a failed one.
        if (downloadManager == null || downloadManager.hasFailed()) {
            return MileLiaGame.getString("Connection_failed");
        } else {
            // Bytes are divided by 1024 * 1024 to give megabytes, so 3,670,016 bytes becomes 3.5
            // before the platform formatter applies its precision of 2.
            return MileLiaGame.getString("Downloading") + " " + MileLiaGame.getPlatform().formatNumber(downloadManager.getDownloadedBytes() / (1024f * 1024f), 2) + "MB";
        }
    }

    @Override
    public float getMessageOffset() {
        return -LayoutManager.toMinPixels(0.08f);
    }

    @Override
    public boolean isWithinBounds(float deltaTime) {
        super.isWithinBounds(deltaTime);

        // Layout is recomputed every frame, so the bar and buttons follow the dialog wherever it
        // is placed. The bar is centred using its two-thirds width.
        progressBar.setX(getX() + ((getWidth() - progressBar.getWidth()) * 0.5f));
        // The vertical position is built from the text region and the measured message bounds, so
        // the bar moves with the message's current height.
        progressBar.setY(getY() + textRegion.y + messageBounds.y + messageBounds.getHeight() + getMessageOffset() - (progressBar.getHeight() * 0.3f));

        cancelButton.setX(getX() + Dialog.getMargin());
        cancelButton.setY(getY() + Dialog.getMargin());
        // Retry is right-aligned on the same baseline as Cancel, which sits in the bottom-left
        // corner.
        retryButton.setRight(getRight() - Dialog.getMargin());
        retryButton.setY(cancelButton.getY());

        // The fetch is repeated every frame while it returns null, so a manager created later, for
        // example by retryDownload, is still picked up.
        if (downloadManager == null) {
            downloadManager = dictionaryManager.getDownloadManager(PreferenceSettings.getLanguage());
        }

        if (downloadManager != null) {
            progressBar.setProgress(downloadManager.getProgress());

            if (downloadManager.isComplete() && MileLiaGame.getFacade().isExiting() == false && MileLiaGame.getFacade().isActive()) {
                requestClose();
            }

            // A download running again forces retry off, so a later failure can be detected and
            // reported once more.
            if (downloadManager.getState() == DictionaryDownloadManager.DownloadState.DOWNLOADING) {
                retryButton.setEnabled(false);
            }
        }

        if (retryButton.isEnabled() == false) {
            boolean showRetry;
            // While the dictionary is not ready, or the facade is active, retry is offered only
            // for a reported failure. If the dictionary is ready and the facade is inactive, retry
            // is enabled unconditionally.
            if (dictionaryManager.isReady() == false || MileLiaGame.getFacade().isActive()) {
                showRetry = downloadManager != null && downloadManager.hasFailed();
            } else {
                showRetry = true;
            }
            if (showRetry) {
                retryButton.setEnabled(true);

                // Because the enclosing check runs only while retry is disabled, one message is
                // shown each time retry is enabled. Any other state, or a null manager, gets the
                // generic text.
                if (downloadManager != null && downloadManager.getState() == DictionaryDownloadManager.DownloadState.DOWNLOAD_CORRUPT) {
                    MileLiaGame.showErrorMessage(MileLiaGame.getString("Download_would_appear_to_be_corrupt"));
                } else if (downloadManager != null && downloadManager.getState() == DictionaryDownloadManager.DownloadState.CERTIFICATE_EXCEPTION) {
                    MileLiaGame.showErrorMessage(MileLiaGame.getString("Certificate_Exception"));
                } else if (downloadManager != null && downloadManager.getState() == DictionaryDownloadManager.DownloadState.INSUFFICIENT_SPACE) {
                    MileLiaGame.showErrorMessage(MileLiaGame.getString("Insufficient_Space_to_save_dictionary"));
                } else {
                    MileLiaGame.showErrorMessage(MileLiaGame.getString("Unable_to_download_requested_dictionary"));
                }
            }
        }
        return true;
    }

    public void retryDownload() {
        if (downloadManager != null) {
            downloadManager.retryDownload();
        } else {
            // With no manager yet, the current language's dictionary is selected again on the
            // dictionary manager, and the next frame tries once more to fetch its download
            // manager.
            dictionaryManager.setCurrentDictionary(PreferenceSettings.getLanguage());
        }
        // Disabling the button re-arms the failure check in isWithinBounds.
        retryButton.setEnabled(false);
    }
}
