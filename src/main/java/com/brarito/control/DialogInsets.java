package com.brarito.control;

import com.brarito.milelia.LayoutManager;

/**
 * Insets shared by the dialogs.
 */
public class DialogInsets {

	/**
	 * Height of the band at the top of a dialog that holds its title: the title sits 0.04
	 * min-units below the top (IconDialog), and a margin separates it from the content.
	 */
	public static float getHeaderHeight() {
		return LayoutManager.toMinPixels(0.04f) + Dialog.getMargin() * 2;
	}
}
