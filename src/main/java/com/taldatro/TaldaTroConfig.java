/*
 * Holds every HUD setting as public mutable fields on one shared instance that the renderer and
 * both screens read and write directly. It is persisted as pretty-printed JSON in taldatro.json
 * under the loader's config directory. The instance is loaded once when the class initializes, and
 * changes live only in memory until save is called.
 */
package com.taldatro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class TaldaTroConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("taldatro.json");

    /**
     * Assigned during class initialization, so the first access to the config triggers the file
     * read.
     */
    public static TaldaTroConfig INSTANCE = loadFromDisk();

    // HUD position and scale
    public float hudX = 8f;
    public float hudY = 10f;
    public float hudScale = 1.0f;

    // Title text color
    public int colorR = 255;
    public int colorG = 255;
    public int colorB = 255;

    // Artist text color
    public int artistColorR = 200;
    public int artistColorG = 200;
    public int artistColorB = 200;

    // Background opacity (0 = transparent, 255 = fully opaque black)
    public int bgOpacity = 0;

    // Album art
    public boolean showAlbumArt = true;

    public void save() {
        try {
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
        } catch (IOException e) {
            TaldaTro.LOGGER.error("[TaldaTro] Failed to save config", e);
        }
    }

    private static TaldaTroConfig loadFromDisk() {
        try {
            if (Files.exists(CONFIG_PATH)) {
                String json = Files.readString(CONFIG_PATH);
                // Gson builds through the no-argument constructor, so fields missing from the file
                // keep their initializer defaults. An empty file yields null and falls through to
                // a default instance.
                TaldaTroConfig cfg = GSON.fromJson(json, TaldaTroConfig.class);
                if (cfg != null) return cfg;
            }
        } catch (Exception e) {
            TaldaTro.LOGGER.error("[TaldaTro] Failed to load config", e);
        }
        return new TaldaTroConfig();
    }

    /**
     * These values repeat the field initializers and are written to disk immediately.
     */
    public void resetDefaults() {
        hudX = 8f;
        hudY = 10f;
        hudScale = 1.0f;
        colorR = 255;
        colorG = 255;
        colorB = 255;
        artistColorR = 200;
        artistColorG = 200;
        artistColorB = 200;
        bgOpacity = 0;
        showAlbumArt = true;
        save();
    }
}
