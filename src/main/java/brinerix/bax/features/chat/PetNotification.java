/*
 * Watches chat for a pet levelling up to 100 or 200 and, when the feature is enabled, shows a "Pet
 * is Maxed!" success notification naming the pet. The pet name and level come from a regex match
 * on the plain message text. The name's colour comes from the styled message: it is rebuilt with
 * legacy § colour codes, and the first code after "Your " that sits directly before a non-space
 * character is taken.
 */
package brinerix.bax.features.chat;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import brinerix.bax.BaxClient;
import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.ChatReceivedEvent;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.Utils;

@BaxModule("Pet Notification")
public class PetNotification {
    private final Pattern pattern = Pattern.compile("^Your (.+?) leveled up to level (\\d+)!");
    private final Pattern colorPattern = Pattern.compile("(§[0-9a-f])(?=\\S)");

    @HandleEvent
    public void onChat(ChatReceivedEvent event) {
        if (!BaxClient.config.getPetNotification()) return;
        String messageString = event.getCleanMessage();
        // A quick prefix check skips the regex for most chat lines.
        if (!messageString.startsWith("Your ")) return;
        Matcher matcher = pattern.matcher(messageString);
        String pet = "";
        String level = "";
        if (matcher.find()) {
            pet = matcher.group(1);
            level = matcher.group(2);
        }
        // An empty name means the pattern did not match; levels other than 100 and 200 are
        // ignored.
        if (pet.isEmpty() || (!level.equals("100") && !level.equals("200"))) return;
        String rarityColor = extractRarityColor(event.getMessage());
        Utils.sendNotification("Pet is Maxed!", "§8[" + rarityColor + pet + "§8]", 100, Utils.NotificationType.SUCCESS);
    }

    /**
     * For a gray "Your " followed by a gold "Golden Dragon", the rebuilt text is "§7Your §6Golden
     * Dragon…", so "§6" is returned; "§b" is used when no code is found.
     */
    private String extractRarityColor(Component message) {
        StringBuilder formatted = new StringBuilder();
        message.visit((style, text) -> {
            if (style.getColor() != null) {
                String serialized = style.getColor().serialize();
                char code = switch (serialized) {
                    case "black" -> '0';
                    case "dark_blue" -> '1';
                    case "dark_green" -> '2';
                    case "dark_aqua" -> '3';
                    case "dark_red" -> '4';
                    case "dark_purple" -> '5';
                    case "gold" -> '6';
                    case "gray" -> '7';
                    case "dark_gray" -> '8';
                    case "blue" -> '9';
                    case "green" -> 'a';
                    case "aqua" -> 'b';
                    case "red" -> 'c';
                    case "light_purple" -> 'd';
                    case "yellow" -> 'e';
                    case "white" -> 'f';
                    // Colours outside the sixteen named ones, such as hex colours, add no code.
                    default -> '\0';
                };
                if (code != '\0') formatted.append("§").append(code);
            }
            formatted.append(text);
            // Returning an empty Optional makes the visitor go on through every part of the
            // message.
            return Optional.empty();
        }, Style.EMPTY);
        String petColor = "§b";
        int yourIdx = formatted.indexOf("Your ");
        if (yourIdx != -1) {
            // Skips the five characters of "Your " so the search starts at the pet's own
            // formatting.
            String afterYour = formatted.substring(yourIdx + 5);
            Matcher m = colorPattern.matcher(afterYour);
            if (m.find()) petColor = m.group(1);
        }
        return petColor;
    }
}
