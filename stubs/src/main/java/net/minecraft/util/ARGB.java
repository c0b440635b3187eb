package net.minecraft.util;

/** Stand-in for Minecraft's ARGB: packs 8-bit channels into one 0xAARRGGBB colour. */
public final class ARGB {
    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
    }

    public static int white(float alpha) {
        return color((int) (alpha * 255), 255, 255, 255);
    }
}
