/*
 * Lists the cover kinds a block can have attached: NONE, WATER or ICE.
 */
package json.objects.storage.level;

public enum AttachedCoverType {
    NONE,
    WATER,
    ICE
}
