/*
 * Loads and holds the textures, atlas regions, nine-part dialog styles and fonts the game draws
 * with, and gives each of them the extra names other code reads them by. Loading has two steps.
 * queueAssets picks a texture resolution from the screen size and queues the atlas, texture and
 * font files on assetLoader. Once the loader reports them done, finishLoading reads them back,
 * fills the atlases map, looks up each region by name through findRegion, builds the styles and
 * fonts, and ends by calling assignAliases. The region, style and font fields start null and are
 * set only by finishLoading and assignAliases.
 */
package assets;

import app.text.GradientLabel;
import app.text.OutlinedFont;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.brarito.control.BaseControl;
import com.brarito.control.NinePatchControl;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import loading.AssetLoadEvent;
import loading.AssetLoadListener;
import loading.AssetLoader;

import java.util.HashMap;

/**
 * All state lives in public fields that finishLoading and assignAliases write. Nothing here guards
 * a read made before those calls, and such a read sees null.
 */
public class Assets
{
	/**
	 * Keyed by the full atlas path that finishLoading builds, for example
	 * graphics/pack/menupack-1920.txt. This is why findAtlas matches on a substring of the key
	 * rather than on the bare pack name.
	 */
	public final HashMap<String, TextureAtlas> atlases = new HashMap<String, TextureAtlas>();

	// Background stuff
	public Texture whiteGradient2;
	public TextureRegion skyBgnd;
	public TextureRegion cloud;
	public TextureRegion grass;
	public TextureRegion fence;
	public TextureRegion decking;
	public TextureRegion metalCage;
	public TextureRegion crate;
	public TextureRegion crate2;
	/**
	 * bushSideCopy is a second region over the same texture pixels as bushSide, mirrored left to
	 * right in finishLoading. assignAliases uses the unmirrored bush for the left side panel and
	 * the copy for the right.
	 */
	public TextureRegion bushSide, bushSideCopy, bushT;
	public TextureRegion wood;
	public TextureRegion nailHead;
	public TextureRegion groove;
	public TextureRegion flowerbed;
	public TextureRegion shelf;

	/**
	 * Plain round letter bubbles in the four tier colours. The -hex and -hex-stl groups below come
	 * in the same four colours, and assignAliases maps all three groups in the same tier order.
	 */
	public TextureRegion bubbleGreen;
	public TextureRegion bubbleRed;
	public TextureRegion bubbleYellow;
	public TextureRegion bubbleBlue;
	public TextureRegion glowBubble;

	public TextureRegion bubbleGreenHex;
	public TextureRegion bubbleRedHex;
	public TextureRegion bubbleYellowHex;
	public TextureRegion bubbleBlueHex;

	public TextureRegion bubbleGreenHexStl;
	public TextureRegion bubbleRedHexStl;
	public TextureRegion bubbleYellowHexStl;
	public TextureRegion bubbleBlueHexStl;

	//extra - blockers and other paraphernalia
	public TextureRegion web, webInner, webOuter, webStrand;
	public TextureRegion glowHex;
	public TextureRegion diamond;
	public TextureRegion waterDroplet, waterDropletHex;
	public TextureRegion waterSplash;
	public TextureRegion ice, iceHex;
	public TextureRegion iceShard;
	public TextureRegion bubbleDown;
	public TextureRegion fuzzBall;

	public TextureRegion smash;
	public TextureRegion shufflePowerUp;
	public TextureRegion slowTimePowerUp;
	public TextureRegion freezeWasps;
	public TextureRegion swap;
	public TextureRegion bestWordBtn;
	public TextureRegion growPowerFlower;
	public TextureRegion noOfPowerUps;
	public TextureRegion powerUpBtn;

	public TextureRegion achievementJar;
	public TextureRegion achievementJarHighlight;
	public TextureRegion achPanelBlue;
	public TextureRegion achPanelGreen;
	public TextureRegion achPanelPink;
	public TextureRegion achPanelOrange;
	public TextureRegion achPanelViolet;
	public TextureRegion achPanelPurple;
	public TextureRegion achPanelYellow;

	public TextureRegion starburst;

	public TextureRegion labelBlue;
	public TextureRegion labelGreen;
	public TextureRegion labelOrange;
	public TextureRegion labelPink;
	public TextureRegion labelPurple;
	public TextureRegion labelAnimal;
	public TextureRegion labelColour;

	public TextureRegion vineH;
	public TextureRegion vineV;
	public TextureRegion vineLeafD;
	public TextureRegion vineLeafM;
	public TextureRegion vineLeafL;

	public TextureRegion blankFlower;
	public TextureRegion powerFlower4;
	public TextureRegion powerFlower8;
	public TextureRegion powerFlowerH;
	public TextureRegion glowPowerFlower4;
	public TextureRegion glowPowerFlower8;
	public TextureRegion powerFlowerV;
	public TextureRegion powerFlowerH6;
	public TextureRegion powerFlowerV6;
	public TextureRegion powerFlowerHv;
	public TextureRegion powerFlower8hv;
	public TextureRegion powerFlowerExpRed;
	public TextureRegion powerFlowerConvertRed;
	public TextureRegion powerFlowerNuke;
	public TextureRegion powerFlowerLines;
	public TextureRegion powerFlowerLinesRed;
	public TextureRegion glowPowerFlowerExpRed;
	public TextureRegion glowPowerFlowerHv;
	public TextureRegion glowPowerFlowerLines;
	public TextureRegion glowPowerFlowerNuke;

	public TextureRegion yellowLeafT;
	public TextureRegion yellowLeafB;
	/**
	 * Mirrored twins of the leaf regions above, made in finishLoading. assignAliases gives the
	 * mirrored ones to the left-hand corners and the unmirrored ones to the right.
	 */
	public TextureRegion yellowLeafTCopy;
	public TextureRegion yellowLeafBCopy;
	public TextureRegion yellowLeafTGlow;
	public TextureRegion yellowLeafBGlow;
	public TextureRegion yellowLeafTGlowCopy;
	public TextureRegion yellowLeafBGlowCopy;

	public TextureRegion honeyT;
	public TextureRegion honeyB;
	public TextureRegion honeyM;
	public TextureRegion honeyFull;

	public TextureRegion arrow;
	/**
	 * Mirror of arrow, made in finishLoading. arrow serves as the left scroll icon and this copy
	 * as the right one, so both come from one atlas region.
	 */
	public TextureRegion arrowCopy;
	public TextureRegion downArrow;

	public TextureRegion lock;
	public TextureRegion jarEmptyTransparent;
	public TextureRegion jarEmptyOpaque;
	public TextureRegion jarFull;
	public TextureRegion jarLge;
	public TextureRegion jar1Small;
	public TextureRegion jars2Small;
	public TextureRegion jars3Small;

	public TextureRegion bluePanel;

	//progress bar pieces
	public TextureRegion progressL;
	public TextureRegion progressR;
	public TextureRegion progressC;

	public TextureRegion progressFillL;
	public TextureRegion progressFillR;
	public TextureRegion progressFillC;

	public TextureRegion musicOnIcon;
	public TextureRegion musicOffIcon;
	public TextureRegion soundOnIcon;
	public TextureRegion soundOffIcon;
	public TextureRegion vibrateOnIcon;
	public TextureRegion vibrateOffIcon;
	public TextureRegion leftHandedIcon;
	public TextureRegion rightHandedIcon;
	public TextureRegion notificationIcon;
	public TextureRegion notificationIconOff;
	public TextureRegion wordhintIcon;
	public TextureRegion wordhintIconOff;

	public TextureRegion settingsBtn;
	public TextureRegion menuBtn;
	public TextureRegion backBtn;
	public TextureRegion restorePurchasesIcon;

	public TextureRegion closeBtn;
	public TextureRegion infoBtn;
	public TextureRegion helpBtn;
	public TextureRegion helpIcon;
	public TextureRegion ratingIcon;
	public TextureRegion creditsIcon;
	public TextureRegion replayBtn;
	public TextureRegion wordlistBtn;
	public TextureRegion emailIcon;
	public TextureRegion facebookIcon;
	public TextureRegion twitterIcon;
	public TextureRegion websiteIcon;
	public TextureRegion forumIcon;
	public TextureRegion friendsIcon;
	public TextureRegion menuDivider;

	public TextureRegion menuTick;
	public TextureRegion menuCross;

	public TextureRegion achievementsBtn;
	public TextureRegion hiScoreBtn;
	public TextureRegion facebookScoreOff;
	public TextureRegion facebookScoreOn;
	public TextureRegion worldRanking;

	public TextureRegion lives;
	public TextureRegion noAds;
	public TextureRegion hours24;
	public TextureRegion tenLives;
	public TextureRegion splitTime;
	public TextureRegion playVideo;
	public TextureRegion skip;
	public TextureRegion shopBtn;
	public TextureRegion replay;
	public TextureRegion shopTime;
	public TextureRegion shopWords;
	public TextureRegion sgtSnail;
	public TextureRegion waspKiller;

	//nine-part styles used by dialogs and panels
	public NinePatchControl.DialogStyle modalYellow;
	public NinePatchControl.DialogStyle modalGreen;
	public NinePatchControl.DialogStyle modalRed;
	public NinePatchControl.DialogStyle scrollPanel;
	public NinePatchControl.DialogStyle textEdit;
	// the same styles under the names the dialogs ask for
	public NinePatchControl.DialogStyle dialogStyle, dialogBackground, shopDialogStyle, dialogWidth;
	/**
	 * These alias fields hold the very style objects built in finishLoading, not copies. A change
	 * made to a style through any one of its names shows under all of them.
	 */
	public NinePatchControl.DialogStyle searchDialogStyle, connectingDialogStyle;
	public NinePatchControl.DialogStyle scrollDialogStyle, listBackground, panelPatch, panelStyle;
	public NinePatchControl.DialogStyle textEntryStyle;

	//fonts used for UI elements
	public BitmapFont primaryFont;
	public BitmapFont textFont;
	public BitmapFont titanFont;
	public BitmapFont skinnyFont;
	public BitmapFont newFont;

	//used for font styling
	public OutlinedFont textStyles;
	/**
	 * Built near the end of finishLoading and then shared under many names by assignAliases.
	 * textStyles is also published through BaseControl.outlinedFont.
	 */
	public GradientLabel labelStyles;

	public TextureRegion tick;
	public TextureRegion cross;
	public TextureRegion error;

	public TextureRegion logo;
	public TextureRegion flowers;
	public TextureRegion star;
	public TextureRegion sparkle;
	public TextureRegion comet;
	public TextureRegion lightningEnd;
	public TextureRegion lightningMiddle;

	/**
	 * Filled at indices 0 to 2 with the first, second and third place medals. assignAliases shares
	 * this same array object as winIcons and copies its three entries into rankTexture1 to
	 * rankTexture3.
	 */
	public TextureRegion[] medals = new TextureRegion[3];

	public TextureRegion coinFlat;
	public TextureRegion gift;
	public TextureRegion facebookBtn;
	public TextureRegion facebookBtnAlt;

	public TextureRegion playBtnGreen;
	public TextureRegion playBtnBlue;
	public TextureRegion playBtnYellow;
	public TextureRegion cancelBtnRed;
	public TextureRegion quickBtnGreen;
	public TextureRegion quickBtnBlue;
	public TextureRegion saveRibbon;

	public TextureRegion scoreBlue;
	public TextureRegion scoreGreen;
	public TextureRegion scorePink;

	public TextureRegion placeDisc;
	public TextureRegion listBgndGold;
	public TextureRegion listBgndSilver;
	public TextureRegion listBgndBronze;
	public TextureRegion listBgndWhite;
	public TextureRegion leaderboardFooter;
	public TextureRegion leaderboardFrame;

	public TextureRegion anonUser;

	public TextureRegion bestWordButton;
	public TextureRegion growPowerFlowerButton;
	public TextureRegion smashButton;
	public TextureRegion shuffleButton;
	public TextureRegion swapButton;
	public TextureRegion freezeWaspsButton;
	public TextureRegion slowTimeButton;
	public TextureRegion search;
	public TextureRegion selected;
	public TextureRegion selectedSmall;

	public TextureRegion beeHive;
	public TextureRegion beeHiveRed;
	public TextureRegion beeHiveWhite;
	/**
	 * Keyed by the codes uk, us, us-uk, fr, de, es, pt, it and ru, each mapped to the region of
	 * that name under flag/. A code not among these gives null from get.
	 */
	public HashMap<String, TextureRegion> flagRegions = new HashMap<String, TextureRegion>();
	/**
	 * Ordered array with room for four. finishLoading appends the three flying-bee frames to it in
	 * order and never clears it. assignAliases shares it under three more names and takes its
	 * first entry as beeIconRegion.
	 */
	public Array<TextureRegion> beeFrames = new Array<TextureRegion>(true, 4);

	public TextureRegion highScorePanel;
	public TextureRegion highScoreHighlight;

	public TextureRegion inviteFriends;
	public TextureRegion uploadFb;
	public TextureRegion wordNut;
	public TextureRegion gradLevels;
	public TextureRegion wordBurst;
	public TextureRegion messaging;
	public TextureRegion messagingBtn;

	public TextureRegion shopPanel;
	public TextureRegion buyBtn;

	public TextureRegion coins100;
	public TextureRegion coins550;
	public TextureRegion coins1200;
	public TextureRegion coins2500;
	public TextureRegion coins6000;

	public TextureRegion flowerheadPink;
	public TextureRegion pinkPetalLarge;
	public TextureRegion pinkPetalSmall;
	public TextureRegion flowerheadRed;
	public TextureRegion redPetalLarge;
	public TextureRegion redPetalSmall;

	public TextureRegion cellEmpty;
	public TextureRegion cellFull;
	public TextureRegion cell1third;
	public TextureRegion cell2thirds;
	public TextureRegion cellFullBlank;
	public TextureRegion emptyJars;
	public TextureRegion cellEmptyJarsTimed;
	public TextureRegion cell1thirdTimed;
	public TextureRegion cell2thirdsTimed;
	public TextureRegion cellEmptyTimed;
	public TextureRegion lockTimed;

	public TextureRegion checkBox;

	public TextureRegion sentIcon;
	public TextureRegion receivedIcon;

	public TextureRegion pagingActive;
	public TextureRegion pagingInactive;

	public TextureRegion frozenWasp;

	//power-up panel pieces
	public TextureRegion pUpsPanelHEdge;
	public TextureRegion pUpsPanelHMid;
	public TextureRegion pUpsPanelVBot;
	public TextureRegion pUpsPanelVMid;
	public TextureRegion pUpsPanelVTop;
	public TextureRegion pUpsPanelVBot2;
	public TextureRegion pUpsPanelVMid2;
	public TextureRegion pUpsPanelVTop2;

	//score panel pieces
	public TextureRegion scorePanelHEdge;
	public TextureRegion scorePanelHEdgeFull;
	public TextureRegion scorePanelHMid;
	public TextureRegion scorePanelVBot;
	public TextureRegion scorePanelVMid;
	public TextureRegion scorePanelVTop;

	//message bubbles
	public TextureRegion msgBblBees;
	public TextureRegion msgBblBlue;
	public TextureRegion msgBblFlower;
	public TextureRegion msgBblGreen;
	public TextureRegion msgBblLightBlue;
	public TextureRegion msgBblRed;
	public TextureRegion msgBblYellow;

	public TextureRegion messageDialog2;
	public TextureRegion messageDialogEdge;

	public boolean loaded = false;
	/**
	 * Either 480 or 1920, set by chooseTextureVariant. It is part of every scaled pack's file
	 * name. It must be set before queueAssets builds those names, and it must be unchanged when
	 * finishLoading builds them again to fetch the atlases; otherwise the keys would not match.
	 */
	public String textureVariant;

	/**
	 * Replaced by reset. finishLoading, getLoadProgress and isLoaded all use whichever loader this
	 * field holds at the moment of the call.
	 */
	public AssetLoader assetLoader = new AssetLoader();

	/**
	 * Asks each stored atlas in turn and returns the first match; TextureAtlas.findRegion gives
	 * null when an atlas lacks the name, which just moves on to the next. Because atlases is a
	 * HashMap, if two packs hold a region of the same name, which one comes back is not fixed. A
	 * name found nowhere throws, so each lookup in finishLoading either yields a region or ends
	 * that method at that point.
	 */
	public final TextureRegion findRegion(String region)
	{
		TextureRegion trs;
		for(TextureAtlas ta : atlases.values())
		{
			trs = ta.findRegion(region);
			if(trs != null)
			{
				return trs;
			}
		}
		// Also reached when atlases is still empty, as it is before finishLoading has stored any
		// pack.
		throw new GdxRuntimeException("Unable to find region " + region);
	}

	/**
	 * Every asset path is relative to the graphics folder. For example, pack/menupack-480.txt
	 * becomes graphics/pack/menupack-480.txt, and that full string is used both as the loader's
	 * key and as the atlases key.
	 */
	public String graphicsPath(String filePath)
	{
		return "graphics/" + filePath;
	}

	/**
	 * Packs that exist at each texture resolution. queueAssets and finishLoading both append a
	 * dash and textureVariant to each name, so gamepack1 becomes gamepack1-1920.txt on larger
	 * screens and gamepack1-480.txt on small ones.
	 */
	public final String[] packNames = {
			"gamepack1",
			"background1",
			"menupack",
			"levelpack1",
			"achievementspack1",
			"standardalpha1",
			"powerflowers1"};

	/**
	 * Only queues the files; none of them can be read until the loader reports it has finished,
	 * after which finishLoading turns them into fields. Each call chooses the texture variant
	 * again, which also resets the layout scale.
	 */
	public void queueAssets()
	{
		loaded = true;

		// Runs first because the pack file names built just below include textureVariant, which
		// this call sets.
		chooseTextureVariant();

		assetLoader.load(graphicsPath("backgrounds/white_gradient.png"), Texture.class);

		for(String sn : packNames)
		{
			assetLoader.load(graphicsPath("pack/" + sn + "-" + textureVariant + ".txt"), TextureAtlas.class);
		}

		// These packs have a single file whatever the screen size, so their names carry no variant
		// suffix.
		for(String sn : noScalePacks)
		{
			assetLoader.load(graphicsPath("pack/" + sn + ".txt"), TextureAtlas.class);
		}

		// The four font files queued here are the same paths finishLoading reads back into
		// primaryFont, textFont, titanFont and skinnyFont.
		assetLoader.load(graphicsPath("fonts/title-font.fnt"), BitmapFont.class);
		assetLoader.load(graphicsPath("fonts/text-font.fnt"), BitmapFont.class);
		assetLoader.load(graphicsPath("fonts/TitanOne-Regular.fnt"), BitmapFont.class);
		assetLoader.load(graphicsPath("fonts/skinny-text.fnt"), BitmapFont.class);
	}


	/**
	 * Packs with a single resolution, loaded and stored under their bare name plus .txt.
	 */
	public final String[] noScalePacks = {"noscale1"};
	/**
	 * Turns the loaded files into fields in a fixed order. The atlases come first, because every
	 * findRegion call below searches them. Then come the regions, the nine-part styles, the fonts,
	 * the two styles built from primaryFont, and the aliases. A failed pack is reported and
	 * skipped. A region missing from every atlas throws from findRegion; nothing here catches it,
	 * so the method stops there and every later field stays unset.
	 */
	public void finishLoading()
	{
		for(String u : packNames)
		{
			try
			{
				String s = graphicsPath("pack/" + u + "-" + textureVariant + ".txt");

				// A scaled pack that did not load is skipped here without any report. Its regions
				// then fail later, inside findRegion.
				if(assetLoader.isLoaded(s))
				{
					TextureAtlas atlas = assetLoader.get(s);
					// Stored under the same full path string that was queued, which is the form
					// findAtlas searches.
					atlases.put(s, atlas);

					//By default give all atlases linear texel sampling
					for(Texture t : atlas.getTextures())
						t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				}
			}
			catch(Exception e)
			{
				// An exception for one pack is reported, and the loop goes on with the next. One
				// bad pack therefore does not keep the others out of atlases.
				MileLiaGame.reportError(e, false);
			}
		}

		for(String u : noScalePacks)
		{
			try
			{
				String s = graphicsPath("pack/" + u + ".txt");

				// Unlike the loop above, get is called here without checking isLoaded first.
				// Anything it throws is reported by the catch below, and the pack is left out of
				// atlases.
				TextureAtlas atlas = assetLoader.get(s);
				atlases.put(s, atlas);

				//By default give all atlases linear texel sampling
				for(Texture t : atlas.getTextures())
					t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			catch(Exception e)
			{
				MileLiaGame.reportError(e, false);
			}
		}

		// The gradient is the one file read here that is neither an atlas nor a font, so it gets
		// its filter set on its own. assignAliases later shares this Texture object as
		// whiteGradient.
		whiteGradient2 = assetLoader.get(graphicsPath("backgrounds/white_gradient.png"));
		whiteGradient2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		playBtnBlue = findRegion("play-btn-blu");
		playBtnGreen = findRegion("play-btn-grn");
		playBtnYellow = findRegion("play-btn-yellow");
		cancelBtnRed = findRegion("cancel-btn-red");
		quickBtnBlue = findRegion("quick-btn-blu");
		quickBtnGreen = findRegion("quick-btn-grn");
		achievementsBtn = findRegion("achievements-btn");
		hiScoreBtn = findRegion("hi-score-btn");
		lock = findRegion("lock");
		jarEmptyTransparent = findRegion("jar-empty-transparent");
		jarEmptyOpaque = findRegion("jar-empty-opaque");
		jarFull = findRegion("jar-full");
		jar1Small = findRegion("1-jar-sml");
		jars2Small = findRegion("2-jars-sml");
		jars3Small = findRegion("3-jars-sml");

		//Glows
		glowBubble = findRegion("glows/bubble-glow");
		glowHex = findRegion("glows/hex-glow");


		//Bubbles
		bubbleGreen = findRegion("bubbles/bubble-green");
		bubbleRed = findRegion("bubbles/bubble-red");
		bubbleYellow = findRegion("bubbles/bubble-yellow");
		bubbleBlue = findRegion("bubbles/bubble-blue");

		bubbleGreenHex = findRegion("bubbles/bubble-green-hex");
		bubbleRedHex = findRegion("bubbles/bubble-red-hex");
		bubbleYellowHex = findRegion("bubbles/bubble-yellow-hex");
		bubbleBlueHex = findRegion("bubbles/bubble-blue-hex");

		bubbleGreenHexStl = findRegion("bubbles/bubble-green-hex-stl");
		bubbleRedHexStl = findRegion("bubbles/bubble-red-hex-stl");
		bubbleYellowHexStl = findRegion("bubbles/bubble-yellow-hex-stl");
		bubbleBlueHexStl = findRegion("bubbles/bubble-blue-hex-stl");

		diamond = findRegion("bubbles/diamond");
		waterDroplet = findRegion("bubbles/water-droplet");
		waterDropletHex = findRegion("bubbles/water-droplet-hex");
		ice = findRegion("bubbles/ice");
		iceHex = findRegion("bubbles/ice-hex");
		waterSplash = findRegion("bubbles/water-splash");
		iceShard = findRegion("bubbles/ice-shard");
		bubbleDown = findRegion("bubbles/bubble-down");


		//Power Flowers
		blankFlower = findRegion("blank-flower");
		powerFlower4 = findRegion("power-flower-4");
		powerFlower8 = findRegion("power-flower-8");
		powerFlowerH = findRegion("power-flower-h");
		powerFlowerV = findRegion("power-flower-v");
		powerFlowerH6 = findRegion("power-flower-h-6");
		powerFlowerV6 = findRegion("power-flower-v-6");
		powerFlowerExpRed = findRegion("power-flower-exp-red");
		powerFlowerConvertRed = findRegion("power-flower-convert-red");
		powerFlowerNuke = findRegion("power-flower-nuke");
		powerFlowerHv = findRegion("power-flower-hv");
		powerFlower8hv = findRegion("power-flower-8hv");
		powerFlowerLines = findRegion("power-flower-lines");
		powerFlowerLinesRed = findRegion("power-flower-lines-red");

		glowPowerFlower4 = findRegion("glows/power-flower-4-glow");
		glowPowerFlower8 = findRegion("glows/power-flower-8-glow");
		glowPowerFlowerExpRed = findRegion("glows/power-flower-exp-red-glow");
		glowPowerFlowerHv = findRegion("glows/power-flower-hv-glow");
		glowPowerFlowerLines = findRegion("glows/power-flower-lines-glow");
		glowPowerFlowerNuke = findRegion("glows/power-flower-nuke-glow");

		// Each Copy is built from its source region and then flipped on the x axis only, so it
		// shows the same pixels mirrored left to right. Flipping the copy changes only the copy's
		// texture coordinates, never the original's.
		yellowLeafB = findRegion("yellow-leaf-b");
		yellowLeafBCopy = new TextureRegion(yellowLeafB);
		yellowLeafBCopy.flip(true, false);
		yellowLeafT = findRegion("yellow-leaf-t");
		yellowLeafTCopy = new TextureRegion(yellowLeafT);
		yellowLeafTCopy.flip(true, false);

		yellowLeafBGlow = findRegion("yellow-leaf-b-glow");
		yellowLeafBGlowCopy = new TextureRegion(yellowLeafBGlow);
		yellowLeafBGlowCopy.flip(true, false);
		yellowLeafTGlow = findRegion("yellow-leaf-t-glow");
		yellowLeafTGlowCopy = new TextureRegion(yellowLeafTGlow);
		yellowLeafTGlowCopy.flip(true, false);


		//Metal cage and Crates
		metalCage = findRegion("metal-cage");
		crate = findRegion("crate");
		crate2 = findRegion("crate-2");
		web = findRegion("web");
		webInner = findRegion("web-inner");
		webOuter = findRegion("web-outer");
		webStrand = findRegion("web-strand");

		//Panels
		bluePanel = findRegion("blue-panel");

		progressL = findRegion("progress-l");
		progressR = findRegion("progress-r");
		progressC = findRegion("progress-c");
		progressFillL = findRegion("progress-fill-l");
		progressFillR = findRegion("progress-fill-r");
		progressFillC = findRegion("progress-fill-c");

		//Dialog Buttons
		settingsBtn = findRegion("settings-btn");
		helpBtn = findRegion("help-btn");
		infoBtn = findRegion("info-btn");
		closeBtn = findRegion("close-btn");
		replayBtn = findRegion("replay-btn");
		wordlistBtn = findRegion("wordlist-btn");

		musicOnIcon = findRegion("menu-item/music-on-icon");
		musicOffIcon = findRegion("menu-item/music-off-icon");
		soundOnIcon = findRegion("menu-item/sound-on-icon");
		soundOffIcon = findRegion("menu-item/sound-off-icon");
		vibrateOnIcon = findRegion("menu-item/vibrate-on-icon");
		vibrateOffIcon = findRegion("menu-item/vibrate-off-icon");
		leftHandedIcon = findRegion("menu-item/left-handed-icon");
		rightHandedIcon = findRegion("menu-item/right-handed-icon");
		notificationIcon = findRegion("menu-item/notification-icon");
		notificationIconOff = findRegion("menu-item/notification-icon-off");
		wordhintIcon = findRegion("menu-item/wordhint-icon");
		wordhintIconOff = findRegion("menu-item/wordhint-icon-off");

		menuBtn = findRegion("menu-btn");

		restorePurchasesIcon = findRegion("menu-item/restore-purchases-icon");

		//Shop dialog assets
		lives = findRegion("lives");
		noAds = findRegion("shop/no-ads");
		hours24 = findRegion("shop/24-hrs");
		tenLives = findRegion("shop/10-lives");
		splitTime = findRegion("shop/split-time");
		playVideo = findRegion("shop/play-video");
		skip = findRegion("shop/skip");
		shopBtn = findRegion("shop/shop-btn");
		replay = findRegion("shop/replay");
		shopTime = findRegion("shop/time");
		shopWords = findRegion("shop/words");
		sgtSnail = findRegion("shop/sgt-snail");
		waspKiller = findRegion("shop/wasp-killer");

		//General icons
		tick = findRegion("tick");
		cross = findRegion("cross");

		//Other miscellaneous basic graphics
		logo = findRegion("logo");
		flowers = findRegion("flowers");
		fuzzBall = findRegion("FuzzBall");
		star = findRegion("Star");
		sparkle = findRegion("sparkle");
		comet = findRegion("comet");
		lightningMiddle = findRegion("LightningMiddle");
		// setFilter acts on the whole atlas page texture the region lies on, not just on this
		// region. It therefore also changes every other region sharing that page.
		lightningMiddle.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		lightningEnd = findRegion("LightningEnd");
		lightningEnd.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		backBtn = findRegion("backbtn");
		bestWordBtn = findRegion("best-word-btn");

		jarLge = findRegion("jar-lge");
		facebookScoreOff = findRegion("facebook-score-off");
		facebookScoreOn = findRegion("facebook-score-on");

		menuDivider = findRegion("menu-item/menu-divider");
		helpIcon = findRegion("menu-item/help-icon");
		ratingIcon = findRegion("menu-item/rating-icon");
		creditsIcon = findRegion("menu-item/credits-icon");
		emailIcon = findRegion("menu-item/email-icon");
		facebookIcon = findRegion("menu-item/facebook-icon");
		twitterIcon = findRegion("menu-item/twitter-icon");
		websiteIcon = findRegion("menu-item/website-icon");
		forumIcon = findRegion("menu-item/forum-icon");
		friendsIcon = findRegion("menu-item/friends-icon");
		menuTick = findRegion("menu-item/tick-icon");
		menuCross = findRegion("menu-item/cross-icon");

		//Animated/effect assets

		for(int t = 1; t <= 3; t++)
		{
			// Requests insects/flying-bee-1, -2 and -3 in that order. The array is only appended
			// to here, so a second call of finishLoading adds three more entries after these.
			beeFrames.add(findRegion("insects/flying-bee-" + t));
		}

		// Background stuff
		bushSide = findRegion("bush-side");
		bushSideCopy = new TextureRegion(bushSide);
		bushSideCopy.flip(true, false);
		cloud = findRegion("cloud");
		decking = findRegion("decking");
		fence = findRegion("fence");
		flowerbed = findRegion("background/flowerbed");
		grass = findRegion("grass");
		skyBgnd = findRegion("sky-bgnd");
		bushT = findRegion("bush-t");

		//Flower components
		highScorePanel = findRegion("high-score-panel");
		pinkPetalSmall = findRegion("components/pink-petal-sml");
		pinkPetalLarge = findRegion("components/pink-petal-lge");
		flowerheadPink = findRegion("components/flowerhead-pink");
		redPetalSmall = findRegion("components/red-petal-sml");
		redPetalLarge = findRegion("components/red-petal-lge");
		flowerheadRed = findRegion("components/flowerhead-red");
		cell1third = findRegion("cell-1third");
		cell2thirds = findRegion("cell-2thirds");
		cellEmpty = findRegion("cell-empty");
		cellFull = findRegion("cell-full");
		cellFullBlank = findRegion("cell-full-blank");
		emptyJars = findRegion("cell-empty-jars");
		cellEmptyJarsTimed = findRegion("cell-empty-jars-timed");
		cell1thirdTimed = findRegion("cell-1third-timed");
		cell2thirdsTimed = findRegion("cell-2thirds-timed");
		cellEmptyTimed = findRegion("cell-empty-timed");
		lockTimed = findRegion("lock-timed");

		// The five coin packs are fetched in rising order of the number in their names.
		// assignAliases maps them in that same order onto coins1Image to coins5Image.
		coins100 = findRegion("shop/100-gold-coins");
		coins550 = findRegion("shop/550-gold-coins");
		coins1200 = findRegion("shop/1200-gold-coins");
		coins2500 = findRegion("shop/2500-gold-coins");
		coins6000 = findRegion("shop/6000-gold-coins");
		buyBtn = findRegion("shop/buy-btn");
		saveRibbon = findRegion("shop/save-ribbon");
		shopPanel = findRegion("shop/shop-panel");
		coinFlat = findRegion("coin-flat");

		listBgndGold = findRegion("panels/list-bgnd-gold");
		listBgndSilver = findRegion("panels/list-bgnd-silver");
		listBgndBronze = findRegion("panels/list-bgnd-bronze");
		listBgndWhite = findRegion("panels/list-bgnd-white");

		//Messages Stuff
		sentIcon = findRegion("menu-item/sent-icon");
		receivedIcon = findRegion("menu-item/recieved-icon");

		vineH = findRegion("knotweed/vine-h");
		vineV = findRegion("knotweed/vine-v");
		vineLeafD = findRegion("knotweed/vine-leaf-d@2x");
		vineLeafM = findRegion("knotweed/vine-leaf-m@2x");
		vineLeafL = findRegion("knotweed/vine-leaf-l@2x");

		wordBurst = findRegion("word-burst");
		wordNut = findRegion("word-nut");
		gradLevels = findRegion("grad-levels");

		//social media networks
		facebookBtn = findRegion("facebook-btn");
		facebookBtnAlt = findRegion("facebook-btn");
		uploadFb = findRegion("upload-fb");
		anonUser = findRegion("anon-user");
		leaderboardFooter = findRegion("leaderboard-footer");
		leaderboardFrame = findRegion("leaderboard-frame");
		placeDisc = findRegion("place-disc");

		worldRanking = findRegion("world-ranking");

		wood = findRegion("wood");
		nailHead = findRegion("nail-head");

		medals[0] = findRegion("1st-medal");
		medals[1] = findRegion("2nd-medal");
		medals[2] = findRegion("3rd-medal");

		// Dialog stuff
		modalYellow = new NinePatchControl.DialogStyle(
				new TextureRegion(findRegion("dialog/modal-yellow"), 0, 0, 64, 64),
				new TextureRegion(findRegion("dialog/modal-yellow"), 64, 0, 1, 64),
				new TextureRegion(findRegion("dialog/modal-yellow"), 65, 0, 64, 64),

				new TextureRegion(findRegion("dialog/modal-yellow"), 0, 64, 64, 2),
				new TextureRegion(findRegion("dialog/modal-yellow"), 64, 64, 1, 2),
				new TextureRegion(findRegion("dialog/modal-yellow"), 65, 64, 64, 2),

				new TextureRegion(findRegion("dialog/modal-yellow"), 0, 66, 64, 64),
				new TextureRegion(findRegion("dialog/modal-yellow"), 64, 66, 1, 64),
				new TextureRegion(findRegion("dialog/modal-yellow"), 65, 66, 64, 64)
		);
		// Like modalYellow above, the image is cut into nine pieces, given row by row, top row
		// first and left to right within a row. The corners are 64 by 64 pixels. The top and
		// bottom middle strips are 1 pixel wide, and the side strips are 2 pixels tall. So the
		// source is 129 by 130 pixels: columns 0–63, 64 and 65–128, and rows 0–63, 64–65 and
		// 66–129. Each x and y is measured from the atlas region's own corner, not from the page.
		modalGreen = new NinePatchControl.DialogStyle(
				new TextureRegion(findRegion("dialog/modal-green"), 0, 0, 64, 64),
				new TextureRegion(findRegion("dialog/modal-green"), 64, 0, 1, 64),
				new TextureRegion(findRegion("dialog/modal-green"), 65, 0, 64, 64),

				new TextureRegion(findRegion("dialog/modal-green"), 0, 64, 64, 2),
				new TextureRegion(findRegion("dialog/modal-green"), 64, 64, 1, 2),
				new TextureRegion(findRegion("dialog/modal-green"), 65, 64, 64, 2),

				new TextureRegion(findRegion("dialog/modal-green"), 0, 66, 64, 64),
				new TextureRegion(findRegion("dialog/modal-green"), 64, 66, 1, 64),
				new TextureRegion(findRegion("dialog/modal-green"), 65, 66, 64, 64)
		);
		modalRed = new NinePatchControl.DialogStyle(
				new TextureRegion(findRegion("dialog/modal-red"), 0, 0, 64, 64),
				new TextureRegion(findRegion("dialog/modal-red"), 64, 0, 1, 64),
				new TextureRegion(findRegion("dialog/modal-red"), 65, 0, 64, 64),

				new TextureRegion(findRegion("dialog/modal-red"), 0, 64, 64, 2),
				new TextureRegion(findRegion("dialog/modal-red"), 64, 64, 1, 2),
				new TextureRegion(findRegion("dialog/modal-red"), 65, 64, 64, 2),

				new TextureRegion(findRegion("dialog/modal-red"), 0, 66, 64, 64),
				new TextureRegion(findRegion("dialog/modal-red"), 64, 66, 1, 64),
				new TextureRegion(findRegion("dialog/modal-red"), 65, 66, 64, 64)
		);
		// Same nine-way cut with 16-pixel corners and 2-pixel middle strips in both directions.
		// Columns are 0–15, 16–17 and 18–33, so the scroll panel image is 34 by 34 pixels.
		scrollPanel = new NinePatchControl.DialogStyle(
				new TextureRegion(findRegion("scroll-panel"), 0, 0, 16, 16),
				new TextureRegion(findRegion("scroll-panel"), 16, 0, 2, 16),
				new TextureRegion(findRegion("scroll-panel"), 18, 0, 16, 16),

				new TextureRegion(findRegion("scroll-panel"), 0, 16, 16, 2),
				new TextureRegion(findRegion("scroll-panel"), 16, 16, 2, 2),
				new TextureRegion(findRegion("scroll-panel"), 18, 16, 16, 2),

				new TextureRegion(findRegion("scroll-panel"), 0, 18, 16, 16),
				new TextureRegion(findRegion("scroll-panel"), 16, 18, 2, 16),
				new TextureRegion(findRegion("scroll-panel"), 18, 18, 16, 16)
		);
		// Same cut again with 28-pixel corners and 2-pixel middles. Columns and rows run 0–27,
		// 28–29 and 30–57, so the text edit image is 58 by 58.
		textEdit = new NinePatchControl.DialogStyle(
				new TextureRegion(findRegion("text-edit"), 0, 0, 28, 28),
				new TextureRegion(findRegion("text-edit"), 28, 0, 2, 28),
				new TextureRegion(findRegion("text-edit"), 30, 0, 28, 28),

				new TextureRegion(findRegion("text-edit"), 0, 28, 28, 2),
				new TextureRegion(findRegion("text-edit"), 28, 28, 2, 2),
				new TextureRegion(findRegion("text-edit"), 30, 28, 28, 2),

				new TextureRegion(findRegion("text-edit"), 0, 30, 28, 28),
				new TextureRegion(findRegion("text-edit"), 28, 30, 2, 28),
				new TextureRegion(findRegion("text-edit"), 30, 30, 28, 28)
		);
		// Chained assignment evaluates from the right, so all four names end up holding the one
		// modalYellow object; the lines below work the same way. These lines must come after the
		// styles are built, or they would copy null.
		dialogStyle = dialogBackground = shopDialogStyle = dialogWidth = modalYellow;
		searchDialogStyle = connectingDialogStyle = modalGreen;
		scrollDialogStyle = listBackground = panelPatch = panelStyle = scrollPanel;
		textEntryStyle = textEdit;

		//Fonts
		primaryFont = assetLoader.get(graphicsPath("fonts/title-font.fnt"));
		// With integer positions off, glyphs stay where the layout math puts them instead of
		// snapping to whole pixels, which keeps scaled or moving text smooth. The linear filter
		// smooths the glyph texture whenever it is drawn at a size other than its own.
		primaryFont.setUseIntegerPositions(false);
		primaryFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		textFont = assetLoader.get(graphicsPath("fonts/text-font.fnt"));
		textFont.setUseIntegerPositions(false);
		textFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		titanFont = assetLoader.get(graphicsPath("fonts/TitanOne-Regular.fnt"));
		titanFont.setUseIntegerPositions(false);
		titanFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		skinnyFont = assetLoader.get(graphicsPath("fonts/skinny-text.fnt"));
		skinnyFont.setUseIntegerPositions(false);
		skinnyFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Sets the gap between lines to 80 percent of the value read from the font file. For
		// example, a line height of 40 becomes 32.
		skinnyFont.getData().setLineHeight(skinnyFont.getData().lineHeight * 0.8f);

		// The library's built-in default font, not a file from the loader. It gets the same
		// position and filter settings as the others, and assignAliases shares it as debugFont.
		newFont = new BitmapFont();
		newFont.setUseIntegerPositions(false);
		newFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		//Labels
		labelBlue = findRegion("label-blue");
		labelGreen = findRegion("label-green");
		labelOrange = findRegion("label-orange");
		labelPink = findRegion("label-pink");
		labelPurple = findRegion("label-purple");
		labelAnimal = findRegion("label-animal");
		labelColour = findRegion("label-colour");


		achievementJar = findRegion("achievement-jar");
		achievementJarHighlight = findRegion("achievement-jar-hilight");
		achPanelBlue = findRegion("ach-panel-blue");
		achPanelPink = findRegion("ach-panel-pink");
		achPanelOrange = findRegion("ach-panel-orange");
		achPanelGreen = findRegion("ach-panel-grn");
		achPanelPurple = findRegion("ach-panel-purple");
		achPanelYellow = findRegion("ach-panel-yellow");
		achPanelViolet = findRegion("ach-panel-violet");

		starburst = findRegion("starburst");
		arrow = findRegion("arrow");
		arrowCopy = new TextureRegion(arrow);
		arrowCopy.flip(true, false);
		downArrow = findRegion("down-arrow");

		gift = findRegion("gift");
		error = findRegion("error");
		inviteFriends = findRegion("invite-friends");
		checkBox = findRegion("check-box");
		highScoreHighlight = findRegion("high-score-hilight");

		search = findRegion("search");
		selected = findRegion("selected");
		selectedSmall = findRegion("selected_small");

		beeHive = findRegion("bee-hive");
		beeHiveRed = findRegion("bee-hive-red");
		beeHiveWhite = findRegion("bee-hive-white");

		flagRegions.put("uk", findRegion("flag/uk"));
		flagRegions.put("us", findRegion("flag/us"));
		flagRegions.put("us-uk", findRegion("flag/us-uk"));
		flagRegions.put("fr", findRegion("flag/fr"));
		flagRegions.put("de", findRegion("flag/de"));
		flagRegions.put("es", findRegion("flag/es"));
		flagRegions.put("pt", findRegion("flag/pt"));
		flagRegions.put("it", findRegion("flag/it"));
		flagRegions.put("ru", findRegion("flag/ru"));

		groove = findRegion("groove");
		honeyB = findRegion("honey-b");
		honeyFull = findRegion("honey-full");
		honeyM = findRegion("honey-m");
		honeyT = findRegion("honey-t");
		pagingActive = findRegion("paging-active");
		pagingInactive = findRegion("paging-inactive");
		shelf = findRegion("shelf");


		slowTimePowerUp = findRegion("power-ups/slow-time");
		shufflePowerUp = findRegion("power-ups/shuffle-");
		smash = findRegion("power-ups/smash");
		freezeWasps = findRegion("power-ups/freeze-wasps");
		swap = findRegion("power-ups/swap");
		// This assignment replaces the best-word-btn region fetched earlier into the same field.
		// From here on, bestWordBtn, and findBestWordImage after it, hold the power-ups/best-word
		// region.
		bestWordBtn = findRegion("power-ups/best-word");
		growPowerFlower = findRegion("power-ups/grow-power-flower");
		powerUpBtn = findRegion("power-ups/power-up-btn");
		noOfPowerUps = findRegion("power-ups/no-of-p-ups");

		slowTimeButton = findRegion("power-ups/slow-time-button");
		shuffleButton = findRegion("power-ups/shuffle-button");
		smashButton = findRegion("power-ups/smash-button");
		freezeWaspsButton = findRegion("power-ups/freeze-wasps-button");
		swapButton = findRegion("power-ups/swap-button");
		bestWordButton = findRegion("power-ups/best-word-button");
		growPowerFlowerButton = findRegion("power-ups/grow-power-flower-button");

		frozenWasp = findRegion("wasp/frozen-wasp");

		pUpsPanelHEdge = findRegion("panels/p-ups-panel-h-edge");
		pUpsPanelHMid = findRegion("panels/p-ups-panel-h-mid");
		pUpsPanelVBot = findRegion("panels/p-ups-panel-v-bot");
		pUpsPanelVMid = findRegion("panels/p-ups-panel-v-mid");
		pUpsPanelVTop = findRegion("panels/p-ups-panel-v-top");
		pUpsPanelVBot2 = findRegion("panels/p-ups-panel-v-bot-2");
		pUpsPanelVMid2 = findRegion("panels/p-ups-panel-v-mid-2");
		pUpsPanelVTop2 = findRegion("panels/p-ups-panel-v-top-2");

		scorePanelHEdge = findRegion("panels/score-panel-h-edge");
		scorePanelHEdgeFull = findRegion("panels/score-panel-h-edge-full");
		scorePanelHMid = findRegion("panels/score-panel-h-mid");
		scorePanelVBot = findRegion("panels/score-panel-v-bot");
		scorePanelVMid = findRegion("panels/score-panel-v-mid");
		scorePanelVTop = findRegion("panels/score-panel-v-top");

		msgBblBees = findRegion("messages/msgbbl-bees");
		msgBblBlue = findRegion("messages/msgbbl-blue");
		msgBblFlower = findRegion("messages/msgbbl-flower");
		msgBblGreen = findRegion("messages/msgbbl-green");
		msgBblLightBlue = findRegion("messages/msgbbl-lightblue");
		msgBblRed = findRegion("messages/msgbbl-red");
		msgBblYellow = findRegion("messages/msgbbl-yellow");

		messageDialog2 = findRegion("messages/message-dialog2");
		messageDialogEdge = findRegion("messages/message-dialog-edge");

		scoreBlue = findRegion("panels/score-blu");
		scoreGreen = findRegion("panels/score-grn");
		scorePink = findRegion("panels/score-pink");
		bragButton = findRegion("Brag_Button");

		messaging = findRegion("messages/messaging");
		messagingBtn = findRegion("messages/messaging-btn");

		// Registers the shader set once the assets are fetched; clearGame cancels its
		// notifications.
		MileLiaGame.getShaders().register();

		// Both styles are built from primaryFont, so this must come after the fonts are fetched and
		// configured.
		textStyles = new OutlinedFont(primaryFont);
		labelStyles = new GradientLabel(primaryFont);
		// Runs after every field it copies from has been set, including textStyles and
		// labelStyles. Called any earlier, it would copy nulls into the aliases.
		assignAliases();

		loaded = false;

		// These are static fields, so this instance and its outlined font become what every
		// BaseControl reads. A later finishLoading on another Assets instance replaces them for
		// all readers. shareAssets is called only after both have been set.
		BaseControl.assets = this;
		BaseControl.outlinedFont = textStyles;
		BaseControl.shareAssets();
	}

	public TextureRegion bragButton;

	//--------------------------------------------------------------------------------------------------------------------------------
	// The names the screens, controls and effects use for the regions, styles and fonts above.
	// assignAliases points each one at the field that holds that thing; only the plain white
	// pixel is made here, from a one-pixel pixmap.

	//fonts and text renderers
	public GradientLabel titleFont, gradientFont, gradientLabel;
	/**
	 * Every one of these names points at the single OutlinedFont built from primaryFont. They are
	 * not separate fonts, so a setting changed through one applies to all.
	 */
	public OutlinedFont font, bodyFont, smallFont, textLabel, labelFont, messageFont, dialogFont;
	public BitmapFont secondaryFont, debugFont;
	// static as well, for the achievement panels that name them on the class
	public static OutlinedFont outlinedFont;
	/**
	 * Static, so the whole program has one value, written by whichever instance last ran
	 * assignAliases. displayFont is primaryFont and captionFont is textFont.
	 */
	public static BitmapFont displayFont, captionFont;

	//plain white pixel for fills, overlays and the text cursor
	public Texture whitePixelTexture;
	/**
	 * The same Texture object as whiteGradient2.
	 */
	public Texture whiteGradient;
	/**
	 * Six names for one region covering the whole 1×1 white texture. Drawn stretched with a tint
	 * colour, one white texel gives a flat rectangle of that colour at any size.
	 */
	public TextureRegion white, whitePixel, pixel, pixelTexture, blankTexture, cursorTexture;

	//buttons
	public TextureRegion button, buttonImage, buttonRegion, buttonTexture, playButtonImage, confirmButton, okButtonRegion;
	public TextureRegion primaryButton, primaryButtonStyle, positiveButtonTexture, nextButtonSkin, greenButton;
	public TextureRegion quickMatchRegion, moneyButtonTexture;
	public TextureRegion blueButton, menuButtonImage, friendsButtonRegion, skipButtonSkin;
	public TextureRegion yellowButton, confirmImage, coinButtonTexture;
	public TextureRegion cancelButton, secondaryButton, secondaryButtonStyle, negativeButtonTexture, altButtonTexture;
	public TextureRegion rainingButtonImage, tenWordsButtonImage, timeTrialButtonImage, wordHuntButtonImage;
	public TextureRegion backButtonImage, backButtonTexture, backIcon;
	public TextureRegion closeButtonRegion, closeButtonTexture, closeIcon, chatIcon;
	public TextureRegion settingsIcon, infoIcon, rateIcon, connectButtonImage;
	public TextureRegion scrollLeftIcon, scrollRightIcon;
	public TextureRegion acceptIcon, declineIcon, checkedIcon, uncheckedIcon, activeMarker;
	public TextureRegion buyImage, counterRegion, badgeImage, badgeLabel, saveBadge;

	//dialog icons
	public TextureRegion advertIcon, playToEarnIcon, rewardedVideoImage;
	public TextureRegion dialogIcon, stage, giftIcon, dialogStage, inviteFriendsImage;
	public TextureRegion noticeIcon, errorIcon, twoPlayerImage, iconDialogStyle;
	public TextureRegion noAdsIcon, removeAdsImage, livesIcon, livesTexture;
	/**
	 * All three are the same Array object as beeFrames, not copies. Adding to or removing from any
	 * one of them changes the others and beeFrames too.
	 */
	public Array<TextureRegion> icons, iconRegions, stripFrames;

	//nine-part styles under the names the dialogs ask for
	public NinePatchControl.DialogStyle dialogSkin, livesImage, panelBackground, failureBackground, hintPanelImage,
			multiplayerIcon, successBackground;

	//power-up buttons and store images
	public TextureRegion bestWordIcon, shuffleIcon, swapIcon, smashIcon, freezeWaspsIcon, slowTimeIcon, makeFlowerIcon;
	public TextureRegion findBestWordImage, shuffleLettersImage, swapLettersImage, smashLetterImage, freezeWaspsImage,
			slowTimeImage, makeFlowerImage;
	public TextureRegion coins1Image, coins2Image, coins3Image, coins4Image, coins5Image;
	public TextureRegion freePlay24Image, tenLivesImage, tenLivesFacebookImage, splitTimedLevelsImage, skipLevelImage,
			freeReplayImage, extendGameImage, chatImage;
	public TextureRegion extendGameIcon, lettersExtendIcon, wordsExtendIcon, waspExtendIcon, powerUpsButtonTexture;
	public TextureRegion storeItemRegion, coin;

	//letter bubbles by tier (0 green, 1 blue, 2 yellow, 3 red, as LetterBlock tints them) and special blocks
	public TextureRegion letter0, letter1, letter2, letter3, question;
	/**
	 * Hex target bubbles in the same tier order as letter0 to letter3: green, blue, yellow, red.
	 * steel0 to steel3 take the -hex-stl regions in that same order.
	 */
	public TextureRegion target0, target1, target2, target3;
	public TextureRegion steel0, steel1, steel2, steel3;
	public TextureRegion blank, honey, water, waterTarget, iceTarget;
	public TextureRegion bomb4, bomb8, bombHoriz, bombVert, bomb8Horiz, bomb8Vert, bombHorizVert, bomb8HorizVert,
			explodeRed, redToBomb, bombLines, bombRedLines, bombNuke;
	public TextureRegion horizontalVineTexture, verticalVineTexture, leafTexture1, leafTexture2, leafTexture3;
	public TextureRegion frozenOverlay;

	//particles and effects
	public TextureRegion starRegion, sparkRegion, sparkDot, sparkleImage, particleRegion, renderIndicator, starsTexture;
	public TextureRegion bubbleRegion, bubbleIdle, bubbleTarget, ringRegion;
	public TextureRegion emberTopLeft, emberTopRight, emberBottomLeft, emberBottomRight;
	public TextureRegion horizontalStreak, verticalStreak, dustRegion, cornerDust;
	public TextureRegion startCap, endCap;
	public TextureRegion glowRegion, pulseGlow, highlightRegion;

	//backgrounds and panels
	public TextureRegion backgroundImage, backgroundRegion, boardPanelRegion, bottomPanelRegion, leftPanelRegion,
			rightPanelRegion, cardRegion;
	public TextureRegion bottomPanelTexture, leftPanelTexture, rightPanelTexture;
	/**
	 * Despite the word Font in some names, these hold score panel regions, not fonts. scoreFont
	 * and buttonFrame get the blue panel, completionFont the green one, and gameOverFont the pink
	 * one.
	 */
	public TextureRegion scoreFont, completionFont, gameOverFont, buttonFrame;
	public TextureRegion tileRegion, topBarRegion, promoBannerOne, promoBannerTwo;
	public TextureRegion highScoreBackground, rowBackground, dividerTexture;
	public TextureRegion stripeRegion, separatorRegion, lineMarkerRegion, panelLeft, panelRight;
	public TextureRegion chatBubbleIcon, chatBubbleRegion, chatFlowersIcon, chatGiveMeBreakIcon, chatSpellingIcon,
			chatTooEasyIcon, chatYourBestIcon;

	//progress bars and meters
	public TextureRegion barLeft, barMiddle, barRight, fillLeft, fillMiddle, fillRight;
	public TextureRegion leftCapRegion, middleRegion, rightCapRegion, fillStartRegion, fillRegion, fillEndRegion;
	public TextureRegion iconEmpty, iconFilled, oneStarIcon, twoStarIcon, threeStarIcon;
	public TextureRegion frameTexture, frameOverlay, emptyTexture, fillTexture, edgeTexture, fullTexture;
	/**
	 * assignAliases makes rankBadges as a fresh three-entry array of the small jar counts.
	 * winIcons is not a copy but the medals array itself.
	 */
	public TextureRegion[] rankBadges, winIcons;

	//levels, players and achievements
	public TextureRegion lightButton, lockRegion, lockedLevelRegion, beeBadgeRegion, beeIconRegion;
	public TextureRegion avatarFrame, friendFrame, avatarBackground, defaultAvatar, slotRegion;
	public TextureRegion currentIndicator, otherIndicator, plainMedal;
	/**
	 * rankTexture1 to rankTexture3 take the three medals in place order. rankTexture4 is the plain
	 * place disc, the same region as plainMedal.
	 */
	public TextureRegion rankTexture1, rankTexture2, rankTexture3, rankTexture4;
	public TextureRegion tickRegion, crossRegion;
	public TextureRegion defaultAchievementIcon, bubbleStyle;
	public TextureRegion sizeMattersIcon, bloomTimeIcon, quicklyQuicklyIcon, levelUpIcon, warOfTheWordsIcon,
			splashOfColourIcon, bugsWorldIcon;
	public TextureRegion wordLengthBanner, bloomBanner, gamesPlayedBanner, levelBanner, multiplayerBanner, colourBanner,
			animalBanner;
	public TextureRegion fourPetalBloom, eightPetalBloom, horizontalBloom, verticalBloom, crossBloom, eightPetalCrossBloom,
			redBloom, redsToFlowersBloom, starBloom, redStarBloom, atomicBloom;

	/**
	 * Called by finishLoading once every region, style and font above is fetched.
	 */
	public void assignAliases()
	{
		// Only copies references and builds the one white texture, so the source fields must
		// already hold their values, as finishLoading ensures by calling this last. Called
		// earlier, every alias would be null, and beeFrames.first() would throw, because libGDX
		// Array.first fails on an empty array instead of returning null.
		titleFont = gradientFont = gradientLabel = labelStyles;
		// outlinedFont is a static field, so this line also sets it for every instance. All eight
		// names get textStyles.
		font = outlinedFont = bodyFont = smallFont = textLabel = labelFont = messageFont = dialogFont = textStyles;
		secondaryFont = captionFont = textFont;
		displayFont = primaryFont;
		debugFont = newFont;

		// A 1×1 RGBA8888 pixmap filled with white gives a texture with exactly one opaque white
		// texel.
		Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pm.setColor(Color.WHITE);
		pm.fill();
		whitePixelTexture = new Texture(pm);
		// Creating the Texture has already uploaded the pixmap's pixels, so the pixmap can be
		// freed straight away.
		pm.dispose();
		white = whitePixel = pixel = pixelTexture = blankTexture = cursorTexture = new TextureRegion(whitePixelTexture);
		whiteGradient = whiteGradient2;

		button = buttonImage = buttonRegion = buttonTexture = playButtonImage = confirmButton = okButtonRegion = playBtnGreen;
		primaryButton = primaryButtonStyle = positiveButtonTexture = nextButtonSkin = greenButton = playBtnGreen;
		quickMatchRegion = moneyButtonTexture = playBtnGreen;
		blueButton = menuButtonImage = friendsButtonRegion = skipButtonSkin = playBtnBlue;
		yellowButton = confirmImage = coinButtonTexture = playBtnYellow;
		cancelButton = secondaryButton = secondaryButtonStyle = negativeButtonTexture = altButtonTexture = cancelBtnRed;
		rainingButtonImage = timeTrialButtonImage = quickBtnBlue;
		tenWordsButtonImage = wordHuntButtonImage = quickBtnGreen;
		backButtonImage = backButtonTexture = backIcon = backBtn;
		closeButtonRegion = closeButtonTexture = closeIcon = closeBtn;
		chatIcon = messagingBtn;
		settingsIcon = settingsBtn;
		infoIcon = infoBtn;
		rateIcon = ratingIcon;
		connectButtonImage = friendsIcon;
		scrollLeftIcon = arrow;
		// The right scroll icon is the mirrored arrow made in finishLoading. This keeps the two
		// scroll icons as exact mirror images.
		scrollRightIcon = arrowCopy;
		acceptIcon = checkedIcon = menuTick;
		declineIcon = uncheckedIcon = menuCross;
		activeMarker = tick;
		buyImage = buyBtn;
		counterRegion = powerUpBtn;
		badgeImage = badgeLabel = noOfPowerUps;
		saveBadge = saveRibbon;

		advertIcon = playToEarnIcon = rewardedVideoImage = playVideo;
		dialogIcon = stage = giftIcon = gift;
		dialogStage = inviteFriendsImage = inviteFriends;
		noticeIcon = errorIcon = error;
		twoPlayerImage = friendsIcon;
		iconDialogStyle = cross;
		noAdsIcon = removeAdsImage = noAds;
		livesIcon = livesTexture = lives;
		// the bee frames, shown as the thank-you icon
		icons = iconRegions = stripFrames = beeFrames;

		// livesImage, multiplayerIcon and the other names on these lines are nine-part styles
		// despite their names. failureBackground is the only one that takes the red modal style.
		dialogSkin = livesImage = hintPanelImage = modalYellow;
		multiplayerIcon = successBackground = modalGreen;
		panelBackground = scrollPanel;
		failureBackground = modalRed;

		bestWordIcon = bestWordButton;
		shuffleIcon = shuffleButton;
		swapIcon = swapButton;
		smashIcon = smashButton;
		freezeWaspsIcon = freezeWaspsButton;
		slowTimeIcon = slowTimeButton;
		makeFlowerIcon = growPowerFlowerButton;
		powerUpsButtonTexture = powerUpBtn;
		findBestWordImage = bestWordBtn;
		shuffleLettersImage = shufflePowerUp;
		swapLettersImage = swap;
		smashLetterImage = smash;
		// freezeWaspsImage and waspExtendIcon both take the shop wasp-killer region, and
		// slowTimeImage takes the shop sgt-snail region. None of them use the icons fetched from
		// power-ups/.
		freezeWaspsImage = waspKiller;
		slowTimeImage = sgtSnail;
		makeFlowerImage = growPowerFlower;
		// Coins in rising order: 100 to coins1Image, 550, 1200 and 2500 next, and 6000 to
		// coins5Image.
		coins1Image = coins100;
		coins2Image = coins550;
		coins3Image = coins1200;
		coins4Image = coins2500;
		coins5Image = coins6000;
		freePlay24Image = hours24;
		tenLivesImage = tenLives;
		tenLivesFacebookImage = uploadFb;
		splitTimedLevelsImage = splitTime;
		skipLevelImage = skip;
		freeReplayImage = replay;
		extendGameImage = extendGameIcon = shopTime;
		lettersExtendIcon = wordsExtendIcon = shopWords;
		waspExtendIcon = waspKiller;
		chatImage = messaging;
		storeItemRegion = shopPanel;
		coin = coinFlat;

		// The question block is drawn with the same green bubble as tier 0.
		letter0 = question = bubbleGreen;
		letter1 = bubbleBlue;
		letter2 = bubbleYellow;
		letter3 = bubbleRed;
		target0 = bubbleGreenHex;
		target1 = bubbleBlueHex;
		target2 = bubbleYellowHex;
		target3 = bubbleRedHex;
		steel0 = bubbleGreenHexStl;
		steel1 = bubbleBlueHexStl;
		steel2 = bubbleYellowHexStl;
		steel3 = bubbleRedHexStl;
		blank = blankFlower;
		honey = honeyFull;
		water = waterDroplet;
		waterTarget = waterDropletHex;
		iceTarget = iceHex;
		bomb4 = powerFlower4;
		bomb8 = powerFlower8;
		bombHoriz = powerFlowerH;
		bombVert = powerFlowerV;
		bomb8Horiz = powerFlowerH6;
		bomb8Vert = powerFlowerV6;
		bombHorizVert = powerFlowerHv;
		bomb8HorizVert = powerFlower8hv;
		explodeRed = powerFlowerExpRed;
		redToBomb = powerFlowerConvertRed;
		bombLines = powerFlowerLines;
		bombRedLines = powerFlowerLinesRed;
		bombNuke = powerFlowerNuke;
		horizontalVineTexture = vineH;
		verticalVineTexture = vineV;
		leafTexture1 = vineLeafD;
		leafTexture2 = vineLeafM;
		leafTexture3 = vineLeafL;
		frozenOverlay = frozenWasp;

		starRegion = starsTexture = renderIndicator = star;
		sparkRegion = sparkleImage = particleRegion = sparkle;
		sparkDot = comet;
		bubbleRegion = bubbleBlue;
		bubbleIdle = ringRegion = pulseGlow = glowBubble;
		bubbleTarget = glowHex;
		// the yellow leaves that LetterBlock.drawDamage draws on each quarter of a block
		emberTopLeft = yellowLeafTCopy;
		emberTopRight = yellowLeafT;
		emberBottomLeft = yellowLeafBCopy;
		emberBottomRight = yellowLeafB;
		// web strands for a broken web, planks and nails for a broken crate
		horizontalStreak = verticalStreak = webStrand;
		dustRegion = wood;
		cornerDust = nailHead;
		startCap = lightningMiddle;
		endCap = lightningEnd;
		glowRegion = starburst;
		highlightRegion = selectedSmall;

		backgroundImage = backgroundRegion = skyBgnd;
		boardPanelRegion = decking;
		bottomPanelRegion = grass;
		// the screens' side bushes stand up; the game screen's panels are hedge strips across it
		leftPanelRegion = bushSide;
		// The mirrored bush, so the right side of the screen faces the opposite way from the left.
		rightPanelRegion = bushSideCopy;
		leftPanelTexture = rightPanelTexture = bushT;
		cardRegion = cloud;
		bottomPanelTexture = fence;
		scoreFont = buttonFrame = scoreBlue;
		completionFont = scoreGreen;
		gameOverFont = scorePink;
		tileRegion = topBarRegion = wood;
		promoBannerOne = wordNut;
		promoBannerTwo = wordBurst;
		highScoreBackground = highScorePanel;
		rowBackground = listBgndWhite;
		dividerTexture = separatorRegion = menuDivider;
		stripeRegion = panelRight = messageDialog2;
		lineMarkerRegion = panelLeft = messageDialogEdge;
		chatBubbleIcon = msgBblBlue;
		chatBubbleRegion = msgBblGreen;
		chatFlowersIcon = msgBblFlower;
		chatGiveMeBreakIcon = msgBblRed;
		chatSpellingIcon = msgBblYellow;
		chatTooEasyIcon = msgBblLightBlue;
		chatYourBestIcon = msgBblBees;

		barLeft = leftCapRegion = progressL;
		barMiddle = progressC;
		barRight = progressR;
		fillLeft = fillStartRegion = progressFillL;
		fillMiddle = fillRegion = progressFillC;
		fillRight = fillEndRegion = progressFillR;
		// ProgressMeter draws middleRegion at the right end and rightCapRegion across the middle
		middleRegion = progressR;
		rightCapRegion = progressC;
		iconEmpty = jarEmptyOpaque;
		iconFilled = jarFull;
		oneStarIcon = jar1Small;
		twoStarIcon = jars2Small;
		threeStarIcon = jars3Small;
		rankBadges = new TextureRegion[] {jar1Small, jars2Small, jars3Small};
		// the honey jar meter: the jar, the honey in it and the glass in front
		frameTexture = jarLge;
		frameOverlay = jarEmptyTransparent;
		emptyTexture = honeyB;
		fillTexture = honeyM;
		edgeTexture = honeyT;
		fullTexture = honeyFull;
		winIcons = medals;

		lightButton = cellFullBlank;
		lockRegion = lockedLevelRegion = lock;
		beeBadgeRegion = beeHive;
		// beeFrames has to hold at least one frame here, since Array.first throws on an empty
		// array. finishLoading fills it before calling this method.
		beeIconRegion = beeFrames.first();
		avatarFrame = friendFrame = leaderboardFrame;
		avatarBackground = defaultAvatar = slotRegion = anonUser;
		currentIndicator = pagingActive;
		otherIndicator = pagingInactive;
		plainMedal = rankTexture4 = placeDisc;
		rankTexture1 = medals[0];
		rankTexture2 = medals[1];
		rankTexture3 = medals[2];
		tickRegion = tick;
		crossRegion = cross;
		defaultAchievementIcon = bubbleStyle = achievementJar;

		// achievement sections in the order finishLoading fetches the panel colours, each
		// section's banner in the same colour
		sizeMattersIcon = achPanelBlue;
		bloomTimeIcon = achPanelPink;
		quicklyQuicklyIcon = achPanelOrange;
		levelUpIcon = achPanelGreen;
		warOfTheWordsIcon = achPanelPurple;
		splashOfColourIcon = achPanelYellow;
		bugsWorldIcon = achPanelViolet;
		wordLengthBanner = labelBlue;
		bloomBanner = labelPink;
		gamesPlayedBanner = labelOrange;
		levelBanner = labelGreen;
		multiplayerBanner = labelPurple;
		colourBanner = labelColour;
		animalBanner = labelAnimal;
		// The bloom names reuse the same power flower regions as the bomb names above, so
		// fourPetalBloom and bomb4, for example, are one region.
		fourPetalBloom = powerFlower4;
		eightPetalBloom = powerFlower8;
		horizontalBloom = powerFlowerH;
		verticalBloom = powerFlowerV;
		crossBloom = powerFlowerHv;
		eightPetalCrossBloom = powerFlower8hv;
		redBloom = powerFlowerExpRed;
		redsToFlowersBloom = powerFlowerConvertRed;
		starBloom = powerFlowerLines;
		redStarBloom = powerFlowerLinesRed;
		atomicBloom = powerFlowerNuke;
	}

	/**
	 * Same as findAtlas.
	 */
	public TextureAtlas getAtlas(String name)
	{
		// Passes the name straight through, so no match gives null here just as it does in
		// findAtlas.
		return findAtlas(name);
	}

	//--------------------------------------------------------------------------------------------------------------------------------

	public void reset()
	{
		// The old loader is replaced rather than emptied, and fields set by an earlier
		// finishLoading keep their values. isLoaded, getLoadProgress and any later finishLoading
		// now use the new loader, so queueAssets has to queue files on it again first.
		assetLoader = new AssetLoader();

		// Runs after the loader swap. It calls into the shader set only and does not touch the
		// loader or the fields.
		clearGame();
	}

	/**
	 * Cancels all pending notifications through the shader set (it schedules none).
	 */
	public void clearGame()
	{
		MileLiaGame.getShaders().cancelAll();
	}

	/**
	 * Matches by substring against the stored keys, which are full paths. For example,
	 * findAtlas("menupack") finds graphics/pack/menupack-1920.txt. A short name can match several
	 * keys: pack1 appears in gamepack1, levelpack1 and achievementspack1, and then HashMap
	 * iteration order decides which atlas comes back. Returns null, not an exception, when nothing
	 * matches.
	 */
	public TextureAtlas findAtlas(String name)
	{
		for(String k : atlases.keySet())
		{
			if(k.contains(name))
			{
				return atlases.get(k);
			}
		}
		return null;
	}

	//---------------------------------------------------------------
	//others
	//---------------------------------------------------------------

	public float getLoadProgress()
	{
		return assetLoader.getProgress();
	}

	/**
	 * Picks the atlas resolution and the layout scale together from the screen size. Because
	 * queueAssets calls it, both are decided again each time assets are queued.
	 */
	public final void chooseTextureVariant()
	{
		// The grid cell size is set from the short side before the resolution choice below and
		// does not depend on it.
		LetterGridControl.setCellSize(LayoutManager.getShortSide());

		// Replaces any earlier listener on the loader with one that ignores every event, including
		// events that carry a cause.
		this.assetLoader.setListener(new AssetLoadListener()
		{
			@Override
			public void onLoadEvent(AssetLoadEvent event, Throwable cause)
			{
				// load events are ignored
			}
		});

		// A long side of 480 or less, as on a 480 by 320 screen, selects the 480 packs drawn at
		// scale 2. Anything larger, such as 800 by 480, selects the 1920 packs at scale 1. A long
		// side of exactly 480 still takes the small set.
		if(LayoutManager.getLongSide() <= 480)
		{
			textureVariant = "480";
			LayoutManager.setScale(2f);

		}
		else
		{
			textureVariant = "1920";
			LayoutManager.setScale(1f);
		}


		// The empty-string prefix only forces string concatenation. The event records which
		// resolution this device was given.
		MileLiaGame.getAnalytics().logEvent("Texture Variant", "" + textureVariant);
	}

	/**
	 * Asks the current loader whether every queued file has finished. This is separate from the
	 * loaded field, and it does not show whether finishLoading has run yet.
	 */
	public boolean isLoaded()
	{
		return assetLoader.isFinished();
	}

}
