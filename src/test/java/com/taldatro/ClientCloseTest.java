/*
 * Runs the client's main method on a thread of this JVM with standard input replaced by a pipe,
 * waits for the thread named taldatro-media-poller to appear, then closes the pipe and checks that
 * the poller thread has ended once the client finishes.
 */
package com.taldatro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** The stand-in client run in this JVM, so that the poller's thread can be watched as the client closes. */
class ClientCloseTest {
    @Test
    void closingTheClientStopsThePoller() throws Exception {
        PipedOutputStream commands = new PipedOutputStream();
        System.setIn(new PipedInputStream(commands));
        Thread client = new Thread(() -> {
            try {
                Main.main(new String[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        client.start();
        Thread poller = null;
        for (int i = 0; poller == null && i < 200; i++) {
            Thread.sleep(50);
            poller = Thread.getAllStackTraces().keySet().stream()
                    .filter(thread -> thread.getName().equals("taldatro-media-poller")).findFirst().orElse(null);
        }
        assertTrue(poller.isAlive());

        // Closing the writing end makes Main's readLine return null, which ends its command loop
        // and calls Minecraft.close.
        commands.close();
        client.join(10000);
        poller.join(5000);
        assertFalse(poller.isAlive());
    }
}
