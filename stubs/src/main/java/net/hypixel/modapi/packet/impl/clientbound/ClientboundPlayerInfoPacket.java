// Stand-in for the Hypixel Mod API's ClientboundPlayerInfoPacket (not the real library): only the getters Bax reads.
package net.hypixel.modapi.packet.impl.clientbound;

import java.util.Optional;

import net.hypixel.data.rank.MonthlyPackageRank;
import net.hypixel.data.rank.PackageRank;
import net.hypixel.data.rank.PlayerRank;

public class ClientboundPlayerInfoPacket {
    private final PlayerRank playerRank;
    private final PackageRank packageRank;
    private final MonthlyPackageRank monthlyPackageRank;
    private final String prefix;

    public ClientboundPlayerInfoPacket(PlayerRank playerRank, PackageRank packageRank, MonthlyPackageRank monthlyPackageRank, String prefix) {
        this.playerRank = playerRank;
        this.packageRank = packageRank;
        this.monthlyPackageRank = monthlyPackageRank;
        this.prefix = prefix;
    }

    public PlayerRank getPlayerRank() { return playerRank; }
    public PackageRank getPackageRank() { return packageRank; }
    public MonthlyPackageRank getMonthlyPackageRank() { return monthlyPackageRank; }
    public Optional<String> getPrefix() { return Optional.ofNullable(prefix); }
}
