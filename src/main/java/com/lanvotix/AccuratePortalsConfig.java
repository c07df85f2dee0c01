/*
 * Holds three portal-linking settings in static fields that the portal mixin reads, and fills them
 * from a properties file when load() runs. Each value is parsed, clamped or defaulted, then
 * written back, so after a successful write the file lists every key in its normalized form. Read
 * or write errors are printed and do not stop loading.
 */
package com.lanvotix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class AccuratePortalsConfig {
    private static final Path PATH = Path.of("config", "accurate-portals.properties");

    /**
     * These defaults apply until load() runs, and whenever a key is absent or not a number.
     */
    private static int maxExistingHorizontalDrift = 1;
    private static int maxExistingVerticalDrift = 4;
    private static boolean forceExactCreation = true;

    private AccuratePortalsConfig() {
    }

    public static void load() {
        Properties properties = new Properties();

        // A missing file leaves properties empty, so each setting below falls back to its default.
        if (Files.isRegularFile(PATH)) {
            try (InputStream stream = Files.newInputStream(PATH)) {
                properties.load(stream);
            } catch (IOException exception) {
                System.err.println("[Accurate Portals] Could not read " + PATH + "; using defaults: " + exception);
            }
        }

        // Out-of-range values are clamped rather than rejected: "20" becomes 16 and "-3" becomes
        // 0.
        maxExistingHorizontalDrift = clampInt(properties.getProperty("max-existing-horizontal-drift"), 1, 0, 16);
        maxExistingVerticalDrift = clampInt(properties.getProperty("max-existing-vertical-drift"), 4, 0, 64);
        // Only "true", in any letter case, enables it; any other present value, such as "yes",
        // disables it.
        forceExactCreation = Boolean.parseBoolean(properties.getProperty("force-exact-creation", "true"));

        // Save runs even after a failed read, rewriting the file with the values now in effect.
        save();
    }

    private static void save() {
        try {
            Files.createDirectories(PATH.getParent());

            Properties properties = new Properties();
            properties.setProperty("max-existing-horizontal-drift", Integer.toString(maxExistingHorizontalDrift));
            properties.setProperty("max-existing-vertical-drift", Integer.toString(maxExistingVerticalDrift));
            properties.setProperty("force-exact-creation", Boolean.toString(forceExactCreation));
            properties.setProperty(
                    "notes",
                    "Existing portals farther than the drift limit are ignored; "
                            + "new exits are created at vanilla's exact scaled X/Z and same Y when within build height."
            );

            try (OutputStream stream = Files.newOutputStream(PATH)) {
                properties.store(stream, "Accurate Portals 26.2");
            }
        } catch (IOException exception) {
            System.err.println("[Accurate Portals] Could not write " + PATH + ": " + exception);
        }
    }

    /**
     * A null or non-numeric value makes parseInt throw, and the fallback is returned without
     * clamping.
     */
    private static int clampInt(String value, int fallback, int min, int max) {
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(value)));
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    public static int maxExistingHorizontalDrift() {
        return maxExistingHorizontalDrift;
    }

    public static int maxExistingVerticalDrift() {
        return maxExistingVerticalDrift;
    }

    public static boolean forceExactCreation() {
        return forceExactCreation;
    }
}
