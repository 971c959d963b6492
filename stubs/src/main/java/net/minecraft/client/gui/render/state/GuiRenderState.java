// Stand-in for Minecraft's GuiRenderState (not the real class): only what Bax calls.
package net.minecraft.client.gui.render.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState;

/** What a frame's GUI hands to the renderer: here the picture-in-picture states, kept in order. */
public class GuiRenderState {
    public final List<PictureInPictureRenderState> picturesInPicture = new ArrayList<>();

    public void addPicturesInPictureState(PictureInPictureRenderState state) {
        picturesInPicture.add(state);
    }
}
