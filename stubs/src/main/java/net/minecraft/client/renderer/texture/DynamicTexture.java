package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** Stand-in for Minecraft's DynamicTexture: holds a decoded image until it is closed. */
public class DynamicTexture {
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
    }

    public boolean isClosed() {
        return pixels == null;
    }

    public void close() {
        pixels = null;
    }
}
