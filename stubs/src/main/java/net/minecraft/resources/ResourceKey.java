// Stand-in for Minecraft's ResourceKey (not the real class): the registry a value belongs to and its id.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
}
