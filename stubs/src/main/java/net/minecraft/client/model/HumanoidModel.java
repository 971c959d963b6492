// Stand-in for Minecraft's HumanoidModel (not the real class): only what Bax calls.
package net.minecraft.client.model;

public class HumanoidModel {
}
