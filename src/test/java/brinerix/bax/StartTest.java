/*
 * Checks after boot that an exception escaping a new thread is logged under that thread's name,
 * and that typed chat is printed back as a chat line.
 */
package brinerix.bax;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;

class StartTest {

    @Test
    void bootRunsBaxMainEntrypointAndShowsServerChat() throws InterruptedException {
        TestHost.boot();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Only the thread's run writes to the buffer, and finally restores standard error even if
        // join is interrupted.
        System.setErr(new PrintStream(log, true));
        try {
            Thread worker = new Thread(() -> { throw new IllegalStateException("boom"); }, "worker");
            worker.start();
            worker.join();
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("ERROR bax - uncaught in worker"), log::toString);

        // The mark limits the chat check to lines printed after the input.
        int mark = TestHost.mark();
        Main.input("hello");
        assertTrue(TestHost.since(mark).contains("[CHAT] hello"));
    }
}
