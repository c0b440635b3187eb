package net.minecraft.client.renderer;

/** Stand-in for Minecraft's RenderPipelines: names the pipeline a blit draws with. */
public enum RenderPipelines {
    GUI_TEXTURED
}
