package com.obnolix.royal_taxi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts the stand-in server (stubs/server) as its own process, once per test JVM, and points the
 * app at it through the royal_taxi.server setting. When the setting is already given (the README's
 * start command with a server of its own), that server is used.
 */
public final class StandInServer {

    private StandInServer() {
    }

    public static synchronized String url() throws Exception {
        String url = System.getProperty("royal_taxi.server");
        if (url != null && url.length() != 0) {
            return url;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Process process = new ProcessBuilder("java", "-jar", "stubs/server/target/standin-server.jar", port + "")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null && !line.contains("stand-in server on")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("the stand-in server did not start");
        }
        new Thread(() -> reader.lines().forEach(System.out::println)).start();
        url = "http://127.0.0.1:" + port;
        System.setProperty("royal_taxi.server", url);
        return url;
    }
}
