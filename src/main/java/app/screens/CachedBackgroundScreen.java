/*
 * Draws the screen's static background (scenery, board panel, side or bottom panels and card
 * decorations) once into an off-screen framebuffer and then reuses that texture each frame.
 * drawSnapshot calls renderSnapshot, which rebuilds the framebuffer through createSnapshotTarget,
 * drawBackground and drawOverlay only when the layout size has changed. Layout sizes computed in
 * setViewport (side panel and card sizes) feed the background and decoration drawing. The
 * `_positions` rectangle is the board's area and places the panels and cards.
 */
package app.screens;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.LayoutManager;
import app.device.PreferenceSettings;
import app.text.BlendStack;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

/**
 * Template for screens with a standard background that is rendered
 * into a texture and reused.
 */
public class CachedBackgroundScreen extends DialogScreen {

  /**
   * Cached background render target, owned by this screen; null until the first render or after
   * disposeSnapshot.
   */
  public FrameBuffer snapshot;
  public float sidePanelWidth;
  public float cardWidth, cardHeight, padding;

  /**
   * Releases the framebuffer and ignores any exception from dispose, then always clears the field
   * so the next render rebuilds it.
   */
  public void disposeSnapshot() {
    try {
      if (snapshot != null) snapshot.dispose();
    } catch (Exception ex) {}
    snapshot = null;
  }

  /**
   * Returns the cached texture, rebuilding it with its own batch and camera when none exists or
   * the layout width or height differ from the framebuffer's.
   */
  public Texture renderSnapshot(Rectangle _positions) {
    // Re-render the background only when there is no snapshot of the current size.
		if (snapshot == null || snapshot.getWidth() != LayoutManager.getWidth() || snapshot.getHeight() != LayoutManager.getHeight()) {
			// The screen's renderer must be stopped before binding the framebuffer and drawing
			// with another batch.
			renderer.end();
			FrameBuffer fbo = createSnapshotTarget();
      SpriteBatch batch = new SpriteBatch();
			OrthographicCamera camera = new OrthographicCamera(fbo.getWidth(), fbo.getHeight());
			// Centering the camera on half the framebuffer size puts (0,0) at the bottom-left
			// corner, matching the layout coordinates used by drawBackground.
			camera.position.set(fbo.getWidth() * 0.5f, fbo.getHeight() * 0.5f, 0f);
      camera.update();
      batch.setProjectionMatrix(camera.combined);
      fbo.begin();
			batch.begin();
			// GL_ONE, GL_ONE_MINUS_SRC_ALPHA
			batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			// Clears to opaque black so areas the background leaves undrawn are not left with
			// stale content.
			Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
			// GL_COLOR_BUFFER_BIT
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			drawBackground(batch, _positions);
			drawOverlay(batch);
			batch.end();
			fbo.end();
      batch.dispose();
      // Drawing into the framebuffer changed the GL state, so the screen's viewport and layout
      // sizes are restored before the renderer resumes.
      setViewport(LayoutManager.getWidth(), LayoutManager.getHeight());
			renderer.begin();
		}
		return snapshot.getColorBufferTexture();
	}

	/**
	 * Disposes any previous framebuffer, then allocates one at the current window size and stores
	 * it in snapshot.
	 */
	public final FrameBuffer createSnapshotTarget() {
		if (snapshot != null) disposeSnapshot();
		try {
			snapshot = new FrameBuffer(Pixmap.Format.RGB888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
		} catch (Exception ex) {
			// If the RGB888 framebuffer cannot be created, a lower-precision RGB565 one is used
			// instead.
			snapshot = new FrameBuffer(Pixmap.Format.RGB565, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
		}
    return snapshot;
	}

	/**
	 * Hook for subclasses to draw extra content into the snapshot after the background; does
	 * nothing by default.
	 */
	public void drawOverlay(SpriteBatch _batch) {}

	/**
	 * Opaque layers are drawn with blending off and translucent ones with it on; the order is
	 * scenery, decorations, board panel, bottom panel, then side panels.
	 */
	public final void drawBackground(SpriteBatch _batch, Rectangle _positions) {
		_batch.disableBlending();
		if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
      // In landscape the region is stretched to twice the screen height and shifted down by one
      // height, so only its upper half is visible.
      _batch.draw(Assets.backgroundRegion, 0f, -LayoutManager.getHeight(), LayoutManager.getWidth(), LayoutManager.getHeight() * 2f);
		} else {
			_batch.draw(Assets.backgroundRegion, 0f, 0f, LayoutManager.getWidth(), LayoutManager.getHeight());
    }
    _batch.enableBlending();
    drawDecorations(_batch, _positions);
    _batch.disableBlending();
    // Left-handed: the panel spans from the left edge to the board's right edge; otherwise from
    // the board's left edge to the screen's right edge.
    if (PreferenceSettings.isLeftHanded()) {
      _batch.draw(Assets.boardPanelRegion, 0, _positions.y, _positions.x + _positions.width, _positions.height);
    } else {
      _batch.draw(Assets.boardPanelRegion, _positions.x, _positions.y, LayoutManager.getWidth() - _positions.x, _positions.height);
    }
    if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.PORTRAIT) {
      _batch.draw(Assets.bottomPanelRegion, 0f, 0f, LayoutManager.getWidth(), _positions.y);
    }
    _batch.enableBlending();
    if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
      _batch.draw(Assets.leftPanelRegion, 0f, 0f, sidePanelWidth, LayoutManager.getHeight());
      // The right panel starts half a cell left of the board's right edge unless sidePanelWidth is
      // smaller, e.g. width 1000, board ending at 900, cell 40, panel 150: min(150, 120) puts it
      // at x = 880.
      _batch.draw(Assets.rightPanelRegion,
          LayoutManager.getWidth() - Math.min(sidePanelWidth, LayoutManager.getWidth() - (_positions.x + _positions.width) + (LetterGridControl.cellWidth * 0.5f)),
          0f,
          sidePanelWidth,
          LayoutManager.getHeight());
    }
  }

  @Override
  public void setViewport(int _width, int _height) {
    super.setViewport(_width, _height);
    // Panel and card sizes depend on the screen size, so they are recomputed on every resize
    // before the next snapshot uses them.
    sidePanelWidth = LayoutManager.convertHeight(LayoutManager.getHeight(),Assets.leftPanelRegion);
    cardWidth = LayoutManager.toMinPixels(0.40f);
    cardHeight = LayoutManager.convertWidth(cardWidth, Assets.cardRegion);
    padding = LayoutManager.toMinPixels(0.1f);
  }

  /**
   * Framebuffer textures are stored upside down, so the texture is drawn with the vertical flip
   * set; blending is off because the RGB snapshot is fully opaque.
   */
  public void drawSnapshot(Rectangle _positions) {
		Texture texture = renderSnapshot(_positions);
		renderer.disableBlending();
		renderer.draw(texture, 0f, 0f, LayoutManager.getWidth(), LayoutManager.getHeight(), 0, 0, texture.getWidth(), texture.getHeight(), false, true);
		renderer.enableBlending();
  }

  public final void drawDecorations(SpriteBatch _batch, Rectangle _positions) {
    // Sets blend preset 2 for the card decorations; the matching popBlendFunc at the end restores
    // the previous blend function.
    BlendStack.setBlendPreset(_batch, 2);
		if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
      if (PreferenceSettings.isLeftHanded()) {
      // Left-handed landscape places the two cards to the right of the board width, one at 80% and
      // a larger (1.3×) one at 50% of the board height.
      _batch.draw(Assets.cardRegion,
          _positions.width + ((LayoutManager.getWidth() - _positions.width) * 0.45f),
        _positions.getHeight() * 0.80f,
          cardWidth,
          cardHeight);
      _batch.draw(Assets.cardRegion,
          _positions.width,
        _positions.getHeight() * 0.5f,
          cardWidth * 1.3f,
          cardHeight * 1.3f);
      } else {
        _batch.draw(Assets.cardRegion,
            (_positions.x) * 0.45f,
          _positions.getHeight() * 0.8f,
          cardWidth,
          cardHeight); 
        _batch.draw(Assets.cardRegion,
            0f,
          _positions.getHeight() * 0.5f,
            cardWidth * 1.3f,
            cardHeight * 1.3f);
      }
    } else {
			// Portrait places one card just above the board's top edge and a 1.2× card near the
			// top-right corner.
			_batch.draw(Assets.cardRegion,
					cardHeight * 0.66f,
          _positions.y + _positions.getHeight(),
          cardWidth,
          cardHeight);
			_batch.draw(Assets.cardRegion,
          LayoutManager.getWidth() - (cardWidth * 1.3f),
          LayoutManager.getHeight() - (cardHeight * 1.3f),
          cardWidth * 1.2f,
          cardHeight * 1.2f);
    }
    BlendStack.popBlendFunc(_batch);
	}

}
