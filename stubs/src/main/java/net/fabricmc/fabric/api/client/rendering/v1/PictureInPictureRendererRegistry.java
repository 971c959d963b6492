// Stand-in for Fabric API's PictureInPictureRendererRegistry (not the real library): keeps the factories; nothing draws them.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;

public final class PictureInPictureRendererRegistry {
    private static final List<Factory> FACTORIES = new CopyOnWriteArrayList<>();

    public static void register(Factory factory) {
        FACTORIES.add(factory);
    }

    public interface Factory {
        PictureInPictureRenderer<?> create(Context context);
    }

    /** What the game hands a factory; the stand-in has nothing to hand. */
    public record Context() {
    }
}
