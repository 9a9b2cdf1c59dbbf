/*
 * Renders each bubble look (base sprite, tier-coloured letter, optional water or ice cover) into
 * shared offscreen frame-buffer pages and returns TextureRegions that point into them.
 * getBlockRegion and getCachedRegion build a string key and return a stored region when there is
 * one; otherwise getRegion calls renderBubble, which packs the drawing row by row into the newest
 * page from obtainPage and advances the shared cursorX, cursorY and rowHeight. All state is
 * static, so every caller shares one atlas, and rendering makes GL calls that need a live context.
 * dispose frees the pages and the internal batch and resets the cursor.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.brarito.letterGrid.Bubble;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import java.util.HashMap;

import app.text.BatchHelper;
import app.text.OutlinedFont;
import json.objects.storage.level.AttachedCoverType;
import json.objects.storage.level.BubbleType;

public class BubbleTextureCache {

	/**
	 * When false, getCachedRegion returns only regions already stored, and renderBubble draws
	 * nothing and returns null.
	 */
	public static boolean cacheEnabled = true;

	/**
	 * Internal batch used only for drawing into pages; obtainPage creates it on first use with a
	 * size of 100 and sets its projection to each new page.
	 */
	public static SpriteBatch batch;

	//letter colors by tier
	public static final Color colorTier3 = new Color(-1643442177);
	public static final Color colorTier2 = new Color(-1874263041);
	public static final Color colorTier1 = new Color(5777151);
	public static final Color colorTier0 = new Color(4882687);

	/**
	 * Keys come from buildKey; getCachedRegion stores null results too, and containsKey counts
	 * them as hits.
	 */
	public static final HashMap<String, TextureRegion> regionCache = new HashMap<>();

	/**
	 * cursorX and cursorY mark the lower-left corner of the next slot on the current page, and
	 * rowHeight marks the top edge of the tallest slot in the current row, where the next row
	 * starts; starting at 1 leaves a one-pixel border.
	 */
	public static int cursorX = 1;
	public static int cursorY = 1;
	public static int rowHeight = 0;

	/**
	 * Every page created so far, in order; the last one is the page being filled.
	 */
	public static final Array<FrameBuffer> buffers = new Array<>(true, 16);

	public static void putRegion(String key, TextureRegion region) {
		regionCache.put(key, region);
	}

	public static void dispose() {
		//dispose all buffers
		for (int i = 0; i < buffers.size; i++) {
			// Each buffer is disposed in its own try, so one failure does not stop the rest;
			// cached regions point into these textures, which is why the cache is cleared with
			// them.
			try { buffers.get(i).dispose(); } catch (Exception ignored) {}
		}
		buffers.clear();

		//clear region cache
		regionCache.clear();


		resetCursor();

		//dispose batch
		if (batch != null) {
			batch.dispose(); batch = null;
		}
	}

	public static TextureRegion getRegion(
		SpriteBatch batch,
		String text,
		BubbleType bubbleType,
		AttachedCoverType coverType,
		float bubbleSize
	) {

		//needs char of text
		if (text == null) {
			// Null text yields null before any drawing; any other text always renders a new
			// region, because only getCachedRegion looks in the cache.
			return null;
		}

		//cache miss
		return renderBubble(
			batch,
			text,
			bubbleType,
			coverType,
			bubbleSize
		);
	}


	//helpers

	public static String buildKey(String text, BubbleType bubbleType, AttachedCoverType coverType, float bubbleSize) {
		// For example, text "A", type BLANK, cover WATER and size 1f give "A_BLANK_WATER_1.0", so
		// each bubble size gets its own entry; a null enum throws NullPointerException.
		return text + "_" + bubbleType.toString() + "_" + coverType.toString() + "_" + bubbleSize;
	}

	/**
	 * Special bubble types map straight to their sprite, and TARGET and STEEL_TARGET pick a sprite
	 * by the alphabet tier of the first character; text must be non-empty because of charAt(0).
	 */
	public static TextureRegion getBaseRegion(String text, BubbleType bubbleType) {
		switch (bubbleType) {
			case BLANK:          return MileLiaGame.getAssets().blank;
			case HONEY:          return MileLiaGame.getAssets().honey;
			case DIAMOND:        return MileLiaGame.getAssets().diamond;
			case BOMB_8:         return MileLiaGame.getAssets().bomb8;
			case BOMB_4:         return MileLiaGame.getAssets().bomb4;
			case BOMB_HORIZ:     return MileLiaGame.getAssets().bombHoriz;
			case BOMB_VERT:      return MileLiaGame.getAssets().bombVert;
			case BOMB_8_HORIZ:   return MileLiaGame.getAssets().bomb8Horiz;
			case BOMB_8_VERT:    return MileLiaGame.getAssets().bomb8Vert;
			case BOMB_NUKE:      return MileLiaGame.getAssets().bombNuke;
			case BOMB_HORIZ_VERT:      return MileLiaGame.getAssets().bombHorizVert;
			case EXPLODE_RED:      return MileLiaGame.getAssets().explodeRed;
			case RED_TO_BOMB:      return MileLiaGame.getAssets().redToBomb;
			case BOMB_8_HORIZ_VERT: return MileLiaGame.getAssets().bomb8HorizVert;
			case BOMB_LINES:		return MileLiaGame.getAssets().bombLines;
			case BOMB_RED_LINES:		return MileLiaGame.getAssets().bombRedLines;
			case TARGET:            switch (MileLiaGame.getAlphabet().getTier(text.charAt(0))) {
										case 0: return MileLiaGame.getAssets().target0;
										case 1: return MileLiaGame.getAssets().target1;
										case 2: return MileLiaGame.getAssets().target2;
										case 3: return MileLiaGame.getAssets().target3;
									}
			case STEEL_TARGET:      switch (MileLiaGame.getAlphabet().getTier(text.charAt(0))) {
										case 0: return MileLiaGame.getAssets().steel0;
										case 1: return MileLiaGame.getAssets().steel1;
										case 2: return MileLiaGame.getAssets().steel2;
										case 3: return MileLiaGame.getAssets().steel3;
									}
		}

		// Other bubbles showing '?' use the question sprite whatever the tier.
		switch(text.charAt(0)) {
			case '?': return MileLiaGame.getAssets().question;
		}

		switch (MileLiaGame.getAlphabet().getTier(text.charAt(0))) {
			case 0: return MileLiaGame.getAssets().letter0;
			case 1: return MileLiaGame.getAssets().letter1;
			case 2: return MileLiaGame.getAssets().letter2;
			case 3: return MileLiaGame.getAssets().letter3;
		}

		// A tier outside 0 to 3 falls back to the tier-3 letter sprite.
		return MileLiaGame.getAssets().letter3;
	}


	public static TextureRegion getBlockRegion(
		SpriteBatch batch,
		LetterBlock block,
		float bubbleSize
	) {
		// Reads text, type and cover from the block's bubble and goes through the cache.
		return getCachedRegion(
			batch,
			block.getLetterText(),
			block.bubble.getType(),
			block.bubble.getCoverType(),
			bubbleSize
		);
	}


	public static TextureRegion getCachedRegion(
		SpriteBatch batch,
		String text,
		BubbleType bubbleType,
		AttachedCoverType coverType,
		float bubbleSize
	) {
		String key = buildKey(text, bubbleType, coverType, bubbleSize);
		// The lookup runs before the cacheEnabled check, so regions already stored stay reachable
		// after caching is turned off.
		if (regionCache.containsKey(key)) {
			return regionCache.get(key);
		}

		if (!cacheEnabled) {
			return null;
		}

		TextureRegion region = getRegion(batch, text, bubbleType, coverType, bubbleSize);
		regionCache.put(key, region);
		return region;
	}

	public static TextureRegion getCoverRegion(BubbleType bubbleType, AttachedCoverType coverType) {
		// WATER and ICE each have a target variant chosen by bubbleType.isTarget(); any other
		// cover gives null, and then no cover is drawn.
		switch (coverType) {
			case WATER: return bubbleType.isTarget() ? MileLiaGame.getAssets().waterTarget : MileLiaGame.getAssets().water;
			case ICE:   return bubbleType.isTarget() ? MileLiaGame.getAssets().iceTarget   : MileLiaGame.getAssets().ice;
		}
		return null;
	}

	public static FrameBuffer obtainPage(boolean newPage) {
		if (batch == null) {
			batch = new SpriteBatch(100);
		}

		// Returns the last page, creating one first when newPage is true or when no page exists
		// yet.
		if (newPage || buffers.size == 0) {
			FrameBuffer rt = null;
			try {
				rt = new FrameBuffer(Pixmap.Format.RGBA8888, pageSize(), pageSize(), false);
			} catch (Exception e) {
				// If an RGBA8888 buffer cannot be created, an RGBA4444 one of the same size is
				// tried.
				rt = new FrameBuffer(Pixmap.Format.RGBA4444, pageSize(), pageSize(), false);
			}

			rt.begin();

			//clear full buffer, not scissor constrained
			boolean medianScissorEnabled = Gdx.gl20.glIsEnabled(GL20.GL_SCISSOR_TEST);
			// The earlier scissor state is recorded so that scissoring is turned back on only if
			// it was on before the clear.
			if (medianScissorEnabled) {
				Gdx.gl20.glDisable(GL20.GL_SCISSOR_TEST);
			}

			Gdx.gl20.glClearColor(0, 0, 0, 0);
			Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

			rt.end();

			if (medianScissorEnabled) {
				Gdx.gl20.glEnable(GL20.GL_SCISSOR_TEST);
			}

			buffers.add(rt);

			// Linear filtering smooths regions that are drawn scaled.
			rt.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

			//projection matching the page, once per page
			OrthographicCamera cameraMatrix = new OrthographicCamera(
				(float) rt.getWidth(),
				(float) rt.getHeight()
			);

			// Centring the camera on the page maps batch coordinates one to one onto page pixels,
			// with (0,0) at the lower-left corner.
			cameraMatrix.position.set(
				rt.getWidth() * 0.5f,
				rt.getHeight() * 0.5f,
				0.0f
			);

			cameraMatrix.update();
			batch.setProjectionMatrix(cameraMatrix.combined);
		}
		return buffers.get(buffers.size - 1);
	}

	public static int pageSize() {
		// Pages are square; the side is read on each call, so packing checks and new pages follow
		// the current short side.
		return LayoutManager.getShortSide();
	}



	public static Color letterColor(char letter) {
		switch (MileLiaGame.getAlphabet().getTier(letter)) {
			case 3: return colorTier3;
			case 2: return colorTier2;
			case 1: return colorTier1;
			case 0: return colorTier0;
		}

		// Any tier outside 0 to 3 gives black.
		return Color.BLACK;
	}

	// renders a bubble with its letter and cover into the current page and records the region
	public static TextureRegion renderBubble(
		SpriteBatch callerBatch,
		String text,
		BubbleType bubbleType,
		AttachedCoverType coverType,
		float bubbleSize
				) {

		//only if enabled
		if (!cacheEnabled) {
			return null;
		}

		// When callerBatch.isDrawing() holds, callerBatch.end() is called now and vboMode makes the matching
		// callerBatch.begin() run just before returning.
		boolean vboMode = false;

		if (callerBatch != null) {
			if (callerBatch.isDrawing()) {
				callerBatch.end();
				vboMode = true;
			}
		}

		OutlinedFont outlinedFont = MileLiaGame.getAssets().outlinedFont;

		outlinedFont.setStyle(UiStyles.bannerStyle);

		//bubble drawable & cover drawable if needed
		TextureRegion bubbleRegion = getBaseRegion(text, bubbleType);
		TextureRegion coverRegion = getCoverRegion(bubbleType, coverType);

		int bubbleWidth = (int)LayoutManager.scaleFromBaseHeight(bubbleRegion.getRegionWidth() * bubbleSize) ;
		// Each size is the sprite's region size times bubbleSize, scaled by scaleFromBaseHeight
		// and truncated to whole pixels.
		int bubbleHeight = (int) LayoutManager.scaleFromBaseHeight(bubbleRegion.getRegionHeight() * bubbleSize);

		//bubble cover adjustment
		float coverYOffset = 0f;
		float coverXOffset = 0f;
		int coverWidth = 0;
		int coverHeight = 0;

		if (coverRegion != null) {
			coverWidth = (int) LayoutManager.scaleFromBaseHeight(coverRegion.getRegionWidth() * bubbleSize);
			coverHeight = (int) LayoutManager.scaleFromBaseHeight(coverRegion.getRegionHeight() * bubbleSize);

			//bubble type specific offsets
			coverYOffset = LayoutManager.scaleFromBaseHeight(Bubble.getFallSpeed(bubbleType));
			coverXOffset = LayoutManager.scaleFromBaseHeight(Bubble.getLift(bubbleType));
		}

		//a cover shorter than the bubble is offset the other way
		if (coverHeight > 1 && coverHeight < bubbleHeight) {
			// A non-negative offset moves the bubble and letter, and a negative one moves the
			// cover instead, because the draws below take the >= 0 or <= 0 side. With an offset of
			// 4 and a cover 40 tall over a bubble 50 tall, the offset becomes -4, so the cover is
			// drawn 4 pixels higher and the bubble stays in place; coverHeight > 1 leaves the
			// no-cover case alone.
			coverYOffset *= -1;
		}

		char chra = text.charAt(0);

		int page_w = Math.max(bubbleWidth, coverWidth);
		// The slot takes the larger of bubble and cover in each direction, so both fit centred in
		// it.
		int page_h = Math.max(bubbleHeight, coverHeight);

		//move to the next row, or to a new page when the bubble doesn't fit

		if (cursorX + page_w + 1 > pageSize() || cursorY + page_h + 1 > pageSize()) {

			//start new row
			cursorX = 1;
			// The +1 keeps a pixel of gap. On a 1080 page, cursorX 1000 with page_w 100 gives 1101
			// > 1080, so the slot moves to x = 1 on a new row at rowHeight + 1; if the height
			// still does not fit there, a fresh page starts at (1,1).
			cursorY = rowHeight + 1;

			//page full
			if (cursorY + page_h + 1 > pageSize()) {
				//make page
				cursorX = cursorY = 1;
				rowHeight = 1;

				obtainPage(true);
			}
		}

		// Returns the current page and creates the first one if none exists, which also creates
		// batch before batch.begin below.
		FrameBuffer frame = obtainPage(false);
		frame.begin();

		boolean bl_frOd = false;
		if (bl_frOd = Gdx.gl20.glIsEnabled(GL20.GL_SCISSOR_TEST)) {
			Gdx.gl20.glDisable(GL20.GL_SCISSOR_TEST);
		}

		//1. draw bubble region
		batch.begin();
		// Flips only when the shared region is not already Y-flipped, so afterwards it always is,
		// and the flip persists in the asset; the letter draws below are flipped too.
		bubbleRegion.flip(false, !bubbleRegion.isFlipY());

		// With blending off, the sprite's pixels, alpha included, replace the cleared page content
		// directly.
		batch.disableBlending();

		batch.draw(bubbleRegion,
			(coverXOffset >= 0 ? coverXOffset: 0) + (cursorX + (page_w - bubbleWidth) * .5f),
			(coverYOffset >= 0 ? coverYOffset: 0) + (cursorY + (page_h - bubbleHeight) * .5f),
			bubbleWidth, bubbleHeight);

		batch.enableBlending();

		//letter glyph
		if (MileLiaGame.getAlphabet().hasLetter(chra)) {
			// The 1.7 scale stays set on the shared font data after this call. For example, a
			// glyph 40 wide at scale 1.7 on a short side of 1080 with bubbleSize 1 is drawn 68
			// pixels wide.
			outlinedFont.font.getData()
				.setScale(1.7f);
			com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph glyph =
				outlinedFont.font.getData()
					.getGlyph(text.charAt(0));

			float glyphWidth =  (glyph.width
				* outlinedFont.font.getScaleX()
				* LayoutManager.getShortSide() / 1080f * bubbleSize);

			float glyphHeight = (glyph.height
				* outlinedFont.font.getScaleY()
				* LayoutManager.getShortSide() / 1080f * bubbleSize);
			batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

			batch.setShader(MileLiaGame.getShaders().getFontShader());
			BatchHelper.resetGlState(batch);

			MileLiaGame.getShaders().getFontShader()
				.setUniformf("u_boldness", 0.15f)
			;

			// Smoothing is 1/font.getScaleY() divided by 5 under water, 2 under ice, 20 otherwise; with
			// font.getScaleY() of 2 that is 0.1, 0.25 or 0.025.
			if (coverType == AttachedCoverType.WATER) {
				MileLiaGame.getShaders().getFontShader()
					.setUniformf("u_smoothing", 1f / outlinedFont.font.getScaleY() / 5f)
				;
			}
			else if (coverType == AttachedCoverType.ICE) {
				MileLiaGame.getShaders().getFontShader()
					.setUniformf("u_smoothing", 1f / outlinedFont.font.getScaleY() / 2f)
				;
			}
			else {
				MileLiaGame.getShaders().getFontShader()
					.setUniformf("u_smoothing", 1f / outlinedFont.font.getScaleY() / 20f)
				;
			}

			batch.setColor(letterColor(text.charAt(0)));

			// The letter is drawn twice in its tier colour, once raised by toMinPixels(0.003 *
			// bubbleSize) and once lowered by toMinPixels(0.0035 * bubbleSize), with boldness
			// 0.15.
			batch.draw((outlinedFont.font.getRegion()).getTexture(),
				cursorX + (page_w - glyphWidth) * .5f
					+ (coverXOffset >= 0 ? coverXOffset: 0),
		  cursorY + (page_h - glyphHeight) * .5f
			+ LayoutManager.toMinPixels(0.003f * bubbleSize)
			+ (coverYOffset >= 0 ? coverYOffset : 0),
				glyphWidth, glyphHeight,

				// Source rect in pixels (x, y, width, height)
			glyph.srcX, glyph.srcY,
				glyph.width, glyph.height,

				// flip x, flip y
				false, true);

			batch.draw((outlinedFont.font.getRegion()).getTexture(),
				cursorX + (page_w - glyphWidth) * .5f
					+ (coverXOffset >= 0 ? coverXOffset: 0),
		  cursorY + (page_h - glyphHeight) * .5f
			- LayoutManager.toMinPixels(0.0035f * bubbleSize)
			+ (coverYOffset >= 0 ? coverYOffset : 0),
				glyphWidth, glyphHeight,

				// Source rect in pixels (x, y, width, height)
			glyph.srcX, glyph.srcY,
				glyph.width, glyph.height,

				// flip x, flip y
				false, true);

			BatchHelper.resetGlState(batch);

			MileLiaGame.getShaders().getFontShader()
				.setUniformf("u_boldness", 0.08f);

			batch.setColor(Color.WHITE);

			// A white pass with the lower boldness of 0.08 is laid over the lowered coloured copy.
			batch.draw((outlinedFont.font.getRegion()).getTexture(),
					cursorX + (page_w - glyphWidth) * .5f
						+ (coverXOffset >= 0 ? coverXOffset: 0),
		  			cursorY + (page_h - glyphHeight) * .5f
						- LayoutManager.toMinPixels(0.0035f * bubbleSize)
						+ (coverYOffset >= 0 ? coverYOffset : 0),
					glyphWidth, glyphHeight,
					glyph.srcX, glyph.srcY,
					glyph.width, glyph.height,
					false, true);

			// Clearing the shader sends later draws, the cover included, through the default
			// shader.
			batch.setShader(null);

			batch.setBlendFunction(GL20.GL_ONE
, GL20.GL_ONE_MINUS_SRC_ALPHA
				);
		}

		//2. draw cover region
		if (coverRegion != null) {
			// The cover gets the same Y flip as the bubble sprite.
			coverRegion.flip(false, !coverRegion.isFlipY());

			batch.draw(coverRegion,
				cursorX + (page_w - coverWidth) * .5f + (coverXOffset <= 0 ? -coverXOffset : 0),
				cursorY + (page_h - coverHeight) * .5f + (coverYOffset <= 0 ? -coverYOffset : 0),
				coverWidth, coverHeight);
		}

		//finish drawing into the page
		batch.end();

		frame.end();

		if (bl_frOd) {
			// Scissoring is turned back on only if it was on before drawing.
			Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		}

		// The region covers the whole slot in page pixel coordinates, cover and offsets included.
		TextureRegion red = new TextureRegion(
			frame.getColorBufferTexture(),
			cursorX, cursorY,
			page_w,
			page_h
		);

		putRegion(text, red);

		// Advances past this slot. For a slot at cursorY 1 with page_h 120, rowHeight becomes at
		// least 121, so the next row starts at y = 122.
		cursorX += page_w;

		rowHeight = Math.max(rowHeight, cursorY + page_h);

		if (vboMode) {
			// Resumes the caller's batch so it is drawing again, as it was before the call; its
			// projection was never changed.
			callerBatch.begin();
		}

		return red;
	}

	public static void resetCursor() {
		//reset cursor
		cursorX = 1;
		cursorY = 1;
		// Restarts packing at (1,1); dispose calls this after freeing the pages.
		rowHeight = 1;
	}

}
