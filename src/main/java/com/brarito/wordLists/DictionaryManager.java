package com.brarito.wordLists;

import com.badlogic.gdx.utils.ObjectMap;
import com.brarito.control.Dialog;
import com.brarito.control.DictionaryDownloadDialog;
import com.brarito.milelia.MileLiaGame;

import java.util.HashMap;

import app.device.PreferenceSettings;
import app.level.letters.WordListManager;

/**
 * Makes the word list of the player's language available: the list packaged with the game, else
 * one downloaded before, else it downloads it (DictionaryDownloadManager) while a
 * DictionaryDownloadDialog shows the progress. Also answers the word searches of
 * WordSearchSolver through the loaded list.
 */
public class DictionaryManager {

	public final HashMap<String, DictionaryDownloadManager> downloads = new HashMap<String, DictionaryDownloadManager>();
	public Dialog dialog;

	public void load(String language) {
		WordListManager words = MileLiaGame.getLanguageManager();
		if (WordListManager.isSupportedLanguage(language)) {
			words.loadLanguage(language);
			completed(language);
		} else if (MileLiaGame.getPlatform().getFile(words.zipPath(language)).exists()) {
			words.loadLanguageInBackground(language);
			completed(language);
		} else {
			// Until the list arrives the language has no word list, so isReady() is false.
			words.selectLanguage(language);
			setCurrentDictionary(language);
		}
	}

	public void setLanguage(String language) {
		load(language);
	}

	public final void completed(String language) {
		DictionaryDownloadManager manager = downloads.get(language);
		if (manager == null) {
			manager = new DictionaryDownloadManager(this, language);
			downloads.put(language, manager);
		}
		manager.markComplete();
	}

	/** Starts the download of the language's list, unless it is downloading already. */
	public void setCurrentDictionary(String language) {
		DictionaryDownloadManager manager = downloads.get(language);
		if (manager == null) {
			manager = new DictionaryDownloadManager(this, language);
			downloads.put(language, manager);
		}
		if (manager.getState() != DictionaryDownloadManager.DownloadState.DOWNLOADING) {
			manager.startDownload();
		}
	}

	/** Called when a download has been saved; loads it when it is still the player's language. */
	public void onDownloaded(String language) {
		if (language.equalsIgnoreCase(PreferenceSettings.getLanguage())) {
			MileLiaGame.getLanguageManager().loadLanguageInBackground(language);
		}
	}

	public DictionaryDownloadManager getDownloadManager(String language) {
		return downloads.get(language);
	}

	public boolean isReady() {
		return MileLiaGame.getLanguageManager().isReady();
	}

	/** @return the dialog that waits for the word list, opened on the current screen if none is open */
	public Dialog getDialogs() {
		if (dialog == null || dialog.isClosed()) {
			dialog = new DictionaryDownloadDialog(MileLiaGame.getCurrentGameScreen(), this);
		}
		return dialog;
	}

	public byte encodeLetter(char letter) {
		return MileLiaGame.getLanguageManager().encodeLetter(letter);
	}

	public void encodeWord(String word, byte[] letters) {
		MileLiaGame.getLanguageManager().encodeWord(word, letters);
	}

	public int scoreWord(byte[] letters, int len) {
		return MileLiaGame.getLanguageManager().scoreWord(letters, len);
	}

	/** See WordDictionary.findNextLetters. */
	public void findNextLetters(byte[] word, int start, int startLength, int len, ObjectMap<Byte, Integer> parts) {
		MileLiaGame.getLanguageManager().getDictionary().findNextLetters(word, start, startLength, len, parts);
	}
}
