package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for Minecraft's GuiGraphicsExtractor: records each draw call of a frame as a line, with its
 * coordinates placed by the pose.
 */
public class GuiGraphicsExtractor {
    public final List<String> calls = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        calls.add("fill " + at(x0, y0) + " " + at(x1, y1) + " " + hex(color));
    }

    /**
     * Records only the texture id, placed rectangle and colour; the pipeline, UV and texture sizes
     * are ignored, while Minecraft samples the texture with them.
     */
    public void blit(RenderPipelines pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        Vector2f from = pose.transformPosition(x, y, new Vector2f());
        Vector2f to = pose.transformPosition(x + width, y + height, new Vector2f());
        boolean missing = Minecraft.getInstance().getTextureManager().getTexture(texture) == null;
        calls.add("blit " + texture + " " + number(from.x) + " " + number(from.y)
                + " " + number(to.x - from.x) + " " + number(to.y - from.y) + " " + hex(color) + (missing ? " missing" : ""));
    }

    /**
     * Font and shadow are ignored here; Minecraft draws the string with them.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        calls.add("text " + at(x, y) + " " + hex(color) + " \"" + text + "\"");
    }

    private String at(int x, int y) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        return number(p.x) + " " + number(p.y);
    }

    private static String number(float value) {
        return value == Math.round(value) ? Integer.toString(Math.round(value)) : String.format(Locale.ROOT, "%.1f", value);
    }

    private static String hex(int color) {
        return String.format("#%08X", color);
    }
}
