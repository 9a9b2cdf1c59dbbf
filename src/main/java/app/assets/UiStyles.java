/*
 * Builds a fixed set of OutlinedFont and GradientLabel styles as static finals from the fonts in
 * MileLiaGame.getAssets(), each built style coming from one createStyle call with literal numbers
 * and colors. Fields initialize from top to bottom, so the shared Color objects dimColor,
 * highlightColor, accentColor and secondaryColor sit above the styles that take them. The
 * role-named fields at the end reuse earlier style objects instead of building new ones.
 */
package app.assets;

import app.text.GradientLabel;
import app.text.OutlinedFont;
import com.badlogic.gdx.graphics.Color;
import com.brarito.milelia.MileLiaGame;

/**
 * Every field below is built in this class's static initializer. The first access to any UiStyles
 * member therefore needs MileLiaGame.getAssets() to return a session whose fonts are
 * already set. If the session is null, class initialization fails, and the JVM then rejects later
 * uses of the class with NoClassDefFoundError.
 */
public class UiStyles {

    /**
     * bodySmallStyle and bodySmallAltStyle share the font and the first float, and differ in the
     * rest: Color.BLACK, 0 and Color.CLEAR here against Color.WHITE, 0.2f and Color.BLACK below.
     */
    public static final OutlinedFont.Style bodySmallStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.024f, Color.BLACK, Color.CLEAR, 0.f, Color.CLEAR);
    public static final OutlinedFont.Style bodySmallAltStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.024f, Color.WHITE, Color.CLEAR, 0.2f, Color.BLACK);
    /**
     * GradientLabel.createStyle takes one more Color than OutlinedFont.createStyle; the two new
     * Color(0x401E03FF) arguments are separate objects with equal values.
     */
    public static final GradientLabel.GradientStyle labelGradientStyle = GradientLabel.createStyle(MileLiaGame.getAssets().primaryFont, 0.095f, new Color(0xFCE114FF), new Color(0xE15C21FF), new Color(0x401E03FF), 0.1f, new Color(0x401E03FF));
    public static final OutlinedFont.Style hintStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.05f, Color.WHITE, Color.CLEAR, 0.25f, Color.GRAY);
    /**
     * The six button styles share the font, Color.WHITE, Color.CLEAR and 0.25f, and differ in the
     * last color, except buttonStyleOrange, whose first float is 0.05f where the others use 0.06f.
     */
    public static final OutlinedFont.Style buttonStyleBlue = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.06f, Color.WHITE, Color.CLEAR, 0.25f, new Color(0x338E13FF));
    /**
     * buttonStyleRed and buttonStyleOrange each build their own Color from the same int, so they
     * don't share a Color object.
     */
    public static final OutlinedFont.Style buttonStyleRed = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.06f, Color.WHITE, Color.CLEAR, 0.25f, new Color(0xBD7008FF));
    public static final OutlinedFont.Style buttonStyleOrange = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.05f, Color.WHITE, Color.CLEAR, 0.25f, new Color(0xBD7008FF));
    public static final OutlinedFont.Style buttonStyleGreen = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.06f, Color.WHITE, Color.CLEAR, 0.25f, new Color(0x00649CFF));
    public static final OutlinedFont.Style buttonStylePurple = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.06f, Color.WHITE, Color.CLEAR, 0.25f, new Color(0xAC630AFF));
    public static final OutlinedFont.Style buttonStyleYellow = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.06f, Color.WHITE, Color.CLEAR, 0.25f, new Color(0xB95807FF));
    public static final OutlinedFont.Style plainStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.05f, Color.WHITE, Color.CLEAR, 0.f, Color.CLEAR);

    /**
     * Reading Palette.periwinkle initializes Palette on first use, and the Palette Color object
     * itself is passed in, not a copy made here.
     */
    public static final OutlinedFont.Style logoStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.05f, Palette.periwinkle, Color.CLEAR, 0.f, Color.BLACK);

    public static final OutlinedFont.Style promptStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.09f, new Color(0x6A533A77), Color.CLEAR, 0.25f, new Color(0x3A230A66));

    public static final OutlinedFont.Style bannerStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.2f, Color.WHITE, Color.CLEAR, 0.25f, Color.WHITE);
    /**
     * cpy() gives a fresh Color, so mul leaves the shared Color.BLACK untouched; mul(0.5f) scales
     * all four components, alpha included, so each copy is black at half alpha, and the two calls
     * make two separate objects.
     */
    public static final OutlinedFont.Style subtitleStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.045f, new Color(0xAAAAAAAA), Color.BLACK.cpy().mul(0.5f), 0.25f, Color.BLACK.cpy().mul(0.5f));

    public static final OutlinedFont.Style tipStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.09f, Color.WHITE, Color.CLEAR, 0.25f, new Color(0x52060DFF));
    /**
     * Its first color repeats the value used by subtitleStyle, built as a separate object.
     */
    public static final OutlinedFont.Style warningStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.09f, new Color(0xAAAAAAAA), Color.CLEAR, 0.25f, new Color(0x540000FF));
    public static final OutlinedFont.Style alertStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.048f, new Color(0xFFF855FF), new Color(0xB66602FF), 0.05f, new Color(0xB66602FF));

    /**
     * scoreStyle and timerStyle differ only in the first float, 0.038f against 0.024f;
     * selectionTextColor below points at this same object.
     */
    public static final OutlinedFont.Style scoreStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.038f, Color.WHITE, Color.BLACK, 0.15f, Color.BLACK);
    public static final OutlinedFont.Style timerStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.024f, Color.WHITE, Color.BLACK, 0.15f, Color.BLACK);
    /**
     * statusStyle and roundStyle differ only in the color they use for both color slots, and each
     * slot gets its own new Color.
     */
    public static final OutlinedFont.Style statusStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.0555f, Color.WHITE, new Color(0xBD7008FF), 0.15f, new Color(0xBD7008FF));
    public static final OutlinedFont.Style roundStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.0555f, Color.WHITE, new Color(0xBF3608FF), 0.15f, new Color(0xBF3608FF));
    public static final OutlinedFont.Style wordStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.05f, Color.WHITE, new Color(0x884E10FF), 0.2f, new Color(0x884E10FF));
    public static final OutlinedFont.Style menuStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.06f, Color.WHITE, Color.CLEAR, 0.25f, new Color(0x2D58A3FF));
    /**
     * Declared ahead of its users because Java rejects a simple-name read of a static field in an
     * initializer above its declaration; this one object goes into six styles, twice in each.
     */
    public static final Color dimColor = new Color(0x874E10FF);
    public static final OutlinedFont.Style chipStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.055f, Color.WHITE, dimColor, 0.25f, dimColor);
    /**
     * tileStyle and tileAltStyle differ only in the first float, 0.065f against 0.06f.
     */
    public static final OutlinedFont.Style tileStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.065f, Color.WHITE, dimColor, 0.25f, dimColor);
    public static final OutlinedFont.Style tileAltStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.06f, Color.WHITE, dimColor, 0.25f, dimColor);
    /**
     * wideTileStyle and narrowTileStyle use the secondary font and differ only in the first float.
     */
    public static final OutlinedFont.Style wideTileStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.055f, Color.WHITE, dimColor, 0.2f, dimColor);
    public static final OutlinedFont.Style narrowTileStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.05f, Color.WHITE, dimColor, 0.2f, dimColor);

    public static final OutlinedFont.Style tinyTileStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.05f, Color.WHITE, dimColor, 0.1f, dimColor);

    /**
     * The one Color object shared by every style from gradientStyleA through frameStyle; whether a
     * style keeps it or copies it is decided by createStyle.
     */
    public static final Color highlightColor = new Color(0x442204FF);
    /**
     * gradientStyleA and gradientStyleB differ only in the float before the last color, 0.1f
     * against 0.16f.
     */
    public static final GradientLabel.GradientStyle gradientStyleA = GradientLabel.createStyle(MileLiaGame.getAssets().primaryFont, 0.089f, new Color(0xFCEB5BFF), new Color(0xF05D24FF), highlightColor, 0.1f, highlightColor);
    public static final GradientLabel.GradientStyle gradientStyleB = GradientLabel.createStyle(MileLiaGame.getAssets().primaryFont, 0.089f, new Color(0xFCEB5BFF), new Color(0xF05D24FF), highlightColor, 0.16f, highlightColor);
    /**
     * These two pass libgdx's shared constant Colors GOLD, WHITE and RED directly, without copying
     * them.
     */
    public static final GradientLabel.GradientStyle gradientStyleC = GradientLabel.createStyle(MileLiaGame.getAssets().primaryFont, 0.089f, Color.WHITE, Color.GOLD, highlightColor, 0.1f, highlightColor);
    public static final GradientLabel.GradientStyle gradientStyleD = GradientLabel.createStyle(MileLiaGame.getAssets().primaryFont, 0.089f, Color.RED, Color.WHITE, highlightColor, 0.1f, highlightColor);
    /**
     * outlineStyle and outlineStyleAlt differ only in the first float, 0.08f against 0.064f.
     */
    public static final OutlinedFont.Style outlineStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.08f, Color.WHITE, Color.CLEAR, 0.3f, highlightColor);
    public static final OutlinedFont.Style outlineStyleAlt = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.064f, Color.WHITE, Color.CLEAR, 0.3f, highlightColor);
    public static final OutlinedFont.Style ribbonStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.055f, Color.WHITE, highlightColor, 0.25f, highlightColor);
    /**
     * The two panel styles end with Color.BLACK instead of highlightColor and use the secondary
     * font.
     */
    public static final OutlinedFont.Style panelStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.06f, Color.WHITE, highlightColor, 0.25f, Color.BLACK);
    public static final OutlinedFont.Style panelStyleAlt = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.045f, Color.WHITE, highlightColor, 0.25f, Color.BLACK);
    public static final OutlinedFont.Style headerStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.075f, Color.WHITE, highlightColor, 0.25f, highlightColor);
    public static final OutlinedFont.Style footerStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.05f, Color.WHITE, highlightColor, 0.25f, highlightColor);
    public static final OutlinedFont.Style captionStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.039f, Color.WHITE, highlightColor, 0.15f, highlightColor);
    public static final OutlinedFont.Style captionStyleSmall = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.032f, Color.WHITE, highlightColor, 0.25f, highlightColor);
    public static final OutlinedFont.Style noteStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.043f, Color.WHITE, highlightColor, 0.25f, highlightColor);
    public static final OutlinedFont.Style hintStyleAlt = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.04f, Color.WHITE, highlightColor, 0.25f, highlightColor);
    public static final OutlinedFont.Style infoStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.057f, Color.WHITE, highlightColor, 0.25f, highlightColor);
    /**
     * highlightColor sits in the first color slot here, where the styles above use Color.WHITE,
     * with 0.01f before the last color.
     */
    public static final OutlinedFont.Style frameStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().secondaryFont, 0.05f, highlightColor, Color.CLEAR, 0.01f, highlightColor);

    /**
     * Used only by accentStyle.
     */
    public static final Color accentColor = new Color(0x003968FF);
    /**
     * The only style built on titleFont, so that font must also be set before UiStyles loads.
     */
    public static final OutlinedFont.Style accentStyle = OutlinedFont.createStyle(MileLiaGame.getAssets().titleFont, 0.055f, Color.WHITE, accentColor, 0.1f, accentColor);

    /**
     * Shared by the five secondary styles; secondaryStyleD and secondaryStyleE receive identical
     * arguments but are distinct objects.
     */
    public static final Color secondaryColor = new Color(0x3A230AFF);
    public static final OutlinedFont.Style secondaryStyleA = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.09f, Color.WHITE, Color.CLEAR, 0.25f, secondaryColor);
    public static final OutlinedFont.Style secondaryStyleB = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.06f, Color.WHITE, Color.CLEAR, 0.25f, secondaryColor);
    public static final OutlinedFont.Style secondaryStyleC = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.0555f, Color.WHITE, Color.CLEAR, 0.25f, secondaryColor);
    public static final OutlinedFont.Style secondaryStyleD = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.045f, Color.WHITE, Color.CLEAR, 0.25f, secondaryColor);
    public static final OutlinedFont.Style secondaryStyleE = OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.045f, Color.WHITE, Color.CLEAR, 0.25f, secondaryColor);
    /**
     * Styles some controls ask for by their role; each is one of the styles above. They must stay
     * below the styles they name.
     */
    public static final OutlinedFont.Style selectionTextColor = scoreStyle;
    /**
     * Each role field holds the very object of the style it names, so comparing the pair with ==
     * gives true and no extra createStyle call is made.
     */
    public static final OutlinedFont.Style confirmTextColor = buttonStyleBlue;
    public static final OutlinedFont.Style cancelTextColor = buttonStyleRed;
    public static final OutlinedFont.Style infoColor = hintStyle;
    public static final OutlinedFont.Style labelColor = bodySmallAltStyle;
    public static final OutlinedFont.Style headingColor = menuStyle;
    public static final OutlinedFont.Style ratingStyle = statusStyle;
    /**
     * The only role field of GradientLabel.GradientStyle type; it is the gradientStyleA object.
     */
    public static final GradientLabel.GradientStyle activeTextStyle = gradientStyleA;
}
