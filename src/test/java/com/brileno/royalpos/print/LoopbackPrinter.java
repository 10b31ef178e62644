/*
 * Stands in for a network printer on loopback: a daemon thread accepts one connection at a time,
 * reads it until the sender closes, and appends the bytes to a shared buffer under that buffer's
 * lock. Readers copy the buffer under the same lock, and closing the socket ends the accept loop.
 */
package com.brileno.royalpos.print;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A network receipt printer on 127.0.0.1: takes each connection and keeps every byte sent to it.
 */
class LoopbackPrinter implements AutoCloseable {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile int jobs = 0;

    LoopbackPrinter() throws Exception {
        this(0);
    }

    /** On the given port (0: any free one). */
    LoopbackPrinter(int port) throws Exception {
        // Backlog of 5: further connections wait in the queue while one is being read.
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        synchronized (received) {
                            received.write(buf, 0, n);
                        }
                    }
                    // Counted only when the stream ended without an exception; only this thread
                    // writes it.
                    jobs++;
                } catch (Exception ignored) {
                }
            }
        });
        // Daemon, so an unclosed printer does not keep the test JVM running.
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    int jobs() {
        return jobs;
    }

    byte[] bytes() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** The received bytes, one char per byte. */
    String text() {
        // ISO-8859-1 maps each byte 0–255 to the same char, so ESC/POS commands such as 0x1D 'V'
        // can be found with contains.
        return new String(bytes(), StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws Exception {
        // A blocked accept then throws, the exception is swallowed, and isClosed stops the loop.
        server.close();
    }
}
