package com.taldatro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in client (net.minecraft.client.main.Main) with the mod on its class path, run as the
 * README's start command runs it, in its own game directory and fed commands on standard input.
 */
final class GameClient implements AutoCloseable {
    private final Process process;
    private final BufferedReader output;
    private final Writer input;

    /** A null path keeps the PATH of the tests, which has the stand-in media session on it. */
    GameClient(Path gameDir, String path) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path"), "net.minecraft.client.main.Main")
                .directory(gameDir.toFile()).redirectErrorStream(true);
        if (path != null) builder.environment().put("PATH", path);
        process = builder.start();
        // A client that is still waiting for commands after a minute means a test's marker never came.
        CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS).execute(process::destroy);
        output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
    }

    static String run(Path gameDir, String path, String commands) throws IOException {
        try (GameClient client = new GameClient(gameDir, path)) {
            return client.finish(commands);
        }
    }

    static String run(Path gameDir, String commands) throws IOException {
        return run(gameDir, null, commands);
    }

    /**
     * Sends commands and returns what is printed up to and including the first line holding marker.
     * With a null marker the input ends, so that the client closes, and all the rest is returned.
     */
    String send(String commands, String marker) throws IOException {
        input.write(commands);
        if (marker == null) input.close(); else input.flush();
        StringBuilder printed = new StringBuilder();
        for (String line; (line = output.readLine()) != null; ) {
            printed.append(line).append('\n');
            if (marker != null && line.contains(marker)) break;
        }
        return printed.toString();
    }

    String finish(String commands) throws IOException {
        return send(commands, null);
    }

    @Override
    public void close() {
        process.destroy();
    }
}
