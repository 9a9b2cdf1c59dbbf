/*
 * Lists the cover kinds a block setting can carry, with NONE as the default.
 */
package json.objects.storage.level;

public enum CoverType {
    NONE,
    WEB,
    WOOD,
    STEEL,
    WOOD2
}
