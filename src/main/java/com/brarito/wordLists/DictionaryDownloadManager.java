package com.brarito.wordLists;

import com.badlogic.gdx.files.FileHandle;
import com.brarito.milelia.MileLiaGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

import app.http.DownloadListener;
import app.http.HttpClient;

/**
 * Downloads the zipped word list of one language from the game server (wordlist/&lt;lang&gt;.zip)
 * and saves it where WordListManager.loadWordListFromZip looks for it.
 */
public class DictionaryDownloadManager implements DownloadListener {

	public enum DownloadState {
		IDLE, DOWNLOADING, DOWNLOAD_FAILED, DOWNLOAD_CORRUPT, CERTIFICATE_EXCEPTION, INSUFFICIENT_SPACE, COMPLETE
	}

	public final DictionaryManager dictionaryManager;
	public final String language;
	public volatile DownloadState state = DownloadState.IDLE;
	public volatile long downloadedBytes;
	public volatile long totalBytes;
	public ByteArrayOutputStream data;

	public DictionaryDownloadManager(DictionaryManager dictionaryManager, String language) {
		this.dictionaryManager = dictionaryManager;
		this.language = language;
	}

	public String getUrl() {
		return MileLiaGame.getServerUrl() + zipPath();
	}

	public String zipPath() {
		return MileLiaGame.getLanguageManager().zipPath(language);
	}

	public void startDownload() {
		data = new ByteArrayOutputStream();
		downloadedBytes = 0;
		totalBytes = 0;
		state = DownloadState.DOWNLOADING;
		HttpClient.download(getUrl(), this);
	}

	public void retryDownload() {
		startDownload();
	}

	/** Marks the list as present without downloading it, when it is already on this device. */
	public void markComplete() {
		state = DownloadState.COMPLETE;
	}

	@Override
	public void onData(int downloaded, int total, byte[] bytes, int length) {
		data.write(bytes, 0, length);
		downloadedBytes = downloaded;
		totalBytes = total;
	}

	@Override
	public void onError(Throwable t) {
		state = t != null && MileLiaGame.getPlatform().isSslError(t) ? DownloadState.CERTIFICATE_EXCEPTION : DownloadState.DOWNLOAD_FAILED;
	}

	@Override
	public void onComplete() {
		byte[] bytes = data.toByteArray();
		data = null;
		if (!isZip(bytes)) {
			state = DownloadState.DOWNLOAD_CORRUPT;
			return;
		}
		if (MileLiaGame.getPlatform().freeSpace() < bytes.length) {
			state = DownloadState.INSUFFICIENT_SPACE;
			return;
		}
		try {
			FileHandle file = MileLiaGame.getPlatform().getFile(zipPath());
			file.writeBytes(bytes, false);
		} catch (RuntimeException e) {
			state = DownloadState.INSUFFICIENT_SPACE;
			return;
		}
		state = DownloadState.COMPLETE;
		dictionaryManager.onDownloaded(language);
	}

	/** True when the bytes are a zip archive holding at least one entry. */
	public static boolean isZip(byte[] bytes) {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
			return zip.getNextEntry() != null;
		} catch (IOException e) {
			return false;
		}
	}

	public DownloadState getState() {
		return state;
	}

	public boolean hasFailed() {
		return state == DownloadState.DOWNLOAD_FAILED || state == DownloadState.DOWNLOAD_CORRUPT
				|| state == DownloadState.CERTIFICATE_EXCEPTION || state == DownloadState.INSUFFICIENT_SPACE;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	/** @return 0 to 1; the server sends no length, so until the end it stays 0 unless it does */
	public float getProgress() {
		if (state == DownloadState.COMPLETE) {
			return 1;
		}
		return totalBytes > 0 ? Math.min(1f, downloadedBytes / (float) totalBytes) : 0;
	}

	/** True once the list is on this device and loaded. */
	public boolean isComplete() {
		return state == DownloadState.COMPLETE && MileLiaGame.getLanguageManager().isReady();
	}
}
