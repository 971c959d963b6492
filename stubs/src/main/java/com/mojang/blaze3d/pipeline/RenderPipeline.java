// Stand-in for Minecraft's RenderPipeline (not the real class): only what Bax calls.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
}
