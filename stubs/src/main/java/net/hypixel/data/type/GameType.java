// Stand-in for the Hypixel Mod API's GameType (not the real library): the server types a location packet can carry.
package net.hypixel.data.type;

public enum GameType implements ServerType {
    /**
     * Only two of the API's game types.
     */
    SKYBLOCK, BEDWARS
}
