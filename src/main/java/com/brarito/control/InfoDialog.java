/*
 * showInfo stores true in GamePrefs under a non-empty id and ignores a null or empty one; the
 * protected constructor passes null or false for every IconDialog argument.
 */
package com.brarito.control;

import app.assets.GamePrefs;

public class InfoDialog extends IconDialog
{
	public enum PositioningType
	{
		RATIO, PIXEL
	}

	public static void showInfo(String id)
	{
		if (id == null || id.length() <= 0)
		{
			return;
		}
		GamePrefs.putBooleanValue(id, true);
	}

	protected InfoDialog()
	{
		super(null, 0f, null, null, null, null, false, false);
	}
}
