package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's AbstractWidget: bounds and a message; subclasses react to the pointer. */
public abstract class AbstractWidget {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void onClick(double mouseX) {
    }

    public void onDrag(double mouseX) {
    }

    /**
     * Only a line naming the bounds and message is recorded; Minecraft's widgets draw themselves.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        graphics.calls.add("widget " + x + " " + y + " " + width + " " + height + " \"" + message.getString() + "\"");
    }
}
