package app.control;

/**
 * Callback for word list menus; the default allowExpand always answers false.
 */
public class MenuListener {
    public boolean allowExpand(WordListMenu menu) {
        return false;
    }
}
