// Stand-in for the Hypixel Mod API's MonthlyPackageRank (not the real library).
package net.hypixel.data.rank;

public enum MonthlyPackageRank {
    NONE, SUPERSTAR
}
