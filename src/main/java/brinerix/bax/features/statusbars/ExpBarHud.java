/*
 * Shows the player's vanilla experience as a status bar, with the current level as its text and
 * the progress toward the next level as its fill. Enabled state, colors and width are read from
 * and written to the exp-bar section of the shared config, and each HUD render event triggers a
 * draw.
 */
package brinerix.bax.features.statusbars;

import brinerix.bax.BaxClient;
import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.HudRenderEvent;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.McClient;

@BaxModule("Experience Bar")
public class ExpBarHud extends StatusBarHud {

    public ExpBarHud() {
        super("status_exp", "Experience Bar");
    }

    @Override
    protected boolean isBarEnabled() {
        return BaxClient.config.statusBars.expBar.enabled;
    }

    @Override
    protected int getCurrent() {
        // Before a player exists, such as on the title screen, the level and the fill both fall
        // back to zero.
        return client.player != null ? client.player.experienceLevel : 0;
    }

    @Override
    protected int getMax() {
        // The fill comes straight from experienceProgress and not from current divided by max, so
        // this value of 1 is never used to compute the fill.
        return 1;
    }

    @Override
    protected float getFill() {
        return client.player != null ? client.player.experienceProgress : 0.0f;
    }

    @Override
    protected String getDisplayText() {
        // The bare level is shown without grouping, and the showMaxValue setting has no effect
        // here.
        return String.valueOf(getCurrent());
    }

    @Override
    protected int getFillColor() {
        return BaxClient.config.statusBars.expBar.fillColor;
    }

    @Override
    protected int getTextColor() {
        return BaxClient.config.statusBars.expBar.textColor;
    }

    @Override
    protected int getBarWidth() {
        return BaxClient.config.statusBars.expBar.width;
    }

    @Override
    protected void setBarWidth(int width) {
        BaxClient.config.statusBars.expBar.width = width;
    }

    @HandleEvent
    public void onHudRender(HudRenderEvent event) {
        if (!shouldRender()) return;
        renderHud(event.getContext(), McClient.scaledWidth(), McClient.scaledHeight());
    }
}
