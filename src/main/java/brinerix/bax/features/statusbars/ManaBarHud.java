/*
 * Draws a mana bar from the mana values that ActionBarData holds, using the mana section of the
 * shared config for its toggle, colors and width. It keeps the base overflow color of -1, so a
 * fill above 1 is clamped and drawn as a full bar. Each HUD render event triggers a draw when
 * shouldRender allows it.
 */
package brinerix.bax.features.statusbars;

import brinerix.bax.BaxClient;
import brinerix.bax.data.ActionBarData;
import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.HudRenderEvent;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.McClient;

@BaxModule("Mana Bar")
public class ManaBarHud extends StatusBarHud {

    public ManaBarHud() {
        super("status_mana", "Mana Bar");
    }

    @Override
    protected boolean isBarEnabled() {
        return BaxClient.config.statusBars.manaBar.enabled;
    }

    @Override
    protected int getCurrent() {
        return ActionBarData.getMana();
    }

    @Override
    protected int getMax() {
        return ActionBarData.getMaxMana();
    }

    @Override
    protected float getFill() {
        int max = getMax();
        // A max of zero or below gives an empty bar and avoids dividing by zero. Mana above its
        // max yields a ratio above 1, which the base class clamps.
        return max > 0 ? (float) getCurrent() / max : 0f;
    }

    @Override
    protected String getDisplayText() {
        if (BaxClient.config.statusBars.showMaxValue) {
            // For example, 500 of 1000 mana reads "500/1,000" in a locale that groups digits with
            // commas.
            return formatNumber(getCurrent()) + "/" + formatNumber(getMax());
        }
        return formatNumber(getCurrent());
    }

    @Override
    protected int getFillColor() {
        return BaxClient.config.statusBars.manaBar.fillColor;
    }

    @Override
    protected int getTextColor() {
        return BaxClient.config.statusBars.manaBar.textColor;
    }

    @Override
    protected int getBarWidth() {
        return BaxClient.config.statusBars.manaBar.width;
    }

    @Override
    protected void setBarWidth(int width) {
        BaxClient.config.statusBars.manaBar.width = width;
    }

    @HandleEvent
    public void onHudRender(HudRenderEvent event) {
        if (!shouldRender()) return;
        renderHud(event.getContext(), McClient.scaledWidth(), McClient.scaledHeight());
    }
}
