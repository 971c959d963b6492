// Stand-in for Minecraft's SoundEvent (not the real class): a sound's id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
