/*
 * Lists each language the language manager offers as a choice with its icon and label. Releasing
 * the language already stored in the preferences only closes the dialog; releasing another goes
 * through selectLanguageFrom to applyLanguage, which stores it, moves to a new main menu screen
 * and switches the dictionary.
 */
package com.brarito.control;

import app.control.AnimatedButton;
import app.control.ControlListener;
import app.device.PreferenceSettings;
import app.screens.DialogScreen;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.MainMenuScreen;
import language.LanguageUtils;

public class LanguageDialog extends ChoiceListDialog {
    public LanguageDialog(DialogScreen screen, NinePatchControl.DialogStyle ninePatchRegions, float scale) {
        super(screen, ninePatchRegions, scale);

        title = MileLiaGame.getString("Language");
        for(String languageCode : MileLiaGame.getLanguageManager().getLanguages()) {
            addLanguageOption(languageCode);
        }
    }

    @Override
    public CloseDirection getCloseDirection() {
        // Closes toward the left side of the screen.
        return CloseDirection.LEFT;
    }

    public final void addLanguageOption(final String language) {
        AnimatedButton languageOption = new AnimatedButton(this, LanguageUtils.getLanguageIcon(language), 0.13f);
        addItem(LanguageUtils.getLanguageLabel(language), languageOption);

        languageOption.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                // Comparing with the stored preference lets a tap on the current language close
                // the dialog without reloading the menu.
                if (PreferenceSettings.getLanguage().equals(language)) {
                    requestClose();
                } else {
                    selectLanguageFrom(LanguageDialog.this, language);
                }
                return true;
            }
        });
    }

    public final void applyLanguage(String language){
        PreferenceSettings.setLanguage(language);
        // The main menu is rebuilt from scratch, so its text is created again after the language
        // change.
        screen.transitionTo(new MainMenuScreen());
        MileLiaGame.getDictionary().setLanguage(language);
    }

    public static void selectLanguageFrom(LanguageDialog dialog, String language) {
        dialog.applyLanguage(language);
    }
}
