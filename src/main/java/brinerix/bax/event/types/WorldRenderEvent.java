package brinerix.bax.event.types;

import net.minecraft.client.Camera;

import brinerix.bax.event.BaxEvent;
import brinerix.bax.utils.render.BaxRenderer;

/** Posted once per frame after the level's features are submitted. */
public class WorldRenderEvent extends BaxEvent {
    /**
     * One renderer per event, shared by all handlers of the frame.
     */
    private final BaxRenderer renderer;
    private final float tickDelta;

    public WorldRenderEvent(Camera camera, float tickDelta) {
        // Built from this frame's camera and tick delta, so post a new event for each frame rather
        // than reusing one.
        this.renderer = new BaxRenderer(camera, tickDelta);
        this.tickDelta = tickDelta;
    }

    public BaxRenderer getRenderer() {
        return renderer;
    }

    public float getTickDelta() {
        return tickDelta;
    }
}
