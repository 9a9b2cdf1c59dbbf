/*
 * Builds the menu list dialog from seven icon-button items: help, rate, Facebook, Twitter,
 * website, email and credits. Each button's release handler opens an external URI or starts the
 * app-rating flow and reports the release as handled. The dialog closes towards the left.
 */
package com.brarito.control;

import app.control.AnimatedButton;
import app.control.ControlListener;
import app.device.PreferenceSettings;
import app.screens.DialogScreen;
import com.brarito.milelia.MileLiaGame;
import util.StringUtils;
import com.badlogic.gdx.Gdx;

public class MenuDialog extends ChoiceListDialog {

    public MenuDialog(DialogScreen screen, NinePatchControl.DialogStyle style, float width) {
        super(screen, style, width);
        this.title = MileLiaGame.getString("Menu");

        // The items are added in this fixed order.
        addHelpButton();
        addRateButton();
        addFacebookButton();
        addTwitterButton();
        addWebsiteButton();
        addEmailButton();
        addCreditsButton();
    }

    @Override
    public CloseDirection getCloseDirection() {
        return CloseDirection.LEFT;
    }

    public final void addCreditsButton() {
        AnimatedButton button = new AnimatedButton(this, BaseControl.assets.creditsIcon, 0.13f);
        button.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                Gdx.net.openURI("http://www.letterhive.example/credits/");
                return true;
            }
        });
        addItem(MileLiaGame.getString("Credits"), button);
    }

    public final void addEmailButton() {
        AnimatedButton button = new AnimatedButton(this, BaseControl.assets.emailIcon, 0.13f);
        button.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                // Without a Facebook id the email subject carries a no-account suffix; otherwise
                // the id is appended after a hyphen, so support mail identifies the account.
                if (StringUtils.isEmpty(MileLiaGame.getSocialCache().getCurrentUser().getFacebookId())) {
                    Gdx.net.openURI("mailto:support@letterhive.example?subject=" +
                            "WordBuzz-no-account");
                }
                else {
                    Gdx.net.openURI("mailto:support@letterhive.example?subject=" +
                            "WordBuzz" + '-' + MileLiaGame.getSocialCache().getCurrentUser().getFacebookId());
                }
                return true;
            }
        });
        addItem(MileLiaGame.getString("Email"), button);
    }

    public final void addFacebookButton() {
        AnimatedButton button = new AnimatedButton(this, BaseControl.assets.facebookIcon, 0.13f);
        button.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                Gdx.net.openURI("https://www.facebook.com/LetterHiveApp");
                return true;
            }
        });
        // The Facebook and Twitter labels are fixed text, while the other labels come from the
        // localisation strings.
        addItem("Facebook", button);
    }

    public final void addHelpButton() {
        AnimatedButton button = new AnimatedButton(this, BaseControl.assets.helpIcon, 0.13f);
        button.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                String lang = PreferenceSettings.getLanguage();
                String slug;
                // English uses the plain faq page; any other language code gets a suffix, so "de"
                // gives faq-de.
                if (lang.equals("en")) {
                    slug = "faq";
                } else {
                    slug = "faq" + '-' + lang;
                }
                Gdx.net.openURI("http://www.letterhive.example/" + slug + '/');
                return true;
            }
        });
        addItem(MileLiaGame.getString("Help"), button);
    }

    public final void addRateButton() {
        AnimatedButton button = new AnimatedButton(this, BaseControl.assets.rateIcon, 0.13f);
        button.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                // Rating is handled by the settings object rather than by opening a URI here.
                MileLiaGame.getSettings().rateApp();
                return true;
            }
        });
        addItem(MileLiaGame.getString("Rate_Me"), button);
    }

    public final void addTwitterButton() {
        AnimatedButton button = new AnimatedButton(this, BaseControl.assets.twitterIcon, 0.13f);
        button.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                Gdx.net.openURI("https://twitter.com/search?f=tweets&q=%23wordbuzz");
                return true;
            }
        });
        addItem("Twitter", button);
    }

    public final void addWebsiteButton() {
        AnimatedButton button = new AnimatedButton(this, BaseControl.assets.websiteIcon, 0.13f);
        button.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                Gdx.net.openURI("http://www.letterhive.example/");
                return true;
            }
        });
        addItem(MileLiaGame.getString("Website"), button);
    }
}
