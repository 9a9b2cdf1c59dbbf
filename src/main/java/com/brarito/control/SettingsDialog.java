/*
 * Builds the settings list at construction, adding only the rows the platform and current screen
 * support, each toggle starting from the stored preference. saveSettings copies every toggle that
 * was created back into PreferenceSettings and then starts or stops the music to match. Music,
 * sound and handedness save when released, while the rest are only saved by requestClose, so
 * closing through requestClose is what records them. onClosed compares the handedness with the
 * value captured when the dialog opened and re-lays out a landscape game screen if it changed.
 */
package com.brarito.control;

import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.ToggleButton;
import app.device.PreferenceSettings;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import com.badlogic.gdx.Application;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.badlogic.gdx.Gdx;
import language.LanguageUtils;

/**
 * A dialog with a toggle button for each setting (Music, Sound, Vibration, Hints, Notifications, Login and
 * handedness), plus language and restore purchases buttons where available. The login option is labelled
 * Game Circle Login or Google Play Login depending on the platform settings.
 * @see Dialog
 */
public class SettingsDialog extends ChoiceListDialog {
    /**
     * Any of these toggles stays null when its row was not added, which is why saveSettings checks
     * each one.
     */
    public ToggleButton musicButton, soundButton, vibrateButton, handedButton;
	
	/**
	 * Handedness at the time the dialog opened, used by onClosed to tell whether the game screen
	 * must be re-laid out.
	 */
	public boolean handedLeft;
	
	public ToggleButton notificationsButton, hintsButton;
	
	public ToggleButton loginButton;

    /**
     * Null until getCloseDirection first computes and caches it, so the direction is fixed for the
     * dialog's life.
     */
    public CloseDirection closeDirection = null;

	/**
	 * Creates a settings dialog, containing a list of options with a toggle control by each
	 * to toggle their corresponding preference in this dialog and record them when the dialog is dismissed.
	 */
    public SettingsDialog(DialogScreen screen, NinePatchControl.DialogStyle backgroundImage, float scale) {
        super(screen, backgroundImage, scale);

        this.title = MileLiaGame.getString("Settings");

        addMusicButton();
        addSoundButton();
        if (MileLiaGame.getSettings().isVibrationAvailable()) {
            addVibrateButton();
        }
        addHintsButton();

        if (MileLiaGame.getSettings().isNotificationsAvailable()) {
            addNotificationsButton();
        }
        if (!MileLiaGame.getGameServices().isPlayServicesMissing()) {
            addLoginButton();
        }
        addHandedButton();
        // Language and restore purchases are offered only when the dialog is not over a game
        // screen; restore purchases is added only on iOS.
        if (!(MileLiaGame.instance.getScreen() instanceof GameScreen)) {
            addLanguageButton();
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                addRestorePurchasesButton();
            }
        }
        // Runs after every addItem so the list is laid out with its final set of rows.
        layoutItems();
    }

    public static void openSettings() {
        // The current screen must be a DialogScreen, since the cast fails otherwise.
        new SettingsDialog((DialogScreen) MileLiaGame.instance.getScreen(), MileLiaGame.getAssets().modalYellow, 0.5f);
    }

    @Override
    public void onClosed() {
        // Handedness may already have been saved by the handedness toggle, so the stored value is
        // compared with the value captured at opening, not with the toggle.
        if(PreferenceSettings.isLeftHanded() != handedLeft){
            if(LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
                // Re-layout buttons.
                if (screen instanceof GameScreen) {
                    ((GameScreen) screen).relayout();
                    // The resize call uses the current layout size to reposition the game screen
                    // after relayout.
                    screen.resize(LayoutManager.getWidth(), LayoutManager.getHeight());
                }
            }
        }
        super.onClosed();
    }
	
	/**
	 * @return user-facing message depending if left-handed or right-handed option is set
	 */
	public final String getHandednessLabel(){
		return MileLiaGame.getString(PreferenceSettings.isLeftHanded() ? "Left_Handed" : "Right_Handed");
	}

    public final CloseDirection closeDirectionForScreen(){
        // Only a left-handed player on a game screen gets RIGHT; every other case closes LEFT.
        if(MileLiaGame.instance.getScreen() instanceof GameScreen){
            if(PreferenceSettings.isLeftHanded()){
                return CloseDirection.RIGHT;
            }
            return CloseDirection.LEFT;
        }
        return CloseDirection.LEFT;
    }

    /**
     * Saves settings. Reads in changes specific to this dialog and applies them.
     */
    public final void saveSettings() {
        if (musicButton != null) {
            // Each setter runs only for a toggle that exists, so settings without a row keep their
            // stored value.
            PreferenceSettings.setMusicOn(musicButton.isToggled());
        }
        if (soundButton != null) {
            PreferenceSettings.setSoundOn(soundButton.isToggled());
        }
        if (vibrateButton != null) {
			PreferenceSettings.setVibrateOn(vibrateButton.isToggled());
        }
        if (hintsButton != null) {
			PreferenceSettings.setWordHintsOn(hintsButton.isToggled());
        }
        if (notificationsButton != null) {
			PreferenceSettings.setShowNotifications(notificationsButton.isToggled());
        }
        if (loginButton != null) {
			PreferenceSettings.setGooglePlayLogin(loginButton.isToggled());
        }
        if (handedButton != null){
			PreferenceSettings.setLeftHanded(handedButton.isToggled());
		}

        // Turning music on/off unpauses/pauses instantly.
        if (MileLiaGame.getSounds().music != null) {
            if (PreferenceSettings.isMusicOn() && !MileLiaGame.getSounds().music.isPlaying()) {
                if(Gdx.app.getType() == Application.ApplicationType.WebGL) {
                    MileLiaGame.getSounds().music.stop();
                }
                MileLiaGame.getSounds().music.play();
            } else if (!PreferenceSettings.isMusicOn()) {
                MileLiaGame.getSounds().music.stop();
            }
        }
    }

    // Dialog - overrides

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        return super.touchDown(x, y, pointer, button);
    }
    
    @Override
    public CloseDirection getCloseDirection(){
        if(closeDirection == null)
            closeDirection = closeDirectionForScreen();
        // Computed on the first call and then reused, so later handedness changes do not alter it.
        return closeDirection;
    }

    @Override
    public void requestClose() {
        // Saving first makes closing the only point where the hints, notifications and vibration
        // toggles are stored.
        saveSettings();
        super.requestClose();
    }
    
	// ===================================================================================================
			
	/**
	 * Adds the option buttons
	 */

    public final void addLoginButton() {
        loginButton = new ToggleButton(this, assets.menuTick, assets.menuCross, 0.13f);
        loginButton.setToggled(PreferenceSettings.isGooglePlayLogin());
        // Both platforms store the choice through the same Google Play login preference; only the
        // label differs.
        addItem(MileLiaGame.getString((MileLiaGame.getSettings().isGameCircleLogin() ? "Game_Circle_Login" : "Google_Play_Login")), loginButton);
    }

    public final void addLanguageButton(){
        AnimatedButton languageButton = new AnimatedButton(this, LanguageUtils.getLanguageIcon(PreferenceSettings.getLanguage()), 0.13f);
        languageButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                // The language dialog opens over the current screen while this dialog stays open.
                new LanguageDialog((DialogScreen) MileLiaGame.instance.getScreen(), assets.modalYellow, 0.1f);
                return true;
            }
        });
        addItem(MileLiaGame.getString("Language"), languageButton);
    }


	public final void addHandedButton() {
        handedButton = new ToggleButton(this, assets.leftHandedIcon, assets.rightHandedIcon, 0.13f);
		handedButton.setToggled(PreferenceSettings.isLeftHanded());
		
		// Captured here, before any toggle, as the baseline onClosed compares against.
		handedLeft = PreferenceSettings.isLeftHanded();
		
		handedButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
				// Saving before relabeling matters because getHandednessLabel reads the stored
				// preference, not the toggle.
				saveSettings();
                setItemLabel((AnimatedButton) control, getHandednessLabel());
				
				return true;
			}
		});
		
		addItem(getHandednessLabel(), handedButton);
		
	}

    public final void addMusicButton() {
        musicButton = new ToggleButton(this, assets.musicOnIcon, assets.musicOffIcon, 0.13f);
        musicButton.setToggled(PreferenceSettings.isMusicOn());
        musicButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                // Saved at once so the music starts or stops as soon as the toggle changes.
                saveSettings();
                return true;
            }
        });
        addItem(MileLiaGame.getString("Music"), musicButton);
    }

    public final void addRestorePurchasesButton() {
        AnimatedButton restoreButton = new AnimatedButton(this, assets.restorePurchasesIcon, 0.13f);
        restoreButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                MileLiaGame.getIapManager().restorePurchases();
                return true;
            }
        });
        addItem(MileLiaGame.getString("Restore_Purchases"), restoreButton);
    }
	
	/**
	 * Its listener only returns true, so this toggle is stored when the dialog closes through
	 * requestClose.
	 */
	public final void addNotificationsButton() {
        notificationsButton = new ToggleButton(this, assets.notificationIcon, assets.notificationIconOff, 0.13f);
        notificationsButton.setToggled(PreferenceSettings.isShowNotifications());
		notificationsButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
			return true;
			}
		});
		addItem(MileLiaGame.getString("Show_Notifications"), notificationsButton);
    }

    /**
     * Like notifications, the hints toggle is stored only when the dialog closes through
     * requestClose.
     */
    public final void addHintsButton() {
        hintsButton = new ToggleButton(this, assets.wordhintIcon, assets.wordhintIconOff, 0.13f);
        hintsButton.setToggled(PreferenceSettings.isWordHintsOn());
        hintsButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                return true;
            }
        });
        addItem(MileLiaGame.getString("Word_Hints"), hintsButton);
    }

    public final void addSoundButton() {
        soundButton = new ToggleButton(this, assets.soundOnIcon, assets.soundOffIcon, 0.13f);
        soundButton.setToggled(PreferenceSettings.isSoundOn());
        soundButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
				saveSettings();
                return true;
            }
        });
        addItem(MileLiaGame.getString("Sound"), soundButton);
    }

    public final void addVibrateButton() {
        vibrateButton = new ToggleButton(this, assets.vibrateOnIcon, assets.vibrateOffIcon, 0.13f);
        vibrateButton.setToggled(PreferenceSettings.isVibrateOn());
        // No listener is attached, so vibration is stored only when the dialog closes through
        // requestClose.
        addItem(MileLiaGame.getString("Vibrate"), vibrateButton);
    }

}
