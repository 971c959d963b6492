// Stand-in for the Hypixel Mod API's PlayerRank (not the real library).
package net.hypixel.data.rank;

public enum PlayerRank {
    NORMAL, YOUTUBER, STAFF
}
