package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's Screen: holds its widgets, draws them and hands mouse input to the one under
 * the pointer. Each init clears the widgets and lets the screen add them again.
 */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) widget.extractRenderState(graphics);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean isSecondary) {
        AbstractWidget widget = widgetAt(event.x(), event.y());
        if (widget != null) widget.onClick(event.x());
        return widget != null;
    }

    /**
     * Drags go to the widget under the pointer here; Minecraft sends them to the focused widget
     * while it is being dragged.
     */
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        AbstractWidget widget = widgetAt(event.x(), event.y());
        if (widget != null) widget.onDrag(event.x());
        return widget != null;
    }

    /**
     * Scrolls reach no widget here; Minecraft passes them to the child under the pointer.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    private AbstractWidget widgetAt(double x, double y) {
        for (AbstractWidget widget : widgets) if (widget.isMouseOver(x, y)) return widget;
        return null;
    }
}
