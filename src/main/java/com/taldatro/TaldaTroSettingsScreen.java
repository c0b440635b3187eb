/*
 * Builds the settings menu: a column of sliders for title color, artist color and background
 * opacity, an album-art toggle, and buttons for positioning, resetting and closing. Sliders and
 * buttons write straight into the shared config, which the HUD renderer reads every frame. Two
 * swatches beside the sliders preview the chosen colors. Nothing reaches disk until the screen
 * closes or defaults are reset.
 */
package com.taldatro;

import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;

public class TaldaTroSettingsScreen extends Screen {
    private final Screen parent;
    private final TaldaTroConfig config = TaldaTroConfig.INSTANCE;
    private Button albumArtBtn;

    public TaldaTroSettingsScreen(Screen parent) {
        super(Component.literal("TaldaTro Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Widgets form a 200 px column centered horizontally, starting at y 45 with 24 px steps
        // and extra spacing between groups.
        int cx = width / 2;
        int sw = 200;
        int sh = 20;
        int y = 45;
        // Each slider maps a 0-255 channel to 0..1 and back by truncation, so a slider value of
        // 0.5 stores 127 and a full slider stores 255.
        int gap = 24;

        // Title text color RGB sliders
        addRenderableWidget(new ConfigSlider(cx - sw / 2, y, sw, sh, "Red", config.colorR / 255.0, v -> config.colorR = (int)(v * 255)));
        y += gap;
        addRenderableWidget(new ConfigSlider(cx - sw / 2, y, sw, sh, "Green", config.colorG / 255.0, v -> config.colorG = (int)(v * 255)));
        y += gap;
        addRenderableWidget(new ConfigSlider(cx - sw / 2, y, sw, sh, "Blue", config.colorB / 255.0, v -> config.colorB = (int)(v * 255)));
        y += gap + 8;

        // Artist text color RGB sliders
        addRenderableWidget(new ConfigSlider(cx - sw / 2, y, sw, sh, "Artist Red", config.artistColorR / 255.0, v -> config.artistColorR = (int)(v * 255)));
        y += gap;
        addRenderableWidget(new ConfigSlider(cx - sw / 2, y, sw, sh, "Artist Green", config.artistColorG / 255.0, v -> config.artistColorG = (int)(v * 255)));
        y += gap;
        addRenderableWidget(new ConfigSlider(cx - sw / 2, y, sw, sh, "Artist Blue", config.artistColorB / 255.0, v -> config.artistColorB = (int)(v * 255)));
        y += gap + 8;

        // Background opacity (0 = transparent, 255 = opaque)
        addRenderableWidget(new ConfigSlider(cx - sw / 2, y, sw, sh, "BG Opacity", config.bgOpacity / 255.0, v -> config.bgOpacity = (int)(v * 255)));
        y += gap + 16;

        // Album art toggle
        albumArtBtn = Button.builder(Component.literal(albumArtLabel()), b -> {
            // The toggle flips the flag and relabels itself in place, since init sets the label
            // only once.
            config.showAlbumArt = !config.showAlbumArt;
            b.setMessage(Component.literal(albumArtLabel()));
        }).bounds(cx - sw / 2, y, sw, sh).build();
        addRenderableWidget(albumArtBtn);
        // The position button below passes this screen as parent, so closing the drag screen
        // returns here.
        y += gap + 8;

        // Edit Position & Size
        addRenderableWidget(Button.builder(Component.literal("Edit Position & Size"),
                b -> minecraft.setScreen(new TaldaTroDragScreen(this))
        ).bounds(cx - sw / 2, y, sw, sh).build());
        // Reset opens a fresh settings screen so the sliders are rebuilt from the reset values,
        // keeping the original parent.
        y += gap;

        // Reset Defaults
        addRenderableWidget(Button.builder(Component.literal("Reset Defaults"),
                b -> { config.resetDefaults(); minecraft.setScreen(new TaldaTroSettingsScreen(parent)); }
        ).bounds(cx - sw / 2, y, sw, sh).build());
        y += gap + 8;

        // Done
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(cx - sw / 2, y, sw, sh).build());
    }

    private String albumArtLabel() {
        return "Album Art: " + (config.showAlbumArt ? "Shown" : "Hidden");
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The base screen is drawn first so the title and swatches land on top of it.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Title
        String titleStr = title.getString();
        graphics.text(font, titleStr, width / 2 - font.width(titleStr) / 2, 18, 0xFFFFFFFF, true);

        // Title text color preview
        // Swatches sit 115 px right of center, just past the 200 px slider column, which ends at
        // +100.
        int px = width / 2 + 115;
        graphics.text(font, "Title", px, 36, 0xFFAAAAAA, false);
        int py = 48;
        int ps = 50;
        // Swatches ignore the HUD's fade and show the color fully opaque.
        int previewColor = ARGB.color(255, config.colorR, config.colorG, config.colorB);
        graphics.fill(px, py, px + ps, py + ps, previewColor);
        // Four 1-px white strips frame the 50 px swatch.
        graphics.fill(px - 1, py - 1, px + ps + 1, py, 0xFFFFFFFF);
        graphics.fill(px - 1, py + ps, px + ps + 1, py + ps + 1, 0xFFFFFFFF);
        graphics.fill(px - 1, py, px, py + ps, 0xFFFFFFFF);
        graphics.fill(px + ps, py, px + ps + 1, py + ps, 0xFFFFFFFF);

        // Artist text color preview
        int ax = width / 2 + 115;
        // The artist swatch sits at y 120, next to the artist slider group, which starts at y 125.
        graphics.text(font, "Artist", ax, 108, 0xFFAAAAAA, false);
        int ay = 120;
        int artistPreviewColor = ARGB.color(255, config.artistColorR, config.artistColorG, config.artistColorB);
        graphics.fill(ax, ay, ax + ps, ay + ps, artistPreviewColor);
        graphics.fill(ax - 1, ay - 1, ax + ps + 1, ay, 0xFFFFFFFF);
        graphics.fill(ax - 1, ay + ps, ax + ps + 1, ay + ps + 1, 0xFFFFFFFF);
        graphics.fill(ax - 1, ay, ax, ay + ps, 0xFFFFFFFF);
        graphics.fill(ax + ps, ay, ax + ps + 1, ay + ps, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        // Done and Escape both come here, saving whatever the sliders and toggle changed.
        config.save();
        minecraft.setScreen(parent);
    }

    /**
     * Slider whose label shows the stored value on a 0-255 scale and that forwards each value
     * change to a callback into the config.
     */
    private static class ConfigSlider extends AbstractSliderButton {
        private final String label;
        private final DoubleConsumer onChange;

        public ConfigSlider(int x, int y, int width, int height, String label, double value, DoubleConsumer onChange) {
            // The constructor builds the first label from the initial value, using the same
            // formula as updateMessage.
            super(x, y, width, height, Component.literal(label + ": " + (int)(value * 255)), value);
            this.label = label;
            this.onChange = onChange;
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(label + ": " + (int)(value * 255)));
        }

        @Override
        protected void applyValue() {
            // The base slider calls this as its value changes; the callback performs the 0-255
            // conversion.
            onChange.accept(value);
        }
    }
}
