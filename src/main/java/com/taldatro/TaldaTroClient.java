/*
 * Client entry point that starts media polling, hooks the now-playing renderer into the HUD just
 * before chat, and binds a key that opens the settings screen from the tick loop.
 */
package com.taldatro;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public class TaldaTroClient implements ClientModInitializer {
    private static KeyMapping settingsKey;

    @Override
    public void onInitializeClient() {
        TaldaTro.LOGGER.info("[TaldaTro] Client initialized.");

        // Polling is started once here; the HUD element reads its latest snapshot every frame.
        MediaPoller.INSTANCE.start();

        // HUD overlay, attached before vanilla chat
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath("taldatro", "now_playing"),
                MediaHudRenderer::extractRenderState
        );

        // B key (GLFW key code 66) opens settings
        settingsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.taldatro.settings",
                InputConstants.Type.KEYSYM,
                66,
                KeyMapping.Category.MISC
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every press queued since the last tick. Presses made while another
            // screen is open are consumed with no effect, and the null parent makes closing
            // settings return straight to the game.
            while (settingsKey.consumeClick()) {
                if (client.screen == null) {
                    client.setScreen(new TaldaTroSettingsScreen(null));
                }
            }
        });
    }
}
