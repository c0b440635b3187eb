/*
 * Common entry point that logs startup and owns the shared logger the other classes write through.
 */
package com.taldatro;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaldaTro implements ModInitializer {
    public static final String MOD_ID = "taldatro";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("[TaldaTro] Mod initialized.");
    }
}
