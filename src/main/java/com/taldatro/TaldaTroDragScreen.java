/*
 * Lets the player move and resize the HUD panel without pausing the game. Each frame it measures
 * the panel the same way the renderer does, using live media info or a placeholder line, and draws
 * a yellow outline where the padded panel sits along with an instruction bar. Dragging shifts hudX
 * and hudY, and scrolling changes hudScale, both directly on the shared config. Closing saves the
 * config and returns to the parent screen.
 */
package com.taldatro;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;

public class TaldaTroDragScreen extends Screen {
    private final Screen parent;
    private final TaldaTroConfig config = TaldaTroConfig.INSTANCE;
    /**
     * Drag deltas are added here and cleared within the same event.
     */
    private float dragAccX = 0;
    private float dragAccY = 0;

    // Match the HUD renderer dimensions
    private static final int ICON_SIZE = 32;
    private static final int LINE_HEIGHT = 10;
    private static final int LINE_GAP = 2;
    private static final int PADDING = 4;

    public TaldaTroDragScreen(Screen parent) {
        super(Component.literal("Drag to Position"));
        this.parent = parent;
    }

    // Don't pause the game while positioning
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        MediaPoller.MediaInfo media = MediaPoller.INSTANCE.getCurrentMedia();

        // Content dimensions - always show art in drag mode if enabled
        String previewTitle = media.hasMedia() ? "\u266a " + media.title() : "\u266a No media playing";
        String previewArtist = media.hasMedia() ? media.artist() : "";
        // Unlike the renderer, this does not check for a loaded texture, so the outline reserves
        // room for art whenever the setting is on.
        boolean hasThumb = config.showAlbumArt;
        int iconSize = hasThumb ? ICON_SIZE : 0;
        int iconGap = hasThumb ? 4 : 0;
        int titleWidth = font.width(previewTitle);
        int artistWidth = previewArtist.isEmpty() ? 0 : font.width(previewArtist);
        int textWidth = Math.max(titleWidth, artistWidth);
        int totalWidth = iconSize + iconGap + textWidth;
        boolean twoLines = !previewArtist.isEmpty();
        int textBlockH = twoLines ? LINE_HEIGHT * 2 + LINE_GAP : LINE_HEIGHT;
        int blockH = hasThumb ? Math.max(ICON_SIZE, textBlockH) : textBlockH;

        // Outline size is the scaled content plus padding on both sides; for example, 100 px of
        // content at scale 1.5 gives (100 + 8) * 1.5 = 162.
        int borderW = (int) ((totalWidth + PADDING * 2) * config.hudScale);
        int borderH = (int) ((blockH + PADDING * 2) * config.hudScale);

        Matrix3x2fStack pose = graphics.pose();

        pose.pushMatrix();
        // Shifting back by the scaled padding lines the outline up with the renderer's background,
        // which starts padding units before hudX and hudY in scaled space.
        pose.translate(config.hudX - PADDING * config.hudScale, config.hudY - PADDING * config.hudScale);

        int borderColor = 0xFFFFFF00; // yellow
        // Four 1-px strips drawn just outside the borderW by borderH area form the outline.
        graphics.fill(-1, -1, borderW + 1, 0, borderColor); graphics.fill(-1, borderH, borderW + 1, borderH + 1, borderColor);
        graphics.fill(-1, 0, 0, borderH, borderColor); graphics.fill(borderW, 0, borderW + 1, borderH, borderColor);

        pose.popMatrix();

        // Draw instructions centered at bottom
        String info = "Drag to move  |  Scroll to resize (Scale: " + String.format("%.1fx", config.hudScale) + ")  |  ESC to save";
        // The bar is centered horizontally and sits 28 px above the bottom edge, with a
        // translucent black backing.
        int tw = font.width(info);
        int ix = width / 2 - tw / 2;
        int iy = height - 28;
        graphics.fill(ix - 6, iy - 4, ix + tw + 6, iy + 13, 0xCC000000);
        graphics.text(font, info, ix, iy, 0xFFFFFFFF, true);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isSecondary) {
        // Every click is reported as handled, so a drag can begin anywhere on the screen.
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        dragAccX += (float) dragX;
        dragAccY += (float) dragY;

        // Position is clamped to the screen with 20 px kept clear at the far edges; on an 854 px
        // wide screen, hudX 830 dragged by +10 becomes 834.
        config.hudX = Math.max(0, Math.min(width - 20, config.hudX + dragAccX));
        config.hudY = Math.max(0, Math.min(height - 20, config.hudY + dragAccY));

        // Clearing the accumulators means each drag event applies only its own delta.
        dragAccX = 0;
        dragAccY = 0;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        float delta = (float) verticalAmount * 0.1f;
        // Each scroll notch changes scale by 0.1, kept between 0.5 and 3.0.
        config.hudScale = Math.max(0.5f, Math.min(3.0f, config.hudScale + delta));
        return true;
    }

    @Override
    public void onClose() {
        // Escape also routes here, so the new position and scale are saved on every close.
        config.save();
        minecraft.setScreen(parent);
    }
}
