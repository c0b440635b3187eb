package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's AbstractSliderButton: a 0 to 1 value set from where the pointer is. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** The left edge gives 0 and the right-most pixel 1. */
    @Override
    public void onClick(double mouseX) {
        value = Math.max(0, Math.min(1, (mouseX - x) / (width - 1)));
        applyValue();
        updateMessage();
    }

    @Override
    public void onDrag(double mouseX) {
        onClick(mouseX);
    }
}
