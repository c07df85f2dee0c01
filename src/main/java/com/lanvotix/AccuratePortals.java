/*
 * Mod entry point: on initialization it loads the portal configuration, then prints a one-line
 * notice to standard output.
 */
package com.lanvotix;

import net.fabricmc.api.ModInitializer;

public final class AccuratePortals implements ModInitializer {
    public static final String MOD_ID = "accurate-portals";

    @Override
    public void onInitialize() {
        AccuratePortalsConfig.load();
        System.out.println("[Accurate Portals] Exact Nether portal linking is active.");
    }
}
