/*
 * Enumerates bubble kinds, each bound to a short code string used to look the kind up, with
 * predicates that group kinds by how they behave in play.
 */
package json.objects.storage.level;

public enum BubbleType {
    NONE("%"),
    TARGET("_"),
    STEEL_TARGET("-"),
    HONEY("^"),
    DIAMOND("$"),
    BLANK(" "),
    BOMB_4("~1"),
    BOMB_8("~2"),
    BOMB_HORIZ("~3"),
    BOMB_VERT("~4"),
    BOMB_8_HORIZ("~5"),
    BOMB_8_VERT("~6"),
    BOMB_HORIZ_VERT("~7"),
    BOMB_8_HORIZ_VERT("~8"),
    EXPLODE_RED("~9"),
    RED_TO_BOMB("~r"),
    BOMB_LINES("~l"),
    BOMB_RED_LINES("~m"),
    BOMB_NUKE("~n");


    private String code;

    BubbleType(String code) {
        this.code = code;
    }

    /**
     * Scans values() for an exact, case-sensitive code match; an unknown or null code yields null
     * rather than an exception.
     */
    public static BubbleType getFromCode(String code) {
        for (BubbleType bubbleType : values()) {
            if (bubbleType.getCode().equals(code)) return bubbleType;
        }

        return null;
    }

    public String getCode() {
        return code;
    }

    public boolean hasLetter() {
        return equals(NONE) || equals(TARGET) || equals(STEEL_TARGET);
    }

    /**
     * Any kind outside the six plain kinds NONE, TARGET, STEEL_TARGET, HONEY, DIAMOND and BLANK
     * counts as a bomb, so a newly added constant is a bomb unless it is added to this exclusion
     * list.
     */
    public boolean isBomb() {
        return !equals(NONE) && !equals(TARGET) && !equals(STEEL_TARGET) && !equals(HONEY) && !equals(DIAMOND) && !equals(BLANK);
    }

    /**
     * With protectSteelTarget false, STEEL_TARGET is destroyable; HONEY and DIAMOND never are,
     * whatever the flag.
     */
    public boolean isDestroyable(boolean protectSteelTarget) {
        return !equals(HONEY) && !equals(DIAMOND) && (!equals(STEEL_TARGET) || !protectSteelTarget);
    }

    public boolean isNeverSelectable() {
        return equals(HONEY) || equals(DIAMOND);
    }

    public boolean isSpecialDropType() {
        return equals(HONEY) || equals(TARGET) || equals(STEEL_TARGET);
    }

    public boolean isSquashable() {
        return !equals(DIAMOND);
    }

    public boolean isTarget() {
        return equals(TARGET) || equals(STEEL_TARGET);
    }

    public boolean supportLetters() {
        return equals(NONE) || equals(TARGET) || equals(STEEL_TARGET);
    }

    public boolean wobbleWhenHit() {
        return equals(HONEY) || equals(DIAMOND) || equals(STEEL_TARGET);
    }
}
