/*
 * Sends suggestions and checks what BaxApiStub records in FEEDBACK. The first test calls the
 * form's private submit directly and checks the JSON body. The second test clicks the real Submit
 * button twice through ImGui, and only one send may get through the cooldown.
 */
package brinerix.bax.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import baxapi.BaxApiStub;

import com.google.gson.JsonParser;

import imgui.ImGui;
import imgui.type.ImString;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;
import brinerix.schimgui.ImGuiPointer;

class SuggestionFormTest {

    @Test
    void featureRequestReachesApiWithUserCategoryDescriptionAndVersions() throws Exception {
        TestHost.boot();
        SuggestionForm.open();
        // The send completes on another thread, so this count is the baseline that await waits to
        // see grow.
        int before = BaxApiStub.FEEDBACK.size();
        // What the form's Submit button runs with the trimmed description.
        Method submit = SuggestionForm.class.getDeclaredMethod("submit", String.class);
        submit.setAccessible(true);
        submit.invoke(null, "Ping @everyone about \"eggs\"\nplease");
        SuggestionForm.close();
        TestHost.await(() -> BaxApiStub.FEEDBACK.size() > before);
        // @everyone is stripped, which leaves two spaces. The quotes and the newline survive and
        // appear escaped here because the text block holds JSON.
        assertEquals(JsonParser.parseString("""
                {"submitted_by":"%s","category":"Feature Request","description":"Ping  about \\"eggs\\"\\nplease",
                 "mod_version":"1.0.0","mc_version":"26.1"}""".formatted(Minecraft.getInstance().getUser().getName())),
                BaxApiStub.FEEDBACK.getLast());
    }

    @Test
    void cooldownRefusesASecondSendFromTheForm() throws Exception {
        ImGuiPointer.assumeImGui();
        TestHost.boot();
        // Clears the cooldown, so an earlier send in the same JVM, such as the first test's, can't
        // block the first click.
        field("lastSubmitTime").set(null, 0L);
        int[] submit = {0};
        Minecraft.getInstance().setScreen(new BaxConfigScreen(BaxClient.config) {
            @Override
            protected void renderImGui() {
                super.renderImGui();
                if (!SuggestionForm.isOpen()) return;
                // Reopens the form's window only to learn the Submit button's ImGui id.
                ImGui.begin("Suggest##suggestion_form");
                submit[0] = ImGui.getID("Submit");
                ImGui.end();
            }
        });
        SuggestionForm.open();
        ImString description = (ImString) field("description").get(null);
        try {
            // Two ticks let the screen draw the form, so the Submit id is recorded before it is
            // clicked.
            TestHost.ticks(2);
            float x = ImGui.getIO().getDisplaySizeX() / 2; // the full-width button's column
            int before = BaxApiStub.FEEDBACK.size();
            description.set("Add a toggle");
            assertTrue(ImGuiPointer.clickItem(x, submit[0]));
            TestHost.await(() -> {
                TestHost.ticks(1); // the reply is handed to the render thread's tasks
                // The test waits for the emptied description as well as the record, so the reply
                // has been handled before the second click.
                return BaxApiStub.FEEDBACK.size() > before && description.get().isEmpty();
            });
            description.set("Add another toggle");
            assertTrue(ImGuiPointer.clickItem(x, submit[0]));
            // Gives a second send, if one were let through, time to reach FEEDBACK before the
            // count is checked.
            Thread.sleep(300);
            assertEquals(before + 1, BaxApiStub.FEEDBACK.size());
        } finally {
            SuggestionForm.close();
            Minecraft.getInstance().setScreen(null);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = SuggestionForm.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
