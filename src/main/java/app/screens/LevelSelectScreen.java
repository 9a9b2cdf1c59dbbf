/*
 * Builds and runs the scrollable level map for one level group. The constructor falls back to the
 * ALL group when the user has no split levels. onFirstShow creates the top bar, selector bee,
 * header, buttons and high-score dialog. layoutLevels rebuilds a staggered grid of level icons,
 * locked tiles and end tiles from scratch, both on first show and on resize, and records them in
 * controls and levelButtons for later lookups, highlighting and friend markers. Each updateState
 * pins the header and buttons to the panned view, and the session callbacks use and clear
 * pendingLevelId.
 */
package app.screens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.control.HighScoreDialog;
import com.brarito.control.IconDialog;
import com.brarito.control.LivesButton;
import com.brarito.control.SpriteControl;
import com.brarito.levels.Level;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import java.util.Iterator;

import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.FillerControl;
import app.control.LevelIconControl;
import app.control.RankingButton;
import app.control.ScoreControl;
import app.control.TextButton;
import com.badlogic.gdx.Gdx;
import app.enemy.MenuBee;
import app.social.NetworkConnector;
import app.social.SessionListener;
import icons.LevelAssets;
import app.util.Rng;

import json.objects.storage.HighScoreEntry;
import json.objects.storage.User;
import json.objects.storage.UserLevel;
import json.objects.storage.level.LevelStructure;

public class LevelSelectScreen extends ScrollableScreen implements SessionListener {
	public final LevelAssets theme;
	/**
	 * Leaderboard id waiting for a connection: onConnected shows it and clears it, while onError
	 * only clears it.
	 */
	public String pendingLevelId;
	public Array<Level> levels;
	public ScoreControl header;
	public MenuBee selector;
	public SpriteControl topBar;
	/**
	 * Icons for real levels only, kept in layout order; findLevelButton, highlightCurrentLevel,
	 * updateScrollBounds and updateUserProgress rely on that order.
	 */
	public Array<LevelIconControl> levelButtons = new Array<>(true, 16);
	public AnimatedButton backButton;
	public LivesButton livesButton;
	public TextButton rankingButton;
	public LevelStructure.LevelTypeGroup levelTypeGroup = LevelStructure.LevelTypeGroup.UNKNOWN;
	public HighScoreDialog highScoreDialog;
	public FillerControl levelModel;
	/** True until onFirstShow has built the screen. */
	public boolean showLoading = true;

	/**
	 * Every cell control placed by layoutLevels, both level icons and plain tiles, so clearLevels
	 * can remove them all; touchDown uses membership here to tell grid cells from other controls.
	 */
	public Array<BaseControl> controls = new Array<>(true, 16);

	/**
	 * When the user has no split levels, the group is forced to ALL, and the theme is built from
	 * that adjusted group so the colours match the levels shown.
	 */
	public LevelSelectScreen(LevelStructure.LevelTypeGroup levelTypeGroup_in) {
		if (!MileLiaGame.getPlatform().getUser().hasSplitLevels()) {
			levelTypeGroup_in = LevelStructure.LevelTypeGroup.ALL;
		}

		this.levelTypeGroup = levelTypeGroup_in;
		bottomMargin = LayoutManager.toMinPixels(0.25f);
		topMargin = LayoutManager.toMinPixels(0.3f);
		theme = new LevelAssets(levelTypeGroup_in);
	}

	@Override
	public String getScreenName() {
		return "LevelSelectScreen";
	}

	/**
	 * Called by layoutLevels right after fixedControls is cleared, so these screen-fixed controls
	 * are re-registered on every relayout.
	 */
	public final void addStaticControls() {
		fixedControls.add(backButton);
		fixedControls.add(topBar);
		fixedControls.add(livesButton);
		fixedControls.add(rankingButton);
		fixedControls.add(header);
		fixedControls.add(selector);
	}

	/**
	 * Scores of zero or below are dropped, so users with no points never appear; the user id goes
	 * into the entry's data field.
	 */
	public static void addHighScore(String id_in, String name_in, String language_in, int score, Array<HighScoreEntry> list_in) {
		if (score <= 0) return;

		HighScoreEntry entry_in = new HighScoreEntry();
		entry_in.name = name_in;
		entry_in.data = id_in;
		entry_in.score = score;
		entry_in.language = language_in;
		list_in.add(entry_in);
	}

	/**
	 * Adds the current user's total over their levels, then each friend's total, and sorts with
	 * Array.sort(), which uses HighScoreEntry's natural ordering.
	 */
	public static Array<HighScoreEntry> buildHighScores() {
		Array<HighScoreEntry> list_in = new Array<>(true, 16);

		int playerScore = MileLiaGame.getLevels().getTotalScore(MileLiaGame.getPlatform().getUser().getLevelsArrayList());
		addHighScore(MileLiaGame.getPlatform().getUser().getFacebookId(), MileLiaGame.getPlatform().getUser().getFirstName(), MileLiaGame.getPlatform().getUser().getLanguage(), playerScore, list_in);

		Iterator<User> it = MileLiaGame.getPlatform().getFriends().values().iterator();
		while (it.hasNext()) {
			User it_current = it.next();
			int score = MileLiaGame.getLevels().getTotalScore(it_current.getLevelsArrayList());
			addHighScore(it_current.getFacebookId(), it_current.getFirstName(), it_current.getLanguage(), score, list_in);
		}

		list_in.sort();
		return list_in;
	}

	/**
	 * Creation order matters: topBar and selector must exist before layoutLevels, which moves the
	 * selector onto levels with jars and spawns its particles, and levels must be loaded first
	 * because the grid reads it.
	 */
	@Override
public void onFirstShow() {

	topBar = new SpriteControl(this, Assets.topBarRegion, LayoutManager.getWidth());
	topBar.blendMode = 2;
	topBar.setHeight(LayoutManager.toMinPixels(0.22f));

	selector = new MenuBee(this);
	selector.bounds.looping = true;
	selector.roaming = false;

	levels = MileLiaGame.getLevels().getLevelsForGroup(levelTypeGroup);

	layoutLevels();

	header = new ScoreControl(this);

	// The lives button exists only when settings are enabled; updateState checks it for null.
	if (MileLiaGame.getSettings().isEnabled()) {
		livesButton = new LivesButton(this);
	}

	// back button
	backButton = new AnimatedButton(this, Assets.backIcon, 0.15f);
	backButton.addListener(new ControlListener() {
		@Override
		public boolean onRelease(BaseControl src) {
			LevelTypeSelectionScreen.openLevelSelect(false);
			return true;
		}
	});

	// ranking button
	rankingButton = new RankingButton(this);
	rankingButton.addListener(new ControlListener() {
		@Override
		public boolean onRelease(BaseControl src) {

			// A signed-in user sees the leaderboard directly; otherwise the id is handed to
			// NetworkConnector.
			if (MileLiaGame.getSettings().isSignedIn()) {
				MileLiaGame.getGameServices().showLeaderboard(getLeaderboardId());
			} else {
				NetworkConnector.sendToNetwork(getLeaderboardId());
			}

			return true;
		}
	});

	rankingButton.setVisible(!MileLiaGame.getGameServices().isLeaderboardHidden());

	// Registers for onConnected and onError so a pending leaderboard id can be shown or cleared.
	MileLiaGame.getGameServices().addSessionListener(this);

	highScoreDialog = new HighScoreDialog(this, buildHighScores());

	showLoading = false;
}

	@Override
	public void updateScreen(float gameTime_in) {
		// Clears to the theme's background colour before super draws, so each frame starts from
		// the group's colour.
		Gdx.gl.glClearColor(theme.backgroundColor.r, theme.backgroundColor.g, theme.backgroundColor.b, theme.backgroundColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		super.updateScreen(gameTime_in);
	}

	@Override
	public boolean updateState(float gameTime_in) {
		boolean retval = super.updateState(gameTime_in);

		// position the header
		header.setX((LayoutManager.getWidth() - header.getWidth()) * 0.5f);
		// Keeps the header's top one margin below the view top while scrolling. Example: height
		// 1280, header 100, panY -500, margin 20 gives y 660.
		header.setY(LayoutManager.getHeight() - header.getHeight() + panY - margin);

		// position the back button
		backButton.setX(panX + margin);
		backButton.setY(panY + LayoutManager.getHeight() - backButton.getHeight() - margin);

		topBar.setTop(LayoutManager.getHeight() + panY);

		if (livesButton != null) {
			livesButton.setX((panX + LayoutManager.getWidth() - livesButton.getWidth()) - margin);
			livesButton.setY((LayoutManager.getHeight() - livesButton.getHeight()) + panY - margin);
		}

		// The ranking button overlaps the header's right edge by 20% of its own width.
		rankingButton.setX(header.getRight() - rankingButton.getWidth() * 0.2f);
		rankingButton.setY(header.getY() + rankingButton.getHeight() * 0.05f);

		if (highScoreDialog != null) {
			highScoreDialog.setX((LayoutManager.getWidth() - highScoreDialog.getWidth()) * 0.5f);
			highScoreDialog.setY(getBaseY());
		}

		return retval;
	}

	@Override
	public void onConnected() {
		if (pendingLevelId != null) {
			MileLiaGame.getGameServices().showLeaderboard(pendingLevelId);
			pendingLevelId = null;
		}
	}

	@Override
	public void onResize(int width, int height) {
		super.onResize(width, height);

		topBar.setWidth(width);

		layoutLevels();
		updateScrollBounds();

		updateLayout();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {

		// While no dialog is open, controls are hit-tested from last to first so the topmost wins;
		// only the first hit counts, and particles move to the touch only when that hit is a grid
		// cell.
		if (!isDialogShown()) {
			// find the control that was pressed
			final Array<BaseControl> list_local = getControls();
			// Flips screen y, which grows downward, into world y with the pan applied. Example:
			// height 1280, screenY 200, panY -300 gives 1280 - 500 = 780.
			int rawY = LayoutManager.getHeight() - (int) (screenY - panY);
			for (int i = list_local.size - 1; i >= 0; --i) {
				if (list_local.get(i).containsPoint((int) (screenX + panX), rawY)) {
					int idx = controls.indexOf(list_local.get(i), true);
					if (idx >= 0) {
						moveCursor(screenX, screenY);
					}
					break;
				}
			}
		}

		// The selector gets its own touch test whatever the dialog state, and the event always
		// goes on to super afterwards.
		if (selector.containsPoint(screenX, (LayoutManager.getHeight() - screenY) + getBaseY()))
			selector.touchDown(screenX, screenY, 0, 0);

		return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		// Only the vertical amount scrolls, scaled by the short side. Example: amountY 10 on a 720 px
		// short side takes 288 off velocityY. The event is always consumed.
		velocityY -= (amountY) * LayoutManager.getShortSide() * 0.04f;
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return super.touchDragged(screenX, screenY, pointer);
	}

	// rebuild the layout controls from scratch
	public final void layoutLevels() {
		// Clearing first removes the old cells and filler, so repeated calls never stack grids.
		clearLevels();

		float x = 0;
		float y = 0;

		fixedControls.clear(); // clear the control list
		addStaticControls(); // add the static controls

		// add the filler control behind the level buttons
		addControl(levelModel = new FillerControl(this));

		// The cell width is the short side divided by 4.08. Example: short side 720 gives 176.47.
		float controlRadius = (LayoutManager.getShortSide() / 4.08f);
		float controlWidth = controlRadius;

		// The start x lies one cell left of 0, plus half the width left over after whole cells,
		// which centres the grid. Example: width 720, cell 176.47: 720 % 176.47 = 14.12, so x
		// starts at -169.41; canPlaceLevel rejects that partial cell, so it becomes a tile.
		float controlSizeHint = -controlWidth + ((LayoutManager.getWidth()) % (controlWidth)) * 0.5f;
		x = controlSizeHint;
		y = 0;

		BaseControl added = null;

		int idx = 0;
		int idy = 0;
		int row = 0;
		// Each row fills cells until x reaches the width. Rows 0 and 1 always run. After the row
		// holding the last level, exactly two more rows are filled before the break. With no
		// levels, rows 0 to 2 are filled and then the loop stops.
		do {
			// rows since the last one that held a level
			++idy;

			while (x < LayoutManager.getWidth()) {

				if (idx < levels.size && canPlaceLevel(row, x, x + controlWidth)) {

					LevelIconControl level = new LevelIconControl(this, levels.get(idx), controlWidth, theme);
					added = level;

					// The selector is moved to each level with jars achieved, so it ends on the
					// last such level in layout order.
					if (level.getLevel().hasJarsAchieved()) {
						selector.setX(x + (added.getWidth() * 0.5f));
						selector.setY(y + (added.getHeight() * 0.5f));
					}

					levelButtons.add(level);
					++idx;
					idy = 0;

				} else {
					// we need to place a locked icon
					BaseControl control = new SpriteControl(this, idx == levels.size ? theme.endRegion : Assets.lockedLevelRegion, controlWidth);
					added = control;
					fixedControls.add(control);
				}

				controls.add(added);
				added.setPosition(x, y);
				addControl(added);

				x += controlWidth;
			}

			// reset the X ready for the next row
			if (row <= 1 || idy <= 1) {
				x = controlSizeHint;

				// stagger every other row
				if (row % 2 == 0) {
					// The check uses the row number before it is incremented, so the row after
					// each even row starts half a cell further left. Example: -169.41 becomes
					// -257.65 for a 176.47 cell.
					x -= controlWidth * 0.5f;
				}

				// Rows step down by 82% of the last tile's height, so staggered rows overlap; y
				// grows more negative going down.
				y -= added.getHeight() * 0.82f;

				++row;
			} else
				break;

		} while (true);

		// Bounds are updated before highlighting; friend markers are added only while the platform
		// is connected.
		updateBounds();
		highlightCurrentLevel(); // highlight the current level
		if (MileLiaGame.getPlatform().isConnected()) {
			updateUserProgress();
		}
	}

	/**
	 * The layout is frozen so that each removal does not trigger a relayout, and
	 * unfreezeLayout(false) releases it afterwards.
	 */
	public final void clearLevels() {
		freezeLayout();

		Iterator<BaseControl> it = controls.iterator();
		while (it.hasNext()) {
			removeControl(it.next());
		}
		controls.clear();

		if (levelModel != null) {
			levelModel.remove();
		}
		levelButtons.clear();

		unfreezeLayout(false);
	}

	@Override
	public boolean keyDown(int keycode_in) {
		boolean handled = super.keyDown(keycode_in);
		if (!handled) {
			// This returns true only when it performs the back navigation itself; every other path
			// returns false.
			if (keycode_in == Input.Keys.BACK || keycode_in == Input.Keys.DPAD_LEFT) {
				LevelTypeSelectionScreen.openLevelSelect(false);
				return true;
			}
		}
		return false;
	}

	public String getLeaderboardId() {
		return "YOUR_LEADERBOARD_ID";
	}

	/**
	 * Linear search by level id; returns null when no icon matches.
	 */
	public final LevelIconControl findLevelButton(int levelId) {
		for (int i = 0, n = levelButtons.size; i < n; ++i)
			if (levelButtons.get(i).getLevel().levelId == levelId)
				return levelButtons.get(i);

		return null;
	}

	@Override
	public void onError(String error_in) {
		pendingLevelId = null;
	}

	public LevelStructure.LevelTypeGroup getLevelTypeGroup() {
		return levelTypeGroup;
	}

	/**
	 * For each friend, the icons are scanned in layout order and the last one the friend completed
	 * is kept, so each friend is attached to at most one icon. User levels are keyed by the level
	 * id as a decimal string. Example: completed ids 1, 2 and 5 give 5.
	 */
	public final void updateUserProgress() {
		int id = -1;
		// mark the last completed level of each other user
		Iterator<User> friendIterator = MileLiaGame.getPlatform().getFriends().values().iterator();
		while (friendIterator.hasNext()) {
			User user = friendIterator.next();

			// reset the id
			id = -1;

			// find the last completed level
			for (int j = 0; j < levelButtons.size; ++j) {

				UserLevel level = user.getLevels().get(Integer.toString(levelButtons.get(j).getLevel().levelId));
				if (level != null && level.complete) {
					id = levelButtons.get(j).getLevel().levelId;
				}
			}

			if (id > -1) {
				LevelIconControl found = findLevelButton(id);
				if (found != null) found.addUser(user);
			}
		}
	}

	/**
	 * latest becomes the last unlocked icon, with the first icon counting even when locked. Icons
	 * that are not unlocked get highlight 0. latest gets 0.05 and two selector particles: one
	 * jittered near its top-right corner and one at the exact offset.
	 */
	public void highlightCurrentLevel() {
		LevelIconControl latest = null;

		for (int i = 0; i < levelButtons.size; ++i) {
			if (levelButtons.get(i).getLevel().unlocked || i == 0) {
				latest = levelButtons.get(i);
			} else {
				levelButtons.get(i).setHighlight(0.0f);
			}
		}

		if (latest == null) return;
		latest.setHighlight(0.05f);

		selector.createParticleAt(latest.getRight() - selector.getWidth() * Rng.nextScaledFloat(0.25f),
				latest.getTop() - selector.getHeight() * Rng.nextScaledFloat(0.25f), false);

		selector.spawnParticle((latest.getRight() - selector.getWidth()), (latest.getTop() - selector.getHeight()), true);
	}

	public void moveCursor(int x, int y) {
		// Converts the touch into world space and centres a selector particle on it.
		selector.createParticleAt((x + panX) - selector.getWidth() * 0.5f, (LayoutManager.getHeight() - y) + panY - selector.getHeight() * 0.5f, true);
	}

	@Override
	public void onFadeInComplete() {
		super.onFadeInComplete();

		// show dialog if this is the timed level
		if (levelTypeGroup == LevelStructure.LevelTypeGroup.TIMED) {
			// The timed-group intro dialog appears after fade-in only while the first level's
			// total score is 0.
			if (levels.get(0).getUserLevel().totalScore == 0) {
				IconDialog.show(Assets.beeIconRegion, MileLiaGame.getString("Busy_Bees"), MileLiaGame.getString("The_busy_bees_never_stop"), IconDialog.IconLayout.LEFT, 0.95f, true, true);
			}
		}
	}

	/**
	 * Example: s_in 2 sets sizeBase to 0.6 and both maxSize and scaleBase to 0.06.
	 */
	public void setCursorScale(float s_in) {
		selector.sizeBase = 0.30f * s_in;
		selector.maxSize = selector.scaleBase = 0.03f * (s_in);
	}

	/**
	 * Replaces each icon's Level with a fresh one looked up by id, without rebuilding the layout.
	 */
	public void refreshLevelScores() {
		LevelIconControl icon = null;
		for (int i = 0; i < levelButtons.size; ++i) {
			icon = levelButtons.get(i);
			icon.setLevel(MileLiaGame.getLevels().getLevel(icon.getLevel().levelId));
		}
	}

	/**
	 * For each unlocked icon in order, panY is set to centre that icon vertically and clamped to
	 * [maxPanY, minPanY], so the last unlocked icon wins. Example: height 1280, icon 176 high at y
	 * -1000 gives panY -1552 before clamping.
	 */
	public final void updateScrollBounds() {

		LevelIconControl added;

		for (int i = 0; i < levelButtons.size; ++i) {
			added = levelButtons.get(i);
			if (added.getLevel().unlocked) {
				panY = (added.getY() - ((LayoutManager.getHeight() - added.getHeight()) * 0.5f));

				if (panY < maxPanY) {
					panY = maxPanY;
				} else if (panY > minPanY) {
					panY = minPanY;
				}
			}
		}

	}

	/**
	 * Rows 0 and 1 never hold levels, and a level cell must lie fully within 0 to the screen
	 * width.
	 */
	public final boolean canPlaceLevel(int row, float controlPos, float controlPosEnd) {
		return row >= 2 && controlPos >= 0 && controlPosEnd <= LayoutManager.getWidth();
	}
}
