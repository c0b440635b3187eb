package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Stand-in for the Minecraft client: the player, the open screen, the font and the textures. The
 * stand-in Main drives it from its commands.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    private final TextureManager textureManager = new TextureManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** Opens a screen at the GUI size of 640 x 360, or returns to the game with null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, 640, 360);
        System.out.println("screen: " + (screen == null ? "none" : screen.getTitle().getString()));
    }

    /** Shuts the client down; mixins injected at its HEAD run first. */
    public void close() {
        Main.runHeadInjections(this, "close");
        screen = null;
        player = null;
    }
}
