package brinerix.bax.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every HudElement, in the order they were created; HudElement registers itself from its
 * constructor.
 */
public class HudElementRegistry {

    private static final List<HudElement> elements = new ArrayList<>();

    public static void register(HudElement element) {
        // No duplicate check is made, so an element registered twice is drawn twice.
        elements.add(element);
    }

    /** Read-only view in registration order, the order HudRenderer draws them in. */
    public static List<HudElement> getElements() {
        // This is a view, not a copy, so later registrations show up in it.
        return Collections.unmodifiableList(elements);
    }
}
