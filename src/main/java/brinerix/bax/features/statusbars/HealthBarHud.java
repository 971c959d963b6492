/*
 * Draws a health bar from the values that ActionBarData holds, and reads its colors and width from
 * the health section of the shared config. It is the only bar that supplies an overflow color, so
 * health above its maximum is drawn as an overflow band and not clipped at full. Each HUD render
 * event triggers a draw when shouldRender allows it.
 */
package brinerix.bax.features.statusbars;

import brinerix.bax.BaxClient;
import brinerix.bax.data.ActionBarData;
import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.HudRenderEvent;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.McClient;

@BaxModule("Health Bar")
public class HealthBarHud extends StatusBarHud {

    public HealthBarHud() {
        super("status_health", "Health Bar");
    }

    @Override
    protected boolean isBarEnabled() {
        return BaxClient.config.statusBars.healthBar.enabled;
    }

    @Override
    protected int getCurrent() {
        return ActionBarData.getHealth();
    }

    @Override
    protected int getMax() {
        return ActionBarData.getMaxHealth();
    }

    @Override
    protected float getFill() {
        int max = getMax();
        // The ratio is allowed to exceed 1. For example, 150 health out of 100 gives 1.5, which
        // the base class draws as overflow. A max of zero gives an empty bar and avoids a division
        // by zero.
        return max > 0 ? (float) getCurrent() / max : 0f;
    }

    @Override
    protected String getDisplayText() {
        if (BaxClient.config.statusBars.showMaxValue) {
            // With showMaxValue set, both numbers go through formatNumber. In a locale that groups
            // digits with commas, 1234 of 2000 reads "1,234/2,000".
            return formatNumber(getCurrent()) + "/" + formatNumber(getMax());
        }
        return formatNumber(getCurrent());
    }

    @Override
    protected int getFillColor() {
        return BaxClient.config.statusBars.healthBar.fillColor;
    }

    @Override
    protected int getTextColor() {
        return BaxClient.config.statusBars.healthBar.textColor;
    }

    @Override
    protected int getBarWidth() {
        return BaxClient.config.statusBars.healthBar.width;
    }

    @Override
    protected void setBarWidth(int width) {
        BaxClient.config.statusBars.healthBar.width = width;
    }

    @Override
    protected int getOverflowColor() {
        // Overriding the base value of -1 switches on overflow drawing for fills above 1.
        return BaxClient.config.statusBars.healthBar.overflowColor;
    }

    @HandleEvent
    public void onHudRender(HudRenderEvent event) {
        if (!shouldRender()) return;
        renderHud(event.getContext(), McClient.scaledWidth(), McClient.scaledHeight());
    }
}
