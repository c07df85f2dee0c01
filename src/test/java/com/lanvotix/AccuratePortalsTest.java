/*
 * Tests the mod's settings file at config/accurate-portals.properties, a path relative to the
 * working directory and shared by every test that calls loadSettings, including
 * PortalForcerMixinTest. written() reads the file back after a load, so it shows what the load
 * left on disk rather than the text that was given.
 */
package com.lanvotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.Loader;

import org.junit.jupiter.api.Test;

public class AccuratePortalsTest {
    static final Path SETTINGS = Path.of("config", "accurate-portals.properties");

    /** Writes the settings file and loads it, as the mod does at start. */
    public static void loadSettings(String text) throws IOException {
        // Without this, the write fails when the config folder does not exist yet, as in a fresh
        // working directory.
        Files.createDirectories(SETTINGS.getParent());
        Files.writeString(SETTINGS, text);
        AccuratePortalsConfig.load();
    }

    private static Properties written() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(SETTINGS)) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void loaderStartsTheModWhichWritesDefaultSettings() throws Exception {
        // Deleting the file first means the values read back can only come from a file written
        // while the mod starts.
        Files.deleteIfExists(SETTINGS);
        Loader.runEntrypoints();

        Properties properties = written();
        assertEquals("1", properties.getProperty("max-existing-horizontal-drift"));
        assertEquals("4", properties.getProperty("max-existing-vertical-drift"));
        assertEquals("true", properties.getProperty("force-exact-creation"));
        assertTrue(properties.getProperty("notes").startsWith("Existing portals farther"));
    }

    @Test
    void settingsAreClampedDefaultedAndRewritten() throws IOException {
        // The test expects 20 back as 16, the non-number "high" as the default 4, "TRUE" as true,
        // and the unknown key gone from the rewritten file.
        loadSettings("max-existing-horizontal-drift=20\nmax-existing-vertical-drift=high\n"
                + "force-exact-creation=TRUE\nunknown=1\n");
        assertEquals(16, AccuratePortalsConfig.maxExistingHorizontalDrift());
        assertEquals(4, AccuratePortalsConfig.maxExistingVerticalDrift());
        assertTrue(AccuratePortalsConfig.forceExactCreation());
        Properties rewritten = written();
        assertEquals("16", rewritten.getProperty("max-existing-horizontal-drift"));
        assertFalse(rewritten.containsKey("unknown"));

        // The test expects -3 as 0, 65 as 64 and "yes" as false, so the bounds it expects are 0 to
        // 16 horizontally and 0 to 64 vertically.
        loadSettings("max-existing-horizontal-drift=-3\nmax-existing-vertical-drift=65\nforce-exact-creation=yes\n");
        assertEquals(0, AccuratePortalsConfig.maxExistingHorizontalDrift());
        assertEquals(64, AccuratePortalsConfig.maxExistingVerticalDrift());
        assertFalse(AccuratePortalsConfig.forceExactCreation());
    }
}
