package com.brarito.milelia;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Screen size and layout units. Sizes given as a fraction are fractions of the short side of the
 * screen. Atlas pixels are measured against a 1080 short side, times the texture scale (2 for
 * the 480 atlases, 1 for the 1920 ones).
 */
public class LayoutManager {

	public enum LayoutType {
		LANDSCAPE,
		PORTRAIT
	}

	private static final float BASE_SIZE = 1080f;

	private static int width;
	private static int height;
	private static float scale = 1f;

	public static void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	public static int getScreenWidth() {
		return getWidth();
	}

	public static int getScreenHeight() {
		return getHeight();
	}

	public static int getShortSide() {
		return Math.min(width, height);
	}

	public static int getLongSide() {
		return Math.max(width, height);
	}

	public static LayoutType getLayoutType() {
		return width > height ? LayoutType.LANDSCAPE : LayoutType.PORTRAIT;
	}

	/** The length of the screen's diagonal in pixels. */
	public static float getDiagonal() {
		return (float) Math.sqrt((double) width * width + (double) height * height);
	}

	public static void setScale(float textureScale) {
		scale = textureScale;
	}

	public static float getScale() {
		return scale;
	}

	/** A fraction of the short side in pixels. */
	public static float toMinPixels(float fraction) {
		return fraction * getShortSide();
	}

	public static float scale(float fraction) {
		return toMinPixels(fraction);
	}

	public static float scaledSize(float fraction) {
		return toMinPixels(fraction);
	}

	public static float getScaledSize(float fraction) {
		return toMinPixels(fraction);
	}

	/** A fraction of the short side in whole pixels. */
	public static int toPixels(float fraction) {
		return (int) toMinPixels(fraction);
	}

	/** Pixels as a fraction of the short side. */
	public static float toShortSideRatio(float pixels) {
		return pixels / getShortSide();
	}

	public static float getUnitSize() {
		return toMinPixels(1f);
	}

	public static float getReferenceSize() {
		return getUnitSize();
	}

	/** The height that keeps the region's aspect at the given width. */
	public static float convertWidth(float w, TextureRegion region) {
		return w * region.getRegionHeight() / region.getRegionWidth();
	}

	public static float heightForWidth(float w, TextureRegion region) {
		return convertWidth(w, region);
	}

	public static float scaleWidth(float w, TextureRegion region) {
		return convertWidth(w, region);
	}

	/** The width that keeps the region's aspect at the given height. */
	public static float convertHeight(float h, TextureRegion region) {
		return h * region.getRegionWidth() / region.getRegionHeight();
	}

	public static float widthFor(float h, TextureRegion region) {
		return convertHeight(h, region);
	}

	public static float scaleHeight(float h, TextureRegion region) {
		return convertHeight(h, region);
	}

	/** Atlas pixels as a fraction of the short side. */
	public static float toScaleMinPixels(float atlasPixels) {
		return atlasPixels * scale / BASE_SIZE;
	}

	public static float scaleToBaseHeight(float atlasPixels) {
		return toScaleMinPixels(atlasPixels);
	}

	/** Atlas pixels in screen pixels. */
	public static float scaleFromBaseHeight(float atlasPixels) {
		return toMinPixels(toScaleMinPixels(atlasPixels));
	}

	public static float fromPixels(float atlasPixels) {
		return scaleFromBaseHeight(atlasPixels);
	}

	public static boolean isInside(float x, float y) {
		return x >= 0 && x <= width && y >= 0 && y <= height;
	}

	/** Whether a w by h area at x, y may reach the screen (within one size of any edge). */
	public static boolean isNear(float x, float y, float w, float h) {
		return x + w >= 0 && x - w <= width && y + h >= 0 && y - h <= height;
	}

	public static boolean isOnScreen(float x, float y, float w, float h) {
		return isNear(x, y, w, h);
	}
}
