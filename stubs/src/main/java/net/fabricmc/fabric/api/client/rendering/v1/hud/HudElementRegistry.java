package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric API's HudElementRegistry: the HUD elements in drawing order. The host draws its
 * own chat, so chat's place holds an element that draws nothing here.
 */
public final class HudElementRegistry {
    public static final List<Map.Entry<Identifier, HudElement>> ELEMENTS =
            new ArrayList<>(List.of(Map.entry(VanillaHudElements.CHAT, (graphics, deltaTracker) -> { })));

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        int index = 0;
        while (index < ELEMENTS.size() && !ELEMENTS.get(index).getKey().equals(beforeThis)) index++;
        ELEMENTS.add(index, Map.entry(id, element));
    }
}
