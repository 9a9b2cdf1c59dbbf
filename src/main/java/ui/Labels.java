package ui;

import com.brarito.milelia.MileLiaGame;

/**
 * Localised texts of the word finder and the store, read from the bundle when this class is
 * first used.
 */
public class Labels
{
	public static String freePrice = MileLiaGame.getString("Free");
	public static String findBestWordTitle = MileLiaGame.getString("Find_Best_Word");
	public static String bestWordTitle = MileLiaGame.getString("Best_You_Can_Do");
	public static String bestWordMessage = MileLiaGame.getString("BestWord_Text");
	public static String wordsFoundLabel = MileLiaGame.getString("Words");
	public static String scoreLabel = MileLiaGame.getString("Score");
	public static String bestWordLengthLabel = MileLiaGame.getString("Best_Word_Length");
	public static String noLongWordMessage = MileLiaGame.getString("No_Long_Word");
}
