/*
 * Abstract libGDX screen that owns a sprite batch, a camera and an input multiplexer, and runs a
 * fixed per-frame cycle for its subclasses. show creates the batch and installs the multiplexer,
 * and resize builds the camera and points the batch at it, so show must run before resize and
 * resize before render. render updates the screen state and the listeners from
 * MileLiaGame.getListeners, and keeps continuous rendering on only while either asks for more
 * frames. It then draws through updateScreen under a fading black overlay and advances the fade.
 * transitionTo starts a fade-out whose end passes nextScreen to MileLiaGame.instance.dismiss.
 */
package com.brarito.milelia.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.brarito.control.Dialog;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import assets.Assets;
import app.control.FrameListener;
import app.textcache.DynamicTextureCache;
import app.text.BlendStack;
import app.text.GdxUtils;
import app.text.TintedSpriteBatch;

import java.util.Iterator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import core.InputHandler;
import com.badlogic.gdx.InputMultiplexer;

import milelia.multiplayer.MileLiaMultiplayerClient;

public abstract class BaseScreen implements Screen, InputHandler {

    public enum TransitionState {
        FADE_IN,
        NONE,
        FADE_OUT,
    }

    public Assets assets;
    /**
     * The same Assets instance as assets, under the other names the screens read it by
     * (Assets.x reads this field).
     */
    public Assets btnManager;
    public Assets Assets;
    public Dialog dialog = null;

    public TintedSpriteBatch renderer;
    public OrthographicCamera camera;

    public boolean paused;

    /** A paused screen still draws but advances nothing. */
    public boolean isPaused() { return this.paused; }
    public void setPaused(boolean paused) { this.paused = paused; }
    /**
     * Opacity of the black overlay drawn by drawBackground: 1 covers the screen and 0 draws
     * nothing. It starts at 1 so a new screen fades in.
     */
    public float fadeAlpha;
    public float elapsed = 0.f;
    public InputMultiplexer sceneInput;
    /**
     * Rotation in degrees for the render indicator, incremented once for each frame in which the
     * indicator is drawn.
     */
    public int frameIndex;

    public BaseScreen nextScreen;
    /**
     * Tracks whether a control key is held; keyDown sets it and keyUp clears it for the desktop
     * shortcuts.
     */
    public boolean controlDown;
    /**
     * Guards onFirstShow so it runs on the first show only.
     */
    public boolean initialized;
    public TransitionState transitionState;

    public TransitionState getTransitionState() { return this.transitionState; }
    public void setTransitionState(TransitionState state) { this.transitionState = state; }
    public String getScreenName() { return null; }

    public BaseScreen() {
        this.assets = MileLiaGame.getAssets();
        this.btnManager = this.assets;
        this.Assets = this.assets;
        this.sceneInput = new InputMultiplexer();
        this.transitionState = TransitionState.FADE_IN;
        this.fadeAlpha = 1f;
        this.initialized = false;
    }

    public float getTopEdge() {
        return getOriginY() + LayoutManager.getHeight();
    }
    public float getRightEdge() {
        return getOriginX() + LayoutManager.getWidth();
    }

    public float getOriginX() { return 0; }
    public float getOriginY() { return 0; }

    public int getWidth() { return LayoutManager.getWidth(); }
    public int getHeight() {
        return LayoutManager.getHeight();
    }
    public int getScreenWidth() { return getWidth(); }
    public int getScreenHeight() { return getHeight(); }
    public boolean hasNextScreen() {
        return this.nextScreen != null;
    }
    public OrthographicCamera getCamera() {
        return this.camera;
    }
    /**
     * Centres the camera on the current layout size rather than on the size passed to resize.
     */
    public void applyViewport() { this.setViewport(LayoutManager.getWidth(), LayoutManager.getHeight()); }

    public void setViewport(int viewWidth, int viewHeight) {
        // Placing the camera at half the view size puts world (0,0) at the bottom-left corner. For
        // 800x480 the camera sits at (400,240) and the view spans 0..800 by 0..480. This needs the
        // renderer from show and the camera from resize.
        this.camera.position.set(viewWidth * 0.5f, viewHeight * 0.5f, 0.0f);
        this.camera.update();
        this.renderer.setProjectionMatrix(this.camera.combined);
    }

    public boolean isTransparent() {
        return false;
    }

    public void onFirstShow() {
    }

    public void transitionTo(BaseScreen screen) {
        this.transitionState = TransitionState.FADE_OUT;
        this.nextScreen = screen;
        // A target left in FADE_OUT from an earlier transition is switched back to FADE_IN. Its
        // fadeAlpha was clamped at 1 when that fade-out completed, so it fades in from a fully
        // covered screen.
        if (screen.getTransitionState() == TransitionState.FADE_OUT)
            screen.setTransitionState(TransitionState.FADE_IN);

        GdxUtils.requestRendering();
    }

    @Override
    public void show() {
        MileLiaGame.getSettings().setKeepScreenOn(true);

        if (this.getScreenName() != null && this.isTransparent()) {
            MileLiaGame.getCrashReporter().trackScreen(this.getScreenName());
        }

        // A new batch is made on every show; dispose is what releases it.
        this.renderer = new TintedSpriteBatch();
        BlendStack.setBlendPreset(this.renderer, 0);

        // The screen receives input through sceneInput, so subclasses can add further processors
        // to the same multiplexer.
        this.sceneInput.addProcessor(this);
        Gdx.input.setInputProcessor(this.sceneInput);

        if (!MileLiaGame.getSettings().isKeepScreenOn())
        {
            // 4 is the back key
            Gdx.input.setCatchKey(4, false);
        }

        if (!this.initialized)
        {
            this.onFirstShow();
            this.initialized = true;
        }
        this.onShow();
    }

    /**
     * Runs at the end of every show, after onFirstShow.
     */
    public void onShow() {
    }

    @Override
    public void hide() {
        this.onHide();
    }

    public void onHide() {
    }

    @Override
    public final void render(float delta) {
        if (this.fadeAlpha > 0.0F) {
            // The texture cache budget is 1000 while the overlay is visible and 10 once the fade
            // has cleared.
            DynamicTextureCache.setLoadBudget(1000);
        } else {
            DynamicTextureCache.setLoadBudget(10);
        }

        // Cap the frame delta, more loosely when rendering continuously
        float frameDelta = (float) (!Gdx.graphics.isContinuousRendering() ? Math.min(delta, 0.016) : Math.min(delta, 0.1));
        // While paused, the delta is zero and neither update runs. Transitions freeze, and
        // continuous rendering is turned off unless it is forced.
        boolean isPaused = this.paused;
        if (isPaused) {
            frameDelta = 0.0F;
        }

        // Both updates always run, hence the non-short-circuit or
        if (!isPaused && (this.update(frameDelta) | this.updateActors(frameDelta))) {
            GdxUtils.setContinuousRendering(true);
        } else if (!MileLiaGame.isContinuousRenderingForced()) {
            GdxUtils.setContinuousRendering(false);
        }

        // Drawing and the fade step happen only when this is the game's current screen; the
        // updates above run regardless.
        if (MileLiaGame.instance.getCurrentScreen() == this) {
            this.renderer.totalRenderCalls = 0;
            // 3089 is GL_SCISSOR_TEST
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
            this.renderer.begin();
            this.updateScreen(frameDelta);
            if (this.fadeAlpha > 0.0F) {
                this.drawBackground();
            }
            // The indicator is a square 0.05 of the scaled layout size, placed at the screen
            // origin and spun around its centre.
            if (!MileLiaGame.isRenderIndicatorHidden() && this.assets.renderIndicator != null && !MileLiaGame.isContinuousRenderingForced()) {
                float size = LayoutManager.getScaledSize(0.05F);
                float halfSize = size * 0.5F;
                this.renderer.draw(this.assets.renderIndicator, this.getOriginX(), this.getOriginY(), halfSize, halfSize, size, size, 1.0F, 1.0F, this.frameIndex++);
            }
            this.renderer.end();
            // The fade advances after the batch ends, so the frame just drawn used the previous
            // fadeAlpha.
            this.updateTransition(frameDelta);
        }
    }

    public abstract void updateScreen(float delta);

    public abstract boolean updateState(float delta);

    /**
     * The per-frame update: preProcess, then updateState. Returns true while more frames are
     * needed.
     */
    public boolean update(float delta) {
        this.preProcess(delta);
        return this.updateState(delta);
    }

    public void preProcess(float delta) {
    }

    public void drawBackground() {
        // Tints with fadeAlpha as opacity and resets to white afterwards so later draws are not
        // tinted. Requesting another frame keeps the fade moving when rendering is not continuous.
        this.renderer.setColor(0.0f, 0.0f, 0.0f, this.fadeAlpha);
        Texture t = this.assets.whiteGradient;
        if (t != null) {
            this.renderer.draw(t, 0.0f, 0.0f, LayoutManager.getWidth(), LayoutManager.getHeight());
        }
        this.renderer.setColor(Color.WHITE);
        GdxUtils.requestRendering();
    }

    public final boolean updateActors(float delta) {
        boolean needsRendering = false;

        Iterator<?> iterator = MileLiaGame.getListeners().iterator();
        while (iterator.hasNext()) {
            // Every listener is updated, and the result is true if any of them asked for more
            // frames.
            needsRendering |= ((FrameListener) iterator.next()).update(delta);
        }
        return needsRendering;
    }

    public final void updateTransition(float delta) {
        if (this.transitionState == TransitionState.FADE_IN) {
            // Fading in drops alpha by 2 per second and fading out raises it by 4. With steady
            // 0.016 deltas, a fade-in from 1 takes 32 frames and a fade-out takes 16.
            this.fadeAlpha -= delta * 4.f * 0.5F;
            if (this.fadeAlpha <= 0.0F) {
                this.fadeAlpha = 0.0F;
                // Reaching zero ends the fade-in and fires onFadeInComplete once, since the state
                // leaves FADE_IN.
                this.transitionState = TransitionState.NONE;

                this.onFadeInComplete();
            }

            GdxUtils.requestRendering();
        }
        else if (this.transitionState == TransitionState.FADE_OUT) {
            this.fadeAlpha += delta * 4.f;
            // Clamping to exactly 1.0 is what lets the equality check below detect the end of the
            // fade-out.
            if (this.fadeAlpha >= 1.0f) {
                this.fadeAlpha = 1.0f;
            }

            GdxUtils.requestRendering();
        }

        if (this.transitionState == TransitionState.FADE_OUT && this.fadeAlpha == 1.0f) {
            MileLiaGame.instance.dismiss(this.nextScreen);

            // nextScreen is cleared before onTransitionComplete runs.
            this.nextScreen = null;

            this.onTransitionComplete();
        }
    }

    public void onFadeInComplete() {
    }

    public void onTransitionComplete() {
    }

    @Override
    public void resize(int width, int height) {
        // The layout size is updated first so that onResize and the size getters see the new
        // dimensions.
        LayoutManager.setSize(width, height);

        // A new camera sized in pixels replaces the old one on every resize.
        this.camera = new OrthographicCamera(width, height);

        this.setViewport(width, height);

        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            Gdx.gl.glViewport(0, 0, width, height);
        }

        this.onResize(width, height);

        // The shared texture cache is reloaded only once text styles are loaded.
        if (assets.textStyles != null)
        {
            MileLiaGame.getTextureCache().reload();
        }

        if (MileLiaGame.getFacebook() != null)
        {
            MileLiaGame.getFacebook().resize(width, height);
        }

        GdxUtils.requestRendering();
    }

    /**
     * Runs at the end of every resize, once the camera and viewport are set.
     */
    public void onResize(int width, int height) {
    }

    @Override
    public void pause() {
        this.onPause();
    }

    public void onPause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        // Cancelled touches are handled as touch-ups, so subclasses that override touchUp cover
        // both cases.
        return this.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Drags are routed to the touchMoved hook.
        return this.touchMoved(screenX, screenY, pointer);
    }

    public boolean touchMoved(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // 129 and 130 are the left and right control keys
        if (keycode == Input.Keys.CONTROL_LEFT || keycode == Input.Keys.CONTROL_RIGHT) {
            this.controlDown = false;
        }
        return this.onKeyUp(keycode);
    }

    public boolean onKeyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        // 129 and 130 are the left and right control keys
        if (keycode == Input.Keys.CONTROL_LEFT || keycode == Input.Keys.CONTROL_RIGHT) {
            this.controlDown = true;
        }

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // Ctrl+R
            if (this.controlDown && keycode == Input.Keys.R) {
                MileLiaGame.getSettings().nextDebugOption();
                return true;
            }
            // Ctrl+S
            if (this.controlDown && keycode == Input.Keys.S) {
                MileLiaGame.getSettings().previousDebugOption();
                return true;
            }

            // Ctrl+D
            if (this.controlDown && keycode == Input.Keys.D) {
                // Ctrl+D disconnects the multiplayer client when it is connected and otherwise
                // sends it a ping.
                if (MileLiaMultiplayerClient.getInstance().isConnected()) {
                    MileLiaMultiplayerClient.getInstance().disconnect();
                }
                else {
                    MileLiaMultiplayerClient.getInstance().sendPing();
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public void dispose() {
        // Releases the batch, detaches from input and clears the global processor before the
        // subclass hook runs. onDispose by default forwards to onClose.
        BlendStack.resetBlendStack();
        this.disposeRenderer();
        this.sceneInput.removeProcessor(this);
        Gdx.input.setInputProcessor(null);
        this.onDispose();
    }

    public void onDispose() {
        this.onClose();
    }

    public void onClose() {
    }

    public final void disposeRenderer() {
        SpriteBatch batch = this.renderer;
        // Nulling the field makes a second call do nothing.
        if (batch != null) {
            batch.dispose();
            this.renderer = null;
        }
    }
}
