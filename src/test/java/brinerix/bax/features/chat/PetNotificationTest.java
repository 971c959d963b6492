/*
 * Feeds a level-100 and a level-99 pet level-up line, then keeps only toast lines printed since
 * the mark; just the level-100 line may produce one.
 */
package brinerix.bax.features.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;

import brinerix.bax.TestHost;

class PetNotificationTest {

    @Test
    void onlyAMaxedPetLevelShowsTheToast() {
        TestHost.boot();
        int mark = TestHost.mark();
        Main.input("Your Black Cat leveled up to level 100!");
        Main.input("Your Black Cat leveled up to level 99!");
        List<String> toasts = TestHost.since(mark).stream().filter(l -> l.startsWith("[TOAST]")).toList();
        assertEquals(List.of("[TOAST] Pet is Maxed! - [Black Cat]"), toasts);
    }
}
