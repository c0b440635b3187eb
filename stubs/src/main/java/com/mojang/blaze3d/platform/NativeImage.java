package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Stand-in for Minecraft's NativeImage: an image decoded from PNG bytes. */
public class NativeImage {
    /**
     * Pixels are kept in a Java heap image here, unlike Minecraft's NativeImage, which holds them
     * in native memory.
     */
    private final BufferedImage pixels;

    private NativeImage(BufferedImage pixels) {
        this.pixels = pixels;
    }

    /** Decodes PNG data only; anything else throws IOException. */
    public static NativeImage read(InputStream in) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
        try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {
            reader.setInput(stream);
            return new NativeImage(reader.read(0));
        } finally {
            reader.dispose();
        }
    }

    public int getWidth() {
        return pixels.getWidth();
    }

    public int getHeight() {
        return pixels.getHeight();
    }
}
