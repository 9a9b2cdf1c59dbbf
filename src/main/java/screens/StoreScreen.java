package screens;

import app.screens.DialogScreen;

/**
 * A screen that sells items. Purchase dialogs shown on it label their button "Buy".
 */
public abstract class StoreScreen extends DialogScreen {
}
