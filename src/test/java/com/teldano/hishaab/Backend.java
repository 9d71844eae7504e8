package com.teldano.hishaab;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend replacement (stubs/backend/server.py) once per JVM on 127.0.0.1:443 with an
 * empty store; the hosts file and trust store of the surefire argLine point the app's backend
 * names at it. Robolectric loads this class once per sandbox, so the JVM-wide flag is a system
 * property.
 */
public final class Backend {
    private Backend() {
    }

    public static synchronized File start() throws Exception {
        String dir = System.getProperty("backend.dir");
        if (dir != null) return new File(dir);
        File store = Files.createTempDirectory("backend").toFile();
        ProcessBuilder pb = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "443",
                "--cert", System.getProperty("backend.cert", "target/tls/server.crt"),
                "--key", System.getProperty("backend.key", "target/tls/server.key"),
                "--db", new File(store, "backend.sqlite").getPath());
        pb.redirectError(new File(store, "server.log"));
        Process process = pb.start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (!"ready".equals(line)) throw new IllegalStateException("backend did not start, see " + store + "/server.log");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
            }
        }));
        System.setProperty("backend.dir", store.getPath());
        return store;
    }

    /** The replacement's own store, read directly (its SMS outbox, a shop's balance). */
    public static SQLiteDatabase store() throws Exception {
        return SQLiteDatabase.openDatabase(new File(start(), "backend.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Runs the main looper until the condition holds: Volley answers arrive on it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
