package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's TextureManager: textures by id; registering an id again replaces the old one. */
public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        DynamicTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** The open texture under an id, or null. */
    public DynamicTexture getTexture(Identifier id) {
        DynamicTexture texture = textures.get(id);
        return texture == null || texture.isClosed() ? null : texture;
    }
}
