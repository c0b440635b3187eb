/*
 * Draws a fading now-playing panel on the HUD from the poller's latest media snapshot and the
 * shared config. Each frame, extractRenderState moves a static alpha toward 1 while media plays
 * and toward 0 otherwise. It copies title, artist and thumbnail into static fields only while the
 * panel is shown, then lays out the thumbnail, background and one or two text lines inside a
 * pushed pose. updateThumbnail runs only when the base64 string changes, and it swaps the single
 * texture registered under THUMBNAIL_ID.
 */
package com.taldatro;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.joml.Matrix3x2fStack;

public class MediaHudRenderer {

    /**
     * Alpha change per game tick: from 0, fading in reaches 1 after 12.5 ticks, while fading out
     * at half the rate takes 25 ticks.
     */
    private static final float FADE_IN_SPEED = 0.08f;
    private static final float FADE_OUT_SPEED = 0.04f;
    private static final Identifier THUMBNAIL_ID = Identifier.fromNamespaceAndPath("taldatro", "thumbnail");

    private static final int ICON_SIZE = 32;
    private static final int LINE_HEIGHT = 10;
    private static final int LINE_GAP = 2;

    private static float displayAlpha = 0f;
    /**
     * These fields hold the most recently shown content, so the panel keeps drawing it while
     * fading out after playback stops.
     */
    private static String lastTitle = "";
    private static String lastArtist = "";
    private static String lastThumb = "";
    private static boolean lastPlaying = true;

    // Thumbnail texture
    private static DynamicTexture thumbTexture = null;
    private static int thumbNativeWidth = 0;
    private static int thumbNativeHeight = 0;

    public static void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) return;

        TaldaTroConfig config = TaldaTroConfig.INSTANCE;
        MediaPoller.MediaInfo info = MediaPoller.INSTANCE.getCurrentMedia();
        boolean playing = info.isPlaying();
        boolean hasMedia = info.hasMedia();
        String currentThumb = info.thumbBase64();
        // Paused media counts as hidden, so pausing fades the panel out.
        boolean shouldShow = hasMedia && playing;

        float delta = deltaTracker.getGameTimeDeltaTicks();
        if (shouldShow) {
            displayAlpha = Math.min(1f, displayAlpha + delta * FADE_IN_SPEED);
            lastTitle = info.title();
            lastArtist = info.artist();
            lastPlaying = playing;

            // Comparing against lastThumb decodes the image only when the string changes. A null
            // thumbnail keeps whatever texture is loaded, and because lastThumb starts empty, an
            // empty string is ignored until a real one has been seen.
            if (currentThumb != null && !currentThumb.equals(lastThumb)) {
                lastThumb = currentThumb;
                updateThumbnail(client, currentThumb);
            }
        } else {
            displayAlpha = Math.max(0f, displayAlpha - delta * FADE_OUT_SPEED);
        }

        // The small threshold stops drawing once the fade is effectively invisible; an empty
        // lastTitle means nothing has been shown yet.
        if (displayAlpha <= 0.01f || lastTitle.isEmpty()) return;

        float scale = config.hudScale;

        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // Translating before scaling keeps hudX and hudY in unscaled screen units while the
        // panel's size grows with hudScale.
        pose.translate(config.hudX, config.hudY);
        pose.scale(scale, scale);

        // Determine content dimensions based on visibility setting
        boolean hasThumb = config.showAlbumArt && thumbTexture != null && thumbNativeWidth > 0;
        // hasThumb needs a texture and a positive width, both of which updateThumbnail clears
        // before every reload.
        int iconSize = hasThumb ? ICON_SIZE : 0;
        int iconGap = hasThumb ? 4 : 0;

        int titleWidth = client.font.width(lastTitle);
        int artistWidth = lastArtist.isEmpty() ? 0 : client.font.width(lastArtist);
        int textWidth = Math.max(titleWidth, artistWidth);

        int totalWidth = iconSize + iconGap + textWidth;
        boolean twoLines = !lastArtist.isEmpty();
        int textBlockH = twoLines ? LINE_HEIGHT * 2 + LINE_GAP : LINE_HEIGHT;
        // Example: with a thumbnail and an artist, textBlockH is 22 and blockH is 32; text only
        // with no artist gives 10 for both.
        int blockH = hasThumb ? Math.max(ICON_SIZE, textBlockH) : textBlockH;
        int padding = 4;

        // Background
        int bgAlpha = (int)(displayAlpha * config.bgOpacity);
        // bgAlpha is bgOpacity scaled by the fade, so the background fades with the text; the
        // default bgOpacity of 0 leaves it fully transparent.
        graphics.fill(-padding, -padding,
                totalWidth + padding, blockH + padding,
                ARGB.color(bgAlpha, 0, 0, 0));

        // Thumbnail
        if (hasThumb) {
            int iconY = (blockH - ICON_SIZE) / 2;
            // The whole native image is sampled and squeezed into a 32 by 32 square whatever its
            // size, tinted white with the fade alpha.
            graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    THUMBNAIL_ID,
                    0, iconY,
                    0f, 0f,
                    ICON_SIZE, ICON_SIZE,
                    thumbNativeWidth, thumbNativeHeight,
                    thumbNativeWidth, thumbNativeHeight,
                    ARGB.white(displayAlpha)
            );
        }

        // Text - center vertically relative to block height
        int textX = iconSize + iconGap;
        // With a thumbnail and two lines this is (32 - 22) / 2 = 5; with a thumbnail and one line
        // it is 11.
        int textStartY = (blockH - textBlockH) / 2;
        int textAlpha = (int)(displayAlpha * 255);
        int titleColor = lastPlaying
                ? ARGB.color(textAlpha, config.colorR, config.colorG, config.colorB)
                : ARGB.color(textAlpha, 0xAA, 0xAA, 0xAA);
        graphics.text(client.font, lastTitle, textX, textStartY, titleColor, false);

        if (twoLines) {
            // The artist line uses 85 percent of the title alpha, so it stays slightly dimmer even
            // at full fade.
            int artistColor = ARGB.color((int)(textAlpha * 0.85f), config.artistColorR, config.artistColorG, config.artistColorB);
            graphics.text(client.font, lastArtist, textX, textStartY + LINE_HEIGHT + LINE_GAP, artistColor, false);
        }

        pose.popMatrix();
    }

    /**
     * Clearing the old texture and dimensions first means an empty or undecodable string leaves no
     * thumbnail instead of a stale one.
     */
    private static void updateThumbnail(Minecraft client, String base64) {
        if (thumbTexture != null) {
            thumbTexture.close();
            thumbTexture = null;
            thumbNativeWidth = 0;
            thumbNativeHeight = 0;
        }

        if (base64 == null || base64.isEmpty()) return;

        try {
            byte[] bytes = Base64.getDecoder().decode(base64);
            NativeImage image = NativeImage.read(new ByteArrayInputStream(bytes));

            thumbNativeWidth = image.getWidth();
            thumbNativeHeight = image.getHeight();

            thumbTexture = new DynamicTexture(() -> "taldatro_thumbnail", image);
            client.getTextureManager().register(THUMBNAIL_ID, thumbTexture);

            TaldaTro.LOGGER.info("[TaldaTro] Registered thumbnail: {}x{}", thumbNativeWidth, thumbNativeHeight);
        } catch (Exception e) {
            TaldaTro.LOGGER.error("[TaldaTro] Failed to load thumbnail: {}", e.getMessage());
        }
    }
}
