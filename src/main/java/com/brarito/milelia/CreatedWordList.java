package com.brarito.milelia;

import java.util.ArrayList;
import java.util.HashMap;

import app.assets.NameSync;
import app.device.PreferenceSettings;
import app.job.Job;
import json.objects.storage.HighScoreEntry;

/**
 * The words made in one game, keyed by the word as typed (a space stands for a blank tile). Each
 * value holds the typed word (label), the dictionary word it matched (path), its points
 * (priority), whether a hint showed it (urgent) and whether it came from a tutorial or a target
 * word, which achievements do not count (cached).
 */
public class CreatedWordList extends HashMap<String, Job> {

	public void addWord(String typed, String matched, int points, boolean hinted, boolean notCounted) {
		put(typed, new Job(typed, matched, points, hinted, notCounted));
	}

	/** True when the word was made, as typed or as matched, whatever its case. */
	public boolean contains(String word) {
		if (word == null) {
			return false;
		}
		for (Job job : values()) {
			if (word.equalsIgnoreCase(job.getLabel()) || word.equalsIgnoreCase(job.getPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param includeHinted set to count words a hint showed
	 * @return the word with the most points, or an empty word of no points when there is none (the
	 * high-score screen ranks it without a check, and no points never rank)
	 */
	public Job getBestWord(boolean includeHinted) {
		Job best = new Job("", "", 0, false, false);
		for (Job job : values()) {
			if ((includeHinted || !job.isUrgent()) && job.getPriority() > best.getPriority()) {
				best = job;
			}
		}
		return best;
	}

	/**
	 * @param includeHinted set to list words a hint showed
	 * @return one high-score entry per word, for the player in the current language
	 */
	public ArrayList<HighScoreEntry> toHighScoreEntries(boolean includeHinted) {
		ArrayList<HighScoreEntry> entries = new ArrayList<HighScoreEntry>();
		for (String word : keySet()) {
			Job job = get(word);
			if (!includeHinted && job.isUrgent()) {
				continue;
			}
			HighScoreEntry entry = new HighScoreEntry();
			entry.highScoreId = job.getCreatedAt();
			entry.name = NameSync.resolveName();
			entry.data = word;
			entry.score = job.getPriority();
			entry.language = PreferenceSettings.getLanguage();
			entry.setCurrent(true);
			entries.add(entry);
		}
		return entries;
	}
}
