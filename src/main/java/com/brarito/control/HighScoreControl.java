/*
 * Shows the completed high scores of the current user and their friends for one level, in a
 * scrollable panel docked beside a parent dialog. loadScores and addEntry build a sorted entry
 * list, and the constructor then runs initLayout to size the panel, lay it out, detach it, decide
 * its visibility and compute scroll limits. In portrait layout (a portrait device, or
 * forcePortrait) the rows run left to right and scroll on X; otherwise they run top to bottom and
 * scroll on Y. drawEntries walks the rows, skips those outside the panel, and draws avatar, medal,
 * rank, score and name. Closing is left to the owner: requestClose only sets a flag, and canClose
 * defers to the parent dialog.
 */
package com.brarito.control;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.LayoutManager.LayoutType;
import com.brarito.milelia.MileLiaGame;

import app.assets.UiStyles;
import com.badlogic.gdx.Gdx;
import app.screens.BaseMultiplayerScreen;
import app.screens.DialogScreen;
import app.text.OutlinedFont;
import json.objects.storage.HighScoreEntry;
import json.objects.storage.User;
import json.objects.storage.UserLevel;

public class HighScoreControl extends ScrollableDialog {

	public final OutlinedFont fnt = MileLiaGame.getAssets().font;
	/**Whether to use portrait layout in landscape mode*/
	public boolean forcePortrait = false;
	/**Y offset of the first row from the top, passed to LayoutManager.toMinPixels*/
	public float headerOffset = 0.03f;
	/**When false, the dialog body is not drawn*/
	public boolean drawEnabled = true;
	
	public final Dialog parentDialog;
	public Array<HighScoreEntry> entries;
	public float rowSpacing, iconSize, medalSize, margin, maxScroll;
	/** Set by requestClose; the panel's owner closes it. */
	public boolean closeRequested;
	/** Scroll speed in pixels per second when moving to a row. */
	public float scrollSpeed = LayoutManager.getUnitSize() * 4;
	
	public HighScoreControl(DialogScreen scr, Integer levelId, Dialog parent) {
		this(scr, loadScores(Integer.toString(levelId)), parent);
	}
	
	/**Collects the completed high scores of the user and friends for the specified levelId*/
	public static Array<HighScoreEntry> loadScores(String levelId) {
		// An ordered array with an initial capacity of 16.
		Array<HighScoreEntry> scores = new Array<HighScoreEntry>(true,16);
		UserLevel ul = MileLiaGame.getSocialManager().getCurrentUser().getLevels().get(levelId);
		// The current user's entry goes in first, then one entry per friend; the sort below uses
		// HighScoreEntry's own ordering.
		HighScoreControl.addEntry(MileLiaGame.getSocialManager().getCurrentUser().getFacebookId(), MileLiaGame.getSocialManager().getCurrentUser().getFirstName(), MileLiaGame.getSocialManager().getCurrentUser().getLanguage(),ul,scores);
		//loop through friends
		for (User u : MileLiaGame.getSocialManager().getFriends().values()) {
			ul = u.getLevels().get(levelId);
			HighScoreControl.addEntry(u.getFacebookId(),u.getFirstName(),u.getLanguage(),ul,scores);
		}
		scores.sort();
		return scores;
	}

	public static void addEntry(String data, String name, String language, UserLevel level, Array<HighScoreEntry> scores) {
		// A level record is skipped when it is missing, has a zero or negative high score, or is
		// not complete.
		if (level != null && level.highScore > 0 && level.complete) {
			HighScoreEntry e = new HighScoreEntry();
			e.name = name;
			e.data = data;
			e.score = level.highScore;
			e.language = language;
			scores.add(e);
		}
	}
	
	public final void initLayout() {
		updateLayoutSizes();
		layout();
		setAttached(false);
		updateVisibility();
		updateScrollLimits();
		// The scroll starts at the upper X limit, which in portrait layout is minus the horizontal
		// inset.
		offsetX = maxOffsetX;
	}
	
	public HighScoreControl(DialogScreen scr, Array<HighScoreEntry> scores, Dialog parent) {
		super(scr, MileLiaGame.getAssets().panelBackground, 1f, 1f);
		parentDialog = parent;
		entries = scores;
		initLayout();
	}
	
	@Override
	public void onClosed() {
		super.onClosed();
	}
	
	@Override
	public void requestClose() {
		closeRequested = true;
	}
	
	public float getHeaderY() {
		return getTop() - LayoutManager.toMinPixels(headerOffset);
	}
	
	public float getIconScale() {
		return isPortraitLayout() ? 0.28f : 0.5f;
	}
	
	public boolean isPortraitLayout() {
		return LayoutManager.getLayoutType() == LayoutType.PORTRAIT || forcePortrait;
	}
	
	public void setScores(Array<HighScoreEntry> scores) {
		entries = scores;
		updateVisibility();
		updateScrollLimits();
	}
	
	/**Positions this control beside the parent dialog*/
	public void positionAtDialog() {
		// dw is how far the parent dialog is from its target posX, so this panel follows the
		// parent while it slides.
		float dw = Math.abs(parentDialog.getX()-parentDialog.posX);
		if (LayoutManager.getLayoutType() == LayoutType.LANDSCAPE) {
			// In landscape the panel sits left of the parent and overlaps it by 13% of its own
			// width, vertically centred on it.
			setX(parentDialog.getX() - getWidth()*0.87f + dw);
			setY(parentDialog.getY() + (parentDialog.getHeight()-getHeight())*0.5f);
		} else {
			setX(parentDialog.getX() + (parentDialog.getWidth()-getWidth())*0.5f);
			// Otherwise it is centred horizontally, with its bottom 22% of its own height below
			// the parent's top.
			setY(parentDialog.getTop() - getHeight()*0.22f -dw);
		}
	}
	
	@Override
	public CloseDirection getCloseDirection() {
		return CloseDirection.NONE;
	}
	
	public void updateScrollLimits() {
		// Scores may arrive later through loadScoresAsync, so there may be no list yet.
		if (entries == null) return;
		if (isPortraitLayout()) {
			maxOffsetX = -insetX;
			// Landscape with forcePortrait set shows three rows across, and a true portrait screen
			// shows two.
			int show = LayoutManager.getLayoutType() == LayoutType.LANDSCAPE ? 3 : 2;
			// With 5 entries and 2 shown, the limit is 3 × rowSpacing; with fewer entries than
			// shown it falls back to maxOffsetX.
			minOffsetX = Math.max(entries.size*rowSpacing - rowSpacing*show, maxOffsetX);
			maxOffsetY = 0;
		} else {
			minOffsetX = 0;
			// Example: height 600, rowSpacing 100 and 8 entries give 600 − 800 = −200, unless
			// minOffsetY is lower.
			maxOffsetY = Math.min(-entries.size * rowSpacing + getHeight(), minOffsetY);
		}
	}
	
	public final void updateLayoutSizes() {
		boolean portrait = isPortraitLayout();
		if (portrait) {
			// Multiplayer screens use a fixed, shorter 0.2 size in place of the layout-dependent
			// one.
			setHeight(LayoutManager.toMinPixels(this.screen instanceof BaseMultiplayerScreen ? 0.2f : getIconScale()));
			setWidth(LayoutManager.toMinPixels(0.79120004f));
			scrollX = true; scrollY = false;
			offsetY = 0;
		} else {
			setWidth(LayoutManager.toMinPixels(getIconScale()));
			setHeight(LayoutManager.toMinPixels(this.screen instanceof BaseMultiplayerScreen ? 0.2f : 0.774f));
			scrollX = false; scrollY = true;
			offsetX = 0;
		}
	}
	
	public final void updateVisibility() {
		// The panel shows only with at least one entry, a logged-in user, and a parent that is not
		// a multiplayer result dialog.
		visible = entries != null 
				&& entries.size > 0
				&& MileLiaGame.getSocialManager().isLoggedIn()
				&& entries.size > 0
				&& !(parentDialog instanceof MultiplayerResultDialog);
		if (!visible) {
			setAttached(false);
			// When hidden, the parent dialog is attached in its place.
			if (parentDialog != null) parentDialog.setAttached(true);
		}
	}
	
	public void loadScoresAsync(final Array<HighScoreEntry> entries) {
		//hand the entries over from a posted runnable
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				setEntriesAndRefresh(entries);
			}
		});
	}
	
	private Array<HighScoreEntry> setEntriesAndRefresh(Array<HighScoreEntry> array) {
		entries = array;
		updateVisibility();
		updateScrollLimits();
		return entries;
	}

	@Override
	public void init() {
		super.init();
		// init runs again after a layout change, so every size here is derived anew from the
		// current layout type.
		margin = getMargin();
		setPadding(margin, margin, margin, margin);
		iconSize = LayoutManager.toMinPixels(0.16f);
		medalSize = iconSize * 0.5f;
		updateLayoutSizes();
		if (isPortraitLayout()) {
			rowSpacing = LayoutManager.toMinPixels(0.38f);
			// maxScroll is the width limit used below to fit the score and name text.
			maxScroll = LayoutManager.toMinPixels(0.34199998f) - iconSize;
		} else {
			rowSpacing = LayoutManager.toMinPixels(0.26f);
			maxScroll = getWidth() - iconSize*1.8f;
		}
		updateScrollLimits();
	}

	@Override
	public boolean canClose() {
		if (parentDialog != null) {
			return parentDialog.canClose();
		} else {
			return super.canClose();
		}
	}

	@Override
	public void setY(float newY) {
		super.setY(newY);
	}

	@Override public void playOpenSound() {}
	@Override public void playCloseSound() {}

	@Override
	public void setX(float newX) {
		super.setX(newX);
	}

	@Override
	public void centerOnScreen() {}

	@Override
	public void drawDialog(SpriteBatch batch, float alpha) {
		if (drawEnabled) {
			super.drawDialog(batch,alpha);
		}
	}
	
	@Override
	public void drawScrolledContent(SpriteBatch batch, float alpha) {
		drawEntries(batch);
	}
	
	@Override
	public boolean isWithinBounds(float delta) {
		return super.isWithinBounds(delta);
	}
	
	public final void drawRank(SpriteBatch batch, float x, float y, int place) {
		// Places 0 to 2 show a coloured medal in place of a number; from index 3 the text is
		// place+1, so index 3 draws "4".
		if (place <= 2) return;
		fnt.setStyle(UiStyles.footerStyle);
		// The x offset centres the number over the avatar, which is iconSize wide.
		float textX = x + (iconSize - fnt.layoutText(Integer.toString(place+1)).width)*0.5f;
		fnt.setStyle(UiStyles.footerStyle);
		fnt.drawAligned(batch, Integer.toString(place+1), textX, y - iconSize*0.75f);
	}
		
	public final void drawEntries(SpriteBatch batch) {
		float rowX = getListStartX();
		float rowY = getHeaderY();
		
		for (int i = 0; i < entries.size; ++i) {
			// A row is drawn only if its scrolled rectangle overlaps the panel, with 1.5 icon
			// sizes of extra room above the top.
			boolean cull = !(rowX - offsetX+rowSpacing > getX() && rowX - offsetX < getRight() && rowY - offsetY > getY() && rowY - offsetY < getTop() + iconSize*1.5f);
			if (!cull) {
				/*draw background*/
				batch.draw(BaseControl.assets.avatarBackground, rowX, rowY - iconSize, iconSize, iconSize);
				
				/*draw player image*/
				TextureRegion icon = MileLiaGame.getSocialManager().getProfileImage(entries.get(i).data);
				batch.draw(icon, rowX+iconSize*0.1f, rowY - iconSize*0.88f,iconSize*0.8f, iconSize*0.8f);
	
				/*draw medal*/
		        TextureRegion medal = i <= 2 ? BaseControl.assets.medals[i] : BaseControl.assets.plainMedal;
		        batch.draw(medal,rowX+(iconSize-medalSize)*0.5f,rowY-iconSize-medalSize*0.3f,medalSize,medalSize);
				
				drawEntry(batch,rowX,rowY,i);
			}
			// Rows advance right in portrait layout and down otherwise, whether or not they were
			// drawn.
			if (isPortraitLayout()) rowX += rowSpacing;
			else rowY -= rowSpacing;
		}
	}
	
	public final float getListStartX() {
		return isPortraitLayout() ? getX() : getX() + margin*1.5f;
	}
	
	public final void drawEntry(SpriteBatch batch, float rowX, float rowY, int i) {
		HighScoreEntry e = entries.get(i);
		
		//draw rank #
		drawRank(batch,rowX,rowY,i);
		
		//draw points
		String points = Integer.toString(e.score);
		fnt.setStyle(UiStyles.panelStyle);
		// The score and the name are each fitted to maxScroll and start 1.1 icon sizes right of
		// the row, clear of the avatar.
		fnt.fitWidth(points, maxScroll);
		fnt.drawAligned(batch, points, 
				rowX+iconSize*1.1f, 
				rowY-iconSize*0.05f);
		//draw name
		fnt.setStyle(UiStyles.panelStyleAlt);
		fnt.fitWidth(e.name, maxScroll);
		fnt.drawAligned(batch, e.name, 
				rowX+iconSize*1.1f, 
				rowY-iconSize*0.57f);
		batch.setShader(null);
	}
	
}
