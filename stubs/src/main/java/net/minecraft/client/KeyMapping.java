package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in for Minecraft's KeyMapping: a named key that counts its presses until they are consumed. */
public class KeyMapping {
    public enum Category { MISC }

    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;

    /**
     * The input type is ignored here; Minecraft's KeyMapping uses it with the key code to make its
     * bound key.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public int getKey() {
        return key;
    }

    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    @Override
    public String toString() {
        return name + " " + key + " " + category;
    }
}
