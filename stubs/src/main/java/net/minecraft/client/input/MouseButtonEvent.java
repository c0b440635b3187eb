package net.minecraft.client.input;

/** Stand-in for Minecraft's MouseButtonEvent: where the pointer was when a button acted. */
public record MouseButtonEvent(double x, double y) {
}
