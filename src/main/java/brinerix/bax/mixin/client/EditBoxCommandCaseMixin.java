/*
 * When the lowercaseCommands chat option is on, lowercases the first letter of a command name as
 * text is inserted into the chat box. Only the inserted text is changed, never what is already in
 * the box.
 */
package brinerix.bax.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import brinerix.bax.BaxClient;
import brinerix.bax.utils.McClient;

@Environment(EnvType.CLIENT)
@Mixin(EditBox.class)
public abstract class EditBoxCommandCaseMixin {
    @Shadow public abstract String getValue();
    @Shadow public abstract int getCursorPosition();

    @ModifyVariable(
            method = "insertText(Ljava/lang/String;)V",
            at = @At("HEAD"),
            argsOnly = true
    )
    private String bax$lowercaseCommandStart(String text) {
        if (!BaxClient.config.chat.lowercaseCommands) return text;
        if (text == null || text.isEmpty()) return text;
        // The same EditBox class serves other screens, so only the chat screen is affected.
        if (!(McClient.screen() instanceof ChatScreen)) return text;

        String value = getValue();
        int cursor   = getCursorPosition();

        // Case one: the box holds only "/" with the cursor after it, so the inserted text starts
        // the command name; "Warp" becomes "warp".
        if ("/".equals(value) && cursor == 1) {
            return bax$lowerFirst(text);
        }

        // Case two: an empty box receives text that starts with a slash, as in a paste; "/Warp"
        // becomes "/warp". The length check skips a lone "/", so substring(1) is never empty here.
        if (value.isEmpty() && cursor == 0 && text.length() > 1 && text.charAt(0) == '/') {
            return "/" + bax$lowerFirst(text.substring(1));
        }
        return text;
    }

    /**
     * Only the first character changes, so "ABC" becomes "aBC". Callers pass only non-empty
     * strings, since charAt(0) would fail on an empty one.
     */
    @Unique private static String bax$lowerFirst(String s) {
        char first = s.charAt(0);
        if (!Character.isUpperCase(first)) return s;
        return Character.toLowerCase(first) + s.substring(1);
    }
}
