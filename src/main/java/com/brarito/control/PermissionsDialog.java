/*
 * Explains that the game needs permissions to show ads and offers three ways out: buy ad removal,
 * retry the permission request, or close. The first two wait for an outcome (ads hidden, or
 * permissions no longer needed). They then call notifyReleased on the host's play button, or close
 * the dialog when there is no host. isWithinBounds places the three buttons around the dialog
 * frame again on every call.
 */
package com.brarito.control;

import app.assets.UiStyles;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.DialogFilter;
import app.control.TextButton;
import app.http.ResultCallback;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

public class PermissionsDialog extends IconDialog
{
	public TextButton removeAdsButton;
	public AnimatedButton closeButton;
	public TextButton retryButton;
	public LevelIntroControl host;

	public PermissionsDialog(final LevelIntroControl host) {
		super(MileLiaGame.getCurrentGameScreen(), 0.85f, null,
				MileLiaGame.getString("Permissions"),
				MileLiaGame.getString("WordBuzz_is_ad_supported") + "\r\n\r\n" +
						MileLiaGame.getString("If_youd_rather_not_give_permission"),
				IconLayout.NONE, true, false);
		this.host = host;

		//Create remove ads button
		removeAdsButton = new TextButton(this, BaseControl.assets.buttonRegion,
				MileLiaGame.getString("Remove_Ads"), 0.3f);
		removeAdsButton.setFontScaleFactor(1.2f);
		removeAdsButton.setTextColor(UiStyles.buttonStyleBlue);
		removeAdsButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
				// The check runs when the purchase dialog closes, whatever the outcome; if ads are
				// still shown, this dialog stays open.
				RemoveAdsDialog.createRemoveAdsDialog().addCloseListener(new DialogFilter() {
					@Override
					public boolean accepts(Dialog dialog) {
						if (MileLiaGame.getStorage().getPurchaseState().advertsHidden())
							//Close dialog only if removed ads
							if (PermissionsDialog.this.host != null)
								PermissionsDialog.this.host.playButton.notifyReleased();
							else
								requestClose();

						return false;
					}
				});
				return true;
			}
		});

		//Create OK button
		retryButton = new TextButton(this, BaseControl.assets.buttonRegion,
				MileLiaGame.getString("Ok"), 0.3f);
		retryButton.setFontScaleFactor(1.2f);
		retryButton.setTextColor(UiStyles.buttonStyleBlue);
		retryButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
				//Retry permissions
				MileLiaGame.getSettings().requestPermissions(new ResultCallback() {
					@Override
					public void onResult(Object obj) {
						if (!MileLiaGame.getSettings().needsPermissions())
							//Close dialog once permissions are no longer needed
							if (PermissionsDialog.this.host != null)
								PermissionsDialog.this.host.playButton.notifyReleased();
							else
								requestClose();
					}
				});
				return true;
			}
		});

		//Create close button
		closeButton = new AnimatedButton(this, BaseControl.assets.closeIcon, 0.13f);
		closeButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
				requestClose();
				return true;
			}
		});
	}

	@Override
	public float getTopPadding() {
		return LayoutManager.toMinPixels(0.05f);
	}

	@Override
	public boolean isWithinBounds(float delta) {
		boolean stillActive = super.isWithinBounds(delta);

		// The action buttons straddle the bottom edge, half above and half below, at the left and
		// right margins. The close button overhangs the top-right corner by a quarter of its size.
		removeAdsButton.setX(getX() + Dialog.getMargin());
		removeAdsButton.setY(getY() - removeAdsButton.getHeight() * 0.5f);
		retryButton.setRight(getRight() - Dialog.getMargin());
		retryButton.setY(getY() - removeAdsButton.getHeight() * 0.5f);

		closeButton.setX(getRight() - closeButton.getWidth() * 0.75f);
		closeButton.setY(getTop() - closeButton.getHeight() * 0.75f);

		return stillActive;
	}
}
