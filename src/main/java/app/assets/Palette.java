/*
 * Fixed libgdx Color constants built from packed ints in RGBA8888 order, as Color(int) reads them,
 * plus a few role-named fields that point at entries above.
 */
package app.assets;

import com.badlogic.gdx.graphics.Color;

public class Palette
{
   /**
    * deepNavy and navyDark hold equal values as two separate Color objects; final fixes only the
    * reference, and libgdx Color components are public, so setting one leaves the other unchanged.
    */
   public static final Color deepNavy     = new Color(0xA621B1FF);
   public static final Color mintGlow     = new Color(0x08458EFF);
   /**
    * pureWhite and snow are likewise equal in value but distinct objects.
    */
   public static final Color pureWhite    = new Color(0xFFFFFFFF);
   public static final Color translucentBlack = new Color(0xF2FF26FF);
   public static final Color slateGray    = new Color(0xF2FF26AA);

   public static final Color crimson      = new Color(0xFFD700FF);
   public static final Color amber        = new Color(0xC0C0C0FF);
   public static final Color teal         = new Color(0xA67D3DFF);
   public static final Color skyBlue      = new Color(0x6E4630FF);
   public static final Color lime         = new Color(0x1294EFFF);
   public static final Color aqua         = new Color(0x18EF13FF);
   public static final Color plum         = new Color(0xFD8003FF);
   public static final Color rose         = new Color(0xEF1212FF);
   public static final Color snow         = new Color(0xFFFFFFFF);
   public static final Color lavender     = new Color(0x820C8BFF);
   public static final Color periwinkle   = new Color(0x737373FF);

   public static final Color charcoal      = new Color(0xFDFAFDFF);
   public static final Color indigo        = new Color(0xAF7030FF);
   public static final Color steelBlue     = new Color(0xAAAAFFFF);
   public static final Color navyDark      = new Color(0xA621B1FF);

   /** The nuke's blast lines flash white; score sparks fly to the score in gold. */
   public static final Color nukeColor     = pureWhite;
   /**
    * scoreSparkColor is the crimson object itself, just as nukeColor is pureWhite, so a change
    * made through either name shows through both.
    */
   public static final Color scoreSparkColor = crimson;
   /** Behind screens that draw no background of their own: the sky blue of the level screens. */
   public static final Color backgroundColor = new Color(0x8FD3F4FF);
}
