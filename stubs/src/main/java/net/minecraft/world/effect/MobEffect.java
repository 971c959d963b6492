// Stand-in for Minecraft's MobEffect (not the real class): a status effect kind.
package net.minecraft.world.effect;

public class MobEffect {
}
