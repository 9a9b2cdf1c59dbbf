/*
 * Builds the game's fixed catalogue of achievements as titled sections, each with an icon, and
 * answers lookups on it by key. The constructor fills groups once, section by section. Each entry
 * gets a localized description from MileLiaGame, a string identifier, one or two numbers and a
 * banner renderer built from assets. findAchievement, getAchievementState and
 * setAchievementUnlocked scan the sections and their achievements in insertion order and stop at
 * the first key match. getScoreBonus sums a count from each section. MileLiaGame's assets and
 * string lookups must be ready before construction.
 */
package achievements;

import assets.Assets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.MileLiaGame;

/**
 * All state lives in groups. getGroups hands out that same array, so a caller that changes it also
 * changes what the lookups below see.
 */
public class AchievementManager {

	/**
	 * Public and mutable, so adding or removing sections after construction changes the results of
	 * every scan below.
	 */
	public Array<AchievementSection> groups;
	/**
	 * Read once in the constructor, and every icon and banner below comes from it, so its fields
	 * must already be populated when an AchievementManager is built.
	 */
	public Assets assets;

	public AchievementManager() {
		// This is an ordered array with an initial capacity of 16. Sections are appended in the
		// order built below, and findAchievement, setAchievementUnlocked and getScoreBonus visit
		// them in that order.
		groups = new Array<AchievementSection>(true, 16);
		// Must be assigned before the first section is created, because the next statement reads
		// assets.sizeMattersIcon; if getAssets returned null, that read would throw a
		// NullPointerException.
		assets = MileLiaGame.getAssets();

		AchievementSection group = new AchievementSection(MileLiaGame
				.getString("size_matters"), assets.sizeMattersIcon); //size matters - Word Builder Achievements
		groups.add(group);

		// ind is one boxed Integer reused as the current number for the whole constructor, and its
		// toString feeds both the description and the banner so the two agree; with ind = 5 the
		// first string is 5_Letter_Word and the banner text is 5.
		Integer ind = 5;
		String desc = MileLiaGame.getFormattedString("Letter_Word", ind.toString());
		// The numbers passed here are 500 for five to eight letters, then 1000, 1500, 2000, 3000,
		// 4000, 5000 and 6000 for nine to fifteen letters.
		group.b("5_Letter_Word", desc, "CgkIm4zPtqEDEAIQAQ", 500, new WordLabelPanel(assets.wordLengthBanner, ind.toString()));

		ind = 6;
		desc = MileLiaGame.getFormattedString("Letter_Word", ind.toString());
		group.b("6_Letter_Word", desc, "CgkIm4zPtqEDEAIQAw", 500, new WordLabelPanel(assets.wordLengthBanner, ind.toString()));

		ind = 7;
		desc = MileLiaGame.getFormattedString("Letter_Word", ind.toString());
		group.b("7_Letter_Word", desc, "CgkIm4zPtqEDEAIQBA", 500, new WordLabelPanel(assets.wordLengthBanner, ind.toString()));

		ind = 8;
		desc = MileLiaGame.getFormattedString("Letter_Word", ind.toString());
		group.b("8_Letter_Word", desc, "CgkIm4zPtqEDEAIQBQ", 500, new WordLabelPanel(assets.wordLengthBanner, ind.toString()));

		ind = 9;
		desc = MileLiaGame.getFormattedString("Letter_Word", ind.toString());
		group.b("9_Letter_Word", desc, "CgkIm4zPtqEDEAIQBg", 1000, new WordLabelPanel(assets.wordLengthBanner, ind.toString()));

		ind = 10;
		desc = MileLiaGame.getFormattedString("Letter_Word", ind.toString());
		group.b("10_Letter_Word", desc, "CgkIm4zPtqEDEAIQBw", 1500, new WordLabelPanel(assets.wordLengthBanner, ind.toString()));

		// From eleven letters on, the count is written as literals, so ind keeps 10 until the
		// games section reassigns it.
		desc = MileLiaGame.getFormattedString("Letter_Word", "11");
		group.b("11_Letter_Word", desc, "CgkIm4zPtqEDEAIQCA", 2000, new WordLabelPanel(assets.wordLengthBanner, Integer.toString(11)));

		desc = MileLiaGame.getFormattedString("Letter_Word", "12");
		group.b("12_Letter_Word", desc, "CgkIm4zPtqEDEAIQCQ", 3000, new WordLabelPanel(assets.wordLengthBanner, Integer.toString(12)));

		desc = MileLiaGame.getFormattedString("Letter_Word", "13");
		group.b("13_Letter_Word", desc, "CgkIm4zPtqEDEAIQMg", 4000, new WordLabelPanel(assets.wordLengthBanner, Integer.toString(13)));

		desc = MileLiaGame.getFormattedString("Letter_Word", "14");
		group.b("14_Letter_Word", desc, "CgkIm4zPtqEDEAIQMw", 5000, new WordLabelPanel(assets.wordLengthBanner, Integer.toString(14)));

		desc = MileLiaGame.getFormattedString("Letter_Word", "15");
		group.b("15_Letter_Word", desc, "CgkIm4zPtqEDEAIQNA", 6000, new WordLabelPanel(assets.wordLengthBanner, Integer.toString(15)));

		// Each description is looked up with the same string used as the entry's first argument,
		// while the banner label comes from a separate key, so renaming one does not rename the
		// other.
		group = new AchievementSection(MileLiaGame.getString("Bloom_Time"), assets.bloomTimeIcon); //bloom time  - Bloom achievements
		groups.add(group);
		group.b("Four_Way_Bomb",        MileLiaGame.getString("Four_Way_Bomb"),        "CgkIm4zPtqEDEAIQFA", 500,  new ImageLabelPanel(assets.bloomBanner, assets.fourPetalBloom, MileLiaGame.getString("Four_Petal_nl_Flower")));
		group.b("Eight_Way_Bomb",       MileLiaGame.getString("Eight_Way_Bomb"),       "CgkIm4zPtqEDEAIQFQ", 500,  new ImageLabelPanel(assets.bloomBanner, assets.eightPetalBloom, MileLiaGame.getString("Eight_Petal_nl_Flower")));
		group.b("Horizontal_Bomb",      MileLiaGame.getString("Horizontal_Bomb"),      "CgkIm4zPtqEDEAIQFg", 500,  new ImageLabelPanel(assets.bloomBanner, assets.horizontalBloom, MileLiaGame.getString("Horizontal_nl_Bloom")));
		group.b("Vertical_Bomb",        MileLiaGame.getString("Vertical_Bomb"),        "CgkIm4zPtqEDEAIQFw", 500,  new ImageLabelPanel(assets.bloomBanner, assets.verticalBloom, MileLiaGame.getString("Vertical_nl_Bloom")));
		group.b("Cross_Bomb",           MileLiaGame.getString("Cross_Bomb"),           "CgkIm4zPtqEDEAIQGA", 500,  new ImageLabelPanel(assets.bloomBanner, assets.crossBloom, MileLiaGame.getString("Cross_nl_Bloom")));
		group.b("Eight_Way_Cross_Bomb", MileLiaGame.getString("Eight_Way_Cross_Bomb"), "CgkIm4zPtqEDEAIQGQ", 500,  new ImageLabelPanel(assets.bloomBanner, assets.eightPetalCrossBloom, MileLiaGame.getString("Eight_Petal_nl_Cross_Bloom")));
		group.b("Red_Bomb",             MileLiaGame.getString("Red_Bomb"),             "CgkIm4zPtqEDEAIQGg", 1000, new ImageLabelPanel(assets.bloomBanner, assets.redBloom, MileLiaGame.getString("Red_nl_Bloom")));
		group.b("Change_Reds_to_Bombs", MileLiaGame.getString("Change_Reds_to_Bombs"), "CgkIm4zPtqEDEAIQGw", 1000, new ImageLabelPanel(assets.bloomBanner, assets.redsToFlowersBloom, MileLiaGame.getString("Change_Reds_nl_to_Flowers")));
		group.b("Star_Bomb",            MileLiaGame.getString("Star_Bomb"),            "CgkIm4zPtqEDEAIQHA", 1500, new ImageLabelPanel(assets.bloomBanner, assets.starBloom, MileLiaGame.getString("Star_nl_Bloom")));
		group.b("Red_Star_Bomb",        MileLiaGame.getString("Red_Star_Bomb"),        "CgkIm4zPtqEDEAIQHQ", 2000, new ImageLabelPanel(assets.bloomBanner, assets.redStarBloom, MileLiaGame.getString("Red_Star_nl_Bloom")));
		group.b("Nuke_em",              MileLiaGame.getString("Nuke_em"),              "CgkIm4zPtqEDEAIQHg", 2500, new ImageLabelPanel(assets.bloomBanner, assets.atomicBloom, MileLiaGame.getString("Atomic_nl_Bloom")));

		// Color(int) takes a packed RGBA8888 value, so the trailing FF means full alpha; this one
		// instance is passed to all twelve TextBannerRenderers of the games section.
		Color backGround = new Color(0xBD1E2CFF); // red
		group = new AchievementSection(MileLiaGame.getString("Quickly_Quickly"), assets.quicklyQuicklyIcon); //quickly quickly - Amount of games
		groups.add(group);

		// The assignment ind = 10 inside the argument list runs before the call, so the format
		// receives 10 and the ind.toString() on the next line also gives 10; the next three
		// entries depend on ind still holding that value.
		desc = MileLiaGame.getFormattedString("Play_{0}_{1}_games", ind = 10, MileLiaGame.getString("Raining"));
		// Unlike the b calls, the a calls pass a second number after the 500; here it is 10, the
		// same as ind.
		group.a("raining_x10", desc, "CgkIm4zPtqEDEAIQHw", 500, 10, new TextBannerRenderer(assets.gamesPlayedBanner, ind.toString(),     MileLiaGame.getString("Raining_nl_Games"), backGround));
		
		desc = MileLiaGame.getFormattedString("Play_{0}_{1}_games", ind, MileLiaGame.getString("Word_Hunt"));
		group.a("word_hunt_x10", desc, "CgkIm4zPtqEDEAIQIA", 500, 10, new TextBannerRenderer(assets.gamesPlayedBanner, ind.toString(), MileLiaGame.getString("Word_Hunt_nl_Games"), backGround));
		
		desc = MileLiaGame.getFormattedString("Play_{0}_{1}_games", ind, MileLiaGame.getString("10_Words"));
		group.a("10_words_x10", desc, "CgkIm4zPtqEDEAIQIQ", 500, 10, new TextBannerRenderer(assets.gamesPlayedBanner, ind.toString(), MileLiaGame.getString("Ten_Word_nl_Games"), backGround));
		
		desc = MileLiaGame.getFormattedString("Play_{0}_{1}_games", ind, MileLiaGame.getString("Time_Trial"));
		group.a("time_trial_x10", desc, "CgkIm4zPtqEDEAIQSw", 500, 10, new TextBannerRenderer(assets.gamesPlayedBanner, ind.toString(),  MileLiaGame.getString("Time_Trial_nl_Games"), backGround));
	
		// ind becomes 50 here in the same inline way, and the next three descriptions and banners
		// reuse it until the next inline assignment switches it to 500.
		desc = MileLiaGame.getFormattedString("Play_{0}_{1}_games", ind = 50, MileLiaGame.getString("Raining"));
		group.a("raining_x50", desc, "CgkIm4zPtqEDEAIQJA", 1000, 50, new TextBannerRenderer(assets.gamesPlayedBanner, ind.toString(), MileLiaGame.getString("Raining_nl_Games"), backGround));
		
		desc = MileLiaGame.getFormattedString("Play_{0}_{1}_games", ind, MileLiaGame.getString("Word_Hunt"));
		group.a("word_hunt_x50", desc, "CgkIm4zPtqEDEAIQJg", 1000, 50, new TextBannerRenderer(assets.gamesPlayedBanner, ind.toString(), MileLiaGame.getString("Word_Hunt_nl_Games"), backGround));
		
		desc = MileLiaGame.getFormattedString("Play_{0}_{1}_games", ind, MileLiaGame.getString("10_Words"));
		group.a("10_words_x50", desc, "CgkIm4zPtqEDEAIQKA", 1000, 50, new TextBannerRenderer(assets.gamesPlayedBanner, ind.toString(), MileLiaGame.getString("Ten_Word_nl_Games"), backGround));
		
		desc = MileLiaGame.getFormattedString("Play_{0}_{1}_games", ind, MileLiaGame.getString("Time_Trial"));
		group.a("time_trial_x50", desc, "CgkIm4zPtqEDEAIQTA", 1000, 10, new TextBannerRenderer(assets.gamesPlayedBanner, ind.toString(),  MileLiaGame.getString("Time_Trial_nl_Games"), backGround));
		
		desc = MileLiaGame.getFormattedString("Play_{0}_{1}_games", ind = 500, MileLiaGame.getString("Raining"));
		group.a("raining_x500", desc, "CgkIm4zPtqEDEAIQJQ", 1500, 500, new TextBannerRenderer(assets.gamesPlayedBanner, ind.toString(), MileLiaGame.getString("Raining_nl_Games"), backGround));
		
		desc = MileLiaGame.getFormattedString("Play_{0}_{1}_games", ind, MileLiaGame.getString("Word_Hunt"));
		group.a("word_hunt_x500", desc, "CgkIm4zPtqEDEAIQJw", 1500, 500, new TextBannerRenderer(assets.gamesPlayedBanner, ind.toString(), MileLiaGame.getString("Word_Hunt_nl_Games"), backGround));
		
		desc = MileLiaGame.getFormattedString("Play_{0}_{1}_games", ind, MileLiaGame.getString("10_Words"));
		group.a("10_words_x500", desc, "CgkIm4zPtqEDEAIQLw", 1500, 500, new TextBannerRenderer(assets.gamesPlayedBanner, ind.toString(), MileLiaGame.getString("Ten_Word_nl_Games"), backGround));
		
		desc = MileLiaGame.getFormattedString("Play_{0}_{1}_games", ind, MileLiaGame.getString("Time_Trial"));
		group.a("time_trial_x500", desc, "CgkIm4zPtqEDEAIQTQ", 1500, 500, new TextBannerRenderer(assets.gamesPlayedBanner, ind.toString(),  MileLiaGame.getString("Time_Trial_nl_Games"), backGround));

		// Eighteen entries follow, for levels 10 to 180 in steps of 10, each passing 500 and each
		// reassigning ind inline so the description and the LevelCompletePanel text match; for
		// example, ind = 70 gives the key Level_70 and the banner text 70.
		group = new AchievementSection(MileLiaGame.getString("Level_Up"), assets.levelUpIcon); //Level Up - level Achievements
		groups.add(group);

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 10);
		group.b("Level_10", desc, "CgkIm4zPtqEDEAIQIg", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 20);
		group.b("Level_20", desc, "CgkIm4zPtqEDEAIQLA", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 30);
		group.b("Level_30", desc, "CgkIm4zPtqEDEAIQLQ", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 40);
		group.b("Level_40", desc, "CgkIm4zPtqEDEAIQLg", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 50);
		group.b("Level_50", desc, "CgkIm4zPtqEDEAIQKQ", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 60);
		group.b("Level_60", desc, "CgkIm4zPtqEDEAIQMA", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 70);
		group.b("Level_70", desc, "CgkIm4zPtqEDEAIQMQ", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 80);
		group.b("Level_80", desc, "CgkIm4zPtqEDEAIQNQ", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 90);
		group.b("Level_90", desc, "CgkIm4zPtqEDEAIQNg", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 100);
		group.b("Level_100", desc, "CgkIm4zPtqEDEAIQNw", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 110);
		group.b("Level_110", desc, "CgkIm4zPtqEDEAIQOA", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 120);
		group.b("Level_120", desc, "CgkIm4zPtqEDEAIQSg", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 130);
		group.b("Level_130", desc, "CgkIm4zPtqEDEAIQTg", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 140);
		group.b("Level_140", desc, "CgkIm4zPtqEDEAIQWQ", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 150);
		group.b("Level_150", desc, "CgkIm4zPtqEDEAIQWg", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 160);
		group.b("Level_160", desc, "CgkIm4zPtqEDEAIQWw", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 170);
		group.b("Level_170", desc, "CgkIm4zPtqEDEAIQXA", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));
		
		desc = MileLiaGame.getFormattedString("Complete_level_{0}", ind = 180);
		group.b("Level_180", desc, "CgkIm4zPtqEDEAIQXQ", 500, new LevelCompletePanel(assets.levelBanner, ind.toString()));
		
		// A new Color object is created rather than the red one being changed, so the renderers
		// already built keep red and only the multiplayer banners below get this value; this line
		// must stay before the multiplayer block.
		backGround = new Color(0x662D91FF); // purple
		
		// By De Morgan, this section is skipped only when the game runs on desktop and logging is
		// enabled at the same time. groups then holds six sections instead of seven, and the two
		// sections after this block move up one index, so code must not rely on a fixed position
		// for them.
		if (!MileLiaGame.getGameServices().isDesktop()
				|| !MileLiaGame.isLoggingEnabled()) {
			group = new AchievementSection(MileLiaGame.getString("War_of_the_Words"), assets.warOfTheWordsIcon); //war of words - MP achievements
			groups.add(group);

			desc = MileLiaGame.getFormattedString("Play_{0}_multiplayer_games", ind = 10);

			// Three games-played entries use 10, 50 and 500 with 500, 1000 and 1500 passed as the
			// first number; all of them share the purple backGround and the multiplayerBanner.
			group.a("multiplayer_x10", desc, "CgkIm4zPtqEDEAIQIw", 500, 10, new TextBannerRenderer(assets.multiplayerBanner, ind.toString(),
					MileLiaGame.getString("Multi-player_nl_games"), backGround));

			desc = MileLiaGame.getFormattedString("Play_{0}_multiplayer_games", ind = 50);
			group.a("multiplayer_x50", desc, "CgkIm4zPtqEDEAIQKg", 1000, 50, new TextBannerRenderer(assets.multiplayerBanner, ind.toString(),
					MileLiaGame.getString("Multi-player_nl_games"), backGround));

			desc = MileLiaGame.getFormattedString("Play_{0}_multiplayer_games", ind = 500);
			group.a("multiplayer_x500", desc, "CgkIm4zPtqEDEAIQKw", 1500, 500, new TextBannerRenderer(assets.multiplayerBanner, ind.toString(),
					MileLiaGame.getString("Multi-player_nl_games"), backGround));
			
			// getFormattedString receives the Integer itself, while ind.toString() gives plain
			// digits such as 5000 with no grouping separator, so the description and the banner
			// may show the number differently depending on the format.
			desc = MileLiaGame.getFormattedString("Get_Rank_{0}", ind = 5000);
			group.a("multiplayer_rank_5k", desc, "CgkIm4zPtqEDEAIQYA", 500, 5000, new TextBannerRenderer(assets.multiplayerBanner, ind.toString(),
					MileLiaGame.getString("Rank_Achieved"), backGround));

			desc = MileLiaGame.getFormattedString("Get_Rank_{0}", ind = 10000);
			group.a("multiplayer_rank_10k", desc, "CgkIm4zPtqEDEAIQYQ", 500, 10000, new TextBannerRenderer(assets.multiplayerBanner, ind.toString(),
					MileLiaGame.getString("Rank_Achieved"), backGround));

			desc = MileLiaGame.getFormattedString("Get_Rank_{0}", ind = 20000);
			group.a("multiplayer_rank_20k", desc, "CgkIm4zPtqEDEAIQYg", 500, 10000, new TextBannerRenderer(assets.multiplayerBanner, ind.toString(),
					MileLiaGame.getString("Rank_Achieved"), backGround));

			desc = MileLiaGame.getFormattedString("Get_Rank_{0}", ind = 25000);
			group.a("multiplayer_rank_25k", desc, "CgkIm4zPtqEDEAIQZg", 500, 2500, new TextBannerRenderer(assets.multiplayerBanner, ind.toString(),
					MileLiaGame.getString("Rank_Achieved"), backGround));

			desc = MileLiaGame.getFormattedString("Get_Rank_{0}", ind = 50000);
			group.a("multiplayer_rank_50k", desc, "CgkIm4zPtqEDEAIQZw", 500, 5000, new TextBannerRenderer(assets.multiplayerBanner, ind.toString(),
					MileLiaGame.getString("Rank_Achieved"), backGround));

			desc = MileLiaGame.getFormattedString("Get_Rank_{0}", ind = 100000);
			group.a("multiplayer_rank_100k", desc, "CgkIm4zPtqEDEAIQaA", 500, 10000, new TextBannerRenderer(assets.multiplayerBanner, ind.toString(),
					MileLiaGame.getString("Rank_Achieved"), backGround));
			
			
			// The win-streak entries reuse ind with 5, 10 and 20, and their first numbers are 500,
			// 1000 and 1500.
			desc = MileLiaGame.getFormattedString("Win_Streak_{0}", ind = 5);
			group.a("multiplayer_winstreak_x5", desc, "CgkIm4zPtqEDEAIQYw", 500, 5, new TextBannerRenderer(assets.multiplayerBanner, ind.toString(),
					MileLiaGame.getString("Multiplayer_Winstreak"), backGround));
			
			desc = MileLiaGame.getFormattedString("Win_Streak_{0}", ind = 10);
			group.a("multiplayer_winstreak_x10", desc, "CgkIm4zPtqEDEAIQYw", 1000, 10, new TextBannerRenderer(assets.multiplayerBanner, ind.toString(),
					MileLiaGame.getString("Multiplayer_Winstreak"), backGround));
			
			desc = MileLiaGame.getFormattedString("Win_Streak_{0}", ind = 20);
			group.a("multiplayer_winstreak_x20", desc, "CgkIm4zPtqEDEAIQYw", 1500, 20, new TextBannerRenderer(assets.multiplayerBanner, ind.toString(),
					MileLiaGame.getString("Multiplayer_Winstreak"), backGround));
		}


		// This section and the last one are always added, after the conditional block, so they
		// appear whether or not the multiplayer section exists.
		group = new AchievementSection(MileLiaGame.getString("Splash_of_colour"), assets.splashOfColourIcon); //Splash of colour - Colour Achievements
		groups.add(group);

		// Eight entries for three- to ten-letter colours are built the same way: 500 for three to
		// five letters, 1000 for six to eight and 1500 for nine and ten, each with a
		// ColourBannerRenderer showing ind.
		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_colour", ind = 3);
		group.b("3_letter_colour", desc, "CgkIm4zPtqEDEAIQQg", 500, new ColourBannerRenderer(assets.colourBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_colour", ind = 4);
		group.b("4_letter_colour", desc, "CgkIm4zPtqEDEAIQQw", 500, new ColourBannerRenderer(assets.colourBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_colour", ind = 5);
		group.b("5_letter_colour", desc, "CgkIm4zPtqEDEAIQRA", 500, new ColourBannerRenderer(assets.colourBanner, ind.toString()));
		
		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_colour", ind = 6);
		group.b("6_letter_colour", desc, "CgkIm4zPtqEDEAIQRQ", 1000, new ColourBannerRenderer(assets.colourBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_colour", ind = 7);
		group.b("7_letter_colour", desc, "CgkIm4zPtqEDEAIQRg", 1000, new ColourBannerRenderer(assets.colourBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_colour", ind = 8);
		group.b("8_letter_colour", desc, "CgkIm4zPtqEDEAIQRw", 1000, new ColourBannerRenderer(assets.colourBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_colour", ind = 9);
		group.b("9_letter_colour", desc, "CgkIm4zPtqEDEAIQSA", 1500, new ColourBannerRenderer(assets.colourBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_colour", ind = 10);
		group.b("10_letter_colour", desc, "CgkIm4zPtqEDEAIQSQ", 1500, new ColourBannerRenderer(assets.colourBanner, ind.toString()));

		group = new AchievementSection(MileLiaGame.getString("A_Bugs_World"), assets.bugsWorldIcon); //A Bugs World - Animal Achievements
		groups.add(group);

		// Built the same way as the colour section, with the same lengths and numbers, but using
		// animal keys and AnimalBannerRenderer.
		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_animal", ind = 3);
		group.b("3_letter_animal", desc, "CgkIm4zPtqEDEAIQOg", 500, new AnimalBannerRenderer(assets.animalBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_animal", ind = 4);
		group.b("4_letter_animal", desc, "CgkIm4zPtqEDEAIQOw", 500, new AnimalBannerRenderer(assets.animalBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_animal", ind = 5);
		group.b("5_letter_animal", desc, "CgkIm4zPtqEDEAIQPA", 500, new AnimalBannerRenderer(assets.animalBanner, ind.toString()));
		
		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_animal", ind = 6);
		group.b("6_letter_animal", desc, "CgkIm4zPtqEDEAIQPQ", 1000, new AnimalBannerRenderer(assets.animalBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_animal", ind = 7);
		group.b("7_letter_animal", desc, "CgkIm4zPtqEDEAIQPg", 1000, new AnimalBannerRenderer(assets.animalBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_animal", ind = 8);
		group.b("8_letter_animal", desc, "CgkIm4zPtqEDEAIQPw", 1000, new AnimalBannerRenderer(assets.animalBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_animal", ind = 9);
		group.b("9_letter_animal", desc, "CgkIm4zPtqEDEAIQQA", 1500, new AnimalBannerRenderer(assets.animalBanner, ind.toString()));

		desc = MileLiaGame.getFormattedString("Find_the_{0}_letter_animal", ind = 10);
		group.b("10_letter_animal", desc, "CgkIm4zPtqEDEAIQQQ", 1500, new AnimalBannerRenderer(assets.animalBanner, ind.toString()));
	}

	/**
	 * Returns the live field rather than a copy, so callers share the same sections and
	 * achievement objects that setAchievementUnlocked changes.
	 */
	public Array<AchievementSection> getGroups() {
		return groups;
	}

	/**
	 * Returns the first achievement, in section order and then entry order, whose key equals the
	 * argument, or null if none does. A null key never matches because equals(null) is false, so
	 * it also yields null. The cost grows with the total number of entries.
	 */
	public Achievement findAchievement(String key) {
		for (AchievementSection section : groups) {
			for (Achievement slot : section.getAchievements()) {
				if (slot.getKey().equals(key)) {
					return slot;
				}
			}
		}
		return null;
	}

	/**
	 * Maps the lookup to three codes: -1 when the key is unknown, 0 when isAchieved is true and 1
	 * otherwise; for example, an existing but unachieved Level_10 gives 1.
	 */
	public int getAchievementState(String key) {
		Achievement achievement = findAchievement(key);
		if (achievement == null) {
			return -1; // no such achievement
		}
		
		return achievement.isAchieved() ? 0 : 1; // 0= unlocked
	}

	/**
	 * Adds up getCompletedCount over every section. For example, sections reporting 3, 0 and 2
	 * give 5, and an empty groups gives 0. The numbers passed to a and b in the constructor play
	 * no part in this sum.
	 */
	public int getScoreBonus() {
		int points = 0;
		for (int i = 0; i < groups.size; i++)
			points += groups.get(i).getCompletedCount();
		return points;
	}

	/**
	 * Sets the achieved flag of the first achievement whose key matches. An unknown name changes
	 * nothing and raises no error, and passing false clears a flag that was set.
	 */
	public void  setAchievementUnlocked(String achievementName, boolean unlocked) {

		// The label lets the break leave both loops at once, so the scan stops at the first match
		// and any later entry with the same key is left untouched.
		outer:
		for (AchievementSection group : groups)
			for (Achievement achievement : group.getAchievements())
				if (achievement.getKey().equals(achievementName)) {
					achievement.setAchieved(unlocked);
					break outer;
				}
	}

}
